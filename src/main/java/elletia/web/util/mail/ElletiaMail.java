/*
 * Builds and sends one MIME mail message per instance, configured from a mail.properties file in
 * the MAIL_ROOT directory named in repository.properties. The constructor loads those settings,
 * opens a JavaMail session, and prepares the message with an X-Mailer header, the current time as
 * sent date, the configured administrator as sender and an optional CC list. Callers then set TO
 * recipients, subject and body through setters that all write into the same message, and finish
 * with send(). Errors from JavaMail, address parsing or setup are rethrown as
 * ElletiaMailException.
 */
package elletia.web.util.mail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import elletia.beans.repository.Request;
import elletia.beans.util.PropertyChangeManager;
import elletia.fw.reader.TXTReader;
import elletia.fw.util.FWUtil;

public class ElletiaMail {

	/**
	 * The single message every setter writes into; a later call replaces whatever an earlier call
	 * put in the same header or body.
	 */
	private Message m_message;
	private InternetAddress m_cc;
	private Session m_session;
	private InternetAddress[] m_toAddress;
	/**
	 * Resolved once, when the class is loaded, from repository.properties under
	 * Request.PROPERTY_ROOT; mail.properties and m_resources both take their directory from it.
	 */
	public static String  absoluteFileDir = TXTReader.getInstance().getProperties(Request.PROPERTY_ROOT + "/repository.properties").getProperty("MAIL_ROOT");
	private Properties m_properties;
	public static String m_resources = absoluteFileDir;

	public ElletiaMail() throws ElletiaMailException {
		init();
	}

	private void init() throws ElletiaMailException {
		try {
			// Every key later read through getValue, and every session setting, comes from this
			// file.
			PropertyChangeManager repositoryProperty = new PropertyChangeManager(absoluteFileDir+"/mail.properties");
			m_properties = repositoryProperty.getProperties();


			// getDefaultInstance returns the JVM-wide shared session, so once one exists, the
			// properties passed by later instances do not change it.
			m_session = javax.mail.Session.getDefaultInstance(m_properties, null);
			m_session.setDebug(false);

			m_message = new MimeMessage(m_session);
			m_message.setHeader("X-Mailer", "ElletiaMail for Elletia3.0 Mail");
			m_message.setSentDate(Calendar.getInstance().getTime());
			// The sender can only be set after m_session exists, because getDefaultFrom asks that
			// session for the local address.
			m_message.setFrom(getDefaultFrom());
			

			// When the CC flag is off, getRecipients returns null, which leaves the message
			// without a CC header.
			m_message.setRecipients(Message.RecipientType.CC, getRecipients());
			
		} catch (MessagingException me) {
			me.printStackTrace();
			String msg = "[MessagingException] ElletiaMail.init()" + "\n--> ";
			throw new ElletiaMailException(msg + me.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			String msg = "[ElletiaMailException] ElletiaMail.init()" + "\n--> ";
			throw new ElletiaMailException(msg + e.getMessage());
		} 
	}

	private InternetAddress getDefaultFrom() throws ElletiaMailException {
		InternetAddress from = null;
		
		try {
			// The session's local address only supplies an object to reuse; its address and name
			// are overwritten below, and a blank address is created when the session gives none.
			from = InternetAddress.getLocalAddress(m_session);
			if (from == null) {
				from = new InternetAddress();
			}
			// Both values are read with getValue's isKR conversion; setPersonal then encodes the
			// name, which is where UnsupportedEncodingException can arise.
			from.setAddress(getValue("elletia.mail.admin.e-mail"));
			from.setPersonal(getValue("elletia.mail.admin.name"));
	
		} catch (java.io.UnsupportedEncodingException e) {
			String msg = "[UnsupportedEncodingException] ElletiaMail.getDefaultFrom()" + "\n--> ";
			throw new ElletiaMailException(msg + e.getMessage());
		}
		return from;
	}

	private InternetAddress[] getRecipients() throws ElletiaMailException {
		InternetAddress[] cc = null;
		// Only the word true, in any letter case and ignoring surrounding spaces, turns the CC
		// list on; any other value returns null.
		String flag = getValue("elletia.mail.cc.flag").trim();
		
		try {
			if ("true".equalsIgnoreCase(flag)) {
				// The list is split on semicolons, so "a; b" gives the entries "a" and "b", each
				// trimmed before parsing.
				StringTokenizer st = new StringTokenizer(getValue("elletia.mail.cc.list"), ";");
				
				// StringTokenizer skips empty tokens, so "a;;b" still gives exactly two slots and
				// the array has no null gaps.
				cc = new InternetAddress[st.countTokens()];

				int i = 0;
				while ((st != null) && (st.hasMoreTokens())) {
					// A malformed entry throws AddressException, which aborts the whole list.
					cc[i++] = new InternetAddress(st.nextToken().trim());
				}
			}
		} catch (AddressException e) {
			String msg = "[AddressException] ElletiaMail.getDefaultFrom()" + "\n--> ";
			throw new ElletiaMailException(msg + e.getMessage());
		}
		return cc;
	}
	
	/**
	 * Every configuration value in this class is read through this overload, with isKR set to
	 * true.
	 */
	public String getValue(String key)
	{
		return getValue(key,true);
	}
	
	/**
	 * With isKR true the raw property goes through FWUtil.toKSC; with it false it is returned as
	 * stored.
	 */
	public String getValue(String key, boolean isKR)
	{
		String value = null;
		
		try {
			if (isKR)
				value = FWUtil.toKSC(m_properties.getProperty(key));
			else
				value = m_properties.getProperty(key);
		} catch(Exception e)
		{
			// Any exception during lookup or conversion yields an empty string instead of
			// propagating.
			value = "";
		}
		return value;
	}

	public void send() throws ElletiaMailException {
		try {
			// Transport.send saves the message's pending changes and delivers to all TO and CC
			// addresses using the session's settings.
			Transport.send(m_message);
		} catch (MessagingException e) {
			try {
				// Waits 5 milliseconds before rethrowing; if that wait is interrupted the send
				// error is printed, and in both cases it is still thrown.
				Thread.sleep(5l);
			} catch (InterruptedException ex2) {
				System.out.println(e);
			}
			throw new ElletiaMailException(e.getMessage());									
		}
	}

	/**
	 * The type is passed straight to JavaMail; every failure, unchecked ones included, is
	 * rewrapped keeping only its message.
	 */
	public void setContent(Object o, String type) throws ElletiaMailException 
	{
		try {
			m_message.setContent(o, type);
		} catch (MessagingException e) {
			throw new ElletiaMailException(e.getMessage());
		} catch (Throwable e) {
			throw new ElletiaMailException(e.getMessage());
		}
	}

	public void setContent(Multipart mp) throws ElletiaMailException 
	{
		try {
			m_message.setContent(mp);
		} catch (MessagingException e) {
			throw new ElletiaMailException(e.getMessage());
		} catch (Throwable e) {
			throw new ElletiaMailException(e.getMessage());
		}
	}

	/**
	 * Replaces the admin sender set in init; a string that does not parse as an address fails as
	 * AddressException.
	 */
	public void setFrom(String address) throws ElletiaMailException 
	{
		try {
			InternetAddress user = new InternetAddress(address);
			m_message.setFrom(user);
		} catch (AddressException e) {
			throw new ElletiaMailException(e.getMessage());
		} catch (MessagingException e) {
			throw new ElletiaMailException(e.getMessage());
		}
	}

	/**
	 * The name is encoded when the address is built, so an unsupported encoding fails here, before
	 * send.
	 */
	public void setFrom(String address, String personal) throws ElletiaMailException {
		try {
			InternetAddress user = new InternetAddress(address, personal);
			m_message.setFrom(user);
		} catch (UnsupportedEncodingException e) {
			String msg = "[UnsupportedEncodingException] ElletiaMail.setFrom(String "+address+", String "+personal+")" + "\n--> ";
			throw new ElletiaMailException(msg + e.getMessage());
		} catch (MessagingException e) {
			String msg = "[MessagingException] ElletiaMail.setFrom(String "+address+", String "+personal+")" + "\n--> ";
			throw new ElletiaMailException(e.getMessage());
		}
	}

	/**
	 * Replaces any earlier body, including a multipart one from setTextAndHtmlContent.
	 */
	public void setTextContent(String text) throws ElletiaMailException 
	{
		try {

			// The declared euc-kr charset and the base64 transfer encoding apply to the whole
			// message.
			m_message.setContent(text, "text/plain; charset=euc-kr");
			m_message.setHeader("Content-Transfer-Encoding", "base64");

		} catch (MessagingException e) {
			throw new ElletiaMailException(e.getMessage());
		}
	}

	public void setHtmlContent(String html) throws ElletiaMailException {
		try {
			// ByteArrayDataSource turns the HTML into KSC5601 bytes; the charset in the type
			// string tells mail readers how to decode them.
			m_message.setDataHandler(new javax.activation.DataHandler(new ByteArrayDataSource(html, "text/html; charset=euc-kr")));
			m_message.setHeader("Content-Transfer-Encoding", "base64");
		} catch (MessagingException e) {
			throw new ElletiaMailException(e.getMessage());
		} catch (Exception e) {
			throw new ElletiaMailException(e.getMessage());
		}
	}

	public void setTextAndHtmlContent(String text, String html) throws ElletiaMailException {
		try {
			// Each part carries its own type and base64 header, because inside a multipart the
			// top-level header does not apply to the parts.
			MimeBodyPart mbp1 = new MimeBodyPart();
			mbp1.setDataHandler(new javax.activation.DataHandler(new ByteArrayDataSource(html, "text/html; charset=euc-kr")));
			mbp1.setHeader("Content-Transfer-Encoding", "base64");

			MimeBodyPart mbp2 = new MimeBodyPart();
			mbp2.setDataHandler(new javax.activation.DataHandler(new ByteArrayDataSource(text, "text/plain; charset=euc-kr")));
			mbp2.setHeader("Content-Transfer-Encoding", "base64");

			MimeMultipart mp = new MimeMultipart();
			// In multipart/alternative the last part is the preferred one, so plain text comes
			// first and HTML last.
			mp.addBodyPart(mbp2);
			mp.addBodyPart(mbp1);
			// MimeMultipart defaults to the mixed subtype, which would show both versions instead
			// of letting the reader pick one.
			mp.setSubType("alternative");

			m_message.setContent(mp);
		} catch (MessagingException e) {
			throw new ElletiaMailException(e.getMessage());
		} catch (Exception e) {
			throw new ElletiaMailException(e.getMessage());
		}
	}

	/**
	 * Sets exactly one TO address, replacing any earlier TO list; the CC list from init is
	 * untouched.
	 */
	public void setRecipient(String recipient) throws ElletiaMailException {
		try {
			InternetAddress[] recipients = { new InternetAddress(recipient) };
			m_message.setRecipients(Message.RecipientType.TO, recipients);
		} catch (AddressException e) {
			throw new ElletiaMailException(e.getMessage());
		} catch (MessagingException e) {
			throw new ElletiaMailException(e.getMessage());
		} catch (Exception e) {
			throw new ElletiaMailException(e.getMessage());
		}
	}

	public void setRecipient(String address, String personal) throws ElletiaMailException 
	{
		try {
			// The name is encoded here, so a failure to encode it arrives through the generic
			// Exception branch.
			InternetAddress[] users = { new InternetAddress(address, personal) };
			m_message.setRecipients(Message.RecipientType.TO, users);
		} catch (AddressException e) {
			throw new ElletiaMailException(e.getMessage());
		} catch (MessagingException e) {
			throw new ElletiaMailException(e.getMessage());
		} catch (Exception e) {
			throw new ElletiaMailException(e.getMessage());
		}
	}

	public void setRecipients(String[] recipients) throws ElletiaMailException {
		try {
			// A null array throws NullPointerException on length, which the last catch rewraps.
			InternetAddress[] users = new InternetAddress[recipients.length];

			for (int i = 0; i < recipients.length; i++) {
				users[i] = new InternetAddress(recipients[i]);
			}

			m_message.setRecipients(Message.RecipientType.TO, users);
		} catch (AddressException e) {
			throw new ElletiaMailException(e.getMessage());
		} catch (MessagingException e) {
			throw new ElletiaMailException(e.getMessage());
		} catch (Exception e) {
			throw new ElletiaMailException(e.getMessage());
		}
	}

	/**
	 * Every element must be a String. Any other type fails the cast, and the error is reported as
	 * a ElletiaMailException.
	 */
	public void setRecipients(Vector recipients) throws ElletiaMailException {
		try {
			InternetAddress[] users = new InternetAddress[recipients.size()];

			String recipient;
			Enumeration en = recipients.elements();

			for (int i = 0; en.hasMoreElements(); i++) {
				recipient = (String) en.nextElement();
				users[i] = new InternetAddress(recipient);
			}

			m_message.setRecipients(Message.RecipientType.TO, users);
		} catch (AddressException e) {
			throw new ElletiaMailException(e.getMessage());
		} catch (MessagingException e) {
			throw new ElletiaMailException(e.getMessage());
		} catch (Exception e) {
			throw new ElletiaMailException(e.getMessage());
		}
	}

	/**
	 * The cast is needed because only MimeMessage takes a charset for the subject; euc-kr encoding
	 * keeps non-ASCII subjects intact in the header.
	 */
	public void setSubject(String subject) throws ElletiaMailException {
		try {
			((MimeMessage)m_message).setSubject(subject,"euc-kr");
		} catch (MessagingException e) {
			throw new ElletiaMailException(e.getMessage());
		}
	}

	/**
	 * Serves bytes held in memory to JavaMail's DataHandler; it is read-only, and getOutputStream
	 * always throws.
	 */
	class ByteArrayDataSource implements javax.activation.DataSource 
	{
		private byte[] data;
		private String type;

		/**
		 * Copies the stream one byte at a time until end of stream; if reading fails, data stays
		 * null and getInputStream later throws "no data".
		 */
		ByteArrayDataSource(InputStream is, String type) 
		{
			this.type = type;
			try {
				ByteArrayOutputStream os = new ByteArrayOutputStream();

				int ch;
				while ((ch = is.read()) != -1) 
					os.write(ch);

				data = os.toByteArray();
			} catch (IOException ioex) 
			{
			}
		}

		ByteArrayDataSource(byte[] data, String type) 
		{
			// Keeps the caller's array itself, so later changes to that array show up in the mail
			// content.
			this.data = data;
			this.type = type;			
		}

		ByteArrayDataSource(String data, String type) 
		{
			try {
				// Java accepts KSC5601 as a name for EUC-KR, so these bytes match the euc-kr
				// charset the callers declare.
				this.data = data.getBytes("KSC5601");
			} catch (UnsupportedEncodingException uex) 
			{
			}
			this.type = type;
		}

		public InputStream getInputStream() throws IOException 
		{
			// Each call opens a new stream over the same bytes, so JavaMail can read the content
			// more than once.
			if (data == null)
					throw new IOException("no data");
			
			return new ByteArrayInputStream(data);
		}

		public OutputStream getOutputStream() throws IOException 
		{
			throw new IOException("cannot do this");
		}

		public String getContentType() 
		{
			return type;
		}

		public String getName() 
		{
			return "dummy";
		}
	}

}
