/*
 * Reads, empties and fills the emq_active_message table through connections from
 * MemoryDatabaseHelper, mapping its first row to an ActiveMessage. Each of the three methods opens
 * its own connection, runs one statement and hands the statement and connection to clearConnection
 * in a finally block, so calls share no state. SQL errors are logged and not rethrown: the reader
 * then returns null, the insert returns false and clearTable returns normally.
 */
package powerpanel.business.cloud.database.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import powerpanel.business.cloud.database.MemoryDatabaseHelper;
import powerpanel.business.cloud.database.QueryHelper;
import powerpanel.business.cloud.database.model.ActiveMessage;
import powerpanel.business.cloud.util.Log;

public class ActiveMessageDao {
    public ActiveMessage getActiveMessage() {
        // Stays null when the table is empty or the query fails; if an exception hits after the
        // object is built, the partly filled object is returned.
        ActiveMessage activeMessage = null;
        String sql = "";

        Connection c = null;
        Statement stmt = null;
        try {
            c = MemoryDatabaseHelper.getConnection();
            stmt = c.createStatement();
            // Ordering by id with LIMIT 1 picks the row with the smallest id, so with rows 4 and 7
            // present, row 4 is read.
            sql = "SELECT * FROM emq_active_message ORDER BY id LIMIT 1";
            ResultSet rs = stmt.executeQuery(sql);

            if (rs.next()) {
                activeMessage = new ActiveMessage();
                activeMessage.setTimes(rs.getInt("times"));
                activeMessage.setHmac(QueryHelper.getStringResult(rs, "hmac"));
                activeMessage.setDur(rs.getInt("dur"));
                activeMessage.setActive(rs.getBoolean("active"));
                activeMessage.setTs(rs.getLong("ts"));
            }
        } catch (SQLException e) {
            Log.println("sql: " + sql);
            Log.println(e);
        } finally {
            // Runs whether or not the query threw, passing null in the first slot.
            MemoryDatabaseHelper.clearConnection(null, stmt, c);
        }
        return activeMessage;
    }

    public void clearTable() {
        String sql = "";

        Connection c = null;
        Statement stmt = null;
        try {
            c = MemoryDatabaseHelper.getConnection();
            stmt = c.createStatement();
            sql = "TRUNCATE TABLE emq_active_message;";
            stmt.executeUpdate(sql);
        } catch (SQLException e) {
            Log.println("sql: " + sql);
            Log.println(e);
        } finally {
            MemoryDatabaseHelper.clearConnection(null, stmt, c);
        }
    }

    public boolean insertActiveMessage(ActiveMessage activeMessage) {
        int res = 0;
        Connection c = null;
        PreparedStatement stmt = null;
        try {
            c = MemoryDatabaseHelper.getConnection();

            // Numeric and boolean fields are concatenated as literals and only hmac is bound;
            // times 3, dur 60, active true and ts 500 give VALUES(3,?,60,true,500);.
            String sql = "INSERT INTO emq_active_message "
                    + "(TIMES, HMAC, DUR, ACTIVE, TS)"
                    + "VALUES("
                    + activeMessage.getTimes() + ","
                    + "?,"
                    + activeMessage.getDur() + ","
                    + activeMessage.getActive() + ","
                    + activeMessage.getTs()
                    + ");";
            stmt = c.prepareStatement(sql);
            stmt.setString(1, String.valueOf(activeMessage.getHmac()));

            Log.println(2, "sql: " + sql);
            res = stmt.executeUpdate();
            Log.println(2, "res: " + res);
        } catch (SQLException e) {
            Log.println(e);
        } finally {
            MemoryDatabaseHelper.clearConnection(null, stmt, c);
        }

        // executeUpdate reports the row count, so one inserted row gives true, while a caught
        // exception leaves res at 0 and gives false.
        return res != 0;
    }
}
