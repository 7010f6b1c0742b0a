/*
 * Integration tests for storage handling, spoken mostly over a raw socket to the CheckServer port.
 * The tests insert, rename, list and delete storages, track used size, and move or relocate a
 * category's files while the server asks the client to confirm each step. session() speaks the
 * line protocol. categoryOn() and body() set up a category with one content whose body file sits
 * under docbase/category/9581/1.0. Each test works under work/it5g, which cleanUp deletes along
 * with rows for content 9581 and it5g- names.
 */
package elletia.web.controller.storage;

import static elletia.ItSupport.column;
import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;

/**
 * Storage admin, used size and moving categories' files between storages, spoken as the desktop
 * client does on the CheckServer port: "KEY: VALUE" lines ended by an empty line.
 */
public class StorageIT {
	/**
	 * Port comes from the it.checkServerPort system property, default 9200.
	 */
	static final int PORT = Integer.getInteger("it.checkServerPort", 9200);
	/**
	 * Separators in READ_STORAGE replies: each entry is written as KEY, F, value, R.
	 */
	static final String F = "\u001b", R = "\u001c";

	/** One CheckServer session: sends the header, answers every MOVE_NEXT with next, returns all it got. */
	static String session(String header, String next) throws Exception {
		try (Socket socket = new Socket("localhost", PORT)) {
			// A server that stops answering fails the test after 20 seconds instead of hanging it.
			socket.setSoTimeout(20000);
			OutputStream out = socket.getOutputStream();
			InputStream in = socket.getInputStream();
			// The header ends with a blank line, which is what the server waits for.
			out.write((header + "\n\n").getBytes("UTF-8"));
			out.flush();
			ByteArrayOutputStream got = new ByteArrayOutputStream();
			// last holds the previous byte to spot a blank line; answered counts the NEXT replies
			// already sent.
			int b, last = 0, answered = 0;
			// Reads until the server closes the connection, so the result is everything said in
			// the session.
			while ((b = in.read()) != -1) {
				got.write(b);
				if (b == '\n' && last == '\n') {
					// a header ended: a MOVE_NEXT waits for the client's NEXT
					if (got.toString("UTF-8").split("COMMAND:MOVE_NEXT\n", -1).length - 1 > answered) {
						// Sends one NEXT per MOVE_NEXT seen: after the second MOVE_NEXT the count
						// is 2 and answered is 1, so one more reply goes out.
						out.write(("NEXT: " + next + "\n\n").getBytes("UTF-8"));
						out.flush();
						answered++;
					}
				}
				last = b;
			}
			return got.toString("UTF-8");
		}
	}

	static String storage(String name, String docbase) throws Exception {
		// A total of 1 MB is what READ_STORAGE later reports as 1048576 usable bytes. The reply
		// carries the new id as STORAGE_ID:n.
		String reply = session("COMMAND: INSERT_STORAGE\nNAME: " + name + "\nDOCBASE: " + docbase + "\nSTORAGE_TYPE: USER\nTOTAL_SIZE: 1\nTOTAL_SIZE_UNIT: MB", null);
		Matcher m = Pattern.compile("STORAGE_ID:(\\d+)").matcher(reply);
		assertTrue(reply, m.find());
		return m.group(1);
	}

	/**
	 * Deletes a directory tree depth first; listFiles gives null for files and missing paths,
	 * which ends the recursion.
	 */
	static void delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) delete(children[i]);
		file.delete();
	}

	@Before
	public void cleanUp() throws Exception {
		loginAsSuperAdmin();
		sql("DELETE FROM WCM_LOCK WHERE DATA_TYPE='CONTENT' AND DATA_ID=9581");
		sql("DELETE FROM WCM_CONTENT WHERE CONTENT_ID=9581");
		sql("DELETE FROM WCM_CATEGORY WHERE NAME LIKE 'it5g-%'");
		sql("DELETE FROM WCM_STORAGE WHERE NAME LIKE 'it5g-%'");
		delete(new File("work/it5g"));
	}

	@Test
	public void storagesAreInsertedUpdatedWithTheirDocbaseReadAndDeleted() throws Exception {
		// The keep folder shows whether the directory was moved by the rename.
		new File("work/it5g/old/keep").mkdirs();
		String id = storage("it5g-store", "work/it5g/old");
		assertEquals(Arrays.asList("work/it5g/old USER 1 MB"),
				column("SELECT CONCAT_WS(' ', DOCBASE, STORAGE_TYPE, TOTAL_SIZE, TOTAL_SIZE_UNIT) FROM WCM_STORAGE WHERE STORAGE_ID=? AND NAME='it5g-store'", id));

		String reply = session("COMMAND: UPDATE_STORAGE\nSTORAGE_ID: " + id + "\nNAME: it5g-renamed\nDOCBASE: work/it5g/old\nNEW_DOCBASE: work/it5g/new", null);
		// RELOAD may come first or after other lines.
		assertTrue(reply.startsWith("COMMAND:RELOAD\n") || reply.contains("\nCOMMAND:RELOAD\n"));
		assertTrue(new File("work/it5g/new/keep").isDirectory() && !new File("work/it5g/old").exists());
		assertEquals(Arrays.asList("it5g-renamed work/it5g/new"), column("SELECT CONCAT_WS(' ', NAME, DOCBASE) FROM WCM_STORAGE WHERE STORAGE_ID=?", id));

		String tree = session("COMMAND: READ_STORAGE", null);
		assertTrue(tree.contains("TYPE" + F + "STORAGE" + R + "ID" + F + id + R + "NAME" + F + "it5g-renamed" + R));
		assertTrue(tree.contains("DOCBASE" + F + "work/it5g/new" + R));
		// Nothing used yet, so usable equals the full 1024 * 1024 bytes.
		assertTrue(tree.contains("USABLE_SIZE" + F + (1024 * 1024) + R));

		reply = session("COMMAND: DELETE_STORAGE\nSTORAGE_ID: " + id, null);
		// The delete reply carries STORAGE_ID:0.
		assertTrue(reply.contains("STORAGE_ID:0\n"));
		assertEquals(Collections.emptyList(), column("SELECT STORAGE_ID FROM WCM_STORAGE WHERE STORAGE_ID=?", id));
	}

	@Test
	public void aDocbaseThatCannotBeRenamedStaysStored() throws Exception {
		new File("work/it5g/old/keep").mkdirs();
		// The new docbase already exists, so the rename cannot move the folder: files stay put and
		// DOCBASE keeps the old path, though the name still changes.
		new File("work/it5g/new/other").mkdirs();
		String id = storage("it5g-store", "work/it5g/old");
		session("COMMAND: UPDATE_STORAGE\nSTORAGE_ID: " + id + "\nNAME: it5g-renamed\nDOCBASE: work/it5g/old\nNEW_DOCBASE: work/it5g/new", null);
		assertTrue(new File("work/it5g/old/keep").isDirectory());
		assertEquals(Arrays.asList("it5g-renamed work/it5g/old"), column("SELECT CONCAT_WS(' ', NAME, DOCBASE) FROM WCM_STORAGE WHERE STORAGE_ID=?", id));
	}

	@Test
	public void aStorageWithoutATotalSizeIsListed() throws Exception {
		// Inserted without TOTAL_SIZE, it must still appear in the listing.
		String reply = session("COMMAND: INSERT_STORAGE\nNAME: it5g-nosize\nDOCBASE: work/it5g/nosize\nSTORAGE_TYPE: USER", null);
		Matcher m = Pattern.compile("STORAGE_ID:(\\d+)").matcher(reply);
		assertTrue(reply, m.find());
		assertTrue(session("COMMAND: READ_STORAGE", null).contains("ID" + F + m.group(1) + R + "NAME" + F + "it5g-nosize" + R));
		sql("DELETE FROM WCM_STORAGE WHERE STORAGE_ID=?", m.group(1));
	}

	@Test
	public void usedSizeIsKeptAndTheDefaultDocbaseIsTheContentRoot() throws Exception {
		String id = storage("it5g-used", "work/it5g/used");
		// PLUS 300 then MINUS 100 leaves 200, so usable is 1048576 - 200 = 1048376.
		post("/cms/storage/StorageUsedSize.jsp", "act=usedSize&ACTION=PLUS&SIZE=300&STORAGE_ID=" + id);
		post("/cms/storage/StorageUsedSize.jsp", "act=usedSize&ACTION=MINUS&SIZE=100&STORAGE_ID=" + id);
		assertEquals(Arrays.asList("200"), column("SELECT USED_SIZE FROM WCM_STORAGE WHERE STORAGE_ID=?", id));
		assertTrue(session("COMMAND: READ_STORAGE", null).contains("USED_SIZE" + F + "200" + R + "USABLE_SIZE" + F + (1024 * 1024 - 200) + R));
		// With no docbase asked for, the page answers the content root.
		assertTrue(post("/cms/storage/StorageUsedSize.jsp", "act=docbase").contains("DOCBASE=work/content/"));
	}

	/**
	 * Creates a category on the given storage and adds content 9581 to it directly in the
	 * database.
	 */
	String categoryOn(String storageID) throws Exception {
		String html = post("/cms/category/Category.jsp", "act=insert&NAME=it5g-cat&PARENT_ID=0&SITE_ID=0&FOLDER_TYPE=L&STORAGE_ID=" + storageID);
		Matcher m = Pattern.compile("CATEGORY_ID=(\\d+)").matcher(html);
		assertTrue(m.find());
		String categoryID = m.group(1);
		sql("INSERT INTO WCM_CONTENT (CONTENT_ID, CATEGORY_ID, NAME, STATUS) VALUES (9581, ?, 'it5g', 'A')", categoryID);
		return categoryID;
	}

	static File body(String docbase, String categoryID) {
		// Path layout is docbase/category/content/version/body.txt.
		return new File(docbase + "/" + categoryID + "/9581/1.0/body.txt");
	}

	@Test
	public void aCategorysFilesMoveToTheOtherStorageAndItsSizesFollow() throws Exception {
		String source = storage("it5g-a", "work/it5g/a");
		String target = storage("it5g-b", "work/it5g/b");
		String categoryID = categoryOn(source);
		body("work/it5g/a", categoryID).getParentFile().mkdirs();
		Files.write(body("work/it5g/a", categoryID).toPath(), "0123456789".getBytes());

		// Answering OK to each MOVE_NEXT lets the move run to the end.
		String reply = session("COMMAND: MOVE_STORAGE\nUSER_ID: 0\nSOURCE: " + source + "\nTARGET: " + target + "\nCATEGORY: " + categoryID, "OK");
		assertTrue(reply, reply.contains("COMMAND:MOVE_START") && reply.contains("COMMAND:MOVE_ING") && reply.contains("RESULT:SUCCESS"));
		assertEquals("0123456789", new String(Files.readAllBytes(body("work/it5g/b", categoryID).toPath())));
		assertFalse(new File("work/it5g/a/" + categoryID).exists());
		assertEquals(Arrays.asList(target), column("SELECT STORAGE_ID FROM WCM_CATEGORY WHERE CATEGORY_ID=?", categoryID));
		// The source drops to 0 and the target rises by the 10 body bytes; the source, inserted
		// first, sorts first.
		assertEquals(Arrays.asList("0", "10"), column("SELECT USED_SIZE FROM WCM_STORAGE WHERE STORAGE_ID IN (?, ?) ORDER BY STORAGE_ID", source, target));
		// No lock on the content is left once the move is done.
		assertEquals(Collections.emptyList(), column("SELECT LOCK_ID FROM WCM_LOCK WHERE DATA_TYPE='CONTENT' AND DATA_ID=9581"));
	}

	@Test
	public void aCancelledMoveLeavesTheFilesWhereTheyWere() throws Exception {
		String source = storage("it5g-a", "work/it5g/a");
		String target = storage("it5g-b", "work/it5g/b");
		String categoryID = categoryOn(source);
		body("work/it5g/a", categoryID).getParentFile().mkdirs();
		Files.write(body("work/it5g/a", categoryID).toPath(), "0123456789".getBytes());

		// CANCEL at the first MOVE_NEXT ends the move with FAIL and the server's cancel message.
		String reply = session("COMMAND: MOVE_STORAGE\nUSER_ID: 0\nSOURCE: " + source + "\nTARGET: " + target + "\nCATEGORY: " + categoryID, "CANCEL");
		assertTrue(reply, reply.contains("RESULT:FAIL") && reply.contains("ERROR_MSG:스토리지 이동을 취소 했습니다."));
		assertTrue(body("work/it5g/a", categoryID).isFile());
		assertFalse(new File("work/it5g/b/" + categoryID).exists());
		assertEquals(Arrays.asList(source), column("SELECT STORAGE_ID FROM WCM_CATEGORY WHERE CATEGORY_ID=?", categoryID));
		assertEquals(Collections.emptyList(), column("SELECT LOCK_ID FROM WCM_LOCK WHERE DATA_TYPE='CONTENT' AND DATA_ID=9581"));
	}

	@Test
	public void aDocbaseIsRelocatedWithItsFiles() throws Exception {
		String id = storage("it5g-a", "work/it5g/a");
		String categoryID = categoryOn(id);
		body("work/it5g/a", categoryID).getParentFile().mkdirs();
		Files.write(body("work/it5g/a", categoryID).toPath(), "0123456789".getBytes());

		// Source and target are the same storage; NEW_DOCBASE moves its files and its stored path
		// together.
		String reply = session("COMMAND: REPLACE_STORAGE\nUSER_ID: 0\nSOURCE: " + id + "\nTARGET: " + id + "\nNEW_DOCBASE: work/it5g/moved\nCATEGORY: " + categoryID, "OK");
		assertTrue(reply, reply.contains("RESULT:SUCCESS"));
		assertTrue(body("work/it5g/moved", categoryID).isFile() && !body("work/it5g/a", categoryID).exists());
		assertEquals(Arrays.asList("work/it5g/moved"), column("SELECT DOCBASE FROM WCM_STORAGE WHERE STORAGE_ID=?", id));
	}

	@Test
	public void anUnknownStorageEndsTheMoveWithItsMessage() throws Exception {
		// Neither storage id exists, so the move ends with MOVE_END, FAIL and the server's message
		// about the source path.
		String reply = session("COMMAND: MOVE_STORAGE\nUSER_ID: 0\nSOURCE: 999999\nTARGET: 999998\nCATEGORY: 1", "OK");
		assertTrue(reply, reply.contains("COMMAND:MOVE_END") && reply.contains("RESULT:FAIL") && reply.contains("ERROR_MSG:원본 스토리지의 경로가 올바르지 않습니다."));
	}
}
