/*
 * Drives CheckServer's workflow commands the way the desktop designer does, one CheckClient
 * connection per command. INSERT_WORKFLOW takes a serialized Hashtable; a definition under a name
 * already there replaces the old one and keeps its WORKFLOW_ID. READ_WORKFLOW returns the stored
 * source object, and SELECT_WORKFLOW lists maps keyed ID, NAME and DESCRIPTION.
 * WORKFLOW_FILE_DOWNLOAD streams the files of the work/workflow folder as text headers followed by
 * raw bytes, and a folder outside it yields nothing. DELETE_WORKFLOW takes a list of ids.
 */
package elletia.web.controller.workflow;

import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.SocketException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import elletia.web.controller.content.CheckClient;

/** Workflow definitions of the desktop designer over CheckServer: INSERT/SELECT/READ/DELETE_WORKFLOW and WORKFLOW_FILE_DOWNLOAD. */
public class WorkflowDefinitionIT {
	static void insert(String description, Object source) throws Exception {
		// The name is fixed, so every call targets the same row, and only the description and
		// source vary.
		try (CheckClient client = new CheckClient("COMMAND", "INSERT_WORKFLOW")) {
			Hashtable definition = new Hashtable();
			definition.put("NAME", "it designer flow");
			definition.put("DESCRIPTION", description);
			definition.put("SOURCE", source);
			ObjectOutputStream out = new ObjectOutputStream(client.out);
			out.writeObject(definition);
			out.flush();
			// No reply block is expected; the row is found afterwards by name.
			assertNull(client.read());
		}
	}

	static Object answer(String... header) throws Exception {
		try (CheckClient client = new CheckClient(header)) {
			return new ObjectInputStream(client.in).readObject();
		}
	}

	static String line(InputStream in) throws Exception {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		// Collects bytes up to a newline and decodes them once at the end, so a multibyte UTF-8
		// character is never split.
		for (int b; (b = in.read()) != '\n';) {
			// Returns null when the stream ends before a newline, which ends the reading loops; a
			// last line with no newline is dropped.
			if (b == -1) return null;
			line.write(b);
		}
		return line.toString("UTF-8");
	}

	@Test
	public void aDefinitionIsStoredByNameListedReadDownloadedAndDeleted() throws Exception {
		sql("DELETE FROM WCM_WORKFLOW WHERE NAME = 'it designer flow'");
		// The source is a serializable ArrayList, and READ_WORKFLOW gives back an equal List.
		insert("first", new ArrayList(Arrays.asList("start", "end")));
		String id = value("SELECT WORKFLOW_ID FROM WCM_WORKFLOW WHERE NAME = 'it designer flow'");
		// the same name again replaces the definition under its id
		insert("second", new ArrayList(Arrays.asList("start", "review", "end")));
		// The aggregates show one row whose id is unchanged, with the second description and
		// STATUS A.
		assertEquals("1 " + id + " second A", value("SELECT CONCAT(COUNT(*), ' ', MAX(WORKFLOW_ID), ' ', MAX(DESCRIPTION), ' ', MAX(STATUS)) FROM WCM_WORKFLOW WHERE NAME = 'it designer flow'"));

		List list = (List) answer("COMMAND", "SELECT_WORKFLOW");
		Map listed = null;
		// If several rows had the id, the last one would win.
		for (Object each : list) if (id.equals(((Map) each).get("ID"))) listed = (Map) each;
		assertEquals("it designer flow second", listed.get("NAME") + " " + listed.get("DESCRIPTION"));
		assertEquals(Arrays.asList("start", "review", "end"), answer("COMMAND", "READ_WORKFLOW", "WORKFLOW_ID", id));

		// the designer takes the server's workflow folder: FILE, its path under the folder, its size, its bytes
		String folder = Paths.get("work/workflow").toAbsolutePath().toString();
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		try (CheckClient client = new CheckClient("COMMAND", "WORKFLOW_FILE_DOWNLOAD")) {
			// An empty PATH with an absolute START names the workflow folder itself.
			client.send("PATH", "");
			client.send("START", folder);
			for (String kind; (kind = line(client.in)) != null;) {
				assertEquals("FILE", kind);
				String path = line(client.in);
				// Each entry is the line FILE, then its path, then its size, then exactly that
				// many bytes; readNBytes returns fewer only if the stream ends.
				files.put(path, client.in.readNBytes(Integer.parseInt(line(client.in))));
			}
		}
		// Paths are relative to the folder and begin with a slash.
		assertArrayEquals(Files.readAllBytes(Paths.get("work/workflow", id)), files.get("/" + id));
		// the folder named under its parent gives the same paths under the folder
		files.clear();
		try (CheckClient client = new CheckClient("COMMAND", "WORKFLOW_FILE_DOWNLOAD")) {
			// PATH names the parent and START the folder's name, and together they resolve to the
			// same folder.
			client.send("PATH", Paths.get("work").toAbsolutePath().toString());
			client.send("START", "workflow");
			for (String kind; (kind = line(client.in)) != null;) {
				assertEquals("FILE", kind);
				String path = line(client.in);
				files.put(path, client.in.readNBytes(Integer.parseInt(line(client.in))));
			}
		}
		assertArrayEquals(Files.readAllBytes(Paths.get("work/workflow", id)), files.get("/" + id));
		// a folder outside the workflow folder gives nothing
		try (CheckClient client = new CheckClient("COMMAND", "WORKFLOW_FILE_DOWNLOAD")) {
			client.send("PATH", "");
			client.send("START", Paths.get("conf").toAbsolutePath().toString());
			// The conf folder lies outside the workflow folder, so the stream ends with no header.
			assertNull(line(client.in));
		}

		try (CheckClient client = new CheckClient("COMMAND", "DELETE_WORKFLOW")) {
			ObjectOutputStream out = new ObjectOutputStream(client.out);
			out.writeObject(new ArrayList(Arrays.asList(id)));
			out.flush();
			// No reply block is expected, and the row count below confirms the delete.
			assertNull(client.read());
		}
		assertEquals("0", value("SELECT COUNT(*) FROM WCM_WORKFLOW WHERE WORKFLOW_ID = ?", id));
	}

	@Test
	public void aDefinitionHoldingAnotherTypeIsNotStored() throws Exception {
		sql("DELETE FROM WCM_WORKFLOW WHERE NAME = 'it designer flow'");
		try {
			// A Date is serializable, so the write succeeds unless the server has already closed
			// the socket.
			insert("dated", new Date());
		} catch (SocketException closedBeforeAllWasSent) { // the server may refuse and close while the client still writes
		}
		// Nothing is stored under the fixed name.
		assertEquals("0", value("SELECT COUNT(*) FROM WCM_WORKFLOW WHERE NAME = 'it designer flow'"));
	}
}
