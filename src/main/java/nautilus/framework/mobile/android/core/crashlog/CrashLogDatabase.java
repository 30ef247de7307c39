/*
 * Stores crash entries in the SQLite table defined by CrashLogOpenHelper and reads them back, with
 * writes gated by a boolean preference. insert saves the entry time as epoch milliseconds and the
 * throwable as a Java-serialized blob, and getEntries reverses both steps. removeOldEntries and
 * clear delete rows, and getCount and isEmpty count them. Every operation opens the database
 * through the injected helper, so the table is created on first use. The insert switch is kept in
 * private SharedPreferences and falls back to a boolean resource until it has been set.
 */
package nautilus.framework.mobile.android.core.crashlog;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nautilus.framework.mobile.android.core.R;

import org.apache.commons.lang3.SerializationException;
import org.apache.commons.lang3.SerializationUtils;

import roboguice.util.Ln;

/**
 * CrashLogStore based on an SQLiteDatabase. Meant to be used as a singleton.
 */
@Singleton
public class CrashLogDatabase implements CrashLogStore {
    /**
     * Name of the private SharedPreferences file that both isInsertEnabled and setInsertEnabled
     * use, so both must keep the same name.
     */
    private static final String PREFERENCES_NAME = "crash_log_prefs";
    /**
     * Key for SharedPreferences.
     */
    private static final String KEY_SAVE_CRASH_LOGS = "save_crash_logs";

    /**
     * Both fields are field-injected, so they stay null until the injector has filled in this
     * instance; an instance made with plain new fails on its first database or preference call.
     */
    @Inject private CrashLogOpenHelper dbHelper;
    @Inject private Application applicationContext;

    @Inject
    public CrashLogDatabase() {
    }

    /**
     * Checks if insertion is enabled. If not, only logs a message.
     * @param crashLogEntry Log entry to insert to the database.
     */
    @Override
    public void insert(CrashLogEntry crashLogEntry) {
        // A null entry is rejected before the enabled check, so it throws even when insertion is
        // switched off.
        if (crashLogEntry == null) {
            throw new IllegalArgumentException("CrashLogEntry is null");
        }
        // When insertion is disabled the entry is dropped with only an info log, and the caller
        // gets no signal that nothing was stored.
        if (! isInsertEnabled()) {
            Ln.i("Insertion of a crash entry was requested, but this feature is disabled.");
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // The time is saved as epoch milliseconds in the INTEGER column, e.g. a Date 1000 ms after
        // the epoch is saved as 1000; removeOldEntries compares in the same unit.
        contentValues.put(CrashLogOpenHelper.COLUMN_TIME, crashLogEntry.getTime().getTime());
        // The throwable and everything it references must be Serializable, otherwise
        // SerializationUtils throws SerializationException and it reaches the caller.
        contentValues.put(CrashLogOpenHelper.COLUMN_THROWABLE,
                SerializationUtils.serialize(crashLogEntry.getThrowable()));
        db.insert(CrashLogOpenHelper.TABLE_CRASH_LOG, null, contentValues);
    }

    @Override
    public List<CrashLogEntry> getEntries() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            // The query selects all columns and has no ORDER BY, so entries come back in whatever
            // order SQLite returns them.
            cursor = db.query(CrashLogOpenHelper.TABLE_CRASH_LOG, null, null, null, null, null, null);
            // The list is sized to the row count, but it can end up shorter when rows are skipped
            // below.
            List<CrashLogEntry> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // A row whose blob cannot be deserialized, e.g. because the throwable's class is
                // no longer compatible, is logged and skipped rather than failing the whole read;
                // the row itself stays in the table.
                try {
                    CrashLogEntry entry = new CrashLogEntry(
                            new Date(cursor.getLong(cursor.getColumnIndexOrThrow(CrashLogOpenHelper.COLUMN_TIME))),
                            (Throwable) SerializationUtils.deserialize(cursor.getBlob(cursor.getColumnIndexOrThrow(CrashLogOpenHelper.COLUMN_THROWABLE)))
                    );
                    result.add(entry);
                } catch (SerializationException sx) {
                    Ln.w(sx, "Skipping crash log item.");
                }
            }
            return result;
        } finally {
            // Closing in finally releases the cursor even if deserialization throws; the cursor is
            // still null if the query itself failed.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void clear() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A null where clause deletes every row. AUTOINCREMENT does not reuse the old ids, so
        // later rows keep counting upward.
        db.delete(CrashLogOpenHelper.TABLE_CRASH_LOG, null, null);
    }

    @Override
    public void removeOldEntries(Date before) {
        if (before == null) {
            throw new IllegalArgumentException("Null was passed as date.");
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The comparison uses <=, so an entry stamped exactly at before is removed too; e.g.
        // before = 5000 ms removes rows with time 5000 and earlier.
        db.delete(CrashLogOpenHelper.TABLE_CRASH_LOG, CrashLogOpenHelper.COLUMN_TIME + "<=?", new String[] { String.valueOf(before.getTime()) });
    }

    @Override
    public int getCount() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            // Only _ID is fetched, because the row count is all that is needed.
            cursor = db.query(CrashLogOpenHelper.TABLE_CRASH_LOG, new String[] { BaseColumns._ID }, null, null, null, null, null);
            return cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public boolean isInsertEnabled() {
        // The preference is read on every call, so a change made with setInsertEnabled applies to
        // the next insert.
        SharedPreferences prefs = applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // The resource default applies only until setInsertEnabled has stored an explicit value.
        return prefs.getBoolean(KEY_SAVE_CRASH_LOGS, applicationContext.getResources().getBoolean(R.bool.android_core_crash_log_store_insert_enabled));
    }

    @Override
    public void setInsertEnabled(boolean enabled) {
        SharedPreferences.Editor editor = applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_SAVE_CRASH_LOGS, enabled);
        // commit writes synchronously, so the new value is persisted before this method returns.
        editor.commit();
    }
}
