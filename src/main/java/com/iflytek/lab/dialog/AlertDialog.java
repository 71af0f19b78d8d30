/*
 * Builds a dialog from the gugu_dialog_layout view and keeps its title, message and three buttons
 * in fields that the constructor looks up once. The setters fill those views and return the
 * dialog, so calls can be chained. All three button setters go through setButton, which makes the
 * button visible and sends its click either to the caller's listener or to dismiss. setHighlight
 * restyles every button by array index, so the constructor must have filled all three slots first.
 */
package com.iflytek.lab.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.mftxtxs.novel.R;

/**
 * 应用自己的提示对话框：标题、消息，以及左起的确定(positive)、取消(negative)、中间(neutral)按钮。
 * 按钮设置了监听时点击只调用监听，由监听决定是否关闭；没有监听的按钮点击后关闭对话框。
 */
public class AlertDialog extends Dialog {

	/**
	 * 按钮点击回调
	 */
	public interface OnClickListener {
		void onClick(View v);
	}

	/** setHighlight的序号：0为positive，1为negative，2为neutral */
	private static final int INDEX_POSITIVE = 0;
	private static final int INDEX_NEGATIVE = 1;
	private static final int INDEX_NEUTRAL = 2;

	private TextView titleView;
	private TextView messageView;
	private Button[] buttons = new Button[3];

	public AlertDialog(Context context) {
		super(context);
		// Must come before setContentView, because Android accepts window feature requests only
		// before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gugu_dialog_layout);
		titleView = (TextView) findViewById(R.id.dialog_title);
		messageView = (TextView) findViewById(R.id.dialog_message);
		buttons[INDEX_POSITIVE] = (Button) findViewById(R.id.dialog_positive);
		buttons[INDEX_NEGATIVE] = (Button) findViewById(R.id.dialog_negative);
		buttons[INDEX_NEUTRAL] = (Button) findViewById(R.id.dialog_neutral);
	}

	public AlertDialog setTitle(String title) {
		titleView.setText(title);
		// Visibility is set on every call, so a null or empty title still leaves the view shown.
		titleView.setVisibility(View.VISIBLE);
		return this;
	}

	@Override
	public void setTitle(CharSequence title) {
		// Both framework overloads funnel into the chaining String version; a null title stays
		// null instead of becoming the text "null".
		setTitle(title == null ? null : title.toString());
	}

	@Override
	public void setTitle(int titleId) {
		setTitle(getContext().getString(titleId));
	}

	public AlertDialog setMessage(String message) {
		messageView.setText(message);
		return this;
	}

	public AlertDialog setMessage(int messageId) {
		return setMessage(getContext().getString(messageId));
	}

	public AlertDialog setPositiveButton(String text, OnClickListener listener) {
		setButton(INDEX_POSITIVE, text, listener);
		return this;
	}

	public AlertDialog setPositiveButton(int textId, OnClickListener listener) {
		return setPositiveButton(getContext().getString(textId), listener);
	}

	public AlertDialog setNegativeButton(String text, OnClickListener listener) {
		setButton(INDEX_NEGATIVE, text, listener);
		return this;
	}

	public AlertDialog setNegativeButton(int textId, OnClickListener listener) {
		return setNegativeButton(getContext().getString(textId), listener);
	}

	public AlertDialog setNeutralButton(String text, OnClickListener listener) {
		setButton(INDEX_NEUTRAL, text, listener);
		return this;
	}

	public AlertDialog setNeutralButton(int textId, OnClickListener listener) {
		return setNeutralButton(getContext().getString(textId), listener);
	}

	private void setButton(int index, String text, final OnClickListener listener) {
		Button button = buttons[index];
		button.setText(text);
		// Buttons become visible only here, so a button that is never configured keeps the
		// visibility the layout gives it.
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A listener replaces the default dismiss, so it must close the dialog itself when
				// needed, as the listeners in FrameworkInfo do.
				if (listener != null) {
					listener.onClick(v);
				} else {
					dismiss();
				}
			}
		});
	}

	/**
	 * 突出显示一个按钮：0为positive，1为negative，2为neutral
	 */
	public void setHighlight(int index) {
		// Every slot is compared with index, so an index outside 0..2 gives all three buttons the
		// plain black style and highlights none.
		for (int i = 0; i < buttons.length; i++) {
			if (i == index) {
				buttons[i].setTextColor(getContext().getResources().getColor(
						android.R.color.holo_blue_dark));
				buttons[i].setTypeface(Typeface.DEFAULT_BOLD);
			} else {
				buttons[i].setTextColor(Color.BLACK);
				buttons[i].setTypeface(Typeface.DEFAULT);
			}
		}
	}

	/**
	 * Chaining form of setCancelable, so it can sit inside a builder-style call sequence.
	 */
	public AlertDialog cancelable(boolean flag) {
		setCancelable(flag);
		return this;
	}
}
