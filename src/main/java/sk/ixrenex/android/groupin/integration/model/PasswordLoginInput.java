/*
 * Immutable login request. The constructor fixes the email, password, new-installation flag,
 * network id and device payload, and since there are no setters, none of these change afterwards.
 */
package sk.ixrenex.android.groupin.integration.model;

public class PasswordLoginInput {

    private final String email;
    private final String password;
    private final boolean appChatNewInstallation;
    private final int networkId;

    /**
     * Stored as given; the class neither copies nor checks it, so it may be null.
     */
    private final DevicePayload devicePayload;

    public PasswordLoginInput(String email, String password, boolean appChatNewInstallation, int networkId, DevicePayload devicePayload) {
        this.email = email;
        this.password = password;
        this.appChatNewInstallation = appChatNewInstallation;
        this.networkId = networkId;
        this.devicePayload = devicePayload;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public boolean isAppChatNewInstallation() {
        return appChatNewInstallation;
    }

    public int getNetworkId() {
        return networkId;
    }

    public DevicePayload getDevicePayload() {
        return devicePayload;
    }
}
