/*
 * Covers layer templates: inserting HTML source, the stored file under work/template/layer,
 * serving it at /layer_repository/, locking, update, listing, the page editor's temp copies and
 * delete. Setup drops it99 layers and their locks and links category 9961 to entry template 9961,
 * so listing by that category finds a layer made for that template. fetch reads a served URL
 * outside the logged-in session and restores that session afterwards, so post calls that follow
 * keep super admin rights.
 */
package elletia.web.controller.template;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static elletia.web.controller.template.TemplatePages.enc;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

/** Layer templates from /cms/template/LayerTemplate.jsp, and their files at /layer_repository/ for the page editor. */
public class LayerTemplateIT {
	static final String PAGE = "/cms/template/LayerTemplate.jsp";

	@Before
	public void rows() throws Exception {
		sql("DELETE FROM WCM_LOCK WHERE DATA_TYPE='LAYER_TEMPLATE' AND DATA_ID IN (SELECT LAYER_TEMPLATE_ID FROM WCM_LAYER_TEMPLATE WHERE NAME LIKE 'it99%')");
		sql("DELETE FROM WCM_LAYER_TEMPLATE WHERE NAME LIKE 'it99%'");
		sql("DELETE FROM WCM_CATEGORY_ENTRY WHERE CATEGORY_ID=9961");
		// Category 9961 is linked to entry template 9961, the template the inserted layer names.
		sql("INSERT INTO WCM_CATEGORY_ENTRY (CATEGORY_ENTRY_ID, CATEGORY_ID, ENTRY_TEMPLATE_ID) VALUES (99961, 9961, 9961)");
	}

	/** What the page editor gets from the URL it is given: the HTTP status and the body, without a web session. */
	static String fetch(String path) throws Exception {
		// The logout ends the session post uses; the finally below logs in again even if the
		// request fails.
		post("/index.jsp", "act=logout");
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8080" + path).openConnection();
		try {
			// Any status other than 200 comes back as its number in text, such as "404".
			if (c.getResponseCode() != 200) return "" + c.getResponseCode();
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), "UTF-8");
			}
		} finally {
			loginAsSuperAdmin();
		}
	}

	@Test
	public void layerIsStoredServedLockedChangedListedAndDeleted() throws Exception {
		loginAsSuperAdmin();
		// The source holds a non-ASCII character, so both the stored file and the served page must
		// keep UTF-8.
		String inserted = post(PAGE, "act=insert&NAME=it99%20layer&FILE_NAME=t.html&ENTRY_TEMPLATE_ID=9961&SOURCE=" + enc("<div>layer 한</div>"));
		// The new layer's id is taken from the digits after INSERTED in the response.
		String id = inserted.replaceAll("(?s).*INSERTED (\\d+).*", "$1");
		assertEquals("A t.html 9961", value("SELECT CONCAT_WS(' ', STATUS, FILE_NAME, ENTRY_TEMPLATE_ID) FROM WCM_LAYER_TEMPLATE WHERE LAYER_TEMPLATE_ID=?", id));
		assertEquals("<div>layer 한</div>", new String(Files.readAllBytes(new File("work/template/layer/" + id).toPath()), "UTF-8"));
		assertEquals("<div>layer 한</div>", fetch("/layer_repository/" + id + "/t.html"));

		// a change needs the lock, which it releases
		assertTrue(post(PAGE, "act=update&NAME=it99%20layer&FILE_NAME=t.html&SOURCE=x&LAYER_TEMPLATE_ID=" + id).contains("<p id=\"error\">잠겨있는 상태가 아니므로 수정 불가</p>"));
		assertTrue(post(PAGE, "act=lock&LAYER_TEMPLATE_ID=" + id).contains("LOCK true"));
		// A second lock request on a layer that is already locked answers false.
		assertTrue(post(PAGE, "act=lock&LAYER_TEMPLATE_ID=" + id).contains("LOCK false"));
		post(PAGE, "act=update&NAME=it99%20top&FILE_NAME=t.html&DESCRIPTION=top&SOURCE=" + enc("<div>top</div>") + "&LAYER_TEMPLATE_ID=" + id);
		assertEquals("<div>top</div>", fetch("/layer_repository/" + id + "/t.html"));
		// After the update the layer shows its new name and is no longer locked, and its source
		// comes back escaped as HTML.
		assertTrue(post(PAGE, "act=select&LAYER_TEMPLATE_ID=" + id).contains("<p id=\"template\">it99 top LOCKED false</p><pre id=\"source\">&lt;div&gt;top&lt;/div&gt;</pre>"));

		assertTrue(post(PAGE, "act=list&CATEGORY_ID=9961").contains("<td>" + id + "</td><td>9961</td><td>it99 top</td>"));
		assertTrue(post(PAGE, "act=list").contains("<td>" + id + "</td><td>9961</td><td>it99 top</td>"));
		assertTrue(!post(PAGE, "act=list&CATEGORY_ID=9962").contains("it99 top"));

		// the page editor's temp copy of the layer
		String temp = post(PAGE, "act=temp&LAYER_TEMPLATE_ID=" + id);
		// The temp copy goes to a work/temp folder named with digits and dashes, under the fixed
		// name BP_LAYER_HTMLFILE_.html.
		assertTrue(temp, temp.matches("(?s).*<p id=\"path\">work/temp/[-0-9]+/BP_LAYER_HTMLFILE_.html</p><pre id=\"source\">&lt;div&gt;top&lt;/div&gt;</pre>.*"));

		// and of a content's page, which the page editor lays out
		elletia.web.controller.content.CheckClient.category(9961, 9961);
		sql("DELETE FROM WCM_CONTENT WHERE CONTENT_ID=9961");
		sql("INSERT INTO WCM_CONTENT (CONTENT_ID, CATEGORY_ID, NAME, VERSION, CONTENT_TYPE, FILE_NAME, STATUS, CREATE_DATE) VALUES (9961, 9961, 'it99 page', '1.0', 'FILE', 'page.html', 'A', '2026-12-01-10-00-00')");
		// The content's page is written by hand at the path contentTemp reads, with its category,
		// content id and version 1.0.
		File page = new File("work/content/9961/9961/1.0/page.html");
		page.getParentFile().mkdirs();
		Files.write(page.toPath(), "<body>page</body>".getBytes());
		String contentTemp = post(PAGE, "act=contentTemp&CONTENT_ID=9961");
		assertTrue(contentTemp, contentTemp.contains("/BP_LAYER_HTMLFILE_.html</p><pre id=\"source\">&lt;body&gt;page&lt;/body&gt;</pre>"));

		// locked layers are not deleted; a deleted one is no longer served
		post(PAGE, "act=lock&LAYER_TEMPLATE_ID=" + id);
		post(PAGE, "act=delete&LAYER_TEMPLATE_ID=" + id);
		// The delete of a locked layer leaves its status at A.
		assertEquals("A", value("SELECT STATUS FROM WCM_LAYER_TEMPLATE WHERE LAYER_TEMPLATE_ID=?", id));
		post(PAGE, "act=release&LAYER_TEMPLATE_ID=" + id);
		post(PAGE, "act=delete&LAYER_TEMPLATE_ID=" + id);
		// Deleting sets the status to D and keeps the row, and the file is no longer served.
		assertEquals("D", value("SELECT STATUS FROM WCM_LAYER_TEMPLATE WHERE LAYER_TEMPLATE_ID=?", id));
		assertEquals("404", fetch("/layer_repository/" + id + "/t.html"));
		assertEquals("404", fetch("/layer_repository/t.html"));
	}
}
