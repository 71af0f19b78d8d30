/*
 * Loads the shelf books from the shared BookShelfModel instance. It relays start, success, failure
 * and completion to an IBookShelfView as progress, the book list and error states.
 */
package com.iflytek.ggread.mvp.presenter;

import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.mvp.model.BookShelfModel;
import com.iflytek.ggread.mvp.view.IBookShelfView;
import com.iflytek.ggread.net.GuGuException;

import java.util.List;

/**
 * 书架相关
 */
public class BookShelfPresenter {
    IBookShelfView bookShelfView;
    private BookShelfModel bookShelfBiz;

    public BookShelfPresenter(IBookShelfView bookShelfView) {
        this.bookShelfView = bookShelfView;
        // Obtained through getInstance rather than constructed, so presenters that use it share
        // one model object.
        bookShelfBiz = BookShelfModel.getInstance();

    }

    public void loadBooks() {
        bookShelfBiz.loadShelfBooks(new BookShelfModel.OnLoadBooksListener() {
            @Override
            public void onComplete() {
                bookShelfView.hideProgress();
            }

            @Override
            public void onFailure(Exception e) {
                // Wraps the plain exception in a GuGuException that keeps only its message; the
                // original type and stack are lost.
                bookShelfView.showError(new GuGuException(e.getMessage()));
            }

            @Override
            public void onStart() {
                bookShelfView.showProgress();
            }

            @Override
            public void onSuccess(List<GuGuBook> books) {
                bookShelfView.showBooks(books);
            }
        });
    }
}
