/*
 * Declares a private static map from book id to ChapterDownloader.
 */
package com.iflytek.business.content.download;

import java.util.Map;

public class TextChapterDownloadManager {

    private static Map<String, ChapterDownloader> downloadQueue;
}
