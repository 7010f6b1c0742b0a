/*
 * Publishes popups to viewer URLs and opens those URLs over plain HTTP, the way the public site
 * does. The setup deletes and reinserts a site with REAL and TEST servers, one category mapped to
 * a different folder on each, three contents with attached files, three popups and their members.
 * urls collects the href of each list item on the publish page. open fetches a URL with a GET and
 * collapses the whitespace between tags so that markup can be matched as one string. A popup that
 * is not merged gives one URL for each showing member, while a merged popup packs all its members
 * into one URL.
 */
package elletia.web.controller.popup;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Popups 9161 (one window a member) and 9162 (members merged) of category 9161 published as viewer URLs through
 * /cms/popup/PopupPublish.jsp, and the viewer pages those URLs open. Contents 9161-9163 have their editor pages on
 * the REAL server under popup/pages; member 9163's time is over.
 */
public class PopupPublishIT {
	/**
	 * The page is split at each list-item link. Parts are kept from the first one that starts with
	 * "Popup", and each is cut at the closing quote with &amp; turned back into &.
	 */
	static List<String> urls(String form) throws Exception {
		String page = post("/cms/popup/PopupPublish.jsp", form);
		List<String> urls = new ArrayList<String>();
		for (String part : page.split("<li><a href=\"")) {
			if (urls.size() > 0 || part.startsWith("Popup")) urls.add(part.substring(0, part.indexOf('"')).replace("&amp;", "&"));
		}
		return urls;
	}

	/** Opens a viewer URL the way a browser does (a GET, "|" escaped). */
	static String open(String url) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// A literal "|" is not allowed in a URL path, so it is sent as %7C.
		try (InputStream in = new URL("http://localhost:8080/cms/popup/" + url.replace("|", "%7C")).openStream()) {
			in.transferTo(body);
		}
		// Removing the whitespace between tags lets the assertions match nested elements written
		// on separate lines as one string.
		return body.toString("UTF-8").replaceAll(">\\s+<", "><");
	}

	@Before
	public void popupsOfThreeContents() throws Exception {
		// Members go before their popups, and every row is removed before it is inserted again, so
		// the inserts cannot collide.
		sql("DELETE FROM WCM_POPUP_MEMBER WHERE POPUP_ID IN (9161, 9162, 9163)");
		sql("DELETE FROM WCM_POPUP WHERE POPUP_ID IN (9161, 9162, 9163)");
		sql("DELETE FROM WCM_ATTACH_FILE WHERE ATTACH_FILE_ID BETWEEN 9161 AND 9164");
		sql("DELETE FROM WCM_CONTENT WHERE CONTENT_ID BETWEEN 9161 AND 9163");
		sql("DELETE FROM WCM_CATEGORY WHERE CATEGORY_ID = 9161");
		sql("DELETE FROM WCM_SITE WHERE SITE_ID = 9161");
		sql("DELETE FROM WCM_SERVER WHERE SERVER_ID IN (9161, 9162)");
		sql("DELETE FROM WCM_FOLDER_MAP WHERE FOLDER_MAP_ID IN (9161, 9162)");
		sql("INSERT INTO WCM_SITE (SITE_ID, NAME, STATUS) VALUES (9161, 'it popup site', 'A')");
		sql("INSERT INTO WCM_CATEGORY (CATEGORY_ID, PARENT_ID, SITE_ID, NAME, FULL_PATH, FOLDER_TYPE, STATUS) VALUES (9161, 0, 9161, 'it popups', '/itpop', 'P', 'A')");
		sql("INSERT INTO WCM_SERVER (SERVER_ID, SITE_ID, SERVER_NAME, SERVER_GROUP, STATUS) VALUES (9161, 9161, 'it real', 'REAL', 'A'), (9162, 9161, 'it test', 'TEST', 'A')");
		// The REAL server maps the category to popup/pages and the TEST server to test/pages; the
		// viewer iframes below use the REAL path.
		sql("INSERT INTO WCM_FOLDER_MAP (FOLDER_MAP_ID, CATEGORY_ID, ENTRY_TEMPLATE_ID, SERVER_ID, TARGET_PATH) VALUES (9161, 9161, 9161, 9161, 'popup/pages'),"
				+ " (9162, 9161, 9161, 9162, 'test/pages')");
		sql("INSERT INTO WCM_CONTENT (CONTENT_ID, CATEGORY_ID, ENTRY_TEMPLATE_ID, NAME, VERSION, STATUS) VALUES (9161, 9161, 9161, 'it sale', '1.1', 'A'),"
				+ " (9162, 9161, 9161, 'it notice', '1.0', 'A'), (9163, 9161, 9161, 'it old', '1.0', 'A')");
		// Content 9161 has an editor page for each of versions 1.0 and 1.1, and its current
		// version 1.1 selects sale.html. Content 9162 also has a FILE attachment, which is not its
		// page.
		sql("INSERT INTO WCM_ATTACH_FILE (ATTACH_FILE_ID, DATA_ID, DATA_TYPE, VERSION, FILE_NAME, FILE_TYPE) VALUES (9161, 9161, 'CONTENT', '1.0', 'sale_old.html', 'HTML_EDITOR'),"
				+ " (9162, 9161, 'CONTENT', '1.1', 'sale.html', 'HTML_EDITOR'), (9163, 9162, 'CONTENT', '1.0', 'notice.html', 'HTML_EDITOR'),"
				+ " (9164, 9162, 'CONTENT', '1.0', 'notice.gif', 'FILE')");
		// Popup 9163 has status D.
		sql("INSERT INTO WCM_POPUP (POPUP_ID, CATEGORY_ID, NAME, IS_MERGE, IS_TODAY_CHECK, STATUS) VALUES (9161, 9161, 'it apart', 'N', 'Y', 'A'),"
				+ " (9162, 9161, 'it merged', 'Y', 'N', 'A'), (9163, 9161, 'it off', 'N', 'N', 'D')");
		sql("INSERT INTO WCM_POPUP_MEMBER (POPUP_MEMBER_ID, POPUP_ID, CONTENT_ID, SEQUENCE, START_DATE, END_DATE, POSITION_LEFT, POSITION_TOP) VALUES"
				+ " (9161, 9161, 9162, 2, '2000-01-01-00-00', '2099-12-31-23-59', '300', '40'), (9162, 9161, 9161, 1, '2000-01-01-00-00', '2099-12-31-23-59', '10', '20'),"
				+ " (9163, 9161, 9163, 3, '2000-01-01-00-00', '2001-01-01-00-00', '0', '0'), (9164, 9162, 9161, 1, '2000-01-01-00-00', '2099-12-31-23-59', '10', '20'),"
				+ " (9165, 9162, 9162, 2, '2000-01-01-00-00', '2099-12-31-23-59', '300', '40'), (9166, 9163, 9161, 1, '2000-01-01-00-00', '2099-12-31-23-59', '0', '0')");
		loginAsSuperAdmin();
	}

	@Test
	public void aPopupShowingNowGivesOneViewerUrlAMemberAndEachOpensItsContentsPage() throws Exception {
		// Ordered by SEQUENCE: member 9162 with sequence 1 for content 9161 comes first, then
		// member 9161 with sequence 2. Member 9163 gives no URL.
		List<String> urls = urls("act=publish&POPUP_ID=9161");
		assertEquals(2, urls.size());
		assertEquals("PopupTypeA.jsp?is_merge=N&is_today_check=Y&popup_id=9161&popup_member_id=9162&content_id=9161&posLeft=10&posTop=20", urls.get(0));
		assertEquals("PopupTypeA.jsp?is_merge=N&is_today_check=Y&popup_id=9161&popup_member_id=9161&content_id=9162&posLeft=300&posTop=40", urls.get(1));
		// the public site's popup library gives the same URLs over its own connections
		assertEquals(urls, urls("act=site&POPUP_ID=9161"));

		// the public site opens them without a log-in
		post("/index.jsp", "act=logout");
		String sale = open(urls.get(0));
		assertTrue(sale, sale.contains("<div class=\"popup\" id=\"popup_9162\" style=\"position:absolute;left:10px;top:20px\"><h3>it sale</h3>"
				+ "<iframe src=\"/popup/pages/sale.html\"></iframe><label><input type=\"checkbox\" name=\"today_9162\">not again today</label></div>"));
		// The notice page resolves to the REAL server's folder, as the sale page does.
		assertTrue(open(urls.get(1)).contains("<h3>it notice</h3><iframe src=\"/popup/pages/notice.html\">"));
	}

	@Test
	public void aMergingPopupGivesOneViewerUrlWithAllItsMembers() throws Exception {
		List<String> urls = urls("act=publish&POPUP_ID=9162");
		assertEquals(1, urls.size());
		// Each member contributes its id, content, left, top and sequence separated by "|", in
		// sequence order, after popup_member_id=.
		assertEquals("PopupTypeB.jsp?is_merge=Y&is_today_check=N&popup_id=9162&popup_member_id=pop_mamber_id=9164|content_id=9161|posLeft=10|posTop=20|sequence=1|"
				+ "pop_mamber_id=9165|content_id=9162|posLeft=300|posTop=40|sequence=2|", urls.get(0));
		assertEquals(urls, urls("act=site&POPUP_ID=9162"));
		String both = open(urls.get(0));
		assertTrue(both, both.contains("<div class=\"popup\" id=\"popup_9164\" style=\"position:absolute;left:10px;top:20px\"><h3>it sale</h3>"
				+ "<iframe src=\"/popup/pages/sale.html\"></iframe></div><div class=\"popup\" id=\"popup_9165\""));

		// an inactive popup or an unknown one shows nothing; the page of a member content on the REAL server
		assertEquals(0, urls("act=publish&POPUP_ID=9163").size());
		assertEquals(0, urls("act=site&POPUP_ID=9199").size());
		// act=file gives the editor page of the content's current version under the REAL server's
		// path, along with its name.
		String file = post("/cms/popup/PopupPublish.jsp", "act=file&CONTENT_ID=9162");
		assertTrue(file, file.contains("<p id=\"file\">popup/pages/notice.html</p><p id=\"title\">it notice</p>"));
	}
}
