/*
 * Coordinates the payment flows: pay and verifyCodePay reset shared state through initPayParam,
 * build payUrl, show progress and run a request task whose outcome lands in static fields.
 * syncPayState and onVerifyCodePostOk then poll PayManager through PayStateObserver, while a
 * 30-second countdown runs in the progress dialog. All dialog work goes as messages to
 * PayMessageListener. count and index together bound the polling.
 */
package com.iflytek.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.iflytek.lab.util.SimUtils;
import com.iflytek.lab.util.SmsUtils;
import com.iflytek.pay.abstracts.PayCallBacker;
import com.iflytek.pay.interfaces.IObserver;
import com.iflytek.util.common.IflyHelper;
import com.iflytek.util.handler.Dispatch;
import com.iflytek.util.handler.HandleListener;
import com.iflytek.util.log.Logging;
import com.iflytek.view.dialog.XProgressDialog;
import com.mftxtxs.novel.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class XYPay
{
	protected final static String TAG = XYPay.class.getSimpleName();
	
	/**
	 * Message ids are 4097, 4098 and 4100; PayMessageListener matches MSG_SHOW_PROGRESS by its
	 * literal value 4098.
	 */
	protected static final int MSG_DISMISS_PROGRESS = 0x1001;
	private static final int MSG_SHOW_PROGRESS = 0x1002;
	protected static final int MSG_UPDATE_PROGRESS_TIMERTICK = 0x1004;

	/**
	 * Sent as arg1: ON shows the timer text and starts the countdown, OFF shows a plain dialog.
	 */
	public static final int TIME_TICK_OFF = 0;
	public static final int TIME_TICK_ON = 1;
	/**
	 * Static and replaced by initPayParam and postVerifyCodeForCUCC, so every result reports to
	 * the most recently given callback.
	 */
	public static ICallBack _callBack;
	/**
	 * Listeners keyed by getTAG; they hear only of success, through notifyAllSuccess.
	 */
	private Vector<PayCallBacker> mVPayCallbacker = new Vector<PayCallBacker>();
	public static String payInfo = null;
	public static String payPhone = null;
	// 订单号
	public static String cpOrderNo = null;
	/**
	 * Rebuilt from FrameworkInfo.payUrl on each initPayParam, so query parameters never pile up
	 * across calls.
	 */
	public static String payUrl = null;
	private static XYPay mInstance;
	/**
	 * Replaced on every show; PayMessageListener dismisses the old one before creating the next.
	 */
	private XProgressDialog progressDialog;
	/**
	 * Set by initPayParam, syncPayState and postVerifyCodeForCUCC; postVerifyCode and
	 * onVerifyCodePostOk use it as left, so one of those must run first.
	 */
	public Context context;
	/**
	 * Number of re-polls so far; reset only by initPayParam, it drives getDelay and reaches the
	 * isTimeout limit at 7.
	 */
	int count = 0; // 定时访问次数累计
	private final int DEF_WAIT_TICK = 30;// 30秒
	/**
	 * Seconds left on the countdown; startTimerTick sets it to 30 and ProgressTimerTask lowers it
	 * to 0.
	 */
	int index = DEF_WAIT_TICK;
	Timer timer;

	/**
	 * Carrier type from the SIM; it goes into the URL and the confirm dialog.
	 */
	static int operateType = 0;

	IObserver mVerifyCodePostObserver = new VerifyCodePostObserver(this);

	IObserver mPayStateObserver = new PayStateObserver(this);

	public static XYPay getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new XYPay();
		}
		return mInstance;
	}

	/**
	 * 通过验证码发起的支付
	 */
	public void postVerifyCode(String result, String verifyCode)
	{
		// Sends the cpOrderNo stored by VerifyCodeResultTask with the user's code; on state 4096
		// VerifyCodePostObserver calls onVerifyCodePostOk, which starts polling.
		showProgressInUIThread(context.getString(R.string.paying), TIME_TICK_OFF);
		PayManager.getInstance(context).syncPostVerifyCode(cpOrderNo, verifyCode, mVerifyCodePostObserver);
	}

	private void initFrameworkInfo()
	{
		// The TEST_FLAG meta-data chooses the debug or release server address, which is formatted
		// into the serverPayUrl string resource.
		if (IflyHelper.getMetaBoolean("TEST_FLAG"))
		{
			FrameworkInfo.payUrl = context.getString(R.string.serverPayUrl, context.getString(R.string.pluginServerAddressDebug));
		}
		else
		{
			FrameworkInfo.payUrl = context.getString(R.string.serverPayUrl, context.getString(R.string.pluginServerAddress));
		}

		Logging.d("TAG",FrameworkInfo.payUrl);
		// 初始化支付对象
		PayManager.getInstance(context.getApplicationContext());
	}

	private void initPayParam(Context conx, String price, String mobile, ICallBack Pcallback)
	{
		// 参数重置
		cpOrderNo = null;
		// index is not reset here; startTimerTick resets it when a countdown begins.
		count = 0;
		_callBack = Pcallback;
		context = conx;

		// Must be set before the URL is built, because it is appended as type.
		operateType = SimUtils.getCarrierType(context);

		// reqTime is 14 digits, year through second, from the device clock.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = Calendar.getInstance().getTime();
		String reqTime = formatter.format(curDate);

		// 初始化支付信息
		initFrameworkInfo();

		payUrl = FrameworkInfo.payUrl;
		// 支付类型
		payUrl += "&price=" + price + "&payMethod=8";
		// 手机号可选
		if (mobile != null)
		{
			payUrl += "&mobile=" + mobile;
		}
		payUrl += "&reqTime=" + reqTime;
		payUrl += "&type=" + operateType + "&imsi=" + SimUtils.getImsi(context);
		payUrl += "&imei=" + TelephonyInfo.GetImei(conx) + "&mac=" + TelephonyInfo.getMacAddress(conx);

	}

	/**
	 * openid becomes the UserId header and channelCode becomes X-Channel-Code. The no-argument
	 * Handler binds to the calling thread's Looper, so this must run on a thread that has one.
	 */
	public void pay(Context conx, String channelCode, String openid, final String price, final ICallBack Pcallback)
	{

		initPayParam(conx, price, null, Pcallback);

		showProgressInUIThread(context.getString(R.string.pay_generate_order),TIME_TICK_OFF);

		Handler handler = new PayOrderResultHandler(this,conx,price );

		// The request runs through Dispatch; its result comes back via handler to
		// PayOrderResultHandler.
		Dispatch.getInstance().postDelayed(new PayOrderRequestTask(this,openid,channelCode, handler), 0);
	}

	/*
	 * 设置回调监听
	 */
	public void setPayCallbacker(PayCallBacker payCallbacker)
	{

		// A null argument is ignored, and a listener whose TAG matches one in the list replaces it
		// in place.
		if (payCallbacker != null)
		{
			int pos = isCallbackerExist(payCallbacker);
			if (pos == -1)
			{
				mVPayCallbacker.add(payCallbacker);
			}
			else
			{
				mVPayCallbacker.set(pos, payCallbacker);
			}
		}
	}

	/**
	 * 判断回调接口是否存在
	 */
	private int isCallbackerExist(PayCallBacker payCallbacker)
	{
		if (mVPayCallbacker != null)
		{
			Logging.d(TAG, "VPayListener Size = " + mVPayCallbacker.size());
		}

		for (int i = 0; i < mVPayCallbacker.size(); i++)
		{
			// Listeners with a null TAG never match, so each one is appended again.
			if (payCallbacker != null && payCallbacker.getTAG() != null && payCallbacker.getTAG().equals(mVPayCallbacker.get(i).getTAG()))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * 查询支付状态
	 */
	public void syncPayState(Context conx)
	{
		context = conx;
		showProgressInUIThread(context.getString(R.string.paying),TIME_TICK_ON);
		// The first poll has no delay; further polls are scheduled by PayStateObserver.
		PayManager.getInstance(context.getApplicationContext()).syncGetPayState(cpOrderNo, mPayStateObserver, 0);
	}

	/**
	 * 获取短信支付验证码
	 */
	public void verifyCodePay(Context conx, String channelCode, String openId, final String price, String mobile, final ICallBack pCallback)
	{
		initPayParam(conx, price, mobile, pCallback);

		showProgressInUIThread(context.getString(R.string.pay_generate_order),TIME_TICK_OFF);

		Dispatch.getInstance().postDelayed(new VerifyCodeRequestTask(this,openId,channelCode), 0);

	}

	/**
	 * 通过短信发送验证码发起的支付
	 */
	public void postVerifyCodeForCUCC(Context conx, String channelCode, String verifyCode, ICallBack payCallback)
	{
		// Texts verifyCode to payPhone, which only the pay() path sets in PayOrderResultHandler.
		_callBack = payCallback;
		context = conx;
		showProgressInUIThread(context.getString(R.string.paying), TIME_TICK_OFF);
		SmsUtils.sendSms(context, XYPay.payPhone, verifyCode);
	}

	final void notifyAllSuccess()
	{
		for (PayCallBacker _mCallback : mVPayCallbacker)
		{
			// Null entries in the list are skipped.
			if (_mCallback != null)
				_mCallback.paySuccess();
		}
	}

	HandleListener mPayHandlerListener = new PayMessageListener(this);

	final void closeProgress()
	{
		doProgressDismiss();
	}

	final void doProgressDismiss()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}
	}

	final void doProgressShow(Context ctx, String msg, boolean timerVisible)
	{
		// Each show builds a new dialog; its cancel listener stops the countdown timer.
		progressDialog = new XProgressDialog(ctx);
		progressDialog.setTimerVisible(timerVisible);
		progressDialog.setOnCancelListener(new ProgressCancelListener(this));
		progressDialog.show(msg);
	}

	private void showProgressInUIThread(String msg, int msgType)
	{
		Message message = new Message();
		message.what = MSG_SHOW_PROGRESS;
		message.obj = msg;
		message.arg1 = msgType;
		// Routes through PayMessageListener, so the show happens in its handler rather than in
		// this call.
		Dispatch.getInstance().sendMessageDelayedUiThread(message, 0, TAG, mPayHandlerListener);
	}

	protected void doUpdateProgressTimerTick(String tick)
	{
		Log.d(TAG, "timer tick 3");
		// Updates are dropped when no dialog exists or it is hidden.
		if (progressDialog != null)
		{
			if (progressDialog.isShowing())
			{
				progressDialog.setTimerText(tick);
			}
		}
	}

	final boolean isTimeout()
	{
		// Either limit ends polling: 7 re-polls, or the countdown reaching 0.
		return count >= 7 || index <= 0;
	}

	final int getDelay()
	{
		int delay = 5000;
		// count 0 gives 2000 ms, 1 or 2 give 4000 ms, and 3 or more give 5000 ms.
		if (0 <= count && count < 1)
		{
			delay = 2000;
		}
		else if (1 <= count && count < 3)
		{
			delay = 4000;
		}
		return delay;
	}

	public void onVerifyCodePostOk()
	{
		// The timer is on here, so the 30-second countdown runs alongside polling.
		showProgressInUIThread(context.getString(R.string.paying), TIME_TICK_ON);
		PayManager.getInstance(context.getApplicationContext()).syncGetPayState(cpOrderNo, mPayStateObserver, 0);
	}

	public void onPayMessageSendOk()
	{
		if (_callBack != null)
			_callBack.payMsgSendOk();
	}

	final void startTimerTick()
	{
		// index is reset before scheduling so the first tick shows 30; any older timer is
		// cancelled so only one countdown runs.
		index = DEF_WAIT_TICK;
		TimerTask timerTask = new ProgressTimerTask(this);
		if (timer != null)
		{
			timer.cancel();
		}
		timer = new Timer();
		// The first tick fires at once and the rest follow every 1000 ms.
		timer.schedule(timerTask, 0, 1000);
	}

	/**
	 * Shared buffer that both request tasks write and both result readers read; it starts as "" so
	 * the empty-body check works before any request.
	 */
	static String result = "";

}
