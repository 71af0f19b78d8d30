/*
 * Turns a JSON book description into a Book through a lazily created singleton; when any expected
 * key is missing or has the wrong type, it returns null rather than a partly filled Book.
 */
package com.iflytek.business.content;

import org.json.JSONException;
import org.json.JSONObject;

public class BookAnalyser
{
    protected final static int MSG_ON_UPDATE_IMG = 0x10000;
    private static BookAnalyser mInstance = null;
    
    public static BookAnalyser getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new BookAnalyser();
            
        }
        
        return mInstance;
    }
    
    private BookAnalyser()
    {
    	
    }
    
    public Book getBook(String jsonString)
    {
        Book book = new Book();
        
        try
        {
            // A null or malformed string throws here and ends as null through the Exception catch.
            JSONObject jsonObject = new JSONObject(jsonString);
            book.setId(jsonObject.getString("bookID"));
            book.setName(jsonObject.getString("bookName"));
            book.setAuthor(jsonObject.getString("actor"));
            book.setScore(jsonObject.getInt("score"));
            book.setScoresNumber(jsonObject.getInt("scoreCount"));
            book.setCoverUrl(jsonObject.getString("bigCoverLogo"));
            // These two values are read but not stored, yet because getString and getInt throw on
            // an absent key, a response without them still yields null.
            jsonObject.getString("currentChapterID");
            jsonObject.getInt("currentChapterSort");
            
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            book = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            book = null;
        }
        
        return book;
    }
    
}
