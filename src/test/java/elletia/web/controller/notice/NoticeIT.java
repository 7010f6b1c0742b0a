/*
 * Before each test, group recreates three users and two groups: 9871 holds 9871 and 9872, and 9872
 * holds only the outsider 9873. sendNotice inserts a notice to group 9871 as the super admin, then
 * uploads plan.txt over CheckClient with SEND_MESSAGE. The tests check receivers, reading,
 * keeping, downloading, deleting, and an update that changes receiver and file. MessageBoxIT calls
 * group and sendNotice directly, so changes here affect both classes.
 */
package elletia.web.controller.notice;

import static elletia.ItSupport.login;
import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import elletia.web.controller.content.CheckClient;

/**
 * Notices with an attachment and receivers through /cms/notice/Notice.jsp; the attachment goes up and comes down over
 * CheckServer (SEND_MESSAGE, DOWNLOAD with CLASSIFIER NOTICE).
 */
public class NoticeIT {
	static final String PAGE = "/cms/notice/Notice.jsp";
	/**
	 * Content compared against the stored and downloaded copies; the text is plain ASCII, so the
	 * default charset does not change its bytes.
	 */
	static final byte[] PLAN = "the plan for next week".getBytes();

	@Before
	public void group() throws Exception {
		// Notify and attachment rows go first because their subqueries find notices by title.
		sql("DELETE FROM WCM_NOTIFY_CONTROL WHERE DATA_TYPE = 'NOTICE' AND DATA_ID IN (SELECT NOTICE_ID FROM WCM_NOTICE WHERE TITLE LIKE 'it notice%')");
		sql("DELETE FROM WCM_ATTACH_FILE WHERE DATA_TYPE = 'NOTICE' AND DATA_ID IN (SELECT NOTICE_ID FROM WCM_NOTICE WHERE TITLE LIKE 'it notice%')");
		sql("DELETE FROM WCM_NOTICE WHERE TITLE LIKE 'it notice%'");
		sql("DELETE FROM WCM_USER WHERE USER_ID IN (9871, 9872, 9873)");
		sql("INSERT INTO WCM_USER (USER_ID, LOGIN_ID, PASSWORD, NAME, USER_TYPE, STATUS) VALUES (9871, 'it_reader', 'c2VjcmV0', 'IT reader', 'AUTHOR', 'A'),"
				+ " (9872, 'it_other', 'c2VjcmV0', 'IT other', 'AUTHOR', 'A'), (9873, 'it_outsider', 'c2VjcmV0', 'IT outsider', 'AUTHOR', 'A')");
		sql("DELETE FROM WCM_GROUP WHERE GROUP_ID IN (9871, 9872)");
		sql("INSERT INTO WCM_GROUP (GROUP_ID, NAME, STATUS) VALUES (9871, 'it readers', 'A'), (9872, 'it others', 'A')");
		sql("DELETE FROM WCM_GROUP_USER WHERE GROUP_ID IN (9871, 9872)");
		sql("INSERT INTO WCM_GROUP_USER (GROUP_ID, USER_ID) VALUES (9871, 9871), (9871, 9872), (9872, 9873)");
	}

	/** A notice to the group 9871 with plan.txt, its file sent by the client as it does after the page; returns its id. */
	static String sendNotice(String title) throws Exception {
		loginAsSuperAdmin();
		// FILE carries a full Windows path, but later checks find only plan.txt stored, so the
		// page keeps just the file name.
		String inserted = post(PAGE, "act=insert&TITLE=" + title + "&CONTENT=read+it&RECEIVER=9871&SELECT_TYPE=GROUP&FILE=C%3A%5Cdocs%5Cplan.txt");
		String id = inserted.replaceAll("(?s).*INSERTED (\\d+).*", "$1");
		try (CheckClient client = new CheckClient("COMMAND", "SEND_MESSAGE", "CLASSIFIER", "NOTICE")) {
			// INCLUDE_COUNT 1 announces one file; USER_ID 0 matches the notice owner checked in
			// the first test.
			client.send("INCLUDE_COUNT", "1", "DATA_COUNT", "1", "DATA0", id, "USER_ID", "0");
			// The exchange must follow this order: the file is answered with NEXT TRUE, then an
			// ack with IS_OK OK, then the stream ends with null.
			assertEquals("TRUE", client.sendFile("plan.txt", PLAN).get("NEXT"));
			assertEquals("OK", client.readAck().get("IS_OK"));
			assertNull(client.read());
		}
		return id;
	}

	@Test
	public void aGroupsMembersReadTheNoticeAndTakeItsFile() throws Exception {
		String id = sendNotice("it+notice");
		assertEquals("it notice 0", value("SELECT CONCAT(TITLE, ' ', USER_ID) FROM WCM_NOTICE WHERE NOTICE_ID = ?", id));
		// The group is expanded to one row per member, with GROUP_ID 0 and both read and keep
		// flags N.
		assertEquals("9871 N N,9872 N N", value("SELECT GROUP_CONCAT(USER_ID, ' ', NOTIFY_STATUS, ' ', KEEPING_STATUS ORDER BY USER_ID) FROM WCM_NOTIFY_CONTROL WHERE DATA_TYPE = 'NOTICE' AND DATA_ID = ? AND GROUP_ID = 0", id));
		assertArrayEquals(PLAN, Files.readAllBytes(Paths.get("work/notice", id, "plan.txt")));
		assertTrue(post(PAGE, "act=files&NOTICE_ID=" + id).contains("FILES plan.txt"));

		// a member finds it among his notices, reads and keeps it; the outsider does not see it
		assertTrue(login("it_reader", "secret").contains("LOGIN_OK"));
		String mine = post(PAGE, "act=mine");
		assertTrue(mine, mine.contains("<td>" + id + "</td><td>it notice</td>"));
		post(PAGE, "act=read&NOTICE_ID=" + id);
		post(PAGE, "act=keep&NOTICE_ID=" + id);
		assertEquals("Y Y", value("SELECT CONCAT(NOTIFY_STATUS, ' ', KEEPING_STATUS) FROM WCM_NOTIFY_CONTROL WHERE DATA_TYPE = 'NOTICE' AND DATA_ID = ? AND USER_ID = 9871", id));
		// Receivers lists the member names joined by ';', and 1 of 2 has read the notice.
		assertTrue(post(PAGE, "act=receivers&NOTICE_ID=" + id).contains("RECEIVER IT other;IT reader READ_COUNT 1 TOTAL_COUNT 2"));
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		try (CheckClient client = new CheckClient("COMMAND", "DOWNLOAD", "CLASSIFIER", "NOTICE")) {
			client.send("DATA_COUNT", "1", "DATA0", id, "USER_ID", "9871");
			List<Map<String, String>> blocks = client.readAll(files);
			assertEquals("1", blocks.get(0).get("CHECK_OUT_COUNT"));
		}
		// The notice file also arrives under a message/ path, keyed by notice id.
		assertArrayEquals(PLAN, files.get("message/" + id + "/plan.txt"));
		assertTrue(login("it_outsider", "secret").contains("LOGIN_OK"));
		assertFalse(post(PAGE, "act=mine").contains("<td>" + id + "</td>"));

		loginAsSuperAdmin();
		assertTrue(post(PAGE, "act=delete&NOTICE_ID=" + id).contains("DELETED"));
		// Deletion removes the notice, its notify rows and its attachment rows together.
		assertEquals("0 0 0", value("SELECT CONCAT((SELECT COUNT(*) FROM WCM_NOTICE WHERE NOTICE_ID = ?), ' ', (SELECT COUNT(*) FROM WCM_NOTIFY_CONTROL WHERE DATA_TYPE = 'NOTICE' AND DATA_ID = ?),"
				+ " ' ', (SELECT COUNT(*) FROM WCM_ATTACH_FILE WHERE DATA_TYPE = 'NOTICE' AND DATA_ID = ?))", id, id, id));
		assertFalse(Files.exists(Paths.get("work/notice", id, "plan.txt")));
	}

	@Test
	public void anUpdateSendsTheNoticeToGroupsAndANewFile() throws Exception {
		String id = sendNotice("it+notice+2");
		loginAsSuperAdmin();
		// BEFORE_FILE names the old attachment to drop; RECEIVER 9872 moves the notice to the
		// other group.
		assertTrue(post(PAGE, "act=update&NOTICE_ID=" + id + "&TITLE=it+notice+changed&RECEIVER=9872&FILE=C%3A%5Cdocs%5Cplan2.txt&BEFORE_FILE=plan.txt").contains("UPDATED"));
		assertEquals("it notice changed", value("SELECT TITLE FROM WCM_NOTICE WHERE NOTICE_ID = ?", id));
		assertEquals("plan2.txt", value("SELECT GROUP_CONCAT(FILE_NAME) FROM WCM_ATTACH_FILE WHERE DATA_TYPE = 'NOTICE' AND DATA_ID = ?", id));
		assertFalse(Files.exists(Paths.get("work/notice", id, "plan.txt")));
		// the update keeps the group as the receiver: its name is listed, and its member sees the notice
		assertTrue(post(PAGE, "act=receivers&NOTICE_ID=" + id).contains("RECEIVER it others READ_COUNT 0 TOTAL_COUNT 1"));
		assertTrue(post(PAGE, "act=receiverlist&NOTICE_ID=" + id).contains("<td>9872</td><td>it others</td>"));
		assertTrue(login("it_outsider", "secret").contains("LOGIN_OK"));
		assertTrue(post(PAGE, "act=mine").contains("<td>" + id + "</td><td>it notice changed</td>"));
	}
}
