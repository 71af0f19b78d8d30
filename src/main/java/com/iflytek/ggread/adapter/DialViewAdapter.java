/*
 * Fills each row of the gugu_host_avatar layout with one Host: its name as text and, as image, the
 * drawable whose resource name is stored in the host's avatar field. The list passed to the
 * constructor is kept in mData, and both getCount and getView read from it directly, so the
 * adapter shows whatever that list holds at the moment it is asked.
 */
package com.iflytek.ggread.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.ggread.mvp.bean.Host;
import com.iflytek.util.common.IflyHelper;
import com.mftxtxs.novel.R;

import java.util.List;

public class DialViewAdapter extends ArrayAdapter<Host> {

    private Context mContext;
    private List<Host> mData;

    public DialViewAdapter(Context context, List<Host> data) {
        super(context, R.layout.gugu_host_avatar, R.id.host_name, data);
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (null == v) {
             v = LayoutInflater.from(mContext).inflate(R.layout.gugu_host_avatar, null);
        }
        Host host = mData.get(position);
        ImageView imageAvatar = (ImageView) v.findViewById(R.id.host_avatar);
        TextView hostName = (TextView) v.findViewById(R.id.host_name);
        // Looks up the drawable by name in the app package; a name with no matching drawable
        // yields 0, which getDrawable rejects with a Resources.NotFoundException.
        final int avatar = mContext.getResources().getIdentifier(
                host.getAvatar(), "drawable", IflyHelper.getPackageName());
        // API 21 added the theme-aware getDrawable overload; earlier versions use the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= 21) {
            imageAvatar.setImageDrawable(mContext.getResources().getDrawable(avatar, mContext.getTheme()));
        } else {
            imageAvatar.setImageDrawable(mContext.getResources().getDrawable(avatar));
        }
        // Only cloud-engine hosts are greyed out when the device is offline; for other hosts the
        // image's enabled state is not touched here.
        if ("cloud".equals(host.getEngineType())) {
            imageAvatar.setEnabled(IflyHelper.isConnectNetwork(mContext));
        }
        hostName.setText(host.getName());
        return v;
    }

    @Override
    public boolean hasStableIds() {
        return super.hasStableIds();
    }
}
