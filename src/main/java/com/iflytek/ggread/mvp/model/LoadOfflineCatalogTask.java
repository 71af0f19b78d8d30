/*
 * Reads a book's cached catalog file on a background thread and turns each stored entry into a
 * Chapter with index, name and book ID. A null ID, a missing file or an unreadable or wrong-type
 * object all give a null list. That null reaches the callback as onResponse(null) followed by
 * onFinish; onFailure is never called. BookModel uses it for offline catalog loads and inside
 * verifyChapter.
 */
package com.iflytek.ggread.mvp.model;

import android.os.AsyncTask;

import com.iflytek.business.content.download.BookDownloadConstants;
import com.iflytek.business.content.download.BookDownloadHelper;
import com.iflytek.business.content.download.DownloadCatalogInfo;
import com.iflytek.business.content.download.DownloadChapterInfo;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.ggread.net.ActionCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 加载离线目录
 *
 */
class LoadOfflineCatalogTask extends AsyncTask<Void, Void, List<Chapter>> {
    final BookModel model;
    private String bookId;
    private ActionCallback<List<Chapter>> callback;

    LoadOfflineCatalogTask(BookModel model, String bookId, ActionCallback callback) {
        this.model = model;
        this.bookId = bookId;
        this.callback = callback;
    }

    /**
     * A null bookId returns false, so getCatalogList skips the file read.
     */
    private boolean isCatalogCached(String bookId) {
        if (bookId != null) {
            String catalogPath = String.format(BookDownloadConstants.PATH_BOOK_CATALOG, bookId);
            return new File(catalogPath).exists();
        }
        return false;
    }

    @Override
    protected List<Chapter> doInBackground(Void... params) {
        List<Chapter> chapters = null;
        chapters = getCatalogList(bookId);
        if (chapters != null) {
            for (Chapter chapter : chapters) {
                // Entries from getCatalogList carry only index and name; the book ID is filled in
                // here.
                chapter.setBookId(bookId);
            }
        }
        return chapters;
    }

    /**
     * 获取目录列表
     *
     * @param bookId
     */
    List<Chapter> getCatalogList(String bookId) {
        List<Chapter> chapters = null;
        if (bookId != null) {
            if (isCatalogCached(bookId)) {
                DownloadCatalogInfo catalogInfo = null;
                try {
                    String catalogPath = String.format(BookDownloadConstants.PATH_BOOK_CATALOG, bookId);
                    // The file holds a serialized DownloadCatalogInfo; a read error or failed cast
                    // is printed and leaves catalogInfo null.
                    catalogInfo = (DownloadCatalogInfo) BookDownloadHelper.readObjFromFile(catalogPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (catalogInfo != null) {
                    List<DownloadChapterInfo> chapterInfos = catalogInfo.getLists();
                    Chapter chapter = null;
                    // A stored catalog with no entries yields an empty list, not null.
                    chapters = new ArrayList<>();
                    for (DownloadChapterInfo chapterInfo : chapterInfos) {
                        chapter = new Chapter();
                        chapter.setIndex((chapterInfo.getChapterIndex()));
                        chapter.setName(chapterInfo.getChapterName());
                        chapters.add(chapter);
                    }
                }
            }
        }
        return chapters;
    }

    @Override
    protected void onPostExecute(List<Chapter> chapters) {
        super.onPostExecute(chapters);
        if (callback != null) {
            // onResponse always runs, with null when nothing was read, and onFinish follows it.
            callback.onResponse(chapters);
            callback.onFinish();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (this.callback != null) {
            this.callback.onStart();
        }
    }

}
