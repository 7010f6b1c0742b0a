/*
 * Checks that copying one board post to two communities writes the post into each target's own
 * table and records each copy link. It also checks that every copy shares the source's saved
 * attachment. setUp logs in as super admin and drops communities with this prefix left by earlier
 * runs. The test then asks the copy page which side is the source and removes one target link, in
 * that order, since each step reads what the one before left.
 */
package elletia.mboard.controller.board;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.value;
import static elletia.mboard.BoardPages.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Copying a post with its attachment to a photo and a board community through /cms/board/copy.jsp. */
public class CopyBoardIT {
	@Before
	public void setUp() throws Exception {
		loginAsSuperAdmin();
		// Runs before each test so communities named with this prefix from an earlier run do not
		// linger.
		dropCommunities("it9116");
	}

	@Test
	public void copyReachesEveryTargetWithItsFile() throws Exception {
		String board = createCommunity("BOARD", "it9116 source");
		String photo = createCommunity("PHOTO", "it9116 album");
		String other = createCommunity("BOARD", "it9116 other");
		multipart("/board/board/Board.jsp?communityKey=" + board + "&act=WRITE", new String[] { "TITLE", "it9116 copied", "CONTENTS", "text" }, "FILE", "a.txt", "abc".getBytes());
		// Both targets go as repeated TARGET_COMM_ID parameters in one request, and the page is
		// expected to answer with an "id=1" pair for each target in the order sent.
		String page = post("/cms/board/copy.jsp", "act=copy&communityKey=" + board + "&boardId=1&TARGET_COMM_ID=" + photo + "&TARGET_COMM_ID=" + other);
		assertTrue(page, page.contains(photo + "=1 " + other + "=1"));
		assertEquals("it9116 copied|text", value("SELECT CONCAT_WS('|', TITLE, CONTENTS) FROM WCM_PHOTO_" + photo + " WHERE PHOTO_ID = 1"));
		assertEquals("it9116 copied", value("SELECT TITLE FROM WCM_BOARD_" + other + " WHERE BOARD_ID = 1"));
		assertEquals(other + "," + photo, value("SELECT GROUP_CONCAT(COPY_COMMUNITY_ID ORDER BY COPY_COMMUNITY_ID) FROM WCM_BOARD_COPY WHERE MASTER_COMMUNITY_ID = ? AND MASTER_BOARD_ID = 1", board));
		// the copies' attachment rows point at the same saved file
		assertEquals("1", value("SELECT COUNT(DISTINCT SAVE_FILE_NAME) FROM WCM_FILE_APPD WHERE COMMUNITY_ID IN (?, ?, ?)", board, photo, other));
		// There are three rows, one per community, each with BOARD_ID 1: the source's row and one
		// for each copy, all naming one saved file.
		assertEquals("3", value("SELECT COUNT(*) FROM WCM_FILE_APPD WHERE COMMUNITY_ID IN (?, ?, ?) AND BOARD_ID = 1", board, photo, other));
		// Without act the page reports the post's copy status, and here the source reports
		// IS_SOURCE=true.
		assertTrue(post("/cms/board/copy.jsp", "communityKey=" + board + "&boardId=1").contains("IS_SOURCE=true"));
		// a copy knows its source
		String copy = post("/cms/board/copy.jsp", "communityKey=" + photo + "&boardId=1");
		assertTrue(copy, copy.contains("IS_SOURCE=false") && copy.contains("IS_COPIED=true") && copy.contains("COMMUNITY_ID=" + board));
		// deleteTarget is sent from the target's side, and afterwards only the photo link remains
		// in WCM_BOARD_COPY for the source.
		post("/cms/board/copy.jsp", "act=deleteTarget&communityKey=" + other + "&boardId=1");
		assertEquals(photo, value("SELECT GROUP_CONCAT(COPY_COMMUNITY_ID) FROM WCM_BOARD_COPY WHERE MASTER_COMMUNITY_ID = ?", board));
	}
}
