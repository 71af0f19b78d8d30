/*
 * Starts or resumes the download of a guide APK through download content providers, and opens the
 * file once finished. downLoad opens the guide app if it is installed. Otherwise, checkApkExist
 * decides from the APK file under external files /temp and the Downloaded provider's rows whether
 * to queue a new download, requeue an unfinished one, or open the finished file. The configured
 * link is the key that matches a download's row.
 */
package com.iflytek.business.content.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.iflytek.ggread.config.IflytekConfigs;
import com.iflytek.ggread.download.DownloadList;
import com.iflytek.ggread.download.Downloaded;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.util.common.IflyHelper;

import java.io.File;

public class GuideApkDownloadHelper {

	/**
	 * Set when an unfinished download is requeued; while it is true, checkApkExist does not
	 * requeue again.
	 */
	public static boolean isShowNotification = false;
	public final static String downloadApkName = "guide-v1.0.apk";

	/**
	 * True only when a guide link is configured, the APK file exists, and the Downloaded provider
	 * has at least one row for that link. The file alone is not enough.
	 */
	public static boolean isDownloadrd(Context c) {
		String url = IflytekConfigs.getGuideDownloadLink();
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		boolean ret = false;
		File file = new File(c.getExternalFilesDir("") + "/temp/" + downloadApkName);
		if (file.exists()) {
			Cursor cursor = c.getContentResolver().query(Downloaded.CONTENT_URI,
					new String[] { "_data", "mimetype", "uri" },
					"uri=?", new String[] { url }, null);
			ret = !(cursor == null || cursor.getCount() < 1);
		}
		return ret;
	}

	
	/**
	 * 检查下载的apk，是否已经存在
	 * 
	 * @param c
	 * @return 返回0，不存在，返回1，存在，没下载完，返回2，存在，下载完成
	 */
	public static int checkApkExist(Context c, String url, int open) {
		File file = new File(c.getExternalFilesDir("") + "/temp/" + downloadApkName);
		if (file.exists()) {
			Cursor cursor = c.getContentResolver().query(Downloaded.CONTENT_URI,
					new String[] { "_data", "mimetype", "uri" },
					"uri=?", new String[] { url }, null);
			// A file with no Downloaded row for this url counts as a partial download.
			if (cursor == null || cursor.getCount() < 1) {
				// 没下载完
				if (open != 0 && !isShowNotification) {
					isShowNotification = true;
					// Deletes every DownloadList row, since the selection is null, then queues
					// this url again with notification and open_when_downloaded set to 1.
					c.getContentResolver().delete(DownloadList.CONTENT_URI, null, null);
					ContentValues value = new ContentValues();
					value.put("title", downloadApkName);
					// 指定具体路径
					value.put("local_uri",
							new File(c.getExternalFilesDir(""), "temp").getAbsolutePath() + "/" + downloadApkName);

					value.put("control", 0);
					value.put("uri", url);
					value.put("notification", 1);
					value.put("open_when_downloaded", 1);
					value.put("last_modified", System.currentTimeMillis());
					c.getContentResolver().insert(DownloadList.CONTENT_URI, value);
				}
				// Returns 1 whether or not the download was requeued.
				return 1;
			} else if (open != 0) {
				// 已下完,打开
				String mimiType = "";
				String filePath = "";
				cursor.moveToFirst();
				// If several rows match, the last row's file path and MIME type are used.
				while (!cursor.isAfterLast()) {
					mimiType = cursor.getString(cursor.getColumnIndex("mimetype"));
					filePath = cursor.getString(cursor.getColumnIndex("_data"));
					cursor.moveToNext();
				}
				FileUtils.open(c, filePath, mimiType);
			}
			// Returns 2 for a finished download even when open is 0 and nothing is opened.
			return 2;
		}
		return 0;
	}

	/**
	 * 下载apk，展示与否
	 * 
	 * @param c
	 * @param notification
	 * @param openWhenDownloaded
	 * @param open
	 */
	public static void downLoad(Context c, int notification, int openWhenDownloaded, int open) {
		// 判断是否安装
		String url = IflytekConfigs.getGuideDownloadLink();
		if (TextUtils.isEmpty(url)) {
			return;
		}
		if (IflyHelper.isInstall(c, IflytekConfigs.downloadPackageName)) {
			// 安装了，打开
			IflyHelper.openOtherApplication(c, IflytekConfigs.downloadPackageName, IflytekConfigs.className);
		} else {
			try {
				// Only 0, meaning no file, queues a new download here. For 1 and 2, checkApkExist
				// has already requeued or opened the file as needed.
				if (checkApkExist(c, url, open) == 0) {
					ContentValues value = new ContentValues();
					value.put("title", downloadApkName);
					// 指定具体路径
					value.put("local_uri",
							new File(c.getExternalFilesDir(""), "temp").getAbsolutePath() + "/" + downloadApkName);
					value.put("control", 0);
					value.put("uri", url);
					value.put("notification", notification);
					value.put("open_when_downloaded", openWhenDownloaded);
					value.put("last_modified", System.currentTimeMillis());
					Uri uri = c.getContentResolver().insert(DownloadList.CONTENT_URI, value);
					System.out.println("--url--------" + uri);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
