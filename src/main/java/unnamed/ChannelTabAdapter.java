/*
 * Supplies the bottom channel tabs to a HorizontalSlideTab and tracks the selected channel by
 * name. Tapping a tab sets the selection, which repaints every existing tab on the strip, and then
 * tells ObveLiaMainActivity which channel was chosen. getView also paints the selection state when
 * a tab is built.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mftxtxs.novel.R;
import com.obvelia.HorizontalSlideTab;
import com.obvelia.ObveLiaMainActivity;

import java.util.ArrayList;

/**
 * The channel tabs of the bottom bar. HorizontalSlideTab builds every tab view once, so a change
 * of selection is drawn directly on the tab strip's children.
 */
public class ChannelTabAdapter extends BaseAdapter {

    private static final int COLOR_NORMAL = 0xFF666666;
    private static final int COLOR_SELECTED = 0xFFF08300;

    private ArrayList<MenuNode> channels;
    private final ObveLiaMainActivity activity;
    private final HorizontalSlideTab tabs;
    private String selectedName;

    public ChannelTabAdapter(ArrayList<MenuNode> channels, ObveLiaMainActivity activity, HorizontalSlideTab tabs) {
        this.channels = channels;
        this.activity = activity;
        this.tabs = tabs;
    }

    /**
     * Only the list reference changes; nothing is notified or repainted here.
     */
    public void setChannels(ArrayList<MenuNode> channels) {
        this.channels = channels;
    }

    /**
     * Marks the tab with this channel name as selected.
     */
    public void setSelectedName(String name) {
        selectedName = name;
        // Child i of the strip is item i.
        for (int i = 0; i < tabs.getChildCount() && i < getCount(); i++) {
            showSelection(tabs.getChildAt(i), i);
        }
    }

    @Override
    public int getCount() {
        return channels != null ? channels.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.slidetabitem_bottom, parent, false);
        }
        final MenuNode node = channels.get(position);
        ((TextView) view.findViewById(R.id.slide_tab_text)).setText(node.getName());
        showSelection(view, position);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is updated first, so the strip is repainted before
                // onChannelSelected runs.
                setSelectedName(node.getName());
                activity.onChannelSelected(node);
            }
        });
        return view;
    }

    private void showSelection(View view, int position) {
        // Matching is by name, so two channels with the same name are both shown as selected, and
        // a null selectedName selects none.
        boolean selected = selectedName != null && selectedName.equals(channels.get(position).getName());
        view.setSelected(selected);
        ((TextView) view.findViewById(R.id.slide_tab_text)).setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
    }
}
