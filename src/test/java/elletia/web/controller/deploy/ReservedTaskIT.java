/*
 * Tests the reserved task page for site 9880: paged listing, counting with date bounds and a
 * creator filter, a task's servers and contents, cancelling, and deleting. reserve creates a task
 * through the deploy page's act=reserve with servers 9801 and 9802 and returns the new id parsed
 * from the answer. The second test instead gives contents a reserved deploy date or an expire date
 * and reads them back as individual tasks.
 */
package elletia.web.controller.deploy;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import elletia.web.controller.content.CheckClient;

/** Reserved deploy tasks of site 9880 (/cms/deploy/ReservedTask.jsp), reserved through /cms/deploy/Deploy.jsp. */
public class ReservedTaskIT {
	static String reserve(String date, String contentID) throws Exception {
		String page = post("/cms/deploy/Deploy.jsp", "act=reserve&TASK_NAME=DEPLOY&SITE_ID=9880&DEPLOY_DATE=" + date
				+ "&DEPLOY_HOUR=09&DEPLOY_MINUTE=00&SERVER_ID=9801&SERVER_ID=9802&CONTENT_ID=" + contentID);
		// If the page has no RESERVED_TASK_ID=, replaceAll returns the whole page, and the lookups
		// that use the id then fail.
		return page.replaceAll("(?s).*RESERVED_TASK_ID=(\\d+).*", "$1");
	}

	@Test
	public void tasksAreListedPagedCancelledAndDeleted() throws Exception {
		// The server-list rows go first, because the subquery reaches them through the tasks that
		// the next line deletes.
		sql("DELETE FROM WCM_RESERVED_SERVER_LIST WHERE RESERVED_TASK_ID IN (SELECT RESERVED_TASK_ID FROM WCM_RESERVED_TASK WHERE SITE_ID=9880)");
		sql("DELETE FROM WCM_RESERVED_TASK WHERE SITE_ID=9880");
		loginAsSuperAdmin();
		// The content ids passed here are not registered contents; the reservation stores them as
		// given.
		String december = reserve("2026-12-24", "9881"), january = reserve("2027-01-05", "9882");
		String list = "/cms/deploy/ReservedTask.jsp", site = "SITE=9880&CREATE_USER=ALL";

		String all = post(list, site + "&CURPAGE=1&PERPAGE=10");
		// The later task is listed before the earlier one.
		assertTrue(all, all.contains("data-size=\"2\"") && all.indexOf("2027-01-05") < all.indexOf("2026-12-24"));
		String second = post(list, site + "&CURPAGE=2&PERPAGE=1");
		// With one task per page, page 2 holds the second task in that order, which is the earlier
		// one, december.
		assertTrue(second, second.contains("data-size=\"1\"") && second.contains("<td>" + december + "</td><td>DEPLOY</td>"));
		assertTrue(post(list, "act=size&" + site).contains("<td>2</td>"));
		// Date bounds that cover only the first month leave one of the two tasks.
		assertTrue(post(list, "act=size&" + site + "&START_DATE=2026-12-01&END_DATE=2026-12-31").contains("<td>1</td>"));
		// The tasks were created by the logged-in super admin, so filtering on creator 9701 finds
		// none.
		assertTrue(post(list, "SITE=9880&CREATE_USER=9701&CURPAGE=1&PERPAGE=10").contains("data-size=\"0\""));

		String servers = post(list, "act=servers&RESERVED_TASK_ID=" + january);
		// The task has one row for each of its two servers.
		assertTrue(servers, servers.contains("data-size=\"2\"") && servers.contains("<td>" + january + "</td><td>9801</td>"));
		assertTrue(post(list, "act=contents&RESERVED_TASK_ID=" + january).contains("<td>9882</td>"));
		assertTrue(post(list, "act=contents&RESERVED_TASK_ID=" + january + "&SERVER_ID=9802").contains("<td>9882</td>"));

		post(list, "act=cancel&RESERVED_TASK_ID=" + december);
		// Cancelling marks the task D and keeps the row.
		assertEquals("D", value("SELECT STATUS FROM WCM_RESERVED_TASK WHERE RESERVED_TASK_ID=?", december));
		// Delete takes several ids at once and also removes their server-list rows.
		post(list, "act=delete&RESERVED_TASK_ID=" + december + "&RESERVED_TASK_ID=" + january);
		assertEquals("0", value("SELECT COUNT(*) FROM WCM_RESERVED_TASK WHERE SITE_ID=9880"));
		assertEquals("0", value("SELECT COUNT(*) FROM WCM_RESERVED_SERVER_LIST WHERE RESERVED_TASK_ID IN (?, ?)", december, january));
	}

	@Test
	public void contentsReservedOneByOneAreTheIndividualTasks() throws Exception {
		CheckClient.baseRows();
		sql("DELETE FROM WCM_SITE WHERE SITE_ID=9880");
		sql("INSERT INTO WCM_SITE (SITE_ID, NAME, STATUS) VALUES (9880, 'it reserve site', 'A')");
		CheckClient.category(9880, 9880);
		String deploy = CheckClient.register(9880, "it reserved deploy", "a.txt", "A");
		String expire = CheckClient.register(9880, "it expiring", "b.txt", "B");
		// This third content keeps the immediate deploy type and no expire date, so it is not an
		// individual task.
		CheckClient.register(9880, "it immediate", "c.txt", "C");
		sql("UPDATE WCM_CONTENT SET DEPLOY_TYPE='RESERVED', DEPLOY_DATE='2026-12-20', DEPLOY_DATE_HOUR='10', DEPLOY_DATE_MINUTES='00' WHERE CONTENT_ID=?", deploy);
		sql("UPDATE WCM_CONTENT SET EXPIRE_DATE='2027-02-01' WHERE CONTENT_ID=?", expire);
		loginAsSuperAdmin();
		String list = "/cms/deploy/ReservedTask.jsp", site = "SITE=9880&CREATE_USER=ALL";

		// The individual tasks are the reserved deploy and the expiring content, which makes 2.
		assertTrue(post(list, "act=individualSize&" + site).contains("<td>2</td>"));
		assertTrue(post(list, "act=individualSize&" + site + "&START_DATE=2026-12-01&END_DATE=2026-12-31").contains("<td>1</td>"));
		// Bounds around the expire date find only the expiring content, shown with its id and
		// name.
		String page = post(list, "act=individual&" + site + "&START_DATE=2027-01-01&END_DATE=2027-12-31&CURPAGE=1&PERPAGE=10");
		assertTrue(page, page.contains("data-size=\"1\"") && page.contains("<td>" + expire + "</td><td>it expiring</td>"));
	}
}
