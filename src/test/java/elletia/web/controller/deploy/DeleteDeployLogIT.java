package elletia.web.controller.deploy;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Deleting deploy job logs with their server, content and file logs (/cms/deploy/DeleteDeployLog.jsp). */
public class DeleteDeployLogIT {
	@Test
	public void theChosenJobsGoWithEverythingUnderThemAndOthersStay() throws Exception {
		sql("DELETE FROM WCM_DEPLOY_FILE_LOG WHERE CONTENT_LOG_ID BETWEEN 9860 AND 9869");
		sql("DELETE FROM WCM_DEPLOY_CONTENT_LOG WHERE CONTENT_LOG_ID BETWEEN 9860 AND 9869");
		sql("DELETE FROM WCM_DEPLOY_SERVER_LOG WHERE SERVER_LOG_ID BETWEEN 9860 AND 9869");
		sql("DELETE FROM WCM_LOG WHERE LOG_ID BETWEEN 9860 AND 9869");
		sql("INSERT INTO WCM_LOG (LOG_ID, LOG_TYPE, RESULT) VALUES (9860, 'DEPLOY', 'S'), (9861, 'DEPLOY', 'F'), (9862, 'DEPLOY', 'S')");
		sql("INSERT INTO WCM_DEPLOY_SERVER_LOG (SERVER_LOG_ID, LOG_ID, SERVER_ID) VALUES (9860, 9860, 1), (9861, 9860, 2), (9862, 9862, 1)");
		sql("INSERT INTO WCM_DEPLOY_CONTENT_LOG (CONTENT_LOG_ID, SERVER_LOG_ID, CONTENT_ID) VALUES (9860, 9860, 1), (9861, 9861, 1), (9862, 9861, 2), (9863, 9862, 1)");
		sql("INSERT INTO WCM_DEPLOY_FILE_LOG (CONTENT_LOG_ID, FILE_NAME) VALUES (9860, 'a.txt'), (9862, 'b.txt'), (9862, 'c.txt'), (9863, 'a.txt')");
		loginAsSuperAdmin();

		// 9861 has no server logs
		assertTrue(post("/cms/deploy/DeleteDeployLog.jsp", "LOG_ID=9860&LOG_ID=9861").contains("DELETED"));
		assertEquals("9862", value("SELECT GROUP_CONCAT(LOG_ID) FROM WCM_LOG WHERE LOG_ID BETWEEN 9860 AND 9869"));
		assertEquals("9862", value("SELECT GROUP_CONCAT(SERVER_LOG_ID) FROM WCM_DEPLOY_SERVER_LOG WHERE SERVER_LOG_ID BETWEEN 9860 AND 9869"));
		assertEquals("9863", value("SELECT GROUP_CONCAT(CONTENT_LOG_ID) FROM WCM_DEPLOY_CONTENT_LOG WHERE CONTENT_LOG_ID BETWEEN 9860 AND 9869"));
		assertEquals("9863", value("SELECT GROUP_CONCAT(CONTENT_LOG_ID) FROM WCM_DEPLOY_FILE_LOG WHERE CONTENT_LOG_ID BETWEEN 9860 AND 9869"));
	}
}
