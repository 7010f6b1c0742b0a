/*
 * Drives the entry template page through its actions: insert from an entry string, reading for
 * view or change, saving one part, assigning to categories, listing properties, extension search
 * and delete. Each template has part files under work/entry_template named by id and part, and the
 * tests check that these files, the WCM_ENTRY_PROPERTIES rows and the WCM_LOCK rows stay in step.
 * Setup removes every template named it99…, its properties, locks and category links, children
 * first, then logs in as the super admin. In the lock rows, that session's reads appear as user 0.
 */
package elletia.web.controller.template;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static elletia.web.controller.template.TemplatePages.enc;
import static elletia.web.controller.template.TemplatePages.entry;
import static elletia.web.controller.template.TemplatePages.newsTemplate;
import static elletia.web.controller.template.TemplatePages.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

/** Entry templates from /cms/template/EntryTemplate.jsp: the entry string, its parts, locks and categories. */
public class EntryTemplateIT {
	static final String PAGE = "/cms/template/EntryTemplate.jsp";
	/**
	 * Lists a template's part locks as DATA_TYPE:USER_ID joined by commas and ordered by type,
	 * such as ENTRY_METADATA:0. GROUP_CONCAT over no rows gives NULL, so assertNull means no lock
	 * is left.
	 */
	static final String LOCKS = "SELECT GROUP_CONCAT(CONCAT(DATA_TYPE, ':', USER_ID) ORDER BY DATA_TYPE) FROM WCM_LOCK WHERE DATA_TYPE LIKE 'ENTRY_%' AND DATA_ID=?";

	@Before
	public void rows() throws Exception {
		String ofTests = "(SELECT ENTRY_TEMPLATE_ID FROM WCM_ENTRY_TEMPLATE WHERE NAME LIKE 'it99%')";
		sql("DELETE FROM WCM_ENTRY_PROPERTIES WHERE ENTRY_TEMPLATE_ID IN " + ofTests);
		// AND binds tighter than OR: the delete takes locks 99901 and 99902, or any ENTRY_ lock on
		// a test template.
		sql("DELETE FROM WCM_LOCK WHERE LOCK_ID IN (99901, 99902) OR DATA_TYPE LIKE 'ENTRY_%' AND DATA_ID IN " + ofTests);
		sql("DELETE FROM WCM_CATEGORY_ENTRY WHERE CATEGORY_ID=9911 OR ENTRY_TEMPLATE_ID IN " + ofTests);
		sql("DELETE FROM WCM_ENTRY_TEMPLATE WHERE NAME LIKE 'it99%'");
		loginAsSuperAdmin();
	}

	/**
	 * Returns the id of the template with that name, or null once it is gone, as the delete check
	 * relies on.
	 */
	static String id(String name) throws Exception {
		return value("SELECT ENTRY_TEMPLATE_ID FROM WCM_ENTRY_TEMPLATE WHERE NAME=?", name);
	}

	/**
	 * Each part of a template is a file here named id_PART, such as 42_METADATA.
	 */
	static File file(String name) {
		return new File("work/entry_template/" + name);
	}

	@Test
	public void templateIsSavedReadLockedChangedAssignedAndDeleted() throws Exception {
		String news = newsTemplate("-1", "it99 news");
		assertTrue(post(PAGE, "act=insert&ENTRY_STRING=" + enc(news)).contains("SAVED true"));
		String id = id("it99 news");
		assertEquals("XML news of the day", value("SELECT CONCAT_WS(' ', CONTENT_TYPE, DESCRIPTION) FROM WCM_ENTRY_TEMPLATE WHERE ENTRY_TEMPLATE_ID=?", id));
		// Each property reads TYPE_PARAMETER:INPUT_TYPE:WIDTH:IS_NULL in PROPERTY_ID order, so the
		// order of the fields in the entry string is kept; an IS_NULL that is null shows as empty.
		assertEquals("ME_TITLE:0:300:N,ME_DAY:8:100:,ME_KIND:2:100:,BP_PHOTO_FILE_:6:300:", value("SELECT GROUP_CONCAT(CONCAT_WS(':', CONCAT(PROPERTY_TYPE, '_', PARAMETER), INPUT_TYPE, WIDTH, COALESCE(IS_NULL, '')) ORDER BY PROPERTY_ID) FROM WCM_ENTRY_PROPERTIES WHERE ENTRY_TEMPLATE_ID=?", id));
		// The METADATA file holds the posted entry string byte for byte.
		assertEquals(news, new String(Files.readAllBytes(file(id + "_METADATA").toPath()), "UTF-8"));
		// a second template of the same name is refused
		assertTrue(post(PAGE, "act=insert&ENTRY_STRING=" + enc(newsTemplate("-1", "it99 news"))).contains("SAVED false"));
		assertEquals("1", value("SELECT COUNT(*) FROM WCM_ENTRY_TEMPLATE WHERE NAME='it99 news'"));

		// reading it to change it takes the lock; saving the changed string releases it and replaces the properties
		String edit = post(PAGE, "act=select&ACTION=MODIFY&TYPE=METADATA&ENTRY_ID=" + id);
		assertTrue(edit, edit.contains("it99 news") && edit.contains("Title"));
		// Reading with ACTION=MODIFY locked the METADATA part for user 0, the logged-in super
		// admin.
		assertEquals("ENTRY_METADATA:0", value(LOCKS, id));
		String changed = entry(record("ENTRY_TEMPLATE_ID", id, "NAME", "it99 news", "CONTENT_TYPE", "XML"),
				record("PROPERTY_TYPE", "ME", "PARAMETER", "HEADLINE", "LABEL", "Headline", "INPUT_TYPE", "1", "STATUS", "A", "WIDTH", "300", "HEIGHT", "60"));
		// Re-inserting with the real id instead of -1 replaces the properties with the one
		// HEADLINE field.
		post(PAGE, "act=insert&ENTRY_STRING=" + enc(changed));
		assertEquals("ME_HEADLINE", value("SELECT GROUP_CONCAT(CONCAT(PROPERTY_TYPE, '_', PARAMETER)) FROM WCM_ENTRY_PROPERTIES WHERE ENTRY_TEMPLATE_ID=?", id));
		assertNull(value(LOCKS, id));
		assertTrue(post(PAGE, "act=select&ACTION=VIEW&TYPE=METADATA&ENTRY_ID=" + id).contains("Headline"));

		// one part saved alone: the row for METADATA, the file and the lock of that part
		sql("INSERT INTO WCM_LOCK (LOCK_ID, DATA_ID, DATA_TYPE, USER_ID) VALUES (99901, ?, 'ENTRY_CONTENT', 0)", id);
		post(PAGE, "act=update&TYPE=CONTENT&ENTRY_ID=" + id + "&ENTRY_STRING=body");
		assertEquals("body", new String(Files.readAllBytes(file(id + "_CONTENT").toPath())));
		assertNull(value(LOCKS, id));
		// A METADATA update also carries DESCRIPTION, which is written to the template row.
		post(PAGE, "act=update&TYPE=METADATA&ENTRY_ID=" + id + "&DESCRIPTION=changed&ENTRY_STRING=" + enc(changed));
		assertEquals("changed", value("SELECT DESCRIPTION FROM WCM_ENTRY_TEMPLATE WHERE ENTRY_TEMPLATE_ID=?", id));

		post(PAGE, "act=assign&CATEGORY_ID=9911&ENTRY_LIST=" + id);
		assertEquals(id, value("SELECT ENTRY_TEMPLATE_ID FROM WCM_CATEGORY_ENTRY WHERE CATEGORY_ID=9911"));
		String category = post(PAGE, "act=category&CATEGORY_ID=9911&CURPAGE=1&PERPAGE=10");
		assertTrue(category, category.contains("<td>" + id + "</td><td>it99 news</td>"));
		assertTrue(category, category.contains("<td>" + id + "</td><td>ME</td><td>HEADLINE</td>"));
		post(PAGE, "act=unassign&CATEGORY_ID=9911&ENTRY_ID=" + id);
		assertNull(value("SELECT ENTRY_TEMPLATE_ID FROM WCM_CATEGORY_ENTRY WHERE CATEGORY_ID=9911"));

		// ENTRY_LIST names the templates to delete; the delete removes the row, its properties,
		// both part files and any lock.
		post(PAGE, "act=delete&ENTRY_LIST=" + id);
		assertNull(id("it99 news"));
		assertEquals("0", value("SELECT COUNT(*) FROM WCM_ENTRY_PROPERTIES WHERE ENTRY_TEMPLATE_ID=?", id));
		assertFalse(file(id + "_METADATA").exists() || file(id + "_CONTENT").exists());
		assertNull(value(LOCKS, id));
	}

	@Test
	public void aTemplateWhosePartIsLockedByAnotherUserIsNotDeletedNorLeftLocked() throws Exception {
		post(PAGE, "act=insert&ENTRY_STRING=" + enc(newsTemplate("-1", "it99 locked")));
		String id = id("it99 locked");
		// User 9902 holds the CONTENT part, so the delete below must leave the template, its file
		// and that lock untouched.
		sql("INSERT INTO WCM_LOCK (LOCK_ID, DATA_ID, DATA_TYPE, USER_ID) VALUES (99902, ?, 'ENTRY_CONTENT', 9902)", id);
		post(PAGE, "act=delete&ENTRY_LIST=" + id);
		assertEquals(id, id("it99 locked"));
		assertTrue(file(id + "_METADATA").exists());
		assertEquals("ENTRY_CONTENT:9902", value(LOCKS, id));
		// another user reading it to change it meets the lock it holds and gets nothing
		sql("UPDATE WCM_LOCK SET DATA_TYPE='ENTRY_METADATA' WHERE DATA_TYPE='ENTRY_CONTENT' AND DATA_ID=?", id);
		String edit = post(PAGE, "act=select&ACTION=MODIFY&TYPE=METADATA&ENTRY_ID=" + id);
		assertTrue(edit, edit.contains("<pre id=\"edit\"></pre>"));
		// The super admin's release removes the lock even though user 9902 holds it.
		post(PAGE, "act=release&TYPE=METADATA&ENTRY_ID=" + id);
		assertNull(value(LOCKS, id));
	}

	@Test
	public void propertiesAndExtensionSearch() throws Exception {
		post(PAGE, "act=insert&ENTRY_STRING=" + enc(newsTemplate("-1", "it99 props")));
		String id = id("it99 props");
		String props = post(PAGE, "act=properties&ENTRY_TEMPLATE_ID=" + id);
		// The news template has four properties; ME_KIND is the list field and BP_PHOTO_FILE_ the
		// file field, and no content uses the template yet.
		assertTrue(props, props.contains("data-size=\"4\""));
		assertTrue(props, props.contains("<p id=\"lists\">[ME_KIND]</p>") && props.contains("<p id=\"files\">[BP_PHOTO_FILE_]</p>") && props.contains("<p id=\"used\">[]</p>"));
		assertTrue(post(PAGE, "act=search&IS_INSERT_SEARCH=Y&ENTRY_TEMPLATE_ID=" + id).contains("IS_INSERT_SEARCH Y"));
		String list = post(PAGE, "act=list&CURPAGE=1&PERPAGE=500");
		assertTrue(list, list.contains("<td>" + id + "</td><td>it99 props</td>"));

		sql("DELETE FROM WCM_CONTENT_EXTENSION WHERE CONTENT_ID BETWEEN 9911 AND 9913");
		sql("DELETE FROM WCM_CONTENT WHERE CONTENT_ID BETWEEN 9911 AND 9913");
		for (int i = 1; i <= 3; i++) {
			// Three contents created on March 1, 2 and 3; the second gets ME_KIND notice, so two
			// of them match news.
			sql("INSERT INTO WCM_CONTENT (CONTENT_ID, CATEGORY_ID, ENTRY_TEMPLATE_ID, NAME, STATUS, CREATE_DATE, UPDATE_DATE) VALUES (?, 9911, ?, ?, 'A', '2026-03-0" + i + "-10-00-00', '2026-04-01-10-00-00')", 9910 + i, id, "it99 c" + i);
			sql("INSERT INTO WCM_CONTENT_EXTENSION (CONTENT_ID, ATTRIBUTE, VALUE) VALUES (?, 'ME_KIND', ?)", 9910 + i, i == 2 ? "notice" : "news");
		}
		// ATTRIBUTE=KIND names the field without its ME_ prefix. With two matches and one per
		// page, page 1 holds 9913, from March 3, ahead of 9911 from March 1.
		String found = post(PAGE, "act=extension&SITE_ID=ALL&ENTRY_TEMPLATE_ID=" + id + "&ATTRIBUTE=KIND&VALUE=news&CURPAGE=1&PERPAGE=1&TOTAL_COUNT=2"
				+ "&START_DATE=2026-03-01&END_DATE=2026-03-03&PERIOD_TYPE=1");
		assertTrue(found, found.contains("<div id=\"contents\"><table class=\"rows\" data-size=\"1\">") && found.contains("<td>9913</td><td>it99 c3</td>"));
		found = post(PAGE, "act=extension&SITE_ID=ALL&ENTRY_TEMPLATE_ID=" + id + "&ATTRIBUTE=KIND&VALUE=news&CURPAGE=2&PERPAGE=1&TOTAL_COUNT=2");
		assertTrue(found, found.contains("<td>9911</td><td>it99 c1</td>") && !found.contains("it99 c3"));
		// Once contents refer to the template, its id is listed as used.
		assertTrue(post(PAGE, "act=properties&ENTRY_TEMPLATE_ID=" + id).contains("<p id=\"used\">[" + id + "]</p>"));
	}

	@Test
	public void aPartSaveThatFailsIsNotShownAsUpdated() throws Exception {
		post(PAGE, "act=insert&ENTRY_STRING=" + enc(newsTemplate("-1", "it99 part")));
		try {
			// Passes only when post throws an IOException, which the empty catch swallows; any
			// body it returns becomes the failure message.
			fail(post(PAGE, "act=update&TYPE=CONTENT&ENTRY_ID=" + id("it99 part")));
		} catch (IOException e) {
		}
	}
}
