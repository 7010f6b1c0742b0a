/*
 * Seeds a site with a category and logs in, then registers three contents and changes their deploy
 * type, deploy date and content state. Each POST to the batch-download page is then checked
 * against the id list it prints in the ids paragraph and against the list item for each content.
 * The setup must run first because register and the UPDATE statements need the site and category
 * rows.
 */
package elletia.web.controller.content;

import static elletia.ItSupport.login;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The batch-download selection by site, deploy type, date and state, and the contents it loads, from /cms/content/DownloadContentList.jsp. */
public class DownloadContentListIT {
	static final String PAGE = "/cms/content/DownloadContentList.jsp";

	@Before
	public void rows() throws Exception {
		CheckClient.baseRows();
		CheckClient.category(9731, 9731);
		sql("DELETE FROM WCM_SITE WHERE SITE_ID=9731");
		sql("INSERT INTO WCM_SITE (SITE_ID, NAME, STATUS) VALUES (9731, 'it batch site', 'A')");
		login("it_content", "secret");
	}

	@Test
	public void selectionFollowsSiteDeployTypeDateAndState() throws Exception {
		String now = CheckClient.register(9731, "it batch now", "a.txt", "AAAA", "b.txt", "BB");
		String later = CheckClient.register(9731, "it batch later", "a.txt", "AAAA");
		String approved = CheckClient.register(9731, "it batch approved", "a.txt", "AAAA");
		// All three contents get STATUS 'A' together, so the selection can tell them apart only by
		// the deploy and state columns set next.
		sql("UPDATE WCM_CONTENT SET STATUS='A' WHERE CATEGORY_ID=9731");
		sql("UPDATE WCM_CONTENT SET DEPLOY_TYPE='SPECIFIED', DEPLOY_DATE='2026-08-05' WHERE CONTENT_ID=?", later);
		sql("UPDATE WCM_CONTENT SET CONTENT_STATE='APPROVED' WHERE CONTENT_ID=?", approved);

		String page = post(PAGE, "SITE_ID=9731&DEPLOY_TYPE=IMMEDIATE&CONTENT_STATE=ALL");
		// With IMMEDIATE deploy and ALL states, the content moved to SPECIFIED drops out, leaving
		// now and approved in that order. The list item also shows now's name, version 1.0, state
		// WIP, its two files and its work folder.
		assertTrue(page, page.contains("<p id=\"ids\">[" + now + ", " + approved + "]</p>")
				&& page.contains("<li>" + now + " it batch now 1.0 WIP 2 work/content/9731/" + now + "/1.0</li>"));
		assertTrue(post(PAGE, "SITE_ID=9731&DEPLOY_TYPE=IMMEDIATE&CONTENT_STATE=WIP").contains("<p id=\"ids\">[" + now + "]</p>"));
		assertTrue(post(PAGE, "SITE_ID=9731&DEPLOY_TYPE=SPECIFIED&DEPLOY_DATE=2026-08-05").contains("<p id=\"ids\">[" + later + "]</p>"));
		// A date that matches no SPECIFIED content yields an empty list rather than an error.
		assertTrue(post(PAGE, "SITE_ID=9731&DEPLOY_TYPE=SPECIFIED&DEPLOY_DATE=2026-08-06").contains("<p id=\"ids\">[]</p>"));
		String all = post(PAGE, "SITE_ID=all&DEPLOY_TYPE=SPECIFIED&DEPLOY_DATE=ALL&CONTENT_STATE=ALL");
		// SITE_ID=all widens the search across sites; the check only requires that later is
		// present and that now does not open the list.
		assertTrue(all, all.contains(later) && !all.contains("[" + now));
		// contents loaded by id; an unknown one is left out
		assertTrue(post(PAGE, "act=map&CONTENT_ID=" + later + "&CONTENT_ID=9799999").contains("<li>" + later + " it batch later 1.0 WIP 1 "));
	}
}
