package elletia.mboard.util.mail;

/**
 * 메일 발송 중 발생한 오류를 알리는 예외.
 *
 * @see		elletia.mboard.util.mail.MboardMail
 */
public class MboardMailException  extends Exception {
    public MboardMailException() {
        super();
    }

    /**
     * Callers pass only the cause's message text, never the cause itself.
     */
    public MboardMailException(String s){
       super(s);
    }
}
