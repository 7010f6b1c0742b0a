/*
 * Serves one client request per worker thread over a socket channel. start stores the channel,
 * selection key and session, then launches run. run reads one Header and passes its code through
 * onProxyRequestReceived to a single handler. Handlers take parameters from header ints or a
 * delimited body, query repository tables over JDBC or call lock and user controllers, and reply
 * with a framed message, sometimes followed by a length preamble and raw file bytes. On the normal
 * path a handler ends with onSessionClosed; on error it calls the session's closeSession.
 * Temporary zip files are queued in deletedFileList and removed by onKeyCanceled, which also drops
 * the channel from the session map and closes its socket.
 */
package com.alvirio.elletia.server.plugin;

import com.alvirio.elletia.server.plugin.action.CheckinEclipse;
import com.alvirio.elletia.server.plugin.action.CheckinEclipseAndCompile;
import com.alvirio.elletia.server.plugin.action.RegisterEclipse;
import com.alvirio.elletia.server.plugin.action.UpdateEclipse;
import com.alvirio.elletia.server.plugin.msg.EclipsePluginInitRequest;
import com.alvirio.elletia.server.plugin.msg.Header;
import com.alvirio.elletia.server.plugin.msg.Message;
import com.alvirio.elletia.server.plugin.node.CategoryToXML;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import elletia.beans.repository.RepositoryFormat;
import elletia.beans.repository.Request;
import elletia.beans.repository.RequestReference;
import elletia.web.controller.access.AccessController;
import elletia.web.controller.user.UserController;
import elletia.web.util.Base64Util;

public class PluginHandler extends PluginBase implements PluginSessionListener, RequestReference, Runnable {
	final String LOG_MODULE = "PluginHandler";
	/**
	 * Single-byte separators for the text wire format: delim_1 splits fields and key:value pairs,
	 * delim_2 ends a record, and delim_3 separates a key from its value in the locked-content
	 * lists.
	 */
	String delim_1 = new String(new byte[] { (byte) 0x1C });
	String delim_2 = new String(new byte[] { (byte) 0x1B });
	String delim_3 = new String(new byte[] { (byte) 0x1D });
	String delim_4 = new String(new byte[] { (byte) 0x1E });
	/**
	 * Channel every handler reads request bodies from and writes replies to; only the two-argument
	 * constructor sets it.
	 */
	SocketChannel m_socket = null;
	/**
	 * Temporary zip files waiting for deletion; onKeyCanceled synchronizes on this list while
	 * draining it.
	 */
	ArrayList deletedFileList = new ArrayList();
	/**
	 * Files whose delete failed; each later onKeyCanceled retries them until they are gone.
	 */
	ArrayList failedDeletedFileList = new ArrayList();
	/**
	 * Header of the request being served; handlers pull integer parameters and the body size from
	 * it, and receiveFiles reuses it to read one more header.
	 */
	Header m_hdr = null;
	/**
	 * Created in run and passed to the handler as msg, so on that path m_msg and msg are the same
	 * object.
	 */
	Message m_msg = null;
	/**
	 * Channel, key and session captured by start for the worker thread; onProxyRequestReceived
	 * hands sc and key back to the session, and onKeyCanceled closes sc.
	 */
	SocketChannel sc = null;
	SelectionKey key = null;
	PluginSession s = null;

	/**
	 * Without a channel m_socket stays null, so the handlers that write to it need the
	 * two-argument form.
	 */
	public PluginHandler(PluginMain pluginMain) {
		super(pluginMain);
		init();
	}

	public PluginHandler(PluginMain pluginMain, SocketChannel sc) {
		super(pluginMain);
		m_socket = sc;
		init();
	}

	public SocketChannel getChannel() {
		return m_socket;
	}

	/**
	 * Cleanup for a failed request: runs the cancel path, then closes the base again; any error is
	 * only printed.
	 */
	@Override
	public void onProxyRequestCorrupted(PluginSession s) {
		try {
			Logger.getInstance().log(LOG_MODULE, Logger.T_INFO, "onProxyRequestCorrupted");
			onKeyCanceled(s);

			super.close();
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}

	/**
	 * Returns silently when the channel is null or not connected. The fields must be stored before
	 * the thread starts, because run reads them rather than taking parameters.
	 */
	public void start(SocketChannel sc, SelectionKey key, PluginSession s) throws Exception {

		if (sc == null || sc.socket().isConnected() != true) {
			return;
		}
		this.sc = sc;
		this.key = key;
		this.s = s;
		Thread server = new Thread(this);
		server.start();
	}

	/**
	 * Serves a single request: one header, one handler call, then the session is re-initialised
	 * with sc and key or the connection is cancelled.
	 */
	public void run() {

		try {
			m_hdr = new Header(sc);
			// A result of 0 ends the thread with no reply and no cleanup.
			int result = m_hdr.readMessage(sc);
			if (result == 0) {
				return;
			}

			Logger.getInstance().log(LOG_MODULE, Logger.T_INFO,
					" PluginHandler run -" + sc.socket().getInetAddress());
			// Every listed code gets the same message type; onProxyRequestReceived then picks the
			// handler by the same code.
			switch (m_hdr.getCode()) {
			case Message.ECLIPSE_SITE_LIST:
			case Message.ECLIPSE_CONTENT_LIST:
			case Message.ECLIPSE_CATEGORY_LIST_REGISTED_SITE:
			case Message.ECLIPSE_CONTENT_FILE:
			case Message.ECLIPSE_CATEGORY_LIST_REGISTED_CATEGORY:
			case Message.ECLIPSE_CONTENT_FILE_LASTEST:
			case Message.ECLIPSE_CONTENT_INFO_LASTEST:
			case Message.ECLIPSE_CHECK_OUT:
			case Message.ECLIPSE_RELEASE_LOCK:
			case Message.ECLIPSE_LOGIN:
			case Message.ECLIPSE_LOCKED_CONTENT_LIST:
			case Message.ECLIPSE_ADD_CONTENT:
			case Message.ECLIPSE_CHECK_IN:
			case Message.ECLIPSE_UPDATE:
			case Message.ECLIPSE_CHECK_IN_COMPILE:
			case Message.ECLIPSE_LOCKED_CONTENT:
			case Message.ECLIPSE_LOCKED_CONTENT_LIST_REGISTED_CATEGORY:
			case Message.ECLIPSE_ROOT_CONTENT_LIST:
				m_msg = new EclipsePluginInitRequest();
				onProxyRequestReceived(m_hdr, m_msg, s);
				break;

			case 14: // close request
				onKeyCanceled(s);
				break;
			// Any other code is logged and the connection is cancelled, which also deletes the
			// queued temp files.
			default: // invalid request
				Logger.getInstance().log(LOG_MODULE, Logger.T_WARN, "Unknown request");
				onKeyCanceled(s);
				return;
			}
		} catch (Exception e) {
			// Exceptions from reading the header, or rethrown by a handler such as checkInContent,
			// end here and go through the corrupted-request cleanup.
			e.printStackTrace(Logger.getInstance().getWriter());
			e.printStackTrace();
			onProxyRequestCorrupted(s);
			return;
		}

	}

	/**
	 * Handlers read their own parameters from m_hdr or the socket. After a handler returns
	 * normally, the session is re-initialised with the stored channel and key, and a false result
	 * cancels the connection.
	 */
	public void onProxyRequestReceived(Header hdr, Message msg, PluginSession s) throws Exception {
		switch (hdr.getCode()) {
		case Message.ECLIPSE_SITE_LIST:
			sendSiteList(msg, s);
			break;
		case Message.ECLIPSE_CONTENT_LIST:
			sendContentList(msg, s);
			break;
		case Message.ECLIPSE_CATEGORY_LIST_REGISTED_SITE:
			sendCategoryList(msg, s);
			break;
		case Message.ECLIPSE_CATEGORY_LIST_REGISTED_CATEGORY:
			sendCategoryListResistedCategory(msg, s);
			break;
		case Message.ECLIPSE_CONTENT_FILE_LASTEST:
			sendContentFile(msg, s);
			break;
		case Message.ECLIPSE_CONTENT_INFO_LASTEST:
			sendContentInfo(msg, s);
			break;
		case Message.ECLIPSE_CHECK_OUT:
			checkOutContent(msg, s);
			break;
		case Message.ECLIPSE_RELEASE_LOCK:
			releaseLock(msg, s);
			break;
		case Message.ECLIPSE_LOGIN:
			checkLogin(msg, s);
			break;
		case Message.ECLIPSE_LOCKED_CONTENT_LIST:
			sendLockedContentList(msg, s);
			break;
		case Message.ECLIPSE_ADD_CONTENT:
			registeContent(msg, s);
			break;
		case Message.ECLIPSE_CHECK_IN:
			checkInContent(msg, s);
			break;
		case Message.ECLIPSE_UPDATE:
			updateContent(msg, s);
			break;
		case Message.ECLIPSE_CHECK_IN_COMPILE:
			checkInCompileContent(msg, s);
			break;
		case Message.ECLIPSE_LOCKED_CONTENT:
			sendLockedContent(msg, s);
			break;
		case Message.ECLIPSE_LOCKED_CONTENT_LIST_REGISTED_CATEGORY:
			sendLockedContentRegistedCategory(msg, s);
			break;
		case Message.ECLIPSE_ROOT_CONTENT_LIST:
			sendRootContentList(msg, s);
			break;
		default:
			break;
		}

		if (!s.initSession(sc, key)) {
			onKeyCanceled(s);
			return;
		}
	}

	/**
	 * Tells the client the exchange is over by sending a bare header with code 14, the same code
	 * run treats as a close request. The write goes to m_socket, the channel stays open, and a
	 * failed write is only logged.
	 */
	@Override
	public void onSessionClosed(PluginSession s) {
		Logger.getInstance().log(LOG_MODULE, Logger.T_INFO, "onSessionClosed");

		try {
			Header header = new Header((short) 14);
			header.writeMessage(m_socket);
		} catch (Exception e) {
			e.printStackTrace(Logger.getInstance().getWriter());
		}
	}

	/**
	 * Final cleanup for a connection: deletes queued temp zips, retries earlier failures, closes
	 * the base, removes sc from the session map and closes its socket.
	 */
	@Override
	public void onKeyCanceled(PluginSession s) {
		synchronized (deletedFileList) {

			if (deletedFileList != null && deletedFileList.size() > 0) {
				// A failed delete moves the file to failedDeletedFileList. The queue is cleared
				// either way, so no file is tried twice in this loop.
				for (int i = 0; i < deletedFileList.size(); i++) {
					File file = (File) deletedFileList.get(i);
					boolean result = file.delete();
					if (result == false) {
						Logger.getInstance().log(LOG_MODULE, Logger.T_ERROR,
								file.getPath() + " 파일 삭제 실패 삭제 목록에 다시 삽입합니다.");
						failedDeletedFileList.add(file);
					}
					file = null;
				}
				deletedFileList.clear();
			}

			if (failedDeletedFileList != null) {
				// Walks backwards so remove(i) never shifts an entry not yet visited. Files that
				// just failed above are retried once more right away. An entry is dropped once
				// delete succeeds or the file no longer exists.
				for (int i = failedDeletedFileList.size() - 1; i >= 0; i--) {
					File file = (File) failedDeletedFileList.get(i);
					if (file.delete() || !file.exists()) {
						failedDeletedFileList.remove(i);
					}
					file = null;
				}
			}
		}

		super.close();
		Logger.getInstance().log(LOG_MODULE, Logger.T_INFO,
				"Plugin Session Closed " + sc.socket().getInetAddress());
		try {
			System.out.println("s.map:::::::::::::::before:::::::::::::" + s.map);
			// The map entry and the socket are touched only while the socket reports connected;
			// exceptions here are printed and swallowed.
			if (sc.socket() != null && sc.socket().isConnected() == true) {
				System.out.println("sourceIP:::::::::" + sc.socket().getInetAddress());
				s.map.remove(sc);
				sc.socket().close();
				Logger.getInstance().log(LOG_MODULE, Logger.T_INFO,
						"onKeyCanceled:Connection Closed - " + sc.socket().getInetAddress());
			}
			System.out.println("s.map:::::::::::::::after::::::::::::::" + s.map);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Unlike the other action handlers it has no catch, so an exception from the action propagates
	 * to run, which treats it as a corrupted request.
	 */
	public void checkInContent(Message msg, PluginSession s) throws Exception {
		Logger.getInstance().log(LOG_MODULE, Logger.T_INFO, "checkInContent");
		CheckinEclipse reclipse = new CheckinEclipse();
		reclipse.execute(msg, s, this);

		onSessionClosed(s);

	}

	/**
	 * The action receives this handler as its third argument. On failure only the session's
	 * closeSession runs, not onSessionClosed.
	 */
	public void checkInCompileContent(Message msg, PluginSession s) {
		try {
			Logger.getInstance().log(LOG_MODULE, Logger.T_INFO, "checkInCompileContent");
			CheckinEclipseAndCompile reclipse = new CheckinEclipseAndCompile();
			reclipse.execute(msg, s, this);

			onSessionClosed(s);

		} catch (Exception e) {
			e.printStackTrace(Logger.getInstance().getWriter());
			s.closeSession(m_socket);
		}
	}

	public void updateContent(Message msg, PluginSession s) {
		try {
			Logger.getInstance().log(LOG_MODULE, Logger.T_INFO, "updateContent");
			UpdateEclipse reclipse = new UpdateEclipse();
			reclipse.execute(msg, s, this);

			onSessionClosed(s);

		} catch (Exception e) {
			e.printStackTrace(Logger.getInstance().getWriter());
			s.closeSession(m_socket);
		}
	}

	public void registeContent(Message msg, PluginSession s) {
		try {
			Logger.getInstance().log(LOG_MODULE, Logger.T_INFO, "registeContent");
			RegisterEclipse reclipse = new RegisterEclipse();
			reclipse.execute(msg, s, this);

			onSessionClosed(s);

		} catch (Exception e) {
			e.printStackTrace(Logger.getInstance().getWriter());
			s.closeSession(m_socket);
		}
	}

	/**
	 * Replies with every active site as SITE_ID delim_1 NAME delim_2 records. For sites 1 Main and
	 * 2 Sub the body is 1, d1, Main, d2, 2, d1, Sub, d2. The body uses the platform default
	 * charset, unlike the content lists, which use EUC-KR.
	 */
	void sendSiteList(Message msg, PluginSession s) {
		Logger.getInstance().log(LOG_MODULE, Logger.T_INFO, "sendSiteList");
		try {
			StringBuffer sbuf = new StringBuffer("SELECT * FROM WCM_SITE WHERE STATUS = 'A' ");
			String query = sbuf.toString();
			Connection conn = getConnection();
			PreparedStatement ps = null;
			ResultSet rs = null;

			ps = conn.prepareStatement(query, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			rs = ps.executeQuery();

			String siteList = "";

			if (rs != null) {
				while (rs.next()) {
					siteList = siteList + rs.getString("SITE_ID") + delim_1 + rs.getString("NAME") + delim_2;
				}
			}
			ByteBuffer msgbuf = msg.messageToBuffer(Message.ECLIPSE_SITE_LIST, siteList.getBytes());
			// A channel write may send only part of the buffer, so writing repeats until position
			// reaches limit.
			long result = m_socket.write(msgbuf);
			while (msgbuf.position() != msgbuf.limit()) {
				result = m_socket.write(msgbuf);
			}
			msgbuf.clear();

			// Close failures are ignored, so a reply that was already sent still ends with the
			// close header.
			try {
				if (rs != null) {

					rs.close();
					rs = null;
				}
			} catch (Exception ee) {
			}

			try {
				if (ps != null) {
					ps.close();
					ps = null;
				}
			} catch (Exception ee) {
			}

			onSessionClosed(s);

		} catch (Exception e) {
			e.printStackTrace(Logger.getInstance().getWriter());
			s.closeSession(m_socket);
		}
	}

	void sendContentList(Message msg, PluginSession s) {
		Logger.getInstance().log(LOG_MODULE, Logger.T_INFO, "sendContentList");
		File zipFile = null;
		try {
			ArrayList fileList = new ArrayList();
			// The category ID travels as an int in the header rather than in a body.
			String categoryID = m_hdr.readInt() + "";
			StringBuffer sbuf = new StringBuffer(
					"SELECT * FROM WCM_CONTENT WHERE STATUS = 'A' AND CATEGORY_ID=" + categoryID);

			String query = sbuf.toString();
			Connection conn = getConnection();
			PreparedStatement ps = null;
			ResultSet rs = null;
			ps = conn.prepareStatement(query, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			rs = ps.executeQuery();
			String contentList = "";
			if (rs != null) {
				while (rs.next()) {
					contentList = contentList + rs.getString("CONTENT_ID") + delim_1 + rs.getString("FILE_NAME")
							+ delim_1 + rs.getString("CATEGORY_ID") + delim_1 + rs.getString("NAME") + delim_1
							+ rs.getString("VERSION") + delim_2;
					// Rows without a file name still appear in the list sent to the client but add
					// nothing to the zip.
					if (rs.getString("FILE_NAME") == null) {
						continue;
					}
					String contentPath = getContentPath(rs.getString("CONTENT_ID"), rs.getString("VERSION"), categoryID,
							rs.getString("CREATE_DATE"));
					File file = new File(contentPath, rs.getString("FILE_NAME"));
					fileList.add(file);
				}

			}
			// The list is encoded as EUC-KR, so the client must decode it with the same charset.
			ByteBuffer msgbuf = msg.messageToBuffer(Message.ECLIPSE_CONTENT_LIST, contentList.getBytes("EUC-KR"));
			while (msgbuf.position() != msgbuf.limit()) {
				m_socket.write(msgbuf);
			}
			msgbuf.clear();

			try {
				if (rs != null) {

					rs.close();
					rs = null;
				}
			} catch (Exception ee) {
			}

			try {
				if (ps != null) {
					ps.close();
					ps = null;
				}
			} catch (Exception ee) {
			}

			// When no row has a file name, only the list is sent, followed by the close header.
			if ((fileList != null) && (fileList.size() > 0)) {
				zipFile = getZipedFileGroupbyCategory(fileList);

				msgbuf = null;
				// The file-transfer header has no body and is built with m_msg, which is the same
				// instance as msg when called from run.
				msgbuf = m_msg.messageToBuffer(Message.ECLIPSE_CONTENT_FILE, null);
				while (msgbuf.position() != msgbuf.limit()) {
					m_socket.write(msgbuf);
				}
				msgbuf.clear();

				// length of the decimal size string, then the size string, then the zip bytes
				int zipfileLen = String.valueOf(zipFile.length()).getBytes().length;
				msgbuf = null;
				// For a 12345-byte zip the size string is 12345. The int 5 goes first, then those
				// 5 ASCII bytes, then the zip itself.
				msgbuf = ByteBuffer.allocate(Integer.SIZE / 8);
				msgbuf.putInt(zipfileLen);
				msgbuf.flip();
				while (msgbuf.position() != msgbuf.limit()) {
					m_socket.write(msgbuf);
				}

				byte[] ldata = new byte[zipfileLen];
				if (zipFile != null) {
					ldata = String.valueOf(zipFile.length()).getBytes();
				}

				msgbuf = null;
				msgbuf = ByteBuffer.allocate(zipfileLen);
				msgbuf.put(ldata);
				msgbuf.flip();
				while (msgbuf.position() != msgbuf.limit()) {
					m_socket.write(msgbuf);
				}
				msgbuf.clear();

				// An empty zip sends size 0 and no bytes. When writeFile reports fewer bytes than
				// the file holds, the mismatch is logged and the method returns before
				// onSessionClosed.
				if (zipFile.length() != 0) {
					int fileLength = writeFile(zipFile);

					if (zipFile.length() != fileLength) {
						Logger.getInstance().log(LOG_MODULE, Logger.T_ERROR,
								"sendContentList => 잘못된 압축  file length = " + zipFile.length() + " send filelength ="
										+ fileLength);
						return;
					}
				}
			}

			onSessionClosed(s);

		} catch (Exception e) {
			e.printStackTrace(Logger.getInstance().getWriter());
			System.out.println("ip:::::::::::::::" + m_socket.socket().getInetAddress());
			s.closeSession(m_socket);
		}

		// The zip is queued for deletion even after an exception, so onKeyCanceled removes it
		// later.
		if (zipFile != null) {
			deletedFileList.add(zipFile);
		}
	}

	/**
	 * Same reply layout as sendContentList. Here the header int is a site ID, and the rows are
	 * active content in the site's active categories mapped to target path slash. Each file path
	 * uses the row's own category.
	 */
	void sendRootContentList(Message msg, PluginSession s) {
		Logger.getInstance().log(LOG_MODULE, Logger.T_INFO, "sendContentList");
		File zipFile = null;
		try {
			ArrayList fileList = new ArrayList();
			String id = m_hdr.readInt() + "";
			StringBuffer sbuf = new StringBuffer(
					"SELECT CO.* FROM  WCM_CONTENT CO WHERE CO.CATEGORY_ID  IN (SELECT DISTINCT(C.CATEGORY_ID) FROM WCM_FOLDER_MAP F, WCM_CATEGORY C "
							+ "WHERE F.CATEGORY_ID = C.CATEGORY_ID AND C.SITE_ID = " + id
							+ " AND F.TARGET_PATH='/' AND C.STATUS='A') " + "AND CO.STATUS = 'A'");

			String query = sbuf.toString();
			Connection conn = getConnection();
			PreparedStatement ps = null;
			ResultSet rs = null;
			ps = conn.prepareStatement(query, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			rs = ps.executeQuery();
			String contentList = "";
			if (rs != null) {
				while (rs.next()) {
					contentList = contentList + rs.getString("CONTENT_ID") + delim_1 + rs.getString("FILE_NAME")
							+ delim_1 + rs.getString("CATEGORY_ID") + delim_1 + rs.getString("NAME") + delim_1
							+ rs.getString("VERSION") + delim_2;
					if (rs.getString("FILE_NAME") == null) {
						continue;
					}
					String contentPath = getContentPath(rs.getString("CONTENT_ID"), rs.getString("VERSION"),
							rs.getString("CATEGORY_ID"), rs.getString("CREATE_DATE"));
					File file = new File(contentPath, rs.getString("FILE_NAME"));
					fileList.add(file);
				}

			}
			ByteBuffer msgbuf = msg.messageToBuffer(Message.ECLIPSE_CONTENT_LIST, contentList.getBytes("EUC-KR"));
			while (msgbuf.position() != msgbuf.limit()) {
				m_socket.write(msgbuf);
			}
			msgbuf.clear();

			try {
				if (rs != null) {

					rs.close();
					rs = null;
				}
			} catch (Exception ee) {
			}

			try {
				if (ps != null) {
					ps.close();
					ps = null;
				}
			} catch (Exception ee) {
			}

			if ((fileList != null) && (fileList.size() > 0)) {
				zipFile = getZipedFileGroupbyCategory(fileList);

				msgbuf = null;
				msgbuf = m_msg.messageToBuffer(Message.ECLIPSE_CONTENT_FILE, null);
				while (msgbuf.position() != msgbuf.limit()) {
					m_socket.write(msgbuf);
				}
				msgbuf.clear();

				int zipfileLen = String.valueOf(zipFile.length()).getBytes().length;

				msgbuf = null;
				msgbuf = ByteBuffer.allocate(Integer.SIZE / 8);
				msgbuf.putInt(zipfileLen);
				msgbuf.flip();
				while (msgbuf.position() != msgbuf.limit()) {
					m_socket.write(msgbuf);
				}

				byte[] ldata = new byte[zipfileLen];
				if (zipFile != null) {
					ldata = String.valueOf(zipFile.length()).getBytes();
				}

				msgbuf = null;
				msgbuf = ByteBuffer.allocate(zipfileLen);
				msgbuf.put(ldata);
				msgbuf.flip();
				while (msgbuf.position() != msgbuf.limit()) {
					m_socket.write(msgbuf);
				}
				msgbuf.clear();

				if (zipFile.length() != 0) {
					int fileLength = writeFile(zipFile);

					if (zipFile.length() != fileLength) {
						Logger.getInstance().log(LOG_MODULE, Logger.T_ERROR,
								"sendContentList => 잘못된 압축  file length = " + zipFile.length() + " send filelength ="
										+ fileLength);
						return;
					}
				}
			}

			onSessionClosed(s);

		} catch (Exception e) {
			e.printStackTrace(Logger.getInstance().getWriter());
			s.closeSession(m_socket);
		}

		if (zipFile != null) {
			deletedFileList.add(zipFile);
		}
	}

	/**
	 * Sends the active categories in the subtree rooted at the header's category ID. The XML is
	 * built by CategoryToXML with the CATEGORY tag and encoded as EUC-KR.
	 */
	void sendCategoryListResistedCategory(Message msg, PluginSession s) {
		Logger.getInstance().log(LOG_MODULE, Logger.T_INFO, "sendCategoryListResistedCategory");
		try {
			String categoryID = m_hdr.readInt() + "";

			// START WITH and CONNECT BY PRIOR walk from the given category down through PARENT_ID
			// links. In this Oracle form the STATUS filter in WHERE applies to rows after the
			// walk, so an inactive category is left out while its active descendants are still
			// returned.
			StringBuffer sbuf = new StringBuffer(
					"SELECT  * FROM WCM_CATEGORY CAT WHERE CAT.STATUS = 'A' START WITH  CAT.CATEGORY_ID = ");
			sbuf.append(categoryID);
			sbuf.append(" CONNECT BY CAT.PARENT_ID = PRIOR CAT.CATEGORY_ID ");
			String query = sbuf.toString();
			Connection conn = getConnection();
			PreparedStatement ps = null;
			ResultSet rs = null;

			ps = conn.prepareStatement(query, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			rs = ps.executeQuery();

			if (rs != null) {
				String str = new CategoryToXML(rs, "CATEGORY").toXML();
				byte[] categoryXML = str.getBytes("EUC-KR");
				ByteBuffer msgbuf = msg.messageToBuffer(Message.ECLIPSE_CATEGORY_LIST_REGISTED_CATEGORY, categoryXML);

				while (msgbuf.position() != msgbuf.limit()) {
					m_socket.write(msgbuf);
				}
				msgbuf.clear();
			}

			try {
				if (rs != null) {

					rs.close();
					rs = null;
				}
			} catch (Exception ee) {
			}

			try {
				if (ps != null) {
					ps.close();
					ps = null;
				}
			} catch (Exception ee) {
			}
			onSessionClosed(s);

		} catch (Exception e) {
			e.printStackTrace(Logger.getInstance().getWriter());
			s.closeSession(m_socket);
		}
	}

	/**
	 * The header int is a site ID. Only active categories of folder type P go into the XML, which
	 * is built with the SITE tag.
	 */
	void sendCategoryList(Message msg, PluginSession s) {
		Logger.getInstance().log(LOG_MODULE, Logger.T_INFO, "sendCategoryList");
		try {
			String siteID = m_hdr.readInt() + "";

			StringBuffer sbuf = new StringBuffer(
					"SELECT * FROM WCM_CATEGORY WHERE STATUS = 'A' AND FOLDER_TYPE = 'P' AND SITE_ID = " + siteID);
			String query = sbuf.toString();

			Connection conn = getConnection();
			PreparedStatement ps = null;
			ResultSet rs = null;

			ps = conn.prepareStatement(query, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			rs = ps.executeQuery();

			if (rs != null) {
				String str = new CategoryToXML(rs, "SITE").toXML();
				byte[] categoryXML = str.getBytes("EUC-KR");
				ByteBuffer msgbuf = msg.messageToBuffer(Message.ECLIPSE_CATEGORY_LIST_REGISTED_SITE, categoryXML);
				long result = m_socket.write(msgbuf);
				while (msgbuf.position() != msgbuf.limit()) {
					result = m_socket.write(msgbuf);
				}
				msgbuf.clear();
			}

			try {
				if (rs != null) {

					rs.close();
					rs = null;
				}
			} catch (Exception ee) {
			}

			try {
				if (ps != null) {
					ps.close();
					ps = null;
				}
			} catch (Exception ee) {
			}
			onSessionClosed(s);

		} catch (Exception e) {
			e.printStackTrace(Logger.getInstance().getWriter());
			s.closeSession(m_socket);
		}
	}

	void sendContentInfo(Message msg, PluginSession s) {
		Logger.getInstance().log(LOG_MODULE, Logger.T_INFO, "sendContentInfo");
		try {
			// The body is exactly m_hdr.getSize() bytes holding categoryID, fileName and id
			// separated by delim_1. categoryID is read only to advance the tokenizer.
			String str = msg.readMessage(m_socket, m_hdr.getSize());

			if (str != null && !str.equals("")) {
				StringTokenizer st = new StringTokenizer(str, delim_1);

				String categoryID = null;
				String fileName = null;
				String id = null;

				// With only one or two tokens, the extra nextToken throws NoSuchElementException
				// and the request ends in closeSession. An empty body skips the lookup and just
				// sends the close header.
				if (st.hasMoreElements()) {
					categoryID = st.nextToken();
					fileName = st.nextToken();
					id = st.nextToken();
				}

				// Reached only when the body held delimiters alone; the method then leaves without
				// a reply or a close header.
				if (fileName == null || id == null) {
					return;
				}

				StringBuffer sbuf = new StringBuffer(
						"SELECT * FROM WCM_CONTENT WHERE STATUS = 'A' AND CONTENT_ID = ?");

				String query = sbuf.toString();
				Connection conn = getConnection();
				PreparedStatement ps = null;
				ResultSet rs = null;
				ps = conn.prepareStatement(query, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
				ps.setString(1, id);
				rs = ps.executeQuery();
				if (rs != null) {
					String data = "";
					if (rs.next()) {
						// The reply is FILE_NAME delim_1 VERSION from the matching row, or the
						// literal FILE_NOT_FOUND when the ID has no active row.
						data = rs.getString("FILE_NAME") + delim_1 + rs.getString("VERSION");
					} else {
						data = "FILE_NOT_FOUND";
					}

					ByteBuffer byteBuf = msg.messageToBuffer(Message.ECLIPSE_CONTENT_INFO_LASTEST, data.getBytes());
					while (byteBuf.position() != byteBuf.limit()) {
						m_socket.write(byteBuf);
					}
				}

				try {
					if (rs != null) {
						rs.close();
						rs = null;
					}
				} catch (Exception ee) {
				}

				try {
					if (ps != null) {
						ps.close();
						ps = null;
					}
				} catch (Exception ee) {
				}
			}
			onSessionClosed(s);

		} catch (Exception e) {
			e.printStackTrace(Logger.getInstance().getWriter());
			s.closeSession(m_socket);
		}
	}

	/**
	 * Streams one content file chosen by the content ID in the header. No framed message precedes
	 * it: only the 4-byte length of the decimal size string, the size string, then the bytes.
	 */
	void sendContentFile(Message msg, PluginSession s) {
		Logger.getInstance().log(LOG_MODULE, Logger.T_INFO, "sendContentFile");
		try {
			int id = m_hdr.readInt();
			StringBuffer sbuf = new StringBuffer("SELECT * FROM WCM_CONTENT WHERE CONTENT_ID = " + id);

			String query = sbuf.toString();
			Connection conn = getConnection();
			PreparedStatement ps = null;
			ResultSet rs = null;

			ps = conn.prepareStatement(query, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			rs = ps.executeQuery();
			String contentID = null;
			String version = null;
			String categoryID = null;
			String fileName = null;
			String createDate = null;
			if ((rs != null) && (rs.next())) {
				contentID = rs.getString("CONTENT_ID");
				version = rs.getString("VERSION");
				categoryID = rs.getString("CATEGORY_ID");
				fileName = rs.getString("FILE_NAME");
				createDate = rs.getString("CREATE_DATE");
			}

			// A missing row leaves all four values null, so an unknown ID takes this branch and
			// closes the session without the close header.
			if (contentID == null || version == null || categoryID == null || fileName == null) {
				System.out.println("컨텐츠 정보가 잘못되었습니다." + categoryID);
				Logger.getInstance().log(LOG_MODULE, Logger.T_ERROR,
						"sendContentFile => 잘못된 컨텐츠 정보 " + categoryID);
				if (rs != null) {
					rs.close();
				}
				ps.close();
				s.closeSession(m_socket);
				return;
			}

			String contentPath = getContentPath(contentID, version, categoryID, createDate);
			File file = new File(contentPath, fileName);
			if (file.exists() == false) {
				// fall back to the path layout without a create date
				contentPath = getContentPath(contentID, "1.0", categoryID, null);
				// String.replace swaps every occurrence of 1.0 in the built path for the stored
				// version.
				contentPath = contentPath.replace("1.0", version);
				file = new File(contentPath, fileName);
			}

			// If the file is missing, length() is 0, so the client gets the int 1, the string 0
			// and no file bytes.
			int zipfileLen = String.valueOf(file.length()).getBytes().length;
			ByteBuffer buffer = ByteBuffer.allocate(Integer.SIZE / 8);
			buffer.putInt(zipfileLen);
			buffer.flip();
			m_socket.write(buffer);

			byte[] ldata = new byte[zipfileLen];
			if (file != null) {
				ldata = String.valueOf(file.length()).getBytes();
			}

			buffer = null;
			buffer = ByteBuffer.allocate(zipfileLen);
			buffer.put(ldata);
			buffer.flip();
			m_socket.write(buffer);
			buffer.clear();

			// Only a readable regular file is streamed; otherwise the size sent above is all the
			// client receives.
			if (file.exists() && file.isFile() && file.canRead()) {
				writeFile(file);
			}

			try {
				if (rs != null) {

					rs.close();
					rs = null;
				}
			} catch (Exception ee) {
			}

			try {
				if (ps != null) {
					ps.close();
					ps = null;
				}
			} catch (Exception ee) {
			}
			onSessionClosed(s);

		} catch (Exception e) {
			e.printStackTrace(Logger.getInstance().getWriter());
			s.closeSession(m_socket);
		}
	}

	/**
	 * Packs the given files into one new zip under m_tempPath and returns it; the caller owns the
	 * file and queues it for deletion.
	 */
	public File getZipedFileGroupbyCategory(ArrayList fileList) throws Exception {
		Logger.getInstance().log(LOG_MODULE, Logger.T_INFO, "getZipedFileGroupbyCategory");

		File gzipFile = null;

		if (fileList != null) {
			FileInputStream fis = null;
			FileOutputStream fos = null;
			ZipOutputStream zos = null;

			// The name is the current time in milliseconds, and the loop picks a new one until the
			// name is free.
			String szGZipTemp = m_plugin.m_tempPath + "/" + System.currentTimeMillis() + ".zip";

			gzipFile = new File(szGZipTemp);

			while (gzipFile.exists()) {
				szGZipTemp = m_plugin.m_tempPath + "/" + System.currentTimeMillis() + ".zip";
				Logger.getInstance().log(LOG_MODULE, Logger.T_INFO,
						"getZipedFileGroupbyCategory Exists File New File 생성 ...");

				gzipFile = new File(szGZipTemp);
			}

			gzipFile.getParentFile().mkdirs();

			fos = new FileOutputStream(gzipFile);
			zos = new ZipOutputStream(fos);

			ZipEntry ze = null;
			ArrayList entryNames = new ArrayList();
			byte[] buffer = new byte[8192];

			for (int i = 0; i < fileList.size(); i++) {
				File file = (File) fileList.get(i);

				// Entries are keyed by base name only, so of two files named a.jsp in different
				// folders only the first is zipped. Missing files are skipped.
				if (file.exists() && !entryNames.contains(file.getName())) {
					fis = new FileInputStream(file);
					ze = new ZipEntry(file.getName());
					entryNames.add(file.getName());

					zos.putNextEntry(ze);
					zos.setLevel(8);

					buffer = new byte[8192];

					int nRead = 0;

					while ((nRead = fis.read(buffer)) != -1) {
						zos.write(buffer, 0, nRead);
						zos.flush();
					}

					fis.close();
					zos.closeEntry();
				}
			}

			// zos is closed here only if an entry was written. With no entries, fos closes first
			// and the later zos.close has any failure swallowed, so the result can be an empty
			// file; callers check for length 0 before streaming.
			if ((zos != null) && (ze != null)) {
				zos.close();
			}

			if (fos != null) {
				fos.close();
			}

			try {
				if (fis != null) {

					fis.close();
					fis = null;
				}
			} catch (Exception ee) {
			}

			try {
				if (zos != null) {
					zos.close();
					zos = null;
				}
			} catch (Exception ee) {
			}

			try {
				if (fos != null) {
					fos.close();
					fos = null;
				}

			} catch (Exception ee) {
			}

		}
		return gzipFile;
	}

	public void checkOutContent(Message msg, PluginSession s) {
		try {
			Logger.getInstance().log(LOG_MODULE, Logger.T_INFO, "checkOutContent");

			// The body is delim_1-separated KEY:VALUE pairs parsed by readMessage; absent keys
			// come back as null.
			HashMap arguments = readMessage(msg, s);
			String path = (String) arguments.get("DATA_PATH");
			String driver = (String) arguments.get("DRIVER");
			String clientVersion = (String) arguments.get("VERSION");
			String isModified = (String) arguments.get("IS_MODIFIED");
			String contentID = (String) arguments.get("CONTENT_ID");
			String userID = (String) arguments.get("USER_ID");

			// Drive and path arrive as separate keys and are rejoined with a colon, e.g. C and
			// /ws/site give C:/ws/site. readMessage would drop any pair whose value holds a colon.
			String clientRoot = driver + ":" + path;

			// Hashtable.put throws NullPointerException on a null value, so a missing CONTENT_ID
			// or USER_ID sends the request into the catch and closeSession.
			Hashtable data = new Hashtable();
			data.put("DATA_ID", contentID);
			data.put("USER_ID", userID);
			data.put("TARGET", "LOCK");
			data.put("DATA_TYPE", "CONTENT");

			// CHECK_LOCK answers FALSE when the lock cannot be granted, which produces the
			// content_locked error. Any other answer takes the lock with GET_LOCK, recording
			// clientRoot as DATA_PATH.
			String lock = (String) Request.request(SYSTEM, "CHECK_LOCK", data);

			if ("FALSE".equals(lock)) {
				Logger.getInstance().log(LOG_MODULE, Logger.T_INFO,
						"CONTENT_LOCKED - 이미 다른 사람에 의해 선점이 되었습니다");
				data.clear();
				data.put("COMMAND", "ERROR");
				data.put("MESSAGE", "content_locked");
				String str = getMessage(data);
				ByteBuffer buf = msg.messageToBuffer(Message.ECLIPSE_CHECK_OUT, str.getBytes());
				while (buf.position() != buf.limit()) {
					m_socket.write(buf);
				}
			} else {
				data.put("DATA_PATH", clientRoot);
				Request.request(SYSTEM, "GET_LOCK", data);
			}

			StringBuffer sbuf = new StringBuffer("SELECT * FROM WCM_CONTENT WHERE CONTENT_ID = ?");
			String query = sbuf.toString();
			Connection conn = getConnection();
			PreparedStatement ps = null;
			ResultSet rs = null;

			ps = conn.prepareStatement(query, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			ps.setString(1, contentID);
			rs = ps.executeQuery();
			String version = null;
			String name = null;
			String categoryID = null;
			String fileName = null;
			String createDate = null;
			// An unknown content ID leaves these null; the puts in the TRUE branch below would
			// then throw and end in closeSession.
			if ((rs != null) && (rs.next())) {
				version = rs.getString("VERSION");
				name = rs.getString("NAME");
				categoryID = rs.getString("CATEGORY_ID");
				fileName = rs.getString("FILE_NAME");
				createDate = rs.getString("CREATE_DATE");
			}

			if (rs != null) {
				rs.close();
				rs = null;
			}

			if (ps != null) {
				ps.close();
				ps = null;
			}

			data.clear();

			// Only a TRUE lock answer produces a reply here; a FALSE answer already got its error
			// above. The client receives the file when its version differs from the stored one or
			// it sends IS_MODIFIED as Y; otherwise it gets CHECK_OUT_END with SUCCESS.
			if ("TRUE".equals(lock)) {
				if ((clientVersion != null && !clientVersion.equals(version)) || "Y".equals(isModified)) {
					data.clear();
					data.put("CONTENT_ID", contentID);
					data.put("NAME", name);
					data.put("VERSION", version);
					data.put("CATEGORY_ID", categoryID);
					data.put("FILE_NAME", fileName);
					data.put("COMMAND", "CONTENT_DATA");
					String str = getMessage(data);
					ByteBuffer buf = msg.messageToBuffer(Message.ECLIPSE_CHECK_OUT, str.getBytes());
					while (buf.position() != buf.limit()) {
						m_socket.write(buf);
					}

					// CREATE_DATE is added after the message is sent, so the client never sees it,
					// but sendFiles needs it to locate the stored file.
					data.put("CREATE_DATE", createDate);
					sendFiles(data);
				} else {
					data.put("COMMAND", "CHECK_OUT_END");
					data.put("RESULT", "SUCCESS");
					String str = getMessage(data);
					ByteBuffer buf = msg.messageToBuffer(Message.ECLIPSE_CHECK_OUT, str.getBytes());
					while (buf.position() != buf.limit()) {
						m_socket.write(buf);
					}
				}
			}

			onSessionClosed(s);
		} catch (Exception e) {
			e.printStackTrace(Logger.getInstance().getWriter());
			s.closeSession(m_socket);
		}
	}

	/** Writes the whole file to the plug-in's socket and closes it, also when the write fails; returns the bytes written. */
	private int writeFile(File file) throws Exception {
		FileInputStream fin = new FileInputStream(file);
		FileChannel fc = fin.getChannel();
		int fileLength = 0;
		try {
			// The whole file is mapped at once, which FileChannel.map allows only up to
			// Integer.MAX_VALUE bytes. Writes repeat until the mapping is drained, and their
			// counts are summed for the caller's length check.
			MappedByteBuffer mappedbuf = fc.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
			while (mappedbuf.position() != mappedbuf.limit()) {
				fileLength += m_socket.write(mappedbuf);
			}
		} finally {
			fc.close();
			fin.close();
		}
		return fileLength;
	}

	/**
	 * Sends one stored content file with the same preamble as sendContentFile, but without the
	 * fallback path. It expects CONTENT_ID, VERSION, CATEGORY_ID and FILE_NAME in data;
	 * CREATE_DATE is optional.
	 */
	public void sendFiles(Hashtable data) throws Exception {
		Logger.getInstance().log(LOG_MODULE, Logger.T_INFO, "sendFiles");
		String contentID = (String) data.get("CONTENT_ID");
		String version = (String) data.get("VERSION");
		String categoryID = (String) data.get("CATEGORY_ID");
		String fileName = (String) data.get("FILE_NAME");
		String createDate = (String) data.get("CREATE_DATE");

		String contentPath = getContentPath(contentID, version, categoryID, createDate);

		File file = new File(contentPath, fileName);

		int zipfileLen = String.valueOf(file.length()).getBytes().length;
		ByteBuffer buffer = ByteBuffer.allocate(Integer.SIZE / 8);
		buffer.putInt(zipfileLen);
		buffer.flip();
		m_socket.write(buffer);

		byte[] ldata = new byte[zipfileLen];
		if (file != null) {
			ldata = String.valueOf(file.length()).getBytes();
		}

		buffer = null;
		buffer = ByteBuffer.allocate(zipfileLen);
		buffer.put(ldata);
		buffer.flip();
		m_socket.write(buffer);
		buffer.clear();

		if (file.exists() && file.isFile() && file.canRead()) {
			writeFile(file);
		}
	}

	/**
	 * Counterpart of sendFiles for uploads: reads a header whose body is the decimal file size,
	 * then exactly that many bytes. It writes them to the content's stored path, replacing any
	 * file already there.
	 */
	public File receiveFiles(PluginSession s, Message msg, Hashtable data) throws Exception {
		Logger.getInstance().log(LOG_MODULE, Logger.T_INFO, "receiveFiles");
		String contentID = (String) data.get("CONTENT_ID");
		String version = (String) data.get("VERSION");
		String categoryID = (String) data.get("CATEGORY_ID");
		String fileName = (String) data.get("FILE_NAME");
		String createDate = (String) data.get("CREATE_DATE");

		String contentPath = getContentPath(contentID, version, categoryID, createDate);

		File file = new File(contentPath, fileName);
		if (file.getParentFile().exists() == false) {
			file.getParentFile().mkdirs();
		}

		// This overwrites m_hdr, so the original request header's size is no longer available
		// after the call.
		m_hdr.readMessage(m_socket);
		ByteBuffer lenBuf = ByteBuffer.allocate(m_hdr.getSize());
		while (lenBuf.position() != lenBuf.limit()) {
			// A negative read means the peer closed the stream; throwing EOFException stops the
			// loop from spinning.
			if (m_socket.read(lenBuf) < 0) throw new java.io.EOFException();
		}
		lenBuf.flip();

		// For a header size of 3 with body 512, exactly 512 more bytes are read and held in memory
		// before writing. A body that is not a plain decimal number makes parseInt throw.
		String len = new String(lenBuf.array());
		int size = Integer.parseInt(len);
		ByteBuffer buf = ByteBuffer.allocate(size);
		while (buf.position() != buf.limit()) {
			if (m_socket.read(buf) < 0) throw new java.io.EOFException();
		}
		buf.flip();

		if (file.getParentFile().exists() == false) {
			file.getParentFile().mkdirs();
		}

		FileOutputStream fou = new FileOutputStream(file);
		FileChannel fc = fou.getChannel();
		fc.write(buf);
		fou.flush();

		try {
			if (fou != null) {
				fou.close();
				fou = null;
			}
		} catch (Exception ee) {
		}

		try {
			if (fc != null) {
				fc.close();
				fc = null;
			}
		} catch (Exception ee) {
		}

		return file;
	}

	/**
	 * Joins entries as KEY:VALUE followed by delim_1, so a non-empty result always ends with a
	 * separator. Order follows the Hashtable's enumeration, not insertion. COMMAND=ERROR and
	 * MESSAGE=content_locked give two such pairs in either order. A null or empty table yields the
	 * empty string.
	 */
	public String getMessage(Hashtable data) throws Exception {
		String msg = "";
		if (data != null && data.size() > 0) {
			Enumeration e = data.keys();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				msg = msg + key + ":" + data.get(key) + delim_1;
			}

			return msg;
		} else {
			return msg;
		}
	}

	/**
	 * Reads a body of m_hdr.getSize() bytes and keeps only tokens that split into exactly two
	 * parts. A:B is kept, A:B:C is dropped, and A: is dropped because split discards the trailing
	 * empty string. A later duplicate key overwrites an earlier one.
	 */
	public HashMap readMessage(Message msg, PluginSession s) throws Exception {
		HashMap dataMap = new HashMap();
		String str = msg.readMessage(m_socket, m_hdr.getSize());
		if (str != null && !str.equals("")) {
			StringTokenizer st = new StringTokenizer(str, delim_1);
			while (st.hasMoreTokens()) {
				String value = st.nextToken();
				String[] keyValue = value.split(":");
				if (keyValue != null && keyValue.length == 2) {
					dataMap.put(keyValue[0], keyValue[1]);
				}
			}
			return dataMap;
		} else {
			return dataMap;
		}
	}

	/**
	 * Releases the user's lock on one content, then reports checkLock's answer as COMMAND, always
	 * paired with MESSAGE not_owner_content.
	 */
	public void releaseLock(Message msg, PluginSession s) {
		try {
			Logger.getInstance().log(LOG_MODULE, Logger.T_INFO, "releaseLock");
			String str = msg.readMessage(m_socket, m_hdr.getSize());

			if (str != null && !str.equals("")) {

				StringTokenizer st = new StringTokenizer(str, delim_1);

				String contentID = null;
				String userID = null;

				while (st.hasMoreTokens()) {
					String value = st.nextToken();
					// A token without a colon makes keyValue[1] throw and ends in closeSession; a
					// later duplicate key wins.
					String[] keyValue = value.split(":");
					if (keyValue[0].equals("CONTENT_ID")) {
						contentID = keyValue[1];
					}
					if (keyValue[0].equals("USER_ID")) {
						userID = keyValue[1];
					}
				}

				// The release goes through AccessController directly, while checkOutContent goes
				// through Request.request with SYSTEM.
				AccessController accessController = new AccessController();
				Hashtable data = new Hashtable();
				data.put("DATA_TYPE", "CONTENT");
				data.put("USER_ID", userID);
				data.put("DATA_LIST", new Object[] { contentID });
				accessController.releaseLock(data);

				data.clear();
				data.put("USER_ID", userID);
				data.put("DATA_TYPE", "CONTENT");
				data.put("DATA_ID", contentID);

				String result = accessController.checkLock(data);

				data.clear();
				data.put("COMMAND", result);
				data.put("MESSAGE", "not_owner_content");
				String strs = getMessage(data);
				ByteBuffer buf = msg.messageToBuffer(Message.ECLIPSE_RELEASE_LOCK, strs.getBytes());
				while (buf.position() != buf.limit()) {
					m_socket.write(buf);
				}
			}
			onSessionClosed(s);
		} catch (Exception e) {
			e.printStackTrace(Logger.getInstance().getWriter());
			s.closeSession(m_socket);
		}
	}

	/**
	 * The body is loginID delim_1 password, and the password is Base64-encoded before the lookup.
	 * The reply body is the user's USER_ID on success and LOGIN_FAIL otherwise, including for an
	 * empty body.
	 */
	public void checkLogin(Message msg, PluginSession s) {
		try {
			Logger.getInstance().log(LOG_MODULE, Logger.T_INFO, "checkLogin");

			String str = msg.readMessage(m_socket, m_hdr.getSize());
			String data = "LOGIN_FAIL";

			if (str != null && !str.equals("")) {
				// A body like id followed only by delim_1 splits into one element, because
				// trailing empties are dropped. val[1] then throws and the request ends in
				// closeSession without a reply.
				String[] val = str.split(delim_1);
				String loginID = val[0];
				String password = val[1];
				if (loginID != null && password != null) {
					Hashtable param = new Hashtable();
					param.put("LOGIN_ID", loginID);
					param.put("PASSWORD", Base64Util.encode(password.getBytes()));

					UserController userController = new UserController();

					Hashtable userInfo = userController.login(param);

					// the super admin's password comes back for the caller to compare
					if (userInfo != null && userInfo.size() > 0
							&& (!userInfo.containsKey("PASSWORD") || param.get("PASSWORD").equals(userInfo.get("PASSWORD")))) {
						System.out.println("$$\t\t\t\tlogin_id:" + loginID + " connected!\t\t\t\t\t$$");
						data = (String) userInfo.get("USER_ID");
					}

				}
			}

			ByteBuffer buf = msg.messageToBuffer(Message.ECLIPSE_LOGIN, data.getBytes());
			while (buf.position() != buf.limit()) {
				m_socket.write(buf);
			}
			buf.clear();
			onSessionClosed(s);
		} catch (Exception e) {
			e.printStackTrace(Logger.getInstance().getWriter());
			System.out.println("ip::::::::::::" + m_socket.socket().getInetAddress());
			s.closeSession(m_socket);
		}
	}

	/**
	 * Lists every lock on active content in active categories of the site given by the header int.
	 * Each record is KEY delim_3 VALUE pairs joined by delim_1 and ended by delim_2, for
	 * FULL_PATH, LOGIN_ID, USER_NAME, USER_ID, IS_CHECK_OUT and LOCK_DATE.
	 */
	public void sendLockedContentList(Message msg, PluginSession s) {
		try {
			Logger.getInstance().log(LOG_MODULE, Logger.T_INFO, "sendLockedContentList");
			String lockedList = "";

			int id = m_hdr.readInt();

			StringBuffer sbuf = new StringBuffer(
					"SELECT C.CONTENT_ID, CA.FULL_PATH, U.USER_ID, U.NAME, U.LOGIN_ID, L.CREATE_DATE, F.FILE_NAME ");
			sbuf.append(" , CA.FOLDER_TYPE, L.DATA_PATH ");
			sbuf.append(" FROM WCM_LOCK L, WCM_CATEGORY CA, WCM_CONTENT C, WCM_USER U , WCM_ATTACH_FILE F ");
			sbuf.append(" WHERE L.DATA_TYPE = 'CONTENT' AND L.DATA_ID = C.CONTENT_ID ");
			sbuf.append(" AND C.CATEGORY_ID = CA.CATEGORY_ID AND CA.SITE_ID = " + id);
			sbuf.append(" AND L.USER_ID = U.USER_ID ");
			// Joining WCM_ATTACH_FILE on the content's current VERSION yields one record per
			// attached file of that version. Content with no such file is left out.
			sbuf.append(" AND F.DATA_ID = C.CONTENT_ID AND F.DATA_TYPE='CONTENT' ");
			sbuf.append(" AND C.VERSION = F.VERSION AND C.STATUS = 'A' AND CA.STATUS = 'A'");

			String query = sbuf.toString();

			Connection conn = getConnection();
			PreparedStatement ps = null;
			ResultSet rs = null;

			ps = conn.prepareStatement(query, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			rs = ps.executeQuery();
			if (rs != null) {
				while (rs.next()) {
					String fullPath = rs.getString("FILE_NAME");
					String dataPath = rs.getString("DATA_PATH");
					String isChecked = "FALSE";
					// IS_CHECK_OUT is TRUE only when the lock row has a non-empty DATA_PATH.
					if (dataPath != null && !dataPath.equals("")) {
						isChecked = "TRUE";
					}

					// For folder type P the category's FULL_PATH is prefixed, e.g. /news plus
					// a.jsp gives /news/a.jsp; otherwise the bare file name is sent. A null
					// FOLDER_TYPE makes equals throw and ends in closeSession.
					if (rs.getString("FOLDER_TYPE").equals("P")) {
						fullPath = rs.getString("FULL_PATH") + "/" + rs.getString("FILE_NAME");
					}

					lockedList = lockedList + "FULL_PATH" + delim_3 + fullPath + delim_1 + "LOGIN_ID" + delim_3
							+ rs.getString("LOGIN_ID") + delim_1 + "USER_NAME" + delim_3 + rs.getString("NAME")
							+ delim_1 + "USER_ID" + delim_3 + rs.getString("USER_ID") + delim_1 + "IS_CHECK_OUT"
							+ delim_3 + isChecked + delim_1 + "LOCK_DATE" + delim_3 + rs.getString("CREATE_DATE")
							+ delim_2;
				}
			}

			// Encoded with the platform default charset, unlike the EUC-KR content lists.
			ByteBuffer byteBuf = msg.messageToBuffer(Message.ECLIPSE_LOCKED_CONTENT_LIST, lockedList.getBytes());
			while (byteBuf.position() != byteBuf.limit()) {
				m_socket.write(byteBuf);
			}

			try {
				if (rs != null) {

					rs.close();
					rs = null;
				}
			} catch (Exception ee) {
			}

			try {
				if (ps != null) {
					ps.close();
					ps = null;
				}
			} catch (Exception ee) {
			}

			onSessionClosed(s);

		} catch (Exception e) {
			e.printStackTrace(Logger.getInstance().getWriter());
			s.closeSession(m_socket);
		}
	}

	/**
	 * Same record layout as sendLockedContentList, but filtered to the single content ID in the
	 * header, and nothing is logged on entry.
	 */
	public void sendLockedContent(Message msg, PluginSession s) {
		try {

			String lockedList = "";
			int id = m_hdr.readInt();

			StringBuffer sbuf = new StringBuffer(
					"SELECT C.CONTENT_ID, CA.FULL_PATH, U.USER_ID, U.NAME, U.LOGIN_ID, L.CREATE_DATE, F.FILE_NAME ");
			sbuf.append(" , CA.FOLDER_TYPE, L.DATA_PATH ");
			sbuf.append(" FROM WCM_LOCK L, WCM_CATEGORY CA, WCM_CONTENT C, WCM_USER U , WCM_ATTACH_FILE F ");
			sbuf.append(" WHERE L.DATA_TYPE = 'CONTENT' AND L.DATA_ID = C.CONTENT_ID AND C.CONTENT_ID = " + id);
			sbuf.append(" AND C.CATEGORY_ID = CA.CATEGORY_ID ");
			sbuf.append(" AND L.USER_ID = U.USER_ID ");
			sbuf.append(" AND F.DATA_ID = C.CONTENT_ID AND F.DATA_TYPE='CONTENT' ");
			sbuf.append(" AND C.VERSION = F.VERSION AND C.STATUS = 'A' AND CA.STATUS = 'A' ");

			String query = sbuf.toString();

			Connection conn = getConnection();
			PreparedStatement ps = null;
			ResultSet rs = null;

			ps = conn.prepareStatement(query, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			rs = ps.executeQuery();
			if (rs != null) {
				while (rs.next()) {
					String fullPath = rs.getString("FILE_NAME");
					String dataPath = rs.getString("DATA_PATH");
					String isChecked = "FALSE";
					if (dataPath != null && !dataPath.equals("")) {
						isChecked = "TRUE";
					}

					if (rs.getString("FOLDER_TYPE").equals("P")) {
						fullPath = rs.getString("FULL_PATH") + "/" + rs.getString("FILE_NAME");
					}

					lockedList = lockedList + "FULL_PATH" + delim_3 + fullPath + delim_1 + "LOGIN_ID" + delim_3
							+ rs.getString("LOGIN_ID") + delim_1 + "USER_NAME" + delim_3 + rs.getString("NAME")
							+ delim_1 + "USER_ID" + delim_3 + rs.getString("USER_ID") + delim_1 + "IS_CHECK_OUT"
							+ delim_3 + isChecked + delim_1 + "LOCK_DATE" + delim_3 + rs.getString("CREATE_DATE")
							+ delim_2;

				}
			}
			ByteBuffer byteBuf = msg.messageToBuffer(Message.ECLIPSE_LOCKED_CONTENT, lockedList.getBytes());
			while (byteBuf.position() != byteBuf.limit()) {
				m_socket.write(byteBuf);
			}

			try {
				if (rs != null) {

					rs.close();
					rs = null;
				}
			} catch (Exception ee) {
			}

			try {
				if (ps != null) {
					ps.close();
					ps = null;
				}
			} catch (Exception ee) {
			}

			onSessionClosed(s);

		} catch (Exception e) {
			e.printStackTrace(Logger.getInstance().getWriter());
			s.closeSession(m_socket);
		}
	}

	/**
	 * Same record layout again, filtered by the category ID in the header; unlike the other two
	 * lists it does not require the category to be active.
	 */
	public void sendLockedContentRegistedCategory(Message msg, PluginSession s) {
		try {
			String lockedList = "";
			int id = m_hdr.readInt();

			StringBuffer sbuf = new StringBuffer(
					"SELECT C.CONTENT_ID, CA.FULL_PATH, U.USER_ID, U.NAME, U.LOGIN_ID, L.CREATE_DATE, F.FILE_NAME ");
			sbuf.append(" , CA.FOLDER_TYPE, L.DATA_PATH ");
			sbuf.append(" FROM WCM_LOCK L, WCM_CATEGORY CA, WCM_CONTENT C, WCM_USER U , WCM_ATTACH_FILE F ");
			sbuf.append(" WHERE L.DATA_TYPE = 'CONTENT' AND L.DATA_ID = C.CONTENT_ID ");
			sbuf.append(" AND C.CATEGORY_ID = CA.CATEGORY_ID AND CA.CATEGORY_ID = " + id);
			sbuf.append(" AND L.USER_ID = U.USER_ID ");
			sbuf.append(" AND F.DATA_ID = C.CONTENT_ID AND F.DATA_TYPE='CONTENT' ");
			sbuf.append(" AND C.VERSION = F.VERSION AND C.STATUS = 'A' ");

			String query = sbuf.toString();

			Connection conn = getConnection();
			PreparedStatement ps = null;
			ResultSet rs = null;

			ps = conn.prepareStatement(query, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			rs = ps.executeQuery();
			if (rs != null) {
				while (rs.next()) {
					String fullPath = rs.getString("FILE_NAME");
					String dataPath = rs.getString("DATA_PATH");
					String isChecked = "FALSE";
					if (dataPath != null && !dataPath.equals("")) {
						isChecked = "TRUE";
					}

					if (rs.getString("FOLDER_TYPE").equals("P")) {
						fullPath = rs.getString("FULL_PATH") + "/" + rs.getString("FILE_NAME");
					}

					lockedList = lockedList + "FULL_PATH" + delim_3 + fullPath + delim_1 + "LOGIN_ID" + delim_3
							+ rs.getString("LOGIN_ID") + delim_1 + "USER_NAME" + delim_3 + rs.getString("NAME")
							+ delim_1 + "USER_ID" + delim_3 + rs.getString("USER_ID") + delim_1 + "IS_CHECK_OUT"
							+ delim_3 + isChecked + delim_1 + "LOCK_DATE" + delim_3 + rs.getString("CREATE_DATE")
							+ delim_2;

				}
			}
			ByteBuffer byteBuf = msg.messageToBuffer(Message.ECLIPSE_LOCKED_CONTENT_LIST_REGISTED_CATEGORY, lockedList.getBytes());
			while (byteBuf.position() != byteBuf.limit()) {
				m_socket.write(byteBuf);
			}

			try {
				if (rs != null) {

					rs.close();
					rs = null;
				}
			} catch (Exception ee) {
			}

			try {
				if (ps != null) {
					ps.close();
					ps = null;
				}
			} catch (Exception ee) {
			}
			onSessionClosed(s);

		} catch (Exception e) {
			e.printStackTrace(Logger.getInstance().getWriter());
			s.closeSession(m_socket);
		}
	}

	/**
	 * Builds the storage directory for one content version: m_contentPath, a slash, then what
	 * RepositoryFormat produces from TARGET CONTENT and the IDs. CREATE_DATE is added only when
	 * given, and the fallback in sendContentFile relies on that null case. A null contentID,
	 * version or categoryID makes Hashtable.put throw.
	 */
	public String getContentPath(String contentID, String contentVersion, String categoryID, String createDate) {
		Hashtable data = new Hashtable();
		data.put("TARGET", "CONTENT");
		data.put("CATEGORY_ID", categoryID);
		data.put("CONTENT_ID", contentID);
		data.put("CONTENT_VERSION", contentVersion);
		if (createDate != null) {
			data.put("CREATE_DATE", createDate);
		}

		return m_plugin.m_contentPath + "/" + RepositoryFormat.getInstance().format(data);
	}
}
