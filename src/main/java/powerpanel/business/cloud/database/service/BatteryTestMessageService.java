package powerpanel.business.cloud.database.service;

import powerpanel.business.cloud.database.dao.BatteryTestMessageDao;
import powerpanel.business.cloud.database.model.BatteryTestMessage;

/**
 * The battery test command last taken from the EMQ server.
 */
public class BatteryTestMessageService {
    private final BatteryTestMessageDao dao = new BatteryTestMessageDao();

    /**
     * Returns null when no command was stored.
     */
    public BatteryTestMessage getBatteryTestMessage() {
        return dao.getBatteryTestMessage();
    }

    /**
     * Replaces the stored command; true when it was written.
     */
    public boolean setBatteryTestMessage(BatteryTestMessage batteryTestMessage) {
        // Clearing first keeps only the latest command. A failed insert leaves the table empty.
        dao.clearTable();
        return dao.insertBatteryTestMessage(batteryTestMessage);
    }
}
