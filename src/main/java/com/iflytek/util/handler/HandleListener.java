/*
 * Declares one callback that receives an Android Message to process.
 */
package com.iflytek.util.handler;

import android.os.Message;

public interface HandleListener {
	public void handleMessage(Message msg);
}
