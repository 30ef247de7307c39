/*
 * Defines and creates the single SQLite table that CrashLogDatabase reads and writes. It holds an
 * autoincrement id, a millisecond timestamp and a serialized throwable blob.
 */
package nautilus.framework.mobile.android.core.crashlog;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * SQLite database structure for the default CrashLogStore.
 */
@Singleton
class CrashLogOpenHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, and onUpgrade
     * leaves the schema unchanged.
     */
    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "db_crash_log";
    /**
     * These names are public so that CrashLogDatabase builds its queries from the same constants
     * as the schema.
     */
    public static final String TABLE_CRASH_LOG = "CRASH_LOG";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_THROWABLE = "throwable";

    @Inject
    public CrashLogOpenHelper(Application appContext) {
        super(appContext, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database is first created, which happens on the first
        // getWritableDatabase call.
        final String SQL_CREATE_CRASH_LOG = "CREATE TABLE " + TABLE_CRASH_LOG + " (" +
                BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_TIME + " INTEGER, " +
                COLUMN_THROWABLE + " BLOB" +
                ")";
        db.execSQL(SQL_CREATE_CRASH_LOG);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
