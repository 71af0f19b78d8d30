/*
 * Opens book detail with the extras the page bridge passes and waits until its web view has loaded
 * the local cache file of the page. It then calls the bridge methods on the web view directly, as
 * the page's script would. Finally it checks the title bar, the reader that gets started and the
 * back button.
 */
package com.iflytek.ggread.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.business.content.download.BookDownloadHelper;
import com.iflytek.ggread.StandInSetup;
import com.iflytek.ggread.fragment.GuGuBookStoreFragmentTest;
import com.mftxtxs.novel.R;
import com.obvelia.CustomWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Book detail, as the page bridge's OpenBookDetail opens it: the page for contenturl is fetched
 * (PageDownloader) and shown, the page's script reaches the bridge, and the title bar's back
 * button closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GuGuBookDetailActivityTest {

    /**
     * Each step sleeps 100 ms so the page download can progress off the main thread, then runs
     * what it posted to the main looper.
     */
    private static void run(int tenths) throws InterruptedException {
        for (int i = 0; i < tenths; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void detailShowsThePageAndItsBridgeAndBackCloses() throws Exception {
        StandInSetup.start();
        String url = VersionInfo.getServerUrl() + "template/content/book_detail.vhtml?bookid=1002";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuGuBookDetailActivity.class)
                .putExtra("TYPE", "BOOKDETAIL").putExtra("contenturl", url).putExtra("openNewPage", "true")
                .putExtra("pageparam", "1002").setAction(Intent.ACTION_VIEW);
        GuGuBookDetailActivity detail = Robolectric.buildActivity(GuGuBookDetailActivity.class, intent).setup().get();
        CustomWebView web = (CustomWebView) detail.findViewById(R.id.webView);
        // The expected URL is the cache file for the content URL, so the page must be shown from
        // disk and not loaded straight from the server.
        String page = "file://" + GuGuBookStoreFragmentTest.pageCache(url);
        // Waits at most about five seconds for the load.
        for (int i = 0; i < 50 && !page.equals(shadowOf(web).getLastLoadedUrl()); i++) {
            run(1);
        }
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertTrue(BookDownloadHelper.readDataFromFile(page.substring("file://".length())).contains("云上驿站"));

        // The page's script names the title and starts reading.
        web.SetPageTitle("云上驿站");
        run(1);
        assertEquals("云上驿站", ((TextView) detail.findViewById(R.id.titleNameTextView)).getText().toString());
        web.ReadOnline("1002", "1");
        run(1);
        Intent read = shadowOf(detail).getNextStartedActivity();
        assertEquals(GuGuBookReadActivity.class.getName(), read.getComponent().getClassName());
        // The book id given to ReadOnline reaches the reader as its contentID extra.
        assertEquals("1002", read.getStringExtra("contentID"));

        detail.findViewById(R.id.img_back).performClick();
        // The screen is finishing right after the click, without any looper run.
        assertTrue(detail.isFinishing());
    }
}
