/*
 * One page of laid-out lines, with its position in the page list and its chapter. PageSplitor
 * numbers word offsets upward from 1. Those offsets let the page report its first and last word
 * and test whether a given word falls on it.
 */
package com.iflytek.business.content.readtext;

import java.io.Serializable;
import java.util.Vector;

public class ReadTextPage implements Serializable{
	
	public ReadTextPage (int index, int chapterIndex, Vector<ReadTextLine> lines) {
		this.index = index;
		this.chapterIndex = chapterIndex;
		// Stores the given Vector itself, so later changes to that list show up on the page.
		this.lines = lines;
		
	}
	
	private int index; // 当前页在vector<ReadTextPage>里面的索引。
	private int chapterIndex; // 当前页所在章节的索引
	private Vector<ReadTextLine> lines = new Vector <ReadTextLine>(); // 当前页内的行。
	/**
	 * Transient, so serialization skips the cached view.
	 */
	public transient android.view.View mView; // 阅读分页适配器缓存的页面视图

	public int getChapterIndex() {
		return chapterIndex;
	}
	
	public int getIndex() {
		return index;
	}

	public Vector<ReadTextLine> getLines() {
		return lines;
	}
	
	public boolean isEmptyPage () {
		return lines == null || lines.isEmpty();
	}
	

	
	/**
	 * 获取当前页的 ReadTextWord 个数
	 */
	public int totalTextCount() {
		int num = 0;
		if(null != lines){
			for(ReadTextLine line : lines){
				num = num + line.getCount();
			}
		}
		return num;
	}

	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setLines(Vector<ReadTextLine> lines) {
		this.lines = lines;
	}
	
	/**
	 * Blank lines are skipped; a page with no words returns 0 from both methods, so it contains no
	 * word numbered from 1.
	 */
	public int firstWordOffset(){
		for(ReadTextLine temp : lines){
			if(temp.isBlank()){
				continue;
			}
			return temp.mTextWords.get(0).offset;
		}
		return 0;
	}
	
	public int lastWordOffset(){
		for(int i=lines.size()-1;i>= 0;i--){
			ReadTextLine temp = lines.get(i);
			if(temp.isBlank()){
				continue;
			}
			return temp.mTextWords.get(temp.mTextWords.size()-1).offset;
		}
		return 0;
	}
	
	public boolean containsWord(ReadTextWord word){
		if(word.offset >=firstWordOffset() && word.offset <=lastWordOffset()){
			return true;
		}
		return false;
	}

	@Override
	public boolean equals(Object o) {
		// Equality looks only at index and chapterIndex, never at the lines.
		if (o instanceof ReadTextPage){
			ReadTextPage pTemp = (ReadTextPage) o;
			return pTemp.index == index && pTemp.chapterIndex == chapterIndex;
		}
		return super.equals(o);
	}
	
	

	
}
