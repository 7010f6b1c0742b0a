/*
 * Integer codes for the commands that CheckManager reads as COMMAND text from a header, turns into
 * a number and switches on to pick a controller. Codes are grouped by the controller that handles
 * them, but they are not in numeric order. No code is 0, so CheckManager's unset command value
 * matches none of them. Each value must stay distinct, because a duplicate among those used as
 * switch cases would not compile.
 */
package elletia.beans.check;

/**
 * &nbsp;Fort Server Contents Checking Module<br>
 * &nbsp;콘텐츠/프리젠테이션/워크플로우<br>
 * &nbsp;CheckServer에서 사용하는 Command 라인<br>
 */
public interface CheckCommandConstants {
	/**
	 * Content
	 */
	public static final int INSERT_CONTENT = 1;

	public static final int UPDATE_CONTENT = 2;

	/**
	 * Check-In/Out
	 */
	public static final int CHECK_OUT = 3;

	public static final int CHECK_IN = 4;

	/**
	 * Download shares its routing with check-out and check-in: CheckManager picks the controller
	 * from the header's classifier.
	 */
	public static final int DOWNLOAD = 5;

	/**
	 * 프리젠테이션 템플릿 / 메시지
	 */
	public static final int INSERT_PRESENTATION_TEMPLATE = 6;

	public static final int UPDATE_PRESENTATION_TEMPLATE = 7;

	/**
	 * Board template codes 26 and 27 sit here beside the presentation templates, but they are
	 * routed to the board template controller.
	 */
	public static final int INSERT_BOARD_TEMPLATE = 26;

	public static final int UPDATE_BOARD_TEMPLATE = 27;

	public static final int SEND_MESSAGE = 8;

	public static final int WORKFLOW_FILE_DOWNLOAD = 9;

	public static final int UPLOAD = 10;

	/**
	 * 워크플로우 컨트롤러
	 */
	public static final int INSERT_WORKFLOW = 11;

	public static final int SELECT_WORKFLOW = 12;

	public static final int DELETE_WORKFLOW = 16;

	public static final int READ_WORKFLOW = 13;

	/**
	 * 프로세스 컨트롤러
	 */
	public static final int INSERT_PROCESS = 14;

	public static final int SELECT_PROCESS = 15;

	public static final int DELETE_PROCESS = 17;

	public static final int READ_PROCESS = 18;

	/**
	 * 스토리지 컨트롤러
	 */
	public static final int INSERT_STORAGE = 20;

	public static final int MOVE_STORAGE = 21;

	public static final int DELETE_STORAGE = 22;

	public static final int UPDATE_STORAGE = 23;

	public static final int REPLACE_STORAGE = 24;

	public static final int READ_STORAGE = 25;

	/**
	 * 워크아이템 컨트롤러
	 */
	public static final int INSERT_WORK_ITEM = 30;

	public static final int DELETE_WORK_ITEM = 31;

	public static final int SELECT_WORK_ITEM = 32;

	public static final int UPDATE_WORK_ITEM = 33;
	
	/**
	 * Eclipse Plugin
	 */
	public static final int ECLIPSE_PLUGIN = 40;

	/**
	 * rollback(롤백)
	 */
	public static final int ROLLBACK = 50;

	/**
	 * move(이동)
	 */
	public static final int MOVE = 51;

	/**
	 * copy(복사)
	 */
	public static final int COPY = 52;

	/*
	 * 메뉴 생성/수정
	 */
	public static final int INSERT_MENU = 61;

	public static final int UPDATE_MENU = 62;
	
	/*
	 * 마이그레이션
	 */
	public static final int INSERT_MIGRATION_CONTENT = 63;

	/*
	 * 프로젝트 생성
	 */
	public static final int CREATE_PROJECT = 100;
}
