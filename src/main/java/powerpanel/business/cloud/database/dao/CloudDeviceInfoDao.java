/*
 * Stores and reads the user-defined device name in the cloud_device_information table through
 * FileDatabaseHelper connections. The reader maps only the user_define_device_name column of the
 * lowest-id row into a CloudDeviceInfo, clearTable truncates the table, and the insert adds one
 * row with that name bound as its sole parameter. Each method opens and releases its own
 * connection; SQL errors are logged and reported as null or false.
 */
package powerpanel.business.cloud.database.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import powerpanel.business.cloud.database.FileDatabaseHelper;
import powerpanel.business.cloud.database.QueryHelper;
import powerpanel.business.cloud.database.model.CloudDeviceInfo;
import powerpanel.business.cloud.util.Log;

public class CloudDeviceInfoDao {
    public CloudDeviceInfo getCloudDeviceInfo() {
        // Remains null when the table has no rows or the query throws.
        CloudDeviceInfo cloudDeviceInformation = null;
        String sql = "";

        Connection c = null;
        Statement stmt = null;
        try {
            c = FileDatabaseHelper.getConnection();
            stmt = c.createStatement();
            sql = "SELECT * FROM cloud_device_information ORDER BY id LIMIT 1";
            ResultSet rs = stmt.executeQuery(sql);

            if (rs.next()) {
                cloudDeviceInformation = new CloudDeviceInfo();
                // Only the name column is mapped; any other columns in the row are ignored.
                cloudDeviceInformation.setDeviceName(QueryHelper.getStringResult(rs, "user_define_device_name"));
            }
        } catch (SQLException e) {
            Log.println("sql: " + sql);
            Log.println(e);
        } finally {
            FileDatabaseHelper.clearConnection(null, stmt, c);
        }
        return cloudDeviceInformation;
    }

    public void clearTable() {
        String sql = "";

        Connection c = null;
        Statement stmt = null;
        try {
            c = FileDatabaseHelper.getConnection();
            stmt = c.createStatement();
            sql = "TRUNCATE TABLE cloud_device_information;";
            stmt.executeUpdate(sql);
        } catch (SQLException e) {
            Log.println("sql: " + sql);
            Log.println(e);
        } finally {
            FileDatabaseHelper.clearConnection(null, stmt, c);
        }
    }

    public boolean insertCloudDeviceInformation(CloudDeviceInfo cloudDeviceInformation) {
        int res = 0;
        Connection c = null;
        PreparedStatement stmt = null;
        try {
            c = FileDatabaseHelper.getConnection();

            // The name is bound as parameter 1 rather than spliced into the text, so the logged
            // SQL reads VALUES(?);.
            String sql = "INSERT INTO CLOUD_DEVICE_INFORMATION "
                    + "(USER_DEFINE_DEVICE_NAME)"
                    + "VALUES("
                    + "?"
                    + ");";
            stmt = c.prepareStatement(sql);
            stmt.setString(1, String.valueOf(cloudDeviceInformation.getDeviceName()));

            Log.println(2, "sql: " + sql);
            res = stmt.executeUpdate();
            Log.println(2, "res: " + res);
        } catch (SQLException e) {
            Log.println(e);
        } finally {
            FileDatabaseHelper.clearConnection(null, stmt, c);
        }

        // True when executeUpdate reports a row written, false after any SQLException.
        return res != 0;
    }
}
