/*
 * Shows reading-background choices as icons, one per ReadBackground. getView picks an item's
 * selected icon when its position equals mSelection and its normal icon otherwise, then
 * displayImage resolves strings of the form R.drawable.name to a drawable in the app package.
 * setSelection only stores the position, so a caller must also get the views rebuilt, for example
 * with notifyDataSetChanged, before the highlight moves.
 */
package com.iflytek.ggread.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.iflytek.ggread.mvp.bean.ReadBackground;
import com.iflytek.util.common.IflyHelper;
import com.mftxtxs.novel.R;

import java.util.List;

public class ReadBackgroundAdapter extends BaseAdapter {
    private Context mContext;
    private List<ReadBackground> mBackgrounds;
    /**
     * -1 matches no position, so until setSelection is called every item shows its normal icon.
     */
    private int mSelection = -1;
    private LayoutInflater mInflater;

    public ReadBackgroundAdapter(Context context, List<ReadBackground> backGrounds) {
        mContext = context;
        mBackgrounds = backGrounds;
        mInflater = LayoutInflater.from(mContext);
    }


    private void displayImage(ImageView view, String url) {
        if (url.startsWith("R.drawable")) {
            // Strips the prefix to get the bare resource name: "R.drawable.paper" becomes "paper",
            // which getIdentifier then looks up.
            String tag = url.replace("R.drawable.", "");
            int id = mContext.getResources().getIdentifier(tag, "drawable",
                    IflyHelper.getPackageName());
            view.setImageResource(id);
        } else if (url.startsWith("http")) {
            //  TODO 支持远程图片

        } else if (url.startsWith("file")) {
            // TODO 支持本地文件
        }
    }

    @Override
    public int getCount() {
        return mBackgrounds.size();
    }

    @Override
    public Object getItem(int position) {
        return mBackgrounds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ReadBackground data = mBackgrounds.get(position);
        if (null == view) {
            view = mInflater.inflate(R.layout.gugu_read_background_item, null);
        }
        ImageView imageView = (ImageView) view.findViewById(R.id.icon);
        String url;
        if (position == mSelection) {
            url = data.getSelectedIcon();
        } else {
            url = data.getNormalIcon();
        }
        displayImage(imageView, url);
        return view;
    }

    public void setSelection(int position) {
        this.mSelection = position;
    }
}
