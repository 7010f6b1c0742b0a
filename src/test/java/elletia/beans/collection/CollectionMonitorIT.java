/*
 * Waits for the program's collection timer to turn three waiting COLLECTION_DATA rows into
 * contents. It writes one file per row under work/collection and inserts rows 9151 to 9153 with
 * STATUS R and AUTO_YN Y. It polls until none is left in R, then checks each row's content, its
 * extension values and its moved file.
 */
package elletia.beans.collection;

import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import elletia.web.controller.content.CheckClient;

/**
 * The collection timer the program starts with conf/collector.properties: every 7 minutes the rows of
 * COLLECTION_DATA with STATUS R and AUTO_YN Y become contents of category 9151, with their files taken from
 * COLLECTION_ROOT.
 */
public class CollectionMonitorIT {
	@Test
	public void timerMakesTheWaitingRowsContentsWithTheirFiles() throws Exception {
		CheckClient.baseRows();
		CheckClient.category(9151, 9701);
		sql("DELETE FROM WCM_ENTRY_TEMPLATE WHERE ENTRY_TEMPLATE_ID=9151");
		sql("INSERT INTO WCM_ENTRY_TEMPLATE (ENTRY_TEMPLATE_ID, NAME) VALUES (9151, 'it collection')");
		// Removing old rows 9151 to 9153 keeps the status poll and the lookups below from seeing
		// earlier runs.
		sql("DELETE FROM WCM_COLLECTION_DATA WHERE COLLECTION_ID BETWEEN 9151 AND 9153");
		new File("work/collection").mkdirs();
		for (int i = 1; i <= 3; i++) {
			Files.write(new File("work/collection/it915" + i + ".txt").toPath(), ("collected " + i).getBytes("UTF-8"));
			// The row names its file as /robot/it915i.txt while the file lies in work/collection;
			// the last assertions expect it to leave that folder.
			sql("INSERT INTO WCM_COLLECTION_DATA (COLLECTION_ID, STATUS, AUTO_YN, MP_NAME, MP_CREATE_USER_ID, MP_UPDATE_USER_ID, ME_TITLE, ME_CONTENT_HTML_, BP_1_FILE_)"
					+ " VALUES (?, 'R', 'Y', ?, '9701', '9701', ?, ?, ?)", 9150 + i, "it timer " + i, "title " + i, "<p>body " + i + "</p>", "/robot/it915" + i + ".txt");
		}
		// Eight minutes covers one full 7-minute period plus slack; if it runs out, the loop stops
		// and the assertions below fail.
		long end = System.currentTimeMillis() + 8 * 60 * 1000;
		while (!"0".equals(value("SELECT COUNT(*) FROM WCM_COLLECTION_DATA WHERE COLLECTION_ID BETWEEN 9151 AND 9153 AND STATUS='R'"))
				&& System.currentTimeMillis() < end) {
			Thread.sleep(5000);
		}
		for (int i = 1; i <= 3; i++) {
			// A handled row is marked A and holds the id of the content it became.
			String id = value("SELECT MP_CONTENT_ID FROM WCM_COLLECTION_DATA WHERE COLLECTION_ID=? AND STATUS='A'", 9150 + i);
			// The content takes its name from MP_NAME and its creator from MP_CREATE_USER_ID,
			// lands in category 9151 and starts at version 1.0.
			assertEquals("it timer " + i + " 9151 9701 1.0", value("SELECT CONCAT_WS(' ', NAME, CATEGORY_ID, CREATE_USER_ID, VERSION) FROM WCM_CONTENT WHERE CONTENT_ID=?", id));
			// Sorting ATTRIBUTE in descending order puts ME_TITLE before ME_CONTENT_HTML_, giving
			// "title 1|<p>body 1</p>" for the first row.
			assertEquals("title " + i + "|<p>body " + i + "</p>", value("SELECT GROUP_CONCAT(VALUE ORDER BY ATTRIBUTE DESC SEPARATOR '|') FROM WCM_CONTENT_EXTENSION"
					+ " WHERE CONTENT_ID=? AND ATTRIBUTE IN ('ME_TITLE', 'ME_CONTENT_HTML_')", id));
			// The file is stored under the category, the content id and the version 1.0, with its
			// bytes unchanged.
			assertEquals("collected " + i, new String(Files.readAllBytes(new File("work/content/9151/" + id + "/1.0/it915" + i + ".txt").toPath()), "UTF-8"));
			assertFalse(new File("work/collection/it915" + i + ".txt").exists());
		}
	}
}
