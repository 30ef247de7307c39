/*
 * Creates and opens the SQLite database behind the persistent cache and publishes the table and
 * column names that the cache's queries build their SQL from.
 */
package nautilus.framework.mobile.android.core.cache.persistent;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class PersistentCacheOpenHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "db_persistent_cache";

    private static final int CURRENT_DB_VERSION = 1;

    public static final String TABLE_CACHE_ITEM = "cache_item";
    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_VALUE = "value";

    @Inject
    public PersistentCacheOpenHelper(Application appContext) {
        super(appContext, DB_NAME, null, CURRENT_DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE constraint on the key column is what lets the cache's replace-on-conflict
        // insert overwrite an existing entry instead of adding a second row for the same key.
        db.execSQL(
                "CREATE TABLE " + TABLE_CACHE_ITEM + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_KEY + " TEXT UNIQUE, " +
                COLUMN_VALUE + " BLOB" +
                ");"
        );
    }

    /**
     * Does nothing, so raising CURRENT_DB_VERSION by itself leaves the existing table and its rows
     * unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No need for current db version
    }

}
