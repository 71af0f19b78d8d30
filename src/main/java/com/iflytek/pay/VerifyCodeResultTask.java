/*
 * Parses the response that VerifyCodeRequestTask left in XYPay.result and keeps only the order
 * number in XYPay.cpOrderNo, which postVerifyCode later sends with the user's code. Success
 * reports nothing to the caller. Only failures call payFailed: 8194 for an empty body, the server
 * status, or 8198 for bad JSON.
 */
package com.iflytek.pay;

import com.iflytek.business.common.serverinterface.InterfaceRequest;

import org.json.JSONException;
import org.json.JSONObject;

class VerifyCodeResultTask implements Runnable {

	final VerifyCodeRequestTask task;

	VerifyCodeResultTask(VerifyCodeRequestTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		System.out.println("access network thread complete====");
		if(XYPay.result.length()==0)
		{
			XYPay._callBack.payFailed(8194);
		}
		else
		{
			try {
				JSONObject jsonobj=new JSONObject(XYPay.result);
				int status = jsonobj.getInt("status");
				if (InterfaceRequest.isRequestSuccess(status)) {
					XYPay.cpOrderNo = jsonobj.getJSONObject("data").getString("orderNo");
					if(XYPay.cpOrderNo==null){
						XYPay._callBack.payFailed(8200);
					}
				}else{
					XYPay._callBack.payFailed(status);
				}
			} catch (JSONException e) {
				System.out.println("Json parse error");
				XYPay._callBack.payFailed(8198);
				e.printStackTrace();
			}
		}
	}
}
