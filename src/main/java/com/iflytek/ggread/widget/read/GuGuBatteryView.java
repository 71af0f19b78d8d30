/*
 * Draws a small battery icon sized by its layout params: an outlined body, a filled nub on the
 * right, and a filled bar whose pixel width equals level. The color is the configs' top-and-bottom
 * color when those configs and their paint exist, and white otherwise.
 */
package com.iflytek.ggread.widget.read;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.mftxtxs.novel.R;

/**
 * 界面顶部，底部的静态电池
 */
public class GuGuBatteryView extends View {
    private int level;
    private Paint paint = new Paint();

    public GuGuBatteryView(Context context) {
        this(context, null);
    }

    public GuGuBatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.white));
        paint.setAntiAlias(true);
    }

    public int getLevel() {
        return level;
    }

    @Override
    public void onDraw(Canvas canvas) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Sizes come from the layout params, not the measured size, so width and height must be
        // fixed pixel values.
        int l = params.width;
        int h = params.height;
        // m is a quarter of the height, so the nub covers the middle half: h = 20 gives m = 5 and
        // a nub from y 5 to 15.
        int m = h / 4;
        if(SystemInfo.readingConfigs!=null&&SystemInfo.readingConfigs.mPaint!=null){
            int color = SystemInfo.readingConfigs.getTopAndBottomColor();
            paint.setColor(color);
        }

        //画电池总体外框
        paint.setStyle(Paint.Style.STROKE);//空心画笔
        canvas.drawRect(0, 0, l - 4, h - paint.getStrokeWidth(), paint);

        //画电池小正方形
        paint.setStyle(Paint.Style.FILL);//实心画笔
        canvas.drawRect(l -4 , m+0, l, h - m, paint);

        //画小电量条
        canvas.drawRect(2, 2, 2+level, h - 2, paint);
    }

    /**
     * level is drawn as a width in pixels starting at x = 2, not as a percentage.
     */
    public void setLevel(int level) {
        this.level = level;
        invalidate();

    }
}
