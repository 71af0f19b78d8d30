/*
 * Requests an order for verifyCodePay with the same headers as the pay() path and stores the body
 * in XYPay.result. It then closes the progress dialog and posts VerifyCodeResultTask through
 * Dispatch to parse that result.
 */
package com.iflytek.pay;

import com.iflytek.util.handler.Dispatch;

import java.util.HashMap;
import java.util.Map;

class VerifyCodeRequestTask implements Runnable {

	final XYPay owner;
	final String userId;
	final String channelId;

	VerifyCodeRequestTask(XYPay owner, String userId,String channelId) {
		this.owner = owner;
		this.userId = userId;
		this.channelId = channelId;
	}

	@Override
	public void run() {
		Map<String,String> header = new HashMap<String, String>();
		header.put("Accept", "*/*");
		header.put("UserId", userId);
		if (channelId != null) {
			header.put("X-Channel-Code",channelId);
		}
		XYPay.result = Network.readHttpResponse(XYPay.payUrl,header);
		System.out.println("access network start===="+XYPay.result);
		//取消进度条
		owner.closeProgress();
		Dispatch.getInstance().postDelayed(new VerifyCodeResultTask(this), 0);
	}
}
