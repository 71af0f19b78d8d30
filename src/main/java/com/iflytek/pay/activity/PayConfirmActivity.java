/*
 * Reads the phone, price and recharge record from the starting intent, collects the SMS
 * verification code, and submits it through RechargeConfirmPresenter. Once the code is accepted,
 * it queries the recharge state through RechargePresenter two seconds later. It queries again
 * after each query error. Success shows a toast, sends a local recharge-success broadcast and
 * finishes the screen; failure shows the failure dialog. The activity is the view for both
 * presenters and supplies the code, record id, price, phone, user id and carrier they read.
 */
package com.iflytek.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.ggread.activity.GuGuBaseActivity;
import com.iflytek.ggread.config.Action;
import com.iflytek.ggread.mvp.bean.RechargeRecord;
import com.iflytek.ggread.mvp.presenter.RechargeConfirmPresenter;
import com.iflytek.ggread.mvp.presenter.RechargePresenter;
import com.iflytek.ggread.mvp.view.IRechargeConfirmView;
import com.iflytek.ggread.mvp.view.IRechargeView;
import com.iflytek.ggread.net.GuGuException;
import com.iflytek.ggread.widget.GuGuTitleView;
import com.iflytek.util.ToastUtil;
import com.iflytek.util.handler.Dispatch;
import com.mftxtxs.novel.R;

/**
 * 充值验证码确认：输入短信验证码后提交，再查询充值结果，到账后发送充值成功广播
 */
public class PayConfirmActivity extends GuGuBaseActivity implements IRechargeConfirmView, IRechargeView,
        View.OnClickListener {

    /**
     * Extra keys shared by start and onCreate; both must use the same names.
     */
    private static final String KEY_PHONE = "phone";
    private static final String KEY_PRICE = "price";
    private static final String KEY_RECORD = "record";

    private String phone;
    private String price;
    private RechargeRecord record;
    private EditText codeView;
    private RechargeConfirmPresenter presenter;
    private RechargePresenter rechargePresenter;

    /**
     * The record travels as a Serializable extra, so RechargeRecord must stay serializable for
     * onCreate to read it back.
     */
    public static void start(Activity activity, String phone, String price, RechargeRecord record) {
        Intent intent = new Intent(activity, PayConfirmActivity.class);
        intent.putExtra(KEY_PHONE, phone);
        intent.putExtra(KEY_PRICE, price);
        intent.putExtra(KEY_RECORD, record);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gugu_pay_confirm_activity);
        phone = getIntent().getStringExtra(KEY_PHONE);
        price = getIntent().getStringExtra(KEY_PRICE);
        // getRechargeId and getCarrier read this record later, so the screen must be opened
        // through start, which always puts it in the intent.
        record = (RechargeRecord) getIntent().getSerializableExtra(KEY_RECORD);

        GuGuTitleView titleView = (GuGuTitleView) findViewById(R.id.titleView);
        titleView.setOnTitleViewClickListener(this);
        titleView.setTitle(R.string.pay_confirm_activity_title);

        ((TextView) findViewById(R.id.tv_phone)).setText(phone);
        codeView = (EditText) findViewById(R.id.edt_code);
        Button btnConfirm = (Button) findViewById(R.id.btn_confirm);
        // The price is shown in the confirm button's text through a format string.
        btnConfirm.setText(getString(R.string.pay_page_str_btn_ok_args, price));
        btnConfirm.setOnClickListener(this);

        presenter = new RechargeConfirmPresenter(this);
        rechargePresenter = new RechargePresenter(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // getVerificationCode trims before this check, so an entry made only of spaces is
                // rejected the same way as an empty one.
                if (TextUtils.isEmpty(getVerificationCode())) {
                    ToastUtil.showToast(R.string.pay_page_str_input_code);
                } else {
                    presenter.confirm();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public String getVerificationCode() {
        return codeView.getText().toString().trim();
    }

    @Override
    public String getRechargeId() {
        return record.getId();
    }

    /**
     * The code was accepted; whether the recharge is paid is the server's answer to the state
     * query, polled as the recharge screens do.
     */
    @Override
    public void showConfirmSuccessView() {
        onRecharging();
    }

    @Override
    public void showQueryRechargeStateView() {
        hideLoadingDialog();
        // Hiding first replaces any loading dialog left open by showProgress with the state-query
        // message.
        showLoadingDialog(R.string.query_recharge_state);
    }

    @Override
    public void onRecharging() {
        // No new query is scheduled once the activity is destroyed, which ends the repeated
        // querying after the user leaves.
        if (!isDestroyed()) {
            // Posted to the UI thread with a 2000 ms delay, so every query, including each retry
            // after onGetRechargeResultError, waits two seconds.
            Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                @Override
                public void run() {
                    rechargePresenter.queryRechargeState();
                }
            }, 2 * 1000);
        }
    }

    @Override
    public void onGetRechargeResultError() {
        // A failed state read schedules another query, so querying continues through transient
        // errors.
        onRecharging();
    }

    @Override
    public void onRechargeSuccess() {
        hideLoadingDialog();
        ToastUtil.showToast(R.string.recharge_success);
        // Sent as a local broadcast, so only receivers registered with LocalBroadcastManager
        // inside this app hear of the recharge.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Action.ACTION_RECHARGE_SUCCESS));
        finish();
    }

    @Override
    public void onRechargeFailed() {
        hideLoadingDialog();
        showRechargeFailedDialog();
    }

    /** The recharge was made by the screen that opened this one; none is made here. */
    @Override
    public void onSuccess(RechargeRecord recharge) {
    }

    @Override
    public String getPrice() {
        return price;
    }

    @Override
    public String getPhone() {
        return phone;
    }

    @Override
    public String getUserId_2() {
        // Read from the global SystemInfo, not from the intent.
        return SystemInfo.pluginUserlID;
    }

    @Override
    public String getCarrier() {
        return record.getCarrier();
    }

    @Override
    public void showProgress() {
        showLoadingDialog(R.string.loading_common_text);
    }

    @Override
    public void hideProgress() {
        hideLoadingDialog();
    }

    @Override
    public void showError(GuGuException exception) {
        ToastUtil.showToast(exception.getMessage());
    }

    @Override
    public void hideError() {
    }
}
