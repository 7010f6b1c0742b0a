/*
 * Tests rolling a content back to an earlier version through the rollback page, once by the plain
 * form and once with act=content. Before each test, @Before lays down the base rows and category
 * 9721 and logs in. Each test then calls checkedIn, which brings a content to 1.1 so that 1.0 is
 * there to roll back to. The results are read from the content, version, attachment and extension
 * tables, and from the version folders under work/content.
 */
package elletia.web.controller.content;

import static elletia.ItSupport.login;
import static elletia.ItSupport.post;
import static elletia.ItSupport.value;
import static elletia.web.controller.content.CheckClient.number;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

/** Rollback to an old version from /cms/content/Rollback.jsp: the ROLLBACK behaviour and ContentController.rollbackContent. */
public class RollbackIT {
	static final String PAGE = "/cms/content/Rollback.jsp";
	/**
	 * Reads the used size of the storage that category 9721 belongs to. The first test reads it
	 * before and after the rollback to measure how many bytes the copied version adds.
	 */
	static final String STORAGE = "SELECT USED_SIZE FROM WCM_STORAGE WHERE STORAGE_ID=(SELECT STORAGE_ID FROM WCM_CATEGORY WHERE CATEGORY_ID=9721)";

	@Before
	public void rows() throws Exception {
		CheckClient.baseRows();
		CheckClient.category(9721, 9701);
		login("it_content", "secret");
	}

	/** A content at 1.1 after a check-in of changed files; returns its id. */
	static String checkedIn(String name) throws Exception {
		// Registers version 1.0 with a.txt of 4 bytes and b.txt of 6 bytes. These sizes are the 4
		// and 6 that the storage and total-size checks later add up.
		String id = CheckClient.register(9721, name, "a.txt", "AAAA", "b.txt", "BBBBBB");
		CheckClient.checkout(id, "CONTENT", "C:/work", null);
		// An L1 check-in raises the minor digit, so 1.0 becomes 1.1. In the tests below, L1 turns
		// 1.1 into 1.2 and L2 turns it into 2.0.
		CheckinIT.checkin("CONTENT", "USER_ID", "9701", "DATA_COUNT", "1", "DATA0", id, "ME_VERSION_UPDATE_TYPE", "L1");
		return id;
	}

	@Test
	public void rollbackBehaviourMakesANewVersionFromTheOldOne() throws Exception {
		String id = checkedIn("it rollback");
		long used = number(STORAGE);
		// a row without its entry parameter (the code warns and goes on)
		elletia.ItSupport.sql("UPDATE WCM_ATTACH_FILE SET ENTRY_PARAM_NAME=NULL WHERE DATA_ID=? AND FILE_NAME='b.txt' AND VERSION='1.0'", id);
		// The form sends %2B where the stored comment has spaces, so the comment is URL-decoded
		// once more after the form decoding: %2B becomes '+', which then becomes a space.
		String page = post(PAGE, "CONTENT_ID=" + id + "&ROLLBACK_VERSION=1.0&UPDATE_TYPE=L1&COMMENTS=back%2Bto%2Bone");
		assertTrue(page, page.contains("<td>1.2</td>"));

		// The rollback leaves the content row at the new version 1.2, in the WIP state, with 9701
		// as its updating user.
		assertEquals("1.2 WIP 9701", value("SELECT CONCAT_WS(' ', VERSION, CONTENT_STATE, UPDATE_USER_ID) FROM WCM_CONTENT WHERE CONTENT_ID=?", id));
		assertEquals("back to one", value("SELECT COMMENTS FROM WCM_VERSION WHERE DATA_TYPE='CONTENT' AND DATA_ID=? AND VERSION='1.2'", id));
		assertEquals("a.txt,b.txt", value("SELECT GROUP_CONCAT(FILE_NAME ORDER BY FILE_NAME) FROM WCM_ATTACH_FILE WHERE DATA_ID=? AND VERSION='1.2'", id));
		File folder = new File("work/content/9721/" + id + "/1.2");
		assertEquals("AAAA", CheckinIT.read(folder + "/a.txt"));
		// The new folder gets an XML named for the new version, not the 1.0 XML copied from the
		// old folder.
		assertTrue(new File(folder, "1.2.xml").exists() && !new File(folder, "1.0.xml").exists());
		assertEquals("it rollback", value("SELECT VALUE FROM WCM_CONTENT_EXTENSION WHERE CONTENT_ID=? AND ATTRIBUTE='ME_TITLE'", id));
		// the storage grows by the copied version: two files and the XML
		assertEquals(4 + 6 + new File(folder, "1.2.xml").length(), number(STORAGE) - used);
	}

	@Test
	public void controllerRollbackCountsTheCopiedFilesOnce() throws Exception {
		String id = checkedIn("it rollback 2");
		// Reads FILE_COUNT and TOTAL_SIZE as one "count size" string. The next line splits it on
		// the space.
		String before = value("SELECT CONCAT(FILE_COUNT, ' ', TOTAL_SIZE) FROM WCM_CATEGORY WHERE CATEGORY_ID=9721");
		long count = Long.parseLong(before.split(" ")[0]), size = Long.parseLong(before.split(" ")[1]);
		elletia.ItSupport.sql("UPDATE WCM_ATTACH_FILE SET ENTRY_PARAM_NAME=NULL WHERE DATA_ID=? AND FILE_NAME='b.txt' AND VERSION='1.0'", id);
		// With act=content, the L2 rollback gives 2.0, and the page shows that number in a table
		// cell.
		assertTrue(post(PAGE, "act=content&CONTENT_ID=" + id + "&ROLLBACK_VERSION=1.0&UPDATE_TYPE=L2").contains("<td>2.0</td>"));

		assertEquals("a.txt,b.txt", value("SELECT GROUP_CONCAT(FILE_NAME ORDER BY FILE_NAME) FROM WCM_ATTACH_FILE WHERE DATA_ID=? AND VERSION='2.0'", id));
		assertEquals("WIP", value("SELECT CONTENT_STATE FROM WCM_VERSION WHERE DATA_TYPE='CONTENT' AND DATA_ID=? AND VERSION='2.0'", id));
		File xml = new File("work/content/9721/" + id + "/2.0/2.0.xml");
		assertEquals("BBBBBB", CheckinIT.read("work/content/9721/" + id + "/2.0/b.txt"));
		// The worked numbers: three files are added (a.txt, b.txt and 2.0.xml), so the count grows
		// by 3. The size grows by 4 + 6 plus the XML's length, and each copied file is counted
		// once.
		assertEquals((count + 3) + " " + (size + 10 + xml.length()), value("SELECT CONCAT(FILE_COUNT, ' ', TOTAL_SIZE) FROM WCM_CATEGORY WHERE CATEGORY_ID=9721"));
	}

	@Test
	public void rollbackToAPathOrAMissingVersionChangesNothing() throws Exception {
		String id = checkedIn("it rollback 3");
		// A version of ".." names a parent folder rather than a version. The next post names a
		// version, 7.0, that the content does not have.
		post(PAGE, "CONTENT_ID=" + id + "&ROLLBACK_VERSION=..&UPDATE_TYPE=L1");
		post(PAGE, "CONTENT_ID=" + id + "&ROLLBACK_VERSION=7.0&UPDATE_TYPE=L1");
		// After both posts the content is still at 1.1, it still has exactly two version rows (1.0
		// and 1.1), and no 1.2 folder was made.
		assertEquals("1.1", value("SELECT VERSION FROM WCM_CONTENT WHERE CONTENT_ID=?", id));
		assertEquals(2, number("SELECT COUNT(*) FROM WCM_VERSION WHERE DATA_TYPE='CONTENT' AND DATA_ID=?", id));
		assertFalse(new File("work/content/9721/" + id + "/1.2").exists());
	}
}
