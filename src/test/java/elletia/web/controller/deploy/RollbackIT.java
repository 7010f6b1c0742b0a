package elletia.web.controller.deploy;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.proxyLogLength;
import static elletia.ItSupport.proxyLogSince;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

import elletia.web.controller.content.CheckClient;

/**
 * Rolling back the contents of a deploy job (/cms/deploy/Rollback.jsp). Job log 9830 deployed x 1.0
 * to server 9831; job 9831 deployed x 1.1 and y 1.0 to servers 9831 and 9832, as the agents log it.
 */
public class RollbackIT {
	@Test
	public void aJobsContentsGoBackToTheVersionDeployedBeforeAndOutToItsServersAgain() throws Exception {
		CheckClient.baseRows();
		sql("DELETE FROM WCM_SITE WHERE SITE_ID=9830");
		sql("INSERT INTO WCM_SITE (SITE_ID, NAME, STATUS) VALUES (9830, 'it rollback site', 'A')");
		CheckClient.category(9830, 9830);
		String x = CheckClient.register(9830, "it rollback x", "a.txt", "A 1.0");
		String y = CheckClient.register(9830, "it rollback y", "b.txt", "B 1.0");
		sql("UPDATE WCM_CONTENT SET VERSION='1.1' WHERE CONTENT_ID=?", x);
		sql("UPDATE WCM_CONTENT SET CONTENT_STATE='APPROVED' WHERE CONTENT_ID=?", y);
		sql("DELETE FROM WCM_DEPLOY_CONTENT_LOG WHERE CONTENT_LOG_ID BETWEEN 9830 AND 9839");
		sql("DELETE FROM WCM_DEPLOY_SERVER_LOG WHERE SERVER_LOG_ID BETWEEN 9830 AND 9839");
		sql("DELETE FROM WCM_LOG WHERE LOG_ID IN (9830, 9831)");
		sql("INSERT INTO WCM_LOG (LOG_ID, LOG_TYPE, ACTION_NAME, RESULT) VALUES (9830, 'DEPLOY', 'DEPLOY_CONTENT', 'S'), (9831, 'DEPLOY', 'DEPLOY_CONTENT', 'S')");
		sql("INSERT INTO WCM_DEPLOY_SERVER_LOG (SERVER_LOG_ID, LOG_ID, SERVER_ID, RESULT) VALUES (9830, 9830, 9831, 'S'), (9831, 9831, 9831, 'S'), (9832, 9831, 9832, 'S')");
		sql("INSERT INTO WCM_DEPLOY_CONTENT_LOG (CONTENT_LOG_ID, SERVER_LOG_ID, CONTENT_ID, VERSION, RESULT) VALUES (9830, 9830, ?, '1.0', 'S'),"
				+ " (9831, 9831, ?, '1.1', 'S'), (9832, 9832, ?, '1.1', 'S'), (9833, 9831, ?, '1.0', 'S'), (9834, 9832, ?, '1.0', 'S')", x, x, x, y, y);
		loginAsSuperAdmin();

		long length = proxyLogLength();
		assertTrue(post("/cms/deploy/Rollback.jsp", "LOG_ID=9831").contains("ROLLED_BACK"));
		// x: a new version 1.2 made of 1.0's files, in WIP, deployed to the TEST servers
		assertEquals("1.2 WIP", value("SELECT CONCAT_WS(' ', VERSION, CONTENT_STATE) FROM WCM_CONTENT WHERE CONTENT_ID=?", x));
		assertEquals("A 1.0", new String(Files.readAllBytes(Paths.get("work/content/9830/" + x + "/1.2/a.txt")), "UTF-8"));
		// y: at its first version it is only put back to WIP
		assertEquals("1.0 WIP", value("SELECT CONCAT_WS(' ', VERSION, CONTENT_STATE) FROM WCM_CONTENT WHERE CONTENT_ID=?", y));
		List<String> sent = proxyLogSince(length, 2);
		assertEquals(2, sent.size());
		assertTrue(sent.get(0), sent.get(0).endsWith("group=TEST\tservers=null\tcontents=[" + x + "]"));
		assertTrue(sent.get(1), sent.get(1).endsWith("cmd=1\tparam=ParamDeployContent\tuser=0\tgroup=null\tservers=[9831, 9832]\tcontents=[" + x + ", " + y + "]"));
	}
}
