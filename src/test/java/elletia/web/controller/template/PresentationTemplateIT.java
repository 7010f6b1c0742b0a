/*
 * Integration tests that drive the presentation template pages over HTTP as super admin and check
 * the results in the database and under work/. Before each test, rows() deletes whatever an
 * earlier run left behind, in dependency order. It then inserts a fresh entry template through the
 * entry template page and keeps its id in entryID, which both tests use. The first test takes one
 * XSL template through preview, insert, lock, copy, update and delete. The second assigns
 * templates to a category's entry template and links servers to one assignment.
 */
package elletia.web.controller.template;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static elletia.web.controller.template.TemplatePages.enc;
import static elletia.web.controller.template.TemplatePages.newsTemplate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

/** Presentation templates from /cms/template/PresentationTemplate.jsp and /cms/template/PresentationEditor.jsp. */
public class PresentationTemplateIT {
	/**
	 * PAGE takes the list, select, lock, delete and assignment actions, and EDITOR takes the
	 * actions that carry template text: preview, insert, copy and update.
	 */
	static final String PAGE = "/cms/template/PresentationTemplate.jsp", EDITOR = "/cms/template/PresentationEditor.jsp";
	/**
	 * Rebuilds a template's stored text by joining its data rows with no separator, in ATTRIBUTE
	 * order. ATTRIBUTE is cast to a number, so 10 sorts after 9 rather than after 1. GROUP_CONCAT
	 * over no rows gives NULL, which the delete check relies on.
	 */
	static final String DATA = "SELECT GROUP_CONCAT(VALUE ORDER BY CAST(ATTRIBUTE AS UNSIGNED) SEPARATOR '') FROM WCM_PRESENTATION_TEMPLATE_DATA WHERE PRESENTATION_TEMPLATE_ID=?";
	/**
	 * Null when the template has no lock row; after a select for modify by the super admin the row
	 * holds "0".
	 */
	static final String LOCK = "SELECT USER_ID FROM WCM_LOCK WHERE DATA_TYPE='PRESENTATION' AND DATA_ID=?";
	/**
	 * Set anew by rows() before each test, and is the id of the 'it99 shown' entry template that
	 * previews and assignments refer to.
	 */
	String entryID;

	@Before
	public void rows() throws Exception {
		// Subquery text spliced into the deletes below. It finds templates by their it99 name, so
		// every delete that uses it must run before the templates themselves are deleted, or it
		// matches nothing and the dependent rows stay.
		String ofTests = "(SELECT PRESENTATION_TEMPLATE_ID FROM WCM_PRESENTATION_TEMPLATE WHERE NAME LIKE 'it99%')";
		sql("DELETE FROM WCM_PRESENTATION_TEMPLATE_DATA WHERE PRESENTATION_TEMPLATE_ID IN " + ofTests);
		sql("DELETE FROM WCM_LOCK WHERE DATA_TYPE='PRESENTATION' AND DATA_ID IN " + ofTests);
		// Server links are reached only through their assignment, so they go before the assignment
		// rows.
		sql("DELETE FROM WCM_PRESENTATION_EXSERVER WHERE ENTRY_PRESENTATION_ID IN (SELECT ENTRY_PRESENTATION_ID FROM WCM_ENTRY_PRESENTATION WHERE PRESENTATION_TEMPLATE_ID IN " + ofTests + ")");
		sql("DELETE FROM WCM_ENTRY_PRESENTATION WHERE PRESENTATION_TEMPLATE_ID IN " + ofTests);
		sql("DELETE FROM WCM_PRESENTATION_TEMPLATE WHERE NAME LIKE 'it99%'");
		// Links of categories 9941 and 9942 left by the assignment test; that test recreates the
		// categories itself.
		sql("DELETE FROM WCM_CATEGORY_ENTRY WHERE CATEGORY_ID IN (9941, 9942)");
		// Properties go before their entry template, because the subquery finds them through the
		// template's name.
		sql("DELETE FROM WCM_ENTRY_PROPERTIES WHERE ENTRY_TEMPLATE_ID IN (SELECT ENTRY_TEMPLATE_ID FROM WCM_ENTRY_TEMPLATE WHERE NAME='it99 shown')");
		sql("DELETE FROM WCM_ENTRY_TEMPLATE WHERE NAME='it99 shown'");
		// Every page call below runs under this log-in.
		loginAsSuperAdmin();
		// The insert reply is not parsed, so the id is read back by the template's name.
		post("/cms/template/EntryTemplate.jsp", "act=insert&ENTRY_STRING=" + enc(newsTemplate("-1", "it99 shown")));
		entryID = value("SELECT ENTRY_TEMPLATE_ID FROM WCM_ENTRY_TEMPLATE WHERE NAME='it99 shown'");
	}

	/**
	 * Builds an XSLT 1.0 stylesheet that matches /wcm_content and writes the heading into h1,
	 * ME_TITLE into h2, and ME_DAY into a p whose class comes from ME_KIND. Different headings
	 * tell the stored text apart before and after the update.
	 */
	static String xsl(String heading) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
				+ "<xsl:output method=\"html\" omit-xml-declaration=\"yes\"/><xsl:template match=\"/wcm_content\"><h1>" + heading
				+ "</h1><h2><xsl:value-of select=\"ME_TITLE\"/></h2><p class=\"{ME_KIND}\"><xsl:value-of select=\"ME_DAY\"/></p></xsl:template></xsl:stylesheet>";
	}

	/**
	 * Null when no template has that exact name, which the delete checks use.
	 */
	static String template(String name) throws Exception {
		return value("SELECT PRESENTATION_TEMPLATE_ID FROM WCM_PRESENTATION_TEMPLATE WHERE NAME=?", name);
	}

	@Test
	public void xslIsWrittenPreviewedStoredCopiedChangedAndDeleted() throws Exception {
		// Preview of text not yet stored: each field is rendered as its entry-template label in
		// brackets plus a fixed suffix, so TITLE labelled Title shows as [Title] with the suffix,
		// even inside the class attribute.
		String preview = post(EDITOR, "act=preview&FILE_NAME=it99new.xsl&ENTRY_TEMPLATE_ID=" + entryID + "&TEXT=" + enc(xsl("News")));
		assertTrue(preview, preview.contains("<h1>News</h1><h2>[Title]의 값</h2><p class=\"[Kind]의 값\">[Day]의 값</p>"));
		// Sends no TEXT, yet the stored text equals the previewed one; it comes from the file
		// named by FILE_NAME that the preview left, and a check below shows that file is gone
		// afterwards.
		post(EDITOR, "act=insert&FILE_NAME=it99new.xsl&NAME=it99%20view&PRESENTATION_TYPE=view&STATUS=A");
		String id = template("it99 view");
		// The text is kept twice: as a file named by the template id, and as the data rows read
		// through DATA.
		assertEquals(xsl("News"), new String(Files.readAllBytes(new File("work/presentation_template/" + id).toPath()), "UTF-8"));
		assertEquals(xsl("News"), value(DATA, id));
		assertFalse(new File("work/temp/presentation/it99new.xsl").exists());
		// PERPAGE=1000 puts the new row on the first page whatever else is stored.
		assertTrue(post(PAGE, "act=list&CURPAGE=1&PERPAGE=1000").contains("<td>" + id + "</td><td>it99 view</td>"));
		// the labels of the entry template show in the preview of the stored template too
		assertTrue(post(PAGE, "act=preview&PRESENTATION_TEMPLATE_ID=" + id + "&ENTRY_TEMPLATE_ID=" + entryID).contains("<h2>[Title]의 값</h2>"));

		// taken to change: locked, copied to a temp file, changed there and stored back, which releases the lock
		assertTrue(post(PAGE, "act=select&ACTION=MODIFY&PRESENTATION_TEMPLATE_ID=" + id).contains("NAME=it99 view"));
		// The select for modify has locked the template.
		assertEquals("0", value(LOCK, id));
		// The checkout list shows the locked template.
		String checkedOut = post(PAGE, "act=checkout&CURPAGE=1&PERPAGE=1000");
		assertTrue(checkedOut, checkedOut.contains("<td>" + id + "</td><td>it99 view</td>"));
		String copy = post(EDITOR, "act=copy&PRESENTATION_TEMPLATE_ID=" + id);
		// Pulls the temp file name (digits plus .xsl) out of the FILE_NAME input. If that input is
		// missing, replaceAll leaves the whole page in temp.
		String temp = copy.replaceAll("(?s).*name=\"FILE_NAME\" value=\"([0-9]+\\.xsl)\".*", "$1");
		// The copy form shows the stored text HTML-escaped.
		assertTrue(copy, copy.contains("&lt;h1&gt;News&lt;/h1&gt;") && temp.endsWith(".xsl"));
		// Writes the new text under the id and, as the asserts show, drops the lock.
		post(EDITOR, "act=update&FILE_NAME=" + temp + "&PRESENTATION_TEMPLATE_ID=" + id + "&TEXT=" + enc(xsl("Notice")));
		assertEquals(xsl("Notice"), value(DATA, id));
		assertNull(value(LOCK, id));

		// a locked template is not deleted
		post(PAGE, "act=select&ACTION=MODIFY&PRESENTATION_TEMPLATE_ID=" + id);
		// The lock taken just above stops this delete, so the template is still found.
		post(PAGE, "act=delete&PRESENTATION_LIST=" + id);
		assertEquals(id, template("it99 view"));
		// Once released, the same delete removes the row, its data rows and its file.
		post(PAGE, "act=release&PRESENTATION_ID=" + id);
		post(PAGE, "act=delete&PRESENTATION_LIST=" + id);
		assertNull(template("it99 view"));
		assertNull(value(DATA, id));
		assertFalse(new File("work/presentation_template/" + id).exists());
	}

	@Test
	public void templatesAreAssignedOncePerTypeWithTheirServers() throws Exception {
		// Two categories on site 9941. Only 9941 gets the entry template, so 9942 serves the
		// NOT_ASSIGNED case.
		sql("DELETE FROM WCM_CATEGORY WHERE CATEGORY_ID IN (9941, 9942)");
		sql("INSERT INTO WCM_CATEGORY (CATEGORY_ID, PARENT_ID, SITE_ID, NAME, FULL_PATH, FOLDER_TYPE, STATUS) VALUES (9941, 0, 9941, 'it99 shown', '/it9941', 'L', 'A'), (9942, 0, 9941, 'it99 other', '/it9942', 'L', 'A')");
		// Creates the category/entry-template link row that the assignList step reads at the end.
		post("/cms/template/EntryTemplate.jsp", "act=assign&CATEGORY_ID=9941&ENTRY_LIST=" + entryID);
		String[] ids = new String[3];
		// Two view templates and one print template, to show that one template per type is
		// assigned.
		String[][] rows = { { "it99 a", "view" }, { "it99 b", "view" }, { "it99 c", "print" } };
		for (int i = 0; i < 3; i++) {
			String inserted = post(PAGE, "act=insert&STATUS=A&NAME=" + enc(rows[i][0]) + "&PRESENTATION_TYPE=" + rows[i][1]);
			// The id follows "INSERTED" in the reply; (?s) lets .* run across line breaks.
			ids[i] = inserted.replaceAll("(?s).*INSERTED (\\d+).*", "$1");
		}
		String of = "CATEGORY_ID=9941&ENTRY_TEMPLATE_ID=" + entryID;
		// All three are sent at once. The list below shows the first view template and the print
		// template assigned and the second view template left out, while the reply names the view
		// type after ASSIGNED.
		String assigned = post(PAGE, "act=assign&" + of + "&PRESENTATION_ID=" + ids[0] + "&PRESENTATION_ID=" + ids[1] + "&PRESENTATION_ID=" + ids[2]);
		assertTrue(assigned, assigned.contains("ASSIGNED [view]"));
		String list = post(PAGE, "act=assigned&" + of);
		// Text before the unassigned marker is the assigned list, and text after it is the rest.
		String[] parts = list.split("<p id=\"unassigned\">");
		assertTrue(list, parts[0].contains("<td>" + ids[0] + "</td><td>it99 a</td>") && parts[0].contains("<td>" + ids[2] + "</td><td>it99 c</td>") && !parts[0].contains("it99 b"));
		assertTrue(list, parts[1].contains("<td>" + ids[1] + "</td><td>it99 b</td>"));
		// an entry template the category does not have gets nothing
		assertTrue(post(PAGE, "act=assign&CATEGORY_ID=9942&ENTRY_TEMPLATE_ID=" + entryID + "&PRESENTATION_ID=" + ids[1]).contains("NOT_ASSIGNED"));

		// Assignment of the first view template, used for the server checks.
		String assignment = value("SELECT ENTRY_PRESENTATION_ID FROM WCM_ENTRY_PRESENTATION WHERE PRESENTATION_TEMPLATE_ID=?", ids[0]);
		sql("DELETE FROM WCM_SERVER WHERE SERVER_ID IN (9941, 9942)");
		// Two servers of site 9941, one in group TEST and one in REAL.
		sql("INSERT INTO WCM_SERVER (SERVER_ID, SITE_ID, SERVER_NAME, SERVER_GROUP, IP, PORT, STATUS) VALUES (9941, 9941, 'it test', 'TEST', '127.0.0.1', '9600', 'A'), (9942, 9941, 'it real', 'REAL', '127.0.0.1', '9601', 'A')");
		sql("DELETE FROM WCM_FOLDER_MAP WHERE FOLDER_MAP_ID IN (9941, 9942)");
		// Both placeholders take entryID. The folder maps tie both servers to the category and
		// entry template, which puts them among the servers the page offers.
		sql("INSERT INTO WCM_FOLDER_MAP (FOLDER_MAP_ID, CATEGORY_ID, ENTRY_TEMPLATE_ID, SERVER_ID, TARGET_PATH) VALUES (9941, 9941, ?, 9941, '/www'), (9942, 9941, ?, 9942, '/www')", entryID, entryID);
		// Without SERVER_ID nothing is linked, so both servers show under others.
		String servers = post(PAGE, "act=servers&" + of + "&ENTRY_PRESENTATION_ID=" + assignment);
		assertTrue(servers, servers.contains("<p id=\"assigned\">[]</p><p id=\"others\">[9941, 9942]</p>"));
		// Passing SERVER_ID=9942 links that server, which moves it to assigned.
		servers = post(PAGE, "act=servers&" + of + "&ENTRY_PRESENTATION_ID=" + assignment + "&SERVER_ID=9942");
		assertTrue(servers, servers.contains("<p id=\"assigned\">[9942]</p><p id=\"others\">[9941]</p>"));

		// Removes the assignment and its server links.
		post(PAGE, "act=unassign&ID_LIST=" + assignment);
		assertNull(value("SELECT ENTRY_PRESENTATION_ID FROM WCM_ENTRY_PRESENTATION WHERE PRESENTATION_TEMPLATE_ID=?", ids[0]));
		assertNull(value("SELECT SERVER_ID FROM WCM_PRESENTATION_EXSERVER WHERE ENTRY_PRESENTATION_ID=?", assignment));

		// a whole list given at once replaces what the category's entry template had
		String categoryEntry = value("SELECT CATEGORY_ENTRY_ID FROM WCM_CATEGORY_ENTRY WHERE CATEGORY_ID=9941");
		// Colon-separated ids. The print assignment that was left disappears and both view
		// templates are kept. The expected string assumes ids[0] sorts below ids[1].
		post(PAGE, "act=assignList&CATEGORY_ENTRY_ID=" + categoryEntry + "&PRESENTATION_TEMPLATE_ID=" + ids[0] + ":" + ids[1]);
		assertEquals(ids[0] + "," + ids[1], value("SELECT GROUP_CONCAT(PRESENTATION_TEMPLATE_ID ORDER BY PRESENTATION_TEMPLATE_ID) FROM WCM_ENTRY_PRESENTATION WHERE CATEGORY_ENTRY_ID=?", categoryEntry));
	}
}
