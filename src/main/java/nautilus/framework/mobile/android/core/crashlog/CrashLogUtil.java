package nautilus.framework.mobile.android.core.crashlog;

import java.util.ArrayList;
import java.util.List;

import nautilus.framework.mobile.android.core.crashlog.servicebean.ErrorItem;
import nautilus.framework.mobile.android.core.crashlog.servicebean.ErrorTrackingRequest;

/**
 * Utility methods for crash logs.
 */
public final class CrashLogUtil {

    /**
     * Creates an ErrorTrackingRequest from the given crash log entries.
     * @param entries CrashLogEntries to convert.
     * @return ErrorTrackingRequest
     */
    public static ErrorTrackingRequest makeErrorTrackingRequest(List<CrashLogEntry> entries) {
        // Entry order is kept. An empty list gives a request with an empty error list. A null
        // list, or an entry with a null throwable, throws NullPointerException.
        CrashLogEntryToErrorItem converter = new CrashLogEntryToErrorItem();
        List<ErrorItem> errorItems = new ArrayList<>(entries.size());
        for (CrashLogEntry crashLogEntry : entries) {
            errorItems.add(converter.convert(crashLogEntry));
        }
        ErrorTrackingRequest errorTrackingRequest = new ErrorTrackingRequest();
        errorTrackingRequest.setError(errorItems);
        return errorTrackingRequest;
    }

    private CrashLogUtil() {}
}
