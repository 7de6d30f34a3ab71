/*
 * Persists one battery test message in emq_battey_test_message using connections from
 * MemoryDatabaseHelper. The reader maps the lowest-id row into a BatteryTestMessage, clearTable
 * truncates the table, and the insert writes a row whose usn and hmac are bound parameters while
 * the other fields are inlined. Each method handles its own connection and releases it through
 * clearConnection in finally; SQL errors go to the log, and the method returns null or false.
 */
package powerpanel.business.cloud.database.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import powerpanel.business.cloud.database.MemoryDatabaseHelper;
import powerpanel.business.cloud.database.QueryHelper;
import powerpanel.business.cloud.database.model.BatteryTestMessage;
import powerpanel.business.cloud.util.Log;

public class BatteryTestMessageDao {
    public BatteryTestMessage getBatteryTestMessage() {
        // Null unless a row is found; an empty table, or a query that fails before construction,
        // leaves it so.
        BatteryTestMessage batteryTestMessage = null;
        String sql = "";

        Connection c = null;
        Statement stmt = null;
        try {
            c = MemoryDatabaseHelper.getConnection();
            stmt = c.createStatement();
            sql = "SELECT * FROM emq_battey_test_message ORDER BY id LIMIT 1";
            ResultSet rs = stmt.executeQuery(sql);

            if (rs.next()) {
                batteryTestMessage = new BatteryTestMessage();
                batteryTestMessage.setB_test(rs.getInt("b_test"));
                batteryTestMessage.setUsn(QueryHelper.getStringResult(rs, "usn"));
                batteryTestMessage.setHmac(QueryHelper.getStringResult(rs, "hmac"));
                batteryTestMessage.setDtime(rs.getInt("dtime"));
                batteryTestMessage.setFrom(rs.getInt("from"));
                batteryTestMessage.setTs(rs.getLong("ts"));
            }
        } catch (SQLException e) {
            Log.println("sql: " + sql);
            Log.println(e);
        } finally {
            MemoryDatabaseHelper.clearConnection(null, stmt, c);
        }
        return batteryTestMessage;
    }

    public void clearTable() {
        String sql = "";

        Connection c = null;
        Statement stmt = null;
        try {
            c = MemoryDatabaseHelper.getConnection();
            stmt = c.createStatement();
            sql = "TRUNCATE TABLE emq_battey_test_message;";
            // Any failure is logged with the statement text and otherwise ignored.
            stmt.executeUpdate(sql);
        } catch (SQLException e) {
            Log.println("sql: " + sql);
            Log.println(e);
        } finally {
            MemoryDatabaseHelper.clearConnection(null, stmt, c);
        }
    }

    public boolean insertBatteryTestMessage(BatteryTestMessage batteryTestMessage) {
        int res = 0;
        Connection c = null;
        PreparedStatement stmt = null;
        try {
            c = MemoryDatabaseHelper.getConnection();

            // b_test 1, dtime 15, from 2 and ts 700 give VALUES(1,?,?,15,2,700);, with the two
            // placeholders in the USN and HMAC positions.
            String sql = "INSERT INTO emq_battey_test_message "
                    + "(B_TEST, USN, HMAC, DTIME, FROM, TS)"
                    + "VALUES("
                    + batteryTestMessage.getB_test() + ","
                    + "?,"
                    + "?,"
                    + batteryTestMessage.getDtime() + ","
                    + batteryTestMessage.getFrom() + ","
                    + batteryTestMessage.getTs()
                    + ");";
            stmt = c.prepareStatement(sql);
            // Binding order follows the column list: index 1 is usn, index 2 is hmac.
            stmt.setString(1, String.valueOf(batteryTestMessage.getUsn()));
            stmt.setString(2, String.valueOf(batteryTestMessage.getHmac()));

            Log.println(2, "sql: " + sql);
            res = stmt.executeUpdate();
            Log.println(2, "res: " + res);
        } catch (SQLException e) {
            Log.println(e);
        } finally {
            MemoryDatabaseHelper.clearConnection(null, stmt, c);
        }

        // A single inserted row yields true; an SQLException leaves res at 0, so the result is
        // false.
        return res != 0;
    }
}
