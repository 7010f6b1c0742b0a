/*
 * Checks the HTML entry form the template page renders for an entry template, matching literal
 * fragments of the markup. Setup inserts a news template from TemplatePages.newsTemplate with an
 * extra ME body field through the template page, then reads its generated id into the id field by
 * its unique name. The tests cover three cases: the empty insert form for a category with a TEST
 * server, a form filled from a content registered over CheckClient, and a date field with a fixed
 * default. The matches are on exact markup, so any change in spacing, case or attribute order in
 * the form makes them fail.
 */
package elletia.web.controller.template;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static elletia.web.controller.content.CheckClient.entry;
import static elletia.web.controller.template.TemplatePages.enc;
import static elletia.web.controller.template.TemplatePages.newsTemplate;
import static elletia.web.controller.template.TemplatePages.record;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import elletia.web.controller.content.CheckClient;

/** The entry form of an entry template from /cms/template/EntryForm.jsp, empty and with a content's values. */
public class EntryFormIT {
	static final String PAGE = "/cms/template/EntryForm.jsp";
	String id;

	@Before
	public void template() throws Exception {
		// Properties are deleted before their template rows, since they are found through the
		// template's name.
		sql("DELETE FROM WCM_ENTRY_PROPERTIES WHERE ENTRY_TEMPLATE_ID IN (SELECT ENTRY_TEMPLATE_ID FROM WCM_ENTRY_TEMPLATE WHERE NAME='it99 form')");
		sql("DELETE FROM WCM_ENTRY_TEMPLATE WHERE NAME='it99 form'");
		loginAsSuperAdmin();
		// Adds one more property record after TemplatePages.RECORD: an ME field with parameter
		// BODY_HTML_, 600 wide and 300 high.
		String news = newsTemplate("-1", "it99 form") + TemplatePages.RECORD
				+ record("PROPERTY_TYPE", "ME", "PARAMETER", "BODY_HTML_", "LABEL", "Body", "INPUT_TYPE", "9", "STATUS", "A", "WIDTH", "600", "HEIGHT", "300");
		post("/cms/template/EntryTemplate.jsp", "act=insert&ENTRY_STRING=" + enc(news));
		// The template was inserted with id -1, so its real id is read back by name.
		id = value("SELECT ENTRY_TEMPLATE_ID FROM WCM_ENTRY_TEMPLATE WHERE NAME='it99 form'");
	}

	@Test
	public void emptyFormHasTheFieldsOfTheTemplateAndWhatTheyName() throws Exception {
		CheckClient.baseRows();
		CheckClient.category(9931, 9701);
		sql("DELETE FROM WCM_SERVER WHERE SERVER_ID=9931");
		sql("INSERT INTO WCM_SERVER (SERVER_ID, SITE_ID, SERVER_NAME, SERVER_GROUP, IP, PORT, PREVIEW_IP, STATUS) VALUES (9931, 9701, 'it test', 'TEST', '127.0.0.1', '9600', '', 'A')");
		sql("DELETE FROM WCM_FOLDER_MAP WHERE FOLDER_MAP_ID=9931");
		sql("INSERT INTO WCM_FOLDER_MAP (FOLDER_MAP_ID, CATEGORY_ID, ENTRY_TEMPLATE_ID, SERVER_ID, TARGET_PATH) VALUES (9931, 9931, ?, 9931, '/www/news')", id);

		String form = post(PAGE, "MODE=INSERT&CATEGORY_ID=9931&ENTRY_TEMPLATE_ID=" + id);
		assertTrue(form, form.contains("<img src=\"/cms/img/blt/blt_nec.gif\" align=\"absmiddle\">&nbsp;&nbsp;Title&nbsp;</TD>")
				&& form.contains("<INPUT TYPE=TEXT NAME=\"ME_TITLE\" style=\"WIDTH: 300px\" align=\"left\"  MAXLENGTH=\"80\" >"));
		assertTrue(form, form.contains("name=\"ME_DAY\" >") && form.contains("<SELECT name=ME_DAY_HOUR>") && form.contains("showCalendar('ME_DAY', 'y-mm-dd')"));
		// Each option value joins the stored code and the label with the U+001D control character.
		assertTrue(form, form.contains("<SELECT NAME=\"ME_KIND\" ><OPTION VALUE=\"N\u001dnews\">news<OPTION VALUE=\"T\u001dnotice\">notice</SELECT>"));
		assertTrue(form, form.contains("<INPUT TYPE=FILE NAME=\"BP_PHOTO_FILE_\" style=\"WIDTH: 300px\">"));
		// the HTML editor gets the address of the category's TEST server
		assertTrue(form, form.contains("appendEditor('ME_BODY_HTML__OBJECT__',300,600,") && form.contains("'http://127.0.0.1:9600',document.all.ME_BODY_HTML__OBJECT___holder"));
		assertTrue(form, form.contains("<p id=\"editors\">[ME_BODY_HTML_]</p>"));
		// the pictures and scripts the form names are there
		for (String picture : new String[] { "/cms/img/blt/blt_blue.gif", "/cms/img/blt/blt_nec.gif", "/cms/img/btn/btn_date.gif" }) {
			assertTrue(form, form.contains(picture));
			// Each picture is fetched as well and must begin with the GIF89a header, so the form
			// only points at images the server really serves.
			assertTrue(picture, post(picture, "").startsWith("GIF89a"));
		}
		for (String script : new String[] { "function showCalendar(", "function setCategory(", "function deleteValue(", "var properties_common", "<form name=\"form\"" }) {
			assertTrue(script, form.contains(script));
		}
		// An unknown template id gives the NO_ENTRY_TEMPLATE marker instead of a form.
		assertTrue(post(PAGE, "ENTRY_TEMPLATE_ID=99999").contains("NO_ENTRY_TEMPLATE"));
	}

	@Test
	public void formOfARegisteredContentShowsItsValues() throws Exception {
		CheckClient.baseRows();
		CheckClient.category(9932, 9701);
		// Registers one content with one included file through CheckClient as user 9701, using the
		// template under test.
		try (CheckClient client = new CheckClient("COMMAND", "INSERT_CONTENT", "USER_ID", "9701")) {
			client.send("DATA_COUNT", "1", "INCLUDE_COUNT", "1",
					"MPData", entry("CATEGORY_ID", "9932", "ENTRY_TEMPLATE_ID", id, "NAME", "it99 filled"),
					"MEData", entry("ME_TITLE", "Sea \"news\"", "ME_DAY", "2026-12-24", "ME_DAY_HOUR", "09", "ME_DAY_MINUTES", "30", "ME_KIND", "T"),
					"BPData", entry("BP_PHOTO_FILE_", "C:/local/photo.png"));
			client.sendFile("photo.png", new byte[] { 1, 2, 3 });
			// The acknowledgement and the final reply are read before the client closes, so the
			// content row can be queried afterwards.
			client.readAck();
			client.read();
		}
		String contentID = value("SELECT CONTENT_ID FROM WCM_CONTENT WHERE CATEGORY_ID=9932 AND NAME='it99 filled'");
		String form = post(PAGE, "ENTRY_TEMPLATE_ID=" + id + "&CONTENT_ID=" + contentID);
		// The double quotes in the stored title come back escaped as &quot; inside the value
		// attribute.
		assertTrue(form, form.contains("NAME=\"ME_TITLE\" style=\"WIDTH: 300px\" align=\"left\"  value=\"Sea &quot;news&quot;\" MAXLENGTH=\"80\" >"));
		// Hour 09 is selected with value 09 but shown as 9; minute 30 is selected as 30.
		assertTrue(form, form.contains("name=\"ME_DAY\" value=\"2026-12-24\"") && form.contains("<OPTION value=09 selected>9") && form.contains("<OPTION value=30 selected>30"));
		assertTrue(form, form.contains("<OPTION VALUE=\"T\u001dnotice\" Selected >notice"));
		// a content with a file shows the registered one, named by the field's rule, and a field for a new one
		assertTrue(form, form.contains("photo_" + contentID + ".png <input type='checkbox' name='BP_PHOTO_FILE_FLAG_' value='Y'>") && form.contains("NAME=\"BP_PHOTO_FILE__NEW_\""));
	}

	@Test
	public void aDateWithAFixedDefaultShowsItInTheEmptyForm() throws Exception {
		sql("DELETE FROM WCM_ENTRY_PROPERTIES WHERE ENTRY_TEMPLATE_ID IN (SELECT ENTRY_TEMPLATE_ID FROM WCM_ENTRY_TEMPLATE WHERE NAME='it99 date')");
		sql("DELETE FROM WCM_ENTRY_TEMPLATE WHERE NAME='it99 date'");
		// A separate template whose only field, ME_DAY, has a fixed default with
		// DEFAULT_VALUE_STATUS A.
		String date = TemplatePages.entry(record("ENTRY_TEMPLATE_ID", "-1", "NAME", "it99 date", "DESCRIPTION", "a date", "CONTENT_TYPE", "XML"),
				record("PROPERTY_TYPE", "ME", "PARAMETER", "DAY", "LABEL", "Day", "INPUT_TYPE", "8", "STATUS", "A", "WIDTH", "100", "HEIGHT", "20",
						"DEFAULT_VALUE", "2026-01-02", "DEFAULT_VALUE_STATUS", "A"));
		post("/cms/template/EntryTemplate.jsp", "act=insert&ENTRY_STRING=" + enc(date));
		String form = post(PAGE, "ENTRY_TEMPLATE_ID=" + value("SELECT ENTRY_TEMPLATE_ID FROM WCM_ENTRY_TEMPLATE WHERE NAME='it99 date'"));
		assertTrue(form, form.contains("name=\"ME_DAY\" value=\"2026-01-02\"") && form.contains("<SELECT name=ME_DAY_HOUR>"));
	}
}
