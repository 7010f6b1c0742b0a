package elletia.web.controller.report;

import static elletia.ItSupport.deploy;
import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The error of a deploy job log (/cms/report/ErrorCode.jsp): job 9910 failed with e404, job 9911 has no error, and the
 * job the deploy-proxy stand-in records for a deploy ends with code 0.
 */
public class ErrorCodeIT {
	@Test
	public void aFailedJobsErrorWithItsDetailsAndItsCodesText() throws Exception {
		sql("DELETE FROM WCM_LOG WHERE LOG_ID IN (9910, 9911, 9919)");
		sql("DELETE FROM WCM_LOG_DESCRIPTION WHERE LOG_ID=9910");
		sql("DELETE FROM WCM_ERROR_CODE WHERE ERROR_CODE='E404'");
		sql("INSERT INTO WCM_LOG (LOG_ID, LOG_TYPE, RESULT, ERROR_TYPE) VALUES (9910, 'DEPLOY', 'F', 'e404'), (9911, 'DEPLOY', 'S', NULL)");
		sql("INSERT INTO WCM_LOG_DESCRIPTION (LOG_ID, ATTRIBUTE, VALUE) VALUES (9910, 'FILE', 'a.txt'), (9910, 'SERVER', '127.0.0.1')");
		sql("INSERT INTO WCM_ERROR_CODE (ERROR_CODE, NAME, DESCRIPTION) VALUES ('E404', 'not found', 'the target folder is missing')");
		loginAsSuperAdmin();

		String error = post("/cms/report/ErrorCode.jsp", "LOG_ID=9910");
		assertTrue(error, error.contains("{ERROR_CODE=e404, ERROR_DESCRIPTION=the target folder is missing, ERROR_NAME=not found, FILE=a.txt, SERVER=127.0.0.1}"));
		assertTrue(post("/cms/report/ErrorCode.jsp", "LOG_ID=9911").contains("<div id=\"result\">{}</div>"));
		// an unknown job has no error either
		assertTrue(post("/cms/report/ErrorCode.jsp", "LOG_ID=9919").contains("<div id=\"result\">{}</div>"));
		// a job the proxy has recorded, done without error
		String log = value("SELECT LOG_ID FROM WCM_LOG WHERE DEPLOY_ID=?", deploy("/cms/deploy/DeployContent.jsp", "COMMAND=500&SERVER_GROUP=101&CONTENT_ID=9911"));
		assertTrue(post("/cms/report/ErrorCode.jsp", "LOG_ID=" + log).contains("<div id=\"result\">{ERROR_CODE=0}</div>"));
	}
}
