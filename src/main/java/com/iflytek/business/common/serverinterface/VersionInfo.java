/*
 * Keeps process-wide server addresses and version strings in static fields, and builds page URLs
 * from a shared base URL. setSeverAddress sets that base and saves it in preferences. Each URL
 * getter first reloads the base from preferences when the static field is empty, for example after
 * a process restart, and then appends a fixed template path. The app version name is read once
 * from the package manager and cached for later calls.
 */
package com.iflytek.business.common.serverinterface;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.config.PreferenceUtils;

public class VersionInfo {
	
	public static String PLUGIN_ROUTE_URL ;
	public static String PLUGIN_SERVER_ADDRESS; 
	/**
	 * Starts empty so the getters know to load it from preferences; once it is set, the getters
	 * use it without reading preferences again.
	 */
	public static String PLUGIN_SERVER_URL="";
	public static String PLUGIN_PUSH_SERVER_ADDRESS ;
	public static final String PLUGIN_KEYSTRING = "mobileVersion";
	
	public static int PLUGIN_PUSH_SERVER_PORT = 8088;   
	public static String spareServerAddress = "api.reader.example";
	public static String yingyangcan = "api.mealplan.example";
	public static String CMCC_SERVER_URL = "http://203.0.113.10/portalapi";
	public static String API_VERSION = "1.0.0";
	public static String MIGU_SERVER="http://203.0.113.20:8090/service-platform";
	public static String CLIENT_PASSWORD = "CLIENT_PASSWORD_PLACEHOLDER";
	public static String PLUGIN_COMMENT_CHAPTERNAME = "";
	private static String appVersionName = ""; 
	
	/**
	 * uagent字段
	 */
	public static String getClientAgent() {
		// Puts the cached version name in front of a fixed suffix, so version "2.1" gives
		// "2.1/480*800/SEEB"; if the version lookup failed, the result starts with the slash.
		return getVersionName() + "/480*800/SEEB";
	}
	
	/**
	 * 获取当前版本名
	 */
	public static String getVersionName() {
		// Queries the package manager only while the cached name is empty; a failure is only
		// printed, so the method returns "" and tries again on the next call.
		if (TextUtils.isEmpty(appVersionName)) {
			try {
				PackageManager mng = GuGuApp.getApp().getPackageManager();
				appVersionName = mng.getPackageInfo(GuGuApp.getApp().getPackageName(), 0).versionName;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return appVersionName;
	}
	
	/**
	 * 取得在线评论的url
	 */
	public static String getCommentUrl() {
		// When the static field is empty, falls back to the value saved by setSeverAddress; the
		// bookid query parameter is left open for the caller to append the book id.
		if (TextUtils.isEmpty(PLUGIN_SERVER_URL)) {
			PLUGIN_SERVER_URL = PreferenceUtils.getInstance().getString("PLUGIN_SERVER_URL");
		}
		return PLUGIN_SERVER_URL + "template/content/comments.vhtml?bookid=";
	}
	
	public static String getPurchaseRecordUrl() {
		if (TextUtils.isEmpty(PLUGIN_SERVER_URL)) {
			PLUGIN_SERVER_URL = PreferenceUtils.getInstance().getString("PLUGIN_SERVER_URL");
		}
		return PLUGIN_SERVER_URL + "template/user/square_book.vhtml";
	}
	
	public static String getPayRecordUrl() {
		if (TextUtils.isEmpty(PLUGIN_SERVER_URL)) {
			PLUGIN_SERVER_URL = PreferenceUtils.getInstance().getString("PLUGIN_SERVER_URL");
		}
		return PLUGIN_SERVER_URL + "template/user/square_recharge.vhtml";
	}
	
	public static String getFeedbackUrl(){
		if (TextUtils.isEmpty(PLUGIN_SERVER_URL)) {
			PLUGIN_SERVER_URL = PreferenceUtils.getInstance().getString("PLUGIN_SERVER_URL");
		}
		return PLUGIN_SERVER_URL+"template/user/feedback.vhtml";
	}
	
	public static String getLoginUrl(){
		if (TextUtils.isEmpty(PLUGIN_SERVER_URL)) {
			PLUGIN_SERVER_URL = PreferenceUtils.getInstance().getString("PLUGIN_SERVER_URL");
		}
		return PLUGIN_SERVER_URL+"template/user/login.vhtml";
	}
	
	public static String getRegisterUrl(){
		if (TextUtils.isEmpty(PLUGIN_SERVER_URL)) {
			PLUGIN_SERVER_URL = PreferenceUtils.getInstance().getString("PLUGIN_SERVER_URL");
		}
		return PLUGIN_SERVER_URL+"template/user/register.vhtml";
	}
	
	public static String getContentSearchUrl(){
		if (TextUtils.isEmpty(PLUGIN_SERVER_URL)) {
			PLUGIN_SERVER_URL = PreferenceUtils.getInstance().getString("PLUGIN_SERVER_URL");
		}
		return PLUGIN_SERVER_URL+"template/content/book_search.vhtml";
	}
	
	public static String getServerUrl(){
		if (TextUtils.isEmpty(PLUGIN_SERVER_URL)) {
			PLUGIN_SERVER_URL = PreferenceUtils.getInstance().getString("PLUGIN_SERVER_URL");
		}
		return PLUGIN_SERVER_URL;
	}
	
	public static void setSeverAddress(String add){
		PLUGIN_SERVER_ADDRESS=add;
		PLUGIN_SERVER_URL=PLUGIN_SERVER_ADDRESS+"/interface/";
		// Saving under the same key the getters read lets the base survive a restart, when the
		// static fields start over.
		PreferenceUtils.getInstance().putString("PLUGIN_SERVER_URL",PLUGIN_SERVER_URL);
	}
	
}
