package elletia;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/** What the integration tests share: a form post to the running program and SQL on its database. */
public class ItSupport {
	static final String BASE = System.getProperty("it.base", "http://localhost:8080");
	static final String DB_URL = System.getProperty("elletia.db.url", "jdbc:mariadb://localhost/elletia?localSocket=/run/mysqld/mysqld.sock");

	static {
		// pages after the log-in page need the session of a logged-in user
		java.net.CookieHandler.setDefault(new java.net.CookieManager());
	}

	public static String post(String page, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(BASE + page).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			in.transferTo(body);
		}
		return body.toString("UTF-8");
	}

	/** Logs the test session in as the super admin, as a user of the admin pages does. */
	public static void loginAsSuperAdmin() throws Exception {
		post("/index.jsp", "act=login&LOGIN_ID=SUPER_ADMIN&PASSWORD=admin");
	}

	/** Logs the test session out and in again as the given user; returns the log-in page. */
	public static String login(String id, String password) throws Exception {
		post("/index.jsp", "act=logout");
		return post("/index.jsp", "act=login&LOGIN_ID=" + id + "&PASSWORD=" + java.net.URLEncoder.encode(password, "UTF-8"));
	}

	/** The first column of the first row as a string, or null when there is no row. */
	public static String value(String sql, Object... values) throws Exception {
		try (Connection conn = DriverManager.getConnection(DB_URL, "elletia", "elletia");
				PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
			try (java.sql.ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	public static void sql(String sql, Object... values) throws Exception {
		try (Connection conn = DriverManager.getConnection(DB_URL, "elletia", "elletia");
				PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
			ps.execute();
		}
	}

	/** The present length of the deploy-proxy stand-in's log, to read the lines written after it. */
	public static long proxyLogLength() {
		return new java.io.File("work/deploy-proxy.log").length();
	}

	/** The lines the deploy-proxy stand-in logged after length, waiting up to 10 s for at least count of them. */
	public static List<String> proxyLogSince(long length, int count) throws Exception {
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < 100; i++) {
			byte[] log = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("work/deploy-proxy.log"));
			String added = new String(log, (int) length, log.length - (int) length, "UTF-8");
			lines = added.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(java.util.Arrays.asList(added.split("\n")));
			if (lines.size() >= count) break;
			Thread.sleep(100);
		}
		return lines;
	}

	/** Posts a form that asks the deploy proxy for a job; returns the deploy id the stand-in answered (from its log line). */
	public static String deploy(String page, String form) throws Exception {
		long length = proxyLogLength();
		post(page, form);
		String line = proxyLogSince(length, 1).get(0);
		return line.substring(line.indexOf("\tid=") + 4, line.indexOf("\tcmd="));
	}

	/** The first column of every row the query returns, as text (null for SQL NULL). */
	public static List<String> column(String sql, Object... values) throws Exception {
		List<String> result = new ArrayList<String>();
		try (Connection conn = DriverManager.getConnection(DB_URL, "elletia", "elletia");
				PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) result.add(rs.getString(1));
			}
		}
		return result;
	}
}
