/*
 * Takes a diary community through one day in order: the day checks as empty, an entry is inserted
 * for it, the check then finds it, a title change keeps the memo and writer, and the month listing
 * shows the entry. Each step relies on the state the one before left.
 */
package elletia.mboard.controller.board;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.value;
import static elletia.mboard.BoardPages.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** A diary community through /cms/board/diary.jsp: write, find by day, change, list the month. */
public class DiaryIT {
	@Test
	public void entriesByDay() throws Exception {
		loginAsSuperAdmin();
		dropCommunities("it9111");
		String id = createCommunity("DIARY", "it9111 diary");
		String page = "/cms/board/diary.jsp?communityKey=" + id;
		// Before any insert, the day must report EXISTS=false.
		assertTrue(post(page, "act=check&YEAR=2091&MONTH=4&DAY=1").contains("EXISTS=false"));
		assertTrue(post(page, "act=insert&YEAR=2091&MONTH=4&DAY=1&TITLE=spring&MEMO=warm").contains("INSERTED=true DIARY_ID=1"));
		assertTrue(post(page, "act=check&YEAR=2091&MONTH=4&DAY=1").contains("EXISTS=true"));
		// The update sends only TITLE, and the next query shows MEMO stays "warm" and LOGIN_ID is
		// the logged-in super admin; "+" in the form body stands for the space.
		post(page, "act=update&DIARY_ID=1&TITLE=spring+day");
		assertEquals("spring day|warm|SUPER_ADMIN", value("SELECT CONCAT_WS('|', TITLE, MEMO, LOGIN_ID) FROM WCM_DIARY_" + id + " WHERE DIARY_ID = 1"));
		assertTrue(post(page, "YEAR=2091&MONTH=4").contains("<td>1</td><td>1</td><td>spring day</td>"));
	}
}
