package com.iflytek.ggread.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.business.content.download.BookDownloadConstants;
import com.iflytek.ggread.StandInSetup;
import com.iflytek.ggread.activity.GuGuAuthActivity;
import com.iflytek.ggread.activity.GuGuBookReadActivity;
import com.iflytek.ggread.activity.GuGuMainActivity;
import com.iflytek.ggread.config.Action;
import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.ggread.config.PreferenceUtils;
import com.iflytek.ggread.db.db_manager.HistoryBookManager;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import standin.StandInServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** The bookshelf tab of the main screen, on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GuGuBookShelfViewTest {

    /**
     * Static so the static helpers can close the screen the last test opened; only one main screen
     * is kept at a time.
     */
    private static ActivityController<GuGuMainActivity> main;

    @Before
    public void setUp() throws Exception {
        StandInSetup.start();
        // Rows and flags outlive a test in the stand-in's database and the app's static helpers.
        for (GuGuBook book : DataSupport.findAll(GuGuBook.class)) {
            book.delete();
        }
        // The flag is reset because it outlives a test in the app's static helpers.
        PreferenceUtils.getInstance().putBoolean("isUpdate", false);
        // LocalBroadcastManager is one for the process: main screens other tests left open would
        // take this test's broadcasts too. A new one leaves their receivers behind.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // With the field null, the next getInstance builds a fresh manager that has none of the
        // old receivers.
        instance.set(null, null);
    }

    /** The first start copies the old shelf's .info books into the database once. */
    @Test
    public void firstStartFillsShelfOnceNewestReadFirst() throws Exception {
        // The .info files must lie where the first start looks; a "/sdcard" setting is replaced by
        // the app's files dir here.
        String dir = ("/sdcard".equals(ConstantConfigs.K_DOWNLOADINFO_PATH)
                ? RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath()
                : ConstantConfigs.K_DOWNLOADINFO_PATH) + "/downloadinfos";
        new File(dir).mkdirs();
        // Clears .info files left by earlier tests, so only the two books below are copied.
        for (File file : new File(dir).listFiles()) {
            file.delete();
        }
        long now = System.currentTimeMillis();
        // Modified 60 s ago against 1 s ago: the newer file must come first on the shelf.
        writeInfo(dir, book("old1", "Older", 2), now - 60000);
        writeInfo(dir, book("new1", "Newer", 2), now - 1000);

        Intent next = startSplash();
        assertEquals(2, DataSupport.findAll(GuGuBook.class).size());
        Activity activity = startMain(next);
        assertEquals(Arrays.asList("Newer", "Older"), shownNames(activity));

        // A second start must not copy the .info books again: the count stays at 2.
        startSplash();
        assertEquals(2, DataSupport.findAll(GuGuBook.class).size());
    }

    /** The shelf menu switches between cover and list style, and the style is kept. */
    @Test
    public void menuSwitchesStyleAndKeepsIt() throws Exception {
        saveRead(book("b1", "One", 2), 1000);
        Activity activity = startMain();
        assertTrue(shelfList(activity).getAdapter() instanceof GuGuBookShelfView.GridModeAdapter);

        PopupWindow menu = openMenu(activity);
        // The menu hides the entry for the style already shown.
        assertEquals(View.GONE, menu.getContentView().findViewById(R.id.menu_grid).getVisibility());
        menu.getContentView().findViewById(R.id.menu_list).performClick();
        // Lets the click's work reach the list before its adapter is checked.
        run(2);
        assertTrue(shelfList(activity).getAdapter() instanceof GuGuBookShelfView.ListModeAdapter);
        assertEquals(Arrays.asList("One"), shownNames(activity));

        // A new main screen shows whether the chosen style was kept.
        activity = startMain();
        assertTrue(shelfList(activity).getAdapter() instanceof GuGuBookShelfView.ListModeAdapter);
        menu = openMenu(activity);
        assertEquals(View.GONE, menu.getContentView().findViewById(R.id.menu_list).getVisibility());
        menu.getContentView().findViewById(R.id.menu_grid).performClick();
        run(2);
        activity = startMain();
        assertTrue(shelfList(activity).getAdapter() instanceof GuGuBookShelfView.GridModeAdapter);
    }

    /** Tapping a cover opens the reader on that book, which then reads its saved position. */
    @Test
    public void tapOpensBookInReader() throws Exception {
        saveRead(book("b1", "One", 2), 1000);
        GuGuBook two = book("b2", "Two", 2);
        two.setChapterIndex(3);
        two.setBookmarkOffset(120);
        two.setListenLastTime(true);
        two.setBookSource(GuGuBook.SOURCE_MIGU);
        two.setSerial(true);
        two.setToShowUpdateStauts(true);
        saveRead(two, 2000);
        Activity activity = startMain();

        // The tap goes to the layer over the cover, which takes the cover's clicks.
        tile(activity, "Two", R.id.cover_interaction_layer).performClick();
        Intent reader = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GuGuBookReadActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("b2", reader.getStringExtra("contentID"));
        assertTrue(reader.getBooleanExtra("isListen", false));
        assertEquals(GuGuBook.SOURCE_MIGU, reader.getIntExtra("bookSource", -1));
        // No chapter is given, so the reader opens the chapter and offset saved in the book's row.
        assertFalse(reader.hasExtra("openedChapterID"));
        GuGuBook saved = HistoryBookManager.getIntance().getBookById("b2");
        assertEquals(3, saved.getChapterIndex());
        assertEquals(120, saved.getBookmarkOffset());
        // Opening a serial book clears its update mark for good.
        assertFalse(saved.isToShowUpdateStauts());
    }

    /**
     * Books come from the reader and the catalog (saved, then ACTION_BOOK_SHELF_ADD) and
     * from the store bridge (ACTION_DOWNLOAD_BOOK); each shows once, also after the shelf reloads.
     */
    @Test
    public void booksAddedFromReaderCatalogAndStoreAppearOnce() throws Exception {
        // The device has room for the books (Robolectric's file systems report no blocks).
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        Activity activity = startMain();
        // GuGuBookReadActivity.addToBookShelf saves its book, then tells the shelf.
        GuGuBook read = saveRead(book("1001", "Read", 2), 3000);
        // Sent twice: the second broadcast of the same book must not add a second tile.
        send(new Intent(Action.ACTION_BOOK_SHELF_ADD).putExtra("book", read));
        send(new Intent(Action.ACTION_BOOK_SHELF_ADD).putExtra("book", read));
        // GuGuBookCatalogView saves a book whose chapters it starts downloading as item type 8.
        HistoryBookManager.getIntance().saveHistoryBook(book("c1", "Catalog", 8));
        // Sent without a book: the shelf has to pick the catalog's book up from the database.
        send(new Intent(Action.ACTION_BOOK_SHELF_ADD));
        // CustomWebView hands over the store's download answer, twice when tapped twice, and
        // also for a book read before.
        send(storeBook("1002", "Store"));
        // The same store book twice, then a store answer for the book already read: "Read" and
        // "Store" must each show once.
        send(storeBook("1002", "Store"));
        send(storeBook("1001", "Read"));
        // Compared sorted: only which books show and how often is checked, not their order.
        List<String> expected = Arrays.asList("Catalog", "Read", "Store");
        assertEquals(expected, sorted(shownNames(activity)));

        // A new main screen loads the shelf from the database; it must not duplicate either.
        activity = startMain();
        assertEquals(expected, sorted(shownNames(activity)));
    }

    /**
     * A long press enters edit mode and the main screen's delete bar counts the selected
     * books; select all / none; delete asks, then removes the rows and the books' files.
     */
    @Test
    public void editSelectAndDeleteBooks() throws Exception {
        saveRead(book("a1", "A", 2), 3000);
        saveRead(book("b1", "B", 2), 2000);
        saveRead(book("c1", "C", 2), 1000);
        Activity activity = startMain();
        // Files of book b1 that the delete must remove; A and C have none.
        File info = new File(ConstantConfigs.K_DOWNLOADINFO_PATH + "/downloadinfos/b1.info");
        File seeb = new File(ConstantConfigs.K_DOWNLOAD_PATH + "/readApp/download/books/b1.seeb");
        File chapter = new File(String.format(BookDownloadConstants.PATH_BOOK_CHAPTER, "b1", 1));
        for (File file : new File[] {info, seeb, chapter}) {
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        Button delete = (Button) activity.findViewById(R.id.btn_delete);

        // The long press also selects the pressed book, so the count starts at 1.
        tile(activity, "B", R.id.cover_interaction_layer).performLongClick();
        run(2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.book_shelf_delete).getVisibility());
        assertDeleteButton(delete, 1);
        // The select button toggles: the first click selects all 3, the second none.
        activity.findViewById(R.id.btn_select).performClick();
        run(2);
        assertDeleteButton(delete, 3);
        activity.findViewById(R.id.btn_select).performClick();
        run(2);
        assertDeleteButton(delete, 0);
        // In edit mode a tap selects the book instead of opening it.
        tile(activity, "B", R.id.cover_interaction_layer).performClick();
        run(2);
        assertDeleteButton(delete, 1);

        delete.performClick();
        run(2);
        // Cancelling keeps all three rows.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
        run(2);
        assertEquals(3, DataSupport.findAll(GuGuBook.class).size());
        delete.performClick();
        run(2);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        // Deleting rows and files takes longer, so the looper runs more steps.
        run(4);
        assertEquals(Arrays.asList("A", "C"), shownNames(activity));
        assertEquals(2, DataSupport.findAll(GuGuBook.class).size());
        assertFalse(info.exists() || seeb.exists() || chapter.exists());
        assertEquals(View.GONE, activity.findViewById(R.id.book_shelf_delete).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_select).getVisibility());
    }

    private static void assertDeleteButton(Button delete, int selected) {
        // The count is part of the button text; with nothing selected the button is disabled.
        assertEquals(delete.getContext().getString(R.string.book_delete, selected), delete.getText());
        assertEquals(selected > 0, delete.isEnabled());
    }

    /** Back leaves edit mode first, and only then leaves the main screen. */
    @Test
    public void backLeavesEditMode() throws Exception {
        saveRead(book("a1", "A", 2), 3000);
        Activity activity = startMain();
        tile(activity, "A", R.id.cover_interaction_layer).performLongClick();
        run(2);
        // The first back only leaves edit mode; the activity must keep running.
        activity.onBackPressed();
        run(2);
        assertEquals(View.GONE, activity.findViewById(R.id.book_shelf_delete).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_select).getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * On start, BookUpdate and the shelf's own check ask the server about the serial books
     * and mark those with new chapters, with their new counts and latest chapter.
     */
    @Test
    public void serialBooksWithNewChaptersAreMarked() throws Exception {
        // Serial, not finished, with one chapter known, so the server's answer can show new
        // chapters.
        GuGuBook serial = book("1002", "Serial", 2);
        serial.setSerial(true);
        serial.setFinish(false);
        serial.setLatestChapterIndex(1);
        serial.setChapterListSize(1);
        saveRead(serial, 2000);
        // Not serial: the check must leave this book unmarked.
        GuGuBook whole = book("1001", "Whole", 2);
        whole.setLatestChapterIndex(1);
        saveRead(whole, 1000);
        final Activity activity = startMain();

        // The check runs in the background after start, so the book's row is polled until it holds
        // the new count and chapter name.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                GuGuBook book = HistoryBookManager.getIntance().getBookById("1002");
                return book.isToShowUpdateStauts() && book.getChapterListSize() == 3
                        && "第三章 数台阶的老人".equals(book.getLatestChapterName());
            }
        });
        // The row is updated before the shelf redraws; these steps let the mark reach the tile.
        run(4);
        GuGuBook book = HistoryBookManager.getIntance().getBookById("1002");
        assertEquals(3, book.getLatestChapterIndex());
        assertEquals(2, book.getFeeChapterIndex());
        assertEquals(View.VISIBLE, tile(activity, "Serial", R.id.show_update_image).getVisibility());
        assertEquals(View.GONE, tile(activity, "Whole", R.id.show_update_image).getVisibility());
        assertFalse(HistoryBookManager.getIntance().getBookById("1001").isToShowUpdateStauts());
    }

    /** The "find book" tile after the books switches the main screen to the store tab. */
    @Test
    public void findBookTileOpensStore() throws Exception {
        saveRead(book("a1", "A", 2), 1000);
        Activity activity = startMain();
        View shelf = activity.findViewById(R.id.bookshelfList);
        // The tile is found by layout, not by name, since it shows no book name.
        findBookTile(shelfList(activity)).performClick();
        run(4);
        assertTrue(((RadioButton) activity.findViewById(R.id.tab_bookstore)).isChecked());
        // The shelf stops showing once the store tab is checked.
        assertFalse(shelf.isShown());
    }

    /** The tile with the find_book cover: the only cover without a book name. */
    private static View findBookTile(View view) {
        // Only the find-book tile has its book_name hidden; hidden frames (the other style's
        // views) are skipped by isShown.
        if (view.getId() == R.id.frameLayout_parent && view.isShown()
                && ((TextView) ((View) view.getParent()).findViewById(R.id.book_name)).getVisibility() == View.GONE) {
            return view.findViewById(R.id.cover);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findBookTile(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The intent CustomWebView.ProcessAction sends for a book the store offers to download. */
    private static Intent storeBook(String id, String name) throws Exception {
        GuGuBook book = book(id, name, GuGuBook.ITEMTYPE_DOWNLOAD);
        String url = StandInSetup.start().baseUrl() + StandInServer.BOOK_FILE_PATH + id + ".seeb";
        book.setContentURL(url);
        // The store gives the file's real size; this connects to the server and takes its
        // Content-Length, or -1 if it sends none.
        book.setContentTotalLen(new URL(url).openConnection().getContentLengthLong());
        return new Intent(Action.ACTION_DOWNLOAD_BOOK).putExtra("book", book).putExtra("setUpdate", -1);
    }

    static void send(Intent intent) throws Exception {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(intent);
        // LocalBroadcastManager delivers on the main looper, so the receivers only run while the
        // looper is idled.
        run(2);
    }

    private static List<String> sorted(List<String> names) {
        // Sorts in place: the list passed in is changed too.
        Collections.sort(names);
        return names;
    }

    /** The view with the given id in the tile of the book shown with that name. */
    static View tile(Activity activity, String name, int id) {
        View view = findText(shelfList(activity), name);
        assertNotNull(name, view);
        // Climbs from the name's view to the first ancestor that holds the id: the tile of that
        // book.
        while (view.findViewById(id) == null) {
            view = (View) view.getParent();
        }
        return view.findViewById(id);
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

    private static PopupWindow openMenu(Activity activity) throws Exception {
        activity.findViewById(R.id.menu_more).performClick();
        run(2);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        return menu;
    }

    /** A book as the reader leaves it on the shelf: saved with its last read time. */
    static GuGuBook saveRead(GuGuBook book, long readTime) {
        book.setNextReadTime(readTime);
        book.save();
        return book;
    }

    static Activity startMain() throws Exception {
        return startMain(new Intent(RuntimeEnvironment.getApplication(), GuGuMainActivity.class));
    }

    /** Starts the main screen anew: a main screen started before is closed first. */
    static Activity startMain(Intent intent) throws Exception {
        // Its receivers must go first, or they would take this screen's broadcasts too.
        closeMainScreen();
        main = Robolectric.buildActivity(GuGuMainActivity.class, intent).setup();
        // Lets the shelf's background load finish and reach the list.
        run(4);
        return main.get();
    }

    /** Its receivers would outlive the test: LocalBroadcastManager is one for the process. */
    @After
    public void tearDown() {
        closeMainScreen();
    }

    private static void closeMainScreen() {
        if (main != null) {
            // Runs the lifecycle down in order, so the screen unregisters its receivers.
            main.pause().stop().destroy();
            main = null;
        }
    }

    static GuGuBook book(String id, String name, int itemType) {
        GuGuBook book = new GuGuBook();
        book.setContentID(id);
        book.setContentName(name);
        book.setItemType(itemType);
        return book;
    }

    private static void writeInfo(String dir, GuGuBook book, long modified) {
        File file = new File(dir, book.getContentID() + ".info");
        BookShelfModel.getInstance().saveBook(book, file.getAbsolutePath());
        // Set after saveBook, which writes the file and so sets its time anew.
        file.setLastModified(modified);
    }

    /** Runs the splash screen until it starts the main screen; returns that intent. */
    private static Intent startSplash() throws Exception {
        Robolectric.buildActivity(GuGuAuthActivity.class).setup();
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity takes the intent off the queue, so each start is seen
                // once.
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Names of the books the shelf shows, top to bottom and left to right. */
    static List<String> shownNames(Activity activity) {
        List<String> names = new ArrayList<String>();
        collectNames(shelfList(activity), names);
        return names;
    }

    private static void collectNames(View view, List<String> names) {
        // book_name is the cover style's name and bookName the list style's; hidden or empty names
        // (the find-book tile) are left out.
        if ((view.getId() == R.id.book_name || view.getId() == R.id.bookName) && view.isShown()
                && ((TextView) view).getText().length() > 0) {
            names.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectNames(((ViewGroup) view).getChildAt(i), names);
            }
        }
    }

    static ListView shelfList(Activity activity) {
        // The pull-to-change view wraps the ListView that holds the adapter.
        return ((com.iflytek.view.bookshelfpulldown.PullToChangeStyleListView)
                activity.findViewById(R.id.bookshelfList)).getRefreshableView();
    }

    /** Lets background threads and the main looper run a while. */
    static void run(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            // The real sleep lets background threads go on; idleFor moves the looper's clock 50
            // ms, so delayed messages run too.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        boolean done = condition.call();
        // At most 200 rounds, about 10 s of real sleep, before the test fails.
        for (int i = 0; i < 200 && !done; i++) {
            run(1);
            done = condition.call();
        }
        assertTrue(done);
    }
}
