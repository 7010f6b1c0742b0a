/*
 * Posts the menu page twice as super admin: first to insert a content from a file dropped into
 * work/menu_temp, then to update it from a new copy of that file. Each step is checked against the
 * WCM_CONTENT and extension rows, the file stored under work/content/<category>/<id>/<version>/
 * and the emptied temp file, and the update also against the deploy log.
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

/** Menu content (INSERT_MENU, UPDATE_MENU) from the page /cms/content/MenuContent.jsp: the menu file written to the menu temp folder becomes a content. */
public class MenuContentIT {
	/**
	 * Shared by insert and update; BP_1_FILE_ must match the name of the file written to the menu
	 * temp folder, and ME_TITLE ends up as an extension row.
	 */
	static final String FIELDS = "&MP_CATEGORY_ID=9841&MP_ENTRY_TEMPLATE_ID=9701&MP_NAME=it+menu&MP_CONTENT_STATE=WIP&MP_VERSION=1.0"
			+ "&MP_DEPLOY_TYPE=IMMEDIATE&MP_CREATE_USER_ID=9701&MP_UPDATE_USER_ID=9701&ME_TITLE=top+menu&BP_1_FILE_=it9841menu.jsp";

	@Before
	public void rows() throws Exception {
		CheckClient.baseRows();
		CheckClient.category(9841, 9701);
		ItSupport.loginAsSuperAdmin();
	}

	@Test
	public void menuFileBecomesContentAndItsUpdateANewVersion() throws Exception {
		// The file must sit in work/menu_temp under exactly the name BP_1_FILE_ gives, or the post
		// has nothing to pick up.
		File temp = new File("work/menu_temp/it9841menu.jsp");
		temp.getParentFile().mkdirs();
		Files.write(temp.toPath(), "<ul><li>home</li></ul>".getBytes());
		ItSupport.post("/cms/content/MenuContent.jsp", "act=insert" + FIELDS);
		String id = value("SELECT CONTENT_ID FROM WCM_CONTENT WHERE CATEGORY_ID=9841 AND NAME='it menu'");
		assertEquals("1.0 A it9841menu.jsp", value("SELECT CONCAT_WS(' ', VERSION, STATUS, FILE_NAME) FROM WCM_CONTENT WHERE CONTENT_ID=?", id));
		assertEquals("top menu", value("SELECT VALUE FROM WCM_CONTENT_EXTENSION WHERE CONTENT_ID=? AND ATTRIBUTE='ME_TITLE'", id));
		assertEquals("<ul><li>home</li></ul>", new String(Files.readAllBytes(new File("work/content/9841/" + id + "/1.0/it9841menu.jsp").toPath())));
		// The server moves the file rather than copying it, so the temp file must be gone.
		assertFalse(temp.exists());

		Files.write(temp.toPath(), "<ul><li>home</li><li>news</li></ul>".getBytes());
		ItSupport.post("/cms/content/MenuContent.jsp", "act=update&CONTENT_ID=" + id + "&MP_CONTENT_ID=" + id + FIELDS);
		// The update adds version 1.1 on top of 1.0, and the content keeps status A.
		assertEquals("1.1 A", value("SELECT CONCAT_WS(' ', VERSION, STATUS) FROM WCM_CONTENT WHERE CONTENT_ID=?", id));
		assertEquals("<ul><li>home</li><li>news</li></ul>", new String(Files.readAllBytes(new File("work/content/9841/" + id + "/1.1/it9841menu.jsp").toPath())));
		assertFalse(temp.exists());
		// The log must name this content in the form contents=[<id>].
		assertTrue(new String(Files.readAllBytes(new File("work/deploy-proxy.log").toPath())).contains("contents=[" + id + "]"));
	}
}
