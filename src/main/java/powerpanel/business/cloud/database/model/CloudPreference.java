package powerpanel.business.cloud.database.model;

/**
 * The user's cloud account and choices, kept in cloud_preference. The two flags are primitive, so
 * they are never null when the DAO quotes them into its SQL.
 */
public class CloudPreference {
    boolean cloudEnable;
    /**
     * Null until set; with the cloud enabled, isCloudPreferenceValid needs both account and
     * password non-empty.
     */
    String account;
    String password;
    boolean agreePolicy;

    public boolean isCloudEnable() {
        return cloudEnable;
    }

    public void setCloudEnable(boolean cloudEnable) {
        this.cloudEnable = cloudEnable;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isAgreePolicy() {
        return agreePolicy;
    }

    public void setAgreePolicy(boolean agreePolicy) {
        this.agreePolicy = agreePolicy;
    }

    /**
     * True only when the cloud is enabled and the policy agreed.
     */
    public boolean isCloudEnableAndAgreePolicy() {
        // Account and password are not looked at here; isCloudPreferenceValid checks those.
        return cloudEnable && agreePolicy;
    }
}
