/*
 * Reads and writes the device record in device_information through FileDatabaseHelper connections.
 * The reader maps the model name, serial number and firmware version, plus the battery test
 * result, date and source, from the lowest-id row into a DeviceInformation. clearTable truncates
 * the table and the insert writes one row. Every method takes a fresh connection and releases it
 * in finally, and SQL errors are logged and become null or false.
 */
package powerpanel.business.cloud.database.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import powerpanel.business.cloud.database.FileDatabaseHelper;
import powerpanel.business.cloud.database.QueryHelper;
import powerpanel.business.cloud.database.model.DeviceInformation;
import powerpanel.business.cloud.util.Log;

public class DeviceInformationDao {
    public DeviceInformation getDeviceInformation() {
        // Stays null for an empty table or a query that fails before the row is mapped.
        DeviceInformation deviceInformation = null;
        String sql = "";

        Connection c = null;
        Statement stmt = null;
        try {
            c = FileDatabaseHelper.getConnection();
            stmt = c.createStatement();
            sql = "SELECT * FROM device_information ORDER BY id LIMIT 1";
            ResultSet rs = stmt.executeQuery(sql);

            if (rs.next()) {
                deviceInformation = new DeviceInformation();
                deviceInformation.setModelName(QueryHelper.getStringResult(rs, "model_name"));
                deviceInformation.setSerialNumber(QueryHelper.getStringResult(rs, "serial_number"));
                deviceInformation.setFirmwareVersion(QueryHelper.getStringResult(rs, "firmware_version"));
                // Text columns go through QueryHelper while the battery test fields use getInt and
                // getLong, with the date held as a long.
                deviceInformation.setBatTRes(rs.getInt("battery_test_result"));
                deviceInformation.setBatTDate(rs.getLong("battery_test_date"));
                deviceInformation.setBatTFrom(rs.getInt("battery_test_from"));
            }
        } catch (SQLException e) {
            Log.println("sql: " + sql);
            Log.println(e);
        } finally {
            FileDatabaseHelper.clearConnection(null, stmt, c);
        }
        return deviceInformation;
    }

    public void clearTable() {
        String sql = "";

        Connection c = null;
        Statement stmt = null;
        try {
            c = FileDatabaseHelper.getConnection();
            stmt = c.createStatement();
            sql = "TRUNCATE TABLE device_information;";
            stmt.executeUpdate(sql);
        } catch (SQLException e) {
            Log.println("sql: " + sql);
            Log.println(e);
        } finally {
            FileDatabaseHelper.clearConnection(null, stmt, c);
        }
    }

    public boolean insertDeviceInformation(DeviceInformation deviceInformation) {
        int res = 0;
        Connection c = null;
        PreparedStatement stmt = null;
        try {
            c = FileDatabaseHelper.getConnection();

            // The three text fields are placeholders and the three battery test numbers are quoted
            // literals; result 1, date 900 and source 2 give '1', '900', '2' after the three ?
            // marks.
            String sql = "INSERT INTO DEVICE_INFORMATION "
                    + "(MODEL_NAME, SERIAL_NUMBER, FIRMWARE_VERSION, BATTERY_TEST_RESULT, BATTERY_TEST_DATE, BATTERY_TEST_FROM )"
                    + "VALUES("
                    + "?, "
                    + "?, "
                    + "?, "
                    + "'" + deviceInformation.getBatTRes() + "', "
                    + "'" + deviceInformation.getBatTDate() + "', "
                    + "'" + deviceInformation.getBatTFrom() + "'"
                    + ");";
            stmt = c.prepareStatement(sql);
            // Indexes 1 to 3 follow the column list: model name, serial number, firmware version.
            stmt.setString(1, String.valueOf(deviceInformation.getModelName()));
            stmt.setString(2, String.valueOf(deviceInformation.getSerialNumber()));
            stmt.setString(3, String.valueOf(deviceInformation.getFirmwareVersion()));

            // The logged SQL shows the battery values but ? in place of the bound text fields.
            Log.println(2, "sql: " + sql);
            res = stmt.executeUpdate();
            Log.println(2, "res: " + res);
        } catch (SQLException e) {
            Log.println(e);
        } finally {
            FileDatabaseHelper.clearConnection(null, stmt, c);
        }

        // True when one row is inserted; an SQLException leaves res at 0 and returns false.
        return res != 0;
    }
}
