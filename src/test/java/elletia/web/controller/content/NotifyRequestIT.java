package elletia.web.controller.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;

import elletia.ItSupport;

/** CheckServer's reverse connection: the server connects to a waiting client and then serves it like any other. */
public class NotifyRequestIT {
	@Test
	public void theServerConnectsBackAndServesTheClientsCommand() throws Exception {
		CheckClient.baseRows();
		CheckClient.category(9719, 9701);
		String id = CheckClient.register(9719, "it notified", "a.txt", "AAAA");
		ItSupport.loginAsSuperAdmin();
		try (ServerSocket waiting = new ServerSocket(0)) {
			waiting.setSoTimeout(20000);
			CompletableFuture<String> page = CompletableFuture.supplyAsync(() -> {
				try {
					return ItSupport.post("/cms/access/NotifyRequest.jsp", "PORT=" + waiting.getLocalPort() + "&ID=it-client");
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			try (Socket socket = waiting.accept(); CheckClient client = new CheckClient(socket)) {
				Map<String, String> request = client.read();
				assertEquals("SERVER_REQUEST it-client", request.get("COMMAND") + " " + request.get("ID"));
				client.send("RESULT", "OK");
				assertTrue(page.get().contains("NOTIFIED it-client"));
				// from here on the connection is a CheckServer client's
				client.send("COMMAND", "DOWNLOAD", "CLASSIFIER", "CONTENT", "USER_ID", "9701");
				client.send("DATA_COUNT", "1", "DATA0", id, "ROOT", "C:/back");
				Map<String, byte[]> files = new HashMap<String, byte[]>();
				List<Map<String, String>> blocks = client.readAll(files);
				assertEquals("TRUE", blocks.get(1).get("LOCK"));
				assertEquals("AAAA", CheckClient.text(files.get("a.txt")));
			}
		}
	}
}
