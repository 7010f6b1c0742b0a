/*
 * Integration test for the mail-subscriber admin page. It creates two communities and two
 * subscribers, subscribes one subscriber to one community, and checks searches, both directions of
 * the subscription views, and a soft delete. User and community ids read back from the database
 * connect the steps.
 */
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
		// Subscriptions are removed before the users they point to, selected through the users'
		// names.
		sql("DELETE FROM WCM_MAIL_COMMU_USER WHERE MAIL_USER_ID IN (SELECT USER_ID FROM WCM_MAIL_USER WHERE USER_NAME LIKE 'it9123%')");
		sql("DELETE FROM WCM_MAIL_USER WHERE USER_NAME LIKE 'it9123%'");
		String a = createCommunity("BOARD", "it9123 a");
		String b = createCommunity("BOARD", "it9123 b");
		assertTrue(post(PAGE, "act=insert&USER_NAME=it9123kim&EMAIL=kim@it9123.test").contains("INSERTED"));
		post(PAGE, "act=insert&USER_NAME=it9123lee&EMAIL=lee@it9123.test");
		String kim = value("SELECT USER_ID FROM WCM_MAIL_USER WHERE USER_NAME = 'it9123kim'");
		String lee = value("SELECT USER_ID FROM WCM_MAIL_USER WHERE USER_NAME = 'it9123lee'");
		// The message shows both ids if either insert failed or both got the same id.
		assertTrue(kim + " " + lee, kim != null && lee != null && !kim.equals(lee));
		post(PAGE, "act=subscribe&MAIL_USER_ID=" + kim + "&BOARD_ID=" + a);
		String byName = post(PAGE, "KEYWORD=it9123k&CONDITION=USER_NAME");
		assertTrue(byName, byName.contains("count=1") && byName.contains("data-size=\"1\""));
		// The E-MAIL condition matches the domain part, which both addresses share.
		assertTrue(post(PAGE, "KEYWORD=it9123.test&CONDITION=E-MAIL").contains("count=2"));
		assertTrue(post(PAGE, "act=communities&MAIL_USER_ID=" + kim).contains("<td>" + a + "</td><td>it9123 a</td>"));
		String readers = post(PAGE, "act=readers&BOARD_ID=" + a);
		assertTrue(readers, readers.contains("<td>kim@it9123.test</td>") && !readers.contains("lee@it9123.test"));
		// With HAS=N the groups view lists communities that kim does not follow: b appears and a
		// does not.
		String notFollowed = post(PAGE, "act=groups&HAS=N&USER_ID=" + kim);
		assertTrue(notFollowed.contains("<td>" + b + "</td>") && !notFollowed.contains("<td>" + a + "</td>"));
		String before = value("SELECT COUNT(*) FROM WCM_MAIL_USER WHERE STATUS = 'D'");
		// Deleting an id that does not exist must not change how many users are marked D.
		post(PAGE, "act=delete&USER_ID=-9123");
		assertEquals(before, value("SELECT COUNT(*) FROM WCM_MAIL_USER WHERE STATUS = 'D'"));
		post(PAGE, "act=delete&USER_ID=" + lee);
		// Here the id is concatenated into the SQL rather than bound; it comes from the database
		// as digits.
		assertEquals("D", value("SELECT STATUS FROM WCM_MAIL_USER WHERE USER_ID = " + lee));
		assertTrue(post(PAGE, "KEYWORD=it9123.test&CONDITION=E-MAIL").contains("count=1"));
	}
}
