/*
 * Registers a content, sometimes writes a result file named "<server name> - [<address>].txt"
 * under work/temp/<id>, and asks CheckServer for the execution results of two servers at once. The
 * reply starts with a count block, then gives a FILE_EXISTS block for each server, followed by the
 * file's own block when it exists. results() wraps one such request and collects file bodies into
 * the given map, or passes null when a test reads none. Tests delete the temp folder before
 * writing to it, so stale files cannot change FILE_EXISTS.
 */
package elletia.web.controller.content;

import static elletia.ItSupport.sql;
import static elletia.web.controller.content.CheckClient.text;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** DOWNLOAD CONTENT_EXECUTION_RESULT over CheckServer: each asked server's result file from TEMPFILE_ROOT/<content id>/. */
public class DownloadExecutionResultIT {
	@Before
	public void rows() throws Exception {
		CheckClient.baseRows();
		CheckClient.category(9717, 9701);
		sql("DELETE FROM WCM_SERVER WHERE SERVER_ID IN (9717, 9718)");
		// Both servers belong to site 9701 and one group, differing in name and address; later
		// tests rewrite the addresses to probe name matching.
		sql("INSERT INTO WCM_SERVER (SERVER_ID, SITE_ID, SERVER_NAME, SERVER_GROUP, IP, PORT, STATUS)"
				+ " VALUES (9717, 9701, 'it test 1', 'TEST', '127.0.0.77', '9600', 'A'), (9718, 9701, 'it test 2', 'TEST', '127.0.0.78', '9600', 'A')");
	}

	List<Map<String, String>> results(String id, Map<String, byte[]> files) throws Exception {
		try (CheckClient client = new CheckClient("COMMAND", "DOWNLOAD", "CLASSIFIER", "CONTENT_EXECUTION_RESULT", "USER_ID", "9701")) {
			// SERVER_COUNT matches the number of SERVERn fields, and this order fixes which
			// FILE_EXISTS block belongs to which server.
			client.send("DATA_COUNT", "1", "DATA0", id, "SERVER_COUNT", "2", "SERVER0", "9717", "SERVER1", "9718");
			return client.readAll(files);
		}
	}

	@Test
	public void theResultFileOfEachServerThatHasOneIsSent() throws Exception {
		String id = CheckClient.register(9717, "it executed", "Main.java", "class Main {}");
		File folder = new File("work/temp/" + id);
		CheckClient.delete(folder);
		folder.mkdirs();
		Files.write(new File(folder, "it test 1 - [127.0.0.77].txt").toPath(), "compiled".getBytes());
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		List<Map<String, String>> blocks = results(id, files);
		// CHECK_OUT_COUNT counts the servers asked (2), not the files found, so the four blocks
		// are count, TRUE, the file, FALSE.
		assertEquals("2", blocks.get(0).get("CHECK_OUT_COUNT"));
		assertEquals("TRUE", blocks.get(1).get("FILE_EXISTS"));
		assertEquals("compiled", text(files.get("execution_result/" + id + "/it test 1 - [127.0.0.77].txt")));
		assertEquals("FALSE", blocks.get(3).get("FILE_EXISTS"));
		assertEquals(4, blocks.size());
		CheckClient.delete(folder);
	}

	@Test
	public void aContentWithoutResultsHasNoFileForAnyServer() throws Exception {
		String id = CheckClient.register(9717, "it not executed", "Main.java", "class Main {}");
		CheckClient.delete(new File("work/temp/" + id));
		List<Map<String, String>> blocks = results(id, null);
		// With no folder, each server gets FALSE and no file block, so there are three blocks in
		// all.
		assertEquals("[{CHECK_OUT_COUNT=2}, {FILE_EXISTS=FALSE}, {FILE_EXISTS=FALSE}]", blocks.toString());
	}

	@Test
	public void aServerThatIsGoneHasNoFileEither() throws Exception {
		String id = CheckClient.register(9717, "it server gone", "Main.java", "class Main {}");
		CheckClient.delete(new File("work/temp/" + id));
		sql("DELETE FROM WCM_SERVER WHERE SERVER_ID=9718");
		List<Map<String, String>> blocks = results(id, null);
		// A server whose row was deleted still gets a FALSE block and is still counted.
		assertEquals("[{CHECK_OUT_COUNT=2}, {FILE_EXISTS=FALSE}, {FILE_EXISTS=FALSE}]", blocks.toString());
	}

	@Test
	public void aServerWhoseIpStartsAnotherServersIpGetsNoneOfItsFiles() throws Exception {
		String id = CheckClient.register(9717, "it ip prefix", "Main.java", "class Main {}");
		File folder = new File("work/temp/" + id);
		CheckClient.delete(folder);
		folder.mkdirs();
		Files.write(new File(folder, "it test 1 - [127.0.0.77].txt").toPath(), "compiled".getBytes());
		// The second server's address is now a prefix of the first one's; the test asserts the
		// first server's file is not matched for it too, which would add a fifth block.
		sql("UPDATE WCM_SERVER SET IP='127.0.0.7' WHERE SERVER_ID=9718");
		List<Map<String, String>> blocks = results(id, new HashMap<String, byte[]>());
		assertEquals("FALSE", blocks.get(3).get("FILE_EXISTS"));
		assertEquals(4, blocks.size());
		CheckClient.delete(folder);
	}

	@Test
	public void aServerWhoseIpv6AddressStartsAnotherServersGetsNoneOfItsFiles() throws Exception {
		String id = CheckClient.register(9717, "it ipv6 prefix", "Main.java", "class Main {}");
		File folder = new File("work/temp/" + id);
		CheckClient.delete(folder);
		folder.mkdirs();
		Files.write(new File(folder, "it test 1 - [fd00::7a].txt").toPath(), "compiled".getBytes());
		// The same check with IPv6 addresses; IF picks each row's value in one statement.
		sql("UPDATE WCM_SERVER SET IP=IF(SERVER_ID=9717, 'fd00::7a', 'fd00::7') WHERE SERVER_ID IN (9717, 9718)");
		List<Map<String, String>> blocks = results(id, new HashMap<String, byte[]>());
		assertEquals("TRUE", blocks.get(1).get("FILE_EXISTS"));
		assertEquals("FALSE", blocks.get(3).get("FILE_EXISTS"));
		assertEquals(4, blocks.size());
		CheckClient.delete(folder);
	}
}
