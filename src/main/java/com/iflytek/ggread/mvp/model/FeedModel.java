/*
 * Submits user feedback as a signed POST to the server's feedback endpoint through the shared
 * RequestManager queue; sendFeed returns at once and the outcome arrives through the
 * ActionCallback.
 */
package com.iflytek.ggread.mvp.model;

import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.net.ActionCallback;
import com.iflytek.ggread.net.Request;
import com.iflytek.ggread.net.RequestManager;

public class FeedModel {
    public void sendFeed(String content, String channelCode, String version, String deviceId, int type, String contact, ActionCallback<String> callback) {
        String url = VersionInfo.getServerUrl() + "app/user/feedback.ajax";
        // The int type is sent as its decimal text under contenttype, and the device ID goes under
        // guid.
        RequestManager.getInstance().enqueue(Request.newInstance().post().url(url)
                .addParams("content", content)
                .addParams("channelcode", channelCode)
                .addParams("version", version)
                .addParams("guid", deviceId)
                .addParams("contenttype", type + "")
                .addParams("contact", contact)
                .signature(true)
                .callback(callback));
    }
}
