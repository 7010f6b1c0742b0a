/*
 * Registers an old page through the migration page and checks that the template's file-name rule
 * renames it. The @Before rows give template 9851 a BP file property whose rule builds the name,
 * so the same renamed name must show in the stored path, in WCM_ATTACH_FILE and in WCM_CONTENT.
 */
package elletia.web.controller.content;

import static elletia.ItSupport.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

import elletia.ItSupport;

/** Migration register (INSERT_MIGRATION_CONTENT) from the page /cms/content/MigrationContent.jsp. */
public class MigrationContentIT {
	@Before
	public void rows() throws Exception {
		CheckClient.baseRows();
		CheckClient.category(9851, 9701);
		// Deleting before inserting keeps the fixture rows repeatable across runs.
		ItSupport.sql("DELETE FROM WCM_ENTRY_TEMPLATE WHERE ENTRY_TEMPLATE_ID=9851");
		ItSupport.sql("INSERT INTO WCM_ENTRY_TEMPLATE (ENTRY_TEMPLATE_ID, NAME, IS_INSERT_SEARCH) VALUES (9851, 'it migration', 'N')");
		ItSupport.sql("DELETE FROM WCM_ENTRY_PROPERTIES WHERE PROPERTY_ID=9851");
		// With a content id of 42, the rule turns it9851old.htm into mig_42.htm, keeping the
		// extension.
		ItSupport.sql("INSERT INTO WCM_ENTRY_PROPERTIES (PROPERTY_ID, ENTRY_TEMPLATE_ID, PROPERTY_TYPE, PARAMETER, INPUT_TYPE, FILENAME_RULE) VALUES (9851, 9851, 'BP', '1_FILE_', '6', 'mig_${CONTENT_ID}.${FILE_EXT}')");
		ItSupport.loginAsSuperAdmin();
	}

	@Test
	public void migratedFileIsRenamedByTheTemplateRule() throws Exception {
		// The migration page reads the source file from work/temp, not the menu temp folder.
		File temp = new File("work/temp/it9851old.htm");
		temp.getParentFile().mkdirs();
		Files.write(temp.toPath(), "<p>old site page</p>".getBytes());
		String page = ItSupport.post("/cms/content/MigrationContent.jsp", "MP_CATEGORY_ID=9851&MP_ENTRY_TEMPLATE_ID=9851&MP_NAME=it+migrated"
				+ "&MP_CONTENT_STATE=WIP&MP_VERSION=1.0&MP_DEPLOY_TYPE=IMMEDIATE&MP_CREATE_USER_ID=9701&MP_UPDATE_USER_ID=9701&ME_TITLE=old+page&BP_1_FILE_=it9851old.htm");
		String id = value("SELECT CONTENT_ID FROM WCM_CONTENT WHERE CATEGORY_ID=9851 AND NAME='it migrated'");
		// The response lists the new content id in square brackets.
		assertTrue(page.contains("[" + id + "]"));
		assertEquals("1.0 A", value("SELECT CONCAT_WS(' ', VERSION, STATUS) FROM WCM_CONTENT WHERE CONTENT_ID=?", id));
		assertEquals("<p>old site page</p>", new String(Files.readAllBytes(new File("work/content/9851/" + id + "/1.0/mig_" + id + ".htm").toPath())));
		// The temp file is consumed by the registration.
		assertFalse(temp.exists());
		// the rows name the file as it is on disk
		assertEquals("mig_" + id + ".htm", value("SELECT FILE_NAME FROM WCM_ATTACH_FILE WHERE DATA_TYPE='CONTENT' AND DATA_ID=?", id));
		assertEquals("mig_" + id + ".htm", value("SELECT FILE_NAME FROM WCM_CONTENT WHERE CONTENT_ID=?", id));
	}
}
