/*
 * Shows a dimmed modal dialog with either a progress area or a result message, and can dismiss
 * itself on a java.util.Timer. init builds the layout and the dismiss and cancel listeners. update
 * switches which message view is shown, sets its text and whether back may cancel, and can start a
 * 1.5 s auto-hide. startHideTimer dismisses after a delay given by the caller and then notifies
 * the cancel callback. Dismiss and cancel both stop any pending timer, and back, when allowed,
 * also cancels the request of the assigned network.
 */
package com.iflytek.ggread.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.ggread.net.Network;
import com.mftxtxs.novel.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 加载中的模态对话框控件
 */
public class GuGuLoadingDialog extends Dialog{
    
	/** 显示消息的文本控件 */
	private TextView progressMessageView;
	private TextView resultMessageView;
	private LinearLayout progressBarLayout;
	public Context currContext;
	/**
	 * Set by callers; its request is cancelled when back is pressed and cancelling is allowed.
	 */
	public Network network;
	/**
	 * Pending auto-hide timer, or null when none is pending; the listeners and timer tasks clear
	 * it.
	 */
	Timer autoHideTimer;
	/**
	 * Reference to this dialog for use inside the anonymous listeners and timer tasks.
	 */
	GuGuLoadingDialog thisInstance;
	GuGuOnCancelListener onCancelCallback;
	/**
	 * Cleared through update to make the back key do nothing.
	 */
	private boolean canCancel = true;
	
	public GuGuLoadingDialog(Context c) {
		this(c, R.style.AlertDialogStyle);
	}
	
	public GuGuLoadingDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}
	
	private void init(Context context) {
		//去除title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		thisInstance = this;
		currContext = context;
		// Window features must be requested before content is set, so the title is removed before
		// this call.
		setContentView(
				LayoutInflater.from(context).inflate(R.layout.obvelia_activity_dialog, null));
		progressMessageView = (TextView) findViewById(R.id.progressMessageView);
		progressBarLayout = (LinearLayout) findViewById(R.id.progressBarLayout);
		resultMessageView = (TextView) findViewById(R.id.resultMessageView);
		// The result view starts hidden so that only the progress area shows.
		if (resultMessageView != null) {
			resultMessageView.setVisibility(View.INVISIBLE);
		}
		setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Dismiss and cancel both stop a pending timer so that it cannot fire on a closed
				// dialog.
				if (autoHideTimer != null) {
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
				if (onCancelCallback != null) {
					onCancelCallback.onCancel(thisInstance);
				}
			}
		});
		
		/**
		 * Sets the percentage of background window brightness between the dialog.<br>
		 * 设置对话框的非对话框部分背景窗口亮度的百分比
		 */
		WindowManager.LayoutParams params = getWindow().getAttributes();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);  
		// The window behind the dialog is dimmed only slightly.
		params.dimAmount = 0.1f;
		getWindow().setAttributes(params);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!canCancel) {
				// Consuming the key blocks the default cancel while canCancel is false.
				return true;
			}
			if (network != null) {
				// The network request is cancelled before the default back handling runs.
				network.cancelRequest();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public interface GuGuOnCancelListener {
		
		public void onCancel(GuGuLoadingDialog dialog);
		
	}
	
	public void setOnCancelCallback(GuGuOnCancelListener onCancelCallback) {
		this.onCancelCallback = onCancelCallback;
	}
	
	public void startHideTimer(long delay) {
		// If a timer is already pending, this call does nothing and the earlier delay stands.
		if (autoHideTimer == null) {
			TimerTask autoHideTimerTask = new TimerTask() {
				@Override
				public void run() {
					// Cleared before dismissing so that the dismiss listener finds no timer to
					// cancel.
					autoHideTimer = null;
					// Runs on the Timer's thread; the cancel callback is posted to the UI thread. It
					// reports through the cancel callback even though the dialog was dismissed.
					thisInstance.dismiss();
					if(onCancelCallback!=null){
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								onCancelCallback.onCancel(thisInstance);
							}
						});
					}
				}
			};
			autoHideTimer = new Timer();
			autoHideTimer.schedule(autoHideTimerTask, delay); // delay毫秒后隐藏对话框
		}
	}
	
	/**
	 * 更新对话框消息
	 * @param message
	 */
	public void update(String message, boolean _canCancel) {
		// Shortcut for a progress-state message without auto-hide.
		update(message, true, _canCancel, false);
	}
	
	public void update(String message, boolean ok, boolean _canCancel, boolean autoHide) {
		TextView messageView = null;
		// Message views are touched only when the progress layout exists; without the result view,
		// the progress text is always used.
		if (progressBarLayout != null) {
			if (resultMessageView != null) {
				if (ok) {
					progressBarLayout.setVisibility(View.VISIBLE);
					resultMessageView.setVisibility(View.INVISIBLE);
					messageView = progressMessageView;
				} else {
					progressBarLayout.setVisibility(View.INVISIBLE);
					resultMessageView.setVisibility(View.VISIBLE);
					messageView = resultMessageView;
				}
			} else {
				messageView = progressMessageView;
			}
		}
		// A null message keeps the current text.
		if (messageView != null && message != null) {
			messageView.setText(message);
		}
		canCancel = _canCancel;
		if (autoHide) {
			// Unlike startHideTimer, this timer dismisses after 1500 ms without calling the cancel
			// callback.
			TimerTask autoHideTimerTask = new TimerTask() {
				@Override
				public void run() {
					autoHideTimer = null;
					thisInstance.dismiss();
				}
			};
			autoHideTimer = new Timer();
			autoHideTimer.schedule(autoHideTimerTask, 1500);
			// Auto-hiding dialogs can also be closed by touching outside them.
			setCanceledOnTouchOutside(true);
		} else {
			setCanceledOnTouchOutside(false);
		}
	}
}
