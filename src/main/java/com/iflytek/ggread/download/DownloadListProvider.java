/*
 * Stores download tasks in the "downloading" SQLite table and exposes them as a content provider
 * under an authority built at runtime from the app's package name. onCreate must run first: it
 * sets DownloadList.AUTHORITY and CONTENT_URI, rebuilds the MIME types and registers the two URI
 * patterns, and until then the matcher matches nothing. Insert and any update that carries a
 * "control" value start DownloadService, so writing a row is what wakes the download service.
 * Write methods notify content observers after changing rows, and query registers its cursor for
 * those notifications. Database failures and unknown URIs are swallowed by every method except
 * getType: delete and update return 0, insert and query return null.
 */
package com.iflytek.ggread.download;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.iflytek.util.log.Logging;

/**
 * 提供数据库插入删除更新操作，同时开启服务的能力
 */
public class DownloadListProvider extends ContentProvider {

    private static final String TAG = "Download";
    /**
     * Computed at class load from whatever AUTHORITY holds then; onCreate recomputes it once the
     * package-based authority is known.
     */
    private static String TABLE_LIST_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd." + DownloadList.AUTHORITY + ".downloading";
    private static String TABLE_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/vnd." + DownloadList.AUTHORITY + ".downloading";

    /**
     * Created in onCreate; if that fails it stays null, and each data method then fails inside its
     * try block and returns its failure value.
     */
    private SQLiteOpenHelper mOpenHelper;
    private static final UriMatcher sURIMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);
    /**
     * Code for the whole-table URI ".../downloading".
     */
    private static final int TABLE = 1;
    /**
     * Code for a single-row URI ".../downloading/<digits>"; the "#" pattern only matches numeric
     * segments.
     */
    private static final int TABLE_ID = 2;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Logging.d(TAG, "delete");
        // Holds the match code first and is then reused for the deleted-row count; any exception,
        // including the UnsupportedOperationException for an unknown URI, turns it into 0.
        int match = -1;
        try {
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            match = sURIMatcher.match(uri);
            // Handle all known URIs
            switch (match) {
                case TABLE:
                case TABLE_ID:
                    // Wraps the caller's selection in parentheses so its own ORs cannot escape the
                    // row limit added below; for a row URI a trailing AND is left for the id
                    // clause.
                    if (selection != null) {
                        if (match == TABLE) {
                            selection = "( " + selection + " )";
                        } else {
                            selection = "( " + selection + " ) AND ";
                        }
                    } else {
                        selection = "";
                    }
                    if (match == TABLE_ID) {
                        // If this was a row URI, limit the delete to the
                        // specified row.
                        String rowID = uri.getPathSegments().get(1);
                        // Example: selection "status=200" on ".../downloading/5" becomes "(
                        // status=200 ) AND  ( _id = 5 ) ", and with no selection just " ( _id = 5
                        // ) ". parseLong rejects a non-numeric segment by throwing, which yields
                        // 0.
                        selection += " ( _id = " + Long.parseLong(rowID)
                                + " ) ";
                    }
                    match = db.delete("downloading", selection,
                            selectionArgs);
                    // Notifies the whole-table URI even when one row was deleted, so every list
                    // observer is told of the change.
                    getContext().getContentResolver().notifyChange(
                            DownloadList.CONTENT_URI, null);
                    break;
                default:
                    throw new UnsupportedOperationException(
                            "Cannot delete URI: " + uri);
            }
        } catch (Exception e) {
            match = 0;
        }
        return match;
    }

    @Override
    public String getType(Uri uri) {
        Logging.d(TAG, "DownloadListProvider getType");
        String type;
        // Unlike the data methods, an unknown URI throws IllegalArgumentException out to the
        // caller here.
        switch (sURIMatcher.match(uri)) {
            case TABLE:
                System.out.println("TABLE_LIST_TYPE" + TABLE_LIST_TYPE);
                type = TABLE_LIST_TYPE;
                break;
            case TABLE_ID:
                System.out.println("TABLE_TYPE" + TABLE_TYPE);
                type = TABLE_TYPE;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Logging.d(TAG, "insert");
        Uri res = null;
        try {
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            // Only the whole-table URI accepts inserts; a row URI throws inside the try block and
            // the method returns null.
            if (sURIMatcher.match(uri) != TABLE) {
                throw new IllegalArgumentException("Unknown/Invalid URI " + uri);
            }
            Context context = getContext();
            if (context != null) {
                // The service is started before the row is written, and is started even if the
                // insert then fails.
                context.startService(new Intent(context, DownloadService.class));
            }
            // SQLiteDatabase.insert returns -1 on failure, in which case no URI is built, no
            // change is notified and null is returned.
            long rowID = db.insert("downloading", null, values);
            if (rowID != -1) {
                // The returned URI is ".../downloading/<new row id>", which the TABLE_ID pattern
                // matches for later query, update or delete.
                res = ContentUris.withAppendedId(DownloadList.CONTENT_URI,
                        rowID);
                if (context != null && context.getContentResolver() != null) {
                    context.getContentResolver().notifyChange(uri, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    @Override
    public boolean onCreate() {
        // The authority depends on the host package, so the provider URIs differ per app and are
        // only known at this point.
        DownloadList.AUTHORITY = getContext().getApplicationContext().getPackageName() + ".downloading.provider";
        DownloadList.CONTENT_URI = Uri.parse("content://" + DownloadList.AUTHORITY
                + "/" + "downloading");
        TABLE_LIST_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/vnd." + DownloadList.AUTHORITY + ".downloading";
        TABLE_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
                + "/vnd." + DownloadList.AUTHORITY + ".downloading";
        // Registers the patterns on the static matcher against the authority just computed.
        sURIMatcher.addURI(DownloadList.AUTHORITY, "downloading", TABLE);
        sURIMatcher.addURI(DownloadList.AUTHORITY, "downloading" + "/#",
                TABLE_ID);
        boolean result = true;
        try {
            mOpenHelper = new DatabaseHelper(getContext());
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mOpenHelper.getReadableDatabase();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            switch (sURIMatcher.match(uri)) {
                case TABLE:
                    qb.setTables("downloading");
                    break;
                case TABLE_ID:
                    qb.setTables("downloading");
                    // For a row URI the builder ANDs "_id=<n>" with any caller selection; the id
                    // is parsed as a long first so only digits reach the SQL.
                    qb.appendWhere("_id=");
                    qb.appendWhere(String.valueOf(Long.parseLong(uri.getPathSegments().get(1))));
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }
            cursor = qb.query(db, projection, selection, selectionArgs, null, null,
                    sortOrder);
            if (cursor != null) {
                cursor = new CursorWrapper(cursor);
            }
            if (cursor != null) {
                // Registers the cursor on the requested URI so notifyChange calls from the write
                // methods can prompt a requery.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
            }
        } catch (Exception e) {
            // Any failure, including an unknown URI, is reported as a null cursor instead of an
            // exception.
            cursor = null;
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where,
                      String[] whereArgs) {
        int count = 0;
        try {
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            // Only the presence of "control" matters; any value, including 0, leads to starting
            // the service after the update.
            Integer control = values.getAsInteger("control");
            boolean controlChanged = control != null;
            int match = sURIMatcher.match(uri);

            // Handle all known URIs
            switch (match) {
                case TABLE:
                case TABLE_ID:
                    // Builds the where clause the same way as delete: caller clause in
                    // parentheses, plus "( _id = n )" for a row URI.
                    if (where != null) {
                        if (match == TABLE) {
                            where = "( " + where + " )";
                        } else {
                            where = "( " + where + " ) AND ";
                        }
                    } else {
                        where = "";
                    }
                    if (match == TABLE_ID) {
                        // If this was a row URI, limit the update to the
                        // specified row.
                        String rowID = uri.getPathSegments().get(1);
                        where += " ( _id = " + Long.parseLong(rowID)
                                + " ) ";
                    }
                    // Empty values skip the database call and count 0 rows, yet observers are
                    // still notified below.
                    if (values.size() > 0) {
                        count = db.update("downloading", values, where, whereArgs);
                    } else {
                        count = 0;
                    }
                    getContext().getContentResolver().notifyChange(uri, null);
                    // If we're changing the value of the Control field,
                    // Start the service to handle the change...
                    if (controlChanged) {
                        Context context = getContext();
                        context.startService(new Intent(context, DownloadService.class));
                    }
                    break;
                default:
                    throw new UnsupportedOperationException(
                            "Cannot update URI: " + uri);
            }

        } catch (Exception e) {
            // A null values object, a database error or an unknown URI all end here and report 0
            // updated rows.
            count = 0;
        }
        return count;
    }
}
