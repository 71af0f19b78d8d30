/*
 * Supplies a book ID and chapter index, and receives a verification result.
 */
package com.iflytek.ggread.mvp.view;

public interface IErrorFeedbackView extends IView {

    String getBookId();

    int getChapterIndex();

    void onVerified(boolean isSuccess);
}
