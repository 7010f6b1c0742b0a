/*
 * Tests the deploy page by comparing what a proxy logs after each request. contents builds, once
 * for the class, site 9810 with categories 9810 to 9812, makes 9811 a child of 9810 and registers
 * contents a and b in 9810 and c in 9811. deploy notes the log length, posts the form, requires
 * REQUESTED in the answer and returns the given number of new lines from group= on. One logged
 * line corresponds to one category that has contents.
 */
package elletia.web.controller.category;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.proxyLogLength;
import static elletia.ItSupport.proxyLogSince;
import static elletia.ItSupport.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import elletia.web.controller.content.CheckClient;

/**
 * Deploying a category tree, a site or a category (/cms/deploy/DeployCategory.jsp): site 9810 with
 * category 9810 (two contents), its child 9811 (one content) and the empty 9812.
 */
public class DeployCategoryIT {
	static String a, b, c;

	@BeforeClass
	public static void contents() throws Exception {
		CheckClient.baseRows();
		sql("DELETE FROM WCM_SITE WHERE SITE_ID=9810");
		sql("INSERT INTO WCM_SITE (SITE_ID, NAME, STATUS) VALUES (9810, 'it deploy site', 'A')");
		// 9812 stays empty, so it never shows up in a logged request.
		for (int id = 9810; id <= 9812; id++) CheckClient.category(id, 9810);
		sql("UPDATE WCM_CATEGORY SET PARENT_ID=9810 WHERE CATEGORY_ID=9811");
		a = CheckClient.register(9810, "it deploy a", "a.txt", "A");
		b = CheckClient.register(9810, "it deploy b", "b.txt", "B");
		c = CheckClient.register(9811, "it deploy c", "c.txt", "C");
		loginAsSuperAdmin();
	}

	/** Runs the page and returns what the proxy logged for it, group and contents. */
	static List<String> deploy(String form, int lines) throws Exception {
		// Taking the length before posting means only lines written by this request are read.
		long length = proxyLogLength();
		assertTrue(post("/cms/deploy/DeployCategory.jsp", form).contains("REQUESTED"));
		List<String> sent = new ArrayList<String>();
		// Cutting each line at group= makes the comparison independent of whatever the line
		// carries before it.
		for (String line : proxyLogSince(length, lines)) sent.add(line.substring(line.indexOf("group=")));
		return sent;
	}

	@Test
	public void theTreeGoesToTheTestServersOneRequestPerCategory() throws Exception {
		// Two requests: 9810 with a and b, then 9811 with c; the empty 9812 adds none.
		assertEquals("[group=TEST\tservers=null\tcontents=[" + a + ", " + b + "], group=TEST\tservers=null\tcontents=[" + c + "]]",
				deploy("act=test&CATEGORY_ID=9810", 2).toString());
	}

	@Test
	public void theTreeOrTheWholeSiteGoesToTheRealServers() throws Exception {
		String real = "[group=REAL\tservers=null\tcontents=[" + a + ", " + b + "], group=REAL\tservers=null\tcontents=[" + c + "]]";
		assertEquals(real, deploy("act=real&CATEGORY_ID=9810", 2).toString());
		// the site of the child category: its parent's contents as well
		assertEquals(real, deploy("act=site&CATEGORY_ID=9811", 2).toString());
		// Deploying only 9811 sends just its own content c.
		assertEquals("[group=REAL\tservers=null\tcontents=[" + c + "]]", deploy("act=real&CATEGORY_ID=9811", 1).toString());
	}

	@Test
	public void theTestDeployThreadSendsAfterItsPause() throws Exception {
		// The thread act accepts either a category or a single CONTENT_ID, and both go to the TEST
		// group.
		assertEquals("[group=TEST\tservers=null\tcontents=[" + c + "]]", deploy("act=thread&CATEGORY_ID=9811", 1).toString());
		assertEquals("[group=TEST\tservers=null\tcontents=[" + a + "]]", deploy("act=thread&CONTENT_ID=" + a, 1).toString());
	}
}
