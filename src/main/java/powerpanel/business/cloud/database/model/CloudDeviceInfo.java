package powerpanel.business.cloud.database.model;

/**
 * The device name the user gave on the website, kept in cloud_device_information.
 */
public class CloudDeviceInfo {
    /**
     * May be empty: the website manager stores an empty name when the website answers none.
     */
    String deviceName;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
