/*
 * Fetches the order for pay() from XYPay.payUrl with user and channel headers. It stores the body
 * in the static XYPay.result, then signals PayOrderResultHandler, which reads that field.
 */
package com.iflytek.pay;

import android.os.Handler;

import com.iflytek.util.log.Logging;

import java.util.HashMap;
import java.util.Map;

class PayOrderRequestTask implements Runnable {

	final XYPay owner;
	final String userId;
	final String channelId;

	final Handler handler;

	PayOrderRequestTask(XYPay owner, String userId, String channelId, Handler handler) {
		this.owner = owner;
		this.userId = userId;
		this.channelId = channelId;
		this.handler = handler;
	}

	@Override
	public void run() {
		Map<String, String> header = new HashMap<String, String>();
		header.put("Accept", "*/*");
		header.put("UserId", userId);
		// The channel header is sent only when a channel code was given.
		if (channelId != null)
		{
			header.put("X-Channel-Code", channelId);
		}
		Logging.d(XYPay.TAG, "url:" + XYPay.payUrl);
		XYPay.result = Network.readHttpResponse(XYPay.payUrl, header);
		Logging.d(XYPay.TAG, "access network start====" + XYPay.result);

		// The empty message carries no data, so it must be sent after result is assigned; the
		// handler reads XYPay.result, not the message.
		handler.sendEmptyMessage(0);
	}
}
