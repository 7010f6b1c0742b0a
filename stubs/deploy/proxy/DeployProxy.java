// Stand-in for the deploy proxy server of the deploy proxy/agent product (not rebuilt here).
// Accepts the requests elletia.beans.deploy.DeployManager.action(int, Parameter) sends (one
// serialized deploy.common.UserActionRequest per connection) and answers each with a
// UserActionReply carrying a new deploy id. Nothing is copied to any server; instead it writes, with
// its own JDBC connection to the program's database, the rows the proxy leaves once its agents have
// answered: the request's status, finished (WCM_DEPLOY_INFO, STATUS 5), with its contents and agents
// (WCM_DEPLOY_INFO_CONTENT, _AGENT), and one job log (WCM_LOG: LOG_TYPE DEPLOY, ACTION_NAME from
// the parameter, e.g. DEPLOY_CONTENT, RESULT S, ERROR_TYPE 0) with a row per server
// (WCM_DEPLOY_SERVER_LOG), per content on that server (WCM_DEPLOY_CONTENT_LOG) and per attached file
// of the content's version (WCM_DEPLOY_FILE_LOG, to the folder map's TARGET_PATH). The servers are
// the request's list, or else the active servers of its group (any for ALL or none) that a content's
// folder maps name; a content without a version goes at its current one. List pages (command 6)
// and board lists (9) are not contents of WCM_CONTENT: their jobs have no servers. Ids go on after
// the largest in those tables. It appends one line per request to a log file. For an execute request
// (command 3) with a plug-in address it sends the IDE plug-in a result header in the text form of
// elletia.beans.check.CheckUtil.writeInfo.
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
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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
	private String dbURL, dbUser, dbPassword;

	/** Arguments: port, log file, the database's JDBC URL, user and password. */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9500;
		File log = new File(args.length > 1 ? args[1] : "work/deploy-proxy.log");
		DeployProxy proxy = start(port, log, args.length > 2 ? args[2] : "jdbc:mariadb://localhost/elletia?localSocket=/run/mysqld/mysqld.sock",
				args.length > 3 ? args[3] : "elletia", args.length > 4 ? args[4] : "elletia");
		System.out.println("deploy proxy stand-in on 127.0.0.1:" + proxy.getPort() + ", log " + log.getAbsolutePath() + ", database " + proxy.dbURL);
	}

	/**
	 * Binds 127.0.0.1:port (0 = any free port, see getPort()) and serves in a background thread.
	 */
	public static DeployProxy start(int port, File log, String dbURL, String dbUser, String dbPassword) throws IOException {
		DeployProxy proxy = new DeployProxy();
		proxy.logFile = log;
		proxy.dbURL = dbURL;
		proxy.dbUser = dbUser;
		proxy.dbPassword = dbPassword;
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
			Parameter param = request.getParameter();
			long deployID = record(request.getCommand(), param);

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

	/**
	 * Writes the finished job of a request (see the top) in one transaction and returns its deploy id.
	 */
	synchronized long record(int command, Parameter param) throws SQLException {
		try (Connection db = DriverManager.getConnection(dbURL, dbUser, dbPassword)) {
			db.setAutoCommit(false);
			long deployID = Math.max(max(db, "SELECT MAX(DEPLOY_ID) FROM WCM_DEPLOY_INFO"), max(db, "SELECT MAX(DEPLOY_ID) FROM WCM_LOG")) + 1;
			long logID = max(db, "SELECT MAX(LOG_ID) FROM WCM_LOG") + 1;
			long serverLogID = max(db, "SELECT MAX(SERVER_LOG_ID) FROM WCM_DEPLOY_SERVER_LOG");
			long contentLogID = max(db, "SELECT MAX(CONTENT_LOG_ID) FROM WCM_DEPLOY_CONTENT_LOG");
			Vector contents = param == null ? new Vector() : param.getContentList();
			String user = param == null ? null : param.getUserID();
			Vector listed = param == null ? null : param.getServerList();
			boolean byList = listed != null && listed.size() > 0;
			String group = param == null ? null : param.getServerGroup();
			if (group == null || group.length() == 0 || group.equals("ALL"))
				group = "%";

			// the contents (id, version) and, per server, those sent there (id, version, target path)
			List<String[]> sent = new ArrayList<String[]>();
			Map<String, List<String[]>> servers = new LinkedHashMap<String, List<String[]>>();
			for (int i = 0; i < contents.size(); i++) {
				ContentEntity ent = (ContentEntity) contents.get(i);
				String version = ent.getVersion();
				Map<String, String> paths = new LinkedHashMap<String, String>();
				if (command != 6 && command != 9) {
					if (version == null)
						version = first(query(db, "SELECT VERSION FROM WCM_CONTENT WHERE CONTENT_ID=?", ent.getContentID()));
					for (String[] map : query(db, "SELECT F.SERVER_ID, F.TARGET_PATH FROM WCM_CONTENT C, WCM_FOLDER_MAP F, WCM_SERVER S"
							+ " WHERE F.CATEGORY_ID=C.CATEGORY_ID AND F.ENTRY_TEMPLATE_ID=C.ENTRY_TEMPLATE_ID AND S.SERVER_ID=F.SERVER_ID"
							+ " AND S.STATUS='A' AND C.CONTENT_ID=? AND S.SERVER_GROUP LIKE ? ORDER BY F.SERVER_ID", ent.getContentID(),
							byList ? "%" : group))
						paths.putIfAbsent(map[0], map[1]);
				}
				sent.add(new String[] { ent.getContentID(), version });
				for (Object server : byList ? listed : paths.keySet()) {
					String id = String.valueOf(server);
					servers.computeIfAbsent(id, k -> new ArrayList<String[]>()).add(new String[] { ent.getContentID(), version, paths.get(id) });
				}
			}

			Timestamp now = new Timestamp(System.currentTimeMillis());
			String date = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(now);
			String action = param == null ? null : param.getClass().getSimpleName().substring(5).replaceAll("([a-z])([A-Z])", "$1_$2").toUpperCase();
			update(db, "INSERT INTO WCM_DEPLOY_INFO (DEPLOY_ID, USER_ID, DEPLOY_CMD, STATUS, CONTENT_COUNT, AGENT_COUNT, START_DATE, FINISH_DATE)"
					+ " VALUES (?, ?, ?, '5', ?, ?, ?, ?)", deployID, user, command, sent.size(), servers.size(), now, now);
			for (String[] content : sent)
				update(db, "INSERT INTO WCM_DEPLOY_INFO_CONTENT (DEPLOY_ID, CONTENT_ID, VERSION) VALUES (?, ?, ?)", deployID, content[0], content[1]);
			for (String server : servers.keySet())
				update(db, "INSERT INTO WCM_DEPLOY_INFO_AGENT (DEPLOY_ID, AGENT_ID) VALUES (?, ?)", deployID, server);
			update(db, "INSERT INTO WCM_LOG (LOG_ID, DEPLOY_ID, LOG_TYPE, ACTION_NAME, RESULT, ERROR_TYPE, USER_ID, START_DATE, FINISH_DATE)"
					+ " VALUES (?, ?, 'DEPLOY', ?, 'S', '0', ?, ?, ?)", logID, deployID, action, user, date, date);
			for (Map.Entry<String, List<String[]>> server : servers.entrySet()) {
				update(db, "INSERT INTO WCM_DEPLOY_SERVER_LOG (SERVER_LOG_ID, LOG_ID, SERVER_ID, RESULT, START_DATE, FINISH_DATE) VALUES (?, ?, ?, 'S', ?, ?)",
						++serverLogID, logID, server.getKey(), date, date);
				for (String[] content : server.getValue()) {
					update(db, "INSERT INTO WCM_DEPLOY_CONTENT_LOG (CONTENT_LOG_ID, SERVER_LOG_ID, CONTENT_ID, VERSION, RESULT) VALUES (?, ?, ?, ?, 'S')",
							++contentLogID, serverLogID, content[0], content[1]);
					for (String[] file : query(db, "SELECT FILE_NAME FROM WCM_ATTACH_FILE WHERE DATA_TYPE='CONTENT' AND DATA_ID=? AND VERSION=? ORDER BY FILE_NAME",
							content[0], content[1]))
						update(db, "INSERT INTO WCM_DEPLOY_FILE_LOG (CONTENT_LOG_ID, FILE_NAME, TARGET_PATH, RESULT) VALUES (?, ?, ?, 'S')", contentLogID, file[0], content[2]);
				}
			}
			db.commit();
			return deployID;
		}
	}

	static long max(Connection db, String sql) throws SQLException {
		String max = first(query(db, sql));
		return max == null ? 0 : Long.parseLong(max);
	}

	static String first(List<String[]> rows) {
		return rows.isEmpty() ? null : rows.get(0)[0];
	}

	/** The rows of a query, each as its columns' text. */
	static List<String[]> query(Connection db, String sql, Object... values) throws SQLException {
		List<String[]> rows = new ArrayList<String[]>();
		try (PreparedStatement ps = prepare(db, sql, values); ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				String[] row = new String[rs.getMetaData().getColumnCount()];
				for (int i = 0; i < row.length; i++)
					row[i] = rs.getString(i + 1);
				rows.add(row);
			}
		}
		return rows;
	}

	static void update(Connection db, String sql, Object... values) throws SQLException {
		try (PreparedStatement ps = prepare(db, sql, values)) {
			ps.executeUpdate();
		}
	}

	static PreparedStatement prepare(Connection db, String sql, Object... values) throws SQLException {
		PreparedStatement ps = db.prepareStatement(sql);
		for (int i = 0; i < values.length; i++)
			ps.setObject(i + 1, values[i]);
		return ps;
	}

	synchronized void writeLog(String line) throws IOException {
		PrintWriter writer = new PrintWriter(new FileWriter(logFile, true));
		writer.println(line);
		writer.close();
	}
}
