/*
 * Checked exception carrying the mail helper's failure messages to callers.
 */
package elletia.web.util.mail;

public class ElletiaMailException extends Exception {
	public ElletiaMailException() {
		super();
	}

	public ElletiaMailException(String s) {
		super(s);
	}
}
