/*
 * Checks the deploy column page against deploy table 9621, which is seeded with entry template 0.
 * It adds a plain column and an ME_ column, renames the plain one, then deletes both. After each
 * change it reads the deploy table list to watch the table's entry template follow its extension
 * column.
 */
package elletia.web.controller.environment;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Columns of a deploy table from their page: an extension column binds the table to its entry template, removing the last one frees it. */
public class DeployColumnIT {
	static final String PAGE = "/cms/environment/DeployColumn.jsp";

	@Test
	public void addChangeListAndRemoveColumns() throws Exception {
		sql("DELETE FROM WCM_DEPLOY_COLUMN WHERE TABLE_ID=9621");
		sql("DELETE FROM WCM_DEPLOY_TABLE WHERE TABLE_ID=9621");
		sql("INSERT INTO WCM_DEPLOY_TABLE (TABLE_ID, NAME, ENTRY_TEMPLATE_ID) VALUES (9621, 'IT96_COLS', 0)");
		loginAsSuperAdmin();
		// The plain column is sent with an empty ENTRY_TEMPLATE_ID, so it carries no template to
		// the table.
		post(PAGE, "act=insert&COLUMN_ID=9621&TABLE_ID=9621&NAME=TITLE&ENTRY_TEMPLATE_ID=");
		// The ME_ column carries template 9621; the table row later shows that value.
		post(PAGE, "act=insert&COLUMN_ID=9622&TABLE_ID=9621&NAME=ME_SUBTITLE&ENTRY_TEMPLATE_ID=9621");
		String list = post(PAGE, "act=update&COLUMN_ID=9621&TABLE_ID=9621&NAME=HEADLINE");
		assertTrue(list, list.contains("COUNT 2") && list.contains("<td>HEADLINE</td>"));
		// The cells are table id, name, empty description and entry template, so 9621 here means
		// the table is now bound.
		assertTrue(table().contains("<td>9621</td><td>IT96_COLS</td><td></td><td>9621</td>"));

		list = post(PAGE, "act=delete&TABLE_ID=9621&COLUMN_ID=9622");
		assertTrue(list, list.contains("COUNT 1") && !list.contains("ME_SUBTITLE"));
		// With the only ME_ column gone, the template returns to 0 even though HEADLINE remains.
		assertTrue(table().contains("<td>9621</td><td>IT96_COLS</td><td></td><td>0</td>"));
		post(PAGE, "act=delete&TABLE_ID=9621&COLUMN_ID=9621");
		sql("DELETE FROM WCM_DEPLOY_TABLE WHERE TABLE_ID=9621");
	}

	/**
	 * Reads the deploy table list page so a test can see the table row that column changes affect.
	 */
	static String table() throws Exception {
		return post("/cms/environment/DeployTable.jsp", "act=list");
	}
}
