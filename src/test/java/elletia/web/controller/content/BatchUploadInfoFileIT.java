/*
 * Integration tests of the info-file batch upload. upload() sends a COMMON file naming the info
 * file, an entry template and server 9821. The server first asks for the info file, then asks for
 * each content file its rows name until a |END| file name, and the number of these requests is
 * what each test checks. Rows name their category by path, so it9821/fresh (category 9822) is the
 * target and rows with unknown paths are skipped.
 */
package elletia.web.controller.content;

import static elletia.ItSupport.value;
import static elletia.web.controller.content.CheckClient.number;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.Before;
import org.junit.Test;

import elletia.ItSupport;

/** UPLOAD/BATCH_CONTENT over CheckServer: contents from one info file (.xls or tab text) into the categories it names. */
public class BatchUploadInfoFileIT {
	@Before
	public void rows() throws Exception {
		CheckClient.baseRows();
		CheckClient.category(9821, 9701);
		CheckClient.category(9822, 9701);
		ItSupport.sql("UPDATE WCM_CATEGORY SET FULL_PATH='it9821', NAME='it9821' WHERE CATEGORY_ID=9821");
		ItSupport.sql("UPDATE WCM_CATEGORY SET FULL_PATH='it9821/fresh', NAME='fresh', PARENT_ID=9821 WHERE CATEGORY_ID=9822");
		ItSupport.sql("DELETE FROM WCM_SERVER WHERE SERVER_ID=9821");
		ItSupport.sql("INSERT INTO WCM_SERVER (SERVER_ID, SITE_ID, SERVER_NAME, SERVER_GROUP, IP, PORT, STATUS) VALUES (9821, 9701, 'it info', 'TEST', '127.0.0.1', '9100', 'A')");
	}

	@Test
	public void xlsInfoFileRegistersTenContentsInTheCategoryPathAndDeploysThem() throws Exception {
		ByteArrayOutputStream xls = new ByteArrayOutputStream();
		WritableWorkbook book = Workbook.createWorkbook(xls);
		WritableSheet sheet = book.createSheet("contents", 0);
		// The header row holds the field keys, and each later row is one content whose category is
		// given as a path.
		String[] keys = { "MP_NAME", "MP_CATEGORY_ID", "MP_DESCRIPTION", "ME_TITLE", "BP_1_FILE_", "BP_1_FILE_LOCAL_PATH" };
		for (int c = 0; c < keys.length; c++) sheet.addCell(new Label(c, 0, keys[c]));
		for (int r = 1; r <= 10; r++) {
			String[] row = { "news " + r, "it9821/fresh", "item " + r, "title " + r, "n" + r + ".txt", "C:\\batch\\files" };
			for (int c = 0; c < row.length; c++) sheet.addCell(new Label(c, r, row[c]));
		}
		// The workbook must be written and closed before its bytes are taken from the stream.
		book.write();
		book.close();
		// Ten rows each name one file, so ten files are requested.
		assertEquals(10, upload("info.xls", xls.toByteArray()));

		assertEquals(10, number("SELECT COUNT(*) FROM WCM_CONTENT WHERE CATEGORY_ID=9822 AND STATUS='A' AND VERSION='1.0'"));
		String id = value("SELECT CONTENT_ID FROM WCM_CONTENT WHERE CATEGORY_ID=9822 AND NAME='news 7'");
		// ENTRY_TEMPLATE_ID comes out as 9701, the ENTRY_ID given in the COMMON file.
		assertEquals("item 7 n7.txt 9701", value("SELECT CONCAT_WS(' ', DESCRIPTION, FILE_NAME, ENTRY_TEMPLATE_ID) FROM WCM_CONTENT WHERE CONTENT_ID=?", id));
		// An ME_ column lands in WCM_CONTENT_EXTENSION under its full key as the attribute name.
		assertEquals("title 7", value("SELECT VALUE FROM WCM_CONTENT_EXTENSION WHERE CONTENT_ID=? AND ATTRIBUTE='ME_TITLE'", id));
		assertEquals("body of n7.txt", new String(Files.readAllBytes(new File("work/content/9822/" + id + "/1.0/n7.txt").toPath())));
		String deployed = new String(Files.readAllBytes(new File("work/deploy-proxy.log").toPath()));
		// The log is read from the last batch deploy line for server 9821 onward, and ten content
		// IDs give ten comma-separated parts.
		String line = deployed.substring(deployed.lastIndexOf("cmd=5\tparam=ParamBatchContent\tuser=9701\tgroup=null\tservers=[9821]"));
		assertTrue(line.contains(id) && line.split(",").length == 10);
	}

	@Test
	public void textInfoFileSkipsRowsOfUnknownCategoriesAndUpdatesExistingContents() throws Exception {
		String text = "MP_NAME\tMP_CATEGORY_ID\tBP_1_FILE_\tBP_1_FILE_LOCAL_PATH\r\n" + "text one\tit9821/fresh\tt1.txt\tC:\\batch\r\n"
				+ "text lost\tit9821/nowhere\tt2.txt\tC:\\batch\r\n";
		// Only the first row's category exists, so one file is requested.
		assertEquals(1, upload("info.txt", text.getBytes("UTF-8")));
		String id = value("SELECT CONTENT_ID FROM WCM_CONTENT WHERE CATEGORY_ID=9822 AND NAME='text one'");
		assertEquals(0, number("SELECT COUNT(*) FROM WCM_CONTENT WHERE NAME='text lost'"));
		// the same name in the same category again: a new version of it
		assertEquals(1, upload("again.txt", text.getBytes("UTF-8")));
		// The content keeps its ID and moves from version 1.0 to 2.0.
		assertEquals(id + " 2.0 t1.txt", value("SELECT CONCAT_WS(' ', CONTENT_ID, VERSION, FILE_NAME) FROM WCM_CONTENT WHERE CATEGORY_ID=9822 AND NAME='text one'"));
		assertEquals("body of t1.txt", new String(Files.readAllBytes(new File("work/content/9822/" + id + "/2.0/t1.txt").toPath())));
	}

	@Test
	public void aTextInfoFileWithPlainLineEndsKeepsTheLastCellWhole() throws Exception {
		// Lines end in a bare \n and the last line has none, while the category is the last cell;
		// the row only lands if that cell is read without a trailing line-end character.
		String text = "MP_NAME\tBP_1_FILE_\tBP_1_FILE_LOCAL_PATH\tMP_CATEGORY_ID\n" + "text lf\tlf.txt\tC:\\batch\tit9821/fresh";
		assertEquals(1, upload("plain.txt", text.getBytes("UTF-8")));
		assertEquals(1, number("SELECT COUNT(*) FROM WCM_CONTENT WHERE CATEGORY_ID=9822 AND NAME='text lf'"));
	}

	@Test
	public void anInfoFileNameWithAnAmpersandIsAskedForWhole() throws Exception {
		String text = "MP_NAME\tMP_CATEGORY_ID\tBP_1_FILE_\tBP_1_FILE_LOCAL_PATH\r\n" + "text amp\tit9821/fresh\ta1.txt\tC:\\batch\r\n";
		// The & is escaped in the COMMON XML, and upload() asserts the server asks for R&D.txt
		// unchanged.
		assertEquals(1, upload("R&D.txt", text.getBytes("UTF-8")));
	}

	/** Uploads an info file the way the client does and sends each file asked for; returns how many were asked. */
	static int upload(String infoName, byte[] info) throws Exception {
		try (CheckClient client = new CheckClient("COMMAND", "UPLOAD", "CLASSIFIER", "BATCH_CONTENT", "USER_ID", "9701")) {
			client.send("IS_CONTENT_SET", "N");
			// The info file's local path goes in FILE_PATH, with & escaped as &amp; so the XML
			// parses.
			client.sendFile("common.xml", ("<COMMON><SITE_INFO SITE_ID=\"9701\"><ENTRY_ID>9701</ENTRY_ID><FILE_PATH>C:\\batch\\" + infoName.replace("&", "&amp;")
					+ "</FILE_PATH><SERVER_LIST>9821</SERVER_LIST></SITE_INFO></COMMON>").getBytes("UTF-8"));
			Map<String, String> asked = client.readAck();
			// The first ack asks for the info file itself, split into its name and its folder.
			assertEquals(infoName + " C:\\batch", asked.get("FILE_NAME") + " " + asked.get("ABSOLUTE_PATH"));
			client.sendFile(infoName, info);
			int files = 0;
			// Each later ack names one content file, and |END| in FILE_NAME ends the list.
			while (!"|END|".equals((asked = client.readAck()).get("FILE_NAME"))) {
				client.sendFile(asked.get("FILE_NAME"), ("body of " + asked.get("FILE_NAME")).getBytes());
				files++;
			}
			// The connection is closed after the end marker.
			assertNull(client.read());
			return files;
		}
	}
}
