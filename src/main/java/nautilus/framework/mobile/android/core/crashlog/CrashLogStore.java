package nautilus.framework.mobile.android.core.crashlog;

import java.util.Date;
import java.util.List;

/**
 * Stores crash log entries. Aka. "error log".
 */
public interface CrashLogStore {

    /**
     * Inserts an entry. Entries may not be inserted if insertion is disabled.
     */
    public void insert(CrashLogEntry crashLogEntry);

    /**
     * Retrieves all log entries stored.
     * @return List of CrashLogEntry. The returned list is a snapshot of the database at the time this method is called.
     */
    public List<CrashLogEntry> getEntries();

    /**
     * Empties this store.
     */
    public void clear();

    /**
     * Removes entries that are older given date/time.
     * @param before Date before which all entries are removed, including the given date/time.
     */
    public void removeOldEntries(Date before);

    /**
     * @return Number of entries stored.
     */
    public int getCount();

    /**
     * @return True if there are no entries stored, false otherwise.
     */
    public boolean isEmpty();

    /**
     * @return True if insertion of CrashLogEntries is enabled, false otherwise.
     */
    public boolean isInsertEnabled();

    /**
     * Enables or disables insertion of CrashLogEntries.
     * @param insertEnabled true or false.
     */
    public void setInsertEnabled(boolean insertEnabled);
}
