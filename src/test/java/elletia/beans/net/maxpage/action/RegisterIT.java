/*
 * Registers a new page through 305001 and checks every row and file the server writes for it.
 * editorData and the helpers META, folder and mpd are shared with CheckOutIT and CheckInIT, which
 * build their pages on the same site, category and template. The exchange runs in order: a request
 * with a category, then metadata XML formatted with a page name, then the server's reply with the
 * new CONTENT_ID, then html, descriptor and image through DesktopClient.sendBody. The test then
 * checks the content, extension, version, attachment, page-set, category-entry and folder-map
 * rows, the repository folder and the deploy queue.
 */
package elletia.beans.net.maxpage.action;

import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static elletia.beans.net.DesktopClient.file;
import static elletia.beans.net.DesktopClient.map;
import static elletia.beans.net.DesktopClient.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

import elletia.beans.net.DesktopClient;
import elletia.fw.net.CHiSocket;
import elletia.fw.net.CStringMap;

/** Registering a new page from the page editor (305001 without CONTENT_ID): metadata, html, page descriptor and an embedded image. */
public class RegisterIT {
	/**
	 * Metadata XML with a %s slot for the page name. The MP entry NAME becomes the content's NAME
	 * column, and the ME entry color is stored in WCM_CONTENT_EXTENSION as ME_color. The selected
	 * value g is stored there, and its label Green is stored under ME_color_OUTER_DATA.
	 */
	static final String META = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<entryTemplate id=\"9351\" name=\"IT Page\">"
			+ "<entryGroup name=\"basic\" type=\"MP\"><entry name=\"NAME\" inputType=\"TextField\"><values><value><![CDATA[%s]]></value></values></entry></entryGroup>"
			+ "<entryGroup name=\"extra\" type=\"ME\"><entry name=\"color\" inputType=\"ComboBox\"><values>"
			+ "<value val=\"r\" selected=\"false\"><![CDATA[Red]]></value><value val=\"g\" selected=\"true\"><![CDATA[Green]]></value></values></entry></entryGroup>"
			+ "</entryTemplate>";

	/** Test data of the page-editor jobs that write contents: a user, a site with a TEST server, a category and a page template. */
	static void editorData() throws Exception {
		sql("DELETE FROM WCM_USER WHERE USER_ID=9351");
		sql("DELETE FROM WCM_SITE WHERE SITE_ID=9351");
		sql("DELETE FROM WCM_SERVER WHERE SERVER_ID=9351");
		sql("DELETE FROM WCM_CATEGORY WHERE CATEGORY_ID=9351");
		sql("DELETE FROM WCM_ENTRY_TEMPLATE WHERE ENTRY_TEMPLATE_ID=9351");
		sql("DELETE FROM WCM_ENTRY_PROPERTIES WHERE ENTRY_TEMPLATE_ID=9351");
		sql("DELETE FROM WCM_CATEGORY_ENTRY WHERE CATEGORY_ID=9351");
		sql("DELETE FROM WCM_FOLDER_MAP WHERE CATEGORY_ID=9351");
		// Dependent rows are deleted through subqueries on category 9351 before WCM_CONTENT
		// itself. Once the content rows are gone, those subqueries would no longer find the
		// content ids.
		for (String table : new String[] { "WCM_VERSION", "WCM_ATTACH_FILE", "WCM_LOCK" })
			sql("DELETE FROM " + table + " WHERE DATA_ID IN (SELECT CONTENT_ID FROM WCM_CONTENT WHERE CATEGORY_ID=9351)");
		sql("DELETE FROM WCM_CONTENT_EXTENSION WHERE CONTENT_ID IN (SELECT CONTENT_ID FROM WCM_CONTENT WHERE CATEGORY_ID=9351)");
		sql("DELETE FROM WCM_PAGE_SET WHERE PAGE_SET_ID IN (SELECT CONTENT_ID FROM WCM_CONTENT WHERE CATEGORY_ID=9351)");
		sql("DELETE FROM WCM_CONTENT WHERE CATEGORY_ID=9351");
		sql("INSERT INTO WCM_USER (USER_ID, LOGIN_ID, NAME, USER_TYPE, STATUS) VALUES (9351, 'it_editor', 'Editor', 'AUTHOR', 'A')");
		sql("INSERT INTO WCM_SITE (SITE_ID, NAME, STATUS) VALUES (9351, 'IT Editor Site', 'A')");
		sql("INSERT INTO WCM_SERVER (SERVER_ID, SITE_ID, SERVER_NAME, SERVER_GROUP, SERVER_TYPE, IP, PORT, STATUS) VALUES (9351, 9351, 'it-test', 'TEST', 'WEB', '10.0.0.1', '8081', 'A')");
		sql("INSERT INTO WCM_CATEGORY (CATEGORY_ID, PARENT_ID, SITE_ID, NAME, FULL_PATH, FOLDER_TYPE, STATUS) VALUES (9351, 0, 9351, 'Editor pages', 'it/pages', 'P', 'A')");
		sql("INSERT INTO WCM_ENTRY_TEMPLATE (ENTRY_TEMPLATE_ID, NAME, ENTRY_TEMPLATE_TYPE) VALUES (9351, 'IT Page', 'MAXPAGE')");
	}

	/** The repository folder of a content version: category, content, version (REPOSITORY_PATH_FORMAT). */
	static File folder(String contentID, String version) throws Exception {
		// value runs the query with contentID as its parameter. For example, page 9361 in category
		// 9351 at version 1.0 gives work/content/9351/9361/1.0.
		String category = value("SELECT CATEGORY_ID FROM WCM_CONTENT WHERE CONTENT_ID=?", contentID);
		return new File("work/content/" + category + "/" + contentID + "/" + version);
	}

	/**
	 * Builds a page descriptor whose only embed is the static IMG logo.gif at version 1.0, with
	 * content type general. Both the document id and the embed id are set to pageSetID.
	 */
	static String mpd(String pageSetID) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<mxpdoc id=\"" + pageSetID + "\"><contents>"
				+ "<content type=\"IMG\" id=\"" + pageSetID + "\" entry=\"9351\" embeded=\"static\" embedType=\"IMG\" contentType=\"general\" version=\"1.0\" file=\"logo.gif\" attachedID=\"0\" presentationID=\"\"/>"
				+ "</contents></mxpdoc>";
	}

	@Before
	public void data() throws Exception {
		editorData();
	}

	@Test
	public void editorRegistersAPageWithAnEmbeddedImage() throws Exception {
		File dir = Files.createTempDirectory("page").toFile();
		int mark = DesktopClient.deployMark();
		CHiSocket socket = request(305001, 0, map("USER_ID", "9351", "CATEGORY_ID", "9351"));
		assertEquals("", DesktopClient.buffer(socket));
		// A registration gets sub-command 2 first, while a check-in gets 1.
		assertEquals(2, socket.getProperty().m_nSubCommand);
		socket.sendAsBuffer(new StringBuffer(String.format(META, "Welcome page")));
		CStringMap reply = new CStringMap();
		socket.recieve(reply);
		// The new page's id comes back as CONTENT_ID after the metadata. It is written into the
		// descriptor before the descriptor is sent.
		String id = reply.get("CONTENT_ID");
		assertEquals(4, socket.getProperty().m_nSubCommand);
		String preview = DesktopClient.sendBody(socket, file(dir, "page.html", "<html><img src=\"logo.gif\"></html>"),
				file(dir, "page.html.mpd", mpd(id)), file(dir, "logo.gif", "GIF89a-9351"));
		// The preview URL starts with the TEST server's address and ends with the page's file
		// name.
		assertTrue(preview, preview.startsWith("http://10.0.0.1:8081/") && preview.endsWith("page.html"));
		assertEquals(-1, socket.socket().getInputStream().read());

		assertEquals("Welcome page|9351|9351|1.0|WIP|MAXPAGE|A", value("SELECT CONCAT_WS('|', NAME, CATEGORY_ID, ENTRY_TEMPLATE_ID, VERSION, CONTENT_STATE, CONTENT_TYPE, STATUS) FROM WCM_CONTENT WHERE CONTENT_ID=?", id));
		assertEquals("g", value("SELECT VALUE FROM WCM_CONTENT_EXTENSION WHERE CONTENT_ID=? AND ATTRIBUTE='ME_color'", id));
		assertEquals("Green", value("SELECT VALUE FROM WCM_CONTENT_EXTENSION WHERE CONTENT_ID=? AND ATTRIBUTE='ME_color_OUTER_DATA'", id));
		assertEquals("1.0 WIP 9351", value("SELECT CONCAT_WS(' ', VERSION, CONTENT_STATE, UPDATE_USER_ID) FROM WCM_VERSION WHERE DATA_TYPE='CONTENT' AND DATA_ID=?", id));
		// Both body files are recorded as attachments at version 1.0, the html typed MAXPAGE and
		// the image typed FILE.
		assertEquals("logo.gif:FILE:1.0,page.html:MAXPAGE:1.0", value("SELECT GROUP_CONCAT(CONCAT_WS(':', FILE_NAME, FILE_TYPE, VERSION) ORDER BY FILE_NAME) FROM WCM_ATTACH_FILE WHERE DATA_TYPE='CONTENT' AND DATA_ID=?", id));
		// The static image embed from the descriptor becomes a page-set row with link type
		// STATIC_IMG.
		assertEquals(id + " CONTENT 1.0 STATIC_IMG logo.gif", value("SELECT CONCAT_WS(' ', PAGE_CONTENT_ID, PAGE_CONTENT_TYPE, MEMBER_VERSION, LINK_TYPE, MEMBER_FILE_NAME) FROM WCM_PAGE_SET WHERE PAGE_SET_ID=?", id));
		File folder = folder(id, "1.0");
		assertEquals("GIF89a-9351", new String(Files.readAllBytes(new File(folder, "logo.gif").toPath()), "UTF-8"));
		assertTrue(new File(folder, "page.html").exists() && new File(folder, "page.html.mpd").exists());
		assertTrue(new String(Files.readAllBytes(new File(folder, "1.0.xml").toPath()), "UTF-8").contains("Welcome page"));
		// Registration also links the category to the entry template. It creates the folder map
		// for server 9351 and path it/pages, which editorData deleted beforehand.
		assertEquals("1", value("SELECT COUNT(*) FROM WCM_CATEGORY_ENTRY WHERE CATEGORY_ID=9351 AND ENTRY_TEMPLATE_ID=9351"));
		assertTrue(DesktopClient.deployLine(mark, id).contains("\tcmd=1\tparam=ParamDeployContent\tuser=9351\tgroup=TEST"));
		assertEquals("9351 it/pages", value("SELECT CONCAT_WS(' ', SERVER_ID, TARGET_PATH) FROM WCM_FOLDER_MAP WHERE CATEGORY_ID=9351 AND ENTRY_TEMPLATE_ID=9351"));
	}

	@Test
	public void aPageNeedsACategory() throws Exception {
		// With CONTENT_ID 0 and no CATEGORY_ID, the server closes the socket without a reply and
		// creates no content. HAVING turns a zero count into no row at all, so value returns null.
		CHiSocket socket = request(305001, 0, map("USER_ID", "9351", "CONTENT_ID", "0"));
		assertEquals(-1, socket.socket().getInputStream().read());
		assertEquals(null, value("SELECT COUNT(*) FROM WCM_CONTENT WHERE CATEGORY_ID=9351 HAVING COUNT(*) > 0"));
	}
}
