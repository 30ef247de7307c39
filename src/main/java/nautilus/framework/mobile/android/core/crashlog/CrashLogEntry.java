package nautilus.framework.mobile.android.core.crashlog;

import java.util.Date;

/**
 * An entry in the crash log database.
 */
public class CrashLogEntry {
    /**
     * UNIX Date + Time.
     */
    private Date time;

    /**
     * Throwable that this entry represents.
     */
    private Throwable throwable;

    /**
     * Contructor.
     * @param time UNIX Date + Time.
     * @param throwable Throwable
     */
    public CrashLogEntry(Date time, Throwable throwable) {
        if (time == null) {
            throw new IllegalArgumentException("Time is null");
        }
        if (time == null) {
            throw new IllegalArgumentException("Throwable is null");
        }
        // The given Date is kept by reference, not copied.
        this.time = time;
        this.throwable = throwable;
    }

    /**
     * Constructor. The time is set to new Date().
     * @param throwable Throwable
     */
    public CrashLogEntry(Throwable throwable) {
        // The entry is timestamped when it is built. For the crash handler, that is when the
        // exception reaches it.
        this(new Date(), throwable);
    }

    public Date getTime() {
        return time;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    @Override
    public String toString() {
        return "CrashLogEntry{" +
                "time=" + time +
                ", throwable=" + throwable +
                '}';
    }
}
