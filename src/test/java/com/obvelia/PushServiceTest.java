package com.obvelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.ServerInterface;
import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.StandInSetup;
import com.iflytek.ggread.activity.GuGuBookDetailActivity;
import com.iflytek.ggread.activity.GuGuAuthActivity;
import com.iflytek.ggread.activity.GuGuMainActivity;
import com.iflytek.ggread.fragment.GuGuBookStoreFragmentTest;
import com.mftxtxs.novel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import standin.StandInServer;

/**
 * Legacy push: once the store's registration reply has turned the push switch on, an unlock
 * starts PushService, which reads the stand-in's push socket and shows a notification that opens
 * the app at the pushed book.
 */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    /** Opens the store tab, whose registration reply carries the server's push switch. */
    private static void register() throws Exception {
        // Builds the main screen fully, opens its store and loads the channels through the store
        // fragment test's helpers, then takes the screen through pause, stop and destroy in
        // lifecycle order.
        ActivityController<GuGuMainActivity> main = Robolectric.buildActivity(GuGuMainActivity.class).setup();
        GuGuBookStoreFragmentTest.channels(GuGuBookStoreFragmentTest.openStore(main.get()));
        main.pause().stop().destroy();
    }

    @Test
    public void unlockStartsPushAndNotificationOpensPushedBook() throws Exception {
        // The returned server is kept for its echo count and its base URL.
        StandInServer server = StandInSetup.start();
        Application app = RuntimeEnvironment.getApplication();
        register();
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the started service instead of running it, so the intent is read
        // back here.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), start.getComponent().getClassName());

        // startCommand(0, 1) passes no flags and start id 1.
        ServiceController<PushService> service = Robolectric.buildService(PushService.class, start).create()
                .startCommand(0, 1);
        ShadowNotificationManager notifications = shadowOf(
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Waits up to 50 × 100 ms = 5 s; idling the main looper each round delivers anything the
        // reader thread posted to it.
        for (int i = 0; i < 50 && notifications.size() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, notifications.size());
        // The service answers the server's heartbeat to keep the connection.
        int echoes = server.pushEchoes();
        server.pushHeartbeat();
        for (int i = 0; i < 30 && server.pushEchoes() == echoes; i++) {
            Thread.sleep(100);
        }
        assertTrue(server.pushEchoes() > echoes);
        service.destroy();
        Notification notification = notifications.getAllNotifications().get(0);
        assertTrue(notification.tickerText.toString().startsWith("《云上驿站》更新到"));
        // The notification uses a custom layout, so it is inflated with apply to read its title
        // view, which must show the ticker text.
        TextView title = notification.contentView.apply(app, null).findViewById(R.id.title);
        assertEquals(notification.tickerText, title.getText());
        PendingIntent open = notification.contentIntent;
        // Android 12+ refuses a PendingIntent that is neither immutable nor mutable.
        assertTrue(shadowOf(open).isImmutable());
        // getSavedIntent returns the intent wrapped by the PendingIntent: the splash, carrying
        // book id 1002, its name and fee chapter 2.
        Intent book = shadowOf(open).getSavedIntent();
        assertEquals(GuGuAuthActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("1002", book.getStringExtra("bookid"));
        assertEquals("云上驿站", book.getStringExtra("contentname"));
        assertEquals("2", book.getStringExtra("feeChapterid"));

        // Tapped, it opens the splash, whose main screen opens the book's page, once.
        Robolectric.buildActivity(GuGuAuthActivity.class, book).setup();
        Intent main = null;
        // Waits up to 60 × 100 ms = 6 s for the splash to start the main screen.
        for (int i = 0; i < 60 && main == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            main = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(GuGuMainActivity.class.getName(), main.getComponent().getClassName());
        // Given the splash's intent, the main screen must start the book page, whose URL is the
        // server base, the template path and book_detail.vhtml?bookid=1002.
        Robolectric.buildActivity(GuGuMainActivity.class, main).setup();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(GuGuBookDetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.baseUrl() + StandInServer.TEMPLATE_PATH + "content/book_detail.vhtml?bookid=1002", page.getStringExtra("contenturl"));
        assertEquals("云上驿站", page.getStringExtra("contentname"));
        // A second main screen built without that intent must start nothing, so the book page is
        // opened only once.
        Robolectric.buildActivity(GuGuMainActivity.class).setup();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** When the push connection ends (the server closes it), the reader stops instead of spinning. */
    @Test
    public void readerEndsWhenPushConnectionCloses() throws Exception {
        StandInSetup.start();
        Application app = RuntimeEnvironment.getApplication();
        register();
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        ServiceController<PushService> service = Robolectric.buildService(PushService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        PushService push = service.get();
        // listenerThread is assigned on another thread, so it is polled for up to 5 s; if it stays
        // null, the join below throws and the test fails.
        for (int i = 0; i < 50 && push.listenerThread == null; i++) {
            Thread.sleep(100);
        }
        // Shutting down input on the shared socket makes the reader see end of stream, as when the
        // server closes the connection; the thread must then exit within 3 s.
        PushService.pushSocket.shutdownInput();
        push.listenerThread.join(3000);
        assertFalse(push.listenerThread.isAlive());
        service.destroy();
    }

    @Test
    public void loginPageGoingBackRestartsPush() throws Exception {
        StandInSetup.start();
        Application app = RuntimeEnvironment.getApplication();
        register();
        // The login page was the last page the old server interface fetched.
        String login = VersionInfo.getLoginUrl();
        // Setting the static current URL makes the login page the last one fetched, which is the
        // condition GoBack reacts to.
        ServerInterface.currRequestUrl = login;
        Intent intent = new Intent(app, GuGuBookDetailActivity.class).putExtra("contenturl", login);
        GuGuBookDetailActivity detail = Robolectric.buildActivity(GuGuBookDetailActivity.class, intent).setup().get();
        // Going back from the login page must stop and restart PushService, store relogin = true
        // in the relogin preferences and finish the page.
        detail.getWebView().GoBack();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(app.getSharedPreferences("relogin", 0).getBoolean("relogin", false));
        assertTrue(detail.isFinishing());
    }
}
