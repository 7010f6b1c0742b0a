// Stand-in for the deploy proxy server of the deploy proxy/agent product (not rebuilt here).
// Accepts the requests elletia.beans.deploy.DeployManager.action(int, Parameter) sends (one
// serialized deploy.common.UserActionRequest per connection), appends one line per request to a
// log file and answers with a UserActionReply carrying a new, increasing deploy id. Nothing is
// copied to any server. For an execute request (command 3) with a plug-in address it sends the
// IDE plug-in a result header in the text form of elletia.beans.check.CheckUtil.writeInfo.
package deploy.proxy;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import deploy.common.ContentEntity;
import deploy.common.UserActionReply;
import deploy.common.UserActionRequest;
import deploy.common.param.ParamExecuteContent;
import deploy.common.param.Parameter;

public class DeployProxy implements Runnable {
	static final int CALLBACK_TIMEOUT = 3000;

	private ServerSocket serverSocket;
	private File logFile;
	private long lastDeployID = 0;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9500;
		File log = new File(args.length > 1 ? args[1] : "work/deploy-proxy.log");
		DeployProxy proxy = start(port, log);
		System.out.println("deploy proxy stand-in on 127.0.0.1:" + proxy.getPort() + ", log " + log.getAbsolutePath());
	}

	/**
	 * Binds 127.0.0.1:port (0 = any free port, see getPort()) and serves in a background thread.
	 */
	public static DeployProxy start(int port, File log) throws IOException {
		DeployProxy proxy = new DeployProxy();
		proxy.logFile = log;
		if (log.getAbsoluteFile().getParentFile() != null)
			log.getAbsoluteFile().getParentFile().mkdirs();
		proxy.serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		new Thread(proxy, "deploy-proxy-" + proxy.getPort()).start();
		return proxy;
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void stop() {
		try {
			serverSocket.close();
		} catch (IOException e) {
		}
	}

	public void run() {
		while (!serverSocket.isClosed()) {
			try {
				final Socket socket = serverSocket.accept();
				new Thread(new Runnable() {
					public void run() {
						handle(socket);
					}
				}).start();
			} catch (IOException e) {
				if (!serverSocket.isClosed())
					e.printStackTrace();
			}
		}
	}

	void handle(Socket socket) {
		try {
			// the client makes its ObjectOutputStream first and then waits for our stream header
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			out.flush();
			ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
			UserActionRequest request = (UserActionRequest) in.readObject();
			long deployID = nextDeployID();
			Parameter param = request.getParameter();

			StringBuffer line = new StringBuffer();
			line.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
			line.append("\tid=").append(deployID);
			line.append("\tcmd=").append(request.getCommand());
			line.append("\tparam=").append(param == null ? "null" : param.getClass().getSimpleName());
			if (param != null) {
				line.append("\tuser=").append(param.getUserID());
				line.append("\tgroup=").append(param.getServerGroup());
				line.append("\tservers=").append(param.getServerList());
				line.append("\tcontents=[");
				Vector contents = param.getContentList();
				for (int i = 0; contents != null && i < contents.size(); i++) {
					ContentEntity ent = (ContentEntity) contents.get(i);
					line.append(i > 0 ? ", " : "").append(ent.getContentID());
					if (ent.getVersion() != null)
						line.append(":").append(ent.getVersion());
				}
				line.append("]");
			}
			if (param instanceof ParamExecuteContent)
				line.append("\tcallback=").append(callBack((ParamExecuteContent) param, deployID));
			writeLog(line.toString());

			out.writeObject(new UserActionReply(deployID));
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Reports the (pretended) compile result to the IDE plug-in that checked the content in and
	 * left its USER_IP/USER_PORT in the LOCK row: one "KEY: VALUE" header ended by an empty line.
	 * @return what happened, for the log line
	 */
	String callBack(ParamExecuteContent param, long deployID) {
		String ip = param.getPluginIP();
		String port = param.getPluginPort();
		if (ip == null || ip.trim().length() == 0 || port == null || port.trim().length() == 0)
			return "none";
		String target = ip.trim() + ":" + port.trim();
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(ip.trim(), Integer.parseInt(port.trim())), CALLBACK_TIMEOUT);
			Vector contents = param.getContentList();
			String contentID = contents.size() > 0 ? ((ContentEntity) contents.get(0)).getContentID() : "";
			String header = "CONTENT_ID: " + contentID + "\nDEPLOY_ID: " + deployID + "\nRESULT: 1\n\n";
			OutputStream out = socket.getOutputStream();
			out.write(header.getBytes("utf-8"));
			out.flush();
			return target + " sent";
		} catch (Exception e) {
			return target + " failed (" + e + ")";
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	synchronized long nextDeployID() {
		return ++lastDeployID;
	}

	synchronized void writeLog(String line) throws IOException {
		PrintWriter writer = new PrintWriter(new FileWriter(logFile, true));
		writer.println(line);
		writer.close();
	}
}
