/*
 * ChapterDownloader posts these to the UI thread, except onDownloadTextChapterStart, which runs on
 * the caller's thread.
 */
package com.iflytek.business.content.download;

public interface IChapterDownloadListener {

    void onDownloadTextChapterProgress(String bookId, int total, int current, int content, int offset);

    void onDownloadTextChapterSuccess();

    void onDownloadTextChapterError();

    void onDownloadTextChapterStart(int count);
}
