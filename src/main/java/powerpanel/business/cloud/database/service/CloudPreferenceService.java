package powerpanel.business.cloud.database.service;

import java.util.Objects;

import powerpanel.business.cloud.database.dao.CloudPreferenceDao;
import powerpanel.business.cloud.database.model.CloudPreference;

/**
 * The user's cloud preference and the rules on it.
 */
public class CloudPreferenceService {
    private final CloudPreferenceDao dao = new CloudPreferenceDao();

    /**
     * Returns null when no preference was stored.
     */
    public CloudPreference getCloudPreference() {
        return dao.getCloudPreference();
    }

    /**
     * Replaces the stored preference; true when it was written.
     */
    public boolean setCloudPreference(CloudPreference cloudPreference) {
        // Clearing first keeps one row; after a failed insert nothing is stored and
        // isCloudEnableAndAgreePolicy gives false.
        dao.clearTable();
        return dao.insertCloudPreference(cloudPreference);
    }

    /**
     * A missing preference is invalid, and so is an enabled one without an account or password.
     */
    public static boolean isCloudPreferenceValid(CloudPreference preference) {
        if (preference == null) {
            return false;
        }
        // A disabled preference is valid even with no account. agreePolicy is not checked. Enabled
        // with account "a" and an empty password gives false.
        return !preference.isCloudEnable() || (!isEmpty(preference.getAccount()) && !isEmpty(preference.getPassword()));
    }

    /**
     * True when a stored preference differs from the given one in any field.
     */
    public boolean isPreferenceChanged(CloudPreference preference) {
        CloudPreference stored = getCloudPreference();
        // With nothing stored this is false. Once a preference is stored, a null argument throws
        // NullPointerException.
        return stored != null && (stored.isCloudEnable() != preference.isCloudEnable()
                || stored.isAgreePolicy() != preference.isAgreePolicy()
                || !Objects.equals(stored.getAccount(), preference.getAccount())
                || !Objects.equals(stored.getPassword(), preference.getPassword()));
    }

    /**
     * False when no preference is stored.
     */
    public boolean isCloudEnableAndAgreePolicy() {
        CloudPreference stored = getCloudPreference();
        return stored != null && stored.isCloudEnableAndAgreePolicy();
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
