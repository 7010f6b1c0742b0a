/*
 * Tests the deploy table page. It seeds entry template 9611, adds a table bound to it and one with
 * template 0, then changes a description. It then checks the joined list, looks up tables by entry
 * template, and deletes both tables after a column is attached to one of them. The test confirms
 * that the column goes with its table.
 */
package elletia.web.controller.environment;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Deploy tables from their page: add, change, the tables of an entry template, the list, remove with their columns. */
public class DeployTableIT {
	static final String PAGE = "/cms/environment/DeployTable.jsp";

	@Test
	public void addChangeListAndRemoveDeployTables() throws Exception {
		sql("DELETE FROM WCM_DEPLOY_COLUMN WHERE TABLE_ID BETWEEN 9611 AND 9619");
		sql("DELETE FROM WCM_DEPLOY_TABLE WHERE TABLE_ID BETWEEN 9611 AND 9619");
		sql("DELETE FROM WCM_ENTRY_TEMPLATE WHERE ENTRY_TEMPLATE_ID=9611");
		sql("INSERT INTO WCM_ENTRY_TEMPLATE (ENTRY_TEMPLATE_ID, NAME) VALUES (9611, 'IT96 news')");
		loginAsSuperAdmin();
		post(PAGE, "act=insert&TABLE_ID=9611&NAME=IT96_NEWS&ENTRY_TEMPLATE_ID=9611");
		post(PAGE, "act=insert&TABLE_ID=9612&NAME=IT96_COMMON&ENTRY_TEMPLATE_ID=0");
		String list = post(PAGE, "act=update&TABLE_ID=9611&DESCRIPTION=news%20rows");
		// The row shows id, name, description, template id and the template's name, which is
		// looked up from WCM_ENTRY_TEMPLATE.
		assertTrue(list, list.contains("<td>9611</td><td>IT96_NEWS</td><td>news rows</td><td>9611</td><td>IT96 news</td>"));

		String byEntry = post(PAGE, "act=byEntry&ENTRY_TEMPLATE_ID=9611");
		// Only the bound table comes back. Table 9612, with template 0, is not counted as a table
		// of template 9611.
		assertTrue(byEntry, byEntry.contains("data-size=\"1\"") && byEntry.contains("<td>IT96_NEWS</td>"));

		// The column is written straight to the database, so only the table delete can remove it.
		sql("INSERT INTO WCM_DEPLOY_COLUMN (COLUMN_ID, TABLE_ID, NAME) VALUES (9611, 9611, 'TITLE')");
		list = post(PAGE, "act=delete&TABLE_ID=9611&TABLE_ID=9612");
		assertTrue(list, !list.contains("IT96_"));
		// The column list for 9611 is empty after the table delete.
		assertTrue(post("/cms/environment/DeployColumn.jsp", "act=list&TABLE_ID=9611").contains("COUNT 0"));
	}
}
