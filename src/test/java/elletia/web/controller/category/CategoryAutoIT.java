/*
 * Creates a site with one WEB and one DB server, and a parent category, through the site, server
 * and category pages. It then posts the theme form and checks the new category row, its
 * entry-template link and its folder mapping. A second identical post must be refused. The @Before
 * step removes every it5a- row, so each run starts without them.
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

import org.junit.Before;
import org.junit.Test;

/** The one-click theme category through /cms/category/CategoryAuto.jsp. */
public class CategoryAutoIT {
	static final String PAGE = "/cms/category/CategoryAuto.jsp";

	@Before
	public void cleanUp() throws Exception {
		// The dependent rows are found by category name, so they must be deleted before the
		// categories are.
		loginAsSuperAdmin();
		String categories = "(SELECT CATEGORY_ID FROM WCM_CATEGORY WHERE NAME LIKE 'it5a-%')";
		sql("DELETE FROM WCM_CATEGORY_ENTRY WHERE CATEGORY_ID IN " + categories);
		sql("DELETE FROM WCM_FOLDER_MAP WHERE CATEGORY_ID IN " + categories);
		sql("DELETE FROM WCM_CATEGORY WHERE NAME LIKE 'it5a-%'");
		sql("DELETE FROM WCM_SERVER WHERE SERVER_NAME LIKE 'it5a-%'");
		// The deploy rows are found by site name, so they go before the sites.
		sql("DELETE FROM WCM_SITE_FILE_DEPLOY WHERE SITE_ID IN (SELECT SITE_ID FROM WCM_SITE WHERE NAME LIKE 'it5a-%')");
		sql("DELETE FROM WCM_SITE WHERE NAME LIKE 'it5a-%'");
	}

	@Test
	public void themeCategoryIsLinkedAndMappedOnTheSitesNonDatabaseServers() throws Exception {
		String siteID = value(post("/cms/site/Site.jsp", "act=insert&STATUS=A&NAME=it5a-site"), "SITE_ID");
		// other tests' fixture servers may name a site id that the new site has now taken
		sql("DELETE FROM WCM_SERVER WHERE SITE_ID=?", siteID);
		String web = value(post("/cms/server/Server.jsp", "act=insert&STATUS=A&SERVER_NAME=it5a-web&SERVER_TYPE=WEB&SITE_ID=" + siteID), "SERVER_ID");
		post("/cms/server/Server.jsp", "act=insert&STATUS=A&SERVER_NAME=it5a-db&SERVER_TYPE=DB&SITE_ID=" + siteID);
		String parent = category("NAME=it5a-parent&PARENT_ID=0&FOLDER_TYPE=L&SITE_ID=" + siteID);

		String form = "PARENT_ID=" + parent + "&CATEGORY_NAME=it5a-theme&ENTRY_ID=9562&TARGET_PATH=/theme";
		// The success message is matched as literal text.
		assertTrue(post(PAGE, form).contains("테마가 정상적으로 등록되었습니다."));
		String theme = column("SELECT CATEGORY_ID FROM WCM_CATEGORY WHERE NAME='it5a-theme'").get(0);
		// The theme row gets the parent's path plus its own name, the site's id, folder type L,
		// status A and storage 1.
		assertEquals(Arrays.asList("it5a-parent/it5a-theme " + siteID + " L A 1"),
				column("SELECT CONCAT_WS(' ', FULL_PATH, SITE_ID, FOLDER_TYPE, STATUS, STORAGE_ID) FROM WCM_CATEGORY WHERE CATEGORY_ID=?", theme));
		assertEquals(Arrays.asList("9562"), column("SELECT ENTRY_TEMPLATE_ID FROM WCM_CATEGORY_ENTRY WHERE CATEGORY_ID=?", theme));
		// Exactly one mapping exists, for the WEB server; the DB server gets none. It carries the
		// posted entry id and target path.
		assertEquals(Arrays.asList(web + " 9562 /theme"),
				column("SELECT CONCAT_WS(' ', SERVER_ID, ENTRY_TEMPLATE_ID, TARGET_PATH) FROM WCM_FOLDER_MAP WHERE CATEGORY_ID=?", theme));

		// The repeated post gets a different message, matched literally.
		assertTrue(post(PAGE, form).contains("중복된 카테고리가 있습니다."));
		// Still exactly one category has that name after the refused repeat.
		assertEquals(Arrays.asList(theme), column("SELECT CATEGORY_ID FROM WCM_CATEGORY WHERE NAME='it5a-theme'"));
	}
}
