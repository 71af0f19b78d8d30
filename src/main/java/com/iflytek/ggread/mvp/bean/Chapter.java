/*
 * Holds one chapter's identity, flags, raw content string and laid-out pages. It derives a flat
 * line list, a blank test and a character total from those pages. Two chapters count as equal when
 * their index matches.
 */
package com.iflytek.ggread.mvp.bean;

import com.google.gson.Gson;
import com.iflytek.business.content.readtext.ReadTextLine;
import com.iflytek.business.content.readtext.ReadTextPage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class Chapter implements Serializable {

    private String bookId;
    private String id;
    private int index;
    private boolean isFree;
    private boolean isOrder;

    private String name;

    /**
     * Starts as an empty Vector, but setPages accepts null, and isBlank treats null as blank.
     */
    private Vector<ReadTextPage> pages = new Vector<>();

    private String content;

    /**
     * Chapters sharing an index are equal even when their bookId or id differ; otherwise the
     * fallback identity check cannot match, so the result is false.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Chapter) {
            if (((Chapter) o).index == index) {
                return true;
            }
        }

        return super.equals(o);
    }

    /**
     * Returns a fresh list in page order, skipping null pages and pages whose line list is null; a
     * chapter with no pages yields an empty list.
     */
    public List<ReadTextLine> getAllLines() {
        List<ReadTextLine> lines = new ArrayList<>();

        for (ReadTextPage page : getPages()) {
            if (page != null && page.getLines() != null) {
                lines.addAll(page.getLines());
            }
        }

        return lines;
    }

    public String getBookId() {
        return bookId;
    }

    public String getContent() {
        return content;
    }

    public String getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public Vector<ReadTextPage> getPages() {
        return pages;
    }

    /**
     * Example: one page whose isEmptyPage is true counts as blank, but two such pages do not,
     * because emptiness is checked only in the single-page case.
     */
    public boolean isBlank() {
        return pages == null || pages.isEmpty() || (pages.size() == 1 && pages.get(0).isEmptyPage());
    }

    public boolean isFree() {
        return isFree;
    }

    public boolean isOrder() {
        return isOrder;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFree(boolean free) {
        isFree = free;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder(boolean order) {
        isOrder = order;
    }

    public void setPages(Vector<ReadTextPage> pages) {
        this.pages = pages;
    }

    /**
     * Gson serialises every non-transient field, pages included, so this string grows with the
     * laid-out text.
     */
    @Override
    public String toString() {
        return "Chapter" + new Gson().toJson(this);
    }

    /**
     * Adds up each page's own count in page order; with no pages it returns 0.
     */
    public int totalTextCount() {
        int count = 0;
        for (ReadTextPage page : pages) {
            count += page.totalTextCount();
        }
        return count;
    }
}
