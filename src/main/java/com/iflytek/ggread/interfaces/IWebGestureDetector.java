/*
 * Callback reporting a fling as DIRECTION_LEFT (1000) or DIRECTION_RIGHT (1001).
 */
package com.iflytek.ggread.interfaces;

public interface IWebGestureDetector {

    public static final int DIRECTION_LEFT = 1000;
    public static final int DIRECTION_RIGHT = 1001;

    void onFling(int direction);
}
