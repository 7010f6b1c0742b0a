/*
 * Builds a JDBC driver name and URL for an Oracle or MSSQL target, loads the driver and opens a
 * connection, returning null on any failure.
 */
package elletia.web.controller.dblinker;

import java.sql.Connection;
import java.sql.DriverManager;

public class LinkerConnector {
	public static Connection getLinkerConnection(String vendor,
												 String ip,
												 String port,
												 String conn_sid,
												 String conn_id,
												 String conn_pass) {
		Connection conn=null;
		String driver_name = "";
		String db_url = "";

		// Any other vendor leaves both strings empty, so the driver lookup throws and null is
		// returned.
		if (vendor != null && !vendor.equals("")) {
			if (vendor.equals("ORACLE")) {
				driver_name = "oracle.jdbc.driver.OracleDriver";
				db_url = "jdbc:oracle:thin:@" + ip + ":" + port + ":" + conn_sid;
			}else if(vendor.equals("MSSQL")) {
				driver_name = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
				// For MSSQL, conn_sid is used as the database name.
				db_url = "jdbc:microsoft:sqlserver://" + ip + ":" + port + ";DatabaseName=" + conn_sid;
			}
		}

		try {
			Class.forName(driver_name);
			conn = DriverManager.getConnection(db_url, conn_id, conn_pass);
		}
		catch(Exception e) {
			// Errors are only printed, so callers must check for null.
			e.printStackTrace();
		}
		return conn;
	}
}
