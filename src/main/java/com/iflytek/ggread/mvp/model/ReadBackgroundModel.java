/*
 * Supplies the fixed set of reading-page backgrounds. loadBackgrounds builds five ReadBackground
 * entries in memory and reports them synchronously through the listener, calling onStart, then
 * onSuccess, then onComplete on the caller's thread. No I/O happens, so there is no failure path.
 */
package com.iflytek.ggread.mvp.model;

import android.graphics.Color;

import com.iflytek.ggread.mvp.bean.ReadBackground;
import com.iflytek.ggread.net.OnLoadListener;

import java.util.ArrayList;
import java.util.List;

public class ReadBackgroundModel {

    public void loadBackgrounds(OnLoadBackgroundListener listener) {
        // A null listener is allowed; the list is still built, but nobody receives it.
        if (listener != null) {
            listener.onStart();
        }
        List<ReadBackground> backgrounds = new ArrayList<ReadBackground>();
        // The drawable names are passed as plain strings, not compiled resource ids. The last
        // argument is an opaque ARGB int: "#FF380707" gives alpha 0xFF with red 0x38, green 0x07
        // and blue 0x07.
        ReadBackground backgroundYellow = new ReadBackground(1, "yellow",
                "R.drawable.btn_read_bg_yellow_normal",
                "R.drawable.btn_read_bg_yellow_selected",
                "R.drawable.gugu_read_background_yellow",
                Color.parseColor("#FF380707"));
        ReadBackground backgroundPink = new ReadBackground(2, "pink",
                "R.drawable.btn_read_bg_pink_normal",
                "R.drawable.btn_read_bg_pink_selected",
                "R.drawable.gugu_read_background_pink",
                Color.parseColor("#FF333333"));
        ReadBackground backgroundWhite = new ReadBackground(3, "white",
                "R.drawable.btn_read_bg_white_normal",
                "R.drawable.btn_read_bg_white_selected",
                "R.drawable.gugu_read_background_white",
                Color.parseColor("#FF333333"));
        ReadBackground backgroundBlue = new ReadBackground(4, "blue",
                "R.drawable.btn_read_bg_blue_normal",
                "R.drawable.btn_read_bg_blue_selected",
                "R.drawable.gugu_read_background_blue",
                Color.parseColor("#FFFFFFFF"));
        ReadBackground backgroundBlack = new ReadBackground(5, "black",
                "R.drawable.btn_read_bg_black_normal",
                "R.drawable.btn_read_bg_black_selected",
                "R.drawable.gugu_read_background_black",
                Color.parseColor("#FF696969"));
        // Insertion order fixes the list order, which matches ids 1 to 5.
        backgrounds.add(backgroundYellow);
        backgrounds.add(backgroundPink);
        backgrounds.add(backgroundWhite);
        backgrounds.add(backgroundBlue);
        backgrounds.add(backgroundBlack);
        if (listener != null) {
            listener.onSuccess(backgrounds);
            listener.onComplete();
        }
    }

    /**
     * Adds the typed success callback to the base listener, whose onStart and onComplete are the
     * other calls loadBackgrounds makes.
     */
    public interface OnLoadBackgroundListener extends OnLoadListener {
        void onSuccess(List<ReadBackground> result);
    }
}
