/*
 * Integration tests of the batch download over the socket protocol, with CheckClient acting as the
 * desktop client. A category or site download returns path blocks, the content files and two info
 * XML files, and the helpers parse these into lists of field maps. The first test edits the
 * returned content info and sends it back as a MULTI_FILE_UPLOAD, so download and upload use the
 * same XML shape. The static helpers are shared with BatchUploadIT.
 */
package elletia.web.controller.content;

import static elletia.ItSupport.value;
import static elletia.web.controller.content.CheckClient.number;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import elletia.ItSupport;

/** DOWNLOAD/BATCH_CONTENT over CheckServer: a category or a site with its files and info XML, and the round trip back. */
public class BatchDownloadIT {
	@Before
	public void rows() throws Exception {
		CheckClient.baseRows();
		// Category 9801 is made with 9701, while 9802 and 9803 are made with 9802, the site
		// created below and downloaded in the site test.
		for (int id : new int[] { 9801, 9802, 9803 }) CheckClient.category(id, id == 9801 ? 9701 : 9802);
		ItSupport.sql("UPDATE WCM_CATEGORY SET FULL_PATH='it9801', NAME='it9801' WHERE CATEGORY_ID=9801");
		ItSupport.sql("UPDATE WCM_CATEGORY SET FULL_PATH='it9802', NAME='it9802' WHERE CATEGORY_ID=9802");
		// 9803 becomes the child "sub" of 9802, so that site's tree has two levels.
		ItSupport.sql("UPDATE WCM_CATEGORY SET FULL_PATH='it9802/sub', NAME='sub', PARENT_ID=9802 WHERE CATEGORY_ID=9803");
		ItSupport.sql("DELETE FROM WCM_SITE WHERE SITE_ID=9802");
		ItSupport.sql("INSERT INTO WCM_SITE (SITE_ID, NAME, STATUS) VALUES (9802, 'it batch site', 'A')");
		// Entry template 9801 must exist, because register() points each content at it.
		BatchUploadIT.template();
		ItSupport.sql("DELETE FROM WCM_SERVER WHERE SERVER_ID=9801");
		// Server 9801 is the one whose ID must appear in the deploy log line checked after the
		// upload.
		ItSupport.sql("INSERT INTO WCM_SERVER (SERVER_ID, SITE_ID, SERVER_NAME, SERVER_GROUP, IP, PORT, STATUS) VALUES (9801, 9701, 'it batch', 'TEST', '127.0.0.1', '9100', 'A')");
	}

	@Test
	public void downloadedCategoryComesBackWithNewVersionOfChangedFile() throws Exception {
		String one = register(9801, "bd one", "one.txt", "ONE");
		// a Korean name comes back as it went out
		String two = register(9801, "\ub458\uc9f8 bd", "two.txt", "TWO");
		String three = register(9801, "bd three", "three.txt", "THREE");
		Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		// Each block is a local folder path and the last block is the |END| marker; files collects
		// each received file under its name.
		List<Map<String, String>> blocks = download(files, "SELECTED_CATEGORY_ID", "9801", "CONTENT_STATE", "ALL", "DEPLOY_TYPE", "ALL");
		assertEquals("it9801", blocks.get(0).get("PATH"));
		assertEquals("|END|", blocks.get(1).get("PATH"));
		assertEquals("ONE", new String(files.get("one.txt")));
		assertEquals("THREE", new String(files.get("three.txt")));
		Document info = xml(files, "_BatchContentInfo.xml");
		List<Map<String, String>> contents = entries(info);
		assertEquals(3, contents.size());
		// Every content entry carries its category path in BD_PATH, which the round trip below
		// copies into FULL_PATH.
		for (Map<String, String> content : contents) assertEquals("it9801", content.get("BD_PATH"));
		assertEquals("it9801", entries(xml(files, "_BatchCategoryInfo.xml")).get(0).get("FULL_PATH"));

		// the client sends back the entry of the file it changed, with the category path and its local folder
		NodeList entries = info.getDocumentElement().getElementsByTagName("CONTENT");
		// The loop walks backwards because removing a node shrinks the live NodeList; a forward
		// loop would skip the entry after each removal.
		for (int i = entries.getLength() - 1; i >= 0; i--) {
			Element content = (Element) entries.item(i);
			// Only the Korean-named entry survives, so the upload asks for just one file.
			if (!text(content, "NAME").equals("\ub458\uc9f8 bd")) {
				content.getParentNode().removeChild(content);
				continue;
			}
			add(content, "FULL_PATH", text(content, "BD_PATH"));
			add(content, "LOCAL_PATH", "C:/batch/" + text(content, "BD_PATH") + "/");
			add(content, "DEPLOY_DATE", "IMMEDIATE");
		}
		// Storage use and category size are read before the upload, so the growth can be compared
		// after it.
		String storageBefore = value("SELECT USED_SIZE FROM WCM_STORAGE S, WCM_CATEGORY C WHERE S.STORAGE_ID=C.STORAGE_ID AND C.CATEGORY_ID=9801");
		long sizeBefore = number("SELECT TOTAL_SIZE FROM WCM_CATEGORY WHERE CATEGORY_ID=9801");
		try (CheckClient client = new CheckClient("COMMAND", "UPLOAD", "CLASSIFIER", "MULTI_FILE_UPLOAD", "USER_ID", "9701")) {
			client.send("IS_CONTENT_SET", "N");
			// The server list "9801" makes server 9801 the deploy target, and it shows up as
			// servers=[9801] in the proxy log.
			client.sendFile("common.xml", BatchUploadIT.common(9701, "0", "9801"));
			client.sendFile("info.xml", bytes(info));
			// The server asks for the file by its local path, LOCAL_PATH plus file name:
			// C:/batch/it9801/ + two.txt.
			assertEquals("C:/batch/it9801/two.txt", client.readAck().get("TARGET_FILE"));
			assertEquals("TRUE", client.sendFile("two.txt", "TWO changed".getBytes()).get("NEXT"));
			// After the one file is answered, a final ack carrying UPLOAD_END closes the request
			// list.
			assertEquals("UPLOAD_END", client.readAck().get("TARGET_FILE"));
			assertNull(client.read()); // deployed, closed
		}
		// The changed content moves to 1.1 while its 1.0 file stays on disk, and the two untouched
		// contents stay at 1.0.
		assertEquals("1.1 two.txt A", value("SELECT CONCAT_WS(' ', VERSION, FILE_NAME, STATUS) FROM WCM_CONTENT WHERE CONTENT_ID=?", two));
		assertEquals("TWO changed", new String(Files.readAllBytes(new File("work/content/9801/" + two + "/1.1/two.txt").toPath())));
		assertEquals("TWO", new String(Files.readAllBytes(new File("work/content/9801/" + two + "/1.0/two.txt").toPath())));
		assertEquals("1.0 1.0", value("SELECT GROUP_CONCAT(VERSION SEPARATOR ' ') FROM WCM_CONTENT WHERE CONTENT_ID IN (?, ?)", one, three));
		// the storage grows by what the category grew
		long grown = number("SELECT TOTAL_SIZE FROM WCM_CATEGORY WHERE CATEGORY_ID=9801") - sizeBefore;
		// The category grows by more than the 11 bytes of the new file body.
		assertTrue(grown > "TWO changed".length());
		assertEquals(Long.parseLong(storageBefore) + grown, number("SELECT USED_SIZE FROM WCM_STORAGE S, WCM_CATEGORY C WHERE S.STORAGE_ID=C.STORAGE_ID AND C.CATEGORY_ID=9801"));
		// The deploy proxy log must hold a batch deploy for server 9801 that names only the
		// changed content.
		assertTrue(new String(Files.readAllBytes(new File("work/deploy-proxy.log").toPath()))
				.contains("cmd=5\tparam=ParamBatchContent\tuser=9701\tgroup=null\tservers=[9801]\tcontents=[" + two + "]"));
	}

	@Test
	public void siteDownloadListsEveryCategoryOnceWithItsDepth() throws Exception {
		String id = register(9803, "bd sub", "sub.txt", "SUB");
		Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		List<Map<String, String>> blocks = download(files, "DOWNLOAD_TARGET", "SITE", "SITE_ID", "9802", "CONTENT_STATE", "ALL", "DEPLOY_TYPE", "IMMEDIATE");
		// the local folders to make: the leaf only, once
		assertEquals("it9802/sub", blocks.get(0).get("PATH"));
		assertEquals("|END|", blocks.get(1).get("PATH"));
		assertEquals("SUB", new String(files.get("sub.txt")));
		List<Map<String, String>> categories = entries(xml(files, "_BatchCategoryInfo.xml"));
		assertEquals(2, categories.size());
		// DEPTH counts from 1 at the site's top category, so it9802 is 1 and it9802/sub is 2.
		assertEquals("it9802 1", categories.get(0).get("FULL_PATH") + " " + categories.get(0).get("DEPTH"));
		assertEquals("it9802/sub 2", categories.get(1).get("FULL_PATH") + " " + categories.get(1).get("DEPTH"));
		List<Map<String, String>> contents = entries(xml(files, "_BatchContentInfo.xml"));
		assertEquals(1, contents.size());
		assertEquals(id + " it9802/sub", contents.get(0).get("CONTENT_ID") + " " + contents.get(0).get("BD_PATH"));
	}

	@Test
	public void secondCategoryDownloadSendsOnlyItsOwnContents() throws Exception {
		register(9801, "bd first", "first.txt", "FIRST");
		register(9803, "bd second", "second.txt", "SECOND");
		// A first download of 9801 comes before the download of 9803, to show the earlier
		// request's files don't leak into the later one.
		download(new LinkedHashMap<String, byte[]>(), "SELECTED_CATEGORY_ID", "9801", "CONTENT_STATE", "ALL", "DEPLOY_TYPE", "ALL");
		Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		download(files, "SELECTED_CATEGORY_ID", "9803", "CONTENT_STATE", "ALL", "DEPLOY_TYPE", "ALL");
		assertTrue(files.containsKey("second.txt") && !files.containsKey("first.txt"));
		assertEquals(1, entries(xml(files, "_BatchContentInfo.xml")).size());
		// Downloading must not copy contents, so 9803 still holds its one content.
		assertEquals(1, number("SELECT COUNT(*) FROM WCM_CONTENT WHERE CATEGORY_ID=9803"));
	}

	/** A content registered by the client, of the batch entry template 9801. */
	static String register(int categoryID, String name, String file, String body) throws Exception {
		// The content is registered through the socket client first and then pointed at template
		// 9801 by SQL, so template() must have run before this.
		String id = CheckClient.register(categoryID, name, file, body);
		ItSupport.sql("UPDATE WCM_CONTENT SET ENTRY_TEMPLATE_ID=9801 WHERE CONTENT_ID=?", id);
		return id;
	}

	/**
	 * Opens one DOWNLOAD/BATCH_CONTENT connection and sends the body as key-value pairs. It reads
	 * every reply, filling files by name, and returns the path blocks. The connection is closed
	 * when the call ends.
	 */
	static List<Map<String, String>> download(Map<String, byte[]> files, String... body) throws Exception {
		try (CheckClient client = new CheckClient("COMMAND", "DOWNLOAD", "CLASSIFIER", "BATCH_CONTENT", "USER_ID", "9701")) {
			client.send(body);
			return client.readAll(files);
		}
	}

	/**
	 * Parses the first received file whose name ends with the suffix, so any prefix before it is
	 * ignored; fails the test with an AssertionError when none matches.
	 */
	static Document xml(Map<String, byte[]> files, String suffix) throws Exception {
		for (Map.Entry<String, byte[]> file : files.entrySet())
			if (file.getKey().endsWith(suffix)) return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(file.getValue()));
		throw new AssertionError("no " + suffix);
	}

	/** Each entry under the root as its field names and texts. */
	static List<Map<String, String>> entries(Document doc) {
		List<Map<String, String>> entries = new ArrayList<Map<String, String>>();
		// Only element children count, so whitespace text between entries is skipped; each map
		// keeps field order, and a repeated field name keeps its last text.
		for (Node entry = doc.getDocumentElement().getFirstChild(); entry != null; entry = entry.getNextSibling()) {
			if (entry.getNodeType() != Node.ELEMENT_NODE) continue;
			Map<String, String> fields = new LinkedHashMap<String, String>();
			for (Node field = entry.getFirstChild(); field != null; field = field.getNextSibling())
				if (field.getNodeType() == Node.ELEMENT_NODE) fields.put(field.getNodeName(), field.getTextContent());
			entries.add(fields);
		}
		return entries;
	}

	static String text(Element parent, String name) {
		// Takes the first descendant of that name; with none, item(0) is null and a
		// NullPointerException follows.
		return parent.getElementsByTagName(name).item(0).getTextContent();
	}

	static void add(Element parent, String name, String value) {
		// Appends a new field at the end of the entry; an existing field of the same name stays in
		// place beside it.
		Element field = parent.getOwnerDocument().createElement(name);
		field.setTextContent(value);
		parent.appendChild(field);
	}

	static byte[] bytes(Document doc) throws Exception {
		// in the encoding the document declares (EUC-KR for what the server wrote)
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		// Writing in the declared encoding keeps the bytes consistent with the XML declaration, so
		// the Korean name parses back intact; UTF-8 is the default when none is declared.
		transformer.setOutputProperty(OutputKeys.ENCODING, doc.getXmlEncoding() == null ? "UTF-8" : doc.getXmlEncoding());
		transformer.transform(new DOMSource(doc), new StreamResult(xml));
		return xml.toByteArray();
	}
}
