/*
 * Builds every row the menu page needs under id 9141: an author, a site, an entry template, a
 * category, a two-part XSL presentation, a REAL server and a folder map. It then posts the menu
 * form as that author and checks the generated HTML page, its copied image and the registered
 * content. An update of the same content must write a new version. A page named after an existing
 * folder in the temp root must fail to write, and then nothing may be registered.
 */
package elletia.web.controller.menu;

import static elletia.ItSupport.login;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.junit.Test;

/**
 * A two-level menu page through /cms/menu/MenuGenerator.jsp: the menu form is turned into XML, transformed with the
 * XSL of presentation 9141 and registered as a content of category 9141 by author 9141.
 */
public class MenuGeneratorIT {
	/**
	 * First half of the stylesheet, stored as attribute '1': one li per PAGE/LIST/CATEGORY with
	 * its URL, ON_IMAGE, SEQ and NAME, opening a nested list only when CHILD_CHECK is 'Y'. It is
	 * not well-formed without XSL_END.
	 */
	static final String XSL = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"><xsl:output method=\"html\"/>"
			+ "<xsl:template match=\"/\"><ul><xsl:for-each select=\"PAGE/LIST/CATEGORY\"><li><a href=\"{URL}\"><img src=\"{ON_IMAGE}\"/>"
			+ "<xsl:value-of select=\"SEQ\"/>.<xsl:value-of select=\"NAME\"/></a><xsl:if test=\"CHILD_CHECK='Y'\"><ul>";
	/**
	 * Second half, attribute '2': children print as PARENT_ID-SEQ.NAME, then it closes the
	 * elements left open by XSL, so the two halves are only valid joined in this order.
	 */
	static final String XSL_END = "<xsl:for-each select=\"CHILD_CATEGORY\"><li><a href=\"{URL}\"><xsl:value-of select=\"PARENT_ID\"/>-<xsl:value-of select=\"SEQ\"/>."
			+ "<xsl:value-of select=\"NAME\"/></a></li></xsl:for-each></ul></xsl:if></li></xsl:for-each></ul></xsl:template></xsl:stylesheet>";

	static String generate(String form) throws Exception {
		String page = post("/cms/menu/MenuGenerator.jsp", form);
		// Same cut as elsewhere: the result paragraph must hold the first "</p>" on the page.
		return page.substring(page.indexOf("<p id=\"result\">") + 15, page.indexOf("</p>"));
	}

	static String field(String name, String value) throws Exception {
		// Encodes both name and value so that slashes and spaces in values survive the form body;
		// the leading '&' lets calls be chained after the act field.
		return "&" + URLEncoder.encode(name, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");
	}

	@Test
	public void buildsATwoLevelMenuPageAndRegistersItAsContent() throws Exception {
		// Child tables are emptied through this subquery before WCM_CONTENT itself, since the
		// subquery finds their rows through the content rows.
		String ofCategory = " IN (SELECT CONTENT_ID FROM WCM_CONTENT WHERE CATEGORY_ID = 9141)";
		sql("DELETE FROM WCM_VERSION WHERE DATA_TYPE = 'CONTENT' AND DATA_ID" + ofCategory);
		sql("DELETE FROM WCM_ATTACH_FILE WHERE DATA_TYPE = 'CONTENT' AND DATA_ID" + ofCategory);
		sql("DELETE FROM WCM_CONTENT_EXTENSION WHERE CONTENT_ID" + ofCategory);
		sql("DELETE FROM WCM_ACCESS_CONTROL WHERE DATA_TYPE = 'CONTENT' AND DATA_ID" + ofCategory);
		sql("DELETE FROM WCM_LOCK WHERE DATA_TYPE = 'CONTENT' AND DATA_ID" + ofCategory);
		sql("DELETE FROM WCM_CONTENT WHERE CATEGORY_ID = 9141");
		if (new File("work/content/9141").exists()) {
			// Reverse path order deletes files before the folders holding them, because
			// File.delete does not remove a folder that still has entries.
			Files.walk(new File("work/content/9141").toPath()).sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
		}
		sql("DELETE FROM WCM_CATEGORY WHERE CATEGORY_ID = 9141");
		sql("DELETE FROM WCM_USER WHERE USER_ID = 9141");
		sql("DELETE FROM WCM_SITE WHERE SITE_ID = 9141");
		sql("DELETE FROM WCM_ENTRY_TEMPLATE WHERE ENTRY_TEMPLATE_ID = 9141");
		sql("DELETE FROM WCM_PRESENTATION_TEMPLATE_DATA WHERE PRESENTATION_TEMPLATE_ID = 9141");
		sql("DELETE FROM WCM_SERVER WHERE SERVER_ID = 9141");
		sql("DELETE FROM WCM_FOLDER_MAP WHERE FOLDER_MAP_ID = 9141");
		sql("INSERT INTO WCM_USER (USER_ID, LOGIN_ID, PASSWORD, NAME, USER_TYPE, STATUS) VALUES (9141, 'it_menu_g', TO_BASE64('pw'), 'IT menu maker', 'AUTHOR', 'A')");
		sql("INSERT INTO WCM_SITE (SITE_ID, NAME, STATUS) VALUES (9141, 'it menu site', 'A')");
		sql("INSERT INTO WCM_ENTRY_TEMPLATE (ENTRY_TEMPLATE_ID, NAME) VALUES (9141, 'it menu entry')");
		sql("INSERT INTO WCM_CATEGORY (CATEGORY_ID, PARENT_ID, SITE_ID, STORAGE_ID, NAME, FULL_PATH, FOLDER_TYPE, STATUS, FILE_COUNT, TOTAL_SIZE)"
				+ " VALUES (9141, 0, 9141, (SELECT MIN(STORAGE_ID) FROM WCM_STORAGE WHERE STORAGE_TYPE = 'SYSTEM'), 'it menus', '/itmenus', 'L', 'A', 0, 0)");
		sql("INSERT INTO WCM_PRESENTATION_TEMPLATE_DATA (PRESENTATION_TEMPLATE_ID, ATTRIBUTE, VALUE) VALUES (9141, '1', ?), (9141, '2', ?)", XSL, XSL_END);
		sql("INSERT INTO WCM_SERVER (SERVER_ID, SITE_ID, SERVER_NAME, SERVER_GROUP, STATUS) VALUES (9141, 9141, 'it real', 'REAL', 'A')");
		// Maps this category and template on server 9141 to img/menu, which is why the expected
		// image src is /img/menu/it_news_on.gif.
		sql("INSERT INTO WCM_FOLDER_MAP (FOLDER_MAP_ID, CATEGORY_ID, ENTRY_TEMPLATE_ID, SERVER_ID, TARGET_PATH) VALUES (9141, 9141, 9141, 9141, 'img/menu')");
		// the menu images the form uploaded wait in the menu temp root
		File temp = new File("work/menu_temp");
		temp.mkdirs();
		// The uploaded menu image is simulated by a small file with the form's file name in the
		// temp root.
		Files.write(new File(temp, "it_news_on.gif").toPath(), "GIF89a".getBytes("UTF-8"));

		login("it_menu_g", "pw");
		// ME_PARENT_CNT 2 gives two top items; ME_CHILD_CNT-1 gives item 1 two children. The
		// suffix i_0 is top item i and i_j its child j. USE_YN N hides an entry, so item 2 and
		// child 1_2 are left out.
		String form = "act=insert&CATEGORY_ID=9141&ENTRY_TEMPLATE_ID=9141&NAME=it+menu&DESCRIPTION=site+menu&FILE_NAME=it_menu.html"
				+ field("BP_MENU_PAGE_FILE_", "it_menu.html") + field("ME_PRESENTATION_TEMPLATE_ID", "9141") + field("ME_PARENT_CNT", "2")
				+ field("ME_CHILD_CNT-1", "2") + field("ME_MENU_CATE_NAME-1_0", "News") + field("ME_MENU_URL-1_0", "/news/")
				+ field("ME_MENU_USE_YN-1_0", "Y") + field("BP_MENU_ON_IMAGE-1_0_FILE_", "it_news_on.gif")
				+ field("ME_MENU_CATE_NAME-1_1", "Daily") + field("ME_MENU_URL-1_1", "/news/daily/") + field("ME_MENU_USE_YN-1_1", "Y")
				+ field("ME_MENU_CATE_NAME-1_2", "Old") + field("ME_MENU_URL-1_2", "/news/old/") + field("ME_MENU_USE_YN-1_2", "N")
				+ field("ME_MENU_CATE_NAME-2_0", "Hidden") + field("ME_MENU_URL-2_0", "/hidden/") + field("ME_MENU_USE_YN-2_0", "N");
		assertEquals("OK", generate(form));

		String contentID = value("SELECT MAX(CONTENT_ID) FROM WCM_CONTENT WHERE CATEGORY_ID = 9141 AND NAME = 'it menu'");
		File page = new File("work/content/9141/" + contentID + "/1.0/it_menu.html");
		assertTrue(page.getPath(), page.exists());
		// Whitespace between tags is removed so the expected markup can be matched as one string.
		String html = new String(Files.readAllBytes(page.toPath()), "UTF-8").replaceAll(">\\s+<", "><");
		// Only the visible top item appears, numbered 1, with its single visible child numbered
		// 1-1 from PARENT_ID and SEQ.
		assertTrue(html, html.contains("<ul><li><a href=\"/news/\"><img src=\"/img/menu/it_news_on.gif\">1.News</a><ul><li><a href=\"/news/daily/\">1-1.Daily</a></li></ul></li></ul>"));
		assertFalse(html.contains("Old") || html.contains("Hidden"));
		assertTrue(new File("work/content/9141/" + contentID + "/1.0/it_news_on.gif").exists());
		// The generated page does not stay behind in the temp root after registration.
		assertFalse(new File(temp, "it_menu.html").exists());

		// the menu changed: the page is made again and the content gets a new version
		assertEquals("OK", generate(form.replace("act=insert", "act=update&CONTENT_ID=" + contentID).replace("Daily", "Today")));
		String version = value("SELECT VERSION FROM WCM_CONTENT WHERE CONTENT_ID = ?", contentID);
		assertTrue(version, !"1.0".equals(version));
		String changed = new String(Files.readAllBytes(new File("work/content/9141/" + contentID + "/" + version + "/it_menu.html").toPath()), "UTF-8");
		assertTrue(changed, changed.contains("1-1.Today") && !changed.contains("Daily"));

		// a page that cannot be written (a folder in the temp root has its name) is reported and not registered
		new File(temp, "it_dir.html").mkdirs();
		assertFalse("OK".equals(generate(form.replace("it_menu.html", "it_dir.html"))));
		// The failed generation leaves no content row with that file name.
		assertEquals("0", value("SELECT COUNT(*) FROM WCM_CONTENT WHERE CATEGORY_ID = 9141 AND FILE_NAME = 'it_dir.html'"));
	}
}
