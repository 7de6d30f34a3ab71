/*
 * Reads, empties and writes the website_setting table with one connection per call from
 * FileDatabaseHelper, mapping its snake_case columns to and from a WebsiteSetting. SQL failures
 * are logged along with the statement text and never rethrown, so callers see only null or false.
 */
package powerpanel.business.cloud.database.dao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import powerpanel.business.cloud.database.FileDatabaseHelper;
import powerpanel.business.cloud.database.QueryHelper;
import powerpanel.business.cloud.database.model.WebsiteSetting;
import powerpanel.business.cloud.util.Log;

/**
 * Data access for the single-row website_setting table. clearTable followed by
 * insertWebsiteSetting replaces the stored setting.
 */
public class WebsiteSettingDao {

    // Doubles single quotes so a value can be embedded in a quoted SQL literal
    private static String escapeSql(Object value) {
        // The same quote doubling as in the status record DAO, applied to each text value of the
        // INSERT.
        return String.valueOf(value).replace("'", "''");
    }

	public WebsiteSetting getWebsiteSetting() {
        // Starts empty so the catch block can log whatever statement was reached; if getConnection
        // fails, an empty string is logged.
        String sql = "";
        WebsiteSetting websiteSetting = null;
        Connection con = null;
        Statement st = null;
        try {
            con = FileDatabaseHelper.getConnection();
            st = con.createStatement();
			// ORDER BY id LIMIT 1 picks the row with the lowest id when several exist.
			sql = "SELECT * FROM website_setting ORDER BY id LIMIT 1";
            ResultSet res = st.executeQuery(sql);
            // No row leaves websiteSetting null, as does an SQLException; getBoolean and getInt
            // turn NULL columns into false and 0.
            if (res.next()) {
                websiteSetting = new WebsiteSetting();
                websiteSetting.setTopicId(QueryHelper.getStringResult(res, "topic_id"));
                websiteSetting.setFlag(res.getBoolean("flag"));
                websiteSetting.setMessage(QueryHelper.getStringResult(res, "message"));
                websiteSetting.setOtpKey(QueryHelper.getStringResult(res, "otp_key"));
                websiteSetting.setExtMsg(QueryHelper.getStringResult(res, "ext_msg"));
                websiteSetting.setFreq_constant(res.getInt("freq_constant"));
                websiteSetting.setFreq_app_act(res.getInt("freq_app_act"));
                websiteSetting.setDur_stat_lost(res.getInt("dur_stat_lost"));
                websiteSetting.setDur_apn_lost(res.getInt("dur_apn_lost"));
                websiteSetting.setAcode(QueryHelper.getStringResult(res, "acode"));
                websiteSetting.setEvt_log_send(QueryHelper.getStringResult(res, "evt_log_send"));
                websiteSetting.setEvt_log_dur(res.getInt("evt_log_dur"));
            }
        } catch (SQLException ex) {
            Log.println("sql: "+sql);
            Log.println(ex);
        } finally {
            FileDatabaseHelper.clearConnection(null, st, con);
        }
        return websiteSetting;
    }
    
    /**
     * Removes every row; a failure is only logged, so rows may remain and a later
     * insertWebsiteSetting would add to them, leaving getWebsiteSetting returning the lowest id.
     */
    public void clearTable(){
        String sql = "";
        Connection con = null;
        Statement st = null;
        try {
            con = FileDatabaseHelper.getConnection();
            st = con.createStatement();
            sql = "TRUNCATE TABLE website_setting;";
            st.executeUpdate(sql);
        } catch (SQLException ex) {
            Log.println("sql: "+sql);
            Log.println(ex);
        } finally {
            FileDatabaseHelper.clearConnection(null, st, con);
        }
    }

    /**
     * Returns true when at least one row was inserted; Flag and the Integer fields go in unquoted,
     * so a null one becomes SQL NULL, and DevicesInfor is not stored.
     */
    public boolean insertWebsiteSetting(WebsiteSetting websiteSetting) {
        int res = 0;
        Connection con = null;
        Statement st = null;
        try {
            con = FileDatabaseHelper.getConnection();
            st = con.createStatement();

			// The log masking below searches for the key exactly as escaped and quoted in this
			// string, for example key ab'c appears as 'ab''c'; any other column holding the same
			// quoted text is masked too.
			String sql = "INSERT INTO website_setting(TOPIC_ID, FLAG, MESSAGE, OTP_KEY, EXT_MSG, FREQ_CONSTANT, FREQ_APP_ACT, DUR_STAT_LOST, DUR_APN_LOST, ACODE, EVT_LOG_SEND, EVT_LOG_DUR)"
                + "VALUES('" + escapeSql(websiteSetting.getTopicId()) + "'," + websiteSetting.getFlag() + ",'" + escapeSql(websiteSetting.getMessage())
                    + "','" + escapeSql(websiteSetting.getOtpKey()) + "','" + escapeSql(websiteSetting.getExtMsg()) + "'," 
                    + websiteSetting.getFreq_constant() + "," + websiteSetting.getFreq_app_act() + ","
                    + websiteSetting.getDur_stat_lost() + "," + websiteSetting.getDur_apn_lost() + ",'"
                    + escapeSql(websiteSetting.getAcode())+ "','" + escapeSql(websiteSetting.getEvt_log_send())+ "',"
                    + websiteSetting.getEvt_log_dur()
                + ")";
            // the OTP key is masked so it does not end up in the log
            Log.println(2, "sql: " + sql.replace("'" + escapeSql(websiteSetting.getOtpKey()) + "'", "'***'"));
            res = st.executeUpdate(sql);
            Log.println(2, "res: " + res);
        } catch (SQLException ex) {
            Log.println(ex);
        } finally {
            FileDatabaseHelper.clearConnection(null, st, con);
        }
        return res != 0;
    }

}
