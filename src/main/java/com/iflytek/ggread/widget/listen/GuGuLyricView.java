/*
 * Renders a whole chapter as one tall column that the user can drag or fling through. onDraw walks
 * each page's lines in order. For each line it draws either each word's substring at that word's x
 * or the whole line, then advances by a fixed line height for text lines and a separate spacing
 * for empty ones. The final total becomes mMaxY, which the gesture listener uses as its fling
 * limit. Touches go to a GestureDetector whose listener drives mScroller, and computeScroll copies
 * the scroller's current Y into the view's scroll position.
 */
package com.iflytek.ggread.widget.listen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.iflytek.business.content.readtext.ReadTextDefine;
import com.iflytek.business.content.readtext.ReadTextLine;
import com.iflytek.business.content.readtext.ReadTextPage;
import com.iflytek.business.content.readtext.ReadTextWord;
import com.iflytek.ggread.config.ReadingConfigs;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.util.log.Logging;

import java.util.List;

/**
 * 界面听书界面的歌词view
 */
public class GuGuLyricView extends View {
    private ReadingConfigs readingConfigs;
    private Chapter chapter;
    private boolean isDraw;
    /**
     * This is the content height from the last completed onDraw. It is 0 before the first draw, so
     * a fling then has no room to move downward.
     */
    int mMaxY;
    private Rect rect;//字的边界


    /**
     * 手势识别器
     */
    private GestureDetector mGestureDetector ;
    /**
     * 滚动者
     */
    Scroller mScroller ;
    /**
     * 上次手指触摸到屏幕的坐标
     */
    private int mLastMotionY;

    public GuGuLyricView(Context context) {
        this(context, null);
    }
    public GuGuLyricView(Context context,  AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public GuGuLyricView(Context context,  AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //滚动者
        mScroller = new Scroller(context);
        //手势识别器
        mGestureDetector = new GestureDetector(context,new CustomTouchListener(this));
        rect = new Rect(); // 缺省为（0， 0， 0， 0）即视为空
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // computeScrollOffset returns true while the scroller is still animating, and each call
        // advances its current Y.
        if (mScroller.computeScrollOffset()){
            scrollTo(0,mScroller.getCurrY());
        }
    }

    public Chapter getChapter() {
        return chapter;
    }

    public ReadingConfigs getReadingConfigs() {
        return readingConfigs;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Logging.d("TAG","onDraw");
        // The flag is set while a draw is in progress and cleared before onDraw returns.
        if(isDraw){
            return;
        }

        isDraw= true;

        super.onDraw(canvas);
        if(readingConfigs==null||readingConfigs.mPaint==null||chapter==null||chapter. getPages()==null) {
            isDraw = false;
            return ;
        }

        Paint paint=readingConfigs.mPaint;
        int charHeight = ReadTextDefine.VIEW_FONT_HEIGHT + ReadTextDefine.VIEW_LINE_MARGIN ;
        int spaceHeight= ReadTextDefine.VIEW_SPACE_HEIGHT;

        // tempTop serves both as the baseline y passed to drawText and as the running content
        // height.
        int tempTop = 0;
        List<ReadTextLine> lineList;
        for (ReadTextPage page:chapter. getPages()) {
            lineList=page. getLines();
            if(lineList!=null) {
                for (ReadTextLine line : lineList) {
                    if (line != null && !TextUtils.isEmpty(line.text)) {
                        if(line.mTextWords!=null && line.mTextWords.size()>0){
                            //画每个字
                            final int count=line.mTextWords.size();
                            ReadTextWord textWord;

                            int startIndex, endIndex;
                            String text;
                            for (int i=0 ; i<count ; i++)
                            {
                                textWord=line.mTextWords.get(i);

                                startIndex = textWord.index;
                                endIndex = textWord.index + textWord.charCount;

                                // A word whose range falls outside the line text is skipped, but
                                // the line still advances tempTop by the full line height.
                                if (startIndex >=0 && endIndex <= line.text.length()) {
                                    text =line.text.substring(startIndex ,endIndex);
                                    canvas.drawText(text,textWord.x,tempTop,paint);

                                    //此句话用来保存每个字的真实高度
                                    paint.getTextBounds(text, 0, text.length(), rect);
                                    // Each draw that reaches this word writes the glyph height
                                    // measured by getTextBounds back into the word object.
                                    textWord.height = rect.bottom - rect.top;
                                }
                            }
                        }else{
                            canvas.drawText(line.text,line.x,tempTop,paint);
                        }
                        tempTop+=charHeight;
                    }else{
                        //空行
                        tempTop += spaceHeight;
                    }
                }
            }
        }
        // For example, three text lines and one empty line give mMaxY = 3 * charHeight +
        // spaceHeight.
        mMaxY = tempTop;
        isDraw = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the gesture detector. Its listener returns true from onDown, so the
        // view keeps receiving the rest of each gesture.
        return mGestureDetector.onTouchEvent(event);
    }

    public void setChapter(Chapter chapter) {
        this.chapter = chapter;
        // This only redraws: the scroll position is not reset, and mMaxY is recomputed on the next
        // draw.
        invalidate();
    }

    public void setReadingConfigs(ReadingConfigs readingConfigs) {
        // Unlike setChapter, this does not trigger a redraw, so the new paint appears on the next
        // draw.
        this.readingConfigs = readingConfigs;
    }


}
