package powerpanel.business.cloud.database.service;

import powerpanel.business.cloud.database.dao.EmqAuthenticationDao;
import powerpanel.business.cloud.database.model.EmqAuthentication;

/**
 * The client credentials for the EMQ server, provisioned outside this module.
 */
public class EmqAuthenticationService {
    /**
     * Provisioning writes through EmqAuthenticationDao directly, as the host example does; this
     * service only reads.
     */
    private final EmqAuthenticationDao dao = new EmqAuthenticationDao();

    /**
     * Returns the stored pair, or null when none was provisioned.
     */
    public EmqAuthentication getAuthenticationWithDecryption() {
        // No decoding is written here: the stored pair is handed on as it is.
        return dao.getAuthentication();
    }
}
