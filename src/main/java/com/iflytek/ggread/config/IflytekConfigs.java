/*
 * Keeps app-wide settings in static fields, filling them from FlowerCollector online parameters at
 * run time. getDoMainName loads server base addresses into doMainName, and findAvailableDoMainName
 * pings each host and stores the first reachable index in doMainIndex, so loading must come first.
 * The download switches all read one auto_switch_type value split on '$'. Each switch uses the
 * entry whose position matches the build's channel id in a fixed list. Other getters read single
 * parameters and pass link values through onLineLink to undo a character substitution. Most keep
 * the existing or built-in value when a parameter is missing or fails to parse.
 */
package com.iflytek.ggread.config;

import android.text.TextUtils;
import android.util.Log;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.recommend.RecommendObj;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.util.log.Logging;

public class IflytekConfigs {
	private static final String TAG = IflytekConfigs.class.getName();
	/**
	 * Four flags indexed by the SWITCH_ constants below. All start false, and only the get*Switch
	 * methods change them.
	 */
	public static boolean[] downloadSwitch = new boolean[]{false, false, false,false};
	public static final int SWITCH_AUTO_DOWNLOAD = 0;
	public static final int SWITCH_BATCH_DOWNLOAD = 1;
	public static final int SWITCH_MORE_DOWNLOAD = 2;
	public static final int SWITCH_UPGRADE_DOWNLOAD = 3;

	public static String downloadPackageName = "com.readtech.hmreader";
	public static String className = "com.readtech.hmreader.common.base.WelcomeActivity_";
	public static String[] doMainName;
	public static boolean isTTsChapterEnd = false;//TTS章节是否播放结束

	/**
	 * from 0 to doMainName.length - 1
	 */
	public static  int doMainIndex = 0;//appServer域名

	/**
	 * Default of 30, replaced by getReadChapter only when the read_chapter parameter parses as an
	 * int.
	 */
	public static int read_chapter = 30;

	public static String BATCH_CONTENT = "1秒下载整本书，立即升级？";
	public static String FEED_CONTENT =
			"免费看后续章节，体验仿真、上下翻页，立即升级？";

	public static String UP_30_CONTENT =
			"免费听后续章节，体验真人有感情朗读、定时功能，立即升级？";
	public static String AUTO_CONTENT = "300万免费小说，无广告，1秒下载整本书，立即升级？";

	public static String CANCLE_TEXT = "我是保守派";
	/**
	 * Default label, replaced by getWelfare when the online value is non-empty.
	 */
	public static String WELFARE_TEXT = "福利";
	/**
	 * Default welfare link, replaced by getWelfareUrl when the online value is non-empty.
	 */
	public static String WELFARE_URL = "http://m.maila88.com/mailaIndex?mailaAppKey=YOUR_MAILA_APP_KEY&mailaOs=android";


	/**
	 * 找到一个可用的doMainName的位置 返回下标
	 * @return 返回-1说明所有的doMainName都不可用
	 */
	public static int findAvailableDoMainName(){
		// Returns -1 when doMainName is null. Entries without '://' or with nothing after it are
		// skipped.
		if(doMainName != null){
			for(int i = 0; i < doMainName.length; i++){
			  String str =	doMainName[i];
			   if(str.contains("://"))	{
				   // The text after the first '://' (up to any second '://') is pinged as it
				   // stands, so a port or path stays attached to the host.
				   String strs[] = str.split("://");
				   if(strs.length > 1){
					  if(ping(strs[1])){
						  // Only the first reachable entry is stored; doMainIndex keeps its old
						  // value when none answers.
						  doMainIndex = i;
						  return  i;
					  }
				   }
			   }
			}
		}
		return  -1;
	}

	private static boolean ping(String url) {
		try {
			// A null or dash-leading value returns false without starting a process, so it is
			// never read as a ping option.
			if (url == null || url.startsWith("-")) {
				return false;
			}
			// -c 2 sends two requests and -w 100 sets the overall deadline handed to ping.
			String[] cmd = new String[]{"ping", "-c", "2", "-w", "100", url};
			Process p = Runtime.getRuntime().exec(cmd);
			// waitFor blocks the calling thread until ping exits; exit status 0 means a reply
			// arrived.
			int status = p.waitFor();
			if (status == 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * Receives the RecommendObj built by getRecommendData. The parameter is typed Object, so the
	 * receiver has to cast it.
	 */
	public interface CallBack {
		void onResult(Object result);
	}
	public static void getDoMainName(){
		try {
			String onlineVlue = FlowerCollector.getOnlineParams(GuGuApp.getApp(), "do_main_name");
			Log.d(TAG,"getDoMainName: "+onlineVlue);
			// An empty or missing parameter falls back to the two built-in VersionInfo servers,
			// the same pair the catch block installs.
			if (TextUtils.isEmpty(onlineVlue)) {
				doMainName = new String[2];
				doMainName[0] = "http://" + VersionInfo.yingyangcan;
				doMainName[1] = "http://" + VersionInfo.spareServerAddress;
			}else {
				// Decoding runs before the split, so a '<<<<<' separator may itself come from
				// encoded '[]' pairs.
				onlineVlue = onLineLink(onlineVlue);
				String[] strs = onlineVlue.split("<<<<<");
				doMainName = new String[strs.length];
				doMainName = strs;
			}
		} catch (Exception e) {
			e.printStackTrace();
			doMainName = new String[2];
			doMainName[0] = "http://" + VersionInfo.yingyangcan;
			doMainName[1] = "http://" + VersionInfo.spareServerAddress;
		}
	}

	public static void getRecommendData(CallBack callBack) {
		try {
			String recommend_status_str = FlowerCollector.getOnlineParams(GuGuApp.getApp(), "recommend_show");
			// Proceeds unless recommend_show is exactly "0"; a null value also proceeds.
			if(recommend_status_str == null || !"0".equals(recommend_status_str)) {
				// Long.parseLong throws on a missing or non-numeric recommend_time. The catch
				// swallows that, so no callback fires.
				long recommend_time_long = Long.parseLong(FlowerCollector.getOnlineParams(GuGuApp.getApp(), "recommend_time"));
				String recommend_title_str = FlowerCollector.getOnlineParams(GuGuApp.getApp(), "recommend_title");
				String recommend_content_str = FlowerCollector.getOnlineParams(GuGuApp.getApp(), "recommend_content");
				String recommend_bt_left_str = FlowerCollector.getOnlineParams(GuGuApp.getApp(), "recommend_left_bt");
				String recommend_bt_right_str = FlowerCollector.getOnlineParams(GuGuApp.getApp(), "recommend_right_bt");
				String recommend_package_name_str = FlowerCollector.getOnlineParams(GuGuApp.getApp(), "recommend_package_name");
				String recommend_download_url_str = FlowerCollector.getOnlineParams(GuGuApp.getApp(), "recommend_download_url");
				// All seven values must be non-null, or the callback is never called.
				if (recommend_status_str != null && recommend_title_str != null && recommend_content_str != null && recommend_bt_left_str != null && recommend_bt_right_str != null && recommend_package_name_str != null && recommend_download_url_str != null) {
					// Same decoding as onLineLink: '$' becomes '/', '[]' '<', '()' '>', and '*'
					// '&'.
					recommend_download_url_str = recommend_download_url_str.replace("$", "/");
					recommend_download_url_str = recommend_download_url_str.replace("[]", "<");
					recommend_download_url_str = recommend_download_url_str.replace("()", ">");
					recommend_download_url_str = recommend_download_url_str.replace("*", "&");
					RecommendObj recommend_obj = new RecommendObj(recommend_status_str, recommend_title_str, recommend_content_str, recommend_bt_left_str, recommend_bt_right_str, recommend_package_name_str, recommend_download_url_str, "", recommend_time_long);

					if (recommend_obj != null) {
						callBack.onResult(recommend_obj);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Order matters: a channel's index here selects the matching '$'-separated entry of
	 * auto_switch_type.
	 */
	static String[] ChanleId ={
			"A_xiaomisjzs",
			"A_yingyongbao",
			"A_huaweistore",
			"A_lenovomm",
			"A_baidusjzs",
			"A_meizustore",
			"A_wandoujia",
			"A_sogousjzs",
			"A_smartisan",
			"A_360sjzs",
			"A_nearme",
			"A_letv",
			"A_kuyin",
			"A_vivo"
	};
	/**
	 * Uses contains, so the first listed id found anywhere in SystemInfo.channelID wins. Returns
	 * -1 when none matches.
	 */
	public static int findChannel(){
		for(int i = 0; i < ChanleId.length; i++){
			if(SystemInfo.channelID.contains(ChanleId[i])){
				return i;
			}
		}
		return -1;
	}
	public static void getAutoSwitch(){
		try {
			String strValues = FlowerCollector.getOnlineParams(GuGuApp.getApp(), "auto_switch_type");
			// A null parameter throws here, and the catch then turns all four switches off.
			String[] values = strValues.split("\\$");
			int index = findChannel();
			// The channel's single entry sets all four switches. For example, "true$false" with
			// channel index 1 sets all of them false. parseBoolean is true only for "true",
			// ignoring case.
			if(index != -1 && index < values.length) {
				downloadSwitch[SWITCH_AUTO_DOWNLOAD] = Boolean.parseBoolean(values[index]);
				downloadSwitch[SWITCH_BATCH_DOWNLOAD] = downloadSwitch[SWITCH_AUTO_DOWNLOAD];
				downloadSwitch[SWITCH_MORE_DOWNLOAD] = downloadSwitch[SWITCH_AUTO_DOWNLOAD];
				downloadSwitch[SWITCH_UPGRADE_DOWNLOAD] = downloadSwitch[SWITCH_AUTO_DOWNLOAD];
			}else{
				downloadSwitch[SWITCH_AUTO_DOWNLOAD] = false;
				downloadSwitch[SWITCH_BATCH_DOWNLOAD] = false;
				downloadSwitch[SWITCH_MORE_DOWNLOAD] = false;
				downloadSwitch[SWITCH_UPGRADE_DOWNLOAD] = false;
			}
		}catch (Exception e){
			e.printStackTrace();
			downloadSwitch[SWITCH_AUTO_DOWNLOAD] = false;
			downloadSwitch[SWITCH_BATCH_DOWNLOAD] = false;
			downloadSwitch[SWITCH_MORE_DOWNLOAD] = false;
			downloadSwitch[SWITCH_UPGRADE_DOWNLOAD] = false;
		}
	}
	public static void getBatchSwitch(){
			  try {
				  String strValues = FlowerCollector.getOnlineParams(GuGuApp.getApp(), "auto_switch_type");
				  String[] values = strValues.split("\\$");
				  int index = findChannel();
				  if(index != -1 && index < values.length) {
					  downloadSwitch[SWITCH_BATCH_DOWNLOAD] = Boolean.parseBoolean(values[index]);
				  }else{
					  downloadSwitch[SWITCH_BATCH_DOWNLOAD] = false;
				  }
				  // Exactly four values override the channel result and map in order to auto,
				  // batch, more and upgrade. For example, "true$false$true$true" at channel index
				  // 0 first sets batch true, then false.
				  if(	values.length == 4){//4个参数时依次对应四个下载开关
					  downloadSwitch[SWITCH_AUTO_DOWNLOAD] = Boolean.parseBoolean(values[0]);
					  downloadSwitch[SWITCH_BATCH_DOWNLOAD] = Boolean.parseBoolean(values[1]);
					  downloadSwitch[SWITCH_MORE_DOWNLOAD] = Boolean.parseBoolean(values[2]);
					  downloadSwitch[SWITCH_UPGRADE_DOWNLOAD] = Boolean.parseBoolean(values[3]);
				  }
			  }catch (Exception e){
				 e.printStackTrace();
				 // Only the batch switch is reset on failure; the other three keep their values.
				 downloadSwitch[SWITCH_BATCH_DOWNLOAD] = false;
			  }
		}
	/**
	 * Same channel lookup as getAutoSwitch, but writes only the more-download switch.
	 */
	public static void getMoreSwitch(){
		try {
			String strValues = FlowerCollector.getOnlineParams(GuGuApp.getApp(), "auto_switch_type");
			String[] values = strValues.split("\\$");
			int index = findChannel();
			if(index != -1 && index < values.length) {
				downloadSwitch[SWITCH_MORE_DOWNLOAD] = Boolean.parseBoolean(values[index]);
			}else{
				downloadSwitch[SWITCH_MORE_DOWNLOAD] = false;
			}
		}catch (Exception e){
			e.printStackTrace();
			downloadSwitch[SWITCH_MORE_DOWNLOAD] = false;
		}
	}
	/**
	 * Same channel lookup as getAutoSwitch, but writes only the upgrade-download switch.
	 */
	public static void getUpgradeSwitch(){
		try {
			String strValues = FlowerCollector.getOnlineParams(GuGuApp.getApp(), "auto_switch_type");
			String[] values = strValues.split("\\$");
			int index = findChannel();
			if(index != -1 && index < values.length) {
				downloadSwitch[SWITCH_UPGRADE_DOWNLOAD] = Boolean.parseBoolean(values[index]);
			}else{
				downloadSwitch[SWITCH_UPGRADE_DOWNLOAD] = false;
			}
		}catch (Exception e){
			e.printStackTrace();
			downloadSwitch[SWITCH_UPGRADE_DOWNLOAD] = false;
		}
	}

	public static void getReadChapter(){
		try {
			String volume = FlowerCollector.getOnlineParams(GuGuApp.getApp(), "read_chapter");
			// A missing or non-numeric value throws and leaves read_chapter at its current value.
			read_chapter = Integer.parseInt(volume);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
 	/**
 	 * Reverses the character substitution used in online link values. replace matches literal
 	 * text, so '$' and '*' need no escaping. A null input throws inside, is caught, and null is
 	 * returned.
 	 */
 	public static String onLineLink(String onlineVlue){
		try{
			onlineVlue = onlineVlue.replace("$", "/");
			onlineVlue = onlineVlue.replace("[]", "<");
			onlineVlue = onlineVlue.replace("()", ">");
			onlineVlue = onlineVlue.replace("*", "&");
		}catch (Exception e){
			e.printStackTrace();
		}
		return onlineVlue;
	}
	/**
	 * A null lookup result passes through onLineLink and is returned as null; "" is returned only
	 * if the lookup itself throws.
	 */
	public  static String getGuideDownloadLink(){
		String downloadLink = "";
		try {
			downloadLink = FlowerCollector.getOnlineParams(GuGuApp.getApp(), "quide_link");
			 downloadLink = onLineLink(downloadLink);
		}catch (Exception e){
			e.printStackTrace();
		}
		return downloadLink;
	}
	/**
	 * A non-empty value overwrites the static field, so later calls also return it even if the
	 * parameter disappears.
	 */
	public  static String getWelfare(){
		try {
			String welfare = FlowerCollector.getOnlineParams(GuGuApp.getApp(), "welfare");
			if(!TextUtils.isEmpty(welfare))
			    WELFARE_TEXT = welfare;
		}catch (Exception e){
			e.printStackTrace();
		}
		return WELFARE_TEXT;
	}
	/**
	 * Works like getWelfare, but decodes the value with onLineLink before storing it.
	 */
	public  static String getWelfareUrl(){
		try {
			String welfareUrl = FlowerCollector.getOnlineParams(GuGuApp.getApp(), "welfareUrl");
			if(!TextUtils.isEmpty(welfareUrl))
				WELFARE_URL = onLineLink(welfareUrl);
		}catch (Exception e){
			e.printStackTrace();
		}
		return WELFARE_URL;
	}

	/**
	 * Has no try block. parseBoolean returns false for null or anything other than "true"
	 * (ignoring case), so a missing show_google_ad means no ads.
	 */
	public static boolean showAds(){
		boolean isShow = false;
		String result = FlowerCollector.getOnlineParams(GuGuApp.getApp(), "show_google_ad");
		Logging.d(TAG, "[Show Ads] " + result);
		isShow = Boolean.parseBoolean(result);
		return isShow;
	}
}
