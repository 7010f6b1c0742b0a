/*
 * Tests the entry rule page with one rule given a fixed id and one whose id the page assigns. The
 * assigned id is read from the insert response and reused for lookup and delete.
 */
package elletia.web.controller.environment;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Entry rules from their page. */
public class EntryRuleIT {
	static final String PAGE = "/cms/environment/EntryRule.jsp";

	@Test
	public void addChangeListAndRemoveEntryRules() throws Exception {
		// Clearing by name as well as id range also removes the rule with the page-assigned id
		// left by an earlier run.
		sql("DELETE FROM WCM_ENTRY_RULE WHERE RULE_ID BETWEEN 9641 AND 9649 OR NAME LIKE 'IT96%'");
		loginAsSuperAdmin();
		post(PAGE, "act=insert&RULE_ID=9641&NAME=IT96%20today&BEAN_NAME=TodayRule");
		String inserted = post(PAGE, "act=insert&NAME=IT96%20writer&BEAN_NAME=WriterRule");
		// With (?s), the match spans the whole page and keeps only the digits after INSERTED. If
		// there is no such text, the page comes back unchanged.
		String id = inserted.replaceAll("(?s).*INSERTED (\\d+).*", "$1");
		post(PAGE, "act=update&RULE_ID=9641&DESCRIPTION=date%20of%20today");
		String list = post(PAGE, "act=list&BEAN_NAME=TodayRule");
		assertTrue(list, list.contains("COUNT 1") && list.contains("<td>9641</td><td>IT96 today</td><td>TodayRule</td><td>date of today</td>"));
		assertTrue(post(PAGE, "act=list&RULE_ID=" + id).contains("<td>IT96 writer</td>"));

		// Both rules are removed by one post with RULE_ID repeated.
		list = post(PAGE, "act=delete&RULE_ID=9641&RULE_ID=" + id);
		assertTrue(list, !list.contains("IT96"));
	}
}
