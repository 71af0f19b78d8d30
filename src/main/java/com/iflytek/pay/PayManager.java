package com.iflytek.pay;

import android.content.Context;

import com.iflytek.business.common.Result;
import com.iflytek.business.common.serverinterface.InterfaceRequest;
import com.iflytek.business.common.serverinterface.InterfaceResultCode;
import com.iflytek.business.common.serverinterface.ServerInterface;
import com.iflytek.business.interfaces.HttpRequestDelegate;
import com.iflytek.ggread.net.NetworkDelegate.NetworkState;
import com.iflytek.pay.interfaces.IObserver;
import com.iflytek.util.handler.Dispatch;
import com.iflytek.util.log.Logging;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Asks the GuGu server about an XYPay order: its pay state (pay/getpaystate.ajax) and the
 * submission of an SMS verify code (pay/postVerifycode.ajax). Requests run on the Dispatch thread
 * and the answer goes to the given IObserver as a Result state: 4096 success, 4097 still
 * waiting, 4098 failed, 4099 unreadable reply; a failed transfer calls onError(4099).
 */
public class PayManager {
	private static final String TAG = "PayManager";

	private static PayManager mInstance = null;

	Context mContext;

	private PayManager(Context context) {
		mContext = context;
	}

	/**
	 * The context of the first call is kept; XYPay passes the application context.
	 */
	public static PayManager getInstance(Context context) {
		if (mInstance == null)
			mInstance = new PayManager(context);
		return mInstance;
	}

	/**
	 * Reads the reply's "status": 1000 is success, 1010 (pluginFail) is failure, and any other
	 * status means the order is not settled yet.
	 */
	private static class PayRequestDelegate extends HttpRequestDelegate {
		@Override
		public void interfaceNotify(ServerInterface server, NetworkState state, int cookie, int status,
				byte[] data, int dataLen, String tag, Header[] headers) {
			super.interfaceNotify(server, state, cookie, status, data, dataLen, tag, headers);
			// Read once, so the whole reply goes to one observer even if setObserver swaps it
			// meanwhile.
			IObserver observer = mRequestObserver;
			if (state == NetworkState.COMPLETE) {
				Result result = new Result();
				String sData = null;
				if (data != null && dataLen > 0) {
					try {
						// Only the first dataLen bytes are reply data, and the array may be
						// longer.
						sData = new String(data, 0, dataLen, "UTF-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// A transfer error is followed by a COMPLETE without data; that one keeps the unset
				// state -1, which the observers ignore, so onError alone decides the retry.
				if (sData != null) {
					Logging.d(TAG, "result json str : " + sData);
					// The raw JSON is kept even when "status" cannot be read, so observers can
					// still inspect it.
					result.setJsonResult(sData);
					try {
						// A reply without an int "status" ends in the catch as STATUS_EXCEPTION
						// (4099).
						int code = new JSONObject(sData).getInt("status");
						if (InterfaceRequest.isRequestSuccess(code)) {
							result.setState(Result.STATUS_SUCCESS);
						} else if (code == InterfaceResultCode.pluginFail) {
							result.setState(Result.STATUS_FAILED);
						} else {
							result.setState(Result.STATUS_WAITING);
						}
					} catch (Exception e) {
						e.printStackTrace();
						result.setState(Result.STATUS_EXCEPTION);
					}
				}
				if (observer != null) {
					observer.onResult(result);
				}
			} else if (state == NetworkState.ERROR || state == NetworkState.CANCELED) {
				// CANCELED is reported the same way as a transfer error, with 4099.
				if (observer != null) {
					observer.onError(Result.STATUS_EXCEPTION);
				}
			}
		}
	}

	/**
	 * Each delegate holds one observer. A second syncGetPayState before the first answers replaces
	 * it, and both answers reach the new observer.
	 */
	HttpRequestDelegate mPayStateDelegator = new PayRequestDelegate();

	/**
	 * This is kept apart from the state delegate, so a verify-code post does not take over a
	 * running state poll's observer.
	 */
	HttpRequestDelegate mVerifyCodeDelegator = new PayRequestDelegate();

	/**
	 * Queries the pay state of order after delayMs milliseconds.
	 */
	public void syncGetPayState(final String order, IObserver observer, int delayMs) {
		// Set before posting, so the observer is in place when the reply arrives.
		mPayStateDelegator.setObserver(observer);
		if (observer != null) {
			// onStart runs on the caller's thread, before the delay starts.
			observer.onStart();
		}
		Dispatch.getInstance().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The server interface is fetched on the Dispatch thread when the task runs, not
				// when the call is made.
				ServerInterface server = mPayStateDelegator.getServerInterface(mContext);
				InterfaceRequest.PluginQueryPayState(server, mPayStateDelegator, order, false, false);
			}
		}, delayMs);
	}

	/**
	 * Sends the verify code the user received for order.
	 */
	public void syncPostVerifyCode(final String order, final String code, IObserver observer) {
		mVerifyCodeDelegator.setObserver(observer);
		if (observer != null) {
			observer.onStart();
		}
		// Posted with no delay, so the request still leaves the caller's thread.
		Dispatch.getInstance().postDelayed(new Runnable() {
			@Override
			public void run() {
				ServerInterface server = mVerifyCodeDelegator.getServerInterface(mContext);
				InterfaceRequest.PluginPostVerifyCode(server, mVerifyCodeDelegator, order, code, false, false);
			}
		}, 0);
	}
}
