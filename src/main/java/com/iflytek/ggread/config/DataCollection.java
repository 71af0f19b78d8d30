/*
 * Builds analytics events for reading and listening and hands them to FlowerCollector, flushing
 * after each one. Each collector method fills a new HashMap with a device id read from
 * IflySetting. It then adds book fields, taken from its arguments or from the shared static fields
 * (bookId, bookName, author, speed, hostMsg), records the event, logs it and calls upload. Timed
 * pairs share static timestamps: collectWords sets startReadBookTime for collectWordsEnd, and
 * collectBegin sets startListen and hostStartTime for collectEnd. Each end call must therefore
 * follow its begin call, or its duration is measured from zero or from an earlier session. The
 * collector methods catch and print exceptions instead of rethrowing them.
 */
package com.iflytek.ggread.config;

import com.iflytek.ggread.GuGuApp;
import com.iflytek.util.common.DateTimeUtil;
import com.iflytek.util.log.Logging;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.util.setting.IflySetting;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Holds only static members, so every caller reads and writes the same book fields and timestamps.
 */
public class DataCollection {
	// key: 事件ID，value:事件属性		

	public static String DEVICE_ID = "";//设备ID		

	/**
	 * Not assigned in this class; collectWords, collectBegin and collectEnd copy its current value
	 * into their events.
	 */
	public static String bookName = "";//书籍名		

	public static String bookId = "";//小说ID

	/**
	 * collectBegin fills it with a host label, puts it in the event and clears it before
	 * returning. collectEnd builds a real-person label when it is empty, or appends a duration and
	 * a closing bracket when it holds text.
	 */
	public static String hostMsg = "";//主播信息		

	public static String author = "";//作者名	

	/**
	 * When empty, collectBegin or collectEnd writes the default speed label into this field, so
	 * that default stays for later events.
	 */
	public static String speed = "";//语音服务速度

	/**
	 * Set by collectBegin; collectEnd measures the duration appended to a non-empty hostMsg from
	 * this instant.
	 */
	public static long hostStartTime = 0;//主播开始时间     

	private static final String collect_package_name = "com.kdmfxsgg.novel,com.iflytek.ggread.mfxsdq";

	/**
	 * Set by collectEnd to the end instant of the listening session.
	 */
	public static long listenTime = 0;//收听时间	

	/**
	 * Starts at 0, so collectWordsEnd without a prior collectWords reports the whole epoch time as
	 * reading time.
	 */
	public static long startReadBookTime = 0;//开始阅读开始时间

	/**
	 * Set by collectBegin; collectEnd measures the total listen time from here.
	 */
	public static long startListen = 0;//开始收听	

	public static boolean isChangeBook = false; //是否换本书	

	public static boolean onlineDownload = true;//下载是否为在线下载	


	/**
	 * When true and hostMsg is empty, collectBegin uses the real-person host label instead of the
	 * stored voice name.
	 */
	public static boolean audioPlay = false;//是否为真人播放

	/**
	 * Flushes FlowerCollector's pending events using the app context; every collector method calls
	 * it right after recording.
	 */
	public static void upload() {
		FlowerCollector.flush(GuGuApp.getContext());
	}

	/**
	 * 收集点击事件
	 */
	public static void collectClickEvent(String eventID, String bookId) {
		try {
			HashMap<String, String> EventID = new HashMap<>();
			EventID.put("EVENT_DEVICE_ID", IflySetting.getInstance().getString("com.iflytek.read.IFLY_XPUSH_DEVICE_ID"));
			// Concatenating with "" stores the text "null" when bookId is null, rather than a null
			// value.
			EventID.put("EVENT_AUDIO_BOOK_ID", bookId + "");
			FlowerCollector.onEvent(GuGuApp.getContext(), eventID, EventID);
			System.out.println(EventID.toString() + "DataCollection---- " + "collectClickEvent----" + "   " + eventID);
			upload();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Uses the bookId argument, not the static field, under the fixed PAGE_INTO_BOOK_DETAIL event
	 * id.
	 */
	public static void collectIntoBookDetail(String bookId){
		try {
			HashMap<String, String> EventID = new HashMap<>();
			EventID.put("EVENT_DEVICE_ID", IflySetting.getInstance().getString("com.iflytek.read.IFLY_XPUSH_DEVICE_ID"));
			EventID.put("EVENT_AUDIO_BOOK_ID", bookId);
			Logging.d("TAG", "DataCollection---collectIntoBookDetail- " + EventID.toString());
			FlowerCollector.onEvent(GuGuApp.getContext(), "PAGE_INTO_BOOK_DETAIL", EventID);
			upload();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads the static bookId, so that field must be set before the player opens.
	 */
	public static void collectPlay(){
		try {
			HashMap<String, String> EventID = new HashMap<>();
			EventID.put("EVENT_DEVICE_ID", IflySetting.getInstance().getString("com.iflytek.read.IFLY_XPUSH_DEVICE_ID"));
			EventID.put("EVENT_AUDIO_BOOK_ID", bookId);
			Logging.d("TAG", "DataCollection---collectPlay- " + EventID.toString());
			FlowerCollector.onEvent(GuGuApp.getContext(), "EVENT_OPEN_PALYER", EventID);
			upload();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void collectWords(){
		try {
			// Stored before anything can throw, so collectWordsEnd has a start instant even if the
			// event fails.
			startReadBookTime = System.currentTimeMillis();
			HashMap<String, String> EventID = new HashMap<>();
			EventID.put("EVENT_DEVICE_ID", IflySetting.getInstance().getString("com.iflytek.read.IFLY_XPUSH_DEVICE_ID"));
			EventID.put("EVENT_AUDIO_BOOK_ID", bookId);
			EventID.put("EVENT_AUDIO_BOOK_NAME", bookName);
			EventID.put("EVENT_AUDIO_BOOK_AUTHOR", author);
			Logging.d("TAG", "DataCollection---collectWords- " + EventID.toString());
			// Opens the timed EVENT_INTO_WORDS_SHOW event, which collectWordsEnd closes, and also
			// records a one-off EVENT_OPEN_WORDS event with the same attributes.
			FlowerCollector.onEventBegin(GuGuApp.getContext(), "EVENT_INTO_WORDS_SHOW", EventID);
			FlowerCollector.onEvent(GuGuApp.getContext(), "EVENT_OPEN_WORDS", EventID);
			upload();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void collectWordsEnd(){
		try {
			HashMap<String, String> EventID = new HashMap<>();
			// Elapsed milliseconds since collectWords. The int cast below keeps it exact only up
			// to Integer.MAX_VALUE, about 24.8 days.
			long  readTime = System.currentTimeMillis() - startReadBookTime;
			EventID.put("EVENT_DEVICE_ID", IflySetting.getInstance().getString("com.iflytek.read.IFLY_XPUSH_DEVICE_ID"));
			EventID.put("EVENT_AUDIO_BOOK_ID", bookId);
			EventID.put("EVENT_BOOK_READ_TIME", DateTimeUtil.stringForTime((int) readTime) + "");
			FlowerCollector.onEvent(GuGuApp.getContext(), "EVENT_INTO_WORDS", EventID);
			// Closes the timed event that collectWords opened; the id must match that one exactly.
			FlowerCollector.onEventEnd(GuGuApp.getContext(), "EVENT_INTO_WORDS_SHOW");
			Logging.d("TAG", "DataCollection---collectWords- " + EventID.toString());
			upload();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * All three attributes come from the arguments; the shared book fields are not read.
	 */
	public static void collectDownLoadChapter(String bookId,String chapterNum,String chapterFlag){
		try {
			HashMap<String, String> EventID = new HashMap<>();
			EventID.put("EVENT_DEVICE_ID", IflySetting.getInstance().getString("com.iflytek.read.IFLY_XPUSH_DEVICE_ID"));
			EventID.put("EVENT_AUDIO_BOOK_ID", bookId);
			EventID.put("EVENT_DOWNLOAD_CHAPTER_FLAG", chapterFlag);
			EventID.put("EVENT_DOWNLOAD_CHAPTER_NUM", chapterNum);
			Logging.d("TAG", "DataCollection---collectDownLoadChapter- " + EventID.toString());

			FlowerCollector.onEvent(GuGuApp.getContext(), "EVENT_DOWNLOAD_CHAPTER", EventID);
			upload();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends only the device id, under the event id the caller supplies.
	 */
	public static void collectInstallEvent(String EventID){
		try {
			HashMap<String, String> prams = new HashMap<>();
			prams.put("EVENT_DEVICE_ID", IflySetting.getInstance().getString("com.iflytek.read.IFLY_XPUSH_DEVICE_ID"));
			FlowerCollector.onEvent(GuGuApp.getContext(), EventID, prams);
			Logging.d("TAG", "DataCollection---- collectInstallEvent");
			upload();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 收集听书
	 *
	 * @param eventID
	 */
	public static void collectBegin(String eventID) {
		try {
			HashMap<String, String> EventID = new HashMap<>();
			EventID.put("EVENT_DEVICE_ID", IflySetting.getInstance().getString("com.iflytek.read.IFLY_XPUSH_DEVICE_ID"));
			EventID.put("EVENT_AUDIO_BOOK_NAME", bookName);
			EventID.put("EVENT_AUDIO_BOOK_ID", bookId);
			// A label is chosen only when hostMsg is empty: the real-person label when audioPlay
			// is true, otherwise the voiceName preference. xiaohong20 is used only when that
			// preference is the empty string.
			if (hostMsg.equals("")) {
				if (audioPlay) {
					hostMsg = "真人主播";
				} else {
					hostMsg = PreferenceUtils.getInstance().getString("voiceName");
					if(hostMsg.equals("")){
						hostMsg = "xiaohong20";
					}

				}
			}
			// The default is written into the static field, so it persists for later calls.
			if("".equals(speed)){
				speed = "默认语速 60";
			}
			EventID.put("EVENT_AUDIO_BOOK_SPEED", speed);//语音播报速度
			EventID.put("EVENT_AUDIO_BOOK_HOST", hostMsg);
			// Both timestamps mark the start of this session; collectEnd takes the total from
			// startListen and the host segment from hostStartTime.
			startListen = System.currentTimeMillis();
			hostStartTime = System.currentTimeMillis();
			// Cleared after being put in the map, so the next collectBegin chooses the label
			// again. collectEnd sees an empty value unless something sets hostMsg in between.
			hostMsg = "";
			Logging.d("TAG", "DataCollection---- " + "collectBegin");
			FlowerCollector.onEventBegin(GuGuApp.getContext(), "EVENT_LISTEN_BOOK_SHOW", EventID);
			upload();
		} catch (Exception e) {
		e.printStackTrace();
	}
	}

	/**
	 * 收集结束
	 *
	 * @param eventId
	 */
	public static void collectEnd(String eventId) {
		try {
			HashMap<String, String> EventID = new HashMap<>();
			EventID.put("EVENT_DEVICE_ID", IflySetting.getInstance().getString("com.iflytek.read.IFLY_XPUSH_DEVICE_ID"));
			EventID.put("EVENT_AUDIO_BOOK_NAME", bookName);
			EventID.put("EVENT_AUDIO_BOOK_ID", bookId);
			// Read once so that the total and the host segment share the same end instant.
			listenTime = System.currentTimeMillis();
			if (hostMsg.equals("")) {
				hostMsg = "真人主播播放时长, " + DateTimeUtil.stringForTime((int) (listenTime - startListen));
			} else {
					// A label already ending in ']' has had its duration appended, so the method
					// returns without recording anything or closing the timed event.
					if(hostMsg.endsWith("]")){
						return;
					}
				hostMsg = hostMsg + "," + DateTimeUtil.stringForTime((int) (listenTime - hostStartTime)) + "]";
			}
			if("".equals(speed)){
				speed = "默认语速 60";
			}
			EventID.put("EVENT_AUDIO_BOOK_SPEED", speed);//语音播报速度
			EventID.put("EVENT_AUDIO_BOOK_HOST", hostMsg);
			// Total listen time; for example, a start at 1,000,000 ms and an end at 1,300,000 ms
			// pass 300000 to stringForTime.
			EventID.put("EVENT_AUDIO_BOOK_LISTEN_TIME",DateTimeUtil.stringForTime((int) (listenTime - startListen)) + "");
			// Formats the start instant with a year, month, day, hour, minute and second pattern
			// in the device's default time zone.
			EventID.put("EVENT_AUDIO_BOOK_LISTEN_START_TIME", transferLongToDate("yyyy年MM月dd日 HH时mm分ss秒", startListen) + "");
			FlowerCollector.onEvent(GuGuApp.getContext(), eventId, EventID);
			// Closes the EVENT_LISTEN_BOOK_SHOW event opened by collectBegin, after recording the
			// summary under the caller's id.
			FlowerCollector.onEventEnd(GuGuApp.getContext(), "EVENT_LISTEN_BOOK_SHOW");
			Logging.d("TAG", eventId+ "  ---LISTENBOOK-------DataCollection---- " + EventID.toString());
			upload();

		} catch (Exception e) {
			Logging.d("TAG", eventId+ "  ----Exception------DataCollection---- " );
			e.printStackTrace();
		}
	}

	/**
	 * 将long型的日期转换为需要的日期格式
	 * @param pattern
	 * @param time
	 * @return
	 */
	public static String transferLongToDate(String pattern, long time){
		// A new formatter on each call means none is shared between threads. An invalid pattern
		// makes the constructor throw IllegalArgumentException.
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		return format.format(new Date(time));
	}
}
