/*
 * Drives CheckServer's work-item commands through CheckClient. INSERT_WORK_ITEM sends a header
 * block; once the server answers OK it sends the file, which lands under the addon folder at
 * target/classes/addon. SELECT_WORK_ITEM returns blocks until the stream ends, UPDATE_WORK_ITEM
 * renames a row, and DELETE_WORK_ITEM takes id and file-name blocks ended by an |END| block. The
 * test uses the shared insert helper for both accepted and refused inserts.
 */
package elletia.web.controller.workflow;

import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import elletia.web.controller.content.CheckClient;

/** Work-item extensions over CheckServer: INSERT/SELECT/UPDATE/DELETE_WORK_ITEM, their files under <REQUEST_ROOT>/addon. */
public class WorkItemIT {
	/** Registers a work item and sends its file; returns the server's answer to the row. */
	public static Map<String, String> insert(String name, String fileName, byte[] body) throws Exception {
		try (CheckClient client = new CheckClient("COMMAND", "INSERT_WORK_ITEM")) {
			client.send("NAME", name, "DESCRIPTION", "it add-on", "FILE_NAME", fileName);
			Map<String, String> answer = client.read();
			// The file is sent only after OK; on FAIL the answer is returned at once, so a refused
			// insert never needs its body.
			if ("OK".equals(answer.get("RESULT"))) {
				// sendFile must be answered with NEXT TRUE, and the end of stream that follows
				// closes the exchange.
				assertEquals("TRUE", client.sendFile(fileName, body).get("NEXT"));
				assertNull(client.read());
			}
			return answer;
		}
	}

	@Test
	public void anExtensionIsStoredWithItsFileListedRenamedAndDeleted() throws Exception {
		sql("DELETE FROM WCM_WORKITEM_EXTENSION WHERE NAME LIKE 'it work item%' OR FILE_NAME = 'it-work-item.txt'");
		// The file path here is the addon folder under target/classes.
		Path file = Paths.get("target/classes/addon/it-work-item.txt");
		assertEquals("OK", insert("it work item", "it-work-item.txt", "add-on body".getBytes()).get("RESULT"));
		String id = value("SELECT WORKITEM_EXTENSION_ID FROM WCM_WORKITEM_EXTENSION WHERE NAME = 'it work item'");
		assertEquals("it-work-item.txt it add-on", value("SELECT CONCAT(FILE_NAME, ' ', DESCRIPTION) FROM WCM_WORKITEM_EXTENSION WHERE WORKITEM_EXTENSION_ID = ?", id));
		assertEquals("add-on body", new String(Files.readAllBytes(file)));

		// a name or a file name already there is refused with the reason
		Map<String, String> sameName = insert("it work item", "other.txt", new byte[0]);
		assertEquals("FAIL ALREADY_EXIST_NAME", sameName.get("RESULT") + " " + sameName.get("REASON"));
		// A new name with a file name already taken is refused with its own reason.
		Map<String, String> sameFile = insert("it work item 2", "it-work-item.txt", new byte[0]);
		assertEquals("FAIL ALREADY_EXIST_FILE_NAME", sameFile.get("RESULT") + " " + sameFile.get("REASON"));

		List<Map<String, String>> listed = new ArrayList<Map<String, String>>();
		try (CheckClient client = new CheckClient("COMMAND", "SELECT_WORK_ITEM")) {
			// Collects blocks until read gives null, which marks the end of the listing.
			for (Map<String, String> block; (block = client.read()) != null;) listed.add(block);
		}
		assertEquals("NO", listed.get(listed.size() - 1).get("HAS_MORE_WORKITEM"));
		// Two blocks per row plus one last block that carries HAS_MORE_WORKITEM; for example, 3
		// rows give 7 blocks.
		assertEquals(listed.size(), 1 + 2 * Integer.parseInt(value("SELECT COUNT(*) FROM WCM_WORKITEM_EXTENSION")));
		boolean found = false;
		// Passes if any block carries both the id and the original name.
		for (Map<String, String> block : listed) found |= id.equals(block.get("WORKITEM_EXTENSION_ID")) && "it work item".equals(block.get("NAME"));
		assertEquals(true, found);

		try (CheckClient client = new CheckClient("COMMAND", "UPDATE_WORK_ITEM")) {
			// No FILE_NAME is sent, and the check below shows the file name is kept.
			client.send("WORKITEM_EXTENSION_ID", id, "NAME", "it work item renamed", "DESCRIPTION", "renamed");
			assertEquals("OK", client.read().get("RESULT"));
			assertNull(client.read());
		}
		assertEquals("it work item renamed renamed it-work-item.txt", value("SELECT CONCAT(NAME, ' ', DESCRIPTION, ' ', FILE_NAME) FROM WCM_WORKITEM_EXTENSION WHERE WORKITEM_EXTENSION_ID = ?", id));

		try (CheckClient client = new CheckClient("COMMAND", "DELETE_WORK_ITEM")) {
			client.send("WORKITEM_EXTENSION_ID", id, "FILE_NAME", "it-work-item.txt");
			// A block whose id is |END| ends the list of items to delete.
			client.send("WORKITEM_EXTENSION_ID", "|END|");
			assertNull(client.read());
		}
		assertEquals("0", value("SELECT COUNT(*) FROM WCM_WORKITEM_EXTENSION WHERE WORKITEM_EXTENSION_ID = ?", id));
		// Deleting removes the file from the addon folder as well as the row.
		assertFalse(Files.exists(file));
	}
}
