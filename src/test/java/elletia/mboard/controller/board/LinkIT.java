/*
 * Takes a link community through insert, listing, title search, URL search across link boards,
 * update, soft delete and hard remove. After the changes it checks the link table and the
 * community's WRITING_CNT.
 */
package elletia.mboard.controller.board;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.value;
import static elletia.mboard.BoardPages.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** A link board through /cms/board/link.jsp: sorted links, search over the link boards, delete and remove. */
public class LinkIT {
	@Test
	public void linksInOrderSearchAndDelete() throws Exception {
		loginAsSuperAdmin();
		dropCommunities("it9112");
		String id = createCommunity("LINK", "it9112 links");
		String page = "/cms/board/link.jsp?communityKey=" + id;
		post(page, "act=insert&TITLE=docs&URL=" + enc("http://docs.example"));
		post(page, "act=insert&TITLE=wiki&URL=" + enc("http://wiki.example"));
		// Each insert takes the next SORT_NO, so two inserts give 1 and 2 in LINK_ID order.
		assertEquals("1|2", value("SELECT GROUP_CONCAT(SORT_NO ORDER BY LINK_ID SEPARATOR '|') FROM WCM_LINK_" + id));
		assertEquals("2", value("SELECT WRITING_CNT FROM WCM_COMMUNITY WHERE COMMUNITY_ID = ?", id));
		String list = post(page, "");
		assertTrue(list.contains("total=2") && list.indexOf(">docs<") < list.indexOf(">wiki<"));
		// The upper-case word "WIK" is expected to find "wiki", so the title search ignores case.
		assertTrue(post(page, "SEARCH_TYPE=TITLE&SEARCH_WORD=WIK").contains("total=1"));
		// act=search looks across link boards and reports the matching row's link id and its
		// community id.
		assertTrue(post(page, "act=search&SEARCH_TYPE=URL&SEARCH_WORD=wiki").contains("<td>1</td><td>" + id + "</td>"));
		post(page, "act=update&LINK_ID=2&TITLE=wiki2");
		assertTrue(post(page, "act=view&LINK_ID=2").contains("<td>wiki2</td>"));
		post(page, "act=delete&LINK_ID=1");
		// delete only marks the row with DBSTS 'D' and lowers WRITING_CNT from 2 to 1.
		assertEquals("D|1", value("SELECT CONCAT(L.DBSTS, '|', C.WRITING_CNT) FROM WCM_LINK_" + id + " L, WCM_COMMUNITY C WHERE L.LINK_ID = 1 AND C.COMMUNITY_ID = ?", id));
		// remove deletes the row outright, leaving only link 2 in the table.
		post(page, "act=remove&LINK_ID=1");
		assertEquals("1", value("SELECT COUNT(*) FROM WCM_LINK_" + id));
	}
}
