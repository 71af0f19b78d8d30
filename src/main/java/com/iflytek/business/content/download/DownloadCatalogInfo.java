/*
 * Serializable bean filled by Gson in parseJsonCatalog. It holds a book's chapter entries along
 * with the totalSize and feeChapter values from the server. Being Serializable lets writeObjToFile
 * store it through ObjectOutputStream.
 */
package com.iflytek.business.content.download;

import java.io.Serializable;
import java.util.List;

public class DownloadCatalogInfo implements Serializable {
    private List<DownloadChapterInfo> lists;
    private int totalSize;
    private int feeChapter;

    public int getFeeChapter() {
        return feeChapter;
    }

    public List<DownloadChapterInfo> getLists() {
        return lists;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setFeeChapter(int feeChapter) {
        this.feeChapter = feeChapter;
    }

    public void setLists(List<DownloadChapterInfo> lists) {
        this.lists = lists;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }
}
