/*
 * Inflates a title bar with a back button, a title text and a search field into this
 * RelativeLayout. Back clicks reach a registered OnTitleViewClickListener tagged with
 * BUTTON_TYPE_LEFT. The setTitle variants change the text, and one of them also truncates long
 * titles and can recolour the text. showSearchBtn reveals the search field and makes a click on it
 * open SearchActivity.
 */
package com.iflytek.ggread.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.ggread.activity.SearchActivity;
import com.mftxtxs.novel.R;

/**
 * 标题栏控件
 */
public class GuGuTitleView extends RelativeLayout {

	public static final int BUTTON_TYPE_LEFT = 1;
	/**
	 * Character limit beyond which the four-argument setTitle truncates.
	 */
	private static final int MAX_TITLE_TEXT_SIZE = 12;
	private TextView mTitleTextView;
	private ImageView mBtnBack;
	private EditText search;
	OnTitleViewClickListener listener;
	public GuGuTitleView(Context context) {
		this(context, null);
	}

	public GuGuTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}


	private void initView(Context context) {
		// Attaching the layout to this view makes its views children of the title bar, so the
		// findViewById calls below can locate them.
		LayoutInflater.from(context).inflate(R.layout.gugu_title_view, this, true);
		mTitleTextView = (TextView) findViewById(R.id.titleNameTextView);
		mBtnBack = (ImageView) findViewById(R.id.img_back);
		search=(EditText)findViewById(R.id.search);
		mBtnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(GuGuTitleView.this, BUTTON_TYPE_LEFT);
				}
			}
		});
	}
	/**
	 * 设置是否显示按钮
	 * @param i
	 * @param visible
	 */
	public void setButtonVisible(int i, boolean visible) {
		// Only the left button is handled; other types are ignored.
		switch (i) {
		case BUTTON_TYPE_LEFT:
			if (mBtnBack != null) {
				// INVISIBLE rather than GONE keeps the button's space in the layout.
				mBtnBack.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
			}
			break;

		default:
			break;
		}
	}

	public interface OnTitleViewClickListener {

		/**
		 * @param titleView 标题栏控件
		 * @param clickType 点击了标题栏哪个按钮，由BUTTON_XXX常量定义
		 */
		public void onClick(GuGuTitleView titleView, int clickType);
	}

	public void setOnTitleViewClickListener(OnTitleViewClickListener l) {
		listener = l;
	}

	public void setTitle(int res) {
		mTitleTextView.setText(res);
	}

	public void setTitle(String title) {
		mTitleTextView.setText(title);
	}

	public void setTitle(String title, int type, int color,
			boolean isSupportNight) {
		if (mTitleTextView != null) {
			String shownTitle = title;
			if (title != null
					&& title.length() > MAX_TITLE_TEXT_SIZE) {
				// For example, a 15-character title shows its first 12 characters followed by an
				// ellipsis.
				shownTitle = (String) title.subSequence(0, MAX_TITLE_TEXT_SIZE)
						+ "…";
			}
			// Sets the text, possibly truncated; the colour below changes only when isSupportNight
			// is true.
			mTitleTextView.setText(shownTitle);
			// 当支持日夜模式时
			if (isSupportNight) {
				// 设置颜色

				mTitleTextView.setTextColor(color);

			}
		}
	}

	public void showSearchBtn() {
		// Clicking the field starts SearchActivity through its static start helper.
		search.setVisibility(VISIBLE);
		search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SearchActivity.start(getContext(), "");
			}
		});
	}
	
}
