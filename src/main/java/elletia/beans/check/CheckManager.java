/*
 * Handles one client connection on its own thread. The constructor takes the socket's streams and
 * builds a fresh set of controllers. run then reads a header of "Key: Value" lines ending in a
 * blank line, turns its COMMAND into a code from CheckCommandConstants and hands the header table
 * to one controller. The input and output streams are added to that table, so the chosen
 * controller carries on the exchange over the same socket by reading the bytes that follow the
 * header. However run ends, it closes the streams and the socket.
 */
package elletia.beans.check;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Hashtable;

import elletia.beans.util.Spliter;
import elletia.mboard.controller.template.BoardTemplateController;
import elletia.web.controller.content.ContentController;
import elletia.web.controller.notice.MessageBoxController;
import elletia.web.controller.notice.NoticeController;
import elletia.web.controller.plugin.PluginController;
import elletia.web.controller.storage.StorageController;
import elletia.web.controller.storage.StorageMoveController;
import elletia.web.controller.template.PresentationTemplateController;
import elletia.web.controller.workflow.ProcessController;
import elletia.web.controller.workflow.WorkItemController;
import elletia.web.controller.workflow.WorkflowController;

/**
 * Fort Server Contents Checking Module<br>
 * 콘텐츠/프리젠테이션/워크플로우<br>
 * CheckServer에서 사용하는 Command 라인
 * 
 */
class CheckManager extends Thread implements CheckCommandConstants {

	private Socket m_socket = null;

	private InputStream m_inputStream = null;

	private OutputStream m_outputStream = null;

	/**
	 * Stays 0 when COMMAND is absent or unrecognised; 0 matches no case in run, so such a
	 * connection is just closed.
	 */
	private int m_commandType = 0;

	/**
	 * Filled by readInfo and then given the two stream entries; this same table is passed to the
	 * chosen controller.
	 */
	@SuppressWarnings("unchecked")
	private Hashtable m_headerInformation = null;

	private String m_command = null;

	/**
	 * Chooses among controllers for check-out, check-in and download, and limits which uploads are
	 * handled.
	 */
	private String m_classifier = null;

	/**
	 * Each connection builds its own controllers, and run calls at most one of them.
	 */
	private ContentController m_cManager = null;

	private PresentationTemplateController m_pManager = null;

	private BoardTemplateController m_bManager = null;

	private NoticeController m_mManager = null;

	private MessageBoxController m_mbManager = null;

	private WorkflowController m_wManager = null;

	private ProcessController m_prManager = null;

	private StorageController m_stManager = null;

	private StorageMoveController m_stmManager = null;
	
	private WorkItemController m_wiManager;
	
	private PluginController e_pManager = null;

	/**
	 * Creates a new instance of CheckManager
	 * 
	 * @param socket
	 *            서버 소켓에서 리턴된 소켓 정보
	 */
	public CheckManager(Socket socket) throws Exception {
		// If either stream cannot be obtained, the constructor throws before any controller is
		// built, so no thread is started.
		m_socket = socket;
		m_inputStream = socket.getInputStream();
		m_outputStream = socket.getOutputStream();
		m_cManager = new ContentController();
		m_pManager = new PresentationTemplateController();
		m_bManager = new BoardTemplateController();
		m_mManager = new NoticeController();
		m_wManager = new WorkflowController();
		m_prManager = new ProcessController();
		m_stManager = new StorageController();
		m_stmManager = new StorageMoveController();
		m_mbManager = new MessageBoxController();
		m_wiManager = new WorkItemController();
		e_pManager = new PluginController();
	}

	@SuppressWarnings("unchecked")
	public void run() {
		try {
			// receiveHeaderInformation catches its own errors, so a failed read reaches the switch
			// with the code still 0 and falls to default.
			receiveHeaderInformation();
			switch (m_commandType) {
			case INSERT_CONTENT:
			case UPDATE_CONTENT:
				m_cManager.checkServerManager(m_headerInformation);
				break;
			case CHECK_OUT:
			case CHECK_IN:
			case DOWNLOAD:
				// The plain and _EDIT classifiers go to the same template controller. A null
				// classifier, or any other value, goes to the content controller, since equals
				// called on a literal accepts null.
				if ("PRESENTATION_TEMPLATE".equals(m_classifier)) {
					m_pManager.checkServerManager(m_headerInformation);
				} else if ("PRESENTATION_TEMPLATE_EDIT".equals(m_classifier)) {
					m_pManager.checkServerManager(m_headerInformation);
				} else if ("BOARD_TEMPLATE_EDIT".equals(m_classifier)) {
					m_bManager.checkServerManager(m_headerInformation);
				} else if ("BOARD_TEMPLATE".equals(m_classifier)) {
					m_bManager.checkServerManager(m_headerInformation);
				} else if ("MESSAGE".equals(m_classifier)) {
					m_mbManager.checkServerManager(m_headerInformation);
				} else if ("NOTICE".equals(m_classifier)) {
					m_mManager.checkServerManager(m_headerInformation);
				} else {
					m_cManager.checkServerManager(m_headerInformation);
				}
				break;
			case INSERT_PRESENTATION_TEMPLATE:
			case UPDATE_PRESENTATION_TEMPLATE:
				m_pManager.checkServerManager(m_headerInformation);
				break;
			case INSERT_BOARD_TEMPLATE:
			case UPDATE_BOARD_TEMPLATE:
				m_bManager.checkServerManager(m_headerInformation);
				break;
			case SEND_MESSAGE:
				m_mManager.checkServerManager(m_headerInformation);
				break;
			case WORKFLOW_FILE_DOWNLOAD:
				// Workflow file downloads use fileDownLoad rather than checkServerManager on the
				// workflow controller.
				m_wManager.fileDownLoad(m_headerInformation);
				break;
			case UPLOAD:
				// Here the classifier is dereferenced directly, so an UPLOAD header without
				// CLASSIFIER throws NullPointerException, which the catch below prints. Other
				// classifiers do nothing, and the connection is closed.
				if (m_classifier.equals("BATCH_CONTENT") || m_classifier.equals("BATCH_CATEGORY_CONTENT") || m_classifier.equals("MULTI_FILE_UPLOAD") || m_classifier.equals("BATCH_SITE_CONTENT")) {
					m_cManager.checkServerManager(m_headerInformation);
				}
				break;
			case INSERT_WORKFLOW:
			case SELECT_WORKFLOW:
			case READ_WORKFLOW:
			case DELETE_WORKFLOW:
				m_wManager.checkServerManager(m_headerInformation);
				break;
			case INSERT_PROCESS:
			case SELECT_PROCESS:
			case DELETE_PROCESS:
			case READ_PROCESS:
				m_prManager.checkServerManager(m_headerInformation);
				break;
			case INSERT_STORAGE:
			case DELETE_STORAGE:
			case UPDATE_STORAGE:
			case READ_STORAGE:
				m_stManager.checkServerManager(m_headerInformation);
				break;
			// Move and replace go to the move controller, not to the storage controller that takes
			// the other storage codes.
			case MOVE_STORAGE:
			case REPLACE_STORAGE:
				m_stmManager.checkServerManager(m_headerInformation);
				break;
			case INSERT_WORK_ITEM:
			case DELETE_WORK_ITEM:
			case SELECT_WORK_ITEM:
			case UPDATE_WORK_ITEM:
				m_wiManager.checkServerManager(m_headerInformation);
				break;
			case ECLIPSE_PLUGIN:
				e_pManager.checkServerManager(m_headerInformation);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// a failed command still closes the connection, so the client is not left waiting
			try {
				sockEnd();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * CheckManager thread 종료시 호출되는 method
	 */
	public void sockEnd() throws Exception {
		// Closes input, output and then the socket, setting each to null so a repeated call skips
		// it. An exception from one close skips the later ones and goes to run's handler.
		if (m_inputStream != null) {
			m_inputStream.close();
		}
		m_inputStream = null;
		if (m_outputStream != null) {
			m_outputStream.close();
		}
		m_outputStream = null;
		if (m_socket != null) {
			m_socket.close();
		}
		m_socket = null;
	}

	/**
	 * run()에서 호출되는 method<br>
	 * header에 정의된 command 파트를 파싱하고, 해당하는 command number를 설정하는 method<br>
	 */
	@SuppressWarnings("unchecked")
	void receiveHeaderInformation() {
		try {
			m_headerInformation = readInfo();
			// Matching is exact and case-sensitive; for example, "insert_content" leaves the code
			// at 0.
			m_command = (String) m_headerInformation.get("COMMAND");
			if (m_command != null) {
				if (m_command.equals("INSERT_CONTENT")) {
					m_commandType = INSERT_CONTENT;
				} else if (m_command.equals("UPDATE_CONTENT")) {
					m_commandType = UPDATE_CONTENT;
				} else if (m_command.equals("CHECK_OUT")) {
					m_commandType = CHECK_OUT;
				} else if (m_command.equals("CHECK_IN")) {
					m_commandType = CHECK_IN;
				} else if (m_command.equals("DOWNLOAD")) {
					m_commandType = DOWNLOAD;
				} else if (m_command.equals("INSERT_PRESENTATION_TEMPLATE")) {
					m_commandType = INSERT_PRESENTATION_TEMPLATE;
				} else if (m_command.equals("UPDATE_PRESENTATION_TEMPLATE")) {
					m_commandType = UPDATE_PRESENTATION_TEMPLATE;
				} else if (m_command.equals("INSERT_BOARD_TEMPLATE")) {
					m_commandType = INSERT_BOARD_TEMPLATE;
				} else if (m_command.equals("UPDATE_BOARD_TEMPLATE")) {
					m_commandType = UPDATE_BOARD_TEMPLATE;
				} else if (m_command.equals("SEND_MESSAGE")) {
					m_commandType = SEND_MESSAGE;
				} else if (m_command.equals("WORKFLOW_FILE_DOWNLOAD")) {
					m_commandType = WORKFLOW_FILE_DOWNLOAD;
				} else if (m_command.equals("UPLOAD")) {
					m_commandType = UPLOAD;
				} else if (m_command.equals("INSERT_WORKFLOW")) {
					m_commandType = INSERT_WORKFLOW;
				} else if (m_command.equals("SELECT_WORKFLOW")) {
					m_commandType = SELECT_WORKFLOW;
				} else if (m_command.equals("READ_WORKFLOW")) {
					m_commandType = READ_WORKFLOW;
				} else if (m_command.equals("INSERT_PROCESS")) {
					m_commandType = INSERT_PROCESS;
				} else if (m_command.equals("SELECT_PROCESS")) {
					m_commandType = SELECT_PROCESS;
				} else if (m_command.equals("DELETE_WORKFLOW")) {
					m_commandType = DELETE_WORKFLOW;
				} else if (m_command.equals("DELETE_PROCESS")) {
					m_commandType = DELETE_PROCESS;
				} else if (m_command.equals("READ_PROCESS")) {
					m_commandType = READ_PROCESS;
				} else if (m_command.equals("INSERT_STORAGE")) {
					m_commandType = INSERT_STORAGE;
				} else if (m_command.equals("MOVE_STORAGE")) {
					m_commandType = MOVE_STORAGE;
				} else if (m_command.equals("DELETE_STORAGE")) {
					m_commandType = DELETE_STORAGE;
				} else if (m_command.equals("UPDATE_STORAGE")) {
					m_commandType = UPDATE_STORAGE;
				} else if (m_command.equals("REPLACE_STORAGE")) {
					m_commandType = REPLACE_STORAGE;
				} else if (m_command.equals("READ_STORAGE")) {
					m_commandType = READ_STORAGE;
				} else if(m_command.equals("INSERT_WORK_ITEM")){
					m_commandType = INSERT_WORK_ITEM;
				} else if(m_command.equals("DELETE_WORK_ITEM")){
					m_commandType = DELETE_WORK_ITEM;
				} else if(m_command.equals("SELECT_WORK_ITEM")){
					m_commandType = SELECT_WORK_ITEM;
				} else if(m_command.equals("UPDATE_WORK_ITEM")){
					m_commandType = UPDATE_WORK_ITEM;
				} else if(m_command.equals("ECLIPSE_PLUGIN")){
					m_commandType = ECLIPSE_PLUGIN;
				}
			}
			m_classifier = (String) m_headerInformation.get("CLASSIFIER");
			// These are put after parsing, so a header line with one of these keys is overwritten.
			// Controllers read the body from these streams.
			m_headerInformation.put("INPUT_STREAM", m_inputStream);
			m_headerInformation.put("OUTPUT_STREAM", m_outputStream);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 입력 스트림에서 Header Information("Key: Value" 라인들)을 읽어<br>
	 * hashtable로 Return<br>
	 */
	public Hashtable readInfo() throws Exception {
		// Reads one byte at a time from the socket stream without buffering, so nothing past the
		// blank line is consumed and the body stays in the stream for the controller.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.reset();
		boolean isLineEnd = false;
		int b = -1;
		Hashtable data = new Hashtable();
		// 빈 줄(연속된 개행)을 만나면 헤더 읽기를 끝낸다
		while ((b = m_inputStream.read()) != -1 && (!isLineEnd || b != '\n')) {
			if (b == '\n') {
				String line = null;
				isLineEnd = true;
				// Bytes are gathered per line and decoded together, so multi-byte UTF-8 characters
				// are not split.
				line = baos.toString("UTF-8");
				String result[] = Spliter.split(line, ":", 2);
				// Lines that do not split into exactly two parts are dropped. Keys and values are
				// trimmed, and a repeated key keeps its last value.
				if (result.length == 2) {
					data.put(result[0].trim(), result[1].trim());
				}
				baos.reset();
			} else {
				// Any other byte clears the flag, so only two newlines in a row end the header.
				isLineEnd = false;
				baos.write(b);
			}
		}
		// If the stream ends before a blank line, whatever was parsed so far is returned.
		return data;
	}

}
