/*
 * Tests the helper page for a content made by a collection run. Before each test, collectedContent
 * logs in, makes category 9153 and entry template 9151 and inserts a ready, manual collection row
 * 9191. It executes that row through the passive collection page and keeps the content id written
 * back to MP_CONTENT_ID. The tests then copy a collected file into that content, start a workflow
 * for it and delete it.
 */
package elletia.web.controller.collection;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

import elletia.beans.net.DesktopClient;
import elletia.web.controller.content.CheckClient;

/** /cms/collection/CollectionFinished.jsp: the helpers for a content made by collection (CollectionController). */
public class CollectionFinishedIT {
	static final String PAGE = "/cms/collection/CollectionFinished.jsp";
	String id;

	@Before
	public void collectedContent() throws Exception {
		loginAsSuperAdmin();
		CheckClient.baseRows();
		CheckClient.category(9153, 9701);
		sql("DELETE FROM WCM_ENTRY_TEMPLATE WHERE ENTRY_TEMPLATE_ID=9151");
		sql("INSERT INTO WCM_ENTRY_TEMPLATE (ENTRY_TEMPLATE_ID, NAME) VALUES (9151, 'it collection')");
		sql("DELETE FROM WCM_COLLECTION_DATA WHERE COLLECTION_ID=9191");
		sql("INSERT INTO WCM_COLLECTION_DATA (COLLECTION_ID, STATUS, AUTO_YN, MP_NAME, MP_CREATE_USER_ID, MP_UPDATE_USER_ID) VALUES (9191, 'R', 'N', 'it finished', '9701', '9701')");
		// Relies on the passive page's execute; if it makes no content, id is null and every test
		// fails.
		post("/cms/collection/CollectionPassive.jsp", "act=execute&CATEGORY_ID=9153&COLLECTION_ID=9191");
		id = value("SELECT MP_CONTENT_ID FROM WCM_COLLECTION_DATA WHERE COLLECTION_ID=9191");
	}

	@Test
	public void copyBringsCollectedFilesIntoTheContent() throws Exception {
		new File("work/collection").mkdirs();
		File source = new File("work/collection/it9191-extra.txt");
		Files.write(source.toPath(), "extra".getBytes("UTF-8"));
		// BP_2_FILE_ names a file in work/collection; it must land in the content's version
		// folder, here work/content/9153/<id>/1.0, and vanish from the source.
		String page = post(PAGE, "act=copy&CONTENT_ID=" + id + "&BP_2_FILE_=it9191-extra.txt");
		assertTrue(page, page.contains("COPIED") && page.contains("name=it finished"));
		assertEquals("extra", new String(Files.readAllBytes(new File("work/content/9153/" + id + "/1.0/it9191-extra.txt").toPath()), "UTF-8"));
		assertFalse(source.exists());
		// An unknown content id gives NO_CONTENT.
		assertTrue(post(PAGE, "CONTENT_ID=99999").contains("NO_CONTENT"));
	}

	@Test
	public void workflowStartsAnInstanceOfTheProcess() throws Exception {
		new File("work/process").mkdirs();
		// A minimal process definition with a single START activity, stored under work/process
		// with the process id as file name.
		Files.write(new File("work/process/9191").toPath(),
				"<Workflow name=\"it collection\"><Activity id=\"1\"><Name>start</Name><Type>START</Type></Activity></Workflow>".getBytes("UTF-8"));
		sql("DELETE FROM WCM_PROCESS_INSTANCE WHERE PROCESS_ID=9191");
		assertTrue(post(PAGE, "act=workflow&CONTENT_ID=" + id + "&USER_ID=9701&PROCESS_ID=9191").contains("STARTED"));
		String instance = null;
		// The instance row appears asynchronously, so the loop polls up to 50 times, 100 ms apart
		// (about five seconds), and stops at the first row.
		for (int i = 0; i < 50 && instance == null; i++, Thread.sleep(100)) {
			instance = value("SELECT CONCAT_WS(' ', PROCESS_TYPE, PROCESS_STATUS) FROM WCM_PROCESS_INSTANCE WHERE PROCESS_ID=9191");
		}
		assertEquals("deploy I", instance);
	}

	@Test
	public void deleteAsksTheServersToDeleteIt() throws Exception {
		// The first delete, for user 424242, must fail; the deploy mark is taken only afterwards,
		// so deployLine sees just the request from the successful delete by 9701.
		assertTrue(post(PAGE, "act=delete&CONTENT_ID=" + id + "&USER_ID=424242").contains("DELETED=false"));
		int mark = DesktopClient.deployMark();
		assertTrue(post(PAGE, "act=delete&CONTENT_ID=" + id + "&USER_ID=9701").contains("DELETED=true"));
		String line = DesktopClient.deployLine(mark, id);
		assertTrue(line, line.contains("\tparam=ParamDeleteContent\tuser=9701\t"));
	}
}
