package powerpanel.business.cloud.database.model;

/**
 * The UPS's identity and its last battery test, kept in device_information. The battery test
 * numbers are primitive, so they are never null when the DAO quotes them into its SQL.
 */
public class DeviceInformation {
    /**
     * isDeviceInfoValid needs model name and serial number non-empty; the firmware version may be
     * null.
     */
    String modelName;
    String serialNumber;
    String firmwareVersion;
    /**
     * Unset, the battery test fields read 0 and still go out in the device login's battery test.
     * isSameDevice ignores them.
     */
    int batTRes;
    long batTDate;
    int batTFrom;

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public int getBatTRes() {
        return batTRes;
    }

    public void setBatTRes(int batTRes) {
        this.batTRes = batTRes;
    }

    public long getBatTDate() {
        return batTDate;
    }

    public void setBatTDate(long batTDate) {
        this.batTDate = batTDate;
    }

    public int getBatTFrom() {
        return batTFrom;
    }

    public void setBatTFrom(int batTFrom) {
        this.batTFrom = batTFrom;
    }
}
