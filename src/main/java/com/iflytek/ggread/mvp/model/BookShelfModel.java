/*
 * Keeps the bookshelf as one .info XML file per book under K_DOWNLOADINFO_PATH/downloadinfos.
 * getBook parses one file, saveBook writes one, and loadShelfBooks hands the work to
 * LoadShelfBooksTask, which refills mBooks and calls back through mListener; the task reaches both
 * fields through package access. The model is a singleton created on the first getInstance call.
 */
package com.iflytek.ggread.mvp.model;

import android.content.Context;

import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.net.OnLoadListener;
import com.iflytek.util.log.Logging;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.XmlConfigParser;

/**
 * 下载书籍
 *
 */
public class BookShelfModel {
    private static final String TAG = "BookShelfBizImpl";

    /**
     * bookPath is the file-name stem: "abc" reads downloadinfos/abc.info, parsed with a null
     * Context.
     */
    public GuGuBook getBook(String bookPath) {
        String filePath = ConstantConfigs.K_DOWNLOADINFO_PATH + "/downloadinfos";
        File infoFile = new File(filePath, bookPath + ".info");
        return XmlConfigParser.loadBookInfo((Context) null, infoFile.getAbsolutePath());
    }

    private static BookShelfModel instance;

    public static BookShelfModel getInstance() {
        if (instance == null) {
            instance = new BookShelfModel();
        }
        return instance;
    }

    /**
     * Cleared and refilled by LoadShelfBooksTask; the listener gets this same list object, so a
     * later load changes what an earlier listener holds.
     */
    List<GuGuBook> mBooks = new ArrayList<>();
    OnLoadBooksListener mListener;

    private BookShelfModel() {

    }

    public boolean isExist(String bookPath) {
        return getBook(bookPath) != null;
    }

    public void loadShelfBooks(OnLoadBooksListener listener) {
        // Only the latest listener is kept; a second call before the first task ends also takes
        // over the first task's callbacks.
        this.mListener = listener;
        new LoadShelfBooksTask(this).execute();
    }

    /**
     * A null book is ignored; write errors are only printed, so the caller cannot tell a save
     * failed. The XML is encoded with the platform default charset.
     */
    public void saveBook(GuGuBook book, String path) {
        if (book != null) {
            String bookXml = book.toXml();

            FileOutputStream out = null;

            try {
                out = new FileOutputStream(path);
                out.write(bookXml.getBytes());
                out.flush();

                File file = new File(path);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Logging.d(
                        "TAG",
                        book.getContentName() + "(" + path + ")更行时间:"
                                + format.format(new Date(file.lastModified())));

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public interface OnLoadBooksListener extends OnLoadListener {
        void onSuccess(List<GuGuBook> books);
    }

}
