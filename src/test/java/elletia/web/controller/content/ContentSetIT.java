/*
 * Covers content sets through the set page: creating one from member ids, reading it back,
 * listing, changing, checking out, releasing and cancelling an approval. Every test works in set
 * category 9733. The setup deletes that category with its sets, members, to-do rows and locks,
 * then recreates it, so rows from earlier runs do not affect the results. Sets are made either by
 * posting an insert form through set(), which returns the new id, or by a check-out sent over
 * CheckClient, after which the id is looked up in the database. Assertions mix rendered page
 * fragments with direct queries of the member, lock and to-do tables.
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

/** Content sets and their members from /cms/content/ContentSet.jsp: make, list, change, check out, release, approve and cancel. */
public class ContentSetIT {
	static final String PAGE = "/cms/content/ContentSet.jsp";
	/**
	 * Subquery picking every set in category 9733; it is appended to each cleanup so rows are
	 * found whatever set ids earlier runs were given.
	 */
	static final String OF_SETS = " IN (SELECT CONTENT_SET_ID FROM WCM_CONTENT_SET WHERE SET_CATEGORY_ID=9733)";

	@Before
	public void rows() throws Exception {
		CheckClient.baseRows();
		CheckClient.category(9733, 9701);
		// Rows that name a set are removed before the sets, and the sets before their category, so
		// no row is left pointing at a deleted parent.
		sql("DELETE FROM WCM_LOCK WHERE DATA_TYPE='CONTENT_SET' AND DATA_ID" + OF_SETS);
		sql("DELETE FROM WCM_SET_TODO_LIST WHERE CONTENT_SET_ID" + OF_SETS);
		sql("DELETE FROM WCM_CONTENT_SET_MEMBER WHERE CONTENT_SET_ID" + OF_SETS);
		sql("DELETE FROM WCM_CONTENT_SET WHERE SET_CATEGORY_ID=9733");
		sql("DELETE FROM WCM_SET_CATEGORY WHERE SET_CATEGORY_ID=9733");
		sql("INSERT INTO WCM_SET_CATEGORY (SET_CATEGORY_ID, PARENT_ID, ROOT_ID, NAME, STATUS) VALUES (9733, 0, 9733, 'it sets', 'A')");
		login("it_content", "secret");
	}

	static String set(String form) throws Exception {
		String page = post(PAGE, "act=insert&SET_CATEGORY_ID=9733&" + form);
		// Pulls the new set id from the set paragraph; with no match the whole page comes back
		// instead of an id.
		return page.replaceAll("(?s).*<p id=\"set\">(\\d+)</p>.*", "$1");
	}

	@Test
	public void setIsMadeListedChangedAndDeleted() throws Exception {
		String a = CheckClient.register(9733, "it set a", "a.txt", "AAAA");
		String b = CheckClient.register(9733, "it set b", "b.txt", "BB");
		String set = set("NAME=it+set&DESCRIPTION=two&MEMBER=" + a + "&MEMBER=" + b);
		String info = post(PAGE, "act=info&CONTENT_SET_ID=" + set);
		assertTrue(info, info.contains("<td>it set</td><td>two</td><td>WIP</td><td>9733</td><td>it sets</td>")
				&& info.contains("<p id=\"members\">[" + a + ", " + b + "]</p>")
				&& info.contains("<p id=\"memberlist\">[" + a + "|it set a|1.0, " + b + "|it set b|1.0]</p>"));
		// Ordered by member id this gives "Y N": the first member is stored open, and the second
		// has no DO_OPEN, which is read as N.
		assertEquals("Y N", value("SELECT GROUP_CONCAT(IFNULL(DO_OPEN, 'N') ORDER BY MEMBER_CONTENT_ID SEPARATOR ' ') FROM WCM_CONTENT_SET_MEMBER WHERE CONTENT_SET_ID=?", set));

		String list = "CURPAGE=1&PERPAGE=10&TOTAL_COUNT=1&SET_CATEGORY_ID=9733&KEYWORD=it+se";
		assertTrue(post(PAGE, list).contains("<td>" + set + "</td><td>it set</td>"));
		// MY=Y limits the list to the logged-in user's sets, whose author name appears in the row.
		assertTrue(post(PAGE, list + "&MY=Y").contains("<td>IT author</td>"));
		assertTrue(!post(PAGE, list.replace("KEYWORD=it+se", "KEYWORD=nothing")).contains("it set"));

		post(PAGE, "act=doopen&DO_OPEN=N&CONTENT_SET_ID=" + set);
		// After doopen with N, no member is left open.
		assertEquals(0, number("SELECT COUNT(*) FROM WCM_CONTENT_SET_MEMBER WHERE CONTENT_SET_ID=? AND DO_OPEN='Y'", set));
		// Excluding b leaves only a in the member list the page returns.
		assertTrue(post(PAGE, "act=exclude&CONTENT_ID=" + b + "&CONTENT_SET_ID=" + set).contains("<p id=\"members\">[" + a + "]</p>"));
		assertTrue(post(PAGE, "act=delete&CONTENT_SET_ID=" + set).contains("<p id=\"deleted\">1</p>"));
		// The sum is zero only if the delete removed both the members and the set row.
		assertEquals(0, number("SELECT COUNT(*) FROM WCM_CONTENT_SET_MEMBER WHERE CONTENT_SET_ID=?", set) + number("SELECT COUNT(*) FROM WCM_CONTENT_SET WHERE CONTENT_SET_ID=?", set));
	}

	@Test
	public void checkedOutSetIsListedLocksItsMembersAndIsReleased() throws Exception {
		String a = CheckClient.register(9733, "it co a", "a.txt", "AAAA");
		String b = CheckClient.register(9733, "it co b", "b.txt", "BB");
		try (CheckClient client = new CheckClient("COMMAND", "CHECK_OUT", "CLASSIFIER", "CONTENT", "USER_ID", "9701")) {
			// Name and set category id travel in one value joined by CheckClient.KV; DATA_COUNT
			// matches the two DATAn entries sent.
			client.send("IS_CONTENT_SET", "Y", "CONTENT_SET_NAME", "it co set" + CheckClient.KV + "9733", "DATA_COUNT", "2", "DATA0", a, "DATA1", b, "ROOT", "C:/set");
			// Reads the whole reply so the check-out has finished before the client closes and the
			// database is queried.
			client.readAll(null);
		}
		// Setup left no sets in the category, so this returns the one the check-out made.
		String set = value("SELECT CONTENT_SET_ID FROM WCM_CONTENT_SET WHERE SET_CATEGORY_ID=9733");
		String page = post(PAGE, "act=checkout&TYPE=9733&ID=9733&SORTING_COLUMN=SET_NAME&SORTING_TYPE=ASC");
		assertTrue(page, page.contains("COUNT 1") && page.contains("<li>CONTENT_SET_ID=" + set + "</li><li>CONTENT_SET_NAME=it co set</li><li>CONTENT_SET_SIZE=2</li>")
				&& page.contains("<li>DATA_PATH=C:/set</li>") && page.contains("<li>ROOT_ID=9733</li><li>SET_CATEGORY_ID=9733</li><li>USER_NAME=IT author</li>"));
		assertTrue(post(PAGE, "act=checkout&TYPE=ROOT").contains("CONTENT_SET_NAME=it co set"));
		// Lock type is 1 while the member is held by the set's check-out, and 0 after release.
		assertTrue(post(PAGE, "act=locktype&CONTENT_ID=" + a).contains("<p id=\"locktype\">1</p>"));
		// Both flags read false while the set and its members are locked; after release they read
		// true true.
		assertTrue(post(PAGE, "act=state&CONTENT_SET_ID=" + set).contains("<p id=\"state\">false false</p>"));

		post(PAGE, "act=release&CONTENT_SET_ID=" + set);
		// Release must drop the set lock and the lock on each member.
		assertEquals(0, number("SELECT COUNT(*) FROM WCM_LOCK WHERE (DATA_TYPE='CONTENT_SET' AND DATA_ID=?) OR (DATA_TYPE='CONTENT' AND DATA_ID IN (?, ?))", set, a, b));
		assertTrue(post(PAGE, "act=state&CONTENT_SET_ID=" + set).contains("<p id=\"state\">true true</p>"));
		assertTrue(post(PAGE, "act=locktype&CONTENT_ID=" + a).contains("<p id=\"locktype\">0</p>"));
	}

	@Test
	public void cancelledApprovalReturnsEveryStagingMemberAndTheSetToWork() throws Exception {
		String wip = CheckClient.register(9733, "it approve wip", "a.txt", "AAAA");
		String staging = CheckClient.register(9733, "it approve staging", "b.txt", "BB");
		String set = set("NAME=it+approval&MEMBER=" + wip + "&MEMBER=" + staging);
		sql("UPDATE WCM_CONTENT_SET SET CONTENT_SET_STATE='STAGING' WHERE CONTENT_SET_ID=?", set);
		sql("UPDATE WCM_CONTENT SET CONTENT_STATE='STAGING' WHERE CONTENT_ID=?", staging);
		sql("UPDATE WCM_VERSION SET CONTENT_STATE='STAGING' WHERE DATA_TYPE='CONTENT' AND DATA_ID=?", staging);
		// The fixed to-do ids are cleared first so the inserts below do not hit rows left by a
		// failed run.
		sql("DELETE FROM WCM_TODO_LIST WHERE TODO_LIST_ID IN (9733, 9734)");
		sql("INSERT INTO WCM_TODO_LIST (TODO_LIST_ID, CONTENT_ID, USER_ID, TODO_TYPE) VALUES (9733, ?, 9701, 'REVIEW'), (9734, ?, 9701, 'REVIEW')", wip, staging);
		sql("INSERT INTO WCM_SET_TODO_LIST (SET_TODO_LIST_ID, CONTENT_SET_ID, USER_ID, TODO_TYPE, CREATE_DATE) VALUES (9733, ?, 9701, 'REVIEW', '2026-01-01-00-00-00')", set);

		String todo = post(PAGE, "act=todo&CURPAGE=1&PERPAGE=10");
		assertTrue(todo, todo.contains("<td>9733</td><td>" + set + "</td><td>it approval</td><td>STAGING</td><td>REVIEW</td>"));
		// The staging member reports false, and so does the staging set.
		assertTrue(post(PAGE, "act=state&CONTENT_ID=" + staging).contains("<p id=\"state\">false</p>"));
		assertTrue(post(PAGE, "act=state&CONTENT_SET_ID=" + set).contains("<p id=\"state\">false"));

		// Cancelling the review must return every member, its version and the set to WIP, and
		// remove the content and set to-do rows.
		post(PAGE, "act=cancel&TODO_TYPE=REVIEW&CONTENT_SET_ID=" + set);
		assertEquals("WIP WIP", value("SELECT GROUP_CONCAT(CONTENT_STATE ORDER BY CONTENT_ID SEPARATOR ' ') FROM WCM_CONTENT WHERE CONTENT_ID IN (?, ?)", wip, staging));
		assertEquals("WIP", value("SELECT CONTENT_STATE FROM WCM_VERSION WHERE DATA_TYPE='CONTENT' AND DATA_ID=?", staging));
		assertEquals("WIP", value("SELECT CONTENT_SET_STATE FROM WCM_CONTENT_SET WHERE CONTENT_SET_ID=?", set));
		assertEquals(0, number("SELECT COUNT(*) FROM WCM_TODO_LIST WHERE TODO_LIST_ID IN (9733, 9734)") + number("SELECT COUNT(*) FROM WCM_SET_TODO_LIST WHERE CONTENT_SET_ID=?", set));
	}
}
