/*
 * Integration tests drive the attachment page over HTTP and check the result in three places: the
 * returned HTML, the database and the work folder. Each test starts from the base rows plus
 * category 9729, and its contents are registered through CheckClient, so the page acts on rows the
 * socket client made. Two tests change shared state, a file-type row and the repository settings
 * file. Each puts that state back in a finally block, so later tests see the first values.
 */
package elletia.web.controller.content;

import static elletia.ItSupport.login;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static elletia.web.controller.content.CheckClient.number;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

/** Attached files, the preview's open files, the version-level pruning with its storage accounting, and the size limit, from /cms/content/AttachFile.jsp. */
public class AttachFileIT {
	static final String PAGE = "/cms/content/AttachFile.jsp";
	/**
	 * Used size of the storage that category 9729 belongs to; the version-level test reads it
	 * before and after pruning to measure the freed bytes.
	 */
	static final String STORAGE = "SELECT USED_SIZE FROM WCM_STORAGE WHERE STORAGE_ID=(SELECT STORAGE_ID FROM WCM_CATEGORY WHERE CATEGORY_ID=9729)";

	@Before
	public void rows() throws Exception {
		CheckClient.baseRows();
		CheckClient.category(9729, 9701);
		login("it_content", "secret");
	}

	@Test
	public void listsOfTheCurrentVersionAndTheFilesAPreviewOpens() throws Exception {
		String id = CheckClient.register(9729, "it attach", "a.txt", "AAAA", "b.txt", "BB");
		String a = value("SELECT ATTACH_FILE_ID FROM WCM_ATTACH_FILE WHERE DATA_ID=? AND FILE_NAME='a.txt'", id);
		String list = post(PAGE, "CONTENT_ID=" + id);
		// Two attachments give data-size 2, and b.txt showing before a.txt proves the list is not
		// in ascending name order.
		assertTrue(list, list.contains("data-size=\"2\"") && list.indexOf("b.txt") < list.indexOf("a.txt"));
		post(PAGE, "act=open&VERSION=1.0&ATTACH_FILE_ID=" + a + "&CONTENT_ID=" + id);
		// Opening a.txt at version 1.0 flags only that file, so a.txt reads Y while b.txt stays N.
		assertEquals("a.txt Y,b.txt N", value("SELECT GROUP_CONCAT(FILE_NAME, ' ', DO_OPEN ORDER BY FILE_NAME) FROM WCM_ATTACH_FILE WHERE DATA_ID=?", id));
		// The attached action filtered by DO_OPEN=Y then finds just the one opened file.
		assertTrue(post(PAGE, "act=attached&DATA_TYPE=CONTENT&DO_OPEN=Y&DATA_ID=" + id).contains("data-size=\"1\""));
		// no content, no list
		assertTrue(post(PAGE, "CONTENT_ID=9799999").contains("NO_RESULT"));
	}

	@Test
	public void versionLevelOneKeepsTheNewestVersionOfTheTypeAndGivesBackItsSpace() throws Exception {
		sql("DELETE FROM WCM_FILE_TYPE WHERE FILE_TYPE_ID=9729");
		// VERSION_LEVEL is stored with spaces around it, and the padded value still has to act as
		// level 1 for the assertions below to hold.
		sql("INSERT INTO WCM_FILE_TYPE (FILE_TYPE_ID, FILE_TYPE, VERSION_LEVEL) VALUES (9729, 'IT9729', ' 1 ')");
		try {
			String id = CheckClient.register(9729, "it level", "doc.it9729", "version one");
			CheckClient.checkout(id, "CONTENT", "C:/work", null);
			// Checking in with update type L1 produces version 1.1, leaving the 1.0 file on disk
			// beside it.
			CheckinIT.checkin("CONTENT", "USER_ID", "9701", "DATA_COUNT", "1", "DATA0", id, "ME_VERSION_UPDATE_TYPE", "L1");
			File old = new File("work/content/9729/" + id + "/1.0/doc.it9729");
			assertTrue(old.exists());
			// Storage use and the old file's length are taken before pruning, so the drop can be
			// matched against exactly that file.
			long used = number(STORAGE), size = old.length();
			String count = value("SELECT FILE_COUNT FROM WCM_CATEGORY WHERE CATEGORY_ID=9729");

			String page = post(PAGE, "act=policy&CATEGORY_ID=9729&FILE_NAME=doc.it9729&CONTENT_ID=" + id);
			// With level 1 only the newest version of the type is kept, so the page lists one row,
			// version 1.1.
			assertTrue(page, page.contains("data-size=\"1\"") && page.contains("<td>1.1</td>"));
			assertFalse(old.exists());
			assertTrue(new File("work/content/9729/" + id + "/1.1/doc.it9729").exists());
			// For example, the 1.0 file holds the 11 bytes of "version one", so USED_SIZE must
			// fall by 11.
			assertEquals(size, used - number(STORAGE));
			assertEquals(Long.parseLong(count) - 1, number("SELECT FILE_COUNT FROM WCM_CATEGORY WHERE CATEGORY_ID=9729"));
		} finally {
			sql("DELETE FROM WCM_FILE_TYPE WHERE FILE_TYPE_ID=9729");
		}
	}

	@Test
	public void attachmentSizeLimitIsKeptInTheSettings() throws Exception {
		File settings = new File("conf/repository.properties");
		byte[] original = Files.readAllBytes(settings.toPath());
		// The current limit is cut out of the size paragraph with a regex, so it can be set back
		// through the page afterwards.
		String before = post(PAGE, "act=size").replaceAll("(?s).*<p id=\"size\">([^<]*)</p>.*", "$1");
		try {
			assertTrue(post(PAGE, "act=setsize&SIZE=29").contains("<p id=\"size\">29</p>"));
			// Properties files are written in ISO-8859-1, so the file is decoded that way before
			// searching for the key.
			assertTrue(new String(Files.readAllBytes(settings.toPath()), "ISO-8859-1").contains("LIMIT_ATTACHED_FILE_SIZE=29"));
		} finally {
			// The page is reset first and the saved bytes are written last, so the file ends
			// exactly as it was even if the page rewrote it in another layout.
			post(PAGE, "act=setsize&SIZE=" + before);
			Files.write(settings.toPath(), original);
		}
	}
}
