/*
 * Checks two ways into the search page. Tapping the search tab loads the search template in the
 * tab's WebView. That page, fetched directly, links to a book's detail page, and the WebView's
 * client lets such a link load in place. SearchActivity.start builds an intent whose screen loads
 * the same template with the keyword URL-encoded. The main screen's controller is a field so that
 * @After can tear it down.
 */
package com.iflytek.ggread.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.StandInSetup;
import com.iflytek.ggread.fragment.GuGuWebFragment;
import com.mftxtxs.novel.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.URL;

/**
 * Search: the search tab shows the search page, whose results link to the books' pages;
 * SearchActivity shows the page for its keyword.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private ActivityController<GuGuMainActivity> controller;

    @After
    public void closeMainScreen() {
        // Runs after the test and takes the main screen through pause, stop and destroy.
        controller.pause().stop().destroy();
    }

    @Test
    public void searchTabAndSearchScreenShowTheSearchPage() throws Exception {
        StandInSetup.start();
        controller = Robolectric.buildActivity(GuGuMainActivity.class).setup();
        GuGuMainActivity main = controller.get();
        main.findViewById(R.id.tab_search).performClick();
        // Idling the main looper lets the tab's fragment transaction commit and its WebView
        // request the page.
        shadowOf(Looper.getMainLooper()).idle();
        WebView tab = null;
        // The tab's WebView is found through the GuGuWebFragment among the fragment manager's
        // fragments.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GuGuWebFragment) {
                tab = (WebView) fragment.getView().findViewById(R.id.webView);
            }
        }
        assertEquals(VersionInfo.getServerUrl() + "template/content/book_search.vhtml", shadowOf(tab).getLastLoadedUrl());
        // A result opens the book's page in the tab's own WebView (it has no script bridge): by a link.
        String detail = VersionInfo.getServerUrl() + "template/content/book_detail.vhtml?bookid=1001";
        // Robolectric's WebView renders nothing, so the page is fetched over HTTP from the URL the
        // WebView loaded and its HTML is searched for the detail link.
        assertTrue(new String(new URL(shadowOf(tab).getLastLoadedUrl()).openStream().readAllBytes(), "UTF-8")
                .contains("<a href=\"" + detail + "\">青石巷的灯</a>"));
        // false from shouldOverrideUrlLoading means the WebView itself loads the detail link, as a
        // plain link in the same view.
        assertFalse(shadowOf(tab).getWebViewClient().shouldOverrideUrlLoading(tab, detail));

        SearchActivity.start(main, "云上驿站");
        // Robolectric does not launch started activities; the intent is taken from the shadow and
        // the screen is built from it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        WebView page = (WebView) search.findViewById(R.id.webView);
        // The keyword appears as percent-encoded UTF-8: four characters of three bytes each become
        // twelve %XX groups.
        assertEquals(VersionInfo.getServerUrl()
                + "template/content/book_search.vhtml?keyword=%E4%BA%91%E4%B8%8A%E9%A9%BF%E7%AB%99",
                shadowOf(page).getLastLoadedUrl());
    }
}
