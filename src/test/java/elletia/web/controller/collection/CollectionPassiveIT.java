/*
 * Tests the manual collection page over WCM_COLLECTION_DATA rows with AUTO_YN N: listing, paging
 * and status filter, metadata, update and delete. It also tests execute, which turns ready rows
 * into contents of a category and, for a row collected again, into a new version. row replaces a
 * collection row by id with the given status, name, title and file, always manual and made by user
 * 9701.
 */
package elletia.web.controller.collection;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

import elletia.web.controller.content.CheckClient;

/** The manual collection screen /cms/collection/CollectionPassive.jsp on the rows of COLLECTION_DATA with AUTO_YN N. */
public class CollectionPassiveIT {
	static final String PAGE = "/cms/collection/CollectionPassive.jsp";

	@Before
	public void login() throws Exception {
		loginAsSuperAdmin();
	}

	static void row(int id, String status, String name, String title, String file) throws Exception {
		// Deleting first lets the same id be reinserted on every run.
		sql("DELETE FROM WCM_COLLECTION_DATA WHERE COLLECTION_ID=?", id);
		sql("INSERT INTO WCM_COLLECTION_DATA (COLLECTION_ID, STATUS, AUTO_YN, MP_NAME, MP_CREATE_USER_ID, MP_UPDATE_USER_ID, ME_TITLE, BP_1_FILE_)"
				+ " VALUES (?, ?, 'N', ?, '9701', '9701', ?, ?)", id, status, name, title, file);
	}

	@Test
	public void screenListsCountsShowsUpdatesAndDeletesRows() throws Exception {
		row(9161, "R", "it list 1", "one", "/robot/it9161.txt");
		row(9162, "R", "it list 2", "two", "/robot/it9162.txt");
		row(9163, "R", "it list 3", "three", null);
		row(9164, "F", "it list 4", "four", null);
		// The expected count is read from the table rather than fixed, because rows left by other
		// tests with R and N also count.
		String waiting = value("SELECT COUNT(*) FROM WCM_COLLECTION_DATA WHERE STATUS='R' AND AUTO_YN='N'");
		String page = post(PAGE, "PERPAGE=100");
		// The default listing shows only R rows, so the F row 9164 is absent.
		assertTrue(page, page.contains("COUNT " + waiting) && page.contains("it list 1") && page.contains("it list 3") && !page.contains("it list 4"));
		assertTrue(post(PAGE, "PERPAGE=2").contains("data-size=\"2\""));
		// STATUS=F switches the listing to failed rows.
		assertTrue(post(PAGE, "STATUS=F&PERPAGE=100").contains("it list 4"));

		// The expected text lists the row's set fields in name order.
		assertTrue(post(PAGE, "act=metadata&COLLECTION_ID=9162").contains("{BP_1_FILE_=/robot/it9162.txt, ME_TITLE=two, MP_CREATE_USER_ID=9701, MP_NAME=it list 2, MP_UPDATE_USER_ID=9701}"));
		// The update changes only ME_TITLE; status and name must stay as they were.
		assertTrue(post(PAGE, "act=update&COLLECTION_ID=9162&ME_TITLE=second").contains("UPDATED"));
		assertEquals("second R it list 2", value("SELECT CONCAT_WS(' ', ME_TITLE, STATUS, MP_NAME) FROM WCM_COLLECTION_DATA WHERE COLLECTION_ID=9162"));
		assertTrue(post(PAGE, "act=delete&COLLECTION_ID=9163").contains("DELETED"));
		assertNull(value("SELECT COLLECTION_ID FROM WCM_COLLECTION_DATA WHERE COLLECTION_ID=9163"));
	}

	@Test
	public void executeMakesContentsOfTheCategoryAndAgainANewVersion() throws Exception {
		CheckClient.baseRows();
		CheckClient.category(9152, 9701);
		sql("DELETE FROM WCM_ENTRY_TEMPLATE WHERE ENTRY_TEMPLATE_ID=9151");
		sql("INSERT INTO WCM_ENTRY_TEMPLATE (ENTRY_TEMPLATE_ID, NAME) VALUES (9151, 'it collection')");
		new File("work/collection").mkdirs();
		// BP_1_FILE_ is /robot/it9171.txt, yet the file is expected under work/collection by its
		// base name and ends up in the content's 1.0 folder.
		Files.write(new File("work/collection/it9171.txt").toPath(), "first text".getBytes("UTF-8"));
		row(9171, "R", "it news", "news title", "/robot/it9171.txt");
		// A row with no MP_NAME.
		row(9172, "R", null, "no name", null);

		// Both ids are executed in one request.
		assertTrue(post(PAGE, "act=execute&CATEGORY_ID=9152&COLLECTION_ID=9171&COLLECTION_ID=9172").contains("EXECUTED"));
		String id = value("SELECT MP_CONTENT_ID FROM WCM_COLLECTION_DATA WHERE COLLECTION_ID=9171 AND STATUS='A'");
		assertEquals("it news 9152 1.0", value("SELECT CONCAT_WS(' ', NAME, CATEGORY_ID, VERSION) FROM WCM_CONTENT WHERE CONTENT_ID=?", id));
		assertEquals("first text", new String(Files.readAllBytes(new File("work/content/9152/" + id + "/1.0/it9171.txt").toPath()), "UTF-8"));
		assertFalse(new File("work/collection/it9171.txt").exists());
		// a row without the content's name is marked failed and makes nothing
		assertEquals("F", value("SELECT CONCAT_WS('|', STATUS, MP_CONTENT_ID) FROM WCM_COLLECTION_DATA WHERE COLLECTION_ID=9172"));
		// Only 9171 made a content; the 9172 value above reads just F because CONCAT_WS drops its
		// NULL content id.
		assertEquals("1", value("SELECT COUNT(*) FROM WCM_CONTENT WHERE CATEGORY_ID=9152"));
		// given its name on the screen, the failed row makes its content
		post(PAGE, "act=update&COLLECTION_ID=9172&MP_NAME=it named");
		post(PAGE, "act=execute&CATEGORY_ID=9152&COLLECTION_ID=9172");
		assertEquals("it named", value("SELECT C.NAME FROM WCM_CONTENT C, WCM_COLLECTION_DATA D WHERE D.COLLECTION_ID=9172 AND D.STATUS='A' AND C.CONTENT_ID=D.MP_CONTENT_ID"));

		// the row collected again updates its content: a new version with the new values and file
		post(PAGE, "act=update&COLLECTION_ID=9171&ME_TITLE=news title 2");
		// The status is reset to R so execute takes the row again.
		sql("UPDATE WCM_COLLECTION_DATA SET STATUS='R' WHERE COLLECTION_ID=9171");
		Files.write(new File("work/collection/it9171.txt").toPath(), "second text".getBytes("UTF-8"));
		post(PAGE, "act=execute&CATEGORY_ID=9152&COLLECTION_ID=9171");
		// The row is active again and still points at the same content.
		assertEquals("A" + id, value("SELECT CONCAT(STATUS, MP_CONTENT_ID) FROM WCM_COLLECTION_DATA WHERE COLLECTION_ID=9171"));
		// Executing again raises the version from 1.0 to 1.1, and the new file goes to the 1.1
		// folder.
		assertEquals("1.1", value("SELECT VERSION FROM WCM_CONTENT WHERE CONTENT_ID=?", id));
		assertEquals("news title 2", value("SELECT VALUE FROM WCM_CONTENT_EXTENSION WHERE CONTENT_ID=? AND ATTRIBUTE='ME_TITLE'", id));
		assertEquals("second text", new String(Files.readAllBytes(new File("work/content/9152/" + id + "/1.1/it9171.txt").toPath()), "UTF-8"));
	}

	@Test
	public void aListValueGetsItsLabelFromTheEntryTemplate() throws Exception {
		CheckClient.baseRows();
		CheckClient.category(9152, 9701);
		sql("DELETE FROM WCM_ENTRY_TEMPLATE WHERE ENTRY_TEMPLATE_ID=9151");
		sql("INSERT INTO WCM_ENTRY_TEMPLATE (ENTRY_TEMPLATE_ID, NAME) VALUES (9151, 'it collection')");
		sql("DELETE FROM WCM_ENTRY_PROPERTIES WHERE PROPERTY_ID=9151");
		// The property lists values and their nicknames separated by CHAR(29), pairing E with
		// Economy and S with Sports.
		sql("INSERT INTO WCM_ENTRY_PROPERTIES (PROPERTY_ID, ENTRY_TEMPLATE_ID, PROPERTY_TYPE, PARAMETER, LABEL, VALUE, VALUE_NICKNAME, INPUT_TYPE, STATUS)"
				+ " VALUES (9151, 9151, 'ME', 'TITLE', 'section', CONCAT('Economy', CHAR(29), 'Sports'), CONCAT('E', CHAR(29), 'S'), '2', 'A')");
		row(9173, "R", "it section", "S", null);
		post(PAGE, "act=execute&CATEGORY_ID=9152&COLLECTION_ID=9173");
		// The collected title S is kept, and a second ME_TITLE attribute holds its label Sports;
		// ordered by attribute, they read S|Sports.
		assertEquals("S|Sports", value("SELECT GROUP_CONCAT(VALUE ORDER BY ATTRIBUTE SEPARATOR '|') FROM WCM_CONTENT_EXTENSION WHERE CONTENT_ID="
				+ "(SELECT MP_CONTENT_ID FROM WCM_COLLECTION_DATA WHERE COLLECTION_ID=9173) AND ATTRIBUTE LIKE 'ME_TITLE%'"));
	}
}
