/*
 * Sends trackback pings to /trackback/<type>/<communityKey>/<boardId> for key it9901 and board
 * 9001, both by posting directly and through /blog/SendTrackback.jsp. It then checks the
 * WCM_TRACKBACK rows and the list page a GET on the same URL returns. Each test starts from an
 * empty set of it9901 rows and a super-admin session.
 */
package com.obvevel.trackback;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.Before;
import org.junit.Test;

/** Trackback pings to this program's own /trackback/<type>/<communityKey>/<boardId>: received, sent, listed. */
public class TrackbackIT {
	static final String BASE = System.getProperty("it.base", "http://localhost:8080");
	static final String PING_URL = BASE + "/trackback/b/it9901/9001";

	@Before
	public void cleanUp() throws Exception {
		// Clearing the key's rows lets the T_SEQ values asserted below count from 1 in every test.
		sql("DELETE FROM WCM_TRACKBACK WHERE T_KEY='it9901'");
		loginAsSuperAdmin();
	}

	/**
	 * Reads the whole response as UTF-8; this uses a fresh URL stream, not the form post in
	 * ItSupport.
	 */
	static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void pingFromABlogIsStoredAndListed() throws Exception {
		String reply = post("/trackback/b/it9901/9001", "title=Hello&url=http%3A%2F%2Fblog.example%2F1&excerpt=Some+text&blog_name=My+blog");
		// A 0 in the error element is the receiver's answer for an accepted ping.
		assertTrue(reply, reply.contains("\n<error>0</error>\n"));
		// The stored type is "b", taken from the path, and the first ping of the board gets
		// sequence 1.
		assertEquals("Hello|Some text|http://blog.example/1|My blog|b|1", value(
				"SELECT CONCAT_WS('|', T_TITLE, T_CONTENT, T_URL, T_BLOGNAME, T_TYPE, T_SEQ) FROM WCM_TRACKBACK WHERE T_KEY='it9901' AND T_ID='9001'"));
		post("/trackback/b/it9901/9001", "title=Second&url=http%3A%2F%2Fblog.example%2F2");
		String list = get(PING_URL);
		// The second ping sent no excerpt, so its row shows an empty cell between the title and
		// the URL.
		assertTrue(list, list.contains("data-size=\"2\"") && list.contains("<tr><td>2</td><td>Second</td><td></td><td>http://blog.example/2</td>"));
	}

	@Test
	public void sendPagePingsInEucKrAndTheReceiverReadsItBack() throws Exception {
		// The send page encodes the ping in EUC-KR; the Korean text read back from the table
		// proves the receiver decoded that charset.
		String reply = post("/blog/SendTrackback.jsp", "T_URL=" + URLEncoder.encode(PING_URL, "UTF-8") + "&TITLE=" + URLEncoder.encode("테스트", "UTF-8")
				+ "&URL=http%3A%2F%2Fthis.example%2Fpost&EXCERPT=" + URLEncoder.encode("테스트입니다.", "UTF-8") + "&BLOG_NAME=IT&CHARSET=EUC-KR");
		assertTrue(reply, reply.contains("TRACKBACK_SENT"));
		assertEquals("테스트|테스트입니다.|http://this.example/post", value(
				"SELECT CONCAT_WS('|', T_TITLE, T_CONTENT, T_URL) FROM WCM_TRACKBACK WHERE T_KEY='it9901' AND T_ID='9001' AND T_SEQ=1"));
	}

	@Test
	public void receiverRefusesAPingUrlWithoutPostAndTheSenderShowsItsMessage() throws Exception {
		// The ping URL lacks type and board id; the receiver's refusal text must reach the
		// sender's page.
		String reply = post("/blog/SendTrackback.jsp", "T_URL=" + URLEncoder.encode(BASE + "/trackback/it9901", "UTF-8") + "&TITLE=x");
		assertTrue(reply, reply.contains("Error Message: Invalid trackback URL"));
	}

	@Test
	public void loggedInUserDeletesOnePing() throws Exception {
		post("/trackback/b/it9901/9001", "title=One");
		post("/trackback/b/it9901/9001", "title=Two");
		// delete=1 works because the session cookie from cleanUp belongs to a logged-in user.
		String list = get(PING_URL + "?delete=1");
		assertTrue(list, list.contains("data-size=\"1\"") && list.contains("<td>Two</td>"));
		// Only sequence 2 remains, so deleting does not renumber the pings left.
		assertEquals("2", value("SELECT GROUP_CONCAT(T_SEQ) FROM WCM_TRACKBACK WHERE T_KEY='it9901'"));
	}
}
