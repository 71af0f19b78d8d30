package com.iflytek.ggread.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.business.content.download.BookDownloadHelper;
import com.iflytek.ggread.StandInSetup;
import com.iflytek.ggread.activity.GuGuMainActivity;
import com.mftxtxs.novel.R;
import com.obvelia.CustomWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * A channel page: its HTML is fetched into pageCache/<crc32>.cache and the file is shown in the
 * page's CustomWebView; the next visit shows the cached file without fetching it again. A page
 * out of reach shows the error view, and a tap on it fetches again.
 */
@RunWith(RobolectricTestRunner.class)
public class GuGuBrowserFragmentTest {

    /**
     * Relative to the server URL; the ranking channel is the third tab, index 2.
     */
    private static final String URL = "template/store/channel.vhtml?channel=paihang";

    private final List<ActivityController<GuGuMainActivity>> mains = new ArrayList<ActivityController<GuGuMainActivity>>();

    /** A main screen, closed after the test so its tabs' receivers don't outlive it. */
    private GuGuMainActivity startMain() {
        mains.add(Robolectric.buildActivity(GuGuMainActivity.class).setup());
        return mains.get(mains.size() - 1).get();
    }

    @After
    public void closeMainScreens() {
        for (ActivityController<GuGuMainActivity> main : mains) {
            main.pause().stop().destroy();
        }
    }

    /**
     * Opens the store on the main screen and waits for the third channel's page, shown from
     * the given cache file.
     */
    private static CustomWebView visitThirdChannel(GuGuMainActivity main, File cache) throws Exception {
        ViewPager pager = GuGuBookStoreFragmentTest.channels(GuGuBookStoreFragmentTest.openStore(main));
        // Selecting the tab and idling lets the pager attach that page before its view is read.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        GuGuBrowserFragment page = (GuGuBrowserFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(2);
        CustomWebView web = (CustomWebView) page.getView().findViewById(R.id.webView);
        // At most 50 steps of 100 ms. The web view is returned even if the cache URL never loaded,
        // so callers assert it.
        for (int i = 0; i < 50 && !("file://" + cache).equals(shadowOf(web).getLastLoadedUrl()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return web;
    }

    @Test
    public void channelPageIsCachedAndTheNextVisitUsesTheCache() throws Exception {
        StandInSetup.start();
        GuGuMainActivity main = startMain();
        File cache = GuGuBookStoreFragmentTest.pageCache(VersionInfo.getServerUrl() + URL);
        // Removed so the first visit must fetch the page.
        cache.delete();

        CustomWebView web = visitThirdChannel(main, cache);
        assertEquals("file://" + cache, shadowOf(web).getLastLoadedUrl());
        assertTrue(BookDownloadHelper.readDataFromFile(cache.getPath()).contains("<title>排行</title>"));

        // Marked, the file shows whether the next visit fetches the page again.
        FileWriter writer = new FileWriter(cache, true);
        writer.write("<!-- cached -->");
        writer.close();
        // A second main screen builds the page anew, so it must choose between the cache and a
        // fetch.
        web = visitThirdChannel(startMain(), cache);
        assertEquals("file://" + cache, shadowOf(web).getLastLoadedUrl());
        assertTrue(BookDownloadHelper.readDataFromFile(cache.getPath()).endsWith("<!-- cached -->"));
    }

    @Test
    public void pageOutOfReachShowsErrorAndReloadTriesAgain() throws Exception {
        StandInSetup.start();
        GuGuMainActivity main = startMain();
        GuGuBrowserFragment page = GuGuBrowserFragment.newInstance("http://127.0.0.1:1/template/store/channel.vhtml");
        main.getSupportFragmentManager().beginTransaction().add(R.id.main_content, page).commitNow();
        View error = page.getView().findViewById(R.id.error_loading);
        for (int i = 0; i < 30 && error.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Waits a further 300 ms after the error shows, so a late callback that would hide it runs
        // before the check.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, error.getVisibility());

        error.performClick();
        // Checked before any idling: the tap switches to the loading view and hides the error at
        // once.
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.loading_layout).getVisibility());
        assertEquals(View.GONE, error.getVisibility());
        for (int i = 0; i < 30 && error.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, error.getVisibility());
    }
}
