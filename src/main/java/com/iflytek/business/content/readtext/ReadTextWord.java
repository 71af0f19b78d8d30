/*
 * Represents one laid-out character on a reading page: where it sits within its line and page, its
 * size and x/y position, its text, and its offset. The sentence helpers in ReadUtil use the index
 * fields as coordinates into a chapter's pages and lines, and use isSentenceEndWord to decide
 * where sentences stop. A copy constructor, reset and a layout setter let callers fill in or reuse
 * instances.
 */
package com.iflytek.business.content.readtext;

import com.google.gson.Gson;

import java.io.Serializable;

public class ReadTextWord implements Serializable{

    //当前字符在所属行的索引
    public int index;
    //当前字符所在行的索引
    public int lineIndex;
    //当前字符所在页的索引
    public int pageIndex;
    //文字的个数
    public int charCount;
    //文字间隔
    public int wordSpace;
    //当前文字的宽度
    public int width;
    //当前文字的高度
    public int height;
    //文字在页面的x位置
    public int x;
    //文字在页面的y位置
    public int y;
    //文字类型
    public int type;
    //当前文字的内容
    public String text;
    //当前字符所在offset
    public int offset;

    /* 句尾字符 */
    private static final char[] SENTENCE_CHAR = new char[] {'!','！','。','.','?','？','…'};

    /**
     * 该字符是否为每句的句尾文字
     */
    public boolean isSentenceEndWord(){
        // The result stays false unless a matching end mark is found.
        boolean isSentenceEndWord = false;
        //非空判断
        if (charCount != 1 || text == null || text.length() != 1) {
            return false;
        }
        //判断当前字符是不是句尾文字
        char word = text.charAt(0);
        // Scans the seven marks, both full-width and half-width, and stops at the first match.
        for (char letter :
                SENTENCE_CHAR) {
            if (letter == word) {
                isSentenceEndWord = true;
                break;
            }
        }

        return isSentenceEndWord;
    }

    public ReadTextWord() {
    }

    /**
     * Copies field by field. A null argument leaves every field at its default (zeros and null
     * text).
     */
    public ReadTextWord(ReadTextWord textWord) {
        if (textWord != null) {
            this.index = textWord.index;
            this.lineIndex = textWord.lineIndex;
            this.pageIndex = textWord.pageIndex;
            this.charCount = textWord.charCount;
            this.wordSpace = textWord.wordSpace;
            this.width = textWord.width;
            this.height = textWord.height;
            this.x = textWord.x;
            this.y = textWord.y;
            this.type = textWord.type;
            this.text = textWord.text;
            this.offset = textWord.offset;
        }
    }

    @Override
    public String toString() {
        // Gson serializes the instance fields. It skips the static SENTENCE_CHAR by default.
        return "ReadTextWord" + new Gson().toJson(this);
    }

    /**
     * Zeroes the layout fields and sets text to an empty string. offset is not touched here.
     */
    public void reset() {
        this.index = 0;
        this.lineIndex = 0;
        this.pageIndex = 0;
        this.charCount = 0;
        this.wordSpace = 0;
        this.width = 0;
        this.height = 0;
        this.x = 0;
        this.y = 0;
        this.type = 0;
        this.text = "";
    }

    /**
     * Marks this as a single character at position n in its line. charCount 1 is what
     * isSentenceEndWord requires. Position, text and page/line indexes are left unchanged.
     */
    public void setTextWord(int n, int charWidth, int charType) {
        this.charCount = 1;
        this.index = n;
        this.width = charWidth;
        this.type = charType;
    }
    
}
