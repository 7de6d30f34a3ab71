/*
 * Holds the stored device's model, serial number and firmware, which loginWithDeviceInfo copies
 * from DeviceInformation for the device login request.
 */
package powerpanel.business.cloud.website;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The device part of a device login: the UPS's model, serial number and firmware version.
 */
public class AddDeviceParam {
    /**
     * The annotation pins the JSON key to the capitalised name; from the getter alone Jackson
     * would write the key in lower case.
     */
    @JsonProperty(value = "Model")
    String Model;

    @JsonProperty(value = "DeviceSN")
    String DeviceSN;

    @JsonProperty(value = "FirmwareVersion")
    String FirmwareVersion;

    public String getModel() {
        return Model;
    }

    public void setModel(String model) {
        Model = model;
    }

    public String getDeviceSN() {
        return DeviceSN;
    }

    public void setDeviceSN(String deviceSN) {
        DeviceSN = deviceSN;
    }

    public String getFirmwareVersion() {
        return FirmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        FirmwareVersion = firmwareVersion;
    }
}
