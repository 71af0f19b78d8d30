/*
 * Checks a chapter named in error feedback. verify sends the view's book id and chapter index to
 * BookModel and passes the Boolean result to onVerified. Progress is shown in onStart and hidden
 * in onFinish. A failure hands the exception to showError.
 */
package com.iflytek.ggread.mvp.presenter;

import com.iflytek.ggread.mvp.model.BookModel;
import com.iflytek.ggread.mvp.view.IErrorFeedbackView;
import com.iflytek.ggread.net.ActionCallback;
import com.iflytek.ggread.net.GuGuException;

public class VerifyChapterPresenter {
    IErrorFeedbackView errorFeedbackView;

    private BookModel bookModel;

    public VerifyChapterPresenter(IErrorFeedbackView errorFeedbackView) {
        this.errorFeedbackView = errorFeedbackView;
        bookModel = new BookModel();
    }

    public void verify() {
        // The id and index are read from the view when verify is called, so the view must hold
        // them first.
        bookModel.verifyChapter(errorFeedbackView.getBookId(),
                errorFeedbackView.getChapterIndex(),
                new ActionCallback<Boolean>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        errorFeedbackView.showProgress();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        errorFeedbackView.hideProgress();
                    }

                    @Override
                    public void onFailure(GuGuException e) {
                        errorFeedbackView.showError(e);
                    }

                    @Override
                    public void onResponse(Boolean s) {
                        errorFeedbackView.onVerified(s);
                    }
                });
    }
}
