package com.iflytek.view.bookshelfpulldown;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * The book list held inside PullToChangeStyleListView. While the shelf is being edited the list
 * is not pulled down, so dragging only scrolls the rows.
 */
public class InternalListView extends ListView {

	private boolean isEdit;

	public InternalListView(Context context) {
		super(context);
	}

	public InternalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InternalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The parent checks this on every move, so it must be set before a drag for pulling to be
	 * blocked.
	 */
	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	boolean isEdit() {
		return isEdit;
	}

	/**
	 * True when the list is empty or its first row is shown whole at the top.
	 */
	boolean isAtTop() {
		if (getChildCount() == 0) {
			return true;
		}
		View first = getChildAt(0);
		// Compared with the top padding, not 0. A first row scrolled partly out (top < padding) is
		// not at top.
		return getFirstVisiblePosition() == 0 && first.getTop() >= getPaddingTop();
	}
}
