/*
 * Checks the page editor's content commands over the file server: category listings, search,
 * version and file lists, one file download, lock release, delete, redeploy, workflow start, and
 * the codes for bad input. Before each test a user with write access to category 9331 through
 * group 9331 is recreated along with three contents: 9331, a MAXPAGE page at version 1.1; 9332, an
 * ACTIVE XML content; and 9333, a page with status D. Two versions and three file rows of 9331 are
 * added, and logo.gif is written to disk. reply and operation send one request and return the
 * result code, a colon and the buffer text.
 */
package elletia.beans.net.maxpage.action;

import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static elletia.beans.net.DesktopClient.buffer;
import static elletia.beans.net.DesktopClient.map;
import static elletia.beans.net.DesktopClient.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

import elletia.beans.net.DesktopClient;
import elletia.fw.net.CHiSocket;
import elletia.web.controller.content.CheckClient;
import elletia.web.controller.workflow.ProcessDefinitionIT;

/** Content lists, search, versions and files for the page editor (commands 304002-308004). */
public class CContentOperationIT {
	// the repository folder of version 1.1 of content 9331 in category 9331 (REPOSITORY_PATH_FORMAT)
	static final File FOLDER = new File("work/content/9331/9331/1.1");

	@Before
	public void data() throws Exception {
		sql("DELETE FROM WCM_USER WHERE USER_ID=9331");
		sql("DELETE FROM WCM_GROUP_USER WHERE GROUP_ID=9331");
		sql("DELETE FROM WCM_SITE WHERE SITE_ID=9331");
		sql("DELETE FROM WCM_CATEGORY WHERE CATEGORY_ID=9331");
		sql("DELETE FROM WCM_ACCESS_CONTROL WHERE ACCESS_CONTROL_ID=9331");
		sql("DELETE FROM WCM_CONTENT WHERE CONTENT_ID BETWEEN 9331 AND 9333");
		sql("DELETE FROM WCM_VERSION WHERE DATA_ID BETWEEN 9331 AND 9333");
		sql("DELETE FROM WCM_ATTACH_FILE WHERE ATTACH_FILE_ID BETWEEN 9331 AND 9333");
		sql("DELETE FROM WCM_LOCK WHERE DATA_ID BETWEEN 9331 AND 9333");
		// Removes every DELETE_CONTENT policy, so delete starts with none; the delete test adds
		// one.
		sql("DELETE FROM WCM_SYSTEM_POLICY WHERE POLICY_TYPE='DELETE_CONTENT'");
		sql("DELETE FROM WCM_USER WHERE USER_ID=9332");
		sql("INSERT INTO WCM_USER (USER_ID, LOGIN_ID, NAME, USER_TYPE, STATUS) VALUES (9331, 'it_list', 'Lister', 'AUTHOR', 'A'), (9332, 'it_other', 'Other', 'AUTHOR', 'A')");
		sql("INSERT INTO WCM_GROUP_USER (GROUP_ID, USER_ID) VALUES (9331, 9331)");
		sql("INSERT INTO WCM_SITE (SITE_ID, NAME, STATUS) VALUES (9331, 'IT List Site', 'A')");
		sql("INSERT INTO WCM_CATEGORY (CATEGORY_ID, PARENT_ID, SITE_ID, NAME, FOLDER_TYPE, STATUS) VALUES (9331, 0, 9331, 'Pages', 'P', 'A')");
		// The grant names the group with USER_ID 0, so user 9331 reaches the category through
		// group membership.
		sql("INSERT INTO WCM_ACCESS_CONTROL (ACCESS_CONTROL_ID, DATA_ID, DATA_TYPE, GROUP_ID, USER_ID, ACCESS_TYPE) VALUES (9331, 9331, 'CATEGORY', 9331, 0, 'WRITE')");
		sql("INSERT INTO WCM_CONTENT (CONTENT_ID, CATEGORY_ID, NAME, CONTENT_STATE, VERSION, CONTENT_TYPE, FILE_NAME, STATUS, CREATE_USER_ID, CREATE_DATE, UPDATE_USER_ID, UPDATE_DATE) VALUES "
				+ "(9331, 9331, 'Front page', 'WIP', '1.1', 'MAXPAGE', 'page.html', 'A', 9331, '2026-01-01-10-00-00', 9331, '2026-01-20-10-00-00'), "
				+ "(9332, 9331, 'Notice', 'ACTIVE', '1.0', 'XML', NULL, 'A', 9331, '2026-01-05-10-00-00', 9331, '2026-01-05-10-00-00'), "
				+ "(9333, 9331, 'Dropped', 'WIP', '1.0', 'MAXPAGE', NULL, 'D', 9331, '2026-01-05-10-00-00', 9331, '2026-01-05-10-00-00')");
		sql("INSERT INTO WCM_VERSION (DATA_ID, DATA_TYPE, VERSION, CONTENT_STATE, COMMENTS, CREATE_DATE, UPDATE_USER_ID) VALUES "
				+ "(9331, 'CONTENT', '1.0', 'WIP', 'first', '2026-01-01-10-00-00', 9331), (9331, 'CONTENT', '1.1', 'WIP', 'second', '2026-01-20-10-00-00', 9331)");
		sql("INSERT INTO WCM_ATTACH_FILE (ATTACH_FILE_ID, DATA_ID, DATA_TYPE, VERSION, FILE_NAME, FILE_TYPE) VALUES "
				+ "(9331, 9331, 'CONTENT', '1.1', 'page.html', 'MAXPAGE'), (9332, 9331, 'CONTENT', '1.1', 'logo.gif', 'FILE'), (9333, 9331, 'CONTENT', '1.0', 'old.gif', 'FILE')");
		FOLDER.mkdirs();
		// Only logo.gif exists on disk; page.html and old.gif exist only as rows.
		Files.write(new File(FOLDER, "logo.gif").toPath(), "GIF89a-9331".getBytes("UTF-8"));
	}

	static String reply(int command, String... keyValues) throws Exception {
		CHiSocket socket = request(command, 0, map(keyValues));
		String text = buffer(socket);
		// A bare header gives just the code and colon, such as 0: or 205:.
		return socket.getProperty().m_nResultCode + ":" + text;
	}

	@Test
	public void editorListsTheCategorysPagesAndOtherContentsApart() throws Exception {
		// 308003 lists the category's active MAXPAGE page; 304003 below lists the other contents,
		// so Notice appears there, but neither the page nor the deleted 9333.
		String pages = reply(308003, "USER_ID", "9331", "SEL_NODE_ID", "9331");
		assertTrue(pages, pages.startsWith("0:<category  id=\"9331\">\r\n\t<content name=\"Front page\" id=\"9331\" isLock=\"false\" contentState=\"WIP\" version=\"1.1\" "
				+ "author=\"Lister\" updater=\"Lister\" updateTime=\"2026-01-20-10-00-00\" lockID=\"\" categoryID=\"9331\"></content>\r\n</category>"));
		String others = reply(304003, "USER_ID", "9331", "SEL_NODE_ID", "9331");
		assertTrue(others, others.contains("name=\"Notice\" id=\"9332\"") && !others.contains("Front page") && !others.contains("Dropped"));
	}

	@Test
	public void searchFindsPagesByNameStateAndUpdatePeriod() throws Exception {
		// CONT_STATE 1 with CONT_SEARCH_TYPE 1 finds the page by name inside the period; the same
		// search with search type 0, or with state 2, does not return 9331.
		String found = reply(308004, "USER_ID", "9331", "CONT_STATE", "1", "CONT_SEARCH_TYPE", "1",
				"CONT_DAILY_START", "2026-01-15", "CONT_DAILY_END", "2026-01-31", "CONT_NAME", "Front");
		assertTrue(found, found.matches("(?s)0:<category >\r\n\t<content name=\"Front page\" id=\"9331\".*"));
		assertFalse(reply(308004, "USER_ID", "9331", "CONT_STATE", "1", "CONT_SEARCH_TYPE", "0",
				"CONT_DAILY_START", "2026-01-15", "CONT_DAILY_END", "2026-01-31", "CONT_NAME", "Front").contains("9331"));
		assertFalse(reply(308004, "USER_ID", "9331", "CONT_STATE", "2", "CONT_SEARCH_TYPE", "1",
				"CONT_DAILY_START", "2026-01-15", "CONT_DAILY_END", "2026-01-31", "CONT_NAME", "Front").contains("9331"));
		// no dates: no period filter
		found = reply(308004, "USER_ID", "9331", "CONT_STATE", "1", "CONT_SEARCH_TYPE", "1", "CONT_NAME", "Front");
		assertTrue(found, found.contains("<content name=\"Front page\" id=\"9331\""));
	}

	@Test
	public void versionsFilesOfAVersionAndOneFile() throws Exception {
		// Versions come newest first, 1.1 before 1.0, each with its updater's name and comments.
		assertEquals("0:<content id=\"9331\"><version version=\"1.1\" contentState=\"WIP\" updater=\"Lister\" updateTime=\"2026-01-20-10-00-00\" comments=\"second\"/>\r\n"
				+ "<version version=\"1.0\" contentState=\"WIP\" updater=\"Lister\" updateTime=\"2026-01-01-10-00-00\" comments=\"first\"/>\r\n</content>",
				reply(304006, "USER_ID", "9331", "CONTENT_ID", "9331"));
		// Only files of the requested version are listed, so old.gif of 1.0 is left out.
		String files = reply(304007, "USER_ID", "9331", "CONTENT_ID", "9331", "VERSION", "1.1");
		assertTrue(files, files.startsWith("0:<content>") && files.contains("<file id=\"9332\" name=\"logo.gif\" version=\"1.1\"/>")
				&& files.contains("<file id=\"9331\" name=\"page.html\" version=\"1.1\"/>") && !files.contains("old.gif"));

		// With FILE_RENAME true the received name starts with the version: logo.gif of 1.1 arrives
		// as 1.1_logo.gif.
		CHiSocket socket = request(304002, 0, map("USER_ID", "9331", "FILE_ID", "9332", "CONTENT_ID", "9331",
				"VERSION", "1.1", "CATEGORY_ID", "9331", "FILE_RENAME", "true"));
		File[] got = socket.recieve(Files.createTempDirectory("file").toFile());
		assertEquals("1.1_logo.gif", got[0].getName());
		assertEquals("GIF89a-9331", new String(Files.readAllBytes(got[0].toPath()), "UTF-8"));
	}

	static String operation(int sub, String userID, String contentID) throws Exception {
		CHiSocket socket = request(304005, sub, map("USER_ID", userID, "CONTENT_ID", contentID));
		String text = buffer(socket);
		return socket.getProperty().m_nResultCode + ":" + text;
	}

	@Test
	public void authorReleasesHisOwnLockOnly() throws Exception {
		sql("INSERT INTO WCM_LOCK (LOCK_ID, DATA_ID, DATA_TYPE, USER_ID) VALUES (9331, 9331, 'CONTENT', 9331)");
		// The lock belongs to 9331, so a release by 9332 leaves the row in place.
		operation(1, "9332", "9331");
		assertEquals("9331", value("SELECT USER_ID FROM WCM_LOCK WHERE DATA_ID=9331"));
		assertEquals("0:", operation(1, "9331", "9331"));
		assertEquals(null, value("SELECT USER_ID FROM WCM_LOCK WHERE DATA_ID=9331"));
	}

	@Test
	public void deleteFollowsThePolicyAndSparesLockedContents() throws Exception {
		// With no DELETE_CONTENT policy, sub-command 2 answers 0 yet leaves the content active.
		assertEquals("0:", operation(2, "9331", "9332"));
		assertEquals("A", value("SELECT STATUS FROM WCM_CONTENT WHERE CONTENT_ID=9332"));
		// With the policy set, delete marks 9332 as D and records its updater, while the locked
		// 9331 stays A.
		sql("INSERT INTO WCM_SYSTEM_POLICY (SYSTEM_POLICY_ID, POLICY_TYPE, POLICY_LEVEL, IS_POLICY) VALUES (9331, 'DELETE_CONTENT', 'L1', 'Y')");
		sql("INSERT INTO WCM_LOCK (LOCK_ID, DATA_ID, DATA_TYPE, USER_ID) VALUES (9331, 9331, 'CONTENT', 9331)");
		assertEquals("0:", operation(2, "9331", "9332"));
		assertEquals("0:", operation(2, "9331", "9331"));
		assertEquals("D", value("SELECT STATUS FROM WCM_CONTENT WHERE CONTENT_ID=9332"));
		assertEquals("9331", value("SELECT UPDATE_USER_ID FROM WCM_CONTENT WHERE CONTENT_ID=9332"));
		assertEquals("A", value("SELECT STATUS FROM WCM_CONTENT WHERE CONTENT_ID=9331"));
	}

	@Test
	public void redeployGoesToTheTestServersAndAWorkflowStartsOnlyWithItsType() throws Exception {
		// The log's line count is taken first, so deployLine only looks at later lines.
		int mark = DesktopClient.deployMark();
		assertEquals("0:", operation(4, "9331", "9332"));
		String line = DesktopClient.deployLine(mark, "9332");
		// Sub-command 4 redeploys to group TEST under the requesting user; sub-command 3 without
		// WORKFLOW_TYPE answers 205.
		assertTrue(line, line.matches(".*\\tcmd=1\\tparam=ParamDeployContent\\tuser=9331\\tgroup=TEST\\t.*"));
		assertEquals("205:", operation(3, "9331", "9332"));

		// with its type the workflow starts, as a deploy process, and the editor gets its answer
		sql("DELETE FROM WCM_PROCESS_INSTANCE WHERE PROCESS_ID IN (SELECT PROCESS_ID FROM WCM_PROCESS WHERE NAME='it editor workflow')");
		// Instances are removed before the process they point to, clearing leftovers of an earlier
		// run.
		sql("DELETE FROM WCM_PROCESS WHERE NAME='it editor workflow'");
		String process = ProcessDefinitionIT.insert("it editor workflow", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Workflow name=\"it editor workflow\">"
				+ "\n<Activity id=\"1\">\n<Type>START</Type>\n<Name>START</Name>\n<Description>START</Description>\n</Activity>"
				+ "\n<Link>\n<Source>1</Source>\n<Target>2</Target>\n</Link>"
				+ "\n<Activity id=\"2\">\n<Type>END</Type>\n<Name>END</Name>\n<Description>END</Description>\n</Activity>\n</Workflow>");
		// WORKFLOW_TYPE carries the process id returned by insert.
		CHiSocket socket = request(304005, 3, map("USER_ID", "9331", "CONTENT_ID", "9332", "WORKFLOW_TYPE", process));
		assertEquals("0:", socket.getProperty().m_nResultCode + ":" + buffer(socket));
		assertEquals("deploy", CheckClient.await("SELECT PROCESS_TYPE FROM WCM_PROCESS_INSTANCE WHERE PROCESS_ID=?", process));
	}

	@Test
	public void unknownContentsAndFilesGetTheCodesAnswers() throws Exception {
		// Without CONTENT_ID the version list answers 206 and without VERSION the file list 103; a
		// negative file id, or page.html with no bytes on disk, answers 1.
		assertEquals("206:", reply(304006, "USER_ID", "9331"));
		assertEquals("103:", reply(304007, "USER_ID", "9331"));
		assertEquals("1:", reply(304002, "USER_ID", "9331", "FILE_ID", "-9331", "CONTENT_ID", "9331", "VERSION", "1.1", "CATEGORY_ID", "9331"));
		assertEquals("1:", reply(304002, "USER_ID", "9331", "FILE_ID", "9331", "CONTENT_ID", "9331", "VERSION", "1.1", "CATEGORY_ID", "9331"));
	}
}
