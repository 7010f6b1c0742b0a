/*
 * Drives the template pages end to end against a running server. Before each test, rows() clears
 * what earlier runs left (presentations named it99t…, the it99t news entry template, category
 * 9951's links), recreates the base rows and the category, logs in as super admin, inserts a
 * four-property entry template and assigns it to category 9951, keeping its id in entryID. The
 * test then registers a content over the CheckClient socket, inserts two presentation XSLs with
 * presentation(), assigns both, and checks the written HTML file, the shown page, the template
 * preview, and the error for an unknown content id.
 */
package elletia.beans.template;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static elletia.web.controller.content.CheckClient.entry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

import elletia.web.controller.content.CheckClient;

/**
 * A new user's way through the templates: an entry template with a text field, a date, a combo box and a file field;
 * a content registered through its fields; a presentation XSL assigned to the category and entry template; the
 * content transformed to HTML (/cms/template/PresentationTransform.jsp) and the XSL previewed.
 */
public class PresentationTransformIT {
	/**
	 * Separators for the ENTRY_STRING built in rows(): R starts each property record, F separates
	 * the key/value pairs inside a record, K joins a key to its value, and V separates the items
	 * of a multi-valued value such as KIND's VALUE list.
	 */
	static final String R = "\u001c", F = "\u001e", K = "\u001b", V = "\u001d";
	static final String TEMPLATES = "/cms/template/EntryTemplate.jsp", PRESENTATIONS = "/cms/template/PresentationTemplate.jsp";
	/**
	 * Set by rows() before each test. The id is read back by name because the insert sends
	 * ENTRY_TEMPLATE_ID -1.
	 */
	String entryID;

	/**
	 * Values go into form-encoded POST bodies. Unencoded, the '&' in a title or the '${' of a
	 * presentation type would split or change the parameters.
	 */
	static String enc(String value) throws Exception {
		return URLEncoder.encode(value, "UTF-8");
	}

	@Before
	public void rows() throws Exception {
		// Subquery shared by the first two deletes. The rows that reference the test presentations
		// go before the presentation rows themselves.
		String ofTests = "(SELECT PRESENTATION_TEMPLATE_ID FROM WCM_PRESENTATION_TEMPLATE WHERE NAME LIKE 'it99t%')";
		sql("DELETE FROM WCM_ENTRY_PRESENTATION WHERE PRESENTATION_TEMPLATE_ID IN " + ofTests);
		sql("DELETE FROM WCM_PRESENTATION_TEMPLATE_DATA WHERE PRESENTATION_TEMPLATE_ID IN " + ofTests);
		sql("DELETE FROM WCM_PRESENTATION_TEMPLATE WHERE NAME LIKE 'it99t%'");
		// The category's entry links and then the template's properties are removed before the
		// template row, so the assign below starts from nothing.
		sql("DELETE FROM WCM_CATEGORY_ENTRY WHERE CATEGORY_ID=9951");
		sql("DELETE FROM WCM_ENTRY_PROPERTIES WHERE ENTRY_TEMPLATE_ID IN (SELECT ENTRY_TEMPLATE_ID FROM WCM_ENTRY_TEMPLATE WHERE NAME='it99t news')");
		sql("DELETE FROM WCM_ENTRY_TEMPLATE WHERE NAME='it99t news'");
		// The second argument of category() is 9701, the same USER_ID the test registers content
		// with.
		CheckClient.baseRows();
		CheckClient.category(9951, 9701);
		loginAsSuperAdmin();

		// Four properties follow the header (id -1, name, XML content): TITLE of input type 0, DAY
		// of type 8, KIND of type 2 with items news and notice and nicknames N and T, and
		// PHOTO_FILE_ as a BP property of type 6. The form and data below name them by type and
		// parameter, e.g. ME_TITLE and BP_PHOTO_FILE_.
		String news = "ENTRY_TEMPLATE_ID" + K + "-1" + F + "NAME" + K + "it99t news" + F + "CONTENT_TYPE" + K + "XML"
				+ R + "PROPERTY_TYPE" + K + "ME" + F + "PARAMETER" + K + "TITLE" + F + "LABEL" + K + "Title" + F + "INPUT_TYPE" + K + "0" + F + "WIDTH" + K + "300" + F + "HEIGHT" + K + "20"
				+ R + "PROPERTY_TYPE" + K + "ME" + F + "PARAMETER" + K + "DAY" + F + "LABEL" + K + "Day" + F + "INPUT_TYPE" + K + "8" + F + "WIDTH" + K + "100" + F + "HEIGHT" + K + "20"
				+ R + "PROPERTY_TYPE" + K + "ME" + F + "PARAMETER" + K + "KIND" + F + "LABEL" + K + "Kind" + F + "INPUT_TYPE" + K + "2" + F + "WIDTH" + K + "100" + F + "HEIGHT" + K + "20"
				+ F + "VALUE" + K + "news" + V + "notice" + F + "VALUE_NICKNAME" + K + "N" + V + "T"
				+ R + "PROPERTY_TYPE" + K + "BP" + F + "PARAMETER" + K + "PHOTO_FILE_" + F + "LABEL" + K + "Photo" + F + "INPUT_TYPE" + K + "6" + F + "WIDTH" + K + "300" + F + "HEIGHT" + K + "20";
		// Without SAVED true in the reply, the id lookup below would find no template.
		assertTrue(post(TEMPLATES, "act=insert&ENTRY_STRING=" + enc(news)).contains("SAVED true"));
		entryID = value("SELECT ENTRY_TEMPLATE_ID FROM WCM_ENTRY_TEMPLATE WHERE NAME='it99t news'");
		// Category 9951 must carry this template for the content registration and the presentation
		// assignment that follow. The reply is not checked.
		post(TEMPLATES, "act=assign&CATEGORY_ID=9951&ENTRY_LIST=" + entryID);
	}

	/**
	 * The stylesheets differ only by heading. Each one matches the root wcm_content and reads
	 * ME_TITLE, ME_KIND (into a class attribute through an attribute value template), ME_DAY and
	 * BP_PHOTO_FILE_. The html output method is why the expected img tag has no closing slash.
	 */
	static String xsl(String heading) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
				+ "<xsl:output method=\"html\" omit-xml-declaration=\"yes\"/><xsl:template match=\"/wcm_content\"><h1>" + heading
				+ "</h1><h2><xsl:value-of select=\"ME_TITLE\"/></h2><p class=\"{ME_KIND}\"><xsl:value-of select=\"ME_DAY\"/> <img src=\"{BP_PHOTO_FILE_}\"/></p></xsl:template></xsl:stylesheet>";
	}

	/**
	 * Inserts with status A under the given name and type, then reads the id back by name. The
	 * reply is not checked, so a failed insert surfaces later as an empty id.
	 */
	String presentation(String name, String type, String heading) throws Exception {
		post("/cms/template/PresentationEditor.jsp", "act=insert&FILE_NAME=it99t.xsl&STATUS=A&NAME=" + enc(name) + "&PRESENTATION_TYPE=" + enc(type) + "&TEXT=" + enc(xsl(heading)));
		return value("SELECT PRESENTATION_TEMPLATE_ID FROM WCM_PRESENTATION_TEMPLATE WHERE NAME=?", name);
	}

	@Test
	public void registeredContentIsTransformedByTheTemplatesOfItsCategoryAndPreviewed() throws Exception {
		// The entry form must render the KIND combo box as a SELECT named ME_KIND.
		assertTrue(post("/cms/template/EntryForm.jsp", "ENTRY_TEMPLATE_ID=" + entryID).contains("<SELECT NAME=\"ME_KIND\" >"));
		// Registers as user 9701. It sends one data set (MPData for category, template and name;
		// MEData for the fields, where DAY also carries hour and minutes; BPData for the file
		// path) and then one file, matching INCLUDE_COUNT 1. The ack and a final reply are read
		// before the client closes.
		try (CheckClient client = new CheckClient("COMMAND", "INSERT_CONTENT", "USER_ID", "9701")) {
			client.send("DATA_COUNT", "1", "INCLUDE_COUNT", "1",
					"MPData", entry("CATEGORY_ID", "9951", "ENTRY_TEMPLATE_ID", entryID, "NAME", "it99t sea"),
					"MEData", entry("ME_TITLE", "Sea & sky", "ME_DAY", "2026-12-24", "ME_DAY_HOUR", "09", "ME_DAY_MINUTES", "30", "ME_KIND", "T"),
					"BPData", entry("BP_PHOTO_FILE_", "C:/local/photo.png"));
			client.sendFile("photo.png", new byte[] { 1, 2, 3 });
			client.readAck();
			client.read();
		}
		String contentID = value("SELECT CONTENT_ID FROM WCM_CONTENT WHERE CATEGORY_ID=9951 AND NAME='it99t sea'");

		String view = presentation("it99t view", "view", "News");
		// The ${ME_KIND} in this type is filled from the content's KIND value T, so the file is
		// kind_T.html. The plain type view gives <contentID>_view.html.
		String kind = presentation("it99t kind", "kind_${ME_KIND}", "By kind");
		// Both presentations go in one request by repeating PRESENTATION_ID.
		assertTrue(post(PRESENTATIONS, "act=assign&CATEGORY_ID=9951&ENTRY_TEMPLATE_ID=" + entryID + "&PRESENTATION_ID=" + view + "&PRESENTATION_ID=" + kind).contains("<div id=\"result\">ASSIGNED </div>"));

		String files = post("/cms/template/PresentationTransform.jsp", "act=transform&CONTENT_ID=" + contentID);
		// Files lie under work/content/<category>/<content>/<version>/, where a new content is
		// version 1.0.
		String folder = "work/content/9951/" + contentID + "/1.0/";
		assertTrue(files, files.contains("<li>" + folder + contentID + "_view.html</li>") && files.contains("<li>" + folder + "kind_T.html</li>"));
		String html = new String(Files.readAllBytes(new File(folder + contentID + "_view.html").toPath()), "UTF-8");
		// Drops every newline with the whitespace around it, so the layout of the transformer's
		// output does not matter. The & of "Sea & sky" comes out as &amp;, and the local path
		// C:/local/photo.png becomes photo.png.
		assertEquals("<h1>News</h1><h2>Sea &amp; sky</h2><p class=\"T\">2026-12-24<img src=\"photo.png\"></p>", html.replaceAll("\\s*\n\\s*", ""));
		// act=show selects the file by the unexpanded presentation type, together with content,
		// version and category.
		String shown = post("/cms/template/PresentationTransform.jsp", "act=show&CONTENT_ID=" + contentID + "&VERSION=1.0&CATEGORY_ID=9951&PRESENTATION_TYPE=" + enc("kind_${ME_KIND}"));
		assertTrue(shown, shown.contains("<div id=\"html\"><h1>By kind</h1><h2>Sea &amp; sky</h2>"));

		// A preview needs no content. Each field is filled with a placeholder built from its
		// property label, as the expected [Title]의 값 shows.
		String preview = post(PRESENTATIONS, "act=preview&PRESENTATION_TEMPLATE_ID=" + view + "&ENTRY_TEMPLATE_ID=" + entryID);
		assertTrue(preview, preview.replaceAll("\\s*\n\\s*", "").contains("<h1>News</h1><h2>[Title]의 값</h2><p class=\"[Kind]의 값\">[Day]의 값<img src=\"[Photo]"));
		// Content id 99999 is not registered, so the page answers with its error paragraph.
		assertTrue(post("/cms/template/PresentationTransform.jsp", "act=transform&CONTENT_ID=99999").contains("<p id=\"error\">"));
	}
}
