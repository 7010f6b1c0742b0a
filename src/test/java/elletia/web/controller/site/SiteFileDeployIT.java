/*
 * Integration test of the per-site file-deploy page. One test sets and clears a site's deploy rule
 * and stores per-file-type folder rules, checking how paths are normalized on insert and on
 * update. The other writes a rule for every site at once. Sites carry the it5f- prefix, and two
 * file types with fixed ids are recreated before each test.
 */
package elletia.web.controller.site;

import static elletia.ItSupport.column;
import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** Per-site file-deploy rules and per-file-type folders through /cms/site/SiteFileDeploy.jsp. */
public class SiteFileDeployIT {
	static final String PAGE = "/cms/site/SiteFileDeploy.jsp";

	/**
	 * Creates an active site through the site page and returns its SITE_ID, using SiteIT's parser.
	 */
	static String site(String name) throws Exception {
		return SiteIT.value(post("/cms/site/Site.jsp", "act=insert&STATUS=A&NAME=" + name), "SITE_ID");
	}

	/**
	 * Each folder rule as one space-joined string in insert order, so comparing lists checks both
	 * the contents and the order.
	 */
	static List<String> rules(String siteID, String deployType) throws Exception {
		return column("SELECT CONCAT_WS(' ', FILE_TYPE_ID, FOLDER_TYPE, FILE_PATH, STATUS) FROM WCM_FOLDER_MAP_SITE WHERE SITE_ID=? AND DEPLOY_TYPE=?"
				+ " ORDER BY FOLDER_MAP_SITE_ID", siteID, deployType);
	}

	@Before
	public void cleanUp() throws Exception {
		loginAsSuperAdmin();
		String sites = "(SELECT SITE_ID FROM WCM_SITE WHERE NAME LIKE 'it5f-%')";
		sql("DELETE FROM WCM_SITE_FILE_DEPLOY WHERE SITE_ID IN " + sites);
		sql("DELETE FROM WCM_FOLDER_MAP_SITE WHERE SITE_ID IN " + sites);
		sql("DELETE FROM WCM_SITE WHERE NAME LIKE 'it5f-%'");
		sql("DELETE FROM WCM_FILE_TYPE WHERE FILE_TYPE_ID IN (9552, 9553)");
		sql("INSERT INTO WCM_FILE_TYPE (FILE_TYPE_ID, FILE_TYPE, VERSION_LEVEL) VALUES (9552, 'IT5GIF', '0'), (9553, 'IT5PDF', '0')");
	}

	@Test
	public void deployRuleIsReplacedOrClearedAndFolderPathsAreStoredAndNormalized() throws Exception {
		String siteID = site("it5f-a");
		// CHECK_SAVE=Y stores the D rule beside the S rule the site got when it was created.
		post(PAGE, "act=basic&SITE_ID=" + siteID + "&DEPLOY_TYPE=D&FOLDER_TYPE=P&FILE_PATH=/files&CHECK_SAVE=Y");
		assertEquals(Arrays.asList("D P /files A", "S L / A"),
				column("SELECT CONCAT_WS(' ', DEPLOY_TYPE, FOLDER_TYPE, FILE_PATH, STATUS) FROM WCM_SITE_FILE_DEPLOY WHERE SITE_ID=? ORDER BY DEPLOY_TYPE", siteID));
		// CHECK_SAVE=N removes the D rule and keeps S.
		post(PAGE, "act=basic&SITE_ID=" + siteID + "&DEPLOY_TYPE=D&FOLDER_TYPE=P&FILE_PATH=/files&CHECK_SAVE=N");
		assertEquals(Arrays.asList("S"), column("SELECT DEPLOY_TYPE FROM WCM_SITE_FILE_DEPLOY WHERE SITE_ID=?", siteID));

		// The repeated FILE_TYPE_ID, FOLDER_TYPE and FILE_PATH values are paired by position,
		// FILE_TYPE_CNT of them.
		post(PAGE, "act=folderInsert&SITE_ID=" + siteID + "&DEPLOY_TYPE=S&FILE_TYPE_CNT=2&FILE_TYPE_ID=9552&FILE_TYPE_ID=9553"
				+ "&FOLDER_TYPE=L&FOLDER_TYPE=P&FILE_PATH=img&FILE_PATH=");
		// On insert an empty path is stored as / and a relative path such as img is kept as given.
		assertEquals(Arrays.asList("9552 L img A", "9553 P / A"), rules(siteID, "S"));
		String list = post(PAGE, "act=folderList&SITE_ID=" + siteID + "&DEPLOY_TYPE=S");
		assertTrue(list.contains("data-size=\"2\"") && list.contains("<td>IT5GIF</td>") && list.contains("<td>IT5PDF</td>"));

		List<String> ids = column("SELECT FOLDER_MAP_SITE_ID FROM WCM_FOLDER_MAP_SITE WHERE SITE_ID=? ORDER BY FOLDER_MAP_SITE_ID", siteID);
		// On update the backslash path %5Cdocs becomes /docs and pdf gains a leading slash.
		post(PAGE, "act=folderUpdate&SITE_ID=" + siteID + "&DEPLOY_TYPE=S&FILE_TYPE_CNT=2&FOLDER_MAP_SITE_ID=" + ids.get(0) + "&FOLDER_MAP_SITE_ID=" + ids.get(1)
				+ "&FILE_TYPE_ID=9552&FILE_TYPE_ID=9553&FOLDER_TYPE=L&FOLDER_TYPE=L&FILE_PATH=%5Cdocs&FILE_PATH=pdf");
		assertEquals(Arrays.asList("9552 L /docs A", "9553 L /pdf A"), rules(siteID, "S"));
	}

	@Test
	public void folderRulesForEverySiteRetireTheOldOnes() throws Exception {
		String first = site("it5f-b");
		String second = site("it5f-c");
		post(PAGE, "act=folderInsert&SITE_ID=" + first + "&DEPLOY_TYPE=D&FILE_TYPE_CNT=1&FILE_TYPE_ID=9552&FOLDER_TYPE=L&FILE_PATH=old");
		// The rule written for every site reaches both sites, and the first site's earlier D rule
		// is kept with status D rather than removed.
		post(PAGE, "act=folderTotalInsert&DEPLOY_TYPE=D&FILE_TYPE_CNT=1&FILE_TYPE_ID=9553&FOLDER_TYPE=P&FILE_PATH=/all");
		assertEquals(Arrays.asList("9552 L old D", "9553 P /all A"), rules(first, "D"));
		assertEquals(Arrays.asList("9553 P /all A"), rules(second, "D"));
	}
}
