/*
 * Drives the messenger server with raw text lines over a socket, checking log-in, buddy add and
 * delete, online and offline notices, messages, address lookup and search. Messenger wraps one
 * connection: read waits up to two seconds for a line, while next waits 300 ms and turns silence
 * into null, so a test can assert that nothing was sent. Before each test users 9901 and 9902 are
 * reinserted and their buddy rows removed.
 */
package elletia.beans.messenger;

import static elletia.ItSupport.column;
import static elletia.ItSupport.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * The messenger as the desktop messenger speaks to it: text lines on MESSENGER_SERVER_PORT (conf/serverinfo.properties),
 * where the program's start (Request) opens MessengerServer.
 */
public class MessengerIT {
	/** One desktop messenger connection. */
	static class Messenger implements AutoCloseable {
		/**
		 * The port is fixed here, so it has to agree with MESSENGER_SERVER_PORT in
		 * conf/serverinfo.properties.
		 */
		final Socket socket = new Socket("localhost", 9700);
		final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));

		Messenger() throws Exception {
			socket.setSoTimeout(2000);
		}

		void send(String line) throws Exception {
			// Each command is one line ended by a newline, encoded in the platform charset.
			socket.getOutputStream().write((line + "\n").getBytes());
		}

		String read() throws Exception {
			return in.readLine();
		}

		/** The next line, or null when the server sends nothing for a while. */
		String next() throws Exception {
			// The short timeout holds for this read only; finally restores two seconds even after
			// a timeout.
			socket.setSoTimeout(300);
			try {
				return in.readLine();
			} catch (SocketTimeoutException e) {
				return null;
			} finally {
				socket.setSoTimeout(2000);
			}
		}

		public void close() throws Exception {
			socket.close();
		}
	}

	@Before
	public void users() throws Exception {
		sql("DELETE FROM WCM_USER WHERE USER_ID IN (9901, 9902)");
		sql("INSERT INTO WCM_USER (USER_ID, LOGIN_ID, PASSWORD, NAME, USER_TYPE, STATUS) VALUES (9901, 'it_kim', 'c2VjcmV0', 'IT Kim', 'AUTHOR', 'A'), (9902, 'it_lee', 'c2VjcmV0', 'IT Lee', 'AUTHOR', 'A')");
		sql("DELETE FROM WCM_BUDDY WHERE USER_ID IN ('it_kim', 'it_lee') OR BUDDY_ID IN ('it_kim', 'it_lee')");
	}

	@Test
	public void buddiesAreAddedSeeEachOtherOnlineTalkAndAreRemoved() throws Exception {
		try (Messenger kim = new Messenger()) {
			kim.send("LI it_kim secret");
			assertEquals("1", kim.read());
			kim.send("BA it_lee");
			assertEquals("BA it_lee", kim.read());
			// Adding a buddy writes one row for each direction of the pair.
			assertEquals(Arrays.asList("it_lee it_kim"), column("SELECT CONCAT(USER_ID, ' ', BUDDY_ID) FROM WCM_BUDDY WHERE USER_ID = 'it_lee'"));
			assertEquals(Arrays.asList("it_kim it_lee"), column("SELECT CONCAT(USER_ID, ' ', BUDDY_ID) FROM WCM_BUDDY WHERE USER_ID = 'it_kim'"));

			try (Messenger lee = new Messenger()) {
				lee.send("LI it_lee secret");
				assertEquals("1", lee.read());
				// On log-in the second user first gets the buddy added earlier, then that buddy's
				// BN online notice, and the first user gets BN for the newcomer.
				assertEquals("BA it_kim", lee.read());
				assertEquals("BN it_kim", lee.read());
				assertEquals("BN it_lee", kim.read());

				kim.send("M it_lee hello there");
				// The message reaches the receiver prefixed with the sender's id.
				assertEquals("M it_kim hello there", lee.read());
				lee.send("IP it_kim");
				// Both connections come from this machine, so the address is 127.0.0.1.
				assertEquals("IP it_kim 127.0.0.1", lee.read());
			}
			// Closing the second connection makes the server send BF for that user.
			assertEquals("BF it_lee", kim.read());

			// an offline buddy has no address to tell
			kim.send("IP it_lee");
			assertNull(kim.next());
			kim.send("BD it_lee");
			assertEquals("BD it_lee", kim.read());
			// BD removes both directions: no buddy row is left for either user.
			assertEquals("0", column("SELECT COUNT(*) FROM WCM_BUDDY WHERE USER_ID IN ('it_kim', 'it_lee')").get(0));
		}
	}

	@Test
	public void loginTakesThePasswordAsUsersAreStoredAndSearchFindsLoginIds() throws Exception {
		try (Messenger wrong = new Messenger()) {
			// Differs only in case from the password that works below.
			wrong.send("LI it_kim Secret");
			assertEquals("0", wrong.read());
			assertNull(wrong.read()); // the server hangs up
		}
		try (Messenger kim = new Messenger()) {
			kim.send("BS it_");
			assertNull(kim.next()); // nothing before the log-in
			kim.send("LI it_kim secret");
			assertEquals("1", kim.read());
			kim.send("BS it_");
			String found = kim.read();
			// it_ matches both login ids; the answer is one BS line of id,name pairs.
			assertTrue(found, found.startsWith("BS ") && found.contains("it_kim,IT Kim") && found.contains("it_lee,IT Lee"));
		}
	}
}
