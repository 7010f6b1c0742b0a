package elletia.beans.updator;

/**
 * 업데이터(Updator)와 클라이언트간 통신프로토콜중
 * 부프로토콜의 Command번호를 정의한다.
 */

public interface ISubCommand {

	/**
	 * Sub-commands of PC_BS_UPD_REQFILE. REQFILE_DONE ends the file loop, and REQFILE_ERR answers
	 * a refused or missing file.
	 */
	public  static final int REQFILE_REQUEST = 1;
	public  static final int REQFILE_DONE = 2;
	public  static final int REQFILE_ERR = 3;

	/**
	 * Sub-commands for the PC_BS_UPD_RESULT report.
	 */
	public  static final int UPDRESULT_OK = 10;
	public  static final int UPDRESULT_NG = 11;

}

// end of ISubCommand.java
