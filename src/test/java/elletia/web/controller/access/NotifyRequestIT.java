package elletia.web.controller.access;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;

/** The CheckServer hand-off through /cms/access/NotifyRequest.jsp: the program calls a listening client back. */
public class NotifyRequestIT {
	static String header(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != -1;) {
			out.write(c);
			if (out.toString("UTF-8").endsWith("\n\n")) break;
		}
		return out.toString("UTF-8");
	}

	/** Answers the program's request with the given result, then sends a command and reads until the socket closes. */
	static String callBack(String result) throws Exception {
		try (ServerSocket client = new ServerSocket(0)) {
			client.setSoTimeout(10000);
			CompletableFuture<String> page = CompletableFuture.supplyAsync(() -> {
				try {
					return post("/cms/access/NotifyRequest.jsp", "ID=9481&PORT=" + client.getLocalPort());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			try (Socket socket = client.accept()) {
				String request = header(socket.getInputStream());
				assertTrue(request, request.contains("COMMAND: SERVER_REQUEST\n") && request.contains("ID: 9481\n"));
				socket.getOutputStream().write(("RESULT: " + result + "\n\n").getBytes("UTF-8"));
				assertTrue(page.get().contains("NOTIFIED"));
				// CheckServer reads a command from the handed-over socket and closes it when done
				socket.getOutputStream().write("COMMAND: NO_SUCH_COMMAND\n\n".getBytes("UTF-8"));
				socket.setSoTimeout(3000);
				try {
					return "READ " + socket.getInputStream().read();
				} catch (SocketTimeoutException e) {
					return "STILL_OPEN";
				}
			}
		}
	}

	@Test
	public void anOkHandsTheSocketToCheckServerAndAnythingElseDoesNot() throws Exception {
		loginAsSuperAdmin();
		assertEquals("READ -1", callBack("OK"));
		assertEquals("READ -1", callBack("BUSY"));
	}
}
