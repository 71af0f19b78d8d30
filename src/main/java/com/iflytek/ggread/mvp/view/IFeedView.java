/*
 * Supplies feedback fields and version details, then receives send success or failure.
 */
package com.iflytek.ggread.mvp.view;

/**
 * 反馈界面接口
 */

public interface IFeedView {

    String getGuid();

    String getContent();

    int getContentType();

    String getContact();

    void sendSuccess();

    void sendFaild();

    String getVersion();

    String getChannelCode();
}
