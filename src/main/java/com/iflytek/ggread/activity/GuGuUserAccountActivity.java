/*
 * Shows the logged-in user id and account taken from SystemInfo and offers a logout; confirming it
 * clears the four session setting keys and the matching SystemInfo static fields, then closes the
 * screen.
 */
package com.iflytek.ggread.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.ggread.widget.GuGuTitleView;
import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.util.setting.IflySetting;
import com.mftxtxs.novel.R;

public class GuGuUserAccountActivity extends GuGuBaseActivity implements View.OnClickListener {
    public static void start(Activity context) {
        context.startActivity(new Intent(context, GuGuUserAccountActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gugu_activity_user_account);
        initView();
    }

    private void initView() {
        findViewById(R.id.tv_exit).setOnClickListener(this);
        // One TextView variable is reused for both the id and the account fields.
        TextView view = (TextView) findViewById(R.id.tv_userid);
        view.setText(SystemInfo.pluginUserlID);
        view = (TextView) findViewById(R.id.tv_phone);
        view.setText(SystemInfo.userAccount);

        GuGuTitleView tv = (GuGuTitleView) findViewById(R.id.titleView);
        tv.setOnTitleViewClickListener(this);
        tv.setTitle(R.string.account_detail_title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_exit:
                final AlertDialog alert = new AlertDialog(this);
                alert.setTitle(R.string.logout_tip_title);
                alert.setMessage(R.string.logout_tip_message);

                // Both the stored settings and the in-memory SystemInfo copies are cleared, so
                // neither still holds the session after logout.
                alert.setPositiveButton(R.string.alert_ok, new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IflySetting setting = IflySetting.getInstance();
                        setting.setSetting("pluginUserlID", null);
                        setting.setSetting("userAccount", null);
                        setting.setSetting("pluginToken", null);
                        setting.setSetting("loginType", null);

                        SystemInfo.pluginUserlID = null;
                        SystemInfo.userAccount = null;
                        SystemInfo.pluginToken = null;
                        // loginType is an int in SystemInfo, so it is reset to 0 while its stored
                        // setting is set to null.
                        SystemInfo.loginType = 0;

                        finish();
                    }
                });
                alert.setHighlight(1);
                // Cancel only dismisses; no setting or SystemInfo field changes.
                alert.setNegativeButton(R.string.alert_cancel, new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                    }
                });
                alert.show();
                break;

            default:
                break;
        }
    }
}
