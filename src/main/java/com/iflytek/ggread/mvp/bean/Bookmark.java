/*
 * Plain public-field bookmark record whose toString prefixes a Gson JSON dump of its fields with
 * "Bookmark".
 */
package com.iflytek.ggread.mvp.bean;

import com.google.gson.Gson;

public class Bookmark {
	public String bookmarkID;
	public int chapterIndex;
	public String chapterName;
	public int position;
	public  String bookmarkTime;
	public int totalCount;
	
	public String toString(){
		return "Bookmark"+new Gson().toJson(this);
	}
}
