/*
 * Checks, through the content deploy page, which command, parameter class, server group, server
 * list and content list reach the deploy proxy for each posted form. Each test first runs
 * loginAsSuperAdmin. deploy notes the proxy log's length, posts the form, requires the page to
 * answer REQUESTED, and cuts each new log line down to its part from "cmd=" on, so whole lines can
 * be compared. The execute test also opens a local socket as the lock holder that the proxy calls
 * back.
 */
package elletia.beans.deploy;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.proxyLogLength;
import static elletia.ItSupport.proxyLogSince;
import static elletia.ItSupport.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** DeployManager's requests to the deploy-proxy stand-in, as /cms/deploy/DeployContent.jsp makes them. */
public class DeployManagerIT {
	@Before
	public void login() throws Exception {
		loginAsSuperAdmin();
	}

	/** Sends the form and returns what the proxy logged for it, from "cmd=" on. */
	static List<String> deploy(String form, int lines) throws Exception {
		// The log's length before the post is the mark, so lines logged by earlier tests are never
		// compared.
		long length = proxyLogLength();
		assertTrue(post("/cms/deploy/DeployContent.jsp", form).contains("REQUESTED"));
		List<String> sent = new ArrayList<String>();
		// Drops whatever precedes "cmd=" on each line; a line without it gives indexOf -1, and
		// substring then throws.
		for (String line : proxyLogSince(length, lines)) sent.add(line.substring(line.indexOf("cmd=")));
		return sent;
	}

	@Test
	public void deployGoesToTheServerGroupOrToTheListedServers() throws Exception {
		// Group 101 is logged as TEST; a group deploy sends servers=null and the contents in form
		// order.
		assertEquals("[cmd=1\tparam=ParamDeployContent\tuser=0\tgroup=TEST\tservers=null\tcontents=[9801, 9802]]",
				deploy("COMMAND=500&SERVER_GROUP=101&CONTENT_ID=9801&CONTENT_ID=9802", 1).toString());
		// The other group numbers map as 102 to REAL, 104 to STAGING and 100 to ALL.
		assertTrue(deploy("COMMAND=500&SERVER_GROUP=102&CONTENT_ID=9801", 1).get(0).contains("group=REAL"));
		assertTrue(deploy("COMMAND=500&SERVER_GROUP=104&CONTENT_ID=9801", 1).get(0).contains("group=STAGING"));
		assertTrue(deploy("COMMAND=500&SERVER_GROUP=100&CONTENT_ID=9801", 1).get(0).contains("group=ALL"));
		// one version for each content, in the order given
		assertEquals("[cmd=1\tparam=ParamDeployContent\tuser=0\tgroup=null\tservers=[9801, 9802]\tcontents=[9801:1.0, 9802:1.1]]",
				deploy("COMMAND=500&SERVER_ID=9801&SERVER_ID=9802&CONTENT_ID=9801&CONTENT_ID=9802&VERSION=1.0&VERSION=1.1", 1).toString());
	}

	@Test
	public void deleteAndBatchAreTheirOwnProxyCommands() throws Exception {
		// Command 510 is logged as cmd=2 with ParamDeleteContent, and with group 200 it names
		// neither a group nor servers.
		assertEquals("[cmd=2\tparam=ParamDeleteContent\tuser=0\tgroup=null\tservers=null\tcontents=[9801]]",
				deploy("COMMAND=510&SERVER_GROUP=200&CONTENT_ID=9801", 1).toString());
		assertEquals("[cmd=5\tparam=ParamBatchContent\tuser=0\tgroup=null\tservers=[9801]\tcontents=[9801, 9802]]",
				deploy("COMMAND=531&SERVER_ID=9801&CONTENT_ID=9801&CONTENT_ID=9802", 1).toString());
		// a batch without servers has no request to go in: nothing is sent
		assertEquals("[]", deploy("COMMAND=531&CONTENT_ID=9801", 0).toString());
	}

	@Test
	public void executeHasTheProxyCallBackTheLockHoldersAddress() throws Exception {
		// Clears row 9801 and any lock on content 9803, so the insert below starts from a clean
		// lock state.
		sql("DELETE FROM WCM_LOCK WHERE LOCK_ID=9801 OR (DATA_TYPE='CONTENT' AND DATA_ID=9803)");
		// Port 0 picks a free port; this socket listens where the lock row says the holder is.
		try (ServerSocket plugin = new ServerSocket(0)) {
			// Bounds accept below to 20 seconds, so a missing callback fails the test instead of
			// hanging it.
			plugin.setSoTimeout(20000);
			sql("INSERT INTO WCM_LOCK (LOCK_ID, DATA_ID, DATA_TYPE, USER_ID, USER_IP, USER_PORT) VALUES (9801, 9803, 'CONTENT', 0, '127.0.0.1', ?)", "" + plugin.getLocalPort());
			List<String> sent = deploy("COMMAND=520&CLASSIFIER=1&SERVER_GROUP=101&CONTENT_ID=9803", 1);
			assertEquals("cmd=3\tparam=ParamExecuteContent\tuser=0\tgroup=TEST\tservers=null\tcontents=[9803]\tcallback=127.0.0.1:" + plugin.getLocalPort() + " sent", sent.get(0));
			try (Socket result = plugin.accept()) {
				// readAllBytes returns only when the proxy closes the connection, so the whole
				// header is one string.
				String header = new String(result.getInputStream().readAllBytes(), "UTF-8");
				assertTrue(header, header.startsWith("CONTENT_ID: 9803\n") && header.contains("RESULT: 1"));
			}
		} finally {
			// Removes the lock even when an assertion fails, so later runs start without it.
			sql("DELETE FROM WCM_LOCK WHERE LOCK_ID=9801");
		}
	}
}
