package powerpanel.business.cloud.database.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import powerpanel.business.cloud.database.FileDatabaseHelper;
import powerpanel.business.cloud.database.model.CloudPreference;
import powerpanel.business.cloud.database.model.DeviceInformation;

/**
 * The validity and change rules of the stored preference and device.
 */
class ServiceRulesTest {

    @BeforeAll
    static void createTables() {
        FileDatabaseHelper.initDatabase();
    }

    @Test
    void preferenceNeedsAccountAndPasswordOnlyWhenEnabled() {
        assertFalse(CloudPreferenceService.isCloudPreferenceValid(null));
        CloudPreference preference = new CloudPreference();
        assertTrue(CloudPreferenceService.isCloudPreferenceValid(preference));
        preference.setCloudEnable(true);
        preference.setAccount("user@example.com");
        assertFalse(CloudPreferenceService.isCloudPreferenceValid(preference));
        preference.setPassword("secret");
        assertTrue(CloudPreferenceService.isCloudPreferenceValid(preference));
        preference.setAccount("");
        assertFalse(CloudPreferenceService.isCloudPreferenceValid(preference));
    }

    @Test
    void deviceNeedsModelAndSerialNumber() {
        assertFalse(DeviceInformationService.isDeviceInfoValid(null));
        assertFalse(DeviceInformationService.isDeviceInfoValid(device("OL1500", "")));
        assertFalse(DeviceInformationService.isDeviceInfoValid(device(null, "SN-1")));
        assertTrue(DeviceInformationService.isDeviceInfoValid(device("OL1500", "SN-1")));
    }

    @Test
    void storedDeviceIsCompleteOnlyWithASerialNumber() {
        DeviceInformationService service = new DeviceInformationService();
        service.setDeviceInformation(device("OL1500", ""));
        assertNull(service.getDeviceInformationWithSnComplete());
        service.setDeviceInformation(device("OL1500", "SN-1"));
        assertEquals("SN-1", service.getDeviceInformationWithSnComplete().getSerialNumber());
    }

    @Test
    void deviceExistsWhenModelFirmwareAndSerialMatchAndChangedWhenOneDiffers() {
        DeviceInformationService service = new DeviceInformationService();
        service.setDeviceInformation(device("OL1500", "SN-1"));
        assertTrue(service.isDeviceInformationExist(device("OL1500", "SN-1")));
        assertFalse(service.isDeviceInfoChanged(device("OL1500", "SN-1")));

        DeviceInformation newFirmware = device("OL1500", "SN-1");
        newFirmware.setFirmwareVersion("FW-9");
        assertFalse(service.isDeviceInformationExist(newFirmware));
        assertTrue(service.isDeviceInfoChanged(newFirmware));
        assertTrue(service.isDeviceInfoChanged(device("OL1500", "SN-2")));
    }

    @Test
    void preferenceChangesWhenAnyFieldDiffers() {
        CloudPreferenceService service = new CloudPreferenceService();
        CloudPreference stored = new CloudPreference();
        stored.setCloudEnable(true);
        stored.setAgreePolicy(true);
        stored.setAccount("user@example.com");
        stored.setPassword("secret");
        service.setCloudPreference(stored);
        assertFalse(service.isPreferenceChanged(stored));
        assertTrue(service.isCloudEnableAndAgreePolicy());

        stored.setPassword("other");
        assertTrue(service.isPreferenceChanged(stored));
        stored.setPassword("secret");
        stored.setAgreePolicy(false);
        assertTrue(service.isPreferenceChanged(stored));
    }

    private static DeviceInformation device(String model, String serialNumber) {
        DeviceInformation device = new DeviceInformation();
        device.setModelName(model);
        device.setSerialNumber(serialNumber);
        device.setFirmwareVersion("FW-1");
        return device;
    }
}
