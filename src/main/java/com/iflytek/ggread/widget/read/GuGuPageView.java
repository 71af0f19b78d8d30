/*
 * Draws one ReadTextPage with the paint and text colour from a ReadingConfigs. Each line is drawn
 * word by word at the word's own x and y when it has words, otherwise as a whole line at the
 * line's position. A page with no lines shows the empty-content label roughly centred. setPage and
 * setReadingConfigs only store their argument, so the caller must trigger a redraw.
 */
package com.iflytek.ggread.widget.read;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.iflytek.business.content.readtext.ReadTextDefine;
import com.iflytek.business.content.readtext.ReadTextLine;
import com.iflytek.business.content.readtext.ReadTextPage;
import com.iflytek.business.content.readtext.ReadTextWord;
import com.iflytek.ggread.config.ReadingConfigs;
import com.mftxtxs.novel.R;

/**
 * 主界面展示View类
 */
public class GuGuPageView extends View {

	private static final String TAG = "GuGuPageView";
	private ReadTextPage page;
	public GuGuPageView(Context context) {
		this(context, null);
	}

	public GuGuPageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GuGuPageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ReadTextPage getPage() {
		return page;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn until reading configs, their paint and a page are set.
		if(readingConfigs == null || readingConfigs.mPaint == null || page == null) return;
		
		if(page.getLines() != null && !page.getLines().isEmpty()) {
			Paint mPaint = readingConfigs.mPaint;
			// Sets the colour on the shared Paint object, which other users of the same config
			// will also see.
			mPaint.setColor(readingConfigs.nTextColor);
			for (int j = 0; j< page.getLines().size(); j++) {
				ReadTextLine line = page.getLines().elementAt(j);
				if (TextUtils.isEmpty(line.text)) {
					continue;
				}
				
				if (line.mTextWords != null) {
					int nWordCount = line.mTextWords.size();
					if (nWordCount > 0) {
						for (int k = 0; k < nWordCount; k++) {
							ReadTextWord word = line.mTextWords.get(k);
							int start = word.index;
							int end = word.index + word.charCount;
							// A word whose range falls outside the line text is skipped, so
							// substring never throws.
							if(start < 0 || end > line.text.length()) {
								continue;
							}
							String word_str = line.text.substring(start, end);
							canvas.drawText(word_str, word.x, word.y, mPaint);
						}
						// The line has already been drawn word by word, so the whole-line draw is
						// skipped.
						continue;
					}
				}
				canvas.drawText(line.text, line.x, line.y, mPaint);
			}
		} else {
			int count = 1;
			// With count 1 the offset term is 0, so the label baseline sits at the vertical
			// centre.
			int centerY = (canvas.getHeight() / 2) - (count-1)*25;
			String strEmptyLabel = getResources().getString(R.string.empty_content);
			String firstTxt = strEmptyLabel.substring(0, 1);
			// Width is estimated as the first character's width times the length; for example, 4
			// characters at 30 px give 120, so centerX = (width - 120) / 2.
			int firstTxtWidth = ReadTextDefine.getTextWidth(firstTxt)*strEmptyLabel.length();
			int centerX = (canvas.getWidth() - firstTxtWidth)/2;
			canvas.drawText(strEmptyLabel, centerX, centerY, readingConfigs.mPaint);
			return;
		}
		
	}

	public void setPage(ReadTextPage page) {
		this.page = page;
	}

	private ReadingConfigs readingConfigs;

	public void setReadingConfigs(ReadingConfigs readingConfigs) {
		this.readingConfigs = readingConfigs;
	}
	
}
