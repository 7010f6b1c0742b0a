/*
 * Integration test for board XSL templates, which go through the CheckServer protocol via
 * CheckClient and are also checked through the admin page. A template row is created on the page,
 * and its file is then uploaded through the client. Each step is checked in three places: the file
 * under work/board_template, the text reassembled from WCM_BOARD_TEMPLATE_DATA, and the lock rows
 * in WCM_LOCK. The helpers are public or package static, so the page test in the same package
 * reuses them.
 */
package elletia.mboard.controller.template;

import static elletia.ItSupport.column;
import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static elletia.mboard.BoardPages.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import elletia.web.controller.content.CheckClient;

/** Board XSL templates over CheckServer (CLASSIFIER BOARD_TEMPLATE): upload, check-out with its lock, check-in changed, download. */
public class BoardTemplateCheckIT {
	/**
	 * Opening of a stylesheet. V1 and V2 close it with different bodies, so a changed check-in can
	 * be told apart from the original.
	 */
	static final String XSL = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"><xsl:template match=\"/\">";
	static final String V1 = XSL + "<h1>v1</h1></xsl:template></xsl:stylesheet>";
	static final String V2 = XSL + "<h1>v2 <xsl:value-of select=\"BOARD/BOARD_TITLE\"/></h1></xsl:template></xsl:stylesheet>";

	/** Removes the templates of type prefix..., their data, locks and files. */
	public static void dropTemplates(String prefix) throws Exception {
		for (String id : column("SELECT BOARD_TEMPLATE_ID FROM WCM_BOARD_TEMPLATE WHERE PRESENTATION_TYPE LIKE ?", prefix + "%")) {
			sql("DELETE FROM WCM_BOARD_TEMPLATE_DATA WHERE BOARD_TEMPLATE_ID = ?", id);
			sql("DELETE FROM WCM_LOCK WHERE DATA_TYPE = 'BOARD_TEMPLATE' AND DATA_ID = ?", id);
			sql("DELETE FROM WCM_BOARD_TEMPLATE WHERE BOARD_TEMPLATE_ID = ?", id);
			// File.delete returns false when the file does not exist, so a template with no file
			// does not stop the cleanup.
			new File("work/board_template/" + id).delete();
		}
	}

	/** A template row made on the admin page, and its file sent the way the desktop client sends a new template. */
	public static String upload(String type, String xsl) throws Exception {
		// The page creates the row and returns its id, and the client then sends the content for
		// that id as a binary file.
		String id = post("/cms/board/template.jsp", "act=insert&FILE_NAME=list.xsl&PRESENTATION_TYPE=" + type).replaceAll("(?s).*BOARD_TEMPLATE_ID=(\\d+).*", "$1");
		try (CheckClient client = new CheckClient("COMMAND", "INSERT_BOARD_TEMPLATE", "CLASSIFIER", "BOARD_TEMPLATE")) {
			client.send("DATA0", id, "USER_ID", "9179", "BINARY", "Y");
			// The server answers each file with a block, and NEXT=TRUE means it accepted the file.
			// The following null read means the test expects no further block before the client
			// closes.
			assertEquals("TRUE", client.sendFile("C:/templates/list.xsl", xsl.getBytes("UTF-8")).get("NEXT"));
			assertNull(client.read());
		}
		return id;
	}

	static String file(String id) throws Exception {
		// Reads the stored file as UTF-8, so it can be compared directly with the string that was
		// sent.
		return new String(Files.readAllBytes(new File("work/board_template/" + id).toPath()), "UTF-8");
	}

	static String data(String id) throws Exception {
		// Content is stored in pieces keyed by ATTRIBUTE. Adding 0 makes the sort numeric, so the
		// pieces 1, 2 and 10 join in that order rather than 1, 10, 2. The empty separator rebuilds
		// the exact text.
		return value("SELECT GROUP_CONCAT(VALUE ORDER BY ATTRIBUTE + 0 SEPARATOR '') FROM WCM_BOARD_TEMPLATE_DATA WHERE BOARD_TEMPLATE_ID = ?", id);
	}

	/**
	 * Sends a single item under the ROOT path C:/boards and collects every reply block. The
	 * received files go into the map, and callers pass null when they don't need the files.
	 */
	static List<Map<String, String>> checkout(String command, String user, String id, Map<String, byte[]> files) throws Exception {
		try (CheckClient client = new CheckClient("COMMAND", command, "CLASSIFIER", "BOARD_TEMPLATE", "USER_ID", user)) {
			client.send("DATA_COUNT", "1", "DATA0", id, "USER_ID", user, "ROOT", "C:/boards");
			return client.readAll(files);
		}
	}

	@Before
	public void setUp() throws Exception {
		loginAsSuperAdmin();
		dropTemplates("it9179");
	}

	@Test
	public void checkOutAndBackInChanged() throws Exception {
		String id = upload("it9179list", V1);
		assertEquals(V1, file(id));
		assertEquals(V1, data(id));
		assertEquals("A", value("SELECT STATUS FROM WCM_BOARD_TEMPLATE WHERE BOARD_TEMPLATE_ID = ?", id));

		Map<String, byte[]> files = new HashMap<String, byte[]>();
		List<Map<String, String>> blocks = checkout("CHECK_OUT", "9179", id, files);
		assertEquals("TRUE", blocks.get(0).get("LOCK"));
		assertEquals(V1, new String(files.get("board_template_" + id + ".xsl"), "UTF-8"));
		// The lock records both the user who checked out and the ROOT path it was checked out to.
		assertEquals("9179 C:/boards", value("SELECT CONCAT_WS(' ', USER_ID, DATA_PATH) FROM WCM_LOCK WHERE DATA_TYPE = 'BOARD_TEMPLATE' AND DATA_ID = ?", id));
		assertTrue(post("/cms/board/template.jsp", "act=checkedOut").contains("<td>" + id + "</td>"));
		// another user finds it locked
		assertEquals("FALSE", checkout("CHECK_OUT", "9180", id, null).get(0).get("LOCK"));

		// Check-in is a dialogue: each block the server sends is acknowledged with RESULT 1. File
		// names are collected until the "!END!" block, and then V2 is sent for each name, with
		// NEXT=TRUE expected every time.
		blocks = new ArrayList<Map<String, String>>();
		try (CheckClient client = new CheckClient("COMMAND", "CHECK_IN", "CLASSIFIER", "BOARD_TEMPLATE", "USER_ID", "9179")) {
			client.send("USER_ID", "9179", "DATA_COUNT", "1", "DATA0", id);
			List<String> names = new ArrayList<String>();
			Map<String, String> block;
			while ((block = client.read()) != null) {
				blocks.add(block);
				client.send("RESULT", "1");
				if ("!END!".equals(block.get("FILE_NAME"))) {
					for (String name : names) assertEquals("TRUE", client.sendFile(name, V2.getBytes("UTF-8")).get("NEXT"));
				} else if (block.containsKey("FILE_NAME")) {
					names.add(block.get("FILE_NAME"));
				}
			}
			// Only one file, list.xsl, is requested for the single template.
			assertEquals("[list.xsl]", names.toString());
		}
		assertEquals("C:/boards", blocks.get(0).get("CHECKOUT_PATH"));
		// The first block echoes the checkout path, and the last one carries the overall check-in
		// result.
		assertEquals("TRUE", blocks.get(blocks.size() - 1).get("CHECK_IN_RESULT"));
		assertEquals(V2, file(id));
		assertEquals(V2, data(id));
		// A successful check-in replaces both the file and the stored data with V2 and removes the
		// lock.
		assertEquals("0", value("SELECT COUNT(*) FROM WCM_LOCK WHERE DATA_TYPE = 'BOARD_TEMPLATE' AND DATA_ID = ?", id));

		// a download takes no lock
		files.clear();
		assertEquals("TRUE", checkout("DOWNLOAD", "9180", id, files).get(0).get("LOCK"));
		assertEquals(V2, new String(files.get("board_template_" + id + ".xsl"), "UTF-8"));
		// A different user can download even though no lock was ever taken, and the lock count
		// stays at 0.
		assertEquals("0", value("SELECT COUNT(*) FROM WCM_LOCK WHERE DATA_TYPE = 'BOARD_TEMPLATE' AND DATA_ID = ?", id));
	}

	@Test
	public void updateOverCheckServerReleasesTheLock() throws Exception {
		String id = upload("it9179update", V1);
		// The template is locked by user 9179 first, so the update below can be seen releasing
		// that lock.
		checkout("CHECK_OUT", "9179", id, null);
		try (CheckClient client = new CheckClient("COMMAND", "UPDATE_BOARD_TEMPLATE", "CLASSIFIER", "BOARD_TEMPLATE")) {
			client.send("DATA0", id, "USER_ID", "9179", "BINARY", "Y");
			assertEquals("TRUE", client.sendFile("list.xsl", V2.getBytes("UTF-8")).get("NEXT"));
			assertNull(client.read());
		}
		assertEquals(V2, data(id));
		assertEquals("0", value("SELECT COUNT(*) FROM WCM_LOCK WHERE DATA_TYPE = 'BOARD_TEMPLATE' AND DATA_ID = ?", id));
	}
}
