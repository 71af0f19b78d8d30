/*
 * Shared constants for the download code: format strings for each book's chapter and catalog cache
 * paths under external storage, the key used to encrypt chapter files, result status codes, and
 * the parameter format for chapter requests.
 */
package com.iflytek.business.content.download;

import android.os.Environment;

public class BookDownloadConstants {
    /**
     * 根据bookId获取章节缓存地址，不含chapterId
     */
    private static final String DIR_BOOK_CHAPTER = Environment.getExternalStorageDirectory()
            .getPath() + "/readApp/download/content/%s/chapter/";
    /**
     * 根据bookId和chapterId来获取书籍章节缓存文件名称
     */
    private static final String NAME_BOOK_CHAPTER = "chapter_%d.html.eg";
    /**
     * Takes the book id for %s, then the chapter number for %d; for example, book "b1" and chapter
     * 7 give .../content/b1/chapter/chapter_7.html.eg.
     */
    public static final String PATH_BOOK_CHAPTER = DIR_BOOK_CHAPTER + NAME_BOOK_CHAPTER;
    /**
     * 根据bookId获取目录缓存文件地址
     */
    public static final String PATH_BOOK_CATALOG = Environment.getExternalStorageDirectory()
            .getPath() + "/readApp/download/content/%s/catalog_list.g";
    /**
     * 章节加密秘钥
     */
    public static final String AES_KEY = "YOUR_AES_KEY";
    /**
     * 下载成功
     */
    public static final int STATUS_SUCCESS = 1000;
    /**
     * 章节缓存失败
     */
    static final int STATUS_ERROR_NETWORK = 1002;

    /**
     * 取消下载
     */
    public static final int STATUS_CANCEL = 1001;

    /**
     * 获取章节过程中出错
     */
    static final int STATUS_ERROR_DATA = 1003;

    /**
     * 停止下载
     */
    public static final int STATUS_STOP = 1004;


    /**
     * 获取章节接口参数格式
     */
    static final String URL_CHAPTER = "contentid=%s&startchapterindex=%d&pageindex=%d&pagesize=%d";
}
