/*
 * Collects a phone number and drives a mobile recharge through RechargePresenter, with this
 * activity acting as its IRechargeView. The price arrives as an intent extra set by start, and the
 * phone field is prefilled from IflySetting. The next button asks the presenter to recharge, and
 * onSuccess then branches on the returned record's type to send an SMS, open a web page, or open
 * PayConfirmActivity. On the sms and wap paths the activity polls queryRechargeState, posting
 * another query two seconds later whenever the presenter reports recharging or a query error,
 * until success or failure is reported. On success it sends a local RECHARGE_SUCCESS broadcast and
 * finishes, and its own receiver also finishes it when such a broadcast arrives from elsewhere.
 */
package com.iflytek.pay.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.ggread.activity.GuGuBaseActivity;
import com.iflytek.ggread.activity.GuGuBrowserActivity;
import com.iflytek.ggread.mvp.bean.RechargeRecord;
import com.iflytek.ggread.mvp.presenter.RechargePresenter;
import com.iflytek.ggread.mvp.view.IRechargeView;
import com.iflytek.ggread.net.GuGuException;
import com.iflytek.ggread.widget.GuGuTitleView;
import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.util.SmsUtils;
import com.iflytek.util.ToastUtil;
import com.iflytek.util.handler.Dispatch;
import com.iflytek.util.log.Logging;
import com.iflytek.util.setting.IflySetting;
import com.mftxtxs.novel.R;

import android.support.v4.content.LocalBroadcastManager;

public class PhoneInputActivity extends GuGuBaseActivity implements IRechargeView {
    private static final String TAG = PhoneInputActivity.class.getSimpleName();

    private EditText phoneView;
    /**
     * Null if the activity was launched without the price extra; it is returned by getPrice and
     * formatted into the SMS confirmation message.
     */
    private String price;
    /**
     * Stays null until the first onSuccess stores the returned record's id, and getRechargeId
     * hands it out.
     */
    private String rechargeId;
    RechargePresenter presenter;

    private void initView() {
        GuGuTitleView titleView = (GuGuTitleView) findViewById(R.id.titleView);
        titleView.setOnTitleViewClickListener(this);
        titleView.setTitle(R.string.phone_input_activity_title);

        phoneView = (EditText) findViewById(R.id.account_id_input);
        // The user may still edit the prefilled number, because getPhone reads the field each time
        // it is called instead of caching it.
        phoneView.setText(IflySetting.getInstance().getString("com.iflytek.read.IFLY_PHONE_NUM"));

        price = getIntent().getStringExtra("com.iflytek.read.PAY_PRICE");
    }

    /**
     * Only start puts the price extra on the intent, so any other way of launching this activity
     * leaves price null.
     */
    public static void start(Activity activity, String price) {
        Intent intent = new Intent(activity, PhoneInputActivity.class);
        intent.putExtra("com.iflytek.read.PAY_PRICE", price);
        activity.startActivity(intent);
    }

    public void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.pay_page_next_btn:
                // Starts order creation; no check on the phone field is made here, so an empty
                // field is not stopped at this point.
                presenter.recharge();
                break;
            case R.id.banner_migu:
                GuGuBrowserActivity.start(this, "http://wap.cmread.com/r/");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gugu_pay_china_mobile_activity);

        initView();
        presenter = new RechargePresenter(this);

        // Registered in onCreate, before any recharge begins, so a RECHARGE_SUCCESS broadcast sent
        // from any other screen in the same process also closes this one.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.iflytek.ggread.action.RECHARGE_SUCCESS");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, matching the registration in onCreate, so the
        // receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

        super.onDestroy();
    }

    @Override
    public String getPhone() {
        return phoneView.getEditableText().toString();
    }

    @Override
    public String getPrice() {
        return price;
    }

    @Override
    public String getCarrier() {
        return "mobile";
    }

    @Override
    public void showProgress() {
        showLoadingDialog(R.string.pay_generate_order);
    }

    @Override
    public void onSuccess(RechargeRecord object) {
        Logging.d(TAG, object.toString());
        rechargeId = object.getId();

        // The record's type picks the payment path, and any other type only stores the id. For
        // example, "wap" opens the record URL and starts polling at once, "sms" starts polling
        // only after the user confirms sending, and "verifycode" hands phone, price and record to
        // PayConfirmActivity without polling here.
        if ("sms".equals(object.getType())) {
            sendSms(object);
        } else if ("wap".equals(object.getType())) {
            GuGuBrowserActivity.start(this, object.getUrl());
            presenter.queryRechargeState();
        } else if ("verifycode".equals(object.getType())) {
            PayConfirmActivity.start(this, getPhone(), getPrice(), object);
        }
    }

    @Override
    public void hideProgress() {
        hideLoadingDialog();
    }

    @Override
    public void showError(GuGuException e) {
        ToastUtil.showToast(e.getMessage());
    }

    @Override
    public void hideError() {
    }

    @Override
    public void showQueryRechargeStateView() {
        // Each poll replaces the dialog rather than stacking another one on it.
        hideLoadingDialog();
        showLoadingDialog(R.string.query_recharge_state);
    }

    @Override
    public void onRecharging() {
        // The isDestroyed check ends the loop once the activity is gone. Otherwise each
        // still-recharging answer schedules one more query 2000 ms later on the UI thread, and
        // this code sets no limit on the number of rounds.
        if (!isDestroyed()) {
            Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                @Override
                public void run() {
                    presenter.queryRechargeState();
                }
            }, 2 * 1000);
        }
    }

    @Override
    public void onRechargeSuccess() {
        ToastUtil.showToast(R.string.recharge_success);

        // This broadcast also reaches this activity's own receiver, which calls finish as well.
        Intent intent = new Intent("com.iflytek.ggread.action.RECHARGE_SUCCESS");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }

    @Override
    public void onRechargeFailed() {
        // Closes the polling dialog before showing the failure dialog; no further query is
        // scheduled, so polling stops here.
        hideLoadingDialog();
        showRechargeFailedDialog();
    }

    @Override
    public void onGetRechargeResultError() {
        // A failed status query is retried after 2000 ms in the same way as onRecharging, rather
        // than being treated as a failed recharge.
        if (!isDestroyed()) {
            Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                @Override
                public void run() {
                    presenter.queryRechargeState();
                }
            }, 2 * 1000);
        }
    }

    private void sendSms(final RechargeRecord record) {
        // Asks for confirmation first and shows the price. Cancel only dismisses the dialog, so no
        // SMS is sent and no polling starts.
        final AlertDialog dialog = new AlertDialog(context);
        dialog.setTitle(R.string.send_sms_title);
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
                        // The destination port and message body both come from the server's
                        // record.
                        SmsUtils.sendSms(context, record.getPort(), record.getMessage());

                        // queryRechargeState results
                        presenter.queryRechargeState();
                    }
                });
        dialog.setHighlight(0);
        // Touching outside the dialog is ignored, so the user has to pick one of the two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public String getRechargeId() {
        return rechargeId;
    }

    @Override
    public String getUserId_2() {
        return SystemInfo.pluginUserlID;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registered in onCreate admits only this action, so in practice the
            // default branch is not reached.
            switch (intent.getAction()) {
                case "com.iflytek.ggread.action.RECHARGE_SUCCESS":
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
}
