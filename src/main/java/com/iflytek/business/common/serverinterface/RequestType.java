/*
 * Holds the numeric request codes that identify each server interface call, in three groups:
 * carrier-portal codes bounded by Request_CmccStartIndex and Request_CmccEndIndex, plugin codes
 * mostly from 100 to 160 with a few larger ones, and download and WAP codes from 900 to 906. The
 * class declares only public static final int constants and has no behaviour, so callers compare
 * or switch on these values directly. A few names share a value, and the code alone cannot tell
 * those names apart.
 */
package com.iflytek.business.common.serverinterface;

public class RequestType {
	/**
	 * Equals Request_Register, so the carrier range starts at the first carrier code; codes 1 to 7
	 * and 10 are declared between this bound and Request_CmccEndIndex.
	 */
	public static final int Request_CmccStartIndex = 1;
	public static final int Request_Register = 1;
	public static final int Request_Authenticate = 2;
	public static final int Request_DrmAuthenticate = 3;
	/**
	 * 获取Ticket，用于在线消费
	 */
	public static final int Request_DrmGetTicket = 4;
	/**
	 * 订购接口
	 */
	public static final int Request_SubscribeContent = 5;
	public static final int Request_GetContentProductInfo = 6;
	public static final int Request_ResetPassword = 7;
	
	/**
	 * 校验session是否过期接口
	 */
	public static final int Request_ReAuthenticate = 10;
	/**
	 * One above Request_ReAuthenticate (10), the highest carrier code declared here; no carrier
	 * constants use 8 or 9.
	 */
	public static final int Request_CmccEndIndex = 11;
	
	// 插件版接口
	/**
	 * 插件版服务认证接口
	 */
	public static final int REQUEST_PLUGIN_AUTHENTICATE = 101;
	public static final int Request_PluginImage = 137;
	/**
	 * Shares the value 100 with Request_PluginGetGlobalParam, so a switch cannot list both as
	 * separate cases, and a code of 100 matches either name.
	 */
	public static final int Request_PluginStartIndex = 100;
	public static final int Request_PluginGetConsumeHistoryList = 109;
	/** 判断当前登录是否可以进行线上支付 */
	public static final int Request_PluginGetClientPayState = 65537;
	@Deprecated
	public static final int Request_PluginPostClientPayState = 65538;
	public static final int Request_PluginPostVerifyCode = 65539;
	/** 获取章节内容 */
	public static final int Request_PluginGetChapterContent = 65540;
	/** 获取书籍基本信息 */
	public static final int Request_PluginGetBookBaseInfo = 65541;
	
	/**获取全局参数配置 */
	public static final int Request_PluginGetGlobalParam = 100;
	/**下载目录和下载单张包月订购*/
	public static final int Request_PluginDownloadContent = 103;
	/**批量订购*/
	public static final int Request_PluginSubscribeContent = 104;
	public static final int Request_PluginGetComment = 105;
	public static final int Request_PluginGetPurchase = 145;
	public static final int Request_PluginPayHistoryList = 144;
	public static final int Request_PluginPaymentUpdate = 110;
	public static final int Request_PluginRecharge = 121;// 充值
	public static final int Request_PluginPostGetLoginCode = 140;// 注册
	public static final int Request_PluginPostLogin = 141;// 登录
	public static final int Request_PluginPostSendFeedBack = 142;// user feedback
	public static final int Request_PluginGetBalance = 143;// user get balance
	public static final int Request_PluginGetServerAddress = 123;
	//在线阅读
	public static final int Request_PluginReadOnline = 111;
	//在线订购
	public static final int Request_PluginSubscribeContentOnline = 112;
	
	public static final int Request_PluginLogin = 118;
	public static final int Request_PluginGetUpdate = 130;
	/**
	 * A separate code 1000 above Request_PluginGetUpdate (130), so the two are distinct values in
	 * any comparison.
	 */
	public static final int Request_PluginGetUpdate_NEW = 1130;
	public static final int Request_PluginOauth = 133;
	public static final int Request_PluginOauthLogin = 132;
	public static final int Request_PluginGetCatalog = 160;
	public static final int Request_PluginSZFRecharge = 116;// 全民付充值
	public static final int Request_PluginSZFCheckState = 117;// 验证全民付交易状态
	public static final int Request_PluginUpdateOrderStateDownload = 125;//更新订单信息
	public static final int Request_PluginUpdateOrderStateOnline = 126;//更新订单信息
	public static final int Request_PluginUpdateOrderState = 127;//更新订单信息
	public static final int Request_PluginReadChapter = 129;//章节阅读
	public static final int Request_PluginReadChapter2 = 138;//阅读接口2.0
	public static final int Request_PluginLoginAjax = 120;
	public static final int Request_PluginModifyPasswordAjax = 124;
	
	/**
	 * These codes run consecutively from 900 to 906, outside both the carrier range and the 100 to
	 * 160 plugin block.
	 */
	public static final int Request_DownloadFile = 900;
	public static final int Request_WapReadPage = 901;
	public static final int Request_WapSubscribe = 902;
	public static final int Request_DownloadResource = 903;
	public static final int Request_DownloadUnFullScreenFile = 904;
	public static final int Request_OnlineDownloadFile = 905;
	public static final int Request_OnlineDownloadFile2 = 906;
}
