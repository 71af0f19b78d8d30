package com.obvelia;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.iflytek.business.common.serverinterface.InterfaceRequest;
import com.iflytek.business.common.serverinterface.ServerInterface;
import com.iflytek.business.common.serverinterface.ServerInterface.ServerInterfaceDelegate;
import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.business.content.Book;
import com.iflytek.business.content.BookManager;
import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.abstracts.WebViewExHandler;
import com.iflytek.ggread.activity.GuGuBookDetailActivity;
import com.iflytek.ggread.activity.GuGuBookReadActivity;
import com.iflytek.ggread.activity.GuGuErrCorrectActivity;
import com.iflytek.ggread.activity.GuGuLoginActivity;
import com.iflytek.ggread.activity.GuGuPurchaseActivity;
import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.ggread.config.DataCollection;
import com.iflytek.ggread.config.IflytekConfigs;
import com.iflytek.ggread.db.db_manager.HistoryBookManager;
import com.iflytek.ggread.dialog.UpgradeDialog;
import com.iflytek.ggread.interfaces.IJSObject;
import com.iflytek.ggread.interfaces.NetworkStateListener;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.net.NetworkDelegate.NetworkState;
import com.iflytek.ggread.widget.GuGuLoadingDialog;
import com.iflytek.ggread.widget.GuGuLoadingDialog.GuGuOnCancelListener;
import com.iflytek.ggread.widget.GuGuTitleView;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.util.ToastUtil;
import com.iflytek.util.common.FileEngine;
import com.iflytek.util.common.HBase64;
import com.iflytek.util.common.ZipUtils;
import com.iflytek.util.handler.Dispatch;
import com.iflytek.util.log.Logging;
import com.mftxtxs.novel.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import android.support.v4.content.LocalBroadcastManager;
import unnamed.Logger;
import unnamed.ProcessListener;

/**
 * Implements the bridge interface, the server-reply callback, the process callback and the dialog
 * cancel callback, so one instance is passed as the listener to every request it makes.
 */
@SuppressLint("NewApi")
public class CustomWebView extends WebView implements ProcessListener,
		ServerInterfaceDelegate, IJSObject, GuGuOnCancelListener {
	static final String TAG = CustomWebView.class.getSimpleName();
	/**
	 * Handler "what" codes. Several action codes share values with codes that handleMessage
	 * handles by number: PURCHASE_CONTENT is 3 like the title update, and READ_ONLINE is 4 like
	 * ShowMessage. Those cases tell the two apart by whether message.obj is set.
	 */
	private final static int MSG_LOAD_WEB_URL = 0x10000;
	protected static final int MSG_NET_ERROR = 0x10001;
	/**
	 * MSG_GOTO_BOOKREAD and MSG_SHOW_CHAPTERLIST have no case of their own in handleMessage, so
	 * they reach the default branch, which only sets canProcessJS back to true.
	 */
	protected static final int MSG_GOTO_BOOKREAD = 0x10010;
	protected static final int MSG_SHOW_CHAPTERLIST = 0x10017;
	private static final int READ_ONLINE = 0x0004;
	private static final int PURCHASE_CONTENT = 0x0003;
	private static final int PURCHASE_ONLINE = 0x0005;
	private static final int DOWNLOAD_CONTENT = 0x0002;
	private static final int OPEN_BOOKDETAIL = 0x0001;
	private static final int OPEN_NEWPAGE = 0x0006;
	private static final int OPEN_UNFULLPAGE = 0x0009;
	private static final int OPEN_EXTERNALPAGE = 0x000a;
	private static final int DO_REGISTER = 0x0007;
	private static final int DO_PAY = 0x0008;
	private static final int DO_PAY2 = 0x000c;
	private static final int BIND_ACCOUNT = 0x0011;
	/**
	 * Credentials of the last login or registration attempt, shared by every instance. The login
	 * retries, onCancel and register reuse userPassword, and GetUserAccountInfo hands both values
	 * to the page.
	 */
	private static String userAccount = null;
	static String userPassword = null;
	/**
	 * loginInstance is the view showing the login URL (set in setCurrPageUrl), and
	 * registerInstance is the one that started a registration. A successful login reply closes
	 * both when they are other views. hideInstance is closed by the next view that runs
	 * initCustomData.
	 */
	private static CustomWebView loginInstance = null;
	private static CustomWebView registerInstance = null;
	private static CustomWebView hideInstance = null;
	/**
	 * Payment state shared by all views. payType selects the DoLLReadPay branch and is 0 for login
	 * or purchase flows started by other calls. mPayInfo holds a billing ID, a trade number or raw
	 * pay info, and tradeNo holds the parsed trade number. OnDestroy resets payType and tradeNo.
	 */
	static String mPayInfo = null;
	static int payType = 0;
	private static JavaScriptParam payParam = null;
	private static ObveLiaCommonProcess mProcess = null;
	/**
	 * Set by goBackOrRefresh on the view that closes, and read by OnResume of the view that comes
	 * back: 1 forces a reload, 2 allows a cached one.
	 */
	static int refreshType = 0;
	static String tradeNo = null;
	/**
	 * Created once, by the first instance's initCustomData, with that instance's context and
	 * handler. DoLLReadPay case 6 points it at the calling view before each request.
	 */
	private static MMIAP mmIAP = null;
	/**
	 * Partner values are kept across views until OnDestroy finds partnerState 0. OnResume drops
	 * partnerState back to 0 when any of the three values is missing.
	 */
	static String partnerOpenId = null;
	static String partnerParam1 = null;
	static String partnerParam2 = null;
	static int partnerState = 0;
	/**
	 * Set to 1 when a reply in cases 132/133 opens a follow-up page. Because that branch returns
	 * early, the value survives until a 900 reply, which asks the delegate to hide the title
	 * buttons. Every other interfaceNotify call resets it at the end.
	 */
	private int hideTitleButton = 0;
	String successBackUrl = null;
	private static final int SHOW_MESSAGE = 9999;
	/**
	 * The single loading dialog. ShowDialog builds it lazily, and the reference is dropped
	 * whenever the dialog is hidden or cancelled.
	 */
	GuGuLoadingDialog progressDialog;
	/**
	 * Request code used when the price reply starts the purchase screen for a result.
	 */
	public static final int CODE_FROM_CUSTOM_WEBVIEW = 100;
	public static final int CODE_TO_CUSTOM_WEBVIEW = 200;
	private static final int DIALOG_SHOW_TIME = 2000;
	/**
	 * Retry counter shared by the login retries (case 120) and the payment state checks (case 117)
	 * in interfaceNotify. ShowDialog with a positive flag sets it to 1, and that is what enables
	 * the login retries.
	 */
	int tryCount = 0;
	/**
	 * Time of the last SearchBooks call, used to drop repeated calls that come within 500 ms.
	 */
	private long startTime = 0;

	public CustomWebView(Context context) {
		this(context, null);
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Skipped inside a layout editor, which has no app state or server to set up.
		if (!this.isInEditMode())
			initCustomData(context);

	}

	/**
	 * Page options set by the hosting screen. titleView receives page titles unless isExternalPage
	 * is true. isExternalPage also makes Refresh call loadUrl instead of a cached download.
	 */
	public GuGuTitleView titleView = null;
	public boolean openNewPage = true;
	public String pageParam = null;
	public boolean canGoBack = true;
	public boolean isExternalPage = false;
	/**
	 * pageType 1 marks a page whose cached file is deleted on the first OnPause, which then moves
	 * pageType to 2 so the deletion runs once.
	 */
	public int pageType = 0;
	boolean showDialog = false;
	// 让JS不在继续执行，界面进行切换
	boolean canProcessJS = true;
	/**
	 * Set by GobackRefresh from the page. The next OnResume clears it and forces a reload.
	 */
	private boolean gobackRefresh = false;

	CustomWebView thisInstance = null;
	Context context;
	Handler handler;
	/**
	 * actionParam carries request context from a server call to its reply, for example the chapter
	 * for a content reply or the target page for a download. interfaceNotify clears it after each
	 * completed reply, except where a branch returns early to keep it for a follow-up request.
	 */
	int actionType = 0;
	JavaScriptParam actionParam = null;
	/**
	 * True while Refresh reloads the current page, so the 904 branch shows the downloaded file
	 * whatever actionParam says. A 900 reply clears it.
	 */
	boolean isRefresh = false;
	String currTitle = "";
	String messageText = null;
	CustomWebViewDelegate delegate = null;
	/**
	 * Set by subscribe, so a successful order later goes back to the previous page instead of
	 * refreshing this one.
	 */
	boolean needGoBack = false;
	PushService pushservice = null;
	public ServiceConnection sc = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {

		}
	};

	protected long mPageStarted;
	private String currPageUrl;
	private String chapterIndex;
	WebViewExHandler mWebViewHandler;
	NetworkStateListener mNetStateListener;
	private int current_scrollView_offset;

	/**
	 * JS调用传递的参数
	 */
	class JavaScriptParam {
		/**
		 * Field meanings depend on the message. bookName holds the fee for subscribe, the chapter
		 * number in PurchaseChapter2, the page title in OpenExternalPage and the SMS suffix in
		 * register. pageParam holds a chapter ID, a subscribe ID or the registration token.
		 */
		String bookId;
		String bookName;
		String url;
		String subscribeId;
		String pageParam;
		String extra;
		boolean openNewPage;
	}

	/**
	 * Acts on a book parsed from an order or content reply. A file book already on the shelf gets
	 * the new content URL (only if non-empty) and the fee chapter index. The handler then gets
	 * MSG_GOTO_BOOKREAD when needGotoRead is set, DO_PAY2 when the book is free (success toast and
	 * goBackOrRefresh(2)), or 13, which reaches the default branch. Any other book is broadcast as
	 * a download with setUpdate -1. It is followed by DOWNLOAD_CONTENT without a param (toast and
	 * goBackOrRefresh(1)) when free, or by OPEN_BOOKDETAIL (toast only).
	 */
	private void ProcessAction(GuGuBook itemInfo, boolean isFile,
			boolean free, boolean needGotoRead) {
		Logging.d(TAG, "ProcessAction  begin");
		if (itemInfo != null) {
			Logging.d(TAG, "itemInfo = " + itemInfo.toString());
			String cloudPath = itemInfo.getContentURL();
			// 在书架中存在说明已经下过,更新鉴权地址
			if (isFile) {
				GuGuBook tmp = HistoryBookManager.getIntance().getBookById(
						itemInfo.getContentID());

				if (tmp != null) {
					if (cloudPath != null && cloudPath.length() > 0) {
						tmp.setContentURL(cloudPath);
					}
					tmp.setFeeChapterIndex(itemInfo.getFeeChapterIndex());
				}
				Message mes = handler.obtainMessage();
				if (mes != null) {
					if (needGotoRead) {
						mes.what = MSG_GOTO_BOOKREAD;
					} else {
						mes.what = free ? DO_PAY2 : 13;
					}
					handler.sendMessage(mes);
				}

			} else {
				Logging.d(TAG, "AddNewDownload  in");
				Intent startIntent = new Intent(
						"com.iflytek.ggread.ACTION_DOWNLOAD_BOOK");
				startIntent.putExtra("book", itemInfo);
				startIntent.putExtra("setUpdate", -1);
				LocalBroadcastManager.getInstance(context).sendBroadcast(startIntent);
				Logging.d(TAG, "AddNewDownload  out");

				Message mes = handler.obtainMessage();
				if (mes != null) {
					mes.what = free ? DOWNLOAD_CONTENT : OPEN_BOOKDETAIL;
					handler.sendMessage(mes);
				}
			}

		}
	}

	/**
	 * 解析服务器返回的书籍信息
	 */
	private GuGuBook ProcessBookItemInfoData(JSONObject object, boolean isFile) {
		// Returns null for a null object. A missing or non-numeric required field makes the getter
		// or parse throw, so the whole book is discarded.
		if (object == null) {
			return null;
		}
		GuGuBook book = new GuGuBook();
		try {
			book.setContentDescription(object.getString("contentDescription"));
			book.setContentID(object.getString("contentID"));
			book.setContentName(object.getString("contentName"));
			book.setContentTotalLen(Long.parseLong(object.getString("contentSize")));
			book.setContentType(Integer.parseInt(object.getString("contentType")));
			String contentUrl = object.getString("contentUrl");
			book.setContentURL(contentUrl);
			book.setCoverURL(object.getString("coverUrl"));
			book.setDownloadTime(object.getString("downloadTime"));
			book.setWriterDescription(object.getString("writerDescription"));
			book.setWriterName(object.getString("writerName"));
			// File books get item type 2, use the content URL as the file name and start with the
			// bookmark at 0. Online books get type 1.
			if (isFile) {
				book.setItemType(2);
				book.setFileName(contentUrl);
				book.setBookmarkOffset(0);
			} else {
				book.setItemType(1);
			}
		} catch (Exception e) {
			return null;
		}
		String isOver = null;
		// isOver sets the serial flags: absent gives a non-serial book, "1" a finished serial, and
		// any other value an unfinished serial. org.json's getString throws for a missing key, and
		// the inner catch turns that into null.
		try {
			try {
				isOver = object.getString("isOver");
			} catch (Exception e) {
			}
			if (isOver == null) {
				book.setSerial(false);
				return book;
			}
			book.setSerial(true);
			if (isOver.equals("1")) {
				book.setIsFinish(true);
				return book;
			}
			book.setIsFinish(false);
			return book;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Any visible dialog is dismissed first. With showDialog_ false the reference is dropped, so
	 * the next call builds a fresh dialog. A positive flag registers this view as the cancel
	 * callback with a fixed 1000 ms hide timer and sets tryCount to 1, taking precedence over
	 * hidetime. Otherwise a positive hidetime starts that timer with no cancel listener, and zero
	 * leaves the dialog up. For example, register passes flag 1 with 2000, which yields a 1000 ms
	 * timer.
	 */
	final void ShowDialog(boolean showDialog_, String msg, boolean canCancel,
			boolean withoutTitle, int flag, long hidetime) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		if (showDialog_) {
			if (progressDialog == null) {
				progressDialog = new GuGuLoadingDialog(context,
						R.style.AlertDialogStyle);
			}
			if (progressDialog != null) {
				if (flag > 0) {
					progressDialog.setOnCancelCallback(thisInstance);
					progressDialog.startHideTimer(1000L);
					tryCount = 1;
				} else if (hidetime > 0) {
					progressDialog.setOnCancelListener(null);
					progressDialog.startHideTimer(hidetime);
				}
				progressDialog.update(msg, canCancel, withoutTitle, false);
				progressDialog.show();
			}
		} else {
			progressDialog = null;
		}
	}

	/**
	 * When logged in, posts PURCHASE_CONTENT with the book and subscribe IDs. handleMessage's case
	 * 3 sees the param and calls subscribe for a non-online order. A logged-out user goes to
	 * cancelAndRedownload instead.
	 */
	private void PurchaseContent2(String bookId, String subscribeId,
			String subChapterId) {
		if (SystemInfo.isLogin()) {// 已经登陆
			JavaScriptParam jsParam = new JavaScriptParam();
			if (jsParam != null) {
				jsParam.bookId = bookId;
				jsParam.subscribeId = subscribeId;
				Message mes = handler.obtainMessage();
				if (mes != null) {
					canProcessJS = false;
					mes.what = PURCHASE_CONTENT;
					mes.obj = jsParam;
					handler.sendMessage(mes);
				}
			}
		} else {
			ObveLiaMainActivity.cancelAndRedownload();
		}
	}

	/**
	 * Only the string "1" counts as free. A free book posts READ_ONLINE, whose case 4 with a param
	 * only sets canProcessJS back to true. A paid book posts PURCHASE_ONLINE, which calls
	 * subscribe with online set. A user who is neither logged in nor reading a free book goes to
	 * cancelAndRedownload.
	 */
	private void ReadOnline2(String bookId, String free) {
		if (SystemInfo.isLogin() || (free != null && free.equals("1"))) {// 已经登陆
			// 或者是免费的
			JavaScriptParam jsParam = new JavaScriptParam();
			if (jsParam != null) {
				jsParam.bookId = bookId;
				Message mes = handler.obtainMessage();
				if (mes != null) {
					canProcessJS = false;
					if (free != null && free.equals("1")) {
						mes.what = READ_ONLINE;
					} else {
						mes.what = PURCHASE_ONLINE;
					}
					mes.obj = jsParam;
					handler.sendMessage(mes);
				}
			}
		} else {
			ObveLiaMainActivity.cancelAndRedownload();
		}
	}

	/**
	 * Posts code 5 (PURCHASE_ONLINE) with no login check. The subscribe ID goes in pageParam, the
	 * chapter number in bookName and the price URL in url; subscribe then parses bookName as the
	 * fee.
	 */
	private void PurchaseChapter2(String bookId, String subscribeId,
			String subChapterId, String url) {
		JavaScriptParam jsParam = new JavaScriptParam();
		jsParam.bookId = bookId;
		jsParam.pageParam = subscribeId;
		jsParam.bookName = subChapterId;
		jsParam.url = url;

		Message mes = handler.obtainMessage();
		if (mes != null) {
			canProcessJS = false;
			mes.what = 5;
			mes.obj = jsParam;
			handler.sendMessage(mes);
		}
	}

	private void cacheBook(Book book) {
		if (book != null) {
			BookManager.getInstance().setCacheBook(book);
		}
	}

	public static String getUserAccount() {
		return userAccount;
	}

	/**
	 * 打开书籍阅读页
	 */
	private void openBookReadPage(String contentId, String chapterIndex,
			boolean playListen, int bookSource) {
		GuGuBookReadActivity.resetParam(true);
		if (!playListen) {
			DataCollection.collectClickEvent("EVENT_BOOKDETAIL_START_READBOOK", contentId);
		} else {
			DataCollection.collectClickEvent("EVENT_BOOKDETAIL_START_LISTENBOOK", contentId);
		}
		// A chapter past IflytekConfigs.read_chapter, while downloadSwitch[2] is on, shows the
		// download dialog instead of the reader. With read_chapter 30, index "31" gets the dialog
		// and "30" opens chapter 30. A non-numeric index throws NumberFormatException to the
		// caller.
		if (chapterIndex != null && IflytekConfigs.downloadSwitch[2]
				&& Integer.parseInt(chapterIndex) > IflytekConfigs.read_chapter) {
			UpgradeDialog.showDownLoadDialog(context, "\u63d0\u793a",
					IflytekConfigs.UP_30_CONTENT, IflytekConfigs.CANCLE_TEXT, 1, 1, 2);
		} else if (chapterIndex == null) {
			GuGuBookReadActivity.start(context, contentId, playListen, bookSource);
		} else {
			GuGuBookReadActivity.start(context, contentId,
					Integer.parseInt(chapterIndex), playListen, bookSource);
		}
	}

	/*
	 * 登录界面的处理
	 */
	@Override
	@JavascriptInterface
	public void DoLLReadLogin(String account, String pass) {
		// Credentials are stored before posting, so the runnable, the login retries in
		// interfaceNotify and GetUserAccountInfo all see them. canProcessJS stays false only until
		// the handler runs the login request.
		if (canProcessJS) {
			SystemInfo.pluginUserType = null;
			userAccount = account;
			userPassword = pass;

			canProcessJS = false;
			handler.post(new Runnable() {
				@Override
				public void run() {
					canProcessJS = true;
					InterfaceRequest.PluginLogin(ObveLiaMainActivity.serverInterface,
							thisInstance, userAccount, userPassword, true, true, false);
				}
			});
		}

	}

	@Override
	@JavascriptInterface
	public void ReadOnline(String bookId, String free) {
		Logging.d(TAG, "ReadOnline contentID = " + bookId);
		FlowerCollector.onEvent(context, "EVENT_BOOKDETAIL_START_READBOOK");
		// bookSource 0 is passed for these calls, while the methods whose names contain MiGu pass
		// 1.
		openBookReadPage(bookId, null, false, 0);
	}

	@Override
	@JavascriptInterface
	public void ReadChapter(String bookId, String chapterId, String url) {
		Logging.d(TAG, "ReadChapter contentID = " + bookId + ", chapterID = " + chapterId);
	}

	@Override
	@JavascriptInterface
	public void ReadChapter2(String bookId, String subscribeId,
			String subChapterId, String url) {
		Logging.d(TAG, "ReadChapter2 chapterID= " + subscribeId + ",chapterIndex = " + subChapterId);
		// The fee check uses the fee chapter index of the book cached in BookManager, or null when
		// none is cached. Paid chapters still open for a logged-in user. A logged-out user is sent
		// to login with a toast, which needs context to be an Activity.
		Book book = BookManager.getInstance().getCacheBook();
		String feeIndex = null;
		if (book != null) {
			feeIndex = book.getFeeChapterIndex();
		}
		if (BookManager.getInstance().isChapterFree(
				Integer.parseInt(subChapterId), feeIndex)) {
			openBookReadPage(bookId, subChapterId, false, 0);
		} else {
			if (!SystemInfo.isLogin()) {
				GuGuLoginActivity.start((Activity) context);
				ToastUtil.showToast(R.string.catalog_login_first);
			} else {
				openBookReadPage(bookId, subChapterId, false, 0);
			}
		}
	}

	@Override
	@JavascriptInterface
	public void ReadMiGuChapter(String bookId, String chapterIndex) {
		// Same fee check as ReadChapter2, but the reader opens with bookSource 1.
		Book book = BookManager.getInstance().getCacheBook();
		String feeIndex = null;
		if (book != null) {
			feeIndex = book.getFeeChapterIndex();
		}
		if (BookManager.getInstance().isChapterFree(
				Integer.parseInt(chapterIndex), feeIndex)) {
			openBookReadPage(bookId, chapterIndex, false, 1);
		} else {
			if (!SystemInfo.isLogin()) {
				GuGuLoginActivity.start((Activity) context);
				ToastUtil.showToast(R.string.catalog_login_first);
			} else {
				openBookReadPage(bookId, chapterIndex, false, 1);
			}
		}
	}

	@Override
	@JavascriptInterface
	public void readMiGuBook(String bookId, String chapterIndex) {
		Logging.d(TAG, "readMiGuBook bookId = " + bookId);
		FlowerCollector.onEvent(context, "EVENT_BOOKDETAIL_START_READBOOK");
		openBookReadPage(bookId, chapterIndex, false, 1);
	}

	@Override
	@JavascriptInterface
	public void OnStartPlay(String bookId, String unused) {
		FlowerCollector.onEvent(context, "EVENT_BOOKDETAIL_START_LISTENBOOK");
		openBookReadPage(bookId, null, true, 0);
	}

	@Override
	@JavascriptInterface
	public void OnStartPlayByMigu(String bookId, String unused) {
		FlowerCollector.onEvent(context, "EVENT_BOOKDETAIL_START_LISTENBOOK");
		openBookReadPage(bookId, null, true, 1);
	}

	@Override
	@JavascriptInterface
	public void DoLLReadPay(String payType_, String msgType) {
		// Ignored while another action is queued or when either argument is null. payType_ must be
		// numeric, or parseInt throws out of the bridge call. The parsed value stays in the static
		// payType for OnResume, onCancel and subscribe.
		if (!canProcessJS)
			return;

		if (payType_ == null || msgType == null)
			return;

		payType = Integer.parseInt(payType_);
		tradeNo = null;
		switch (payType) {
		// State 1 reads online when there is no chapter ID, or buys the chapter with its price
		// URL. State 2 buys the whole content, with purchaseType as the subscribe ID. getString
		// throws on any missing key, so JSON without chapterId is only logged.
		case 1:
			try {
				JSONObject object = new JSONObject(msgType);
				String id = object.getString("state");
				if (id != null) {
					String bookid = object.getString("bookid");
					String subid = object.getString("chapterId");
					String chapterNum = object.getString("chapterNum");

					int type = Integer.parseInt(id);
					if (type == 1) {
						if (subid == null || subid.length() <= 0) {
							ReadOnline2(bookid, "0");
						} else {
							String priceUrl = object.getString("price");
							PurchaseChapter2(bookid, subid, chapterNum,
									priceUrl);
						}
					} else if (type == 2) {
						PurchaseContent2(bookid,
								object.getString("purchaseType"), subid);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Case 2 keeps the order in payParam: state in extra, purchaseType in subscribeId,
		// chapterId in pageParam, chapterNum in bookName and price in url. Case 4 keeps
		// success_back_url. Both then read the trade number from info.
		case 2:
		case 4:
			successBackUrl = null;
			try {
				JSONObject object = new JSONObject(msgType);
				String url = object.getString("info");
				if (payType == 2) {
					String id = object.getString("state");
					if (id != null) {
						String bookid = object.getString("bookid");
						// payParam 为支付入口
						payParam = new JavaScriptParam();
						if (payParam != null) {
							payParam.bookId = bookid;
							payParam.extra = id;
							payParam.subscribeId = object
									.getString("purchaseType");
							payParam.pageParam = object.getString("chapterId");
							payParam.bookName = object
									.getString("chapterNum");
							payParam.url = object.getString("price");
						}
					}
				} else {
					try {
						successBackUrl = object.getString("success_back_url");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// 获取到交易号
				if (url != null) {
					// The number follows out_trade_no= inside double quotes. The skip includes the
					// opening quote and the end is the next quote, so info
					// a=1&out_trade_no="T42"&b=2 gives T42.
					int index = url.indexOf("out_trade_no=");
					if (index != -1) {
						index += "out_trade_no=\"".length();
						int index2 = url.indexOf('\"', index);
						tradeNo = url.substring(index, index2);
					}
				}
			} catch (Exception e) {
			}
			break;
		case 3:
			// Case 3 only stores the raw argument as mPayInfo.
			CustomWebView.mPayInfo = msgType;
			break;
		case 5:
			try {
				JSONObject object = new JSONObject(msgType);
				String payinfo = object.getString("info");
				// 获取订单号
				int index = payinfo.indexOf("tradeNo=");
				if (index != -1) {
					index += "tradeNo=".length();
					int index2 = payinfo.indexOf("&", index);
					if (index2 == -1) {
						index2 = payinfo.length();
					}
					mPayInfo = payinfo.substring(index, index2);
					if (mPayInfo != null) {
						JavaScriptParam info = new JavaScriptParam();
						if (info != null) {
							info.bookId = payinfo;

							Message mes = handler.obtainMessage();
							if (mes != null) {
								canProcessJS = false;
								mes.what = 8;
								mes.obj = info;
								handler.sendMessage(mes);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 6:
			successBackUrl = null;
			// Case 6 hands billingId and tradeNo to the shared MMIAP object after pointing it at
			// this view's context and handler. Without that object both values are cleared.
			try {
				JSONObject object = new JSONObject(msgType);
				tradeNo = object.getString("tradeNo");
				mPayInfo = object.getString("billingId");
				try {
					successBackUrl = object.getString("success_back_url");
				} catch (Exception e) {
				}
				if (mmIAP != null) {
					mmIAP.setContextAndHandler(context, handler);
					mmIAP.sendRequest(mPayInfo, 1, tradeNo);
				} else {
					tradeNo = null;
					mPayInfo = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	@JavascriptInterface
	public String GetUserAccountInfo() {
		// JSON is built by concatenation, so a null account appears as the text null. The password
		// is returned only while the current page is the login URL; elsewhere the result looks
		// like {"UserAccount":"abc","UserPassword":""}.
		boolean onLoginPage = currPageUrl != null
				&& currPageUrl.equals(VersionInfo.getLoginUrl());
		String ret = "{\"UserAccount\":\"" + userAccount
				+ "\",\"UserPassword\":\""
				+ (onLoginPage ? userPassword : "") + "\"}";
		return ret;
	}

	@Override
	@JavascriptInterface
	public String LLReadGetPageParam() {
		return pageParam;
	}

	@Override
	@JavascriptInterface
	public void DoLLReadRegister(String pageToken, String account, String pwd,
			String bookId, String refUrl, String imsi) {
		if (!canProcessJS)
			return;
		SystemInfo.pluginUserType = null;
		userAccount = account;
		userPassword = pwd;

		// payType 0 makes onCancel retry the login when the registration dialog is cancelled.
		payType = 0;
		// An empty account posts DO_REGISTER, and register sends the SMS to bookId with token
		// pageParam, prefix refUrl and suffix imsi. With fee type 0, code 8 is posted without a
		// param, which only sets canProcessJS back to true. Otherwise this view becomes
		// registerInstance, so a later successful login closes it.
		if (userAccount == null || userAccount.length() == 0) {
			JavaScriptParam p = new JavaScriptParam();
			p.bookId = bookId;
			p.pageParam = pageToken;
			p.url = refUrl;
			p.bookName = imsi;

			Message mes = handler.obtainMessage();
			if (mes != null) {
				canProcessJS = false;
				mes.what = 7;
				mes.obj = p;
				handler.sendMessage(mes);
			}
		} else if (SystemInfo.pluginSupportFeeType == 0) {
			Message mes = handler.obtainMessage();
			if (mes != null) {
				canProcessJS = false;
				mes.what = 8;
				handler.sendMessage(mes);
			}
		} else {
			registerInstance = this;
		}
	}

	@Override
	@JavascriptInterface
	public void DoLLReadCharge(String bookType, String url) {
	}

	@Override
	@JavascriptInterface
	public void BindAccount(String bookId, String bookName, String url) {
		// Posts BIND_ACCOUNT, whose handler starts the request through PluginOauth with the book
		// ID, name and URL.
		if (canProcessJS) {
			JavaScriptParam p = new JavaScriptParam();
			if (p != null) {
				p.bookId = bookId;
				p.bookName = bookName;
				p.url = url;

				Message mes = handler.obtainMessage();
				if (mes != null) {
					canProcessJS = false;
					mes.what = BIND_ACCOUNT;
					mes.obj = p;
					handler.sendMessage(mes);
				}
			}
		}
	}

	@Override
	@JavascriptInterface
	public void DownloadContent(String bookId, String free) {
		// Paid content needs a login. Otherwise DOWNLOAD_CONTENT with a param starts
		// PluginDownloadContent on a new ServerInterface; the same code without a param is the
		// post-order toast path.
		if (canProcessJS) {
			GuGuBookReadActivity.resetParam(true);
			if (!SystemInfo.isLogin() && (free == null || !free.equals("1"))) {
				ObveLiaMainActivity.cancelAndRedownload();
			} else {
				JavaScriptParam p = new JavaScriptParam();
				p.bookId = bookId;

				Message mes = handler.obtainMessage();
				if (mes != null) {
					canProcessJS = false;
					mes.what = DOWNLOAD_CONTENT;
					mes.obj = p;
					handler.sendMessage(mes);
				}
			}
		}
	}

	@Override
	@JavascriptInterface
	public void ShowChapterList(String contentId) {
		Logging.d(TAG, "contentId = " + contentId);
		openCatalogPage(contentId);
	}

	@Override
	@JavascriptInterface
	public void showMiGuCatalog(String contentId) {
		openMiGuCatalogPage(contentId);
	}

	/**
	 * 调用我们自己的书籍阅读页
	 */
	private void openCatalogPage(String contentId) {

		// Opens the reader on its catalog through ISVIEW_CATALOG. openMiGuCatalogPage differs only
		// by passing bookSource 1.
		GuGuBookReadActivity.resetParam(true);
		Intent intent = new Intent(context, GuGuBookReadActivity.class);
		intent.putExtra("contentID", contentId);
		intent.putExtra("ISVIEW_CATALOG", true);
		intent.setAction(Intent.ACTION_VIEW);
		context.startActivity(intent);
	}

	/**
	 * 调用咪咕专用书籍目录页
	 */
	private void openMiGuCatalogPage(String contentId) {

		GuGuBookReadActivity.resetParam(true);
		Intent intent = new Intent(context, GuGuBookReadActivity.class);
		intent.putExtra("contentID", contentId);
		intent.putExtra("ISVIEW_CATALOG", true);
		intent.putExtra("bookSource", 1);
		intent.setAction(Intent.ACTION_VIEW);
		context.startActivity(intent);
	}

	/**
	 * 调用我们自己的书籍详情页
	 */
	private void openWebPageBrowser(String type, String url, String pageparam) {
		// Every page link opens in a new GuGuBookDetailActivity. TYPE is added only when given,
		// and openNewPage is passed as the string "true".
		Intent intent = new Intent(context, GuGuBookDetailActivity.class);
		if (type != null)
			intent.putExtra("TYPE", type);
		intent.putExtra("contenturl", url);
		intent.putExtra("openNewPage", "true");
		intent.putExtra("pageparam", pageparam);
		intent.setAction(Intent.ACTION_VIEW);
		context.startActivity(intent);
	}

	@Override
	@JavascriptInterface
	public void DoScrollEvent(String str) {
		// DoScrollEvent 查询webview 是否可以滚动
		// right now , just do nothing but log it
		String webViewCanScroll = str;
		Logger.log("DoScrollEvent -----webViewCanScroll----   "
				+ webViewCanScroll);
	}

	@Override
	@JavascriptInterface
	public void ShowMessage(String message) {
		// The text goes through the messageText field, not message.obj, because case 4 treats a
		// non-null obj as the READ_ONLINE code.
		if (message != null) {
			Message mes = handler.obtainMessage();
			if (mes != null) {
				mes.what = 4;
				messageText = message;
				handler.sendMessage(mes);
			}
		}
	}

	@Override
	@JavascriptInterface
	public void GoBack() {
		// Closing is left to the delegate set by SetDelegate; with none set the call does nothing.
		if (delegate != null) {
			delegate.CustomWebViewEvent(thisInstance, CustomWebViewEvent_GoBack);
		}
	}

	@Override
	@JavascriptInterface
	public void HidePrevPage() {
		// The next CustomWebView to run initCustomData calls GoBack on this view and clears the
		// reference.
		hideInstance = this;
	}

	@Override
	@JavascriptInterface
	public void SetPageTitle(String pageTitle) {
		// The title goes through currTitle with code 3 and no obj, because code 3 with an obj
		// means PURCHASE_CONTENT. External pages keep their own title.
		if (isExternalPage == false && titleView != null) {
			if (pageTitle != null) {
				Message mes = handler.obtainMessage();
				if (mes != null) {
					mes.what = 3;
					currTitle = pageTitle;
					handler.sendMessage(mes);
				}
			}
		}
	}

	@Override
	@JavascriptInterface
	public void SetCanGoBack(String value) {
		// Any value except "0", including null, allows going back.
		if (value != null && value.equals("0")) {
			canGoBack = false;
		} else {
			canGoBack = true;
		}
	}

	@Override
	@JavascriptInterface
	public void MoreComments(String url) {
		openWebPageBrowser("MORE_COMMENT", url, "");
	}

	@Override
	@JavascriptInterface
	public void OpenTarget(String targetType, String targetID, String targetUrl) {
		Logging.d(TAG, "OpenTarget : targetType = " + targetType
				+ ", targetID= " + targetID + ", targetUrl=" + targetUrl);
		openWebPageBrowser("BOOKDETAIL", targetUrl, targetID);
	}

	@Override
	@JavascriptInterface
	public void OpenMore(String targetType, String targetID, String targetUrl) {
		Logging.d(TAG, "OpenMore : targetType = " + targetType
				+ ", targetID= " + targetID + ", targetUrl=" + targetUrl);
		openWebPageBrowser("MORE_BOOKS", targetUrl, targetID);
	}

	@Override
	@JavascriptInterface
	public void OpenExternalPage(String pageUrl, String pageTitle,
			String pageParam) {
		Logging.d(TAG, "OpenExternalPage : pageUrl = " + pageUrl
				+ ", pageTitle= " + pageTitle + ", pageParam=" + pageParam);
		// The OPEN_EXTERNALPAGE handler opens the URL through openWebPageBrowser with pageParam,
		// and does nothing without a URL.
		if (canProcessJS) {
			JavaScriptParam p = new JavaScriptParam();
			if (p != null) {
				p.url = pageUrl;
				p.bookName = pageTitle;
				p.pageParam = pageParam;

				Message mes = handler.obtainMessage();
				if (mes != null) {
					canProcessJS = false;
					mes.what = OPEN_EXTERNALPAGE;
					mes.obj = p;
					handler.sendMessage(mes);
				}
			}
		}
	}

	@Override
	@JavascriptInterface
	public void LLReadOpenNewPage(String str, String pageUrl, String str2) {
		openWebPageBrowser(null, pageUrl, "");
	}

	@Override
	@JavascriptInterface
	public void LLReadOpenUnFullPage(String bookId, String bookName,
			String subscribeId, String extra, String url, String pageParam) {
		// Posts code 9, whose handler stores the param in actionParam and downloads the URL with
		// request ID 904. The 904 reply then shows the file in this view, because openNewPage in a
		// new param is false.
		if (canProcessJS) {
			JavaScriptParam p = new JavaScriptParam();
			if (p != null) {
				p.url = url;
				p.pageParam = pageParam;
				p.bookId = bookId;
				p.bookName = bookName;
				p.subscribeId = subscribeId;
				p.extra = extra;

				Message mes = handler.obtainMessage();
				if (mes != null) {
					canProcessJS = false;
					mes.what = 9;
					mes.obj = p;
					handler.sendMessage(mes);
				}
			}
		}
	}

	@Override
	@JavascriptInterface
	public void LLReadResetPage(String str, String pageUrl) {
		openWebPageBrowser(null, pageUrl, "");
	}

	@Override
	@JavascriptInterface
	public void PurchaseContent(String bookId, String subscribeId,
			String subChapterId) {
		if (canProcessJS) {
			// payType 0 makes subscribe send pay type "1" and makes onCancel retry the login.
			GuGuBookReadActivity.resetParam(true);
			payType = 0;
			PurchaseContent2(bookId, subscribeId, subChapterId);
		}
	}

	@Override
	@JavascriptInterface
	public void PurchaseChapter(String bookId, String subscribeId,
			String subChapterId, String url) {
		if (canProcessJS) {
			payType = 0;
			PurchaseChapter2(bookId, subscribeId, subChapterId, url);
		}
	}

	@Override
	@JavascriptInterface
	public void LLReadSetGlobalPageParam(String param) {
		// Saved through SystemInfo.SaveGlobalParams so that every page reads the same value back
		// through LLReadGetGlobalPageParam.
		ConstantConfigs.webPageGlobalParam = param;
		SystemInfo.SaveGlobalParams(context);
	}

	@Override
	@JavascriptInterface
	public String LLReadGetGlobalPageParam() {
		return ConstantConfigs.webPageGlobalParam;
	}

	@Override
	@JavascriptInterface
	public void OpenBookDetail(String contenttID, String contentName,
			String contenturl) {
		// 跳转到单独的bookitem页面
		Logging.d(TAG, "OpenBookDetail : contentID = " + contenttID
				+ ", contentName= " + contentName + ", contentUrl="
				+ contenturl);
		openWebPageBrowser("BOOKDETAIL", contenturl, contenttID);
	}

	public static final int CustomWebViewEvent_GoBack = 0x0001;
	public static final int CustomWebViewEvent_HideTitleButton = 0x0002;

	/**
	 * Receives CustomWebViewEvent_GoBack and CustomWebViewEvent_HideTitleButton; the host decides
	 * how to close the page or hide its title buttons.
	 */
	public interface CustomWebViewDelegate {
		void CustomWebViewEvent(CustomWebView view, int eventType);
	}

	/**
	 * Hides the dialog of the shared process's server interface. On success it posts 11 for
	 * service 1 (toast and GoBack) and 9 for any other service, which without a param only sets
	 * canProcessJS back to true. actionParam is cleared in every case.
	 */
	@Override
	public void ProcessNotify(ObveLiaCommonProcess process,
			int serviceIndex, int errorId) {
		if (mProcess != null) {
			ServerInterface serverInterface = mProcess.getServerInterface();
			if (serverInterface != null) {
				serverInterface.hideDialog();
			}
		}

		if (errorId == 0) {
			Message mes = handler.obtainMessage();

			if (mes != null) {
				switch (serviceIndex) {
				case 1:
					mes.what = 11;
					break;
				default:
					mes.what = 9;
					break;
				}
				handler.sendMessage(mes);
			}
		}
		actionParam = null;
	}

	/**
	 * Handles replies to requests that name this view as delegate. ERROR clears the action, closes
	 * the dialog through MSG_NET_ERROR and, for ID 900, shows the bundled error page. COMPLETE
	 * with resultCode 0 decodes the body as UTF-8 and branches on interfaceID. After any result,
	 * 900 clears isRefresh, 904 closes the dialog and hideTitleButton is reset, unless a branch
	 * returned early.
	 */
	@Override
	public void interfaceNotify(ServerInterface interfaceRequest,
			NetworkState result, int resultCode, int interfaceID,
			byte[] responseData, int interfaceResponseDataLen,
			String tmpfile, Header[] interfaceResponseHeaders) {
		boolean resultChanged = false;
		switch (result) {
		case ERROR: {
			resultChanged = true;
			actionParam = null;
			handler.sendEmptyMessage(MSG_NET_ERROR);
			if (interfaceID == 900 && mNetStateListener != null) {
				Dispatch.getInstance().postDelayedByUIThread(new Runnable() {

					@Override
					public void run() {
						loadUrl("file:///android_asset/neterror.html");
						mNetStateListener.onErrConnection(0);
					}
				}, 0L);
			}
			break;
		}
		case COMPLETE:
			if (resultCode == 0) {
				// A failed request is still followed by COMPLETE, with no data: only a reply hides
				// the error view again.
				if (mNetStateListener != null && responseData != null) {
					Dispatch.getInstance().postDelayedByUIThread(new Runnable() {

						@Override
						public void run() {
							mNetStateListener.onOkConnection();

						}
					}, 0L);

				}
				String str = null;
				// str stays null for an empty body, so every branch below checks it before
				// parsing.
				if (responseData != null
						&& interfaceResponseDataLen > 0) {
					resultChanged = true;

					try {
						str = new String(responseData, "UTF-8");
					} catch (Exception e) {
					}
				}

				switch (interfaceID) {
				case 103:
				case 104:
				case 111:
				case 112:
					if (str != null) {
						try {
							// 111 and 112 are file orders, and 104 and 112 are free. ProcessAction
							// uses these flags to choose between updating the shelf book and
							// broadcasting a download.
							boolean isFile = interfaceID == 111 || interfaceID == 112;
							JSONObject object = new JSONObject(str);
							String servOrderSeq = null;
							String payUrl = null;
							String name = null;
							String contentId = null;
							String chapterId = null;
							String chapterNum = null;
							JSONObject data = object.getJSONObject("data");
							GuGuBook book;
							if (data != null) {
								book = ProcessBookItemInfoData(data.getJSONObject("download"), isFile);
								// A pay section with servOrderSeq starts requestSubscription. The
								// content, name and chapter fields are read only when the pay url
								// is null.
								JSONObject pay = data.getJSONObject("pay");
								if (pay != null) {
									servOrderSeq = pay.getString("servOrderSeq");
									payUrl = pay.getString("url");
									if (payUrl == null) {
										contentId = pay.getString("contentId");
										name = pay.getString("name");
										chapterId = pay.getString("chapterId");
										chapterNum = pay.getString("chapterNum");
									}
								}
							} else {
								book = null;
							}
							long status = object.getLong("status");
							// Status 1000 or 1011 counts as success. Any other status, or a null
							// book, only marks the result as changed.
							if (book != null && (status == 1000L || status == 1011L)) {
								if (ObveLiaMainActivity.paymentProcess != null && servOrderSeq != null) {
									ObveLiaMainActivity.paymentProcess.requestSubscription(servOrderSeq,
											payUrl, name, contentId, chapterId, chapterNum, false, true);
								}
								if (GuGuBookReadActivity.showFeePage == 1) {
									GuGuBookReadActivity.showFeePage = 2;
								}
								// Case 145 sets orderState to 1 before opening the purchase
								// screen, so a successful order there closes this page instead of
								// acting on the book.
								if (GuGuBookReadActivity.orderState == 1) {
									GuGuBookReadActivity.orderState = 2;
									GoBack();
									break;
								}
								ProcessAction(book, isFile,
										interfaceID == 104 || interfaceID == 112, false);
								break;
							}
							resultChanged = true;
						} catch (Exception e) {
							resultChanged = true;
							Logger.logException(e);
						}
					}
					break;
				case 116: {
					// Recharge reply. On status 1000 the payment state is checked after a 3 s
					// pause that blocks the calling thread. Otherwise code 7 without a param shows
					// the failure toast and resets tryCount.
					int result2 = -1;
					if (str != null) {
						try {
							if (new JSONObject(str).getLong("status") == 1000L) {
								result2 = 1;
							}
						} catch (Exception e) {
						}
					}
					if (result2 == 1) {
						tryCount = 0;
						SystemClock.sleep(3000);
						InterfaceRequest.PluginSZFCheckState(
								ObveLiaMainActivity.serverInterface, thisInstance,
								mPayInfo, true, false);
						break;
					}
					Message message = handler.obtainMessage();
					message.what = 7;
					handler.sendMessage(message);
				}
					break;
				case 117: {
					int result2 = -1;
					// State-check reply. Success with success_back_url downloads that page and
					// returns early, so actionParam survives for the download. Success without it
					// posts code 6, the success toast.
					successBackUrl = null;

					if (str != null) {
						try {
							JSONObject object = new JSONObject(str);
							long status = object.getLong("status");
							if (status == 1000L) {
								JSONObject info = object.getJSONObject("data");
								if (info != null) {
									successBackUrl = info
											.getString("success_back_url");
								}
								result2 = 1;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					if (result2 == 1) {
						if (successBackUrl != null) {
							actionParam = new JavaScriptParam();
							actionParam.url = successBackUrl;
							Logging.d(TAG,
									"PluginDownloadFile after Request_PluginSZFCheckState ");
							InterfaceRequest.pluginDownloadFile(interfaceRequest,
									this, 0, successBackUrl, null,
									ConstantConfigs.pageCachePath, ".cache",
									true, false, false);
							return;
						}
						Message message = handler.obtainMessage();
						message.what = 6;
						handler.sendMessage(message);
						break;
					}

					// 查询失败时重试
					if (result2 != 0 && tryCount++ < 10) {
						SystemClock.sleep(3000);
						InterfaceRequest.PluginSZFCheckState(interfaceRequest,
								this, mPayInfo, true, false);
						break;
					}

					Message message = handler.obtainMessage();
					message.what = 7;
					handler.sendMessage(message);
				}
					break;
				case 120: {
					// Login reply. userid and token are stored whenever present, and useraccount
					// only when no account is known yet.
					int result_ = 0;// login
					if (str != null) {
						try {
							JSONObject object = new JSONObject(str);
							long status = object.getLong("status");
							JSONObject data = object.getJSONObject("data");
							// 保存userlid和token信息
							if (data != null) {
								try {
									SystemInfo.pluginUserlID = data
											.getString("userid");
									Logging.i(TAG, SystemInfo.pluginUserlID);
									SystemInfo.pluginToken = data
											.getString("token");
									if (SystemInfo.userAccount == null
											|| SystemInfo.userAccount.length() == 0)
										SystemInfo.userAccount = data
												.getString("useraccount");
								} catch (Exception e4) {
								}
							}

							// 0x3e8 is 1000, the same success status used elsewhere. On success
							// the account is saved as msisdn, the refresh target reloads, and the
							// other login or register views and this one go back.
							if (status == 0x3e8) {
								result_ = 1;

								if (SystemInfo.userAccount != null
										&& SystemInfo.userAccount.length() > 0) {
									SystemInfo.msisdn = SystemInfo.userAccount;
									SystemInfo.saveUserInfo(context);
								}
								if (ObveLiaMainActivity.refreshTarget != null) {
									ObveLiaMainActivity.refreshTarget
											.sendRefreshMessage();
								}

								if (loginInstance != null
										&& loginInstance != thisInstance) {
									loginInstance.GoBack();
								}
								if (registerInstance != null
										&& registerInstance != thisInstance) {
									registerInstance.GoBack();
								}

								GoBack();
							}
						} catch (Exception e) {

						}
					}

					// Retries happen only when a dialog flag set tryCount. It counts up from 1,
					// and each retry runs after 2 s with an empty account for tryCount 2 to 7, six
					// retries in all. At 8 it resets and posts 14, the login-failed toast. Without
					// a flag the toast is immediate.
					if (result_ == 0) {
						if (tryCount > 0) {
							if (++tryCount < 8) {
								SystemClock.sleep(2000);
								InterfaceRequest.PluginLogin(
										ObveLiaMainActivity.serverInterface, thisInstance, "",
										userPassword, true, true, false);
							} else {

								tryCount = 0;

								Message mes = handler.obtainMessage();
								mes.what = 14;
								handler.sendMessage(mes);
							}
						} else {
							Message mes = handler.obtainMessage();
							mes.what = 14;
							handler.sendMessage(mes);
						}
					}
				}
					break;
				case 125:
				case 126:
					if (str != null) {
						try {
							// Same as the order reply, but ProcessAction always treats the book as
							// free, and 126 marks it as a file.
							boolean isFile = interfaceID == 126;
							JSONObject object = new JSONObject(str);
							GuGuBook book = null;
							JSONObject data = object.getJSONObject("data");
							if (data != null) {
								book = ProcessBookItemInfoData(data.getJSONObject("download"), isFile);
							}
							long status = object.getLong("status");
							if (book != null && (status == 1000L || status == 1011L)) {
								try {
									if (GuGuBookReadActivity.orderState == 1) {
										GuGuBookReadActivity.orderState = 2;
										GoBack();
										break;
									}
									ProcessAction(book, isFile, true, false);
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							}
							resultChanged = true;
						} catch (Exception e) {
							resultChanged = true;
							Logger.logException(e);
						}
					}
					break;
				case 127:
					if (str != null) {
						try {
							// Success posts code 6, the success toast path with no param.
							long status = new JSONObject(str).getLong("status");
							if (status != 1000L && status != 1011L) {
								resultChanged = true;
								break;
							}
							Message message = handler.obtainMessage();
							message.what = 6;
							handler.sendMessage(message);
						} catch (Exception e) {
							resultChanged = true;
							Logger.logException(e);
						}
					}
					break;
				case 129:
				case 138:
					// Chapter content reply. On failure the bridge is re-enabled and the dialog
					// hidden on the UI thread.
					if (str != null) {
						try {
							JSONObject object = new JSONObject(str);
							long status = object.getLong("status");
							if (status != 1000L && status != 1011L) {
								Dispatch.getInstance().postDelayedByUIThread(new Runnable() {

									@Override
									public void run() {
										canProcessJS = true;
										ShowDialog(false, null, true, true, 0, 0L);
									}
								}, 0L);
								break;
							}
							// The content folder is deleted and recreated each time, so it only
							// ever holds the latest reply.
							String contentPath = context.getFilesDir().getAbsolutePath() + "/contentonline";
							File contentDir = new File(contentPath);
							FileEngine.delDir(contentDir);
							contentDir.mkdir();
							try {
								String catalog = object.getString("catalog");
								String metaPath = contentPath + "/META-INF";
								new File(metaPath).mkdir();
								FileOutputStream stream = new FileOutputStream(metaPath + "/book.ncx");
								// ISO-8859-1 maps each char from 0 to 255 to one byte, so the
								// catalog and the zipped chapter strings are written back as raw
								// bytes.
								stream.write(catalog.getBytes("ISO-8859-1"));
								stream.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								String chapter = object.getString("chapter");
								String oebpsPath = contentPath + "/OEBPS";
								new File(oebpsPath).mkdir();
								ZipUtils.UnZipFolder(null, chapter.getBytes("ISO-8859-1"), oebpsPath);
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								JSONObject data = object.getJSONObject("data");
								if (data == null) {
									break;
								}
								// Relies on actionParam set by whoever made this request, with the
								// read chapter in pageParam. feeChapterID is stored beside it for
								// the comparison below.
								actionParam.bookName = data.getString("feeChapterID");
								String priceUrl = data.getString("priceUrl");
								long height = data.getLong("height");
								GuGuBook book = ProcessBookItemInfoData(data.getJSONObject("download"), true);
								// 阅读的章节在收费章节之前
								boolean chapterFree = book != null && !book.isSerial()
										&& actionParam.pageParam != null && actionParam.pageParam.length() > 0
										&& actionParam.bookName != null && actionParam.bookName.length() > 0
										&& actionParam.pageParam.length() <= actionParam.bookName.length()
										&& actionParam.pageParam.compareTo(actionParam.bookName) < 0;
								// chapterFree holds only for a non-serial book whose read chapter
								// sorts before feeChapterID as a string, and is tested only when
								// the read chapter's text is not longer: "15" against "20" is
								// free. Otherwise a price URL with a positive height turns
								// actionParam into a price request. That step takes chapterIndex
								// from the text after chapterID= and returns early, keeping the
								// state for the purchase request.
								if (!chapterFree && priceUrl != null && priceUrl.length() > 0 && height > 0L) {
									actionParam = new JavaScriptParam();
									actionParam.url = priceUrl;
									actionParam.bookName = String.valueOf((int) height);
									try {
										String url = data.getString("priceUrl");
										chapterIndex = url.substring(url.indexOf("chapterID=")
												+ "chapterID=".length(), url.length());
									} catch (Exception e) {
										Logging.e(TAG, e.toString());
									}
									InterfaceRequest.getPurchase(ObveLiaMainActivity.serverInterface, this, "",
											String.valueOf(chapterIndex), true);
									return;
								}
								// A free chapter opens the reader at actionParam.pageParam through
								// ProcessAction with needGotoRead set.
								if (book == null) {
									break;
								}
								try {
									book.setChapterIndex(Integer.parseInt(actionParam.pageParam));
								} catch (Exception e) {
									e.printStackTrace();
								}
								ProcessAction(book, true, false, true);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} catch (Exception e) {
							resultChanged = true;
							Logger.logException(e);
						}
					}
					break;
				case 132:
				case 133:
					if (str != null) {
						try {
							// Reply that stores userid and token and may carry a url for a
							// follow-up page.
							JSONObject object = new JSONObject(str);
							String url = null;
							long status = object.getLong("status");
							JSONObject data = object.getJSONObject("data");
							if (data != null) {
								try {
									SystemInfo.pluginUserlID = data
											.getString("userid");
									SystemInfo.pluginToken = data
											.getString("token");
								} catch (Exception e) {
									e.printStackTrace();
								}
								try {
									url = data.getString("url");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (status == 0x3e8) {
								// A url is downloaded for display in this view (openNewPage
								// false). The early return leaves hideTitleButton at 1, so a 900
								// reply can then ask the delegate to hide the title buttons.
								if (url != null) {
									actionParam = new JavaScriptParam();
									hideTitleButton = 1;
									actionParam.openNewPage = false;
									actionParam.url = url;
									InterfaceRequest.pluginDownloadFile(
											ObveLiaMainActivity.serverInterface, thisInstance, 0,
											url, null,
											ConstantConfigs.pageCachePath,
											".cache", true, false, false);
									return;
								}

								// Without a url it finishes like a login: saves the user,
								// refreshes and closes the login, register and current views.
								if (SystemInfo.userAccount != null
										&& SystemInfo.userAccount.length() > 0) {
									SystemInfo.saveUserInfo(context);
								}
								if (ObveLiaMainActivity.refreshTarget != null) {
									ObveLiaMainActivity.refreshTarget
											.sendRefreshMessage();
								}

								if (loginInstance != null
										&& loginInstance != thisInstance) {
									loginInstance.GoBack();
								}
								if (registerInstance != null
										&& registerInstance != thisInstance) {
									registerInstance.GoBack();
								}

								GoBack();
							}
						} catch (Exception e) {

						}
					}
					break;
				case 145: {
					// Price reply. A null body returns at once and skips the final clean-up.
					// chargeWay 1 reads coins and price from data, and other ways read them from
					// the first entry of pricePlanList. On a parse error the zero defaults are
					// sent.
					if (str == null) {
						return;
					}
					float price = 0.0F;
					int count = 0;
					String prices = "";
					int buyCount = 0;
					int chargeWay = 0;
					try {
						JSONObject object = new JSONObject(str);
						if (object.getInt("status") == 1000) {
							JSONObject data = object.getJSONObject("data");

							chargeWay = data.getInt("chargeWay");
							if (chargeWay == 1) {
								count = data.getInt("coins");
								price = Float.parseFloat(data.getString("price"));
							} else {
								JSONArray array = data
										.getJSONArray("pricePlanList");
								JSONObject object2 = (JSONObject) array
										.get(0);
								count = object2.getInt("coins");
								price = Float.parseFloat(object2.getString("price"));
							}
							prices = data.getString("pricePlanList");
							buyCount = data.getInt("userCoins");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// orderState 1 makes the next successful order reply go back instead of acting
					// on the book. context must be an Activity, and the result comes back with
					// CODE_FROM_CUSTOM_WEBVIEW.
					GuGuBookReadActivity.orderState = 1;
					((Activity) context)
							.startActivityForResult(
									new Intent(context,
											GuGuPurchaseActivity.class)
											.putExtra("chargeWay", chargeWay)
											.putExtra("pricePlanList", prices)
											.putExtra("coins", count)
											.putExtra("price", price)
											.putExtra("userCoins", buyCount)
											.putExtra("chapterIndex",
													"" + chapterIndex)
											.putExtra("contentID", "")
											.putExtra("contentfile",
													"file://" + tmpfile)
											.putExtra("openNewPage", "true")
											.setAction(
													Intent.ACTION_VIEW),
									CODE_FROM_CUSTOM_WEBVIEW);
				}
					break;
				case 900:
					if (tmpfile != null) {
						try {
							if (ServerInterface.currRequestUrl != null) {
								ServerInterface.setContextUrlInfo(context,
										ServerInterface.currRequestUrl, false);
								ServerInterface.currRequestUrl = null;
							}
							String url = "file://" + tmpfile;
							handler.sendMessage(handler.obtainMessage(MSG_LOAD_WEB_URL, url));
							if (hideTitleButton == 1) {
								Message m = handler.obtainMessage();
								if (m != null) {
									m.what = 19;
									handler.sendMessage(m);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case 904:
					if (tmpfile != null) {
						// A refresh always shows the new file. Otherwise the file is shown only
						// when actionParam.openNewPage is false, after actionParam.url becomes the
						// current page so that Refresh and the login-page check use the real URL.
						if (isRefresh) {
							if (ServerInterface.currRequestUrl != null) {
								ServerInterface.setContextUrlInfo(context,
										ServerInterface.currRequestUrl, false);
								ServerInterface.currRequestUrl = null;
							}
							String url = "file://" + tmpfile;
							handler.sendMessage(handler.obtainMessage(MSG_LOAD_WEB_URL, url));
							break;
						}
						if (!actionParam.openNewPage) {
							setCurrPageUrl(actionParam.url);
							String url = "file://" + tmpfile;
							handler.sendMessage(handler.obtainMessage(MSG_LOAD_WEB_URL, url));
						}
					}
					break;
				default:
					break;
				}
			}
			// Cleared after every completed reply; branches that need it for a follow-up request
			// return before reaching this point.
			actionParam = null;
			break;
		default:
			break;
		}
		switch (interfaceID) {
		case 900:
			isRefresh = false;
			break;
		case 904:
			ShowDialog(false, null, true, true, 0, 0);
			break;
		default:
			break;
		}
		hideTitleButton = 0;
	}

	@Override
	public void loadUrl(String url) {
		if (url != null) {
			if (url.startsWith("http")) {
				this.currPageUrl = url;
				if (mWebViewHandler != null) {
					mWebViewHandler.onPageStarted(this, url, null);
				}
				setCurrPageUrl(url);
				InterfaceRequest.pluginDownloadFile(
						new ServerInterface(GuGuApp.getApp(), this), this, 0,
						url, null, ConstantConfigs.pageCachePath, ".cache",
						true, false, true);
			} else {
				super.loadUrl(url);
			}
		}
	}

	/**
	 * Runs when the dialog that ShowDialog registered with a flag is cancelled. It drops the
	 * dialog, then with payType 0 retries the login with an empty account and the stored password,
	 * or with payType 5 checks the payment state again.
	 */
	@Override
	public void onCancel(GuGuLoadingDialog dialog) {
		progressDialog = null;
		switch (payType) {
		case 0:
			InterfaceRequest.PluginLogin(ObveLiaMainActivity.serverInterface,
					thisInstance, "", userPassword, true, true, false);
			break;
		case 5:
			InterfaceRequest.PluginSZFCheckState(ObveLiaMainActivity.serverInterface,
					thisInstance, mPayInfo, true, false);
			break;
		default:
			break;
		}
	}

	public void onActivityResultToBookReadFeeChapter() {
	}

	@TargetApi(11)
	public void disableHardwareAcc() {
		// Layer type 1 is LAYER_TYPE_SOFTWARE, which turns off hardware acceleration for this
		// view.
		setLayerType(1, null);
	}

	public int getCurrent_scrollView_offset() {
		return current_scrollView_offset;
	}

	public void setCurrent_scrollView_offset(int current_scrollView_offset) {
		this.current_scrollView_offset = current_scrollView_offset;
	}

	public void setNetStateListener(NetworkStateListener listener) {
		mNetStateListener = listener;
	}

	public void setWebViewHandler(WebViewExHandler webViewHandler) {
		mWebViewHandler = webViewHandler;
	}

	/**
	 * Must run before any bridge call or reply, because it creates handler. It first closes a view
	 * that asked to hide itself, then sets up the settings, the clients and the message handler.
	 * The Handler is bound to the looper of the constructing thread.
	 */
	public void initCustomData(final Context context) {

		if (hideInstance != null) {
			hideInstance.GoBack();
			hideInstance = null;
		}
		thisInstance = this;
		this.context = context;
		ViewGroup.LayoutParams lps = this.getLayoutParams();
		if (lps != null) {
			lps.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lps.height = ViewGroup.LayoutParams.MATCH_PARENT;
			this.setLayoutParams(lps);
		}
		this.setBackgroundColor(0xffF9F9F9);
		WebSettings settings = this.getSettings();

		try {
			// setAllowUniversalAccessFromFileURLs is looked up by reflection on API 16 and above
			// and set to false; failures are only logged.
			if (Build.VERSION.SDK_INT >= 16) {
				Class<?> clazz = getSettings().getClass();
				Method method = clazz.getMethod(
						"setAllowUniversalAccessFromFileURLs", boolean.class);
				if (method != null) {
					method.invoke(getSettings(), false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			e.printStackTrace();
		}

		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);

		this.requestFocus();
		// 0 is SCROLLBARS_INSIDE_OVERLAY.
		this.setScrollBarStyle(0);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setSupportZoom(false);
		settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);

		// Exposes every @JavascriptInterface method of this view to page script as window.Android.
		addJavascriptInterface(this, "Android");

		this.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onConsoleMessage(String message, int lineNumber,
					String sourceID) {

				Logger.log("Message from JS: '" + message + "'  "
						+ "WEBPAGE SOURCE: " + sourceID + "  " + "LINE "
						+ lineNumber);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (mWebViewHandler != null) {
					mWebViewHandler.onProgressChanged(view, newProgress);
				}

			}

		});

		this.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// http links are routed through loadUrl so they are cached first. Returning true
				// stops the WebView from loading them itself, while other schemes load normally.
				if (url != null && url.startsWith("http")) {
					// 网页先下载到缓存再加载
					loadUrl(url);
					return true;
				}
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Uses the document title unless the page is external or no title view is set.
				if (isExternalPage == false && titleView != null) {
					Message m = handler.obtainMessage();
					if (m != null) {
						m.what = 3;
						currTitle = view.getTitle();
						handler.sendMessage(m);
					}
				}
				if (mWebViewHandler != null) {
					mWebViewHandler.onPageFinished(view, url);
				}
			}
		});

		// Runs queued bridge actions and reply results on the handler's thread. Most cases set
		// canProcessJS back to true, and a few codes carry two meanings told apart by message.obj.
		handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
				case MSG_LOAD_WEB_URL:
					mPageStarted = -1;
					loadUrl((String) message.obj);
					break;
				case MSG_NET_ERROR:
					mPageStarted = -1;
					canProcessJS = true;
					ShowDialog(false, null, true, true, 0, 0L);
					break;
				case 3:// SetPageTitle, or PURCHASE_CONTENT with a param
					if (message.obj == null) {
						if (titleView != null && isExternalPage == false
								&& currTitle != null && currTitle.length() > 0) {
							titleView.setTitle(currTitle);
						}
					} else {
						subscribe((JavaScriptParam) message.obj, false);
					}
					break;
				case PURCHASE_ONLINE:
					canProcessJS = true;
					if (message.obj != null) {
						subscribe((JavaScriptParam) message.obj, true);
					}
					break;
				case 4:// ShowMessage
					if (message.obj == null) {
						if (messageText != null && messageText.length() > 0) {
							Toast.makeText(context, messageText, Toast.LENGTH_SHORT).show();
						}
					} else {
						canProcessJS = true;
					}
					break;
				case OPEN_EXTERNALPAGE: {
					canProcessJS = true;
					JavaScriptParam param = (JavaScriptParam) message.obj;
					if (param != null && param.url != null) {
						openWebPageBrowser(null, param.url, param.pageParam);
					}
					break;
				}
				// With a param this starts the download request; without one it is the free-order
				// result from ProcessAction.
				case DOWNLOAD_CONTENT:
					canProcessJS = true;
					if (message.obj != null) {
						InterfaceRequest.PluginDownloadContent(new ServerInterface(context, thisInstance),
								thisInstance, ((JavaScriptParam) message.obj).bookId, null, false, true, true);
					} else {
						ToastUtil.showToast("订购成功，已添加到下载中，请到书架下查看", 1000);
						goBackOrRefresh(1);
					}
					break;
				case OPEN_BOOKDETAIL:
					ToastUtil.showToast("已添加到下载中，请到书架下查看", 1000);
					break;
				// A param, as posted by SearchBooks, loads its URL. No param is the success signal
				// from the payment replies.
				case OPEN_NEWPAGE:
					canProcessJS = true;
					if (message.obj == null) {
						tryCount = 0;
						ToastUtil.showToast("充值成功", 1000);
					} else {
						loadUrl(((JavaScriptParam) message.obj).url);
					}
					break;
				// A param runs register. No param is the failure signal from the payment and
				// recharge replies.
				case DO_REGISTER:
					canProcessJS = true;
					if (message.obj == null) {
						tryCount = 0;
						ToastUtil.showToast("充值失败", 1000);
					} else {
						register((JavaScriptParam) message.obj);
					}
					break;
				case DO_PAY:
					canProcessJS = true;
					if (message.obj != null) {
						InterfaceRequest.PluginSZFRecharge(ObveLiaMainActivity.serverInterface, thisInstance,
								((JavaScriptParam) message.obj).bookId, true, true);
					}
					break;
				// The progress flag is on only when no dialog is already showing, so two dialogs
				// are never stacked.
				case OPEN_UNFULLPAGE:
					canProcessJS = true;
					if (message.obj != null) {
						isRefresh = false;
						actionParam = (JavaScriptParam) message.obj;
						InterfaceRequest.pluginDownloadFile(ObveLiaMainActivity.serverInterface, thisInstance, 904,
								actionParam.url, null, ConstantConfigs.pageCachePath, ".cache",
								progressDialog == null || !progressDialog.isShowing(), false, false);
					}
					break;
				case 11:
					ToastUtil.showToast("注册成功，请根据收到的短信提示完成密码设置", 1000);
					GoBack();
					break;
				case DO_PAY2:
					ToastUtil.showToast("订购成功", 1000);
					goBackOrRefresh(2);
					break;
				// Posted by the login reply after a failure or the last retry.
				case 14:
					ToastUtil.showToast("登录失败，用户名或密码错误，如果您确定注册或绑定过，请点击找回密码", 1000);
					break;
				case BIND_ACCOUNT: {
					canProcessJS = true;
					JavaScriptParam param = (JavaScriptParam) message.obj;
					InterfaceRequest.PluginOauth(ObveLiaMainActivity.serverInterface, thisInstance,
							param.bookId, param.bookName, param.url, true, true);
					break;
				}
				// Posted by ShowWaitingDialogDelay when its delay ends.
				case 16:
					canProcessJS = true;
					ShowDialog(true, messageText, true, true, 0, 0L);
					break;
				// Posted by the 900 branch when hideTitleButton is set.
				case 19:
					if (delegate != null) {
						delegate.CustomWebViewEvent(thisInstance,
								CustomWebViewEvent_HideTitleButton);
					}
					break;
				default:
					canProcessJS = true;
					break;
				}
			}
		};
		// Only the first instance creates the shared MMIAP, bound to its own context and handler
		// until DoLLReadPay rebinds it.
		if (mmIAP == null) {
			mmIAP = new MMIAP(this.context, handler, false);
		}
	}

	/**
	 * 订购书籍或章节，结果在 interfaceNotify (103/104/111/112) 中处理
	 */
	private void subscribe(JavaScriptParam param, boolean online) {
		// Maps the static payType to the server pay type: 2 gives "2", 1 gives "3" and any other
		// value "1". For the last two, a fee below 2 marks the reader's fee page and pay type; an
		// empty bookName counts as 0. A non-numeric bookName throws NumberFormatException on the
		// handler thread.
		canProcessJS = true;
		int bookfee = 0;
		String payType;
		if (param.bookName != null && param.bookName.length() > 0) { // 书籍价格
			bookfee = Integer.parseInt(param.bookName);
		}
		needGoBack = true;
		if (CustomWebView.payType == 2) {
			payType = "2";
		} else {
			payType = CustomWebView.payType == 1 ? "3" : "1";
			if (bookfee < 2) {
				GuGuBookReadActivity.showFeePage = 1;
				GuGuBookReadActivity.payType = payType;
			}
		}
		InterfaceRequest.PluginSubscribeContent(ObveLiaMainActivity.serverInterface, thisInstance,
				param.subscribeId, param.bookId, param.pageParam, payType, bookfee, param.url,
				online, true, true);
	}

	/**
	 * 注册：发送注册短信
	 */
	private void register(JavaScriptParam param) {
		// Fee type 0 uses the built-in register-or-reset message and closes the page. Otherwise
		// the SMS sent to bookId is url, then pageParam#password#imsi#channel#Base64 of the
		// version name#server address with .llreader, then bookName. A pageParam other than null
		// or "0" picks the reset prompt. The dialog uses flag 1, so tryCount becomes 1 and the
		// login retries apply.
		if (SystemInfo.pluginSupportFeeType == 0) {
			SystemInfo.sendMessageToRegisterOrReset(context, userPassword);
			GoBack();
			return;
		}
		String message = param.pageParam + "#" + userPassword + "#";
		if (SystemInfo.imsi != null) {
			message += SystemInfo.imsi;
		}
		message += "#" + SystemInfo.pluginChannelID + "#"
				+ HBase64.encode(VersionInfo.getVersionName().getBytes()) + "#"
				+ VersionInfo.PLUGIN_SERVER_ADDRESS + ".llreader";
		if (SystemInfo.SendSMSMessage(context, param.bookId, param.url + message + param.bookName)) {
			String txt = "正在注册，请稍候";
			if (param.pageParam != null && !param.pageParam.equals("0")) {
				txt = "正在重置，请稍候";
			}
			ShowDialog(true, txt, true, false, 1, 2000);
		}
	}

	/**
	 * 订购成功后返回上一页，或刷新本页
	 */
	private void goBackOrRefresh(int type) {
		// After an order started by subscribe, this view goes back and leaves refreshType for the
		// OnResume of the page below. Otherwise it refreshes itself, forced for type 1.
		if (needGoBack) {
			refreshType = type;
			needGoBack = false;
			GoBack();
		} else {
			Refresh(type == 1, false);
		}
	}

	public void Refresh(boolean force, boolean local) {
		// Does nothing until a page URL is known. External pages reload through loadUrl. Other
		// pages download again with isRefresh set, so the 904 branch shows the result.
		if (currPageUrl != null) {
			if (isExternalPage) {
				loadUrl(currPageUrl);
			} else {
				isRefresh = true;
				InterfaceRequest.pluginDownloadFile(new ServerInterface(
								context, CustomWebView.this), thisInstance, 0,
						currPageUrl, null, ConstantConfigs.pageCachePath,
						".cache", force, true, local);
			}
		}
	}

	/**
	 * url must be non-null. Opening the login URL makes this view loginInstance and forgets any
	 * register view.
	 */
	public void setCurrPageUrl(String url) {
		currPageUrl = url;
		if (currPageUrl.equals(VersionInfo.getLoginUrl())) {
			loginInstance = this;
			registerInstance = null;
		}
	}

	public void OnResume() {
		// A pending refreshType is used once: 1 forces a reload, 2 allows the cache. Otherwise,
		// after payType 2 or 4, the stored pay info is dropped.
		if (refreshType != 0) {
			if (refreshType == 1) {
				Refresh(true, false);
			} else {
				Refresh(false, false);
			}
			refreshType = 0;
		} else if (payType == 2 || payType == 4) {
			if (mPayInfo != null) {
				mPayInfo = null;
			}
		}

		if (partnerState == 1) {
			if (partnerOpenId == null || partnerParam1 == null
					|| partnerParam2 == null) {
				partnerState = 0;
			}
		}

		if (gobackRefresh) {
			gobackRefresh = false;
			Refresh(true, false);
		}
	}

	public void OnPause() {
		// Deletes the cached login reward page once, then moves pageType to 2.
		if (pageType == 1) {
			String name = ConstantConfigs.pageCachePath + "/loginReward.cache";
			File f = new File(name);
			f.delete();
			f = null;
			name = null;
			pageType = 2;
		}
	}

	public void OnDestroy() {
		// Destroys the WebView first, then releases every static reference to this view and the
		// dialog, and resets the payment state shared with other views. Partner data is kept while
		// partnerState is 1.
		super.destroy();

		showDialog = false;
		if (loginInstance == thisInstance) {
			loginInstance = null;
		} else if (registerInstance == thisInstance) {
			registerInstance = null;
		}

		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
			tryCount = 0;
		}

		payType = 0;
		payParam = null;
		tradeNo = null;
		if (mProcess != null) {
			mProcess.destroy();
			mProcess = null;
		}
		if (hideInstance == thisInstance) {
			hideInstance = null;
		}
		if (partnerState == 0) {
			partnerOpenId = null;
			partnerParam1 = null;
			partnerParam2 = null;
		}

	}

	public void SetDelegate(CustomWebViewDelegate del) {
		delegate = del;
	}

	private static final String qqTencentAuthRedirectUrl = "auth://tauth.qq.com/";

	@JavascriptInterface
	public void OnJSPageFinished(final String js) {
		if (mWebViewHandler != null) {
			Dispatch.getInstance().postDelayedByUIThread(new Runnable() {

				@Override
				public void run() {
					mWebViewHandler.onPageFinished(CustomWebView.this, js);
				}
			}, 0L);
		}
	}

	@Override
	@JavascriptInterface
	public void PartnerAuth(final String data, String imsi) {
		// data is inserted as the argument of window.Custom_OnEvent_Func in a javascript: URL, so
		// it must already be a valid script expression. That URL does not start with http, so
		// loadUrl passes it to the WebView.
		Dispatch.getInstance().postDelayedByUIThread(new Runnable() {

			@Override
			public void run() {
				CustomWebView.this.loadUrl("javascript:window.Custom_OnEvent_Func("
						+ data + ");");
			}

		}, 0L);

	}

	@Override
	@JavascriptInterface
	public void ShowWaitingDialogDelay(String showType, String msg,
			String canCancel, String delayMsecond) {
		// showType "1" shows the dialog after delayMsecond milliseconds (50 when empty) through
		// code 16, written as 19 - 3. Bridge actions stay blocked until then. Any other type hides
		// the dialog at once.
		if (showType.equals("1")) {
			messageText = msg;
			long timemills = 50;
			if (delayMsecond != null && delayMsecond.length() > 0) {
				timemills = Long.parseLong(delayMsecond);
			}
			Message message = handler.obtainMessage();
			if (message != null) {
				canProcessJS = false;
				message.what = 19 - 3;
				handler.sendMessageDelayed(message, timemills);
			}
		} else {
			ShowDialog(false, msg, true, true, 0, 0);
		}
	}

	@Override
	@JavascriptInterface
	public void ShowWaitingDialog(String showType, final String msg, String canCancel) {
		// Runs ShowDialog on the UI thread, always cancellable and with no hide timer.
		final boolean show = showType.equals("1");
		Dispatch.getInstance().postDelayedByUIThread(new Runnable() {

			@Override
			public void run() {
				ShowDialog(show, msg, true, true, 0, 0);
			}
		}, 0L);
	}

	@Override
	@JavascriptInterface
	public String GetRequestHeader() {
		// Returns the request headers built for the current page URL, so page script can send the
		// same headers.
		return ServerInterface.getPluginRequestHeaderJsonData(currPageUrl);
	}

	@Override
	@JavascriptInterface
	public void EditHasFocus(String message) {

	}

	@Override
	@JavascriptInterface
	public void DoLogin() {
		ObveLiaMainActivity.cancelAndRedownload();
	}

	@Override
	@JavascriptInterface
	public void DoLLReadModifyPassword(String oldPassword, String newPassword) {

	}

	@Override
	@JavascriptInterface
	public void UpdateContent(String contentId, String more_caption_item_index,
			String json) {
		try {
			// Needs a login, or it calls cancelAndRedownload. Index "0" clears update flag 8 on
			// the shelf book and broadcasts it with setUpdate 0. Any other index builds a book
			// from json, marks it as an unfinished serial with item type 8 and broadcasts it with
			// setUpdate 1. Errors, including missing json keys, are only logged.
			if (canProcessJS) {
				if (SystemInfo.isLogin()) {
					GuGuBook itemInfo = HistoryBookManager.getIntance()
							.getBookById(contentId);
					if (more_caption_item_index != null
							&& more_caption_item_index.equals("0")) {
						if (itemInfo != null) {
							itemInfo.cancelItemType(8);

							Intent startIntent = new Intent(
									"com.iflytek.ggread.ACTION_DOWNLOAD_BOOK");
							startIntent.putExtra("book", itemInfo);
							startIntent.putExtra("setUpdate", 0);
							LocalBroadcastManager.getInstance(context).sendBroadcast(startIntent);
						}
					} else {
						JSONObject obj = new JSONObject(json);
						GuGuBook books = new GuGuBook();

						books.setContentDescription(obj
								.getString("contentDescription"));
						books.setContentID(obj.getString("contentID"));
						books.setContentName(obj
								.getString("contentName"));

						books.setContentTotalLen(Long.parseLong(obj
								.getString("contentSize")));
						books.setContentType(Integer.parseInt(obj
								.getString("contentType")));
						books.setContentURL(obj
								.getString("contentUrl"));
						books.setCoverURL(obj.getString("coverUrl"));

						books.setDownloadTime("");
						books.setWriterDescription(obj.getString("authorDesc"));
						books.setWriterName(obj.getString("contentauthor"));
						books.setLatestChapterIndex(obj.optInt("chapterid"));
						books.setLatestChapterName(obj.getString("chapterName"));
						books.setFeeChapterIndex(obj.optInt("serchapterid"));

						books.setSerial(true);
						books.setIsFinish(false);

						if (itemInfo != null) {
							books.setItemType(itemInfo.getItemType());
						}

						books.setItemType(8);

						Intent startIntent = new Intent(
								"com.iflytek.ggread.ACTION_DOWNLOAD_BOOK");
						startIntent.putExtra("book", books);
						startIntent.putExtra("setUpdate", 1);
						LocalBroadcastManager.getInstance(context).sendBroadcast(startIntent);

					}

				} else {
					ObveLiaMainActivity.cancelAndRedownload();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	@JavascriptInterface
	public void SearchBooks(String url) {
		long curTime = System.currentTimeMillis();
		// Calls within 500 ms of the previous call are dropped but still move startTime. So with
		// calls at 0, 300 and 600 ms, only the first one runs, because each later call is measured
		// from the one before.
		if (curTime - startTime < 500) {
			startTime = curTime;
			Logging.e(TAG, "curTime: " + curTime);
		} else {
			startTime = curTime;
			if (mWebViewHandler != null) {
				mWebViewHandler.onPageStarted(this, url, null);
			}
			// Posts OPEN_NEWPAGE so the URL is loaded in this view through loadUrl.
			if (canProcessJS) {
				JavaScriptParam p = new JavaScriptParam();
				p.url = url;
				p.openNewPage = false;
				Message mes = handler.obtainMessage();
				if (mes != null) {
					canProcessJS = false;
					mes.what = OPEN_NEWPAGE;
					mes.obj = p;
					handler.sendMessage(mes);
				}
			}
		}
	}

	@Override
	@JavascriptInterface
	public void LLReadActionResult(String action, String result, String cb) {
		// Action "4" with result "1" re-enables the bridge and repeats the login with the stored
		// credentials.
		if (result != null && result.equals("1") && action != null
				&& action.equals("4")) {
			canProcessJS = true;
			DoLLReadLogin(userAccount, userPassword);
		}
	}

	@Override
	@JavascriptInterface
	public void ErrorCorrect(String bookId, String url) {
		if (canProcessJS) {
			GuGuErrCorrectActivity.start(context, bookId);
		}
	}

	@Override
	@JavascriptInterface
	public String GetReadChapter(String contentId) {
		// Returns the last read chapter of a shelf book as a string, or null when the book is not
		// in the history.
		String chapterIndexStr = null;
		try {
			GuGuBook book = HistoryBookManager.getIntance().getBookById(
					contentId);
			if (book == null) {
				return chapterIndexStr;
			}
			int chapterIndex = book.getChapterIndex();
			chapterIndexStr = String.valueOf(chapterIndex);
			if (chapterIndexStr == null || chapterIndexStr.length() == 0) {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return chapterIndexStr;
	}

	@Override
	@JavascriptInterface
	public void GobackRefresh() {
		gobackRefresh = true;
	}

	public void scrollIt(int toy, final boolean canScroll) {
		Logger.log("----scrollIt: offset   " + toy);

		// Only a context of exactly ObveLiaMainActivity, not a subclass, toggles the overlay; the
		// offset is only logged.
		if (context.getClass().equals(ObveLiaMainActivity.class)) {
			((ObveLiaMainActivity) context).setOverlayVisible(canScroll);
		}
	}

}
