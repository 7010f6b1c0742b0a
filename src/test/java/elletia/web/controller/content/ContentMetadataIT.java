/*
 * Checks through ContentMetadata.jsp, as user it_content, the metadata map of registered content,
 * its XML, its category, addresses, evaluation values and several lookups over category 9724. Each
 * act parameter selects one lookup, and the tests compare the HTML list or table that comes back
 * with rows set up by hand in the database.
 */
package elletia.web.controller.content;

import static elletia.ItSupport.login;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Content metadata, its XML and the lookups around it, from /cms/content/ContentMetadata.jsp (ContentController). */
public class ContentMetadataIT {
	static final String PAGE = "/cms/content/ContentMetadata.jsp";

	@Before
	public void rows() throws Exception {
		CheckClient.baseRows();
		CheckClient.category(9724, 9701);
		login("it_content", "secret");
	}

	@Test
	public void metadataJoinsRowXmlAndExtensionsAndTheDescriptionIsRewrittenInBoth() throws Exception {
		String id = CheckClient.register(9724, "it meta", "a.txt", "AAAA");
		// An attribute ending in "_", here ME_BODY_HTML_, is joined with the ME_1_BODY row into
		// one value.
		sql("INSERT INTO WCM_CONTENT_EXTENSION (CONTENT_ID, ATTRIBUTE, VALUE) VALUES (?, 'ME_BODY_HTML_', 'one '), (?, 'ME_1_BODY', 'two')", id, id);
		String page = post(PAGE, "CONTENT_ID=" + id);
		// The metadata merges the content row (MP_), the version XML (BP_) and the extensions
		// (ME_), and shows the joined body as "one two" with no separate ME_1_BODY entry.
		assertTrue(page, page.contains("<li>MP_NAME=it meta</li>") && page.contains("<li>ME_TITLE=it meta</li>")
				&& page.contains("<li>BP_1_FILE_=a.txt</li>") && page.contains("<li>ME_BODY_HTML_=one two</li>") && !page.contains("ME_1_BODY"));
		// The XML is returned escaped inside the page, so its root tag shows up as
		// "&lt;wcm_content".
		assertTrue(post(PAGE, "act=string&FILE_EXT=xml&CONTENT_ID=" + id).contains("&lt;wcm_content"));
		assertTrue(post(PAGE, "act=category&CONTENT_ID=" + id).contains("<li>CATEGORY_FULL_PATH=/it9724</li><li>CATEGORY_ID=9724</li><li>CATEGORY_NAME=it cat 9724</li><li>SITE_ID=9701</li><li>SITE_NAME=it site</li>"));

		// The form value "new+words" is decoded to "new words" and written both to the metadata
		// and to the WCM_CONTENT row.
		page = post(PAGE, "act=description&DESCRIPTION=new+words&CONTENT_ID=" + id);
		assertTrue(page, page.contains("<li>MP_DESCRIPTION=new words</li>"));
		assertEquals("new words", value("SELECT DESCRIPTION FROM WCM_CONTENT WHERE CONTENT_ID=?", id));
		// an unknown content has no metadata
		assertTrue(post(PAGE, "CONTENT_ID=9799999").contains("<ul class=\"map\"></ul>"));
	}

	@Test
	public void addressesEvaluationAndLookupsOfTheCategory() throws Exception {
		// Two contents with the same name; the samename lookup below must find both.
		String id = CheckClient.register(9724, "it meta 2", "a.txt", "AAAA");
		String other = CheckClient.register(9724, "it meta 2", "a.txt", "AAAA");
		sql("UPDATE WCM_CONTENT SET FILE_NAME='page.html' WHERE CONTENT_ID=?", id);
		sql("DELETE FROM WCM_SERVER WHERE SERVER_ID=9724");
		// A REAL server of the site with docbase /srv/www; the folder map points category 9724
		// with template 9701 at /news/ on it.
		sql("INSERT INTO WCM_SERVER (SERVER_ID, SITE_ID, SERVER_NAME, SERVER_GROUP, IP, PORT, DOCBASE, STATUS) VALUES (9724, 9701, 'it real', 'REAL', '127.0.0.1', '80', '/srv/www', 'A')");
		sql("DELETE FROM WCM_FOLDER_MAP WHERE FOLDER_MAP_ID=9724");
		sql("INSERT INTO WCM_FOLDER_MAP (FOLDER_MAP_ID, CATEGORY_ID, ENTRY_TEMPLATE_ID, SERVER_ID, TARGET_PATH) VALUES (9724, 9724, 9701, 9724, '/news/')");

		// The address is the target path followed by the file name: "/news/" + "page.html".
		assertTrue(post(PAGE, "act=url&CONTENT_ID=" + id).contains("<p id=\"url\">/news/page.html</p>"));
		// The URL with a doubled slash still resolves to the content.
		assertTrue(post(PAGE, "act=urlid&URL=/news//page.html").contains("<p id=\"id\">" + id + "</p>"));
		// The deploy path joins the docbase, "/" and the target path, giving "/srv/www//news/".
		assertTrue(post(PAGE, "act=deploypath&SERVER_TYPE=REAL&CONTENT_ID=" + id).contains("<p id=\"path\">/srv/www//news/</p>"));
		assertTrue(post(PAGE, "act=evaluation&EVAL_COUNT=3&EVAL_VALUE=12&CONTENT_ID=" + id).contains("<li>EVAL_COUNT=3</li><li>EVAL_VALUE=12</li>"));

		String same = post(PAGE, "act=samename&CATEGORY_ID=9724&NAME=it+meta+2");
		assertTrue(same, same.contains("data-size=\"2\""));
		// The answer lists a single content, which is the other one.
		String taken = post(PAGE, "act=validate&CATEGORY_ID=9724&FILE_NAME=a.txt&CONTENT_ID=" + id);
		assertTrue(taken, taken.contains("data-size=\"1\"") && taken.contains("<td>" + other + "</td>"));
		// The expected order, 2 before 10, is numeric; compared as text, '10' would come first.
		sql("INSERT INTO WCM_CONTENT_EXTENSION (CONTENT_ID, ATTRIBUTE, VALUE) VALUES (?, 'ME_SEQUENCE', '2'), (?, 'ME_SEQUENCE', '10')", id, other);
		String sequence = post(PAGE, "act=sequence&CATEGORY_ID=9724");
		assertTrue(sequence, sequence.indexOf("<td>" + id + "</td>") < sequence.indexOf("<td>" + other + "</td>"));
		assertTrue(post(PAGE, "act=virtual&CONTENT_ID=" + id).contains("<td>it site</td>"));
		assertTrue(post(PAGE, "act=filename&FILE_NAME=page.html&CATEGORY_ID=9724").contains("<td>" + id + "</td>"));
		// a content without a published address
		assertTrue(post(PAGE, "act=url&CONTENT_ID=9799999").contains("<p id=\"url\"></p>"));
	}
}
