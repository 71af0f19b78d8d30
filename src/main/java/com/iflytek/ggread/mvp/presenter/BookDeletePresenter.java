/*
 * Deletes a downloaded book through BookModel, using the id the view supplies. It drives the view
 * through a deleting indicator, followed by a success or failure message.
 */
package com.iflytek.ggread.mvp.presenter;

import com.iflytek.ggread.mvp.model.BookModel;
import com.iflytek.ggread.mvp.view.IBookDeleteView;
import com.iflytek.ggread.net.ActionCallback;
import com.iflytek.ggread.net.GuGuException;

public class BookDeletePresenter {
    IBookDeleteView bookDeleteView;
    private BookModel bookModel;

    public BookDeletePresenter(IBookDeleteView bookDeleteView) {
        this.bookDeleteView = bookDeleteView;
        bookModel = new BookModel();
    }

    public void delete() {
        bookModel.deleteDownloadBook(bookDeleteView.getBookId(), new ActionCallback<Void>() {
            @Override
            public void onFailure(GuGuException t) {
                // The exception is dropped; the view only learns that the delete failed, not why.
                bookDeleteView.showDeleteFailedView();
            }

            @Override
            public void onFinish() {
                // The deleting indicator is hidden only after the base callback has done its own
                // finish handling.
                super.onFinish();
                bookDeleteView.hideDeletingView();
            }

            @Override
            public void onResponse(Void result) {
                bookDeleteView.showDeleteSuccessView();
            }

            @Override
            public void onStart() {
                super.onStart();
                bookDeleteView.showDeletingView();
            }
        });
    }
}
