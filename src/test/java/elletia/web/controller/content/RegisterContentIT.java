/*
 * Registers contents through CheckClient's INSERT_CONTENT command and checks the outcome in WCM_*
 * rows and under work/content/<category>/<id>/1.0/. The client sends MPData, MEData and BPData,
 * then the files, and reads an acknowledgement. The tests vary the entries to cover sizes,
 * file-name rules, notice lists, encryption and editor HTML. Two of them cut the exchange short
 * and show that no active content is left. The encryption test also downloads the content twice to
 * check that each download delivers the key.
 */
package elletia.web.controller.content;

import static elletia.ItSupport.value;
import static elletia.web.controller.content.CheckClient.entry;
import static elletia.web.controller.content.CheckClient.number;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import org.junit.Before;
import org.junit.Test;

/** INSERT_CONTENT over CheckServer: a new content from MPData/MEData/BPData and the files that follow. */
public class RegisterContentIT {
	/**
	 * The storage is found through the category's STORAGE_ID, and the tests compare it only as a
	 * change from a reading taken first.
	 */
	static final String STORAGE = "SELECT USED_SIZE FROM WCM_STORAGE WHERE STORAGE_ID=(SELECT STORAGE_ID FROM WCM_CATEGORY WHERE CATEGORY_ID=9711)";

	@Before
	public void rows() throws Exception {
		CheckClient.baseRows();
		CheckClient.category(9711, 9701);
	}

	@Test
	public void registerStoresRowsFilesAndSizes() throws Exception {
		// Seeding non-zero counters shows that registration adds to them: 5 files become 8, and
		// 1000 bytes become 1000 plus the new size.
		elletia.ItSupport.sql("UPDATE WCM_CATEGORY SET FILE_COUNT=5, TOTAL_SIZE=1000 WHERE CATEGORY_ID=9711");
		long usedBefore = number(STORAGE);
		try (CheckClient client = new CheckClient("COMMAND", "INSERT_CONTENT", "USER_ID", "9701")) {
			client.send("DATA_COUNT", "1", "INCLUDE_COUNT", "2",
					"MPData", entry("CATEGORY_ID", "9711", "ENTRY_TEMPLATE_ID", "9701", "NAME", "it register", "DESCRIPTION", "two files"),
					"MEData", entry("ME_TITLE", "hello"),
					"BPData", entry("BP_1_FILE_", "C:\\local\\a.txt", "BP_2_FILE_", "C:\\local\\b.txt"));
			// Each sent file is answered with NEXT=TRUE before the acknowledgement.
			assertEquals("TRUE", client.sendFile("a.txt", "AAAA".getBytes()).get("NEXT"));
			assertEquals("TRUE", client.sendFile("b.txt", "BBBBBB".getBytes()).get("NEXT"));
			assertEquals("OK", client.readAck().get("IS_OK"));
			// After the acknowledgement, read returns null.
			assertNull(client.read());
		}
		String id = value("SELECT CONTENT_ID FROM WCM_CONTENT WHERE CATEGORY_ID=9711 AND NAME='it register'");
		assertEquals("1.0 A WIP 9701", value("SELECT CONCAT_WS(' ', VERSION, STATUS, CONTENT_STATE, CREATE_USER_ID) FROM WCM_CONTENT WHERE CONTENT_ID=?", id));
		assertEquals("1.0", value("SELECT GROUP_CONCAT(VERSION) FROM WCM_VERSION WHERE DATA_TYPE='CONTENT' AND DATA_ID=?", id));
		assertEquals("a.txt,b.txt", value("SELECT GROUP_CONCAT(FILE_NAME ORDER BY FILE_NAME) FROM WCM_ATTACH_FILE WHERE DATA_ID=? AND VERSION='1.0'", id));
		assertEquals("hello", value("SELECT VALUE FROM WCM_CONTENT_EXTENSION WHERE CONTENT_ID=? AND ATTRIBUTE='ME_TITLE'", id));
		// The creator gets a WRITE access row, and no lock is left after registration.
		assertEquals("WRITE", value("SELECT ACCESS_TYPE FROM WCM_ACCESS_CONTROL WHERE DATA_TYPE='CONTENT' AND DATA_ID=? AND USER_ID=9701", id));
		assertEquals(0, number("SELECT COUNT(*) FROM WCM_LOCK WHERE DATA_TYPE='CONTENT' AND DATA_ID=?", id));

		File folder = new File("work/content/9711/" + id + "/1.0");
		assertEquals("AAAA", new String(Files.readAllBytes(new File(folder, "a.txt").toPath())));
		assertEquals("BBBBBB", new String(Files.readAllBytes(new File(folder, "b.txt").toPath())));
		File xml = new File(folder, "1.0.xml");
		assertTrue(new String(Files.readAllBytes(xml.toPath()), "UTF-8").contains("hello"));

		// the category counts the two files and the XML; the storage grows by exactly that much
		long size = 4 + 6 + xml.length();
		// With a 300-byte XML, size is 310 and the row must read 8 1310.
		assertEquals("8 " + (1000 + size), value("SELECT CONCAT(FILE_COUNT, ' ', TOTAL_SIZE) FROM WCM_CATEGORY WHERE CATEGORY_ID=9711"));
		assertEquals(size, number(STORAGE) - usedBefore);
	}

	@Test
	public void aFileRenamedByTheTemplateRuleCountsInTheCategorySize() throws Exception {
		elletia.ItSupport.sql("DELETE FROM WCM_ENTRY_TEMPLATE WHERE ENTRY_TEMPLATE_ID=9712");
		elletia.ItSupport.sql("INSERT INTO WCM_ENTRY_TEMPLATE (ENTRY_TEMPLATE_ID, NAME) VALUES (9712, 'it rule')");
		elletia.ItSupport.sql("DELETE FROM WCM_ENTRY_PROPERTIES WHERE PROPERTY_ID=9712");
		// The rule names the file r_<id>.txt; content 42, for example, stores r.txt as r_42.txt.
		elletia.ItSupport.sql("INSERT INTO WCM_ENTRY_PROPERTIES (PROPERTY_ID, ENTRY_TEMPLATE_ID, PROPERTY_TYPE, PARAMETER, INPUT_TYPE, FILENAME_RULE) VALUES (9712, 9712, 'BP', '1_FILE_', '6', 'r_${CONTENT_ID}.${FILE_EXT}')");
		try (CheckClient client = new CheckClient("COMMAND", "INSERT_CONTENT", "USER_ID", "9701")) {
			client.send("DATA_COUNT", "1", "INCLUDE_COUNT", "1",
					"MPData", entry("CATEGORY_ID", "9711", "ENTRY_TEMPLATE_ID", "9712", "NAME", "it rule"), "MEData", entry("ME_TITLE", "r"), "BPData", entry("BP_1_FILE_", "C:/local/r.txt"));
			client.sendFile("r.txt", "RRRRR".getBytes());
			assertEquals("OK", client.readAck().get("IS_OK"));
		}
		String id = value("SELECT CONTENT_ID FROM WCM_CONTENT WHERE CATEGORY_ID=9711 AND NAME='it rule'");
		File folder = new File("work/content/9711/" + id + "/1.0");
		assertEquals("RRRRR", new String(Files.readAllBytes(new File(folder, "r_" + id + ".txt").toPath())));
		// TOTAL_SIZE is compared whole, not as a change, so the category built in rows() has to
		// start at zero; the five bytes must be counted under the renamed file.
		assertEquals(5 + new File(folder, "1.0.xml").length(), number("SELECT TOTAL_SIZE FROM WCM_CATEGORY WHERE CATEGORY_ID=9711"));
	}

	@Test
	public void aNoticeListOfElevenRowsKeepsEachRowsColumns() throws Exception {
		// The 24 slots hold the count pair plus eleven title pairs: row i's name goes to 2+2i and
		// its value to 3+2i, so row 10 fills slots 22 and 23.
		String[] me = new String[24];
		me[0] = "_NOTICE_LIST_RESULT_COUNT";
		me[1] = "11";
		for (int i = 0; i < 11; i++) {
			me[2 + 2 * i] = "_NOTICE_LIST_RESULT_" + i + "_TITLE";
			me[3 + 2 * i] = "notice " + i;
		}
		try (CheckClient client = new CheckClient("COMMAND", "INSERT_CONTENT", "USER_ID", "9701")) {
			client.send("DATA_COUNT", "1", "INCLUDE_COUNT", "0",
					"MPData", entry("CATEGORY_ID", "9711", "ENTRY_TEMPLATE_ID", "9701", "NAME", "it notices"), "MEData", entry(me));
			assertEquals("OK", client.readAck().get("IS_OK"));
		}
		String id = value("SELECT CONTENT_ID FROM WCM_CONTENT WHERE CATEGORY_ID=9711 AND NAME='it notices'");
		String xml = new String(Files.readAllBytes(new File("work/content/9711/" + id + "/1.0/1.0.xml").toPath()), "UTF-8");
		// Indexes 0 through 10 include a two-digit one, and each row's title must appear as its
		// own CDATA element.
		for (int i = 0; i < 11; i++) assertTrue(xml, xml.contains("<TITLE><![CDATA[notice " + i + "]]></TITLE>"));
	}

	@Test
	public void encryptedContentIsStoredEncryptedAndItsKeyGoesToEveryReader() throws Exception {
		try (CheckClient client = new CheckClient("COMMAND", "INSERT_CONTENT", "USER_ID", "9701")) {
			client.send("DATA_COUNT", "1", "INCLUDE_COUNT", "1",
					"MPData", entry("CATEGORY_ID", "9711", "ENTRY_TEMPLATE_ID", "9701", "NAME", "it secret", "IS_ENCRYPT", "Y"),
					"BPData", entry("BP_1_FILE_", "C:/local/s.txt"));
			client.sendFile("s.txt", "top secret text".getBytes());
			client.readAck();
		}
		String id = value("SELECT CONTENT_ID FROM WCM_CONTENT WHERE CATEGORY_ID=9711 AND NAME='it secret'");
		byte[] stored = Files.readAllBytes(new File("work/content/9711/" + id + "/1.0/s.txt").toPath());
		// ISO-8859-1 maps every byte to one character, so the plain text's absence is checked on
		// the raw bytes.
		assertFalse(new String(stored, "ISO-8859-1").contains("secret"));
		SecretKey key;
		// The key file holds a serialized SecretKey, which with DES and the provider's default
		// mode and padding must turn the stored bytes back into the sent text.
		try (ObjectInputStream keyFile = new ObjectInputStream(new FileInputStream("conf/encrypt_key"))) {
			key = (SecretKey) keyFile.readObject();
		}
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.DECRYPT_MODE, key);
		assertEquals("top secret text", new String(cipher.doFinal(stored)));

		// each reader gets the key before the encrypted file, not only the first one
		for (int reader = 0; reader < 2; reader++) {
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			try (CheckClient client = new CheckClient("COMMAND", "DOWNLOAD", "CLASSIFIER", "CONTENT", "USER_ID", "9701")) {
				client.send("DATA_COUNT", "1", "DATA0", id, "ROOT", "C:/read");
				List<Map<String, String>> blocks = client.readAll(files);
				// The block list must flag the content as encrypted with IS_ENCRYPT=Y.
				assertTrue(blocks.toString(), blocks.toString().contains("IS_ENCRYPT=Y"));
			}
			// The download carries the key file byte for byte under the name encrypt_key, and the
			// content file as stored, still encrypted.
			assertArrayEquals(Files.readAllBytes(new File("conf/encrypt_key").toPath()), files.get("encrypt_key"));
			assertArrayEquals(stored, files.get("s.txt"));
		}
	}

	@Test
	public void editorContentTakesTheSavedHtmlAndPointsItsImagesAtTheTestServer() throws Exception {
		elletia.ItSupport.sql("DELETE FROM WCM_SERVER WHERE SERVER_ID=9711");
		elletia.ItSupport.sql("INSERT INTO WCM_SERVER (SERVER_ID, SITE_ID, SERVER_NAME, SERVER_GROUP, IP, PORT, STATUS) VALUES (9711, 9701, 'it test', 'TEST', '127.0.0.1', '9600', 'A')");
		elletia.ItSupport.sql("DELETE FROM WCM_FOLDER_MAP WHERE FOLDER_MAP_ID=9711");
		elletia.ItSupport.sql("INSERT INTO WCM_FOLDER_MAP (FOLDER_MAP_ID, CATEGORY_ID, ENTRY_TEMPLATE_ID, SERVER_ID, TARGET_PATH) VALUES (9711, 9711, 9701, 9711, '/www/it')");
		// what the HTML editor saved on the server before the client sends the content
		File body = new File("work/temp/it9711/body/body.html"), page = new File("work/temp/it9711/page/page.html");
		body.getParentFile().mkdirs();
		page.getParentFile().mkdirs();
		Files.write(body.toPath(), "<p>Hi <img src=\"C:/pics/pic.png\"></p>".getBytes());
		Files.write(page.toPath(), "<p>page</p>".getBytes());
		try (CheckClient client = new CheckClient("COMMAND", "INSERT_CONTENT", "USER_ID", "9701")) {
			client.send("DATA_COUNT", "1", "INCLUDE_COUNT", "1",
					"MPData", entry("CATEGORY_ID", "9711", "ENTRY_TEMPLATE_ID", "9701", "NAME", "it editor"),
					"MEData", entry("ME_1_HTML_", body.getPath()),
					"BPData", entry("BP_1_HTMLFILE_", page.getPath(), "BP_1_HTMLFILE__NAME__", "page", "BP_1_HTMLFILE__EXT__", "jsp",
							"BP_ME_1_HTML__IMG_FILE_", "C:/pics/pic.png"));
			client.sendFile("pic.png", "PNG".getBytes());
			client.readAck();
		}
		String id = value("SELECT CONTENT_ID FROM WCM_CONTENT WHERE CATEGORY_ID=9711 AND NAME='it editor'");
		// The image's local path is rewritten to the folder map's target path /www/it, and the
		// rewritten HTML is stored as the extension value.
		assertEquals("<p>Hi <img src=\"/www/it/pic.png\"></p>", value("SELECT VALUE FROM WCM_CONTENT_EXTENSION WHERE CONTENT_ID=? AND ATTRIBUTE='ME_1_HTML_'", id));
		String jsp = new String(Files.readAllBytes(new File("work/content/9711/" + id + "/1.0/page.jsp").toPath()));
		// BP_1_HTMLFILE__NAME__ and BP_1_HTMLFILE__EXT__ name the stored file page.jsp, and the
		// saved HTML follows a page directive.
		assertTrue(jsp, jsp.startsWith("<%@ page contentType=") && jsp.endsWith("<p>page</p>"));
		// Both the generated page and the uploaded image become attachment rows.
		assertEquals("page.jsp,pic.png", value("SELECT GROUP_CONCAT(FILE_NAME ORDER BY FILE_NAME) FROM WCM_ATTACH_FILE WHERE DATA_ID=?", id));
		// Both editor files in work/temp are consumed by the registration.
		assertFalse(body.exists() || page.exists());
	}

	@Test
	public void aFileTheClientDoesNotSendIsNotAnsweredOk() throws Exception {
		try (CheckClient client = new CheckClient("COMMAND", "INSERT_CONTENT", "USER_ID", "9701")) {
			client.send("DATA_COUNT", "1", "INCLUDE_COUNT", "1",
					"MPData", entry("CATEGORY_ID", "9711", "ENTRY_TEMPLATE_ID", "9701", "NAME", "it missing"), "BPData", entry("BP_1_FILE_", "C:/local/m.txt"));
			// a file block without a file name: no file is received
			client.send("LENGTH", "0");
			// read returns null, so no acknowledgement comes back.
			assertNull(client.read());
		}
		// No active content remains in the category.
		assertEquals(0, number("SELECT COUNT(*) FROM WCM_CONTENT WHERE CATEGORY_ID=9711 AND STATUS='A'"));
	}

	@Test
	public void requestWithoutContentDataIsClosedWithoutContent() throws Exception {
		try (CheckClient client = new CheckClient("COMMAND", "INSERT_CONTENT", "USER_ID", "9701")) {
			// MPData, MEData and BPData are all missing.
			client.send("DATA_COUNT", "1", "INCLUDE_COUNT", "0");
			// read returns null, and the query below finds no content row at all.
			assertNull(client.read());
		}
		assertEquals(0, number("SELECT COUNT(*) FROM WCM_CONTENT WHERE CATEGORY_ID=9711"));
	}
}
