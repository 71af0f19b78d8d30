/*
 * Collects feedback text and an optional contact, and caps their length as the user types. It
 * hands submission to a FeedPersenter, which is built with this activity as its view. onCreate
 * runs init before creating the presenter, so the input fields and handler exist before any send
 * can start. When the send button is clicked with non-empty content, the presenter is started and
 * the activity supplies the request fields through its IFeedView getters. Outcome callbacks go to
 * a Handler that shows a toast and, on success, closes the screen.
 */
package com.iflytek.ggread.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.ggread.mvp.presenter.FeedPersenter;
import com.iflytek.ggread.mvp.view.IFeedView;
import com.iflytek.ggread.widget.GuGuTitleView;
import com.iflytek.util.ToastUtil;
import com.iflytek.util.common.KeyboardUtil;
import com.iflytek.util.setting.IflySetting;
import com.mftxtxs.novel.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;

/**
 * @Describe: 意见反馈
 */
public class GuGuFeedBackActivity extends GuGuBaseActivity implements View.OnClickListener, IFeedView {
    private static final String TAG = "GuGuFeedBackActivity";
    private static final int MSG_NET_ERROR = 0;
    private static final int MSG_FEEDBACK_SUCCESS = 1;
    protected static final int MSG_REQUEST_ERROR = 3;
    /**
     * Created in onCreate after init and null before then; the send click relies on it being set.
     */
    private FeedPersenter feedPersenter;
    /**
     * Built in init on the UI thread, so messages from sendSuccess and sendFaild are handled on
     * the main looper; both callbacks skip posting if it is still null.
     */
    private Handler handler;

    /**
     * 输入文字的个数显示
     */
    TextView mTvInputTextNum;
    EditText mEdtContent;
    EditText mEdtContact;

    private void init() {
        findViewById(R.id.btn_send).setOnClickListener(this);
        mTvInputTextNum = (TextView) findViewById(R.id.tv_input_text_num);
        mEdtContent = (EditText) findViewById(R.id.edt_content);
        // The extra replaces the hint only when non-empty; start(Context) passes an empty string,
        // so the layout's own hint stays.
        String content = getIntent().getStringExtra("content");
        if (!TextUtils.isEmpty(content)) {
            mEdtContent.setHint(content);
        }
        mEdtContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // setText re-enters this watcher; on that second pass the length is exactly 200,
                // so no further cut happens and the counter is refreshed. Pasting 230 characters
                // keeps the first 200 and shows 200/200.
                if (mEdtContent.getText().toString().length() > 200) {
                    ToastUtil.showToast("长度不能超过200", 1000);
                    mEdtContent.setText(mEdtContent.getText().toString().substring(0, 200));
                    Editable e = mEdtContent.getText();
                    // Puts the cursor at the end after the replacement text is set.
                    Selection.setSelection(e, e.length());
                }
                if (mEdtContent.getText().toString().length() >= 0) {
                    // Counter is the current length over the fixed cap, so 37 characters display
                    // as 37/200.
                    String nowNum = mEdtContent.getText().toString().length() + "/200";
                    mTvInputTextNum.setText(nowNum);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mEdtContact = (EditText) findViewById(R.id.feedback_edt_contact);
        mEdtContact.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same truncate-and-re-enter pattern as the content field, with a 20-character cap
                // and no counter.
                if (mEdtContact.getText().toString().length() > 20) {
                    ToastUtil.showToast("请输入正确的联系方式", 1000);
                    mEdtContact.setText(mEdtContact.getText().toString().substring(0, 20));
                    Editable e = mEdtContact.getText();
                    Selection.setSelection(e, e.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        GuGuTitleView titleView = (GuGuTitleView) findViewById(R.id.titleView);
        titleView.setOnTitleViewClickListener(this);
        titleView.setTitle("意见反馈");

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    case MSG_NET_ERROR:
                        ToastUtil.showToast("a~o~发送失败，请重试", 1000);
                        break;
                    case MSG_FEEDBACK_SUCCESS:
                        ToastUtil.showToast("biu~提交成功", 1000);
                        GuGuFeedBackActivity.this.finish();
                        break;
                    case MSG_REQUEST_ERROR:
                        ToastUtil.showToast("a~o~发送失败，请重试", 1000);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, GuGuFeedBackActivity.class);
        intent.putExtra("content", "");
        context.startActivity(intent);
    }

    public static void start(Context context, String content) {
        Intent intent = new Intent(context, GuGuFeedBackActivity.class);
        intent.putExtra("content", content);
        context.startActivity(intent);
    }


    @Override
    public String getChannelCode() {
        return SystemInfo.pluginChannelID;
    }

    @Override
    public String getContact() {
        // Trimmed contact, URL-encoded as UTF-8; an encoding failure yields an empty string rather
        // than the raw text.
        String ret = "";
        ret = mEdtContact.getText().toString().trim();
        try {
            ret = URLEncoder.encode(ret, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            ret = "";
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Description:意见反馈内容
     *
     * @return String
     */
    @Override
    public String getContent() {
        String content = mEdtContent.getText().toString().trim();
        try {
            // 附加设备id
            String deviceId = IflySetting.getInstance().getString("com.iflytek.read.IFLY_XPUSH_DEVICE_ID");
            // A device ID is appended only when non-null and non-empty, so "slow app" becomes
            // "slow app [deviceid = X]" before encoding; if encoding throws, the appended but
            // unencoded text is returned.
            content += ((deviceId == null || deviceId.length() == 0) ? "" : " [deviceid = " + deviceId + "]");
            content = URLEncoder.encode(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return content;
    }

    @Override
    public int getContentType() {
        int ret = ConstantConfigs.FEEDBACK_CONTENTTYPE_USER_FEED;
        return ret;
    }

    @Override
    public String getGuid() {
        String ret = "";
        // With no user ID set, the absolute value of a fresh random long is used, so each call can
        // give a different value.
        if (SystemInfo.pluginUserlID == null) {
            ret = "" + Math.abs(new Random().nextLong());
        } else {
            ret = SystemInfo.pluginUserlID;
        }

        // Either source is cut to at most 15 characters; a 19-digit value keeps only its first 15
        // digits.
        if (ret.length() > 15) {
            ret = ret.substring(0, 15);
        }

        return ret;
    }

    /**
     * 获取版本号
     * @return 当前应用的版本号
     */
    @Override
    public String getVersion() {
        // Stays empty if the package lookup throws; otherwise it is the installed versionName.
        String version = "";
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send: {
                // Only emptiness after trimming is checked here, because the 200-character cap is
                // already enforced by the watcher.
                String content = mEdtContent.getText().toString().trim();
                if (content.equals("")) {
                    ToastUtil.showToast("内容不能为空", 1000);
                } else {
                    KeyboardUtil.hide(this);
                    // The result comes back later through sendSuccess or sendFaild, not as a
                    // return value.
                    feedPersenter.startSendFeed();
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        init();
        feedPersenter = new FeedPersenter(this);
    }

    @Override
    public void sendFaild() {
        if (handler != null) {
            // On failure the activity stays open, so the user can press send again.
            handler.sendEmptyMessage(MSG_REQUEST_ERROR);
        }
    }

    @Override
    public void sendSuccess() {
        if (handler != null) {
            // The success message toasts and then finishes the activity from the handler.
            handler.sendEmptyMessage(MSG_FEEDBACK_SUCCESS);
        }
    }
}
