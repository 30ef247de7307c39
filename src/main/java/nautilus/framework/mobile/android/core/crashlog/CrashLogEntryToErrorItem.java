/*
 * Maps a crash entry to the ErrorItem service bean by copying its time, its throwable's message
 * and that throwable's stack trace split into lines.
 */
package nautilus.framework.mobile.android.core.crashlog;

import nautilus.framework.mobile.android.core.crashlog.servicebean.ErrorItem;
import nautilus.framework.mobile.android.core.util.Converter;
import nautilus.framework.mobile.android.core.util.ExceptionUtils;

/**
 * Converts CrashLogEntry to ErrorItem.
 */
public class CrashLogEntryToErrorItem implements Converter<CrashLogEntry, ErrorItem> {
    @Override
    public ErrorItem convert(CrashLogEntry crashLogEntry) {
        ErrorItem errorItem = new ErrorItem();
        errorItem.setTime(crashLogEntry.getTime());
        // getMessage can return null, and that null is copied as is into the item.
        errorItem.setMessage(crashLogEntry.getThrowable().getMessage());
        errorItem.setCallstack(ExceptionUtils.stackTraceToLines(crashLogEntry.getThrowable()));
        return errorItem;
    }
}
