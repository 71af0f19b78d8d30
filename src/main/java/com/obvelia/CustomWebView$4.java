/*
 * Main-thread handler for the owning web view that turns messages from scripts, page loads and
 * server calls into payment, download, subscription, registration and navigation steps. Message
 * 1000 carries a payment result in arg1 and arg2. 9999, 65536 and 65537 show a toast, load a URL
 * and report a page finish. Any other code with a JavaScriptParam in obj is a page action: the
 * param and code are stored on the web view, canProcessJS is set and a request is issued. With a
 * null obj, the code picks a follow-up such as a toast, a dialog, a step back or a refresh.
 */
package com.obvelia;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.iflytek.business.common.serverinterface.InterfaceRequest;
import com.iflytek.business.common.serverinterface.ServerInterface;
import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.activity.GuGuBookDetailActivity;
import com.iflytek.ggread.activity.GuGuBookReadActivity;
import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.util.ToastUtil;
import com.iflytek.util.common.HBase64;
import com.iflytek.util.log.Logging;

class CustomWebView$4 extends Handler {
	final CustomWebView webView;
	final Context context;
	
	CustomWebView$4(CustomWebView customwebview, Context context1) {
		webView = customwebview;
		context = context1;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1000:
			// Only arg1 2 is handled: arg2 1 with a pending trade number continues the order, any
			// other arg2 shows a dialog with the text from obj appended.
			switch (msg.arg1) {
			case 2:
				if (msg.arg2 == 1) {

					if (CustomWebView.tradeNo != null
							&& CustomWebView.tradeNo.length() > 0) {

						boolean querystate = true;
						// A set success URL is downloaded into the page cache and kept as the
						// action URL, which takes the place of the order-state query for tradeNo.
						if (webView.thisInstance.successBackUrl != null) {
							webView.actionParam = new CustomWebView$JavaScriptParam(webView);
							webView.actionParam.url = webView.thisInstance.successBackUrl;
							InterfaceRequest.pluginDownloadFile(ObveLiaMainActivity.serverInterface,webView.thisInstance,0,webView.thisInstance.successBackUrl, null, ConstantConfigs.pageCachePath, ".cache", true, false, false);
							querystate = false;
						}

						if (querystate) {
							InterfaceRequest.PluginUpdateOrderState(ObveLiaMainActivity.serverInterface,webView.thisInstance, CustomWebView.tradeNo, 0, false,true, true);
						}
					}

				} else {
					String txt = "充值失败。" + (String) msg.obj;
					webView.ShowDialog(true, txt, false, true, 0, 2000);
				}

				break;
			}

			// Trade number and pay info are cleared for every arg1 except 1, including after the
			// arg1 2 paths above.
			if (msg.arg1 != 1) {
				CustomWebView.tradeNo = null;
				CustomWebView.mPayInfo = null;
			}

			break;

		case 9999: {
			try {
				// A non-string obj throws ClassCastException, which is caught and printed so the
				// handler keeps running.
				String txt = (String) msg.obj;
				ToastUtil.showToast(txt, 1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

		case 65536: {
			// String.valueOf turns a null obj into the text "null", which is then loaded.
			String url = String.valueOf(msg.obj);
			webView.loadUrl(url);
			break;
		}

		case 65537: {
			if (webView.mWebViewHandler != null) {
				webView.mWebViewHandler.onPageFinished(webView, null);
			}
			break;
		}

		default:
			// For all other codes obj must be a JavaScriptParam or null; anything else throws
			// ClassCastException here.
			webView.actionParam = (CustomWebView$JavaScriptParam) msg.obj;
			if (webView.actionParam != null) {
				webView.canProcessJS = true;
				webView.actionType = msg.what;
				switch (webView.actionType) {
				// Codes 3 and 5 subscribe the same way and differ only in the flag passed as
				// actionType == 5.
				case 5:
				case 3: {
					int bookfee = 0;
					String payType;

					if (webView.actionParam.bookName != null
							&& webView.actionParam.bookName.length() > 0) { // 书籍价格
						// A non-numeric bookName throws NumberFormatException; null or empty
						// leaves the fee at 0.
						bookfee = Integer.parseInt(webView.actionParam.bookName);
					}

					// payType 1 sends "3", 2 sends "2", any other value sends "1". Outside type 2,
					// a fee below 2, such as 0 or 1, also sets showFeePage and payType on
					// GuGuBookReadActivity. needGoBack is set in every branch, so the success
					// message later goes back.
					if (CustomWebView.payType == 1) {
						payType = "3";
						webView.needGoBack = true;
						if (bookfee < 2) {
							GuGuBookReadActivity.showFeePage = 1;
							GuGuBookReadActivity.payType = payType;
						}
					} else if (CustomWebView.payType == 2) {
						payType = "2";
						webView.needGoBack = true;
					} else {
						payType = "1";
						webView.needGoBack = true;
						if (bookfee < 2) {
							GuGuBookReadActivity.showFeePage = 1;
							GuGuBookReadActivity.payType = payType;
						}
					}

					InterfaceRequest.PluginSubscribeContent(
							ObveLiaMainActivity.serverInterface,
							webView.thisInstance, webView.actionParam.subscribeId,
							webView.actionParam.bookId, webView.actionParam.pageParam,
							payType, bookfee, webView.actionParam.url,
							webView.actionType == 5, true, true);
					break;
				}
				// Codes 2 and 4 download the book by bookId through a new ServerInterface on this
				// context and web view; the flag is true only for 4.
				case 4:
				case 2:
					InterfaceRequest.PluginDownloadContent(
							new ServerInterface(context, webView),
							webView.thisInstance, webView.actionParam.bookId, null,
							webView.actionType == 4 ? true : false, true, true);
					break;

				// Codes 1 and 6 load the param URL directly, with isRefresh cleared first.
				case 1:
				case 6:
					webView.isRefresh = false;
					webView.loadUrl(webView.actionParam.url);
					break;

				case 7:
				{
					// With fee type 0 the request goes through SystemInfo and the view steps back.
					// Otherwise the SMS text is url +
					// pageParam#password#imsi#channel#base64(version name)#server.llreader +
					// bookName, sent to bookId; a null imsi leaves that slot empty.
					if (SystemInfo.pluginSupportFeeType == 0) {
						SystemInfo.sendMessageToRegisterOrReset(webView.context, CustomWebView.userPassword);
						webView.GoBack();
					} else {
						String message = webView.actionParam.pageParam + "#"
								+ CustomWebView.userPassword + "#";
						if (SystemInfo.imsi != null) {
							message += SystemInfo.imsi;
						}
						message += "#" + SystemInfo.pluginChannelID + "#"
								+ HBase64.encode(VersionInfo.getVersionName().getBytes())
								+ "#"
								+ VersionInfo.PLUGIN_SERVER_ADDRESS+".llreader";
						if (SystemInfo.SendSMSMessage(webView.context,
								webView.actionParam.bookId, webView.actionParam.url
										+ message + webView.actionParam.bookName)) {
							String txt = "正在注册，请稍候";
							// pageParam null or "0" means a register; any other value means a
							// reset, which only changes the dialog text.
							if (webView.actionParam.pageParam != null
									&& !webView.actionParam.pageParam.equals("0")) {
								txt = "正在重置，请稍候";
							}
							webView.ShowDialog(true, txt, true, false, 1, 2000);
						}
					}
					break;
				}

				case 8:
					InterfaceRequest.PluginSZFRecharge(
							ObveLiaMainActivity.serverInterface,
							webView.thisInstance, webView.actionParam.bookId,
							true, true);
					break;

				case 9: {
					webView.isRefresh = false;
                    boolean soverdialog = true;
					// The download shows its own dialog only when none is already showing.
					if (webView.progressDialog != null && webView.progressDialog .isShowing()) {
						soverdialog = false;
					}
					InterfaceRequest.pluginDownloadFile(
							ObveLiaMainActivity.serverInterface, webView.thisInstance,
							904, webView.actionParam.url, null,
							ConstantConfigs.pageCachePath, ".cache", soverdialog,
							false, false);
					break;
				}
				case 10:
					// url goes into both contenturl and contentfile, and openNewPage is sent as
					// the text "true" or "false".
					ObveLiaMainActivity.currentActivity
							.startActivity(new Intent(
									ObveLiaMainActivity.appContext,
									GuGuBookDetailActivity.class)
									.putExtra("contenturl",
											webView.actionParam.url)
									.putExtra("contentfile",
											webView.actionParam.url)
									.putExtra("contentname",
											webView.actionParam.bookName)
									.putExtra(
											"openNewPage",
											webView.actionParam.openNewPage ? "true"
													: "false")
									.putExtra("pageparam",
											webView.actionParam.pageParam)
									.setAction("android.intent.action.VIEW"));
					break;

				case 17:
					InterfaceRequest.PluginOauth(ObveLiaMainActivity.serverInterface, webView.thisInstance, 
							webView.actionParam.bookId,
							webView.actionParam.bookName,
							webView.actionParam.url,
							true, true);
					break;
				}
			} else {
				// With no param, codes not listed below do nothing.
				switch (msg.what) {
				case 1:
					ToastUtil.showToast("已添加到下载中，请到书架下查看", 1000);
					break;
				// Codes 2 and 12 report a purchase: with needGoBack set they record refreshType (1
				// for 2, 2 for 12), clear the flag and step back; otherwise they refresh in place,
				// passing true for 2 and false for 12.
				case 2:
					ToastUtil.showToast("订购成功，已添加到下载中，请到书架下查看", 1000);

					if (webView.needGoBack) {
						CustomWebView.refreshType = 1;
						webView.needGoBack = false;
						webView.GoBack();
					} else {
						webView.Refresh(true,false);
					}
					break;

				case 4:
					ToastUtil.showToast(webView.messageText, 1000);
					// messageText is cleared after use so a later message 4 or 16 cannot show
					// stale text.
					webView.messageText = null;
					break;

				case 3:
					webView.titleView.setTitle(webView.currTitle, 0, 0, false);
					break;

				case 6:
					// tryCount is reset on either recharge result.
					webView.tryCount = 0;
					ToastUtil.showToast("充值成功", 1000);
					break;
				case 7:
					webView.tryCount = 0;
					ToastUtil.showToast("充值失败", 1000);
					break;
				case 20:
					webView.canProcessJS = true;
					break;

				case 18:
					webView.canProcessJS = true;
					break;

				case 19:
					if (webView.delegate != null) {
						webView.delegate.CustomWebViewEvent(webView.thisInstance,2);
					}
					break;

				// 65552 shares this branch with 12 but only 12 acts.
				case 65552:
				case 12:
					if (msg.what == 12) {
						ToastUtil.showToast("订购成功", 1000);

						if (webView.needGoBack) {
							CustomWebView.refreshType = 2;
							webView.needGoBack = false;
							webView.GoBack();
						} else {
							webView.Refresh(false,false);
						}
					}

					break;
				case 10:
					ToastUtil.showToast("修改密码成功", 1000);
					webView.GoBack();
					break;
				case 11:
					ToastUtil.showToast("注册成功，请根据收到的短信提示完成密码设置", 1000);
					webView.GoBack();
					break;

				case 13:
					break;

				case 9:

					ObveLiaMainActivity.currentActivity.onResumeRefresh();

					webView.GoBack();

					break;

				case 14:
					ToastUtil.showToast("登录失败，用户名或密码错误，如果您确定注册或绑定过，请点击找回密码", 1000);
					break;

				case 15:
					Logging.d(CustomWebView.TAG, "页面加载完成");
					// A page that started within the 50 ms delay set showDialog again, so the
					// dialog stays up.
					if (!webView.showDialog) {
						webView.ShowDialog(false, null, true, false, 0, 0);
					}
					break;
				case 16:
					webView.canProcessJS = true;
					webView.ShowDialog(true, webView.messageText, true, true, 0, 0);
					webView.messageText = null;
					break;
				}
			}
			break;
		}
	}
}
