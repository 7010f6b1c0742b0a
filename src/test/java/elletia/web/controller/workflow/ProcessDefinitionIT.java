/*
 * Drives CheckServer's process commands through CheckClient, opening one connection per command
 * with header pairs. INSERT_PROCESS takes one serialized Hashtable; a second definition under the
 * same name replaces the first. READ_PROCESS streams the stored file as raw bytes. SELECT_PROCESS
 * answers with a serialized list or array chosen by CLASSIFIER. DELETE_PROCESS takes a serialized
 * list of ids and answers with one result map per id, in order: a process linked from
 * WCM_ENTRY_PROCESS is kept, and any other loses both its row and its work/process/<id> file. A
 * source that is not a String stores nothing.
 */
package elletia.web.controller.workflow;

import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.SocketException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import elletia.web.controller.content.CheckClient;

/** Process definitions from the client over CheckServer: INSERT/SELECT/READ/DELETE_PROCESS. */
public class ProcessDefinitionIT {
	static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Workflow name=\"it client\"><Activity id=\"1\"><Type>START</Type></Activity></Workflow>";

	/** Sends a definition as the client does; returns its id. */
	public static String insert(String name, Object source) throws Exception {
		// Hashtable refuses null keys and values, so name and source must not be null or put
		// throws before anything is sent.
		try (CheckClient client = new CheckClient("COMMAND", "INSERT_PROCESS")) {
			Hashtable definition = new Hashtable();
			definition.put("NAME", name);
			definition.put("DESCRIPTION", "from the designer");
			definition.put("SOURCE", source);
			ObjectOutputStream out = new ObjectOutputStream(client.out);
			out.writeObject(definition);
			out.flush();
			// The server sends no reply block, so the id is looked up afterwards by name, which
			// assumes the name is unique.
			assertNull(client.read());
		}
		return value("SELECT PROCESS_ID FROM WCM_PROCESS WHERE NAME = ?", name);
	}

	static Object answer(String... header) throws Exception {
		try (CheckClient client = new CheckClient(header)) {
			// Reads exactly one serialized object, whose type depends on the command and
			// classifier.
			return new ObjectInputStream(client.in).readObject();
		}
	}

	static Object find(Object[] rows, String key, String value) {
		// Returns the first row whose key equals the value, or null; value must not be null, and
		// every row must be a Map or the cast fails.
		for (Object row : rows) if (value.equals(((Map) row).get(key))) return row;
		return null;
	}

	@Test
	public void definitionsAreStoredByNameReadListedAndDeletedUnlessLinked() throws Exception {
		sql("DELETE FROM WCM_PROCESS WHERE NAME IN ('it client process', 'it linked process')");
		insert("it client process", "<Workflow/>");
		// Inserting under the same name again replaces the first definition: one row, and the file
		// holds the second XML.
		String id = insert("it client process", XML);
		assertEquals("1", value("SELECT COUNT(*) FROM WCM_PROCESS WHERE NAME = 'it client process'"));
		assertEquals(XML, new String(Files.readAllBytes(Paths.get("work/process", id)), "UTF-8"));
		try (CheckClient client = new CheckClient("COMMAND", "READ_PROCESS", "PROCESS_ID", id)) {
			// READ_PROCESS answers with raw bytes until the connection ends, not with a serialized
			// object.
			assertEquals(XML, new String(client.in.readAllBytes(), "UTF-8"));
		}

		// PROCESS_LIST answers with a List, while USER_LIST and GROUP_LIST answer with Object
		// arrays, hence the different casts.
		List processes = (List) answer("COMMAND", "SELECT_PROCESS", "CLASSIFIER", "PROCESS_LIST");
		Map listed = (Map) find(processes.toArray(), "PROCESS_ID", id);
		assertEquals("it client process from the designer", listed.get("NAME") + " " + listed.get("DESCRIPTION"));
		sql("DELETE FROM WCM_USER WHERE USER_ID IN (9851, 9852)");
		// 9852 is a SUPER_AUTHOR with a NULL email and is still expected in USER_LIST.
		sql("INSERT INTO WCM_USER (USER_ID, LOGIN_ID, NAME, USER_TYPE, STATUS, EMAIL) VALUES (9851, 'it_designer', 'IT designer', 'AUTHOR', 'A', 'd@it'), (9852, 'it_super', 'IT super', 'SUPER_AUTHOR', 'A', NULL)");
		Object[] users = (Object[]) answer("COMMAND", "SELECT_PROCESS", "CLASSIFIER", "USER_LIST");
		// User maps are keyed by ID (as a string), LOGINID and EMAIL.
		assertEquals("it_designer d@it", ((Map) find(users, "ID", "9851")).get("LOGINID") + " " + ((Map) find(users, "ID", "9851")).get("EMAIL"));
		assertTrue(find(users, "ID", "9852") != null);
		sql("DELETE FROM WCM_GROUP WHERE GROUP_ID = 9851");
		sql("INSERT INTO WCM_GROUP (GROUP_ID, NAME, STATUS) VALUES (9851, 'it designers', 'A')");
		assertEquals("it designers", ((Map) find((Object[]) answer("COMMAND", "SELECT_PROCESS", "CLASSIFIER", "GROUP_LIST"), "ID", "9851")).get("NAME"));

		// a process linked to an entry template stays, with the template's name; the other goes with its file
		String linked = insert("it linked process", XML);
		sql("DELETE FROM WCM_ENTRY_TEMPLATE WHERE ENTRY_TEMPLATE_ID = 9851");
		sql("INSERT INTO WCM_ENTRY_TEMPLATE (ENTRY_TEMPLATE_ID, NAME) VALUES (9851, 'it designer entry')");
		sql("DELETE FROM WCM_ENTRY_PROCESS WHERE ENTRY_TEMPLATE_ID = 9851 OR ENTRY_PROCESS_ID = 9851");
		sql("INSERT INTO WCM_ENTRY_PROCESS (ENTRY_PROCESS_ID, ENTRY_TEMPLATE_ID, PROCESS_ID, PROCESS_TYPE) VALUES (9851, 9851, ?, 'DEPLOY')", linked);
		List results;
		try (CheckClient client = new CheckClient("COMMAND", "DELETE_PROCESS")) {
			ObjectOutputStream out = new ObjectOutputStream(client.out);
			out.writeObject(new ArrayList(Arrays.asList(id, linked)));
			out.flush();
			results = (List) new ObjectInputStream(client.in).readObject();
		}
		// Results come back in the order the ids were sent.
		assertEquals("DELETED", ((Map) results.get(0)).get("RESULT"));
		// The linked process is answered CREATED_INSTANCE, and ASSIGNED_ENTRY_NAME lists the names
		// of the linking templates.
		assertEquals("CREATED_INSTANCE [it designer entry]", ((Map) results.get(1)).get("RESULT") + " " + ((Map) results.get(1)).get("ASSIGNED_ENTRY_NAME"));
		// Each SUM counts the rows where the comparison is true, so 0 1 means only the linked
		// process remains.
		assertEquals("0 1", value("SELECT CONCAT(SUM(PROCESS_ID = ?), ' ', SUM(PROCESS_ID = ?)) FROM WCM_PROCESS", id, linked));
		assertFalse(Files.exists(Paths.get("work/process", id)));
		assertTrue(Files.exists(Paths.get("work/process", linked)));
	}

	@Test
	public void aProcessLinkedToAGoneEntryTemplateStaysAndTheOthersAreDeleted() throws Exception {
		sql("DELETE FROM WCM_PROCESS WHERE NAME IN ('it stale link process', 'it unlinked process')");
		String stale = insert("it stale link process", XML);
		String unlinked = insert("it unlinked process", XML);
		sql("DELETE FROM WCM_ENTRY_TEMPLATE WHERE ENTRY_TEMPLATE_ID = 9853");
		sql("DELETE FROM WCM_ENTRY_PROCESS WHERE ENTRY_TEMPLATE_ID = 9853 OR ENTRY_PROCESS_ID = 9853");
		// Template 9853 was just deleted, so this link points to a template that is not there.
		sql("INSERT INTO WCM_ENTRY_PROCESS (ENTRY_PROCESS_ID, ENTRY_TEMPLATE_ID, PROCESS_ID, PROCESS_TYPE) VALUES (9853, 9853, ?, 'DEPLOY')", stale);
		List results;
		try (CheckClient client = new CheckClient("COMMAND", "DELETE_PROCESS")) {
			ObjectOutputStream out = new ObjectOutputStream(client.out);
			out.writeObject(new ArrayList(Arrays.asList(stale, unlinked)));
			out.flush();
			results = (List) new ObjectInputStream(client.in).readObject();
		}
		// A link with no template still keeps the process, and the name list is empty.
		assertEquals("CREATED_INSTANCE []", ((Map) results.get(0)).get("RESULT") + " " + ((Map) results.get(0)).get("ASSIGNED_ENTRY_NAME"));
		assertEquals("DELETED", ((Map) results.get(1)).get("RESULT"));
		assertEquals("1 0", value("SELECT CONCAT(SUM(PROCESS_ID = ?), ' ', SUM(PROCESS_ID = ?)) FROM WCM_PROCESS", stale, unlinked));
		// The process row stays behind, so its link is removed here.
		sql("DELETE FROM WCM_ENTRY_PROCESS WHERE ENTRY_PROCESS_ID = 9853");
	}

	@Test
	public void aDefinitionHoldingAnotherTypeIsNotStored() throws Exception {
		sql("DELETE FROM WCM_PROCESS WHERE NAME = 'it dated process'");
		try {
			// A Date is serializable, so writing succeeds unless the server has already closed the
			// socket.
			insert("it dated process", new Date());
		} catch (SocketException closedBeforeAllWasSent) { // the server may refuse and close while the client still writes
		}
		// No row is expected under this name.
		assertNull(value("SELECT PROCESS_ID FROM WCM_PROCESS WHERE NAME = ?", "it dated process"));
	}
}
