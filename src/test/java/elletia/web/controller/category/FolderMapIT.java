/*
 * Tests the folder-map page: map rows made per server for a category, per-file-type overrides of
 * the attachment path, copying maps between servers, and site-level rules per file type. cleanUp
 * clears it5p- rows, dependents before their parents, and re-creates two file types. It then makes
 * a site with two REAL WEB servers, one TEST WEB server and one DB server. Results are read with
 * path, which extracts the text after PATH=, and map, which finds a category's map row on a
 * server.
 */
package elletia.web.controller.category;

import static elletia.ItSupport.column;
import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.web.controller.category.CategoryIT.category;
import static elletia.web.controller.category.CategoryIT.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;

/** Folder mapping and its per-file-type overrides through /cms/category/FolderMap.jsp. */
public class FolderMapIT {
	static final String PAGE = "/cms/category/FolderMap.jsp";
	String siteID;
	String web1;
	String web2;
	String test;

	/**
	 * Captures everything after PATH= up to the next <, or returns null when the page holds no
	 * PATH=.
	 */
	static String path(String html) {
		Matcher m = Pattern.compile("PATH=([^<]*)<").matcher(html);
		return m.find() ? m.group(1) : null;
	}

	/**
	 * Needs siteID already set, which is why cleanUp creates the site before any server.
	 */
	String server(String name, String type, String group) throws Exception {
		return value(post("/cms/server/Server.jsp", "act=insert&STATUS=A&SERVER_NAME=" + name + "&SERVER_TYPE=" + type + "&SERVER_GROUP=" + group + "&SITE_ID=" + siteID), "SERVER_ID");
	}

	String map(String categoryID, String serverID) throws Exception {
		// get(0) throws when the category has no map on that server.
		return column("SELECT FOLDER_MAP_ID FROM WCM_FOLDER_MAP WHERE CATEGORY_ID=? AND SERVER_ID=?", categoryID, serverID).get(0);
	}

	@Before
	public void cleanUp() throws Exception {
		loginAsSuperAdmin();
		String categories = "(SELECT CATEGORY_ID FROM WCM_CATEGORY WHERE NAME LIKE 'it5p-%')";
		String sites = "(SELECT SITE_ID FROM WCM_SITE WHERE NAME LIKE 'it5p-%')";
		sql("DELETE FROM WCM_FOLDER_MAP_EXTENSION WHERE CATEGORY_ID IN " + categories);
		sql("DELETE FROM WCM_FOLDER_MAP WHERE CATEGORY_ID IN " + categories);
		sql("DELETE FROM WCM_CATEGORY_ENTRY WHERE CATEGORY_ID IN " + categories);
		sql("DELETE FROM WCM_CATEGORY WHERE NAME LIKE 'it5p-%'");
		sql("DELETE FROM WCM_SERVER WHERE SERVER_NAME LIKE 'it5p-%'");
		sql("DELETE FROM WCM_FOLDER_MAP_SITE WHERE SITE_ID IN " + sites);
		sql("DELETE FROM WCM_SITE_FILE_DEPLOY WHERE SITE_ID IN " + sites);
		sql("DELETE FROM WCM_SITE WHERE NAME LIKE 'it5p-%'");
		sql("DELETE FROM WCM_FILE_TYPE WHERE FILE_TYPE_ID IN (9554, 9555)");
		sql("INSERT INTO WCM_FILE_TYPE (FILE_TYPE_ID, FILE_TYPE, VERSION_LEVEL) VALUES (9554, 'IT5JPG', '0'), (9555, 'IT5DOC', '0')");
		siteID = value(post("/cms/site/Site.jsp", "act=insert&STATUS=A&NAME=it5p-site"), "SITE_ID");
		web1 = server("it5p-web1", "WEB", "REAL");
		web2 = server("it5p-web2", "WEB", "REAL");
		test = server("it5p-test", "WEB", "TEST");
		server("it5p-db", "DB", "REAL");
	}

	@Test
	public void pathCategoriesAreMappedOnEveryFileServerAndFileTypesOverrideTheAttachmentPath() throws Exception {
		// A FOLDER_TYPE=P category gets a map row on each WEB server, with the category name as
		// target path; the DB server gets none, so three rows are expected.
		String categoryID = category("NAME=it5p-cat&PARENT_ID=0&FOLDER_TYPE=P&ENTRY_TEMPLATE_ID=9566&SITE_ID=" + siteID);
		assertEquals(Arrays.asList(web1 + " it5p-cat", web2 + " it5p-cat", test + " it5p-cat"),
				column("SELECT CONCAT_WS(' ', SERVER_ID, TARGET_PATH) FROM WCM_FOLDER_MAP WHERE CATEGORY_ID=? AND ENTRY_TEMPLATE_ID=9566 ORDER BY SERVER_ID", categoryID));
		String entry = "&CATEGORY_ID=" + categoryID + "&ENTRY_TEMPLATE_ID=9566";
		// Four rows, matching the four servers made in cleanUp.
		assertTrue(post(PAGE, "act=servers" + entry).contains("data-size=\"4\""));
		// The (?s) pattern pulls COUNT=n out of the whole page; only it5p-test is in the TEST
		// group.
		assertEquals("COUNT=1", post(PAGE, "act=testServerCount&SERVER_GROUP=TEST" + entry).replaceAll("(?s).*(COUNT=\\d+).*", "$1"));

		String folderMapID = map(categoryID, web1);
		post(PAGE, "act=update&FOLDER_MAP_ID=" + folderMapID + "&SECONDARY_TARGET_PATH=/second/");
		assertEquals("/second/", path(post(PAGE, "act=secondaryPath&FOLDER_MAP_ID=" + folderMapID)));

		// Repeated parameters line up by position: 9554 gets L, /img/, A, and 9555 gets P, x, A.
		post(PAGE, "act=extSave&FOLDER_MAP_ID=" + folderMapID + entry + "&FILE_TYPE_ID=9554&FILE_TYPE_ID=9555&FOLDER_TYPE=L&FOLDER_TYPE=P&FILE_PATH=/img/&FILE_PATH=x&STATUS=A&STATUS=A");
		String assigned = post(PAGE, "act=assignedExtList&FOLDER_MAP_ID=" + folderMapID + "&ENTRY_TEMPLATE_ID=9566");
		assertTrue(assigned.contains("data-size=\"2\"") && assigned.contains("<td>IT5JPG</td>"));
		String attach = "act=attachPath&SERVER_ID=" + web1 + entry + "&FILE_NAME=";
		// photo.it5jpg matches IT5JPG despite the case and returns /img, without the trailing
		// slash that was stored.
		assertEquals("/img", path(post(PAGE, attach + "photo.it5jpg")));
		// The P rule for IT5DOC yields the category's own path /it5p-cat, not the stored x.
		assertEquals("/it5p-cat", path(post(PAGE, attach + "letter.IT5DOC")));
		// A file of no listed type falls back to the secondary path, returned as second without
		// its slashes.
		assertEquals("second", path(post(PAGE, attach + "notes.txt")));

		// After a site-level basic deploy rule is saved, the same attachment lookup answers
		// |NO_AVAILABLE|.
		post("/cms/site/SiteFileDeploy.jsp", "act=basic&DEPLOY_TYPE=S&FOLDER_TYPE=L&FILE_PATH=/&CHECK_SAVE=N&SITE_ID=" + siteID);
		assertEquals("|NO_AVAILABLE|", path(post(PAGE, attach + "photo.it5jpg")));

		post(PAGE, "act=deleteExtensions&CATEGORY_ID=" + categoryID);
		assertEquals(Collections.emptyList(), column("SELECT FOLDER_MAP_EXTENSION_ID FROM WCM_FOLDER_MAP_EXTENSION WHERE FOLDER_MAP_ID=?", folderMapID));
	}

	@Test
	public void mapsOfEverySourceServerAreCopiedToTheTargets() throws Exception {
		String categoryID = category("NAME=it5p-cat&PARENT_ID=0&FOLDER_TYPE=L&SITE_ID=" + siteID);
		// web3 is created after the maps, so it has none and is listed as a target while web1 is
		// not.
		String web3 = server("it5p-web3", "WEB", "REAL");
		String first = value(post(PAGE, "act=insert&ENTRY_TEMPLATE_ID=9566&TARGET_PATH=/one&CATEGORY_ID=" + categoryID + "&SERVER_ID=" + web1), "FOLDER_MAP_ID");
		post(PAGE, "act=insert&ENTRY_TEMPLATE_ID=9566&TARGET_PATH=/two&CATEGORY_ID=" + categoryID + "&SERVER_ID=" + web2);
		post(PAGE, "act=extSave&FOLDER_MAP_ID=" + first + "&CATEGORY_ID=" + categoryID + "&ENTRY_TEMPLATE_ID=9566&FILE_TYPE_ID=9554&FOLDER_TYPE=L&FILE_PATH=/img&STATUS=A");
		// a later override without a path or status
		post(PAGE, "act=extSave&FOLDER_MAP_ID=" + first + "&CATEGORY_ID=" + categoryID + "&ENTRY_TEMPLATE_ID=9566&FILE_TYPE_ID=9555&FOLDER_TYPE=P");
		String targets = post(PAGE, "act=targetServers&SITE_ID=" + siteID);
		assertTrue(targets.contains("<td>it5p-web3</td>") && !targets.contains("<td>it5p-web1</td>"));

		// Two SOURCE_SERVER values are sent, so web3 receives the maps of both web1 and web2.
		assertTrue(post(PAGE, "act=copy&SITE_ID=" + siteID + "&SOURCE_SERVER=" + web1 + "&SOURCE_SERVER=" + web2 + "&TARGET_SERVER=" + web3).contains("COPIED=true"));
		assertEquals(Arrays.asList("/one", "/two"), column("SELECT TARGET_PATH FROM WCM_FOLDER_MAP WHERE SERVER_ID=? ORDER BY TARGET_PATH", web3));
		// CONCAT_WS skips NULLs, so the override saved without path or status reads just 9555.
		assertEquals(Arrays.asList("9554 /img A", "9555"), column("SELECT CONCAT_WS(' ', e.FILE_TYPE_ID, e.FILE_PATH, e.STATUS) FROM WCM_FOLDER_MAP_EXTENSION e, WCM_FOLDER_MAP f"
				+ " WHERE f.FOLDER_MAP_ID=e.FOLDER_MAP_ID AND f.SERVER_ID=? ORDER BY e.FILE_TYPE_ID", web3));
		// Once it has maps, web3 appears among the source servers.
		assertTrue(post(PAGE, "act=sourceServers&SITE_ID=" + siteID).contains("<td>it5p-web3</td>"));
	}

	@Test
	public void sitePathsPerFileTypeFollowEachRulesOwnFolderType() throws Exception {
		String categoryID = category("NAME=it5p-cat&PARENT_ID=0&FOLDER_TYPE=L&SITE_ID=" + siteID);
		// FILE_TYPE_CNT=2 with parallel values: 9554 gets P and /images, 9555 gets L and /docs.
		post("/cms/site/SiteFileDeploy.jsp", "act=folderInsert&SITE_ID=" + siteID + "&DEPLOY_TYPE=S&FILE_TYPE_CNT=2&FILE_TYPE_ID=9554&FILE_TYPE_ID=9555"
				+ "&FOLDER_TYPE=P&FOLDER_TYPE=L&FILE_PATH=/images&FILE_PATH=/docs");
		String form = "act=siteAttachPath&AVAILABLE_CHECK=N&SERVER_TYPE=WEB&SERVER_GROUP=REAL&ENTRY_TEMPLATE_ID=9566&TARGET_PATH=/news&CATEGORY_ID=" + categoryID + "&FILE_NAME=";
		// With TARGET_PATH=/news, the IT5JPG rule gives /images, while the IT5DOC rule gives
		// /news/docs under the target path.
		assertEquals("/images", path(post(PAGE, form + "a.it5jpg")));
		assertEquals("/news/docs", path(post(PAGE, form + "b.it5doc")));
	}
}
