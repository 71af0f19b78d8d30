/*
 * Buys a fee chapter the way the reader does. openPurchase loads order types through
 * OrderTypePresenter and starts GuGuPurchaseActivity with them, and showsText polls a TextView for
 * an exact text. In the first test a zero balance sends buy-one to recharge. After the server
 * credits 100 and a RECHARGE_SUCCESS broadcast, a confirmed buy must finish with RESULT_OK and
 * PURCHASE_SUCCESS, leave 90 on the user center and make the chapter endpoint report it ordered.
 * The second test logs in another number whose balance shows in yuan and whose shortfall opens the
 * MiGu recharge page instead.
 */
package com.iflytek.ggread.activity;

import static com.iflytek.ggread.activity.UserCenterFlow.latestDialog;
import static com.iflytek.ggread.activity.UserCenterFlow.next;
import static com.iflytek.ggread.activity.UserCenterFlow.openUserCenter;
import static com.iflytek.ggread.activity.UserCenterFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.ggread.StandInSetup;
import com.iflytek.ggread.mvp.bean.OrderType;
import com.iflytek.ggread.mvp.presenter.OrderTypePresenter;
import com.iflytek.ggread.mvp.view.IOrderTypeView;
import com.iflytek.ggread.net.GuGuException;
import com.mftxtxs.novel.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Buying a fee chapter as the reader does it: the order types from /order/list, then
 * GuGuPurchaseActivity with the reader's extras. Too little balance leads to recharge; enough
 * buys the chapter, which then comes back ordered.
 */
@RunWith(RobolectricTestRunner.class)
public class GuGuPurchaseActivityTest {

    /**
     * The book and chapter used for the order-type request, the purchase screen and the final
     * chapter fetch, so all three refer to one chapter.
     */
    private static final String BOOK = "1002";
    private static final int CHAPTER = 2;

    @Test
    public void buyChapterAfterRecharge() throws Exception {
        StandInServer server = StandInSetup.start();
        GuGuMainActivity main = openUserCenter().get();
        UserCenterFlow.logIn(server, main, "13300133002");
        // Registered before any buy so the PURCHASE_SUCCESS broadcast cannot arrive unseen.
        final boolean[] purchased = new boolean[1];
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                purchased[0] = true;
            }
        }, new IntentFilter("com.iflytek.ggread.action.PURCHASE_SUCCESS"));

        GuGuPurchaseActivity purchase = openPurchase(main);
        final TextView balance = (TextView) purchase.findViewById(R.id.tv_balance);
        // A fresh user has 0, so buy-one cannot be paid and opens the recharge screen, which
        // next() must find.
        showsText(balance, "余额：0书豆");
        purchase.findViewById(R.id.btn_buy_one).performClick();
        next(GuGuRechargeActivity.class);

        // Credits the account on the server first, then sends the broadcast after which the
        // purchase screen must show 100.
        UserCenterFlow.addCoins(server, SystemInfo.pluginUserlID, 100);
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.iflytek.ggread.action.RECHARGE_SUCCESS"));
        showsText(balance, "余额：100书豆");

        // With 100 the buy reaches a confirm dialog; the wait polls until a dialog with a positive
        // button exists.
        purchase.findViewById(R.id.btn_buy_one).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return latestDialog() != null && latestDialog().findViewById(R.id.dialog_positive) != null;
            }
        });
        latestDialog().findViewById(R.id.dialog_positive).performClick();
        // A final copy so the anonymous Callable can read the activity.
        final Activity screen = purchase;
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        }));
        assertEquals(Activity.RESULT_OK, shadowOf(purchase).getResultCode());
        assertTrue(purchased[0]);
        // 100 minus the first order type's price of 10, checked in openPurchase, gives 90 on the
        // main screen.
        showsText((TextView) main.findViewById(R.id.tv_gugudou), "余额：90书豆");

        // The reader reloads the chapter on RESULT_OK (BookModel's request names no user); the
        // server now serves it as ordered.
        Scanner chapter = new Scanner(new URL(server.baseUrl() + StandInServer.BOOK_SERVER_PATH
                + "ajax/book/getcharpter.ajax?contentid=" + BOOK + "&chapterindex=" + CHAPTER)
                .openStream(), "UTF-8").useDelimiter("\\A");
        // The \A delimiter makes next() return the whole response body, whose data.isOrder must
        // now be true.
        assertTrue(new JSONObject(chapter.next()).getJSONObject("data").getBoolean("isOrder"));
        chapter.close();
    }

    /** A China Mobile user short of balance recharges on the MiGu page, and the balance is re-read. */
    @Test
    public void miguUserRechargesOnMiguPage() throws Exception {
        StandInServer server = StandInSetup.start();
        GuGuMainActivity main = openUserCenter().get();
        UserCenterFlow.logIn(server, main, "13600136000");
        GuGuPurchaseActivity purchase = openPurchase(main);
        TextView balance = (TextView) purchase.findViewById(R.id.tv_balance);
        // This number's balance is shown in yuan, and buy-one opens the MiGu page for a result
        // instead of the recharge screen.
        showsText(balance, "余额：0.00元");

        purchase.findViewById(R.id.btn_buy_one).performClick();
        final ShadowActivity shadow = shadowOf(purchase);
        final ShadowActivity.IntentForResult[] page = new ShadowActivity.IntentForResult[1];
        // The outcome of the wait is not asserted; the assertNotNull below fails if the MiGu page
        // was never started.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Activities started earlier in the test are listed too; the MiGu page is the last.
                page[0] = shadow.getNextStartedActivityForResult();
                while (page[0] != null && !page[0].intent.getComponent().getClassName()
                        .equals(GuGuMiGuRechargeActivity.class.getName())) {
                    page[0] = shadow.getNextStartedActivityForResult();
                }
                return page[0] != null;
            }
        });
        assertNotNull(page[0]);
        assertTrue(page[0].intent.getStringExtra("url").endsWith("tokenid=" + SystemInfo.pluginToken));

        UserCenterFlow.addCoins(server, SystemInfo.pluginUserlID, 100);
        GuGuMiGuRechargeActivity migu = Robolectric.buildActivity(GuGuMiGuRechargeActivity.class, page[0].intent)
                .setup().get();
        // Closing sets the page's result, which is handed to the purchase screen with no data
        // intent; the screen must then re-read 100.00.
        migu.findViewById(R.id.btn_close).performClick();
        shadow.receiveResult(page[0].intent, shadowOf(migu).getResultCode(), null);
        showsText(balance, "余额：100.00元");
    }

    /** The reader's steps: order types for the chapter, then the purchase screen with them. */
    private static GuGuPurchaseActivity openPurchase(Activity reader) throws Exception {
        // A list of lists lets the anonymous view hand back each showOrderType call; only the
        // first is used.
        final ArrayList<ArrayList<OrderType>> types = new ArrayList<ArrayList<OrderType>>();
        new OrderTypePresenter(new IOrderTypeView() {
            @Override
            public void showOrderType(ArrayList<OrderType> data) {
                types.add(data);
            }

            @Override
            public void showLoadingOrderTypeView() {
            }

            @Override
            public void hideLoadingOrderTypeView() {
            }

            @Override
            public void showProgress() {
            }

            @Override
            public void showError(GuGuException exception) {
                // Turns a presenter error into an AssertionError instead of silently leaving the
                // list empty.
                throw new AssertionError(exception.getMessage());
            }

            @Override
            public void hideProgress() {
            }

            @Override
            public void hideError() {
            }
        }).loadOrderType(SystemInfo.loginUserIsChinaMobile() ? "2" : "1", SystemInfo.pluginUserlID,
                SystemInfo.getLoginPhone(), BOOK, CHAPTER + "");
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !types.isEmpty();
            }
        }));
        // Two order types are expected, the first priced 10, which is what turns 100 into 90 in
        // the first test.
        assertEquals(2, types.get(0).size());
        assertEquals(10f, types.get(0).get(0).getPrice(), 0);
        // Started from the given activity, so next() then returns the purchase screen it opened.
        GuGuPurchaseActivity.startForResult(reader, 2, BOOK, CHAPTER + "", types.get(0));
        return next(GuGuPurchaseActivity.class);
    }

    private static void showsText(final TextView view, final String text) throws Exception {
        // The message carries both expected and actual text, so a timeout shows what the view last
        // held.
        assertTrue(text + " / " + view.getText(), waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(view.getText().toString());
            }
        }));
    }
}
