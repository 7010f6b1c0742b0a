/*
 * Builds a department list and saves items into it as lines of id, name and code separated by
 * U+001C, then nests one item under another, renames one and marks one removed. The table and
 * pages are checked after each step. A line whose first field is "new" adds an item, and a line
 * with an existing id changes that item.
 */
package elletia.mboard.controller.branch;

import static elletia.ItSupport.column;
import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static elletia.mboard.BoardPages.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** A department list and its items through /cms/board/branch.jsp: new, renamed and removed items, the top level. */
public class BoardBranchIT {
	static final String PAGE = "/cms/board/branch.jsp";
	static final String FS = "\u001c";

	@Test
	public void itemsAreAddedRenamedAndRemoved() throws Exception {
		loginAsSuperAdmin();
		// Removes lists of this name left by earlier runs, their items first and then the list.
		for (String old : column("SELECT BRANCH_ID FROM WCM_BOARD_BRANCH_LIST WHERE NAME = 'it9177 offices'")) {
			sql("DELETE FROM WCM_BOARD_BRANCH_ITEM WHERE BRANCH_ID = ?", old);
			sql("DELETE FROM WCM_BOARD_BRANCH_LIST WHERE BRANCH_ID = ?", old);
		}
		// The new list's id is cut out of the response by the BRANCH_ID=n pattern.
		String list = post(PAGE, "act=insertList&NAME=" + enc("it9177 offices")).replaceAll("(?s).*BRANCH_ID=(\\d+).*", "$1");
		assertTrue(post(PAGE, "act=lists").contains("<td>it9177 offices</td>"));
		post(PAGE, "act=save&BRANCH_ID=" + list + "&ITEM_LIST=" + enc("new" + FS + "Seoul" + FS + "SEL") + "&ITEM_LIST=" + enc("new" + FS + "Busan" + FS + "PUS"));
		String seoul = value("SELECT ID FROM WCM_BOARD_BRANCH_ITEM WHERE BRANCH_ID = ? AND NAME = 'Seoul'", list);
		String busan = value("SELECT ID FROM WCM_BOARD_BRANCH_ITEM WHERE BRANCH_ID = ? AND NAME = 'Busan'", list);
		// PARENT_ID puts Gangnam under Seoul.
		post(PAGE, "act=save&BRANCH_ID=" + list + "&PARENT_ID=" + seoul + "&ITEM_LIST=" + enc("new" + FS + "Gangnam" + FS + "GN"));
		assertEquals(seoul, value("SELECT PARENT_ID FROM WCM_BOARD_BRANCH_ITEM WHERE NAME = 'Gangnam' AND BRANCH_ID = ?", list));
		// The top level shows only Seoul and Busan, Busan first; whitespace is stripped so the
		// pattern can span the markup.
		assertTrue(post(PAGE, "act=top&BRANCH_ID=" + list).replaceAll("\\s", "").matches(".*data-size=\"2\".*<td>Busan</td>.*<td>Seoul</td>.*"));

		// One save both renames Seoul and, through ITEM_DEL_LIST, marks Busan with STATUS 'D'.
		post(PAGE, "act=save&BRANCH_ID=" + list + "&ITEM_LIST=" + enc(seoul + FS + "Seoul HQ" + FS + "SEL") + "&ITEM_DEL_LIST=" + enc(busan + FS + "Busan" + FS + "PUS"));
		assertEquals("D", value("SELECT STATUS FROM WCM_BOARD_BRANCH_ITEM WHERE ID = ?", busan));
		// The full list then shows the two remaining items, the renamed Seoul HQ and Gangnam.
		String all = post(PAGE, "BRANCH_ID=" + list);
		assertTrue(all.contains("data-size=\"2\"") && all.contains("<td>Seoul HQ</td><td>SEL</td>") && all.contains("<td>Gangnam</td>"));
	}
}
