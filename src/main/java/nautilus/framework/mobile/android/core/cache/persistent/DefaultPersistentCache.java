/*
 * Stores cache entries in a SQLite table as blobs made by Java serialization, one row per key
 * string taken from CacheKey.toString(). Writes go through putBlob, which replaces any row that
 * has the same key, so a second put for a key overwrites the first. Reads go through getBlob, and
 * get then deserializes the bytes with commons-lang SerializationUtils and casts them to the
 * requested type. Entries have no expiry and stay until remove or clear deletes them.
 */
package nautilus.framework.mobile.android.core.cache.persistent;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.Serializable;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.CacheKey;

import org.apache.commons.lang3.SerializationUtils;

import roboguice.util.Ln;

@Singleton
public class DefaultPersistentCache implements Cache {

    private final PersistentCacheOpenHelper dbHelper;

    @Inject
    public DefaultPersistentCache(PersistentCacheOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    @Override
    public <V> V get(CacheKey cacheKey, Class<V> type) {
        // Stays null for a missing key or a type mismatch, so callers cannot tell either case
        // apart from a stored null value.
        V result = null;

        byte[] data = getBlob(cacheKey);

        if (data != null) {
            Object deserialized = SerializationUtils.deserialize(data);

            // A mismatch is logged, not thrown. For example, a stored String requested as
            // Integer.class returns null.
            try {
                result = type.cast(deserialized);
            }
            catch (ClassCastException e) {
                Ln.e(e, "Requested cache data is an instance of %s, but %s was requested.",
                        deserialized.getClass().getName(), type.getName());
            }
        }

        return result;
    }

    /**
     * Returns the value column of the first matching row, or null when no row has this key string;
     * the UNIQUE key column allows at most one such row.
     */
    protected byte[] getBlob(CacheKey cacheKey)
    {
        Cursor c = null;
        try {
            c = dbHelper.getReadableDatabase().query(
                    PersistentCacheOpenHelper.TABLE_CACHE_ITEM,
                    null,
                    PersistentCacheOpenHelper.COLUMN_KEY + "=?",
                    new String[]{cacheKey.toString()},
                    null,
                    null,
                    null
            );

            if (!c.moveToNext()) {
                return null;
            }

            return c.getBlob(c.getColumnIndexOrThrow(PersistentCacheOpenHelper.COLUMN_VALUE));
        }
        finally {
            // Runs on every path, including the early null return and a thrown query exception, so
            // the cursor is closed each time.
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    public void put(CacheKey cacheKey, Serializable data) {
        putBlob(cacheKey, SerializationUtils.serialize(data));
    }

    /**
     * CONFLICT_REPLACE depends on the UNIQUE key column: a row that already holds the same key is
     * deleted and the new row is inserted in its place.
     */
    protected void putBlob(CacheKey cacheKey, byte[] data)
    {
        ContentValues contentValues = new ContentValues(2);
        contentValues.put(PersistentCacheOpenHelper.COLUMN_KEY, cacheKey.toString());
        contentValues.put(PersistentCacheOpenHelper.COLUMN_VALUE, data);

        dbHelper.getWritableDatabase().insertWithOnConflict(
                PersistentCacheOpenHelper.TABLE_CACHE_ITEM,
                null,
                contentValues,
                SQLiteDatabase.CONFLICT_REPLACE
        );
    }

    @Override
    public boolean remove(CacheKey cacheKey) {
        // delete returns how many rows it removed. Because the key is UNIQUE, that count is 0 or
        // 1, which becomes false or true.
        int num = dbHelper.getWritableDatabase().delete(
                PersistentCacheOpenHelper.TABLE_CACHE_ITEM,
                PersistentCacheOpenHelper.COLUMN_KEY + "=?",
                new String[]{ cacheKey.toString() }
        );

        return num > 0;
    }

    @Override
    public boolean contains(CacheKey cacheKey) {
        Cursor c = null;
        try {
            // Only the key column is selected because only the row count is used, so the blob is
            // not read.
            c = dbHelper.getReadableDatabase().query(
                    PersistentCacheOpenHelper.TABLE_CACHE_ITEM,
                    new String[]{PersistentCacheOpenHelper.COLUMN_KEY},
                    PersistentCacheOpenHelper.COLUMN_KEY + "=?",
                    new String[]{cacheKey.toString()},
                    null,
                    null,
                    null
            );

            return c.getCount() > 0;
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    public void clear() {
        // With a null where clause and null arguments, every row in the table is deleted.
        dbHelper.getWritableDatabase().delete(
                PersistentCacheOpenHelper.TABLE_CACHE_ITEM,
                null,
                null
        );
    }

}
