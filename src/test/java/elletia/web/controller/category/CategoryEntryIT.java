/*
 * Before each test, removes the it5e- categories together with their links, presentations and
 * extension rows, children first. It then makes fresh source and target categories with site 0
 * through CategoryIT.category. One test links a template to the source, adds a presentation by
 * SQL, copies the links with their presentations to the target, then unlinks the target. The other
 * test stores extension attributes, copies them and searches by one of them.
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

/** Category - entry template links and category extension attributes through /cms/category/CategoryEntry.jsp. */
public class CategoryEntryIT {
	static final String PAGE = "/cms/category/CategoryEntry.jsp";
	String source;
	String target;

	@Before
	public void cleanUp() throws Exception {
		loginAsSuperAdmin();
		String categories = "(SELECT CATEGORY_ID FROM WCM_CATEGORY WHERE NAME LIKE 'it5e-%')";
		// Presentations are reached through the category's entry links, so they must be deleted
		// before the links.
		sql("DELETE FROM WCM_ENTRY_PRESENTATION WHERE CATEGORY_ENTRY_ID IN (SELECT CATEGORY_ENTRY_ID FROM WCM_CATEGORY_ENTRY WHERE CATEGORY_ID IN " + categories + ")");
		sql("DELETE FROM WCM_CATEGORY_ENTRY WHERE CATEGORY_ID IN " + categories);
		sql("DELETE FROM WCM_CATEGORY_EXTENSION WHERE CATEGORY_ID IN " + categories);
		sql("DELETE FROM WCM_CATEGORY WHERE NAME LIKE 'it5e-%'");
		source = category("NAME=it5e-source&PARENT_ID=0&FOLDER_TYPE=L&SITE_ID=0");
		target = category("NAME=it5e-target&PARENT_ID=0&FOLDER_TYPE=L&SITE_ID=0");
	}

	@Test
	public void linksAreCopiedWithTheirPresentationsAndUnlinkedWithThem() throws Exception {
		String link = value(post(PAGE, "act=link&ENTRY_TEMPLATE_ID=9563&CATEGORY_ID=" + source), "CATEGORY_ENTRY_ID");
		// The new presentation id is 1000 above the current maximum, or 1000 on an empty table,
		// which keeps it clear of existing ids.
		sql("INSERT INTO WCM_ENTRY_PRESENTATION (ENTRY_PRESENTATION_ID, CATEGORY_ENTRY_ID, PRESENTATION_TEMPLATE_ID)"
				+ " SELECT COALESCE(MAX(ENTRY_PRESENTATION_ID), 0) + 1000, ?, 9573 FROM WCM_ENTRY_PRESENTATION", link);

		// TYPE=WITH_PRESENTATION copies each link together with its presentations.
		post(PAGE, "act=copy&TYPE=WITH_PRESENTATION&SOURCE_CATEGORY_ID=" + source + "&TARGET_CATEGORY_ID=" + target);
		String copied = column("SELECT CATEGORY_ENTRY_ID FROM WCM_CATEGORY_ENTRY WHERE CATEGORY_ID=? AND ENTRY_TEMPLATE_ID=9563", target).get(0);
		assertEquals(Arrays.asList("9573"), column("SELECT PRESENTATION_TEMPLATE_ID FROM WCM_ENTRY_PRESENTATION WHERE CATEGORY_ENTRY_ID=?", copied));

		post(PAGE, "act=unlink&CATEGORY_ID=" + target);
		assertEquals(Collections.emptyList(), column("SELECT CATEGORY_ENTRY_ID FROM WCM_CATEGORY_ENTRY WHERE CATEGORY_ID=?", target));
		// Unlinking the target removes the copied presentation, while the source's stays (next
		// line), so the copy made new presentation rows.
		assertEquals(Collections.emptyList(), column("SELECT PRESENTATION_TEMPLATE_ID FROM WCM_ENTRY_PRESENTATION WHERE CATEGORY_ENTRY_ID=?", copied));
		assertEquals(Arrays.asList("9573"), column("SELECT PRESENTATION_TEMPLATE_ID FROM WCM_ENTRY_PRESENTATION WHERE CATEGORY_ENTRY_ID=?", link));
	}

	@Test
	public void extensionAttributesAreStoredAsRowsCopiedAsRowsAndFound() throws Exception {
		// The two prefixed fields become exactly two extension rows, keyed by their full field
		// names, as the check on the copy shows.
		post(PAGE, "act=extensionInsert&CATEGORY_ID=" + source + "&ME_COLOR=it5e-red&MP_KEYWORD=k");
		post(PAGE, "act=extensionCopy&SOURCE_CATEGORY_ID=" + source + "&TARGET_CATEGORY_ID=" + target);
		assertEquals(Arrays.asList("ME_COLOR=it5e-red", "MP_KEYWORD=k"),
				column("SELECT CONCAT(ATTRIBUTE, '=', VALUE) FROM WCM_CATEGORY_EXTENSION WHERE CATEGORY_ID=? ORDER BY ATTRIBUTE", target));
		String found = post(PAGE, "act=withExtension&ATTRIBUTE=ME_COLOR&VALUE=it5e-red");
		// data-size counts the categories found; both the source and the target carry the value.
		assertTrue(found.contains("data-size=\"2\"") && found.contains("<td>it5e-source</td>") && found.contains("<td>it5e-target</td>"));
	}
}
