/*
 * Builds one content with versions 1.0 and 1.1 before each test. The tests then request whole
 * versions or one named file per version through download(), which takes the classifier as the
 * first body element and sends the rest as request fields. Received files are keyed by the paths
 * the server sends, so both content and location are checked. A second author is created to send
 * diff requests against a content checked out by the first.
 */
package elletia.web.controller.content;

import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static elletia.web.controller.content.CheckClient.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** DOWNLOAD over CheckServer of older versions: whole versions (CONTENT_VERSION) and one file of each (CONTENT_VERSION_DIFF). */
public class DownloadVersionIT {
	/**
	 * Set in twoVersions and read by every test; JUnit makes a new instance for each test, so each
	 * test has its own content.
	 */
	String id;

	/** A content with version 1.0 (a.txt, b.txt) and, checked in, version 1.1 ("a.txt v2", "b.txt v2"). */
	@Before
	public void twoVersions() throws Exception {
		CheckClient.baseRows();
		CheckClient.category(9716, 9701);
		sql("DELETE FROM WCM_USER WHERE USER_ID=9703");
		sql("INSERT INTO WCM_USER (USER_ID, LOGIN_ID, PASSWORD, NAME, USER_TYPE, STATUS) VALUES (9703, 'it_other', 'c2VjcmV0', 'IT other', 'AUTHOR', 'A')");
		id = CheckClient.register(9716, "it versions", "a.txt", "AAAA", "b.txt", "BBBBBB");
		CheckClient.checkout(id, "CONTENT", "C:/work", null);
		CheckinIT.checkin("CONTENT", "USER_ID", "9701", "DATA_COUNT", "1", "DATA0", id, "ME_VERSION_UPDATE_TYPE", "L1");
	}

	List<Map<String, String>> download(String user, Map<String, byte[]> files, String... body) throws Exception {
		try (CheckClient client = new CheckClient("COMMAND", "DOWNLOAD", "CLASSIFIER", body[0], "USER_ID", user)) {
			// body needs at least one element; rest drops the classifier, so {"CONTENT_VERSION",
			// "DATA_COUNT", "1"} sends {"DATA_COUNT", "1"}.
			String[] rest = new String[body.length - 1];
			System.arraycopy(body, 1, rest, 0, rest.length);
			client.send(rest);
			return client.readAll(files);
		}
	}

	@Test
	public void versionDownloadSendsTheFilesOfEachVersion() throws Exception {
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		List<Map<String, String>> blocks = download("9701", files, "CONTENT_VERSION",
				"DATA_COUNT", "1", "DATA0", id, "VERSION_COUNT", "2", "VERSION0", "1.0", "VERSION1", "1.1");
		assertEquals("TRUE 2", blocks.get(0).get("LOCK") + " " + blocks.get(1).get("CHECK_OUT_COUNT"));
		// Whole-version paths start with the category folder name and the content id, followed by
		// the version.
		String base = "/it9716/" + id;
		assertEquals("AAAA BBBBBB", text(files.get(base + "/1.0/a.txt")) + " " + text(files.get(base + "/1.0/b.txt")));
		assertEquals("a.txt v2 b.txt v2", text(files.get(base + "/1.1/a.txt")) + " " + text(files.get(base + "/1.1/b.txt")));
		// Two versions of two files each give exactly four entries.
		assertEquals(4, files.size());
	}

	@Test
	public void diffDownloadSendsOneFileOfEachVersion() throws Exception {
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		download("9703", files, "CONTENT_VERSION_DIFF", "DATA_COUNT", "1", "DATA0", id, "ROOT", "D:/diff", "DIFF_MODE", "READ",
				"FILE_NAME", "a.txt", "VERSION_COUNT", "2", "VERSION0", "1.0", "VERSION1", "1.1");
		// Diff paths have no category folder, only content id, version and file name.
		assertEquals("AAAA", text(files.get(id + "/1.0/a.txt")));
		assertEquals("a.txt v2", text(files.get(id + "/1.1/a.txt")));
		assertEquals(2, files.size());
	}

	@Test
	public void diffForWritingOfAContentLockedByAnotherGetsLockFalse() throws Exception {
		// Locks the content to 9701 again, so the WRITE request by 9703 meets another user's lock.
		CheckClient.checkout(id, "CONTENT", "C:/work", null);
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		List<Map<String, String>> blocks = download("9703", files, "CONTENT_VERSION_DIFF", "DATA_COUNT", "1", "DATA0", id, "ROOT", "D:/diff",
				"DIFF_MODE", "WRITE", "FILE_NAME", "a.txt", "VERSION_COUNT", "1", "VERSION0", "1.0");
		// The refusal is a single block with LOCK FALSE and no files, and the lock stays with
		// 9701.
		assertEquals(1, blocks.size());
		assertEquals("FALSE", blocks.get(0).get("LOCK"));
		assertTrue(files.isEmpty());
		assertEquals("9701", value("SELECT GROUP_CONCAT(USER_ID) FROM WCM_LOCK WHERE DATA_TYPE='CONTENT' AND DATA_ID=?", id));
	}
}
