/*
 * Caches the child views of one list-item layout so that an adapter's getView finds each child
 * only once. get inflates a new layout and tags its root with the new holder when there is no
 * recycled view, and otherwise reads the holder back from the recycled view's tag. The adapter
 * must return getConvertView so that this tagged root is the view that gets recycled.
 */
package com.iflytek.ggread.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ViewHolder {

    private SparseArray<View> mViews;
    private View mConvertView;

    private ViewHolder(Context context, View convertView, ViewGroup parent, int layoutId) {
        mViews = new SparseArray<>();
        // Passing parent gives the root its layout params, while false leaves attaching the row to
        // the list itself.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder(context, convertView, parent, layoutId);
        } else {
            // Assumes the recycled view came from this class; a view with any other tag fails the
            // cast.
            holder = (ViewHolder) convertView.getTag();
        }
        return holder;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (null == view) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked, so asking for the wrong view type fails with a ClassCastException
        // at the caller's assignment.
        return (T) view;
    }

    public void setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
    }

}
