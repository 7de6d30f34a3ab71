package powerpanel.business.cloud.database;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads result columns for the DAOs.
 */
public class QueryHelper {
    /**
     * Returns the column's text, or null when the column holds SQL NULL.
     */
    public static String getStringResult(ResultSet rs, String column) throws SQLException {
        // ResultSet.getString already yields null for SQL NULL, so callers must check.
        return rs.getString(column);
    }
}
