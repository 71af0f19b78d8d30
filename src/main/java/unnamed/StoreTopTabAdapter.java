package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mftxtxs.novel.R;
import com.obvelia.HorizontalSlideTabOfStoreTop;
import com.obvelia.ObveLiaMainActivity;

import java.util.ArrayList;

/**
 * The store channel tabs at the top. HorizontalSlideTabOfStoreTop builds every tab view once, so
 * a change of selection is drawn directly on the tab strip's children.
 */
public class StoreTopTabAdapter extends BaseAdapter {

    private static final int COLOR_NORMAL = 0xFF666666;
    private static final int COLOR_SELECTED = 0xFFF08300;

    private final ArrayList<MenuNode> channels;
    private final ObveLiaMainActivity activity;
    private final HorizontalSlideTabOfStoreTop tabs;
    /**
     * -1 means no tab is selected. Any index outside 0..count-1 also marks none.
     */
    private int selectedIndex = -1;

    public StoreTopTabAdapter(ArrayList<MenuNode> channels, ObveLiaMainActivity activity, HorizontalSlideTabOfStoreTop tabs) {
        this.channels = channels;
        this.activity = activity;
        this.tabs = tabs;
    }

    /**
     * Marks the tab with this channel name as selected; an unknown name selects none.
     */
    public void setSelectedName(String name) {
        int index = -1;
        for (int i = 0; i < getCount(); i++) {
            // The first match wins. A null name selects none.
            if (name != null && name.equals(channels.get(i).getName())) {
                index = i;
                break;
            }
        }
        setSelectedIndex(index);
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        // Child i of the strip is item i.
        for (int i = 0; i < tabs.getChildCount(); i++) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.slidetabitem, parent, false);
        }
        ((TextView) view.findViewById(R.id.slide_tab_text)).setText(channels.get(position).getName());
        showSelection(view, position);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectChannel loads the channel and sets the selection back here.
                activity.selectChannel(position);
            }
        });
        return view;
    }

    private void showSelection(View view, int position) {
        // Selection is by index, so only one tab is marked even when names repeat.
        boolean selected = position == selectedIndex;
        view.setSelected(selected);
        ((TextView) view.findViewById(R.id.slide_tab_text)).setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
    }
}
