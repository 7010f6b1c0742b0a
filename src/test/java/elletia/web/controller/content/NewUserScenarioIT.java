package elletia.web.controller.content;

import static elletia.ItSupport.login;
import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static elletia.web.controller.content.CheckClient.number;
import static elletia.web.controller.content.CheckClient.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The walk-through as a new user does it: register a content with two files, check it out, check it in
 * with one file changed, list its versions, download version 1.0, roll back to it, copy it to a second category,
 * delete it under the DELETE_CONTENT policy; the files, rows and storage size follow each step.
 */
public class NewUserScenarioIT {
	static final String STORAGE = "SELECT USED_SIZE FROM WCM_STORAGE WHERE STORAGE_ID=(SELECT STORAGE_ID FROM WCM_CATEGORY WHERE CATEGORY_ID=9737)";

	static long xml(String category, String id, String version) {
		return new File("work/content/" + category + "/" + id + "/" + version + "/" + version + ".xml").length();
	}

	static String category(int id) throws Exception {
		return value("SELECT CONCAT(FILE_COUNT, ' ', TOTAL_SIZE) FROM WCM_CATEGORY WHERE CATEGORY_ID=?", id);
	}

	@Test
	public void registerCheckOutCheckInVersionsDownloadRollbackCopyAndDelete() throws Exception {
		CheckClient.baseRows();
		CheckClient.category(9737, 9701);
		CheckClient.category(9738, 9701);
		sql("DELETE FROM WCM_CATEGORY_ENTRY WHERE CATEGORY_ID IN (9737, 9738)");
		sql("INSERT INTO WCM_CATEGORY_ENTRY (CATEGORY_ENTRY_ID, CATEGORY_ID, ENTRY_TEMPLATE_ID) VALUES (9737, 9737, 9701)");
		sql("DELETE FROM WCM_SYSTEM_POLICY WHERE SYSTEM_POLICY_ID=9737");
		long used = number(STORAGE);

		// register: two files and the XML in 1.0
		String id = CheckClient.register(9737, "it walk", "a.txt", "AAAA", "b.txt", "BBBBBB");
		String folder = "work/content/9737/" + id;
		long size = 10 + xml("9737", id, "1.0");
		assertEquals("3 " + size, category(9737));
		assertEquals(used + size, number(STORAGE));

		// check out: locked to the author's folder
		CheckClient.checkout(id, "CONTENT", "C:/walk", null);
		assertEquals("C:/walk", value("SELECT DATA_PATH FROM WCM_LOCK WHERE DATA_TYPE='CONTENT' AND DATA_ID=?", id));

		// check in with a.txt changed
		try (CheckClient client = new CheckClient("COMMAND", "CHECK_IN", "CLASSIFIER", "CONTENT", "USER_ID", "9701")) {
			client.send("USER_ID", "9701", "DATA_COUNT", "1", "DATA0", id, "ME_VERSION_UPDATE_TYPE", "L1", "COMMENTS", "a+changed");
			java.util.List<String> names = new java.util.ArrayList<String>();
			Map<String, String> block;
			while ((block = client.read()) != null) {
				client.send("RESULT", "1");
				if ("!END!".equals(block.get("FILE_NAME"))) {
					for (String name : names) client.sendFile(name, (name.equals("a.txt") ? "AAAA changed" : "BBBBBB").getBytes());
					names.clear();
				} else if (block.containsKey("FILE_NAME")) names.add(block.get("FILE_NAME"));
			}
		}
		assertEquals("AAAA changed", CheckinIT.read(folder + "/1.1/a.txt"));
		assertEquals(0, number("SELECT COUNT(*) FROM WCM_LOCK WHERE DATA_TYPE='CONTENT' AND DATA_ID=?", id));
		size += 12 + 6 + xml("9737", id, "1.1");
		assertEquals("6 " + size, category(9737));
		assertEquals(used + size, number(STORAGE));

		// the versions, newest first
		login("it_content", "secret");
		String versions = post("/cms/content/ContentVersion.jsp", "CONTENT_ID=" + id);
		assertTrue(versions, versions.indexOf("<td>1.1</td><td>WIP</td><td>a changed</td>") < versions.indexOf("<td>1.0</td>"));

		// download version 1.0
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		try (CheckClient client = new CheckClient("COMMAND", "DOWNLOAD", "CLASSIFIER", "CONTENT_VERSION", "USER_ID", "9701")) {
			client.send("DATA_COUNT", "1", "DATA0", id, "VERSION_COUNT", "1", "VERSION0", "1.0");
			client.readAll(files);
		}
		assertEquals("AAAA", text(files.get("/it9737/" + id + "/1.0/a.txt")));

		// roll back to 1.0: version 1.2 holds 1.0's files
		post("/cms/content/Rollback.jsp", "CONTENT_ID=" + id + "&ROLLBACK_VERSION=1.0&UPDATE_TYPE=L1");
		assertEquals("1.2", value("SELECT VERSION FROM WCM_CONTENT WHERE CONTENT_ID=?", id));
		assertEquals("AAAA", CheckinIT.read(folder + "/1.2/a.txt"));
		size += 10 + xml("9737", id, "1.2");
		assertEquals("9 " + size, category(9737));
		assertEquals(used + size, number(STORAGE));

		// copy to the second category: a new content at 1.0 with the current files
		post("/cms/content/CopyContent.jsp", "CONTENT_ID=" + id + "&SOURCE_CATEGORY_ID=9737&TARGET_CATEGORY_ID=9738");
		String copy = value("SELECT CONTENT_ID FROM WCM_CONTENT WHERE CATEGORY_ID=9738 AND NAME='it walk'");
		assertEquals("AAAA BBBBBB", CheckinIT.read("work/content/9738/" + copy + "/1.0/a.txt") + " " + CheckinIT.read("work/content/9738/" + copy + "/1.0/b.txt"));
		long copied = 10 + xml("9738", copy, "1.0");
		assertEquals("3 " + copied, category(9738));
		assertEquals(used + size + copied, number(STORAGE));

		// the administrator makes L2 (files and rows removed) the content delete policy; the author deletes the category's contents
		loginAsSuperAdmin();
		post("/cms/environment/Policy.jsp", "act=insert&SYSTEM_POLICY_ID=9737&POLICY_TYPE=DELETE_CONTENT&POLICY_LEVEL=L2&IS_POLICY=N");
		post("/cms/environment/Policy.jsp", "act=change&POLICY_TYPE=DELETE_CONTENT&POLICY_LEVEL=L2");
		try {
			login("it_content", "secret");
			assertTrue(post("/cms/content/DeleteContent.jsp", "act=category&CATEGORY_ID=9737").contains("<p id=\"message\">S</p>"));
		} finally {
			sql("DELETE FROM WCM_SYSTEM_POLICY WHERE SYSTEM_POLICY_ID=9737");
		}
		assertFalse(new File(folder).exists());
		assertEquals("D", value("SELECT STATUS FROM WCM_CONTENT WHERE CONTENT_ID=?", id));
		assertEquals(0, number("SELECT COUNT(*) FROM WCM_ATTACH_FILE WHERE DATA_TYPE='CONTENT' AND DATA_ID=?", id)
				+ number("SELECT COUNT(*) FROM WCM_VERSION WHERE DATA_TYPE='CONTENT' AND DATA_ID=?", id));
		assertEquals("0 0", category(9737));
		assertEquals(used + copied, number(STORAGE));
		// the copy lives on
		assertEquals("A", value("SELECT STATUS FROM WCM_CONTENT WHERE CONTENT_ID=?", copy));
	}
}
