/*
 * Sends deploy and execute requests through the deploy page and checks the lines they append to
 * the deploy proxy log. The setup adds two active servers of site 9701 in different groups and
 * maps category 9727 to both for template 9701, so server lists and per-server results have known
 * ids. Execute results are files in a folder named after the content id, and each file name
 * carries the server's name and IP.
 */
package elletia.web.controller.content;

import static elletia.ItSupport.login;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

/** Deploy calls from /cms/content/DeployContent.jsp to the deploy-proxy stand-in, and the execution results they leave. */
public class DeployContentIT {
	static final String PAGE = "/cms/content/DeployContent.jsp";

	@Before
	public void rows() throws Exception {
		CheckClient.baseRows();
		CheckClient.category(9727, 9701);
		sql("DELETE FROM WCM_SERVER WHERE SERVER_ID IN (9727, 9728)");
		sql("INSERT INTO WCM_SERVER (SERVER_ID, SITE_ID, SERVER_NAME, SERVER_GROUP, IP, PORT, STATUS) VALUES (9727, 9701, 'it test', 'TEST', '127.0.0.1', '9601', 'A'), (9728, 9701, 'it real', 'REAL', '127.0.0.2', '9602', 'A')");
		sql("DELETE FROM WCM_FOLDER_MAP WHERE FOLDER_MAP_ID IN (9727, 9728)");
		sql("INSERT INTO WCM_FOLDER_MAP (FOLDER_MAP_ID, CATEGORY_ID, ENTRY_TEMPLATE_ID, SERVER_ID, TARGET_PATH) VALUES (9727, 9727, 9701, 9727, '/t'), (9728, 9727, 9701, 9728, '/r')");
		login("it_content", "secret");
	}

	static String sentSince(long before) throws Exception {
		return CheckinIT.read("work/deploy-proxy.log").substring((int) before);
	}

	@Test
	public void contentsGoToEachServerGroupThroughTheProxy() throws Exception {
		String a = CheckClient.register(9727, "it deploy a", "a.txt", "AAAA");
		String b = CheckClient.register(9727, "it deploy b", "a.txt", "AAAA");
		long before = new File("work/deploy-proxy.log").length();
		// Each lower-case act must be sent as the matching upper-case group, with both contents in
		// one request.
		for (String group : new String[] { "test", "staging", "real" })
			post(PAGE, "act=" + group + "&CONTENT_ID=" + a + "&CONTENT_ID=" + b);
		String sent = sentSince(before);
		for (String group : new String[] { "TEST", "STAGING", "REAL" })
			assertTrue(sent, sent.contains("cmd=1\tparam=ParamDeployContent\tuser=9701\tgroup=" + group + "\tservers=null\tcontents=[" + a + ", " + b + "]"));

		// The group code narrows the servers mapped to the content; without it both are returned.
		assertTrue(post(PAGE, "SERVER_GROUP=101&CONTENT_ID=" + a).contains("<p id=\"servers\">[9727]</p>"));
		assertTrue(post(PAGE, "SERVER_GROUP=102&CONTENT_ID=" + a).contains("<p id=\"servers\">[9728]</p>"));
		assertTrue(post(PAGE, "CONTENT_ID=" + a).contains("<p id=\"servers\">[9727, 9728]</p>"));
	}

	@Test
	public void executeClearsOldResultsAndTheResultsAreReadPerServer() throws Exception {
		String id = CheckClient.register(9727, "it execute", "Main.java", "class Main {}");
		File results = new File("work/temp/" + id);
		results.mkdirs();
		// The name starts with the test server's name and IP, like a file an agent leaves, so
		// execute must treat it as an old result and delete it.
		File old = new File(results, "it test - [127.0.0.1] old.txt");
		Files.write(old.toPath(), "old".getBytes());
		long before = new File("work/deploy-proxy.log").length();
		post(PAGE, "act=execute&CLASSIFIER=1&CONTENT_ID=" + id + "&SERVER_ID=9727");
		assertFalse(old.exists());
		String sent = sentSince(before);
		assertTrue(sent, sent.contains("cmd=3\tparam=ParamExecuteContent\tuser=9701\tgroup=\tservers=[9727]\tcontents=[" + id + "]\tcallback=none"));

		// what the agent of the test server leaves behind
		Files.write(new File(results, "it test - [127.0.0.1] 2026.txt").toPath(), "compiled".getBytes());
		String page = post(PAGE, "act=result&CONTENT_ID=" + id + "&SERVER_ID=9727&SERVER_ID=9728");
		// Only 9727 has a result file, so 9728 does not appear in the map.
		assertTrue(page, page.contains("<ul class=\"map\"><li>9727=compiled</li></ul>"));
	}
}
