/*
 * Tests that deleting deploy job logs removes each chosen job together with its server, content
 * and file logs, while an unchosen job stays. The three jobs are made through the content deploy
 * page, and job turns each deploy id into its WCM_LOG id. FILES counts a job's file logs by
 * joining upward from file log to content log to server log.
 */
package elletia.web.controller.deploy;

import static elletia.ItSupport.deploy;
import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import elletia.web.controller.content.CheckClient;

/**
 * Deleting deploy job logs with their server, content and file logs (/cms/deploy/DeleteDeployLog.jsp), on the
 * jobs the deploy-proxy stand-in records for deploys of category 9860's contents to its TEST servers 9861 and 9862.
 */
public class DeleteDeployLogIT {
	/**
	 * FILES joins each file log to its content log and server log so that it can count by the
	 * job's LOG_ID.
	 */
	static final String FILES = "SELECT COUNT(*) FROM WCM_DEPLOY_FILE_LOG F JOIN WCM_DEPLOY_CONTENT_LOG CL ON CL.CONTENT_LOG_ID=F.CONTENT_LOG_ID"
			+ " JOIN WCM_DEPLOY_SERVER_LOG SL ON SL.SERVER_LOG_ID=CL.SERVER_LOG_ID WHERE SL.LOG_ID=?";

	static String job(String form) throws Exception {
		return value("SELECT LOG_ID FROM WCM_LOG WHERE DEPLOY_ID=?", deploy("/cms/content/DeployContent.jsp", form));
	}

	@Test
	public void theChosenJobsGoWithEverythingUnderThemAndOthersStay() throws Exception {
		CheckClient.baseRows();
		CheckClient.category(9860, 9701);
		CheckClient.testServers(9860, 9701, 9861);
		// Each registered content has one file, so its file-log count grows only with the number
		// of servers.
		String a = CheckClient.register(9860, "it delete a", "a.txt", "A");
		String b = CheckClient.register(9860, "it delete b", "b.txt", "B");
		loginAsSuperAdmin();
		String both = job("act=test&CONTENT_ID=" + a + "&CONTENT_ID=" + b);
		// no STAGING server: a job without server logs
		String none = job("act=staging&CONTENT_ID=" + a);
		String kept = job("act=test&CONTENT_ID=" + a);
		// The job's content log ids are captured before the delete, because afterwards no server
		// log is left to join through. The checks below find them with FIND_IN_SET instead.
		String contentLogs = value("SELECT GROUP_CONCAT(CL.CONTENT_LOG_ID) FROM WCM_DEPLOY_CONTENT_LOG CL JOIN WCM_DEPLOY_SERVER_LOG SL ON SL.SERVER_LOG_ID=CL.SERVER_LOG_ID WHERE SL.LOG_ID=?", both);
		// One content gives 2 file logs, as the kept job shows at the end, so the two contents of
		// this job give 4.
		assertEquals("4", value(FILES, both));

		assertTrue(post("/cms/deploy/DeleteDeployLog.jsp", "LOG_ID=" + both + "&LOG_ID=" + none).contains("DELETED"));
		// Of the three jobs only kept remains, even though none was one of the ids posted.
		assertEquals(kept, value("SELECT GROUP_CONCAT(LOG_ID) FROM WCM_LOG WHERE LOG_ID IN (?, ?, ?)", both, none, kept));
		assertEquals("0", value("SELECT COUNT(*) FROM WCM_DEPLOY_SERVER_LOG WHERE LOG_ID=?", both));
		assertEquals("0", value("SELECT COUNT(*) FROM WCM_DEPLOY_CONTENT_LOG WHERE FIND_IN_SET(CONTENT_LOG_ID, ?)", contentLogs));
		assertEquals("0", value("SELECT COUNT(*) FROM WCM_DEPLOY_FILE_LOG WHERE FIND_IN_SET(CONTENT_LOG_ID, ?)", contentLogs));
		assertEquals("2", value(FILES, kept));
	}
}
