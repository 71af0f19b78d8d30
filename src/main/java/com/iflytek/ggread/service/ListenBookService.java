/*
 * Reads a book aloud as a started Android service, one sentence at a time, through a shared
 * text-to-speech helper. A start intent supplies the book and first sentence, and the current
 * chapter is read from the application. Each completed sentence advances to the next one in the
 * chapter; at chapter end, the service only broadcasts a request. Playback state (sentence begin,
 * word progress, buffering, failure) goes out as local broadcasts, and local broadcasts come back
 * in to change speed, voice, pause, resume or retry. Phone calls and headphone unplugging pause
 * playback, and a foreground notification links back to the reader.
 */
package com.iflytek.ggread.service;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.iflytek.business.content.readtext.ReadUtil;
import com.iflytek.business.content.readtext.Sentence;
import com.iflytek.business.content.tts.ITTSListener;
import com.iflytek.business.content.tts.SpeechParameter;
import com.iflytek.business.content.tts.TTSHelper;
import com.iflytek.cloud.SpeechError;
import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.activity.GuGuBookReadActivity;
import com.iflytek.ggread.config.DataCollection;
import com.iflytek.ggread.config.IflytekConfigs;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.mvp.bean.Host;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.util.common.DateTimeUtil;
import com.iflytek.util.common.IflyHelper;
import com.iflytek.util.log.Logging;
import com.iflytek.util.setting.IflySetting;
import com.mftxtxs.novel.R;

import java.io.Serializable;
import java.util.HashMap;

import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.NotificationCompat;

/**
 * <pre>
 * 描述：听书服务
 * </pre>
 */
public class ListenBookService extends Service {
	private static final String TAG = "ListenBookService";
	private GuGuBook book;
	/**
	 * Time of the first error since playback last began, or since the last retry or resume; zero
	 * means no error is pending.
	 */
	long lastErrorTimestamp;
	boolean isFirstSentence = true;
	TTSHelper ttsHelper;
	private PhoneStateListener phoneStateListener;
	/**
	 * Callbacks from the speech engine; they read and advance the shared sentence and chapter
	 * fields.
	 */
	private ITTSListener mTtsListener = new ITTSListener() {
		@Override
		public void onSpeakBegin() {
			Logging.d(TAG, "开始播放,isFirstSentence:" + isFirstSentence);
			lastErrorTimestamp = 0;
			// Cancels the pending one-second loading broadcast, so a short buffer never shows the
			// loading hint.
			handler.removeMessages(MSG_SHOW_PLAYER_LOADING);
			Intent intent = new Intent("com.iflytek.ggread.ACTION_LISTEN_BOOK_CHANGE_SENTENCE");
			intent.putExtra("sentence", sentence);
			intent.putExtra("isFirstSentence", isFirstSentence);
			LocalBroadcastManager.getInstance(ListenBookService.this).sendBroadcast(intent);
		}

		@Override
		public void onSpeakPaused() {
			Logging.d(TAG, "暂停播放");
			// The loading broadcast is sent only if no begin, resume, failure or retry message
			// cancels it within one second.
			handler.sendEmptyMessageDelayed(MSG_SHOW_PLAYER_LOADING, DELAY_SHOW_PLAYER_LOADING);
		}

		@Override
		public void onSpeakResumed() {
			Logging.d(TAG, "继续播放");
			handler.removeMessages(MSG_SHOW_PLAYER_LOADING);
			Intent intent = new Intent("com.iflytek.ggread.ACTION_LISTEN_BOOK_BUFFER_RESUME");
			LocalBroadcastManager.getInstance(ListenBookService.this).sendBroadcast(intent);
		}

		@Override
		public void onCompleted() {
			Logging.d(TAG, "播放完成");
			// Only looks ahead here; speakNext moves the sentence field itself.
			Sentence nextSentence = ReadUtil.getNextSentence(chapter, sentence);
			if (nextSentence == null) {
				// The service does not load the next chapter; it only announces the chapter end.
				nextChapter();
			} else {
				IflytekConfigs.isTTsChapterEnd = false;
				speakNext();
			}
		}

		@Override
		public void onError(SpeechError error) {
			if (lastErrorTimestamp == 0) {
				lastErrorTimestamp = System.currentTimeMillis();
			}
			// Errors are retried for eight seconds from the first one. Example: first error at t=0
			// is stored; an error at t=5000 ms retries; one at t=9000 ms gives up and broadcasts
			// the failure.
			if (System.currentTimeMillis() - lastErrorTimestamp < 8 * 1000) {
				Logging.d(TAG, "重试:" + error.getErrorDescription());
				ttsHelper.start();
			} else {
				Logging.d(TAG, "播放异常,error:" + error.getErrorDescription());
				handler.removeMessages(MSG_SHOW_PLAYER_LOADING);
				//发送广播，提示播放多次重试后仍然异常
				Intent intent = new Intent("com.iflytek.ggread.ACTION_LISTEN_BOOK_FAILED_AFTER_TRY_MANY_TIMES");
				LocalBroadcastManager.getInstance(ListenBookService.this).sendBroadcast(intent);
			}
		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
			// Maps engine percent to a word index by truncation. Example: 20 words at 37% gives
			// 7.4, so word 7; at 100% the index is 20, which fails the bounds check below.
			int index = (int) (sentence.getWords().size() * percent / 100f);
			// Broadcasts only when the word index changes, so repeated progress callbacks for the
			// same word send nothing.
			if (sentenceProgressIndex != index && index < sentence.getWords().size()) {
				sentenceProgressIndex = index;
				Intent intent = new Intent("com.iflytek.ggread.ACTION_LISTEN_BOOK_PROGRESS");
				intent.putExtra("readTextWord", (Serializable) sentence.getWords().get(index));
				LocalBroadcastManager.getInstance(ListenBookService.this).sendBroadcast(intent);
			}
		}

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
		}
	};

	final void nextChapter() {
		Intent intent = new Intent("com.iflytek.ggread.ACTION_LISTEN_BOOK_NEXT_CHAPTER");
		LocalBroadcastManager.getInstance(ListenBookService.this).sendBroadcast(intent);
	}

	//发送语音播放信息和听书埋点信息
	final void onEventSpeakInfo() {
		// Skipped before any book has arrived through onStartCommand.
		if (book != null) {
			HashMap<String, String> mHashMap = new HashMap<String, String>();
			// 播放的是听的哪本书
			mHashMap.put("EVENT_SPEAK_PLAY_INFO_BOOK_NAME", book.getContentName());
			// 书的作者
			mHashMap.put("EVENT_SPEAK_PLAY_INFO_BOOK_AUTHOR", book.getWriterName());
			// 书的id
			mHashMap.put("EVENT_SPEAK_PLAY_INFO_BOOK_ID", book.getContentID());
			//阅读器的deviceid
			mHashMap.put("EVENT_SPEAK_PLAY_INFO_DEVICE_ID",
					IflySetting.getInstance().getString("com.iflytek.read.IFLY_XPUSH_DEVICE_ID"));
			// Voice and speed are added only once a speech parameter exists.
			if (ttsHelper != null && ttsHelper.getSp() != null) {
				// 听的什么音源
				mHashMap.put("EVENT_SPEAK_PLAY_INFO_VOICE_NAME",
						ttsHelper.getSp().getVoiceName());

				// 播放的语速
				mHashMap.put("EVENT_SPEAK_PLAY_INFO_SPEED_LEVEL",
						ttsHelper.getSp().getSpeed());
			}
			// 说的开始时间
			mHashMap.put("EVENT_SPEAK_PLAY_INFO_SPEAK_START",
					DateTimeUtil.getCurrentTimeStr("yyyy-MM-dd HH:mm:ss") + "");
			FlowerCollector.onEvent(ListenBookService.this, "EVENT_SPEAK_PLAY", mHashMap);
		}
	}

	//播放缓冲等消息
	private static final int MSG_SHOW_PLAYER_LOADING = 10;
	private static final int DELAY_SHOW_PLAYER_LOADING = 1000;//1秒才弹出缓冲提示，瞬间缓冲不提示
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * builds the service.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_SHOW_PLAYER_LOADING:
					Intent intent = new Intent("com.iflytek.ggread.ACTION_LISTEN_BOOK_BUFFER");
					LocalBroadcastManager.getInstance(ListenBookService.this).sendBroadcast(intent);
					break;
			}
		}
	};

	private void registerReceiver() {
		IntentFilter playerIntentFilter = new IntentFilter();
		playerIntentFilter.addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_CHANGE_SPEED");
		playerIntentFilter.addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_CHANGE_HOST");
		playerIntentFilter.addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_RETRY");
		playerIntentFilter.addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_PAUSE");
		playerIntentFilter.addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_RESUME");
		// Playback commands come from inside the app, so they use the local broadcast manager.
		LocalBroadcastManager.getInstance(ListenBookService.this).registerReceiver(receiver, playerIntentFilter);
		//插拔耳机，打电话等的监听
		IntentFilter headsetPlugFilter = new IntentFilter();
		headsetPlugFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		headsetPlugFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		// Call and audio-noisy broadcasts are system-wide, so they need a context registration;
		// onDestroy unregisters both receivers.
		registerReceiver(headsetPlugReceiver, headsetPlugFilter);
	}

	//播放下一句
	final void speakNext() {
		// Moves the current sentence forward; a null result leaves playback stopped.
		sentence = ReadUtil.getNextSentence(chapter, sentence);
		if (sentence != null) {
			isFirstSentence = false;
			handler.sendEmptyMessageDelayed(MSG_SHOW_PLAYER_LOADING, DELAY_SHOW_PLAYER_LOADING);
			// 把再下一句交给引擎预先准备
			Sentence nextSentence = ReadUtil.getNextSentence(chapter, sentence);
			if (nextSentence != null) {
				// Passes the following sentence's text ahead of time so the engine can prepare it
				// while this one plays.
				SpeechParameter sp = ttsHelper.getSp();
				if (sp != null) {
					sp.setNextText(nextSentence.getContent());
					ttsHelper.setSp(sp);
				}
			}
			// 该发音人句间停顿时长由在线参数控制
			if ("xiaohong20".equals(ttsHelper.getHost().getVoiceName())) {
				// The pause length is read from online parameters as milliseconds and slept on the
				// calling thread before playing; a non-numeric value is caught and playback goes
				// on without a pause.
				String breakTime = FlowerCollector.getOnlineParams(this, "break_time");
				if (!TextUtils.isEmpty(breakTime)) {
					try {
						Thread.sleep(Integer.parseInt(breakTime));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			ttsHelper.play(sentence.getContent());
		}
	}

	private static final int NOTIFICATION_ID = 10000;
	Sentence sentence;
	/**
	 * Last word index broadcast by onSpeakProgress.
	 */
	int sentenceProgressIndex;
	/**
	 * Taken from the application on each start; ReadUtil walks it to find following sentences.
	 */
	Chapter chapter;

	private void startForeground() {
		// Without a book and chapter, no notification is built and the service stays in the
		// background.
		if (book == null || chapter == null) {
			return;
		}
		Intent intentForPending = new Intent(this, GuGuBookReadActivity.class);
		intentForPending.putExtra("contentID", book.getContentID());
		intentForPending.putExtra("openedChapterID", chapter.getIndex());
		intentForPending.putExtra("isListen", true);
		intentForPending.putExtra("bookSource", book.getBookSource());
		// Reorders an existing reader activity to the front rather than stacking a new one.
		intentForPending.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		// FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with request code
		// 0, so the notification opens the latest chapter.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intentForPending, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification myNotification = new NotificationCompat.Builder(this)
				.setContentTitle(book.getContentName())
				.setContentText(chapter.getName())
				.setContentIntent(pendingIntent)
				.setSmallIcon(R.drawable.ic_launcher)
				.build();
		startForeground(NOTIFICATION_ID,myNotification);
	}

	public static void start(Activity activity, GuGuBook book,
							 Sentence sentence) {
		Logging.d(TAG, "start ListenBookService");
		Intent serviceIntent = new Intent(activity, ListenBookService.class);
		// Book and sentence travel as serializable extras and are cast back in onStartCommand.
		serviceIntent.putExtra("book", book);
		serviceIntent.putExtra("sentence", sentence);
		activity.startService(serviceIntent);
	}

	public static void stop(Context context) {
		Logging.d(TAG, "stop ListenBookService");
		context.stopService(new Intent(context, ListenBookService.class));
		// Also clears the chapter kept by the application, since onStartCommand reads it from
		// there.
		GuGuApp.setChapter(null);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Only started, never bound.
		return null;
	}

	@Override
	public void onCreate() {
		Logging.d(TAG, "onCreate");
		super.onCreate();
		ttsHelper = TTSHelper.getInstance(ListenBookService.this);
		DataCollection.collectBegin("EVENT_BOOK_AUDIO_TIME_AVERAGE_LENGTH");//听书平均时长
		// The listener is attached before any playback so no callback is missed.
		ttsHelper.setTTSListener(mTtsListener);

		//注册监听播放
		registerReceiver();

		//监听电话广播
		TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
		// The listener is kept in a field so onDestroy can unregister it with LISTEN_NONE.
		telephonyManager.listen(phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				switch (state) {
					//无通话状态
					case TelephonyManager.CALL_STATE_IDLE:
						// An ended call resumes playback; an off-hook state falls to the default
						// branch and changes nothing.
						ttsHelper.resume();
						break;
					//电话响铃，这时有来电
					case TelephonyManager.CALL_STATE_RINGING:
						ttsHelper.pause();
						break;
					default:
						break;
				}
				super.onCallStateChanged(state, incomingNumber);
			}
		}, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public void onDestroy() {
		Logging.d(TAG, "onDestroy");
		ttsHelper.onDestroy();
		DataCollection.collectBegin("EVENT_BOOK_AUDIO_TIME_AVERAGE_LENGTH");
		LocalBroadcastManager.getInstance(ListenBookService.this).unregisterReceiver(receiver);
		unregisterReceiver(headsetPlugReceiver);
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		// Removes the notification along with the foreground state.
		stopForeground(true);
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Logging.d(TAG, "onLowMemory");
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			long t1 = System.currentTimeMillis();
			Logging.d(TAG, intent.getAction() + " " + t1);
			switch (intent.getAction()) {
				case "com.iflytek.ggread.ACTION_LISTEN_BOOK_CHANGE_SPEED"://改变语速
					// Speed defaults to 60 when the extra is missing.
					int speed = intent.getIntExtra("speed", 60);
					ttsHelper.setSpeed(speed);
					onEventSpeakInfo();
					// 更改语速
					if (sentence != null
							&& ttsHelper.isPlaying()) {
						// Replays the current sentence from its start so the new speed takes
						// effect at once; when paused or stopped, the speed applies to the next
						// play.
						ttsHelper.play(sentence.getContent());
					}
					break;
				case "com.iflytek.ggread.ACTION_LISTEN_BOOK_CHANGE_HOST"://改变发音人
					Host host = (Host) intent.getSerializableExtra("host");
					// The new voice is not replayed here; it applies from the next sentence
					// played.
					ttsHelper.setHost(host);
					onEventSpeakInfo();
					break;
				case "com.iflytek.ggread.ACTION_LISTEN_BOOK_RETRY"://重试
					handler.sendEmptyMessageDelayed(MSG_SHOW_PLAYER_LOADING, DELAY_SHOW_PLAYER_LOADING);
					// Resets the error window so the retry gets a new eight seconds.
					lastErrorTimestamp = 0;
					ttsHelper.start();
					break;
				case "com.iflytek.ggread.ACTION_LISTEN_BOOK_PAUSE"://暂停
					ttsHelper.pause();
					break;
				case "com.iflytek.ggread.ACTION_LISTEN_BOOK_RESUME"://恢复
					ttsHelper.resume();
					lastErrorTimestamp = 0;
					break;
			}
			long t2 = System.currentTimeMillis();
			Logging.d(TAG, intent.getAction() + " " + (t2 - t1) + "ms");
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logging.d(TAG, "onStartCommand");
		// A null intent reaches this method on a system restart after the process was killed;
		// nothing is played then.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		// The next onSpeakBegin reports the first sentence; speakNext clears the flag.
		isFirstSentence = true;
		book = (GuGuBook) intent.getSerializableExtra("book");
		//开始读书的时候打一个点，取平均值
		try {
			DataCollection.collectPlay();
		} catch (Exception e) {
			e.printStackTrace();
		}

		chapter = GuGuApp.getChapter();
		sentence = (Sentence) intent.getSerializableExtra("sentence");
		SpeechParameter sp = ttsHelper.getSp();
		// When there is no network and the engine is cloud-based, the voice switches to a local
		// one so playback can still start.
		if (!IflyHelper.isConnectNetwork(this) && "cloud".equals(sp.getEngineType())) {
			// 无网络的情况下，自动使用兵兵发音人
			Host defaultHost = new Host(getString(R.string.host_bingbing), "ic_host_bingbing", "local", "xiaoyan");
			ttsHelper.setHost(defaultHost);
		}
		onEventSpeakInfo();
		if (sentence != null) {
			ttsHelper.play(sentence.getContent());
			// Shows loading if the engine has not begun speaking within one second.
			handler.sendEmptyMessageDelayed(MSG_SHOW_PLAYER_LOADING, DELAY_SHOW_PLAYER_LOADING);
		}
		// Runs after the book and chapter fields are set, since startForeground needs both.
		startForeground();
		return super.onStartCommand(intent, flags, startId);
	}

	//拔出耳机、拨打电话的广播
	private BroadcastReceiver headsetPlugReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			long t1 = System.currentTimeMillis();
			Logging.d(TAG, intent.getAction() + " " + t1);
			switch (intent.getAction()) {
				//拔掉耳机后的处理
				case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
					// Sent as a local pause broadcast, so it goes through the pause branch of the
					// receiver above and reaches any other listener of that action.
					LocalBroadcastManager.getInstance(ListenBookService.this).sendBroadcast(new Intent("com.iflytek.ggread.ACTION_LISTEN_BOOK_PAUSE"));
					break;
				//打电话
				case Intent.ACTION_NEW_OUTGOING_CALL:
					// Outgoing calls pause directly; the phone state listener resumes when the
					// call returns to idle.
					ttsHelper.pause();
					break;
			}
			long t2 = System.currentTimeMillis();
			Logging.d(TAG, intent.getAction() + " " + (t2 - t1) + "ms");
		}
	};
}
