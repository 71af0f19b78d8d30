/*
 * Base for the app's fragment activities: it binds an optional loading panel and error panel from
 * each inflated layout, offers a loading dialog, forwards pause and resume to a web view a
 * subclass may assign, and handles app self-update. On resume, activities other than the auth,
 * main and book-reading screens may show a download reminder at most once every three days. The
 * update dialogs lead into updateDownload, which either installs an APK that is already fetched or
 * queues a download row in a content provider, using a global flag to avoid queuing twice.
 * Subclasses must inflate through setContentView for the panel show and hide methods to have any
 * effect.
 */
package com.iflytek.ggread.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.content.download.GuideApkDownloadHelper;
import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.config.IflytekConfigs;
import com.iflytek.ggread.config.PreferenceUtils;
import com.iflytek.ggread.dialog.UpgradeDialog;
import com.iflytek.ggread.download.DownloadList;
import com.iflytek.ggread.download.Downloaded;
import com.iflytek.ggread.mvp.bean.UpdateMsg;
import com.iflytek.ggread.widget.GuGuLoadingDialog;
import com.iflytek.ggread.widget.GuGuTitleView;
import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.util.common.KeyboardUtil;
import com.iflytek.util.log.Logging;
import com.iflytek.view.GuGuOnReloadListener;
import com.mftxtxs.novel.R;
import com.obvelia.CustomWebView;

import java.io.File;

/**
 * 顾顾小说Activity的统一接口
 * 
 */
public class GuGuBaseActivity extends FragmentActivity implements GuGuTitleView.OnTitleViewClickListener {

	private final static boolean DEBUG = true;
	private static final String TAG = "GuGuBaseActivity";
	
	/**
	 * Set to this activity in onCreate; isShowAct and the reminder read it, so it is null before
	 * onCreate.
	 */
	public Context context;
	/**
	 * Assigned by subclasses; when non-null, its OnPause and OnResume are called from this class's
	 * onPause and onResume.
	 */
	public CustomWebView webView;
	/**
	 * Holds only the most recently shown loading dialog, so hideLoadingDialog dismisses only that
	 * latest one.
	 */
	private GuGuLoadingDialog dialog;
	private View mErrorView;
	private ViewGroup mLoadingView;
	GuGuOnReloadListener mOnReloadListener;
	/**
	 * Subclasses may set this false before onCreate runs to skip SystemInfo.initGlobalParams.
	 */
	protected boolean initGlobalParams = true;
	/**
	 * Set at the start of onDestroy and returned by isDestroyed, which overrides the platform
	 * method.
	 */
	private boolean mDestroyed;

	/**
	 * Hands the file to the system package installer through an ACTION_VIEW intent with the APK
	 * MIME type and a file URI.
	 */
	private void installApk(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Keeps only the ASCII digits of the trimmed name and parses them as one number, e.g. " 1.2.10
	 * " becomes "1210" and returns 1210. Returns 0 for null or empty input, for a name with no
	 * digits (parsing "" throws) and for digit runs too long for a long.
	 */
	public long getVersionCode(String versionName) {
		long code = 0;
		if (!TextUtils.isEmpty(versionName)) {
			String tempVersionName = versionName.trim();
			String trueVersionName = "";
			if (tempVersionName == null || "".equals(tempVersionName)) {
				tempVersionName = "";
			}
			else {
				for (int i = 0; i < tempVersionName.length(); i++) {
					if (tempVersionName.charAt(i) >= '0' && tempVersionName.charAt(i) <= '9') {
						trueVersionName = trueVersionName + tempVersionName.charAt(i);
					}
				}
			}
			try {
				code = Long.parseLong(trueVersionName);
			}
			catch (Exception e) {
				e.printStackTrace();
				code = 0;
			}
		}
		return code;
	}

	protected void hideErrorView() {
		if (mErrorView != null) {
			mErrorView.setVisibility(View.GONE);
		}
	}

	public void hideLoadingDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	protected void hideLoadingView() {
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean isDestroyed() {
		return mDestroyed;
	}

	/**
	 * True when the activity is not an auth, main or book-reading screen; onResume uses it to
	 * decide whether the reminder may appear.
	 */
	public boolean isShowAct() {

		return !(context instanceof GuGuAuthActivity) && !(context instanceof GuGuMainActivity) && !(context instanceof GuGuBookReadActivity);
	}

	@Override
	public void onClick(GuGuTitleView view, int index) {
		// Index 1 is the title bar's back button: the keyboard is hidden first, then the activity
		// closes.
		if (index == 1) {
			KeyboardUtil.hide(GuGuBaseActivity.this);
			GuGuBaseActivity.this.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		if (initGlobalParams)
			SystemInfo.initGlobalParams(this, null);
	}

	@Override
	protected void onDestroy() {
		// Raised before super.onDestroy so isDestroyed already reports true while teardown runs.
		mDestroyed = true;
		super.onDestroy();
		Logging.d(TAG, getClass().getSimpleName() + " onDestroy");
	}

	@Override
	public void onPause() {
		super.onPause();
		Logging.d(TAG, getClass().getSimpleName() + " onPause");
		if (webView != null) webView.OnPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		Logging.d(TAG, getClass().getSimpleName() + " onResume");
		if (webView != null) webView.OnResume();
		if (isShowAct()) {
			showDialogThreeDayLater();
		}
	}

	@Override
	public void setContentView(int res) {
		super.setContentView(res);
		mLoadingView = (ViewGroup) findViewById(R.id.loading_layout);
		mErrorView = findViewById(R.id.error_loading);
		if (mErrorView != null) {
			mErrorView.setVisibility(View.GONE);
		}
	}

	public void setOnReloadListener(GuGuOnReloadListener listener) {
		mOnReloadListener = listener;
	}

	/**
	 * Returns at once when the fourth download switch is off. Otherwise shows the download dialog
	 * when the stored three_day time is -1000 or more than 259,200,000 ms (3 × 24 × 60 × 60 ×
	 * 1000) old, and only if GuideApkDownloadHelper.isDownloadrd reports true for the context. Any
	 * exception is printed and ignored.
	 */
	public void showDialogThreeDayLater() {
		if(!IflytekConfigs.downloadSwitch[3]){
			return;
		}
		
		try {
			long currentTime = System.currentTimeMillis();
			long lastRemindTime = PreferenceUtils.getInstance().getLong("three_day");
			if (lastRemindTime == -1000L || (currentTime - lastRemindTime) > 3 * 24 * 60 * 60 * 1000) {
				if (context != null) {
					if (GuideApkDownloadHelper.isDownloadrd(context)) {

						UpgradeDialog.showDownLoadDialog(context,"提示", IflytekConfigs.AUTO_CONTENT, "3天后提醒我", 1, 1, 3);

					}
				}
			}

		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the error panel in place of the loading panel; a tap on it calls the listener set by
	 * setOnReloadListener and does nothing if none is set.
	 */
	protected void showErrorView() {
		hideLoadingView();
		if (mErrorView != null) {
			mErrorView.setVisibility(View.VISIBLE);
			mErrorView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOnReloadListener != null) {
						mOnReloadListener.onClickReload();
					}
				}
			});
		}
	}

	/**
	 * 显示强制升级对话框
	 * 
	 * @param msg
	 *            显示内容
	 */
	public void showForceUpdateDialog(final UpdateMsg msg) {
		// Built with cancelable(false) and a single neutral button, which starts updateDownload.
		new AlertDialog(this).setTitle(getString(R.string.update_title)).cancelable(false).setMessage(msg.getUpdateContent())
				.setNeutralButton(getString(R.string.update_ok), new AlertDialog.OnClickListener() {

					@Override
					public void onClick(View v) {
						updateDownload(msg);
					}
				}).show();
	}

	public void showLoadingDialog(int messageId) {
		showLoadingDialog(getString(messageId));
	}

	public void showLoadingDialog(int messageId, boolean canCancel) {
		showLoadingDialog(getString(messageId), canCancel);
	}

	public void showLoadingDialog(String message) {
		showLoadingDialog(message, true);
	}

	/**
	 * Always builds a new dialog and overwrites the field, so a dialog that is already showing is
	 * not dismissed here.
	 */
	public void showLoadingDialog(String message, boolean canCancel) {
		dialog = new GuGuLoadingDialog(this);
		dialog.update(message, canCancel);
		dialog.show();
	}

	public void showLoadingDialog(boolean cancel) {
		showLoadingDialog(getString(R.string.loading_common_text), cancel);
	}

	protected void showLoadingView() {
		showLoadingView(getString(R.string.loading_common_text));
	}

	/**
	 * Sets the text of the loading_text child, then hides the error panel so the two panels are
	 * not shown together.
	 */
	protected void showLoadingView(String text) {
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.VISIBLE);
			TextView loadingText = (TextView) mLoadingView.findViewById(R.id.loading_text);
			loadingText.setText(text);
		}
		hideErrorView();
	}

	/**
	 * 显示升级对话框
	 * 
	 * @param msg
	 *            显示信息
	 * @param cancelStrId
	 *            取消按键文字
	 */
	public void showUpdateDialog(final UpdateMsg msg, int cancelStrId) {
		// The cancel button has a null listener; only the confirm button starts updateDownload.
		new AlertDialog(this).setTitle(getString(R.string.update_title)).setMessage(msg.getUpdateContent())
				.setNegativeButton(getString(cancelStrId), null).setPositiveButton(getString(R.string.update_ok), new AlertDialog.OnClickListener() {

					@Override
					public void onClick(View v) {
						updateDownload(msg);
					}
				}).show();
	}

	/**
	 * The APK path is <external cache>/temp/readApp_<version>.apk; version 3.1 gives
	 * readApp_3.1.apk. The Downloaded table is checked first: a row with this url counts as done
	 * only if that file exists and is non-empty.
	 */
	public void updateDownload(final UpdateMsg msg) {
		if (msg != null) {
			final String url = msg.getUpdateUrl();
			String filename = "readApp_" + msg.getUpdateVersion() + ".apk";
			File file = new File(this.getExternalCacheDir(), "temp");
			File apk = new File(file, filename);
			Cursor cursor = GuGuApp.getApp().getApplicationContext().getContentResolver().query(Downloaded.CONTENT_URI, null, "uri=?", new String[] { url }, null);
			boolean hasDownloaded = false;
			if (cursor != null) {
				boolean isExist = cursor.getCount() > 0 ? true : false;
				if (isExist) {
					hasDownloaded = false;
					cursor.moveToNext();
					if (apk.exists() && apk.length() > 0) {
						hasDownloaded = true;
					}
				}
				cursor.close();
			}
			// If the first DownloadList row for this url has a running status, the global flag is
			// set, so no second row is inserted below.
			cursor = GuGuApp.getApp().getApplicationContext().getContentResolver().query(DownloadList.CONTENT_URI, null, "uri=?", new String[] { url }, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					int status = cursor.getInt(cursor.getColumnIndex("status"));
					if (DownloadList.isStatusRunning(status)) {
						SystemInfo.isDownloadingApk = true;
					}
				}
			}
			if (hasDownloaded) {
				installApk(apk);
			}
			else {
				// The flag is set before the insert, so later calls in this process skip queuing
				// while it stays true.
				if (!SystemInfo.isDownloadingApk) {
					SystemInfo.isDownloadingApk = true;
					ContentValues value = new ContentValues();
					value.put("title", filename);
					// Same temp path that is checked above, so a finished download is found by the
					// next call.
					value.put("local_uri", new File(GuGuBaseActivity.this.getExternalCacheDir(), "temp").getAbsolutePath() + "/" + filename);
					value.put("control", 0);
					value.put("uri", url);
					value.put("notification", 1);
					value.put("open_when_downloaded", 1);
					value.put("last_modified", System.currentTimeMillis());
					context.getContentResolver().insert(DownloadList.CONTENT_URI, value);
				}
			}
		}
	}

	/**
	 * 充值失败提示; the feedback button opens feedback without dismissing this dialog.
	 */
	protected void showRechargeFailedDialog() {
		// Local dialog, separate from the loading-dialog field; it is final so the negative
		// button's listener can dismiss it.
		final AlertDialog dialog = new AlertDialog(this);
		dialog.setTitle(R.string.recharge_failed);
		dialog.setMessage(R.string.recharge_failed_message);
		dialog.setPositiveButton(R.string.recharge_feedback, new AlertDialog.OnClickListener() {
			@Override
			public void onClick(View v) {
				GuGuFeedBackActivity.start(context);
			}
		});
		dialog.setNegativeButton(R.string.recharge_i_know, new AlertDialog.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
