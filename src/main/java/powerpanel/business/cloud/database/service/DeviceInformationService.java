package powerpanel.business.cloud.database.service;

import java.util.Objects;

import powerpanel.business.cloud.database.dao.DeviceInformationDao;
import powerpanel.business.cloud.database.model.DeviceInformation;

/**
 * The stored UPS identity and the rules on it.
 */
public class DeviceInformationService {
    private final DeviceInformationDao dao = new DeviceInformationDao();

    /**
     * Returns null when no device was stored.
     */
    public DeviceInformation getDeviceInformation() {
        return dao.getDeviceInformation();
    }

    /**
     * Replaces the stored device; true when it was written.
     */
    public boolean setDeviceInformation(DeviceInformation deviceInformation) {
        // Clearing first keeps one device; a failed insert leaves none, so the website requests
        // are then skipped.
        dao.clearTable();
        return dao.insertDeviceInformation(deviceInformation);
    }

    /**
     * A device is valid with a model name and a serial number.
     */
    public static boolean isDeviceInfoValid(DeviceInformation deviceInformation) {
        // Firmware version is not required, and a null argument is simply invalid.
        return deviceInformation != null && !isEmpty(deviceInformation.getModelName())
                && !isEmpty(deviceInformation.getSerialNumber());
    }

    /**
     * Returns the stored device only when its serial number is set, else null.
     */
    public DeviceInformation getDeviceInformationWithSnComplete() {
        DeviceInformation stored = getDeviceInformation();
        // Unlike isDeviceInfoValid, the model name is not checked here.
        return (stored != null && !isEmpty(stored.getSerialNumber())) ? stored : null;
    }

    /**
     * True when the stored device has the same model, firmware and serial number.
     */
    public boolean isDeviceInformationExist(DeviceInformation deviceInformation) {
        DeviceInformation stored = getDeviceInformation();
        // With nothing stored both this and isDeviceInfoChanged give false: a first device is
        // neither existing nor changed.
        return stored != null && isSameDevice(stored, deviceInformation);
    }

    /**
     * True when a device is stored and it differs from the given one in model, firmware or serial
     * number.
     */
    public boolean isDeviceInfoChanged(DeviceInformation deviceInformation) {
        DeviceInformation stored = getDeviceInformation();
        return stored != null && !isSameDevice(stored, deviceInformation);
    }

    private static boolean isSameDevice(DeviceInformation a, DeviceInformation b) {
        // Battery test fields are left out, so a new test result alone still counts as the same
        // device. Objects.equals treats two nulls as equal.
        return Objects.equals(a.getModelName(), b.getModelName())
                && Objects.equals(a.getFirmwareVersion(), b.getFirmwareVersion())
                && Objects.equals(a.getSerialNumber(), b.getSerialNumber());
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
