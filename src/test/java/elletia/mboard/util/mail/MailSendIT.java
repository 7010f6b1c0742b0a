/*
 * Integration test for notification mail. It starts a Wiser SMTP server before each test and stops
 * it after, then posts through the board and memo pages and inspects the messages captured. Each
 * test gets a fresh community, and subscriber 9125 is removed first, so mail arrives only where
 * that test creates a reason for it.
 */
package elletia.mboard.util.mail;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.mboard.BoardPages.*;
import static elletia.web.util.mail.LocalSmtp.only;
import static org.junit.Assert.*;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.subethamail.wiser.Wiser;

import elletia.web.util.mail.LocalSmtp;

/**
 * Notification mails to a local SMTP server (Wiser on the port of conf/mail.properties): a new post to the
 * community's subscribers, an answer to the asker, a comment's answer request.
 */
public class MailSendIT {
	/**
	 * Captures every message sent during one test and is replaced each time setUp runs.
	 */
	Wiser smtp;
	String id;

	@Before
	public void setUp() throws Exception {
		// The server must be listening before any post, or the mail sent would not be captured.
		smtp = LocalSmtp.start();
		loginAsSuperAdmin();
		dropCommunities("it9124");
		sql("DELETE FROM WCM_MAIL_USER WHERE USER_ID = 9125");
		sql("DELETE FROM WCM_MAIL_COMMU_USER WHERE MAIL_USER_ID = 9125");
		id = createCommunity("BOARD", "it9124 board");
	}

	@After
	public void tearDown() {
		smtp.stop();
	}

	@Test
	public void subscribersHearOfNewPosts() throws Exception {
		post("/board/board/Board.jsp", "communityKey=" + id + "&act=WRITE&TITLE=quiet&CONTENTS=x");
		// Nobody subscribes yet, so a post must send nothing.
		assertEquals(0, smtp.getMessages().size());
		post("/cms/board/mailUser.jsp", "act=insert&USER_ID=9125&USER_NAME=Reader&EMAIL=reader@it9124.test");
		post("/cms/board/mailUser.jsp", "act=subscribe&MAIL_USER_ID=9125&BOARD_ID=" + id);
		post("/board/board/Board.jsp", "communityKey=" + id + "&act=WRITE&TITLE=it9124+news&CONTENTS=x&KOR_NAME=Kim&EMAIL=kim@it9124.test");
		MimeMessage mail = only(smtp, "reader@it9124.test");
		assertTrue(mail.getSubject().startsWith("[it9124 board]"));
		// The sender is the poster's EMAIL from the form, not an address of the system.
		assertEquals("kim@it9124.test", ((javax.mail.internet.InternetAddress) mail.getFrom()[0]).getAddress());
		assertTrue(((String) mail.getContent()).contains("it9124 news"));
	}

	@Test
	public void askerHearsOfTheAnswerAndCommentsAskForOne() throws Exception {
		// ANSWER_EMAIL=Y asks for mail to the asker when an answer arrives.
		post("/board/board/Board.jsp", "communityKey=" + id + "&act=WRITE&TITLE=it9124+question&CONTENTS=x&KOR_NAME=Kim&EMAIL=asker@it9124.test&ANSWER_EMAIL=Y");
		// boardId=1 relies on the question being the first post of the newly created community.
		post("/board/board/Board.jsp", "communityKey=" + id + "&act=REPLY&boardId=1&TITLE=it9124+answer&CONTENTS=yes&KOR_NAME=Admin");
		assertEquals("it9124 answer", only(smtp, "asker@it9124.test").getSubject());
		// Clearing the captured messages makes the next lookup see only the memo's mail.
		smtp.getMessages().clear();
		post("/cms/board/memo.jsp", "communityKey=" + id + "&act=insert&BOARD_ID=1&CONTENTS=see+this&KOR_NAME=Lee"
				+ "&RECEIVER_MAIL=boss@it9124.test&RECEIVER_NAME=Boss&SENDER_MAIL=lee@it9124.test&SENDER_NAME=Lee&BOARD_TITLE=it9124+question");
		MimeMessage memo = only(smtp, "boss@it9124.test");
		assertTrue(memo.getSubject().contains("it9124 board"));
		// The memo's body links back to the post's view page.
		assertTrue(((String) memo.getContent()).contains("/board/board/Board.jsp?act=VIEW&communityKey=" + id + "&boardId=1"));
	}
}
