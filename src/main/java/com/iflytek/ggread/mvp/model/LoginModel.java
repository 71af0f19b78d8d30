/*
 * Queues the two phone-login requests through RequestManager: loadSMSCode posts a phone number to
 * the getidentifycode endpoint, and login sends the number together with a code. Both requests are
 * signed, and results reach the ActionCallback asynchronously.
 */
package com.iflytek.ggread.mvp.model;

import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.net.ActionCallback;
import com.iflytek.ggread.net.Request;
import com.iflytek.ggread.net.RequestManager;

public class LoginModel {
    public void loadSMSCode(String phoneNum, ActionCallback<String> callback) {
        String url = VersionInfo.getServerUrl() + "app/user/getidentifycode.ajax";
        RequestManager.getInstance().enqueue(Request.newInstance().post().url(url)
                .addParams("phonenum", phoneNum).signature(true)
                .callback(callback));
    }

    public void login(String phoneNum, String code, ActionCallback<String> callback) {
        String url = VersionInfo.getServerUrl() + "app/user/login.ajax";
        // Login is sent as GET, while the code request above uses POST.
        RequestManager.getInstance().enqueue(Request.newInstance().get().url(url)
                .addParams("phonenum", phoneNum).addParams("code", code)
                .signature(true)
                .callback(callback));
    }
}
