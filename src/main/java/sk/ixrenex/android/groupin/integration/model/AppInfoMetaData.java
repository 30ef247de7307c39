/*
 * Holds the application's update state: whether an app update or an OS update is required, whether
 * an update is available, and the latest version string.
 */
package sk.ixrenex.android.groupin.integration.model;

public class AppInfoMetaData {


    /**
     * The three boolean parameters sit side by side in the order app update required, OS update
     * required, update available. Swapping any two of them still compiles, so callers must keep
     * that order.
     */
    public AppInfoMetaData(boolean pUpdateRequired, boolean pOsUpdateRequired, boolean pUpdateAvailable,
            String pLatestVersion) {
        super();
        updateRequired = pUpdateRequired;
        osUpdateRequired = pOsUpdateRequired;
        updateAvailable = pUpdateAvailable;
        latestVersion = pLatestVersion;
    }

    /**
     * Leaves all three flags false and latestVersion null until the setters run.
     */
    public AppInfoMetaData() {
        super();
    }

    private boolean updateRequired;
    private boolean osUpdateRequired;
    private boolean updateAvailable;
    private String latestVersion;


    /**
     * Gets updateRequired.
     */
    public boolean isUpdateRequired() {
        return updateRequired;
    }


    /**
     * Sets the value for updateRequired.
     */
    public void setUpdateRequired(boolean pUpdateRequired) {
        updateRequired = pUpdateRequired;
    }


    /**
     * Gets osUpdateRequired.
     */
    public boolean isOsUpdateRequired() {
        return osUpdateRequired;
    }


    /**
     * Sets the value for osUpdateRequired.
     */
    public void setOsUpdateRequired(boolean pOsUpdateRequired) {
        osUpdateRequired = pOsUpdateRequired;
    }


    /**
     * Gets updateAvailable.
     */
    public boolean isUpdateAvailable() {
        return updateAvailable;
    }


    /**
     * Sets the value for updateAvailable.
     */
    public void setUpdateAvailable(boolean pUpdateAvailable) {
        updateAvailable = pUpdateAvailable;
    }


    /**
     * Gets latestVersion.
     */
    public String getLatestVersion() {
        return latestVersion;
    }


    /**
     * Sets the value for latestVersion.
     */
    public void setLatestVersion(String pLatestVersion) {
        latestVersion = pLatestVersion;
    }

}
