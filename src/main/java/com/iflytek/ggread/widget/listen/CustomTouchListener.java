package com.iflytek.ggread.widget.listen;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 自定义触按屏幕的处理类
 */
class CustomTouchListener extends GestureDetector.SimpleOnGestureListener{

    final GuGuLyricView lyricView;

    CustomTouchListener(GuGuLyricView lyricView) {
        this.lyricView = lyricView;
    }

    //一次点击屏幕的处理
    @Override
    public boolean onDown(MotionEvent e) {

        // Returning true consumes the down event; otherwise the detector would not be sent the
        // following scroll and fling events.
        return true;
    }

    //触屏快速滑动（甩）时的处理
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The fling starts from the current scroll position. X is
        // clamped to 0 and Y to the range 0 to mMaxY.
        lyricView.mScroller.fling(lyricView.getScrollX(), lyricView.getScrollY(), (int) velocityX, (int) velocityY, 0, 0, 0, lyricView.mMaxY);
        lyricView.postInvalidate();
        return true;
    }

    //触屏滑动时的处理
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Each scroll callback stops any running scroll and moves the text by that step's
        // vertical delta, so it follows the finger. No bounds apply here, unlike in fling.
        lyricView.mScroller.forceFinished(true);
        lyricView.scrollBy(0, (int) distanceY);
        lyricView.postInvalidate();

        return true;
    }
}
