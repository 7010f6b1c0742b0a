/*
 * Checks version handling through the version page: which number the next version gets, how the
 * list is ordered, and comment updates and deletes. next() posts to the page and returns the
 * computed number from the message paragraph. The delete test reads only what the request appended
 * to the deploy proxy log. It also checks that the delete removes version rows and leaves the
 * content's files.
 */
package elletia.web.controller.content;

import static elletia.ItSupport.login;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static elletia.web.controller.content.CheckClient.number;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

/** Content versions from /cms/content/ContentVersion.jsp: numbering, the list, comments and the delete sent to the deploy proxy. */
public class ContentVersionIT {
	static final String PAGE = "/cms/content/ContentVersion.jsp";

	@Before
	public void rows() throws Exception {
		CheckClient.baseRows();
		CheckClient.category(9725, 9701);
		login("it_content", "secret");
	}

	static String next(String form) throws Exception {
		String page = post(PAGE, "act=next&" + form);
		// 16 is the length of the opening message tag, so the substring starts right after it.
		return page.substring(page.indexOf("<p id=\"message\">") + 16, page.indexOf("</p>"));
	}

	@Test
	public void newVersionNumbersFollowTheUpdateType() throws Exception {
		// L0 raises the minor part for WIP (1.9 to 1.10, not 2.0) and the major part for APPROVED.
		// L1 raises the minor part even for APPROVED, and L2 the major part even for WIP. L3 keeps
		// the number, and an unknown type gives an empty answer.
		assertEquals("1.10", next("CURRENT_VERSION=1.9&CONTENT_STATE=WIP&UPDATE_TYPE=L0"));
		assertEquals("2.0", next("CURRENT_VERSION=1.9&CONTENT_STATE=APPROVED&UPDATE_TYPE=L0"));
		assertEquals("1.10", next("CURRENT_VERSION=1.9&CONTENT_STATE=APPROVED&UPDATE_TYPE=L1"));
		assertEquals("2.0", next("CURRENT_VERSION=1.9&CONTENT_STATE=WIP&UPDATE_TYPE=L2"));
		assertEquals("1.9", next("CURRENT_VERSION=1.9&CONTENT_STATE=WIP&UPDATE_TYPE=L3"));
		assertEquals("", next("CURRENT_VERSION=1.9&CONTENT_STATE=WIP&UPDATE_TYPE=L9"));
		// without a type, the content's own ME_VERSION_UPDATE_TYPE decides
		String id = CheckClient.register(9725, "it version type", "a.txt", "AAAA");
		sql("INSERT INTO WCM_CONTENT_EXTENSION (CONTENT_ID, ATTRIBUTE, VALUE) VALUES (?, 'ME_VERSION_UPDATE_TYPE', 'L2')", id);
		assertEquals("2.0", next("CURRENT_VERSION=1.3&CONTENT_STATE=WIP&CONTENT_ID=" + id));
	}

	@Test
	public void versionsAreListedNewestFirstCommentedAndDeletedThroughTheProxy() throws Exception {
		String id = CheckClient.register(9725, "it versions", "a.txt", "AAAA");
		post(PAGE, "act=insert&VERSION=1.9&STATE=WIP&CONTENT_ID=" + id);
		post(PAGE, "act=insert&VERSION=1.10&STATE=STAGING&COMMENTS=ten&CONTENT_ID=" + id);
		String list = post(PAGE, "CONTENT_ID=" + id);
		// Three rows: the registered 1.0 plus two inserts. 1.10 is listed above 1.9, so versions
		// are ordered as numbers, not as text.
		assertTrue(list, list.contains("data-size=\"3\"") && list.indexOf("<td>1.10</td>") < list.indexOf("<td>1.9</td>")
				&& list.indexOf("<td>1.9</td>") < list.indexOf("<td>1.0</td>") && list.contains("<td>IT author</td>"));

		// The comment is encoded twice: form decoding leaves %20, and the page is expected to show
		// a space.
		post(PAGE, "act=comments&VERSION=1.9&COMMENTS=fixed%2520typo&CONTENT_ID=" + id);
		assertTrue(post(PAGE, "act=info&VERSION=1.9&CONTENT_ID=" + id).contains("<td>fixed typo</td>"));

		File log = new File("work/deploy-proxy.log");
		// Log length before the request, so only the lines this delete appends are checked.
		long before = log.length();
		post(PAGE, "act=delete&VERSION=1.9&VERSION=1.10&CONTENT_ID=" + id);
		assertEquals("1.0", value("SELECT GROUP_CONCAT(VERSION) FROM WCM_VERSION WHERE DATA_TYPE='CONTENT' AND DATA_ID=?", id));
		String sent = CheckinIT.read(log.getPath()).substring((int) before);
		// Both versions go to the proxy in one delete command, listed as id:version pairs.
		assertTrue(sent, sent.contains("cmd=2\tparam=ParamDeleteContent\tuser=9701") && sent.contains("contents=[" + id + ":1.9, " + id + ":1.10]"));
		// the content itself and its files stay
		assertEquals(1, number("SELECT COUNT(*) FROM WCM_ATTACH_FILE WHERE DATA_ID=?", id));
	}
}
