/*
 * A small modal progress dialog with no title bar, showing a message and an optional countdown
 * line over a lightly dimmed screen. The setters return the dialog so calls can be chained before
 * it is shown. The timed show variant starts a java.util.Timer that dismisses the dialog after a
 * delay. The cancel and dismiss listeners share that timer field with it, stopping and clearing
 * the timer so a later timed show can schedule its own.
 */
package com.iflytek.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mftxtxs.novel.R;

import java.util.Timer;
import java.util.TimerTask;

public class XProgressDialog extends Dialog {

	private TextView tvContent;
	private TextView tvCountDown;

	public XProgressDialog(Context context) {
		super(context, R.style.AlertDialogStyle);
		init(context);
	}

	private void init(Context context) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(context).inflate(R.layout.progress_dialog, null);
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		tvContent = (TextView) view.findViewById(R.id.tv_content);
		tvCountDown = (TextView) view.findViewById(R.id.tv_count_down);
		setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The timer task clears the field before it calls dismiss, so this branch only
				// runs for dismissals made from elsewhere.
				if (autoHideTimer != null && !isShowing()) {
					autoHideTimer.cancel();
					autoHideTimer = null;
				}
			}
		});
		setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if (autoHideTimer != null) {
					autoHideTimer.cancel();
					autoHideTimer = null;
				}
			}
		});
		// Touches outside the dialog do not close it, but the back key still cancels it and runs
		// the cancel listener above.
		setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// This dims the screen behind the dialog only slightly.
		lp.dimAmount = 0.1f;
		getWindow().setAttributes(lp);
	}

	public XProgressDialog setTimerText(String text) {
		tvCountDown.setText(text);
		return this;
	}

	public XProgressDialog setTimerVisible(boolean visible) {
		if (visible) {
			tvCountDown.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the countdown's space in the layout, so the dialog does not resize
			// when the countdown is toggled.
			tvCountDown.setVisibility(View.INVISIBLE);
		}
		return this;
	}

	public XProgressDialog show(int resId) {
		return show(getContext().getString(resId));
	}

	public XProgressDialog show(String content) {
		tvContent.setText(content);
		show();
		return this;
	}
	
	Timer autoHideTimer;
	/**
	 * Any open instance is dismissed first and its pending timer is cancelled here, so the
	 * check below schedules a fresh countdown for the new content.
	 */
	public XProgressDialog show(String content, long hideTime) {
		if (isShowing()) {
			if (autoHideTimer != null) {
				autoHideTimer.cancel();
				autoHideTimer = null;
			}
			dismiss();
		}
		show(content);
		if (autoHideTimer == null) {
			TimerTask autoHideTask = new TimerTask() {
				
				@Override
				public void run() {
					// Clearing the field lets the next timed show start a fresh timer.
					autoHideTimer = null;
					dismiss();
				}
			};
			autoHideTimer = new Timer();
			// The delay is in milliseconds, so a hideTime of 3000 hides the dialog about three
			// seconds after it is shown.
			autoHideTimer.schedule(autoHideTask, hideTime);
		}
		return this;
	}

}
