/*
 * One laid-out line holding its text, its type (text or paragraph break), its page and position,
 * and the word entries whose coordinates PageSplitor fills in.
 */
package com.iflytek.business.content.readtext;

import java.io.Serializable;
import java.util.Vector;

public class ReadTextLine implements Serializable{
	public String text; // 行
	public int type = ReadTextDefine.TEXT_LINE_TEXT; // 类型(文字，空白)
	public int index; // 行序号
	public int x, y; // 行左下角坐标
	public int indent; 
	public int lineSpace; 	
	public int pageIndex; 
	public boolean mForceBreak;
	public Vector<ReadTextWord> mTextWords;
	public int chapterIndex;
	
	public String getText() {
		return text;
	}
	
	/**
	 * Appends a copy of the pending word with its list position as index, then resets the caller's
	 * accumulator so it can collect the next character.
	 */
	public void addTextWord(ReadTextWord word) {
		if(mTextWords == null){
			mTextWords = new Vector<ReadTextWord>();
		}
		if(word != null){
			ReadTextWord temp = new ReadTextWord(word);
			mTextWords.add(temp);
			temp.index = mTextWords.indexOf(temp);//设置index
			word.reset();
		}
	}
	
	/**
	 * 获取当前行 ReadTextWord 个数  不是字数
	 */
	public int getCount() {
		if(mTextWords != null){
			return mTextWords.size();
		}
		return 0;
	}
	
	public boolean isBlank(){
		return mTextWords == null || mTextWords.isEmpty();
	}
}
