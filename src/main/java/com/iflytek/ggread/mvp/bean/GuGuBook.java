/*
 * A persisted book record: it extends LitePal's DataSupport, carries download, reading-progress
 * and update fields, and can print itself as Gson JSON or as a hand-built XML document. Its
 * itemType field is a bit mask over the four ITEMTYPE flags. setItemType ORs flags in,
 * reSetItemType overwrites the mask, and cancelItemType clears flags selectively. Two records are
 * equal when their contentIDs match. Every field starts non-null, so toXml on a fresh record
 * prints no null.
 */
package com.iflytek.ggread.mvp.bean;

import com.google.gson.Gson;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

public class GuGuBook extends DataSupport implements Serializable {

    /**
     * Distinct powers of two (1, 2, 4, 8), so any mix fits in itemType; for example
     * DOWNLOAD|FAVORITE is 5.
     */
    public static final int ITEMTYPE_DOWNLOAD = 0x1;
    public static final int ITEMTYPE_SYSTEMBOOKMARK = 0x2;
    public static final int ITEMTYPE_FAVORITE = 0x4;
    public static final int ITEMTYPE_UPDATE = 0x8;

    /**
     * bookSource starts at 0, which matches SOURCE_GUGU until setBookSource changes it.
     */
    public static final int SOURCE_GUGU = 0;
    public static final int SOURCE_MIGU = 1;

    private int id;
    /**
     * String fields start as empty strings, so toXml prints empty elements rather than the text
     * null; a setter given null brings null back.
     */
    private String contentURL = "";
    private String coverURL = "";
    private String fileName = "";
    private String contentID = "";
    private String contentName = "";
    private int contentType = 0;
    /**
     * Starts at 0, with no flag set.
     */
    private int itemType = 0;
    // itemType 为位标志组合：
    // |= 0x1 -> ITEMTYPE_DOWNLOAD
    // |= 0x2 -> ITEMTYPE_SYSTEMBOOKMARK
    // |= 0x4 -> ITEMTYPE_FAVORITE
    // |= 0x8 -> ITEMTYPE_UPDATE
    private String contentDescription = "";
    private String chapterName = "";
    private String writerID = "";
    private String writerName = "";
    private String writerDescription = "";
    /**
     * Starts at 0x3, which toXml writes as the decimal 3.
     */
    private int downloadState = 0x3;
    /**
     * Lengths are long, so values past Integer.MAX_VALUE fit.
     */
    private long contentTotalLen = 0;
    private long contentCurrentLen = 0;
    private String transactionID = "";
    private String downloadTime = "";
    /**
     * toXml writes this under the tag bookmarkpos, not under its field name.
     */
    private int bookmarkOffset = 0;

    /**
     * Defaults to true; setFinish and setIsFinish both write this field, and isFinish and
     * getIsFinish both read it.
     */
    private boolean finish = true;// 是否完本
    private boolean serial;// 是否连载
    private boolean toShowUpdateStauts;// 是否显示已更新到...字样
    /**
     * Defaults to true; setOrdered and setIsOrdered are interchangeable setters for it.
     */
    private boolean ordered = true;// 是否已订阅

    private int feeChapterIndex;// 第一个收费章节的索引
    private int latestChapterIndex;
    private String latestChapterName = "";
    private String latestUpdateInfo = "";

    private int chapterIndex;// 当前阅读到的章节
    private int chapterListSize;

    private boolean readToFinalPage = false;
    private boolean listenLastTime;
    private int bookSource;

    /**
     * Only ITEMTYPE_FAVORITE or ITEMTYPE_UPDATE can be cleared here, and the argument must be
     * exactly one of them. Any other value, including a combined mask such as 12, falls to default
     * and leaves itemType unchanged. The kept mask is rebuilt from the other three known flags, so
     * bits outside 1, 2, 4 and 8 are dropped. Example: itemType 15 with FAVORITE cancelled becomes
     * 1|2|8 = 11; itemType 5 with UPDATE cancelled stays 5.
     */
    public void cancelItemType(int type) {
        int newType;
        switch (type) {
            case ITEMTYPE_FAVORITE:
                // Seeds the result with the DOWNLOAD bit, then ORs back the other kept flags.
                newType = ((itemType & ITEMTYPE_DOWNLOAD) != 0) ? ITEMTYPE_DOWNLOAD : 0;
                if ((itemType & ITEMTYPE_SYSTEMBOOKMARK) != 0) {
                    newType |= ITEMTYPE_SYSTEMBOOKMARK;
                }
                if ((itemType & ITEMTYPE_UPDATE) != 0) {
                    newType |= ITEMTYPE_UPDATE;
                }
                break;
            case ITEMTYPE_UPDATE:
                newType = ((itemType & ITEMTYPE_DOWNLOAD) != 0) ? ITEMTYPE_DOWNLOAD : 0;
                if ((itemType & ITEMTYPE_SYSTEMBOOKMARK) != 0) {
                    newType |= ITEMTYPE_SYSTEMBOOKMARK;
                }
                if ((itemType & ITEMTYPE_FAVORITE) != 0) {
                    newType |= ITEMTYPE_FAVORITE;
                }
                break;
            default:
                newType = itemType;
                break;
        }
        itemType = newType;
    }

    /**
     * Equality rests on contentID alone, and a null contentID never matches. Non-GuGuBook
     * arguments, null included, fall to identity and so compare unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof GuGuBook) {
            GuGuBook book = (GuGuBook) o;
            return contentID != null && contentID.equals(book.contentID);
        }
        return super.equals(o);
    }

    public int getBookSource() {
        return bookSource;
    }

    public int getBookmarkOffset() {
        return bookmarkOffset;
    }

    public int getChapterIndex() {
        return chapterIndex;

    }

    public int getChapterListSize() {
        return chapterListSize;
    }

    public String getChapterName() {
        return chapterName;
    }

    public long getContentCurrentLen() {
        return contentCurrentLen;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public String getContentID() {
        return contentID;
    }

    public String getContentName() {
        return contentName;
    }

    public long getContentTotalLen() {
        return contentTotalLen;
    }

    public int getContentType() {
        return contentType;
    }

    public String getContentURL() {
        return contentURL;
    }

    public String getCoverURL() {
        return coverURL;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public String getDownloadTime() {
        return downloadTime;
    }

    public int getFeeChapterIndex() {
        return feeChapterIndex;
    }

    public String getFileName() {
        return fileName;
    }

    public int getId() {
        return id;
    }

    public boolean getIsFinish() {
        return isFinish();
    }

    public int getItemType() {
        return itemType;
    }

    public int getLatestChapterIndex() {
        return latestChapterIndex;
    }

    public String getLatestChapterName() {
        return latestChapterName;
    }

    public String getLatestUpdateInfo() {
        return latestUpdateInfo;
    }

    /**
     * Public field declared among the getters, so it can be set directly or through
     * setNextReadTime; toXml leaves it out, as it does id.
     */
    public long nextReadTime;

    public long getNextReadTime() {
        return nextReadTime;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public String getWriterDescription() {
        return writerDescription;
    }

    public String getWriterID() {
        return writerID;
    }

    public String getWriterName() {
        return writerName;
    }

    public boolean isFinish() {
        return finish;
    }

    public boolean isListenLastTime() {
        return listenLastTime;
    }

    public boolean isOrdered() {
        return ordered;
    }

    public boolean isReadToFinalPage() {
        return readToFinalPage;
    }

    public boolean isSerial() {
        return serial;
    }

    public boolean isToShowUpdateStauts() {
        return toShowUpdateStauts;
    }

    /**
     * Replaces the whole mask, unlike setItemType, which only adds bits. Example: with itemType 1,
     * reSetItemType(4) leaves 4 while setItemType(4) gives 5.
     */
    public void reSetItemType(int type) {
        itemType = type;
    }

    public void setBookSource(int bookSource) {
        this.bookSource = bookSource;
    }

    public void setBookmarkOffset(int offset) {
        this.bookmarkOffset = offset;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public void setChapterListSize(int listSize) {
        this.chapterListSize = listSize;
    }

    public void setChapterName(String name) {
        this.chapterName = name;
    }

    public void setContentCurrentLen(long currentLen) {
        this.contentCurrentLen = currentLen;
    }

    public void setContentDescription(String description) {
        this.contentDescription = description;
    }

    public void setContentID(String contentID) {
        this.contentID = contentID;
    }

    public void setContentName(String contentName) {
        this.contentName = contentName;
    }

    public void setContentTotalLen(long totalLen) {
        this.contentTotalLen = totalLen;
    }

    public void setContentType(int type) {
        this.contentType = type;
    }

    public void setContentURL(String url) {
        contentURL = url;
    }

    public void setCoverURL(String url) {
        coverURL = url;
    }

    public void setDownloadState(int state) {
        this.downloadState = state;
    }

    public void setDownloadTime(String time) {
        this.downloadTime = time;
    }

    public void setFeeChapterIndex(int feeChapterIndex) {
        this.feeChapterIndex = feeChapterIndex;
    }

    public void setFileName(String name) {
        fileName = name;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public void setId(int i) {
        this.id = i;
    }

    public void setIsFinish(boolean isFinish) {
        this.finish = isFinish;
    }

    public void setIsOrdered(boolean ordered) {
        this.ordered = ordered;
    }

    /**
     * ORs the given bits into itemType and never clears any, so repeating a flag changes nothing;
     * clearing needs cancelItemType or reSetItemType.
     */
    public void setItemType(int type) {
        int bookmarktype = type;
        itemType |= bookmarktype;
    }

    public void setLatestChapterIndex(int latestChapterIndex) {
        this.latestChapterIndex = latestChapterIndex;
    }

    public void setLatestChapterName(String latestChapterName) {
        this.latestChapterName = latestChapterName;
    }

    public void setLatestUpdateInfo(String latestUpdateInfo) {
        this.latestUpdateInfo = latestUpdateInfo;
    }

    public void setListenLastTime(boolean listenLastTime) {
        this.listenLastTime = listenLastTime;
    }

    public void setNextReadTime(long nextReadTime) {
        this.nextReadTime = nextReadTime;
    }

    public void setOrdered(boolean ordered) {
        this.ordered = ordered;
    }

    public void setReadToFinalPage(boolean readToFinalPage) {
        this.readToFinalPage = readToFinalPage;
    }

    public void setSerial(boolean serial) {
        this.serial = serial;
    }

    public void setToShowUpdateStauts(boolean toShowUpdateStauts) {
        this.toShowUpdateStauts = toShowUpdateStauts;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public void setWriterDescription(String writerDescription) {
        this.writerDescription = writerDescription;
    }

    public void setWriterID(String writerID) {
        this.writerID = writerID;
    }

    public void setWriterName(String writerName) {
        this.writerName = writerName;
    }

    /**
     * Gson JSON of the instance; unlike toXml, this includes id and nextReadTime.
     */
    public String toString() {
        return new Gson().toJson(this);
    }

    /**
     * Builds the XML by concatenation in a fixed element order under a DownloadItemInfo root. Ints
     * and longs print in decimal, booleans as true or false, and each String field's value is
     * inserted as it stands.
     */
    public String toXml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<DownloadItemInfo>");
        sb.append("<contentURL>").append(contentURL).append("</contentURL>");
        sb.append("<coverURL>").append(coverURL).append("</coverURL>");
        sb.append("<fileName>").append(fileName).append("</fileName>");
        sb.append("<contentID>").append(contentID).append("</contentID>");
        sb.append("<contentName>").append(contentName).append("</contentName>");
        sb.append("<contentType>").append(contentType).append("</contentType>");
        sb.append("<itemType>").append(itemType).append("</itemType>");
        sb.append("<contentDescription>").append(contentDescription).append("</contentDescription>");
        sb.append("<chapterIndex>").append(chapterIndex).append("</chapterIndex>");
        sb.append("<chapterName>").append(chapterName).append("</chapterName>");
        sb.append("<chapterListSize>").append(chapterListSize).append("</chapterListSize>");

        sb.append("<writerID>").append(writerID).append("</writerID>");
        sb.append("<writerName>").append(writerName).append("</writerName>");
        sb.append("<writerDescription>").append(writerDescription).append("</writerDescription>");
        sb.append("<downloadState>").append(downloadState).append("</downloadState>");
        sb.append("<contentTotalLen>").append(contentTotalLen).append("</contentTotalLen>");
        sb.append("<contentCurrentLen>").append(contentCurrentLen).append("</contentCurrentLen>");
        sb.append("<transactionID>").append(transactionID).append("</transactionID>");
        sb.append("<downloadTime>").append(downloadTime).append("</downloadTime>");
        sb.append("<bookmarkpos>").append(bookmarkOffset).append("</bookmarkpos>");

        sb.append("<feeChapterIndex>").append(feeChapterIndex).append("</feeChapterIndex>");
        // Boolean fields take an is prefix in their tag names, so serial becomes isSerial and
        // finish becomes isFinish.
        sb.append("<isSerial>").append(serial).append("</isSerial>");
        sb.append("<isToShowUpdateStauts>").append(toShowUpdateStauts).append("</isToShowUpdateStauts>");
        sb.append("<isFinish>").append(finish).append("</isFinish>");
        sb.append("<isReadToFinalPage>").append(readToFinalPage).append("</isReadToFinalPage>");
        sb.append("<isOrdered>").append(ordered).append("</isOrdered>");
        sb.append("<latestChapterIndex>").append(latestChapterIndex).append("</latestChapterIndex>");
        sb.append("<latestChapterName>").append(latestChapterName).append("</latestChapterName>");
        sb.append("<latestUpdateInfo>").append(latestUpdateInfo).append("</latestUpdateInfo>");
        sb.append("<isListenLastTime>").append(listenLastTime).append("</isListenLastTime>");
        sb.append("<bookSource>").append(bookSource).append("</bookSource>");
        sb.append("</DownloadItemInfo>");
        return sb.toString();
    }
}
