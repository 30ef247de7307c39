package sk.ixrenex.android.groupin.core.longtask;

/**
 * Interface for GCM registration task.
 */
public interface GcmRegistrationTask {

    /**
     * Executes GCM registration task.
     */
    void execute();

}
