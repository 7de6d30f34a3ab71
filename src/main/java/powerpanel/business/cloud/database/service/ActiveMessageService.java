package powerpanel.business.cloud.database.service;

import powerpanel.business.cloud.database.dao.ActiveMessageDao;
import powerpanel.business.cloud.database.model.ActiveMessage;

/**
 * The active message last taken from the EMQ server.
 */
public class ActiveMessageService {
    private final ActiveMessageDao dao = new ActiveMessageDao();

    /**
     * Returns null when no message was stored.
     */
    public ActiveMessage getActiveMessage() {
        return dao.getActiveMessage();
    }

    /**
     * Replaces the stored message; true when it was written.
     */
    public boolean setActiveMessage(ActiveMessage activeMessage) {
        // Clearing first keeps at most one row; if the insert fails the table stays empty and the
        // getter returns null.
        dao.clearTable();
        return dao.insertActiveMessage(activeMessage);
    }
}
