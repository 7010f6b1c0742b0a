/*
 * Integration test for the board-template admin page. It covers the text editor and its working
 * copy, preview against an entry template's properties, assignment to a category entry and to
 * servers, lock release, and delete. It reuses the upload, checkout, file and data helpers of the
 * CheckServer test. setUp rebuilds a fixed fixture each time: category entry 918101 in category
 * 9181 with entry template 9181, plus one property labelled Headline.
 */
package elletia.mboard.controller.template;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static elletia.mboard.BoardPages.*;
import static elletia.mboard.controller.template.BoardTemplateCheckIT.*;
import static org.junit.Assert.*;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

/** Board templates from /cms/board/template.jsp: the editor, preview, lock release, assignment to entries and servers, delete. */
public class BoardTemplateIT {
	static final String PAGE = "/cms/board/template.jsp";
	/**
	 * This field takes precedence over the statically imported XSL of the same name, and the two
	 * hold the same text.
	 */
	static final String XSL = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"><xsl:template match=\"/\">";

	@Before
	public void setUp() throws Exception {
		loginAsSuperAdmin();
		dropTemplates("it9181");
		// Server links are deleted before the presentations they hang on, and presentations before
		// the entry, so no orphan rows remain.
		sql("DELETE FROM WCM_PRESENTATION_EXSERVER WHERE ENTRY_PRESENTATION_ID IN (SELECT ENTRY_PRESENTATION_ID FROM WCM_ENTRY_PRESENTATION WHERE CATEGORY_ENTRY_ID = 918101)");
		sql("DELETE FROM WCM_ENTRY_PRESENTATION WHERE CATEGORY_ENTRY_ID = 918101");
		sql("DELETE FROM WCM_CATEGORY_ENTRY WHERE CATEGORY_ENTRY_ID = 918101");
		sql("INSERT INTO WCM_CATEGORY_ENTRY (CATEGORY_ENTRY_ID, CATEGORY_ID, ENTRY_TEMPLATE_ID) VALUES (918101, 9181, 9181)");
		sql("DELETE FROM WCM_ENTRY_PROPERTIES WHERE PROPERTY_ID = 918101");
		// Property type ME with parameter TITLE is what the //ME_TITLE select in the editor test
		// is written against.
		sql("INSERT INTO WCM_ENTRY_PROPERTIES (PROPERTY_ID, ENTRY_TEMPLATE_ID, PROPERTY_TYPE, PARAMETER, LABEL) VALUES (918101, 9181, 'ME', 'TITLE', 'Headline')");
	}

	static String message(String page) {
		// Pulls out the text of the paragraph with id "message". A page without one comes back
		// whole.
		return page.replaceAll("(?s).*<p id=\"message\">([^<]*)</p>.*", "$1");
	}

	@Test
	public void editorWritesEditsAndPreviews() throws Exception {
		String v1 = XSL + "<p><xsl:value-of select=\"//ME_TITLE\"/></p></xsl:template></xsl:stylesheet>";
		post(PAGE, "act=write&PRESENTATION_TYPE=it9181main&TEXT=" + enc(v1));
		String id = value("SELECT BOARD_TEMPLATE_ID FROM WCM_BOARD_TEMPLATE WHERE PRESENTATION_TYPE = 'it9181main'");
		assertEquals(v1, file(id));
		assertEquals(v1, value("SELECT BOARD_TEMPLATE_TEXT FROM WCM_BOARD_TEMPLATE WHERE BOARD_TEMPLATE_ID = ?", id));
		assertTrue(post(PAGE, "").contains("<td>it9181main</td>"));
		// Preview renders the template with a placeholder built from the property's label,
		// Headline, in place of ME_TITLE.
		assertTrue(post(PAGE, "act=preview&BOARD_TEMPLATE_ID=" + id + "&ENTRY_TEMPLATE_ID=9181").contains("<p>[Headline]의 값</p>"));

		String edit = post(PAGE, "act=edit&BOARD_TEMPLATE_ID=" + id);
		// Edit reports its working copy as "FILE=<name>", and that name must be passed back to
		// save.
		String working = message(edit).replace("FILE=", "");
		assertTrue(edit.contains("//ME_TITLE"));
		String v2 = v1.replace("<p>", "<p class=\"title\">");
		post(PAGE, "act=save&BOARD_TEMPLATE_ID=" + id + "&FILE=" + working + "&TEXT=" + enc(v2));
		assertEquals(v2, file(id));
		assertEquals(v2, data(id));
		assertEquals(v2, value("SELECT BOARD_TEMPLATE_TEXT FROM WCM_BOARD_TEMPLATE WHERE BOARD_TEMPLATE_ID = ?", id));
		// Saving updates the file, the data pieces and the text column, and then removes the
		// working copy.
		assertFalse(new File("work/temp/board_template/" + working).exists());
	}

	@Test
	public void assignmentLockReleaseAndDelete() throws Exception {
		String list = upload("it9181list", XSL + "</xsl:template></xsl:stylesheet>");
		String other = upload("it9181list", XSL + "</xsl:template></xsl:stylesheet>");
		String detail = upload("it9181detail", XSL + "</xsl:template></xsl:stylesheet>");
		// Two of the three templates share the type it9181list, so the assign step reports that
		// type as duplicated and assigns only list and detail.
		assertEquals("DUPLICATED=[it9181list]", message(post(PAGE, "act=assign&CATEGORY_ID=9181&ENTRY_ID=9181&PRESENTATION_ID=" + list + "&PRESENTATION_ID=" + other + "&PRESENTATION_ID=" + detail)));
		String assigned = post(PAGE, "act=assigned&CATEGORY_ID=9181&ENTRY_ID=9181");
		assertTrue(assigned.contains("data-size=\"2\"") && !assigned.contains("<td>" + other + "</td>"));
		String unassigned = post(PAGE, "act=unassigned&CATEGORY_ID=9181&ENTRY_TEMPLATE_ID=9181");
		// The unassigned view shows the duplicate that was refused and not the template that was
		// assigned.
		assertTrue(unassigned.contains("<td>" + other + "</td>") && !unassigned.contains("<td>" + list + "</td>"));

		String entry = value("SELECT ENTRY_PRESENTATION_ID FROM WCM_ENTRY_PRESENTATION WHERE CATEGORY_ENTRY_ID = 918101 AND BOARD_TEMPLATE_ID = ?", list);
		// Two server ids are linked to list's presentation, and the page answers TRUE.
		assertEquals("TRUE", message(post(PAGE, "act=servers&ENTRY_PRESENTATION_ID=" + entry + "&SERVER_ID=918101&SERVER_ID=918102")));
		assertEquals("2", value("SELECT COUNT(*) FROM WCM_PRESENTATION_EXSERVER WHERE ENTRY_PRESENTATION_ID = ?", entry));
		post(PAGE, "act=unassign&ENTRY_PRESENTATION_ID=" + entry);
		assertEquals("0", value("SELECT COUNT(*) FROM WCM_PRESENTATION_EXSERVER WHERE ENTRY_PRESENTATION_ID = ?", entry));
		// Unassigning list drops its server links and its presentation, leaving only detail
		// assigned to the entry.
		assertEquals(detail, value("SELECT GROUP_CONCAT(BOARD_TEMPLATE_ID) FROM WCM_ENTRY_PRESENTATION WHERE CATEGORY_ENTRY_ID = 918101"));

		checkout("CHECK_OUT", "9181", list, null);
		assertEquals("1", value("SELECT COUNT(*) FROM WCM_LOCK WHERE DATA_TYPE = 'BOARD_TEMPLATE' AND DATA_ID = ?", list));
		// The page can release a lock that was taken over CheckServer.
		post(PAGE, "act=unlock&PRESENTATION_ID=" + list);
		assertEquals("0", value("SELECT COUNT(*) FROM WCM_LOCK WHERE DATA_TYPE = 'BOARD_TEMPLATE' AND DATA_ID = ?", list));

		post(PAGE, "act=delete&BOARD_TEMPLATE_ID=" + list + "&BOARD_TEMPLATE_ID=" + other);
		assertEquals("0", value("SELECT COUNT(*) FROM WCM_BOARD_TEMPLATE WHERE BOARD_TEMPLATE_ID IN (?, ?)", list, other));
		// Deleting both templates removes their rows and list's stored file.
		assertFalse(new File("work/board_template/" + list).exists());
	}
}
