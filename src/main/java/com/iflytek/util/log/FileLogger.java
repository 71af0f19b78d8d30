package com.iflytek.util.log;

import android.os.Environment;

import com.iflytek.util.common.DateTimeUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

public class FileLogger {

	private String mLogFilename;
	private Writer mWriter;
	private static final String TAG = "FileLogger";
	private static final String LOG_PATH = Environment.getExternalStorageDirectory().getPath() + "/readApp/log/";

	public FileLogger(String filename) {
		File logDir = new File(LOG_PATH);
		// 如果日志文件存储目录不存在，则建立此目录 
		logDir.mkdirs();
		mLogFilename = LOG_PATH + 
				filename + "@" + DateTimeUtil.getCurrentTimeStr("yyyyMMdd") + ".log";
	}

	private void close() {
		try {
			if (this.mWriter != null) {
				this.mWriter.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mWriter = null;
	}

	private void openInput() {
		if (mWriter == null) {
			try {
				File file = new File(mLogFilename);
				// createNewFile makes the file only when it is missing. If creation fails, mWriter
				// stays null, and the write in print throws and is caught there.
				boolean exists = (file.exists() ? true : file.createNewFile());
				if (exists) {
					mWriter = new BufferedWriter(new FileWriter(file
							.getAbsolutePath(), true));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void print(String content) {
		try {
			// The leading newline plus the trailing one leave an empty line between entries.
			mWriter.write('\n');
			mWriter.write("[" + DateTimeUtil.getCurrentTimeStr("yyyy-MM-dd HH:mm:ss:SSS") + "]" + content + "\n");
			mWriter.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// Dropping the writer here lets close skip it and lets the next openInput start
			// afresh.
			mWriter = null;
		}
	}

	/**
	 * synchronized keeps concurrent callers from interleaving open, write and close on the one
	 * mWriter.
	 */
	public synchronized void println(String content) {
		openInput();
		this.print(content);
		this.close();
	}
}
