/*
 * Checks the statistics page against posts whose CREATE_DATE is set by SQL to days in January
 * 2091, so the counts fall inside one fixed date range. One test reads the report over all
 * categories by day, for one community by month, for one category and by community. The other test
 * checks that a link community's own report counts its links.
 */
package elletia.mboard.controller.board;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static elletia.mboard.BoardPages.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Board statistics through /cms/board/report.jsp, by category, by community and for one community. */
public class ReportIT {
	@Test
	public void countsPerDayAndCommunity() throws Exception {
		loginAsSuperAdmin();
		dropCommunities("it9117");
		String board = createCommunity("BOARD", "it9117 board");
		createCommunity("DIARY", "it9117 diary");
		for (int i = 0; i < 3; i++) post("/board/board/Board.jsp", "communityKey=" + board + "&act=WRITE&TITLE=t&CONTENTS=c");
		// Post 1 is viewed once before the dates are moved.
		post("/board/board/Board.jsp", "communityKey=" + board + "&boardId=1&act=VIEW");
		// Post 3 moves to 2 January and posts 1 and 2 to 1 January, so the day report has two
		// rows, with 1 and 2 posts.
		sql("UPDATE WCM_BOARD_" + board + " SET CREATE_DATE = '20910102090000' WHERE BOARD_ID = 3");
		String range = "&START_DATE=20910101000000&END_DATE=20910131235959";
		sql("UPDATE WCM_BOARD_" + board + " SET CREATE_DATE = '20910101100000' WHERE BOARD_ID < 3");
		// all categories (0): posts per day; a diary community has no report of its own
		String byCategory = post("/cms/board/report.jsp", "CATEGORY_ID=0&SEARCH_TYPE=DAY&ORDER_BY=DESC" + range);
		assertTrue(byCategory, byCategory.contains("<tr><td>20910102</td><td>1</td><td>0</td><td>0</td><td>0</td><td>0</td></tr><tr><td>20910101</td><td>2</td><td>0</td><td>0</td><td>1</td><td>0</td></tr>"));
		// By month, all three posts fall in 209101.
		String byMonth = post("/cms/board/report.jsp", "act=board&COMMUNITY_ID=" + board + "&SEARCH_TYPE=MONTH" + range);
		assertTrue(byMonth.contains("<td>209101</td><td>3</td>"));
		// The community's category is looked up so the same month count can be checked when
		// filtered by that category.
		String category = value("SELECT CATEGORY_ID FROM WCM_BOARD_CATEGORY WHERE COMMUNITY_ID = ?", board);
		assertTrue(post("/cms/board/report.jsp", "CATEGORY_ID=" + category + "&SEARCH_TYPE=MONTH" + range).contains("<td>209101</td><td>3</td>"));
		// act=community gives one row per community: its id, type, site name, community name and
		// post count of 3.
		String byCommunity = post("/cms/board/report.jsp", "act=community&BOARD_TYPE=BOARD" + range);
		assertTrue(byCommunity.contains("<td>" + board + "</td><td>BOARD</td><td>it board site</td><td>it9117 board</td><td>3</td>"));
	}

	@Test
	public void aLinkCommunityHasAReportOfItsOwn() throws Exception {
		loginAsSuperAdmin();
		dropCommunities("it9117");
		String links = createCommunity("LINK", "it9117 links");
		post("/cms/board/link.jsp?communityKey=" + links, "act=insert&TITLE=docs&URL=" + enc("http://docs.example"));
		// The one link's date is set inside the range, and the report row then shows 1 in its
		// third count and 0 in the other two.
		sql("UPDATE WCM_LINK_" + links + " SET CREATE_DATE = '20910103090000'");
		String report = post("/cms/board/report.jsp", "act=board&COMMUNITY_ID=" + links + "&SEARCH_TYPE=MONTH&START_DATE=20910101000000&END_DATE=20910131235959");
		assertTrue(report, report.contains("<td>209101</td><td>0</td><td>0</td><td>1</td>"));
	}
}
