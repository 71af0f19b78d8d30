/*
 * Wraps an inflated layout whose cover button asks the hosting ObveLiaMainActivity to refresh its
 * web view's scroll. This object only builds and holds that layout, so callers must add
 * getContentView() to a view hierarchy to show it.
 */
package com.obvelia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mftxtxs.novel.R;

@SuppressLint("ViewConstructor")
public class GoBackFromMenuView extends View {

	private View contentView;

	public GoBackFromMenuView(final Context context, int layoutWidth, int layoutHeight) {
		super(context);

		LayoutInflater inflater = LayoutInflater.from(context);
		// The layout is inflated with no parent, so its root has no layout params until the block
		// below sets them from positive sizes.
		contentView = inflater.inflate(R.layout.go_back_from_menu_view, null);
		contentView.setEnabled(false);

		if (contentView != null && layoutWidth > 0 && layoutHeight > 0) {
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(layoutWidth, layoutHeight);
			contentView.setLayoutParams(params);
		}

		final Button cartButton = (Button) contentView.findViewById(R.id.cover_button);
		cartButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The exact class is compared, so a subclass of ObveLiaMainActivity or a
				// wrapped context is ignored.
				if (context.getClass().equals(ObveLiaMainActivity.class)) {
					ObveLiaMainActivity activity = (ObveLiaMainActivity) context;
					activity.refreshWebViewScroll();
				}
			}
		});
		// onTouch returns false, so the button's normal handling goes on and the click listener
		// can also fire; a single tap may therefore call refreshWebViewScroll from both listeners.
		cartButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP && context.getClass().equals(ObveLiaMainActivity.class)) {
					ObveLiaMainActivity activity = (ObveLiaMainActivity) context;
					activity.refreshWebViewScroll();
				}
				return false;
			}
		});
	}

	public View getContentView() {
		return contentView;
	}
}
