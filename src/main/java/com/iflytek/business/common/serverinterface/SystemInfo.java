/*
 * Holds the app's shared session, device and configuration state in static fields, with static
 * helpers that read and write that state. initGlobalParams fills most of it at startup: screen and
 * plugin sizes (taken from a Bundle and saved to globalparams.data, or read back from that file),
 * storage paths, the user fields from userinfo.data, reading settings, device ids, network type
 * and channel values. readUserInfo and saveUserInfo move the user fields to and from an XML file
 * in the app's files directory, and readUserInfo also picks loginType. The SMS helpers check for a
 * SIM card first, and one of them can ask for consent through a dialog tied to a BlockThread. The
 * other helpers handle files, dialogs, full-screen mode and key-based encoding and decoding of
 * plugin strings.
 */
package com.iflytek.business.common.serverinterface;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.SmsManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.iflytek.business.content.readtext.ReadTextDefine;
import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.ggread.config.ReadingConfigs;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.mvp.bean.UpdateMsg;
import com.iflytek.ggread.net.Network;
import com.iflytek.ggread.net.Network.NetworkType;
import com.iflytek.util.common.AES;
import com.iflytek.util.common.HBase64;
import com.iflytek.util.common.IflyHelper;
import com.iflytek.util.common.MD5Util;
import com.iflytek.util.common.StringConverEngine;
import com.iflytek.util.common.TelephonyInfo;
import com.iflytek.util.common.TelephonyInfo.PhoneInfo;
import com.iflytek.util.common.ZipUtils;
import com.iflytek.util.log.Logging;
import com.iflytek.util.setting.IflySetting;
import com.mftxtxs.novel.R;
import com.obvelia.BlockThread;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;

import unnamed.Logger;
import unnamed.SkinManager;
import unnamed.XmlConfigParser;

/**
 * Every member is static, so all callers share one copy of this state and must set it up through
 * initGlobalParams before relying on paths, settings or device ids.
 */
@SuppressLint("NewApi")
public class SystemInfo {
	
	/**
	 * Public flag for whether an APK download is in progress; nothing in this class reads or
	 * writes it.
	 */
	public static boolean isDownloadingApk = false;

	public static String pluginPackageID;
	/**
	 * Starts as defaultUserID ("0") until stored user info or a login replaces it; saveUserInfo
	 * writes it out escaped.
	 */
	public static String userId = SystemInfo.defaultUserID;
	public static String clientHash = null;
	public static String cookie = null;
	/**
	 * readUserInfo sets this to one of the LOGIN_TYPE_* constants when called with autoLogin true.
	 */
	public static int loginType = SystemInfo.LOGIN_TYPE_GUEST;/**登录类型*/
	public static String userAccount = "";/**登录用户的ID*/
	public static String userPassword = "";/**登录用户的密码，有可能为空*/
	/**
	 * On the first initGlobalParams run this is replaced by the channel from IflyHelper and copied
	 * into pluginChannelID.
	 */
	public static String channelID = "A_devtest";/**当前渠道*/
	public static String currentCid = "";

	/**阅读插件*/
	public static String pluginChannelID = "A_devtest";
	/**
	 * isLogin needs this to be non-empty together with userAccount; saveUserInfo writes it as
	 * pluginUserId.
	 */
	public static String pluginUserlID = null;
	public static String pluginToken = null;
	/**
	 * readUserInfo compares this with supportCMCCFeeType: while it keeps its initial value 1 the
	 * two differ, so an auto login becomes LOGIN_TYPE_ACCOUNT unless the network is CMWAP.
	 */
	public static int pluginSupportFeeType = SystemInfo.supportPluginFeeType;/**插件支持的计费类型*/
	public static String pluginUserType = null;/**插件的用户类型*/
	public static int storeSwitch = 1;/**书城开关*/
	/**
	 * Any non-zero value makes ConfirmSendSMSMessage show the blocking consent dialog; a consent
	 * resets it to 0 and also stores "0" in the "LLRead" preferences.
	 */
	public static int showSendSMSDialog = 0;/**是否显示发送短信提示框*/
	/**
	 * Set by ShowBlockDialog to the thread it starts; both dialog button listeners read this field
	 * to call scheduleQuit, so it must point at the current dialog's thread.
	 */
	public static BlockThread blockThread = null;
	/**
	 * The dialog buttons write 1 (cancel) or 0 (enter); ShowBlockDialog resets it to -1 before it
	 * starts the thread.
	 */
	public static int blockThreadDialogResult = -1;
	/**是否鉴权过*/
	public static boolean isAuthenticated = false;
	/**登录服务器成功*/
	public static boolean isCMCCLogined = false;


	/**
	 * Login modes chosen by readUserInfo, in order: CMWAP network, then account or non-CMCC fee
	 * type, then SIM-based SMS login.
	 */
	public static final int LOGIN_TYPE_CM_WAP = 1;
	public static final int LOGIN_TYPE_SMS_DIRECT = 2;
	public static final int LOGIN_TYPE_ACCOUNT = 3;
	public static final int LOGIN_TYPE_GUEST = 4;

	public static final String defaultUserID = "0";
	
	/**
	 * Compared against pluginSupportFeeType in readUserInfo; only when they are equal and no
	 * account is stored is the SIM path tried.
	 */
	public static final int supportCMCCFeeType = 0;
	
	public static final int supportPluginFeeType = 1;
	
	public static ReadingConfigs readingConfigs;
	
	public static final String channel_of_store = "channel_of_store";
	public static final String channel_of_bookshelf = "channel_of_bookshelf";

	/**
	 * Destination number for the registration SMS sent by sendMessageToRegisterOrReset.
	 */
	public static final String registerMessagePort = "106580808";

	public static String userAgent = null;
	
    private static final String TAG = SystemInfo.class.getSimpleName();
	
	public static UpdateMsg updateMsg; 
	
	public static String msisdn = null;/**手机号码*/
	public static int counter = 0;
	/**
	 * Holds the MD5 of the SIM's IMSI, not the raw IMSI; readUserInfo compares it with the current
	 * SIM's hash to detect a changed card.
	 */
	public static String simsi = null;
	public static String stoken = null;
	
	public static boolean showUpdateMessage = true;
	public static String updateVersion = null;
	public static UpdateInfo updateInfo = null;
	
	public static String resourceVersion = null;
	public static ResourceInfo resourceInfo = null;
	
	public static String imei = null;
	public static String imsi = null;
	/**
	 * initGlobalParams refreshes this on every call, not only on the first one.
	 */
	public static NetworkType networkType = NetworkType.NETWORK_TYPE;
	public static PhoneInfo phoneInfo = null;
	
	public static int pushSwitch = -1;
	
	public static String startImageUrl = null;
	public static String schemeId = null;
	public static boolean firstStart = false;
	
	/**
	 * Returns true when consent is given (or not needed) and a SIM is present, whether or not an
	 * SMS is actually sent; nottoSend true records consent without sending. A missing SIM always
	 * returns false, and the hint dialog is then shown only when showDialog is false.
	 */
	public static boolean ConfirmSendSMSMessage(Context context, String strPhone, String strMsg, boolean showDialog, boolean nottoSend)
	{
		
		if( !TelephonyInfo.HasSimCard(context) )
		{
			if( !showDialog )
			{
				SystemInfo.ShowDialog(context, "请插入SIM卡后再试", "提示信息", "确定", null, null, null);
			}
			return false;
		}

		boolean needNotSendMsg = false;
		
		// When the prompt is enabled, only a result of 0 counts as agreement; it is then saved as
		// "0" so the user is asked only once.
		if( showSendSMSDialog != 0 )
		{
			// A result of 0 means the enter button was pressed; any other value, including -1 when
			// no choice has been made yet, skips sending and leads to a false return.
			if( SystemInfo.ShowBlockDialog(context, 1) == 0)
			{
				context.getSharedPreferences("LLRead", Context.MODE_PRIVATE).edit().putString("showSendSMSDialog", "0").commit();
				SystemInfo.showSendSMSDialog = 0;
			}else
				needNotSendMsg = true;
		}
		
		if( !needNotSendMsg ){
			// When nottoSend is true, control falls through to return true without touching
			// SmsManager.
			if( !nottoSend )
			{
				SmsManager smsManager = SmsManager.getDefault();
				// Both intents use request code 0 and the same flags, so repeated calls get back
				// the same PendingIntent for each action.
				PendingIntent sentPI  = PendingIntent.getBroadcast(context, 0, new Intent("seeb.sendBroadCastSuccess").setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
				PendingIntent sentPI1 = PendingIntent.getBroadcast(context, 0, new Intent("seeb.acceptBroadCastSuccess").setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
				smsManager.sendTextMessage(strPhone, null, strMsg, sentPI, sentPI1);
			}
			return true;
		}else
			return false;
	}
	
	/**
	 * Returns null when external storage is not mounted; initGlobalParams then falls back to the
	 * internal files directory.
	 */
	public static String GetSdcardPath()
	{
		String sdcardPath=null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist)
			sdcardPath = Environment.getExternalStorageDirectory().toString();
		
		return sdcardPath;
	}

	
	/**
	 * Accepts only ASCII letters and digits, with a length inside the inclusive range; null fails.
	 * With 4..8, "abc123" passes, "ab_12" fails at '_', and "abc" fails on length before any
	 * character is checked.
	 */
	public static boolean IsPasswordValidate(String strPassword, int nMinLen, int nMaxLen) 
	{
		boolean ok = false;	
		if( strPassword != null ){
			int nLen = strPassword.length();
			if( nLen >= nMinLen  && nLen <= nMaxLen  )
			{
				ok = true;
				for( int i = 0; i < nLen; i++ )
				{
					char ch = strPassword.charAt(i);
					if( !(( ch >= '0' && ch <= '9')||( ch >= 'a' && ch <= 'z')||( ch >= 'A' && ch <= 'Z') )   )
					{
						ok = false;
						break;
					}
				}
			}
		}
		return ok;
	}
	
	/**
	 * Copies the raw resource resid to strFilePath when bForce is set or the file is missing, then
	 * optionally unzips it into strDataPath and deletes the copied archive. An existing file with
	 * bForce false is left untouched and nothing is unzipped.
	 */
	public static void ProcessResourceData( Context context, String strFilePath, final int resid, boolean bUnZip, String strDataPath, boolean bForce )
	{
		boolean bExist = true;
		File tmpFile = null;
		
		if( bForce || !(tmpFile = new File( strFilePath )).exists() )
			bExist = false;
		
		if( !bExist ) 
		{
			FileOutputStream fout = null;
			InputStream in = null;
			try {
				in = context.getResources().openRawResource(resid);
				byte[] buffer = new byte[1024];
				int iOut = 0;
				
				int iRead;
				// The output file is opened lazily on the first non-empty read, so a resource with
				// zero bytes creates no file at all.
				while ((iRead = in.read(buffer)) > 0)  
				{
					if( iOut == 0 )
					{
						fout = new FileOutputStream(strFilePath);
						iOut = 1;
					}
					fout.write(buffer, 0, iRead);  		
				}	
				if( iOut != 0 )
					fout.flush();
			} catch (Exception e) {
				Logger.logException(e);
			}finally{
				try{
					if (in != null) in.close();
				}catch(Exception e){
				}
				try{
					if (fout != null) fout.close();
				}catch(Exception e){
				}	
				in = null;
				fout = null;
			}
			
			if( bUnZip )
			{
				try {
					ZipUtils.UnZipFolder(strFilePath, null, strDataPath);
				} catch (Throwable e) {
					// UnZipFolder declares checked exceptions; pass them on unchanged
					throw SystemInfo.<RuntimeException>sneakyThrow(e);
				}
				// The archive is removed only after a successful unzip, because a failure above is
				// rethrown before reaching this point.
				tmpFile = new File(strFilePath);
				tmpFile.delete();
			}
		}	
	}
	
	// 从客户端个人设置中读取参数
	public static int ReadGlobalParams(Context context) {
		String strFilePath = context.getFilesDir().getAbsolutePath() + "/globalparams.data";
		File tmpFile = new File(strFilePath);
		if (tmpFile.exists())
			return XmlConfigParser.loadGlobalParams(strFilePath);
		return 0;
	}

	
	//将画幅参数存储到客户端个人设置中
	public static int SaveGlobalParams(Context context){

		boolean ok = false;
		String strText =  "<?xml version=\"1.0\" encoding=\"utf-8\"?><GlobalParams>";
		strText = strText + "<pluginWidth>";
		strText = strText + ConstantConfigs.nPluginWidth;
		strText = strText + "</pluginWidth>";
		
		strText = strText + "<pluginHeight>";
		strText = strText + ConstantConfigs.nPluginHeight;
		strText = strText + "</pluginHeight>";
		
		strText = strText + "<pluginStatusHeight>";
		strText = strText + ConstantConfigs.nPluginStatusHeight;
		strText = strText + "</pluginStatusHeight>";

		if( ConstantConfigs.webPageGlobalParam != null )
		{
			strText = strText + "<pluginWebPageGlobalParam>";
			strText = strText + ConstantConfigs.webPageGlobalParam;
			strText = strText + "</pluginWebPageGlobalParam>";
		}
		
		strText = strText + "</GlobalParams>";
		FileOutputStream fos = null;
		try {

			fos = context.openFileOutput( "globalparams.data", Context.MODE_PRIVATE);
			// getBytes uses the platform default charset, which is UTF-8 on Android and so matches
			// the declared encoding.
			fos.write( strText.getBytes());
			ok = true;
		} catch (Exception e) {
		}finally{		
			if (fos != null) try{fos.close();}catch(Exception e2){}
			fos = null;
		}
		return ok?1:0;	
	}	
	
	public static boolean SendSMSMessage(Context context, String strPhone, String strMsg)
	{
		
		boolean ok = false;
		
		if( TelephonyInfo.HasSimCard(context) )
		{
			SmsManager smsManager = SmsManager.getDefault();
			PendingIntent sentPI  = PendingIntent.getBroadcast(context, 0, new Intent("seeb.sendBroadCastSuccess").setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
			PendingIntent sentPI1 = PendingIntent.getBroadcast(context, 0, new Intent("seeb.acceptBroadCastSuccess").setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
			
			smsManager.sendTextMessage(strPhone, null, strMsg, sentPI, sentPI1);		
			ok = true;
		}else
		{
			SystemInfo.ShowDialog(context, "请插入SIM卡后再试", "提示信息", "确定", null, null, null);
		}
		
		return ok;		
	}
	
	/**
	 * Returns blockThreadDialogResult: 1 for cancel, 0 for enter, and -1 if no button was pressed
	 * before the BlockThread's looper is ready. Mode 2 shows the network notice; any other value
	 * shows the SMS notice.
	 */
	public static int ShowBlockDialog( final Context ctext, int dialogMode )
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(ctext, R.style.AlertDialogStyle);
		final AlertDialog dlg = builder.create();
		View dialog_view = View.inflate(ctext, R.layout.dialog_exit, null);
		TextView tvContent = (TextView)dialog_view.findViewById(R.id.tv_content);
		
		String msg = null;
		if( dialogMode == 2)
			msg = "亲，琅琅阅读需要使用网络或收发数据哦！";
		else
			msg = "亲爱的琅友，琅琅阅读需要发送一条短信为您注册会员并登录，是否确认发送？";
			
		tvContent.setText(msg);
		
		View cancle = dialog_view.findViewById(R.id.btn_cancle);
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				
				blockThreadDialogResult = 1;
				SystemInfo.blockThread.scheduleQuit();
			}
		});
				
		View exit = dialog_view.findViewById(R.id.btn_enter);
		exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				
				blockThreadDialogResult = 0;
				SystemInfo.blockThread.scheduleQuit();
				
			}
		});
		
		dlg.show();
		dlg.setContentView(dialog_view);
			
		BlockThread dialogThread = new BlockThread(ctext, null, null, null, false);
		SystemInfo.blockThread = dialogThread;
		dialogThread.setDialogBuilder(builder);
		blockThreadDialogResult = -1;
		dialogThread.setDialogMode(1);
		dialogThread.start();
		
		return blockThreadDialogResult;
	}
	
	
	public static void ShowDialog( Context ctext, String strMsg, String strTitle, String strButton1, String strButton2,
			DialogInterface.OnClickListener button1Listener, DialogInterface.OnClickListener button2Listener)
	{
		AlertDialog.Builder msgConfirm = new AlertDialog.Builder(ctext);
		msgConfirm.setMessage(strMsg);
		msgConfirm.setTitle(strTitle);
		if( strButton1 != null )
			msgConfirm.setPositiveButton(strButton1, button1Listener);
		if( strButton2 != null )
			msgConfirm.setNegativeButton(strButton2, button2Listener);
		
		msgConfirm.show();
	}
	
	/**
	 * Entering full screen sets FLAG_FULLSCREEN through setFlags and on the attribute object, and
	 * adds FLAG_LAYOUT_NO_LIMITS. Leaving it clears the fullscreen bit only on the attribute
	 * object and removes the no-limits flag through clearFlags.
	 */
	public static void changeFullScreenState(Activity context, boolean fullscreen){
		Window window = context.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		if(fullscreen){
			window.setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
                   WindowManager.LayoutParams.FLAG_FULLSCREEN );
			params.flags |=  WindowManager.LayoutParams.FLAG_FULLSCREEN;
			window.addFlags(android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}else{
			params.flags &=  (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}
	
	/**
	 * True when the file is missing or at least duration milliseconds old. With duration 3600000,
	 * a file modified 30 minutes ago gives false and one modified 2 hours ago gives true; a
	 * timestamp in the future also gives false.
	 */
	public static boolean checkFileNeedUpdate(String fileFullPath, long duration){
		boolean needUpdate = true;
		File file = new File(fileFullPath);
		if(file.exists()){
			long date = file.lastModified();
			if(System.currentTimeMillis() - date < duration){
				needUpdate = false;
			}
		}
		return needUpdate;
	}
	
	/**
	 * Builds download paths from ConstantConfigs, so it must run after initGlobalParams has set
	 * K_DOWNLOADINFO_PATH and K_DOWNLOAD_PATH; a null path would be joined as the text "null". The
	 * mkdirs results are not checked.
	 */
	public static void createDownloadPath(){
		String downloadXmlPath = ConstantConfigs.K_DOWNLOADINFO_PATH + "/" + "downloadinfos";
		File downloadXmls = new File(downloadXmlPath);
		if(!downloadXmls.exists()){
			downloadXmls.mkdirs();
		}
		String booksPath = ConstantConfigs.K_DOWNLOAD_PATH + "/readApp/download/books";
		File books = new File(booksPath);
		if(!books.exists()){
			books.mkdirs();
		}
		String imagesPath = ConstantConfigs.K_DOWNLOAD_PATH + "/readApp/download/images";
		File images = new File(imagesPath);
		if(!images.exists()){
			images.mkdirs();
		}
	}

	public static String getLoginPhone(){
		return IflySetting.getInstance().getString("com.iflytek.read.IFLY_PHONE_NUM");
	}
	
	/**
	 * Maps known server result codes to user-facing text and returns null for any other code, so
	 * callers need a fallback message.
	 */
	public static String getResultCodeMessage(int resultCode){
		String message = null;
		switch (resultCode) {
		case 7074:
			message = "旧密码输入错误";
			break;
		case 7075:
			message = "帐号已经被锁定,请发送短信内容zhjs到10658080解锁";
			break;
		case 7076:
			message = "用户名或密码错误,请确认后再次输入";
			break;
		case 4002:
			message = "用户注册失败,请稍候重试";
			break;

		default:
			break;
		}
		
		return message;
		
	}
	/**
	 * Block size and count are widened to long before multiplying, so large volumes do not
	 * overflow int.
	 */
	public static long getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}
	
	public static void getUserAgent(Context context){
		WebView webview;
        webview = new WebView(context);
        WebSettings settings = webview.getSettings();
        String agent = settings.getUserAgentString();
    }
	
	///从 Activity 中得到初始化参数Bundle，保存到ConstantConfigs中
	public static void initGlobalParams(Activity context, Bundle iParams)
	{
		boolean bInited = false;
	    if(ConstantConfigs.nScreenWidth == 0)
	    {
	    	//得到大小屏
	    	WindowManager wm = context.getWindowManager();
	    	ConstantConfigs.nScreenWidth = wm.getDefaultDisplay().getWidth();
	    	ConstantConfigs.nScreenHeight = wm.getDefaultDisplay().getHeight();
	    	bInited = true;
	    }
	    
	    if( ConstantConfigs.nPluginWidth == 0 )
	    {
	    	// With a Bundle, plugin sizes come from its "width", "height" and "statusBarHeight"
	    	// keys (0 if absent) and are saved. Without one, the values saved earlier are loaded
	    	// from globalparams.data.
	    	if( iParams != null )
			{
	    		ConstantConfigs.nPluginWidth = iParams.getInt("width");
	    		ConstantConfigs.nPluginHeight = iParams.getInt("height");
	    		ConstantConfigs.nPluginStatusHeight = iParams.getInt("statusBarHeight");
	    		SystemInfo.SaveGlobalParams(context);
			}else
				ReadGlobalParams(context);

	    	bInited = true;
	    }  

	    if( SkinManager.currentSkin == null )
	    	SkinManager.initSkin(ConstantConfigs.nScreenWidth, ConstantConfigs.nScreenHeight, 1, true);
	    
	    
	    //Init resource path
	    if( readingConfigs == null )
	    {
			String iflySerialReadingPath = context.getFilesDir().getAbsolutePath();
			ConstantConfigs.K_DOWNLOADINFO_PATH = iflySerialReadingPath;
			ConstantConfigs.K_DOWNLOAD_PATH = SystemInfo.GetSdcardPath();
			
			if( ConstantConfigs.K_DOWNLOAD_PATH == null )
				ConstantConfigs.K_DOWNLOAD_PATH = iflySerialReadingPath;
			
			ConstantConfigs.pageCachePath = iflySerialReadingPath+ "/pageCache";
			File tempFile = new File(ConstantConfigs.pageCachePath);
			if(!tempFile.exists()) tempFile.mkdir();
			
			//Bookmark path
			ConstantConfigs.bookmarkPath = iflySerialReadingPath+ "/seebbookmarks";
			tempFile = new File(ConstantConfigs.bookmarkPath);
			if(!tempFile.exists()) tempFile.mkdir();
			
			//Browser user agent
			getUserAgent(context);
			SystemInfo.readUserInfo(context, true);
			createDownloadPath();
			
			//读取阅读设置至readingConfigs中
			readingConfigs = new ReadingConfigs();
			ReadingConfigs.readSettingData(readingConfigs, context);
			
			SystemInfo.imei = TelephonyInfo.getIMEI(context);
			SystemInfo.imsi = TelephonyInfo.getIMSI(context);
	    }
	    
	    if( phoneInfo == null )
	    {
	    	phoneInfo = TelephonyInfo.GetPhoneInfo(context);
	    }
	    
	    NetworkType type = Network.getNetworkType(context);
		networkType = type;
	    
		// pluginChannelID starts as "A_devtest", so this asset read runs only if it has been set
		// to null elsewhere.
		if(pluginChannelID == null)
		{
			try{
				// Only one read of at most 35 bytes is decoded as GBK, so a longer asset would be
				// cut off.
				byte[] buffer=new byte[35];
				InputStream is = context.getAssets().open("channel.txt");
				int ret = is.read(buffer);
				is.close();
				if(ret>0){
					pluginChannelID = new String(buffer, 0, ret, "GBK");
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		if(pluginPackageID == null)
		{
			try{
				byte[] buffer=new byte[35];
				InputStream is = context.getAssets().open("package.txt");
				int ret = is.read(buffer);
				is.close();
				if(ret>0){
					pluginPackageID = new String(buffer, 0, ret, "GBK");
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	    
	    // This runs after the asset reads, so on a first initialisation the channel from
	    // IflyHelper overwrites any value taken from channel.txt.
	    if( bInited )
	    {
	    	// The "TEST_FLAG" meta value selects the debug or release plugin server address, and
	    	// the route URL is formatted from whichever was chosen.
	    	boolean isDebugSever = IflyHelper.getMetaBoolean("TEST_FLAG");
			if(isDebugSever)
				VersionInfo.PLUGIN_SERVER_ADDRESS = context.getString(R.string.pluginServerAddressDebug);
			else
				VersionInfo.PLUGIN_SERVER_ADDRESS = context.getString(R.string.pluginServerAddress);	
			
			VersionInfo.PLUGIN_ROUTE_URL = context.getString(R.string.pluginRouteUrl, VersionInfo.PLUGIN_SERVER_ADDRESS);	
						
			channelID = IflyHelper.getChannel(GuGuApp.getApp());
			pluginChannelID = channelID;
			
			// Only the exact string "0" turns the store off; any other value turns it on.
			String s = context.getString(R.string.storeSwitch);
			if( s.equals("0") )
				storeSwitch = 0;
			else
				storeSwitch = 1;
	    }

	    ReadTextDefine.init(readingConfigs);
	}
	
	/**
	 * Inverse of makePluginEncode: the key is first replaced by its MD5, the Base64 text is
	 * decoded to bytes, and AES decryption is applied. Any failure is logged and yields null.
	 */
	public static String makePluginDecode(String strData, String strKey )
	{
		strKey = MD5Util.getMD5(strKey);
		
		String Priv_strClearText = null;
		byte[] Priv_arryData = null;
		
		try {
			Priv_arryData = HBase64.decode(strData);
			Priv_strClearText = AES.getDecrypt(Priv_arryData, strKey);
		} catch (Exception e) {
			
			Logger.logException(e);
		}	
		
		return Priv_strClearText;	
	}
	
	/**
	 * Returns null on failure. AES.getEncrypt gives a hex string here, which is turned back into
	 * raw bytes before Base64 encoding, so the output matches the input format of
	 * makePluginDecode.
	 */
	public static String makePluginEncode(String strData, String strKey )
	{
		strKey = MD5Util.getMD5(strKey);
		
		String Priv_strPass = null;
		byte[] Priv_arryMsg = null;
		
		try {
			Priv_strPass = AES.getEncrypt(strData, strKey);
			Priv_arryMsg = StringConverEngine.hexStringToByte(Priv_strPass);
			Priv_strPass = HBase64.encode(Priv_arryMsg);
		} catch (Exception e) {
			Logger.logException(e);
			Priv_strPass = null;
		}
		
		
		return Priv_strPass;
	}

	public static boolean isLogin(){
		return pluginUserlID != null && pluginUserlID.length() > 0
				&& userAccount != null && userAccount.length() > 0;
	}
	
	/**
	 * True only when the stored "carrier" setting equals "mobile"; a missing value counts as
	 * false.
	 */
	public static boolean loginUserIsChinaMobile()
	{
		boolean bFlag = true;
		String tempValue = IflySetting.getInstance().getString("carrier");
		if(tempValue != null && tempValue.equals("mobile")){
			bFlag = true;
		}else{
			bFlag = false;
		}
		return bFlag;
	}
	
	/**
	 * Loads userinfo.data when it exists and returns the parser's result, or 0 when the file is
	 * absent. With autoLogin, it then picks loginType from the network, fee type, stored account
	 * and SIM.
	 */
	public static int readUserInfo(Context context, boolean autoLogin)
	{
		String strFilePath = context.getFilesDir().getAbsolutePath() + "/userinfo.data";
		int ret = 0;
		File tmpFile = new File(strFilePath);
		if (tmpFile.exists())
			ret = XmlConfigParser.loadUserInfo(strFilePath);
		
		if( autoLogin ){
			NetworkType type = Network.getNetworkType(context);
			
			if(type == NetworkType.NETWORK_TYPE_CMWAP)
				loginType = LOGIN_TYPE_CM_WAP;
			else if( pluginSupportFeeType != supportCMCCFeeType || 
					( (userAccount != null) && ( userAccount.length() > 0 ) ) )
				loginType = LOGIN_TYPE_ACCOUNT;
			else
			{
				// When the hashed IMSI differs from the stored simsi, the card is treated as new:
				// stoken and counter are cleared so SMS login state from another SIM is not
				// reused. With no readable IMSI, loginType stays as it was.
				String strImsi = TelephonyInfo.getIMSI(context);
				if( strImsi != null )
					strImsi = MD5Util.getMD5(strImsi);
				
				if( strImsi != null && strImsi.length() > 0 )
				{
					if( simsi != null )
					{
						if( !simsi.equals(strImsi) )
						{
							simsi = strImsi;
							stoken = null;
							counter = 0;
						}
					}
					else
						simsi = strImsi;
					
					loginType = LOGIN_TYPE_SMS_DIRECT;
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Rewrites all of userinfo.data from the current static fields; null strings become empty
	 * elements, while counter and showUpdateMessage are always written. Returns 1 on success and 0
	 * on failure.
	 */
	public static int saveUserInfo(Context context)
	{
		boolean ok = false;	
		String strText = "<?xml version=\"1.0\" encoding=\"utf-8\"?><" + "UserInfo" + ">";		
		strText = strText + "<userId>";
		if(userId != null)
			strText = strText + escapeXml(userId);
		strText = strText + "</userId>";
	
		strText = strText + "<userAccount>";
		if(userAccount != null){
			strText = strText + escapeXml(userAccount);
		}
		strText = strText + "</userAccount>";	

		strText = strText + "<userPassword>";
		if(userPassword != null){
			strText = strText + escapeXml(userPassword);
		}
		strText = strText + "</userPassword>";	
	
		strText = strText + "<msisdn>";
		if(msisdn != null){
			strText = strText + escapeXml(msisdn);
		}
		strText = strText + "</msisdn>";
		
		strText = strText + "<simsi>";
		if(simsi != null){
			strText = strText + escapeXml(simsi);
		}
		strText = strText + "</simsi>";
		
		strText = strText + "<stoken>";
		if(stoken != null){
			strText = strText + escapeXml(stoken);
		}
		strText = strText + "</stoken>";
		
		strText = strText + "<counter>";
		strText = strText + String.valueOf(counter);
		strText = strText + "</counter>";
		
		strText = strText + "<pluginUserId>";
		if(pluginUserlID != null){
			strText = strText + escapeXml(pluginUserlID);
		}
		strText = strText + "</pluginUserId>";
		
		strText = strText + "<showUpdateMessage>";
		if(showUpdateMessage){
			strText = strText + "true";			
		}else{
			strText = strText + "false";
		}
		strText = strText + "</showUpdateMessage>";

		
		strText = strText + "<updateVersion>";
		if(updateVersion!= null){
			strText = strText + escapeXml(updateVersion);
		}
		strText = strText + "</updateVersion>";
			
		strText = strText + "<resourceVersion>";
		if(resourceVersion != null){
			strText = strText + escapeXml(resourceVersion);
		}
		strText = strText + "</resourceVersion>";	
		
		strText = strText + "<pluginUserType>";
		if(pluginUserType != null){
			strText = strText + escapeXml(pluginUserType);
		}
		strText = strText + "</pluginUserType>";
		
		
		strText = strText + "</UserInfo>";	
		FileOutputStream fos = null;
		try {
			fos = context.openFileOutput("userinfo.data", Context.MODE_PRIVATE);
			fos.write(strText.getBytes());
			ok = true;
		} catch (Exception e) {
			
			e.printStackTrace();
		}finally{		
			if (fos != null) 
				try{fos.close();}
				catch(Exception e){
					e.printStackTrace();
				}
			fos = null;
		}
		return ok?1:0;	
	}

	
	/**
	 * Sends the password itself as the SMS body to registerMessagePort, only when a SIM is present
	 * and the password is 4 to 8 ASCII letters or digits; each failure shows its own hint dialog
	 * and returns false.
	 */
	public static boolean sendMessageToRegisterOrReset(Context context, String password) {
		
		boolean result = false;			
			/*检测手机状态*/		
			if( TelephonyInfo.HasSimCard(context) )
			{
				if( IsPasswordValidate(password, 4, 8))
				{						

						SmsManager smsManager = SmsManager.getDefault();
						PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, new Intent("seeb.sendBroadCastSuccess").setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
						PendingIntent sentPI1 = PendingIntent.getBroadcast(context, 0, new Intent("seeb.acceptBroadCastSuccess").setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
						smsManager.sendTextMessage(registerMessagePort, null, password, sentPI, sentPI1);
						result = true;						
				} else {
					ShowDialog(context, "请输入正确格式的密码", "提示信息", "确定", null, null, null);
				}
			} else {
				ShowDialog(context, "请插入SIM卡后再试", "提示信息", "确定", null, null, null);
			}
	
		return result;
	}
	
	
	
	public static void startBrowser(Context context, String url) {
		Uri webViewUri = Uri.parse(url);
		Intent webViewIntent = new Intent("android.intent.action.VIEW", webViewUri);
		if (webViewIntent != null)
			context.startActivity(webViewIntent);
	}
	
	/**
	 * Replaces the book's .info file only when it already exists: the XML is written to a _temp
	 * file, and the original is deleted before the rename, so a failure between those two steps
	 * leaves only the temp file.
	 */
	public static void updateSerialBookItemInfo(GuGuBook itemInfo) {
		Logging.d("TAG", "updateSerialBookItemInfo");
		
		File engineFile = new File(ConstantConfigs.K_DOWNLOADINFO_PATH + "/" + "downloadinfos/" + itemInfo.getContentID() + ".info");
		if (engineFile.exists()) {
			File tempEngineFile = new File(ConstantConfigs.K_DOWNLOADINFO_PATH + "/" + "downloadinfos/" + itemInfo.getContentID() + "_temp" + ".info");
			try {
				tempEngineFile.deleteOnExit();
				tempEngineFile.createNewFile();
				FileOutputStream fos = new FileOutputStream(tempEngineFile);
				OutputStreamWriter ous = new OutputStreamWriter(fos);
				BufferedWriter bw = new BufferedWriter(ous);
				bw.write(itemInfo.toXml());
				bw.close();
				ous.close();
				fos.close();
				// 删除原文件
				engineFile.delete();
				// 重命名
				tempEngineFile.renameTo(engineFile);
			} catch (IOException e) {
				Logger.logException(e);
			}
		}
	}

	/**
	 * Escapes the five XML special characters, so "a<b&c" becomes "a&lt;b&amp;c". A null value
	 * would throw, so saveUserInfo checks each field for null first.
	 */
	private static String escapeXml(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			switch (ch) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(ch); break;
			}
		}
		return sb.toString();
	}

	/**
	 * T is inferred as RuntimeException at the call site, so the compiler accepts rethrowing a
	 * checked Throwable without declaring it. The cast is erased at runtime, so the original
	 * exception is thrown unchanged, and the declared return type lets callers write "throw".
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Plain holder for update details; every field starts null or false until filled in elsewhere.
	 */
	public static class UpdateInfo {

		public String updateUrl;
		public String updateVersion;
		public String updateMessage;
		public boolean forceUpdate;
		
		public UpdateInfo()
		{
			updateUrl = null;
			updateVersion = null;
			updateMessage = null;
			forceUpdate = false;
		}	
	}

	/**
	 * Plain holder for a resource package's download URL and version, both null until set.
	 */
	public static class ResourceInfo {

		public String resourceUrl;
		public String resourceVersion;
		
		public ResourceInfo()
		{
			resourceUrl = null;
			resourceVersion = null;
		}
		
	}

}
