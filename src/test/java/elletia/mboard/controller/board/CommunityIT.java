/*
 * Integration tests of community creation, update and deletion on community.jsp, checked by SQL
 * against WCM_COMMUNITY, WCM_BOARD_CATEGORY and information_schema. setUp drops the it9107
 * communities. Creating a community must also write its category and its own tables; updating
 * renames both rows and rewrites its branches; deleting only marks the rows D and keeps the
 * tables. Two tests post bad input and check that nothing is written or that the page is not
 * returned as a success.
 */
package elletia.mboard.controller.board;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.value;
import static elletia.mboard.BoardPages.*;
import static org.junit.Assert.*;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;

/** Community lifecycle through /cms/board/community.jsp: its row, category, per-community tables, update and soft delete. */
public class CommunityIT {
	@Before
	public void setUp() throws Exception {
		loginAsSuperAdmin();
		dropCommunities("it9107");
	}

	@Test
	public void insertMakesRowCategoryAndTables() throws Exception {
		String id = createCommunity("BOARD", "it9107 notices");
		// Ids are a letter and four digits, e.g. B0042.
		assertTrue(id.matches("B\\d{4}"));
		assertEquals("WCM_BOARD_" + id + "|WCM_BOARD_MEMO_" + id + "|WCM_FILE_APPD|A",
				value("SELECT CONCAT_WS('|', BOARD_TABLE_NAME, MEMO_TABLE_NAME, FILE_TABLE_NAME, DBSTS) FROM WCM_COMMUNITY WHERE COMMUNITY_ID = ?", id));
		// The category points at the community's home page with design 1 and language e, under the
		// test site.
		assertEquals("/cms/board/home.jsp?communityKey=" + id + "&design_num=1&lang=e|it9107 notices|" + SITE_ID,
				value("SELECT CONCAT_WS('|', TARGET_URL, FULL_PATH, SITE_ID) FROM WCM_BOARD_CATEGORY WHERE COMMUNITY_ID = ?", id));
		// information_schema holds the per-community table names in lower case, so the id is
		// lowered; the primary keys are BOARD_ID and MEMO_ID.
		assertEquals("BOARD_ID", value("SELECT COLUMN_NAME FROM information_schema.KEY_COLUMN_USAGE WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ? AND CONSTRAINT_NAME = 'PRIMARY'", "wcm_board_" + id.toLowerCase()));
		assertEquals("MEMO_ID", value("SELECT COLUMN_NAME FROM information_schema.KEY_COLUMN_USAGE WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ? AND CONSTRAINT_NAME = 'PRIMARY'", "wcm_board_memo_" + id.toLowerCase()));
		String photo = createCommunity("PHOTO", "it9107 album");
		// A BOARD community shares WCM_FILE_APPD, while a PHOTO community gets its own file table.
		assertEquals("WCM_PHOTO_FILE_" + photo, value("SELECT FILE_TABLE_NAME FROM WCM_COMMUNITY WHERE COMMUNITY_ID = ?", photo));
		assertEquals("1", value("SELECT COUNT(*) FROM information_schema.TABLES WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ?", "wcm_photo_file_" + photo.toLowerCase()));
		// Both communities made here match the name search.
		assertTrue(post("/cms/board/community.jsp", "act=search&SEARCH_TYPE=COMMUNITY_NAME&SEARCH_WORD=it9107").contains("data-size=\"2\""));
	}

	@Test
	public void typeThatIsNoNameWritesNothing() throws Exception {
		// A type with a space is refused: the page returns empty ids and no row is written.
		String page = post("/cms/board/community.jsp", "act=insert&COMMUNITY_TYPE=" + enc("BOARD X") + "&COMMUNITY_NAME=it9107bad&PARENT_ID=" + SITE_ID
				+ "&CATEGORY_TYPE=SITE&FULL_PATH=it9107bad&LANG=e&DESIGN_NUMBER=1&CREATE_USER_ID=0");
		assertTrue(page, page.contains("CATEGORY_ID= COMMUNITY_ID="));
		assertEquals("0", value("SELECT COUNT(*) FROM WCM_COMMUNITY WHERE COMMUNITY_NAME = 'it9107bad'"));
	}

	@Test
	public void updateRenamesAndDeleteIsSoft() throws Exception {
		String id = createCommunity("BOARD", "it9107 old");
		String category = value("SELECT CATEGORY_ID FROM WCM_BOARD_CATEGORY WHERE COMMUNITY_ID = ?", id);
		// U+001C separates a branch code from its name in each BRANCH_LIST value.
		String sep = enc("\u001c");
		post("/cms/board/community.jsp", "act=update&COMMUNITY_ID=" + id + "&CATEGORY_ID=" + category + "&COMMUNITY_NAME=" + enc("it9107 new")
				+ "&PARENT_ID=" + SITE_ID + "&CATEGORY_TYPE=SITE&FULL_PATH=x&LANG=k&DESIGN_NUMBER=2&BRANCH_LIST=10" + sep + "Sales&BRANCH_LIST=20" + sep + "HR");
		assertEquals("it9107 new|k", value("SELECT CONCAT_WS('|', COMMUNITY_NAME, LANG) FROM WCM_COMMUNITY WHERE COMMUNITY_ID = ?", id));
		// The new design number 2 and language k are carried into the category's TARGET_URL.
		assertEquals("it9107 new|/cms/board/home.jsp?communityKey=" + id + "&design_num=2&lang=k",
				value("SELECT CONCAT_WS('|', FULL_PATH, TARGET_URL) FROM WCM_BOARD_CATEGORY WHERE CATEGORY_ID = ?", category));
		// The view lists the branches written by the update.
		assertTrue(post("/cms/board/community.jsp", "act=view&COMMUNITY_ID=" + id).contains("<td>20</td><td>HR</td>"));

		// Delete marks the community and its category D and leaves the board table in place.
		post("/cms/board/community.jsp", "act=delete&COMMUNITY_ID=" + id);
		assertEquals("D", value("SELECT DBSTS FROM WCM_COMMUNITY WHERE COMMUNITY_ID = ?", id));
		assertEquals("D", value("SELECT STATUS FROM WCM_BOARD_CATEGORY WHERE CATEGORY_ID = ?", category));
		assertEquals("1", value("SELECT COUNT(*) FROM information_schema.TABLES WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ?", "wcm_board_" + id.toLowerCase()));
		// The deleted community still appears in the list of deleted ones.
		assertTrue(post("/cms/board/community.jsp", "act=deleted&SEARCH_TYPE=COMMUNITY_NAME&SEARCH_WORD=it9107").contains("<td>" + id + "</td>"));
	}

	@Test
	public void anUpdateThatFailsIsNotShownAsUpdated() throws Exception {
		String id = createCommunity("BOARD", "it9107 part");
		String category = value("SELECT CATEGORY_ID FROM WCM_BOARD_CATEGORY WHERE COMMUNITY_ID = ?", id);
		// a branch without its name stops the update after the old branches were deleted
		try {
			// fail() runs only if the post returns a page; the expected outcome is an IOException,
			// caught and ignored.
			fail(post("/cms/board/community.jsp", "act=update&COMMUNITY_ID=" + id + "&CATEGORY_ID=" + category + "&COMMUNITY_NAME=" + enc("it9107 part")
					+ "&PARENT_ID=" + SITE_ID + "&CATEGORY_TYPE=SITE&FULL_PATH=x&LANG=k&DESIGN_NUMBER=2&BRANCH_LIST=10" + enc("\u001c")));
		} catch (IOException e) {
		}
	}
}
