package com.iflytek.business.content;

/**
 * Book summary parsed by BookAnalyser from the store's book JSON and cached by BookManager for
 * the book pages.
 */
public class Book
{
    /**
     * Only feeChapterIndex can be read back from this class; the other fields are set through the
     * setters and have no getters here.
     */
    private String id;
    private String name;
    private String author;
    /**
     * Score and the number of scores are whole numbers, so a value never set stays 0.
     */
    private int score;
    private int scoresNumber;
    private String coverUrl;
    /** 免费章节数，作为收费起始章节序号 */
    private String feeChapterIndex;
    
    public String getFeeChapterIndex()
    {
        return feeChapterIndex;
    }
    
    public void setId(String id)
    {
        this.id = id;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public void setAuthor(String author)
    {
        this.author = author;
    }
    
    public void setScore(int score)
    {
        this.score = score;
    }
    
    public void setScoresNumber(int scoresNumber)
    {
        this.scoresNumber = scoresNumber;
    }
    
    public void setCoverUrl(String coverUrl)
    {
        this.coverUrl = coverUrl;
    }
}
