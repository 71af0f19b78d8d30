/*
 * Drives a store channel page's CustomWebView through its bridge methods and checks what each call
 * leads to: the next activity started and its extras, the book broadcast for download, the latest
 * toast, or the user held in SystemInfo. channelPage must run first in every test, since it sets
 * the controller and activity that downloads() and closeMainScreen use. started and waitFor poll
 * in 100 ms sleeps while idling the main looper, so work the bridge posts there runs before each
 * check. After each test the main screen is destroyed and the static user fields are cleared.
 */
package com.obvelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.StandInSetup;
import com.iflytek.ggread.activity.GuGuBookDetailActivity;
import com.iflytek.ggread.activity.GuGuBookReadActivity;
import com.iflytek.ggread.activity.GuGuErrCorrectActivity;
import com.iflytek.ggread.activity.GuGuLoginActivity;
import com.iflytek.ggread.activity.GuGuMainActivity;
import com.iflytek.ggread.activity.UserCenterFlow;
import com.iflytek.ggread.config.Action;
import com.iflytek.ggread.fragment.GuGuBookStoreFragmentTest;
import com.iflytek.ggread.fragment.GuGuBrowserFragment;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.mftxtxs.novel.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * The page bridge: each call is made on a store channel page's CustomWebView as the page's
 * script would make it (Robolectric's WebView runs no script).
 */
@RunWith(RobolectricTestRunner.class)
public class CustomWebViewTest {

    /**
     * Set by channelPage and destroyed in closeMainScreen, which throws if a test never called
     * channelPage.
     */
    private ActivityController<GuGuMainActivity> controller;
    private GuGuMainActivity main;

    /** The first channel page of the main screen's store tab. */
    private CustomWebView channelPage() throws Exception {
        // Runs in every test, including those that already called StandInSetup.start and logged in
        // before building this screen.
        StandInSetup.start();
        controller = Robolectric.buildActivity(GuGuMainActivity.class).setup();
        main = controller.get();
        ViewPager pager = GuGuBookStoreFragmentTest.channels(GuGuBookStoreFragmentTest.openStore(main));
        // Item 0 of the channel pager's adapter is cast to GuGuBrowserFragment, so the first
        // channel must be a browser page for the cast to succeed.
        GuGuBrowserFragment page = (GuGuBrowserFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        // Drains every start queued while the main screen and store were set up, each pass idling
        // about 100 ms, so a later started() sees only what the bridge call caused.
        while (started(1) != null) {
            // Screens started so far are not the bridge's.
        }
        return (CustomWebView) page.getView().findViewById(R.id.webView);
    }

    /** The next screen started, waiting up to tenths * 100 ms for it. */
    private static Intent started(int tenths) throws InterruptedException {
        Intent intent = null;
        // The loop stops at the first start found, so started(5) waits up to 500 ms and
        // started(50) up to 5 s; it returns null if nothing started.
        for (int i = 0; i < tenths && intent == null; i++) {
            Thread.sleep(100);
            // The looper is idled before each check so runnables posted to the main thread, such
            // as a bridge call's startActivity, have run.
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return intent;
    }

    /** Collects the download requests the bridge broadcasts. */
    private List<Intent> downloads() {
        final List<Intent> downloads = new ArrayList<Intent>();
        // Registers on the LocalBroadcastManager of the activity channelPage stored, so it must be
        // called after channelPage.
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                downloads.add(intent);
            }
        }, new IntentFilter(Action.ACTION_DOWNLOAD_BOOK));
        return downloads;
    }

    private static void waitFor(List<Intent> list) throws InterruptedException {
        // Gives up after 50 × 100 ms without failing; a caller reading get(0) on a still-empty
        // list then gets IndexOutOfBoundsException.
        for (int i = 0; i < 50 && list.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @After
    public void closeMainScreen() {
        // Its shelf tab's receiver would otherwise take the next tests' broadcasts.
        controller.pause().stop().destroy();
        // The static login fields outlive the activity, so they are cleared here to start the next
        // test with no user.
        logOut();
    }

    private static void logOut() {
        // A null pluginUserlID is the no-user state that loginPageLogsIn polls for a change from.
        SystemInfo.pluginUserlID = null;
        SystemInfo.userAccount = null;
    }

    @Test
    public void bridgeOpensDetailMoreCommentsAndErrorCorrection() throws Exception {
        CustomWebView web = channelPage();
        String detailUrl = VersionInfo.getServerUrl() + "template/content/book_detail.vhtml?bookid=1001";
        web.OpenBookDetail("1001", "青石巷的灯", detailUrl);
        Intent detail = started(5);
        assertEquals(GuGuBookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(detailUrl, detail.getStringExtra("contenturl"));
        assertEquals("1001", detail.getStringExtra("pageparam"));
        assertEquals("BOOKDETAIL", detail.getStringExtra("TYPE"));

        String moreUrl = VersionInfo.getServerUrl() + "template/store/area.vhtml?channel=jingxuan&area=1";
        web.OpenMore("1", "jingxuan", moreUrl);
        Intent more = started(5);
        assertEquals(GuGuBookDetailActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(moreUrl, more.getStringExtra("contenturl"));
        assertEquals("MORE_BOOKS", more.getStringExtra("TYPE"));

        String commentsUrl = VersionInfo.getServerUrl() + "template/content/comments.vhtml?bookid=1001";
        web.MoreComments(commentsUrl);
        Intent comments = started(5);
        assertEquals(GuGuBookDetailActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(commentsUrl, comments.getStringExtra("contenturl"));
        assertEquals("MORE_COMMENT", comments.getStringExtra("TYPE"));

        web.ErrorCorrect("1001", detailUrl);
        Intent correct = started(5);
        assertEquals(GuGuErrCorrectActivity.class.getName(), correct.getComponent().getClassName());
        assertEquals("1001", correct.getStringExtra("bookId"));
    }

    @Test
    public void bridgeOpensTheReader() throws Exception {
        CustomWebView web = channelPage();
        web.ReadOnline("1001", "1");
        Intent read = started(5);
        assertEquals(GuGuBookReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("1001", read.getStringExtra("contentID"));
        // Each default passed to get…Extra is the opposite of the expected value, so a missing
        // extra fails the assertion; the same holds for openedChapterID's 0 and the false defaults
        // below.
        assertEquals(false, read.getBooleanExtra("isListen", true));

        web.ReadChapter2("1002", "2", "2", "");
        Intent chapter = started(5);
        assertEquals(GuGuBookReadActivity.class.getName(), chapter.getComponent().getClassName());
        assertEquals("1002", chapter.getStringExtra("contentID"));
        assertEquals(2, chapter.getIntExtra("openedChapterID", 0));

        web.OnStartPlay("1003", "");
        Intent listen = started(5);
        assertEquals("1003", listen.getStringExtra("contentID"));
        assertEquals(true, listen.getBooleanExtra("isListen", false));

        web.ShowChapterList("1001");
        Intent catalog = started(5);
        assertEquals(GuGuBookReadActivity.class.getName(), catalog.getComponent().getClassName());
        assertEquals(true, catalog.getBooleanExtra("ISVIEW_CATALOG", false));
    }

    @Test
    public void bridgeAddsAFreeBookToTheShelf() throws Exception {
        CustomWebView web = channelPage();
        List<Intent> downloads = downloads();
        web.DownloadContent("1003", "1");
        waitFor(downloads);
        GuGuBook book = (GuGuBook) downloads.get(0).getSerializableExtra("book");
        assertEquals("1003", book.getContentID());
        assertEquals("海边的算术课", book.getContentName());
        assertTrue(book.getContentURL().endsWith("/files/books/1003.seeb"));
        // Called only to idle the main looper for up to 300 ms so the toast is shown; the returned
        // intent is ignored.
        started(3);
        assertEquals("已添加到下载中，请到书架下查看", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginAndPurchaseCallsWithoutAUserOpenLogin() throws Exception {
        // Cleared before channelPage so this test runs without a user whichever test ran before
        // it.
        logOut();
        CustomWebView web = channelPage();
        web.DoLogin();
        Intent login = started(50);
        assertEquals(GuGuLoginActivity.class.getName(), login.getComponent().getClassName());

        // Each started(50) waits up to 5 s for the login screen.
        web.PurchaseContent("1002", "1", "2");
        login = started(50);
        assertEquals(GuGuLoginActivity.class.getName(), login.getComponent().getClassName());
    }

    /** The login page's button sends the account and password to the server, which logs in. */
    @Test
    public void loginPageLogsIn() throws Exception {
        StandInServer server = StandInSetup.start();
        ActivityController<GuGuMainActivity> userCenter = UserCenterFlow.openUserCenter();
        // The account is logged in through the user center first, then the user center is closed
        // and the user cleared, so the bridge login below starts with no user in SystemInfo.
        UserCenterFlow.logIn(server, userCenter.get(), "13800138000");
        userCenter.pause().stop().destroy();
        logOut();
        CustomWebView web = channelPage();
        web.DoLLReadLogin("13800138000", "123456");
        // Polls up to 50 times, each started(1) idling about 100 ms, until the bridge login has
        // set a user id.
        for (int i = 0; i < 50 && SystemInfo.pluginUserlID == null; i++) {
            started(1);
        }
        assertNotNull(SystemInfo.pluginUserlID);
    }

    @Test
    public void purchaseCallsReachTheServerAndStayUnpaid() throws Exception {
        StandInServer server = StandInSetup.start();
        ActivityController<GuGuMainActivity> userCenter = UserCenterFlow.openUserCenter();
        UserCenterFlow.logIn(server, userCenter.get(), "13800138000");
        // Unlike loginPageLogsIn, the user stays logged in here, so the purchase calls below run
        // with a user id.
        userCenter.pause().stop().destroy();
        CustomWebView web = channelPage();
        List<Intent> downloads = downloads();

        // A paid book: download.ajax's pay order goes to the payment process, which the stand-in
        // leaves unpaid, and the book is still queued.
        web.DownloadContent("1003", "0");
        waitFor(downloads);
        assertEquals("1003", ((GuGuBook) downloads.get(0).getSerializableExtra("book")).getContentID());

        // Without coins purchase.ajax buys nothing: no order toast, nothing opens or is queued.
        web.PurchaseChapter("1001", "2", "1", "");
        // Sent with state "2" for book 1001, chapter 2; the assertions after it expect no screen,
        // download or new toast to follow.
        web.DoLLReadPay("1", "{\"state\":\"2\",\"bookid\":\"1001\",\"chapterId\":\"2\",\"chapterNum\":\"1\",\"purchaseType\":\"1\"}");
        // Waits the full 2 s; null means neither purchase call started a screen.
        assertNull(started(20));
        assertEquals(1, downloads.size());
        // The latest toast is still the earlier download toast, which shows that neither purchase
        // call showed one of its own.
        assertEquals("已添加到下载中，请到书架下查看", ShadowToast.getTextOfLatestToast());

        // Paid for by the test's own call, the same purchase goes through.
        UserCenterFlow.addCoins(server, SystemInfo.pluginUserlID, 100);
        web.PurchaseChapter("1001", "2", "1", "");
        // Idles up to 2 s so the order toast is shown before it is read.
        started(20);
        assertEquals("订购成功", ShadowToast.getTextOfLatestToast());
    }
}
