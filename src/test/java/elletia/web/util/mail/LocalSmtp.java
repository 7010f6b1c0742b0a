package elletia.web.util.mail;

import static org.junit.Assert.assertEquals;

import java.util.List;

import javax.mail.internet.MimeMessage;

import org.subethamail.wiser.Wiser;
import org.subethamail.wiser.WiserMessage;

/** The local SMTP server the mail tests send to: Wiser on localhost and the port of conf/mail.properties. */
public class LocalSmtp {
	/** A started server; the test stops it. */
	public static Wiser start() {
		Wiser smtp = new Wiser();
		smtp.setHostname("localhost");
		smtp.setPort(2525);
		smtp.start();
		return smtp;
	}

	/** The one mail the server has, checked to be the only one and sent to to. */
	public static MimeMessage only(Wiser smtp, String to) throws Exception {
		List<WiserMessage> messages = smtp.getMessages();
		assertEquals(1, messages.size());
		assertEquals(to, messages.get(0).getEnvelopeReceiver());
		return messages.get(0).getMimeMessage();
	}
}
