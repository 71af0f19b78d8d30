/*
 * Loads one page of a book's chapter download info through TextChapterDownloadInfoModel and
 * retries failed loads before reporting the failure. The view is held through a WeakReference, so
 * each callback checks that it still exists. The raw response text goes back to the model's cache,
 * keyed by book id, page index and page size.
 */
package com.iflytek.ggread.mvp.presenter;

import com.iflytek.business.content.download.DownloadChapters;
import com.iflytek.ggread.mvp.model.TextChapterDownloadInfoModel;
import com.iflytek.ggread.mvp.view.ITextChapterDownloadInfoView;
import com.iflytek.ggread.net.ActionCallback;
import com.iflytek.ggread.net.GuGuException;

import java.lang.ref.WeakReference;

public class TextChapterDownloadInfoPresenter {
    WeakReference<ITextChapterDownloadInfoView> view;
    TextChapterDownloadInfoModel model;

    private static final int MAX_RETRY_COUNT = 5;
    /**
     * Shared by every load on this presenter and reset to 0 only when retries run out; a success
     * leaves it unchanged.
     */
    int retryCount = 0;

    public TextChapterDownloadInfoPresenter(ITextChapterDownloadInfoView view) {
        this.view = new WeakReference<>(view);
        this.model = new TextChapterDownloadInfoModel();
    }

    public void load(final String bookId, final int pageIndex, final int pageSize) {
        model.load(bookId, pageIndex, pageSize, new ActionCallback<DownloadChapters>() {
            @Override
            public void onStart() {
                if (view != null && view.get() != null) {
                    view.get().onLoadTextChapterDownloadInfoStart();
                }
            }

            @Override
            public void onFailure(GuGuException gugu) {
                // With <= the check passes while the count is 0 through 5, so up to six retries
                // follow the first attempt. For example, after the sixth retry fails retryCount is
                // 6, the test fails, the count resets to 0 and the failure is reported.
                if (retryCount <= MAX_RETRY_COUNT) {
                    retryCount++;
                    // Passing this reuses the same callback, so each retry keeps the same retry
                    // and cache handling.
                    model.load(bookId, pageIndex, pageSize, this);
                } else {
                    retryCount = 0;
                    if (view != null && view.get() != null) {
                        view.get().onLoadTextChapterDownloadInfoFailed(gugu);
                    }
                }
            }

            @Override
            public void onResponse(DownloadChapters s) {
                if (view != null && view.get() != null) {
                    view.get().onLoadTextChapterDownloadInfoSuccess(s);
                }
            }

            @Override
            public void onFinish() {
                if (view != null && view.get() != null) {
                    view.get().onLoadTextChapterDownloadInfoEnd();
                }
            }

            @Override
            public void onRawResponse(String response) {
                model.cache(bookId, pageIndex, pageSize, response);
            }
        });
    }
}
