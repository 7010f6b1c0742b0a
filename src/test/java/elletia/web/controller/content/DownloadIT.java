/*
 * Covers two DOWNLOAD classifiers sent through CheckClient. The first is a read-only content
 * download by a second author while the first author holds the check-out lock. The second is
 * SCHECKOUT, which builds a content set from the given contents and sends their files. Setup
 * clears earlier content sets of the set category, recreates the category and the second user, so
 * each run starts from the same rows.
 */
package elletia.web.controller.content;

import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static elletia.web.controller.content.CheckClient.number;
import static elletia.web.controller.content.CheckClient.text;
import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** DOWNLOAD over CheckServer: a read-only copy of a content (CONTENT) or of a new content set (SCHECKOUT). */
public class DownloadIT {
	@Before
	public void rows() throws Exception {
		CheckClient.baseRows();
		CheckClient.category(9715, 9701);
		// Locks and members refer to sets by id, so they are removed before the set rows and the
		// category they point at.
		sql("DELETE FROM WCM_LOCK WHERE DATA_TYPE='CONTENT_SET' AND DATA_ID IN (SELECT CONTENT_SET_ID FROM WCM_CONTENT_SET WHERE SET_CATEGORY_ID=9715)");
		sql("DELETE FROM WCM_CONTENT_SET_MEMBER WHERE CONTENT_SET_ID IN (SELECT CONTENT_SET_ID FROM WCM_CONTENT_SET WHERE SET_CATEGORY_ID=9715)");
		sql("DELETE FROM WCM_CONTENT_SET WHERE SET_CATEGORY_ID=9715");
		sql("DELETE FROM WCM_SET_CATEGORY WHERE SET_CATEGORY_ID=9715");
		sql("INSERT INTO WCM_SET_CATEGORY (SET_CATEGORY_ID, PARENT_ID, NAME, STATUS) VALUES (9715, 0, 'it sets', 'A')");
		sql("DELETE FROM WCM_USER WHERE USER_ID=9703");
		sql("INSERT INTO WCM_USER (USER_ID, LOGIN_ID, PASSWORD, NAME, USER_TYPE, STATUS) VALUES (9703, 'it_other', 'c2VjcmV0', 'IT other', 'AUTHOR', 'A')");
	}

	@Test
	public void readOnlyDownloadSendsTheFilesOfAContentCheckedOutByAnother() throws Exception {
		String id = CheckClient.register(9715, "it download", "a.txt", "AAAA", "b.txt", "BBBBBB");
		CheckClient.checkout(id, "CONTENT", "C:/work", null);
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		List<Map<String, String>> blocks;
		try (CheckClient client = new CheckClient("COMMAND", "DOWNLOAD", "CLASSIFIER", "CONTENT", "USER_ID", "9703")) {
			client.send("DATA_COUNT", "1", "DATA0", id, "ROOT", "D:/read");
			blocks = client.readAll(files);
		}
		// Block 1 answers the read-only request with LOCK TRUE even though another user holds the
		// lock; block 2 carries the file count and the version.
		assertEquals("TRUE", blocks.get(1).get("LOCK"));
		assertEquals("2 1.0", blocks.get(2).get("CHECK_OUT_COUNT") + " " + blocks.get(2).get("CONTENT_VERSION"));
		assertEquals("AAAA BBBBBB", text(files.get("a.txt")) + " " + text(files.get("b.txt")));
		// The read-only download leaves the existing lock alone, so only the checking-out user
		// 9701 appears.
		assertEquals("9701", value("SELECT GROUP_CONCAT(USER_ID) FROM WCM_LOCK WHERE DATA_TYPE='CONTENT' AND DATA_ID=?", id));
	}

	@Test
	public void setDownloadMakesASetOfTheContentsWithoutLockingThem() throws Exception {
		String first = CheckClient.register(9715, "it member 1", "a.txt", "AAAA");
		String second = CheckClient.register(9715, "it member 2", "b.txt", "BBBBBB");
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		List<Map<String, String>> blocks;
		try (CheckClient client = new CheckClient("COMMAND", "DOWNLOAD", "CLASSIFIER", "SCHECKOUT", "USER_ID", "9701")) {
			// The set name and its set category travel in one field, joined by CheckClient.KV.
			client.send("CONTENT_SET_NAME", "it set" + CheckClient.KV + "9715", "DATA_COUNT", "2", "DATA0", first, "DATA1", second, "ROOT", "C:/set");
			blocks = client.readAll(files);
		}
		// Only one set can exist for the category, since setup deleted the others.
		String set = value("SELECT CONTENT_SET_ID FROM WCM_CONTENT_SET WHERE SET_CATEGORY_ID=9715");
		assertEquals(first + "," + second, value("SELECT GROUP_CONCAT(MEMBER_CONTENT_ID ORDER BY MEMBER_CONTENT_ID) FROM WCM_CONTENT_SET_MEMBER WHERE CONTENT_SET_ID=?", set));
		assertEquals(set, blocks.get(2).get("CONTENT_SET_ID"));
		assertEquals("AAAA BBBBBB", text(files.get("a.txt")) + " " + text(files.get("b.txt")));
		// The new set gets exactly one lock, while its member contents get none.
		assertEquals(1, number("SELECT COUNT(*) FROM WCM_LOCK WHERE DATA_TYPE='CONTENT_SET' AND DATA_ID=?", set));
		assertEquals(0, number("SELECT COUNT(*) FROM WCM_LOCK WHERE DATA_TYPE='CONTENT' AND DATA_ID IN (?, ?)", first, second));
	}
}
