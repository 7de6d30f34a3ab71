package powerpanel.business.cloud.database.model;

/**
 * The client credentials for the EMQ server, kept in emq_authentication.
 */
public class EmqAuthentication {
    /**
     * Handed to the EMQ client as read; nothing in this module encodes or checks them.
     */
    String account;
    String password;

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
}
