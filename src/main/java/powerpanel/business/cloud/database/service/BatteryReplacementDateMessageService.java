package powerpanel.business.cloud.database.service;

import powerpanel.business.cloud.database.dao.BatteryReplacementDateMessageDao;
import powerpanel.business.cloud.database.model.BatteryReplacementDateMessage;

/**
 * The battery replacement date command last taken from the EMQ server.
 */
public class BatteryReplacementDateMessageService {
    private final BatteryReplacementDateMessageDao dao = new BatteryReplacementDateMessageDao();

    /**
     * Returns null when no command was stored.
     */
    public BatteryReplacementDateMessage getBatteryReplacementDateMessage() {
        return dao.getBatteryReplacementDateMessage();
    }

    /**
     * Replaces the stored command; true when it was written.
     */
    public boolean setBatteryReplacementDateMessage(BatteryReplacementDateMessage batteryReplacementDateMessage) {
        // Clearing first keeps only the latest command; a failed insert leaves none, so the getter
        // returns null until the next one arrives.
        dao.clearTable();
        return dao.insertBatteryReplacementDateMessage(batteryReplacementDateMessage);
    }
}
