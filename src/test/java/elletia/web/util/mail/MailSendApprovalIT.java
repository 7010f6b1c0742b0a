/*
 * Integration test of the approval-mail page: each test starts a local SMTP server, seeds a
 * category, two users and one content, then posts to the page as a logged-in user and reads what
 * the server received. The first test sends a review request to the approver, clears the captured
 * mails and then sends a rejection back to the author. The other tests check that unknown ids
 * produce no mail at all. tearDown stops the server so the next test can bind the same port again.
 */
package elletia.web.util.mail;

import static elletia.ItSupport.login;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.web.util.mail.LocalSmtp.only;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.subethamail.wiser.Wiser;

import elletia.web.controller.content.CheckClient;

/**
 * Approval mails (MailSend, ElletiaMail) from /cms/mail/MailSendApproval.jsp to a local SMTP server (Wiser on the port of
 * conf/mail.properties, as the board's MailSendIT runs it): a review request to the approver, a rejection to the author.
 */
public class MailSendApprovalIT {
	static final String PAGE = "/cms/mail/MailSendApproval.jsp";
	Wiser smtp;
	/**
	 * Content id returned by CheckClient.register and posted as CONTENT_ID.
	 */
	String content;

	@Before
	public void setUp() throws Exception {
		smtp = LocalSmtp.start();
		CheckClient.baseRows();
		CheckClient.category(9931, 9701);
		// Deleting first lets a rerun insert the same two user rows again.
		sql("DELETE FROM WCM_USER WHERE USER_ID IN (9932, 9933)");
		sql("INSERT INTO WCM_USER (USER_ID, LOGIN_ID, PASSWORD, NAME, USER_TYPE, EMAIL, STATUS) VALUES"
				+ " (9932, 'it_mailauthor', 'c2VjcmV0', 'IT mail author', 'AUTHOR', 'author@it9931.test', 'A'),"
				+ " (9933, 'it_mailchief', 'c2VjcmV0', 'IT mail chief', 'AUTHOR', 'chief@it9931.test', 'A')");
		content = CheckClient.register(9931, "it mail <content>");
	}

	@After
	public void tearDown() {
		smtp.stop();
	}

	@Test
	public void theApproverIsAskedToReviewAndTheAuthorHearsOfTheRejection() throws Exception {
		assertTrue(login("it_mailauthor", "secret").contains("LOGIN_OK"));
		assertTrue(post(PAGE, "OPERATOR_ID=9933&CONTENT_ID=" + content + "&TODO_TYPE=REVIEW&TODO_LIST_ID=9934&PROCESS_INSTANCE_ID=9935&ACTIVITY_ID=2").contains("DONE"));
		MimeMessage request = only(smtp, "chief@it9931.test");
		InternetAddress from = (InternetAddress) request.getFrom()[0];
		assertEquals("author@it9931.test IT mail author", from.getAddress() + " " + from.getPersonal());
		// The subject must start with the sender's name in brackets and carry the request marker.
		assertTrue(request.getSubject(), request.getSubject().startsWith("[IT mail author님]") && request.getSubject().contains("승인요청"));
		String body = (String) request.getContent();
		// The title "<content>" from setUp must appear HTML-escaped, and the category path /it9931
		// must be shown.
		assertTrue(body, body.contains("<font color='blue'>경로 : </font>/it9931<br>") && body.contains("it mail &lt;content&gt;"));
		assertTrue(body, body.contains("action='http://localhost:8080/cms/content/PreviewStagingContentPop.jsp'"));
		assertTrue(body, body.contains("name='content_id' value='" + content + "'") && body.contains("name='todo_list_id' value='9934'")
				&& body.contains("name='send_user_id' value='9932'") && body.contains("name='category_id' value='9931'"));

		// Clearing is needed because only() demands exactly one captured message.
		smtp.getMessages().clear();
		assertTrue(login("it_mailchief", "secret").contains("LOGIN_OK"));
		post(PAGE, "OPERATOR_ID=9932&CONTENT_ID=" + content + "&TODO_TYPE=EDIT&MESSAGE=fix+the+%3Ctitle%3E");
		MimeMessage rejection = only(smtp, "author@it9931.test");
		assertEquals("chief@it9931.test", ((InternetAddress) rejection.getFrom()[0]).getAddress());
		assertTrue(rejection.getSubject(), rejection.getSubject().contains("승인반려"));
		body = (String) rejection.getContent();
		assertTrue(body, body.contains("<pre>fix the &lt;title&gt;</pre>") && body.contains("<a href = 'http://localhost:8080/index.jsp'>"));
	}

	@Test
	public void noMailForAnUnknownReceiverOrContent() throws Exception {
		assertTrue(login("it_mailauthor", "secret").contains("LOGIN_OK"));
		// User 9939 is never inserted and 999999 is an unknown content id; the page still answers
		// DONE but sends nothing.
		assertTrue(post(PAGE, "OPERATOR_ID=9939&CONTENT_ID=" + content + "&TODO_TYPE=REVIEW").contains("DONE"));
		assertTrue(post(PAGE, "OPERATOR_ID=9933&CONTENT_ID=999999&TODO_TYPE=REVIEW").contains("DONE"));
		assertEquals(0, smtp.getMessages().size());
	}

	@Test
	public void noMailFromAnUnknownSender() throws Exception {
		assertTrue(login("it_mailauthor", "secret").contains("LOGIN_OK"));
		// The receiver 9933 exists, but a SEND_USER_ID that is not in WCM_USER must still produce
		// no mail.
		assertTrue(post(PAGE, "OPERATOR_ID=9933&SEND_USER_ID=9939&CONTENT_ID=" + content + "&TODO_TYPE=REVIEW").contains("DONE"));
		assertEquals(0, smtp.getMessages().size());
	}
}
