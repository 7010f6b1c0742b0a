/*
 * Reuses NoticeIT's setup and sendNotice to get a notice with plan.txt, then, as member 9871,
 * keeps it in the message box. The first test checks the box row, the copied file, the list, the
 * file listing, a download over CheckClient and deletion. The second keeps two boxes, only one
 * with a file, downloads both in one request and deletes both at once.
 */
package elletia.web.controller.notice;

import static elletia.ItSupport.login;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import elletia.web.controller.content.CheckClient;

/** The message box: a member keeps a notice with its file (/cms/notice/MessageBox.jsp) and downloads it (DOWNLOAD, CLASSIFIER MESSAGE). */
public class MessageBoxIT {
	static final String PAGE = "/cms/notice/MessageBox.jsp";

	@Test
	public void aKeptNoticeCarriesItsFileIntoTheBox() throws Exception {
		// group is NoticeIT's per-test setup; it is called by hand here because JUnit does not run
		// it for this class.
		new NoticeIT().group();
		// File rows go first because their subquery finds the boxes of user 9871.
		sql("DELETE FROM WCM_MESSAGE_FILE WHERE DATA_TYPE = 'MESSAGE_BOX' AND DATA_ID IN (SELECT MESSAGE_BOX_ID FROM WCM_MESSAGE_BOX WHERE USER_ID = 9871)");
		sql("DELETE FROM WCM_MESSAGE_BOX WHERE USER_ID = 9871");
		String notice = NoticeIT.sendNotice("it+notice+kept");
		assertTrue(login("it_reader", "secret").contains("LOGIN_OK"));
		// The regex keeps only the id after INSERTED; without that marker the whole page would be
		// returned unchanged.
		String box = post(PAGE, "act=insert&NOTICE_ID=" + notice + "&TITLE=it+notice+kept&CONTENT=read+it&FILE=plan.txt").replaceAll("(?s).*INSERTED (\\d+).*", "$1");
		assertEquals("9871 NOTICE it notice kept", value("SELECT CONCAT(USER_ID, ' ', DATA_TYPE, ' ', TITLE) FROM WCM_MESSAGE_BOX WHERE MESSAGE_BOX_ID = ?", box));
		// Keeping the notice copies its attachment into work/message under the new box id.
		assertArrayEquals(NoticeIT.PLAN, Files.readAllBytes(Paths.get("work/message", box, "plan.txt")));
		assertTrue(post(PAGE, "act=list").contains("<td>" + box + "</td>"));
		assertTrue(post(PAGE, "act=files&MESSAGE_BOX_ID=" + box).contains("FILES plan.txt"));

		Map<String, byte[]> files = new HashMap<String, byte[]>();
		try (CheckClient client = new CheckClient("COMMAND", "DOWNLOAD", "CLASSIFIER", "MESSAGE")) {
			// Asks for one item, DATA0, on behalf of user 9871.
			client.send("DATA_COUNT", "1", "DATA0", box, "USER_ID", "9871");
			client.readAll(files);
		}
		assertArrayEquals(NoticeIT.PLAN, files.get("message/" + box + "/plan.txt"));

		assertTrue(post(PAGE, "act=delete&MESSAGE_BOX_ID=" + box).contains("DELETED"));
		// Both the box row and its file rows are gone after the delete.
		assertEquals("0 0", value("SELECT CONCAT((SELECT COUNT(*) FROM WCM_MESSAGE_BOX WHERE MESSAGE_BOX_ID = ?), ' ', (SELECT COUNT(*) FROM WCM_MESSAGE_FILE WHERE DATA_TYPE = 'MESSAGE_BOX' AND DATA_ID = ?))", box, box));
		assertFalse(Files.exists(Paths.get("work/message", box, "plan.txt")));
	}

	@Test
	public void twoBoxesOneWithoutAFileComeDownAndGoTogether() throws Exception {
		new NoticeIT().group();
		sql("DELETE FROM WCM_MESSAGE_FILE WHERE DATA_TYPE = 'MESSAGE_BOX' AND DATA_ID IN (SELECT MESSAGE_BOX_ID FROM WCM_MESSAGE_BOX WHERE USER_ID = 9871)");
		sql("DELETE FROM WCM_MESSAGE_BOX WHERE USER_ID = 9871");
		String notice = NoticeIT.sendNotice("it+notice+kept");
		assertTrue(login("it_reader", "secret").contains("LOGIN_OK"));
		// No FILE field, so this box has no attachment.
		String bare = post(PAGE, "act=insert&NOTICE_ID=" + notice + "&TITLE=it+notice+bare&CONTENT=read+it").replaceAll("(?s).*INSERTED (\\d+).*", "$1");
		String box = post(PAGE, "act=insert&NOTICE_ID=" + notice + "&TITLE=it+notice+kept&CONTENT=read+it&FILE=plan.txt").replaceAll("(?s).*INSERTED (\\d+).*", "$1");

		Map<String, byte[]> files = new HashMap<String, byte[]>();
		try (CheckClient client = new CheckClient("COMMAND", "DOWNLOAD", "CLASSIFIER", "MESSAGE")) {
			client.send("DATA_COUNT", "2", "DATA0", bare, "DATA1", box, "USER_ID", "9871");
			assertEquals("0", client.readAll(files).get(0).get("CHECK_OUT_COUNT"));
		}
		// The second box's file arrives even though the first box in the same request has none.
		assertArrayEquals(NoticeIT.PLAN, files.get("message/" + box + "/plan.txt"));

		// Repeating MESSAGE_BOX_ID deletes both boxes in one call.
		assertTrue(post(PAGE, "act=delete&MESSAGE_BOX_ID=" + bare + "&MESSAGE_BOX_ID=" + box).contains("DELETED"));
		assertEquals("0", value("SELECT COUNT(*) FROM WCM_MESSAGE_BOX WHERE MESSAGE_BOX_ID IN (?, ?)", bare, box));
	}
}
