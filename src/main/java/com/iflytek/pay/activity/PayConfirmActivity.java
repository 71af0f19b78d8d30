package com.iflytek.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.iflytek.ggread.mvp.model.PayModel;
import com.iflytek.ggread.mvp.presenter.RechargeConfirmPresenter;
import com.iflytek.ggread.mvp.view.IRechargeConfirmView;
import com.iflytek.ggread.net.ActionCallback;
import com.iflytek.ggread.net.GuGuException;
import com.iflytek.ggread.widget.GuGuTitleView;
import com.iflytek.lab.util.SmsUtils;
import com.iflytek.util.ToastUtil;
import com.mftxtxs.novel.R;

/**
 * 充值验证码确认：输入短信验证码后确认充值，成功后发送充值成功广播
 */
public class PayConfirmActivity extends GuGuBaseActivity implements IRechargeConfirmView, View.OnClickListener {

    private static final String KEY_PHONE = "phone";
    private static final String KEY_PRICE = "price";
    private static final String KEY_RECORD = "record";
    private static final long CODE_INTERVAL = 60 * 1000;

    private String phone;
    private String price;
    private RechargeRecord record;
    private EditText codeView;
    private Button btnGetCode;
    private CountDownTimer countDownTimer;
    private RechargeConfirmPresenter presenter;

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
        record = (RechargeRecord) getIntent().getSerializableExtra(KEY_RECORD);

        GuGuTitleView titleView = (GuGuTitleView) findViewById(R.id.titleView);
        titleView.setOnTitleViewClickListener(this);
        titleView.setTitle(R.string.pay_confirm_activity_title);

        ((TextView) findViewById(R.id.tv_phone)).setText(phone);
        codeView = (EditText) findViewById(R.id.edt_code);
        btnGetCode = (Button) findViewById(R.id.btn_get_code);
        btnGetCode.setOnClickListener(this);
        Button btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setText(getString(R.string.pay_page_str_btn_ok_args, price));
        btnConfirm.setOnClickListener(this);

        presenter = new RechargeConfirmPresenter(this);
        // The caller has just created the recharge, which sent the first code.
        startCountDown();
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_code:
                getCode();
                break;
            case R.id.btn_confirm:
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

    private void startCountDown() {
        btnGetCode.setEnabled(false);
        countDownTimer = new CountDownTimer(CODE_INTERVAL, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btnGetCode.setText(getString(R.string.pay_page_str_get_code_args, (int) (millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                btnGetCode.setEnabled(true);
                btnGetCode.setText(R.string.pay_page_str_get_code);
            }
        }.start();
    }

    /**
     * A new code comes with a new recharge for the same phone, price and carrier; it replaces the
     * one being confirmed. When that recharge is paid by SMS, the SMS is sent here as the
     * recharge screens do.
     */
    private void getCode() {
        new PayModel().recharge(price, SystemInfo.pluginUserlID, phone, record.getCarrier(), new ActionCallback<RechargeRecord>() {
            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog(R.string.pay_generate_order);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingDialog();
            }

            @Override
            public void onFailure(GuGuException e) {
                ToastUtil.showToast(e.getMessage());
            }

            @Override
            public void onResponse(RechargeRecord newRecord) {
                record = newRecord;
                if ("sms".equals(newRecord.getType())) {
                    SmsUtils.sendSms(context, newRecord.getPort(), newRecord.getMessage());
                }
                startCountDown();
            }
        });
    }

    @Override
    public String getVerificationCode() {
        return codeView.getText().toString().trim();
    }

    @Override
    public String getRechargeId() {
        return record.getId();
    }

    @Override
    public void showConfirmSuccessView() {
        ToastUtil.showToast(R.string.recharge_success);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Action.ACTION_RECHARGE_SUCCESS));
        finish();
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
