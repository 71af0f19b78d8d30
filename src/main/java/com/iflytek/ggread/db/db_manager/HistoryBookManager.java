/*
 * Keeps the reading history through LitePal: a lazily created single instance lists, saves,
 * deletes and looks up GuGuBook records. Existence and deletion rely on each object's own saved
 * state rather than a database query.
 */
package com.iflytek.ggread.db.db_manager;

import com.iflytek.ggread.mvp.bean.GuGuBook;

import java.util.Collections;
import java.util.List;

import org.litepal.crud.DataSupport;

public class HistoryBookManager {
	private static HistoryBookManager historyBookManager;
	
	public static HistoryBookManager getIntance(){
		if(historyBookManager == null)
			historyBookManager = new HistoryBookManager();
		return historyBookManager;
	}
	
	/**
	 * 获取历史阅读书籍列表
	 * @return
	 */
	public List<GuGuBook> getHistoryBooks(){
		List<GuGuBook> bookList = DataSupport.findAll(GuGuBook.class);
		// Reverses whatever order findAll returns before handing the list back.
		Collections.reverse(bookList);
		return bookList;
	}
	
	/**
	 * 查询历史是否存在
	 * @param book
	 * @return
	 */
	public boolean gueryBookIsExist(GuGuBook book) {
		// Checks only the object's saved flag, so an unsaved copy of a stored book reports false.
		if(book != null && book.isSaved()){
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * 保存历史阅读的书籍
	 * @param book
	 */
	public boolean saveHistoryBook(GuGuBook book) {
		if(book != null){
			// LitePal's save inserts a new record or updates an already saved one.
			return book.save();
		}
		return false;
	}
	
	/**
	 * 删除一本书
	 * @param delBook
	 */
	public void deleteBook(GuGuBook delBook) {
		if(delBook != null && delBook.isSaved()){
			delBook.delete();
		}
	}

	public GuGuBook getBookById(String mContentID) {
		List<GuGuBook> bookList = DataSupport.where("contentID = ?", mContentID).limit(1).find(GuGuBook.class);
		// Returns null when no book has the given content ID.
		return bookList != null && bookList.size() >= 1 ? bookList.get(0) : null;
	}

}
