/*
 * Receives the lifecycle of loading text chapter download info: start, end, and either a
 * DownloadChapters result or a GuGuException.
 */
package com.iflytek.ggread.mvp.view;

import com.iflytek.business.content.download.DownloadChapters;
import com.iflytek.ggread.net.GuGuException;

public interface ITextChapterDownloadInfoView {

    void onLoadTextChapterDownloadInfoStart();

    void onLoadTextChapterDownloadInfoEnd();

    void onLoadTextChapterDownloadInfoSuccess(final DownloadChapters downloadChapters);

    void onLoadTextChapterDownloadInfoFailed(final GuGuException e);

}
