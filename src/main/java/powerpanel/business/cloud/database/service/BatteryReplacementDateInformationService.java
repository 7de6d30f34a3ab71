package powerpanel.business.cloud.database.service;

import powerpanel.business.cloud.database.dao.BatteryReplacementDateInformationDao;
import powerpanel.business.cloud.database.model.BatteryReplacementDateInformation;

/**
 * The battery replacement date information that the host stores.
 */
public class BatteryReplacementDateInformationService {
    private final BatteryReplacementDateInformationDao dao = new BatteryReplacementDateInformationDao();

    /**
     * Returns null when nothing was stored.
     */
    public BatteryReplacementDateInformation getBatteryReplacementDateInformation() {
        return dao.getBatteryReplacementDateInformation();
    }

    /**
     * Replaces the stored information; true when it was written.
     */
    public boolean setBatteryReplacementDateInformation(BatteryReplacementDateInformation batteryReplacementDateInformation) {
        // Clearing first keeps one row. After a failed insert nothing is stored, and the device
        // login then sends no battery replacement date.
        dao.clearTable();
        return dao.insertBatteryReplacementDateInformation(batteryReplacementDateInformation);
    }
}
