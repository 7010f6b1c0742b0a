package elletia.beans.check;

import java.net.ServerSocket;
import java.net.Socket;

import elletia.beans.repository.Request;

/**
 * Fort Server Contents Checking Module<br>
 * Fort Management Suite 시스템의 콘텐츠/프리젠테이션/워크플로우 등의 관리를 위한 인터페이스 및 인터페이스에 사용되는 Utility
 * class<br>
 * 
 */
public class CheckServer extends Thread {
	public static final synchronized CheckServer getInstance() {
		if (m_Server == null) {
			m_Server = new CheckServer();
		}

		return m_Server;
	}

	/**
	 * Creates a new instance of CheckServer
	 */
	private CheckServer() {
		start();
	}

	private static CheckServer m_Server = null;

	public void run() {
		try {
			int port = 9200;
			String portStr = (String) Request.request(Request.SYSTEM,
					"CHECK_SERVER_PORT", null);
			try {
				if (portStr != null) {
					port = Integer.parseInt(portStr);
				}
			} catch (NumberFormatException e1) {
			}
			ServerSocket serversocket = new ServerSocket(port);
			System.out.println("***************************************************");
			System.out.println("*  Check Server Started (Port = " + port
					+ ") ........ OK *");
			System.out.println("***************************************************");
			while (true) {
				Socket socket = serversocket.accept();
				new CheckManager(socket).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 소켓 서버에서 호출되는 함수<br>
	 * 현재 열려진 소켓은 Check Manager를 통하여 처리<br>
	 * CheckManager는 Thread<br>
	 * 
	 * @param socket
	 *            서버 소켓에서 넘겨주는 소켓 인자값<br>
	 */
	public void recievedRequest(Socket socket) throws Exception {
		new CheckManager(socket).start();
	}
}
