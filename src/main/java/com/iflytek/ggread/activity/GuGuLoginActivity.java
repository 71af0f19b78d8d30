/*
 * Login screen that uses a phone number and an SMS code. A click on either button first validates
 * and saves the phone number, then issues a code request or a login request through a
 * ServerInterface whose results arrive in interfaceNotify. That callback only posts messages to
 * the handler. The handler runs the countdown on the code button and reports errors. On a
 * successful login it parses the JSON reply, stores the user ID, account, token and carrier in
 * SystemInfo statics and IflySetting, sends a local login-success broadcast and finishes with
 * RESULT_OK. An SMS receiver, registered in init and unregistered in onDestroy, fills the code
 * field from incoming messages.
 */
package com.iflytek.ggread.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.iflytek.business.common.serverinterface.InterfaceRequest;
import com.iflytek.business.common.serverinterface.ServerInterface;
import com.iflytek.business.receiver.SMSBroadcastReceiver;
import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.ggread.net.NetworkDelegate;
import com.iflytek.ggread.widget.GuGuTitleView;
import com.iflytek.util.ToastUtil;
import com.iflytek.util.common.KeyboardUtil;
import com.iflytek.util.handler.Dispatch;
import com.iflytek.util.setting.IflySetting;
import com.mftxtxs.novel.R;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

import android.support.v4.content.LocalBroadcastManager;

/**
 * @Describe: 登陆界面
 */
public class GuGuLoginActivity extends GuGuBaseActivity implements View.OnClickListener, ServerInterface.ServerInterfaceDelegate {
    private static final String TAG = "GuGuLoginActivity";
    private EditText edtPhoneNum;
    EditText edtCode;
    Button btnGetCode;
    /**
     * Key under which onClick saves the last validated phone number; init reads it back to prefill
     * the field.
     */
    private static final String USER_LOGIN_PHONE = "userLoginPhone";
    private static final int MSG_NET_ERROR = 0;
    private static final int MSG_GET_CODE_SUCCEED = 1;
    private static final int MSG_LOGIN_SUCCEED = 2;
    private static final int MSG_REQUEST_ERROR = 3;
    private static final int MSG_GET_CODE_TIMER = 4;

    /**
     * Only one countdown timer is kept: each new code success cancels the previous timer before
     * scheduling another.
     */
    Timer timer;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NET_ERROR: {
                    // The network-error toast is shown after a 1000 ms delay on the UI thread via
                    // Dispatch, not immediately.
                    Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast("网络错误！");
                        }
                    }, 1000);
                    break;
                }
                case MSG_REQUEST_ERROR: {
                    ToastUtil.showToast("请求出错！");
                    break;
                }
                case MSG_GET_CODE_SUCCEED: {
                    ToastUtil.showToast("请等待接收验证码短信！");
                    // The button stays disabled and selected for the whole countdown; the tick
                    // with value 0 restores it.
                    btnGetCode.setEnabled(false);
                    btnGetCode.setSelected(true);
                    TimerTask task = new TimerTask() {
                        // Counts from 60 down to 0 on the Timer thread, sending one
                        // MSG_GET_CODE_TIMER per second with the current value in arg1. That gives
                        // 61 ticks over about 60 seconds; the timer is cancelled right after the 0
                        // tick is sent, so the handler still gets that tick.
                        int s = 60;

                        @Override
                        public void run() {
                            Message message = handler.obtainMessage(MSG_GET_CODE_TIMER);
                            message.arg1 = s;
                            handler.sendMessage(message);
                            if (s == 0) {
                                timer.cancel();
                            }
                            s--;
                        }
                    };
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new Timer();
                    // A delay of 0 makes the first tick (60) arrive at once, with later ticks
                    // every 1000 ms.
                    timer.schedule(task, 0, 1000);
                    break;
                }
                case MSG_GET_CODE_TIMER: {
                    int sec = msg.arg1;
                    if (sec == 0) {
                        btnGetCode.setText("获取验证码");
                        btnGetCode.setEnabled(true);
                        btnGetCode.setSelected(false);
                    } else {
                        // An arg1 of 42 shows "42秒后重试".
                        btnGetCode.setText(sec + "秒后重试");
                    }
                    break;
                }
                case MSG_LOGIN_SUCCEED: {
                    try {
                        // obj holds the raw response bytes that interfaceNotify attached for
                        // request ID 141; they are decoded as UTF-8 JSON.
                        byte[] data = (byte[]) msg.obj;
                        String dataStr = new String(data, "UTF-8");
                        JSONObject rootobj = new JSONObject(dataStr);
                        int code = rootobj.getInt("status");
                        // Only STATUS_OK logs the user in; otherwise the server's message field is
                        // shown. Bad JSON, a missing required field or a decoding error falls to
                        // the catch and shows the code-error toast instead.
                        if (code == InterfaceRequest.STATUS_OK) {
                            JSONObject dataobj = rootobj.getJSONObject("data");
                            SystemInfo.pluginUserlID = dataobj.getString("userid");
                            SystemInfo.userAccount = dataobj.getString("useraccount");
                            SystemInfo.pluginToken = dataobj.getString("token");
                            // The same four values are written to SystemInfo and to IflySetting
                            // under matching keys, so the login survives beyond this process's
                            // statics.
                            SystemInfo.loginType = 1;
                            IflySetting settings = IflySetting.getInstance();
                            settings.setSetting("pluginUserlID", SystemInfo.pluginUserlID);
                            settings.setSetting("userAccount", SystemInfo.userAccount);
                            settings.setSetting("pluginToken", SystemInfo.pluginToken);
                            settings.setSetting("loginType", SystemInfo.loginType);
                            // optString tolerates a missing operators field, unlike the getString
                            // calls above, which throw into the catch.
                            String carrier = dataobj.optString("operators");
                            settings.setSetting("carrier", carrier);

                            ToastUtil.showToast("登录成功");

                            // A LocalBroadcastManager broadcast reaches only receivers registered
                            // with LocalBroadcastManager in this app.
                            Intent intent = new Intent("com.iflytek.ggread.action.LOGIN_SUCCESS");
                            LocalBroadcastManager.getInstance(GuGuLoginActivity.this).sendBroadcast(intent);

                            KeyboardUtil.hide(GuGuLoginActivity.this);
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            ToastUtil.showToast(rootobj.getString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast("验证码错误");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    private ServerInterface serverInterface;

    private void init() {
        Button loginBtn = (Button) findViewById(R.id.btn_login);
        loginBtn.setOnClickListener(this);

        btnGetCode = (Button) findViewById(R.id.btn_get_code);
        btnGetCode.setOnClickListener(this);
        btnGetCode.setSelected(false);

        edtPhoneNum = (EditText) findViewById(R.id.edt_phone_num);
        edtCode = (EditText) findViewById(R.id.edt_code);

        IflySetting setting = IflySetting.getInstance();
        String phone = setting.getString(USER_LOGIN_PHONE);
        if (phone != null) {
            edtPhoneNum.setText(phone);
        }
        GuGuTitleView titleView = (GuGuTitleView) findViewById(R.id.titleView);
        titleView.setOnTitleViewClickListener(this);
        titleView.setTitle("登录");

        mSMSBroadcastReceiver = new SMSBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // Maximum priority puts this receiver first among the ordered receivers for incoming SMS.
        intentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(mSMSBroadcastReceiver, intentFilter);
        mSMSBroadcastReceiver.setOnReceivedMessageListener(new SMSBroadcastReceiver.MessageListener() {
            @Override
            public void onReceived(String message) {
                // Requiring an index of at least 4 guarantees four characters before the marker,
                // and exactly those four become the code, so "…1234（登录验证码，3分钟有效…" fills in 1234.
                // Messages without the marker are ignored.
                if (message.indexOf("（登录验证码，3分钟有效") >= 4) {

                    String code = message.substring(message.indexOf("（登录验证码，3分钟有效") - 4, message.indexOf("（登录验证码，3分钟有效"));
                    edtCode.setText(code);
                }
            }
        });

    }


    private SMSBroadcastReceiver mSMSBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gugu_activity_login);
        init();
        serverInterface = new ServerInterface(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Wrapped in try because unregistering a receiver that was never registered throws,
            // for example if init stopped before registration.
            unregisterReceiver(mSMSBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isPhone(String phone) {
        // After trimming, the number must be exactly 11 characters: a 1, then one of 3, 4, 5, 7 or
        // 8, then nine digits. " 13812345678 " passes and "12812345678" fails.
        if (phone == null || phone.trim().length() != 11) {
            return false;
        }
        String regex = "1[34578][0-9]{9}";
        return phone.trim().matches(regex);
    }

    private void releaseKeyFocus() {
        if (edtPhoneNum != null) {
            edtPhoneNum.clearFocus();
        }

        if (edtCode != null) {
            edtCode.clearFocus();
        }
    }

    @Override
    public void onClick(View v) {
        // Validation runs for both buttons, so neither request is sent without a valid number; a
        // valid number is saved before the branch.
        String phone = edtPhoneNum.getText().toString().trim();
        if (phone.equals("")) {
            ToastUtil.showToast("请输入手机号");
            return;
        }
        if (!isPhone(phone)) {
            ToastUtil.showToast("手机号不正确");
            return;
        }

        IflySetting setting = IflySetting.getInstance();
        setting.setSetting(USER_LOGIN_PHONE, phone);
        if (v.getId() == R.id.btn_get_code) {
            // The reply arrives in interfaceNotify as request ID 140 and starts the countdown.
            InterfaceRequest.getLoginCode(serverInterface, this, phone, false);
            // 保存手机号
            IflySetting.getInstance().setSetting("com.iflytek.read.IFLY_PHONE_NUM",
                    phone);
        }
        if (v.getId() == R.id.btn_login) {
            String code = edtCode.getText().toString().trim();
            // Login also needs a non-empty code; its reply comes back as request ID 141 with the
            // response bytes.
            if (code.equals("")) {
                ToastUtil.showToast("请输入短信验证码");
                return;
            }

            InterfaceRequest.pluginLogin(serverInterface, this, phone, code, false);
        }
    }

    @Override
    public void interfaceNotify(ServerInterface si, NetworkDelegate.NetworkState state, int errorID, int requestID, byte[] data, int dataLength, String strData, Header[] headers) {
        switch (state) {
            case COMPLETE: {
                // Only COMPLETE with errorID 0 counts as success, and the request ID picks the
                // message; other IDs are dropped. No views are touched here, because all UI work
                // goes through the handler.
                if (errorID == 0) {
                    switch (requestID) {
                        case 140:
                            handler.sendEmptyMessage(MSG_GET_CODE_SUCCEED);
                            break;
                        case 141: {
                            Message message = handler.obtainMessage(MSG_LOGIN_SUCCEED);
                            message.obj = data;
                            handler.sendMessage(message);
                            break;
                        }
                        default:
                            break;
                    }
                } else {
                    // A completed request with a non-zero errorID shows the request-error toast
                    // right away.
                    handler.sendEmptyMessage(MSG_REQUEST_ERROR);
                }
                break;
            }
            case ERROR: {
                // An ERROR state leads to the delayed network-error toast.
                handler.sendEmptyMessage(MSG_NET_ERROR);
                break;
            }
            default:
                break;
        }

    }

    @Override
    public void finish() {
        super.finish();
        // Focus is cleared after super.finish; the close animation pairs with the push_up
        // animation used when starting this screen.
        releaseKeyFocus();
        overridePendingTransition(R.anim.activity_close_enter, R.anim.pull_down);
    }

    public static void start(Activity context) {
        Intent intent = new Intent(context, GuGuLoginActivity.class);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.push_up, R.anim.activity_open_exit);
    }

    /**
     * Lets the caller receive RESULT_OK after a login, or RESULT_CANCELED when the user leaves
     * through the title view or the back key.
     */
    public static void startForResult(Activity context, int requestCode) {
        Intent intent = new Intent(context, GuGuLoginActivity.class);
        context.startActivityForResult(intent, requestCode);
        context.overridePendingTransition(R.anim.push_up, R.anim.activity_open_exit);
    }

    @Override
    public void onClick(GuGuTitleView view, int type) {
        switch (type) {
            // Type 1 hides the keyboard, reports RESULT_CANCELED and finishes through the
            // overridden finish.
            case 1:
                KeyboardUtil.hide(this);
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The default back handling goes through the overridden finish; the cancelled result and
        // the close animation are then applied here.
        setResult(RESULT_CANCELED);
        overridePendingTransition(R.anim.activity_close_enter, R.anim.pull_down);
    }
}
