package com.iflytek.ggread.mvp.model;

import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.mvp.bean.OrderType;
import com.iflytek.ggread.mvp.bean.RechargeRecord;
import com.iflytek.ggread.mvp.parser.OrderCreationParser;
import com.iflytek.ggread.mvp.parser.OrderTypeParser;
import com.iflytek.ggread.mvp.parser.RechargeRecordParser;
import com.iflytek.ggread.mvp.parser.RechargeStateParser;
import com.iflytek.ggread.mvp.parser.gugu.BalanceParser;
import com.iflytek.ggread.mvp.parser.migu.MiGuBalanceParser;
import com.iflytek.ggread.mvp.parser.migu.MiGuTokenParser;
import com.iflytek.ggread.mvp.parser.migu.OrderConfirmParser;
import com.iflytek.ggread.net.ActionCallback;
import com.iflytek.ggread.net.Request;
import com.iflytek.ggread.net.RequestManager;
import com.iflytek.util.setting.IflySetting;

import java.util.ArrayList;

/**
 * Builds and enqueues signed POST requests for balances, orders, tokens and recharges; every
 * method returns at once and reports only through the callback.
 */
public class PayModel {

    /**
     * Account type constants; neither is read by the methods shown, which pass the source id as
     * "1" or "2" strings instead.
     */
    public static final int ACCOUNT_TYPE_GUGU = 0;
    public static final int ACCOUNT_TYPE_MIGU = 1;

    /**
     * 获取咕咕币余额
     */
    public void balanceGuGu(String userId, String phone, ActionCallback<Float> callback) {
        // The GuGu balance shares the "/user/balance" endpoint with MiGu; only sourceid "1" and
        // the parser tell them apart.
        String url = VersionInfo.MIGU_SERVER + "/user/balance";
        RequestManager.getInstance().enqueue(Request.newInstance()
                .post()
                .url(url)
                .addParams("sourceid", "1")
                .addParams("userid", userId)
                .addParams("phone", phone)
                .signature(true)
                .parser(BalanceParser.class)
                .callback(callback));
    }

    /**
     * 获取咪咕币余额
     */
    public void balanceMiGu(String userId, String phone, ActionCallback<Float> callback) {
        // Same endpoint as balanceGuGu, but sourceid "2" selects the MiGu account and
        // MiGuBalanceParser reads the reply.
        String url = VersionInfo.MIGU_SERVER + "/user/balance";
        RequestManager.getInstance().enqueue(Request.newInstance()
                .post()
                .url(url)
                .addParams("sourceid", "2")
                .addParams("userid", userId)
                .addParams("phone", phone)
                .signature(true)
                .parser(MiGuBalanceParser.class)
                .callback(callback));
    }

    /**
     * Stores the balance under the "balanceGuGu" key; the getter below must use the same key to
     * read it back.
     */
    public void setLocalBalanceGuGu(float balance) {
        IflySetting.getInstance().setSetting("balanceGuGu", balance);
    }

    public void setLocalBalanceMiGu(float balance) {
        IflySetting.getInstance().setSetting("balanceMiGu", balance);
    }

    /**
     * Returns whatever IflySetting yields for a key that was never written, so a first read may
     * not reflect any server balance.
     */
    public float getLocalBalanceGuGu() {
        return IflySetting.getInstance().getFloat("balanceGuGu");
    }

    public float getLocalBalanceMiGu() {
        return IflySetting.getInstance().getFloat("balanceMiGu");
    }

    /**
     * 确认订单
     */
    public void confirmOrder(String sourceId, String orderId, ActionCallback<String> callback) {
        String url = VersionInfo.MIGU_SERVER + "/order/confirmation";
        RequestManager.getInstance().enqueue(Request.newInstance()
                .post()
                .url(url)
                .addParams("sourceid", sourceId)
                .addParams("orderid", orderId)
                .signature(true)
                .parser(OrderConfirmParser.class)
                .callback(callback));
    }

    /**
     * No parser is set, so the callback receives whatever the request layer delivers without a
     * parser, and it is declared as a raw ActionCallback.
     */
    public void confirmRecharge(String rechargeId, String verifyCode, ActionCallback callback) {
        String url = VersionInfo.MIGU_SERVER + "/recharge/verification";
        RequestManager.getInstance().enqueue(Request.newInstance()
                .post()
                .url(url)
                .addParams("rechargeid", rechargeId)
                .addParams("verifycode", verifyCode)
                .signature(true)
                .callback(callback));
    }

    /**
     * 创建订单
     */
    public void createOrder(String sourceId, String userId, String phone, String bookId,
                            String chapterSort, String type, ActionCallback<String> callback) {
        // The order is tied to one book chapter through bookid and chaptersort, and the parser
        // returns only the new order id.
        String url = VersionInfo.MIGU_SERVER + "/order/creation";
        RequestManager.getInstance().enqueue(Request.newInstance()
                .post()
                .url(url)
                .addParams("sourceid", sourceId)
                .addParams("bookid", bookId)
                .addParams("chaptersort", chapterSort)
                .addParams("userid", userId)
                .addParams("phone", phone)
                .addParams("type", type)
                .signature(true)
                .parser(OrderCreationParser.class)
                .callback(callback));
    }

    /**
     * 获取token
     */
    public void getToken(String phone, ActionCallback<String> callback) {
        String url = VersionInfo.MIGU_SERVER + "/user/token";
        RequestManager.getInstance().enqueue(Request.newInstance()
                .post()
                .url(url)
                .addParams("phone", phone)
                .signature(true)
                .parser(MiGuTokenParser.class)
                .callback(callback));
    }

    /**
     * 获取订单列表
     */
    public void orderType(String sourceId, String userId, String phone, String bookId, String
            chapterSort, ActionCallback<ArrayList<OrderType>> callback) {

        // Despite the method name, this fetches the list of purchase options for a chapter and
        // parses each entry of the reply's "lists" with OrderTypeParser.
        String url = VersionInfo.MIGU_SERVER + "/order/list";
        RequestManager.getInstance().enqueue(Request.newInstance()
                .post()
                .url(url)
                .addParams("sourceid", sourceId)
                .addParams("phone", phone)
                .addParams("bookid", bookId)
                .addParams("chaptersort", chapterSort)
                .addParams("userid", userId)
                .signature(true)
                .dataNode("lists")
                .parser(OrderTypeParser.class)
                .callback(callback));
    }

    /**
     * 查询充值结果
     */
    public void queryRechargeState(String rechargeId, ActionCallback<String> callback) {
        // Polls the outcome of a recharge created by recharge(), keyed by the rechargeId from that
        // reply.
        String url = VersionInfo.MIGU_SERVER + "/recharge/query";
        RequestManager.getInstance().enqueue(Request.newInstance()
                .post()
                .url(url)
                .addParams("rechargeid", rechargeId)
                .signature(true)
                .parser(RechargeStateParser.class)
                .callback(callback));
    }

    /**
     * 充值请求
     */
    public void recharge(String price, String userId, String phone, String carrier,
                         ActionCallback<RechargeRecord> callback) {
        // The price is sent as a string exactly as given; the reply is parsed into a
        // RechargeRecord holding the id used by queryRechargeState and confirmRecharge.
        String url = VersionInfo.MIGU_SERVER + "/recharge/creation";
        RequestManager.getInstance().enqueue(Request.newInstance()
                .post()
                .url(url)
                .addParams("price", price)
                .addParams("userid", userId)
                .addParams("phone", phone)
                .addParams("carrier", carrier)
                .signature(true)
                .parser(RechargeRecordParser.class)
                .callback(callback));
    }
}
