/*
 * Stores UPS status snapshots in the UPS_STATUS_RECORD table, prunes rows older than a retention
 * window, and reads back rows newer than a look-back window. Each method opens its own connection
 * from FileDatabaseHelper, builds one SQL string by concatenation, and releases the statement and
 * connection in a finally block, so no state is kept between calls. Enum fields are written as
 * integer codes with toValue and rebuilt with fromValue on read, so both directions rely on the
 * same code mapping. SQL errors are logged and swallowed rather than thrown.
 */
package powerpanel.business.cloud.database.dao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import powerpanel.business.cloud.PublishData;
import powerpanel.business.cloud.database.FileDatabaseHelper;
import powerpanel.business.cloud.database.QueryHelper;
import powerpanel.business.cloud.database.model.UpsStatusRecord;
import powerpanel.business.cloud.util.Log;

public class UpsStatusRecordDao {

    // Doubles single quotes so a value can be embedded in a quoted SQL literal
    private static String escapeSql(Object value) {
        // String.valueOf turns any value into text first; for example O'Brien becomes O''Brien,
        // which the database reads back as the original O'Brien.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Returns true when the database reports at least one inserted row; if getConnection,
     * createStatement or executeUpdate throws SQLException, res stays 0 and the result is false.
     */
    public boolean insertUpsStatusRecord(UpsStatusRecord upsStatusRecord) {
        int res = 0;
        Connection con = null;
        Statement st = null;
        try {
            con = FileDatabaseHelper.getConnection();
            st = con.createStatement();

            // Each nullable enum is reduced to its Integer code up front; a null enum stays a null
            // Integer, which string concatenation renders as the bare word null, so it becomes SQL
            // NULL in its unquoted VALUES slot.
            Integer InSta = upsStatusRecord.InSta == null ? null : upsStatusRecord.InSta.toValue();
            Integer OutSta = upsStatusRecord.OutSta == null ? null : upsStatusRecord.OutSta.toValue();
            Integer BatSta = upsStatusRecord.BatSta == null ? null : upsStatusRecord.BatSta.toValue();
            Integer SysSta = upsStatusRecord.SysSta == null ? null : upsStatusRecord.SysSta.toValue();
            Integer upsState = upsStatusRecord.upsState == null ? null : upsStatusRecord.upsState.toValue();
            Integer Type = upsStatusRecord.Type == null ? null : upsStatusRecord.Type.toValue();
            Integer DevOut = upsStatusRecord.DevOut == null ? null : upsStatusRecord.DevOut.toValue();
            Integer PowSour = upsStatusRecord.PowSour == null ? null : upsStatusRecord.PowSour.toValue();
            Integer Dev = upsStatusRecord.Dev == null ? null : upsStatusRecord.Dev.toValue();
            // The column list and the VALUES list are matched by position, so a column added,
            // removed or moved here must be mirrored at the same place in the VALUES part. Numbers
            // and enum codes go in unquoted, while each text field is wrapped in single quotes
            // after escapeSql. TYPE is written as a double-quoted delimited identifier.
            String sql = "INSERT INTO UPS_STATUS_RECORD(TS, TSFORMATED, INSTA, INVOLT, INFREQ, OUTSTA, OUTVOLT, OUTFREQ, OUTCUR, BATSTA,"
                + " BATCAP, BATRUN, BATVOLT, BATWAR, SYSSTA, SYSTEMP, ENVTEMP, ENVHUMI,"
                + " SN, RFV, RSN, REDATE, LP, MODEL, FV, RATPOW, VOLTRAT, WORFREQ, UPSSTATE,"
                + " \"TYPE\", EVENT, NCLOUT, DEVOUT, POWSOUR, DEV, DEVLOAD,"
                + " BATVOLTRAT, LFV, UFV, EXTDATA)"
                + " VALUES(" + upsStatusRecord.ts + ",'" + escapeSql(upsStatusRecord.tsFormated) + "',"
                + InSta + "," + upsStatusRecord.InVolt + "," + upsStatusRecord.InFreq
                + "," + OutSta + "," + upsStatusRecord.OutVolt + "," + upsStatusRecord.OutFreq
                + "," + upsStatusRecord.OutCur + "," + BatSta + "," + upsStatusRecord.BatCap
                + "," + upsStatusRecord.BatRun + "," + upsStatusRecord.BatVolt + "," + upsStatusRecord.BatWar
                + "," + SysSta + "," + upsStatusRecord.SysTemp + "," + upsStatusRecord.EnvTemp
                + "," + upsStatusRecord.EnvHumi + ",'" + escapeSql(upsStatusRecord.SN) + "','" + escapeSql(upsStatusRecord.rFV)
                + "','" + escapeSql(upsStatusRecord.rSN) + "','" + escapeSql(upsStatusRecord.ReDate) + "'," + upsStatusRecord.LP
                + ",'" + escapeSql(upsStatusRecord.Model) + "','" + escapeSql(upsStatusRecord.FV) + "'," + upsStatusRecord.RatPow
                + ",'" + escapeSql(upsStatusRecord.VoltRat) + "','" + escapeSql(upsStatusRecord.WorFreq) + "'," + upsState
                + "," + Type + ",'" + escapeSql(upsStatusRecord.Event) + "','" + escapeSql(upsStatusRecord.NclOut)
                + "'," + DevOut + "," + PowSour + "," + Dev + "," + upsStatusRecord.DevLoad
                + "," + upsStatusRecord.BatVoltRat + ",'" + escapeSql(upsStatusRecord.lFV) + "','" + escapeSql(upsStatusRecord.uFV)
                + "','" + escapeSql(upsStatusRecord.ExtData) + "');";
            Log.println(2, "sql: " + sql);
            res = st.executeUpdate(sql);
        } catch (SQLException ex) {
            Log.println(ex);
        } finally {
            // Runs after success and after a caught SQLException alike; null is passed because
            // this method opens no ResultSet.
            FileDatabaseHelper.clearConnection(null, st, con);
        }
        return res != 0;
    }

    /**
     * Deletes rows whose ts lies more than timeLengthToPreserveInSec seconds before now; zero or
     * negative values skip the database entirely, so they never empty the table.
     */
    public void deleteUpsStatusRecordByTime(long timeLengthToPreserveInSec) {
        if (timeLengthToPreserveInSec > 0) {
            Connection con = null;
            Statement st = null;
            try {
                con = FileDatabaseHelper.getConnection();
                st = con.createStatement();

                //calculate cut off time to delete
                Long cutOffTime = System.currentTimeMillis() - timeLengthToPreserveInSec * 1000;
                // ts is compared as epoch milliseconds, so the seconds are scaled by 1000 in long
                // arithmetic; for example, 86400 seconds at now = 1,000,000,000,000 gives the
                // cutoff 999,913,600,000 and removes rows strictly older than that.
                String sql = "DELETE FROM UPS_STATUS_RECORD WHERE ts < " + cutOffTime;
                Log.println(2, "timeLengthToPreserveInSec: " + timeLengthToPreserveInSec
                    + ", sql: " + sql);
                // res is the number of deleted rows and is only logged, so callers learn neither
                // the count nor whether the delete failed.
                int res = st.executeUpdate(sql);
                Log.println(2, "res: " + res);
            } catch (SQLException ex) {
                Log.println(ex);
            } finally {
                FileDatabaseHelper.clearConnection(null, st, con);
            }
        }
    }

    /**
     * Returns rows with TS strictly after now minus the given seconds, in whatever order the
     * database yields since the query has no ORDER BY; after an SQLException the rows read so far
     * are returned, possibly an empty list, never null.
     */
    public List<UpsStatusRecord> getUpsStatusRecordWithTimeLength(int timeLengthToGetInSec) {
        List<UpsStatusRecord> upsStatusRecordList = new ArrayList<>();
        Connection con = null;
        Statement st = null;
        // The 1000L forces long multiplication, because in int arithmetic a window above 2,147,483
        // seconds would overflow; for example 3600 puts the cutoff 3,600,000 ms before now. The
        // cutoff is fixed before the connection opens.
        Long cutOffTime = System.currentTimeMillis() - timeLengthToGetInSec * 1000L;
        try {
            con = FileDatabaseHelper.getConnection();
            st = con.createStatement();
            String sql = "SELECT * FROM UPS_STATUS_RECORD WHERE TS > " + cutOffTime;
            Log.println(2, "sql: " + sql);
            ResultSet res = st.executeQuery(sql);
            Log.println(2, "res: " + res);
            UpsStatusRecord upsStatusRecord;
            // Each row builds a fresh record; JDBC column labels are case-insensitive, so these
            // mixed-case names reach the upper-case columns used by the insert.
            while (res.next()) {
                upsStatusRecord = new UpsStatusRecord();
                upsStatusRecord.ts = res.getLong("ts");
                upsStatusRecord.tsFormated = QueryHelper.getStringResult(res, "tsFormated");
                // getInt returns 0 for SQL NULL, so an enum stored as NULL reaches fromValue as 0
                // rather than staying null; getFloat likewise yields 0 for a NULL number.
                upsStatusRecord.InSta = PublishData.InputStatus.fromValue(res.getInt("InSta"));
                upsStatusRecord.InVolt = res.getFloat("InVolt");
                upsStatusRecord.InFreq = res.getFloat("InFreq");
                upsStatusRecord.OutSta = PublishData.OutputStatus.fromValue(res.getInt("OutSta"));
                upsStatusRecord.OutVolt = res.getFloat("OutVolt");
                upsStatusRecord.OutFreq = res.getFloat("OutFreq");
                upsStatusRecord.OutCur = res.getFloat("OutCur");
                upsStatusRecord.BatSta = PublishData.BatteryStatus.fromValue(res.getInt("BatSta"));
                upsStatusRecord.BatCap = res.getFloat("BatCap");
                upsStatusRecord.BatRun = res.getInt("BatRun");
                upsStatusRecord.BatVolt = res.getFloat("BatVolt");
                upsStatusRecord.BatWar = res.getInt("BatWar");
                upsStatusRecord.SysSta = PublishData.SystemStatus.fromValue(res.getInt("SysSta"));
                upsStatusRecord.SysTemp = res.getFloat("SysTemp");
                upsStatusRecord.EnvTemp = res.getFloat("EnvTemp");
                upsStatusRecord.EnvHumi = res.getFloat("EnvHumi");

                upsStatusRecord.SN = QueryHelper.getStringResult(res, "SN");
                upsStatusRecord.rFV = QueryHelper.getStringResult(res, "rFV");
                upsStatusRecord.rSN = QueryHelper.getStringResult(res, "rSN");
                upsStatusRecord.ReDate = QueryHelper.getStringResult(res, "ReDate");
                upsStatusRecord.LP = res.getFloat("LP");
                upsStatusRecord.Model = QueryHelper.getStringResult(res, "Model");
                upsStatusRecord.FV = QueryHelper.getStringResult(res, "FV");
                upsStatusRecord.RatPow = res.getFloat("RatPow");
                upsStatusRecord.VoltRat = QueryHelper.getStringResult(res, "VoltRat");
                upsStatusRecord.WorFreq = QueryHelper.getStringResult(res, "WorFreq");
                upsStatusRecord.upsState = PublishData.UpsState.fromValue(res.getInt("upsState"));
                upsStatusRecord.Type = PublishData.CloudClientType.fromValue(res.getInt("Type"));
                upsStatusRecord.Event = QueryHelper.getStringResult(res, "Event");
                upsStatusRecord.NclOut = QueryHelper.getStringResult(res, "NclOut");
                upsStatusRecord.DevOut = PublishData.OutletState.fromValue(res.getInt("DevOut"));
                upsStatusRecord.PowSour = PublishData.PowerSource.fromValue(res.getInt("PowSour"));
                upsStatusRecord.Dev = PublishData.DeviceType.fromValue(res.getInt("Dev"));
                upsStatusRecord.DevLoad = res.getFloat("DevLoad");
                upsStatusRecord.BatVoltRat = res.getFloat("BatVoltRat");
                upsStatusRecord.lFV = QueryHelper.getStringResult(res, "lFV");
                upsStatusRecord.uFV = QueryHelper.getStringResult(res, "uFV");
                upsStatusRecord.ExtData = QueryHelper.getStringResult(res, "ExtData");
                upsStatusRecordList.add(upsStatusRecord);
            }
        } catch (SQLException ex) {
            Log.println(ex);
        } finally {
            FileDatabaseHelper.clearConnection(null, st, con);
        }
        return upsStatusRecordList;
    }
}
