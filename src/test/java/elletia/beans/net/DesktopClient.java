package elletia.beans.net;

import java.io.File;
import java.nio.file.Files;

import elletia.ItSupport;
import elletia.fw.net.CHiSocket;
import elletia.fw.net.CStringMap;

/** The desktop page editor's side of FileServer's protocol, written with the program's own CHiSocket. */
public class DesktopClient {
	public static final int PORT = Integer.getInteger("it.file.port", 9300);

	/** Connects to FileServer and sends the gate header for one service (1 login, 2 page editor, 3 updater). */
	public static CHiSocket gate(int service) throws Exception {
		CHiSocket socket = new CHiSocket("localhost", PORT);
		socket.socket().setSoTimeout(20000);
		header(socket, 901001, service);
		socket.sendHeader();
		return socket;
	}

	/** Opens a page-editor connection and sends one command with its map; a USER_ID sent without a key gets one (see key). */
	public static CHiSocket request(int command, int sub, CStringMap map) throws Exception {
		if (map.get("USER_ID") != null && map.get("USER_SECRET_KEY") == null) map.put("USER_SECRET_KEY", key(map.get("USER_ID")));
		CHiSocket socket = gate(2);
		header(socket, command, sub);
		socket.send(map);
		return socket;
	}

	/** Stores a new secret key for a known user as a desktop log-in does (LoginManager) and returns it. */
	public static String key(String userID) throws Exception {
		String key = String.valueOf(System.nanoTime());
		ItSupport.sql("DELETE FROM WCM_USER_EXTENSION WHERE USER_ID=? AND ATTRIBUTE='USER_SECRET_KEY'", userID);
		ItSupport.sql("INSERT INTO WCM_USER_EXTENSION (USER_ID, ATTRIBUTE, VALUE) SELECT USER_ID, 'USER_SECRET_KEY', ? FROM WCM_USER WHERE USER_ID=?", key, userID);
		return key;
	}

	public static void header(CHiSocket socket, int command, int sub) {
		socket.getProperty().m_nCommand = command;
		socket.getProperty().m_nSubCommand = sub;
		socket.getProperty().m_nResultCode = 0;
	}

	/** Receives one buffer or bare header and returns its text ("" for a bare header). */
	public static String buffer(CHiSocket socket) throws Exception {
		File file = File.createTempFile("desktop", ".xml");
		try {
			socket.recieveBuffer(file);
			return new String(Files.readAllBytes(file.toPath()));
		} finally {
			file.delete();
		}
	}

	/** The page body as the editor sends it at registration and check-in; returns the preview URL it gets back. */
	public static String sendBody(CHiSocket socket, File html, File mpd, File... embeds) throws Exception {
		socket.send(html);
		socket.recieveHeader();
		socket.send(mpd);
		socket.recieveHeader();
		socket.send(map("EMBED_COUNT", String.valueOf(embeds.length)));
		for (File embed : embeds) {
			socket.send(map("CONTENT_TYPE", "general"));
			socket.recieveHeader();
			socket.send(embed);
		}
		CStringMap preview = new CStringMap();
		socket.recieve(preview);
		return preview.get("PAGE_PREVIEW_URL");
	}

	static final File DEPLOY_LOG = new File("work/deploy-proxy.log");

	/** How many lines the deploy proxy has logged so far. */
	public static int deployMark() throws Exception {
		return DEPLOY_LOG.exists() ? Files.readAllLines(DEPLOY_LOG.toPath()).size() : 0;
	}

	/** The deploy proxy's first line after the mark that sends the content (waits a few seconds for it), or "". */
	public static String deployLine(int mark, String contentID) throws Exception {
		for (int i = 0; i < 50; i++, Thread.sleep(100)) {
			if (!DEPLOY_LOG.exists()) continue;
			java.util.List<String> lines = Files.readAllLines(DEPLOY_LOG.toPath());
			for (String line : lines.subList(Math.min(mark, lines.size()), lines.size()))
				if (line.endsWith("contents=[" + contentID + "]")) return line;
		}
		return "";
	}

	/** Writes a file for the editor to send. */
	public static File file(File dir, String name, String text) throws Exception {
		File file = new File(dir, name);
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	public static CStringMap map(String... keyValues) {
		CStringMap map = new CStringMap();
		for (int i = 0; i < keyValues.length; i += 2) map.put(keyValues[i], keyValues[i + 1]);
		return map;
	}
}
