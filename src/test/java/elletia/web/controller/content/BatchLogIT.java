/*
 * One integration test uploads a tab-text info file whose only row names a missing category path.
 * It then logs in as super admin, lists the batch log files and opens each one until a log holds
 * the failure line for that path.
 */
package elletia.web.controller.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import elletia.ItSupport;

/** The batch logs page (BatchContentController): the log of an info-file upload, listed and read. */
public class BatchLogIT {
	@Test
	public void infoFileUploadLogsTheRowOfAnUnknownCategory() throws Exception {
		CheckClient.baseRows();
		// The single row's category path doesn't exist, so no content file is asked for and upload
		// returns 0.
		String text = "MP_NAME\tMP_CATEGORY_ID\tBP_1_FILE_\r\nlogged\tit9831/nowhere\tl.txt\r\n";
		assertEquals(0, BatchUploadInfoFileIT.upload("log.txt", text.getBytes("UTF-8")));

		ItSupport.loginAsSuperAdmin();
		String list = ItSupport.post("/cms/content/BatchLog.jsp", "");
		assertTrue(list.contains("msaf_log"));
		String found = null;
		// The loop stops at the first log holding the failure line, since several logs may be
		// listed.
		for (Matcher name = Pattern.compile("<li>([^<]+)</li>").matcher(list); name.find() && found == null;) {
			String log = ItSupport.post("/cms/content/BatchLog.jsp", "act=view&FILE_NAME=" + URLEncoder.encode(name.group(1), "UTF-8"));
			if (log.contains("[FAIL:CATEGORY NOT EXIST -it9831/nowhere]")) found = log;
		}
		assertTrue(found != null && found.contains("BatchUploadContent Start!!!"));
		// Asking for an unknown log name shows NO_RESULT in the log block.
		assertTrue(ItSupport.post("/cms/content/BatchLog.jsp", "act=view&FILE_NAME=nothing.txt").contains("<pre id=\"log\">NO_RESULT</pre>"));
	}
}
