/*
 * Inserts a content with IS_ENCRYPT=Y through a raw INSERT_CONTENT request, then follows it
 * through a check-in and a rollback, reading each version back through the decrypt page. The
 * stored() helper reads the bytes kept on disk under work/content/<category>/<id>/<version>/s.txt,
 * so storage can be compared directly with what the page shows.
 */
package elletia.web.controller.content;

import static elletia.ItSupport.login;
import static elletia.ItSupport.post;
import static elletia.ItSupport.value;
import static elletia.web.controller.content.CheckClient.entry;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

/** An encrypted content (IS_ENCRYPT=Y) through its versions, read back with Request DECRYPT on /cms/content/DecryptContent.jsp. */
public class EncryptedContentIT {
	static final String PAGE = "/cms/content/DecryptContent.jsp";

	@Before
	public void rows() throws Exception {
		CheckClient.baseRows();
		CheckClient.category(9736, 9701);
		login("it_content", "secret");
	}

	static byte[] stored(String id, String version) throws Exception {
		return Files.readAllBytes(new File("work/content/9736/" + id + "/" + version + "/s.txt").toPath());
	}

	@Test
	public void checkedInAndRolledBackVersionsStayEncryptedAndReadBack() throws Exception {
		try (CheckClient client = new CheckClient("COMMAND", "INSERT_CONTENT", "USER_ID", "9701")) {
			// MPData holds the content fields and BPData maps the file field to a client path; the
			// file itself follows through sendFile, and the exchange ends on readAck.
			client.send("DATA_COUNT", "1", "INCLUDE_COUNT", "1",
					"MPData", entry("CATEGORY_ID", "9736", "ENTRY_TEMPLATE_ID", "9701", "NAME", "it encrypted", "IS_ENCRYPT", "Y"),
					"BPData", entry("BP_1_FILE_", "C:/local/s.txt"));
			client.sendFile("s.txt", "top secret".getBytes());
			client.readAck();
		}
		String id = value("SELECT CONTENT_ID FROM WCM_CONTENT WHERE CATEGORY_ID=9736");
		assertTrue(post(PAGE, "FILE_NAME=s.txt&CONTENT_ID=" + id).contains("<pre id=\"text\">top secret</pre>"));

		// a check-in stores the new version encrypted too
		CheckClient.checkout(id, "CONTENT", "C:/work", null);
		CheckinIT.checkin("CONTENT", "USER_ID", "9701", "DATA_COUNT", "1", "DATA0", id, "ME_VERSION_UPDATE_TYPE", "L1");
		// The stored bytes are read as ISO-8859-1 so that each byte maps to one char; not finding
		// v2 means the body is not kept as plain text.
		assertFalse(new String(stored(id, "1.1"), "ISO-8859-1").contains("v2"));
		assertTrue(post(PAGE, "FILE_NAME=s.txt&CONTENT_ID=" + id).contains("<pre id=\"text\">s.txt v2</pre>"));
		// VERSION picks an older version; without it the page reads the current one.
		assertTrue(post(PAGE, "VERSION=1.0&FILE_NAME=s.txt&CONTENT_ID=" + id).contains("<pre id=\"text\">top secret</pre>"));

		// a rollback copies the old version as it is stored
		post("/cms/content/Rollback.jsp", "CONTENT_ID=" + id + "&ROLLBACK_VERSION=1.0&UPDATE_TYPE=L1");
		// Version 1.2, made by the rollback, is byte-identical on disk to 1.0.
		assertArrayEquals(stored(id, "1.0"), stored(id, "1.2"));
		assertTrue(post(PAGE, "FILE_NAME=s.txt&CONTENT_ID=" + id).contains("<pre id=\"text\">top secret</pre>"));
		// a file that is not there reads as nothing
		assertTrue(post(PAGE, "FILE_NAME=none.txt&CONTENT_ID=" + id).contains("<pre id=\"text\"></pre>"));
	}
}
