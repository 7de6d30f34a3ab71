/*
 * Keeps one battery replacement date message in the emq_battey_replacement_date_message table
 * through MemoryDatabaseHelper connections. The reader maps the lowest-id row to a
 * BatteryReplacementDateMessage, clearTable truncates the table, and the insert adds a row with
 * usn and hmac bound as parameters. Every method opens and releases its own connection, so calls
 * share no state, and SQL errors are logged rather than thrown.
 */
package powerpanel.business.cloud.database.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import powerpanel.business.cloud.database.MemoryDatabaseHelper;
import powerpanel.business.cloud.database.QueryHelper;
import powerpanel.business.cloud.database.model.BatteryReplacementDateMessage;
import powerpanel.business.cloud.util.Log;

public class BatteryReplacementDateMessageDao {
    public BatteryReplacementDateMessage getBatteryReplacementDateMessage() {
        BatteryReplacementDateMessage batteryReplacementDateMessage = null;
        String sql = "";

        Connection c = null;
        Statement stmt = null;
        try {
            c = MemoryDatabaseHelper.getConnection();
            stmt = c.createStatement();
            // With several rows only the one with the smallest id is read; an empty table leaves
            // the result null.
            sql = "SELECT * FROM emq_battey_replacement_date_message ORDER BY id LIMIT 1";
            ResultSet rs = stmt.executeQuery(sql);

            if (rs.next()) {
                batteryReplacementDateMessage = new BatteryReplacementDateMessage();
                batteryReplacementDateMessage.setCmd(rs.getInt("cmd"));
                batteryReplacementDateMessage.setUsn(QueryHelper.getStringResult(rs, "usn"));
                batteryReplacementDateMessage.setBrd(rs.getLong("brd"));
                // The from column is read by its lowercase name, and it is the same column the
                // insert lists as FROM.
                batteryReplacementDateMessage.setFrom(rs.getInt("from"));
                batteryReplacementDateMessage.setHmac(QueryHelper.getStringResult(rs, "hmac"));
                batteryReplacementDateMessage.setTs(rs.getLong("ts"));
                batteryReplacementDateMessage.setUpdate_ts(rs.getLong("update_ts"));
            }
        } catch (SQLException e) {
            Log.println("sql: " + sql);
            Log.println(e);
        } finally {
            MemoryDatabaseHelper.clearConnection(null, stmt, c);
        }
        return batteryReplacementDateMessage;
    }

    public void clearTable() {
        String sql = "";

        Connection c = null;
        Statement stmt = null;
        try {
            c = MemoryDatabaseHelper.getConnection();
            stmt = c.createStatement();
            sql = "TRUNCATE TABLE emq_battey_replacement_date_message;";
            stmt.executeUpdate(sql);
        } catch (SQLException e) {
            Log.println("sql: " + sql);
            Log.println(e);
        } finally {
            MemoryDatabaseHelper.clearConnection(null, stmt, c);
        }
    }

    public boolean insertBatteryReplacementDateMessage(BatteryReplacementDateMessage batteryReplacementDateMessage) {
        int res = 0;
        Connection c = null;
        PreparedStatement stmt = null;
        try {
            c = MemoryDatabaseHelper.getConnection();

            // Three value forms are mixed here: cmd, from, ts and update_ts go in as bare numbers,
            // brd goes inside quotes, and usn and hmac are ? placeholders. For example, cmd 2, brd
            // 300, from 1, ts 10 and update_ts 20 give VALUES(2,?,'300',1,?,10,20);.
            String sql = "INSERT INTO emq_battey_replacement_date_message "
                    + "(CMD, USN, BRD, FROM, HMAC, TS, UPDATE_TS)"
                    + "VALUES("
                    + batteryReplacementDateMessage.getCmd() + ","
                    + "?,"
                    + "'" + batteryReplacementDateMessage.getBrd() + "',"
                    + batteryReplacementDateMessage.getFrom() + ","
                    + "?,"
                    + batteryReplacementDateMessage.getTs() + "," + batteryReplacementDateMessage.getUpdate_ts()
                    + ");";
            stmt = c.prepareStatement(sql);
            // Placeholder 1 is usn and placeholder 2 is hmac, matching their order in the column
            // list; swapping the two set calls would store each value in the other column.
            stmt.setString(1, String.valueOf(batteryReplacementDateMessage.getUsn()));
            stmt.setString(2, String.valueOf(batteryReplacementDateMessage.getHmac()));

            // The logged text shows the ? placeholders, not the bound usn and hmac.
            Log.println(2, "sql: " + sql);
            res = stmt.executeUpdate();
            Log.println(2, "res: " + res);
        } catch (SQLException e) {
            Log.println(e);
        } finally {
            MemoryDatabaseHelper.clearConnection(null, stmt, c);
        }

        // True only when executeUpdate reported a nonzero row count; a caught exception leaves res
        // at 0.
        return res != 0;
    }
}
