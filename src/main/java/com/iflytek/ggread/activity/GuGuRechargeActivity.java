/*
 * Lets the user pick one of four fixed recharge amounts, then either asks the presenter to create
 * a recharge order or, for SIMs outside the two carriers checked in SimUtils, hands the amount to
 * a phone-input screen. The presenter reads user id, phone, carrier, price and recharge id back
 * through this view's getters and reports the created order to onSuccess, which branches on the
 * record type into an SMS dialog, a browser page or a verification-code screen. Order state is
 * then polled through queryRechargeState, re-posted every 2000 ms while pending or errored, until
 * success or failure. Success sends a local broadcast that this activity also listens for, so it
 * closes too when any sender reports success.
 */
package com.iflytek.ggread.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.ggread.mvp.bean.RechargeRecord;
import com.iflytek.ggread.mvp.presenter.RechargePresenter;
import com.iflytek.ggread.mvp.view.IRechargeView;
import com.iflytek.ggread.net.GuGuException;
import com.iflytek.ggread.widget.GuGuTitleView;
import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.util.SimUtils;
import com.iflytek.lab.util.SmsUtils;
import com.iflytek.pay.activity.PayConfirmActivity;
import com.iflytek.pay.activity.PhoneInputActivity;
import com.iflytek.util.ToastUtil;
import com.iflytek.util.handler.Dispatch;
import com.iflytek.util.log.Logging;
import com.iflytek.util.setting.IflySetting;
import com.mftxtxs.novel.R;

import android.support.v4.content.LocalBroadcastManager;

public class GuGuRechargeActivity extends GuGuBaseActivity implements IRechargeView {
    private static final String TAG = GuGuRechargeActivity.class.getSimpleName();

    /**
     * Created in onCreate with this activity as its view, so every view callback below comes from
     * it.
     */
    RechargePresenter presenter;
    /**
     * Set only by onChargeBtnClick before any recharge call and read by the presenter through
     * getPrice; null until a node is clicked.
     */
    private String price;
    /**
     * Filled from the order in onSuccess and exposed through getRechargeId; null before the first
     * order is created.
     */
    private String rechargeId;

    public static void start(Context context) {
        context.startActivity(new Intent(context, GuGuRechargeActivity.class));
    }

    /**
     * Closes this screen on the success action, whether the broadcast comes from onRechargeSuccess
     * here or from another screen using the same local broadcast manager.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.iflytek.ggread.action.RECHARGE_SUCCESS":
                    finish();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gugu_activity_recharge);
        GuGuTitleView tv = (GuGuTitleView) findViewById(R.id.titleView);
        tv.setOnTitleViewClickListener(this);
        tv.setTitle(R.string.gugu_activity_title);
        presenter = new RechargePresenter(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.iflytek.ggread.action.RECHARGE_SUCCESS");
        // Paired with the unregister in onDestroy; without it the receiver would outlive the
        // activity.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,intentFilter);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public String getUserId_2() {
        return SystemInfo.pluginUserlID;
    }

    @Override
    public String getPhone() {
        return IflySetting.getInstance().getString("com.iflytek.read.IFLY_PHONE_NUM");
    }

    @Override
    public String getCarrier() {
        return SimUtils.getCarrierName(this);
    }

    @Override
    public String getPrice() {
        return price;
    }

    @Override
    public String getRechargeId() {
        return rechargeId;
    }

    /**
     * Maps the clicked node to an amount string, e.g. second_node gives "2"; any other id leaves
     * price at its previous value, or null, yet the recharge still proceeds.
     */
    public void onChargeBtnClick(View view) {
        switch (view.getId()) {
            case R.id.first_node:
                price = "1";
                break;
            case R.id.second_node:
                price = "2";
                break;
            case R.id.third_node:
                price = "5";
                break;
            case R.id.fourth_node:
                price = "9";
                break;
        }

        // Only these two carriers order directly through the presenter; any other carrier goes
        // through PhoneInputActivity with the chosen price instead.
        if (SimUtils.isChinaUnicom(this) || SimUtils.isChinaTelecom(this)) {
            presenter.recharge();
        } else {
            PhoneInputActivity.start(this, price);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Logging.d(TAG, "requestCode:" + requestCode);
        for (String permission : permissions) {
            Logging.d(TAG, permission);
        }
    }

    @Override
    public void showProgress() {
        showLoadingDialog(R.string.pay_generate_order);
    }

    @Override
    public void showError(GuGuException exception) {
        ToastUtil.showToast(exception.getMessage());
    }

    @Override
    public void hideError() {

    }

    @Override
    public void hideProgress() {
        hideLoadingDialog();
    }

    @Override
    public void onSuccess(final RechargeRecord record) {
        // Stored before branching so every later queryRechargeState and confirmation step sees
        // this order's id.
        rechargeId = record.getId();//保存充值id

        //发短信
        if ("sms".equals(record.getType())) {
            final AlertDialog dialog = new AlertDialog(context);
            dialog.setTitle(R.string.send_sms_title);
            // The chosen amount is filled into the message text, e.g. "5" for the third node.
            dialog.setMessage(getString(R.string.send_sms_message, price));
            dialog.setNegativeButton(R.string.alert_cancel, new AlertDialog.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton(R.string.send_sms, new AlertDialog.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    SmsUtils.sendSms(context, record.getPort(), record.getMessage());
                    if (SimUtils.isChinaUnicom(context)) {//联通流程，需要短信验证
                        PayConfirmActivity.start(GuGuRechargeActivity.this, getPhone(), getPrice(), record);
                    } else {
                        showLoadingDialog(R.string.query_recharge_state);
                        presenter.queryRechargeState();
                    }
                }
            });
            dialog.setHighlight(0);
            // Outside taps can't close the dialog, so the user must pick send or cancel; cancel
            // only dismisses and starts no polling.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else if ("wap".equals(record.getType())) {//去网页页面充值
            // Polling starts as soon as the page opens and keeps going through onRecharging while
            // the user pays in the browser.
            GuGuBrowserActivity.start(this, record.getUrl());
            presenter.queryRechargeState();
        } else if ("verifycode".equals(record.getType())) {
            PayConfirmActivity.start(this, getPhone(), getPrice(), record);
        }
    }

    @Override
    public void onGetRechargeResultError() {
        // Stops the polling chain once the activity is gone; the check runs only when scheduling,
        // not inside the delayed runnable.
        if (isDestroyed()) {
            return;
        }
        // Waits 2000 ms before asking again, so a failed query does not retry in a tight loop.
        Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
            @Override
            public void run() {
                presenter.queryRechargeState();
            }
        }, 2000);
    }

    @Override
    public void onRecharging() {
        if (isDestroyed()) {
            return;
        }
        // Same 2000 ms re-poll as the error case while the order is still in progress.
        Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
            @Override
            public void run() {
                presenter.queryRechargeState();
            }
        }, 2000);
    }

    @Override
    public void onRechargeSuccess() {
        ToastUtil.showToast(R.string.recharge_success);
        // This activity's own receiver also gets this action and calls finish, on top of the
        // direct finish below.
        Intent intent = new Intent("com.iflytek.ggread.action.RECHARGE_SUCCESS");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        hideLoadingDialog();
        finish();
    }

    @Override
    public void onRechargeFailed() {
        // Hides the dialog shown by the SMS branch's polling before showing the failure dialog.
        hideLoadingDialog();
        showRechargeFailedDialog();
    }

    @Override
    public void showQueryRechargeStateView() {
    }
}
