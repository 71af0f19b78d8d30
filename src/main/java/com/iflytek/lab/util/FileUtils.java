/*
 * Independent static helpers that share no state. Reads and writes are delegated to
 * BookDownloadHelper and deletion to FileEngine. Asset files are read here, and a view intent is
 * built to hand a file to another app.
 */
package com.iflytek.lab.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.iflytek.business.content.download.BookDownloadHelper;
import com.iflytek.util.common.FileEngine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件读写、删除和打开
 */
public class FileUtils {

	/**
	 * 读取文件全部内容（UTF-8），文件不存在时返回null
	 */
	public static String readDataFromFile(String fileName) throws IOException {
		return BookDownloadHelper.readDataFromFile(fileName);
	}

	/**
	 * 写入文件，已存在则覆盖；data为null时不写
	 */
	public static void writeDataToFile(String fileName, String data) throws IOException {
		BookDownloadHelper.writeDataToFileAlways(fileName, data);
	}

	/**
	 * 读取assets中文件的全部内容（UTF-8）
	 */
	public static String readAssetsContent(Context context, String fileName) throws IOException {
		// The stream is closed in finally, so it is released even when a read or the decoding
		// throws.
		InputStream is = context.getAssets().open(fileName);
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			// Decoding happens only after all bytes are gathered, so a multi-byte UTF-8 character
			// split across two 4096-byte reads still decodes correctly.
			return new String(bos.toByteArray(), "UTF-8");
		} finally {
			is.close();
		}
	}

	/**
	 * 删除文件或整个目录，全部删除成功返回true
	 */
	public static boolean delete(File file) {
		return FileEngine.delDir(file);
	}

	/**
	 * 用其他应用查看文件的Intent
	 */
	public static Intent getOpenFileIntent(String path, String mimeType) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Needed when the context is not an activity, such as the application context, since
		// starting an activity from such a context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A file URI is built from the raw path, and mimeType decides which apps can match the
		// intent.
		intent.setDataAndType(Uri.fromFile(new File(path)), mimeType);
		return intent;
	}

	/**
	 * 用其他应用打开文件，没有能打开的应用时不做处理
	 */
	public static void open(Context context, String path, String mimeType) {
		try {
			context.startActivity(getOpenFileIntent(path, mimeType));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
