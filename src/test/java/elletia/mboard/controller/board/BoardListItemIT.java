/*
 * Creates a community and checks that listItem.jsp offers the next community number, padded to
 * four digits.
 */
package elletia.mboard.controller.board;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.value;
import static elletia.mboard.BoardPages.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** The next list-item sequence through /cms/board/listItem.jsp: the next community number, four digits. */
public class BoardListItemIT {
	@Test
	public void nextSequenceIsPadded() throws Exception {
		loginAsSuperAdmin();
		dropCommunities("it9127");
		String id = createCommunity("BOARD", "it9127 board");
		// Numeric part of the largest COMMUNITY_ID after its first letter, plus one, padded: a
		// largest id of B0041 gives "0042".
		String next = String.format("%04d", Integer.parseInt(value("SELECT MAX(CAST(SUBSTRING(COMMUNITY_ID, 2) AS UNSIGNED)) + 1 FROM WCM_COMMUNITY")));
		// The expected number must lie above the community just created.
		assertTrue(Integer.parseInt(next) > Integer.parseInt(id.substring(1)));
		assertTrue(post("/cms/board/listItem.jsp", "").contains("SEQ=" + next));
	}
}
