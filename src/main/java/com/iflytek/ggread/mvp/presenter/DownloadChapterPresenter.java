/*
 * Downloads chapter content for a book through BookModel and reports it to the view. A downloading
 * indicator is shown from start to finish, then a success view with each received Chapter or an
 * error view.
 */
package com.iflytek.ggread.mvp.presenter;

import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.ggread.mvp.model.BookModel;
import com.iflytek.ggread.mvp.view.IDownloadChapterView;
import com.iflytek.ggread.net.ActionCallback;
import com.iflytek.ggread.net.GuGuException;

public class DownloadChapterPresenter {
    IDownloadChapterView downloadChapterView;
    private BookModel bookModel;

    public DownloadChapterPresenter(IDownloadChapterView downloadChapterView) {
        this.downloadChapterView = downloadChapterView;
        bookModel = new BookModel();
    }

    /**
     * bookId, startIndex and indexCount go unchanged to BookModel.loadBookChapter; this method
     * does no range or null checks of its own.
     */
    public void download(String bookId, int startIndex, int indexCount) {
        bookModel.loadBookChapter(bookId, startIndex, indexCount, new ActionCallback<Chapter>() {
            @Override
            public void onFailure(GuGuException t) {
                // The exception is dropped; the view only learns that the download failed.
                downloadChapterView.showDownloadErrorView();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The downloading indicator is hidden after the base finish handling.
                downloadChapterView.hideDownloadingView();
            }

            @Override
            public void onResponse(Chapter result) {
                downloadChapterView.showDownloadSuccessView(result);
            }

            @Override
            public void onStart() {
                super.onStart();
                downloadChapterView.showDownloadingView();
            }
        });
    }
}
