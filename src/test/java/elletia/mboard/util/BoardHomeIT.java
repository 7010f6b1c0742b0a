/*
 * Integration test for a board community's home page. It writes twelve posts, opens the home link
 * stored on the community's category, and checks the labels for English and for Korean together
 * with the paging.
 */
package elletia.mboard.util;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.value;
import static elletia.mboard.BoardPages.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** A community's home, /cms/board/home.jsp (its category's link): the board's labels in its language and the paging links. */
public class BoardHomeIT {
	@Test
	public void homeShowsLabelsAndPages() throws Exception {
		loginAsSuperAdmin();
		dropCommunities("it9128");
		String id = createCommunity("BOARD", "it9128 home");
		// Twelve posts at ten a page make two pages, which is what the paging checks below rely
		// on.
		for (int i = 0; i < 12; i++) post("/board/board/Board.jsp", "communityKey=" + id + "&act=WRITE&TITLE=p" + i + "&CONTENTS=x");
		// The home URL is read from the community's category rather than built here.
		String home = value("SELECT TARGET_URL FROM WCM_BOARD_CATEGORY WHERE COMMUNITY_ID = ?", id);
		String english = post(home, "");
		assertTrue(english, english.contains("<p id=\"label\">Posts / Total 12</p>") && english.contains("data-size=\"10\""));
		// Twelve posts give a link to page 2 but none to page 3.
		assertTrue(english.contains("pageMove(document.form, 2);\">2</a>") && !english.contains("pageMove(document.form, 3);\">3</a>"));
		// Switching lang=e to lang=k and asking for page 2 must still show the total of 12, in the
		// Korean label.
		assertTrue(post(home.replace("lang=e", "lang=k") + "&page=2", "").contains("\uac8c\uc2dc\ubb3c \ubaa9\ub85d / \uc804\uccb4 12"));
	}
}
