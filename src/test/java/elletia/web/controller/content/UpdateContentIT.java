/*
 * Drives the UPDATE_CONTENT command through CheckClient, first for a registered content and then
 * for an id that does not exist. The client is opened with the command and the user. Then send
 * passes the fields together with the MP, ME and BP blocks that entry builds, sendFile pushes the
 * new file's bytes, and readAck reads the final answer. The outcome is checked in the content,
 * version, attachment and extension tables and in the 1.0 and 1.1 folders.
 */
package elletia.web.controller.content;

import static elletia.ItSupport.value;
import static elletia.web.controller.content.CheckClient.entry;
import static elletia.web.controller.content.CheckClient.number;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

/** UPDATE_CONTENT over CheckServer: a new version with new files and the unchanged ones carried over. */
public class UpdateContentIT {
	@Before
	public void rows() throws Exception {
		CheckClient.baseRows();
		CheckClient.category(9712, 9701);
	}

	@Test
	public void updateMakesNewVersionWithNewAndCarriedFiles() throws Exception {
		// Registers version 1.0 with a.txt (4 bytes) and b.txt (6 bytes) in category 9712.
		String id = CheckClient.register(9712, "it update", "a.txt", "AAAA", "b.txt", "BBBBBB");
		try (CheckClient client = new CheckClient("COMMAND", "UPDATE_CONTENT", "USER_ID", "9701")) {
			// BPData keeps a.txt under BP_1 and gives BP_2 a _NEW_ entry naming a local c.txt. As
			// a result, c.txt takes b.txt's place in 1.1 and is the only file whose bytes are
			// sent.
			client.send("DATA_COUNT", "1", "DATA0", id, "INCLUDE_COUNT", "1", "COMMENTS", "b replaced",
					"MPData", entry("CONTENT_ID", id, "CATEGORY_ID", "9712", "ENTRY_TEMPLATE_ID", "9701", "NAME", "it update 2"),
					"MEData", entry("ME_TITLE", "second"),
					"BPData", entry("BP_1_FILE_", "a.txt", "BP_2_FILE_", "b.txt", "BP_2_FILE__NEW_", "C:/local/c.txt"));
			// After the file's bytes the server answers NEXT=TRUE, and the acknowledgement that
			// follows carries IS_OK=OK.
			assertEquals("TRUE", client.sendFile("c.txt", "CCCCCCCC".getBytes()).get("NEXT"));
			assertEquals("OK", client.readAck().get("IS_OK"));
		}
		// The content row takes the name from MPData, the version 1.1, c.txt as its FILE_NAME and
		// the status A.
		assertEquals("it update 2 1.1 c.txt A", value("SELECT CONCAT_WS(' ', NAME, VERSION, FILE_NAME, STATUS) FROM WCM_CONTENT WHERE CONTENT_ID=?", id));
		assertEquals("b replaced", value("SELECT COMMENTS FROM WCM_VERSION WHERE DATA_TYPE='CONTENT' AND DATA_ID=? AND VERSION='1.1'", id));
		assertEquals(2, number("SELECT COUNT(*) FROM WCM_VERSION WHERE DATA_TYPE='CONTENT' AND DATA_ID=?", id));
		// Version 1.1 lists only the carried a.txt and the new c.txt; b.txt is gone from it.
		assertEquals("a.txt,c.txt", value("SELECT GROUP_CONCAT(FILE_NAME ORDER BY FILE_NAME) FROM WCM_ATTACH_FILE WHERE DATA_ID=? AND VERSION='1.1'", id));
		assertEquals("second", value("SELECT VALUE FROM WCM_CONTENT_EXTENSION WHERE CONTENT_ID=? AND ATTRIBUTE='ME_TITLE'", id));

		File v1 = new File("work/content/9712/" + id + "/1.0"), v2 = new File("work/content/9712/" + id + "/1.1");
		assertEquals("AAAA", new String(Files.readAllBytes(new File(v2, "a.txt").toPath())));
		assertEquals("CCCCCCCC", new String(Files.readAllBytes(new File(v2, "c.txt").toPath())));
		// The 1.1 folder holds its own XML and no b.txt. The next line shows that b.txt is still
		// in the 1.0 folder.
		assertTrue(new File(v2, "1.1.xml").exists() && !new File(v2, "b.txt").exists());
		assertEquals("BBBBBB", new String(Files.readAllBytes(new File(v1, "b.txt").toPath())));
		// 1.0: two files and its XML; 1.1: the new file, the carried one and its XML
		assertEquals(6, number("SELECT FILE_COUNT FROM WCM_CATEGORY WHERE CATEGORY_ID=9712"));
	}

	@Test
	public void updateOfUnknownContentChangesNothing() throws Exception {
		try (CheckClient client = new CheckClient("COMMAND", "UPDATE_CONTENT", "USER_ID", "9701")) {
			client.send("DATA_COUNT", "1", "DATA0", "97129999", "INCLUDE_COUNT", "0",
					"MPData", entry("CONTENT_ID", "97129999", "CATEGORY_ID", "9712", "ENTRY_TEMPLATE_ID", "9701", "NAME", "nothing"));
			// a failed update is not answered OK
			assertNull(client.read());
		}
		// The failed update creates no content row in the category and no version row for the
		// unknown id.
		assertEquals(0, number("SELECT COUNT(*) FROM WCM_CONTENT WHERE CATEGORY_ID=9712"));
		assertEquals(0, number("SELECT COUNT(*) FROM WCM_VERSION WHERE DATA_TYPE='CONTENT' AND DATA_ID=97129999"));
	}
}
