/*
 * Turns caller arguments and global SystemInfo fields into query strings and hands each one to a
 * caller-supplied ServerInterface. Every request method follows the same order: it concatenates
 * key=value pairs, sets the dialog flag and delegate on the ServerInterface, then calls
 * setNewRequest with a path, the parameter string, a numeric request code and GET or POST. The
 * first two methods pass 1 as the first argument and a "?"-prefixed string, while the rest pass 2
 * and a string without "?". SystemInfo is read throughout and written by SubscribeContent
 * (counter) and PluginLogin (account and password). isRequestSuccess checks a result code against
 * STATUS_OK.
 */
package com.iflytek.business.common.serverinterface;

import android.text.TextUtils;

import com.iflytek.ggread.net.Network;
import com.iflytek.util.common.HBase64;
import com.iflytek.util.common.MD5Util;
import com.iflytek.util.common.StringConverEngine;
import com.iflytek.util.log.Logging;

import java.net.URLEncoder;
import java.util.zip.CRC32;

public class InterfaceRequest
{
	private static final String TAG = InterfaceRequest.class.getSimpleName();
	/**
	 * Same value as InterfaceResultCode.pluginSucess; isRequestSuccess accepts no other code.
	 */
	public static final int STATUS_OK = 1000;

	/**
	 * The parameter string starts with "?", unlike the methods that pass 2 as the first argument.
	 * For contentID "42" and chapterID "7" the result is "?contentId=42&chapterId=7".
	 */
	public static void GetContentProductInfo(
			ServerInterface serverInterface,
			ServerInterface.ServerInterfaceDelegate delegate,
			String contentID,
			String chapterID,
			boolean showDialog,
			boolean isLoaclCacheValid)
	{
		String param = "?contentId=" + contentID;
		// A null chapterID omits the key entirely, so callers can ask for the whole content.
		if (chapterID != null)
			param += "&chapterId=" + chapterID;

		serverInterface.setShowDialog(showDialog);
		serverInterface.setDelegate(delegate);
		serverInterface.setNewRequest(
				1,
				"getContentProductInfo",
				param,
				6,
				Network.MethodType.METHOD_GET,
				false,
				true,
				null,
				null,
				null,
				false);
	}

	/**
	 * A null or empty url falls back to the path "subscribeContent"; otherwise the caller's url
	 * replaces the path.
	 */
	public static void SubscribeContent(
			ServerInterface serverInterface,
			ServerInterface.ServerInterfaceDelegate delegate,
			String url,
			String productID,
			String contentID,
			String chapterID,
			String count,
			boolean showDialog,
			boolean isLoaclCacheValid)
	{
		String param = "?productId=" + productID;
		param += "&contentId=" + contentID;
		if (chapterID != null)
			param += "&chapterId=" + chapterID;
		// An empty count is skipped just like a null one, so "&count=" is never sent with no
		// value.
		if (count != null && count.length() > 0)
			param += "&count=" + count;

		// The counter, simsi and stoken keys are only added when SystemInfo.loginType is 2; other
		// login types send only the content keys.
		if (SystemInfo.loginType == 2)
		{
			// The shared counter is raised before it is read, so the value sent and the value
			// hashed into stoken are the same fresh number. For example, a counter of 4 becomes 5
			// and is sent as "&counter=5" and hashed with "5". Each call consumes one value even
			// if the request later fails.
			SystemInfo.counter++;
			String counter = String.valueOf(SystemInfo.counter);
			param += "&counter=" + counter;
			param += "&simsi=" + SystemInfo.simsi;
			// token signed as Base64 of the MD5 over session token, client password and counter
			param += "&stoken=" + HBase64.encode(StringConverEngine.hexStringToByte(
					MD5Util.getMD5(SystemInfo.stoken + VersionInfo.CLIENT_PASSWORD + counter)));
		}

		serverInterface.setShowDialog(showDialog);
		serverInterface.setDelegate(delegate);
		serverInterface.setNewRequest(
				1,
				url != null && url.length() != 0 ? url : "subscribeContent",
				param,
				5,
				Network.MethodType.METHOD_GET,
				false,
				true,
				null,
				null,
				null,
				false);
	}

	/**
	 * param starts as null and stays null if none of the three pieces apply, so the request can go
	 * out with no parameters. Each piece checks for null to choose between starting the string and
	 * appending with "&".
	 */
	public static void PluginAuthenticate(
		ServerInterface svrInf,
			ServerInterface.ServerInterfaceDelegate delegate,
		String userAccount,
		String userPassword,
		String resourceVersion,
		String osType,
		boolean showDialog,
		boolean isLoaclCacheValid)
	{
		String param;
		param = null;
		// A null resourceVersion omits the key, and an empty one is sent as "resourceVersion=0".
		if (resourceVersion != null)
		{
			if (resourceVersion.length() > 0)
				param = "resourceVersion=" + resourceVersion;
			else 
				param = "resourceVersion=" + 0;	
		}

		if (!TextUtils.isEmpty(SystemInfo.pluginPackageID))
		{
			if (param == null)
				param = "packageID=" + SystemInfo.pluginPackageID;
			else
				param += "&packageID=" + SystemInfo.pluginPackageID;
		}
		// firstStart is only read here, not cleared, so the flag is sent on every call while it
		// stays true.
		if (SystemInfo.firstStart)
		{
			if (param == null)		
				param = "firstStart=1";
			else
				param += "&firstStart=1";		
		}

		svrInf.setShowDialog(showDialog);
		svrInf.setDelegate(delegate);
		svrInf.setNewRequest(
				2,
				"ajax/user/reg.ajax",
				param,
				101,
				Network.MethodType.METHOD_GET,
				false,
				true,
				null,
				null,
				null,
				false);
	}

	/**
	 * The same path and parameters are used either way; only the request code differs, 111 when
	 * isStart is true and 103 otherwise.
	 */
	public static void PluginDownloadContent(
			ServerInterface svrInf,
			ServerInterface.ServerInterfaceDelegate delegate,
			String contentID,
			String chapterID,
			boolean isStart,
			boolean showDialog,
			boolean isLoaclCacheValid)
	{
		String param = "bookid=" + contentID;
		if (chapterID != null)
			param += "&articleid=" + chapterID;

		svrInf.setShowDialog(showDialog);
		svrInf.setDelegate(delegate);			
		svrInf.setNewRequest(
				2,
				"ajax/content/download.ajax",
				param,
				isStart ? 111
						: 103,
				Network.MethodType.METHOD_GET,
				false,
				true,
				null,
				null,
				null,
				false);
	}

	/**
	 * The account and password are stored in SystemInfo before the request, which itself is sent
	 * with a null parameter string.
	 */
	public static void PluginLogin(
			ServerInterface svrInf,
			ServerInterface.ServerInterfaceDelegate delegate,
			String userAccount,
			String userPassword,
			boolean showFeePage,
			boolean showDialog,
			boolean isLoaclCacheValid)
	{
		SystemInfo.userAccount = userAccount;
		SystemInfo.userPassword = userPassword;

		svrInf.setShowDialog(showDialog);
		svrInf.setDelegate(delegate);			
		svrInf.setNewRequest(
				2,
				"ajax/user/user_login.ajax",
				null,
				120,
				Network.MethodType.METHOD_GET,
				false,
				true,
				null,
				null,
				null,
				false);
	}

	/**
	 * contentId is sent as is under updateContentIDs by POST, so a caller that checks several IDs
	 * must join them into this one string first.
	 */
	public static void PluginGetUpdate(
			ServerInterface svrInf,
			ServerInterface.ServerInterfaceDelegate delegate,
			String contentId,
			boolean showDialog,		
			boolean isLoaclCacheValid)
	{
		String param = "updateContentIDs=" + contentId;

		svrInf.setShowDialog(showDialog);
		svrInf.setDelegate(delegate);
		svrInf.setNewRequest(
				2,
				"ajax/boss/content_update_check.ajax",
				param,
				130,
				Network.MethodType.METHOD_POST,
				false,
				true,
				null,
				null,
				null,
				false);
	}

	/**
	 * The dialog is always off here. With page 2 and size 50 the string becomes
	 * "contentid=X&pageindex=2&pagesize=50".
	 */
	public static void PluginGetCatalog(
			ServerInterface serverInterface,
			ServerInterface.ServerInterfaceDelegate delegate,
			String contentID,
			int page,
			int size)
	{
		String param = "contentid=" + contentID;
		param += "&" + "pageindex=" + page;
		param += "&" + "pagesize=" + size;

		serverInterface.setShowDialog(false);
		serverInterface.setDelegate(delegate);
		serverInterface.setNewRequest(
				2,
				"ajax/book/getcatalog.ajax",
				param,
				160,
				Network.MethodType.METHOD_GET,
				false,
				true,
				null,
				null,
				null,
				false);
	}

	/**
	 * showfeepage is always sent as 1 or 0. paytype=1 is added whenever purchaseState is non-null,
	 * whatever its value, and ispreload only when isPreLoad is true. For example, showFeePage
	 * false, purchaseState "x" and isPreLoad true give
	 * "contentid=A&chapterindex=B&showfeepage=0&paytype=1&ispreload=1".
	 */
	public static void PluginGetChapterContent(
			ServerInterface serverInterface,
			ServerInterface.ServerInterfaceDelegate delegate,
			String contentID,
			String chapterID,
			boolean showFeePage,
			String purchaseState,
			boolean isPreLoad)
	{
		String param = "contentid=" + contentID;
		param += "&" + "chapterindex=" + chapterID;
		if (showFeePage)
			param += "&" + "showfeepage=" + 1;
		else
			param += "&" + "showfeepage=" + 0;
		if (purchaseState != null)
			param += "&" + "paytype=" + 1;
		if (isPreLoad)
			param += "&" + "ispreload=" + 1;

		serverInterface.setShowDialog(false);
		serverInterface.setDelegate(delegate);
		// Logs the current time and the full path plus parameters just before the request is set.
		Logging.d(TAG, " SetNewRequest 时间 :" + System.currentTimeMillis());
		Logging.d(TAG, "ajax/book/getcharpter.ajax" + param);
		serverInterface.setNewRequest(
				2,
				"ajax/book/getcharpter.ajax",
				param,
				65540,
				Network.MethodType.METHOD_GET,
				false,
				true,
				null,
				null,
				null,
				false);
	}

	/**
	 * The phoneNum argument is sent under the key orderNo, with verifycode under verifyCode, by
	 * POST.
	 */
	public static void PluginPostVerifyCode(
			ServerInterface svrInf,
			ServerInterface.ServerInterfaceDelegate delegate,
			String phoneNum,
			String verifycode,
			boolean showDialog, 
			boolean isLoaclCacheValid)
	{
		String param = "orderNo=" + phoneNum;
		param += "&" + "verifyCode=" + verifycode;

		svrInf.setShowDialog(showDialog);
		svrInf.setDelegate(delegate);
		svrInf.setNewRequest(
				2,
				"pay/postVerifycode.ajax",
				param,
				65539,
				Network.MethodType.METHOD_POST,
				false,
				true,
				null,
				null,
				null,
				false);
	}

	/**
	 * The path is null and the caller's whole url is passed in the parameter slot. isZhangYue
	 * chooses request code 902, otherwise 901.
	 */
	public static void PluginWapSubscribe(			
			ServerInterface svrInf,
			ServerInterface.ServerInterfaceDelegate delegate,
			String url,
			boolean isZhangYue,
			boolean showDialog, 
			boolean isLoaclCacheValid)
	{
		svrInf.setShowDialog(showDialog);
		svrInf.setDelegate(delegate);		
		svrInf.setNewRequest(
				2,
				null,
				url,
				isZhangYue ? 902 : 901,
				Network.MethodType.METHOD_GET,
				false,
				true,
				null,
				null,
				null,
				false);
	}	

	/**
	 * Polls the state of one order by its number, using POST.
	 */
	public static void PluginQueryPayState(
			ServerInterface svrInf,
			ServerInterface.ServerInterfaceDelegate delegate,
			String orderNo,
			boolean showDialog, 
			boolean isLoaclCacheValid)
	{
		String param = "orderNo=" + orderNo;

		svrInf.setShowDialog(showDialog);
		svrInf.setDelegate(delegate);
		svrInf.setNewRequest(
				2,
				"pay/getpaystate.ajax",
				param,
				65537,
				Network.MethodType.METHOD_POST,
				false,
				true,
				null,
				null,
				null,
				false);
	}

	/**
	 * chapterNum is only considered when chapterId is non-null, and it is only added when count is
	 * positive. price, productCode and extra each add their key only when non-null.
	 */
	public static void PluginSubscribeContent(
			ServerInterface svrInf,
			ServerInterface.ServerInterfaceDelegate delegate,
			String productCode, 
			String contentId,
			String chapterId,
			String extra,
			int count,
			String price,
			boolean isOnline,
			boolean showDialog, 
			boolean isLoaclCacheValid)
	{
		String param = "bookid=" + contentId;
		if (chapterId != null)
		{
			param += "&chapterIndex=" + chapterId;
			if (count > 0)
				param += "&chapterNum=" + count;
		}
		if (price != null)
			param += "&chapterPrice=" + price;

		if (productCode != null)
			param += "&type=" + productCode;
		if (extra != null)
			param += "&paytype=" + extra;

		svrInf.setShowDialog(showDialog);
		svrInf.setDelegate(delegate);

		int requestCode;
		// isOnline chooses both the request code and the trailing flag. For example, bookid "B"
		// with chapter "3", count 5 and isOnline true gives
		// "bookid=B&chapterIndex=3&chapterNum=5&isOnline=1" with code 112; with isOnline false it
		// ends in "&isOnline=0" with code 104.
		if (isOnline) {
			requestCode = 112;
			param += "&isOnline=1";
		} else {
			requestCode = 104;
			param += "&isOnline=0";
		}

		svrInf.setNewRequest(
				2,
				"ajax/boss/purchase.ajax",
				param,
				requestCode,
				Network.MethodType.METHOD_GET,
				false,
				true,
				null,
				null,
				null,
				false);
	}	

	/**
	 * Reports a payment outcome: the order sequence, the status string and the numeric errorCode,
	 * sent as resultCode.
	 */
	public static void PluginPaymentUpdate(
			ServerInterface svrInf,
			ServerInterface.ServerInterfaceDelegate delegate,
			String status,
			String serviceOrderSeq,
			int errorCode,
			boolean showDialog, 
			boolean isLoaclCacheValid)
	{
		String param = "serv_order_seq=" + serviceOrderSeq;
		param += "&status=" + status;
		param += "&resultCode=" + errorCode;

		svrInf.setShowDialog(showDialog);
		svrInf.setDelegate(delegate);
		svrInf.setNewRequest(
				2,
				"ajax/boss/chinamobile_payment_update.ajax",
				param,
				110,
				Network.MethodType.METHOD_GET,
				false,
				true,
				null,
				null,
				null,
				false);
	}

	/**
	 * The caller's param is passed through unchanged, so it must already be a complete
	 * "key=value&..." string.
	 */
	public static void PluginSZFRecharge(
			ServerInterface svrInf,
			ServerInterface.ServerInterfaceDelegate delegate,
			String param,
			boolean showDialog, 
			boolean isLoaclCacheValid)
	{
		svrInf.setShowDialog(showDialog);
		svrInf.setDelegate(delegate);
		svrInf.setNewRequest(
				2,
				"ajax/boss/szfPay.ajax",
				param,
				116,
				Network.MethodType.METHOD_GET,
				false,
				true,
				null,
				null,
				null,
				false);
	}

	/**
	 * Queries the state of a trade started through PluginSZFRecharge, using its outTradeNo.
	 */
	public static void PluginSZFCheckState(
			ServerInterface svrInf,
			ServerInterface.ServerInterfaceDelegate delegate,
			String outTradeNo,
			boolean showDialog, 
			boolean isLoaclCacheValid)
	{
		String param = "outTradeNo=" + outTradeNo;

		svrInf.setShowDialog(showDialog);
		svrInf.setDelegate(delegate);
		svrInf.setNewRequest(
				2,
				"ajax/boss/szfPayStatus.ajax",
				param,
				117,
				Network.MethodType.METHOD_GET,
				false,
				true,
				null,
				null,
				null,
				false);
	}

	public static void PluginUpdateOrderState(
			ServerInterface svrInf,
			ServerInterface.ServerInterfaceDelegate delegate,
			String serialNum, 
			int payResult,
			boolean is139Pay,
			boolean showDialog, 
			boolean isLoaclCacheValid)
	{
		String param = "tradeNo=" + serialNum;

		svrInf.setShowDialog(showDialog);
		svrInf.setDelegate(delegate);

		// A payResult of 1 yields 126 when is139Pay is true and 125 otherwise; any other payResult
		// yields 127. All three go to the same path with the same parameter.
		int requestCode;
		if (payResult == 1)
		{
			requestCode = is139Pay ? 
					126 : 
						125;
		}	
		else
		{
			requestCode = 127;
		}

		svrInf.setNewRequest(
				2,
				"ajax/boss/kjzf_alipay.ajax",
				param,
				requestCode,
				Network.MethodType.METHOD_GET,
				false,
				true,
				null,
				null,
				null,
				false);
	}

	/**
	 * Keys are always sent in the same order, with content first. multicontenttype is added only
	 * when extra is non-null.
	 */
	public static void PluginSendFeedBack(
			ServerInterface svrInf,
			ServerInterface.ServerInterfaceDelegate delegate,
			String clientID, 
			String message,
			int feedbackType,
			String extra,
			String channelCode,
			String version,
			String userContact,
			boolean showDialog)
	{	
		String param = "content=" + message;
		param += "&" + "channelcode=" + channelCode;
		param += "&" + "version=" + version;
		param += "&" + "guid=" + clientID;

		param += "&" + "contenttype=" + feedbackType;
		if (extra != null)
			param += "&" + "multicontenttype=" + extra;	

		// The contact key is left out for both null and empty input.
		if (userContact != null && userContact.length() != 0)
			param += "&" + "contact=" + userContact;		

		svrInf.setShowDialog(showDialog);
		svrInf.setDelegate(delegate);
		svrInf.setNewRequest(
				2,
				"app/user/feedback.ajax",
				param,
				142,
				Network.MethodType.METHOD_POST,
				false,
				true,
				null,
				null,
				null,
				false);	
	}

	/**
	 * Builds the same string as the overload above when its extra is null, and uses the same path
	 * and request code 142.
	 */
	public static void PluginSendFeedBack(
			ServerInterface svrInf,
			ServerInterface.ServerInterfaceDelegate delegate,
			String clientID, 
			String message,
			int feedbackType,
			String channelCode,
			String version,
			String userContact,
			boolean showDialog)
	{	
		String param = "content=" + message;
		param += "&" + "channelcode=" + channelCode;
		param += "&" + "version=" + version;
		param += "&" + "guid=" + clientID;

		param += "&" + "contenttype=" + feedbackType;

		if (userContact != null && userContact.length() != 0)
			param += "&" + "contact=" + userContact;		

		svrInf.setShowDialog(showDialog);
		svrInf.setDelegate(delegate);
		svrInf.setNewRequest(
				2,
				"app/user/feedback.ajax",
				param,
				142,
				Network.MethodType.METHOD_POST,
				false,
				true,
				null,
				null,
				null,
				false);	
	}

	/**
	 * openID goes in as given, while nickName and the encoded userName are URL-encoded as UTF-8
	 * first.
	 */
	public static void PluginOauth(
			ServerInterface svrInf,
			ServerInterface.ServerInterfaceDelegate delegate,
			String openID, 
			String nickName,
			String userName,
			boolean showDialog, 
			boolean isLoaclCacheValid)
	{
		String param = "openId=" + openID;		

		if (nickName != null && nickName.length() > 0) 
		{
			// If encoding throws, the catch is empty, so the unencoded nickName is still appended.
			try 
			{
				nickName = URLEncoder.encode(nickName, "UTF-8");
			} 
			catch (Exception e)
			{
			}
			param += "&nickName=" + nickName;
		}

		if (userName != null && userName.length() > 0)
		{
			// userName is passed through SystemInfo.makePluginEncode with the app version name
			// before being URL-encoded and sent as UserAccount. An encoding failure leaves the
			// makePluginEncode result as it is.
			String userCodec = SystemInfo.makePluginEncode(userName, VersionInfo.getVersionName());	
			try 
			{
				userCodec = URLEncoder.encode(userCodec, "UTF-8");
			} 
			catch (Exception e) 
			{
			}

			param += "&UserAccount=" + userCodec;
		}

		svrInf.setShowDialog(showDialog);
		svrInf.setDelegate(delegate);		
		svrInf.setNewRequest(
				2,
				"ajax/user/oauth.ajax",
				param,
				133,
				Network.MethodType.METHOD_GET,
				false,
				true,
				null,
				null,
				null,
				false);
	}

	/**
	 * Sends the phone number by POST under the key phonenum.
	 */
	public static void getLoginCode(
			ServerInterface svrInf,
			ServerInterface.ServerInterfaceDelegate delegate,
			String mobileNum,
			boolean showDialog)
	{
		String param = "phonenum=" + mobileNum;
		svrInf.setShowDialog(showDialog);
		svrInf.setDelegate(delegate);
		svrInf.setNewRequest(
				2,
				"app/user/getidentifycode.ajax",
				param,
				140,
				Network.MethodType.METHOD_POST,
				false,
				true,
				null,
				null,
				null,
				false);
	}

	/**
	 * Sends contentID and chapterIndex by POST; neither value is checked for null.
	 */
	public static void getPurchase(
			ServerInterface svrInf,
			ServerInterface.ServerInterfaceDelegate delegate,
			String bookID, 
			String chapterID, 
			boolean showDialog)
	{
		String param = "contentID=" + bookID +
				"&" + "chapterIndex=" + chapterID;

		svrInf.setShowDialog(showDialog);
		svrInf.setDelegate(delegate);
		svrInf.setNewRequest(
				2,
				"pay/getpurchase.ajax",
				param,
				145,
				Network.MethodType.METHOD_POST,
				false,
				true,
				null,
				null,
				null,
				false);
	}

	/**
	 * Differs from PluginLogin only in case. It sends phonenum and code by POST and writes nothing
	 * to SystemInfo.
	 */
	public static void pluginLogin(
			ServerInterface svrInf,
			ServerInterface.ServerInterfaceDelegate delegate,
			String mobileNum,
			String loginCode,
			boolean showDialog)
	{
		String param = "phonenum=" + mobileNum +
				"&" + "code=" + loginCode;

		svrInf.setShowDialog(showDialog);
		svrInf.setDelegate(delegate);
		svrInf.setNewRequest(
				2,
				"app/user/login.ajax",
				param,
				141,
				Network.MethodType.METHOD_POST,
				false,
				true,
				null,
				null,
				null,
				false);
	}

	/**
	 * Sends userid by POST; the path is pay/getbalance.ajax.
	 */
	public static void pluginGetBalance(
			ServerInterface svrInf,
			ServerInterface.ServerInterfaceDelegate delegate,
			String userID, 
			boolean showDialog)
	{
		String param = "userid=" + userID;
		svrInf.setShowDialog(showDialog);
		svrInf.setDelegate(delegate);
		svrInf.setNewRequest(
				2,
				"pay/getbalance.ajax",
				param,
				143,
				Network.MethodType.METHOD_POST,
				false,
				true,
				null,
				null,
				null,
				false);
	}

	/**
	 * Unlike the other methods, this one passes useTempPath and an output file path to
	 * setNewRequest. The caller's url goes in the parameter slot with a null path.
	 */
	public static void pluginDownloadFile(
			ServerInterface svrInf,
			ServerInterface.ServerInterfaceDelegate delegate,
			int interfaceCode, 
			String downloadUrl,
			String outputFilePath,
			String saveDir,
			String Sufixs,
			boolean processBar,
			boolean showCancel,
			boolean useTempPath)
	{
		svrInf.setShowDialog(false);
		svrInf.setDelegate(delegate);

		// An explicit outputFilePath always wins. When both it and saveDir are null, the path
		// stays null.
		String tempOutputFilePath = outputFilePath;

		// without an explicit path, the file is named after the CRC32 of its URL
		if (tempOutputFilePath == null && saveDir != null)
		{	
			// CRC32.getValue gives the unsigned 32-bit checksum as a long, so the name is a
			// decimal number. For example, a value of 123456789 with saveDir "/sdcard/books" and
			// suffix ".txt" gives "/sdcard/books/123456789.txt". The same URL always maps to the
			// same file.
			CRC32 crc = new CRC32();				
			crc.update(downloadUrl.getBytes());

			tempOutputFilePath = saveDir + "/" + String.valueOf(crc.getValue());

			if (Sufixs != null)
				tempOutputFilePath += Sufixs;
		}

		// An interfaceCode of zero or below falls back to 900.
		svrInf.setNewRequest(
				2,
				null,
				downloadUrl,
				interfaceCode > 0 ? interfaceCode : 900,
				Network.MethodType.METHOD_GET,
				useTempPath,
				true,
				tempOutputFilePath,
				null,
				null,
				false);
	}

	/**
	 * Sends contentid by GET with request code 1130.
	 */
	public static void pluginGetUpdateBook(
			ServerInterface svrInf,
			ServerInterface.ServerInterfaceDelegate delegate,
			String contentId, 
			boolean showDialog, 
			boolean isLoaclCacheValid)
	{
		String param = "contentid=" + contentId;

		svrInf.setShowDialog(showDialog);
		svrInf.setDelegate(delegate);
		svrInf.setNewRequest(
				2,
				"ajax/book/getbookupdateinfo.ajax",
				param,
				1130,
				Network.MethodType.METHOD_GET,
				false,
				true,
				null,
				null,
				null,
				false);
	}

	/**
	 * Returns true only for exactly 1000. Every other code, including the other values in
	 * InterfaceResultCode, counts as failure.
	 */
	public static boolean isRequestSuccess(int errorCode)
	{
		boolean result = false;
		if (errorCode == STATUS_OK)
		{
			result = true;
		}

		return result;
	}

	/**
	 * The dialog is always off here, and the only parameter is contentid.
	 */
	public static void PluginGetBookBaseInfo(				
			ServerInterface svrInf,
			ServerInterface.ServerInterfaceDelegate delegate,
			String bookId)
	{
		String param = "contentid=" + bookId;
		svrInf.setShowDialog(false);
		svrInf.setDelegate(delegate);
		svrInf.setNewRequest(
				2,
				"ajax/book/getbaseinfo.ajax",
				param,
				65541,
				Network.MethodType.METHOD_GET,
				false,
				true,
				null,
				null,
				null,
				false);
	}
}
