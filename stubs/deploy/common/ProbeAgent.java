// Stand-in for deploy.common.ProbeAgent of the deploy proxy/agent product (its client jar is not
// available). Used by elletia.web.controller.deploy.DeployController to check that a deploy agent
// or the deploy proxy accepts socket connections.
package deploy.common;

import java.net.InetSocketAddress;
import java.net.Socket;

public class ProbeAgent {
	static final int CONNECT_TIMEOUT = 3000;

	/**
	 * @return true when a socket connection to ip:port can be opened
	 */
	public static boolean probe(String ip, int port) {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				socket.close();
			} catch (Exception e) {
			}
		}
	}
}
