/*
 * Checks that the collection page's ftp action copies the files named in the rows' BP_1_FILE_ into
 * work/collection. Before each test rows 9181 and 9182 with status R are reinserted and local
 * copies deleted. One test serves both files from a LocalFtp; the other posts with no server
 * running and expects no file, while the page still answers FETCHED.
 */
package elletia.beans.ftp;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

import elletia.mboard.LocalFtp;

/**
 * FtpClient as the collection screen uses it (act=ftp): the files that the listed rows name on the FTP server of
 * conf/collector.properties (this machine, port 21) come into COLLECTION_ROOT.
 */
public class FtpClientIT {
	static final String PAGE = "/cms/collection/CollectionPassive.jsp";
	/**
	 * Only the last path part is kept: /robot/2026/it9182.txt lands as it9182.txt, without its
	 * subfolder.
	 */
	final File one = new File("work/collection/it9181.txt"), two = new File("work/collection/it9182.txt");

	@Before
	public void rows() throws Exception {
		loginAsSuperAdmin();
		sql("DELETE FROM WCM_COLLECTION_DATA WHERE COLLECTION_ID IN (9181, 9182)");
		sql("INSERT INTO WCM_COLLECTION_DATA (COLLECTION_ID, STATUS, AUTO_YN, MP_NAME, BP_1_FILE_) VALUES (9181, 'R', 'N', 'it ftp 1', '/robot/it9181.txt'),"
				+ " (9182, 'R', 'N', 'it ftp 2', '/robot/2026/it9182.txt')");
		// Deleting first lets the assertions prove this run fetched the files.
		one.delete();
		two.delete();
	}

	@Test
	public void listedRowsFilesComeFromTheFtpServer() throws Exception {
		try (LocalFtp ftp = new LocalFtp(null)) {
			// The server's home gets the same paths the rows name, robot and robot/2026.
			new File(ftp.home, "robot/2026").mkdirs();
			Files.write(new File(ftp.home, "robot/it9181.txt").toPath(), "from ftp 1".getBytes("UTF-8"));
			Files.write(new File(ftp.home, "robot/2026/it9182.txt").toPath(), "from ftp 2".getBytes("UTF-8"));
			// Posted inside the try, so the server is still up while the page fetches.
			assertTrue(post(PAGE, "act=ftp&PERPAGE=1000").contains("FETCHED"));
		}
		assertEquals("from ftp 1", new String(Files.readAllBytes(one.toPath()), "UTF-8"));
		assertEquals("from ftp 2", new String(Files.readAllBytes(two.toPath()), "UTF-8"));
	}

	@Test
	public void nothingComesWhenTheServerIsDown() throws Exception {
		assertTrue(post(PAGE, "act=ftp&PERPAGE=1000").contains("FETCHED"));
		assertFalse(one.exists() || two.exists());
	}
}
