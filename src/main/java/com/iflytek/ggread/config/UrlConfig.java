/*
 * Builds the text chapter download URL by appending a fixed relative path to the server base URL
 * from VersionInfo.
 */
package com.iflytek.ggread.config;

import com.iflytek.business.common.serverinterface.VersionInfo;

public class UrlConfig {

    private static final String TEXT_CHAPTER_DOWNLOAD = "ajax/download/getfreedownloads.ajax";

    /**********************************查询章节下载地址*************************************/

    public static String getTextChapterDownloadUrl() {
        return VersionInfo.getServerUrl() + TEXT_CHAPTER_DOWNLOAD;
    }
}
