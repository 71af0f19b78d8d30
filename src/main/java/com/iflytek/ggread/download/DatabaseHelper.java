/*
 * Opens the SQLite database file that keeps download records and, the first time the file is
 * created, builds two tables in it: one for transfers still in progress and one for finished
 * files. SQLiteOpenHelper decides when onCreate runs by comparing DB_VERSION with the version
 * stored in the file.
 */
package com.iflytek.ggread.download;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.iflytek.util.log.Logging;

public class DatabaseHelper extends SQLiteOpenHelper{
    private static final String TAG = "Download";

    private static final String DB_NAME = "download.db";

    private static final int DB_VERSION = 1;

    private static final int DB_VERSION_NOP_UPGRADE_FROM = 1;

    private static final int DB_VERSION_NOP_UPGRADE_TO = 1;

    /**
     * The table names are public so that other classes can build queries against the same tables.
     */
    public static final String TABLE_DOWNLOADING = "downloading";

    public static final String TABLE_DOWNLOADED = "downloaded";

    /**
     * SQLiteOpenHelper does not open or create the file here; that happens on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    private void createTable(SQLiteDatabase db) {
        try {
            // If an insert leaves them out, visibility gets 1 and notification gets 0. With
            // AUTOINCREMENT, the _id values of deleted rows are not given out again.
            db.execSQL("CREATE TABLE " + TABLE_DOWNLOADING + "(" +
                    "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "title" + " TEXT, " +
                    "description" + " TEXT, " +
                    "uri" + " TEXT, " +
                    "media_type" + " TEXT, " +
                    "total_bytes" + " INTEGER, " +
                    "local_uri" + " TEXT, " +
                    "local_filename" + " TEXT, " +
                    "status" + " INTEGER, " +
                    "current_bytes" + " INTEGER, " +
                    "last_modified" + " BIGINT, " +
                    "method" + " INTEGER, " +
                    "mimetype" + " TEXT, " +
                    "visibility" + " INTEGER DEFAULT "+1+"," +
                    "notification" + " INTEGER DEFAULT "+0+"," +
                    "control" + " INTEGER, " + 
                    "numfailed" + " INTEGER, " +
                    "etag" + " TEXT, " +
                    "thumbnail" + " TEXT, " +
                    "scaned" + " BOOLEAN, " +
                    "open_when_downloaded" + " BOOLEAN" +
                    ");");
            // Inserts into this table fail unless title, size, uri, _data and mimetype are all
            // given; del starts at 0.
            db.execSQL("CREATE TABLE " + TABLE_DOWNLOADED + "(" +
                    "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "title" + " TEXT NOT NULL," +
                    "size" + " LONG NOT NULL," +
                    "thumbnail" + " TEXT," +
                    "uri" + " TEXT NOT NULL," +
                    "_data" + " TEXT NOT NULL," +
                    "mimetype" + " TEXT NOT NULL," +
                    "lastmod" + " BIGINT," +
                    "visibility" + " INT," +
                    "del" + " INT DEFAULT 0" +
                    ");");
        } catch (SQLException ex) {
            Logging.d(TAG, "couldn't create table in downloads database");
            // The error is rethrown after logging. SQLiteOpenHelper runs onCreate inside a
            // transaction, so the failure rolls back both tables and the version is not recorded.
            throw ex;
        }
    }

    private void dropTable(SQLiteDatabase db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOADING);
        } catch (SQLException ex) {
            Logging.e(TAG, "couldn't drop table in downloads database");
            throw ex;
        }
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        Logging.d(TAG, "DatabaseHelper onCreate");
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
    }

}
