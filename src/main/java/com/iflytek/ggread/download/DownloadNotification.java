/*
 * Turns download rows into system notifications: one ongoing progress notification per running
 * download and one tappable result notification per finished or failed download.
 * updateNotification runs both passes in order, each querying the provider through
 * DownloadList.CONTENT_URI. Running rows are grouped into NotificationItem objects in
 * mNotifications, which persists between calls so notifications whose rows stopped matching can be
 * cancelled. Both passes use the row _id as the notification id, so a finished row's result
 * notification takes the place of its progress notification. Taps are sent as broadcasts to
 * DownloadReceiver carrying the row URI.
 */
package com.iflytek.ggread.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.mftxtxs.novel.R;

import java.util.HashMap;

import android.support.v4.app.NotificationCompat;

public class DownloadNotification {

    private Context mContext;

    public NotificationManager mNotificationMgr;

    /**
     * Maps the row _id as a string to its NotificationItem from the latest active pass; the
     * previous contents decide which ongoing notifications to cancel.
     */
    private HashMap<String, NotificationItem> mNotifications;

    /**
     * Selects rows with status 190 or 191, control 0 and notification 1; only these get ongoing
     * progress notifications.
     */
    final static String WHERE_RUNNING =
            "((status=191) OR (status=190)) AND (control=0) AND (notification=1)";

    /**
     * Selects rows with status at or above 200 and visibility 1 for result notifications.
     */
    final static String WHERE_COMPLETED =
            "(status >= 200) AND (visibility=1)";

    DownloadNotification(Context context) {
        mContext = context;
        mNotificationMgr =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifications = new HashMap<String, NotificationItem>();
    }

    private String getDownloadingText(long totalBytes, long currentBytes) {
        // An unknown total (0 or -1) shows no percentage and avoids dividing by zero.
        if (totalBytes <= 0) {
            return "";
        }
        // Integer division truncates: 1023 of 2048 bytes gives 49, shown as "49%".
        long progress = currentBytes * 100 / totalBytes;
        return progress + "%";
    }

    private void updateActiveNotification() {
        Cursor c = mContext.getContentResolver().query(DownloadList.CONTENT_URI,
                new String[]{
                        "_id", "title", "current_bytes",
                        "notification", "open_when_downloaded",
                        "total_bytes"
                }, WHERE_RUNNING,
                null, "_id");
        if (c == null) {
            return;
        }
        final int idColumn = c.getColumnIndex("_id");
        final int titleColumn = c.getColumnIndex("title");
        final int currentBytesColumn = c.getColumnIndex("current_bytes");
        final int totalBytesColumn = c.getColumnIndex("total_bytes");
        final int notificationClassColumn = c.getColumnIndex("notification");
        c.getColumnIndex("open_when_downloaded");

        // Copies the last pass before clearing, so ids present last time but gone now can be
        // cancelled below.
        HashMap<String, NotificationItem> previous =
                new HashMap<String, NotificationItem>(mNotifications);
        mNotifications.clear();

        for (c.moveToFirst(); !(c.isAfterLast()); c.moveToNext()) {
            int id = c.getInt(idColumn);
            int totalBytes = c.getInt(totalBytesColumn);
            int currentBytes = c.getInt(currentBytesColumn);
            c.getInt(notificationClassColumn);
            c.getInt(notificationClassColumn);
            String title = c.getString(titleColumn);
            if (title == null || title.length() == 0) {
                title = "\u672a\u77e5";
            }

            NotificationItem notification = null;
            // Rows are keyed by _id, so rows sharing an _id would be summed into one item; addItem
            // accumulates the bytes and keeps the last title.
            if (mNotifications.containsKey(Integer.toString((int) id))) {
                notification = mNotifications.get(Integer.toString((int) id));
                notification.addItem(title, currentBytes, totalBytes);
            } else {
                NotificationItem item = new NotificationItem();
                item.mId = (int) id;
                item.addItem(title, currentBytes, totalBytes);
                mNotifications.put(Integer.toString((int) id), item);
            }
        }
        c.close();

        // Cancels the ongoing notification of any download that no longer matches WHERE_RUNNING,
        // such as one that finished or was paused.
        for (String key : previous.keySet()) {
            if (!mNotifications.containsKey(key)) {
                mNotificationMgr.cancel(previous.get(key).mId);
            }
        }

        for (NotificationItem item : mNotifications.values()) {
            Notification n = new Notification();
            n.icon = android.R.drawable.stat_sys_download;

            n.flags |= android.app.Notification.FLAG_ONGOING_EVENT;

            RemoteViews expandedView = new RemoteViews(mContext.getPackageName(),
                    R.layout.notification_downloading_bar);
            expandedView.setTextViewText(R.id.description, item.mDescription);
            expandedView.setTextViewText(R.id.title, item.mTitle);
            // When any grouped row has an unknown size, NotificationItem sets the total to -1 and
            // the bar is shown as indeterminate.
            expandedView.setProgressBar(R.id.progress_bar, item.mTotalTotal, item.mTotalCurrent,
                    item.mTotalTotal == -1);
            expandedView.setTextViewText(R.id.progress_text,
                    getDownloadingText(item.mTotalTotal, item.mTotalCurrent));

            n.contentView = expandedView;

            // Tapping sends a DOWNLOAD_LIST broadcast for this row to DownloadReceiver, which only
            // queries the row for that action.
            final Intent intent = new Intent("lstar.mdl.intent.action.DOWNLOAD_LIST");
            intent.setClassName(mContext.getPackageName(), DownloadReceiver.class.getName());
            intent.setData(Uri.parse(DownloadList.CONTENT_URI + "/" + item.mId));
            n.contentIntent = PendingIntent.getBroadcast(mContext, 0, intent,
                    PendingIntent.FLAG_IMMUTABLE);

            // Posting with the row _id replaces this row's previous progress notification, so
            // repeated calls update it in place.
            mNotificationMgr.notify(item.mId, n);
        }
    }

    private void updateCompletedNotification() {
        // 查询完成或者失败的任务
        Cursor c = mContext
                .getContentResolver()
                .query(DownloadList.CONTENT_URI,
                        new String[]{
                                "_id", "title", "current_bytes",
                                "total_bytes", "status",
                                "local_uri", "last_modified"
                        }, WHERE_COMPLETED,
                        null, "_id");
        NotificationCompat.Builder builder;
        if (c != null) {
            for (c.moveToFirst(); !(c.isAfterLast()); c.moveToNext()) {
                builder = new NotificationCompat.Builder(mContext);
                builder.setAutoCancel(true);
                // Columns are read by their position in the projection above: 0 _id, 1 title, 4
                // status, 6 last_modified.
                String title = c.getString(1);
                if (TextUtils.isEmpty(title)) {
                    title = "\u672a\u77e5";
                }

                Uri contentUri = Uri.parse(DownloadList.CONTENT_URI + "/" + c.getInt(0));
                String caption;
                Intent intent;
                // Failed rows get the error icon and a DOWNLOAD_LIST tap; successful rows get a
                // DOWNLOAD_OPEN tap, which DownloadReceiver uses to open the downloaded file.
                if (DownloadList.isStatusError(c.getInt(4))) {
                    builder.setSmallIcon(android.R.drawable.stat_notify_error);
                    caption = mContext.getResources().getString(
                            R.string.notification_download_failed);
                    intent = new Intent("lstar.mdl.intent.action.DOWNLOAD_LIST");
                } else {
                    builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
                    caption = mContext.getResources().getString(
                            R.string.notification_download_complete);
                    intent = new Intent("lstar.mdl.intent.action.DOWNLOAD_OPEN");
                }
                intent.setClassName(mContext.getPackageName(), DownloadReceiver.class.getName());
                intent.setData(contentUri);
                builder.setContentTitle(title);
                builder.setContentText(caption);
                builder.setContentIntent(PendingIntent.getBroadcast(mContext, 0, intent,
                        PendingIntent.FLAG_IMMUTABLE));
                // Uses the row's last_modified value as the notification time.
                builder.setWhen(c.getLong(6));

                Notification notification = builder.build();
                // Uses the same _id as the row's progress notification, so it replaces that
                // notification.
                mNotificationMgr.notify(c.getInt(0), notification);
            }
            c.close();
        }
    }

    public void updateNotification() {
        // The active pass must run first: it cancels ids that left the running set, and running it
        // after the completed pass would cancel the result notifications just posted under those
        // same ids.
        updateActiveNotification();
        updateCompletedNotification();
    }
}
