package com.iflytek.pay;

import android.content.Context;
import android.view.View;

import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.util.SmsUtils;
import com.mftxtxs.novel.R;

/**
 * Settings and the confirmation step of the XYPay SMS payment.
 */
public class FrameworkInfo {

	/**
	 * The order url of the pay server, set by XYPay from R.string.serverPayUrl.
	 */
	public static String payUrl = null;

	/**
	 * Reported through payFailed when the user declines the payment.
	 */
	private static final int PAY_CANCELED = 8197;

	/**
	 * Asks the user to confirm paying price. On confirmation the pay SMS (info) is sent to the
	 * server's number (phone) and the order state is polled until the server settles it; on
	 * cancel the caller hears payFailed. carrier is the SIM's carrier type the order was made for.
	 */
	public static void showPayConfirmDialog(final Context context, final String phone, final String info,
			int carrier, String price, final ICallBack callBack) {
		final AlertDialog dialog = new AlertDialog(context);
		dialog.setTitle(R.string.pay_page_pay_confirm);
		dialog.setMessage(context.getString(R.string.pay_page_sms_send_confirm, price));
		dialog.setNegativeButton(R.string.alert_cancel, new AlertDialog.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed by hand, because a button with a listener does not close the dialog by
				// itself.
				dialog.dismiss();
				if (callBack != null) {
					// With a null callBack a decline is reported to nobody.
					callBack.payFailed(PAY_CANCELED);
				}
			}
		});
		dialog.setPositiveButton(R.string.alert_ok, new AlertDialog.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The SMS goes out only after this explicit confirmation. XYPay is told it was
				// sent before polling starts.
				SmsUtils.sendSms(context, phone, info);
				XYPay.getInstance().onPayMessageSendOk();
				XYPay.getInstance().syncPayState(context);
			}
		});
		// Only outside taps are blocked. The dialog stays cancelable, so the back key can still
		// close it, and that path reports nothing to callBack.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
}
