/*
 * Runs a dedicated background thread with its own Android Looper and Handler so callers can post
 * work to it. start() launches the thread and waits on a shared lock until run() has prepared the
 * looper, built the handler and called the callback, or shown the dialog when there is no callback
 * and dialog mode is nonzero. scheduleQuit() sends message 100, which quits the looper after 500
 * ms and lets the thread end.
 */
package com.obvelia;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import unnamed.BlockThreadCallback;

public class BlockThread implements Runnable{
	private final Object lock = new Object();
	Looper looper = null;
	private BlockThreadCallback callback = null;
	public Handler handler = null;
	private Object data = null;
	private String threadName = null;
	private int dialogMode = 0;
	private AlertDialog.Builder dialogBuilder = null;
	
	public BlockThread(Context context, BlockThreadCallback callback, Object data, String threadName, boolean autoRun){
		this.callback = callback;
		this.data = data;
		// Thread rejects a null name, so an empty string is used instead.
		if(threadName == null){
			this.threadName = "";
		}
		else{
			this.threadName = threadName;
		}
		// With autoRun the thread starts here, so later dialog settings cannot affect run().
		if(autoRun)
			start();
	}
	
	// Starts the looper thread and blocks until its looper has been prepared
	public void start(){
		Thread thread = new Thread(null, this, threadName);
		thread.setPriority(Thread.NORM_PRIORITY);
		thread.start();
        synchronized (lock) {
            while (looper == null) {
                try {
                    // Interrupts are ignored and waiting continues; once this loop exits, handler
                    // is set.
                    lock.wait();
                } catch (InterruptedException ex) {
                }
            }
        }
    }
	
	public void setDialogMode(int mode){
		this.dialogMode = mode;
	}
	
	public void setDialogBuilder(AlertDialog.Builder builder){
		this.dialogBuilder = builder;
	}
	
	/**
	 * Needs start() to have run first, since handler is null until then.
	 */
	public void scheduleQuit(){
        Message message = handler.obtainMessage();
        message.what = 100;
        handler.sendMessageDelayed( message, 500 );
	}
	
	public void run(){
        synchronized (lock) {
            // The lock is held through setup, so start() returns only after the callback or dialog
            // step finishes.
            Looper.prepare();
            looper = Looper.myLooper();
			// The no-argument Handler binds to this thread's looper, which was just prepared.
			handler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 100:
						if (looper != null)
							looper.quit();
						break;
					}
				}
			};
	        
            if(callback != null){
            	callback.onThreadReady(this, data);
            }
            else if (dialogMode != 0){
            	if (dialogBuilder != null){
            		dialogBuilder.show();
            	}
            }
            lock.notifyAll();
        }
        // Blocks processing messages until message 100 quits the looper.
        Looper.loop();
    }
}
