/*
 * Shelf screen contract: shows a full GuGuBook list or updates a single book.
 */
package com.iflytek.ggread.mvp.view;

import com.iflytek.ggread.mvp.bean.GuGuBook;

import java.util.List;

public interface IBookShelfView extends IView {

    void showBooks(final List<GuGuBook> books);

    void updateBooks(final GuGuBook book);
}
