/*
 * Turns the response that PayOrderRequestTask left in XYPay.result into either the pay-confirm
 * dialog or a payFailed call. On success it stores msgPayInfo, msgPayPhone and orderNo in XYPay's
 * static fields, which the SMS and polling steps read later.
 */
package com.iflytek.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.iflytek.business.common.serverinterface.InterfaceRequest;

import org.json.JSONException;
import org.json.JSONObject;

class PayOrderResultHandler extends Handler {

	final XYPay owner;
	final Context ctx;
	final String price;

	PayOrderResultHandler(XYPay owner, Context ctx, String price) {
		super();
		this.owner = owner;
		this.ctx = ctx;
		this.price = price;
	}

	@Override
	public void handleMessage(Message msg) {
		owner.doProgressDismiss();
		// An empty body reports 8194 without any parsing.
		if(XYPay.result.length()==0)
		{
			XYPay._callBack.payFailed(8194);
		}
		else
		{
			try {
				JSONObject jsonobj=new JSONObject(XYPay.result);
				int status=jsonobj.getInt("status");
				if (InterfaceRequest.isRequestSuccess(status)) {
					JSONObject data = new JSONObject(XYPay.result).getJSONObject("data");

					XYPay.payInfo = data.getString("msgPayInfo");
					XYPay.payPhone = data.getString("msgPayPhone");
					XYPay.cpOrderNo =data.getString("orderNo");
					if(XYPay.cpOrderNo == null){
						XYPay._callBack.payFailed(8200);
					}else{
						FrameworkInfo.showPayConfirmDialog(ctx,XYPay.payPhone, XYPay.payInfo,XYPay.operateType,price,XYPay._callBack);
					}
				}else{
					// A status the server marks as unsuccessful is passed straight to the caller
					// as the failure code.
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
