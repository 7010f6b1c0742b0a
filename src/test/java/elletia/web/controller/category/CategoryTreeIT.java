/*
 * Checks that the category tree page filters sites and categories by the logged-in user. An author
 * sees the site and categories it created but not a site created by the super admin, while the
 * super admin sees both. cleanUp removes access-control rows first, because they are found through
 * site and category subqueries. It then removes categories and sites by the it5t- prefix and
 * re-creates author 9502 in group 9512 and entry template 9561 of type IT5T.
 */
package elletia.web.controller.category;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.web.controller.category.CategoryIT.category;
import static elletia.web.controller.category.CategoryIT.value;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Site and category trees by role through /cms/category/CategoryTree.jsp. */
public class CategoryTreeIT {
	static final String PAGE = "/cms/category/CategoryTree.jsp";

	/**
	 * Logs out first so the session really switches to the author.
	 */
	static void loginAsAuthor() throws Exception {
		post("/index.jsp", "act=logout");
		post("/index.jsp", "act=login&LOGIN_ID=it5t_author&PASSWORD=secret");
	}

	@Before
	public void cleanUp() throws Exception {
		loginAsSuperAdmin();
		String sites = "(SELECT SITE_ID FROM WCM_SITE WHERE NAME LIKE 'it5t-%')";
		sql("DELETE FROM WCM_ACCESS_CONTROL WHERE DATA_TYPE='SITE' AND DATA_ID IN " + sites);
		sql("DELETE FROM WCM_ACCESS_CONTROL WHERE DATA_TYPE='CATEGORY' AND DATA_ID IN (SELECT CATEGORY_ID FROM WCM_CATEGORY WHERE NAME LIKE 'it5t-%')");
		sql("DELETE FROM WCM_SITE_FILE_DEPLOY WHERE SITE_ID IN " + sites);
		sql("DELETE FROM WCM_CATEGORY WHERE NAME LIKE 'it5t-%'");
		sql("DELETE FROM WCM_SITE WHERE NAME LIKE 'it5t-%'");
		// User and group membership are deleted before being inserted again so reruns do not
		// clash.
		sql("DELETE FROM WCM_USER WHERE USER_ID=9502");
		sql("DELETE FROM WCM_GROUP_USER WHERE USER_ID=9502");
		sql("DELETE FROM WCM_ENTRY_TEMPLATE WHERE ENTRY_TEMPLATE_ID=9561");
		sql("INSERT INTO WCM_USER (USER_ID, LOGIN_ID, PASSWORD, NAME, USER_TYPE, STATUS) VALUES (9502, 'it5t_author', 'c2VjcmV0', 'IT5', 'AUTHOR', 'A')");
		sql("INSERT INTO WCM_GROUP_USER (GROUP_ID, USER_ID) VALUES (9512, 9502)");
		sql("INSERT INTO WCM_ENTRY_TEMPLATE (ENTRY_TEMPLATE_ID, NAME, ENTRY_TEMPLATE_TYPE) VALUES (9561, 'it5t', 'IT5T')");
	}

	@Test
	public void anAuthorSeesTheGrantedSitesAndCategoriesAndTheAdministratorAll() throws Exception {
		loginAsAuthor();
		// These rows are created while logged in as the author; the test then expects the author
		// to see them.
		String siteID = value(post("/cms/site/Site.jsp", "act=insert&STATUS=A&NAME=it5t-site"), "SITE_ID");
		String top = category("NAME=it5t-top&PARENT_ID=0&FOLDER_TYPE=L&SITE_ID=" + siteID);
		category("NAME=it5t-child&PARENT_ID=" + top + "&FOLDER_TYPE=L&SITE_ID=" + siteID);
		loginAsSuperAdmin();
		// Created by the super admin; the author must not see this site or its category.
		String hidden = value(post("/cms/site/Site.jsp", "act=insert&STATUS=A&NAME=it5t-hidden"), "SITE_ID");
		// Only this category uses entry template 9561, which is what the CONTENT_TYPE filter below
		// selects.
		category("NAME=it5t-other&PARENT_ID=0&FOLDER_TYPE=L&ENTRY_TEMPLATE_ID=9561&SITE_ID=" + hidden);

		loginAsAuthor();
		// Both acts must apply the same filter; the act is passed as the assertion message so a
		// failure names it.
		for (String act : new String[] { "sites", "pageSites" }) {
			String sites = post(PAGE, "act=" + act);
			assertTrue(act, sites.contains("<td>it5t-site</td>") && !sites.contains("it5t-hidden"));
		}
		for (String act : new String[] { "categories", "pageCategories" }) {
			String categories = post(PAGE, "act=" + act);
			assertTrue(act, categories.contains("<td>it5t-top</td>") && categories.contains("<td>it5t-child</td>") && !categories.contains("it5t-other"));
		}

		loginAsSuperAdmin();
		String sites = post(PAGE, "act=sites");
		assertTrue(sites.contains("<td>it5t-site</td>") && sites.contains("<td>it5t-hidden</td>"));
		String categories = post(PAGE, "act=categories");
		assertTrue(categories.contains("<td>it5t-top</td>") && categories.contains("<td>it5t-other</td>"));
		// CONTENT_TYPE=IT5T keeps only categories whose entry template has that type: it5t-other
		// qualifies, it5t-top has none.
		String typed = post(PAGE, "act=categories&CONTENT_TYPE=IT5T");
		assertTrue(typed.contains("<td>it5t-other</td>"));
		assertFalse(typed.contains("it5t-top"));
	}
}
