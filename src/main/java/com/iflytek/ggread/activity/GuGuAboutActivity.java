package com.iflytek.ggread.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.ggread.mvp.bean.UpdateMsg;
import com.iflytek.ggread.mvp.presenter.UpdatePresenter;
import com.iflytek.ggread.mvp.view.IUpdateView;
import com.iflytek.ggread.widget.GuGuTitleView;
import com.iflytek.util.ToastUtil;
import com.iflytek.util.common.IflyHelper;
import com.mftxtxs.novel.R;

public class GuGuAboutActivity extends GuGuBaseActivity implements IUpdateView {
	TextView updateFlag;
	TextView versionText;

	public static void start(Activity context) {
		Intent intent = new Intent(context, GuGuAboutActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Versions are compared through getVersionCode. A null message shows a toast saying no version
	 * info exists. A newer version with type "1" opens the forced dialog, and type "2" or "3"
	 * opens the cancellable one; any other type, or a version that is not newer, shows nothing.
	 */
	public void check() {
		if (SystemInfo.updateMsg == null)
			ToastUtil.showToast("" + getString(R.string.about_no_version));
		else if (SystemInfo.updateMsg != null
				&& getVersionCode(SystemInfo.updateMsg.getUpdateVersion()) > getVersionCode(IflyHelper.getVersionName())) {
			if ("1".equals(SystemInfo.updateMsg.getUpdateType())) {
				showForceUpdateDialog(SystemInfo.updateMsg);
			} else if ("2".equals(SystemInfo.updateMsg.getUpdateType()) || "3".equals(SystemInfo.updateMsg.getUpdateType())) {
				showUpdateDialog(SystemInfo.updateMsg, R.string.update_cancle);
			}
		}
	}

	public void fillUpdateMsg() {
		if (SystemInfo.updateMsg == null) {

		} else {
			// The label keeps the installed version when the offered one is not newer, or when the
			// type is empty or "0" even though it is newer. Only in the remaining cases is the new
			// version named and the flag shown.
			if (getVersionCode(SystemInfo.updateMsg.getUpdateVersion()) <= getVersionCode(IflyHelper.getVersionName())) {
				versionText.setText(getString(R.string.about_activity_ver_tip, IflyHelper.getVersionName()));
				updateFlag.setVisibility(View.GONE);
			} else {
				if ("".equals(SystemInfo.updateMsg.getUpdateType()) || "0".equals(SystemInfo.updateMsg.getUpdateType())) {
					versionText.setText(getString(R.string.about_activity_ver_tip, IflyHelper.getVersionName()));
					updateFlag.setVisibility(View.GONE);
				} else {
					versionText.setText(getString(R.string.about_activity_new_tip, SystemInfo.updateMsg.getUpdateVersion()));
					updateFlag.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gugu_activity_about);
		GuGuTitleView view = (GuGuTitleView) findViewById(R.id.titleView);
		if (view != null) {
			view.setOnTitleViewClickListener(this);
			view.setTitle(R.string.about_activity_title);
		}
		updateFlag = (TextView) findViewById(R.id.update_flag);
		versionText = (TextView) findViewById(R.id.cur_version);
		// Set before fillUpdateMsg so the current version still shows when no update message is
		// cached.
		versionText.setText(getString(R.string.about_activity_ver_tip, IflyHelper.getVersionName()));

		TextView rightsText = (TextView) findViewById(R.id.rights_reserved);
		rightsText.setText(getString(R.string.copyrights, getString(R.string.app_name)));

		fillUpdateMsg();
		findViewById(R.id.llread_logo).setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				ToastUtil.showToast(IflyHelper.getChannel(context));
				return false;
			}
		});
	}

	public void onPreferenceViewClick(View v) {
		if (v.getId() == R.id.contact_us_view) {
			String uri = "tel:" + getString(R.string.gugu_serve_tel);
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(uri)));
		}
		if (v.getId() == R.id.check_update_view) {
			// Drops the cached update info before checking. This block is independent of the one
			// above, not an else branch.
			SystemInfo.updateInfo = null;
			if (SystemInfo.updateMsg == null)
				(new UpdatePresenter(this)).checkUpdate();
			else
				check();
		}
	}

	@Override
	public void onCheckStart() {

	}

	@Override
	public void onUpdate(UpdateMsg msg) {
		// Caching the result means later clicks call check directly instead of querying the
		// presenter again.
		SystemInfo.updateMsg = msg;
		fillUpdateMsg();
		check();
	}

	@Override
	public void onUpdateFailure() {

	}
}
