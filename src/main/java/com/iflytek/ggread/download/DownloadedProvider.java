/*
 * Exposes one SQLite table named downloaded through the Android content-provider interface, under
 * an authority derived at startup from the application's package name. onCreate must run first. It
 * publishes the authority and base URI into static fields of Downloaded, registers the collection
 * and single-row paths in the shared static matcher, and opens the database helper. Each data
 * method resolves the URI through that matcher and builds its row filter from the caller's
 * selection plus, for a single-row URI, the numeric id. Exceptions in the data methods are caught
 * and printed, so callers get 0 or null instead of an error.
 */
package com.iflytek.ggread.download;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.iflytek.util.log.Logging;

public class DownloadedProvider extends ContentProvider {

    private static final String TAG = "Download";

    /**
     * Match codes returned by sURIMatcher: TABLE for .../downloaded, TABLE_ID for
     * .../downloaded/<number>.
     */
    private static final int TABLE = 1;
    private static final int TABLE_ID = 2;

    private SQLiteOpenHelper mOpenHelper;

    private static final UriMatcher sURIMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);
    /**
     * MIME types filled in by onCreate and returned by getType, so they are null until the
     * provider has been created.
     */
    private static String TABLE_LIST_TYPE;
    private static String TABLE_TYPE;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        try {
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            int match = sURIMatcher.match(uri);
            switch (match) {
                case TABLE_ID:
                case TABLE:
                    // With a selection, the table URI gets it wrapped in parentheses, and the id
                    // URI gets it followed by AND so the id clause can be appended. Example:
                    // selection "x=?" on .../downloaded/7 yields "( x=? ) AND  ( _id = 7 ) ".
                    String where = "";
                    if (selection != null) {
                        where = (match == TABLE) ? "( " + selection + " )"
                                : "( " + selection + " ) AND ";
                    }
                    // The matcher's # pattern puts digits in path segment 1, and parseLong turns
                    // them into the id clause. With no selection on the table URI the where string
                    // stays empty, which the database treats as no filter, so every row is
                    // deleted.
                    String table = "downloaded";
                    where += (match == TABLE_ID) ? " ( _id = "
                            + Long.parseLong((uri.getPathSegments()).get(1))
                            + " ) " : "";
                    count = db.delete(table, where, selectionArgs);
                    getContext().getContentResolver().notifyChange(uri, null);
                    break;

                default:
                    // Thrown inside the try, so it is caught below and the method returns 0.
                    throw new UnsupportedOperationException(
                            "Cannot delete URI: " + uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        switch (sURIMatcher.match(uri)) {
            case TABLE:
                System.out.println("TABLE_LIST_TYPE" + TABLE_LIST_TYPE);
                return TABLE_LIST_TYPE;
            case TABLE_ID:
                System.out.println("TABLE_TYPE" + TABLE_TYPE);
                return TABLE_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Logging.d(TAG, "DownloadProvider insert");
        Uri resultUri = null;
        try {
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            int match = sURIMatcher.match(uri);
            long id = 0;
            if (match == TABLE) {
                id = db.insert("downloaded", null, values);
                // insert returns -1 on failure, and then no URI is built, no change is notified
                // and null is returned.
                if (id != -1) {
                    resultUri = Uri.parse(Downloaded.CONTENT_URI + "/" + id);
                    getContext().getContentResolver().notifyChange(uri, null);
                }
            } else {
                throw new IllegalArgumentException("Unknown/Invalid URI " + uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultUri;
    }

    @Override
    public boolean onCreate() {
        boolean onCreate = true;
        Downloaded.AUTHORITY = getContext().getApplicationContext()
                .getPackageName() + ".downloaded.provider";
        Downloaded.CONTENT_URI = Uri.parse("content://"
                + Downloaded.AUTHORITY + "/downloaded");

        sURIMatcher.addURI(Downloaded.AUTHORITY, "downloaded", TABLE);
        sURIMatcher
                .addURI(Downloaded.AUTHORITY, "downloaded/#", TABLE_ID);

        TABLE_LIST_TYPE = "vnd.android.cursor.dir/vnd."
                + Downloaded.AUTHORITY + ".downloaded";
        TABLE_TYPE = "vnd.android.cursor.item/vnd."
                + Downloaded.AUTHORITY + ".downloaded";
        try {
            mOpenHelper = new DatabaseHelper(getContext());
        } catch (Exception e) {
            e.printStackTrace();
            onCreate = false;
        }

        return onCreate;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor queryCursor = null;
        try {
            SQLiteDatabase db = mOpenHelper.getReadableDatabase();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            switch (sURIMatcher.match(uri)) {
                case TABLE:
                    qb.setTables("downloaded");
                    break;

                case TABLE_ID:
                    qb.setTables("downloaded");
                    // The builder ANDs this id condition with any caller selection passed to query
                    // below.
                    qb.appendWhere("_id=");
                    qb.appendWhere(uri.getPathSegments().get(1));
                    break;

                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }
            Cursor cursor = qb.query(db, projection, selection, selectionArgs, null,
                    null, sortOrder);
            // The result is wrapped and registered for change notifications on the requested URI,
            // so the notifyChange calls in insert, update and delete can reach cursors observing
            // it.
            if (cursor != null) {
                queryCursor = new CursorWrapper(cursor);
            }
            if (queryCursor != null) {
                queryCursor.setNotificationUri(getContext().getContentResolver(), uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return queryCursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int count = 0;
        try {
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            int match = sURIMatcher.match(uri);
            switch (match) {
                case TABLE_ID:
                case TABLE:
                    // Same where construction as delete: the caller's selection, then the id
                    // clause for a single-row URI.
                    String where = "";
                    if (null != selection) {
                        where = (match == TABLE) ? "( " + selection + " )"
                                : "( " + selection + " ) AND ";
                    }
                    String table = "downloaded";
                    where += (match == TABLE_ID) ? " ( _id = "
                            + Long.parseLong(uri.getPathSegments().get(1)) + " ) "
                            : "";
                    // An empty ContentValues skips the update and leaves count at 0, but observers
                    // are still notified.
                    if (values.size() > 0)
                        count = db.update(table, values, where, selectionArgs);
                    getContext().getContentResolver().notifyChange(uri, null);

                    break;

                default:
                    throw new UnsupportedOperationException(
                            "Cannot update URI: " + uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }
}
