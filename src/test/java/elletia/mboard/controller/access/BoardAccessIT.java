/*
 * Integration tests of community role rights on boardAccess.jsp and of what a group member may
 * then do on the board page. setUp clears the it9175 communities and the user and group 9175,
 * inserts them again, creates a BOARD community and reads the category that comes with it. The
 * tests post role rows, check WCM_BOARD_ACCESS and WCM_ACCESS_CONTROL by SQL, then log in as the
 * member and call act=check and Board.jsp. Most answers are read through message(), which keeps
 * only the text of the page's message paragraph.
 */
package elletia.mboard.controller.access;

import static elletia.ItSupport.column;
import static elletia.ItSupport.login;
import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static elletia.mboard.BoardPages.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Role rights of a community through /cms/board/boardAccess.jsp, and a group member on the board page. */
public class BoardAccessIT {
	static final String PAGE = "/cms/board/boardAccess.jsp";
	String community, category;

	@Before
	public void setUp() throws Exception {
		loginAsSuperAdmin();
		// For each old community its role rows and its category rights go first; the rights are
		// found through the category's COMMUNITY_ID, so this runs before dropCommunities.
		for (String old : column("SELECT COMMUNITY_ID FROM WCM_COMMUNITY WHERE COMMUNITY_NAME LIKE 'it9175%'")) {
			sql("DELETE FROM WCM_BOARD_ACCESS WHERE COMMUNITY_ID = ?", old);
			sql("DELETE FROM WCM_ACCESS_CONTROL WHERE DATA_TYPE = 'BOARD_CATEGORY' AND DATA_ID IN (SELECT CATEGORY_ID FROM WCM_BOARD_CATEGORY WHERE COMMUNITY_ID = ?)", old);
		}
		dropCommunities("it9175");
		sql("DELETE FROM WCM_GROUP_USER WHERE GROUP_ID = 9175 OR USER_ID = 9175");
		sql("DELETE FROM WCM_GROUP WHERE GROUP_ID = 9175");
		sql("DELETE FROM WCM_USER WHERE USER_ID = 9175");
		sql("INSERT INTO WCM_USER (USER_ID, LOGIN_ID, PASSWORD, NAME, USER_TYPE, STATUS) VALUES (9175, 'it9175', 'c2VjcmV0', 'it9175 reader', 'AUTHOR', 'A')");
		sql("INSERT INTO WCM_GROUP (GROUP_ID, PARENT_ID, NAME, STATUS) VALUES (9175, 0, 'it9175 readers', 'A')");
		sql("INSERT INTO WCM_GROUP_USER (GROUP_ID, USER_ID) VALUES (9175, 9175)");
		// A fresh community, whose category row is looked up next by COMMUNITY_ID.
		community = createCommunity("BOARD", "it9175 notices");
		category = value("SELECT CATEGORY_ID FROM WCM_BOARD_CATEGORY WHERE COMMUNITY_ID = ?", community);
	}

	/**
	 * [^<]* stops at the first tag inside the paragraph; a page with no such paragraph comes back
	 * whole.
	 */
	static String message(String page) {
		return page.replaceAll("(?s).*<p id=\"message\">([^<]*)</p>.*", "$1");
	}

	@Test
	public void groupMayListAndReadButNotPost() throws Exception {
		// LIST and VIEW go to group 9175 and INSERT to user level 8; REPLY and MEMO carry a type
		// but no id, and the check below shows no row is stored for them.
		String set = post(PAGE, "act=update&CATEGORY_ID=" + category + "&LIST_APPROVE_TYPE=GROUP&LIST_APPROVE_ID=9175&VIEW_APPROVE_TYPE=GROUP&VIEW_APPROVE_ID=9175"
				+ "&INSERT_APPROVE_TYPE=USER&INSERT_APPROVE_ID=8&REPLY_APPROVE_TYPE=USER&MEMO_APPROVE_TYPE=USER");
		// The page text itself is the assertion message, so a refusal shows what the page said.
		assertFalse(set, set.contains("실패"));
		// Three rows sorted by ROLE_TYPE, each as ROLE_TYPE:APPROVE_TYPE:APPROVE_ID.
		assertEquals("INSERT:USER:8,LIST:GROUP:9175,VIEW:GROUP:9175",
				value("SELECT GROUP_CONCAT(CONCAT_WS(':', ROLE_TYPE, APPROVE_TYPE, APPROVE_ID) ORDER BY ROLE_TYPE) FROM WCM_BOARD_ACCESS WHERE COMMUNITY_ID = ?", community));
		// the member levels that the community's USER row of a role holds
		assertTrue(message(post(PAGE, "act=levels&APPROVE_ID=1&ROLE_TYPE=INSERT&COMMUNITY_ID=" + community)).endsWith("COMMUNITY_LEVELS=[8]"));
		// the group may also write on the community's category (the rights the access check of the tree uses)
		assertEquals("WRITE:9175", value("SELECT GROUP_CONCAT(CONCAT_WS(':', ACCESS_TYPE, GROUP_ID)) FROM WCM_ACCESS_CONTROL WHERE DATA_TYPE = 'BOARD_CATEGORY' AND DATA_ID = ?", category));
		// With no act the page lists the community's role rows, which include the group's name.
		String lists = post(PAGE, "CATEGORY_ID=" + category);
		assertTrue(lists.contains("<td>it9175 readers</td>"));
		// TYPE=GROUP with the group id reports one LIST row for that group.
		assertTrue(post(PAGE, "act=byUser&TYPE=GROUP&USER_ID=9175&COMMUNITY_ID=" + community).contains("<td>LIST</td><td>1</td>"));

		login("it9175", "secret");
		// The member gets LIST and VIEW through the group and nothing else, and no special ids are
		// set.
		assertEquals("LIST_YN=true VIEW_YN=true INSERT_YN=false REPLY_YN=false MEMO_YN=false SPECIAL=[]", message(post(PAGE, "act=check&COMMUNITY_ID=" + community)));
		assertTrue(post("/board/board/Board.jsp", "communityKey=" + community).contains("total=0"));
		// The write is refused with NO_RIGHT for INSERT_YN, and the count below confirms nothing
		// reached the board table.
		assertEquals("NO_RIGHT INSERT_YN", message(post("/board/board/Board.jsp", "act=WRITE&communityKey=" + community + "&TITLE=it9175&CONTENTS=refused&KOR_NAME=reader")));
		assertEquals("0", value("SELECT COUNT(*) FROM WCM_BOARD_" + community));

		// a member level (USER rows hold the sum of the level flags): the manager level 8 may post, the plain member 256 not
		assertTrue(message(post(PAGE, "act=check&USER_ID=1&USER_STATUS=8&COMMUNITY_ID=" + community)).contains("INSERT_YN=true"));
		// Level 256 matches neither the level-8 INSERT row nor the group rows, so list and view
		// are refused too.
		assertTrue(message(post(PAGE, "act=check&USER_ID=1&USER_STATUS=256&COMMUNITY_ID=" + community)).contains("LIST_YN=false VIEW_YN=false INSERT_YN=false"));
	}

	@Test
	public void aLaterRowOfTheSameRoleKeepsAnEarlierGrant() throws Exception {
		// A USER row for level 8 followed by a GROUP row of the same LIST role, inserted directly.
		sql("INSERT INTO WCM_BOARD_ACCESS (COMMUNITY_ID, APPROVE_ID, APPROVE_TYPE, ROLE_TYPE) VALUES (?, '8', 'USER', 'LIST')", community);
		sql("INSERT INTO WCM_BOARD_ACCESS (COMMUNITY_ID, APPROVE_ID, APPROVE_TYPE, ROLE_TYPE) VALUES (?, '9175', 'GROUP', 'LIST')", community);
		// A level-8 user does not match the later group row, yet LIST stays granted from the
		// earlier row.
		assertTrue(message(post(PAGE, "act=check&USER_ID=1&USER_STATUS=8&COMMUNITY_ID=" + community)).startsWith("LIST_YN=true"));
	}

	@Test
	public void specialIdsAndLevelFlags() throws Exception {
		// Special ids go in as one pipe-separated value and come back from the check as the list
		// [kim, lee].
		assertEquals("SPECIAL", message(post(PAGE, "act=special&CATEGORY_ID=" + category + "&APPROVE_TYPE=" + enc("kim|lee"))));
		assertTrue(message(post(PAGE, "act=check&USER_ID=1&USER_STATUS=1&COMMUNITY_ID=" + community)).endsWith("SPECIAL=[kim, lee]"));
		// 131072 + 256 + 1 = 131329 is split back into its flags, largest first: [131072, 256, 1].
		assertTrue(message(post(PAGE, "act=levels&APPROVE_ID=" + (131072 + 256 + 1) + "&ROLE_TYPE=LIST&COMMUNITY_ID=" + community)).startsWith("LEVELS=[131072, 256, 1]"));
	}
}
