/*
 * Tests the file type page. It adds two types, raises one type's version level, and lists them by
 * filter. It then checks which types a site's folder map lacks for a deploy type, and deletes both
 * types. A folder map extension is attached first, so the test can check that it is removed with
 * its type.
 */
package elletia.web.controller.environment;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** File types from their page: add, change, list, the types a site's folder map lacks, remove with their folder-map extensions. */
public class FileTypeIT {
	static final String PAGE = "/cms/environment/FileType.jsp";

	@Test
	public void addChangeListAndRemoveFileTypes() throws Exception {
		sql("DELETE FROM WCM_FILE_TYPE WHERE FILE_TYPE_ID BETWEEN 9651 AND 9659");
		sql("DELETE FROM WCM_FOLDER_MAP_SITE WHERE FOLDER_MAP_SITE_ID BETWEEN 9651 AND 9659");
		sql("DELETE FROM WCM_FOLDER_MAP_EXTENSION WHERE FOLDER_MAP_EXTENSION_ID BETWEEN 9651 AND 9659");
		loginAsSuperAdmin();
		post(PAGE, "act=insert&FILE_TYPE_ID=9651&FILE_TYPE=it96a&VERSION_LEVEL=3");
		post(PAGE, "act=insert&FILE_TYPE_ID=9652&FILE_TYPE=it96b&VERSION_LEVEL=3");
		// Only VERSION_LEVEL is sent; the next list filters on both the level and the type name.
		post(PAGE, "act=update&FILE_TYPE_ID=9652&VERSION_LEVEL=5");
		String list = post(PAGE, "act=list&VERSION_LEVEL=5&FILE_TYPE=it96b");
		assertTrue(list, list.contains("COUNT 1") && list.contains("<td>9652</td><td>it96b</td><td>5</td>"));

		// the site's folder map takes it96a for deploy type IT (a removed row counts for nothing)
		sql("INSERT INTO WCM_FOLDER_MAP_SITE (FOLDER_MAP_SITE_ID, SITE_ID, FILE_TYPE_ID, DEPLOY_TYPE, STATUS) VALUES (9651, 9651, 9651, 'IT', 'A'), (9652, 9651, 9652, 'IT', 'D')");
		// Type 9651 has an active mapping for site 9651 and deploy type IT, so it is not lacking.
		// The mapping for 9652 has status D, so 9652 is still listed.
		String lacking = post(PAGE, "act=notInSite&SITE_ID=9651&DEPLOY_TYPE=IT");
		assertTrue(lacking, lacking.contains("<td>9652</td><td>it96b</td>") && !lacking.contains("it96a"));
		// Neither mapping is for deploy type OTHER, so 9651 counts as lacking there.
		assertTrue(post(PAGE, "act=notInSite&SITE_ID=9651&DEPLOY_TYPE=OTHER").contains("<td>9651</td><td>it96a</td>"));

		// The extension row goes straight to the database so the delete can be seen removing it.
		sql("INSERT INTO WCM_FOLDER_MAP_EXTENSION (FOLDER_MAP_EXTENSION_ID, FILE_TYPE_ID, FILE_PATH) VALUES (9651, 9651, '/it96')");
		list = post(PAGE, "act=delete&FILE_TYPE_ID=9651&FILE_TYPE_ID=9652");
		assertTrue(list, !list.contains("it96"));
		// The extension count comes back as text, so it is compared with the string "0".
		assertEquals("0", value("SELECT COUNT(*) FROM WCM_FOLDER_MAP_EXTENSION WHERE FILE_TYPE_ID=9651"));
		// The site mappings seeded through SQL are cleared the same way.
		sql("DELETE FROM WCM_FOLDER_MAP_SITE WHERE FOLDER_MAP_SITE_ID BETWEEN 9651 AND 9659");
	}
}
