/*
 * Exercises the alias page end to end through HTTP posts. It clears ids 9631 to 9639 from the
 * member, alias and deploy table tables, children first, then seeds three deploy tables and logs
 * in as super admin. It then adds, changes, looks up, assigns tables to and deletes one alias,
 * checking the HTML that each post returns. The member steps need the seeded tables to exist
 * first.
 */
package elletia.web.controller.environment;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Aliases and their member tables from their page. */
public class AliasIT {
	static final String PAGE = "/cms/environment/Alias.jsp";

	@Test
	public void addChangeListAndRemoveAliasesAndTheirTables() throws Exception {
		sql("DELETE FROM WCM_ALIAS_MEMBER WHERE ALIAS_ID BETWEEN 9631 AND 9639");
		sql("DELETE FROM WCM_ALIAS WHERE ALIAS_ID BETWEEN 9631 AND 9639");
		sql("DELETE FROM WCM_DEPLOY_TABLE WHERE TABLE_ID BETWEEN 9631 AND 9639");
		// Table 9631 belongs to entry template 9631 and 9632 has template 0. Table 9633 belongs to
		// template 9632, so it should never be offered for template 9631.
		sql("INSERT INTO WCM_DEPLOY_TABLE (TABLE_ID, NAME, ENTRY_TEMPLATE_ID) VALUES (9631, 'IT96_A', 9631), (9632, 'IT96_B', 0), (9633, 'IT96_C', 9632)");
		loginAsSuperAdmin();
		post(PAGE, "act=insert&ALIAS_ID=9631&NAME=IT96%20alias&ENTRY_TEMPLATE_ID=9631");
		String list = post(PAGE, "act=update&ALIAS_ID=9631&DESCRIPTION=two%20tables");
		// The update sent only DESCRIPTION, yet the row keeps the name given at insert, so update
		// leaves unsent columns alone.
		assertTrue(list, list.contains("<td>9631</td><td>IT96 alias</td><td>two tables</td>"));
		// Looking up by entry template 9631 finds exactly the one alias just added.
		assertTrue(post(PAGE, "act=byEntry&ENTRY_TEMPLATE_ID=9631").contains("data-size=\"1\""));

		// the alias takes the entry template's tables and the common ones, in the order given
		String members = post(PAGE, "act=updateMember&ALIAS_ID=9631&ENTRY_TEMPLATE_ID=9631&TABLE_ID=9632&TABLE_ID=9631");
		// Each member's order index comes from the position of its TABLE_ID in the request, so
		// 9632 gets 0 and 9631 gets 1.
		assertTrue(members, members.contains("<td>9632</td><td>IT96_B</td><td>0</td></tr><tr><td>9631</td><td>IT96_A</td><td>1</td>"));
		// The page section from id="others" onward lists tables that are not members, so it must
		// hold no IT96_ table here.
		assertTrue(members, !members.substring(members.indexOf("id=\"others\"")).contains("IT96_"));
		// A second updateMember with only 9631 replaces the whole set, so 9632 drops back among
		// the others while 9633 still stays out.
		members = post(PAGE, "act=updateMember&ALIAS_ID=9631&ENTRY_TEMPLATE_ID=9631&TABLE_ID=9631");
		String others = members.substring(members.indexOf("id=\"others\""));
		assertTrue(members, others.contains("IT96_B") && !others.contains("IT96_C"));

		list = post(PAGE, "act=delete&ALIAS_ID=9631");
		assertTrue(list, !list.contains("IT96 alias"));
		// After the alias is deleted, its member list for template 9631 is empty, so the delete
		// took the members with it.
		assertTrue(post(PAGE, "act=members&ALIAS_ID=9631&ENTRY_TEMPLATE_ID=9631").contains("<table class=\"rows\" data-size=\"0\">"));
		// The page only manages aliases, so the tables seeded through SQL are removed the same
		// way.
		sql("DELETE FROM WCM_DEPLOY_TABLE WHERE TABLE_ID BETWEEN 9631 AND 9639");
	}
}
