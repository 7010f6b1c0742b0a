/*
 * Integration test for the bad-user admin page. It inserts three restrictions with different types
 * and date ranges and checks how the access check treats each login. It also checks search
 * filtered by reason or login with a type, and that a soft delete lifts the block.
 */
package elletia.mboard.controller.user;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static elletia.mboard.BoardPages.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Bad users through /cms/board/badUser.jsp: the access check, search by reason and type, soft delete. */
public class BadUserIT {
	static final String PAGE = "/cms/board/badUser.jsp";

	@Test
	public void stoppedUserIsRefusedUntilDeleted() throws Exception {
		loginAsSuperAdmin();
		sql("DELETE FROM WCM_BAD_USER WHERE LOGIN_ID LIKE 'it9121%'");
		// Type S with an end date far in the future, so the check must refuse this login.
		String stopped = post(PAGE, "act=insert&LOGIN_ID=it9121troll&BAD_TYPE=S&REASON=it9121+spam&START_DATE=2020-01-01&END_DATE=2090-12-31");
		post(PAGE, "act=insert&LOGIN_ID=it9121rude&BAD_TYPE=W&REASON=it9121+rude&START_DATE=2020-01-01&END_DATE=2090-12-31");
		// Its period lies wholly in the past, so despite type S the check answers ALLOWED.
		post(PAGE, "act=insert&LOGIN_ID=it9121old&BAD_TYPE=S&REASON=it9121+old&START_DATE=2019-01-01&END_DATE=2019-12-31");
		assertTrue(post(PAGE, "act=check&LOGIN_ID=it9121troll").contains("S: it9121troll"));
		assertTrue(post(PAGE, "act=check&LOGIN_ID=it9121rude").contains("W: it9121rude"));
		assertTrue(post(PAGE, "act=check&LOGIN_ID=it9121old").contains("ALLOWED"));
		// All three reasons contain "it9121", but only troll and old are type S, which gives a
		// count of 2.
		String byReason = post(PAGE, "KEYWORD=it9121&CONDITION=REASON&BAD_TYPE=S");
		assertTrue(byReason.contains("count=2") && byReason.contains("data-size=\"2\""));
		assertTrue(post(PAGE, "KEYWORD=it9121tr&CONDITION=LOGIN_ID").contains("count=1"));
		// The id comes from the last "BAD_USER_ID=" digits in troll's insert reply.
		String id = stopped.replaceAll("(?s).*BAD_USER_ID=(\\d+).*", "$1");
		post(PAGE, "act=delete&BAD_USER_ID=" + id);
		assertEquals("D", value("SELECT STATUS FROM WCM_BAD_USER WHERE BAD_USER_ID = ?", id));
		// After delete the row stays with status D, and the check no longer blocks the login.
		assertTrue(post(PAGE, "act=check&LOGIN_ID=it9121troll").contains("ALLOWED"));
	}
}
