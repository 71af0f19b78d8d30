package com.iflytek.ggread.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.content.download.ChapterDownloader;
import com.iflytek.business.content.readtext.ReadTextDefine;
import com.iflytek.business.content.readtext.ReadTextLine;
import com.iflytek.business.content.readtext.ReadTextPage;
import com.iflytek.ggread.StandInSetup;
import com.iflytek.ggread.config.ReadingConfigs;
import com.iflytek.ggread.db.db_manager.HistoryBookManager;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.mvp.bean.OrderType;
import com.iflytek.ggread.widget.read.GuGuPageView;
import com.mftxtxs.novel.R;
import com.obvelia.CustomWebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSeekBar;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Reading a book: the reader opened as the store and the shelf open it, on the stand-in server.
 * Pages are laid out for Robolectric's 320x470 screen with real text measures (native graphics); at
 * the largest font a stand-in chapter fills two pages.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuGuBookReadActivityTest {

    /** Readers opened by the test, closed at its end as the one reader of the app would be. */
    private static final List<ActivityController<GuGuBookReadActivity>> readers =
            new ArrayList<ActivityController<GuGuBookReadActivity>>();

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInSetup.start();
        // Reset before the shelf is read, so the manager works on a new process's state.
        newProcess();
        // An empty shelf, as after a new install.
        for (GuGuBook book : HistoryBookManager.getIntance().getHistoryBooks()) {
            HistoryBookManager.getIntance().deleteBook(book);
        }
    }

    @After
    public void tearDown() throws Exception {
        // Chapter caching started by a reader runs to its end, as it would in the app's process.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The three books the tests open. A download of any other book would not be waited
                // for.
                for (String bookId : new String[] {"1001", "1002", "1003"}) {
                    ChapterDownloader downloader = ChapterDownloader.getDownloader(bookId);
                    // Null means no download was ever started for that book.
                    if (downloader != null && downloader.isDownloading()) {
                        return false;
                    }
                }
                return true;
            }
        });
        for (ActivityController<GuGuBookReadActivity> reader : readers) {
            // Tests destroy some readers themselves to check what pausing kept. Only those still
            // alive are closed here.
            if (!reader.get().isDestroyed()) {
                reader.pause().stop().destroy();
            }
        }
        // The list is static and would otherwise carry readers into the next test.
        readers.clear();
        newProcess();
    }

    /**
     * The static state of a newly started app: reading settings are read again from this test's
     * files, the text layout is measured again, nobody is logged in.
     */
    private static void newProcess() {
        // Nulled so the next reader loads the file that keepFont writes, not the settings of a
        // reader opened earlier.
        SystemInfo.readingConfigs = null;
        // The measure depends on the font, so it is redone for each test's settings.
        ReadTextDefine.INIT_LAYOUT_PARAM = true;
        SystemInfo.pluginUserlID = null;
        SystemInfo.userAccount = "";
    }

    /** Open a book from the store, page through its chapter, keep the place on pause. */
    @Test
    public void opensBookAndPagesThroughChapter() throws Exception {
        // At the largest font the chapter fills exactly two pages, as checked next.
        keepFont(ReadingConfigs.maxFontHeight);
        // The store's "read" button opens the GuGu book at its start.
        new CustomWebView(host()).ReadOnline("1001", "1");
        ActivityController<GuGuBookReadActivity> controller = openAndWait(nextStarted());
        GuGuBookReadActivity reader = controller.get();
        ViewPager pager = pager(reader);
        assertEquals("第一章 修灯的人", title(reader));
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());

        key(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(1, pager.getCurrentItem());
        key(reader, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(0, pager.getCurrentItem());
        // On the 320-wide screen, x 300 is the right edge and turns forward. x 20 turns back, and
        // x 160 opens the menu.
        tap(pager, 300);
        assertEquals(1, pager.getCurrentItem());
        tap(pager, 20);
        assertEquals(0, pager.getCurrentItem());
        // Right to left turns forward, and left to right turns back.
        swipe(pager, 280, 40);
        assertEquals(1, pager.getCurrentItem());
        swipe(pager, 40, 280);
        assertEquals(0, pager.getCurrentItem());

        // The menu's progress slider at its end goes to the chapter's last page.
        tap(pager, 160);
        SeekBar slider = (SeekBar) reader.findViewById(R.id.read_setting_progress_seekbar);
        // setProgress alone reports the change as not from the user. Calling the listener with
        // fromUser true stands for a drag.
        slider.setProgress(100);
        ((ShadowSeekBar) shadowOf(slider)).getOnSeekBarChangeListener().onProgressChanged(slider, 100, true);
        idle();
        assertEquals(1, pager.getCurrentItem());

        // Pausing keeps the place in the shelf book; opened again from the shelf, it comes back,
        // also once the shelf book's chapter has been cached.
        controller.pause().stop().destroy();
        GuGuBook shelfBook = HistoryBookManager.getIntance().getBookById("1001");
        assertNotNull(shelfBook);
        // The chapter index is 1 for the first chapter, and the offset past 0 is the second page.
        assertEquals(1, shelfBook.getChapterIndex());
        assertTrue(shelfBook.getBookmarkOffset() > 0);
        ActivityController<GuGuBookReadActivity> again = openFromShelf("1001");
        assertEquals(1, pager(again.get()).getCurrentItem());
        // Opened once more after caching, so the place must also come back when the chapter is
        // read from the cache.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ChapterDownloader.isChapterCached("1001", 1);
            }
        });
        again.pause().stop().destroy();
        assertEquals(1, pager(openFromShelf("1001").get()).getCurrentItem());
    }

    /**
     * Reading across chapters (a MiGu book whose fee chapters the reader has bought): at a
     * chapter's end the next chapter loads, at its start the previous one, landing on its last
     * page.
     */
    @Test
    public void turnsIntoNextAndPreviousChapter() throws Exception {
        keepFont(ReadingConfigs.maxFontHeight);
        // Buys chapters 2 and 3 (from 2, count 2). Chapter 1 is free.
        buy("1003", 2, 2);
        // The store's MiGu "read" button opens the book at chapter 1.
        new CustomWebView(host()).readMiGuBook("1003", "1");
        ActivityController<GuGuBookReadActivity> controller = openAndWait(nextStarted());
        GuGuBookReadActivity reader = controller.get();
        ViewPager pager = pager(reader);
        int firstPages = pager.getAdapter().getCount();
        assertTrue(firstPages > 1);
        pageOnTo(reader, "第二章 少了两条船", KeyEvent.KEYCODE_VOLUME_DOWN);
        // The pager holds chapter 1's pages followed by chapter 2's, so chapter 2's first page
        // sits at index firstPages; with two pages in chapter 1 it is item 2.
        assertEquals(firstPages, pager.getCurrentItem());
        // Back in chapter 1, its last page is still the end of that chapter.
        key(reader, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals("第一章 新来的老师", title(reader));
        // One page back from chapter 2's first page is firstPages - 1, the last page of chapter 1,
        // not its first.
        assertEquals(firstPages - 1, pager.getCurrentItem());
        // The bottom line reads 100% on a chapter's last page.
        assertEquals("100%", ((TextView) reader.findViewById(R.id.bottomText)).getText().toString());

        // On through chapter 2 into chapter 3, then open the book again from the shelf there.
        pageOnTo(reader, "第三章 傍晚的答案", KeyEvent.KEYCODE_VOLUME_DOWN);
        controller.pause().stop().destroy();
        assertEquals(3, HistoryBookManager.getIntance().getBookById("1003").getChapterIndex());
        GuGuBookReadActivity again = openFromShelf("1003").get();
        ViewPager againPager = pager(again);
        assertEquals("第三章 傍晚的答案", title(again));
        pageOnTo(again, "第二章 少了两条船", KeyEvent.KEYCODE_VOLUME_UP);
        // The page index and the pager's item agree only because the jump back built the pager
        // from chapter 2 alone.
        assertEquals(again.curChapter.getPages().size() - 1, againPager.getCurrentItem());
        ReadTextPage shown = shownPage(againPager);
        assertEquals(2, shown.getChapterIndex());
        assertEquals(again.curChapter.getPages().size() - 1, shown.getIndex());
        assertEquals("100%", ((TextView) again.findViewById(R.id.bottomText)).getText().toString());
    }

    /**
     * A font change in the chapter reached from the one before leaves the way back open; turning
     * back from its first page goes into the previous chapter.
     */
    @Test
    public void fontChangeKeepsPreviousChapterReachable() throws Exception {
        keepFont(ReadingConfigs.maxFontHeight);
        // Buys only chapter 2, the chapter reached here and the one the font change happens in.
        buy("1003", 2, 1);
        new CustomWebView(host()).readMiGuBook("1003", "1");
        GuGuBookReadActivity reader = openAndWait(nextStarted()).get();
        pageOnTo(reader, "第二章 少了两条船", KeyEvent.KEYCODE_VOLUME_DOWN);
        tap(pager(reader), 160);
        reader.findViewById(R.id.read_setting_tab_setting).performClick();
        reader.findViewById(R.id.read_setting_font_smaller).performClick();
        reader.findViewById(R.id.read_setting_blank).performClick();
        idle();
        pageOnTo(reader, "第一章 新来的老师", KeyEvent.KEYCODE_VOLUME_UP);
    }

    /**
     * An opening quote never ends a line of the page (at this size the one before "明天早上"
     * would); it starts the next line with the words it opens.
     */
    @Test
    public void openingQuoteNeverEndsLine() throws Exception {
        keepFont(40);
        new CustomWebView(host()).readMiGuBook("1003", "1");
        GuGuBookReadActivity reader = openAndWait(nextStarted()).get();
        for (ReadTextPage page : reader.curChapter.getPages()) {
            for (ReadTextLine line : page.getLines()) {
                // Null text is allowed; only lines with text are checked.
                assertTrue(line.text, line.text == null || !line.text.endsWith("“"));
            }
        }
    }

    /**
     * The next chapter is a fee chapter nobody bought. Not logged in, the reader asks for a
     * login; logged in, it offers the chapter's order types on the purchase screen.
     */
    @Test
    public void feeChapterLeadsToLoginThenPurchase() throws Exception {
        new CustomWebView(host()).ReadOnline("1001", "1");
        GuGuBookReadActivity reader = openAndWait(nextStarted()).get();
        ViewPager pager = pager(reader);
        // At the default font the chapter fits one page, so the next key goes straight to the fee
        // chapter.
        assertEquals(1, pager.getAdapter().getCount());
        key(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
        ShadowActivity.IntentForResult login = nextStartedForResult(reader);
        assertEquals(GuGuLoginActivity.class.getName(), login.intent.getComponent().getClassName());

        login();
        // login() must come before the result, so the reader sees a logged-in user when it handles
        // RESULT_OK.
        shadowOf(reader).receiveResult(login.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult purchase = nextStartedForResult(reader);
        assertEquals(GuGuPurchaseActivity.class.getName(), purchase.intent.getComponent().getClassName());
        assertEquals("1001", purchase.intent.getStringExtra("bookId"));
        // The chapter index travels as a string.
        assertEquals("2", purchase.intent.getStringExtra("chapterIndex"));
        ArrayList<OrderType> orderTypes = purchase.intent.getParcelableArrayListExtra("orderTypes");
        assertEquals(2, orderTypes.size());
        // While the purchase is pending, the reader stays on chapter 1 with its one page.
        assertEquals("第一章 修灯的人", title(reader));
        assertEquals(1, pager.getAdapter().getCount());
    }

    /**
     * The store's catalog button opens the reader on the catalog alone; it lists the
     * chapters, a free one opens on a tap, a fee one asks a guest to log in first. From the
     * reading menu the catalog comes back, and a tap on the open chapter returns to it.
     */
    @Test
    public void catalogListsChaptersAndOpensOne() throws Exception {
        keepFont(ReadingConfigs.maxFontHeight);
        new CustomWebView(host()).ShowChapterList("1001");
        // The catalog-only start leaves the pager without an adapter (checked below), so
        // openAndWait would time out here.
        final GuGuBookReadActivity reader = open(nextStarted()).get();
        final ExpandableListView list = (ExpandableListView) reader.findViewById(R.id.bookCatalogList);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getExpandableListAdapter() != null;
            }
        });
        assertTrue(reader.bookCatalogView.isShow());
        assertEquals(View.GONE, reader.findViewById(R.id.contentView).getVisibility());
        assertEquals(null, pager(reader).getAdapter());
        ExpandableListAdapter chapters = list.getExpandableListAdapter();
        assertEquals(3, chapters.getChildrenCount(0));
        assertEquals("第二章 信箱里的回信", ((Chapter) chapters.getChild(0, 1)).getName());

        clickChapter(list, 1);
        // A catalog tap starts the login as a plain start, which is why this uses nextStarted
        // rather than a start for a result.
        assertEquals(GuGuLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        clickChapter(list, 0);
        waitForTitle(reader, "第一章 修灯的人");
        assertEquals(View.VISIBLE, reader.findViewById(R.id.contentView).getVisibility());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !reader.bookCatalogView.isShow();
            }
        });

        // From the reading menu's catalog tab back to the open chapter, on its first page.
        key(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
        tap(pager(reader), 160);
        reader.findViewById(R.id.read_setting_tab_catalog).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return reader.bookCatalogView.isShow();
            }
        });
        clickChapter(list, 0);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !reader.bookCatalogView.isShow();
            }
        });
        assertEquals(0, pager(reader).getCurrentItem());
    }

    /**
     * A MiGu book: from the store's MiGu catalog the free first chapter opens for a guest;
     * once bought, a later chapter opens from the catalog in its place.
     */
    @Test
    public void miguCatalogOpensFreeAndBoughtChapters() throws Exception {
        new CustomWebView(host()).showMiGuCatalog("1003");
        final GuGuBookReadActivity reader = open(nextStarted()).get();
        final ExpandableListView list = (ExpandableListView) reader.findViewById(R.id.bookCatalogList);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The book must also be loaded before a chapter tap can open it.
                return list.getExpandableListAdapter() != null && reader.curBook != null;
            }
        });
        clickChapter(list, 0);
        waitForTitle(reader, "第一章 新来的老师");

        // Bought after the reader is open, and buy() also logs the app in, so the catalog tap
        // below meets a logged-in reader.
        buy("1003", 2, 2);
        tap(pager(reader), 160);
        reader.findViewById(R.id.read_setting_tab_catalog).performClick();
        idle();
        clickChapter(list, 2);
        waitForTitle(reader, "第三章 傍晚的答案");
        // A chapter opened from the catalog replaces the pager's pages. It is not appended to the
        // chapter read before.
        assertEquals(reader.curChapter.getPages().size(), pager(reader).getAdapter().getCount());
    }

    /**
     * A bookmark added from the reading menu marks its page, is listed in the catalog's
     * bookmark list, opens at its place from there, and is deleted from the menu.
     */
    @Test
    public void bookmarkMarksListsAndOpensPage() throws Exception {
        keepFont(ReadingConfigs.maxFontHeight);
        new CustomWebView(host()).ReadOnline("1001", "1");
        final GuGuBookReadActivity reader = openAndWait(nextStarted()).get();
        View marker = reader.findViewById(R.id.bookmarkImgView);
        key(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
        tap(pager(reader), 160);
        TextView menuBookmark = (TextView) reader.findViewById(R.id.read_setting_bookmark);
        menuBookmark.performClick();
        idle();
        assertEquals(View.VISIBLE, marker.getVisibility());
        assertEquals("删除书签", menuBookmark.getText().toString());

        reader.findViewById(R.id.read_setting_blank).performClick();
        idle();
        // Back on page 0, the marker hides: it shows only on the marked page.
        key(reader, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(0, pager(reader).getCurrentItem());
        assertEquals(View.GONE, marker.getVisibility());

        tap(pager(reader), 160);
        reader.findViewById(R.id.read_setting_tab_catalog).performClick();
        reader.findViewById(R.id.bookmark).performClick();
        idle();
        ListView bookmarks = (ListView) reader.findViewById(R.id.bookmarkList);
        assertEquals(1, bookmarks.getAdapter().getCount());
        // Opens the first bookmark, the one set on page 2 (item 1).
        bookmarks.performItemClick(null, 0, 0);
        idle();
        assertEquals(1, pager(reader).getCurrentItem());
        assertEquals(View.VISIBLE, marker.getVisibility());

        tap(pager(reader), 160);
        menuBookmark.performClick();
        idle();
        assertEquals(View.GONE, marker.getVisibility());
        assertEquals("添加书签", menuBookmark.getText().toString());
        assertEquals(0, bookmarks.getAdapter().getCount());
    }

    /**
     * The reading menu's settings. A bigger font splits the chapter again into more pages,
     * night and day and a background repaint the pages, the brightness shades the page; the
     * choices are kept for the next start.
     */
    @Test
    public void settingsChangeFontBackgroundBrightnessAndAreKept() throws Exception {
        new CustomWebView(host()).ReadOnline("1001", "1");
        ActivityController<GuGuBookReadActivity> controller = openAndWait(nextStarted());
        GuGuBookReadActivity reader = controller.get();
        // At the default font the chapter is one page; the largest font below makes it two.
        assertEquals(1, pager(reader).getAdapter().getCount());
        tap(pager(reader), 160);
        reader.findViewById(R.id.read_setting_tab_setting).performClick();
        View larger = reader.findViewById(R.id.read_setting_font_larger);
        // The button disables at the largest font. The cap of 10 ends the loop even if it never
        // does.
        for (int i = 0; i < 10 && larger.isEnabled(); i++) {
            larger.performClick();
            idle();
        }
        assertEquals(ReadingConfigs.maxFontHeight, SystemInfo.readingConfigs.nFontHeight);
        assertEquals(2, pager(reader).getAdapter().getCount());

        // Night is the black background, day the default white one.
        TextView nightDay = (TextView) reader.findViewById(R.id.read_setting_night_mode);
        nightDay.performClick();
        idle();
        assertEquals(ReadingConfigs.BACK_IMG_TYPE_BLACK, SystemInfo.readingConfigs.nBackImgType);
        assertEquals("日间", nightDay.getText().toString());
        nightDay.performClick();
        idle();
        assertEquals(ReadingConfigs.BACK_IMG_TYPE_WHITE, SystemInfo.readingConfigs.nBackImgType);
        assertEquals("夜间", nightDay.getText().toString());

        GridView backgrounds = (GridView) reader.findViewById(R.id.read_setting_background_grid);
        // Item 3 of the background grid is the blue background.
        backgrounds.performItemClick(null, 3, 3);
        idle();
        assertEquals(ReadingConfigs.BACK_IMG_TYPE_BLUE, SystemInfo.readingConfigs.nBackImgType);
        assertEquals(R.drawable.gugu_read_background_blue,
                shadowOf(pager(reader).getChildAt(0).getBackground()).getCreatedFromResId());

        SeekBar bright = (SeekBar) reader.findViewById(R.id.read_setting_bright_seekbar);
        ((ShadowSeekBar) shadowOf(bright)).getOnSeekBarChangeListener().onProgressChanged(bright, 200, true);
        assertEquals(ReadingConfigs.minLight - 200, SystemInfo.readingConfigs.nLight);
        // Only the top byte is set: a black overlay whose alpha is nLight.
        assertEquals((ReadingConfigs.minLight - 200) << 24,
                ((ColorDrawable) reader.findViewById(R.id.light_view).getBackground()).getColor());

        // The next start reads the kept settings.
        controller.pause().stop().destroy();
        // Clears the settings held in memory, so the next reader must take them from the kept
        // file.
        newProcess();
        new CustomWebView(host()).ReadOnline("1001", "1");
        GuGuBookReadActivity again = openAndWait(nextStarted()).get();
        assertEquals(ReadingConfigs.maxFontHeight, SystemInfo.readingConfigs.nFontHeight);
        assertEquals(ReadingConfigs.BACK_IMG_TYPE_BLUE, SystemInfo.readingConfigs.nBackImgType);
        assertEquals(ReadingConfigs.minLight - 200, SystemInfo.readingConfigs.nLight);
        assertEquals(2, pager(again).getAdapter().getCount());
    }

    /**
     * Past the last page of a book the feedback page shows. A finished book offers the
     * "not complete" link, a serial one the "urge update" button; each posts once per book and
     * shows its thanks. Offline it only says so.
     */
    @Test
    public void feedbackPageAtBookEndPostsOncePerBook() throws Exception {
        buy("1003", 2, 2);
        new CustomWebView(host()).readMiGuBook("1003", "1");
        GuGuBookReadActivity reader = openAndWait(nextStarted()).get();
        readToBookEnd(reader, "第三章 傍晚的答案");
        assertEquals("全书完，已经是最后一章了", ((TextView) reader.findViewById(R.id.tv_feedback_tip)).getText().toString());
        final TextView notComplete = (TextView) reader.findViewById(R.id.tv_feedback_btn);
        // Offline, nothing is posted or kept: the link stays for a later try.
        NetworkInfo network = ((ConnectivityManager) reader.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // The shadow's connection state is what the reader's network check reads.
        shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        notComplete.performClick();
        idle();
        assertEquals("网络不给力，请检查网络设置", ShadowToast.getTextOfLatestToast());
        // Still clickable, so a later try can post.
        assertEquals(true, notComplete.isClickable());
        shadowOf(network).setConnectionStatus(NetworkInfo.State.CONNECTED);
        notComplete.performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "感谢您的反馈".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals("感谢您的反馈", notComplete.getText().toString());
        assertEquals(false, notComplete.isClickable());
        int toasts = ShadowToast.shownToastCount();
        notComplete.performClick();
        // About 1 s of idling, long enough for a second post to show its toast if one were sent.
        for (int i = 0; i < 10; i++) {
            idle();
        }
        assertEquals(toasts, ShadowToast.shownToastCount());

        // A serial book (read through MiGu, whose fee chapters are bought) ends on "urge update".
        buy("1002", 2, 2);
        new CustomWebView(host()).readMiGuBook("1002", "1");
        reader = openAndWait(nextStarted()).get();
        readToBookEnd(reader, "第三章 数台阶的老人");
        assertEquals("未完待续，作者正在努力更新中", ((TextView) reader.findViewById(R.id.tv_feedback_tip)).getText().toString());
        final Button urge = (Button) reader.findViewById(R.id.bookread_btn_feedback);
        assertEquals(View.VISIBLE, urge.getVisibility());
        urge.performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "催更成功，作者更新后即可阅读".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals("已催更", urge.getText().toString());
        assertEquals(false, urge.isEnabled());
    }

    // ------------------------------------------------------------------ helpers

    /** The reading settings file as the settings menu keeps it, with this font size. */
    private static void keepFont(int fontHeight) {
        ReadingConfigs configs = new ReadingConfigs();
        configs.setFontHeight(fontHeight);
        configs.saveSettingData(RuntimeEnvironment.getApplication());
    }

    /** The screen the store or the shelf sits in. */
    private static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static Intent nextStarted() {
        // Each call takes the intent off the queue, so two calls in a row give two different
        // starts.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /** Opens the reader with this intent and waits for its pages. */
    private static ActivityController<GuGuBookReadActivity> openAndWait(Intent intent) throws Exception {
        final ActivityController<GuGuBookReadActivity> controller = open(intent);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return pager(controller.get()).getAdapter() != null;
            }
        });
        return controller;
    }

    /** Opens the book as the shelf does on a tap, and waits for its pages. */
    private static ActivityController<GuGuBookReadActivity> openFromShelf(String bookId) throws Exception {
        GuGuBook shelfBook = HistoryBookManager.getIntance().getBookById(bookId);
        GuGuBookReadActivity.start(host(), shelfBook.getContentID(), shelfBook.isListenLastTime(),
                shelfBook.getBookSource());
        final ActivityController<GuGuBookReadActivity> controller = open(nextStarted());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return pager(controller.get()).getAdapter() != null;
            }
        });
        return controller;
    }

    /** A tap on the catalog's chapter at this place of the first group. */
    private static void clickChapter(ExpandableListView list, int child) throws Exception {
        // The flat position also counts the group row, so it differs from the child's place.
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child));
        list.performItemClick(null, position, 0);
        idle();
    }

    private static ViewPager pager(GuGuBookReadActivity reader) {
        return (ViewPager) reader.findViewById(R.id.viewPager);
    }

    private static ShadowActivity.IntentForResult nextStartedForResult(final Activity activity) throws Exception {
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Skips plain starts, such as the reader's own start by its host.
                do {
                    started[0] = shadowOf(activity).getNextStartedActivityForResult();
                } while (started[0] != null && started[0].requestCode < 0);
                return started[0] != null;
            }
        });
        return started[0];
    }

    private static ActivityController<GuGuBookReadActivity> open(Intent intent) throws Exception {
        ActivityController<GuGuBookReadActivity> controller =
                Robolectric.buildActivity(GuGuBookReadActivity.class, intent).setup();
        // Kept for tearDown, which closes any reader a test left open.
        readers.add(controller);
        idle();
        return controller;
    }

    /** Lets background threads run, and the main looper with its clock 50 ms on. */
    private static void idle() throws InterruptedException {
        // The sleep gives download threads time. The looper idle then runs what they posted to the
        // main thread.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        boolean met = condition.call();
        // Each try sleeps 50 ms and then idles for another 50, so 60 tries wait about 6 s and move
        // the looper clock 3 s. A condition already met returns at once, and one never met fails
        // the test here.
        for (int i = 0; i < 60 && !met; i++) {
            Thread.sleep(50);
            idle();
            met = condition.call();
        }
        assertTrue(met);
    }

    private static void key(GuGuBookReadActivity reader, int keyCode) throws Exception {
        // Both halves of the key press, as the hardware sends them.
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    private static void tap(View view, float x) throws Exception {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart make a tap. y 200 is within the page height.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 200, 0));
        idle();
    }

    private static void swipe(View view, float fromX, float toX) throws Exception {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of a tenth each. From 280 to 40 the steps are 24 px: 256, 232, ... 40.
            float x = fromX + (toX - fromX) * i / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, x, 200, 0));
        }
        // Up 120 ms after down is a quick fling rather than a slow drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, toX, 200, 0));
        // Ten idles give the scroll about 500 ms of looper time to settle on its page.
        for (int i = 0; i < 10; i++) {
            idle();
        }
    }

    /** Pages on to the book's last chapter and past its last page, to the feedback page. */
    private static void readToBookEnd(GuGuBookReadActivity reader, String lastChapter) throws Exception {
        pageOnTo(reader, lastChapter, KeyEvent.KEYCODE_VOLUME_DOWN);
        // Steps to the chapter's last page, at most 10 turns.
        for (int i = 0; i < 10 && pager(reader).getCurrentItem() < pager(reader).getAdapter().getCount() - 1; i++) {
            key(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
        }
        final View feedback = reader.findViewById(R.id.feedback_view);
        // One more turn past the last page brings up the feedback page.
        key(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return feedback.getVisibility() == View.VISIBLE;
            }
        });
    }

    /** The page on the pager's screen. */
    private static ReadTextPage shownPage(ViewPager pager) {
        // The children get their left edges only from a layout pass. The child whose left equals
        // the scroll offset is the one on screen.
        pager.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 320, 400);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == pager.getScrollX()) {
                return ((GuGuPageView) child.findViewById(R.id.readTextView)).getPage();
            }
        }
        return null;
    }

    /** Turns pages with the volume key until the chapter with this title shows. */
    private static void pageOnTo(final GuGuBookReadActivity reader, String title, int keyCode) throws Exception {
        // At most 10 turns. Each one waits for the chapter load to finish, so no key arrives while
        // the next chapter is still loading.
        for (int i = 0; i < 10 && !title.equals(title(reader)); i++) {
            key(reader, keyCode);
            // Without this wait the next key could be handled against the chapter being replaced.
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return !reader.isLoadingChapter;
                }
            });
        }
        assertEquals(title, title(reader));
    }

    private static String title(GuGuBookReadActivity reader) {
        return ((TextView) reader.findViewById(R.id.chapterName)).getText().toString();
    }

    private static void waitForTitle(final GuGuBookReadActivity reader, final String title) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return title.equals(title(reader));
            }
        });
    }

    /**
     * A reader who bought count chapters of the book from the given one, through the stand-in as
     * a user would: login by code, a recharge (marked paid by this test), an order paid from the
     * coins. The app is then logged in as GuGuLoginActivity leaves it.
     */
    private void buy(String bookId, int from, int count) throws Exception {
        String base = server.baseUrl();
        String userId = login();
        String rechargeId = call(base + "/migu/recharge/creation?price=1&userid=" + userId)
                .getJSONObject("data").getString("rechargeId");
        assertTrue(server.markRechargePaid(rechargeId, 100));
        String orderId = call(base + "/migu/order/creation?userid=" + userId + "&bookid=" + bookId
                + "&chaptersort=" + from + "&type=" + count).getJSONObject("data").getString("orderId");
        assertEquals(1000, call(base + "/migu/order/confirmation?orderid=" + orderId).getInt("status"));
    }

    /** A new user logs in by code at the stand-in; the app keeps the login as GuGuLoginActivity does. */
    private String login() throws Exception {
        String base = server.baseUrl();
        // A suffix from 1000 to 9999 gives an 11-digit number, 13800001000 to 13800009999, and a
        // different number on most runs.
        String phone = "1380000" + (1000 + (int) (Math.random() * 9000));
        call(base + "/interface/app/user/getidentifycode.ajax?phonenum=" + phone);
        JSONObject user = call(base + "/interface/app/user/login.ajax?phonenum=" + phone + "&code="
                + server.lastLoginCode(phone)).getJSONObject("data");
        // The reader takes the login from these statics, as GuGuLoginActivity leaves them.
        SystemInfo.pluginUserlID = user.getString("userid");
        SystemInfo.userAccount = user.getString("useraccount");
        return SystemInfo.pluginUserlID;
    }

    /** GET on the stand-in, the reply's JSON. */
    private static JSONObject call(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // read returns -1 at the end of the stream. It returns 0 only for an empty buffer, which
        // this one is not.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        // Decoded as UTF-8 so the Chinese text in replies is kept.
        return new JSONObject(out.toString("UTF-8"));
    }
}
