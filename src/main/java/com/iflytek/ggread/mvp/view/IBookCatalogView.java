/*
 * Receives the chapter-list load lifecycle: start, end, and either the loaded Chapter list or a
 * GuGuException on failure.
 */
package com.iflytek.ggread.mvp.view;

import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.ggread.net.GuGuException;

import java.util.List;

/**
 * 书本目录View逻辑接口
 */
public interface IBookCatalogView {

    void onLoadBookCatalogStart();

    void onLoadBookCatalogEnd();

    void onLoadBookCatalogSuccess(final List<Chapter> books);

    void onLoadBookCatalogFailed(final GuGuException exception);
}
