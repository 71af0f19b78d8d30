package com.obvelia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.iflytek.business.bi.BookPage;
import com.iflytek.business.bi.BookPageHelper;
import com.iflytek.business.common.serverinterface.InterfaceRequest;
import com.iflytek.business.common.serverinterface.PageDownloadHelper;
import com.iflytek.business.common.serverinterface.RegHelper;
import com.iflytek.business.common.serverinterface.ServerInterface;
import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.abstracts.PageLoadStateHandler;
import com.iflytek.ggread.activity.GuGuAuthActivity;
import com.iflytek.ggread.activity.GuGuBaseActivity;
import com.iflytek.ggread.activity.GuGuBookDetailActivity;
import com.iflytek.ggread.activity.GuGuLoginActivity;
import com.iflytek.ggread.activity.GuGuRechargeActivity;
import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.ggread.interfaces.NetworkStateListener;
import com.iflytek.ggread.net.NetworkDelegate;
import com.iflytek.ggread.service.BookUpdate;
import com.iflytek.ggread.widget.GuGuTitleView;
import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.pay.SuccessPayCallBacker;
import com.iflytek.pay.XYPay;
import com.iflytek.pushclient.PushManager;
import com.iflytek.util.common.IflyHelper;
import com.iflytek.util.handler.Dispatch;
import com.iflytek.util.handler.HandleListener;
import com.iflytek.util.log.EventLog;
import com.iflytek.util.log.Logging;
import com.iflytek.util.setting.IflySetting;
import com.mftxtxs.novel.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.Header;

import unnamed.ChannelTabAdapter;
import unnamed.StoreTopTabAdapter;
import unnamed.MenuNode;
import unnamed.ProcessListener;
import unnamed.SkinManager;

/**
 * Acts as the callback target of three sources. ProcessNotify receives results from
 * ObveLiaCommonProcess, interfaceNotify receives ServerInterface replies, and onClick receives
 * title-bar clicks, which it ignores.
 */
public class ObveLiaMainActivity extends GuGuBaseActivity implements ProcessListener, ServerInterface.ServerInterfaceDelegate, GuGuTitleView.OnTitleViewClickListener{ 
	static final String TAG = ObveLiaMainActivity.class.getSimpleName();	
	private PageDownloadHelper.PageDownloadDelegate pageDownloadDelegate;
	private RegHelper.RegDelegate regDelegate;
	boolean logEnabled = false;

	/**
	 * Created in initViews with this activity as its listener. The loading-overlay click and
	 * onChannelSelected use it to authenticate, cancelAndRedownload uses it, and onDestroy
	 * destroys it.
	 */
	public static ObveLiaCommonProcess commonProcess;
	public static ObveLiaCommonProcess paymentProcess;
	public static ObveLiaMainActivity refreshTarget;
	public static Context appContext = null;						
	/**
	 * The main screen. This screen is never started; GuGuMainActivity sets itself here for the
	 * store pages' bridge. It is the delegate of the downloads started with it (the login page,
	 * request 118), so it must also be a ServerInterface.ServerInterfaceDelegate.
	 */
	public static Activity currentActivity;
	public static ObveLiaMainActivity instance = null; 
	/**
	 * Created in initViews with this activity as both context and delegate, so its replies land in
	 * interfaceNotify. It carries the first-channel page download after authentication and the
	 * login-page download in cancelAndRedownload.
	 */
	public static ServerInterface serverInterface = null;
	/**
	 * Set to true by onResumeRefresh when the user is authenticated, has no CMCC login, has fee
	 * type 0 and has a login type other than 4. ProcessNotify clears it on every notification.
	 */
	public static boolean showPayHint = false;
	/**
	 * Created in initViews on the main thread, so it handles messages on the main looper.
	 * Background callbacks from the downloader, the registration helper and the server interface
	 * post here rather than touching the WebView directly.
	 */
	Handler uiHandler;
	public static ArrayList<MenuNode> storeChannels;					
	
	public ArrayList<MenuNode> channels;
	private String currentChannelUrl;
	PageDownloadHelper pageDownloader;
	/**
	 * Set when initViews has already asked pageDownloader for the selected sub-channel page. This
	 * stops the watchdog thread from requesting the first channel page a second time.
	 */
	boolean pageRequested = false;		
	/**
	 * Set by pageLoadStateHandler.onPageStarted and polled by the watchdog loop. Once true, the
	 * watchdog ends and loadState becomes 2, which stops further download and registration
	 * retries.
	 */
	boolean pageStarted = false;
	int loadState = 0;
	String currentPageUrl;
	RegHelper regHelper;
	int titleBarHeight = 0;
	int tabHeight = 0;
	int topTabHeight = 0;
	/**
	 * Skin-defined horizontal offset. It is passed to the WebView and to pageScrollView so the
	 * store view, not a side menu, is shown after layout or a reload.
	 */
	int scrollOffset = 0;
	int menuScrollStart = 0;
	private SEEBHorizontalScrollView pageScrollView;
	private LeftMenuScrollView leftMenuView = null;
	private RightMenuScrollView rightMenuView = null;
	private View storeMainView = null;
	/**
	 * Index of the selected child of the current store channel node. selectChannel resets it to 0,
	 * and the left-menu buttons set it. It must stay below the number of menu views built in
	 * updateChannelMenu, because the touch listener indexes views with it.
	 */
	int selectedSubIndex = 0;			
	int selectedChannelIndex = 0;
	/**
	 * True when the current node has at most one child. In that case no left-menu items are built
	 * and title button 1 stays hidden.
	 */
	private boolean singleChannelMode = true;  
	GuGuTitleView titleView = null; 
	private GoBackFromMenuView leftOverlay = null;
	private GoBackFromMenuView bottomOverlay = null;
	/**
	 * Guards addOverlayViews and removeOverlayViews so each overlay view is added to its container
	 * at most once. Adding a view that already has a parent would throw in Android.
	 */
	private boolean overlayShown = false;
	private FrameLayout storeMainContainer = null;
	private FrameLayout bottomContainer = null;
	ChannelTabAdapter channelTabAdapter = null;
	private StoreTopTabAdapter storeTopAdapter;
	private HorizontalSlideTabOfStoreTop storeTopTabs;
	public HorizontalSlideTab channelTabs = null;
	
	protected LinearLayout loadingOverlay = null;
	protected LinearLayout loadingBar = null;
	
	
	/**
	 * Restores the saved plugin user id, account, token and login type into SystemInfo before any
	 * request is made. If reading settings fails, the stack trace is printed and creation
	 * continues with whatever fields were already read.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		logEnabled = Logging.isEnabled();
		if (logEnabled){
			EventLog.getInstance().onEventBegin("EVENT_MAIN_VIEW");
			EventLog.getInstance().onEventBegin("EVENT_MAIN_ONCRATE");
		}
		PushManager.startWork(getApplicationContext());
		IflySetting mySetting = IflySetting.getInstance();
		try {
			SystemInfo.pluginUserlID = mySetting.getString("pluginUserlID");
			SystemInfo.userAccount = mySetting.getString("userAccount");
			SystemInfo.pluginToken = mySetting.getString("pluginToken");
			SystemInfo.loginType = mySetting.getSetting("loginType", 0);			
		} catch (Exception e) {
			e.printStackTrace();
		} 

		getWindow().setBackgroundDrawableResource(R.drawable.activityBGColor);
		
		selectedChannelIndex = 0;		
		ServerInterface.currRequestUrl = null;
		ServerInterface.setContextUrlInfo(this, null, true);
		
		titleBarHeight = (int) SkinManager.currentSkin.titleBarHeight;
		tabHeight = (int) SkinManager.currentSkin.tabHeight;
		topTabHeight = (int) SkinManager.currentSkin.topTabHeight;
		scrollOffset = (int) SkinManager.currentSkin.scrollOffset;	
		menuScrollStart = 0;	
		textSize = SkinManager.currentSkin.textSize;
		
		// The downloader and registration helper must exist before initViews. initViews may call
		// pageDownloader.request directly, and the watchdog started below calls regHelper.request.
		initPageDownloader();
		initRegHelper();
		initViews();
		ObveLiaMainActivity.instance = this;

		// Deletes any previous start-image file and downloads the new one in its place under
		// request number 137. startImageUrl is then cleared, so later creations skip the download
		// until the URL is set again.
		if (SystemInfo.startImageUrl!=null) {
			String localFileName = this.getFilesDir().getAbsolutePath()+"/llreadStartImage.png";
			File file = new File(localFileName);
			if (file.exists()){
				file.delete();
			}
			imageInterface = new ServerInterface(this, this);					
			InterfaceRequest.pluginDownloadFile(imageInterface, this, 137, SystemInfo.startImageUrl, localFileName, null, null, false, true, false);
			
			SystemInfo.startImageUrl = null;
		}
		

		// A cached login-reward page on disk opens the detail screen with that file and the
		// loginReward flag. The empty contenturl leaves the detail screen only the local file to
		// show.
		String LoginRewardPath = ConstantConfigs.pageCachePath + "/loginReward.cache";
		File LoginRewardFile = new File(LoginRewardPath);
		if(LoginRewardFile.exists()){
			startActivity(new Intent(this, GuGuBookDetailActivity.class)
			.putExtra("contenturl", "")
			.putExtra("contentfile", "file://" + LoginRewardPath)
			.putExtra("loginReward", "1")
			.setAction(Intent.ACTION_VIEW)
			.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
		// The watchdog and the background BookUpdate pass run only with a network connection.
		// Offline, nothing is requested here and loadState stays 0.
		if (IflyHelper.isConnectNetwork(context)) {
			startLoadWatchdog();
			new Thread(new Runnable() {						
				public void run() {
					BookUpdate bookUpdate = new BookUpdate();
					bookUpdate.proc();
				}
			}).start();
		}		
		if (logEnabled) {
			Logging.e("EVENT_LOG" + EventLog.getInstance().getSequence(), "EVENT_MAIN_ONCRATE 耗时 t=" + EventLog.getInstance().getEventDuration("EVENT_MAIN_ONCRATE"));	
		}
	}
	
	/**
	 * Does nothing unless commonProcess exists. It first cancels the request of commonProcess's
	 * own ServerInterface, then downloads the login page into the page cache as request 118 on the
	 * static serverInterface. The cast needs currentActivity to implement ServerInterfaceDelegate,
	 * which holds when initViews has set it to this activity. A reply reaches interfaceNotify,
	 * which opens the login screen.
	 */
	public static void cancelAndRedownload() {
		if (commonProcess!=null) {
			ServerInterface serverInterface = commonProcess.getServerInterface();
			if (serverInterface!=null) {
				serverInterface.cancelRequest();
			}
			
			try {
				InterfaceRequest.pluginDownloadFile(ObveLiaMainActivity.serverInterface, (ServerInterface.ServerInterfaceDelegate) ObveLiaMainActivity.currentActivity, 118, VersionInfo.getLoginUrl(), null, ConstantConfigs.pageCachePath, ".cache", true, false, false);				
			} catch (Exception e ) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Destroys the static process and server interface before the superclass teardown. This ends
	 * their work along with the activity.
	 */
	@Override
	public void onDestroy() {
		if (commonProcess!=null) {
			commonProcess.destroy();
		}
		if (serverInterface!=null) {
			serverInterface.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		BookPageHelper.onEnd();
		super.onPause();
	}
	
	/**
	 * Re-initialises page tracking and reports the page matching currentChannelUrl. The store case
	 * looks up the tracking id by the selected store channel's name, and any exception there is
	 * only printed. With no channel yet, it reports the store tab and records the store as
	 * current.
	 */
	@Override
    public void onResume()
    {
        super.onResume();
        BookPage.getInstance().init();
        if (!TextUtils.isEmpty(currentChannelUrl)) {
			if (currentChannelUrl.equalsIgnoreCase("channel_of_bookshelf")) {
				BookPageHelper.onClick("PAGE_BOOK_SHELF");
			} else if (currentChannelUrl
					.equalsIgnoreCase(VersionInfo.getPurchaseRecordUrl())) {
				BookPageHelper.onClick("PAGE_MINE");
			} else if (currentChannelUrl.equalsIgnoreCase("channel_of_store")) {
				try {
					BookPageHelper.onClick(BookPageHelper.ids
							.get(storeChannels.get(selectedChannelIndex)
									.getName()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				BookPageHelper.onClick("PAGE_BOOK_SEARCH");
			}
		} else {
			BookPageHelper.onClick(BookPageHelper.ids.get("书城"));
			currentChannelUrl = "channel_of_store";
		}
        // A pushSwitch value of 1 starts PushService and 0 stops it. Any other value leaves the
        // service as it is.
        SharedPreferences sp = context.getSharedPreferences("PushState", Context.MODE_PRIVATE);
		int switchPush = sp.getInt("pushSwitch", 0);
		Intent intentPush = new Intent(this, PushService.class);
		if (switchPush == 1) {
			startService(intentPush);
		} else if (switchPush == 0) {
			stopService(intentPush);
		}
    }
	
	/**
	 * These codes are handled by uiHandler. They do not overlap the MSG_WHAT_BASE range handled by
	 * handleListener.
	 */
	final public static int MSG_PLUGIN_INIT_DATA_FINISHED = 10086;
	final public static int MSG_PLUGIN_DOWNLOAD_FILE_FINISHED = 10087;
	final public static int MSG_SHOW_UPDATE_DIALOG = 10089;
	final public static int MSG_SHOW_MINE = 10090;
	final public static int MSG_PAY_SUCCESS = 10091;
	final public static int MSG_FEEDBACK_SUCCESS = 10093;
	/**
	 * With a base of 10200, the add, remove, show and hide codes are 10200, 10201, 10202 and
	 * 10203. handleListener acts only on the first two.
	 */
	final static int MSG_WHAT_BASE = 10200;
	final static public int MSG_WHAT_ADD_LOAD_LINSTENER = MSG_WHAT_BASE; 
	final static public int MSG_WHAT_REMOVE_LOAD_LINSTENER = MSG_WHAT_BASE + 1;
	final static public int MSG_WHAT_SHOW_LOADING_INDICATOR = MSG_WHAT_BASE + 2;
	final static public int MSG_WHAT_HIDE_LOADING_INDICATOR = MSG_WHAT_BASE + 3;		
	final static public int MSG_WHAT_LOAD_WEB_URL = 10000;	
	static final int MSG_WHAT_LOAD_AUTHENTICATION = 11000;
	
	/**
	 * Builds the screen. The store view is inflated on its own and placed between the left and
	 * right menus by setupScrollViews. This method also records the application context and this
	 * activity in the static fields, creates uiHandler, serverInterface and commonProcess, and
	 * starts the selected page download when already authenticated. It reads storeChannels as it
	 * stands, so tabs and the initial URL depend on that list being filled before onCreate.
	 */
	private void initViews() {
		setContentView(R.layout.obvelia_activity_main);
		overridePendingTransition(R.anim.no_anim, R.anim.out_zoom);
		XYPay.getInstance().setPayCallbacker(payCallbacker);
		selectedSubIndex = 0;
		ObveLiaMainActivity.appContext = getApplicationContext();
		ObveLiaMainActivity.currentActivity = this;
		initChannels();
		LayoutInflater inflater = LayoutInflater.from(this);
		storeMainView = inflater.inflate(R.layout.book_store_main, null);
		channelTabs = (HorizontalSlideTab) storeMainView.findViewById(R.id.HorizontalSlideTab1);
		channelTabs.setContext(this);
		storeTopTabs = (HorizontalSlideTabOfStoreTop) storeMainView.findViewById(R.id.store_top);
		webView = (CustomWebView) storeMainView.findViewById(R.id.custom_webview);	
		loadingOverlay = (LinearLayout) storeMainView.findViewById(R.id.network_state_fade_layer);
		// Tapping the network-state layer re-authenticates when RegHelper.ck() is false and
		// reloads the WebView. It does this only while a network is available, so the tap does
		// nothing offline.
		loadingOverlay.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (IflyHelper.isConnectNetwork(context)) {
					if (!RegHelper.ck()) {
						commonProcess.authenticate(false);
					}
					sendDelayedMessage(MSG_WHAT_SHOW_LOADING_INDICATOR);
					webView.Refresh(false, false);
				}				
			}
		});
		webView.setWebViewHandler(pageLoadStateHandler);
		// A successful connection hides the network-state layer and a failed one shows it, both
		// through the 10 ms delayed dispatch.
		webView.setNetStateListener(new NetworkStateListener() {
	            
            @Override
            public void onOkConnection() {
            	sendDelayedMessage(MSG_WHAT_REMOVE_LOAD_LINSTENER);            	
            }
            
            @Override
            public void onErrConnection(int code) {
            	sendDelayedMessage(MSG_WHAT_ADD_LOAD_LINSTENER);            	
            }
            
        });

		titleView = (GuGuTitleView)this.storeMainView.findViewById(R.id.titleView);		
		if (titleView!=null) {
			titleView.setOnTitleViewClickListener(this);
			titleView.setButtonVisible(1, false);
		}
		
		RelativeLayout titleBar = (RelativeLayout) titleView.findViewById(R.id.relativeLayoutTitle);
		RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
		titleParams.height = titleBarHeight;
		
		ViewGroup.LayoutParams params = channelTabs.getLayoutParams();
		params.width = (int) ConstantConfigs.nPluginWidth;
		params.height = (int) tabHeight;
		channelTabs.setLayoutParams(params);
		
		params = storeTopTabs.getLayoutParams();
		params.width = (int) ConstantConfigs.nPluginWidth;
		params.height = (int) topTabHeight;
		storeTopTabs.setLayoutParams(params);		

		String title = getString(R.string.main_activity_book_store);
		String url = null;
		MenuNode node = null;
		// Picks the first-page URL from the selected channel's selected child. For example, with
		// selectedChannelIndex 0 and selectedSubIndex 0, it uses storeChannels[0].child[0]. Its
		// cid becomes SystemInfo.currentCid. If the list, node or child is missing, url stays null
		// and no page is requested below.
		if (storeChannels!=null && storeChannels.size()>selectedChannelIndex) {
			node = storeChannels.get(selectedChannelIndex);
			if (node!=null && node.getChildCount()>selectedSubIndex) {
				MenuNode subNode = node.getChild(selectedSubIndex);
				if (subNode!=null) {
					url = subNode.getValue();
					SystemInfo.currentCid = extractCid(subNode.getValue());
				}
			}
		}
		pageScrollView = (SEEBHorizontalScrollView) findViewById(R.id.myScrollView);
		uiHandler = new Handler() {
		    @SuppressLint("NewApi")
			@Override
		    public void handleMessage(Message msg) {
		    	 MenuNode node = null;
		        switch (msg.what) {
		        case MSG_WHAT_LOAD_WEB_URL:
					String url = (String) msg.obj;
					webView.loadUrl(url);
		        	break;
		        case MSG_WHAT_LOAD_AUTHENTICATION:
		        	selectChannel(selectedChannelIndex);
		        	break;
		        // Fills the channel tabs only once, while the adapter is still empty. It then
		        // downloads the first store channel's own URL into the cache as request 0 through
		        // serverInterface, so the result arrives in interfaceNotify.
		        case MSG_PLUGIN_DOWNLOAD_FILE_FINISHED:
		        	Logging.d(TAG, "PluginDownloadFile after MSG_WHAT_FOR_CHANNEL ");
		        	if(channelTabAdapter.getCount() == 0) {
		        		channelTabAdapter.setChannels(channels);
		        		channelTabs.setAdapter(channelTabAdapter);
		        		channelTabs.requestLayout();
		        		channelTabs.invalidate();
		        		
		        		if (storeChannels!=null && storeChannels.size()>0) {
		        			node = storeChannels.get(0);
		        		}
		        		if (node!=null) {
		        			String channelUrl = node.getValue();
		        			if (channelUrl!=null) {
		        				webView.setCurrPageUrl(channelUrl);
		        				try {
		        					InterfaceRequest.pluginDownloadFile(serverInterface, (ServerInterface.ServerInterfaceDelegate) ObveLiaMainActivity.currentActivity, 0, channelUrl, null, ConstantConfigs.pageCachePath, ".cache", false, true, true);								
		        				} catch (Exception e) {
		        					e.printStackTrace();
		        				}
		        			} 
		        		}
		        	}
		        	break;
		        // With update info present, the dialog's update button opens the update URL in a
		        // browser, clears the info, finishes the activity and exits the process. A cancel
		        // button that just dismisses and clears the info is added only when forceUpdate is
		        // true. Without update info, a toast is shown instead.
		        case MSG_SHOW_UPDATE_DIALOG:
		        	try {
						if (SystemInfo.updateInfo != null) {
							final AlertDialog dialog = new AlertDialog(currentActivity);
							dialog.setPositiveButton("更新", new AlertDialog.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									SystemInfo.startBrowser(currentActivity, SystemInfo.updateInfo.updateUrl);
									SystemInfo.updateInfo = null;
									ObveLiaMainActivity.this.finish();
									System.exit(0);
									dialog.dismiss();
								}
							});
							String message = SystemInfo.updateInfo.updateMessage;
							if (message==null) {
								if (!SystemInfo.updateInfo.forceUpdate) {
									message = "发现新版本，需要升级后才能继续使用!"+SystemInfo.updateInfo.updateMessage;
								} else {
									message = SystemInfo.updateInfo.updateMessage;
								}
							}
							if (SystemInfo.updateInfo.forceUpdate) {
								dialog.setNegativeButton("取消", new AlertDialog.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										dialog.dismiss();
										SystemInfo.updateInfo = null;
									}
								});
							}							
							dialog.setMessage(message);
							dialog.show();

						} else {
							Toast.makeText(currentActivity, "您使用的已经是最新版本", Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
		        	break;
		        case MSG_SHOW_MINE:
					Logging.d(TAG, "to  changeWebviewUrl MSG_WHAT_FOR_SHOW_MINE");
		        	String urlTmp = (String) msg.obj;
		        	loadChannelUrl(urlTmp);					        	
		        	break;
		        case MSG_PAY_SUCCESS:
					Toast.makeText(context, "充值成功", Toast.LENGTH_LONG).show();
		        	break;
		        case MSG_FEEDBACK_SUCCESS:
					Toast.makeText(context, "反馈成功", Toast.LENGTH_LONG).show();
		        	break;
		        }
		    }
		};	
		serverInterface = new ServerInterface(ObveLiaMainActivity.this, ObveLiaMainActivity.this);
		storeMainContainer = (FrameLayout) storeMainView.findViewById(R.id.FrameLayoutStoreMain);
		bottomContainer = (FrameLayout) storeMainView.findViewById(R.id.FrameLayoutBottom);		
		if (storeMainContainer!=null) {
			// The left overlay covers the plugin area minus the tab and title bar heights, and the
			// bottom overlay covers the tab strip. Both use tabHeight before it may be zeroed
			// below.
			leftOverlay = new GoBackFromMenuView(this, (int)ConstantConfigs.nPluginWidth, (int)ConstantConfigs.nPluginHeight-tabHeight-titleBarHeight);
		}
		if (bottomContainer!=null) {
			bottomOverlay = new GoBackFromMenuView(this, (int)ConstantConfigs.nPluginWidth, (int)tabHeight);
		}
		ObveLiaMainActivity.commonProcess = new ObveLiaCommonProcess(this, this);
		// With the store switch off, the tab strip takes no height. Later layout and the hiding at
		// the end of initViews rely on this.
		if (SystemInfo.storeSwitch == 0) {
			tabHeight = 0;
		}
		if (webView != null) {
			webView.setCurrent_scrollView_offset(scrollOffset);
			webView.initCustomData(this);
			// Requests the page directly only when already authenticated and a URL was found.
			// Otherwise the watchdog or a later ProcessNotify drives the first load.
			if (SystemInfo.isAuthenticated && url!=null) {
				currentPageUrl = url;
				webView.setCurrPageUrl(url);
				Logging.i(TAG, url);			
				if (logEnabled) {
					EventLog.getInstance().onEventBegin("EVENT_MAIN_PAGE_DOWNLOAD");
				}
				sendDelayedMessage(MSG_WHAT_SHOW_LOADING_INDICATOR);
				pageDownloader.request(url, 0, null, ConstantConfigs.pageCachePath, ".cache", true);					
				pageRequested = true;
			}
			else {
				sendDelayedMessage(MSG_WHAT_SHOW_LOADING_INDICATOR);
			}
		}
	
		// The adapter marks the first channel as selected in every branch. Since initChannels
		// always adds the store node, channels[0] is the store tab.
		if (channels!=null && channels.size()>0) {
			channelTabAdapter = new ChannelTabAdapter(channels, this, channelTabs);
			if ((SystemInfo.pluginPackageID == null) && SystemInfo.isAuthenticated && (storeChannels!=null && storeChannels.size()>0)) {	
				if (storeChannels!=null && storeChannels.size()>0) {
					channelTabAdapter.setSelectedName(channels.get(0).getName());
				}
			} else {				
				channelTabAdapter.setSelectedName(channels.get(0).getName());
			}
			channelTabs.setAdapter(channelTabAdapter);
		}
		
		// The top tabs show every store channel with the first one selected, and are hidden when
		// there are no store channels.
		if (storeChannels!=null && storeChannels.size()>0) {		
			storeTopAdapter = new StoreTopTabAdapter(storeChannels, this, storeTopTabs);
			storeTopAdapter.setSelectedName(storeChannels.get(0).getName());
			storeTopTabs.setVisibleCount(storeChannels.size());
			storeTopTabs.setAdapter(storeTopAdapter);
		} else {
			storeTopTabs.setVisibility(View.GONE);
		}
		
		// The menus must be inflated before updateChannelMenu fills the left menu and
		// setupScrollViews places all three views.
		leftMenuView = (LeftMenuScrollView) inflater.inflate(R.layout.book_store_left_menu, null);
		rightMenuView = (RightMenuScrollView) inflater.inflate(R.layout.book_store_right_menu, null);
		updateChannelMenu(title, node);
		setupScrollViews();		
		if (SystemInfo.storeSwitch == 0) {		
			FrameLayout bottomContainer = (FrameLayout) ObveLiaMainActivity.this.findViewById(R.id.FrameLayoutBottom);
			if (bottomContainer!=null) {
				bottomContainer.setVisibility(View.GONE);
			}
			channelTabs.setVisibility(View.GONE);
			storeTopTabs.setVisibility(View.GONE);
		}
	
	}

	/**
	 * Starts the auth screen in view type 0 from currentActivity, using its application context.
	 * Any exception, such as a null currentActivity, is printed and ignored.
	 */
	private void openAuthActivity() {
		try {
			currentActivity.startActivity(new Intent(currentActivity.getApplicationContext(), GuGuAuthActivity.class)
			.putExtra("viewtype", 0)
			.setAction(Intent.ACTION_VIEW)
			.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(GuGuTitleView view, int buttonId) {
		
	}
	
	/**
	 * Scrolls the WebView back to the store offset and records the URL before reloading. An empty
	 * URL or no network shows the network-state layer instead, and tapping that layer retries the
	 * load.
	 */
	private void loadChannelUrl(String url) {
		if (!TextUtils.isEmpty(url)){				
			webView.setCurrent_scrollView_offset(scrollOffset);
			webView.scrollIt(scrollOffset, false);						
			webView.setCurrPageUrl(url);
			Logging.i(TAG, "url=" + url);
			if (!IflyHelper.isConnectNetwork(context)) {
				sendDelayedMessage(MSG_WHAT_ADD_LOAD_LINSTENER);				
			} else {
				webView.Refresh(true, true);
			}
		}	else {
			sendDelayedMessage(MSG_WHAT_ADD_LOAD_LINSTENER);			
		}
	}
	
	private float textSize = 0;
	/**
	 * Rebuilds the left menu for node. One button is made per child only when the node has more
	 * than one child, so count stays 0 and the menu is simply cleared for a null or single-child
	 * node. The button at selectedSubIndex starts with the selected background.
	 */
	private void updateChannelMenu(String title, MenuNode node) {
		int count = 0;
		if (node!=null && node.getChildCount()>selectedSubIndex) {
		}
		if (node!=null && node.getChildCount()>1) {
			singleChannelMode = false;
			count = node.getChildCount();
		} else {
			singleChannelMode = true;
		}
		if (titleView!=null) {
			titleView.setTitle(title, 0, 0, false);
			titleView.setButtonVisible(1, !singleChannelMode);			
		}		
		if (node!=null) {
			Resources res = getResources();
			LayoutInflater inflater = LayoutInflater.from(this);		
			final View[] views = new View[count];
			final Drawable normal = res.getDrawable(R.drawable.left_menu_item_normal);
			final Drawable selected = res.getDrawable(R.drawable.left_menu_item_selected);
			for (int i=0; i<count; ++i) {
				View view = inflater.inflate(R.layout.left_menu_item, null);
				Button button = (Button)view.findViewById(R.id.item_title_button);
				button.setHeight(titleBarHeight);				
				MenuNode nodeTmp = node.getChild(i);
				final String tempName = nodeTmp.getName();
				final String tempChannelUrl = nodeTmp.getValue();
				button.setText(tempName);
				button.setTextSize(textSize); 
				if (this.selectedSubIndex == i) {
					button.setBackgroundDrawable(selected);
				}
				views[i] = view;
				final int index = i;				
				// A click on a different item moves the selection highlight, updates currentCid
				// from that item's URL and loads it. Clicking the already selected item does
				// nothing.
				button.setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						if (selectedSubIndex != index) {
							selectedSubIndex = index;
							for (int i=0; i<views.length; ++i) {
								Button button = (Button)views[i].findViewById(R.id.item_title_button);
								button.setBackgroundDrawable(normal);
								if (selectedSubIndex == i) {
									button.setBackgroundDrawable(selected);
								}
							}		
							if (titleView!=null) {
								titleView.setTitle(title, 0, 0, false);
							}																				
							SystemInfo.currentCid = extractCid(tempChannelUrl);
							Logging.d(TAG, "button.setOnClickListener changeWebviewUrl(tempChannelUrl) ");							
							loadChannelUrl(tempChannelUrl);
						}						
					}
				});
				// On press it shows the touched button as selected and the current one as normal,
				// and it swaps them back if the gesture is cancelled. Returning false lets the
				// click listener still run.
				button.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent eve) {
						Button button = (Button) v;
						Button selectedButton = (Button)views[selectedSubIndex].findViewById(R.id.item_title_button);
						if(eve.getAction()== MotionEvent.ACTION_DOWN){
							selectedButton.setBackgroundDrawable(normal);
							button.setBackgroundDrawable(selected);
						}else if(eve.getAction() == MotionEvent.ACTION_CANCEL){
							selectedButton.setBackgroundDrawable(selected);
							button.setBackgroundDrawable(normal);
						}
						return false;
					}
				});
			}
			((ViewGroup) leftMenuView.getChildAt(0)).removeAllViews();
			leftMenuView.attachViews(views, scrollOffset, titleBarHeight);		
		}
	}

	/**
	 * Always returns 1. The bookshelf branch clears currentCid, fills the WebView and refreshes
	 * books on a background thread. The store branch restores the top tabs, creating their adapter
	 * if needed, and rebuilds the left menu for the selected store channel. It loads that channel
	 * only if the WebView has no URL yet, and authenticates if registration is missing. Any other
	 * value is reported as the search page.
	 */
	public int onChannelSelected(MenuNode node) {
		int result = 1;
		webView.setVisibility(View.VISIBLE);
		if (node!=null) { 	
			currentChannelUrl = node.getValue();
			String title = node.getName();
			if (currentChannelUrl.equalsIgnoreCase("channel_of_bookshelf")) {				
				BookPageHelper.onClick("PAGE_BOOK_SHELF");
				SystemInfo.currentCid = "";
				updateChannelMenu(title, node);																					
				ViewGroup.LayoutParams params = webView.getLayoutParams();
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				params.height = ViewGroup.LayoutParams.MATCH_PARENT;
				webView.setLayoutParams(params);
				new Thread(new Runnable() {						
					public void run() {
						BookUpdate bookUpdate = new BookUpdate();
						bookUpdate.proc();
					}
				}).start();
			} else if (currentChannelUrl.equalsIgnoreCase("channel_of_store")) {		
				// Uses the skin's top tab height again, because entering the store branch must
				// show the top tabs at full size.
				if (storeChannels!=null && storeChannels.size()>selectedChannelIndex) {
					topTabHeight = (int) SkinManager.currentSkin.topTabHeight;
					storeTopTabs.setVisibility(View.VISIBLE);
					storeTopTabs.setVisibleCount(storeChannels.size());
					node = storeChannels.get(selectedChannelIndex);
					title = getString(R.string.main_activity_book_store);
					if (node!=null && node.getChildCount()>selectedSubIndex) {
						MenuNode subNode = node.getChild(selectedSubIndex);
						if (subNode!=null) {
							SystemInfo.currentCid = extractCid(subNode.getValue());
						}
					}	
					if (storeTopAdapter == null) {
						storeTopAdapter = new StoreTopTabAdapter(storeChannels, this, storeTopTabs);
						storeTopAdapter.setSelectedName(storeChannels.get(0).getName());
						storeTopTabs.setAdapter(storeTopAdapter);
					}
				}	
				try {
					BookPageHelper.onClick(BookPageHelper.ids.get(storeChannels.get(selectedChannelIndex).getName()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				updateChannelMenu(title, node);																					
				ViewGroup.LayoutParams params = webView.getLayoutParams();
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				params.height = ViewGroup.LayoutParams.MATCH_PARENT;
				webView.setLayoutParams(params);
				if (webView.getUrl() == null 
						&& IflyHelper.isConnectNetwork(ObveLiaMainActivity.this.context)){
					selectChannel(selectedChannelIndex);
				}
				if (!RegHelper.ck()  && IflyHelper.isConnectNetwork(context)) {
					commonProcess.authenticate(false);
				}
			}else {		
				BookPageHelper.onClick("PAGE_BOOK_SEARCH");
			}
		}
		return result;
	}
	
	public String extractCid(String urlSource){
		String cid = "";
		if(urlSource != null && urlSource.length() > 0){
			int index = urlSource.indexOf("cid=");
			if(index > 0){
				String tempUrlSource = urlSource.substring(index);
				int andIndex = tempUrlSource.indexOf("&");
				int cidLength = tempUrlSource.indexOf("=")+1;
				if(andIndex > 0){
					cid = tempUrlSource.substring(cidLength, andIndex);
				}else{
					cid = tempUrlSource.substring(cidLength, tempUrlSource.length());
				}
			}
		}
		return cid;
	}
	/**
	 * Replaces the channel list with a single store node whose value is channel_of_store. That
	 * value is what onChannelSelected and onResume test for.
	 */
	public void initChannels() {
		if (channels!=null) {
			channels.clear();
			channels = null;
		}
		channels = new ArrayList<MenuNode>();
		//书城		
		MenuNode nodeOfStore = new MenuNode();
		nodeOfStore.setName("书城");			
		nodeOfStore.setValue("channel_of_store");
		channels.add(nodeOfStore);
	}
	
	
	/**
	 * With four or fewer channels both arrows use the plain position drawable. Otherwise the
	 * arrows depend on the first visible index. For example, with count 6, index 0 shows only the
	 * right arrow, index 1 shows both (1+3 < 5), and index 2 shows only the left arrow (2 >= 1).
	 * With no channels, both arrows are made transparent.
	 */
	public void updateArrowVisibility(int index) {
		if (channels!=null && channels.size()>0) {
			int count = channels.size();			
			Resources res = getResources();
			Drawable mLeft = res.getDrawable(R.drawable.left_arrow);
			Drawable mRight = res.getDrawable(R.drawable.right_arrow);
			Drawable arrow_position = res.getDrawable(R.drawable.arrow_position);
			ImageView mLeftImageView = (ImageView)storeMainView.findViewById(R.id.leftArrow);
			ImageView mRightImageView = (ImageView)storeMainView.findViewById(R.id.rightArrow);
			if(count <= 4){
				mLeftImageView.setBackgroundDrawable(arrow_position);
				mRightImageView.setBackgroundDrawable(arrow_position);
			}else{
				if(index <= 0){
					mLeftImageView.setBackgroundDrawable(arrow_position);
					mRightImageView.setBackgroundDrawable(mRight);
				}else if(index > 0 && (index+4-1) < (count-1)){
					mLeftImageView.setBackgroundDrawable(mLeft);
					mRightImageView.setBackgroundDrawable(mRight);
				}else if(index >= (count-4) -1){
					mLeftImageView.setBackgroundDrawable(mLeft);
					mRightImageView.setBackgroundDrawable(arrow_position);
				}
			}
		} else {
			ImageView mLeftImageView = (ImageView)storeMainView.findViewById(R.id.leftArrow);
			ImageView mRightImageView = (ImageView)storeMainView.findViewById(R.id.rightArrow);
			mLeftImageView.setBackgroundColor(Color.TRANSPARENT);
			mRightImageView.setBackgroundColor(Color.TRANSPARENT);			
		}
	}
	
	/**
	 * Places the left menu, the store view and the right menu in that order in the horizontal
	 * scroll view, starting at the store offset.
	 */
	private void setupScrollViews() {
		webView.setCurrent_scrollView_offset(scrollOffset);		
		View[] views = new View[] {leftMenuView, storeMainView, rightMenuView};
		pageScrollView.attachViews(views, scrollOffset, menuScrollStart);		
	}	
		
	public void setOverlayVisible(boolean show) {
		if (show) {
			addOverlayViews();
		} else {
			removeOverlayViews();
		}
	}	
	
	/**
	 * Selects a store channel and its first child. It marks the top tab only when that child
	 * exists, reports the channel to page tracking, and loads the child's URL. If the index is out
	 * of range, url stays null, so loadChannelUrl shows the network-state layer.
	 */
	public void selectChannel(int index) {
		selectedChannelIndex = index;
		selectedSubIndex = 0;
		
		String url = null;
		if (storeChannels!=null && storeChannels.size()>selectedChannelIndex) {
			MenuNode node = storeChannels.get(selectedChannelIndex);
			if (node!=null && node.getChildCount()>selectedSubIndex) {
				MenuNode subNode = node.getChild(selectedSubIndex);
				if (subNode!=null) {
					url = subNode.getValue();
					SystemInfo.currentCid = extractCid(subNode.getValue());
					storeTopAdapter.setSelectedIndex(index);
				}
			}
		}
		try {
			BookPageHelper.onClick(BookPageHelper.ids.get(storeChannels.get(index).getName()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		sendDelayedMessage(MSG_WHAT_SHOW_LOADING_INDICATOR);
		loadChannelUrl(url);
	}	

	public void refreshWebViewScroll() {
		webView.setCurrent_scrollView_offset(scrollOffset);
		webView.scrollIt(scrollOffset, false);
	}
	
	/**
	 * The overlays are added and removed as a pair, so both containers and overlays must exist.
	 * initViews creates each overlay only when its container was found.
	 */
	public void addOverlayViews() {
		if (!overlayShown) {
			storeMainContainer.addView(leftOverlay.getContentView());
			bottomContainer.addView(bottomOverlay.getContentView());
			overlayShown = true;
		}
	}
	
	public void removeOverlayViews() {
		if (overlayShown) {
			storeMainContainer.removeView(leftOverlay.getContentView());
			bottomContainer.removeView(bottomOverlay.getContentView());
			overlayShown = false;
		}
	}
	
	/**
	 * Refills the channel tabs if they were still empty once authentication is known. It then
	 * scrolls the WebView back to the store offset.
	 */
	public void onResumeRefresh() {
		if (SystemInfo.isAuthenticated && channels!=null && channels.size()>0 && channelTabAdapter.getCount() == 0) {
			channelTabAdapter.setChannels(channels);
			channelTabs.setAdapter(channelTabAdapter);
			channelTabs.requestLayout();
			channelTabAdapter.notifyDataSetChanged();
		}
		
		webView.setCurrent_scrollView_offset(scrollOffset);
 		webView.scrollIt(webView.getCurrent_scrollView_offset(), false);
 		
 		if (!SystemInfo.isCMCCLogined && commonProcess!=null && SystemInfo.pluginSupportFeeType == 0
 				&& SystemInfo.isAuthenticated && SystemInfo.loginType != 4) {
 			showPayHint = true;
 		}
	}
	
	/**
	 * Queues MSG_PLUGIN_INIT_DATA_FINISHED on uiHandler, so it may be called from any thread.
	 */
	public void sendRefreshMessage() {
		Message msg = uiHandler.obtainMessage();
		msg.what = MSG_PLUGIN_INIT_DATA_FINISHED;			
		uiHandler.sendMessage(msg);
		
	}
	
	/**
	 * A nonzero result shows the network-state layer. A zero result posts the download-finished
	 * message when the tab adapter exists, which fills the tabs and fetches the first channel, or
	 * the init-data message otherwise. Type 101 also posts MSG_WHAT_LOAD_AUTHENTICATION, which
	 * makes uiHandler reselect the current store channel and load it.
	 */
	@Override
	public void ProcessNotify(ObveLiaCommonProcess process, int type, int result) {
		showPayHint = false;
		if (result != 0) {
			sendDelayedMessage(MSG_WHAT_ADD_LOAD_LINSTENER);
		} else {
			if(channelTabAdapter != null) {
				Message msg = uiHandler.obtainMessage();
				msg.what = MSG_PLUGIN_DOWNLOAD_FILE_FINISHED;			
				uiHandler.sendMessage(msg); 				
			} else {
				Message msg = uiHandler.obtainMessage();
				msg.what = MSG_PLUGIN_INIT_DATA_FINISHED;			
				uiHandler.sendMessage(msg);				
			}
			// authentication finished
			if(type == 101) {

				if (logEnabled) {
					Logging.e("EVENT_LOG" + EventLog.getInstance().getSequence(), "EVENT_MAIN_REQ_REG 耗时 t=" + EventLog.getInstance().getEventDuration("EVENT_MAIN_REQ_REG"));	
				}
				sendDelayedMessage(MSG_WHAT_HIDE_LOADING_INDICATOR);
				
				Message msg = uiHandler.obtainMessage();
				msg.what = MSG_WHAT_LOAD_AUTHENTICATION;			
				uiHandler.sendMessage(msg);				
			}
			
		}
	}
	

	/**
	 * onPageStarted is what ends the startup watchdog. onJSPageFinished sends its hide message 500
	 * ms after the page script reports completion.
	 */
	PageLoadStateHandler pageLoadStateHandler = new PageLoadStateHandler() {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			sendDelayedMessage(MSG_WHAT_HIDE_LOADING_INDICATOR);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			pageStarted = true;
		}

		@Override
		public void onJSPageFinished(String url) {
			if (logEnabled) {
				Logging.e("EVENT_LOG" + EventLog.getInstance().getSequence(), "EVENT_MAIN_PAGE_WEBVIEW 耗时 t=" + EventLog.getInstance().getEventDuration("EVENT_MAIN_PAGE_WEBVIEW"));
				Logging.e("EVENT_LOG" + EventLog.getInstance().getSequence(), "EVENT_MAIN_VIEW 耗时 t=" + EventLog.getInstance().getEventDuration("EVENT_MAIN_VIEW"));				
			}
			Dispatch.getInstance().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					sendDelayedMessage(MSG_WHAT_HIDE_LOADING_INDICATOR);					
					
				}
			}, 500);
		}
	};

	private ServerInterface imageInterface = null;
	
	/**
	 * Every call builds a new Message and hands it to Dispatch for delivery on the UI thread after
	 * 10 ms, tagged with TAG and routed to handleListener.
	 */
	final void sendDelayedMessage(int msgWhat) {
		Message msg = new Message();
		msg.what = msgWhat;
		Dispatch.getInstance().sendMessageDelayedUiThread(msg, 10, TAG, handleListener);
	}
	
	/**
	 * Receives the messages from sendDelayedMessage. The add code shows the network-state layers
	 * and the remove code hides them, while the other codes fall through with no action.
	 */
	HandleListener handleListener = new HandleListener() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_ADD_LOAD_LINSTENER:
				showLoadingIndicator();
				break;
			case MSG_WHAT_REMOVE_LOAD_LINSTENER:
				hideLoadingIndicator();
				break;
			}
		}
	};
	
	/**
	 * Makes the network-state layer visible. That layer's click listener retries authentication
	 * and the page load.
	 */
	final void showLoadingIndicator() {
		sendDelayedMessage(MSG_WHAT_HIDE_LOADING_INDICATOR);

		if (loadingOverlay!=null) {
			loadingOverlay.setVisibility(View.VISIBLE);
		}
		if (loadingBar!=null) {
			loadingBar.setVisibility(View.VISIBLE);
		}
	}
	
	final void hideLoadingIndicator() {
		if (loadingOverlay!=null) {
			loadingOverlay.setVisibility(View.GONE);
		}
		if (loadingBar!=null) {
			loadingBar.setVisibility(View.GONE);
		}
	}	
	
	/**
	 * Runs on its own thread. It starts registration when missing, or otherwise requests the first
	 * store channel page unless initViews already did. It then polls every 100 ms for up to 8
	 * seconds. Losing the network or reaching the timeout shows the network-state layer, while a
	 * started page ends quietly. Every exit sets loadState to 2.
	 */
	private void startLoadWatchdog() {
		new Thread() {
			@Override
			public void run() {
				final long startTime = System.currentTimeMillis();
				// loadState goes 0 (idle), 1 (watchdog running), 2 (watchdog finished). The
				// registration retry checks for 2 and the download retry runs only at 1, so once the
				// watchdog has given up or the page has started, failures stop being retried.
				loadState = 1;
				if (!RegHelper.ck()) {
					if (logEnabled) {
						EventLog.getInstance().onEventBegin("EVENT_MAIN_REQ_REG");
					}
					regHelper.request();
				} else if (!pageRequested) {					
					// With storeChannels null or empty, currentPageUrl stays null and no page is
					// requested.
					currentPageUrl = (storeChannels!=null && !storeChannels.isEmpty()) ? storeChannels.get(0).getValue() : null;
					if (loadState!=2 && !TextUtils.isEmpty(currentPageUrl)) {
						if (pageDownloader!=null) {
							if (logEnabled) {
								EventLog.getInstance().onEventBegin("EVENT_MAIN_PAGE_DOWNLOAD");
							}
							Logging.e("EVENT_LOG", "EVENT_LOG" + currentPageUrl);
							pageDownloader.request(currentPageUrl, 0, null, ConstantConfigs.pageCachePath, ".cache", true);
						}
					}
				}
				// wait up to 8 seconds for the page to start loading
				while ((System.currentTimeMillis() - startTime) < 8*1000) {
					// The network is checked before pageStarted, so going offline during this wait
					// shows the network-state layer even if the page later starts.
					if (!IflyHelper.isConnectNetwork(ObveLiaMainActivity.this.context)) {
						sendDelayedMessage(MSG_WHAT_ADD_LOAD_LINSTENER);
						loadState = 2;
						return;
					} else if(pageStarted){
						loadState = 2;
						return;
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				sendDelayedMessage(MSG_WHAT_ADD_LOAD_LINSTENER);
				loadState = 2;
			}
		}.start();
	}

	/**
	 * On success (0), it requests the first store channel page unless the watchdog has finished.
	 * On failure (-1), it asks again for as long as loadState is not 2, with no retry count. Other
	 * results are ignored.
	 */
	private void initRegHelper() {
		regDelegate = new RegHelper.RegDelegate() {

			@Override
			public void onNotify(int result, String info) {
				switch (result) {
				case 0:
					// Reads storeChannels[0] directly, so this branch expects the store channel
					// list to be non-empty.
					currentPageUrl = storeChannels.get(0).getValue();
					if (loadState!=2 && !TextUtils.isEmpty(currentPageUrl)) {
						if (pageDownloader!=null) {
							if (logEnabled) {
								EventLog.getInstance().onEventBegin("EVENT_MAIN_PAGE_DOWNLOAD");
							}
							pageDownloader.request(currentPageUrl, 0, null, ConstantConfigs.pageCachePath, ".cache", true);
						}
					}
					break;
				case -1:
					// registration failed, retry
					if (loadState!=2 && regHelper!=null) {
						if (logEnabled) {
							EventLog.getInstance().onEventBegin("EVENT_MAIN_REQ_REG");
						}
						regHelper.request();
					}
					break;
				default:
					break;
				}
			}
			
		};
		regHelper = new RegHelper(this, regDelegate);		
	}
	
	private void initPageDownloader() {
		pageDownloadDelegate = new PageDownloadHelper.PageDownloadDelegate() {
			
			@Override		
			public void onNotify(int requestType, int result, String filePath) {
				switch (result) {
				case 0:
					if (logEnabled) {
						Logging.e("EVENT_LOG" + EventLog.getInstance().getSequence(), "EVENT_MAIN_PAGE_DOWNLOAD 耗时 t=" + EventLog.getInstance().getEventDuration("EVENT_MAIN_PAGE_DOWNLOAD"));
						EventLog.getInstance().onEventBegin("EVENT_MAIN_PAGE_WEBVIEW");
					}
					if (filePath!=null) {
						String url = "file://" + filePath;
						if (logEnabled) {
							EventLog.getInstance().onEventBegin("EVENT_MAIN_PAGE_WEBVIEW");
						}
						uiHandler.sendMessage(uiHandler.obtainMessage(ObveLiaMainActivity.MSG_WHAT_LOAD_WEB_URL, url));						
					}					
					break;
				case -1:
					// download failed, retry
					if (loadState==1 && !TextUtils.isEmpty(currentPageUrl)) {
						if (pageDownloader!=null) {
							if (logEnabled) {
								EventLog.getInstance().onEventBegin("EVENT_MAIN_PAGE_DOWNLOAD");
							}
							pageDownloader.request(currentPageUrl, 0, null, ConstantConfigs.pageCachePath, ".cache", true);
						}
					}
					break;
				default:
					break;
				}
			}
		};
		pageDownloader = new PageDownloadHelper(ObveLiaMainActivity.this, pageDownloadDelegate);
	}

	/**
	 * Registered with XYPay in initViews as the payment success callback for this screen.
	 */
	SuccessPayCallBacker payCallbacker = new SuccessPayCallBacker(TAG) {
		
		@Override
		public void paySuccess() {
		}
	};

	/**
	 * A network error shows the network-state layer. A completed reply with result 0 hides it and
	 * then acts on requestID. Results other than 0 and other states change nothing.
	 */
	@Override
	public void interfaceNotify(ServerInterface serverInterface,
			NetworkDelegate.NetworkState state, int result, int requestID,
			byte[] buffer, int bytesRead, String objResult, Header[] headers) {
		switch (state) {
		case ERROR:			
			sendDelayedMessage(MSG_WHAT_ADD_LOAD_LINSTENER);
			break;
			
		case COMPLETE:
			if (result == 0) {
				sendDelayedMessage(MSG_WHAT_REMOVE_LOAD_LINSTENER);
				// page download
				if (requestID == 900) {
					Logging.d(TAG, "MSG_LOAD_WEB_URL Request_DownloadFile, main InterfaceNotify ");
					if (objResult!=null) {
						// A pending request URL is committed as the context URL and then cleared,
						// so a later page download does not apply it again.
						if (ServerInterface.currRequestUrl!=null) {
							ServerInterface.setContextUrlInfo(ObveLiaMainActivity.this, ServerInterface.currRequestUrl, false);
							ServerInterface.currRequestUrl = null;
						}
						String url = "file://" + objResult;
						uiHandler.sendMessage(uiHandler.obtainMessage(ObveLiaMainActivity.MSG_WHAT_LOAD_WEB_URL, url));
					}
				// pay
				} else if (requestID == 121) {
					if (objResult!= null) {							
						// A logged-in user goes to recharge. An authenticated user who is not
						// logged in gets the login page through cancelAndRedownload. Anyone else
						// is sent to the auth screen.
						if (SystemInfo.isLogin()) {
							Intent intent = new Intent(this, GuGuRechargeActivity.class);
							intent.setAction(Intent.ACTION_VIEW);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				        	startActivity(intent);							
						} else if (SystemInfo.isAuthenticated) {
							ObveLiaMainActivity.cancelAndRedownload();
						} else {
							openAuthActivity();
						}
					}
				// pay record
				} else if (requestID == 144) {
					if (objResult!= null) {
						startActivity(new Intent(this, GuGuBookDetailActivity.class)
						.putExtra("contenturl", VersionInfo.getPayRecordUrl())
						.putExtra("contentfile", "file://" + objResult)
						.putExtra("contentname", "充值记录")
						.setAction(Intent.ACTION_VIEW)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					}
				// purchase record
				} else if (requestID == 109) {
					if (objResult!= null) {
						startActivity(new Intent(this, GuGuBookDetailActivity.class)
						.putExtra("contenturl", VersionInfo.getPurchaseRecordUrl())
						.putExtra("contentfile", "file://" + objResult)
						.putExtra("contentname", "消费记录")
						.setAction(Intent.ACTION_VIEW)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					}
				// book comments
				}else if (requestID == 105) {
					if (objResult!= null) {						
						String chapterName = null;
						try {
							// The comment chapter name is URL-encoded as UTF-8 and appended to the
							// comment URL given to the detail screen, which opens the downloaded
							// file without a new page.
							chapterName = URLEncoder.encode(VersionInfo.PLUGIN_COMMENT_CHAPTERNAME, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						String url = VersionInfo.getCommentUrl() + chapterName;
						startActivity(new Intent(this, GuGuBookDetailActivity.class)
						.putExtra("contenturl", url)
						.putExtra("contentfile", "file://" + objResult)
						.putExtra("openNewPage", "false")
						.setAction(Intent.ACTION_VIEW));
			    	}
				// login
				} else if(requestID == 118) {
					if (objResult!= null) {
						GuGuLoginActivity.start(this);
					}
				// feedback
				} else if (requestID == 142) {
					uiHandler.sendEmptyMessage(MSG_FEEDBACK_SUCCESS);
				} 
			}
			break;
			
		default:
			break;
		}
	}
}
