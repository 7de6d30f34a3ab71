package powerpanel.business.cloud.database.service;

import powerpanel.business.cloud.database.dao.CloudDeviceInfoDao;
import powerpanel.business.cloud.database.model.CloudDeviceInfo;

/**
 * The device name that the website holds for this UPS.
 */
public class CloudDeviceInformationService {
    private final CloudDeviceInfoDao dao = new CloudDeviceInfoDao();

    /**
     * Returns null when no name was ever taken from the website.
     */
    public CloudDeviceInfo getCloudDeviceInfo() {
        return dao.getCloudDeviceInfo();
    }

    /**
     * Replaces the stored name; true when it was written.
     */
    public boolean setCloudDeviceInfo(CloudDeviceInfo cloudDeviceInfo) {
        // Clearing first keeps one name; if the insert fails, no name is stored and the getter
        // returns null.
        dao.clearTable();
        return dao.insertCloudDeviceInformation(cloudDeviceInfo);
    }
}
