/*
 * Tests the set-category tree page: three rows are inserted through the page, the FULL_PATH values
 * it computes are checked, the middle row is renamed and the new name must reach the row below,
 * and then the roots and children listings are read. cleanUp logs in and removes rows with the
 * it5x- prefix.
 */
package elletia.web.controller.category;

import static elletia.ItSupport.column;
import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.web.controller.category.CategoryIT.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** The "set category" tree through /cms/category/CategorySetTree.jsp. */
public class CategorySetTreeIT {
	static final String PAGE = "/cms/category/CategorySetTree.jsp";

	/**
	 * Posts an insert with STATUS=A and returns the new SET_CATEGORY_ID read from the response.
	 */
	static String set(String form) throws Exception {
		return value(post(PAGE, "act=insert&STATUS=A&" + form), "SET_CATEGORY_ID");
	}

	@Before
	public void cleanUp() throws Exception {
		loginAsSuperAdmin();
		sql("DELETE FROM WCM_SET_CATEGORY WHERE NAME LIKE 'it5x-%'");
	}

	@Test
	public void pathsFollowTheTreeAndARenameReachesTheEntriesBelow() throws Exception {
		String root = set("NAME=it5x-root&PARENT_ID=0&ROOT_ID=0");
		// first has PARENT_ID 0 but ROOT_ID set to root, and its expected path still starts with
		// it5x-root.
		String first = set("NAME=it5x-first&PARENT_ID=0&ROOT_ID=" + root);
		String second = set("NAME=it5x-second&PARENT_ID=" + first + "&ROOT_ID=" + root);
		assertEquals(Arrays.asList("it5x-root", "it5x-root/it5x-first", "it5x-root/it5x-first/it5x-second"),
				column("SELECT FULL_PATH FROM WCM_SET_CATEGORY WHERE SET_CATEGORY_ID IN (?,?,?) ORDER BY SET_CATEGORY_ID", root, first, second));

		post(PAGE, "act=update&SET_CATEGORY_ID=" + first + "&NAME=it5x-renamed");
		// Renaming first to it5x-renamed rewrites the path of second, which was never posted
		// again.
		assertEquals(Arrays.asList("it5x-root/it5x-renamed/it5x-second"), column("SELECT FULL_PATH FROM WCM_SET_CATEGORY WHERE SET_CATEGORY_ID=?", second));

		String roots = post(PAGE, "act=roots");
		// The roots listing holds the root but not first, even though first also has PARENT_ID 0.
		assertTrue(roots.contains("<td>it5x-root</td>") && !roots.contains("it5x-renamed"));
		String all = post(PAGE, "act=children");
		assertTrue(all.contains("<td>it5x-renamed</td>") && all.contains("<td>it5x-second</td>"));
	}
}
