/*
 * Serializable bean for one chapter entry in a catalog or a download page. ChapterDownloader sends
 * sign, timeStamp and chapterUrl as request headers when it fetches the chapter, and uses
 * chapterIndex as the chapter number in the cache file name.
 */
package com.iflytek.business.content.download;

import java.io.Serializable;

public class DownloadChapterInfo implements Serializable {

    private String sign;
    private String timeStamp;
    private String chapterUrl;
    private String chapterName;
    /**
     * Absolute chapter number across the book, not the position within a 100-chapter page.
     */
    private int chapterIndex;

    public String getChapterName() {
        return chapterName;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public String getChapterUrl() {
        return chapterUrl;
    }

    public String getSign() {
        return sign;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public void setChapterUrl(String chapterUrl) {
        this.chapterUrl = chapterUrl;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
}
