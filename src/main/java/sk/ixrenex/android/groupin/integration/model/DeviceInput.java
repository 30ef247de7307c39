/*
 * Describes this device with five values: its id, hardware specification, OS name, OS version and
 * push token. The first four are fixed at construction.
 */
package sk.ixrenex.android.groupin.integration.model;

public class DeviceInput {
    private final String deviceId;
    private final String specification;
    private final String os;
    private final String version;
    /**
     * This is the only non-final field. It lets an existing instance, such as the injector-wide
     * one, take a new push token without being rebuilt.
     */
    private String pushToken;

    public DeviceInput(String deviceId, String specification, String os, String version, String pushToken) {
        this.deviceId = deviceId;
        this.specification = specification;
        this.os = os;
        this.version = version;
        this.pushToken = pushToken;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getSpecification() {
        return specification;
    }

    public String getOs() {
        return os;
    }

    public String getVersion() {
        return version;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }
}
