/*
 * Plays the page editor's updater against FileServer gate 3 through DesktopClient and CHiSocket.
 * ask() sends header 101001 with the client's local id and reads the reply header, whose result
 * code decides what may follow. Code 1 lets the client fetch the list (101002) and then files by
 * name (101003). Code 2 means up to date, and the server closes the connection.
 */
package elletia.beans.updator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

import elletia.beans.net.DesktopClient;
import elletia.fw.net.CHiSocket;

/** The page editor's auto-updater over FileServer (gate 3), with conf/update_info.xml and the components in work/component/. */
public class UpdatorIT {
	static CHiSocket ask(String localID) throws Exception {
		CHiSocket socket = DesktopClient.gate(3);
		DesktopClient.header(socket, 101001, 0);
		socket.send(localID);
		socket.recieveHeader();
		return socket;
	}

	/**
	 * Header 101003 with argument 1 names one file. The server's answer is written into dir and
	 * the received files are returned, an empty array when the server refuses.
	 */
	static File[] requestFile(CHiSocket socket, String name, File dir) throws Exception {
		DesktopClient.header(socket, 101003, 1);
		socket.send(name);
		return socket.recieve(dir);
	}

	@Test
	public void olderClientGetsTheListAndTheNewerComponent() throws Exception {
		new File("work/component").mkdirs();
		// A known body, so the download can be compared byte for byte.
		Files.write(new File("work/component/maxpage.exe").toPath(), "MZ-editor-9381".getBytes("UTF-8"));
		File dir = Files.createTempDirectory("updater").toFile();

		CHiSocket socket = ask("0");
		// Local id 0 is treated as outdated, so the result is 1.
		assertEquals(1, socket.getProperty().m_nResultCode);
		DesktopClient.header(socket, 101002, 0);
		socket.sendHeader();
		File info = socket.recieve(dir)[0];
		assertEquals("update_info.xml", info.getName());
		// Takes the first COMPONENT of the received update_info.xml. Its version attribute is
		// compared with 4.9 as a string.
		Element component = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(info).getElementsByTagName("COMPONENT").item(0);
		// the client's own maxpage.exe is 4.9: the listed one is newer
		assertTrue(component.getAttribute("version").compareTo("4.9") > 0);

		File[] got = requestFile(socket, component.getAttribute("name"), dir);
		assertEquals("maxpage.exe", got[0].getName());
		assertEquals("MZ-editor-9381", new String(Files.readAllBytes(got[0].toPath()), "UTF-8"));

		// A file that is absent and a path climbing out of work/component/ both get no file and
		// result code 3.
		assertEquals(0, requestFile(socket, "missing.dll", dir).length);
		assertEquals(3, socket.getProperty().m_nResultCode);
		assertEquals(0, requestFile(socket, "../../conf/repository.properties", dir).length);
		assertEquals(3, socket.getProperty().m_nResultCode);

		// A 101003 header with argument 2 and an empty name, then 101005, must leave the server
		// closing the stream, which read() reports as -1.
		DesktopClient.header(socket, 101003, 2);
		socket.send("");
		DesktopClient.header(socket, 101005, 10);
		socket.sendHeader();
		assertEquals(-1, socket.socket().getInputStream().read());
	}

	@Test
	public void upToDateClientIsToldSoAndClosed() throws Exception {
		CHiSocket socket = ask("1");
		// Local id 1 counts as current: result 2, and the connection is closed without a further
		// request.
		assertEquals(2, socket.getProperty().m_nResultCode);
		assertEquals(-1, socket.socket().getInputStream().read());
	}
}
