/*
 * Bean for one page of chapter download info, mapped from the data field of a server reply by
 * parseJsonChapters. ChapterDownloader reads lists for the chapter entries and downloadUrl as the
 * address for each chapter request.
 */
package com.iflytek.business.content.download;

import java.util.List;

public class DownloadChapters {
    private int contentId;
    private int totalSize;
    private String port;
    private List<DownloadChapterInfo> lists;
    /**
     * Shared by every chapter in the page; each chapter is told apart only by the headers built
     * from its entry.
     */
    private String downloadUrl;

    public int getContentId() {
        return contentId;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public List<DownloadChapterInfo> getLists() {
        return lists;
    }

    public String getPort() {
        return port;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setLists(List<DownloadChapterInfo> lists) {
        this.lists = lists;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }
}
