/*
 * Static entry points that control the push client mostly by broadcasting intents instead of
 * calling the service directly. startWork starts PushService, stores the app id, and broadcasts
 * "method_bind" with the app id and package name. stopWork broadcasts "method_unbind", and
 * setNotificationBuilder sends the builder on a BIND_SYNC action limited to this package. onPause
 * and onResume pass lifecycle events to Collector, and onResume also broadcasts "method_onresume".
 * Exceptions from the sending methods are caught and logged instead of reaching the caller.
 */
package com.iflytek.pushclient;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.iflytek.collector.Collector;
import com.iflytek.collector.log.CollectorLog;
import com.iflytek.pushclient.util.PushLog;
import com.iflytek.pushclient.util.PushPreferences;
import com.iflytek.pushclient.util.PushUtils;
import com.iflytek.pushclient.core.common.CommonManager;
import com.iflytek.pushclient.manager.PushService;
import com.iflytek.pushclient.notification.NotificationBuilder;
import com.iflytek.pushclient.notification.PushNotificationBuilder;

/**
 * 消息推送初始化管理类，提供启动服务、获取版本号等接口
 *
 */

public final class PushManager {
	
	public static boolean isPushEnabled(Context context) {
		return PushUtils.isPushEnabled(context);
	}

	public static void setNoDisturbMode(Context context, int fromHour, int tofromMinutes, int toHour, int toMinutes) {
	}

	/**
	 * 暂停时调用；<br>
	 * 同时对推送状态的监控，收集一些信息；
	 * 
	 * @param context
	 */
	public static void onPause(Context context) {
		CollectorLog.info("Collector", "onPause");
		if(context == null) {
			CollectorLog.error("Collector", "context is null in onPause");
			return;
		}
		Collector.getInstance(context).onPause();
	}

	/**
	 * 恢复运行时调用；<br>
	 * 同时对推送状态的监控，收集一些信息；
	 * 
	 * @param context
	 */
	public static void onResume(Context context) {
		PushLog.debug("PushManager", "handleOnResume");
		CollectorLog.info("Collector", "onResume");
		// A null context only skips the collector call. The broadcast below then throws inside the
		// try block, and the catch logs it.
		if(context == null) {
			CollectorLog.error("Collector", "context is null in onResume");
		} else {
			Collector.getInstance(context).onResume();
		}

		try {
			Intent intent = new Intent("com.iflytek.pushclient.action.METHOD");
			intent.putExtra("method", "method_onresume");
			context.sendBroadcast(intent);
		} catch(Exception exception) {
			PushLog.error("PushManager", "startWork", exception);
		}
	}

	/**
	 * 启动推送服务；使用默认的程序id
	 * 
	 * @param context
	 */
	public static final void startWork(Context context) {
		if(context == null) {
			PushLog.warn("PushManager","startWork | context is null");
			return;
		}
		// Uses the app id that PushUtils derives from the context; if that id is empty, the
		// two-argument overload logs a warning and returns.
		startWork(context, PushUtils.getAppId(context));
	}

	/**
	 * 启动推送服务
	 * 
	 * @param context
	 * @param appId
	 *            程序id
	 */

	public static final void startWork(Context context, String appId) {
		if(context == null) {
			PushLog.warn("PushManager","startWork | context is null");
			return;
		}
		// TextUtils.isEmpty rejects both null and an empty string.
		if(TextUtils.isEmpty(appId)) {
			PushLog.warn("PushManager","startWork | appId  is null");
			return;
		}
		PushLog.debug("PushManager", "startWork");
		try {
			// A failure to start the service is logged, and the bind broadcast below is still
			// sent.
			try {
				Intent intent = new Intent();
				intent.setClass(context, PushService.class);
				context.startService(intent);
			} catch(Exception exc) {
				PushLog.error("PushManager", "startPushService error", exc);
			}
			
			Intent intent = new Intent("com.iflytek.pushclient.action.METHOD");
			intent.putExtra("method", "method_bind");
			intent.putExtra("appId", appId);
			intent.putExtra("pkgName", context.getPackageName());
			// 32 is Intent.FLAG_INCLUDE_STOPPED_PACKAGES, which lets the broadcast reach receivers
			// in apps that are in the stopped state.
			intent.addFlags(32);
			// 保存新的appId
			PushPreferences prefs = PushPreferences.peekInstance();
			if(prefs == null)
				prefs = PushPreferences.getInstance(context);
			String appIdLocal = prefs.getString("appId", "");
			// Writes only when the stored id differs. For example, a stored "" with appId "abc"
			// causes a write, while a repeat call with "abc" does not; the null check covers a
			// null stored value.
			if(appIdLocal == null ? appId != null : !appIdLocal.equals(appId))
			{
				prefs.putString("appId", appId);
			}
			// Sent after the preference write, so the new app id is already saved when the bind
			// request goes out.
			context.sendBroadcast(intent);
		} catch(Exception exception) {
			PushLog.error("PushManager", "startWork", exception);
		}
	}

	/**
	 * 停止推送服务
	 * 
	 * @param context
	 */
	public static final void stopWork(Context context) {
		if(context == null) {
			PushLog.warn("PushManager","startWork | context is null");
			return;
		}
		PushLog.debug("PushManager", "stopWork");
		try {
			Intent intent = new Intent("com.iflytek.pushclient.action.METHOD");
			intent.putExtra("method", "method_unbind");
			intent.putExtra("pkgName", context.getPackageName());
			intent.addFlags(32);
			context.sendBroadcast(intent);
		} catch(Exception exception) {
			PushLog.error("PushManager", "stopWork", exception);
		}
	}

	/**
	 * 设置默认通知样式
	 * 
	 * @param context
	 * @param builder
	 */
	public static void setDefaultNotificationBuilder(Context context, PushNotificationBuilder builder) {
		// Builder id 0 is used as the default slot.
		setNotificationBuilder(context, 0, builder);
	}
    
	/**
	 * 设置通知样式
	 * 
	 * @param context
	 * @param builder
	 * @param builderId
	 */
	public static void setNotificationBuilder(Context context, int builderId, PushNotificationBuilder builder) {
		if(context == null || builder == null) {
			return;
		}
		try {
			Intent intent = new Intent("com.iflytek.pushclient.action.BIND_SYNC");
			intent.putExtra("method", "setNotificationBuilder");
			intent.putExtra("pushNotificationBuilder", builder);
			intent.putExtra("pkgName", context.getPackageName());
			intent.putExtra("notificationBuilderId", builderId);
			intent.addFlags(32);
			// setPackage limits delivery to receivers in this app's own package, unlike the bind
			// and unbind broadcasts, which set no package.
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		} catch(Exception exception) {
			PushLog.error("PushManager", "stopWork", exception);
		}
	}
	
	/** 空实现 */
	public static void setNotificationBuilder(Context context, NotificationBuilder builder) {
	}

	public static String getVersion(Context context) {
		// Uses the same peek-then-create singleton pattern, and returns an empty string when the
		// config or its version info is missing.
		CommonManager commonManager = CommonManager.peekInstance();
		if(commonManager == null)
			commonManager = CommonManager.getInstance(context);
		if(commonManager.getConfig() != null && commonManager.getConfig().getVersionInfo() != null) {
			return commonManager.getConfig().getVersionInfo().getVersion();
		} else {
			return "";
		}
	}
}
