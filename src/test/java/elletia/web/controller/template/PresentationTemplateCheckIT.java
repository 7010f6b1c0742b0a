/*
 * Works CheckServer's protocol through CheckClient for presentation template 9901: upload by
 * insert or update, check-out with lock, check-in, read-only download and the editor link. The
 * tests check that three stores stay in step: the file XSL, the WCM_PRESENTATION_TEMPLATE_DATA
 * pieces joined by the DATA query, and the PRESENTATION lock row. Setup recreates the template row
 * with status D and removes its data rows, lock and file, so every test starts from nothing
 * stored.
 */
package elletia.web.controller.template;

import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import elletia.web.controller.content.CheckClient;

/** Presentation templates over CheckServer: insert, check-out, check-in, update, download and the editor link. */
public class PresentationTemplateCheckIT {
	static final File XSL = new File("work/presentation_template/9901");
	/**
	 * Joins the stored pieces with no separator in numeric ATTRIBUTE order; the CAST puts "10"
	 * after "9", where a text sort would not.
	 */
	static final String DATA = "SELECT GROUP_CONCAT(VALUE ORDER BY CAST(ATTRIBUTE AS UNSIGNED) SEPARATOR '') FROM WCM_PRESENTATION_TEMPLATE_DATA WHERE PRESENTATION_TEMPLATE_ID=9901";

	@Before
	public void rows() throws Exception {
		sql("DELETE FROM WCM_PRESENTATION_TEMPLATE WHERE PRESENTATION_TEMPLATE_ID=9901");
		// The row starts with status D; a successful insert upload sets it to A.
		sql("INSERT INTO WCM_PRESENTATION_TEMPLATE (PRESENTATION_TEMPLATE_ID, FILE_NAME, PRESENTATION_TYPE, STATUS) VALUES (9901, 'news.xsl', 'view', 'D')");
		sql("DELETE FROM WCM_PRESENTATION_TEMPLATE_DATA WHERE PRESENTATION_TEMPLATE_ID=9901");
		sql("DELETE FROM WCM_LOCK WHERE DATA_TYPE='PRESENTATION' AND DATA_ID=9901");
		XSL.delete();
	}

	/**
	 * 150 copies of the 12-character "<!-- pad -->" add 1800 characters, so the XSL runs past 1000
	 * bytes and is stored as two pieces.
	 */
	static String xsl(String text) {
		StringBuilder padding = new StringBuilder();
		for (int i = 0; i < 150; i++) padding.append("<!-- pad -->");
		return "<?xml version=\"1.0\"?><xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">" + padding
				+ "<xsl:template match=\"/\"><p>" + text + "</p></xsl:template></xsl:stylesheet>";
	}

	/**
	 * Sends the id, user and BINARY=Y, then the file; the server must answer NEXT=TRUE, and a null
	 * read means it has closed the connection.
	 */
	static void upload(String command, String user, String xsl) throws Exception {
		try (CheckClient client = new CheckClient("COMMAND", command)) {
			client.send("DATA0", "9901", "USER_ID", user, "BINARY", "Y");
			assertEquals("TRUE", client.sendFile("news.xsl", xsl.getBytes("UTF-8")).get("NEXT"));
			assertNull(client.read());
		}
	}

	/**
	 * ROOT is the client path; the server keeps it as the lock's DATA_PATH and returns it as
	 * CHECKOUT_PATH on check-in. The reply blocks are returned, and files are collected into the
	 * given map.
	 */
	static List<Map<String, String>> checkout(String command, String user, Map<String, byte[]> files) throws Exception {
		try (CheckClient client = new CheckClient("COMMAND", command, "CLASSIFIER", "PRESENTATION_TEMPLATE")) {
			client.send("DATA_COUNT", "1", "DATA0", "9901", "USER_ID", user, "ROOT", "C:/xsl");
			return client.readAll(files);
		}
	}

	@Test
	public void insertCheckOutCheckInAndUpdateKeepFileRowsAndLockInStep() throws Exception {
		String first = xsl("first");
		upload("INSERT_PRESENTATION_TEMPLATE", "9901", first);
		assertEquals("A", value("SELECT STATUS FROM WCM_PRESENTATION_TEMPLATE WHERE PRESENTATION_TEMPLATE_ID=9901"));
		assertEquals(first, new String(Files.readAllBytes(XSL.toPath()), "UTF-8"));
		// the XSL is also kept in the table, in pieces of under 1000 bytes
		assertEquals("2", value("SELECT COUNT(*) FROM WCM_PRESENTATION_TEMPLATE_DATA WHERE PRESENTATION_TEMPLATE_ID=9901"));
		assertEquals(first, value(DATA));

		Map<String, byte[]> files = new HashMap<String, byte[]>();
		String blocks = checkout("CHECK_OUT", "9901", files).toString();
		assertTrue(blocks, blocks.contains("LOCK=TRUE") && blocks.contains("CHECK_OUT_COUNT=1"));
		assertEquals(first, new String(files.get("news.xsl"), "UTF-8"));
		assertEquals("9901 C:/xsl", value("SELECT CONCAT(USER_ID, ' ', DATA_PATH) FROM WCM_LOCK WHERE DATA_TYPE='PRESENTATION' AND DATA_ID=9901"));
		// another user neither gets the lock nor the file
		files.clear();
		// While the lock is held, another user gets only a LOCK=FALSE block and no file.
		assertEquals("[{LOCK=FALSE}]", checkout("CHECK_OUT", "9902", files).toString());
		assertTrue(files.isEmpty());

		String second = xsl("second");
		try (CheckClient client = new CheckClient("COMMAND", "CHECK_IN", "CLASSIFIER", "PRESENTATION_TEMPLATE")) {
			client.send("DATA_COUNT", "1", "DATA0", "9901", "USER_ID", "9901");
			// The server first sends the path from the check-out, then each file name it wants,
			// ending with !END!, and only then takes the file.
			assertEquals("C:/xsl", client.readAck().get("CHECKOUT_PATH"));
			assertEquals("news.xsl", client.readAck().get("FILE_NAME"));
			assertEquals("!END!", client.readAck().get("FILE_NAME"));
			assertEquals("TRUE", client.sendFile("news.xsl", second.getBytes("UTF-8")).get("NEXT"));
			assertEquals("TRUE", client.readAck().get("CHECK_IN_RESULT"));
			assertNull(client.read()); // the table rows are written before the server closes
		}
		assertEquals(second, new String(Files.readAllBytes(XSL.toPath()), "UTF-8"));
		assertEquals(second, value(DATA));
		assertEquals("0", value("SELECT COUNT(*) FROM WCM_LOCK WHERE DATA_TYPE='PRESENTATION' AND DATA_ID=9901"));

		// an update from the editor releases the lock of its check-out
		checkout("CHECK_OUT", "9901", null);
		String third = xsl("third");
		upload("UPDATE_PRESENTATION_TEMPLATE", "9901", third);
		assertEquals(third, value(DATA));
		assertEquals("0", value("SELECT COUNT(*) FROM WCM_LOCK WHERE DATA_TYPE='PRESENTATION' AND DATA_ID=9901"));

		// a read-only download takes no lock
		files.clear();
		// A download by another user works while nothing is locked and adds no lock.
		checkout("DOWNLOAD", "9902", files);
		assertEquals(third, new String(files.get("news.xsl"), "UTF-8"));
		assertEquals("0", value("SELECT COUNT(*) FROM WCM_LOCK WHERE DATA_TYPE='PRESENTATION' AND DATA_ID=9901"));
	}

	@Test
	public void editorLinkSendsTheTempFileAndTheUsersProgram() throws Exception {
		sql("DELETE FROM WCM_USER_FILE_LINK WHERE USER_ID=9901");
		sql("INSERT INTO WCM_USER_FILE_LINK (USER_ID, PROGRAM_TYPE, FILEOPEN_PROGRAM, STATUS) VALUES (9901, 'XSL', 'C:/tools/xmlspy.exe', 'A')");
		File temp = new File("work/temp/presentation/it9901.xsl");
		temp.getParentFile().mkdirs();
		Files.write(temp.toPath(), "<xsl-in-edit/>".getBytes());
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		List<Map<String, String>> blocks;
		try (CheckClient client = new CheckClient("COMMAND", "CHECK_OUT", "CLASSIFIER", "PRESENTATION_TEMPLATE_EDIT")) {
			// DATA0 gives the program type and the temp file's name, joined by a colon; the file
			// is read from work/temp/presentation.
			client.send("DATA_COUNT", "1", "DATA0", "XSL:it9901.xsl", "USER_ID", "9901");
			blocks = client.readAll(files);
		}
		// The first block counts the user's program links; the next one maps the type XSL to the
		// program path.
		assertEquals("1", blocks.get(0).get("FILE_LINK_COUNT"));
		assertEquals("C:/tools/xmlspy.exe", blocks.get(1).get("XSL"));
		assertEquals("<xsl-in-edit/>", new String(files.get("it9901.xsl")));
		assertEquals("0", value("SELECT COUNT(*) FROM WCM_LOCK WHERE DATA_TYPE='PRESENTATION' AND DATA_ID=9901"));
	}
}
