package com.iflytek.business.content.readtext;

public class ChapterElement {
	public String src; // 内容字符串
	public int type; // 元素类型 1表示文字，2表示图片，3表示中断
	public static final int ITEM_TYPE_TEXT = 1; // 文字
	public static final int ITEM_TYPE_IMAGE = 2;  // 图片
	public static final int ITEM_TYPE_BREAK = 3;  // 中断
	/**
	 * Only text elements carry a length; images and breaks keep zero, so summing len gives the
	 * character count of the text items.
	 */
	public int len; // 文字时为字符长度，图片和中断时为0
	
}
