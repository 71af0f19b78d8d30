package com.iflytek.ggread.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.content.download.ChapterDownloader;
import com.iflytek.business.content.readtext.ReadTextDefine;
import com.iflytek.business.content.readtext.ReadTextWord;
import com.iflytek.business.content.readtext.Sentence;
import com.iflytek.business.content.tts.TTSHelper;
import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.StandInSetup;
import com.iflytek.ggread.config.ReadingConfigs;
import com.iflytek.ggread.db.db_manager.HistoryBookManager;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.service.ListenBookService;
import com.iflytek.ggread.widget.GuGuBookPlayerController;
import com.iflytek.ggread.widget.GuGuDialView;
import com.iflytek.ggread.widget.listen.GuGuBookLineView;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Listening to a book: the reader opened as the store and the shelf open it, on the stand-in
 * server, with the stand-in speech engine. ListenBookService runs as Android would run it: each
 * start the app asks for reaches the one service, a stop ends it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuGuBookListenTest {

    /**
     * Static and cleared in tearDown. Every reader a test opened is destroyed there, even when the
     * test failed midway.
     */
    private static final List<ActivityController<GuGuBookReadActivity>> readers =
            new ArrayList<ActivityController<GuGuBookReadActivity>>();

    private StandInServer server;
    private ServiceController<ListenBookService> service;
    /**
     * Grows with every start delivered, as Android numbers the starts of a service.
     */
    private int startId;
    /** The listening broadcasts the app sent, in order. */
    private final List<Intent> sent = new ArrayList<Intent>();
    private final BroadcastReceiver recorder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sent.add(intent);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = StandInSetup.start();
        // Static fields outlive a test in the run, so each test starts from a new app's state.
        newProcess();
        // The shelf starts empty. A place saved by an earlier test would otherwise decide where a
        // book opens.
        for (GuGuBook book : HistoryBookManager.getIntance().getHistoryBooks()) {
            HistoryBookManager.getIntance().deleteBook(book);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_CHANGE_SENTENCE");
        filter.addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_PROGRESS");
        // Only these two actions are recorded. spoken(), progressCount() and lastSpokenWord() all
        // read this list.
        LocalBroadcastManager.getInstance(app()).registerReceiver(recorder, filter);
    }

    @After
    public void tearDown() throws Exception {
        // Chapter downloads for the three books used here must end first. A download thread still
        // writing would reach the next test's files.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (String bookId : new String[] {"1001", "1002", "1003"}) {
                    ChapterDownloader downloader = ChapterDownloader.getDownloader(bookId);
                    if (downloader != null && downloader.isDownloading()) {
                        return false;
                    }
                }
                return true;
            }
        });
        for (ActivityController<GuGuBookReadActivity> reader : readers) {
            // Readers the test already destroyed itself are skipped.
            if (!reader.get().isDestroyed()) {
                reader.pause().stop().destroy();
            }
        }
        readers.clear();
        if (service != null) {
            service.destroy();
        }
        // Ends as setUp begins, so statics changed here reach no later test.
        newProcess();
    }

    /**
     * The static state of a newly started app: reading settings are read again from this test's
     * files, nothing is being listened to, nobody is logged in, and the speech helper (a
     * singleton) is as newly made, to set itself up again from this test's files on its next use.
     */
    private static void newProcess() throws Exception {
        SystemInfo.readingConfigs = null;
        ReadTextDefine.INIT_LAYOUT_PARAM = true;
        SystemInfo.pluginUserlID = null;
        SystemInfo.userAccount = "";
        GuGuApp.setChapter(null);
        TTSHelper helper = TTSHelper.getInstance(app());
        // The private constructor gives a second helper whose fields hold their values as newly
        // made.
        Constructor<TTSHelper> make = TTSHelper.class.getDeclaredConstructor();
        make.setAccessible(true);
        TTSHelper made = make.newInstance();
        // Static fields, the singleton among them, are left as they are. Every other instance
        // field takes the new helper's value.
        for (Field field : TTSHelper.class.getDeclaredFields()) {
            // Its engine and the engine's listeners (inner objects of the helper) stay.
            if (!Modifier.isStatic(field.getModifiers())
                    && !field.getType().getName().startsWith("com.iflytek.cloud.")) {
                field.setAccessible(true);
                field.set(helper, field.get(made));
            }
        }
    }

    /**
     * From the reading menu the player shows and the page's first sentence is spoken; the
     * store's listen button opens the reader listening.
     */
    @Test
    public void listensFromReadingMenuAndFromStore() throws Exception {
        // Called as the store page calls it. The start it asks for is recorded on the application
        // and read back by nextStarted().
        new CustomWebView(host()).ReadOnline("1001", "1");
        ActivityController<GuGuBookReadActivity> controller = openAndWait(nextStarted());
        GuGuBookReadActivity reader = controller.get();
        // A tap at x 160, y 200 on the pages opens the reading menu with the listen tab.
        tap(pager(reader), 160);
        reader.findViewById(R.id.read_setting_tab_listen).performClick();
        GuGuBookPlayerController player = player(reader);
        assertEquals(View.VISIBLE, player.getVisibility());
        waitForSentences(1);
        assertEquals("青石巷尽头有一盏老路灯，灯罩上落着一层细灰。", spoken(0).getContent());
        assertEquals(1, GuGuApp.getChapter().getIndex());
        assertEquals("青石巷的灯", ((TextView) player.findViewById(R.id.title)).getText().toString());
        assertEquals("第一章 修灯的人", ((TextView) player.findViewById(R.id.subtitle)).getText().toString());
        assertEquals(R.drawable.gugu_btn_pause, playIcon(player));
        waitForSentences(2);
        assertEquals("每到傍晚，巷口修鞋的老周就搬出一把竹椅，坐在灯下等它亮起来。", spoken(1).getContent());

        // The player's back button ends listening and the reader.
        player.findViewById(R.id.btn_back).performClick();
        idle();
        assertTrue(reader.isFinishing());
        // The player's stop reached runService during idle(), which destroyed the service and set
        // the field to null.
        assertNull(service);
        // The reader is finishing but not yet destroyed; the controller takes it the rest of the
        // way.
        controller.pause().stop().destroy();

        // The store's listen button opens the reader listening from the start of the book.
        sent.clear();
        new CustomWebView(host()).OnStartPlay("1001", "");
        reader = openAndWait(nextStarted()).get();
        assertEquals(View.VISIBLE, player(reader).getVisibility());
        waitForSentences(1);
        assertEquals("青石巷尽头有一盏老路灯，灯罩上落着一层细灰。", spoken(0).getContent());
    }

    /**
     * The text follows the speech. The player lights the sentence spoken, the reader turns
     * to the page being spoken; at the chapter's end the next chapter loads and listening goes on.
     */
    @Test
    public void textFollowsSpeechIntoNextChapter() throws Exception {
        // At the largest font, chapter 1 of 1003 takes two pages, items 0 and 1. Chapter 2
        // therefore starts at item 2, as asserted below.
        keepFont(ReadingConfigs.maxFontHeight);
        // From chapter 2, two chapters: 2 and 3 are bought, so listening can go on to the book's
        // end.
        buy("1003", 2, 2);
        new CustomWebView(host()).readMiGuBook("1003", "1");
        final GuGuBookReadActivity reader = openAndWait(nextStarted()).get();
        tap(pager(reader), 160);
        reader.findViewById(R.id.read_setting_tab_listen).performClick();
        final GuGuBookPlayerController player = player(reader);
        waitForSentences(2);
        // One more step lets the player draw the sentence it was told of.
        listen(1);
        assertEquals("新来的算术老师姓许，说话很慢，写字很快。", lit(player));
        assertEquals(0, pager(reader).getCurrentItem());

        // The chapter's second (last) page is turned to when a word of it is spoken.
        listenUntil(new Callable<Boolean>() {
            public Boolean call() {
                return pager(reader).getCurrentItem() == 1;
            }
        });
        assertEquals("第一章 新来的老师", title(reader));
        // The last reported word lies on page index 1. The turn follows the speech, not the clock.
        assertEquals(1, lastSpokenWord().pageIndex);

        // Chapter 2 follows, and is spoken from its start.
        listenUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "第二天早上，码头上只剩下十二条船。".equals(lit(player));
            }
        });
        assertEquals("第二章 少了两条船", title(reader));
        assertEquals(2, pager(reader).getCurrentItem());
        assertEquals(2, GuGuApp.getChapter().getIndex());

        // At the book's end listening stops, and says so.
        listenUntil(new Callable<Boolean>() {
            public Boolean call() {
                return service == null;
            }
        });
        assertEquals("第三章 傍晚的答案", title(reader));
        // The service field is null only after runService has handled a stop, so listening really
        // ended at the book's end.
        assertEquals("已到最后一页，退出听书", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.book_read_view).getVisibility());
    }

    /**
     * The player's button pauses and resumes, also after its feedback button or an unplugged
     * headset paused; the listening notification opens the reader at the book, listening; "看书"
     * stops listening.
     */
    @Test
    public void pausesResumesStopsAndNotificationOpensBook() throws Exception {
        new CustomWebView(host()).readMiGuBook("1003", "1");
        ActivityController<GuGuBookReadActivity> controller = openAndWait(nextStarted());
        GuGuBookReadActivity reader = controller.get();
        tap(pager(reader), 160);
        reader.findViewById(R.id.read_setting_tab_listen).performClick();
        GuGuBookPlayerController player = player(reader);
        View playPause = player.findViewById(R.id.play_pause_btn);
        waitForSentences(1);
        playPause.performClick();
        assertPaused(player);
        playPause.performClick();
        assertPlaying(player);

        // The headset unplugged, the service pauses on its own: the player shows it, and its
        // button resumes.
        app().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // assertPaused idles first, so the noisy broadcast is handled before anything is counted.
        assertPaused(player);
        playPause.performClick();
        assertPlaying(player);

        // Paused, then the feedback button (which pauses too): back from the feedback screen the
        // button resumes.
        playPause.performClick();
        player.findViewById(R.id.btn_feedback).performClick();
        assertEquals(GuGuFeedBackActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertPaused(player);
        playPause.performClick();
        assertPlaying(player);

        // The reader gone (as Android may drop it while the service speaks on), the notification
        // opens it again at the book, listening on.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("海边的算术课", shadowOf(notification).getContentTitle().toString());
        Intent fromNotification = shadowOf(notification.contentIntent).getSavedIntent();
        controller.pause().stop().destroy();
        sent.clear();
        reader = openAndWait(fromNotification).get();
        player = player(reader);
        waitForSentences(1);
        assertEquals("渔村小学只有一间教室，窗外就是海。", spoken(0).getContent());
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals("第一章 新来的老师", title(reader));
        assertEquals(1, reader.bookSource);

        // "看书" ends listening and shows the text again.
        player.findViewById(R.id.switch_to_read_btn).performClick();
        // Four steps give the stop time to reach the service and runService time to destroy it.
        listen(4);
        assertNull(service);
        assertNull(GuGuApp.getChapter());
        assertEquals(View.GONE, player.getVisibility());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.book_read_view).getVisibility());
    }

    /**
     * The player's speed button and voice dial set the engine's speed and voice; both are
     * kept for the next start of the app.
     */
    @Test
    public void speedAndVoiceReachEngineAndAreKept() throws Exception {
        new CustomWebView(host()).OnStartPlay("1001", "");
        ActivityController<GuGuBookReadActivity> controller = openAndWait(nextStarted());
        GuGuBookPlayerController player = player(controller.get());
        waitForSentences(1);
        // Before the player is touched: speed 60 with the online voice xiaohong20.
        assertEquals("60", engine("speed"));
        assertEquals("xiaohong20", engine("voice_name"));
        assertEquals("cloud", engine("engine_type"));

        player.findViewById(R.id.change_play_speed_btn).performClick();
        idle();
        // One press of the speed button moves the speed from 60 to 80, and the icon to the 1.5
        // level.
        assertEquals("80", engine("speed"));
        assertEquals(R.drawable.gugu_btn_speed_level1_5, speedIcon(player));
        // 冰冰, a local voice.
        GuGuDialView dial = (GuGuDialView) player.findViewById(R.id.dialView);
        dial.getChildAt(1).performClick();
        idle();
        assertEquals("xiaoyan", engine("voice_name"));
        assertEquals("local", engine("engine_type"));
        assertEquals("file:///android_asset/tts/common.jet;file:///android_asset/tts/xiaoyan.jet",
                engine("tts_res_path"));
        assertEquals("80", engine("speed"));

        // The next start of the app listens with them, and the player shows them chosen.
        player.findViewById(R.id.btn_back).performClick();
        idle();
        controller.pause().stop().destroy();
        // Drops the in-memory settings and the helper's state. What follows can come only from
        // what was saved to files.
        newProcess();
        sent.clear();
        new CustomWebView(host()).OnStartPlay("1001", "");
        player = player(openAndWait(nextStarted()).get());
        waitForSentences(1);
        assertEquals("xiaoyan", engine("voice_name"));
        assertEquals("local", engine("engine_type"));
        assertEquals("80", engine("speed"));
        // Position 1 is the dial child clicked above.
        assertEquals(1, ((GuGuDialView) player.findViewById(R.id.dialView)).getSelectedPosition());
        assertEquals(R.drawable.gugu_btn_speed_level1_5, speedIcon(player));
    }

    /**
     * While listening, the place is saved every five minutes (here with the screen off
     * since page 1, the speech gone on to page 2, paused by unplugging the headset); the shelf
     * opens the book there again, listening.
     */
    @Test
    public void listenPositionIsSavedAndReopened() throws Exception {
        keepFont(ReadingConfigs.maxFontHeight);
        new CustomWebView(host()).ReadOnline("1001", "1");
        ActivityController<GuGuBookReadActivity> controller = openAndWait(nextStarted());
        final GuGuBookReadActivity reader = controller.get();
        tap(pager(reader), 160);
        reader.findViewById(R.id.read_setting_tab_listen).performClick();
        waitForSentences(1);
        // Paused and stopped as with the screen off. The reader is not destroyed, and the service
        // speaks on.
        controller.pause().stop();
        GuGuBook shelfBook = HistoryBookManager.getIntance().getBookById("1001");
        assertEquals(1, shelfBook.getBookmarkOffset());
        listenUntil(new Callable<Boolean>() {
            public Boolean call() {
                return pager(reader).getCurrentItem() == 1;
            }
        });
        // The service pauses, so the place no longer moves before the save.
        app().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle();
        // The main clock moves five minutes, the save interval, so the periodic save runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        shelfBook = HistoryBookManager.getIntance().getBookById("1001");
        assertEquals(1, shelfBook.getChapterIndex());
        // Past the text of page 1.
        assertTrue(shelfBook.getBookmarkOffset() > reader.curChapter.getPages().get(0).totalTextCount());
        assertTrue(shelfBook.isListenLastTime());

        // Opened from the shelf (the app started anew), the book listens on from page 2.
        controller.destroy();
        service.destroy();
        service = null;
        newProcess();
        sent.clear();
        // Called with the shelf book's own values, as the shelf opens it.
        GuGuBookReadActivity.start(host(), shelfBook.getContentID(), shelfBook.isListenLastTime(),
                shelfBook.getBookSource());
        GuGuBookReadActivity again = openAndWait(nextStarted()).get();
        waitForSentences(1);
        assertEquals(View.VISIBLE, player(again).getVisibility());
        assertEquals(1, pager(again).getCurrentItem());
        assertEquals(1, spoken(0).getWords().get(0).pageIndex);
    }

    /**
     * Offline, listening falls back from the default online voice to the local voice 冰冰, which
     * the player shows chosen; an online voice cannot be chosen.
     */
    @Test
    public void offlineListensWithLocalVoice() throws Exception {
        new CustomWebView(host()).ReadOnline("1001", "1");
        GuGuBookReadActivity reader = openAndWait(nextStarted()).get();
        NetworkInfo network = ((ConnectivityManager) reader.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // Offline before listening starts, so the first choice of voice already sees no network.
        shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        tap(pager(reader), 160);
        reader.findViewById(R.id.read_setting_tab_listen).performClick();
        waitForSentences(1);
        assertEquals("xiaoyan", engine("voice_name"));
        assertEquals("local", engine("engine_type"));
        GuGuDialView dial = (GuGuDialView) player(reader).findViewById(R.id.dialView);
        assertEquals(1, dial.getSelectedPosition());

        // 炮哥, an online voice.
        dial.getChildAt(2).performClick();
        idle();
        assertEquals("网络未连接，无法使用在线主播炮哥", ShadowToast.getTextOfLatestToast());
        // The refused choice leaves the dial and the engine on the local voice.
        assertEquals(1, dial.getSelectedPosition());
        assertEquals("xiaoyan", engine("voice_name"));
    }

    // ------------------------------------------------------------------ helpers

    /** The sentence the service began to speak in its index-th sentence change. */
    private Sentence spoken(int index) {
        int n = 0;
        for (Intent intent : sent) {
            // n counts sentence changes only. spoken(0) is the first since sent was last cleared,
            // and null comes back when fewer have been sent.
            if (intent.getAction().endsWith("CHANGE_SENTENCE") && n++ == index) {
                return (Sentence) intent.getSerializableExtra("sentence");
            }
        }
        return null;
    }

    private int progressCount() {
        int n = 0;
        for (Intent intent : sent) {
            if (intent.getAction().endsWith("PROGRESS")) {
                n++;
            }
        }
        return n;
    }

    /** The player shows "play" and nothing more is spoken. */
    private void assertPaused(GuGuBookPlayerController player) throws Exception {
        idle();
        int progress = progressCount();
        // Eight steps, two seconds of clock, with no new progress broadcast count as paused.
        listen(8);
        assertEquals(progress, progressCount());
        assertEquals(R.drawable.gugu_btn_play, playIcon(player));
    }

    /** The player shows "pause" and the speech goes on. */
    private void assertPlaying(GuGuBookPlayerController player) throws Exception {
        idle();
        int progress = progressCount();
        // Four steps, one second of clock, must bring at least one progress broadcast.
        listen(4);
        assertTrue(progressCount() > progress);
        assertEquals(R.drawable.gugu_btn_pause, playIcon(player));
    }

    private static int playIcon(GuGuBookPlayerController player) {
        return shadowOf(((ImageView) player.findViewById(R.id.play_pause_btn)).getDrawable()).getCreatedFromResId();
    }

    private static int speedIcon(GuGuBookPlayerController player) {
        return shadowOf(((ImageView) player.findViewById(R.id.change_play_speed_btn)).getDrawable())
                .getCreatedFromResId();
    }

    /** A parameter the speech engine (the stand-in device) is set with. */
    @SuppressWarnings("unchecked")
    private static String engine(String key) throws Exception {
        Field tts = TTSHelper.class.getDeclaredField("mTts");
        tts.setAccessible(true);
        Object synthesizer = tts.get(TTSHelper.getInstance(app()));
        Field params = synthesizer.getClass().getDeclaredField("params");
        params.setAccessible(true);
        return ((Map<String, String>) params.get(synthesizer)).get(key);
    }

    /** The word the service last reported spoken. */
    private ReadTextWord lastSpokenWord() {
        ReadTextWord word = null;
        for (Intent intent : sent) {
            if (intent.getAction().endsWith("PROGRESS")) {
                word = (ReadTextWord) intent.getSerializableExtra("readTextWord");
            }
        }
        return word;
    }

    /** Listens until the condition holds, at most two minutes of listening. */
    private void listenUntil(Callable<Boolean> condition) throws Exception {
        // 480 steps of 250 ms make 120 s of clock. Real time is only 480 × 10 ms sleeps plus the
        // work done.
        for (int i = 0; i < 480 && !condition.call(); i++) {
            listen(1);
        }
        assertTrue(condition.call());
    }

    /**
     * The words the player shows lit (drawn in full white) on its lines on screen: the sentence
     * being spoken.
     */
    private static String lit(GuGuBookPlayerController player) {
        ListView list = (ListView) player.findViewById(R.id.list);
        StringBuilder lit = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            GuGuBookLineView row = (GuGuBookLineView) list.getChildAt(i);
            // Blank or empty lines have no words to light.
            if (row.getLine() == null || row.getLine().isBlank()) {
                continue;
            }
            // The NATIVE graphics mode on the class makes draw() produce real pixels. A word is
            // lit when any pixel in its columns is pure white.
            Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
            row.draw(new Canvas(bitmap));
            for (ReadTextWord word : row.getLine().mTextWords) {
                boolean white = false;
                for (int x = word.x; x < word.x + word.width && !white; x++) {
                    for (int y = 0; y < bitmap.getHeight() && !white; y++) {
                        white = bitmap.getPixel(x, y) == Color.WHITE;
                    }
                }
                if (white) {
                    lit.append(word.text);
                }
            }
        }
        return lit.toString();
    }

    /** Listens until the service has begun this many sentences. */
    private void waitForSentences(final int count) throws Exception {
        // Up to 200 steps, 50 s of clock. count is 1-based, so spoken(count - 1) is the last
        // sentence waited for.
        for (int i = 0; i < 200 && spoken(count - 1) == null; i++) {
            listen(1);
        }
        assertNotNull(spoken(count - 1));
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The reading settings file as the settings menu keeps it, with this font size. */
    private static void keepFont(int fontHeight) {
        ReadingConfigs configs = new ReadingConfigs();
        configs.setFontHeight(fontHeight);
        configs.saveSettingData(app());
    }

    /** The screen the store or the shelf sits in. */
    private static Activity host() {
        // A plain activity stands for the store or shelf screen. Starts it asks for are read back
        // through the application.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static Intent nextStarted() {
        // Each call takes the next recorded start, so an intent is never read twice.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private static GuGuBookPlayerController player(GuGuBookReadActivity reader) {
        return (GuGuBookPlayerController) reader.findViewById(R.id.book_player_controller);
    }

    private static ViewPager pager(GuGuBookReadActivity reader) {
        return (ViewPager) reader.findViewById(R.id.viewPager);
    }

    private static String title(GuGuBookReadActivity reader) {
        return ((TextView) reader.findViewById(R.id.chapterName)).getText().toString();
    }

    /** Opens the reader with this intent and waits for its pages. */
    private ActivityController<GuGuBookReadActivity> openAndWait(Intent intent) throws Exception {
        final ActivityController<GuGuBookReadActivity> controller =
                Robolectric.buildActivity(GuGuBookReadActivity.class, intent).setup();
        // Registered before the wait, so tearDown destroys the reader even if its pages never
        // come.
        readers.add(controller);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // An adapter on the pager means the chapter's pages are laid out.
                return pager(controller.get()).getAdapter() != null;
            }
        });
        return controller;
    }

    /**
     * Android's part: the starts the app asked for reach the listening service (created on the
     * first), its stop ends it.
     */
    private void runService() {
        Intent intent;
        // Starts are delivered in order. The service is created on the first start only, and each
        // start is delivered with the next startId.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (ListenBookService.class.getName().equals(intent.getComponent().getClassName())) {
                if (service == null) {
                    service = Robolectric.buildService(ListenBookService.class, intent).create();
                }
                service.withIntent(intent).startCommand(0, ++startId);
            }
        }
        // A stop destroys the service and clears the field, which the tests read as "listening
        // ended".
        while ((intent = shadowOf(app()).getNextStoppedService()) != null) {
            if (service != null
                    && ListenBookService.class.getName().equals(intent.getComponent().getClassName())) {
                service.destroy();
                service = null;
            }
        }
    }

    /** Lets background threads run, the main looper with its clock 50 ms on, and the service. */
    private void idle() throws InterruptedException {
        // The service is run after the looper, so starts posted while the looper ran are delivered
        // in the same call.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        runService();
    }

    /** Listening time: the clock goes on by these quarter seconds (one step of the engine each). */
    private void listen(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            // 10 ms of real time for engine threads, then 250 ms of clock: one engine step.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            runService();
        }
    }

    private void waitUntil(Callable<Boolean> condition) throws Exception {
        // Checked first, so there is no wait when the condition already holds. After that: up to
        // 60 rounds of about 100 ms of real time.
        boolean met = condition.call();
        for (int i = 0; i < 60 && !met; i++) {
            Thread.sleep(50);
            idle();
            met = condition.call();
        }
        assertTrue(met);
    }

    private void tap(View view, float x) throws Exception {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, read as a tap, not as a drag or a long
        // press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 200, 0));
        idle();
    }

    /**
     * A reader who bought count chapters of the book from the given one, through the stand-in as
     * a user would: login by code, a recharge (marked paid by this test), an order paid from the
     * coins. The app is then logged in as GuGuLoginActivity leaves it.
     */
    private void buy(String bookId, int from, int count) throws Exception {
        String base = server.baseUrl();
        String phone = "1380000" + (1000 + (int) (Math.random() * 9000));
        call(base + "/interface/app/user/getidentifycode.ajax?phonenum=" + phone);
        JSONObject user = call(base + "/interface/app/user/login.ajax?phonenum=" + phone + "&code="
                + server.lastLoginCode(phone)).getJSONObject("data");
        // Set as the login screen leaves them. newProcess clears them again.
        SystemInfo.pluginUserlID = user.getString("userid");
        SystemInfo.userAccount = user.getString("useraccount");
        String rechargeId = call(base + "/migu/recharge/creation?price=1&userid=" + SystemInfo.pluginUserlID)
                .getJSONObject("data").getString("rechargeId");
        assertTrue(server.markRechargePaid(rechargeId, 100));
        String orderId = call(base + "/migu/order/creation?userid=" + SystemInfo.pluginUserlID + "&bookid="
                + bookId + "&chaptersort=" + from + "&type=" + count).getJSONObject("data").getString("orderId");
        assertEquals(1000, call(base + "/migu/order/confirmation?orderid=" + orderId).getInt("status"));
    }

    /** GET on the stand-in, the reply's JSON. */
    private static JSONObject call(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        // Replies are decoded as UTF-8.
        return new JSONObject(out.toString("UTF-8"));
    }
}
