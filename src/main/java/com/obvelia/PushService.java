/*
 * An Android service that keeps one socket open to a push server and turns pushed messages into
 * system notifications. onCreate closes any socket left by an earlier instance and settles the
 * push address and port in VersionInfo. It then schedules initTask for one second later, which
 * connects, sends the user id read from userinfo.data, opens the reader and writer, and starts a
 * PushReaderThread given this service. showNotification builds each notification from the static
 * title and the book fields, and triggerNotification is its public entry point. Notification ids
 * persist under "id" in the "user" preferences, and onDestroy resets them to 1 when the "relogin"
 * flag is set.
 */
package com.obvelia;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.activity.GuGuAuthActivity;
import com.mftxtxs.novel.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.PushReaderThread;

public class PushService extends Service {
	/**
	 * Static so that a later service instance can reach and close the socket opened by an earlier
	 * one.
	 */
	static Socket pushSocket;
	static Socket oldPushSocket;
	public static String pluginUserIdText = null;
	public static String notificationTitle = null;
	/**
	 * Holds what parsePluginUserId returned, which is the id with the "llread" prefix or null, and
	 * is sent as the first line on the socket.
	 */
	public static String userInfoXml = "";
	public static String message = "";

	public static int pushCounter = 0;
	PushReaderThread listenerThread = null;

	private Intent notifyIntent = null;

	/**
	 * Next notification id, also used as the PendingIntent request code; initTask loads it from
	 * preferences, defaulting to 1.
	 */
	int notifyId = 1;
	private NotificationManager notificationManager = null;

	private RemoteViews remoteViews = null;

	public BufferedReader reader = null;
	public PrintWriter pushWriter;

	/**
	 * Cleared in onDestroy.
	 */
	public boolean running = true;
	public boolean relogin = false;

	public String[] parts = null;
	String[] extraValues = null;
	public String extraText = "";
	public String bookId = "";
	public String chapterId = "";
	public String buyFlag = "";
	public String contentUrl = "";
	public String contentName = "";
	public String contentType = "";
	public String feeChapterId = "";

	SharedPreferences userPrefs = null;
	public SharedPreferences preferences = null;

	/** 读取xml里第一个pluginUserId，加上前缀llread返回 **/
	public static String parsePluginUserId(InputStream is) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Entity references stay as nodes instead of being replaced by their text.
		factory.setExpandEntityReferences(false);
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(is);
			Element element = doc.getDocumentElement();
			NodeList items = element.getElementsByTagName("pluginUserId");
			// With no pluginUserId element, item(0) is null and the next line throws; the catch
			// then leads to a null result. For <u><pluginUserId>42</pluginUserId></u> the result
			// is "llread42".
			Element item = (Element) items.item(0);
			if ((item.getNodeType() == Node.ELEMENT_NODE)
					&& "pluginUserId".equals(item.getNodeName())
					&& item.getFirstChild() != null) {
				return "llread" + item.getFirstChild().getNodeValue();
			}
			is.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return null;
	}

	/**
	 * Runs once on the Timer thread. Any exception is swallowed, leaving no connection and no
	 * reader thread, and this class makes no retry.
	 */
	TimerTask initTask = new TimerTask() {
		@Override
		public void run() {
			try {
				pushSocket = new Socket(VersionInfo.PLUGIN_PUSH_SERVER_ADDRESS,
						VersionInfo.PLUGIN_PUSH_SERVER_PORT);
				// Recorded here so the next onCreate closes this socket.
				oldPushSocket = pushSocket;
				Log.i("", "client###=" + pushSocket.getLocalSocketAddress());
				String filePath = getFilesDir().getAbsolutePath()
						+ "/userinfo.data";

				File file = new File(filePath);
				// Made with or without a user id: the reader thread echoes the heartbeats through it.
				pushWriter = new PrintWriter(new OutputStreamWriter(
						pushSocket.getOutputStream(), "UTF-8"));
				// Without the file, no id line is sent to the server.
				if (file.exists()) {
					FileInputStream fis = new FileInputStream(file);
					userInfoXml = parsePluginUserId(fis);
					pushWriter.println(userInfoXml);
					pushWriter.flush();
				}
				Log.i("onCreate", "--------已连接到现网-------" + userInfoXml);
				reader = new BufferedReader(new InputStreamReader(
						pushSocket.getInputStream(), "UTF-8"));

				// The thread receives this service, so the public reader and pushWriter must be
				// assigned before it starts.
				listenerThread = new PushReaderThread(PushService.this);
				// A daemon thread does not keep the process alive on its own.
				listenerThread.setDaemon(true);
				listenerThread.start();
				notifyId = userPrefs.getInt("id", 1);
			} catch (Exception e) {

			}
		}
	};

	@SuppressLint("SimpleDateFormat")
	private void showNotification() {

		// The title doubles as the ticker text shown when the notification arrives.
		Notification notification = new Notification(R.drawable.ic_launcher,
				notificationTitle, System.currentTimeMillis());
		remoteViews = new RemoteViews(getPackageName(), R.layout.notification_push);
		remoteViews.setTextViewText(R.id.title, notificationTitle);
		notification.contentView = remoteViews;
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.defaults |= Notification.DEFAULT_LIGHTS;

		// LED灯的颜色
		notification.ledARGB = 0xff00ff00;
		// LED灯亮起的时长
		notification.ledOnMS = 300;
		// LED灯熄灭的时长
		notification.ledOffMS = 1000;
		// 表明LED灯的参数有效
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;

		// 增加震动
		long[] vibrate = new long[] { 0, 100, 200, 300 };
		// The pattern waits 0 ms, vibrates 100 ms, pauses 200 ms, then vibrates 300 ms.
		notification.vibrate = vibrate;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notifyIntent = new Intent(getApplicationContext(), GuGuAuthActivity.class);
		notifyIntent.setAction(Intent.ACTION_VIEW);
		notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notifyIntent.putExtra("bookid", bookId);
		notifyIntent.putExtra("contentname", contentName);
		notifyIntent.putExtra("chapterid", chapterId);
		notifyIntent.putExtra("buyflag", buyFlag);
		notifyIntent.putExtra("contenturl", contentUrl);
		notifyIntent.putExtra("contenttype", contentType);
		notifyIntent.putExtra("feeChapterid", feeChapterId);

		// Using notifyId as the request code gives each notification its own PendingIntent. With
		// FLAG_UPDATE_CURRENT, an intent with the same code would otherwise have its extras
		// replaced.
		notification.contentIntent = PendingIntent.getActivity(getApplicationContext(), notifyId, notifyIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		notificationManager.notify(notifyId, notification);
		// Incremented and saved so that the next notification, even after a restart, does not
		// replace this one. For example, id 3 is shown and 4 is stored.
		notifyId++;
		SharedPreferences.Editor edit = userPrefs.edit();
		edit.putInt("id", notifyId);
		edit.commit();

	}

	/**
	 * Static entry point to the private showNotification.
	 */
	public static void triggerNotification(PushService service) {
		service.showNotification();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressLint("SdCardPath")
	@Override
	public void onCreate() {
		// The old socket belongs to a previous service instance and is closed before a new one is
		// opened.
		if (oldPushSocket != null && !oldPushSocket.isClosed()) {
			try {
				oldPushSocket.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		// A push address set beforehand is kept with its port; only without one are they taken
		// from the server address and the port resource.
		boolean pushAddressSet = !TextUtils.isEmpty(VersionInfo.PLUGIN_PUSH_SERVER_ADDRESS);
		String tmpAddr = VersionInfo.PLUGIN_SERVER_ADDRESS;
		if (TextUtils.isEmpty(tmpAddr)) {
			tmpAddr = VersionInfo.spareServerAddress;
		}
		if (tmpAddr.length() > 0 && !pushAddressSet) {
			VersionInfo.PLUGIN_PUSH_SERVER_ADDRESS = tmpAddr;
		}

		String socketPort = getString(R.string.pluginPushServerPort);
		// The port resource is applied only alongside the derived address. A non-numeric value
		// makes parseInt throw out of onCreate.
		if (socketPort.length() > 0 && !pushAddressSet)
			VersionInfo.PLUGIN_PUSH_SERVER_PORT = Integer.parseInt(socketPort);

		userPrefs = getSharedPreferences("user", 0);
		Timer timer = new Timer();
		// The connection is made on the timer thread because Android rejects network calls on the
		// main thread.
		timer.schedule(initTask, 1 * 1000);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		running = false;
		SharedPreferences preferences = getSharedPreferences("relogin", 0);
		relogin = preferences.getBoolean("relogin", false);
		// A relogin clears every shown notification, restarts ids at 1 and resets the flag, so
		// this happens only once per relogin.
		if (relogin == true) {
			// This is null when this instance never showed a notification.
			if (notificationManager != null)
				notificationManager.cancelAll();
			SharedPreferences.Editor edit = userPrefs.edit();
			edit.putInt("id", 1);
			edit.commit();

			SharedPreferences.Editor se = preferences.edit();
			se.putBoolean("relogin", false);
			se.commit();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Keeps the default restart behaviour of Service.
		return super.onStartCommand(intent, flags, startId);
	}
}
