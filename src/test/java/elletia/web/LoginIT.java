package elletia.web;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.Test;

/** The start-up job: the page log-in of the running program and the servers its start opens. */
public class LoginIT {
	static String post(String page, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8080" + page).openConnection();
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

	static String login(String id, String password) throws Exception {
		return post("/index.jsp", "act=login&LOGIN_ID=" + id + "&PASSWORD=" + URLEncoder.encode(password, "UTF-8"));
	}

	@Test
	public void superAdminLogsInAndWrongPasswordIsRefused() throws Exception {
		assertTrue(login("SUPER_ADMIN", "admin").contains("LOGIN_OK SUPER_ADMIN (SUPER_ADMIN)"));
		String refused = login("SUPER_ADMIN", "wrong");
		assertTrue(refused.contains("LOGIN_FAIL") && !refused.contains("LOGIN_OK"));
		assertTrue(login("nobody", "admin").contains("LOGIN_FAIL"));
	}

	@Test
	public void serversListenOnceTheApplicationIsUp() throws Exception {
		for (int port : new int[] { 9200, 9300, 9400, 9500 }) {
			new Socket("localhost", port).close();
		}
	}
}
