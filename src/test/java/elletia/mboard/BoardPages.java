package elletia.mboard;

import static elletia.ItSupport.column;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** What the board ITs share: communities made through their page, multipart posts and GETs. */
public class BoardPages {
	public static final String BASE = System.getProperty("it.base", "http://localhost:8080");
	/** the board site the test communities hang under */
	public static final String SITE_ID = "9101";

	public static String enc(String value) throws Exception {
		return URLEncoder.encode(value, "UTF-8");
	}

	/** Drops the communities named prefix..., their per-community tables and rows, and makes the test site. */
	public static void dropCommunities(String prefix) throws Exception {
		for (String id : column("SELECT COMMUNITY_ID FROM WCM_COMMUNITY WHERE COMMUNITY_NAME LIKE ?", prefix + "%")) {
			for (String table : column("SELECT TABLE_NAME FROM information_schema.TABLES WHERE TABLE_SCHEMA = DATABASE() AND (TABLE_NAME LIKE ? OR TABLE_NAME LIKE ?)",
					"%\\_" + id, "%\\_" + id + "\\_seq")) {
				sql("DROP TABLE IF EXISTS " + table);
			}
			for (String table : new String[] { "WCM_FILE_APPD", "WCM_BOARD_CATEGORY", "WCM_COMMUNITY_BRANCH", "WCM_BOARD_LOG", "WCM_BOARD_RELATED", "WCM_MAIL_COMMU_USER" }) {
				sql("DELETE FROM " + table + ("WCM_MAIL_COMMU_USER".equals(table) ? " WHERE BOARD_ID = ?" : " WHERE COMMUNITY_ID = ?"), id);
			}
			sql("DELETE FROM WCM_BOARD_COPY WHERE MASTER_COMMUNITY_ID = ? OR COPY_COMMUNITY_ID = ?", id, id);
			sql("DELETE FROM WCM_COMMUNITY WHERE COMMUNITY_ID = ?", id);
		}
		sql("INSERT IGNORE INTO WCM_BOARD_SITE (SITE_ID, SITE_NUMBER, NAME, STATUS) VALUES (9101, 9101, 'it board site', 'A')");
	}

	/** Makes a community through its page and returns its id (B0007 and so on). */
	public static String createCommunity(String type, String name) throws Exception {
		String page = post("/cms/board/community.jsp", "act=insert&COMMUNITY_TYPE=" + type + "&COMMUNITY_NAME=" + enc(name)
				+ "&PARENT_ID=" + SITE_ID + "&CATEGORY_TYPE=SITE&FULL_PATH=" + enc(name) + "&LANG=e&DESIGN_NUMBER=1");
		Matcher m = Pattern.compile("COMMUNITY_ID=(\\w+)").matcher(page);
		if (!m.find()) throw new AssertionError(page);
		return m.group(1);
	}

	/** A multipart/form-data post: fields as name, value pairs, and one file (field, name, bytes) when fileField is not null. */
	public static String multipart(String page, String[] fields, String fileField, String fileName, byte[] bytes) throws Exception {
		String boundary = "----it" + System.nanoTime();
		HttpURLConnection c = (HttpURLConnection) new URL(BASE + page).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try (OutputStream out = c.getOutputStream()) {
			for (int i = 0; i < fields.length; i += 2) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n").getBytes("UTF-8"));
			}
			if (fileField != null) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\"" + fileName
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				out.write(bytes);
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		}
		return new String(read(c), "UTF-8");
	}

	/** A GET; the body's bytes. */
	public static byte[] get(String page) throws Exception {
		return read((HttpURLConnection) new URL(BASE + page).openConnection());
	}

	static byte[] read(HttpURLConnection c) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			in.transferTo(body);
		}
		return body.toByteArray();
	}
}
