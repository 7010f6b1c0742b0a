/*
 * Tests the entry-form HTML editor page in its two kinds, DASAN (used when EDITOR is not given)
 * and DHTML. act=html renders the editor, act=save turns a posted value into a saved body, and
 * act=url gives a category's target path. The picture and movie pickers list a category's
 * attachments. Each test logs in as super admin first, and results are read from the page text
 * with regular expressions and from the files the save writes under work/temp.
 */
package elletia.web.controller.editor;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;

/** The HTML editor of the entry forms from /cms/editor/Editor.jsp, and the pages and script its HTML names. */
public class EditorIT {
	static final String PAGE = "/cms/editor/Editor.jsp";
	/**
	 * The same base64 text is the picture part of the MIME value in the save test, so the saved
	 * picture can be compared byte for byte.
	 */
	static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgo=");

	@Before
	public void login() throws Exception {
		loginAsSuperAdmin();
	}

	/**
	 * URL-encodes a value for a form body, so that line breaks, quotes and control characters
	 * reach the page intact.
	 */
	static String enc(String value) throws Exception {
		return URLEncoder.encode(value, "UTF-8");
	}

	@Test
	public void dasanEditorHtmlNamesPagesThatAnswer() throws Exception {
		// The script call gets the name with _OBJECT_ appended, the height before the width, and
		// the host URL before the base URL.
		String html = post(PAGE, "act=html&NAME=ME_BODY_HTML_&WIDTH=600&HEIGHT=200&BASE_URL=http://test:9600&HOST_URL=http://cms:8080&VALUE=x");
		assertTrue(html, html.contains("[ EDITOR : DASAN VERSION : 3.0 ]")
				&& html.contains("appendEditor('ME_BODY_HTML__OBJECT__',200,600,'http://cms:8080','http://test:9600',document.all.ME_BODY_HTML__OBJECT___holder,'base')"));
		for (String page : new String[] { "/cms/ActiveX/js/HTMLEditor.js", "/cms/editor/dasan/SelectImageContentHome.jsp", "/cms/OCW/dasan/SelectAviContentHome.jsp" }) {
			assertTrue(page, html.contains(page));
		}
		// The served script must define appendEditor with the same parameter order that the
		// generated call uses.
		assertTrue(post("/cms/ActiveX/js/HTMLEditor.js", "").contains("function appendEditor(name, height, width, hostURL, baseURL, holder, contextName)"));
	}

	@Test
	public void dasanSaveDecodesTheMimeValueTidiesTheBodyAndListsItsPictures() throws Exception {
		// A multipart/related value: the HTML part points at cid:pic1, and the PNG part carries
		// that Content-ID.
		String mime = "MIME-Version: 1.0\r\nContent-Type: multipart/related; boundary=\"XX\"\r\n\r\n--XX\r\nContent-Type: text/html; charset=\"utf-8\"\r\n\r\n"
				+ "<html><head><title>t</title></head><body><p>Hi <img src=\"cid:pic1\"> there<br></p><link rel=\"stylesheet\" href=\"http://cdn/x.css\"></body></html>\r\n"
				+ "--XX\r\nContent-Type: image/png\r\nContent-ID: <pic1>\r\nContent-Transfer-Encoding: base64\r\n\r\niVBORw0KGgo=\r\n--XX--\r\n";
		String saved = post(PAGE, "act=save&KEY=ME_BODY_HTML_&INDEX=3&CONTENT_ID=9921&CATEGORY_ID=9921&BP_DATA=" + enc("BP_1_FILE_\u001bC:/a.txt\u001c") + "&VALUE=" + enc(mime));
		// The body is written to a numbered folder under work/temp; group 1 captures that folder.
		Matcher me = Pattern.compile("<p id=\"me\">ME_BODY_HTML_\u001b(work/temp/[-0-9]+)/ME_BODY_HTML_.html\u001c</p>").matcher(saved);
		assertTrue(saved, me.find());
		String folder = me.group(1);
		// the pictures follow the BP_DATA it was given, numbered from INDEX, marked _NEW_ for a content that has an id
		Matcher bp = Pattern.compile("<p id=\"bp\">BP_1_FILE_\u001bC:/a.txt\u001cBP_3_ME_BODY_HTML__IMG_FILE__NEW_\u001b" + folder + "/([0-9_]+\\.png)\u001c</p>").matcher(saved);
		assertTrue(saved, bp.find());
		assertArrayEquals(PNG, Files.readAllBytes(new File(folder, bp.group(1)).toPath()));
		String html = new String(Files.readAllBytes(new File(folder, "ME_BODY_HTML_.html").toPath()), "UTF-8");
		// Only the body's inner content is kept, without the link. Void tags are closed
		// XHTML-style, and the cid reference becomes the saved picture's name. Line breaks and the
		// spaces around them are removed before comparing.
		assertEquals("<p>Hi <img src=\"" + bp.group(1) + "\" /> there<br /></p>", html.replaceAll("\\s*\n\\s*", ""));
	}

	@Test
	public void dhtmlEditorIsATextareaAndSavesTheValueAsItIs() throws Exception {
		String html = post(PAGE, "act=html&EDITOR=DHTML&NAME=ME_BODY_HTML_&WIDTH=600&HEIGHT=200&VALUE=" + enc("<p>\"x\"</p>"));
		// The DHTML editor sizes the textarea from WIDTH and HEIGHT and HTML-escapes the value
		// inside it.
		assertTrue(html, html.contains("<textarea name=\"ME_BODY_HTML_\" style=\"WIDTH: 600px; HEIGHT: 200px\">&lt;p&gt;&quot;x&quot;&lt;/p&gt;</textarea>"));
		String saved = post(PAGE, "act=save&EDITOR=DHTML&KEY=ME_BODY_HTML_&BP_DATA=BP&VALUE=" + enc("  <p>plain</p>\n"));
		// The DHTML save returns BP_DATA unchanged and the value trimmed and escaped in a pre,
		// with no tidying.
		assertTrue(saved, saved.contains("<p id=\"bp\">BP</p><pre id=\"html\">&lt;p&gt;plain&lt;/p&gt;</pre>"));
	}

	@Test
	public void pickersListTheCategorysPicturesAndMoviesWithTheirTestServerUrls() throws Exception {
		sql("DELETE FROM WCM_ATTACH_FILE WHERE ATTACH_FILE_ID BETWEEN 99921 AND 99924");
		sql("DELETE FROM WCM_CONTENT WHERE CONTENT_ID IN (9921, 9922)");
		sql("DELETE FROM WCM_CATEGORY WHERE CATEGORY_ID=9921");
		sql("INSERT INTO WCM_CATEGORY (CATEGORY_ID, PARENT_ID, SITE_ID, NAME, FULL_PATH, FOLDER_TYPE, STATUS) VALUES (9921, 0, 9921, 'it99 pictures', '/it9921', 'L', 'A')");
		sql("INSERT INTO WCM_CONTENT (CONTENT_ID, CATEGORY_ID, ENTRY_TEMPLATE_ID, NAME, VERSION, STATUS) VALUES (9921, 9921, 9921, 'sea trip', '1.1', 'A'), (9922, 9921, 9921, 'mountain', '1.0', 'A')");
		// Content 9921 is at 1.1, so sea.PNG and sea.avi are of its current version while old.png
		// is of 1.0. hill.jpg belongs to content 9922 at 1.0.
		sql("INSERT INTO WCM_ATTACH_FILE (ATTACH_FILE_ID, DATA_ID, DATA_TYPE, VERSION, FILE_NAME) VALUES (99921, 9921, 'CONTENT', '1.1', 'sea.PNG'),"
				+ " (99922, 9921, 'CONTENT', '1.0', 'old.png'), (99923, 9921, 'CONTENT', '1.1', 'sea.avi'), (99924, 9922, 'CONTENT', '1.0', 'hill.jpg')");
		sql("DELETE FROM WCM_SERVER WHERE SERVER_ID=9921");
		sql("INSERT INTO WCM_SERVER (SERVER_ID, SITE_ID, SERVER_NAME, SERVER_GROUP, IP, PORT, STATUS) VALUES (9921, 9921, 'it test', 'TEST', '127.0.0.1', '9600', 'A')");
		sql("DELETE FROM WCM_FOLDER_MAP WHERE FOLDER_MAP_ID=9921");
		sql("INSERT INTO WCM_FOLDER_MAP (FOLDER_MAP_ID, CATEGORY_ID, ENTRY_TEMPLATE_ID, SERVER_ID, TARGET_PATH) VALUES (9921, 9921, 9921, 9921, '/www/pics')");

		// COUNT 2 counts two pictures. With one per page, page 2 shows sea.PNG under the folder
		// map's target path and not hill.jpg.
		String pictures = post("/cms/editor/dasan/SelectImageContentHome.jsp", "CATEGORY_ID=9921&PERPAGE=1&CURPAGE=2");
		assertTrue(pictures, pictures.contains("COUNT 2") && pictures.contains("choose('/www/pics/sea.PNG')") && !pictures.contains("hill.jpg"));
		String movies = post("/cms/OCW/dasan/SelectAviContentHome.jsp", "CATEGORY_ID=9921&KEYWORD=sea");
		assertTrue(movies, movies.contains("COUNT 1") && movies.contains("choose('/www/pics/sea.avi')"));
		// "mountain" names content 9922, which has no movie, so nothing is found.
		assertTrue(post("/cms/OCW/dasan/SelectAviContentHome.jsp", "CATEGORY_ID=9921&KEYWORD=mountain").contains("COUNT 0"));
		// act=url gives the folder map's target path with a slash added, but only for the mapped
		// category and template pair.
		assertTrue(post(PAGE, "act=url&CATEGORY_ID=9921&ENTRY_TEMPLATE_ID=9921").contains("<p id=\"url\">/www/pics/</p>"));
		assertFalse(post(PAGE, "act=url&CATEGORY_ID=9921&ENTRY_TEMPLATE_ID=1").contains("/www/pics/"));
	}
}
