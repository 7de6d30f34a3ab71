/*
 * Holds the cloud settings row in cloud_preference, accessed through FileDatabaseHelper
 * connections. The reader maps the lowest-id row's enable flag, account, password and policy
 * agreement into a CloudPreference; clearTable truncates the table; insertCloudPreference writes
 * one row. Each call uses and releases its own connection, and an SQL error becomes a log entry
 * plus a null or false result.
 */
package powerpanel.business.cloud.database.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import powerpanel.business.cloud.database.FileDatabaseHelper;
import powerpanel.business.cloud.database.QueryHelper;
import powerpanel.business.cloud.database.model.CloudPreference;
import powerpanel.business.cloud.util.Log;

public class CloudPreferenceDao {
    public CloudPreference getCloudPreference() {
        // Null if no row exists or the query fails before the object is created.
        CloudPreference cloudPreference = null;
        String sql = "";

        Connection c = null;
        Statement stmt = null;
        try {
            c = FileDatabaseHelper.getConnection();
            stmt = c.createStatement();
            sql = "SELECT * FROM cloud_preference ORDER BY id LIMIT 1";
            ResultSet rs = stmt.executeQuery(sql);

            if (rs.next()) {
                cloudPreference = new CloudPreference();
                // cloud_enable and cloud_agree_policy are read with getBoolean, so the driver's
                // conversion decides how stored values map to true or false.
                cloudPreference.setCloudEnable(rs.getBoolean("cloud_enable"));
                cloudPreference.setAccount(QueryHelper.getStringResult(rs, "cloud_account"));
                cloudPreference.setPassword(QueryHelper.getStringResult(rs, "cloud_password"));
                cloudPreference.setAgreePolicy(rs.getBoolean("cloud_agree_policy"));
            }
        } catch (SQLException e) {
            Log.println("sql: " + sql);
            Log.println(e);
        } finally {
            FileDatabaseHelper.clearConnection(null, stmt, c);
        }
        return cloudPreference;
    }

    public void clearTable() {
        String sql = "";

        Connection c = null;
        Statement stmt = null;
        try {
            c = FileDatabaseHelper.getConnection();
            stmt = c.createStatement();
            sql = "TRUNCATE TABLE cloud_preference;";
            // A truncation failure is only logged, leaving any existing settings row in place.
            stmt.executeUpdate(sql);
        } catch (SQLException e) {
            Log.println("sql: " + sql);
            Log.println(e);
        } finally {
            FileDatabaseHelper.clearConnection(null, stmt, c);
        }
    }

    public boolean insertCloudPreference(CloudPreference cloudPreference) {
        int res = 0;
        Connection c = null;
        PreparedStatement stmt = null;
        try {
            c = FileDatabaseHelper.getConnection();

            // account and password are bound as parameters so they are neither injected nor logged
            String sql = "INSERT INTO cloud_preference"
                    + "(CLOUD_ENABLE, CLOUD_ACCOUNT, CLOUD_PASSWORD, CLOUD_AGREE_POLICY)"
                    + "VALUES("
                    + "'" + cloudPreference.isCloudEnable() + "',"
                    + " ?,"
                    + " ?,"
                    + " '" + cloudPreference.isAgreePolicy() + "'"
                    + ");";
            stmt = c.prepareStatement(sql);
            // Index 1 is the account and index 2 the password, matching the column order.
            stmt.setString(1, String.valueOf(cloudPreference.getAccount()));
            stmt.setString(2, String.valueOf(cloudPreference.getPassword()));

            Log.println(2, "sql: " + sql);
            res = stmt.executeUpdate();
            Log.println(2, "res: " + res);
        } catch (SQLException e) {
            Log.println(e);
        } finally {
            FileDatabaseHelper.clearConnection(null, stmt, c);
        }

        // One written row gives true; a caught SQLException keeps res at 0 and gives false.
        return res != 0;
    }
}
