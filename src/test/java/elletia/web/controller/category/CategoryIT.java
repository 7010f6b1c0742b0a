/*
 * Supplies the helpers that the other category tests import and checks the category page against
 * the database rows. The tests cover full paths rewritten on rename and move, folder type passed
 * down, a delete that marks a subtree and its contents and closes the sequence gap, and extension
 * attributes pushed to contents. @Before deletes the it5c- rows and the test contents, then
 * creates a fresh site whose id each test uses.
 */
package elletia.web.controller.category;

import static elletia.ItSupport.column;
import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;

/** Manage categories through /cms/category/Category.jsp: paths, cascades, re-sequencing, extensions. */
public class CategoryIT {
	static final String PAGE = "/cms/category/Category.jsp";
	String siteID;

	/**
	 * Returns the first run of word characters after "key=", e.g. "CATEGORY_ID=123" gives "123",
	 * or null when absent. \w stops at a hyphen. The match is not anchored, so an earlier
	 * "PARENT_CATEGORY_ID=" would match "CATEGORY_ID" first.
	 */
	static String value(String html, String key) {
		Matcher m = Pattern.compile(key + "=(\\w+)").matcher(html);
		return m.find() ? m.group(1) : null;
	}

	/**
	 * Posts act=insert with the given fields and returns the new CATEGORY_ID, or null when the
	 * page prints none.
	 */
	static String category(String form) throws Exception {
		return value(post(PAGE, "act=insert&" + form), "CATEGORY_ID");
	}

	/**
	 * Returns the first row of the query; get(0) throws IndexOutOfBoundsException when the query
	 * returns no rows.
	 */
	static String one(String sql, Object... values) throws Exception {
		return column(sql, values).get(0);
	}

	@Before
	public void cleanUp() throws Exception {
		loginAsSuperAdmin();
		// Grants and extension rows are found through category names, so they are deleted before
		// the categories.
		sql("DELETE FROM WCM_ACCESS_CONTROL WHERE DATA_TYPE='CATEGORY' AND DATA_ID IN (SELECT CATEGORY_ID FROM WCM_CATEGORY WHERE NAME LIKE 'it5c-%')");
		sql("DELETE FROM WCM_CATEGORY_EXTENSION WHERE CATEGORY_ID IN (SELECT CATEGORY_ID FROM WCM_CATEGORY WHERE NAME LIKE 'it5c-%')");
		sql("DELETE FROM WCM_CATEGORY WHERE NAME LIKE 'it5c-%'");
		sql("DELETE FROM WCM_SITE_FILE_DEPLOY WHERE SITE_ID IN (SELECT SITE_ID FROM WCM_SITE WHERE NAME='it5c-site')");
		sql("DELETE FROM WCM_SITE WHERE NAME='it5c-site'");
		sql("DELETE FROM WCM_CONTENT WHERE CONTENT_ID IN (9531, 9532)");
		sql("DELETE FROM WCM_CONTENT_EXTENSION WHERE CONTENT_ID IN (9531, 9532)");
		siteID = value(post("/cms/site/Site.jsp", "act=insert&NAME=it5c-site&STATUS=A"), "SITE_ID");
	}

	@Test
	public void renameAndMoveRewritePathsBelowAndFolderTypeCascades() throws Exception {
		// MP_KEYWORD and ME_COLOR posted at insert become extension rows, checked below.
		String top = category("NAME=it5c-top&PARENT_ID=0&SITE_ID=" + siteID + "&FOLDER_TYPE=L&MP_KEYWORD=k1&ME_COLOR=red");
		String other = category("NAME=it5c-other&PARENT_ID=0&SITE_ID=" + siteID + "&FOLDER_TYPE=L");
		String mid = category("NAME=it5c-mid&PARENT_ID=" + top + "&SITE_ID=" + siteID + "&FOLDER_TYPE=L");
		String low = category("NAME=it5c-low&PARENT_ID=" + mid + "&SITE_ID=" + siteID + "&FOLDER_TYPE=L");
		assertEquals("it5c-top/it5c-mid/it5c-low", one("SELECT FULL_PATH FROM WCM_CATEGORY WHERE CATEGORY_ID=?", low));
		// As the second top-level category of the fresh site, other gets sequence 2.
		assertEquals("2", one("SELECT SEQUENCE FROM WCM_CATEGORY WHERE CATEGORY_ID=?", other));
		assertEquals(Arrays.asList("ME_COLOR=red", "MP_KEYWORD=k1"),
				column("SELECT CONCAT(ATTRIBUTE,'=',VALUE) FROM WCM_CATEGORY_EXTENSION WHERE CATEGORY_ID=? ORDER BY ATTRIBUTE", top));

		// Renaming mid rewrites the stored full path of low, two levels down.
		post(PAGE, "act=update&CATEGORY_ID=" + mid + "&NAME=it5c-middle");
		assertEquals("it5c-top/it5c-middle/it5c-low", one("SELECT FULL_PATH FROM WCM_CATEGORY WHERE CATEGORY_ID=?", low));

		// An update that posts only PARENT_ID keeps the current name.
		post(PAGE, "act=update&CATEGORY_ID=" + mid + "&PARENT_ID=" + other);
		assertEquals("it5c-other/it5c-middle/it5c-low", one("SELECT FULL_PATH FROM WCM_CATEGORY WHERE CATEGORY_ID=?", low));

		// Folder type P set on other is passed down to mid and low, which now sit below it.
		post(PAGE, "act=update&CATEGORY_ID=" + other + "&FOLDER_TYPE=P");
		assertEquals(Arrays.asList("P", "P", "P"), column("SELECT FOLDER_TYPE FROM WCM_CATEGORY WHERE CATEGORY_ID IN (?,?,?)", other, mid, low));
	}

	@Test
	public void renameAndMoveInOneUpdateUseTheNewName() throws Exception {
		String top = category("NAME=it5c-top&PARENT_ID=0&SITE_ID=" + siteID + "&FOLDER_TYPE=L");
		String other = category("NAME=it5c-other&PARENT_ID=0&SITE_ID=" + siteID + "&FOLDER_TYPE=L");
		String mid = category("NAME=it5c-mid&PARENT_ID=" + top + "&SITE_ID=" + siteID + "&FOLDER_TYPE=L");
		// Both changes come in one post, and the new path is built from the new name under the new
		// parent.
		post(PAGE, "act=update&CATEGORY_ID=" + mid + "&PARENT_ID=" + other + "&NAME=it5c-new");
		assertEquals("it5c-other/it5c-new", one("SELECT FULL_PATH FROM WCM_CATEGORY WHERE CATEGORY_ID=?", mid));
	}

	@Test
	public void deleteMarksSubtreeAndContentsAndCloseTheSequenceGap() throws Exception {
		sql("DELETE FROM WCM_SYSTEM_POLICY WHERE SYSTEM_POLICY_ID=9501");
		// The row is inserted only when no DELETE_CONTENT policy with IS_POLICY 'Y' exists. A
		// DELETE_CONTENT policy is therefore on for the delete below, from this row or from an
		// existing one.
		sql("INSERT INTO WCM_SYSTEM_POLICY (SYSTEM_POLICY_ID, POLICY_TYPE, POLICY_LEVEL, IS_POLICY) SELECT 9501, 'DELETE_CONTENT', 'ALL', 'Y' FROM DUAL"
				+ " WHERE NOT EXISTS (SELECT 1 FROM WCM_SYSTEM_POLICY WHERE POLICY_TYPE='DELETE_CONTENT' AND IS_POLICY='Y')");
		String top = category("NAME=it5c-top&PARENT_ID=0&SITE_ID=" + siteID + "&FOLDER_TYPE=L");
		String a = category("NAME=it5c-a&PARENT_ID=" + top + "&SITE_ID=" + siteID + "&FOLDER_TYPE=L");
		String b = category("NAME=it5c-b&PARENT_ID=" + top + "&SITE_ID=" + siteID + "&FOLDER_TYPE=L&ME_X=1");
		String c = category("NAME=it5c-c&PARENT_ID=" + top + "&SITE_ID=" + siteID + "&FOLDER_TYPE=L");
		String below = category("NAME=it5c-below&PARENT_ID=" + b + "&SITE_ID=" + siteID + "&FOLDER_TYPE=L");
		sql("INSERT INTO WCM_CONTENT (CONTENT_ID, CATEGORY_ID, NAME, STATUS) VALUES (9531, ?, 'it5c', 'A')", b);

		// b is the second of three siblings, so SEQUENCE=2 gives its position; RECURSIVE=Y takes
		// the delete below it.
		post(PAGE, "act=delete&CATEGORY_ID=" + b + "&PARENT_ID=" + top + "&SEQUENCE=2&RECURSIVE=Y");
		// Ordered by id, which is the creation order a, b, c, below. a keeps 1; b keeps 2 but is
		// marked D; c moves from 3 to 2; below is marked D and keeps 1.
		assertEquals(Arrays.asList("A1", "D2", "A2", "D1"),
				column("SELECT CONCAT(STATUS, SEQUENCE) FROM WCM_CATEGORY WHERE CATEGORY_ID IN (?,?,?,?) ORDER BY CATEGORY_ID", a, b, c, below));
		assertEquals("D", one("SELECT STATUS FROM WCM_CONTENT WHERE CONTENT_ID=9531"));
		// b's extension row from ME_X is removed.
		assertEquals("0", one("SELECT COUNT(*) FROM WCM_CATEGORY_EXTENSION WHERE CATEGORY_ID=?", b));
	}

	@Test
	public void extensionAttributesReachTheCategorysContents() throws Exception {
		String top = category("NAME=it5c-top&PARENT_ID=0&SITE_ID=" + siteID + "&FOLDER_TYPE=L");
		// 9531 starts with keyword "old" and a blue ME_COLOR, 9532 with neither, so both replacing
		// and adding are checked.
		sql("INSERT INTO WCM_CONTENT (CONTENT_ID, CATEGORY_ID, NAME, KEYWORD, STATUS) VALUES (9531, ?, 'it5c', 'old', 'A')", top);
		sql("INSERT INTO WCM_CONTENT (CONTENT_ID, CATEGORY_ID, NAME, STATUS) VALUES (9532, ?, 'it5c', 'A')", top);
		sql("INSERT INTO WCM_CONTENT_EXTENSION (CONTENT_ID, ATTRIBUTE, VALUE) VALUES (9531, 'ME_COLOR', 'blue')");

		post(PAGE, "act=extension&CATEGORY_ID=" + top + "&MP_KEYWORD=news&ME_COLOR=red");
		// MP_KEYWORD reaches each content's KEYWORD column, replacing "old" on 9531.
		assertEquals(Arrays.asList("news", "news"), column("SELECT KEYWORD FROM WCM_CONTENT WHERE CONTENT_ID IN (9531, 9532)"));
		assertEquals(Arrays.asList("9531red", "9532red"),
				column("SELECT CONCAT(CONTENT_ID, VALUE) FROM WCM_CONTENT_EXTENSION WHERE CONTENT_ID IN (9531, 9532) AND ATTRIBUTE='ME_COLOR' ORDER BY CONTENT_ID"));
		// The regex keeps only the result div's text; (?s) lets .* cross line breaks. The expected
		// text lists both attributes in map form.
		assertEquals("{ME_COLOR=red, MP_KEYWORD=news}", post(PAGE, "act=selectExtension&CATEGORY_ID=" + top).replaceAll("(?s).*<div id=\"result\">(.*)</div>.*", "$1"));
	}
}
