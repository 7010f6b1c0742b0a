/*
 * Deletes contents through the delete page, by range or for a whole category under the
 * DELETE_CONTENT system policy. Each test registers its own contents in category 9726, and the
 * setup removes any policy row a failed run may have left. Results are checked in the content
 * rows, folders, storage and category totals. They are also checked in lines appended to the
 * deploy proxy log, which sentSince reads from a length taken before the request.
 */
package elletia.web.controller.content;

import static elletia.ItSupport.login;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static elletia.web.controller.content.CheckClient.number;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

/** Content delete by range (L1-L5) and by the DELETE_CONTENT system policy, from /cms/content/DeleteContent.jsp. */
public class DeleteContentIT {
	static final String PAGE = "/cms/content/DeleteContent.jsp";
	/**
	 * Used size of the storage that category 9726 points to, read before and after a delete.
	 */
	static final String STORAGE = "SELECT USED_SIZE FROM WCM_STORAGE WHERE STORAGE_ID=(SELECT STORAGE_ID FROM WCM_CATEGORY WHERE CATEGORY_ID=9726)";

	@Before
	public void rows() throws Exception {
		CheckClient.baseRows();
		CheckClient.category(9726, 9701);
		sql("DELETE FROM WCM_SYSTEM_POLICY WHERE SYSTEM_POLICY_ID=9726");
		login("it_content", "secret");
	}

	static String sentSince(long before) throws Exception {
		return CheckinIT.read("work/deploy-proxy.log").substring((int) before);
	}

	@Test
	public void rangeL2RemovesFilesRowsAndStorage() throws Exception {
		String id = CheckClient.register(9726, "it delete", "a.txt", "AAAA", "b.txt", "BBBBBB");
		File folder = new File("work/content/9726/" + id);
		// Both values are taken before the delete removes the folder.
		long used = number(STORAGE), xml = new File(folder, "1.0/1.0.xml").length();
		post(PAGE, "DELETE_RANGE=L2&CONTENT_ID=" + id);

		assertFalse(folder.exists());
		assertEquals("D", value("SELECT STATUS FROM WCM_CONTENT WHERE CONTENT_ID=?", id));
		for (String table : new String[] { "WCM_VERSION", "WCM_ATTACH_FILE", "WCM_ACCESS_CONTROL" })
			assertEquals(table, 0, number("SELECT COUNT(*) FROM " + table + " WHERE DATA_TYPE='CONTENT' AND DATA_ID=?", id));
		assertEquals(0, number("SELECT COUNT(*) FROM WCM_CONTENT_EXTENSION WHERE CONTENT_ID=?", id));
		// Storage drops by the 4 plus 6 bytes of the attachments plus the version XML.
		assertEquals(10 + xml, used - number(STORAGE));
		// The only content in the category was deleted, so its counts return to zero.
		assertEquals("0 0", value("SELECT CONCAT(FILE_COUNT, ' ', TOTAL_SIZE) FROM WCM_CATEGORY WHERE CATEGORY_ID=9726"));
	}

	@Test
	public void otherRangesMarkTheContentOrHandItToTheProxy() throws Exception {
		String l1 = CheckClient.register(9726, "it l1", "a.txt", "AAAA");
		String l4 = CheckClient.register(9726, "it l4", "a.txt", "AAAA");
		String l5 = CheckClient.register(9726, "it l5", "a.txt", "AAAA");
		long before = new File("work/deploy-proxy.log").length();
		post(PAGE, "DELETE_RANGE=L1&CONTENT_ID=" + l1);
		assertEquals("", sentSince(before));
		post(PAGE, "DELETE_RANGE=L4&CONTENT_ID=" + l4);
		post(PAGE, "DELETE_RANGE=L5&CONTENT_ID=" + l5);
		// L1 marks the content deleted locally; L4 and L5 leave it active and hand it to the proxy
		// instead.
		assertEquals("D A A", value("SELECT GROUP_CONCAT(STATUS ORDER BY CONTENT_ID SEPARATOR ' ') FROM WCM_CONTENT WHERE CONTENT_ID IN (?, ?, ?)", l1, l4, l5));
		// L1 keeps the files on disk.
		assertTrue(new File("work/content/9726/" + l1 + "/1.0/a.txt").exists());
		String sent = sentSince(before);
		assertTrue(sent, sent.contains("cmd=2\tparam=ParamDeleteContent\tuser=9701\tgroup=null\tservers=null\tcontents=[" + l4 + "]")
				&& sent.contains("contents=[" + l5 + "]"));
	}

	@Test
	public void categoryDeleteTakesTheSystemPolicyAndSkipsLockedContent() throws Exception {
		String free = CheckClient.register(9726, "it free", "a.txt", "AAAA");
		String locked = CheckClient.register(9726, "it locked", "a.txt", "AAAA");
		// This check-out lock is what makes the category delete skip the content.
		CheckClient.checkout(locked, "CONTENT", "C:/work", null);
		// no DELETE_CONTENT policy in force: nothing is deleted
		sql("UPDATE WCM_SYSTEM_POLICY SET IS_POLICY='N' WHERE POLICY_TYPE='DELETE_CONTENT'");
		assertTrue(post(PAGE, "act=category&CATEGORY_ID=9726").contains("<p id=\"message\">P</p>"));
		assertEquals(2, number("SELECT COUNT(*) FROM WCM_CONTENT WHERE CATEGORY_ID=9726 AND STATUS='A'"));

		sql("INSERT INTO WCM_SYSTEM_POLICY (SYSTEM_POLICY_ID, POLICY_TYPE, POLICY_LEVEL, IS_POLICY) VALUES (9726, 'DELETE_CONTENT', 'L1', 'Y')");
		// finally drops the inserted policy row even when the assertion fails, so it cannot act on
		// later requests.
		try {
			assertTrue(post(PAGE, "act=category&CATEGORY_ID=9726").contains("<p id=\"message\">S</p>"));
		} finally {
			sql("DELETE FROM WCM_SYSTEM_POLICY WHERE SYSTEM_POLICY_ID=9726");
		}
		// Under the policy the free content is deleted and the locked one stays active.
		assertEquals("D", value("SELECT STATUS FROM WCM_CONTENT WHERE CONTENT_ID=?", free));
		assertEquals("A", value("SELECT STATUS FROM WCM_CONTENT WHERE CONTENT_ID=?", locked));
	}
}
