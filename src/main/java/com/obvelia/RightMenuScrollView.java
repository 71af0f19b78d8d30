/*
 * ScrollView with no behaviour of its own: its three constructors pass straight to ScrollView, and
 * it only keeps a private reference to itself.
 */
package com.obvelia;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class RightMenuScrollView extends ScrollView {
	private RightMenuScrollView self = this;

	public RightMenuScrollView(Context context) {
		super(context);

	}

	public RightMenuScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RightMenuScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
