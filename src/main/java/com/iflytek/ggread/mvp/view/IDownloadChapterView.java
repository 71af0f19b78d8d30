/*
 * Chapter download screen contract: shows and hides a downloading state, then reports a downloaded
 * Chapter or an error.
 */
package com.iflytek.ggread.mvp.view;

import com.iflytek.ggread.mvp.bean.Chapter;

/**
 * 下载章节View接口
 */

public interface IDownloadChapterView {

    /**
     * 显示书籍章节下载中View
     */
    void showDownloadingView();

    /**
     * 显示章节下载成功View
     */
    void showDownloadSuccessView(final Chapter chapter);

    /**
     * 显示下载错误View
     */
    void showDownloadErrorView();

    void hideDownloadingView();
}
