/*
 * Holds the words of one sentence together with their concatenated text, which is built when
 * setWords is called.
 */
package com.iflytek.business.content.readtext;

import java.io.Serializable;
import java.util.List;

public class Sentence implements Serializable{

    private List<ReadTextWord> words;

    private String content = "";

    /**
     * 获取句子的文字
     */
    public String getContent() {
        return content;
    }

    /**
     * 获取句子组成的文字
     */
    public List<ReadTextWord> getWords() {
        return words;
    }

    public void setWords(List<ReadTextWord> words) {
        this.words = words;

        // Appends each word's text in list order; for example, 他, 来, 。 give "他来。".
        for (ReadTextWord word : words) {
            content += word.text;
        }
    }
}
