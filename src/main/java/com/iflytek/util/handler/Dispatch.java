/*
 * Provides one shared scheduler with three targets. These are the main thread, a single
 * HandlerThread that runs posted tasks one at a time in order, and a pool of four threads that may
 * run tasks in parallel. The instance is created lazily and its threads are never stopped here.
 */
package com.iflytek.util.handler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 任务分发：主线程、后台工作线程和线程池
 */
public class Dispatch {

	private static Dispatch instance;

	/** 主线程Handler */
	private Handler mUiHandler;
	/** 后台工作线程，按提交顺序逐个执行 */
	private HandlerThread mWorkThread;
	private Handler mWorkHandler;
	/** 线程池，任务可并发执行 */
	private ScheduledExecutorService mExecutor;

	private Dispatch() {
		mUiHandler = new Handler(Looper.getMainLooper());
		// The thread must be started before getLooper, which waits until the thread's looper
		// exists.
		mWorkThread = new HandlerThread("Dispatch");
		mWorkThread.start();
		mWorkHandler = new Handler(mWorkThread.getLooper());
		mExecutor = Executors.newScheduledThreadPool(4);
	}

	/**
	 * 获取实例，主线程Handler绑定主线程Looper，任何线程都可调用
	 */
	public static synchronized Dispatch getInstance() {
		if (instance == null) {
			instance = new Dispatch();
		}
		return instance;
	}

	/**
	 * 延迟delayMillis毫秒后在后台工作线程执行
	 */
	public void postDelayed(Runnable runnable, long delayMillis) {
		mWorkHandler.postDelayed(runnable, delayMillis);
	}

	/**
	 * 延迟delayMillis毫秒后在主线程执行
	 */
	public void postDelayedByUIThread(Runnable runnable, long delayMillis) {
		mUiHandler.postDelayed(runnable, delayMillis);
	}

	/**
	 * 延迟delayMillis毫秒后在线程池中执行
	 */
	public void postRunnableByExecutors(Runnable runnable, long delayMillis) {
		mExecutor.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
	}

	/**
	 * 延迟delayMillis毫秒后在主线程把消息交给listener.handleMessage处理，tag作为该任务的标记
	 */
	public void sendMessageDelayedUiThread(final Message msg, long delayMillis, String tag,
			final HandleListener listener) {
		// Posting with the tag as token lets the tagged callbacks be removed later with
		// removeCallbacksAndMessages(tag). A delay of 500 at uptime 10000 runs at 10500.
		mUiHandler.postAtTime(new Runnable() {

			@Override
			public void run() {
				listener.handleMessage(msg);
			}
		}, tag, SystemClock.uptimeMillis() + delayMillis);
	}
}
