package com.iflytek.ggread;

import android.app.Application;
import android.content.Context;

import com.iflytek.cloud.SpeechUtility;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.mftxtxs.novel.R;

import org.litepal.LitePal;

/**
 * The application: gives static access to itself as Context, and holds the chapter being
 * listened to so the reader, the listening service and the player share it.
 */
public class GuGuApp extends Application {

    /**
     * Set in onCreate; getApp and getContext return null before the application is created.
     */
    private static GuGuApp app;

    /**
     * The chapter being listened to; null when listening stops.
     */
    private static Chapter chapter;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        // Both libraries are set up here, so they are ready before any activity or service uses
        // them.
        LitePal.initialize(this);
        SpeechUtility.createUtility(this, "appid=" + getString(R.string.iflytek_app_key));
    }

    public static GuGuApp getApp() {
        return app;
    }

    public static Context getContext() {
        return app;
    }

    public static void setChapter(Chapter chapter) {
        GuGuApp.chapter = chapter;
    }

    public static Chapter getChapter() {
        return chapter;
    }
}
