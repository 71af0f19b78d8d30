/*
 * Runs the launch splash screen and hands over to the main screen. onCreate sets up settings and
 * the download service, copies launch extras into static fields, picks a server address and
 * unpacks bundled resources on a first start. It then creates the handler and starts a 4000 ms
 * Timer. The timer, the close button and the countdown all go through toMainActivity, which posts
 * message 4 so that showMainActivity runs on the main thread. flashFlag is the shared guard: it is
 * cleared on the first hand-over and on destroy, so the main screen is started at most once.
 */
package com.iflytek.ggread.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.config.IflytekConfigs;
import com.iflytek.ggread.config.PreferenceUtils;
import com.iflytek.ggread.download.DownloadService;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.mvp.model.BookShelfModel;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.sunflower.OnlineConfigListener;
import com.iflytek.util.handler.Dispatch;
import com.iflytek.util.log.EventLog;
import com.iflytek.util.log.Logging;
import com.iflytek.util.setting.IflySetting;
import com.mftxtxs.novel.R;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GuGuAuthActivity extends GuGuBaseActivity implements OnClickListener {
	private static CountDownHandler countDownHandler;
	private static final int SPLASH_DURATION = 4000;
	static String contentname = "";
	static String bookid = "";
	static String buyflag = "";
	static String chapterid = "";
	static String contenturl = "";
	static String contenttype = "";
	static String feeChapterid = "";
	private Button btnCloseAd;

	private Handler handler;

	boolean flashFlag = true;

	private void doFirstFlash() {
		doNormalFlash();
	}

	/**
	 * First and later launches both use this path. The task runs on the Timer's own thread, so it
	 * only posts a message, and it skips even that once flashFlag is false.
	 */
	private void doNormalFlash() {
		TimerTask task = new TimerTask() {
			public void run() {
				if (flashFlag)
					toMainActivity();
			}
		};

		Timer timer = new Timer();
		timer.schedule(task, SPLASH_DURATION);
	}

	final void doStart() {
		// Acts only when the resource string is "1" and the "LLRead" preferences hold no
		// showUseNetworkDialog entry yet. In that case it posts message 5 after 500 ms, and the
		// handler then shows the network dialog.
		boolean isShowUseNetworkDialog = getString(R.string.showUseNetworkDialog).equals("1");
		if (isShowUseNetworkDialog) {
			SharedPreferences sp = getSharedPreferences("LLRead", 0);
			if (sp.getString("showUseNetworkDialog", null) == null) {
				Message msg = handler.obtainMessage();
				msg.arg1 = 5;
				handler.sendMessageDelayed(msg, 500);
				return;
			}
		}
	}

	private void loadBooks() {
		BookShelfModel.getInstance().loadShelfBooks(new BookShelfModel.OnLoadBooksListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(Exception e) {
			}

			@Override
			public void onComplete() {
			}

			@Override
			public void onSuccess(List<GuGuBook> list) {
				// The "isUpdate" flag makes this a one-time copy: the first non-null list is saved
				// to the database, and later loads leave the database untouched.
				if (list != null && !PreferenceUtils.getInstance().getBoolean("isUpdate")) {
					DataSupport.saveAll(list);
					PreferenceUtils.getInstance().putBoolean("isUpdate", true);
				}
			}
		});
	}

	private void newStart() {
		// A FIRST_START setting of 0 marks the first run and is switched to 1 at once. Both
		// branches end in the same timed splash.
		if (IflySetting.getInstance().getSetting("FIRST_START") == 0) {
			IflySetting.getInstance().setSetting("FIRST_START", 1);
			doFirstFlash();
		} else {
			doNormalFlash();
		}
	}

	final void showMainActivity() {
		// Returns early when the timer and the close button race, so the main screen starts only
		// once.
		if (!flashFlag)
			return;
		flashFlag = false;
		// The SMS confirmation appears only when onCreate armed it (value 1), the fee type is 0
		// and the user is authenticated. Setting it to 2 keeps it from showing again.
		if (SystemInfo.showSendSMSDialog == 1 && SystemInfo.pluginSupportFeeType == 0 && SystemInfo.isAuthenticated) {
			SystemInfo.showSendSMSDialog = 2;
			SystemInfo.ConfirmSendSMSMessage(context, null, null, true, true);
		}
		GuGuMainActivity.startClearTop(this);
		finish();
	}

	/**
	 * Sent through the handler as message 4, so it is safe to call from the Timer thread. Both the
	 * timer and the close button can trigger it; flashFlag lets showMainActivity run only once.
	 */
	final void toMainActivity() {
		Message msg = handler.obtainMessage();
		msg.arg1 = 4;
		handler.sendMessage(msg);
	}

	public void countDown(int times) {
		btnCloseAd.setText(getString(R.string.close_splash_ad, times));
		// Each call shows the remaining seconds and reschedules itself one second later, until 0
		// is reached and the splash is left.
		if (times == 0) {
			toMainActivity();
		} else {
			countDownHandler.sendEmptyMessageDelayed(0, 1000);
		}
	}

	@Override
	protected void onDestroy() {
		// Keeps a pending timer task or a queued message from starting the main screen after this
		// activity is gone.
		flashFlag = false;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_close: {
				toMainActivity();
			}
			break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initGlobalParams = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gugu_activity_auth);

		btnCloseAd = (Button) findViewById(R.id.btn_close);
		btnCloseAd.setOnClickListener(this);

		FlowerCollector.updateOnlineConfig(this,
				new OnlineConfigListener() {
					@Override
					public void onDataReceived(JSONObject config) {
						Logging.d("TAG", config.toString());
					}
				});

		EventLog.getInstance().onEventBegin("EVENT_LOGIN_VIEW");

		Dispatch.getInstance();
		IflySetting.getInstance().init(getApplicationContext());
		startService(new Intent(this, DownloadService.class));

		boolean firstStart = false;
		// Launch extras (a push notification's book) are copied into static fields so they outlive
		// this activity; the main screen opens that book once and clears them.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			contentname = bundle.getString("contentname");
			bookid = bundle.getString("bookid");
			buyflag = bundle.getString("buyflag");
			chapterid = bundle.getString("chapterid");
			contenturl = bundle.getString("contenturl");
			contenttype = bundle.getString("contenttype");
			feeChapterid = bundle.getString("feeChapterid");
			firstStart = bundle.getBoolean("firstStart");
			SystemInfo.firstStart = firstStart;
		}

		IflytekConfigs.getDoMainName();
		IflytekConfigs.getGuideDownloadLink();
		IflytekConfigs.getReadChapter();
		// The launch bundle is passed on only for a first start; otherwise null is passed.
		SystemInfo.initGlobalParams(this, firstStart ? bundle : null);
		IflytekConfigs.getAutoSwitch();

		int availaleIndex = IflytekConfigs.findAvailableDoMainName();
		try {
			if (availaleIndex != -1) {
				VersionInfo.setSeverAddress(IflytekConfigs.doMainName[availaleIndex]);
			} else {
				VersionInfo.setSeverAddress("http://" + VersionInfo.spareServerAddress);
			}
		} catch (Exception e) {
			e.printStackTrace();
			VersionInfo.setSeverAddress("http://" + VersionInfo.spareServerAddress);
		}

		if (firstStart) {
			try {
				String path = getFilesDir().getAbsolutePath() + "/resources";
				File f = new File(path);
				SharedPreferences sharedPreferences = getSharedPreferences("ResourceState", 0);
				boolean bNeedProcessResources = false;
				// Resources are unpacked when the folder is new or the "initialized" flag was
				// never set. The flag is written before unpacking; the four raw files are then
				// copied into the resources folder and resourceVersion is saved.
				if (!f.exists()) {
					f.mkdir();
					sharedPreferences.edit().putBoolean("initialized", true).apply();
					bNeedProcessResources = true;
				} else {
					bNeedProcessResources = !sharedPreferences.getBoolean("initialized", false);
					if (bNeedProcessResources) {
						sharedPreferences.edit().putBoolean("initialized", true).apply();
					}
				}

				if (bNeedProcessResources) {
					SystemInfo.ProcessResourceData(this, path + "/nd_banner.jpg", R.raw.nd_banner, false, null, true);
					SystemInfo.ProcessResourceData(this, path + "/nd_book.jpg", R.raw.nd_book, false, null, true);
					SystemInfo.ProcessResourceData(this, path + "/nd_double.jpg", R.raw.nd_double, false, null, true);
					SystemInfo.ProcessResourceData(this, path + "/initpage.htm", R.raw.initpage, false, null, true);
					SystemInfo.resourceVersion = getString(R.string.resourceVersion);
					SystemInfo.saveUserInfo(this);
				}
				SharedPreferences myShareSPreferences = getSharedPreferences("ServerAddress", 0);
				// Written only once: an existing routerServerAddressVersion is never overwritten
				// here.
				if (myShareSPreferences.getString("routerServerAddressVersion", null) == null)
					myShareSPreferences.edit().putString("routerServerAddressVersion", VersionInfo.getVersionName())
							.apply();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Created before newStart schedules the timer, because toMainActivity needs it. Cases 3
		// and 4 both lead to showMainActivity. In case 5, a dialog result of 1 stores "0" so
		// doStart will not ask again; any other result goes on to the main screen.
		handler = new Handler() {
			@SuppressLint("NewApi")
			public void handleMessage(Message msg) {
				int arg1 = msg.arg1;
				switch (arg1) {
					case 3:
						showMainActivity();
						break;
					case 4:
						showMainActivity();
						break;
					case 5:
						if (SystemInfo.ShowBlockDialog(context, 2) == 1) {
							SharedPreferences sp = getSharedPreferences("LLRead", 0);
							sp.edit().putString("showUseNetworkDialog", "0").apply();
						} else {
							showMainActivity();
						}
						break;
					case 6:
						doStart();
						break;
				}
			}
		};

		loadBooks();

		boolean showSendSMSDialog = getString(R.string.showSendSMSDialog).equals("1");

		// Arms the SMS dialog (value 1) for showMainActivity when the resource string is "1" and
		// no showSendSMSDialog preference is stored.
		if (showSendSMSDialog) {
			SharedPreferences sp = getSharedPreferences("LLRead", 0);
			if (sp.getString("showSendSMSDialog", null) == null) {
				SystemInfo.showSendSMSDialog = 1;
			}
		}

		newStart();
	}

	static class CountDownHandler extends Handler {
		/**
		 * Starts at 4 and is decremented before each call, so successive messages show 3, 2, 1 and
		 * then 0, which leaves the splash. The weak reference lets the activity be collected while
		 * messages are still waiting.
		 */
		private int countDown = 4;

		private WeakReference<GuGuAuthActivity> activity;

		public CountDownHandler(GuGuAuthActivity activity) {
			this.activity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (activity != null) {
				GuGuAuthActivity act = this.activity.get();
				if (act != null) {
					act.countDown(--countDown);
				}
			}
		}
	}
}
