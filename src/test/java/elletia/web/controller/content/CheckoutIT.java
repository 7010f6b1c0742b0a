/*
 * Tests the CHECK_OUT and SPCHECKOUT commands of the socket server through CheckClient. Content is
 * registered in category 9713, and the tests check the blocks each check-out sends in order, the
 * file bodies, which readAll stores under their PATH, and the WCM_LOCK rows with their user and
 * path. The tests cover one content, a content already locked by another user, a plug-in
 * check-out, content sets, and two plug-in set check-outs that overlap. @Before resets the
 * category, the set category 9713, a second user 9703 and user 9701's file-open settings.
 */
package elletia.web.controller.content;

import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static elletia.web.controller.content.CheckClient.number;
import static elletia.web.controller.content.CheckClient.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** CHECK_OUT over CheckServer: plain (CONTENT), plug-in (PCONTENT) and content-set check-out. */
public class CheckoutIT {
	/**
	 * The set name "it set" joined by KV with set category 9713; queries below find the set by
	 * NAME='it set'.
	 */
	static final String SET_NAME = "it set" + CheckClient.KV + "9713";

	@Before
	public void rows() throws Exception {
		CheckClient.baseRows();
		CheckClient.category(9713, 9701);
		sql("DELETE FROM WCM_LOCK WHERE DATA_TYPE='CONTENT_SET' AND DATA_ID IN (SELECT CONTENT_SET_ID FROM WCM_CONTENT_SET WHERE SET_CATEGORY_ID=9713)");
		sql("DELETE FROM WCM_CONTENT_SET_MEMBER WHERE CONTENT_SET_ID IN (SELECT CONTENT_SET_ID FROM WCM_CONTENT_SET WHERE SET_CATEGORY_ID=9713)");
		sql("DELETE FROM WCM_CONTENT_SET WHERE SET_CATEGORY_ID=9713");
		sql("DELETE FROM WCM_SET_CATEGORY WHERE SET_CATEGORY_ID=9713");
		sql("INSERT INTO WCM_SET_CATEGORY (SET_CATEGORY_ID, PARENT_ID, NAME, STATUS) VALUES (9713, 0, 'it sets', 'A')");
		// User 9703 is the second user, who tries to check out content that 9701 has locked.
		sql("DELETE FROM WCM_USER WHERE USER_ID=9703");
		sql("INSERT INTO WCM_USER (USER_ID, LOGIN_ID, PASSWORD, NAME, USER_TYPE, STATUS) VALUES (9703, 'it_other', 'c2VjcmV0', 'IT other', 'AUTHOR', 'A')");
		// Removes the file-open settings the first test inserts, so each run starts without them.
		sql("DELETE FROM WCM_USER_EXTENSION WHERE USER_ID=9701");
		sql("DELETE FROM WCM_USER_FILE_TYPE WHERE USER_ID=9701");
		sql("DELETE FROM WCM_FILE_TYPE WHERE FILE_TYPE_ID=9713");
	}

	@Test
	public void checkoutLocksAndSendsFilesAndALockedContentIsRefused() throws Exception {
		String id = CheckClient.register(9713, "it checkout", "a.txt", "AAAA", "b.txt", "BBBBBB");
		// the user opens IT9713 files with his own program
		sql("INSERT INTO WCM_USER_EXTENSION (USER_ID, ATTRIBUTE, VALUE) VALUES (9701, 'USE_CHECKOUT_FILEOPEN', 'Y')");
		sql("INSERT INTO WCM_FILE_TYPE (FILE_TYPE_ID, FILE_TYPE, VERSION_LEVEL) VALUES (9713, 'IT9713', '0')");
		sql("INSERT INTO WCM_USER_FILE_TYPE (USER_ID, FILE_TYPE_ID, FILEOPEN_PROGRAM, STATUS) VALUES (9701, 9713, 'notepad.exe', 'A')");

		Map<String, byte[]> files = new HashMap<String, byte[]>();
		// Files are collected by PATH; for this content the paths are the bare names a.txt and
		// b.txt.
		List<Map<String, String>> blocks = CheckClient.checkout(id, "CONTENT", "C:/work", files);
		// The blocks follow a fixed order: the file-link count, the IT9713 program map, the LOCK
		// answer, then the content's information.
		assertEquals("1", blocks.get(0).get("FILE_LINK_COUNT"));
		// The block maps the file type to the program that user 9701 chose to open it with.
		assertEquals("notepad.exe", blocks.get(1).get("IT9713"));
		assertEquals("TRUE", blocks.get(2).get("LOCK"));
		Map<String, String> info = blocks.get(3);
		// Two files, version 1.0, the site and category names set up by baseRows and category, and
		// "_0" as the set id of content that is not in a set.
		assertEquals("2 1.0 it site it cat 9713 _0", info.get("CHECK_OUT_COUNT") + " " + info.get("CONTENT_VERSION") + " " + info.get("SITE_NAME") + " "
				+ info.get("CATEGORY_NAME") + " " + info.get("CONTENT_SET_ID"));
		assertEquals("AAAA", text(files.get("a.txt")));
		assertEquals("BBBBBB", text(files.get("b.txt")));
		// The lock belongs to user 9701 and records the root sent in the request.
		assertEquals("9701 C:/work", value("SELECT CONCAT(USER_ID, ' ', DATA_PATH) FROM WCM_LOCK WHERE DATA_TYPE='CONTENT' AND DATA_ID=?", id));

		// another user gets LOCK: FALSE and no file; the lock stays the first user's
		try (CheckClient other = new CheckClient("COMMAND", "CHECK_OUT", "CLASSIFIER", "CONTENT", "USER_ID", "9703")) {
			other.send("DATA_COUNT", "1", "DATA0", id, "ROOT", "D:/other");
			files.clear();
			// The same files map is reused after clear, so the assertion below proves that nothing
			// arrived for the second user.
			blocks = other.readAll(files);
		}
		assertEquals("0", blocks.get(0).get("FILE_LINK_COUNT"));
		assertEquals("FALSE", blocks.get(1).get("LOCK"));
		// After LOCK: FALSE the server sends nothing more, so only two blocks arrive.
		assertEquals(2, blocks.size());
		assertTrue(files.isEmpty());
		// GROUP_CONCAT returns just "9701": the refused request added no second lock row.
		assertEquals("9701", value("SELECT GROUP_CONCAT(USER_ID) FROM WCM_LOCK WHERE DATA_TYPE='CONTENT' AND DATA_ID=?", id));
	}

	@Test
	public void pluginCheckoutLocksTheContentFolderUnderTheRoot() throws Exception {
		String id = CheckClient.register(9713, "it plug", "a.txt", "AAAA");
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		List<Map<String, String>> blocks = CheckClient.checkout(id, "PCONTENT", "C:/plug", files);
		// In a plug-in check-out the LOCK answer is the second block.
		assertEquals("TRUE", blocks.get(1).get("LOCK"));
		assertEquals("AAAA", text(files.get("a.txt")));
		// The plug-in lock path is built under the root as [set id]/site name[site id]/category
		// name[category id]/content name[content id]/version/, here with _0 for no set.
		assertEquals("C:/plug/[_0]/it site[9701]/it cat 9713[9713]/it plug[" + id + "]/1.0/",
				value("SELECT DATA_PATH FROM WCM_LOCK WHERE DATA_TYPE='CONTENT' AND DATA_ID=?", id));
	}

	@Test
	public void setCheckoutLocksTheNewSetAndItsMembersAndTellsItsId() throws Exception {
		String first = CheckClient.register(9713, "it member 1", "a.txt", "AAAA");
		String second = CheckClient.register(9713, "it member 2", "b.txt", "BBBBBB");
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		List<Map<String, String>> blocks;
		try (CheckClient client = new CheckClient("COMMAND", "CHECK_OUT", "CLASSIFIER", "CONTENT", "USER_ID", "9701")) {
			client.send("IS_CONTENT_SET", "Y", "CONTENT_SET_NAME", SET_NAME, "DATA_COUNT", "2", "DATA0", first, "DATA1", second, "ROOT", "C:/set");
			// A single readAll takes both members' blocks and files in one session.
			blocks = client.readAll(files);
		}
		String set = value("SELECT CONTENT_SET_ID FROM WCM_CONTENT_SET WHERE SET_CATEGORY_ID=9713 AND NAME='it set'");
		assertEquals(first + "," + second, value("SELECT GROUP_CONCAT(MEMBER_CONTENT_ID ORDER BY MEMBER_CONTENT_ID) FROM WCM_CONTENT_SET_MEMBER WHERE CONTENT_SET_ID=?", set));
		// The blocks at index 2 and 5 both carry the id of the set just created.
		assertEquals(set + "," + set, blocks.get(2).get("CONTENT_SET_ID") + "," + blocks.get(5).get("CONTENT_SET_ID"));
		assertEquals("AAAA BBBBBB", text(files.get("a.txt")) + " " + text(files.get("b.txt")));
		// One lock on the set and one on each member, all held by user 9701.
		assertEquals(1, number("SELECT COUNT(*) FROM WCM_LOCK WHERE DATA_TYPE='CONTENT_SET' AND DATA_ID=? AND USER_ID=9701", set));
		assertEquals(2, number("SELECT COUNT(*) FROM WCM_LOCK WHERE DATA_TYPE='CONTENT' AND DATA_ID IN (?, ?) AND USER_ID=9701", first, second));
	}

	@Test
	public void pluginSetCheckoutMakesOneSetLockedUnderItsOwnFolder() throws Exception {
		String id = CheckClient.register(9713, "it plug member", "a.txt", "AAAA");
		List<Map<String, String>> blocks;
		// DOWNLOAD with SPCHECKOUT creates the set named in CONTENT_SET_NAME and checks its
		// members out to the root.
		try (CheckClient client = new CheckClient("COMMAND", "DOWNLOAD", "CLASSIFIER", "SPCHECKOUT", "USER_ID", "9701")) {
			client.send("CONTENT_SET_NAME", SET_NAME, "DATA_COUNT", "1", "DATA0", id, "ROOT", "C:/pset");
			blocks = client.readAll(null);
		}
		// Exactly one set row shows the check-out created a single set.
		assertEquals(1, number("SELECT COUNT(*) FROM WCM_CONTENT_SET WHERE SET_CATEGORY_ID=9713"));
		String set = value("SELECT CONTENT_SET_ID FROM WCM_CONTENT_SET WHERE SET_CATEGORY_ID=9713");
		assertEquals(set, blocks.get(2).get("CONTENT_SET_ID"));
		// The set's lock path is the root followed by [set id] and a backslash.
		assertEquals("C:/pset[" + set + "]\\", value("SELECT GROUP_CONCAT(DATA_PATH) FROM WCM_LOCK WHERE DATA_TYPE='CONTENT_SET' AND DATA_ID=?", set));
		// The member's lock path nests the usual plug-in path under the set's folder.
		assertTrue(value("SELECT DATA_PATH FROM WCM_LOCK WHERE DATA_TYPE='CONTENT' AND DATA_ID=?", id).startsWith("C:/pset[" + set + "]\\[_0]/it site[9701]/"));
		// No set lock is recorded on the bare root.
		assertNull(value("SELECT DATA_ID FROM WCM_LOCK WHERE DATA_TYPE='CONTENT_SET' AND DATA_PATH='C:/pset'"));
	}

	@Test
	public void pluginSetCheckoutsAtOnceEachTellTheirOwnSet() throws Exception {
		String a = CheckClient.register(9713, "it plug a", "a.txt", "AAAA");
		String b = CheckClient.register(9713, "it plug b", "b.txt", "BBBB");
		List<Map<String, String>> blocks;
		try (CheckClient first = new CheckClient("COMMAND", "DOWNLOAD", "CLASSIFIER", "SPCHECKOUT", "USER_ID", "9701")) {
			first.send("CONTENT_SET_NAME", SET_NAME, "DATA_COUNT", "1", "DATA0", a, "ROOT", "C:/pset");
			first.read(); // the first set is made and locked; its check-out waits for this block's ack
			// While the first session is paused, a second check-out of another set runs to the
			// end.
			try (CheckClient second = new CheckClient("COMMAND", "DOWNLOAD", "CLASSIFIER", "SPCHECKOUT", "USER_ID", "9701")) {
				second.send("CONTENT_SET_NAME", "it set 2" + CheckClient.KV + "9713", "DATA_COUNT", "1", "DATA0", b, "ROOT", "C:/pset");
				second.readAll(null);
			}
			// The delayed acknowledgement lets the first check-out finish after the second one.
			first.send("RESULT", "1");
			blocks = first.readAll(null);
		}
		// Block 1 of the first session must still name its own set, "it set", and not the set the
		// second session made in between.
		assertEquals(value("SELECT CONTENT_SET_ID FROM WCM_CONTENT_SET WHERE SET_CATEGORY_ID=9713 AND NAME='it set'"), blocks.get(1).get("CONTENT_SET_ID"));
	}
}
