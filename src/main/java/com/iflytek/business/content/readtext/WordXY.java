/*
 * Stores a word's position as three indexes: its line, its index within that line, and its page.
 * These are the same coordinates ReadTextWord keeps in lineIndex, index and pageIndex. The setters
 * allow an instance to be moved to another position.
 */
package com.iflytek.business.content.readtext;

import java.io.Serializable;

public class WordXY implements Serializable {

    private int wordLine;//line
    private int wordIndex;//index
    private int pageIndex;

    /**
     * The arguments are in the order line, index within the line, then page.
     */
    public WordXY(final int wordLine,final int wordIndex,final int pageIndex){
        this.wordLine = wordLine;
        this.wordIndex = wordIndex;
        this.pageIndex = pageIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getWordIndex() {
        return wordIndex;
    }

    public int getWordLine() {
        return wordLine;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setWordIndex(int wordIndex) {
        this.wordIndex = wordIndex;
    }

    public void setWordLine(int wordLine) {
        this.wordLine = wordLine;
    }
}
