package elletia.mboard.util.mail;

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

/**
 * This class is tonghap e-mail Sending class<br>
 * The mail settings are loaded from mail.properties under MAIL_ROOT.
 *
 * @see		javax.mail.Message
 * @see		elletia.mboard.util.mail.MboardMailException
 */
public class MboardMail  {

    private Message					m_message;
    private InternetAddress			m_cc;
    private Session					m_session;
    private InternetAddress[]		m_toAddress;
    /**
     * Read once when the class loads. A missing MAIL_ROOT leaves null here, and the
     * mail.properties path then starts with "null".
     */
    public static String			absoluteFileDir 	= TXTReader.getInstance().getProperties(Request.PROPERTY_ROOT + "/repository.properties").getProperty("MAIL_ROOT");
    private Properties				m_properties;
    /**
     * Static fields initialise in textual order, so this copies the MAIL_ROOT value already loaded
     * above. Declared above absoluteFileDir, it would be null.
     */
    public static String			m_resources			= absoluteFileDir;

    /**
     * 상기 경로를 사용하여 mail.properties 파일을 로딩하여 기본 설정 및 본문프레임 설정하도록 한다.
     *
     * @exception	MboardMailException
     * @see			elletia.mboard.util.mail.MboardMailException
     */
    public MboardMail() throws MboardMailException {
        init();
    }

    /**
     * Loads mail.properties and prepares the session and the message
     * with the default sender and CC recipients.
     *
     * @return		none
     * @exception	elletia.mboard.util.mail.MboardMailException
     * @see			elletia.mboard.util.mail.MboardMailException
     */
    private void init() throws MboardMailException {
        try{
            PropertyChangeManager	repositoryProperty	= new PropertyChangeManager(absoluteFileDir + "/mail.properties");
            m_properties	= repositoryProperty.getProperties();
            // getDefaultInstance returns the JVM-wide default session. After the first call the
            // properties passed here are ignored, so later edits to mail.properties do not reach
            // the session.
            m_session		= Session.getDefaultInstance(m_properties, null);
            m_session.setDebug(false);
            m_message		= new MimeMessage(m_session);
            m_message.setHeader("X-Mailer","Tonghap Board mailer");
            // The sent date is fixed when the object is built, not when send() runs.
            m_message.setSentDate(Calendar.getInstance().getTime());
            // getDefaultFrom reads m_session, so the session must be created before this line.
            m_message.setFrom(getDefaultFrom());
            // A null array from getRecipients removes the CC header instead of failing.
            m_message.setRecipients(Message.RecipientType.CC, getRecipients());
        }catch(MessagingException me){
            me.printStackTrace();
            String msg = "[MessagingException] tonghapMail.init()\n--> "; 
            throw new MboardMailException(msg+me.getMessage());
        }catch(Exception e){
            e.printStackTrace();
            String msg = "[MboardMailException] tonghapMail.init()\n--> ";
            throw new MboardMailException(msg + e.getMessage());
        }
    }

    /**
     * In the getDefaultFrom Message of the object and the email address for
     * And setting for user personal name is used.<br>
     * Method setFrom of the Message, the sender object to set this value.
     *
     * @return		InternetAddress From
     * @exception	elletia.mboard.util.mail.MboardMailException
     * @see			elletia.mboard.util.mail.MboardMailException
     */
    private InternetAddress getDefaultFrom() throws MboardMailException{
        InternetAddress	from	= null;
        try{
            try{
                from = InternetAddress.getLocalAddress(m_session);
                if (from == null) {
                    from = new InternetAddress();
                }
                from.setAddress(getValue("elletia.mail.admin.e-mail"));
                from.setPersonal(getValue("elletia.mail.admin.name"));
            } catch(UnsupportedEncodingException e) {
                String msg = "[UnsupportedEncodingException] tonghapMail.getDefaultFrom()\n--> "; 
                throw new MboardMailException(msg+e.getMessage());
            }
        }catch(Throwable e){}
        return from;
    }

    /**
     * CC can use the function to use some further properties the property mail.
     * While the recipients here if you do not need it is not possible to specify the CC.
     *
     * @return		InternetAddress[] CC recipients, or null
     * @exception	elletia.mboard.util.mail.MboardMailException
     * @see			elletia.mboard.util.mail.MboardMailException
     */
    private InternetAddress[] getRecipients() throws MboardMailException{
        InternetAddress[]	cc	= null;
        // trim runs outside the try blocks, so a null from getValue escapes as a
        // NullPointerException, which init wraps in MboardMailException.
        String				flag= getValue("elletia.mail.cc.flag").trim();

        try{
            try{
                // Only "true", in any letter case, turns CC on. Any other value returns null and
                // no CC is set.
                if("true".equalsIgnoreCase(flag)){
                    StringTokenizer	st	= new StringTokenizer(getValue("elletia.mail.cc.list"),";");
                    int i	= 0;
                    // StringTokenizer skips empty tokens, so "a@x;;b@y;" sizes the array to 2. An
                    // empty list yields a zero-length array.
                    cc = new InternetAddress[st.countTokens()];
                    for(;st.hasMoreTokens();i++) {
                        cc[i] = new InternetAddress(st.nextToken().trim());
                    }
                }
            } catch(AddressException e) {
                String msg = "[AddressException] tonghapMail.getDefaultFrom()\n--> "; 
                throw new MboardMailException(msg+e.getMessage());
            }
        }catch(Throwable e){}
        return cc;
    }

    /**
     * Simply load a property file from a value returned.
     *
     * @param		String key
     * @return		Korean String(Converted)
     * @see			none
     */
    public String getValue(String key){
        return getValue(key, true);
    }

    /**
     * Properties the property files and the value returned as.<br>
     * KSC5601 String to convert values of Korean String.
     *
     * @param		String key
     * @param		boolean isKR
     * @return		String
     * @see			none
     */
    public String getValue(String key, boolean isKR) {
        String value = null;
        try{
            if(isKR){
                value = FWUtil.toKSC(m_properties.getProperty(key));
            }else{
                value = m_properties.getProperty(key);
            }
        }catch(Exception e){
            // Any failure becomes the empty string. A missing key with isKR false returns null
            // instead.
            value = "";
        }
        return value;
    }

    /**
     * Message and send the object to the recipient.
     *
     * @return		none
     * @exception	elletia.mboard.util.mail.MboardMailException
     * @see			elletia.mboard.util.mail.MboardMailException
     */
    public void send() throws MboardMailException {

        try{
            Transport.send(m_message);
        }catch(MessagingException e) {
            try{
                // Pauses 5 ms before rethrowing. The cause is printed only if the pause is
                // interrupted, and the rethrown exception carries only the cause's message.
                Thread.sleep(5);
            }catch(InterruptedException ei){
                System.out.println(e);
            }
            String msg = "[MessagingException] tonghapMail.send()\n--> "; 
            throw new MboardMailException(e.getMessage());
        }
    }

    /**
     * Message content is a mail object to set.
     *
     * @param		Object content
     * @param		String type
     * @return		none
     * @exception	elletia.mboard.util.mail.MboardMailException
     * @see			elletia.mboard.util.mail.MboardMailException
     */
    public void setContent(Object o, String type) throws MboardMailException {
        try{
            // Every Throwable, errors included, is wrapped, so callers see only
            // MboardMailException.
            m_message.setContent(o, type);
        }catch(MessagingException e){
            throw new MboardMailException(e.getMessage());
        }catch(Throwable e){
            throw new MboardMailException(e.getMessage());
        }
    }

    /**
     * The contents of the Message objects are set Multipart mail.
     *
     * @param		Multipart
     * @return		none
     * @exception	elletia.mboard.util.mail.MboardMailException
     * @see			elletia.mboard.util.mail.MboardMailException
     */
    public void setContent(Multipart mp) throws MboardMailException {
        try{
            m_message.setContent(mp);
        }catch(MessagingException e){
            throw new MboardMailException(e.getMessage());
        }catch(Throwable e){
            throw new MboardMailException(e.getMessage());
        }
    }

    /**
     * Message the sender set the contents of the object.
     *
     * @param		String email address
     * @return		none
     * @exception	elletia.mboard.util.mail.MboardMailException
     * @see			javax.mail.internet.AddressException, MessagingException
     */
    public void setFrom(String address) throws MboardMailException {
        try{
            m_message.setFrom(new InternetAddress(address));
        }catch(AddressException e){
            throw new MboardMailException(e.getMessage());
        }catch(MessagingException e){
            throw new MboardMailException(e.getMessage());
        }
    }

    /**
     * Message the sender set with email address and personal name.
     *
     * @param		String email address
     * @param		String personal name
     * @return		none
     * @exception	elletia.mboard.util.mail.MboardMailException
     * @see			none
     */
    public void setFrom(String address, String personal) throws MboardMailException {
        try{
            m_message.setFrom(new InternetAddress(address, personal));
        }catch(UnsupportedEncodingException e){
            String msg = "[UnsupportedEncodingException] tonghapMail.setFrom(String "+address+", String "+personal+")\n--> "; 
            throw new MboardMailException(msg+e.getMessage());
        }catch(MessagingException e){
            String msg = "[MessagingException] tonghapMail.setFrom(String "+address+", String "+personal+")\n--> "; 
            throw new MboardMailException(e.getMessage());
        }
    }

    /**
     * Message Text content
     *
     * @param		String
     * @return		none
     * @exception	elletia.mboard.util.mail.MboardMailException
     * @see			none
     */
    public void setTextContent(String text) throws MboardMailException {
        try{
            m_message.setContent(text,"text/plain; charset=euc-kr");
            // Set after setContent for the same reason: replacing the content clears this header.
            m_message.setHeader("Content-Transfer-Encoding", "base64");
        }catch(MessagingException e){
            throw new MboardMailException(e.getMessage());
        }
    }

    /**
     * Message Html contents
     *
     * @param		String
     * @return		none
     * @exception	elletia.mboard.util.mail.MboardMailException
     * @see			none
     */
    public void setHtmlContent(String html) throws MboardMailException {
        try{
            // ByteArrayDataSource(String) encodes with KSC5601, matching the euc-kr charset named
            // in the type.
            m_message.setDataHandler(new DataHandler(
                                            new ByteArrayDataSource(html, 
                                                "text/html; charset=euc-kr"))
                                            );
            // Must come after setDataHandler, because JavaMail clears the Content-Type and
            // Content-Transfer-Encoding headers when content is replaced. Set earlier, it would be
            // lost.
            m_message.setHeader("Content-Transfer-Encoding", "base64");
        }catch(MessagingException e){
            throw new MboardMailException(e.getMessage());
        }catch(Exception e){
            throw new MboardMailException(e.getMessage());
        }
    }

    /**
     * Message of text, html mail contents, such as contents for settings
     *
     * @param		Text content
     * @param		Html content
     * @return		none
     * @exception	elletia.mboard.util.mail.MboardMailException
     * @see			none
     */
    public void setTextAndHtmlContent(String text, String html) throws MboardMailException {
        try{
            MimeBodyPart mbp1 = new MimeBodyPart();
            mbp1.setDataHandler(new DataHandler(new ByteArrayDataSource(html, "text/html; charset=euc-kr")));
            mbp1.setHeader("Content-Transfer-Encoding", "base64");
        
            MimeBodyPart mbp2 = new MimeBodyPart();
            mbp2.setDataHandler(new DataHandler(new ByteArrayDataSource(text, "text/plain; charset=euc-kr")));
            mbp2.setHeader("Content-Transfer-Encoding", "base64");
        
            MimeMultipart mp = new MimeMultipart();
            // In multipart/alternative the last part is the one a reader prefers when it can show
            // it. Here plain text comes first and HTML last.
            mp.addBodyPart(mbp2);
            mp.addBodyPart(mbp1);
            // MimeMultipart defaults to "mixed", under which clients show every part.
            // "alternative" makes them pick one.
            mp.setSubType("alternative");
            m_message.setContent(mp);
        }catch(MessagingException e){
            throw new MboardMailException(e.getMessage());
        }catch(Exception e){
            throw new MboardMailException(e.getMessage());
        }
    }

    /**
     * Message, the receiver sends the mail object to set.
     *
     * @param		String receiver's email address
     * @return		none
     * @exception	elletia.mboard.util.mail.MboardMailException
     * @see			javax.mail.Message.RecipientType, javax.mail.internet.AddressException, MessagingException
     */
    public void setRecipient(String recipient) throws MboardMailException {
        try{
            InternetAddress[] recipients = new InternetAddress[1];
            recipients[0] = new InternetAddress(recipient);
            // Each call replaces the whole TO list. The CC list set in init is kept.
            m_message.setRecipients (Message.RecipientType.TO, recipients);
        }catch(AddressException e){
            throw new MboardMailException(e.getMessage());
        }catch(MessagingException e){
            throw new MboardMailException(e.getMessage());
        }catch(Exception e){
            throw new MboardMailException(e.getMessage());
        }
    }

    /**
     * Message, the receiver sends the mail object to set.
     *
     * @param		String receiver's email address, Name
     * @return		none
     * @exception	elletia.mboard.util.mail.MboardMailException
     * @see			javax.mail.Message.RecipientType, javax.mail.internet.AddressException, MessagingException
     */
    public void setRecipient(String address, String personal) throws MboardMailException {
        try{
            InternetAddress[] users = new InternetAddress[1];
            users[0] = new InternetAddress(address, personal);
            m_message.setRecipients (Message.RecipientType.TO, users);
        }catch(AddressException e){
            throw new MboardMailException(e.getMessage());
        }catch(MessagingException e){
            throw new MboardMailException(e.getMessage());
        }catch(Exception e){
            throw new MboardMailException(e.getMessage());
        }
    }

    /**
     * Message has set several recipients.
     *
     * @param		String[] receiver's email addresses
     * @return		none
     * @exception	elletia.mboard.util.mail.MboardMailException
     * @see			javax.mail.Message.RecipientType, javax.mail.internet.AddressException, MessagingException
     */
    public void setRecipients(String[] recipients) throws MboardMailException {
        try{
            // A null array fails with a NullPointerException, wrapped below. Any address that
            // fails to parse aborts the call before the TO list changes.
            InternetAddress[] users = new InternetAddress[recipients.length];
    
            for(int i = 0; i< recipients.length; i++)
                users[i] = new InternetAddress(recipients[i]);
 
            m_message.setRecipients (Message.RecipientType.TO, users);
        }catch(AddressException e){
            throw new MboardMailException(e.getMessage());
        }catch(MessagingException e){
            throw new MboardMailException(e.getMessage());
        }catch(Exception e){
            throw new MboardMailException(e.getMessage());
        }
    }

    /**
     * Message has set several recipients.
     *
     * @param		Vector receiver's email addresses
     * @return		none
     * @exception	elletia.mboard.util.mail.MboardMailException
     * @see			javax.mail.Message.RecipientType, javax.mail.internet.AddressException, MessagingException
     */
    public void setRecipients(Vector recipients) throws MboardMailException {
        try{
            InternetAddress[] users = new InternetAddress[recipients.size()];
            Enumeration en = recipients.elements();
    
            for(int i = 0; en.hasMoreElements(); i++){
                // Elements must be Strings. Anything else throws a ClassCastException, which is
                // wrapped below.
                String recipient = (String)en.nextElement();
                users[i] = new InternetAddress(recipient);
            }
            m_message.setRecipients (Message.RecipientType.TO, users);
        }catch(AddressException e){
            throw new MboardMailException(e.getMessage());
        }catch(MessagingException e){
            throw new MboardMailException(e.getMessage());
        }catch(Exception e){
            throw new MboardMailException(e.getMessage());
        }
    }

    /**
     * You can set the Message of KSC5601 Character-encoding mail subject.
     *
     * @param		String subject
     * @return		none
     * @exception	elletia.mboard.util.mail.MboardMailException
     * @see			none
     */
    public void setSubject(String subject) throws MboardMailException {
        try{
            ((MimeMessage)m_message).setSubject(subject, "euc-kr");
        }catch(MessagingException e){
            throw new MboardMailException(e.getMessage());
        }
    }

    /**
     * Read-only DataSource backed by a byte array.
     */
    class ByteArrayDataSource implements DataSource {
        private byte[] data;
        private java.lang.String type;
    
        ByteArrayDataSource(InputStream is, String type){
            this.type = type;

            try{
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                int ch;
                // Reads one byte at a time until -1. An IOException drops every byte read so far.
                while ((ch = is.read()) != -1){
                    os.write(ch);
                }
                data = os.toByteArray();
            }catch (IOException ioex) {}
        }

        ByteArrayDataSource(byte[] data, String type) {
            this.data = data;
            this.type = type;
        }

        ByteArrayDataSource(String data, String type) {
            try {
                // If KSC5601 is unsupported, data stays null.
                this.data = data.getBytes("KSC5601");
            }catch (UnsupportedEncodingException uex) {}
            this.type = type;
        }

        public InputStream getInputStream() throws IOException{
            if (data == null){
                throw new IOException("no data");
            }
            return new ByteArrayInputStream(data);
        }
    
        /**
         * Writing is always refused; the source is read-only.
         */
        public OutputStream getOutputStream() throws IOException{
            throw new IOException("cannot do this");
        }

        public String getContentType(){
            return type;
        }

        public String getName(){
            // Fixed name, since the data never comes from a file.
            return "dummy";
        }
    }
}
