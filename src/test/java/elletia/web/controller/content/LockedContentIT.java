/*
 * Logs in as an author, registers contents in one category and checks them out, then posts to the
 * locked-content page with different act values, filters and sort orders. The page prints
 * key=value list items and a COUNT line, which the tests match as text. Database rows confirm the
 * effects of update, release and grant.
 */
package elletia.web.controller.content;

import static elletia.ItSupport.login;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static elletia.web.controller.content.CheckClient.number;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Check-out and lock lists of the logged-in author, and his lock operations, from /cms/content/LockedContent.jsp. */
public class LockedContentIT {
	static final String PAGE = "/cms/content/LockedContent.jsp";

	@Before
	public void rows() throws Exception {
		CheckClient.baseRows();
		CheckClient.category(9728, 9701);
		login("it_content", "secret");
	}

	@Test
	public void checkOutListHoldsTheAuthorsCheckedOutContentsWithFiles() throws Exception {
		String first = CheckClient.register(9728, "it locked 1", "a.txt", "AAAA", "b.txt", "BB");
		String second = CheckClient.register(9728, "it locked 2", "c.txt", "CC");
		String bare = CheckClient.register(9728, "it locked 3");
		// The backslashes in this data path come back as forward slashes, as the later C:/work/one
		// check shows.
		CheckClient.checkout(first, "CONTENT", "C:\\work\\one", null);
		CheckClient.checkout(second, "CONTENT", "C:/work/two", null);
		CheckClient.checkout(bare, "CONTENT", "C:/work/three", null);
		// Backdating the second lock puts it first under CREATE_DATE ascending.
		sql("UPDATE WCM_LOCK SET CREATE_DATE='2001-01-01-00-00-00' WHERE DATA_TYPE='CONTENT' AND DATA_ID=?", second);

		String page = post(PAGE, "TYPE=CATEGORY&ID=9728&SORTING_COLUMN=CREATE_DATE&SORTING_TYPE=ASC");
		// COUNT 2: the content without files is left out of the check-out list even though it is
		// locked.
		assertTrue(page, page.contains("COUNT 2") && page.indexOf("CONTENT_NAME=it locked 2") < page.indexOf("CONTENT_NAME=it locked 1"));
		// In this output the items come in alphabetical key order; with two files, b.txt is
		// reported as MAIN_FILE_NAME.
		assertTrue(page, page.contains("<li>ATTACH_FILE_NAME_LIST=[a.txt, b.txt]</li><li>CATEGORY_FULL_PATH=it site//it9728</li><li>CATEGORY_ID=9728</li>"
				+ "<li>CHECKOUT_DATE=") && page.contains("<li>CHECKOUT_USER_NAME=IT author</li><li>CONTENT_ID=" + first + "</li>")
				&& page.contains("<li>DATA_PATH=C:/work/one</li>") && page.contains("<li>LOCK_TYPE=0</li><li>MAIN_FILE_NAME=b.txt</li>"));
		// the lock list keeps the content without files
		page = post(PAGE, "act=locked&SORTING_COLUMN=SITE_NAME&SORTING_TYPE=DESC");
		assertTrue(page, page.contains("CONTENT_NAME=it locked 3") && page.contains("CONTENT_NAME=it locked 1"));

		// a lock without a folder (a workflow's) is no check-out of an author
		sql("UPDATE WCM_LOCK SET DATA_PATH=NULL WHERE DATA_TYPE='CONTENT' AND DATA_ID=?", first);
		// Clearing DATA_PATH makes the first lock one without a folder, so the site-wide list then
		// shows only the second content.
		String site = post(PAGE, "TYPE=SITE&ID=9701");
		assertTrue(site, site.contains("CONTENT_NAME=it locked 2") && !site.contains("CONTENT_NAME=it locked 1"));
		// act=all still lists the first content, in a table cell.
		assertTrue(post(PAGE, "act=all").contains("<td>it locked 1</td>"));
	}

	@Test
	public void lockOperationsOfTheAuthor() throws Exception {
		String id = CheckClient.register(9728, "it lock ops", "a.txt", "AAAA");
		CheckClient.checkout(id, "CONTENT", "C:/work/ops", null);
		// Reads the author's lock count from the COUNT line; locks from other tests may add to it,
		// so only >= 1 and a later drop by one are checked.
		long count = Long.parseLong(post(PAGE, "act=count").replaceAll("(?s).*COUNT (\\d+).*", "$1"));
		assertTrue(count >= 1);
		assertTrue(post(PAGE, "act=path&DATA_TYPE=CONTENT&CONTENT_ID=" + id).contains("<p id=\"path\">C:/work/ops</p>"));
		// act=update stores the given IP and port in the lock row.
		post(PAGE, "act=update&USER_IP=127.0.0.1&USER_PORT=9728&CONTENT_ID=" + id);
		assertEquals("127.0.0.1 9728", value("SELECT CONCAT_WS(' ', USER_IP, USER_PORT) FROM WCM_LOCK WHERE DATA_TYPE='CONTENT' AND DATA_ID=?", id));
		post(PAGE, "act=release&CONTENT_ID=" + id);
		assertEquals(0, number("SELECT COUNT(*) FROM WCM_LOCK WHERE DATA_TYPE='CONTENT' AND DATA_ID=?", id));
		// Releasing one lock lowers the count by exactly one.
		assertTrue(post(PAGE, "act=count").contains("COUNT " + (count - 1)));
		// a path without a lock
		assertTrue(post(PAGE, "act=path&DATA_TYPE=CONTENT&CONTENT_ID=" + id).contains("<p id=\"path\"></p>"));

		sql("DELETE FROM WCM_ACCESS_CONTROL WHERE DATA_TYPE='CONTENT' AND DATA_ID=?", id);
		// With the access rows removed, act=grant adds a WRITE entry for the author 9701 with
		// group 0.
		post(PAGE, "act=grant&CONTENT_ID=" + id);
		assertEquals("WRITE 9701 0", value("SELECT CONCAT_WS(' ', ACCESS_TYPE, USER_ID, GROUP_ID) FROM WCM_ACCESS_CONTROL WHERE DATA_TYPE='CONTENT' AND DATA_ID=?", id));
	}
}
