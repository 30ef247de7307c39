package nautilus.framework.mobile.android.core.exception;

/**
 * An interface for {@link Thread.UncaughtExceptionHandler} that may replace the Android default
 * uncaught exception handler.
 */
public interface NautilusUncaughtExceptionHandler extends Thread.UncaughtExceptionHandler {
    /**
     * Indicates if we should replace the Android default uncaught exception handler with this.
     *
     * @return true if you want to replace the Android default implementation. false to just be informed when an exception occurs.
     */
    public boolean replaceAndroidUncaughtExceptionHandler();
}
