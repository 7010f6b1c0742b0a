/*
 * Creates a site with one content and checks it out and in once to give it two versions. It then
 * asks CheckServer through a CheckClient for an EXCEL_REPORT download and collects the returned
 * blocks and files, with files keyed by path. The workbook is read from the received bytes with
 * JXL, and the test checks that the server's copy under work/excel is gone by then. A second test
 * sends the same request for a site with no content.
 */
package elletia.web.controller.content;

import static elletia.ItSupport.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import jxl.Sheet;
import jxl.Workbook;

/** DOWNLOAD EXCEL_REPORT over CheckServer: an .xls of every version of a site's contents, built, sent and removed. */
public class DownloadExcelReportIT {
	@Before
	public void rows() throws Exception {
		CheckClient.baseRows();
		sql("DELETE FROM WCM_SITE WHERE SITE_ID=9718");
		sql("INSERT INTO WCM_SITE (SITE_ID, NAME, STATUS) VALUES (9718, 'it report site', 'A')");
		CheckClient.category(9718, 9718);
	}

	@Test
	public void reportListsEveryVersionWithItsDescriptionOrComments() throws Exception {
		String id = CheckClient.register(9718, "it report", "a.txt", "AAAA");
		CheckClient.checkout(id, "CONTENT", "C:/work", null);
		// The + in COMMENTS stands for a space, which the report later shows as "fixed typo".
		CheckinIT.checkin("CONTENT", "USER_ID", "9701", "DATA_COUNT", "1", "DATA0", id, "ME_VERSION_UPDATE_TYPE", "L1", "COMMENTS", "fixed+typo");

		Map<String, byte[]> files = new HashMap<String, byte[]>();
		List<Map<String, String>> blocks;
		try (CheckClient client = new CheckClient("COMMAND", "DOWNLOAD", "CLASSIFIER", "EXCEL_REPORT", "USER_ID", "9701")) {
			client.send("ROOT", "C:/report", "SITE_ID", "9718");
			blocks = client.readAll(files);
		}
		// Block 1 carries the file count and block 2 the report's path, which is also the key into
		// files.
		assertEquals("1", blocks.get(1).get("CHECK_OUT_COUNT"));
		String name = blocks.get(2).get("PATH");
		assertTrue(name, name.endsWith(".xls"));
		assertTrue(!new File("work/excel", name).exists());

		Sheet sheet = Workbook.getWorkbook(new ByteArrayInputStream(files.get(name))).getSheet("Content_0");
		// One header row plus one row for each of the two versions.
		assertEquals(3, sheet.getRows());
		assertEquals("컨텐츠명", sheet.getCell(0, 0).getContents());
		String rows = "";
		for (int row = 1; row < sheet.getRows(); row++)
			rows += sheet.getCell(0, row).getContents() + "|" + sheet.getCell(2, row).getContents() + "|" + sheet.getCell(3, row).getContents() + ";";
		assertTrue(rows, rows.contains("it report|first of it report|IT author;"));
		assertTrue(rows, rows.contains("it report|fixed typo|IT author;"));
	}

	@Test
	public void aReportThatCannotBeWrittenAnnouncesNoFile() throws Exception {
		// the site has no content: the workbook gets no sheet, and a workbook without one cannot be written
		List<Map<String, String>> blocks;
		try (CheckClient client = new CheckClient("COMMAND", "DOWNLOAD", "CLASSIFIER", "EXCEL_REPORT", "USER_ID", "9701")) {
			client.send("ROOT", "C:/report", "SITE_ID", "9718");
			blocks = client.readAll(null);
		}
		// When no file is written, the reply holds no block with CHECK_OUT_COUNT.
		assertTrue(blocks.toString(), !blocks.toString().contains("CHECK_OUT_COUNT"));
	}
}
