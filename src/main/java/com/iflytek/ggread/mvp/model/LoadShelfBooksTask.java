/*
 * Rebuilds a BookShelfModel's shared book list from the .info files in the download-info folder,
 * newest file first, and reports it to that model's current listener. The scan runs on a
 * background thread; onStart, onSuccess and onComplete run on the main thread. Directories, files
 * without the .info suffix and files that fail to parse are skipped.
 */
package com.iflytek.ggread.mvp.model;

import android.content.Context;
import android.os.AsyncTask;

import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.util.log.Logging;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import unnamed.XmlConfigParser;

class LoadShelfBooksTask extends AsyncTask<Void, Void, Integer> {

    final BookShelfModel model;

    LoadShelfBooksTask(BookShelfModel model) {
        this.model = model;
    }


    @Override
    protected Integer doInBackground(Void... params) {
        // The list is cleared on the background thread before scanning, so it stays empty until
        // this run adds books.
        model.mBooks.clear();
        String infoFilePath = ConstantConfigs.K_DOWNLOADINFO_PATH + "/downloadinfos";
        File file = new File(infoFilePath);
        File[] fs = file.listFiles();

        // A missing or empty folder still returns 1, so the listener gets onSuccess with an empty
        // list.
        if (fs == null || fs.length == 0) {
            Logging.d("BookShelfBizImpl", infoFilePath + " has no books");
            return 1;
        }

        // 按照修改时间排序
        Arrays.sort(fs, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                // Reversed arguments sort newest first: a file modified at 200 comes before one
                // modified at 100.
                return Long.compare(rhs.lastModified(), lhs.lastModified());
            }
        });
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        for (File f : fs) {
            if (f.isDirectory()) {
                continue;
            }
            if (f.getName().endsWith(".info")) {
                GuGuBook book = XmlConfigParser.loadBookInfo((Context) null, f.getAbsolutePath());
                if (book != null) {
                    // The shelf sorts by last read time; an .info file was last written when read.
                    book.setNextReadTime(f.lastModified());
                    Logging.d(
                            "TAG",
                            book.getContentName() + "  " + format.format(new Date(f.lastModified())));
                    model.mBooks.add(book);
                }
            }
        }
        return 1;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        if (model.mListener != null) {
            if (integer == 0) {
                model.mListener.onFailure(null);
            } else {
                // The listener receives model.mBooks itself, not a copy.
                model.mListener.onSuccess(model.mBooks);
            }
            model.mListener.onComplete();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (model.mListener != null) {
            model.mListener.onStart();
        }
    }
}
