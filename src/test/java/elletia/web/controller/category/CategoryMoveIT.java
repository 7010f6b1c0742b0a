/*
 * Integration tests that post copy and move commands to the category move page and then check the
 * category tables directly with SQL. Before each test, cleanUp logs in as super admin and deletes
 * every row left by earlier runs under the it5m- name prefix. It then re-creates an author user
 * and builds a site holding a source category, its child and a separate destination category. The
 * tests find result rows with copyOf, which returns the newest active category of a name, so after
 * a copy or move it yields the new row rather than the source.
 */
package elletia.web.controller.category;

import static elletia.ItSupport.column;
import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.web.controller.category.CategoryIT.category;
import static elletia.web.controller.category.CategoryIT.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import elletia.web.controller.content.CheckClient;

/** Copy or move a category subtree through /cms/category/CategoryMove.jsp. */
public class CategoryMoveIT {
	static final String PAGE = "/cms/category/CategoryMove.jsp";
	/**
	 * Ids of the site and categories built in cleanUp, kept as strings because they go straight
	 * into form bodies and SQL parameters.
	 */
	String siteID;
	String source;
	String child;
	String dest;

	@Before
	public void cleanUp() throws Exception {
		loginAsSuperAdmin();
		String categories = "(SELECT CATEGORY_ID FROM WCM_CATEGORY WHERE NAME LIKE 'it5m-%')";
		// Lock, entry and extension rows are found through the category subquery, so they must go
		// before the categories themselves; once those are deleted, the subquery matches nothing.
		sql("DELETE FROM WCM_LOCK WHERE DATA_TYPE='CATEGORY' AND DATA_ID IN " + categories);
		sql("DELETE FROM WCM_CATEGORY_ENTRY WHERE CATEGORY_ID IN " + categories);
		sql("DELETE FROM WCM_CATEGORY_EXTENSION WHERE CATEGORY_ID IN " + categories);
		sql("DELETE FROM WCM_CATEGORY WHERE NAME LIKE 'it5m-%'");
		sql("DELETE FROM WCM_SITE_FILE_DEPLOY WHERE SITE_ID IN (SELECT SITE_ID FROM WCM_SITE WHERE NAME LIKE 'it5m-%')");
		sql("DELETE FROM WCM_SITE WHERE NAME LIKE 'it5m-%'");
		// The user is deleted before being inserted so a rerun does not clash on the fixed id.
		sql("DELETE FROM WCM_USER WHERE USER_ID=9503");
		sql("INSERT INTO WCM_USER (USER_ID, LOGIN_ID, PASSWORD, NAME, USER_TYPE, STATUS) VALUES (9503, 'it5m_author', 'c2VjcmV0', 'IT5', 'AUTHOR', 'A')");
		sql("DELETE FROM WCM_SYSTEM_POLICY WHERE SYSTEM_POLICY_ID=9501");
		// The policy row is added only when no active DELETE_CONTENT policy exists, so neither
		// reruns nor an existing setup end up with two.
		sql("INSERT INTO WCM_SYSTEM_POLICY (SYSTEM_POLICY_ID, POLICY_TYPE, POLICY_LEVEL, IS_POLICY) SELECT 9501, 'DELETE_CONTENT', 'ALL', 'Y' FROM DUAL"
				+ " WHERE NOT EXISTS (SELECT 1 FROM WCM_SYSTEM_POLICY WHERE POLICY_TYPE='DELETE_CONTENT' AND IS_POLICY='Y')");
		siteID = value(post("/cms/site/Site.jsp", "act=insert&STATUS=A&NAME=it5m-site"), "SITE_ID");
		// The source gets an extension attribute and an entry template so the copy test can check
		// that both are carried to the copy.
		source = category("NAME=it5m-source&PARENT_ID=0&FOLDER_TYPE=L&ME_COLOR=red&ENTRY_TEMPLATE_ID=9565&SITE_ID=" + siteID);
		child = category("NAME=it5m-child&PARENT_ID=" + source + "&FOLDER_TYPE=L&SITE_ID=" + siteID);
		dest = category("NAME=it5m-dest&PARENT_ID=0&FOLDER_TYPE=L&SITE_ID=" + siteID);
	}

	/**
	 * Sorting by id descending and taking the first row picks the most recently created active
	 * category of that name; get(0) throws when none is active.
	 */
	static String copyOf(String name) throws Exception {
		return column("SELECT CATEGORY_ID FROM WCM_CATEGORY WHERE NAME=? AND STATUS='A' ORDER BY CATEGORY_ID DESC", name).get(0);
	}

	@Test
	public void copyUnderACategoryKeepsTheSourceAndCarriesExtensionsAndTemplates() throws Exception {
		// DTYPE=CATEGORY with DID=dest asks for the subtree to be placed under another category.
		post(PAGE, "COMMAND=COPY&DTYPE=CATEGORY&SID=" + source + "&DID=" + dest + "&SITE_ID=" + siteID);
		String copy = copyOf("it5m-source");
		String copiedChild = copyOf("it5m-child");
		// CONCAT_WS joins path and parent id, e.g. the copy sits at it5m-dest/it5m-source under
		// dest, and the copied child's parent is the copy, not the source.
		assertEquals(Arrays.asList("it5m-dest/it5m-source " + dest, "it5m-dest/it5m-source/it5m-child " + copy),
				column("SELECT CONCAT_WS(' ', FULL_PATH, PARENT_ID) FROM WCM_CATEGORY WHERE CATEGORY_ID IN (?, ?) ORDER BY FULL_PATH", copy, copiedChild));
		assertEquals(Arrays.asList("ME_COLOR=red"), column("SELECT CONCAT(ATTRIBUTE, '=', VALUE) FROM WCM_CATEGORY_EXTENSION WHERE CATEGORY_ID=?", copy));
		assertEquals(Arrays.asList("9565"), column("SELECT ENTRY_TEMPLATE_ID FROM WCM_CATEGORY_ENTRY WHERE CATEGORY_ID=?", copy));
		// A copy leaves the originals active.
		assertEquals(Arrays.asList("A", "A"), column("SELECT STATUS FROM WCM_CATEGORY WHERE CATEGORY_ID IN (?, ?)", source, child));
		// No lock is left behind on the originals or the copies.
		assertEquals(Collections.emptyList(), column("SELECT LOCK_ID FROM WCM_LOCK WHERE DATA_TYPE='CATEGORY' AND DATA_ID IN (?, ?, ?, ?)", source, child, copy, copiedChild));
	}

	@Test
	public void moveToTheSiteRootDisablesTheSourceSubtree() throws Exception {
		// DTYPE=SITE with DID set to the site id puts the subtree at the top of the site, hence
		// the expected parent 0.
		post(PAGE, "COMMAND=MOVE&DTYPE=SITE&SID=" + source + "&DID=" + siteID + "&SITE_ID=" + siteID);
		String moved = copyOf("it5m-source");
		assertEquals(Arrays.asList("it5m-source 0 " + siteID), column("SELECT CONCAT_WS(' ', FULL_PATH, PARENT_ID, SITE_ID) FROM WCM_CATEGORY WHERE CATEGORY_ID=?", moved));
		// Exactly one active it5m-child remains, and its path follows the moved root.
		assertEquals(Arrays.asList("it5m-source/it5m-child"), column("SELECT FULL_PATH FROM WCM_CATEGORY WHERE NAME='it5m-child' AND STATUS='A'"));
		// A move marks the old rows D instead of removing them.
		assertEquals(Arrays.asList("D", "D"), column("SELECT STATUS FROM WCM_CATEGORY WHERE CATEGORY_ID IN (?, ?)", source, child));
	}

	@Test
	public void moveCarriesTheSubtreesLiveContentsAlong() throws Exception {
		// Builds shared fixture rows with CheckClient, then renames 9531 and 9532 to the it5m-
		// prefix so the next cleanUp removes them; 9532 becomes the child of 9531, and 9533 is the
		// destination.
		CheckClient.baseRows();
		CheckClient.category(9531, 9701);
		CheckClient.category(9532, 9701);
		CheckClient.category(9533, 9701);
		sql("UPDATE WCM_CATEGORY SET NAME='it5m-csource' WHERE CATEGORY_ID=9531");
		sql("UPDATE WCM_CATEGORY SET NAME='it5m-cchild', PARENT_ID=9531 WHERE CATEGORY_ID=9532");
		sql("INSERT INTO WCM_CATEGORY_ENTRY (CATEGORY_ENTRY_ID, CATEGORY_ID, ENTRY_TEMPLATE_ID) VALUES (9531, 9531, 9701)");
		String live = CheckClient.register(9531, "it5m live", "a.txt", "AAAA");
		String dropped = CheckClient.register(9531, "it5m dropped", "b.txt", "BBBB");
		// The second content is marked D so the move can be checked to carry only live contents.
		sql("UPDATE WCM_CONTENT SET STATUS='D' WHERE CONTENT_ID=?", dropped);
		post(PAGE, "COMMAND=MOVE&DTYPE=CATEGORY&SID=9531&DID=9533&SITE_ID=9701");
		// Only the live content of 9531 appears under its moved copy.
		assertEquals(Arrays.asList("it5m live A"), column("SELECT CONCAT_WS(' ', NAME, STATUS) FROM WCM_CONTENT WHERE CATEGORY_ID=?", copyOf("it5m-csource")));
		// The child held no contents, so its moved copy holds none either.
		assertEquals(Collections.emptyList(), column("SELECT NAME FROM WCM_CONTENT WHERE CATEGORY_ID=?", copyOf("it5m-cchild")));
		assertEquals(Arrays.asList("D"), column("SELECT STATUS FROM WCM_CATEGORY WHERE CATEGORY_ID=9531"));
	}

	@Test
	public void aLockedOrOwnSubtreeDestinationCopiesNothingAndLeavesAuthorsLoggedIn() throws Exception {
		// A lock held by another user id on the child; the id is the current maximum plus 1000 so
		// it does not collide with existing locks.
		sql("INSERT INTO WCM_LOCK (LOCK_ID, DATA_ID, DATA_TYPE, USER_ID) SELECT COALESCE(MAX(LOCK_ID), 0) + 1000, ?, 'CATEGORY', 9999 FROM WCM_LOCK", child);
		// This copy meets the locked child, and the next one targets the source's own subtree;
		// both must leave the single original as the only it5m-source row.
		post(PAGE, "COMMAND=COPY&DTYPE=CATEGORY&SID=" + source + "&DID=" + dest + "&SITE_ID=" + siteID);
		post(PAGE, "COMMAND=COPY&DTYPE=CATEGORY&SID=" + source + "&DID=" + child + "&SITE_ID=" + siteID);
		assertEquals(Arrays.asList("1"), column("SELECT COUNT(*) FROM WCM_CATEGORY WHERE NAME='it5m-source'"));

		// After the refused operations, the author created in cleanUp must still be able to log in
		// and use the site page.
		post("/index.jsp", "act=logout");
		post("/index.jsp", "act=login&LOGIN_ID=it5m_author&PASSWORD=secret");
		assertTrue(post("/cms/site/Site.jsp", "act=nextNumber").contains("SITE_NUMBER="));
	}
}
