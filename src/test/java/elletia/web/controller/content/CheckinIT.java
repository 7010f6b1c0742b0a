/*
 * Tests the CHECK_IN command of the socket server through CheckClient. Each test registers content
 * in category 9714 and checks it out, then calls checkin, which acknowledges every block and
 * returns each file the server names with " v2" appended. The tests then check the new version
 * rows, the attached-file rows, the version folders under work/content, the locks and the deploy
 * proxy log. The @Before method gives every test its own user, site, template, category and
 * content sets, so no test depends on another's rows or files.
 */
package elletia.web.controller.content;

import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static elletia.web.controller.content.CheckClient.number;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** CHECK_IN over CheckServer: plain (CONTENT), plug-in (PCONTENT), check-in and compile (ECONTENT), and a content set. */
public class CheckinIT {
	@Before
	public void rows() throws Exception {
		// Author, site and entry template 9701, which register and checkin use as USER_ID and
		// ENTRY_TEMPLATE_ID.
		CheckClient.baseRows();
		// Empties category 9714 and deletes work/content/9714, so the file reads below see only
		// this run's versions.
		CheckClient.category(9714, 9701);
		sql("DELETE FROM WCM_LOCK WHERE DATA_TYPE='CONTENT_SET' AND DATA_ID IN (SELECT CONTENT_SET_ID FROM WCM_CONTENT_SET WHERE SET_CATEGORY_ID=9714)");
		sql("DELETE FROM WCM_CONTENT_SET_MEMBER WHERE CONTENT_SET_ID IN (SELECT CONTENT_SET_ID FROM WCM_CONTENT_SET WHERE SET_CATEGORY_ID=9714)");
		// The set rows go last because the two deletes before them find their rows through
		// WCM_CONTENT_SET; deleting the sets first would leave those lock and member rows
		// unmatched.
		sql("DELETE FROM WCM_CONTENT_SET WHERE SET_CATEGORY_ID=9714");
	}

	/**
	 * The client's side of a check-in: for each content the server names its files up to !END!,
	 * and the client sends each of them back as "<name> v2".
	 */
	static List<Map<String, String>> checkin(String classifier, String... body) throws Exception {
		List<Map<String, String>> blocks = new ArrayList<Map<String, String>>();
		// The header starts a CHECK_IN session; the body that follows carries DATA_COUNT/DATA0 or
		// IS_ALREADY_SET and the version options.
		try (CheckClient client = new CheckClient("COMMAND", "CHECK_IN", "CLASSIFIER", classifier, "USER_ID", "9701")) {
			client.send(body);
			List<String> names = new ArrayList<String>();
			Map<String, String> block;
			// Runs until read returns null, which happens once the server closes the connection
			// after its final CHECK_IN_RESULT block.
			while ((block = client.read()) != null) {
				blocks.add(block);
				// Every block is acknowledged before the file names are acted on, including the
				// !END! marker, because the server waits for RESULT before it reads any file.
				client.send("RESULT", "1");
				// For the blocks FILE_NAME a.txt, FILE_NAME b.txt and FILE_NAME !END!, this sends
				// "a.txt v2" and then "b.txt v2", each of which must be answered with NEXT: TRUE.
				// Clearing the list keeps the next content's names separate.
				if ("!END!".equals(block.get("FILE_NAME"))) {
					for (String name : names) assertEquals("TRUE", client.sendFile(name, (name + " v2").getBytes()).get("NEXT"));
					names.clear();
				} else if (block.containsKey("FILE_NAME")) {
					names.add(block.get("FILE_NAME"));
				}
			}
		}
		return blocks;
	}

	/**
	 * Reads a stored version file from the working directory as text for comparison.
	 */
	static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()));
	}

	@Test
	public void checkinMakesNewVersionAndReleasesTheLock() throws Exception {
		String id = CheckClient.register(9714, "it checkin", "a.txt", "AAAA", "b.txt", "BBBBBB");
		CheckClient.checkout(id, "CONTENT", "C:/work", null);
		List<Map<String, String>> blocks = checkin("CONTENT", "USER_ID", "9701", "DATA_COUNT", "1", "DATA0", id,
				"ME_VERSION_UPDATE_TYPE", "L1", "COMMENTS", "a+and+b%20changed");
		// The first block echoes the root that the checkout call locked the content to.
		assertEquals("C:/work", blocks.get(0).get("CHECKOUT_PATH"));
		assertEquals("TRUE", blocks.get(blocks.size() - 1).get("CHECK_IN_RESULT"));

		// The L1 update type takes version 1.0 to 1.1, and the content's state becomes WIP.
		assertEquals("1.1 WIP", value("SELECT CONCAT_WS(' ', VERSION, CONTENT_STATE) FROM WCM_CONTENT WHERE CONTENT_ID=?", id));
		// COMMENTS arrives URL-encoded: "a+and+b%20changed" is stored decoded as "a and b
		// changed".
		assertEquals("a and b changed", value("SELECT COMMENTS FROM WCM_VERSION WHERE DATA_TYPE='CONTENT' AND DATA_ID=? AND VERSION='1.1'", id));
		assertEquals("a.txt,b.txt", value("SELECT GROUP_CONCAT(FILE_NAME ORDER BY FILE_NAME) FROM WCM_ATTACH_FILE WHERE DATA_ID=? AND VERSION='1.1'", id));
		String folder = "work/content/9714/" + id;
		// The new version folder holds the file sent back, and the 1.0 folder keeps the registered
		// body, so the joined string is "a.txt v2 AAAA".
		assertEquals("a.txt v2 AAAA", read(folder + "/1.1/a.txt") + " " + read(folder + "/1.0/a.txt"));
		assertTrue(new File(folder + "/1.1/1.1.xml").exists());
		assertEquals(0, number("SELECT COUNT(*) FROM WCM_LOCK WHERE DATA_TYPE='CONTENT' AND DATA_ID=?", id));
		// The check-in asks the deploy proxy to deploy the content to the TEST group with no
		// servers named, and the proxy writes that request to this log.
		assertTrue(read("work/deploy-proxy.log").contains("cmd=1\tparam=ParamDeployContent\tuser=9701\tgroup=TEST\tservers=null\tcontents=[" + id + "]"));
	}

	@Test
	public void pluginCheckinKeepsTheLockWithThePluginAddress() throws Exception {
		String id = CheckClient.register(9714, "it plug checkin", "a.txt", "AAAA");
		CheckClient.checkout(id, "PCONTENT", "C:/plug", null);
		List<Map<String, String>> blocks = checkin("PCONTENT", "USER_ID", "9701", "DATA_COUNT", "1", "DATA0", id,
				"ME_VERSION_UPDATE_TYPE", "L1", "USER_IP", "127.0.0.1", "USER_PORT", "9714");
		assertEquals("TRUE", blocks.get(blocks.size() - 1).get("CHECK_IN_RESULT"));
		assertEquals("1.1", value("SELECT VERSION FROM WCM_CONTENT WHERE CONTENT_ID=?", id));
		// A plug-in check-in does not release the lock; the lock row keeps user 9701 and gets the
		// given USER_IP and USER_PORT.
		assertEquals("9701 127.0.0.1 9714", value("SELECT CONCAT_WS(' ', USER_ID, USER_IP, USER_PORT) FROM WCM_LOCK WHERE DATA_TYPE='CONTENT' AND DATA_ID=?", id));
	}

	@Test
	public void checkinAndCompileHasTheProxyCallThePluginBack() throws Exception {
		String id = CheckClient.register(9714, "it compile", "Main.java", "class Main {}");
		CheckClient.checkout(id, "PCONTENT", "C:/ide", null);
		// Port 0 gives a free local port, which is sent as USER_PORT so that the server's
		// call-back reaches this socket.
		try (ServerSocket plugin = new ServerSocket(0)) {
			// Makes accept fail after 20 seconds if the call-back never comes.
			plugin.setSoTimeout(20000);
			List<Map<String, String>> blocks = checkin("ECONTENT", "USER_ID", "9701", "DATA_COUNT", "1", "DATA0", id,
					"ME_VERSION_UPDATE_TYPE", "L1", "USER_IP", "127.0.0.1", "USER_PORT", "" + plugin.getLocalPort());
			assertEquals("TRUE", blocks.get(blocks.size() - 1).get("CHECK_IN_RESULT"));
			try (Socket result = plugin.accept()) {
				// readAllBytes returns only once the server closes its side, so the whole
				// call-back header is read.
				String header = new String(result.getInputStream().readAllBytes(), "UTF-8");
				assertTrue(header, header.startsWith("CONTENT_ID: " + id + "\n") && header.contains("RESULT: 1"));
			}
		}
		// The compile path still stores the returned file as version 1.1.
		assertEquals("Main.java v2", read("work/content/9714/" + id + "/1.1/Main.java"));
	}

	@Test
	public void setCheckinChecksInEveryMemberAndReleasesTheSet() throws Exception {
		sql("DELETE FROM WCM_SET_CATEGORY WHERE SET_CATEGORY_ID=9714");
		sql("INSERT INTO WCM_SET_CATEGORY (SET_CATEGORY_ID, PARENT_ID, NAME, STATUS) VALUES (9714, 0, 'it sets', 'A')");
		String first = CheckClient.register(9714, "it member 1", "a.txt", "AAAA");
		String second = CheckClient.register(9714, "it member 2", "b.txt", "BBBBBB");
		try (CheckClient client = new CheckClient("COMMAND", "CHECK_OUT", "CLASSIFIER", "CONTENT", "USER_ID", "9701")) {
			// CONTENT_SET_NAME is the set's name and its set category joined by the KV delimiter;
			// the check-out creates the set and locks its members.
			client.send("IS_CONTENT_SET", "Y", "CONTENT_SET_NAME", "it set" + CheckClient.KV + "9714", "DATA_COUNT", "2", "DATA0", first, "DATA1", second, "ROOT", "C:/set");
			client.readAll(null);
		}
		String set = value("SELECT CONTENT_SET_ID FROM WCM_CONTENT_SET WHERE SET_CATEGORY_ID=9714");
		// Baseline taken before the check-in, so the comparison below counts only the files that
		// the check-in adds.
		long files = number("SELECT FILE_COUNT FROM WCM_CATEGORY WHERE CATEGORY_ID=9714");

		// IS_ALREADY_SET names the set in place of DATA_COUNT/DATA0, and the server works out the
		// members itself.
		List<Map<String, String>> blocks = checkin("CONTENT", "USER_ID", "9701", "IS_ALREADY_SET", set, "ME_VERSION_UPDATE_TYPE", "L1");
		// The server reports both members in its first block.
		assertEquals("2", blocks.get(0).get("DATA_COUNT"));
		// Each member entry records the new version of its content.
		assertEquals("1.1,1.1", value("SELECT GROUP_CONCAT(MEMBER_CONTENT_VERSION) FROM WCM_CONTENT_SET_MEMBER WHERE CONTENT_SET_ID=?", set));
		assertEquals("1.1,1.1", value("SELECT GROUP_CONCAT(VERSION) FROM WCM_CONTENT WHERE CONTENT_ID IN (?, ?)", first, second));
		// No lock is left on the set or on either member.
		assertEquals(0, number("SELECT COUNT(*) FROM WCM_LOCK WHERE (DATA_TYPE='CONTENT_SET' AND DATA_ID=?) OR (DATA_TYPE='CONTENT' AND DATA_ID IN (?, ?))", set, first, second));
		// both new versions, each a file and its XML, count in their one category
		assertEquals(files + 4, number("SELECT FILE_COUNT FROM WCM_CATEGORY WHERE CATEGORY_ID=9714"));
	}
}
