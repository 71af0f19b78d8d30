package com.iflytek.ggread.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.ggread.StandInSetup;
import com.iflytek.ggread.activity.GuGuMainActivity;
import com.iflytek.ggread.config.Action;
import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.mvp.model.BookShelfModel;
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
import org.robolectric.shadows.ShadowStatFs;

import standin.StandInServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** Whole-book download: the store hands a book to the shelf, which fetches its .seeb file. */
@RunWith(RobolectricTestRunner.class)
public class WholeBookDownloadTest {

    /**
     * One screen per test, made in setUp and closed in tearDown.
     */
    private ActivityController<GuGuMainActivity> main;
    private String url;
    private byte[] bytes;

    @Before
    public void setUp() throws Exception {
        url = StandInSetup.start().baseUrl() + StandInServer.BOOK_FILE_PATH + "1001.seeb";
        // The expected bytes come straight from the server, to compare with what the shelf writes.
        bytes = read(url);
        for (GuGuBook book : DataSupport.findAll(GuGuBook.class)) {
            book.delete();
        }
        // LocalBroadcastManager is one for the process: shelves of main screens that other tests
        // left open would take the store's broadcast too and download the same file at once.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The device has room for the book (Robolectric's file systems report no blocks).
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        // Started after the manager is reset, so this screen's receivers are the only ones.
        main = Robolectric.buildActivity(GuGuMainActivity.class).setup();
        run(4);
        // Leftover .info and .seeb files of book 1001 would make the shelf take up an old
        // download.
        new File(infoFile()).delete();
        seebFile().delete();
    }

    @After
    public void tearDown() {
        main.pause().stop().destroy();
    }

    /** The book is fetched whole, its state kept in its .info file; tapping it opens nothing. */
    @Test
    public void storeBookIsDownloadedWhole() throws Exception {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(storeBook());
        // The download runs on another thread; the .info file is polled until it holds the state
        // checked.
        waitForState(1);
        GuGuBook info = BookShelfModel.getInstance().getBook("1001");
        // Saved lengths and file contents must all match the server's file exactly.
        assertEquals(bytes.length, info.getContentCurrentLen());
        assertEquals(bytes.length, info.getContentTotalLen());
        assertArrayEquals(bytes, read(seebFile()));

        // A book that is only downloaded (item type 1) has no reader: the tap opens nothing.
        bookTile(main.get(), "青石巷的灯").performClick();
        run(2);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * A download broken off is taken up again from the saved length with a Range request when
     * the store hands the book over again; a file that ends up another size is an error.
     */
    @Test
    public void brokenDownloadResumesFromSavedLength() throws Exception {
        GuGuBook broken = (GuGuBook) storeBook().getSerializableExtra("book");
        // A download cut off after 100 bytes: the saved length and the file on disk must agree.
        broken.setDownloadState(4);
        broken.setContentCurrentLen(100);
        new File(infoFile()).getParentFile().mkdirs();
        BookShelfModel.getInstance().saveBook(broken, infoFile());
        seebFile().getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(seebFile());
        // The first 100 real bytes, so only a resume from byte 100 gives back the whole file; a
        // restart from 0 appended here would not.
        out.write(Arrays.copyOf(bytes, 100));
        out.close();

        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(storeBook());
        waitForState(1);
        assertArrayEquals(bytes, read(seebFile()));

        // A file that does not come to the size the store gave is an error.
        new File(infoFile()).delete();
        Intent wrongSize = storeBook();
        ((GuGuBook) wrongSize.getSerializableExtra("book")).setContentTotalLen(bytes.length + 1);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(wrongSize);
        waitForState(5);
    }

    /** The intent CustomWebView.ProcessAction sends for a book the store offers to download. */
    private Intent storeBook() {
        GuGuBook book = new GuGuBook();
        book.setContentID("1001");
        book.setContentName("青石巷的灯");
        book.setItemType(GuGuBook.ITEMTYPE_DOWNLOAD);
        book.setContentURL(url);
        book.setContentTotalLen(bytes.length);
        return new Intent(Action.ACTION_DOWNLOAD_BOOK).putExtra("book", book).putExtra("setUpdate", -1);
    }

    private void waitForState(final int state) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                GuGuBook info = BookShelfModel.getInstance().getBook("1001");
                // Null until the shelf has written the .info file.
                return info != null && info.getDownloadState() == state;
            }
        });
    }

    private static String infoFile() {
        return ConstantConfigs.K_DOWNLOADINFO_PATH + "/downloadinfos/1001.info";
    }

    private static File seebFile() {
        return new File(ConstantConfigs.K_DOWNLOAD_PATH + "/readApp/download/books/1001.seeb");
    }

    private static byte[] read(String url) throws Exception {
        return read(new URL(url).openStream());
    }

    private static byte[] read(File file) throws Exception {
        return read(new java.io.FileInputStream(file));
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toByteArray();
    }

    /** The cover of the book shown with that name. */
    private static View bookTile(Activity activity, String name) {
        View view = findText(activity.findViewById(R.id.bookshelfList), name);
        while (view.findViewById(R.id.cover_interaction_layer) == null) {
            view = (View) view.getParent();
        }
        return view.findViewById(R.id.cover_interaction_layer);
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void run(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            Thread.sleep(50);
            // idle runs only what is due now; the clock does not move, so delayed messages wait.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        boolean done = condition.call();
        // At most 200 rounds, about 10 s of real sleep, before the test fails.
        for (int i = 0; i < 200 && !done; i++) {
            run(1);
            done = condition.call();
        }
        assertTrue(done);
    }
}
