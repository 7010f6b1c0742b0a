/*
 * Integration tests of post attachments: upload through a multipart write, download from
 * /FileDownload, soft delete and removal, release of the file when a reader breaks off, and
 * storage on an FTP server. setUp drops the it9115 communities and creates a new BOARD community,
 * so the first post always gets BOARD_ID 1. writeWithFile() posts that first entry with one file
 * and returns the id of its WCM_FILE_APPD row, which every test then follows through the database,
 * the disk and the download servlet.
 */
package elletia.mboard.controller.board;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.value;
import static elletia.mboard.BoardPages.*;
import static org.junit.Assert.*;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Before;
import org.junit.Test;

import elletia.mboard.LocalFtp;

/** Attachments: uploaded with a post (MultipartFilter), downloaded from /FileDownload, deleted; and kept on a local FTP server. */
public class BoardFileIT {
	String id;

	@Before
	public void setUp() throws Exception {
		loginAsSuperAdmin();
		dropCommunities("it9115");
		id = createCommunity("BOARD", "it9115 files");
	}

	/**
	 * Multipart post of title, contents and one file part FILE named report.txt; the fresh
	 * community makes this BOARD_ID 1, which the assertion and the query rely on.
	 */
	String writeWithFile(String content) throws Exception {
		String page = multipart("/board/board/Board.jsp?communityKey=" + id + "&act=WRITE", new String[] { "TITLE", "it9115 post", "CONTENTS", "see file" },
				"FILE", "report.txt", content.getBytes("UTF-8"));
		assertTrue(page, page.contains("BOARD_ID=1"));
		return value("SELECT FILE_APPD_ID FROM WCM_FILE_APPD WHERE COMMUNITY_ID = ? AND BOARD_ID = 1", id);
	}

	@Test
	public void uploadDownloadAndDelete() throws Exception {
		String fileId = writeWithFile("quarterly numbers");
		// "quarterly numbers" is 17 bytes in UTF-8, so FILE_SIZE is 17 and the post counts one
		// file.
		assertEquals("report.txt|17|1", value("SELECT CONCAT_WS('|', F.APPD_FILE_NAME, F.FILE_SIZE, B.FILE_COUNT) FROM WCM_FILE_APPD F, WCM_BOARD_" + id
				+ " B WHERE F.FILE_APPD_ID = ? AND B.BOARD_ID = 1", fileId));
		assertEquals("quarterly numbers", new String(get("/FileDownload?downType=BOARD&fileId=" + fileId), "UTF-8"));
		// The download above raised DOWN_CNT from 0 to 1.
		assertEquals("1", value("SELECT DOWN_CNT FROM WCM_FILE_APPD WHERE FILE_APPD_ID = ?", fileId));
		// An id with no row gives the error page, not an exception.
		assertTrue(new String(get("/FileDownload?downType=BOARD&fileId=999999"), "UTF-8").contains("File Download Error"));

		// The stored file sits at SERVER_PATH followed by SAVE_FILE_NAME.
		File saved = new File(value("SELECT CONCAT(SERVER_PATH, SAVE_FILE_NAME) FROM WCM_FILE_APPD WHERE FILE_APPD_ID = ?", fileId));
		assertTrue(saved.exists());
		// Delete removes the file from disk but only marks the row D and sets the post's
		// FILE_COUNT to 0.
		assertTrue(post("/cms/board/file.jsp", "act=delete&communityKey=" + id + "&boardId=1&FILE_APPD_ID=" + fileId).contains("DELETED=true"));
		assertFalse(saved.exists());
		assertEquals("D|0", value("SELECT CONCAT_WS('|', F.DBSTS, B.FILE_COUNT) FROM WCM_FILE_APPD F, WCM_BOARD_" + id + " B WHERE F.FILE_APPD_ID = ? AND B.BOARD_ID = 1", fileId));
		assertTrue(post("/cms/board/file.jsp", "communityKey=" + id + "&boardId=1").contains("data-size=\"0\""));
		// remove then drops the row itself.
		assertTrue(post("/cms/board/file.jsp", "act=remove&FILE_APPD_ID=" + fileId).contains("REMOVED"));
		assertEquals("0", value("SELECT COUNT(*) FROM WCM_FILE_APPD WHERE FILE_APPD_ID = ?", fileId));
	}

	@Test
	public void aDownloadTheReaderStopsLetsGoOfTheFile() throws Exception {
		String fileId = writeWithFile("to be enlarged");
		File saved = new File(value("SELECT CONCAT(SERVER_PATH, SAVE_FILE_NAME) FROM WCM_FILE_APPD WHERE FILE_APPD_ID = ?", fileId));
		// larger than the socket buffers, so the program is still sending when the reader goes
		Files.write(saved.toPath(), new byte[32 << 20]);
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(BASE + "/FileDownload?downType=BOARD&fileId=" + fileId).openConnection();
			// One byte is read, and it is 0 since the file is all zeros; disconnecting then breaks
			// the transfer mid-file.
			assertEquals(0, c.getInputStream().read());
			c.disconnect();
			// Polls up to 100 times at 100 ms, about ten seconds, for the server to close the
			// file.
			for (int i = 0; i < 100 && openedBySomeProcess(saved); i++) Thread.sleep(100);
			assertFalse(openedBySomeProcess(saved));
		} finally {
			// The large file is removed whatever the outcome.
			saved.delete();
		}
	}

	/** Whether a process of this user has the file open (the links under /proc/PID/fd). */
	static boolean openedBySomeProcess(File file) throws Exception {
		// The real path resolves links, so it compares equal to the targets of the fd links.
		Path path = file.toPath().toRealPath();
		for (File proc : new File("/proc").listFiles()) {
			// Entries of /proc that are not processes, and fd directories that cannot be read,
			// give null here and are skipped.
			File[] fds = new File(proc, "fd").listFiles();
			for (int i = 0; fds != null && i < fds.length; i++) {
				try {
					// A descriptor closed between listing and reading throws; it is ignored and
					// the search goes on.
					if (Files.readSymbolicLink(fds[i].toPath()).equals(path)) return true;
				} catch (Exception gone) {
				}
			}
		}
		return false;
	}

	@Test
	public void attachmentGoesToTheFtpServerAndComesBackForDownload() throws Exception {
		// The test body runs inside try-with-resources, so the LocalFtp is closed when it ends.
		try (LocalFtp ftp = new LocalFtp("BOARD_FTP_YN")) {
			String fileId = writeWithFile("kept on ftp");
			String name = value("SELECT SAVE_FILE_NAME FROM WCM_FILE_APPD WHERE FILE_APPD_ID = ?", fileId);
			// SERVER_PATH holds the remote directory, one per community.
			assertEquals("/board/upload/" + id + "/", value("SELECT SERVER_PATH FROM WCM_FILE_APPD WHERE FILE_APPD_ID = ?", fileId));
			// The saved name starts with the post number and an underscore and ends with the
			// original name.
			assertTrue(name.startsWith("1_") && name.endsWith("report.txt"));
			File remote = new File(ftp.home, "board/upload/" + id + "/" + name);
			assertTrue(remote.getPath(), remote.exists());
			// The file is only on the FTP server, with no copy in the local work directory.
			assertFalse(new File("work/board/" + name).exists());
			// ftpGet brings the file back, after which the download serves its content.
			assertTrue(post("/cms/board/file.jsp", "act=ftpGet&FILE_APPD_ID=" + fileId).contains("FETCHED=true"));
			assertEquals("kept on ftp", new String(get("/FileDownload?downType=BOARD&fileId=" + fileId), "UTF-8"));
		}
	}
}
