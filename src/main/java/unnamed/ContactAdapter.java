/*
 * Feeds a list view with one row per ContactEntry, showing its name and number in the
 * user_contacts_item layout. setItems replaces the list.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mftxtxs.novel.R;

import java.util.List;

/**
 * Lists contact names and numbers; setItems swaps in the filtered list.
 */
public class ContactAdapter extends BaseAdapter {

    private final Activity activity;
    private List<ContactEntry> items;

    public ContactAdapter(Activity activity, List<ContactEntry> items) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * Only the reference changes; the list view shows the new items after notifyDataSetChanged.
     */
    public void setItems(List<ContactEntry> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view asks for no rows and never reaches getItem or
        // getView.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Recycled rows keep their inflated views and only get new text, so each row view is
            // inflated at most once.
            view = activity.getLayoutInflater().inflate(R.layout.user_contacts_item, parent, false);
        }
        ContactEntry entry = items.get(position);
        ((TextView) view.findViewById(R.id.contact_name)).setText(entry.getName());
        ((TextView) view.findViewById(R.id.contact_number)).setText(entry.getNumber());
        return view;
    }
}
