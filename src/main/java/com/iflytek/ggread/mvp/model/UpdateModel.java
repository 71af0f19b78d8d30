/*
 * Asks the server's update.ajax endpoint, through a signed GET enqueued on RequestManager, whether
 * a newer app version exists, and delivers the answer to the UpdateMsg callback; no parser is
 * attached here.
 */
package com.iflytek.ggread.mvp.model;

import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.mvp.bean.UpdateMsg;
import com.iflytek.ggread.net.ActionCallback;
import com.iflytek.ggread.net.Request;
import com.iflytek.ggread.net.RequestManager;

public class UpdateModel {

    /**
     * 版本更新检查
     */
    public void checkUpdate(ActionCallback<UpdateMsg> callback) {
        RequestManager.getInstance().enqueue(Request.newInstance()
                .get()
                .url(VersionInfo.getServerUrl() + "ajax/user/update.ajax")
                .signature(true)
                .callback(callback));
    }
}
