package elletia.mboard.controller.user;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static elletia.mboard.BoardPages.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Mail subscribers through /cms/board/mailUser.jsp: search by name or address, the communities followed, soft delete. */
public class MailUserIT {
	static final String PAGE = "/cms/board/mailUser.jsp";

	@Test
	public void subscribersAndTheirCommunities() throws Exception {
		loginAsSuperAdmin();
		dropCommunities("it9123");
		sql("DELETE FROM WCM_MAIL_USER WHERE USER_ID BETWEEN 9123 AND 9124");
		sql("DELETE FROM WCM_MAIL_COMMU_USER WHERE MAIL_USER_ID BETWEEN 9123 AND 9124");
		String a = createCommunity("BOARD", "it9123 a");
		String b = createCommunity("BOARD", "it9123 b");
		post(PAGE, "act=insert&USER_ID=9123&USER_NAME=it9123kim&EMAIL=kim@it9123.test");
		post(PAGE, "act=insert&USER_ID=9124&USER_NAME=it9123lee&EMAIL=lee@it9123.test");
		post(PAGE, "act=subscribe&MAIL_USER_ID=9123&BOARD_ID=" + a);
		String byName = post(PAGE, "KEYWORD=it9123k&CONDITION=USER_NAME");
		assertTrue(byName, byName.contains("count=1") && byName.contains("data-size=\"1\""));
		assertTrue(post(PAGE, "KEYWORD=it9123.test&CONDITION=E-MAIL").contains("count=2"));
		assertTrue(post(PAGE, "act=communities&MAIL_USER_ID=9123").contains("<td>" + a + "</td><td>it9123 a</td>"));
		assertTrue(post(PAGE, "act=readers&BOARD_ID=" + a).contains("<td>kim@it9123.test</td>"));
		String notFollowed = post(PAGE, "act=groups&HAS=N&USER_ID=9123");
		assertTrue(notFollowed.contains("<td>" + b + "</td>") && !notFollowed.contains("<td>" + a + "</td>"));
		post(PAGE, "act=delete&USER_ID=9124");
		assertEquals("D", value("SELECT STATUS FROM WCM_MAIL_USER WHERE USER_ID = 9124"));
		assertTrue(post(PAGE, "KEYWORD=it9123.test&CONDITION=E-MAIL").contains("count=1"));
	}
}
