/*
 * Drives the list-page member page over HTTP as the super admin and checks what it leaves in the
 * database, in the content folder and in the last line of the deploy log. Before each test,
 * twoContentsAndThreeCategories clears categories 9171 to 9173, recreates them on entry template
 * 9701, gives only 9171 a category entry and registers contents a and b there. member posts a
 * form, result cuts out the result paragraph, copyIn looks up a copy by page category and name,
 * and proxyLine checks the latest deploy.
 */
package elletia.web.controller.generator;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

import elletia.web.controller.content.CheckClient;

/**
 * List-page members through /cms/generate/ListPageMember.jsp: contents registered in category 9171 (entry template
 * 9701) are copied into the list-page categories 9172 and 9173.
 */
public class ListPageMemberIT {
	/**
	 * Ids of the two contents registered in 9171; the setup overwrites them before every test.
	 */
	String a, b;

	static String member(String form) throws Exception {
		return post("/cms/generate/ListPageMember.jsp", form);
	}

	static String result(String page) {
		// Takes the text from just after the opening result tag (15 characters long) up to the
		// first "</p>" on the page, so the result paragraph must hold the first closing p.
		return page.substring(page.indexOf("<p id=\"result\">") + 15, page.indexOf("</p>"));
	}

	static String copyIn(int categoryID, String name) throws Exception {
		// MAX returns the newest active copy of that name in the category; the approval test
		// treats a null answer as no copy there.
		return value("SELECT MAX(CONTENT_ID) FROM WCM_CONTENT WHERE CATEGORY_ID = ? AND NAME = ? AND STATUS = 'A'", categoryID, name);
	}

	@Before
	public void twoContentsAndThreeCategories() throws Exception {
		CheckClient.baseRows();
		for (int categoryID = 9171; categoryID <= 9173; categoryID++) {
			// Every delete below picks its rows through the contents of the current category, so
			// rows left by an earlier run are cleared before the category is rebuilt.
			String ofCategory = " IN (SELECT CONTENT_ID FROM WCM_CONTENT WHERE CATEGORY_ID = " + categoryID + ")";
			sql("DELETE FROM WCM_RELATED_CONTENT WHERE CONTENT_ID" + ofCategory + " OR RELATED_CONTENT_ID" + ofCategory);
			sql("DELETE FROM WCM_RELATED_CONTENT_CATEGORY WHERE CONTENT_ID" + ofCategory);
			// Entry presentations are found through WCM_CATEGORY_ENTRY, so this delete must run
			// before the category entries are removed on the next line.
			sql("DELETE FROM WCM_ENTRY_PRESENTATION WHERE CATEGORY_ENTRY_ID IN (SELECT CATEGORY_ENTRY_ID FROM WCM_CATEGORY_ENTRY WHERE CATEGORY_ID = ?)", categoryID);
			sql("DELETE FROM WCM_CATEGORY_ENTRY WHERE CATEGORY_ID = ?", categoryID);
			CheckClient.category(categoryID, 9701);
		}
		// Only 9171 is bound to template 9701 here; 9172 and 9173 are the list pages that receive
		// the copies.
		sql("INSERT INTO WCM_CATEGORY_ENTRY (CATEGORY_ENTRY_ID, CATEGORY_ID, ENTRY_TEMPLATE_ID) VALUES (9171, 9171, 9701)");
		a = CheckClient.register(9171, "it member a", "a.html", "<p>a</p>");
		b = CheckClient.register(9171, "it member b", "b.html", "<p>b</p>");
		loginAsSuperAdmin();
	}

	static String proxyLine(String contents) throws Exception {
		File log = new File("work/deploy-proxy.log");
		String[] lines = new String(Files.readAllBytes(log.toPath()), "UTF-8").split("\n");
		// Returns the last log line only when it ends with exactly this content list; otherwise it
		// returns "", so a contains check fails instead of matching an older deploy.
		return lines[lines.length - 1].endsWith("contents=[" + contents + "]") ? lines[lines.length - 1] : "";
	}

	@Test
	public void copiesEachContentIntoEachListPageCategoryAndUpdatesTheCopiesLater() throws Exception {
		// a value the version XML holds but the extension rows lost is still copied
		sql("DELETE FROM WCM_CONTENT_EXTENSION WHERE CONTENT_ID = ? AND ATTRIBUTE = 'ME_TITLE'", b);
		// One call copies both contents into both pages; the expected result lists copies by
		// source, then by page: a into 9172, a into 9173, b into 9172, b into 9173.
		String copied = result(member("act=copy&CATEGORY_ID=9171&CONTENT_ID=" + a + "&CONTENT_ID=" + b + "&PAGE_ID=9172&PAGE_ID=9173"));
		String a2 = copyIn(9172, "it member a"), a3 = copyIn(9173, "it member a"), b2 = copyIn(9172, "it member b"), b3 = copyIn(9173, "it member b");
		assertEquals("[" + a2 + ", " + a3 + ", " + b2 + ", " + b3 + "]", copied);
		assertEquals("<p>a</p>", new String(Files.readAllBytes(new File("work/content/9172/" + a2 + "/1.0/a.html").toPath()), "UTF-8"));
		// The copy of b still gets ME_TITLE even though b's extension row was deleted above.
		assertEquals("it member b", value("SELECT VALUE FROM WCM_CONTENT_EXTENSION WHERE CONTENT_ID = ? AND ATTRIBUTE = 'ME_TITLE'", b3));
		// Display lists each copy as category name, content name and version, each entry ending in
		// ';'.
		assertEquals("it cat 9172:it member a:1.0;it cat 9173:it member a:1.0;", result(member("act=display&CONTENT_ID=" + a)));
		// each copy is deployed to the TEST servers once
		assertTrue(proxyLine(b3).contains("\tgroup=TEST\t"));

		// a second copy updates the copy there and keeps only the relations of this copy
		assertEquals("[" + a2 + "]", result(member("act=copy&CATEGORY_ID=9171&CONTENT_ID=" + a + "&PAGE_ID=9172")));
		// Still one active copy in 9172: the second copy updated the existing row instead of
		// adding a new one.
		assertEquals("1", value("SELECT COUNT(*) FROM WCM_CONTENT WHERE CATEGORY_ID = 9172 AND NAME = 'it member a' AND STATUS = 'A'"));
		String version = value("SELECT VERSION FROM WCM_CONTENT WHERE CONTENT_ID = ?", a2);
		assertTrue(version, !"1.0".equals(version));
		assertEquals("it cat 9172:it member a:" + version + ";", result(member("act=display&CONTENT_ID=" + a)));
		// the copy changed since
		sql("UPDATE WCM_CONTENT SET VERSION = '1.9' WHERE CONTENT_ID = ?", a2);
		// Once the copy's version differs from the one recorded at copy time, display marks it
		// MODIFIED.
		assertEquals("it cat 9172:it member a:1.9:MODIFIED;", result(member("act=display&CONTENT_ID=" + a)));
		// The related row shows source id, copy id, version recorded at copy time, current version
		// 1.9, name and page category.
		assertTrue(member("act=related&CONTENT_ID=" + a).contains("<td>" + a + "</td><td>" + a2 + "</td><td>" + version + "</td><td>1.9</td><td>it member a</td><td>9172</td>"));
	}

	@Test
	public void aContentWaitingForItsCopyIsCopiedWhenApprovedAndDeployedToTheRealServers() throws Exception {
		// A request only records the wish; no copy exists until it is approved.
		assertEquals("REQUESTED", result(member("act=request&CONTENT_ID=" + b + "&PAGE_ID=9173")));
		assertTrue(member("act=requested&CONTENT_ID=" + b).contains("<td>" + b + "</td><td>9173</td><td>it cat 9173</td>"));
		String others = member("act=others&CONTENT_ID=" + b);
		// Others offers list pages other than the content's own category 9171 and the already
		// requested 9173, which leaves 9172.
		assertTrue(others, others.contains("<tr><td>9172</td>") && !others.contains("<tr><td>9171</td>") && !others.contains("<tr><td>9173</td>"));

		assertEquals("APPROVED", result(member("act=approve&CONTENT_ID=" + b)));
		String b3 = copyIn(9173, "it member b");
		// Approval copies only into the requested page 9173, never into 9172.
		assertTrue(b3 != null && copyIn(9172, "it member b") == null);
		// The approved copy is deployed to the REAL group under user 0, unlike the TEST deploy
		// done by a direct copy.
		assertTrue(proxyLine(b3).contains("\tuser=0\tgroup=REAL\t"));

		// a content added to a page at once; an unknown content is not
		String added = result(member("act=add&CONTENT_ID=" + a + "&PAGE_ID=9172"));
		assertEquals("[" + copyIn(9172, "it member a") + "]", added);
		// An unknown content id yields the literal text "null" rather than a list.
		assertEquals("null", result(member("act=add&CONTENT_ID=9199&PAGE_ID=9172")));
	}
}
