/*
 * Deletes a downloaded book's folder on a background thread and reports to an optional callback:
 * onStart before the work, then onFinish, then onResponse(null) on success or onFailure with code
 * 0.
 */
package com.iflytek.ggread.mvp.model;

import android.os.AsyncTask;

import com.iflytek.business.content.download.BookDownloadConstants;
import com.iflytek.ggread.net.ActionCallback;
import com.iflytek.ggread.net.GuGuException;
import com.iflytek.lab.util.FileUtils;

import java.io.File;

/**
 * 删除书籍
 *
 */
class DeleteBookTask extends AsyncTask<Void, Void, Boolean> {
    final BookModel model;
    private String bookId;
    private ActionCallback<Void> callback;

    DeleteBookTask(BookModel model, String bookId, ActionCallback callback) {
        this.model = model;
        this.bookId = bookId;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Deletes the book's whole download content directory, where its chapters and catalog are
        // cached.
        File[] content = {new File(String.format(BookDownloadConstants.PATH_BOOK_CATALOG, bookId)).getParentFile()};

        // The boolean from FileUtils.delete alone decides success or failure.
        return FileUtils.delete(content[0]);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // Unlike the load tasks, onFinish is sent before the result.
        if (callback != null)
            callback.onFinish();
        if (aBoolean) {
            if (callback != null)
                callback.onResponse(null);
        } else {
            if (callback != null)
                callback.onFailure(new GuGuException(0, "书籍清理失败"));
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
