/*
 * Mutable chapter record holding name, order, index, volume name and item and page totals as
 * public fields with matching getters and setters. It also holds download and order flags that are
 * reachable only through their accessors. Both flags start false, the same value as NOT_CACHED and
 * NOT_ORDER, and no setter checks or links any two values.
 */
package com.iflytek.business.content.item;

public class ObveLiaChapter {
	//章节名称
	public String chapterName;
	//章节排序	
	public int chapterOrder;
	//章节索引	
	public String chapterIndex;
	//卷名称
	public String volumeName;
	//总数量	
	public int totalCount;
	//总页数
	public int totalPage;
	//章节是否下载过
	public static final boolean NOT_CACHED = false;
	private boolean isDownload = false;
	public static final boolean NOT_ORDER = false;
	private boolean isOrder = false;

	public String getChapterIndex() {
		return chapterIndex;
	}

	public String getChapterName() {
		return chapterName;
	}

	public int getChapterOrder() {
		return chapterOrder;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public String getVolumeName() {
		return volumeName;
	}

	public boolean isDownload() {
		return isDownload;
	}

	public boolean isOrder() {
		return isOrder;
	}

	public void setChapterIndex(String chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public void setChapterOrder(int chapterOrder) {
		this.chapterOrder = chapterOrder;
	}

	public void setDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}

	public void setOrder(boolean isOrder) {
		this.isOrder = isOrder;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public void setVolumeName(String volumeName) {
		this.volumeName = volumeName;
	}
	
	
}
