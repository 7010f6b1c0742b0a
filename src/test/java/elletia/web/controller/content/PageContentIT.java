/*
 * Exercises PageContent.jsp and EditPageContent.jsp against a layout file in work/temp whose divs
 * of type mxplayer are the portlet slots. Contents registered through CheckClient are placed into
 * slots as static or dynamic includes, which rewrites the layout file; saving the page then
 * records one member row per slot, and the listing actions count those rows. The server and folder
 * map rows give dynamic includes and target paths their host, port and folder.
 */
package elletia.web.controller.content;

import static elletia.ItSupport.login;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

/** A portlet page edited through /cms/content/PageContent.jsp and its portlets' /cms/content/EditPageContent.jsp (PageContentController). */
public class PageContentIT {
	static final String PAGE = "/cms/content/PageContent.jsp", PORTLET = "/cms/content/EditPageContent.jsp";
	static final int PAGE_ID = 9735;
	/**
	 * Two empty slots, top and side, are written to this file before each test, and the tests read
	 * the same file back to see what the portlet page saved into it.
	 */
	File layout = new File("work/temp/it9735/page.html");

	@Before
	public void rows() throws Exception {
		CheckClient.baseRows();
		CheckClient.category(9735, 9701);
		sql("DELETE FROM WCM_PAGE_SET WHERE PAGE_SET_ID=?", PAGE_ID);
		sql("DELETE FROM WCM_SERVER WHERE SERVER_ID=9735");
		sql("INSERT INTO WCM_SERVER (SERVER_ID, SITE_ID, SERVER_NAME, SERVER_GROUP, IP, PORT, STATUS) VALUES (9735, 9701, 'it page test', 'TEST', '127.0.0.1', '9735', 'A')");
		sql("DELETE FROM WCM_FOLDER_MAP WHERE FOLDER_MAP_ID=9735");
		sql("INSERT INTO WCM_FOLDER_MAP (FOLDER_MAP_ID, CATEGORY_ID, ENTRY_TEMPLATE_ID, SERVER_ID, TARGET_PATH) VALUES (9735, 9735, 9701, 9735, 'parts')");
		layout.getParentFile().mkdirs();
		Files.write(layout.toPath(), ("<html><body><div type=\"mxplayer\" layerid=\"top\" layertitle=\"Top\"></div>"
				+ "<div type=\"mxplayer\" layerid=\"side\" layertitle=\"Side\"></div></body></html>").getBytes("UTF-8"));
		login("it_content", "secret");
	}

	static String portlet(String form) throws Exception {
		String page = post(PORTLET, form);
		// Keeps only the HTML between the included div and the last closing div; 19 is the length
		// of the opening tag <div id="included">.
		return page.substring(page.indexOf("<div id=\"included\">") + 19, page.lastIndexOf("</div>"));
	}

	@Test
	public void portletsAreFilledSavedAndListed() throws Exception {
		String part = CheckClient.register(9735, "it part", "part.html", "<b>part</b>");
		String path = URLEncoder.encode(layout.getPath(), "UTF-8");
		String edit = post(PAGE, "act=edit&CATEGORY_ID=9735&FILE=" + path);
		// The edit page is expected to offer the next content id, one above the current maximum,
		// to a new portlet, so opening it must not have inserted a content row.
		String next = value("SELECT MAX(CONTENT_ID) + 1 FROM WCM_CONTENT");
		assertTrue(edit, edit.contains("<iframe id='portlet1' src='EditPageContent.jsp?is_new=Y&amp;CONTENT_TYPE=null&amp;portlet_id=top&amp;category_id=9735&amp;page_member_id=1&amp;page_content_id=" + next)
				&& edit.contains("<iframe id='portlet2' src='EditPageContent.jsp?is_new=Y") && edit.contains("&amp;layer_name=Side'"));

		String common = "&content_id=" + part + "&temp_path=" + path + "&file_name=part.html&CONTENT_TYPE=XML&content_version=1.0";
		// A static include puts the content file's body into the slot.
		assertEquals("<b>part</b>", portlet("ACT=ADD&page_member_id=1&include_type=STATIC_include" + common));
		assertEquals("<iframe src='http://127.0.0.1:9735/parts/part.html' id='content_" + part + "' oncontextmenu='return false' frameborder='0' marginwidth='0'",
				portlet("ACT=ADD&page_member_id=2&include_type=DYNAMIC_include" + common).split(" style=")[0]);
		String saved = new String(Files.readAllBytes(layout.toPath()), "UTF-8");
		assertTrue(saved, saved.contains("contentid=\"" + part + "\"") && saved.contains("<b>part</b>") && saved.contains("memberid=\"2\""));

		// Saving turns the slots written into the layout into member rows, one per member id, both
		// referring to the same content.
		String members = post(PAGE, "act=save&PAGE_ID=" + PAGE_ID + "&FILE=" + path);
		assertTrue(members, members.contains("<td>9735</td><td>1</td><td>" + part + "</td><td>XML</td><td>STATIC_include</td><td>1.0</td><td>part.html</td><td>it part</td>")
				&& members.contains("<td>2</td><td>" + part + "</td><td>XML</td><td>DYNAMIC_include</td>"));
		assertTrue(post(PAGE, "act=pages&CONTENT_ID=" + part).contains("data-size=\"2\""));
		assertTrue(post(PAGE, "act=dynamic&PAGE_ID=" + PAGE_ID).contains("data-size=\"1\""));
		assertTrue(post(PAGE, "act=general&PAGE_ID=" + PAGE_ID).contains("data-size=\"2\""));
		// Marking the content deleted makes the data listing flag it rather than drop it, so both
		// rows stay.
		sql("UPDATE WCM_CONTENT SET STATUS='D' WHERE CONTENT_ID=?", part);
		String data = post(PAGE, "act=data&PAGE_ID=" + PAGE_ID);
		assertTrue(data, data.contains("data-size=\"2\"") && data.contains("<td>DELETED</td>"));

		// emptying a portlet
		assertEquals("", portlet("ACT=DEL&page_member_id=1&include_type=STATIC_include" + common));
		saved = new String(Files.readAllBytes(layout.toPath()), "UTF-8");
		// Deleting from slot 1 removes the body and leaves an empty contentid attribute.
		assertTrue(saved, !saved.contains("<b>part</b>") && saved.contains("contentid=\"\""));

		// a page whose file name is in capitals is included too
		String upper = CheckClient.register(9735, "it part upper", "PART.HTML", "<b>upper</b>");
		assertEquals("<b>upper</b>", portlet("ACT=ADD&page_member_id=1&include_type=STATIC_include&content_id=" + upper + "&temp_path=" + path
				+ "&file_name=PART.HTML&CONTENT_TYPE=XML&content_version=1.0"));
	}

	@Test
	public void pathsUpdatesAndLinkTypes() throws Exception {
		String part = CheckClient.register(9735, "it part 2", "part.html", "<b>part</b>");
		assertTrue(post(PAGE, "act=targetpath&SERVER_GROUP=TEST&CONTENT_ID=" + part).contains("<p id=\"path\">/parts/</p>"));
		String page = "<div type=\"mxplayer\" contentid=\"" + part + "\"><b>old</b></div><div type=\"mxplayer\" contentid=\"1\">keep</div>";
		// The update action replaces the body only inside the slot whose contentid matches and
		// sets its content type; the other slot's text must survive.
		String updated = post(PAGE, "act=update&CONTENT_TYPE=HTML&INCLUDE=" + URLEncoder.encode("<i>new</i>", "UTF-8") + "&CONTENT_ID=" + part + "&PAGE=" + URLEncoder.encode(page, "UTF-8"));
		assertTrue(updated, updated.contains("&lt;i&gt;new&lt;/i&gt;&lt;/div&gt;") && updated.contains("contenttype=\"HTML\"") && updated.contains("keep") && !updated.contains("old"));
		assertTrue(post(PAGE, "act=linktype&LINK_TYPE=dynamic_link").contains("<p id=\"linktype\">동적</p>"));
	}

	@Test
	public void aSaveThatFailsIsNotShownAsSaved() throws Exception {
		Files.write(layout.toPath(), "<div type=\"mxplayer\" layerid=\"top\" memberid=\"1\" contentid=\"1\" contenttype=\"XML\"></div>".getBytes("UTF-8"));
		try {
			// The test passes only if post throws IOException; if a page comes back instead, fail
			// reports that page as the message.
			fail(post(PAGE, "act=save&PAGE_ID=" + PAGE_ID + "&FILE=" + URLEncoder.encode(layout.getPath(), "UTF-8")));
		} catch (IOException e) {
		}
	}
}
