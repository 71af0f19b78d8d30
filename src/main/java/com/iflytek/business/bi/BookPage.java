/*
 * Keeps one shared record of the current page name and the page before it, so that page switches
 * can be detected.
 */
package com.iflytek.business.bi;

public class BookPage {

    private String prePage;
    private String currPage;

    private static BookPage instance;

    public static BookPage getInstance() {
        if (instance == null) {
            instance = new BookPage();
        }
        return instance;
    }

    private BookPage() {
    }

    public String getCurrPage() {
        return currPage;
    }

    public String getPrePage() {
        return prePage;
    }
    
    public void init() {
        prePage = null;
        currPage = null;
    }

    /**
     * Returns true only for a non-null name that differs from the current one, and the old current
     * page becomes the previous page; for example, shelf then store gives prePage=shelf and
     * currPage=store, while store again returns false and leaves both fields unchanged.
     */
    public boolean onChange(String newPage) {
        boolean result = false;
        if (newPage != null && !newPage.equals(currPage)) {
            prePage = currPage;
            currPage = newPage;
            result = true;
        }
        return result;
    }

    public void setCurrPage(String currPage) {
        this.currPage = currPage;
    }

    public void setPrePage(String prePage) {
        this.prePage = prePage;
    }

}
