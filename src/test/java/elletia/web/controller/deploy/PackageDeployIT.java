/*
 * Tests the package deploy lists: a site's contents filtered by state, and the deploy agents of
 * one site or of every site. Two contents are registered in site 9840's category and one of them
 * is moved to APPROVED. Two agent servers are added, one in site 9840 and one in site 9841.
 */
package elletia.web.controller.deploy;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import elletia.web.controller.content.CheckClient;

/** Package deploy lists (/cms/deploy/PackageDeploy.jsp): site 9840's contents by state, and the deploy agents. */
public class PackageDeployIT {
	@Test
	public void aSitesContentsByStateAndItsAgents() throws Exception {
		CheckClient.baseRows();
		sql("DELETE FROM WCM_SITE WHERE SITE_ID=9840");
		sql("INSERT INTO WCM_SITE (SITE_ID, NAME, STATUS) VALUES (9840, 'it package site', 'A')");
		CheckClient.category(9840, 9840);
		String a = CheckClient.register(9840, "it package a", "a.txt", "A");
		String b = CheckClient.register(9840, "it package b", "b.txt", "B");
		// Only b is APPROVED, so the APPROVED filter selects it alone. a keeps the WIP state that
		// register gives it.
		sql("UPDATE WCM_CONTENT SET CONTENT_STATE='APPROVED' WHERE CONTENT_ID=?", b);
		sql("DELETE FROM WCM_SERVER WHERE SERVER_ID IN (9841, 9842)");
		sql("INSERT INTO WCM_SERVER (SERVER_ID, SITE_ID, SERVER_NAME, SERVER_GROUP, SERVER_TYPE, IP, STATUS) VALUES"
				+ " (9841, 9840, 'it agent 9841', 'TEST', 'WEB', '127.0.0.1', 'A'), (9842, 9841, 'it agent 9842', 'REAL', 'WEB', '127.0.0.1', 'A')");
		loginAsSuperAdmin();

		String all = post("/cms/deploy/PackageDeploy.jsp", "SITE_ID=9840&CONTENT_STATE=ALL");
		// data-size gives the row count, and each row shows the id, the name and the state.
		assertTrue(all, all.contains("data-size=\"2\"") && all.contains("<td>" + a + "</td><td>it package a</td><td>WIP</td>") && all.contains("<td>it package b</td><td>APPROVED</td>"));
		String approved = post("/cms/deploy/PackageDeploy.jsp", "SITE_ID=9840&CONTENT_STATE=APPROVED");
		assertTrue(approved, approved.contains("data-size=\"1\"") && approved.contains("<td>" + b + "</td>"));

		String site = post("/cms/deploy/PackageDeploy.jsp", "act=agents&SITE_ID=9840");
		assertTrue(site, site.contains("it agent 9841") && !site.contains("it agent 9842"));
		// no site (0) lists every agent
		String every = post("/cms/deploy/PackageDeploy.jsp", "act=agents&SITE_ID=0");
		assertTrue(every, every.contains("it agent 9841") && every.contains("it agent 9842"));
	}
}
