/*
 * Holds the cloud connection settings (EMQ host, port, TLS flag and keystore path, plus two
 * website hosts) and a product name, through plain getters and setters that do no validation. The
 * public static key strings are names only, and nothing in this class reads them. isPowerPanel and
 * isPowerMaster compare the stored product name with the two private constants.
 */
package powerpanel.business.cloud;

public class CloudConfig {
    public static String websiteAuthHostKey = "WEBSITE_AUTH_HOST";
    public static String websiteDeviceHostKey = "WEBSITE_DEVICE_HOST";
    public static String emqHostKey = "EMQ_HOST";
    public static String emqPortKey = "EMQ_PORT";
    public static String emqTlsEnableKey = "EMQ_TLS_ENABLE";
    public static String emqKeystorePathKey = "EMQ_KEYSTORE_PATH";
    public static String softwareKey = "SOFTWARE";
    private static String powerPanelName = "PowerPanel";
    private static String powerMasterName = "PowerMaster";

    /**
     * The port is kept as a String, and emqTlsEnabled is a boxed Boolean that stays null until
     * set, so a caller that unboxes it must handle null.
     */
    private String emqHost;
    private String emqPort;
    private String emqKeystorePath;
    private String websiteAuthHost;
    private Boolean emqTlsEnabled;
    private String websiteDeviceHost;
    private String productName;

    public String getEmqHost() {
        return emqHost;
    }

    public void setEmqHost(String emqHost) {
        this.emqHost = emqHost;
    }

    public String getEmqPort() {
        return emqPort;
    }

    public void setEmqPort(String emqPort) {
        this.emqPort = emqPort;
    }

    public String getEmqKeystorePath() {
        return emqKeystorePath;
    }

    public void setEmqKeystorePath(String emqKeystorePath) {
        this.emqKeystorePath = emqKeystorePath;
    }

    public String getWebsiteAuthHost() {
        return websiteAuthHost;
    }

    public void setWebsiteAuthHost(String websiteAuthHost) {
        this.websiteAuthHost = websiteAuthHost;
    }

    public Boolean getEmqTlsEnabled() {
        return emqTlsEnabled;
    }

    public void setEmqTlsEnabled(Boolean emqTlsEnabled) {
        this.emqTlsEnabled = emqTlsEnabled;
    }

    public String getWebsiteDeviceHost() {
        return websiteDeviceHost;
    }

    public void setWebsiteDeviceHost(String websiteDeviceHost) {
        this.websiteDeviceHost = websiteDeviceHost;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * This is an exact, case-sensitive match: "PowerPanel" gives true, while "powerpanel" or "
     * PowerPanel" give false. The null check comes first because calling equals on a null name
     * would throw, and both null and empty give false.
     */
    public boolean isPowerPanel() {
        if (productName == null || productName.isEmpty()) {
            return false;
        }

        return productName.equals(powerPanelName);
    }

    /**
     * Follows the same rule as isPowerPanel, matched against "PowerMaster".
     */
    public boolean isPowerMaster() {
        if (productName == null || productName.isEmpty()) {
            return false;
        }

        return productName.equals(powerMasterName);
    }
}
