/*
 * Draws one text line of the listening screen and highlights the words of the sentence being read.
 * The caller supplies the line through setLine, which schedules a redraw, the configs through
 * setReadingConfigs, and the sentence bounds through setSentence. onDraw paints each word white
 * when its offset lies within the sentence's first-to-last word offsets and translucent otherwise.
 * When the line has no word list, onDraw draws the whole line at its stored x and y instead.
 */
package com.iflytek.ggread.widget.listen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.content.readtext.ReadTextLine;
import com.iflytek.business.content.readtext.ReadTextWord;
import com.iflytek.business.content.readtext.Sentence;
import com.iflytek.ggread.config.ReadingConfigs;

/**
 * 听书界面的文本行界面
 */
public class GuGuBookLineView extends View{
    private ReadTextLine line;
    private ReadingConfigs readingConfigs;
    private boolean showProgress = false;

    private Paint paint;//画笔

    /**
     * Both offsets start at 0, so before setSentence is called only words at offset 0 count as
     * inside the sentence.
     */
    private int startOffset;//句子开始的index
    private int endOffset;  //句子结束的index
    private int currentOffset;//当前字的索引

    private static final String TAG = "GuGuBookLineView";

    public GuGuBookLineView(Context context) {
        this(context, null);
    }
    public GuGuBookLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public GuGuBookLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Drawing uses this copy. onDraw checks readingConfigs.mPaint only to decide whether to
        // draw at all.
        paint =new Paint( SystemInfo.readingConfigs.mPaint); //复制一份画笔对象，听书与普通阅读切换时不相互影响
    }

    public ReadTextLine getLine() {
        return line;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(readingConfigs==null || readingConfigs.mPaint==null||line==null) {
            return ;
        }
        //如果画各个字，要把字高针对此调高
        Paint.FontMetrics fm=paint.getFontMetrics();

        if(TextUtils.isEmpty(line.text)) {
            return ;
        }

        if(line.mTextWords!=null) {
            //画每个字（渐进式效果）
            final int count=line.mTextWords.size();
            if(count > 0){
                ReadTextWord textWord;
                for (int i=0 ; i<count ; i++)
                {
                    textWord=line.mTextWords.get(i);
                    // Both bounds are inclusive: with startOffset 10 and endOffset 14, words at
                    // offsets 10 through 14 are white.
                    if(textWord.offset>=startOffset&&textWord.offset<=endOffset){
                        //如果是这个句子（白色）
                        paint.setColor(Color.WHITE);
                    }else{
                        //不是这句话的句子（灰色）
                        paint.setColor(Color.parseColor(("#50FFFFFF")));
                    }
                    // Each word is drawn at its own x. The baseline is the canvas height minus
                    // (ascent - top), not the line's stored y.
                    canvas.drawText(textWord.text,textWord.x,canvas.getHeight()-(fm.ascent-fm.top),paint);
                }
                return;
            }
        }

        //正常画行
        canvas.drawText(line.text,line.x,line.y,paint);
    }

    public void setLine(ReadTextLine line) {
        this.line = line;
        postInvalidate();
    }

    public void setReadingConfigs(ReadingConfigs readingConfigs) {
        this.readingConfigs = readingConfigs;
    }

    /**
     * 获得这个句子的首尾的偏移量
     * @param textSentence 句子
     * @param textWord 这个词
     */
    public void setSentence(Sentence textSentence, ReadTextWord textWord) {
        // A null sentence keeps the previous bounds. The sentence's word list must not be empty,
        // because index 0 and size-1 are read directly.
        if(textSentence!=null){
            startOffset= ((ReadTextWord)(textSentence.getWords().get(0))).offset;
            endOffset= ((ReadTextWord)(textSentence.getWords().get(textSentence.getWords().size()-1))).offset;
        }
        if(textWord!=null){
            currentOffset = textWord.offset;
        }
    }
}
