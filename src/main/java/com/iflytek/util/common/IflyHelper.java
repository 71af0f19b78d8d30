/*
 * Answers questions about the running app and device: package version, manifest meta-data and
 * network state. It also has helpers for screen density, window dimming, and checking for and
 * launching other apps. Package data comes from the PackageManager, using GuGuApp's context or one
 * passed in. Failed lookups print the error and return null, 0 or false instead of throwing.
 */
package com.iflytek.util.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.WindowManager;

import com.iflytek.ggread.GuGuApp;

/**
 * 应用信息、网络状态和界面相关的常用方法
 */
public class IflyHelper {

	/**
	 * 渠道号在AndroidManifest中的meta-data名称
	 */
	private static final String META_CHANNEL = "CHANNEL";

	public static String getPackageName() {
		return GuGuApp.getContext().getPackageName();
	}

	/**
	 * Returns null only if the package manager cannot find this app's own package; getVersionName
	 * and getVersionCode turn that into null and 0.
	 */
	private static PackageInfo getPackageInfo() {
		Context context = GuGuApp.getContext();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 当前版本名，例如"1.0"
	 */
	public static String getVersionName() {
		PackageInfo info = getPackageInfo();
		return info == null ? null : info.versionName;
	}

	public static int getVersionCode() {
		PackageInfo info = getPackageInfo();
		return info == null ? 0 : info.versionCode;
	}

	/**
	 * GET_META_DATA is required, since without it the returned ApplicationInfo carries no
	 * metaData. The Bundle is null when the manifest defines no meta-data.
	 */
	private static Bundle getMetaData(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 渠道号，取自AndroidManifest中名为CHANNEL的meta-data，没有时返回null
	 */
	public static String getChannel(Context context) {
		Bundle metaData = getMetaData(context);
		if (metaData == null) {
			return null;
		}
		// get plus toString is used because a numeric manifest value is stored as an Integer, and
		// getString would return null for it.
		Object channel = metaData.get(META_CHANNEL);
		return channel == null ? null : channel.toString();
	}

	/**
	 * AndroidManifest中的boolean型meta-data，没有时返回false
	 */
	public static boolean getMetaBoolean(String name) {
		Bundle metaData = getMetaData(GuGuApp.getContext());
		if (metaData == null) {
			return false;
		}
		// Returns false both when the key is missing and when it holds a value that is not a
		// boolean.
		return metaData.getBoolean(name, false);
	}

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean isConnectNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which the check below
		// treats as not connected.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 当前连接是否为WIFI
	 */
	public static boolean isWifiConnect(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 10dip at density 1.5 gives 15,
		// and 3dip at density 1.5 gives 4.5+0.5, which is 5.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * 设置窗口透明度，1为不变暗
	 */
	public static void dimScreen(Activity activity, float alpha) {
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		// Changes the opacity of the whole window; the attributes must be set back on the window
		// for the change to take effect.
		params.alpha = alpha;
		activity.getWindow().setAttributes(params);
	}

	/**
	 * 是否安装了指定包名的应用
	 */
	public static boolean isInstall(Context context, String packageName) {
		try {
			// Only whether the lookup throws matters; the returned info is ignored.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 打开其他应用的指定Activity
	 */
	public static void openOtherApplication(Context context, String packageName, String className) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(new ComponentName(packageName, className));
		// NEW_TASK lets this be called with a non-Activity context such as the application
		// context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
