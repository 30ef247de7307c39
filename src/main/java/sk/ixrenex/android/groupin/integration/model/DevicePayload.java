/*
 * Wraps a single DeviceInput under one device field.
 */
package sk.ixrenex.android.groupin.integration.model;

public class DevicePayload {
    private final DeviceInput device;

    public DevicePayload(DeviceInput device) {
        this.device = device;
    }

    public DeviceInput getDevice() {
        return device;
    }
}
