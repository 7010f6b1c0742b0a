/*
 * Checks the preview popup and its act=url addresses against server 9730, whose preview context is
 * ctx, and folder map 9730, whose target path is /news. editorContent registers over CheckClient a
 * content whose body comes from an HTML file in work/temp, plus one attached file, and each test
 * builds its expected addresses from that content's id.
 */
package elletia.web.controller.content;

import static elletia.ItSupport.login;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static elletia.web.controller.content.CheckClient.entry;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

/** Preview addresses and the review popup /cms/content/PreviewStagingContentPop.jsp that the approval mail opens. */
public class PreviewIT {
	static final String PAGE = "/cms/content/PreviewStagingContentPop.jsp";

	@Before
	public void rows() throws Exception {
		CheckClient.baseRows();
		CheckClient.category(9730, 9701);
		sql("DELETE FROM WCM_SERVER WHERE SERVER_ID=9730");
		sql("INSERT INTO WCM_SERVER (SERVER_ID, SITE_ID, SERVER_NAME, SERVER_GROUP, IP, PORT, PREVIEW_CONTEXT, STATUS) VALUES (9730, 9701, 'it preview', 'TEST', '127.0.0.1', '9730', 'ctx', 'A')");
		sql("DELETE FROM WCM_FOLDER_MAP WHERE FOLDER_MAP_ID=9730");
		sql("INSERT INTO WCM_FOLDER_MAP (FOLDER_MAP_ID, CATEGORY_ID, ENTRY_TEMPLATE_ID, SERVER_ID, TARGET_PATH) VALUES (9730, 9730, 9701, 9730, '/news')");
		login("it_content", "secret");
	}

	/** A content whose body the HTML editor saved, with one attached file. */
	static String editorContent() throws Exception {
		File body = new File("work/temp/it9730/body.html");
		body.getParentFile().mkdirs();
		Files.write(body.toPath(), "<p>Preview <b>me</b></p>".getBytes());
		try (CheckClient client = new CheckClient("COMMAND", "INSERT_CONTENT", "USER_ID", "9701")) {
			// INCLUDE_COUNT 1 matches the single file sent next, a.txt, which BP_1_FILE_ names.
			client.send("DATA_COUNT", "1", "INCLUDE_COUNT", "1",
					"MPData", entry("CATEGORY_ID", "9730", "ENTRY_TEMPLATE_ID", "9701", "NAME", "it preview"),
					"MEData", entry("ME_BODY_HTML_", body.getPath()), "BPData", entry("BP_1_FILE_", "C:/local/a.txt"));
			client.sendFile("a.txt", "AAAA".getBytes());
			client.readAck();
		}
		// The id is taken as the highest in the category, since each call registers another
		// content under the same name.
		return value("SELECT MAX(CONTENT_ID) FROM WCM_CONTENT WHERE CATEGORY_ID=9730");
	}

	@Test
	public void reviewPopupShowsServersAddressesAndTheBody() throws Exception {
		String id = editorContent();
		String page = post(PAGE, "user_id=9701&todo_list_id=1&content_id=" + id + "&category_id=9730&entry_id=9701&content_version=1.0");
		// The server line joins context and target path as they are stored, which gives the double
		// slash in ctx//news.
		assertTrue(page, page.contains("<td>it preview</td>") && page.contains("<li>it preview http://127.0.0.1:9730/ctx//news/</li>")
				&& page.contains("<div id=\"preview\"><p>Preview <b>me</b></p></div>"));
	}

	@Test
	public void presentationAndAttachmentAddresses() throws Exception {
		String id = editorContent();
		String common = "&CONTENT_ID=" + id + "&CATEGORY_ID=9730&ENTRY_TEMPLATE_ID=9701";
		// Without a server id and at version 1.0, the address is <id>_main.html under the folder
		// map.
		assertTrue(post(PAGE, "act=url&PREVIEW_TYPE=XML&PRESENTATION_TYPE=main&CONTENT_VERSION=1.0" + common)
				.contains("<p id=\"url\">http://127.0.0.1:9730/ctx/news/" + id + "_main.html</p>"));
		// At version 0.9 the page name gains a 0.9_ prefix.
		assertTrue(post(PAGE, "act=url&PREVIEW_TYPE=XML&PRESENTATION_TYPE=main&CONTENT_VERSION=0.9&SERVER_ID=9730" + common)
				.contains("<p id=\"url\">http://127.0.0.1:9730/ctx/news/0.9_" + id + "_main.html</p>"));
		// The content's default parameters are added as a query string to an attachment's address,
		// as in a.txt?lang=ko.
		sql("UPDATE WCM_CONTENT SET DEFAULT_PARAMS='lang=ko' WHERE CONTENT_ID=?", id);
		assertTrue(post(PAGE, "act=url&PREVIEW_TYPE=FILE&SERVER_ID=9730&ATTACH_FILE_NAME=a.txt&ATTACH_FILE_TYPE=FILE" + common)
				.contains("<p id=\"url\">http://127.0.0.1:9730/ctx/news/a.txt?lang=ko</p>"));
		// no preview type, or a file the content lacks: no address
		assertTrue(post(PAGE, "act=url" + common).contains("<p id=\"url\"></p>"));
		assertTrue(post(PAGE, "act=url&PREVIEW_TYPE=FILE&SERVER_ID=9730&ATTACH_FILE_NAME=z.txt&ATTACH_FILE_TYPE=FILE" + common).contains("<p id=\"url\"></p>"));
	}
}
