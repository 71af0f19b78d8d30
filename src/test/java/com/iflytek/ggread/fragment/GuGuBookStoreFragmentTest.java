package com.iflytek.ggread.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.StandInSetup;
import com.iflytek.ggread.activity.GuGuMainActivity;
import com.iflytek.ggread.config.ConstantConfigs;
import com.mftxtxs.novel.R;
import com.obvelia.CustomWebView;
import com.obvelia.ObveLiaCommonProcess;
import com.obvelia.ObveLiaMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

import unnamed.MenuNode;

/**
 * Store channels: the store tab lists the stand-in's channels as tabs, each page a
 * GuGuBrowserFragment showing its channel; a pull on a page reloads it; with the server out of
 * reach the error view shows and a tap on it loads the channels. Registration: the store's
 * reg.ajax reply is stored as RegHelper and ObveLiaCommonProcess say.
 */
@RunWith(RobolectricTestRunner.class)
public class GuGuBookStoreFragmentTest {

    /**
     * Every main screen a test starts is kept here, so closeMainScreens can take it down even when
     * an assertion fails midway.
     */
    private final List<ActivityController<GuGuMainActivity>> mains = new ArrayList<ActivityController<GuGuMainActivity>>();

    /** A main screen, closed after the test so its tabs' receivers don't outlive it. */
    private GuGuMainActivity startMain() {
        // setup() takes the screen through create, start and resume before it is recorded.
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
     * Each step sleeps 100 ms so work off the main thread can finish, then runs whatever it posted
     * to the main looper; run(3) waits about 300 ms.
     */
    private static void run(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Taps the store tab and returns the store's view. */
    public static View openStore(GuGuMainActivity main) throws InterruptedException {
        main.findViewById(R.id.tab_bookstore).performClick();
        run(1);
        // Null when no store fragment is attached after the tap; callers then fail on the returned
        // view.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GuGuBookStoreFragment) {
                return fragment.getView();
            }
        }
        return null;
    }

    /** Waits for the channel tabs. */
    public static ViewPager channels(View store) throws InterruptedException {
        ViewPager pager = (ViewPager) store.findViewById(R.id.viewPager);
        // Up to 50 steps, about 5 seconds, for the adapter, which is set only once the channels
        // have arrived. The pager is returned either way, so callers must check the adapter.
        for (int i = 0; i < 50 && pager.getAdapter() == null; i++) {
            run(1);
        }
        return pager;
    }

    public static File pageCache(String url) {
        // The cache file is named by the CRC32 of the URL's bytes in the platform charset, as an
        // unsigned decimal from 0 to 4294967295. Any change to the URL string, even one more
        // parameter, gives another file.
        CRC32 crc = new CRC32();
        crc.update(url.getBytes());
        return new File(ConstantConfigs.pageCachePath, crc.getValue() + ".cache");
    }

    /**
     * A pull on a SwipeRefreshLayout ends in its OnRefreshListener once the spinner's animation is
     * over; Robolectric draws no frames, so the listener the page set is called here.
     */
    static void pull(View swipeRefreshLayout) throws Exception {
        // The field is private to the support library; if it is renamed, this throws
        // NoSuchFieldException rather than silently skipping the pull.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipeRefreshLayout)).onRefresh();
    }

    @Test
    public void storeTabListsChannelsAndPullReloadsPage() throws Exception {
        StandInSetup.start();
        GuGuMainActivity main = startMain();
        ViewPager pager = channels(openStore(main));

        // The stand-in's channels, without its search channel.
        assertEquals(4, pager.getAdapter().getCount());
        String[] names = { "精选", "分类", "排行", "免费" };
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], pager.getAdapter().getPageTitle(i));
        }
        // The page's view is read next, so getItem must return the fragment the pager has
        // attached.
        GuGuBrowserFragment page = (GuGuBrowserFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(1);
        CustomWebView web = (CustomWebView) page.getView().findViewById(R.id.webView);
        File cache = pageCache(VersionInfo.getServerUrl() + "template/store/channel.vhtml?channel=fenlei");
        for (int i = 0; i < 50 && !("file://" + cache).equals(shadowOf(web).getLastLoadedUrl()); i++) {
            run(1);
        }
        assertEquals("file://" + cache, shadowOf(web).getLastLoadedUrl());

        // A pull fetches the page again, past its fresh cache.
        assertTrue(cache.delete());
        pull(page.getView().findViewById(R.id.swipeRefreshLayout));
        for (int i = 0; i < 50 && !cache.exists(); i++) {
            run(1);
        }
        assertTrue(cache.exists());
    }

    @Test
    public void serverOutOfReachShowsErrorAndReloadRetries() throws Exception {
        StandInSetup.start();
        // Nothing listens on port 1 of the loopback address, so every request fails at once
        // instead of timing out.
        VersionInfo.setSeverAddress("http://127.0.0.1:1");
        GuGuMainActivity main = startMain();
        View store = openStore(main);
        View error = store.findViewById(R.id.error_loading);
        for (int i = 0; i < 50 && error.getVisibility() != View.VISIBLE; i++) {
            run(1);
        }
        assertEquals(View.VISIBLE, error.getVisibility());

        StandInSetup.start();
        error.performClick();
        ViewPager pager = channels(store);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void storeRegistrationStoresTokenUpdateResourcesAndChannels() throws Exception {
        StandInSetup.start();
        // Static values are set to known old ones, so the assertions show that this registration
        // wrote them and an earlier test did not.
        SystemInfo.pluginToken = "stale";
        SystemInfo.updateInfo = null;
        ObveLiaMainActivity.storeChannels = null;
        GuGuMainActivity main = startMain();
        // Removed so the check below proves the registration wrote the resources again.
        new File(main.getFilesDir(), "resources/initpage.htm").delete();
        ViewPager pager = channels(openStore(main));
        assertEquals(4, pager.getAdapter().getCount());

        assertTrue(SystemInfo.pluginToken.length() > 0 && !"stale".equals(SystemInfo.pluginToken));
        assertTrue(SystemInfo.isAuthenticated);
        assertEquals("1.0", SystemInfo.updateInfo.updateVersion);
        assertEquals(false, SystemInfo.updateInfo.forceUpdate);
        assertTrue(new File(main.getFilesDir(), "resources/initpage.htm").exists());
        // The channels are kept for the page caches and come back from their own cache.
        assertEquals(4, ObveLiaMainActivity.storeChannels.size());
        List<MenuNode> cached = ObveLiaCommonProcess.loadChannels(null);
        assertEquals(4, cached.size());
        for (int i = 0; i < cached.size(); i++) {
            assertEquals(pager.getAdapter().getPageTitle(i), cached.get(i).getName());
        }
        assertEquals(VersionInfo.getServerUrl() + "template/store/channel.vhtml?channel=jingxuan",
                cached.get(0).getValue());
    }
}
