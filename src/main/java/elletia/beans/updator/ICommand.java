package elletia.beans.updator;

import elletia.beans.check.IGateCommand;

/**
 * 업데이터(Updator)와 클라이언트간 통신프로토콜중
 * 주프로토콜의 Command번호를 정의한다.
 */

public interface ICommand extends IGateCommand {

	/**
	 * Main commands in the order a client sends them: update request, version file request, file
	 * requests, then the result report.
	 */
	public static final int PC_BS_UPD_REQUEST    = 101001;
	public static final int PC_BS_UPD_REQVERFILE = 101002;
	public static final int PC_BS_UPD_REQFILE    = 101003;
	public static final int PC_BS_UPD_RESULT     = 101005;

}

// end of ICommand.java
