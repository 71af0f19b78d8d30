package com.iflytek.ggread.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.business.content.download.BookDownloadConstants;
import com.iflytek.business.content.readtext.ReadTextLine;
import com.iflytek.ggread.StandInSetup;
import com.iflytek.ggread.activity.GuGuBookReadActivity;
import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.ggread.db.db_manager.HistoryBookManager;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.widget.read.GuGuPageView;
import com.iflytek.util.common.FileEngine;
import com.mftxtxs.novel.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Chapters for offline reading: the reader's auto-cache and the catalog's download action. */
@RunWith(RobolectricTestRunner.class)
public class ChapterDownloadTest {

    /** The first paragraph of chapter 1 of book 1001 on the stand-in. */
    private static final String BOOK_1001_START = "青石巷尽头有一盏老路灯";
    /** The first paragraph of chapter 1 of book 1003 (a MiGu book) on the stand-in. */
    private static final String BOOK_1003_START = "渔村小学只有一间教室";

    /**
     * Every reader opened in a test, destroyed in tearDown so none outlives it.
     */
    private final List<ActivityController<GuGuBookReadActivity>> readers =
            new ArrayList<ActivityController<GuGuBookReadActivity>>();

    @Before
    public void setUp() throws Exception {
        StandInSetup.start();
        // The page size an earlier start saved (ConstantConfigs is filled from globalparams.data).
        ConstantConfigs.nPluginWidth = 480;
        ConstantConfigs.nPluginHeight = 800;
        // Clearing the LitePal table lets the catalog test expect no saved book until its download
        // ends.
        for (GuGuBook book : DataSupport.findAll(GuGuBook.class)) {
            book.delete();
        }
        for (String id : new String[] {"1001", "1003"}) {
            // The path is formatted with the book id and chapter 1; its parent folder is deleted
            // with all it holds.
            FileEngine.delDir(new File(String.format(BookDownloadConstants.PATH_BOOK_CHAPTER, id, 1)).getParentFile());
        }
    }

    @After
    public void tearDown() {
        for (ActivityController<GuGuBookReadActivity> reader : readers) {
            reader.pause().stop().destroy();
        }
    }

    /** The reader caches the chapters after the one it opens; offline it opens the stored one. */
    @Test
    public void readerCachesChaptersAndOpensThemOffline() throws Exception {
        GuGuBook book = new GuGuBook();
        book.setContentID("1001");
        book.setContentName("青石巷的灯");
        book.setItemType(GuGuBook.ITEMTYPE_SYSTEMBOOKMARK);
        book.save();
        // A full reader, not the catalog alone; it fetches chapter 1 itself.
        final Activity reader = open("1001", GuGuBook.SOURCE_GUGU, false);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both must hold: chapter 1 stored on disk and its first paragraph drawn on a
                // page.
                return chapterFile("1001", 1).exists() && shownText(reader).contains(BOOK_1001_START);
            }
        });
        // Chapter 2 costs coins: the free download list has no entry for it.
        assertFalse(chapterFile("1001", 2).exists());

        // No active network and both types down, so the second reader can only show chapter 1 from
        // its stored file.
        setNetwork(null);
        final Activity offline = open("1001", GuGuBook.SOURCE_GUGU, false);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownText(offline).contains(BOOK_1001_START);
            }
        });
    }

    /**
     * The catalog's download: offline a message, on a mobile network a question first; then
     * progress in the catalog, the book joins the shelf and the free chapter is stored.
     */
    @Test
    public void catalogDownloadAsksOnMobileAndShowsProgress() throws Exception {
        final Activity reader = open("1001", GuGuBook.SOURCE_GUGU, true);
        final TextView tip = (TextView) reader.findViewById(R.id.catalog_download_tip);
        // Recording starts before any tap so every tip text is kept, including short-lived
        // progress texts the final check can't see.
        final List<String> tips = record(tip);

        setNetwork(null);
        reader.findViewById(R.id.catalog_download_view).performClick();
        run(2);
        assertEquals("网络未连接，无法下载", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());

        setNetwork(ConnectivityManager.TYPE_MOBILE);
        reader.findViewById(R.id.catalog_download_view).performClick();
        // The question shows at once on the tap, without pumping the looper.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("当前不是WiFi网络，下载会消耗手机流量，是否继续？",
                ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        // The positive button declines: after it the tip keeps its first text and the book is not
        // on the shelf.
        dialog.findViewById(R.id.dialog_positive).performClick();
        run(4);
        assertFalse(dialog.isShowing());
        assertEquals("下载后续章节", tip.getText().toString());
        assertEquals(null, HistoryBookManager.getIntance().getBookById("1001"));

        reader.findViewById(R.id.catalog_download_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "下载完成".equals(tip.getText().toString());
            }
        });
        // tips.toString() as the message lists every recorded text if the check fails.
        assertTrue(tips.toString(), tips.contains("正在准备下载…"));
        assertTrue(tips.toString(), tips.contains("正在下载 1/3"));
        assertTrue(chapterFile("1001", 1).exists());
        assertFalse(chapterFile("1001", 2).exists());
        GuGuBook saved = HistoryBookManager.getIntance().getBookById("1001");
        assertNotNull(saved);
        // After the download the book is on the shelf with the update item type.
        assertEquals(GuGuBook.ITEMTYPE_UPDATE, saved.getItemType());
    }

    /** A MiGu book's chapters come one by one through the chapter request and open offline. */
    @Test
    public void miguCatalogDownloadStoresFreeChapters() throws Exception {
        // On wifi the tap starts the download with no question, as the null dialog check below
        // shows.
        setNetwork(ConnectivityManager.TYPE_WIFI);
        Activity reader = open("1003", GuGuBook.SOURCE_MIGU, true);
        reader.findViewById(R.id.catalog_download_view).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "免费章节下载完毕".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertTrue(chapterFile("1003", 1).exists());
        assertFalse(chapterFile("1003", 2).exists());

        setNetwork(null);
        final Activity offline = open("1003", GuGuBook.SOURCE_MIGU, false);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownText(offline).contains(BOOK_1003_START);
            }
        });
    }

    /** The reader on chapter 1 of the book, or its catalog alone (as the store's catalog link). */
    private Activity open(String bookId, int source, boolean catalogOnly) throws Exception {
        // The extras name the book, the chapter to open, the book source and whether to show the
        // catalog alone.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuGuBookReadActivity.class);
        intent.putExtra("contentID", bookId);
        intent.putExtra("openedChapterID", 1);
        intent.putExtra("bookSource", source);
        intent.putExtra("ISVIEW_CATALOG", catalogOnly);
        ActivityController<GuGuBookReadActivity> reader =
                Robolectric.buildActivity(GuGuBookReadActivity.class, intent).setup();
        readers.add(reader);
        final Activity activity = reader.get();
        // In catalog mode the method waits until the download action is on screen, since each
        // catalog test taps it first.
        if (catalogOnly) {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return activity.findViewById(R.id.catalog_download_view).isShown();
                }
            });
        }
        return activity;
    }

    /** Every text the view shows from now on. */
    private static List<String> record(TextView view) {
        // The list fills as the text changes; the returned list is the same one the listener adds
        // to.
        final List<String> texts = new ArrayList<String>();
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged gets the whole new text, so each entry is a full tip.
                texts.add(s.toString());
            }
        });
        return texts;
    }

    /** No network for null, else a connected network of that type (the other one is down). */
    private static void setNetwork(Integer type) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null type leaves no active network; otherwise the asked type is active and connected.
        shadowOf(manager).setActiveNetworkInfo(type == null ? null : network(type, true));
        for (int other : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            // Each type is then set connected only when it equals type; the null check keeps the
            // Integer from unboxing null.
            shadowOf(manager).setNetworkInfo(other, network(other, type != null && type == other));
        }
    }

    private static NetworkInfo network(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    private static File chapterFile(String bookId, int chapter) {
        return new File(String.format(BookDownloadConstants.PATH_BOOK_CHAPTER, bookId, chapter));
    }

    /** The text of the pages the reader shows. */
    private static String shownText(Activity activity) {
        StringBuilder text = new StringBuilder();
        // Starts at the decor view so pages anywhere in the window are found.
        collectText(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text) {
        // A page view with a page adds its lines' text and stops there. One with no page yet falls
        // to the next check, so its children are searched only if it is a ViewGroup.
        if (view instanceof GuGuPageView && ((GuGuPageView) view).getPage() != null) {
            for (ReadTextLine line : ((GuGuPageView) view).getPage().getLines()) {
                if (line.text != null) {
                    text.append(line.text);
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private static void run(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            // Each step sleeps 50 ms for background threads, then runs the main looper's queued
            // tasks.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Checks once, then up to 200 more times about 50 ms apart, about ten seconds, failing if the
     * condition never holds.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        boolean done = condition.call();
        for (int i = 0; i < 200 && !done; i++) {
            run(1);
            done = condition.call();
        }
        assertTrue(done);
    }
}
