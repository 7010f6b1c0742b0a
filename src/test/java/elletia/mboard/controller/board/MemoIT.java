/*
 * Adds twelve comments and one answer to a single post and checks that the post's MEMO_CNT follows
 * inserts and deletes. It also checks that paging splits the comments and that the list over all
 * the board's comments finds one by its content. setUp recreates the board and writes its one
 * post, BOARD_ID 1, before each test.
 */
package elletia.mboard.controller.board;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.value;
import static elletia.mboard.BoardPages.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Comments through /cms/board/memo.jsp: insert and delete keep the post's count, paging, the list over a board. */
public class MemoIT {
	static final String PAGE = "/cms/board/memo.jsp";
	String id;

	@Before
	public void setUp() throws Exception {
		loginAsSuperAdmin();
		dropCommunities("it9113");
		id = createCommunity("BOARD", "it9113 board");
		post("/board/board/Board.jsp", "communityKey=" + id + "&act=WRITE&TITLE=it9113&CONTENTS=x");
	}

	@Test
	public void commentsCountOnThePost() throws Exception {
		for (int i = 1; i <= 12; i++) {
			// Each new comment's MEMO_ID follows the running count, 1 to 12.
			assertTrue(post(PAGE, "communityKey=" + id + "&act=insert&BOARD_ID=1&KOR_NAME=P&CONTENTS=c" + i).contains("MEMO_ID=" + i));
		}
		// GROUP_ID=1 makes this thirteenth comment an answer to comment 1.
		post(PAGE, "communityKey=" + id + "&act=insert&BOARD_ID=1&GROUP_ID=1&CONTENTS=answer");
		assertEquals("13", value("SELECT MEMO_CNT FROM WCM_BOARD_" + id + " WHERE BOARD_ID = 1"));
		assertEquals("1", value("SELECT GROUP_ID FROM WCM_BOARD_MEMO_" + id + " WHERE MEMO_ID = 13"));
		// With 13 comments, page 2 holds 3, which fits ten per page (13 - 10 = 3).
		String second = post(PAGE, "communityKey=" + id + "&act=page&BOARD_ID=1&page=2");
		assertTrue(second.contains("total=13") && second.contains("data-size=\"3\""));
		// delete marks comment 5 'D' and lowers MEMO_CNT from 13 to 12, and the default list then
		// shows 12.
		post(PAGE, "communityKey=" + id + "&act=delete&MEMO_ID=5&BOARD_ID=1");
		assertEquals("D|12", value("SELECT CONCAT(M.DBSTS, '|', B.MEMO_CNT) FROM WCM_BOARD_MEMO_" + id + " M, WCM_BOARD_" + id + " B WHERE M.MEMO_ID = 5 AND B.BOARD_ID = 1"));
		assertTrue(post(PAGE, "communityKey=" + id + "&BOARD_ID=1").contains("data-size=\"12\""));
		// searchSts=A with the content word "answer" finds only the one answer and shows its
		// post's title.
		String all = post(PAGE, "communityKey=" + id + "&act=all&searchSts=A&searchRepl=CONTENTS&searchReplText=answer");
		assertTrue(all, all.contains("total=1") && all.contains("<td>it9113</td>"));
	}
}
