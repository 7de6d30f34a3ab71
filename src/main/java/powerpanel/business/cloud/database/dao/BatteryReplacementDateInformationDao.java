/*
 * Stores and reads one battery replacement record in the battery_replacement_date_information
 * table through connections from FileDatabaseHelper. The reader maps the lowest-id row into a
 * BatteryReplacementDateInformation, clearTable truncates the table, and the insert writes one row
 * built entirely by string concatenation on a plain Statement. Each call takes its own connection
 * and gives it back to clearConnection in a finally block; SQL errors are logged and turned into
 * null or false instead of being thrown.
 */
package powerpanel.business.cloud.database.dao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import powerpanel.business.cloud.database.FileDatabaseHelper;
import powerpanel.business.cloud.database.model.BatteryReplacementDateInformation;
import powerpanel.business.cloud.util.Log;

public class BatteryReplacementDateInformationDao {
    public BatteryReplacementDateInformation getBatteryReplacementDateInformation() {
        // Returned as null when no row exists or the query throws before the object is built.
        BatteryReplacementDateInformation batteryReplacementDateInformation = null;
        String sql = "";

        Connection c = null;
        Statement stmt = null;
        try {
            c = FileDatabaseHelper.getConnection();
            stmt = c.createStatement();
            sql = "SELECT * FROM battery_replacement_date_information ORDER BY id LIMIT 1";
            ResultSet rs = stmt.executeQuery(sql);

            if (rs.next()) {
                batteryReplacementDateInformation = new BatteryReplacementDateInformation();
                // The replacement date and its update time are read as long values, the source and
                // the life in months as int.
                batteryReplacementDateInformation.setBatteryReplacementDate(rs.getLong("battery_replacement_date"));
                batteryReplacementDateInformation.setBatteryReplacementDateFrom(rs.getInt("battery_replacement_date_from"));
                batteryReplacementDateInformation.setBatteryReplacementDateUpdateTime(rs.getLong("battery_replacement_date_update_time"));
                batteryReplacementDateInformation.setBatteryLifeMonth(rs.getInt("battery_life_month"));
            }
        } catch (SQLException e) {
            Log.println("sql: " + sql);
            Log.println(e);
        } finally {
            FileDatabaseHelper.clearConnection(null, stmt, c);
        }
        return batteryReplacementDateInformation;
    }

    public void clearTable() {
        String sql = "";

        Connection c = null;
        Statement stmt = null;
        try {
            c = FileDatabaseHelper.getConnection();
            stmt = c.createStatement();
            sql = "TRUNCATE TABLE battery_replacement_date_information;";
            // A failure is only logged, so the caller gets no signal that rows remain.
            stmt.executeUpdate(sql);
        } catch (SQLException e) {
            Log.println("sql: " + sql);
            Log.println(e);
        } finally {
            FileDatabaseHelper.clearConnection(null, stmt, c);
        }
    }

    public boolean insertBatteryReplacementDateInformation(BatteryReplacementDateInformation batteryReplacementDateInformation) {
        int res = 0;
        Connection c = null;
        Statement stmt = null;
        try {
            c = FileDatabaseHelper.getConnection();
            stmt = c.createStatement();

            // Every value, numeric ones included, is wrapped in single quotes, so date 100, from
            // 1, update time 200 and life 36 yield VALUES('100', '1', '200', '36');.
            String sql = "INSERT INTO battery_replacement_date_information "
                    + "(BATTERY_REPLACEMENT_DATE, BATTERY_REPLACEMENT_DATE_FROM, BATTERY_REPLACEMENT_DATE_UPDATE_TIME, BATTERY_LIFE_MONTH )"
                    + "VALUES("
                    + "'" + batteryReplacementDateInformation.getBatteryReplacementDate() + "', "
                    + "'" + batteryReplacementDateInformation.getBatteryReplacementDateFrom() + "', "
                    + "'" + batteryReplacementDateInformation.getBatteryReplacementDateUpdateTime() + "', "
                    + "'" + batteryReplacementDateInformation.getBatteryLifeMonth()
                    + "'"
                    + ");";

            // The full statement, values included, is logged before it runs.
            Log.println(2, "sql: " + sql);
            res = stmt.executeUpdate(sql);
            Log.println(2, "res: " + res);
        } catch (SQLException e) {
            Log.println(e);
        } finally {
            FileDatabaseHelper.clearConnection(null, stmt, c);
        }

        // One inserted row makes res 1 and the result true; an exception leaves res at 0 and the
        // result false.
        return res != 0;
    }
}
