package powerpanel.business.cloud.database.service;

import powerpanel.business.cloud.database.dao.WebsiteSettingDao;
import powerpanel.business.cloud.database.model.WebsiteSetting;

/**
 * The setting the website answered at login, with the frequencies the EMQ server changes.
 */
public class WebsiteSettingService {
    private final WebsiteSettingDao dao = new WebsiteSettingDao();

    /**
     * Returns null when no login has stored a setting.
     */
    public WebsiteSetting getWebsiteSetting() {
        return dao.getWebsiteSetting();
    }

    /**
     * Replaces the stored setting; true when it was written.
     */
    public boolean setWebsiteSetting(WebsiteSetting websiteSetting) {
        // Clearing first keeps one setting; each successful login replaces it, and with it any
        // frequencies the EMQ server changed.
        dao.clearTable();
        return dao.insertWebsiteSetting(websiteSetting);
    }
}
