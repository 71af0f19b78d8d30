/*
 * Handles broadcasts from download notifications and elsewhere, choosing a branch by action
 * string. An open action reads the row named by the intent data and launches a viewer for its
 * file, unless the MIME type contains "video"; a list action only reads and closes the row. A move
 * action copies each row with status 200 into the Downloaded provider, deletes it from the
 * downloading table, posts a completion notification and opens the file if the row asks for that.
 * A wakeup action just starts DownloadService.
 */
package com.iflytek.ggread.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.iflytek.lab.util.FileUtils;
import com.mftxtxs.novel.R;

import java.io.File;

import android.support.v4.app.NotificationCompat;

/**
 * 下载任务的广播触发器, 用于接受从服务中的一些行为的广播
 */
public class DownloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals("lstar.mdl.intent.action.DOWNLOAD_OPEN")
                || action.equals("lstar.mdl.intent.action.DOWNLOAD_LIST")) {
            // The intent data is a single-row URI such as ".../downloading/5", set by
            // DownloadNotification.
            Cursor cursor = context.getContentResolver().query(intent.getData(), null, null, null, null);
            try {
                // Both actions query and close the row, but only DOWNLOAD_OPEN goes on to open the
                // file; an empty result does nothing.
                if (cursor != null && cursor.moveToFirst()
                        && action.equals("lstar.mdl.intent.action.DOWNLOAD_OPEN")) {
                    cursor.getString(cursor.getColumnIndex("title"));
                    String filepath = cursor.getString(cursor.getColumnIndexOrThrow("local_uri"));
                    String mime = cursor.getString(cursor.getColumnIndexOrThrow("mimetype"));
                    Uri uri = Uri.parse(filepath);
                    // local_uri may hold a plain path or a full URI; a value with no scheme is
                    // turned into a file URI from the path.
                    if (uri.getScheme() == null) {
                        uri = Uri.fromFile(new File(filepath));
                    }

                    // A null MIME type still opens, leaving the type unset on the view intent;
                    // MIME types containing "video" are not opened here.
                    if (mime == null || !mime.contains("video")) {
                        final Intent openIntent = new Intent(Intent.ACTION_VIEW);
                        openIntent.setDataAndType(uri, mime);
                        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            context.startActivity(openIntent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        } else if (action.equals("com.readtech.hmreader.intent.action.DOWNLOAD_MOVE")) {
            ContentResolver resolver = context.getContentResolver();
            NotificationManager mNotificationMgr = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Only rows with status 200 are moved, whether the data URI names one row or the whole
            // table.
            Cursor cursor = resolver.query(intent.getData(), null,
                    "status = 200", null, null);
            if (cursor != null) {
                try {
                    for (cursor.moveToFirst(); !(cursor.isAfterLast()); cursor.moveToNext()) {
                        ContentValues values = new ContentValues();
                        String title = cursor.getString((cursor.getColumnIndex("title")));
                        String size = cursor.getString((cursor.getColumnIndex("total_bytes")));
                        String thumbnail = cursor.getString((cursor.getColumnIndex("thumbnail")));
                        String uri = cursor.getString((cursor.getColumnIndex("uri")));
                        String local_uri = cursor.getString((cursor.getColumnIndex("local_uri")));
                        String mimetype = cursor.getString((cursor.getColumnIndex("mimetype")));
                        long lastmod = cursor.getLong((cursor.getColumnIndex("last_modified")));
                        int visibility = cursor.getInt(cursor.getColumnIndex("visibility"));
                        boolean isAutoOpen = cursor.getInt(cursor
                                .getColumnIndex("open_when_downloaded")) == 1;

                        // Some columns are renamed for the Downloaded table: total_bytes becomes
                        // size, local_uri becomes _data, last_modified becomes lastmod.
                        values.put("title", title);
                        values.put("size", size);
                        values.put("thumbnail", thumbnail);
                        values.put("uri", uri);
                        values.put("_data", local_uri);
                        values.put("mimetype", mimetype);
                        values.put("lastmod", lastmod);
                        values.put("visibility", visibility);
                        resolver.insert(Downloaded.CONTENT_URI, values);
                        Uri contentUri = ContentUris.withAppendedId(
                                DownloadList.CONTENT_URI,
                                cursor.getLong(cursor
                                        .getColumnIndexOrThrow("_id")));
                        // The row is deleted only after its copy has been inserted; the open
                        // cursor keeps its values, so _id is still readable below.
                        resolver.delete(contentUri, null, null);
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                                context);
                        builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
                        builder.setAutoCancel(true);
                        String caption = context.getResources().getString(
                                R.string.notification_download_complete);
                        Intent intent_open = FileUtils.getOpenFileIntent(
                                local_uri, mimetype);
                        if (mimetype != null && mimetype.contains("video")) {
                        }
                        // Tapping the notification starts the file-opening intent from FileUtils
                        // directly.
                        PendingIntent pi = PendingIntent.getActivity(context, 0,
                                intent_open, PendingIntent.FLAG_IMMUTABLE);
                        builder.setContentTitle(title);
                        builder.setContentText(caption);
                        builder.setContentIntent(pi);

                        Notification notification = builder.build();
                        // Adding 100 to the _id keeps this id apart from the _id-based ids
                        // DownloadNotification posts for the same row.
                        mNotificationMgr.notify(cursor.getInt(cursor
                                .getColumnIndex("_id")) + 100,
                                notification);
                        // Opens the file immediately when open_when_downloaded is 1.
                        if (isAutoOpen) {
                            FileUtils.open(context, local_uri, mimetype);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        } else if ("lstar.mdl.intent.action.DOWNLOAD_WAKEUP".equals(action)) {
            // Starts the service with no extras; the service is started the same way from the
            // provider on insert and on control updates.
            context.startService(new Intent(context, DownloadService.class));
        }
    }
}
