/*
 * Shows the software upgrade prompt with two buttons. The upgrade button logs a click event,
 * closes the dialog and starts the APK download with the given flags. The other button, labeled by
 * the caller, either stores the current time under "three_day" for a reminder or logs a cancel
 * event. A static flag stops a second prompt from appearing while one is showing. Back presses and
 * outside touches cannot close the dialog, so only a button press clears that flag.
 */
package com.iflytek.ggread.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.iflytek.business.content.download.GuideApkDownloadHelper;
import com.iflytek.ggread.config.DataCollection;
import com.iflytek.ggread.config.PreferenceUtils;
import com.iflytek.lab.dialog.AlertDialog;

public class UpgradeDialog {
	/**
	 * Shared by every call and reset only by a button press.
	 */
	static boolean isShow = false;
	public static void showDownLoadDialog(final Context context, String title, String message, final String threeMsg ,final int notiFlag,final int installFlag,final int loadFlag){
		final AlertDialog dialog = new AlertDialog(context);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				// Consuming the back key keeps the dialog open until a button is chosen.
				if(keyCode == KeyEvent.KEYCODE_BACK){
					return true;
				}else{
					return false;
				}
			}
		});
		dialog.setTitle("软件升级");
		dialog.setMessage(message);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setNegativeButton("升级", new AlertDialog.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DataCollection.collectClickEvent("EVENT_UPGRADE_DIALOG_UPGRADE", "");
				if(dialog != null){
					dialog.dismiss();
					isShow = false;
				}
				GuideApkDownloadHelper.downLoad(context, notiFlag, installFlag, loadFlag);
				
			}
		});
		dialog.setHighlight(1);
		dialog.setPositiveButton(threeMsg, new AlertDialog.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(dialog != null){
					dialog.dismiss();
					isShow = false;
				}
				
				// The branch depends on the button's label text, so only that exact label saves a
				// timestamp.
				if("3天后提醒我".equals(threeMsg)){
					long currentTimeMillis = System.currentTimeMillis();
					PreferenceUtils.getInstance().putLong("three_day", currentTimeMillis);
					DataCollection.collectClickEvent("EVENT_UPGRADE_DIALOG_THREEDAY", "");
				}else{
					DataCollection.collectClickEvent("EVENT_UPGRADE_DIALOG_CANCLE", "");
				}
				
				
			}
		});
		// When a prompt is already showing, the dialog built above is dropped without being shown.
		if(isShow == false){
			dialog.show();
			DataCollection.collectClickEvent("EVENT_UPGRADE_DIALOG_SHOW_NUM", "");
			isShow = true;
		}
	}
}
