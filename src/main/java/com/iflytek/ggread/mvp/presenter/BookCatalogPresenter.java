/*
 * Loads a book's chapter catalog through BookModel, hands it to the view, and caches a reduced
 * copy to disk. The view is held weakly, so each callback checks that it is still alive before
 * calling it and drops updates once it is gone. On success every chapter is stamped with the
 * requested book id and mirrored into a DownloadChapterInfo holding its index and name. The
 * resulting DownloadCatalogInfo is written to a path formatted from
 * BookDownloadConstants.PATH_BOOK_CATALOG and the book id.
 */
package com.iflytek.ggread.mvp.presenter;

import com.iflytek.business.content.download.BookDownloadConstants;
import com.iflytek.business.content.download.BookDownloadHelper;
import com.iflytek.business.content.download.DownloadCatalogInfo;
import com.iflytek.business.content.download.DownloadChapterInfo;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.ggread.mvp.model.BookModel;
import com.iflytek.ggread.mvp.view.IBookCatalogView;
import com.iflytek.ggread.net.ActionCallback;
import com.iflytek.ggread.net.GuGuException;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BookCatalogPresenter {
    /**
     * Weak, so a pending request does not keep the view reachable after it is discarded.
     */
    WeakReference<IBookCatalogView> view;
    private BookModel model = new BookModel();

    public BookCatalogPresenter(IBookCatalogView view) {
        this.view = new WeakReference<>(view);
    }

    public void load(final String bookId) {
        model.loadBookCatalog(bookId, 0, new ActionCallback<List<Chapter>>() {

            @Override
            public void onFailure(GuGuException t) {
                if (view != null && view.get() != null) view.get().onLoadBookCatalogFailed(t);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (view != null && view.get() != null) view.get().onLoadBookCatalogEnd();
            }

            @Override
            public void onResponse(List<Chapter> result) {
                // A null result is ignored: the view gets no success callback and nothing is
                // written to disk.
                if (result != null) {
                    String reletivePath = String.format(BookDownloadConstants.PATH_BOOK_CATALOG, bookId);
                    DownloadCatalogInfo donwlaodCatalogInfo = new DownloadCatalogInfo();
                    List<DownloadChapterInfo> downloadChapterList = new ArrayList<>();
                    for (int i = 0; i < result.size(); i++) {
                        Chapter chapter = result.get(i);
                        // Overwrites any book id the parser set with the id this load asked for.
                        chapter.setBookId(bookId);
                        DownloadChapterInfo downloadChapterInfo = new DownloadChapterInfo();
                        downloadChapterInfo.setChapterIndex(chapter.getIndex());
                        downloadChapterInfo.setChapterName(chapter.getName());
                        downloadChapterList.add(downloadChapterInfo);
                    }
                    donwlaodCatalogInfo.setLists(downloadChapterList);
                    // The view is given the catalog before the disk write, so the write's outcome
                    // cannot affect what the view receives.
                    if (view != null && view.get() != null)
                        view.get().onLoadBookCatalogSuccess(result);
                    // Write failures are only printed; the view already has the catalog, and the
                    // cached copy is simply not updated.
                    try {
                        BookDownloadHelper.writeObjToFile(reletivePath, donwlaodCatalogInfo);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                if (view != null && view.get() != null) view.get().onLoadBookCatalogStart();
            }
        });
    }
}
