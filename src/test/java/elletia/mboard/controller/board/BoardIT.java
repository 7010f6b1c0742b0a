/*
 * Integration tests of posts on Board.jsp, each run in a fresh BOARD community created by setUp
 * after dropping the it9108 ones. Tests write through write(), then check the page text and the
 * per-community WCM_BOARD_ table by SQL: reply threading, list order, searches, neighbour posts,
 * read and rating counters, the read log, soft delete with recovery and final removal. Post
 * numbers start at 1 in the fresh community, which the checks rely on.
 */
package elletia.mboard.controller.board;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.value;
import static elletia.mboard.BoardPages.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Posts through /board/board/Board.jsp: write, reply, list, search, read, delete and recover, counters, ratings, RSS. */
public class BoardIT {
	static final String PAGE = "/board/board/Board.jsp";
	String id;

	@Before
	public void setUp() throws Exception {
		loginAsSuperAdmin();
		dropCommunities("it9108");
		id = createCommunity("BOARD", "it9108 board");
	}

	String write(String title, String contents) throws Exception {
		// Title and contents are URL-encoded; the author name is fixed.
		return post(PAGE, "communityKey=" + id + "&act=WRITE&TITLE=" + enc(title) + "&CONTENTS=" + enc(contents) + "&KOR_NAME=Kim");
	}

	@Test
	public void writeReplyListAndSearch() throws Exception {
		assertTrue(write("it9108 first", "hello").contains("BOARD_ID=1"));
		write("it9108 second", "world");
		// The third write is the reply to post 1, so it gets BOARD_ID 3.
		assertTrue(post(PAGE, "communityKey=" + id + "&act=REPLY&boardId=1&TITLE=re&CONTENTS=answer&KOR_NAME=Lee").contains("BOARD_ID=3"));
		// the reply sits under its parent, one level down, and the question counts as answered
		assertEquals("1|1|1|Y", value("SELECT CONCAT_WS('|', GROUP_ID, RE_DEPTH, RE_LEVEL, RE_PROC_YN) FROM WCM_BOARD_" + id + " WHERE BOARD_ID = 3"));
		assertEquals("Y", value("SELECT RE_PROC_YN FROM WCM_BOARD_" + id + " WHERE BOARD_ID = 1"));
		// The reply counts as a writing too: two posts plus one reply give 3.
		assertEquals("3", value("SELECT WRITING_CNT FROM WCM_COMMUNITY WHERE COMMUNITY_ID = ?", id));
		String list = post(PAGE, "communityKey=" + id);
		assertTrue(list.contains("total=3"));
		// The newer top-level post comes first and the reply follows its parent.
		assertTrue(list.indexOf("it9108 second") < list.indexOf("it9108 first") && list.indexOf("it9108 first") < list.indexOf(">re<"));
		// A part of a word matches: "worl" finds only the second post's contents.
		assertTrue(post(PAGE, "communityKey=" + id + "&SEARCH_TYPE=CONTENTS&SEARCH_WORD=worl").contains("total=1"));
		// the search over every community counts the matching posts of this one
		assertTrue(post(PAGE, "communityKey=" + id + "&act=SEARCH&SEARCH_TYPE=TITLE&SEARCH_WORD=it9108").contains("<td>2</td><td>" + id + "</td>"));
		assertTrue(post(PAGE, "communityKey=" + id + "&act=SEARCH&SEARCH_TYPE=CONTENTS&SEARCH_WORD=worl").contains("<td>1</td><td>" + id + "</td>"));
		assertTrue(post(PAGE, "communityKey=" + id + "&act=MY").contains("total=3"));
		// the search engine's view, made with the community, holds its open posts once their start time has passed
		Thread.sleep(1000);
		// NAVIGATION joins the site name and the community name with ">".
		assertEquals("it9108 first|it board site>it9108 board", value("SELECT CONCAT_WS('|', TITLE, NAVIGATION) FROM VIEW_SEARCHENGIN_TONGHAP WHERE COMMUNITY_ID = ? AND BOARD_ID = 1", id));
		// the neighbours of the second post among the posts that are not replies
		String next = post(PAGE, "communityKey=" + id + "&act=NEXT&boardId=2&GROUP_ID=2"), prev = post(PAGE, "communityKey=" + id + "&act=PREV&boardId=2&GROUP_ID=2");
		assertTrue(next, next.contains("BOARD_ID=1") && next.contains("TITLE=it9108 first"));
		assertTrue(prev, prev.contains("PREV={}"));
		// From post 1 the previous post is post 2.
		assertTrue(post(PAGE, "communityKey=" + id + "&act=PREV&boardId=1&GROUP_ID=1").contains("TITLE=it9108 second"));
	}

	@Test
	public void readCountsAndLogsOncePerReader() throws Exception {
		write("it9108 read", "body");
		// Two views raise READ_CNT to 2, while the log below keeps one row for the same login.
		assertTrue(post(PAGE, "communityKey=" + id + "&boardId=1&act=VIEW").contains("it9108 read"));
		post(PAGE, "communityKey=" + id + "&boardId=1&act=VIEW");
		assertEquals("2", value("SELECT READ_CNT FROM WCM_BOARD_" + id + " WHERE BOARD_ID = 1"));
		assertEquals("1", value("SELECT COUNT(*) FROM WCM_BOARD_LOG WHERE COMMUNITY_ID = ? AND BOARD_ID = 1 AND LOGIN_ID = 'SUPER_ADMIN'", id));
		// A post number with no row gives NO_POST.
		assertTrue(post(PAGE, "communityKey=" + id + "&boardId=9&act=VIEW").contains("NO_POST"));
		post(PAGE, "communityKey=" + id + "&boardId=1&act=COUNT&FLAG=RECMD");
		post(PAGE, "communityKey=" + id + "&boardId=1&act=RATE&VALUATION_VALUE=5");
		post(PAGE, "communityKey=" + id + "&boardId=1&act=RATE&VALUATION_VALUE=5");
		// One recommendation gives RECMD_CNT 1; two ratings of 5 give VG 2, a count of ratings and
		// not their sum of 10.
		assertEquals("1|2", value("SELECT CONCAT_WS('|', RECMD_CNT, VG) FROM WCM_BOARD_" + id + " WHERE BOARD_ID = 1"));
		// One rated post in the community.
		assertTrue(post(PAGE, "communityKey=" + id + "&act=RATINGS&searchType=").contains("TOTAL_COUNT=1"));
		assertTrue(post(PAGE, "communityKey=" + id + "&act=RSS&COUNT=5").contains("<td>it9108 read</td>"));
	}

	@Test
	public void deleteRecoverAndRemove() throws Exception {
		write("it9108 gone", "body");
		// A memo on post 1, so the delete can be seen to reach the memo table.
		post("/cms/board/memo.jsp", "communityKey=" + id + "&act=insert&BOARD_ID=1&CONTENTS=c&KOR_NAME=P");
		// Delete is soft: the post and its memo get DBSTS D and WRITING_CNT drops from 1 to 0.
		assertTrue(post(PAGE, "communityKey=" + id + "&boardId=1&act=DELETE").contains("DELETE=true"));
		assertEquals("D|D|0", value("SELECT CONCAT_WS('|', B.DBSTS, M.DBSTS, C.WRITING_CNT) FROM WCM_BOARD_" + id + " B, WCM_BOARD_MEMO_" + id
				+ " M, WCM_COMMUNITY C WHERE B.BOARD_ID = 1 AND M.BOARD_ID = 1 AND C.COMMUNITY_ID = ?", id));
		assertTrue(post(PAGE, "communityKey=" + id).contains("total=0"));
		// Recover sets both rows back to A and restores the count to 1.
		post(PAGE, "communityKey=" + id + "&boardId=1&act=RECOVER");
		assertEquals("A|A|1", value("SELECT CONCAT_WS('|', B.DBSTS, M.DBSTS, C.WRITING_CNT) FROM WCM_BOARD_" + id + " B, WCM_BOARD_MEMO_" + id
				+ " M, WCM_COMMUNITY C WHERE B.BOARD_ID = 1 AND M.BOARD_ID = 1 AND C.COMMUNITY_ID = ?", id));
		// Remove deletes the post and its memo rows outright.
		post(PAGE, "communityKey=" + id + "&boardId=1&act=REMOVE");
		assertEquals("0|0", value("SELECT CONCAT_WS('|', (SELECT COUNT(*) FROM WCM_BOARD_" + id + "), (SELECT COUNT(*) FROM WCM_BOARD_MEMO_" + id + "))"));
		// A community key with no row gives NO_COMMUNITY.
		assertTrue(post(PAGE, "communityKey=N9999").contains("NO_COMMUNITY"));
	}
}
