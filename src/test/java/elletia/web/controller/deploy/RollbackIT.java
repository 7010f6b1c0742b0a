package elletia.web.controller.deploy;

import static elletia.ItSupport.deploy;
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
 * Rolling back the contents of a deploy job (/cms/deploy/Rollback.jsp). Contents x and y go to the TEST
 * servers 9831 and 9832 of category 9830 at 1.0, then x at 1.1 and y again, as the deploy-proxy
 * stand-in records the two jobs.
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
		CheckClient.testServers(9830, 9830, 9831);
		loginAsSuperAdmin();
		deploy("/cms/content/DeployContent.jsp", "act=test&CONTENT_ID=" + x + "&CONTENT_ID=" + y);
		sql("UPDATE WCM_CONTENT SET VERSION='1.1' WHERE CONTENT_ID=?", x);
		sql("UPDATE WCM_CONTENT SET CONTENT_STATE='APPROVED' WHERE CONTENT_ID=?", y);
		String log = value("SELECT LOG_ID FROM WCM_LOG WHERE DEPLOY_ID=?", deploy("/cms/content/DeployContent.jsp", "act=test&CONTENT_ID=" + x + "&CONTENT_ID=" + y));

		long length = proxyLogLength();
		assertTrue(post("/cms/deploy/Rollback.jsp", "LOG_ID=" + log).contains("ROLLED_BACK"));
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
