/*
 * Saves word-filter lines, each holding a replace word, a word and a used flag separated by the
 * character U+001C, and checks the table afterwards. Each save replaces the whole list, so the
 * rows of an earlier save are gone.
 */
package elletia.mboard.controller.board;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.value;
import static elletia.mboard.BoardPages.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** The word filter through /cms/board/replaceWord.jsp: saving replaces the list; a short line keeps its own fields. */
public class ReplaceWordIT {
	@Test
	public void savingReplacesTheList() throws Exception {
		loginAsSuperAdmin();
		// The separator is URL-encoded before it goes into the form body.
		String sep = enc("\u001c");
		post("/cms/board/replaceWord.jsp", "act=save&WORD_LINE=old" + sep + "o*d" + sep + "Y");
		// The second line leaves out the flag, so its USED_YN is NULL, shown as '-'.
		post("/cms/board/replaceWord.jsp", "act=save&WORD_LINE=bad" + sep + "b*d" + sep + "Y&WORD_LINE=ugly" + sep + "u**y");
		assertEquals("bad|b*d|Y;ugly|u**y|-", value("SELECT GROUP_CONCAT(CONCAT_WS('|', REPLACE_WORD, WORD, IFNULL(USED_YN, '-')) ORDER BY REPLACE_WORD SEPARATOR ';') FROM WCM_REPLACE_WORD"));
	}

	@Test
	public void anEmptyFieldKeepsTheFieldsAfterItInPlace() throws Exception {
		loginAsSuperAdmin();
		String sep = enc("\u001c");
		// Two separators in a row leave WORD empty; it is stored as NULL, and "N" still lands in
		// USED_YN rather than moving into WORD.
		post("/cms/board/replaceWord.jsp", "act=save&WORD_LINE=gone" + sep + sep + "N");
		assertEquals("gone|-|N", value("SELECT CONCAT_WS('|', REPLACE_WORD, IFNULL(WORD, '-'), IFNULL(USED_YN, '-')) FROM WCM_REPLACE_WORD"));
	}
}
