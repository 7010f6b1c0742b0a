package elletia.beans.updator;

/**
 * 주프로토콜의 ResultCode 번호를 정의한다.
 */

public interface IResultCode {

	// For ICommand.PC_BS_UPD_REQUEST.
	public  static final int RESULT_NEED        = 1;
	/**
	 * Sent when the client's ID equals the server file's ID. RESULT_NEED is sent otherwise.
	 */
	public  static final int RESULT_NONE        = 2;

}

// end of IResultCode.java
