/*
 * Breaks reader text into pages of lines and words and gives each word its screen position.
 * startLayout walks the text one character at a time and feeds each character into a single
 * pending ReadTextWord through addWordToLine. It closes a line at a newline, at the end of the
 * text or when the width fills, and addNewLine appends that line to the open page. When the page
 * height is reached, addNewLine hands the page to addPageData, which records it and computes word
 * x and line y. The page list, the open page's lines, the running height and the word offset
 * counter persist across startLayout calls on one instance.
 */
package com.iflytek.business.content.readtext;

import android.text.TextUtils;

import com.iflytek.business.common.serverinterface.SystemInfo;

import java.util.Vector;

public class PageSplitor {
	private static final String TAG = "PageSplitor";
	/**
	 * Null after a page is flushed and recreated by startLayout; each flushed page keeps this same
	 * Vector, so it is replaced, never cleared.
	 */
	private Vector<ReadTextLine> tmpLines; // 当前页的行
	/**
	 * Running height of the open page, returned by startLayout so a later call can resume from it.
	 */
	private int height = 0; // 当前累计高度
	public Vector<ReadTextPage> pages; // 所有页面
	/**
	 * Incremented before use, so the first word gets offset 1 and offsets rise through the whole
	 * text.
	 */
	private int offset = 0;

	public PageSplitor() {
		this.height = 0;
		this.pages = new Vector<ReadTextPage>();
		this.offset = 0;
		prepareLayout();
	}

	// 将新行加入默认的空txtLines中，当前如果是新段且能添加，则还需加入一个空行。
	// 当满行且超出预定高度且新加入一个新行时，清空txtLines，并重新累计高度
	private int addNewLine(String text, boolean bFillPage, ReadTextLine line,
			ReadTextWord word, int h, boolean bIsNewPara, boolean bContinue,
			int wordGap, int startIndex, int endIndex, int SPACE_HEIGHT,
			int FONT_HEIGHT, int height, boolean bJustify) {
		// h is the caller's running height, which already includes this line; the height parameter
		// is the usable page height and shadows the field.
		if (bIsNewPara) {
			// 换行，添加一个空白行
			line.indent = wordGap;
			// A paragraph gap goes only between lines already on the page, never at its top, and
			// only while the page still has room.
			if (tmpLines.size() > 0 && h <= height) { // 非页首行，且未超出页高
				ReadTextLine blankLine = new ReadTextLine();
				blankLine.type = ReadTextDefine.TEXT_LINE_BREAK;
				tmpLines.addElement(blankLine);
				h += SPACE_HEIGHT; // 添加空白后，累计高度
				this.height = h;
				// If the gap itself overflows, the page is closed with vertical justification and
				// h restarts at one line height on a fresh page.
				if (h > height) {
					addPageData(
							new ReadTextPage(pages.size(), 0, tmpLines), true);
					tmpLines = new Vector<ReadTextLine>();
					this.height = 0;
					h = FONT_HEIGHT + ReadTextDefine.VIEW_LINE_MARGIN;
				}
			}
		}
		// endIndex is exclusive, so a newline or an overflowing character is left off this line.
		line.text = text.substring(startIndex, endIndex);
		// Width breaks pass true so addPageData spreads the words to full width; lines ending a
		// paragraph or the text pass false.
		line.mForceBreak = bJustify;
		tmpLines.addElement(line);
		line.index = tmpLines.indexOf(line);
		// The pending word still holds the last character read; a width break may have emptied it,
		// in which case nothing is flushed.
		if (word.charCount > 0) {
			word.lineIndex = line.index;
			line.addTextWord(word);
		}
		h += FONT_HEIGHT + ReadTextDefine.VIEW_LINE_MARGIN;

		// Returns 1 at the end of the text or on a full page, else 0. A full page is flushed and
		// stretched vertically; at the end bFillPage also flushes a partial page, otherwise its
		// lines stay open for the next call.
		if (bContinue || h >= height) {
			if (h >= height || bFillPage) {
			 	addPageData(new ReadTextPage(pages.size(), 0, tmpLines), h >= height);
				tmpLines = null;
				this.height = 0;
			}
			return 1;
		}
		return 0;
	}

	// 将当前数据添加为一页，并清空当前数据，准备下一页排版。
	private void addPageData(ReadTextPage page, boolean bJustify) {
		// Later pages.indexOf lookups go through ReadTextPage.equals, which matches index and
		// chapter index.
		pages.addElement(page);
		
		// Stamps every line and word with the page number and every word with its line's position
		// on the page, replacing the lineIndex set during layout.
		for (ReadTextLine temp : page.getLines()){
			if(temp != null){
				temp.pageIndex = pages.indexOf(page);
				if(temp.mTextWords != null){
					for(ReadTextWord w : temp.mTextWords){
						if(w != null){
							w.pageIndex = temp.pageIndex; 
							w.lineIndex = page.getLines().indexOf(temp);
						}
					}
				}
			}
		}
		int FONT_HEIGHT = (int) ReadTextDefine.VIEW_FONT_HEIGHT
				+ ReadTextDefine.VIEW_LINE_MARGIN; // 包括行距的单行高度
		int SPACE_HEIGHT = (int) ReadTextDefine.VIEW_SPACE_HEIGHT;
		int X = ReadTextDefine.VIEW_POS_X + ReadTextDefine.VIEW_LEFT_MARGIN;
		int Y = ReadTextDefine.VIEW_POS_Y + ReadTextDefine.VIEW_TOP_MARGIN;
		int width = ReadTextDefine.VIEW_WIDTH - ReadTextDefine.VIEW_LEFT_MARGIN
				- ReadTextDefine.VIEW_RIGHT_MARGIN; // 正文显示宽度
		int height = ReadTextDefine.VIEW_HEIGHT
				- ReadTextDefine.VIEW_TOP_MARGIN
				- ReadTextDefine.VIEW_BOTTOM_MARGIN; // 正文显示高度

		// Both callers build the page from tmpLines, so this is the same list as page.getLines().
		int lineCount = tmpLines.size(); // 每页行数
		int spaceTotal = 0; // 行合计高度
		// spaceTotal is the summed height of all lines (0 for a one-line page); it is reduced as
		// each line is placed, leaving the height of the lines below.
		if (lineCount > 1) {
			for (int i = 0; i < lineCount; i++) {
				ReadTextLine line = tmpLines.elementAt(i);
				if (line.type == ReadTextDefine.TEXT_LINE_BREAK) {
					spaceTotal += SPACE_HEIGHT;
				} else {
					spaceTotal += FONT_HEIGHT;
				}
			}
		}
		int x = 0;
		int y = Y;
		int lineSpace = 0; // 行间距
		for (int i = 0; i < lineCount; i++) {
			ReadTextLine line = tmpLines.elementAt(i);
			if (line.text != null) {
				x = X + line.indent;
				if (line.mTextWords != null) {
					int wordCount = line.mTextWords.size();
					int wordX = x;
					int wordY = y;
					int wordSpace = 0;
					if (wordCount > 0) {
						// Each gap is the free width left divided by the gaps left, and the last
						// word is flush right; e.g. X 0, width 100, three words of 10: gap
						// (100-0-30)/2=35, words at 0 and 45, last at 100-10=90.
						if (line.mForceBreak) {
							int wordWidth = 0;
							if (wordCount > 1) {
								for (int j = 0; j < wordCount; j++) {
									ReadTextWord word = line.mTextWords.get(j);
									wordWidth += word.width;
								}
							}
							for (int j = 0; j < wordCount; j++) {
								ReadTextWord word = line.mTextWords.get(j);
								if (j == wordCount - 1) {
									word.x = X + width - word.width;
									word.y = wordY;
									break;
								}
								wordSpace = (int) ((X + width - wordX - wordWidth)
										/ (wordCount - j - 1) + 0.5);
								word.x = wordX;
								word.y = wordY;
								wordWidth -= word.width;
								wordX += word.width + wordSpace; // 下一个字X坐标
							}
						} else {
							for (int j = 0; j < wordCount; j++) {
								ReadTextWord word = line.mTextWords.get(j);
								word.x = wordX;
								word.y = wordY;
								wordX += word.width;
							}
						}
					} else { // 行内无字时
						line.x = wordX;
						line.y = wordY;
					}
				} else {
					line.x = x;
					line.y = y;
				}
			}
			// With vertical justification the free height is shared between lines so the last ends
			// at the bottom; e.g. Y 0, height 100, three lines of 20: spaceTotal 60, gap
			// (100-0-60)/2=20, lines at 0, 40 and 80.
			if (bJustify) {
				if (i == lineCount - 1) {
					if (line.type == ReadTextDefine.TEXT_LINE_BREAK) {
						y = Y + height - SPACE_HEIGHT;
						
					} else {
						y = Y + height - FONT_HEIGHT;
					}
				} else {
					lineSpace = (int) ((Y + height - y - spaceTotal)
							/ (lineCount - i - 1) + 0.5);
					if (line.type == ReadTextDefine.TEXT_LINE_BREAK) {
						spaceTotal -= SPACE_HEIGHT;
						y = y + lineSpace + SPACE_HEIGHT; // 下一行Y坐标
					} else {
						spaceTotal -= FONT_HEIGHT;
						y = y + lineSpace + FONT_HEIGHT; // 下一行Y坐标
					}
				}
			} else {
				// Otherwise lines stack with no extra gap: a break takes SPACE_HEIGHT, a text line
				// FONT_HEIGHT including line margin.
				if (line.type == ReadTextDefine.TEXT_LINE_BREAK) {
					spaceTotal -= SPACE_HEIGHT;
					y = y + SPACE_HEIGHT;
				} else {
					spaceTotal -= FONT_HEIGHT;
					y = y + FONT_HEIGHT;
				}
			}
		}
	}

	// 将一个字添加到行中，若行暂无此字的累计信息，则新加一个此字累计
	public void addWordToLine(ReadTextLine line, ReadTextWord word, char sChar,
			int index, int width, int charType) {
		// word is the caller's single pending accumulator; each call stamps it with the next
		// offset.
		if (word == null) {
			return;
		}
		this.offset++;
		word.offset = this.offset;
		switch (charType) {
		// A character always forms its own word: any pending word is copied onto the line and the
		// accumulator restarts with this character.
		case ReadTextDefine.TEXT_WORD_CHARACTER: // 普通字符
			if (word.charCount > 0) {
				line.addTextWord(word);
			}
			word.text = String.valueOf(sChar);
			word.setTextWord(index, width,
					ReadTextDefine.TEXT_WORD_CHARACTER);
			break;
		case ReadTextDefine.TEXT_WORD_NUMBER: // 数字
			// Consecutive digits merge into one word, growing its count, width and text; a pending
			// word of another type is flushed first.
			if (word.charCount > 0) {
				if (word.type != ReadTextDefine.TEXT_WORD_NUMBER) {
					line.addTextWord(word);
					word.text = String.valueOf(sChar);
					word.setTextWord(index, width,
							ReadTextDefine.TEXT_WORD_NUMBER);
				} else {
					word.charCount = word.charCount + 1;
					word.width = word.width + width;
					word.text = word.text+String.valueOf(sChar);
				}
			} else { // 空的LetterWord
				word.text = "";
				word.setTextWord(index, width,
						ReadTextDefine.TEXT_WORD_NUMBER);
			}
			break;
		case ReadTextDefine.TEXT_WORD_LETTER: // 字母
			// Letters merge the same way digits do.
			if (word.charCount > 0) {
				if (word.type != ReadTextDefine.TEXT_WORD_LETTER) {
					line.addTextWord(word);
					word.setTextWord(index, width,
							ReadTextDefine.TEXT_WORD_LETTER);
					word.text = String.valueOf(sChar);
				} else {
					word.charCount = word.charCount + 1;
					word.width = word.width + width;
					word.text = word.text+String.valueOf(sChar);
				}
			} else { // 空的LetterWord
				word.text = "";
				word.setTextWord(index, width,
						ReadTextDefine.TEXT_WORD_LETTER);
			}
			break;
		}
	}

	public void prepareLayout() {
		// The static flag is cleared before ReadTextDefine.init reads SystemInfo.readingConfigs,
		// so later splitters reuse the metrics until the flag is set true again.
		if (ReadTextDefine.INIT_LAYOUT_PARAM) {
			ReadTextDefine.INIT_LAYOUT_PARAM=false;
			ReadTextDefine.init(SystemInfo. readingConfigs);
		}
		
	}

	/**
	 * 起始排版
	 * 
	 * @param text
	 * @param startHeight
	 * @return 累计高度
	 */
	
	@SuppressWarnings("null")
	public int startLayout(String text, int startHeight, boolean justify) {
		// Empty or null text adds nothing and returns the height left by the previous call.
		if(TextUtils.isEmpty(text)){
			return height;
		}
		int textLen = text.length();
		// A caller continuing a partly filled page passes back the value an earlier call returned.
		height = startHeight;
		
		ReadTextWord word = new ReadTextWord(); // 字母累计
		int viewWidth = ReadTextDefine.VIEW_WIDTH - ReadTextDefine.VIEW_LEFT_MARGIN
				- ReadTextDefine.VIEW_RIGHT_MARGIN; // 正文显示宽度
		int fontHeight = (int) ReadTextDefine.VIEW_FONT_HEIGHT; // 文字显示高度
		int viewHeight = ReadTextDefine.VIEW_HEIGHT - ReadTextDefine.VIEW_TOP_MARGIN
				- ReadTextDefine.VIEW_BOTTOM_MARGIN; // 正文显示高度
		int lineHeight = fontHeight + ReadTextDefine.VIEW_LINE_MARGIN; // 包括行距的单行高度
		int spaceHeight = (int) ReadTextDefine.VIEW_SPACE_HEIGHT;
		// The indent is two CJK character widths, and a paragraph's first line starts at this
		// width.
		int indent = (int) ReadTextDefine.CHINESE_WIDTH * 2; // 段首缩进宽度
		int lineStart = 0; // 当前行在text中的起始位置
		int index = 0; // 当前字符位置
		boolean bEnd = false;// 是否已排到文本末尾
		boolean bIsNewpara = true;// 当前是否为新段落。
		ReadTextLine line = null;
		int lineWidth = indent; // 每行所占宽度,第一行包括缩进

		layout: while (true) {
			// Control returns here only after a result of 1, to give the next page a fresh line
			// list.
			if (tmpLines == null) { // 上一页已完成，准备新页的行
				tmpLines = new Vector<ReadTextLine>();
			}
			if (line == null) {
				line = new ReadTextLine();
			}
			if (tmpLines != null && line != null) {
				while (true) {
					if (index < textLen) {
						char sCurChar = text.charAt(index);
						int result;

						// 若当前字为段落符，开始新的一段
						if (sCurChar == '\n') {

							height += lineHeight;

							// bEnd marks this as the last line, so addNewLine returns 1 and may
							// flush the page.
							if (index == textLen - 1) {// 强制换行且换段，即将结束时,后续将不会在有数据,则可直接添加行
								bEnd = true;
							} else {
								bEnd = false;
							}
							result = addNewLine(text, justify, line, word, height,
									bIsNewpara, bEnd, indent, lineStart, index, spaceHeight, fontHeight,
									viewHeight, false);
							lineStart = index + 1;
							if (bEnd) {
								lineWidth = 0;
								bIsNewpara = true;
							} else {
								lineWidth = indent; // 缩进字符
								bIsNewpara = true; // 新段标志标志
							}
						} else { // 当前非换段
							// Every branch below passes TEXT_WORD_CHARACTER, so each character
							// becomes its own word; a carriage return is not added as a word but
							// still adds its width.
							int charWidth = ReadTextDefine.getTextWidth(String.valueOf(sCurChar)); // 字符显示宽度
							// 汉字控制
							if ((int) sCurChar > 127) {
								addWordToLine(line, word, sCurChar, index - lineStart, charWidth,
										ReadTextDefine.TEXT_WORD_CHARACTER);
							} else if (sCurChar != '\r') {
								if (sCurChar >= 'A' && sCurChar <= 'Z') {
									addWordToLine(line, word, sCurChar, index
											- lineStart, charWidth,
											ReadTextDefine.TEXT_WORD_CHARACTER);
									
								} else if (sCurChar >= 'a' && sCurChar <= 'z') {
									addWordToLine(line, word, sCurChar, index
											- lineStart, charWidth,
											ReadTextDefine.TEXT_WORD_CHARACTER);
									
								}  else if (sCurChar >= '0' && sCurChar <= '9') {
									addWordToLine(line, word, sCurChar, index
											- lineStart, charWidth,
											ReadTextDefine.TEXT_WORD_CHARACTER);
								}else{
									addWordToLine(line, word, sCurChar, index
											- lineStart, charWidth,
											ReadTextDefine.TEXT_WORD_CHARACTER);
								}
							}
							// 行满
							lineWidth += charWidth;
							if (lineWidth >= viewWidth) {
								height += lineHeight;
								// If the previous character is an opening bracket or quote, it
								// moves down too: index steps back to it and its word, already
								// flushed onto the line, is removed.
								if (index > lineStart && !ReadTextDefine.canAtEnd(text.charAt(index - 1))) {
									// 不能出现在行尾的字符移到下一行
									index--;
									sCurChar = text.charAt(index);
									charWidth = ReadTextDefine.getTextWidth(String.valueOf(sCurChar));
									word.text = String.valueOf(sCurChar);
									if(line.mTextWords != null && line.mTextWords.size() > 0){
										line.mTextWords.remove(line.mTextWords.size()-1);
									}
								} else if (!ReadTextDefine.canAtBegin(sCurChar)) {
								}
								// Takes the moved character out of the pending word so addNewLine
								// leaves it off this line; a count of 1 drops to 0 and nothing is
								// flushed.
								word.charCount=word.charCount-1;
								word.width =word.width-charWidth;
								result = addNewLine(text, justify, line, word, height,
										bIsNewpara, bEnd, indent, lineStart,
										index, spaceHeight, fontHeight, viewHeight, true);
								int nextIndex;
								// At the last character nextIndex steps back one, so the index++
								// below rereads it and it ends the text on the new line; otherwise
								// the pending word becomes the new line's first character at index
								// 0.
								if (index == textLen - 1) {
									nextIndex = index - 1;
								} else {
									word.charCount = 1;
									word.width = charWidth;
									word.index = 0;
									nextIndex = index;
								}
								lineWidth = charWidth;
								lineStart = index;
								bIsNewpara = false; // 先前被分为两半的段落将不被添加行距
								index = nextIndex;
							} else if (index == textLen - 1) {
								height += lineHeight;
								result = addNewLine(text, justify, line, word,
										height, bIsNewpara, true, indent, lineStart,
										index + 1, spaceHeight, fontHeight, viewHeight, false);
								lineWidth = 0;
								bEnd = true;
							} else {
								result = -1; // 未满行，继续取字符
							}
						}
						// -1 means the line is still open, 0 means a line closed on an unfinished
						// page, and 1 means the text ended or the page was flushed.
						if (result == -1) {
							index++;
							continue;
						}
						line = new ReadTextLine(); // 开始新的一行
						if (result != 1) {
							index++;
							continue;
						}
						index++;
					}
					// bEnd returns the height; otherwise the outer loop recreates tmpLines if the
					// page was flushed.
					if (bEnd) {
						break;
					}
					continue layout;
				}
			}
			return height;
		}
	}

}
