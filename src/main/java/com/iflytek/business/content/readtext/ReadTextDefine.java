/*
 * Holds the reader's layout metrics as mutable statics shared by every splitter, plus punctuation
 * rules for line breaks. The width, height and margin values stay 0 until init copies them from a
 * ReadingConfigs and its Paint. PageSplitor.prepareLayout calls init once, guarded by
 * INIT_LAYOUT_PARAM.
 */
package com.iflytek.business.content.readtext;

import android.graphics.Paint;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.ggread.config.ReadingConfigs;

import unnamed.SkinManager;

public class ReadTextDefine {
	 public static final String CHINESE = "汉"; // 中文
	 public static final String UPPER_ASCII = "A"; // 大写
	 public static final String LOWER_ASCII = "a"; // 小写
	 public static final int TEXT_LINE_TEXT = 1; // 正常文字类型
	 public static final int TEXT_LINE_BREAK = 2; // 段落分割类型
	 public static final int TEXT_WORD_CHARACTER = 0; // 字符(包括汉字)
	 public static final int TEXT_WORD_NUMBER = 1; // 数字
	 public static final int TEXT_WORD_LETTER = 2; // 字母
	 /**
	  * True until the first layout pass measures the metrics; setting it true again makes the next
	  * PageSplitor rerun init.
	  */
	 public static boolean INIT_LAYOUT_PARAM = true; 
	 
	 public static int UPPER_ASCII_WIDTH = 0; // 大写字母宽度
	 public static int LOWER_ASCII_WIDTH = 0; // 小写字母宽度
	 public static int CHINESE_WIDTH = 0; // 汉字宽度
	 public static int VIEW_POS_X = 0; //正文显示位置X坐标
	 public static int VIEW_POS_Y = 0; //正文显示位置Y坐标
	 public static int VIEW_WIDTH = 0; //正文显示宽度
	 public static int VIEW_HEIGHT = 0; //正文显示高度
	 public static int VIEW_LEFT_MARGIN = 0; //正文显示左边距
	 public static int VIEW_RIGHT_MARGIN = 0; //正文显示右边距
	 public static int VIEW_TOP_MARGIN = 0; //正文显示上边距
	 public static int VIEW_BOTTOM_MARGIN = 0; //正文显示下边距
	 public static int VIEW_FONT_HEIGHT = 0; //字体高
	 public static int VIEW_LINE_MARGIN = 0; //行间距
	 public static int VIEW_SPACE_HEIGHT = 0; //单行空白高度
	 
	 /**
	  * Returns false for closing punctuation, in ASCII and full-width forms, that may not start a
	  * line.
	  */
	 public static boolean canAtBegin(char ch){
		 char[] UN_BEGIN_CHAR= {'!','！','.','。','”','’',')','）',';','；','>','》',':','：',',','，','?' ,'？', ']','】','}','、','|'};

		 for( char c:UN_BEGIN_CHAR){
			 if(c == ch )
				 return false;
		 }
		 return true;
	 }
	 
	 /**
	  * Returns false for opening brackets and quotes; PageSplitor moves such a character down when
	  * it would end a line.
	  */
	 public static boolean canAtEnd(char ch){
		 char[] UN_END_CHAR= {'(','（','<', '《','{','‘'  ,'“' , '[' ,  '【'};
		 for( char c:UN_END_CHAR){
			 if(c == ch )
				 return false;
		 }
		 return true;
	 }
	 public static  int getTextWidth(String sTextWord) {
			// Only the first character is measured, rounded up; the array has at least one slot so
			// widths[0] exists for any input.
			float[] widths = new float[Math.max(1, sTextWord.length())];
			SystemInfo.readingConfigs.mPaint.getTextWidths(sTextWord, widths);
			return (int) Math.ceil(widths[0]);
	 }
	 public static void init(ReadingConfigs configs) {
			Paint paint = configs.mPaint;
			float[] widths = new float[1];
			// 获取字母宽度，中文汉字宽度
			paint.getTextWidths(LOWER_ASCII, widths);
			LOWER_ASCII_WIDTH = (int) Math.ceil(widths[0]);
			paint.getTextWidths(UPPER_ASCII, widths);
			UPPER_ASCII_WIDTH = (int) Math.ceil(widths[0]);
			paint.getTextWidths(CHINESE, widths);
			CHINESE_WIDTH = (int) Math.ceil(widths[0]);

			Paint.FontMetrics fontMetrics = paint.getFontMetrics();

			// 设置显示位置坐标
			VIEW_POS_X = 0;
			// The first baseline sits one ascent below the view top, so the top line is drawn
			// inside the view.
			VIEW_POS_Y = (int) Math.ceil(Math.abs(fontMetrics.ascent));
			// 获取页面显示宽高
			VIEW_WIDTH = configs.nViewWidth;
			VIEW_HEIGHT = configs.nViewHeight;
			// 页面边距
			VIEW_LEFT_MARGIN = configs.nLeftMargin;
			VIEW_RIGHT_MARGIN = configs.nRightMargin;
			VIEW_TOP_MARGIN = configs.nTopMargin;
			VIEW_BOTTOM_MARGIN = configs.nBottomMargin;
			// 字体高度
			VIEW_FONT_HEIGHT = (int)(configs.nFontHeight *SkinManager.scale);
			// 行距
			VIEW_LINE_MARGIN = configs.nLineMargin;
			// 非首行的段首增高的高度
			VIEW_SPACE_HEIGHT = (int)(configs.nSpaceHeight *SkinManager.scale);
			
	 }
}
