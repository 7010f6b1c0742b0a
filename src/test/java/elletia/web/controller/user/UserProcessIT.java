/*
 * One test of process assignments per user for entry template 9430. It inserts three processes
 * linked to the template (two DEPLOY, one MODIFY), two users in group 9430, and assignments
 * through the page: it4p_a gets all three, it4p_b one. It then checks the list, type, target and
 * users-by-group queries, and that a delete lowers the count.
 */
package elletia.web.controller.user;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Users per workflow process of an entry template through /cms/user/UserProcess.jsp. */
public class UserProcessIT {
	static String run(String form) throws Exception {
		return post("/cms/user/UserProcess.jsp", form);
	}

	@Test
	public void assignedProcessesAndTheUsersHoldingOrLackingThem() throws Exception {
		sql("DELETE FROM WCM_PROCESS WHERE PROCESS_ID IN (9431, 9432, 9433)");
		sql("INSERT INTO WCM_PROCESS (PROCESS_ID, NAME) VALUES (9431, 'IT4P Review'), (9432, 'IT4P Deploy'), (9433, 'IT4P Modify')");
		sql("DELETE FROM WCM_ENTRY_PROCESS WHERE ENTRY_TEMPLATE_ID = 9430");
		// 9431 and 9432 are DEPLOY processes of template 9430, and 9433 is a MODIFY process.
		sql("INSERT INTO WCM_ENTRY_PROCESS (ENTRY_PROCESS_ID, ENTRY_TEMPLATE_ID, PROCESS_ID, PROCESS_TYPE) VALUES (9431, 9430, 9431, 'DEPLOY'), (9432, 9430, 9432, 'DEPLOY'), (9433, 9430, 9433, 'MODIFY')");
		sql("DELETE FROM WCM_USER WHERE USER_ID IN (9431, 9432)");
		sql("INSERT INTO WCM_USER (USER_ID, LOGIN_ID, NAME, USER_TYPE, STATUS) VALUES (9431, 'it4p_a', 'IT4P A', 'AUTHOR', 'A'), (9432, 'it4p_b', 'IT4P B', 'AUTHOR', 'A')");
		sql("DELETE FROM WCM_GROUP_USER WHERE USER_ID IN (9431, 9432)");
		sql("INSERT INTO WCM_GROUP_USER (GROUP_ID, USER_ID) VALUES (9430, 9431), (9430, 9432)");
		sql("DELETE FROM WCM_USER_PROCESS WHERE ENTRY_TEMPLATE_ID = 9430");
		loginAsSuperAdmin();
		// Each string supplies the USER_ID value and then the PROCESS_ID parameter: 9431 gets
		// 9431, 9432 and 9433, and 9432 gets 9431 only.
		for (String assignment : new String[] { "9431&PROCESS_ID=9431", "9431&PROCESS_ID=9432", "9431&PROCESS_ID=9433", "9432&PROCESS_ID=9431" }) {
			assertTrue(run("act=insert&ENTRY_TEMPLATE_ID=9430&USER_ID=" + assignment).contains("INSERTED"));
		}

		assertTrue(run("act=list&ENTRY_TEMPLATE_ID=9430&USER_ID=9431").contains("data-size=\"3\""));
		// Restricting to DEPLOY leaves two of it4p_a's three processes and drops IT4P Modify.
		String deploy = run("act=type&ENTRY_TEMPLATE_ID=9430&USER_ID=9431&PROCESS_TYPE=DEPLOY");
		assertTrue(deploy.contains("data-size=\"2\"") && !deploy.contains("IT4P Modify"));
		String target = run("act=target&ENTRY_TEMPLATE_ID=9430&PROCESS_ID=9431&PROCESS_COUNT=2");
		// it4p_b also holds 9431, yet only it4p_a is returned with PROCESS_COUNT=2.
		assertTrue(target.contains("it4p_a") && !target.contains("it4p_b"));

		// the group's users holding both processes, then those lacking them
		String holding = run("act=users&GROUP_ID=9430&ENTRY_TEMPLATE_ID=9430&PROCESS_ID=9431&PROCESS_ID=9432&FLAG=in");
		// it4p_a holds both 9431 and 9432, and it4p_b holds only 9431.
		assertTrue(holding.contains("it4p_a") && !holding.contains("it4p_b"));
		String lacking = run("act=users&GROUP_ID=9430&ENTRY_TEMPLATE_ID=9430&PROCESS_ID=9431&PROCESS_ID=9432&FLAG=not+in");
		assertTrue(lacking.contains("it4p_b") && !lacking.contains("it4p_a"));

		// Removes one of it4p_a's three assignments, leaving two.
		run("act=delete&ENTRY_TEMPLATE_ID=9430&USER_ID=9431&PROCESS_ID=9432");
		assertTrue(run("act=list&ENTRY_TEMPLATE_ID=9430&USER_ID=9431").contains("data-size=\"2\""));
	}
}
