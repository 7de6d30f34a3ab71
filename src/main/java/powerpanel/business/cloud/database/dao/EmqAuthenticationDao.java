/*
 * Saves and loads an account and password pair in emq_authentication through FileDatabaseHelper
 * connections. getAuthentication reads the lowest-id row into an EmqAuthentication, clearTable
 * truncates the table, and insertAuthentication adds one row with both values bound as parameters.
 * Each method opens its own connection and hands the statement and connection to clearConnection
 * in finally; SQL errors are logged and returned as null or false.
 */
package powerpanel.business.cloud.database.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import powerpanel.business.cloud.database.FileDatabaseHelper;
import powerpanel.business.cloud.database.QueryHelper;
import powerpanel.business.cloud.database.model.EmqAuthentication;
import powerpanel.business.cloud.util.Log;

public class EmqAuthenticationDao {
    public EmqAuthentication getAuthentication() {
        // Null when the table is empty or the query throws before a row is read.
        EmqAuthentication emqAuthentication = null;
        String sql = "";

        Connection c = null;
        Statement stmt = null;
        try {
            c = FileDatabaseHelper.getConnection();
            stmt = c.createStatement();
            // If several rows exist, the one with the smallest id is the pair returned.
            sql = "SELECT * FROM emq_authentication ORDER BY id LIMIT 1";
            ResultSet rs = stmt.executeQuery(sql);

            if (rs.next()) {
                emqAuthentication = new EmqAuthentication();
                emqAuthentication.setAccount(QueryHelper.getStringResult(rs, "account"));
                emqAuthentication.setPassword(QueryHelper.getStringResult(rs, "password"));
            }
        } catch (SQLException e) {
            Log.println("sql: " + sql);
            Log.println(e);
        } finally {
            FileDatabaseHelper.clearConnection(null, stmt, c);
        }
        return emqAuthentication;
    }

    public void clearTable() {
        String sql = "";

        Connection c = null;
        Statement stmt = null;
        try {
            c = FileDatabaseHelper.getConnection();
            stmt = c.createStatement();
            sql = "TRUNCATE TABLE emq_authentication;";
            // Errors are logged with the statement text and not rethrown, so the caller cannot
            // tell whether rows were removed.
            stmt.executeUpdate(sql);
        } catch (SQLException e) {
            Log.println("sql: " + sql);
            Log.println(e);
        } finally {
            FileDatabaseHelper.clearConnection(null, stmt, c);
        }
    }

    public boolean insertAuthentication(EmqAuthentication emqAuthentication) {
        int res = 0;
        Connection c = null;
        PreparedStatement stmt = null;
        try {
            c = FileDatabaseHelper.getConnection();

            // account and password are bound as parameters so they are neither injected nor logged
            String sql = "INSERT INTO emq_authentication "
                    + "(ACCOUNT, PASSWORD)"
                    + "VALUES("
                    + "?,"
                    + " ?"
                    + ");";
            stmt = c.prepareStatement(sql);
            // Index 1 binds the account and index 2 the password, in column order.
            stmt.setString(1, String.valueOf(emqAuthentication.getAccount()));
            stmt.setString(2, String.valueOf(emqAuthentication.getPassword()));

            Log.println(2, "sql: " + sql);
            res = stmt.executeUpdate();
            Log.println(2, "res: " + res);
        } catch (SQLException e) {
            Log.println(e);
        } finally {
            FileDatabaseHelper.clearConnection(null, stmt, c);
        }

        // One inserted row gives true; after a caught exception res is still 0, so the result is
        // false.
        return res != 0;
    }
}
