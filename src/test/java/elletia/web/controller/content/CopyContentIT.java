/*
 * Copies and moves contents between two categories through the copy page, then checks the
 * database, the content folders and the deploy proxy log. The setup gives only the source category
 * an entry row for template 9701. A copy must add the same row to the target, and when the source
 * lacks it nothing is copied or moved. A copy leaves the source active and unlocked. A move with
 * delete range L1 marks the source deleted and sends the new content to the proxy.
 */
package elletia.web.controller.content;

import static elletia.ItSupport.login;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static elletia.web.controller.content.CheckClient.number;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

/** Copy and move of a content to another category from /cms/content/CopyContent.jsp (COPY/MOVE behaviours). */
public class CopyContentIT {
	static final String PAGE = "/cms/content/CopyContent.jsp";

	@Before
	public void rows() throws Exception {
		CheckClient.baseRows();
		CheckClient.category(9722, 9701);
		CheckClient.category(9723, 9701);
		sql("DELETE FROM WCM_CATEGORY_ENTRY WHERE CATEGORY_ID IN (9722, 9723)");
		sql("INSERT INTO WCM_CATEGORY_ENTRY (CATEGORY_ENTRY_ID, CATEGORY_ID, ENTRY_TEMPLATE_ID) VALUES (9722, 9722, 9701)");
		login("it_content", "secret");
	}

	@Test
	public void copyRegistersTheContentAndItsFilesInTheTargetCategory() throws Exception {
		String id = CheckClient.register(9722, "it copy", "a.txt", "AAAA", "b.txt", "BBBBBB");
		String page = post(PAGE, "CONTENT_ID=" + id + "&SOURCE_CATEGORY_ID=9722&TARGET_CATEGORY_ID=9723");
		assertTrue(page, page.contains("<td>it copy</td>"));
		String copy = value("SELECT CONTENT_ID FROM WCM_CONTENT WHERE CATEGORY_ID=9723 AND NAME='it copy'");
		// The copy starts over as version 1.0 in WIP.
		assertEquals("1.0 WIP", value("SELECT CONCAT_WS(' ', VERSION, CONTENT_STATE) FROM WCM_CONTENT WHERE CONTENT_ID=?", copy));
		assertEquals("a.txt,b.txt", value("SELECT GROUP_CONCAT(FILE_NAME ORDER BY FILE_NAME) FROM WCM_ATTACH_FILE WHERE DATA_ID=?", copy));
		// Files land under the target category, the new id and the version folder.
		assertEquals("BBBBBB", CheckinIT.read("work/content/9723/" + copy + "/1.0/b.txt"));
		assertEquals("it copy", value("SELECT VALUE FROM WCM_CONTENT_EXTENSION WHERE CONTENT_ID=? AND ATTRIBUTE='ME_TITLE'", copy));
		// the target category gets the entry template; the source stays and is not locked
		assertEquals(1, number("SELECT COUNT(*) FROM WCM_CATEGORY_ENTRY WHERE CATEGORY_ID=9723 AND ENTRY_TEMPLATE_ID=9701"));
		assertEquals("A", value("SELECT STATUS FROM WCM_CONTENT WHERE CONTENT_ID=?", id));
		// Source counts are untouched: two attachments plus the version XML give 3.
		assertEquals("3", value("SELECT FILE_COUNT FROM WCM_CATEGORY WHERE CATEGORY_ID=9722"));
		assertEquals(0, number("SELECT COUNT(*) FROM WCM_LOCK WHERE DATA_TYPE='CONTENT' AND DATA_ID=?", id));
		File xml = new File("work/content/9723/" + copy + "/1.0/1.0.xml");
		// The target gets the same 3 files; 10 is the 4 plus 6 bytes of the two attachments, added
		// to the XML's size.
		assertEquals("3 " + (10 + xml.length()), value("SELECT CONCAT(FILE_COUNT, ' ', TOTAL_SIZE) FROM WCM_CATEGORY WHERE CATEGORY_ID=9723"));
	}

	@Test
	public void moveCopiesAndDeletesTheSourceUnderTheRange() throws Exception {
		String id = CheckClient.register(9722, "it move", "a.txt", "AAAA");
		File log = new File("work/deploy-proxy.log");
		long before = log.length();
		post(PAGE, "act=move&CONTENT_ID=" + id + "&SOURCE_CATEGORY_ID=9722&TARGET_CATEGORY_ID=9723&DEL_RANGE=L1");
		String moved = value("SELECT CONTENT_ID FROM WCM_CONTENT WHERE CATEGORY_ID=9723 AND NAME='it move'");
		assertEquals("AAAA", CheckinIT.read("work/content/9723/" + moved + "/1.0/a.txt"));
		assertEquals("D", value("SELECT STATUS FROM WCM_CONTENT WHERE CONTENT_ID=?", id));

		// a second request deploys its own copy only
		String other = CheckClient.register(9722, "it move 2", "a.txt", "AAAA");
		post(PAGE, "act=move&CONTENT_ID=" + other + "&SOURCE_CATEGORY_ID=9722&TARGET_CATEGORY_ID=9723&DEL_RANGE=L1");
		String second = value("SELECT CONTENT_ID FROM WCM_CONTENT WHERE CATEGORY_ID=9723 AND NAME='it move 2'");
		String sent = CheckinIT.read(log.getPath()).substring((int) before);
		// The newline after the second match shows that its line lists only the second copy, not
		// both.
		assertTrue(sent, sent.contains("contents=[" + moved + "]") && sent.contains("contents=[" + second + "]\n"));
	}

	@Test
	public void copyOrMoveOfAContentWhoseTemplateTheSourceCategoryLacksChangesNothing() throws Exception {
		String id = CheckClient.register(9722, "it no entry", "a.txt", "AAAA");
		// Without the source's entry row, both requests below must leave the content rows and
		// locks as they were.
		sql("DELETE FROM WCM_CATEGORY_ENTRY WHERE CATEGORY_ID=9722");
		post(PAGE, "CONTENT_ID=" + id + "&SOURCE_CATEGORY_ID=9722&TARGET_CATEGORY_ID=9723");
		post(PAGE, "act=move&CONTENT_ID=" + id + "&SOURCE_CATEGORY_ID=9722&TARGET_CATEGORY_ID=9723&DEL_RANGE=L1");
		assertEquals(0, number("SELECT COUNT(*) FROM WCM_CONTENT WHERE CATEGORY_ID=9723"));
		assertEquals("A", value("SELECT STATUS FROM WCM_CONTENT WHERE CONTENT_ID=?", id));
		assertEquals(0, number("SELECT COUNT(*) FROM WCM_LOCK WHERE DATA_TYPE='CONTENT' AND DATA_ID=?", id));
		// an unknown content: nothing to copy or move, and the page answers
		assertTrue(post(PAGE, "act=move&CONTENT_ID=9799999&SOURCE_CATEGORY_ID=9722&TARGET_CATEGORY_ID=9723&DEL_RANGE=L1").contains("id=\"result\">[]"));
	}
}
