/*
 * Fetches one page of a content item's chapter download info. It uses a per-page JSON file in the
 * external cache's http folder when that file is under 15 minutes old, and a GET to the chapter
 * download URL otherwise. load only reads; the file is written solely by cache, which the caller
 * must invoke with the raw response data. Both calls must therefore use the same id, page index
 * and page size to share a file.
 */
package com.iflytek.ggread.mvp.model;

import com.iflytek.business.content.download.DownloadChapters;
import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.config.UrlConfig;
import com.iflytek.ggread.net.ActionCallback;
import com.iflytek.ggread.net.LocalFileManager;
import com.iflytek.ggread.net.Request;
import com.iflytek.ggread.net.RequestManager;
import com.iflytek.lab.util.FileUtils;

import java.io.File;
import java.io.IOException;

public class TextChapterDownloadInfoModel {

    public static final int PAGE_SIZE = 100;
    /**
     * 15 minutes in milliseconds: 15 * 60 * 1000 = 900000.
     */
    private static final long CACHE_DURATION = 15 * 60 * 1000;

    private static String cacheFilename(String id, int pageIndex, int pageSize) {
        File file = GuGuApp.getApp().getExternalCacheDir();
        file = new File(file, "http");
        if (!file.exists()) {
            file.mkdirs();
        }
        // pageIndex is 1-based: pageIndex 2 with pageSize 100 gives start 101, end 200 and the
        // file name id_text_chapter_download_info_101_200.json.
        int start = (pageIndex - 1) * pageSize + 1;
        int end = start + pageSize - 1;
        String filename = id + "_text_chapter_download_info_" + start + "_" + end + ".json";
        file = new File(file, filename);
        return file.getAbsolutePath();
    }

    private void loadFromCache(String id, int pageIndex, int pageSize, ActionCallback<DownloadChapters> callback) {
        String filename = cacheFilename(id, pageIndex, pageSize);
        LocalFileManager.newInstance().file(filename).callback(callback);
    }

    private void loadFromNetwork(String id, int pageIndex, int pageSize, ActionCallback<DownloadChapters>
            callback) {
        RequestManager.getInstance()
                .enqueue(Request.newInstance()
                        .get()
                        .url(UrlConfig.getTextChapterDownloadUrl())
                        .addParams("contentid", id)
                        .addParams("pageindex", pageIndex)
                        .addParams("pagesize", pageSize)
                        .callback(callback));
    }

    public void cache(String id, int pageIndex, int pageSize, String data) {
        String filename = cacheFilename(id, pageIndex, pageSize);
        // File.lastModified returns 0 for a missing file, so the first write always passes the age
        // check; a file younger than 15 minutes is left untouched.
        long lastModified = new File(filename).lastModified();
        if ((System.currentTimeMillis() - lastModified) > CACHE_DURATION) {
            try {
                FileUtils.writeDataToFile(filename, data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void load(String id, int pageIndex, int pageSize, ActionCallback<DownloadChapters> callback) {
        String filename = cacheFilename(id, pageIndex, pageSize);
        File file = new File(filename);
        // A missing file also reads as 0 here, so the first load for a page always goes to the
        // network.
        long lastModified = file.lastModified();
        if ((System.currentTimeMillis() - lastModified) > CACHE_DURATION) {
            loadFromNetwork(id, pageIndex, pageSize, callback);
        } else {
            loadFromCache(id, pageIndex, pageSize, callback);
        }
    }
}
