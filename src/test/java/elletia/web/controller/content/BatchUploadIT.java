/*
 * Integration tests of the UPLOAD command over the socket protocol, with CheckClient playing the
 * desktop client. Each test sends a COMMON file and info XML, answers each ack with the file it
 * names until UPLOAD_END, then checks the database rows and the work folder. Setup makes category
 * 9811 at path it9811, entry template 9801 and server 9811. The static helpers build the XML
 * pieces and are shared with the other batch tests. The category test downloads a site with
 * BatchDownloadIT's helpers and uploads the result into another site.
 */
package elletia.web.controller.content;

import static elletia.ItSupport.value;
import static elletia.web.controller.content.BatchDownloadIT.add;
import static elletia.web.controller.content.BatchDownloadIT.bytes;
import static elletia.web.controller.content.BatchDownloadIT.text;
import static elletia.web.controller.content.BatchDownloadIT.xml;
import static elletia.web.controller.content.CheckClient.number;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import elletia.ItSupport;

/** UPLOAD over CheckServer: MULTI_FILE_UPLOAD, BATCH_CATEGORY_CONTENT, content sets and BATCH_SITE_CONTENT. */
public class BatchUploadIT {
	@Before
	public void rows() throws Exception {
		CheckClient.baseRows();
		CheckClient.category(9811, 9701);
		ItSupport.sql("UPDATE WCM_CATEGORY SET FULL_PATH='it9811', NAME='it9811' WHERE CATEGORY_ID=9811");
		template();
		ItSupport.sql("DELETE FROM WCM_SERVER WHERE SERVER_ID=9811");
		ItSupport.sql("INSERT INTO WCM_SERVER (SERVER_ID, SITE_ID, SERVER_NAME, SERVER_GROUP, IP, PORT, STATUS) VALUES (9811, 9701, 'it batch', 'TEST', '127.0.0.1', '9100', 'A')");
	}

	@Test
	public void multiFileUploadRegistersEachContentWithItsFile() throws Exception {
		// One entry is deployed IMMEDIATE and the other at a set time, so both deploy types are
		// stored and checked.
		String info = "<CONTENT_INFORMATION>" + content("up one", "one.txt", "/it9811", "IMMEDIATE")
				+ content("up two", "two.txt", "/it9811", "2026-12-31 10:30") + "</CONTENT_INFORMATION>";
		try (CheckClient client = new CheckClient("COMMAND", "UPLOAD", "CLASSIFIER", "MULTI_FILE_UPLOAD", "USER_ID", "9701")) {
			client.send("IS_CONTENT_SET", "N");
			client.sendFile("common.xml", common(9701, "0", "9811"));
			client.sendFile("info.xml", info.getBytes("UTF-8"));
			// The server asks for each file by TARGET_FILE, a local path. Only the name after the
			// last slash is sent, so C:/batch/one.txt becomes one.txt.
			for (int i = 0; i < 2; i++) {
				String target = client.readAck().get("TARGET_FILE");
				String name = target.substring(target.lastIndexOf('/') + 1);
				client.sendFile(name, ("body of " + name).getBytes());
			}
			assertEquals("UPLOAD_END", client.readAck().get("TARGET_FILE"));
			// A null read means the server closed the connection after finishing the upload.
			assertNull(client.read());
		}
		String one = value("SELECT CONTENT_ID FROM WCM_CONTENT WHERE CATEGORY_ID=9811 AND NAME='up one'");
		String two = value("SELECT CONTENT_ID FROM WCM_CONTENT WHERE CATEGORY_ID=9811 AND NAME='up two'");
		assertEquals("1.0 one.txt A WIP IMMEDIATE", value("SELECT CONCAT_WS(' ', VERSION, FILE_NAME, STATUS, CONTENT_STATE, DEPLOY_TYPE) FROM WCM_CONTENT WHERE CONTENT_ID=?", one));
		// A timed DEPLOY_DATE is stored as SPECIFIED, with its day, hour and minute in separate
		// columns.
		assertEquals("SPECIFIED 2026-12-31 10 30", value("SELECT CONCAT_WS(' ', DEPLOY_TYPE, DEPLOY_DATE, DEPLOY_DATE_HOUR, DEPLOY_DATE_MINUTES) FROM WCM_CONTENT WHERE CONTENT_ID=?", two));
		assertEquals("body of two.txt", new String(Files.readAllBytes(new File("work/content/9811/" + two + "/1.0/two.txt").toPath())));
		assertEquals("two.txt", value("SELECT FILE_NAME FROM WCM_ATTACH_FILE WHERE DATA_TYPE='CONTENT' AND DATA_ID=?", two));
	}

	@Test
	public void aFileNameRuleNamesTheReceivedFileAsItsRow() throws Exception {
		ItSupport.sql("DELETE FROM WCM_ENTRY_TEMPLATE WHERE ENTRY_TEMPLATE_ID=9802");
		ItSupport.sql("INSERT INTO WCM_ENTRY_TEMPLATE (ENTRY_TEMPLATE_ID, NAME, IS_INSERT_SEARCH) VALUES (9802, 'it batch rule', 'N')");
		ItSupport.sql("DELETE FROM WCM_ENTRY_PROPERTIES WHERE PROPERTY_ID=9802");
		// With this rule, a content with ID 123 has its p1.gif stored as mig_123.gif, which the
		// assertions below check with the real ID.
		ItSupport.sql("INSERT INTO WCM_ENTRY_PROPERTIES (PROPERTY_ID, ENTRY_TEMPLATE_ID, PROPERTY_TYPE, PARAMETER, INPUT_TYPE, FILENAME_RULE) VALUES (9802, 9802, 'BP', '1_FILE_', '6', 'mig_${CONTENT_ID}.${FILE_EXT}')");
		// a register into the template turns its file-name rule on
		try (CheckClient client = new CheckClient("COMMAND", "INSERT_CONTENT", "USER_ID", "9701")) {
			client.send("DATA_COUNT", "1", "INCLUDE_COUNT", "1", "MPData", CheckClient.entry("CATEGORY_ID", "9811", "ENTRY_TEMPLATE_ID", "9802", "NAME", "ruled"),
					"BPData", CheckClient.entry("BP_1_FILE_", "C:/local/r.gif"));
			client.sendFile("r.gif", "GIF-r".getBytes());
			// Waiting for the ack makes sure the insert has finished before the batch upload
			// starts.
			client.readAck();
		}
		try (CheckClient client = new CheckClient("COMMAND", "UPLOAD", "CLASSIFIER", "MULTI_FILE_UPLOAD", "USER_ID", "9701")) {
			client.send("IS_CONTENT_SET", "N");
			client.sendFile("common.xml", common(9701, "0", "9811"));
			// The replace turns the entry's template 9801 into 9802, the template that has the
			// file-name rule.
			client.sendFile("info.xml", ("<CONTENT_INFORMATION>" + content("up ruled", "p1.gif", "/it9811", "IMMEDIATE").replace("9801", "9802") + "</CONTENT_INFORMATION>").getBytes("UTF-8"));
			// The file is still requested under the client's own name p1.gif; the rule only
			// renames it when it is stored.
			assertEquals("C:/batch/p1.gif", client.readAck().get("TARGET_FILE"));
			client.sendFile("p1.gif", "GIF-p1".getBytes());
			assertEquals("UPLOAD_END", client.readAck().get("TARGET_FILE"));
		}
		String id = value("SELECT CONTENT_ID FROM WCM_CONTENT WHERE CATEGORY_ID=9811 AND NAME='up ruled'");
		assertEquals("mig_" + id + ".gif", value("SELECT FILE_NAME FROM WCM_ATTACH_FILE WHERE DATA_TYPE='CONTENT' AND DATA_ID=?", id));
		assertEquals("GIF-p1", new String(Files.readAllBytes(new File("work/content/9811/" + id + "/1.0/mig_" + id + ".gif").toPath())));
	}

	@Test
	public void categoryUploadBuildsTheDownloadedTreeInAnotherSite() throws Exception {
		// Site 9813 is emptied first, so the category count below sees only what this upload
		// created.
		clearSite(9813);
		CheckClient.category(9812, 9812);
		CheckClient.category(9813, 9812);
		// physical folders: the new ones are mapped on the servers of the site they go to
		ItSupport.sql("UPDATE WCM_CATEGORY SET FULL_PATH='it9812', NAME='it9812', FOLDER_TYPE='P' WHERE CATEGORY_ID=9812");
		ItSupport.sql("DELETE FROM WCM_SERVER WHERE SERVER_ID=9813");
		// Server 9813 belongs to the target site, and its folder-map rows are cleared, so any
		// mapping found later was made by the upload.
		ItSupport.sql("INSERT INTO WCM_SERVER (SERVER_ID, SITE_ID, SERVER_NAME, SERVER_GROUP, SERVER_TYPE, IP, PORT, STATUS) VALUES (9813, 9813, 'it to', 'TEST', 'FILE', '127.0.0.1', '9100', 'A')");
		ItSupport.sql("DELETE FROM WCM_FOLDER_MAP WHERE SERVER_ID=9813");
		ItSupport.sql("UPDATE WCM_CATEGORY SET FULL_PATH='it9812/sub', NAME='sub', PARENT_ID=9812 WHERE CATEGORY_ID=9813");
		ItSupport.sql("DELETE FROM WCM_CATEGORY_ENTRY WHERE CATEGORY_ID=9813");
		// Category 9813 is tied to template 9801, and the assertions expect that tie to carry over
		// to the new sub category.
		ItSupport.sql("INSERT INTO WCM_CATEGORY_ENTRY (CATEGORY_ENTRY_ID, CATEGORY_ID, ENTRY_TEMPLATE_ID) VALUES (9813, 9813, 9801)");
		ItSupport.sql("DELETE FROM WCM_SITE WHERE SITE_ID IN (9812, 9813)");
		ItSupport.sql("INSERT INTO WCM_SITE (SITE_ID, NAME, STATUS) VALUES (9812, 'it from', 'A'), (9813, 'it to', 'A')");
		BatchDownloadIT.register(9813, "bd sub", "sub.txt", "SUB");
		Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		// Downloads site 9812 to get its category and content info XML as the client would have
		// saved them.
		BatchDownloadIT.download(files, "DOWNLOAD_TARGET", "SITE", "SITE_ID", "9812", "CONTENT_STATE", "ALL", "DEPLOY_TYPE", "IMMEDIATE");
		Document info = xml(files, "_BatchContentInfo.xml");
		NodeList entries = info.getDocumentElement().getElementsByTagName("CONTENT");
		// Each entry gets the fields the client adds before uploading, all built from BD_PATH.
		for (int i = 0; i < entries.getLength(); i++) {
			Element content = (Element) entries.item(i);
			add(content, "FULL_PATH", text(content, "BD_PATH"));
			add(content, "LOCAL_PATH", "C:/batch/" + text(content, "BD_PATH") + "/");
			add(content, "DEPLOY_DATE", "IMMEDIATE");
		}
		try (CheckClient client = new CheckClient("COMMAND", "UPLOAD", "CLASSIFIER", "BATCH_CATEGORY_CONTENT", "USER_ID", "9701")) {
			client.send("IS_CONTENT_SET", "N");
			// common(9813, ...) names the target site, so the categories are rebuilt there instead
			// of in the source site.
			client.sendFile("common.xml", common(9813, "0", "9811"));
			client.sendFile("category.xml", bytes(xml(files, "_BatchCategoryInfo.xml")));
			client.sendFile("content.xml", bytes(info));
			// The requested path is LOCAL_PATH plus file name: C:/batch/ + it9812/sub + /sub.txt.
			assertEquals("C:/batch/it9812/sub/sub.txt", client.readAck().get("TARGET_FILE"));
			client.sendFile("sub.txt", "SUB again".getBytes());
			assertEquals("UPLOAD_END", client.readAck().get("TARGET_FILE"));
			assertNull(client.read());
		}
		// The tree is rebuilt in site 9813 with the same paths: it9812 at the top (PARENT_ID 0)
		// and it9812/sub under it, two categories in all.
		String top = value("SELECT CATEGORY_ID FROM WCM_CATEGORY WHERE SITE_ID=9813 AND FULL_PATH='it9812' AND PARENT_ID=0");
		String sub = value("SELECT CATEGORY_ID FROM WCM_CATEGORY WHERE SITE_ID=9813 AND FULL_PATH='it9812/sub' AND PARENT_ID=?", top);
		assertEquals(2, number("SELECT COUNT(*) FROM WCM_CATEGORY WHERE SITE_ID=9813"));
		assertEquals("9801", value("SELECT ENTRY_TEMPLATE_ID FROM WCM_CATEGORY_ENTRY WHERE CATEGORY_ID=?", sub));
		// The new sub category is mapped on server 9813 with template 9801, its own path as target
		// and folder type P.
		assertEquals("9801 it9812/sub P", value("SELECT CONCAT_WS(' ', F.ENTRY_TEMPLATE_ID, F.TARGET_PATH, C.FOLDER_TYPE) FROM WCM_FOLDER_MAP F, WCM_CATEGORY C WHERE F.SERVER_ID=9813 AND F.CATEGORY_ID=C.CATEGORY_ID AND C.CATEGORY_ID=?", sub));
		String id = value("SELECT CONTENT_ID FROM WCM_CONTENT WHERE CATEGORY_ID=? AND NAME='bd sub'", sub);
		// The stored file holds the newly sent body, filed under the new category's ID and not the
		// old one.
		assertEquals("SUB again", new String(Files.readAllBytes(new File("work/content/" + sub + "/" + id + "/1.0/sub.txt").toPath())));
	}

	@Test
	public void contentSetUploadGathersTheUploadedContents() throws Exception {
		// A set left by an earlier run is removed, so the lookup below finds one row.
		ItSupport.sql("DELETE FROM WCM_CONTENT_SET WHERE NAME='it set 9811'");
		String info = "<CONTENT_INFORMATION>" + content("in set", "set.txt", "/it9811", "IMMEDIATE") + "</CONTENT_INFORMATION>";
		try (CheckClient client = new CheckClient("COMMAND", "UPLOAD", "CLASSIFIER", "MULTI_FILE_UPLOAD", "USER_ID", "9701")) {
			// The set name and its category ID travel as one value joined by the ESC character;
			// they come back as NAME and SET_CATEGORY_ID.
			client.send("IS_CONTENT_SET", "Y", "CONTENT_SET_NAME", "it set 9811\u001b9811", "CONTENT_SET_DESCRIPTION", "from a batch");
			client.sendFile("common.xml", common(9701, "0", "9811"));
			client.sendFile("category.xml", "<CATEGORY_INFORMATION></CATEGORY_INFORMATION>".getBytes());
			client.sendFile("info.xml", info.getBytes("UTF-8"));
			// The single file request is answered without checking its path.
			client.readAck();
			client.sendFile("set.txt", "SET".getBytes());
			assertEquals("UPLOAD_END", client.readAck().get("TARGET_FILE"));
			assertNull(client.read());
		}
		String id = value("SELECT CONTENT_ID FROM WCM_CONTENT WHERE CATEGORY_ID=9811 AND NAME='in set'");
		String set = value("SELECT CONTENT_SET_ID FROM WCM_CONTENT_SET WHERE NAME='it set 9811' AND SET_CATEGORY_ID=9811 AND DESCRIPTION='from a batch'");
		// The content joins the set at version 1.0 with DO_OPEN Y.
		assertEquals(id + " 1.0 Y", value("SELECT CONCAT_WS(' ', MEMBER_CONTENT_ID, MEMBER_CONTENT_VERSION, DO_OPEN) FROM WCM_CONTENT_SET_MEMBER WHERE CONTENT_SET_ID=?", set));
	}

	@Test
	public void contentOfUnknownCategoryPathIsNotRegistered() throws Exception {
		// The path /it9811/nowhere matches no category, so the entry is dropped before any file is
		// requested.
		String info = "<CONTENT_INFORMATION>" + content("lost", "lost.txt", "/it9811/nowhere", "IMMEDIATE") + "</CONTENT_INFORMATION>";
		try (CheckClient client = new CheckClient("COMMAND", "UPLOAD", "CLASSIFIER", "MULTI_FILE_UPLOAD", "USER_ID", "9701")) {
			client.send("IS_CONTENT_SET", "N");
			client.sendFile("common.xml", common(9701, "0", "9811"));
			client.sendFile("info.xml", info.getBytes("UTF-8"));
			// no file is asked for
			assertEquals("UPLOAD_END", client.readAck().get("TARGET_FILE"));
		}
		assertEquals(0, number("SELECT COUNT(*) FROM WCM_CONTENT WHERE NAME='lost'"));
	}

	@Test
	public void batchSiteContentIsRoutedButDoesNothing() throws Exception {
		// The server closes without a reply, so the first read is null.
		try (CheckClient client = new CheckClient("COMMAND", "UPLOAD", "CLASSIFIER", "BATCH_SITE_CONTENT", "USER_ID", "9701")) {
			assertNull(client.read());
		}
	}

	/** The entry template 9801 of the batch tests: a batch upload files a content's file under its first attachment entry. */
	static void template() throws Exception {
		// Deleting before inserting lets setup run again over rows left by earlier runs; only
		// property 9801 is put back, as template 9801's BP entry 1_FILE_.
		ItSupport.sql("DELETE FROM WCM_ENTRY_TEMPLATE WHERE ENTRY_TEMPLATE_ID=9801");
		ItSupport.sql("INSERT INTO WCM_ENTRY_TEMPLATE (ENTRY_TEMPLATE_ID, NAME, IS_INSERT_SEARCH) VALUES (9801, 'it batch', 'N')");
		ItSupport.sql("DELETE FROM WCM_ENTRY_PROPERTIES WHERE PROPERTY_ID IN (9801, 9811)");
		ItSupport.sql("INSERT INTO WCM_ENTRY_PROPERTIES (PROPERTY_ID, ENTRY_TEMPLATE_ID, PROPERTY_TYPE, PARAMETER, INPUT_TYPE) VALUES (9801, 9801, 'BP', '1_FILE_', '6')");
	}

	/** One CONTENT entry of a batch info file. */
	static String content(String name, String file, String fullPath, String deployDate) {
		// Every entry uses template 9801 and local folder C:\batch\, so its file request reads
		// C:/batch/ plus the file name.
		return "<CONTENT><NAME>" + name + "</NAME><VERSION>1.0</VERSION><ENTRY_TEMPLATE_ID>9801</ENTRY_TEMPLATE_ID><FILE_NAME>" + file + "</FILE_NAME><FULL_PATH>" + fullPath
				+ "</FULL_PATH><LOCAL_PATH>C:\\batch\\</LOCAL_PATH><DEPLOY_DATE>" + deployDate + "</DEPLOY_DATE><DESCRIPTION>from a batch</DESCRIPTION></CONTENT>";
	}

	/** The COMMON file of a batch upload: one site, its root category and its servers joined by "-". */
	static byte[] common(int siteID, String rootCategoryID, String servers) throws Exception {
		// For example, "9811" names one server and "9811-9812" would name two.
		return ("<COMMON><SITE_INFO SITE_ID=\"" + siteID + "\"><ROOT_CATEGORY_ID>" + rootCategoryID + "</ROOT_CATEGORY_ID><SERVER_LIST>" + servers
				+ "</SERVER_LIST></SITE_INFO></COMMON>").getBytes("UTF-8");
	}

	/** Removes the categories of a site with their contents and files. */
	static void clearSite(int siteID) throws Exception {
		// Category IDs go into the subqueries as text, and rows are deleted children first.
		// Content attachments, versions and access rows go before the contents, and category
		// entries and access rows go before the categories.
		String categories = "SELECT CATEGORY_ID FROM WCM_CATEGORY WHERE SITE_ID=" + siteID;
		String contents = "SELECT CONTENT_ID FROM WCM_CONTENT WHERE CATEGORY_ID IN (" + categories + ")";
		ItSupport.sql("DELETE FROM WCM_ATTACH_FILE WHERE DATA_TYPE='CONTENT' AND DATA_ID IN (" + contents + ")");
		ItSupport.sql("DELETE FROM WCM_VERSION WHERE DATA_TYPE='CONTENT' AND DATA_ID IN (" + contents + ")");
		ItSupport.sql("DELETE FROM WCM_ACCESS_CONTROL WHERE DATA_TYPE='CONTENT' AND DATA_ID IN (" + contents + ")");
		ItSupport.sql("DELETE FROM WCM_CONTENT WHERE CATEGORY_ID IN (" + categories + ")");
		ItSupport.sql("DELETE FROM WCM_CATEGORY_ENTRY WHERE CATEGORY_ID IN (" + categories + ")");
		ItSupport.sql("DELETE FROM WCM_ACCESS_CONTROL WHERE DATA_TYPE='CATEGORY' AND DATA_ID IN (" + categories + ")");
		ItSupport.sql("DELETE FROM WCM_CATEGORY WHERE SITE_ID=" + siteID);
	}
}
