/*
 * Shows the user-center screen: login state, balances, an update badge and links to account,
 * recharge, history, about and feedback screens. The view is built in onViewCreated, which finds
 * the views, sets listeners, creates the balance and token presenters and fetches balances if
 * logged in; that call order matters because getBalance needs the presenter. A local broadcast
 * receiver, registered in onAttach and removed in onDetach, refreshes the screen after login,
 * recharge or purchase. Presenter callbacks write results back into the views, always checking
 * isAdded first, and store balances through PayModel.
 */
package com.iflytek.ggread.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.activity.GuGuAboutActivity;
import com.iflytek.ggread.activity.GuGuBaseActivity;
import com.iflytek.ggread.activity.GuGuBookDetailActivity;
import com.iflytek.ggread.activity.GuGuBrowserActivity;
import com.iflytek.ggread.activity.GuGuFeedBackActivity;
import com.iflytek.ggread.activity.GuGuLoginActivity;
import com.iflytek.ggread.activity.GuGuRechargeActivity;
import com.iflytek.ggread.activity.GuGuUserAccountActivity;
import com.iflytek.ggread.mvp.bean.UpdateMsg;
import com.iflytek.ggread.mvp.model.PayModel;
import com.iflytek.ggread.mvp.presenter.BalancePresenter;
import com.iflytek.ggread.mvp.presenter.TokenPresenter;
import com.iflytek.ggread.mvp.presenter.UpdatePresenter;
import com.iflytek.ggread.mvp.view.IBalanceView;
import com.iflytek.ggread.mvp.view.ITokenView;
import com.iflytek.ggread.mvp.view.IUpdateView;
import com.iflytek.ggread.net.GuGuException;
import com.iflytek.ggread.widget.GuGuTitleView;
import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.util.common.IflyHelper;
import com.iflytek.util.setting.IflySetting;
import com.mftxtxs.novel.R;

import android.support.v4.content.LocalBroadcastManager;

public class GuGuUserCenterFragment extends GuGuBaseFragment implements View.OnClickListener, IBalanceView, ITokenView, IUpdateView {
  private BalancePresenter presenter;
  private TokenPresenter tokenPresenter;
  private TextView tvGuGuDou;
  private TextView tvUserID;
  private TextView updateFlag;
  private TextView balanceMiGuView;
  private Button btnLogin;
  private RelativeLayout layoutAccount;
  private RelativeLayout guguRechargeView;
  private RelativeLayout miguRechargeView;
  private View dividerRechargeMigu;

  private ImageView imgMineUserIcon;
  private ImageView imgRightArrow;

  private boolean isToUserAccountActivity;

  /**
   * Login success switches the views to the logged-in layout and then refreshes balances; recharge
   * and purchase only refresh balances, and any other action is ignored.
   */
  private BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      switch (intent.getAction()) {
        case "com.iflytek.ggread.action.LOGIN_SUCCESS":
          changeLoginState(true);
          getBalance();
          break;
        case "com.iflytek.ggread.action.RECHARGE_SUCCESS":
          getBalance();
          break;
        case "com.iflytek.ggread.action.PURCHASE_SUCCESS":
          getBalance();
          break;
        default:
          break;
      }
    }
  };

  /**
   * Switches the header between logged-in and logged-out layouts. INVISIBLE keeps the space of the
   * hidden views, while GONE collapses the migu row and divider. The flag set here decides whether
   * tapping the account row opens the account screen.
   */
  final void changeLoginState(boolean isLogin) {
    if (isLogin) {
      isToUserAccountActivity = true;
      layoutAccount.setSelected(false);
      if (null != imgRightArrow) {
        imgRightArrow.setVisibility(View.VISIBLE);
      }

      imgMineUserIcon.setImageResource(R.drawable.mine_icon_login);

      // Shows the user id from the shared SystemInfo field in the username format string.
      tvUserID.setText(getString(R.string.username, SystemInfo.pluginUserlID));

      tvGuGuDou.setVisibility(View.VISIBLE);
      tvUserID.setVisibility(View.VISIBLE);
      btnLogin.setVisibility(View.INVISIBLE);

      // The migu recharge row and its divider appear only when the stored carrier is "mobile".
      if (!loginUserIsChinaMobile()) {
        miguRechargeView.setVisibility(View.GONE);
        dividerRechargeMigu.setVisibility(View.GONE);
      } else {
        miguRechargeView.setVisibility(View.VISIBLE);
        dividerRechargeMigu.setVisibility(View.VISIBLE);
      }
    } else {
      layoutAccount.setSelected(true);
      imgMineUserIcon.setImageResource(R.drawable.mine_icon_unlogin);
      isToUserAccountActivity = false;

      tvGuGuDou.setVisibility(View.INVISIBLE);
      tvUserID.setVisibility(View.INVISIBLE);
      btnLogin.setVisibility(View.VISIBLE);
      if (null != imgRightArrow) {
        imgRightArrow.setVisibility(View.INVISIBLE);
      }

      miguRechargeView.setVisibility(View.GONE);
      dividerRechargeMigu.setVisibility(View.GONE);
    }
  }

  /**
   * Always asks for the gugu balance; for "mobile" carrier users it also asks for the migu
   * balance. The results come back through showGuGuBalance and showMiGuBalance.
   */
  final void getBalance() {
    if (loginUserIsChinaMobile()) {
      presenter.balanceGuGu();
      presenter.balanceMiGu();
    } else {
      presenter.balanceGuGu();
    }
  }

  /**
   * Must run after initView, because miguRechargeView, layoutAccount and btnLogin are assigned
   * there; the other rows are looked up directly from the view.
   */
  private void initListener(View view) {
    view.findViewById(R.id.layout_about).setOnClickListener(this);
    view.findViewById(R.id.layout_feed_back).setOnClickListener(this);
    view.findViewById(R.id.layout_pay_history).setOnClickListener(this);
    view.findViewById(R.id.layout_consume_history).setOnClickListener(this);
    view.findViewById(R.id.layout_pay).setOnClickListener(this);
    miguRechargeView.setOnClickListener(this);

    layoutAccount.setOnClickListener(this);
    btnLogin.setOnClickListener(this);
  }

  /**
   * Hides the migu row and divider first, then applies the current login state, which may show
   * them again.
   */
  private void initView(View view) {
    GuGuTitleView titleView = (GuGuTitleView) view.findViewById(R.id.titleView);
    if (null != titleView) {
      titleView.setTitle(R.string.navigator_tab_text_user_center);
      // Hides title button 1 on this screen.
      titleView.setButtonVisible(1, false);
    }

    imgRightArrow = ((ImageView) view.findViewById(R.id.img_right_arrow));

    layoutAccount = (RelativeLayout) view.findViewById(R.id.layout_account);
    tvUserID = (TextView) view.findViewById(R.id.tv_userid);
    tvGuGuDou = (TextView) view.findViewById(R.id.tv_gugudou);
    btnLogin = (Button) view.findViewById(R.id.btn_login);
    imgMineUserIcon = (ImageView) view.findViewById(R.id.img_mine_user_icon);

    guguRechargeView = (RelativeLayout) view.findViewById(R.id.layout_pay);
    miguRechargeView = (RelativeLayout) view.findViewById(R.id.layout_pay_migu);
    miguRechargeView.setVisibility(View.GONE);
    balanceMiGuView = (TextView) view.findViewById(R.id.balance_migu);

    dividerRechargeMigu = view.findViewById(R.id.divider_recharge_migu);
    dividerRechargeMigu.setVisibility(View.GONE);

    updateFlag = (TextView) view.findViewById(R.id.update_flag);

    changeLoginState(SystemInfo.isLogin());
  }

  /**
   * "mobile".equals(...) returns false when the setting is missing (null), so such users take the
   * non-mobile paths.
   */
  private boolean loginUserIsChinaMobile() {
    final String carrier = IflySetting.getInstance().getString("carrier");
    return "mobile".equals(carrier);
  }

  /**
   * Shows the update badge only when the cached update is newer than the installed version and its
   * update type is neither empty nor "0". For example, an update code of 12 against an installed
   * code of 11 with type "1" shows it; type "0" hides it. A null type matches neither check, so
   * the badge is shown. The badge is left unchanged when nothing is cached, and the cast requires
   * the host to be a GuGuBaseActivity.
   */
  public void fillUpdateFlag() {
    if (SystemInfo.updateMsg != null) {
      if (((GuGuBaseActivity) getContext()).getVersionCode(SystemInfo.updateMsg.getUpdateVersion()) <= ((GuGuBaseActivity) getContext()).getVersionCode
          (IflyHelper.getVersionName())) {
        updateFlag.setVisibility(View.GONE);
      } else {
        if ("".equals(SystemInfo.updateMsg.getUpdateType()) || "0".equals(SystemInfo.updateMsg.getUpdateType())) {
          updateFlag.setVisibility(View.GONE);
        } else {
          updateFlag.setVisibility(View.VISIBLE);
        }
      }
    }
  }

  /**
   * Returns the phone number stored in settings under the same key the migu click uses.
   */
  @Override
  public String getPhone() {
    return IflySetting.getInstance().getString("com.iflytek.read.IFLY_PHONE_NUM");
  }

  @Override
  public String getUserId_2() {
    return SystemInfo.pluginUserlID;
  }

  @Override
  public void hideError() {

  }

  @Override
  public void hideProgress() {

  }

  @Override
  public void hideTokenLoadingView() {
    hideLoadingDialog();
  }

  /**
   * Request code 0 matches the browser started in showTokenSuccessView. A successful return from
   * that recharge page reloads the balances.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
      getBalance();
    }
  }

  /**
   * The receiver is registered on attach rather than on view creation, so broadcasts can reach it
   * while the fragment is attached.
   */
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    IntentFilter filter = new IntentFilter();
    filter.addAction("com.iflytek.ggread.action.LOGIN_SUCCESS");
    filter.addAction("com.iflytek.ggread.action.RECHARGE_SUCCESS");
    filter.addAction("com.iflytek.ggread.action.PURCHASE_SUCCESS");
    LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
  }

  @Override
  public void onCheckStart() {

  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.layout_account:
        if (isToUserAccountActivity) {
          GuGuUserAccountActivity.start(mActivity);
        }
        break;

      case R.id.btn_login:
        GuGuLoginActivity.start(mActivity);
        break;

      // Logged-in "mobile" carrier users only get an informational dialog, which its single button
      // dismisses, instead of the recharge screen. Logged-out users are sent to login.
      case R.id.layout_pay:
        if (SystemInfo.isLogin()) {
          if (loginUserIsChinaMobile()) {
            final AlertDialog dialog = new AlertDialog(mActivity);
            dialog.setMessage(R.string.recharge_gugu_tip_for_china_mobile);
            dialog.setNeutralButton(R.string.i_know, new AlertDialog.OnClickListener() {
              @Override
              public void onClick(View view) {
                dialog.dismiss();
              }
            });
            dialog.show();
          } else {
            GuGuRechargeActivity.start(mActivity);
          }
        } else {
          GuGuLoginActivity.start(mActivity);
        }
        break;

      // Both history rows open GuGuBookDetailActivity with a record URL and title, and CLEAR_TOP
      // is set. Logged-out users are sent to login instead.
      case R.id.layout_pay_history: {
        if (SystemInfo.isLogin()) {
          // 通过webview显示充值记录
          startActivity(new Intent(mActivity, GuGuBookDetailActivity.class)
              .putExtra("contenturl", VersionInfo.getPayRecordUrl())
              .putExtra("contentname", "充值记录")
              .setAction(Intent.ACTION_VIEW)
              .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else {
          GuGuLoginActivity.start(mActivity);
        }
        break;
      }

      case R.id.layout_consume_history: {
        if (SystemInfo.isLogin()) {
          // 通过webview显示消费记录
          startActivity(new Intent(mActivity, GuGuBookDetailActivity.class)
              .putExtra("contenturl", VersionInfo.getPurchaseRecordUrl())
              .putExtra("contentname", "消费记录")
              .setAction(Intent.ACTION_VIEW)
              .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else {
          GuGuLoginActivity.start(mActivity);
        }
        break;
      }

      case R.id.layout_about:
        GuGuAboutActivity.start(mActivity);
        break;

      case R.id.layout_feed_back:
        GuGuFeedBackActivity.start(mActivity);
        break;

      // Requests a token for the stored phone number. On success, showTokenSuccessView opens the
      // recharge page with it.
      case R.id.layout_pay_migu:
        // 请求咪咕充值页面充值
        tokenPresenter.getToken(IflySetting.getInstance().getString("com.iflytek.read.IFLY_PHONE_NUM"));
        break;

      default:
        break;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.gugu_fragment_user_center, container, false);
  }

  /**
   * Unregisters with mActivity, undoing the registration made in onAttach.
   */
  @Override
  public void onDetach() {
    LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(receiver);
    super.onDetach();
  }

  /**
   * Re-applies the login state on each resume, in case it changed on another screen. The update
   * check runs only while no result is cached in SystemInfo.updateMsg; later resumes reuse that
   * result.
   */
  @Override
  public void onResume() {
    super.onResume();
    changeLoginState(SystemInfo.isLogin());

    if (SystemInfo.updateMsg == null) {
      new UpdatePresenter(this).checkUpdate();
    } else {
      fillUpdateFlag();
    }
  }

  /**
   * Caches the result in the shared static field before the isAdded check, so it is kept even if
   * the fragment was detached while the check ran.
   */
  @Override
  public void onUpdate(UpdateMsg result) {
    SystemInfo.updateMsg = result;
    if (isAdded()) {
      fillUpdateFlag();
    }
  }

  @Override
  public void onUpdateFailure() {

  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initView(view);
    initListener(view);

    // Presenters are created after the views and listeners and before getBalance, which calls into
    // presenter.
    presenter = new BalancePresenter(this);
    tokenPresenter = new TokenPresenter(this);

    // 如果已登录，获取账户余额
    if (SystemInfo.isLogin()) {
      getBalance();
    }
  }

  @Override
  public void showError(GuGuException e) {

  }

  /**
   * The balance is stored locally even when the fragment is detached. A balance of 0 for a
   * "mobile" carrier user hides the gugu recharge row and the balance text; 5.0 shows both with
   * the text. The else branch does not reset tvGuGuDou's visibility; changeLoginState restores it.
   */
  @Override
  public void showGuGuBalance(float balance) {
    new PayModel().setLocalBalanceGuGu(balance);

    if (isAdded()) {
      if (balance == 0 && loginUserIsChinaMobile()) {
        guguRechargeView.setVisibility(View.GONE);
        tvGuGuDou.setVisibility(View.GONE);
      } else {
        guguRechargeView.setVisibility(View.VISIBLE);
        tvGuGuDou.setText(getString(R.string.balance, balance));
      }
    }
  }

  @Override
  public void showMiGuBalance(float balance) {
    // Stored locally before the isAdded check, like the gugu balance.
    new PayModel().setLocalBalanceMiGu(balance);
    if (isAdded()) {
      balanceMiGuView.setText(getString(R.string.balance_migu, balance));
    }
  }

  @Override
  public void showProgress() {

  }

  @Override
  public void showTokenFailedView() {

  }

  @Override
  public void showTokenLoadingView() {
    showLoadingDialog(getString(R.string.get_recharge_page_url), false);
  }

  @Override
  public void showTokenSuccessView(String tokenResult) {
    // Appends the token to the recharge page address and uses request code 0, which
    // onActivityResult checks to reload balances.
    GuGuBrowserActivity.startForResult(this, "http://wap.cmread.com/r/p/choosemoney.jsp?cm=YOUR_CHANNEL_ID&tokenid=" + tokenResult, 0);
  }
}
