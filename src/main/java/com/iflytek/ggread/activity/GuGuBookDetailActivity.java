/*
 * Shows one web page, usually a book's detail page, whose address and title arrive as intent
 * extras. onCreate wires the title bar, pull-to-refresh and the custom web view, then asks
 * PageDownloader to fetch the page with mPageDownloader as observer. On start the observer turns
 * the spinner on, and on success it posts the downloaded file path through Dispatch to mUIHandler,
 * which loads it into the web view; the page-finished callback turns the spinner off. An error
 * shows the base class's error panel, and a tap on that panel calls onClickReload, which repeats
 * the fetch. The back key and the title back button either close the activity or run the page's
 * goBack() script, depending on the web view's canGoBack field.
 */
package com.iflytek.ggread.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.iflytek.business.common.Result;
import com.iflytek.business.common.serverinterface.ServerInterface;
import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.business.content.BookManager;
import com.iflytek.business.page.PageDownloader;
import com.iflytek.ggread.abstracts.PageLoadStateHandler;
import com.iflytek.ggread.config.DataCollection;
import com.iflytek.ggread.widget.GuGuTitleView;
import com.iflytek.pay.interfaces.IObserver;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.util.ToastUtil;
import com.iflytek.util.common.KeyboardUtil;
import com.iflytek.util.handler.Dispatch;
import com.iflytek.util.handler.HandleListener;
import com.iflytek.view.GuGuOnReloadListener;
import com.mftxtxs.novel.R;
import com.obvelia.CustomWebView;
import com.obvelia.PushService;

public class GuGuBookDetailActivity extends GuGuBaseActivity implements GuGuTitleView.OnTitleViewClickListener, GuGuOnReloadListener, CustomWebView.CustomWebViewDelegate {

	/**
	 * Posts with zero delay to mUIHandler on the UI thread, so the web view is only touched there.
	 */
	final void sendPageLoadMsg(String url) {
		Message msg = new Message();
		msg.what = MSG_PAGE_LOAD_MSG;
		msg.obj = url;
		Dispatch.getInstance().sendMessageDelayedUiThread(msg, 0, TAG, mUIHandler);
	}

	private String url;
	private static final String TAG = GuGuBookDetailActivity.class.getSimpleName();
	private static final int MSG_PAGE_LOAD_MSG = 10300;
	public boolean isLogin;
	private String bookId = "";
	protected static final int MSG_TIP_TOAST = 10204;

	SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Observer for PageDownloader; results other than STATUS_SUCCESS are ignored.
	 */
	IObserver mPageDownloader = new IObserver() {

		@Override
		public void onError(int error) {
			showErrorView();
		}

		@Override
		public void onResult(Result result) {
			if (result.getState() == Result.STATUS_SUCCESS) {
				sendPageLoadMsg(PageDownloader.getInstance().getPageFile());
			}
		}

		@Override
		public void onStart() {
			hideErrorView();
			// Posted to the layout's queue rather than called directly from this callback.
			swipeRefreshLayout.post(new Runnable() {
				public void run() {
					swipeRefreshLayout.setRefreshing(true);
				}
			});
		}
	};
	PageLoadStateHandler mPageLoadStateHandler = new PageLoadStateHandler() {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Ends the refresh started by onStart or by a pull.
			swipeRefreshLayout.setRefreshing(false);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
		}
	};
	HandleListener mUIHandler = new HandleListener() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_PAGE_LOAD_MSG:
					// Only a non-empty string is loaded; the path comes from
					// PageDownloader.getPageFile.
					String loadUrl = String.valueOf(msg.obj);
					if (null != loadUrl && loadUrl.length() != 0)
						webView.loadUrl(loadUrl);
					break;
				case MSG_TIP_TOAST:
					// Shows the message text with 1000 as the duration argument.
					ToastUtil.showToast(String.valueOf(msg.obj), 1000);
					break;
			}
		}
	};

	@Override
	public void CustomWebViewEvent(CustomWebView pWebView, int iSmsg) {

		// Event 1 closes the page and event 2 hides the title bar's back button (index 1); other
		// codes are ignored.
		switch (iSmsg) {
			case 1:
				// Only when opened on the login page: relogin is marked in preferences and the
				// push service is stopped, then restarted only if PushState's pushSwitch is 1.
				if (isLogin) {
					SharedPreferences preferences = getSharedPreferences("relogin", 0);
					SharedPreferences.Editor edit = preferences.edit();
					edit.putBoolean("relogin", true);
					edit.apply();

					Intent serviceIntent = new Intent(this, PushService.class);
					this.stopService(serviceIntent);

					SharedPreferences pushPreferences = context.getSharedPreferences("PushState", 0);
					int isOpen = pushPreferences.getInt("pushSwitch", 0);
					if (isOpen == 1) {
						this.startService(serviceIntent);
					}
				}
				finish();
				break;
            case 2:
                GuGuTitleView titleView = (GuGuTitleView)findViewById(R.id.titleView);
                if(titleView != null){
                    titleView.setButtonVisible(1, false);
                    titleView.invalidate();
                }
                break;

		}
	}

	public CustomWebView getWebView() {
		return webView;
	}

	@Override
	protected void onActivityResult(int resquestCode, int resultCode, Intent data) {
		super.onActivityResult(resquestCode, resultCode, data);

		// Only request code 100 with result code 200 is forwarded to the web view; other results
		// are ignored.
		if(resquestCode == 100 && resultCode == 200)
		{
			webView.onActivityResultToBookReadFeeChapter();
		}

	}

	@Override
	public void onClick(GuGuTitleView view, int index) {

		if (index == 1) {
			// When canGoBack is true the activity closes; otherwise navigation is left to the
			// page's goBack() script.
			if (webView.canGoBack) {
				KeyboardUtil.hide(GuGuBookDetailActivity.this);
				GuGuBookDetailActivity.this.finish();
			}
			else {// 返回上一页
				webView.loadUrl("javascript:goBack()");
			}
		}
	}

	@Override
	public void onClickReload() {
		// Reached from a tap on the error panel; restarts the fetch of the same url with the same
		// observer.
		PageDownloader.getInstance().downloadWebPage(mPageDownloader, url);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must run before any findViewById; the base override also binds the loading and error
		// panels here.
		setContentView(R.layout.gugu_activity_book_detail);

		if (ServerInterface.currRequestUrl != null) {

			// Marks this instance as the login page when the pending request url equals the server
			// url plus the login template path.
			if (ServerInterface.currRequestUrl.equals(VersionInfo.getServerUrl() + "template/user/login.vhtml")) {

				isLogin = true;
			}

			ServerInterface.setContextUrlInfo(this, ServerInterface.currRequestUrl, false);
			// Cleared after being applied, so it affects only this creation.
			ServerInterface.currRequestUrl = null;
		}

		getWindow().setBackgroundDrawableResource(R.drawable.activityBGColor);
		Bundle bundle = getIntent().getExtras();
		// Only the string "1" enables login-reward mode, which sets pageType to 1 on the web view.
		String loginReward = bundle.getString("loginReward");
		boolean isLoginReward = loginReward != null && loginReward.equals("1");
		GuGuTitleView titleView = (GuGuTitleView) findViewById(R.id.titleView);
		titleView.setOnTitleViewClickListener(this);
		swipeRefreshLayout = ((SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout));
		swipeRefreshLayout.setColorSchemeColors(new int[] { this.getResources().getColor(R.color.progress_color) });
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				webView.Refresh(false, false);
			}
		});
		webView = (CustomWebView) findViewById(R.id.webView);
		webView.setWebViewHandler(mPageLoadStateHandler);
		webView.initCustomData(this);
		webView.SetDelegate(this);
		// Links a tap on the base error panel to onClickReload.
		setOnReloadListener(this);

		if (isLoginReward) {
			webView.pageType = 1;
		}

		webView.titleView = titleView;

		String title = bundle.getString("contentname");

		if (webView.titleView != null && title != null) {

			titleView.setTitle(title, 0, 0, false);
		}

		// contenturl must be present: it is dereferenced right away and used for the fetch.
		url = bundle.getString("contenturl");
		bookId = bundle.getString("pageparam");
		webView.setCurrPageUrl(url);
		// Detail pages are logged by bookId, or by the url itself when pageparam is missing or
		// empty.
		if (url.contains("book_detail.vhtml")) {
			if (TextUtils.isEmpty(bookId)) {
				DataCollection.collectIntoBookDetail(url);
			} else {
				DataCollection.collectIntoBookDetail(bookId);
			}
		}
		String openNewPage = bundle.getString("openNewPage");

		// A case-insensitive "false" turns off openNewPage; any other value, or no value, leaves
		// the web view's default.
		if (openNewPage != null && openNewPage.equalsIgnoreCase("false")) {

			webView.openNewPage = false;
		}
		String type = bundle.getString("TYPE");

		// Only TYPE BOOKDETAIL keeps hardware acceleration; any other type, or a missing one,
		// disables it.
		if (type != null && type.equals("BOOKDETAIL")) {

		}
		else {

			if (webView != null) {
				webView.disableHardwareAcc();
			}
		}

		PageDownloader.getInstance().downloadWebPage(mPageDownloader, url);

	}

	@Override
	public void onDestroy() {
		// Clears the context url info and the cached book before the base teardown marks the
		// activity destroyed.
		ServerInterface.setContextUrlInfo(this, null, false);
		BookManager.getInstance().setCacheBook(null);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下键盘上返回按钮
		if (keyCode == KeyEvent.KEYCODE_BACK && !webView.canGoBack) {
			// 返回上一页
			try {
				webView.loadUrl("javascript:goBack()");
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			// Consumes the back key while canGoBack is false; otherwise the default handling
			// closes the activity.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Page end is reported before the collector pause, the reverse of onResume's order of
		// resume and then page start.
		FlowerCollector.onPageEnd("PAGE_BOOK_DETAIL");
		FlowerCollector.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		FlowerCollector.onResume(this);
		FlowerCollector.onPageStart("PAGE_BOOK_DETAIL");
	}

	/**
	 * Replaces the web view that the base class pauses and resumes.
	 */
	public void setWebView(CustomWebView webView) {

		this.webView = webView;
	}

}
