// Stand-in for the LitePal ORM library's entry point: keeps the application Context given at start
// and opens the one SQLite database the stand-in DataSupport stores its model tables in.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LitePal {
    /**
     * Fixed here; LitePal takes the name and version from litepal.xml.
     */
    private static final String DB_NAME = "litepal.db";
    private static final int DB_VERSION = 1;

    private static Context context;
    private static SQLiteOpenHelper helper;

    /**
     * Called once by the Application in onCreate, before any model is read or saved.
     */
    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /**
     * Tables are not made here but on the first use of each model class (see ModelTable).
     */
    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }
}
