/*
 * Checks the page editor's template commands over the desktop socket. These cover the list of
 * active layer templates and the download of one layer file, the list of MAXPAGE entry templates,
 * the form of one entry template, the workflow list, and the result codes for missing or unusable
 * ids. The fixtures are seeded once per class: rows with ids 9321 and 9322, plus a layer file
 * written under the work folder. The form command takes two steps: the server first answers with
 * sub-command 1, and the client must send a header before the form arrives with sub-command 3.
 */
package elletia.beans.net.maxpage.action;

import static elletia.ItSupport.sql;
import static elletia.beans.net.DesktopClient.buffer;
import static elletia.beans.net.DesktopClient.map;
import static elletia.beans.net.DesktopClient.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import elletia.fw.net.CHiSocket;

/** Layer and entry templates and the workflow list for the page editor (commands 302001-303003). */
public class CTemplateOperationIT {
	/**
	 * This is the layer file that 303003 hands out for template 9321. The file name is the
	 * template id, and the test checks the received file's name against it.
	 */
	static final File LAYER = new File("work/template/layer/9321");

	@BeforeClass
	public static void data() throws Exception {
		sql("DELETE FROM WCM_USER WHERE USER_ID=9321");
		sql("DELETE FROM WCM_ENTRY_TEMPLATE WHERE ENTRY_TEMPLATE_ID IN (9321, 9322)");
		sql("DELETE FROM WCM_ENTRY_PROPERTIES WHERE PROPERTY_ID IN (9321, 9322)");
		sql("DELETE FROM WCM_LAYER_TEMPLATE WHERE LAYER_TEMPLATE_ID IN (9321, 9322)");
		sql("DELETE FROM WCM_PROCESS WHERE PROCESS_ID=9321");
		sql("INSERT INTO WCM_USER (USER_ID, LOGIN_ID, NAME, USER_TYPE, STATUS) VALUES (9321, 'it_templ', 'Templ', 'AUTHOR', 'A')");
		sql("INSERT INTO WCM_ENTRY_TEMPLATE (ENTRY_TEMPLATE_ID, NAME, DESCRIPTION, ENTRY_TEMPLATE_TYPE) VALUES "
				+ "(9321, 'IT Page', 'page form', 'MAXPAGE'), (9322, 'IT Xml', 'xml form', 'XML')");
		// Property 9322 stores its choices and their short values as two parallel lists split by
		// the same control character. The form pairs them in order (Red with r, Green with g) and
		// marks the one equal to DEFAULT_VALUE, g, as selected.
		sql("INSERT INTO WCM_ENTRY_PROPERTIES (PROPERTY_ID, ENTRY_TEMPLATE_ID, PROPERTY_TYPE, PARAMETER, LABEL, INPUT_TYPE, VALUE, VALUE_NICKNAME, DEFAULT_VALUE) VALUES "
				+ "(9321, 9321, 'MP', 'NAME', 'Title', '0', NULL, NULL, 'Untitled'), "
				+ "(9322, 9321, 'ME', 'color', 'Colour', '2', 'Red\u001dGreen', 'r\u001dg', 'g')");
		sql("INSERT INTO WCM_LAYER_TEMPLATE (LAYER_TEMPLATE_ID, ENTRY_TEMPLATE_ID, NAME, DESCRIPTION, FILE_NAME, STATUS) VALUES "
				+ "(9321, 9321, 'IT Layer', 'two columns', 'layer.html', 'A'), (9322, 9321, 'IT Old', 'gone', 'old.html', 'D')");
		sql("INSERT INTO WCM_PROCESS (PROCESS_ID, NAME, DESCRIPTION) VALUES (9321, 'IT Review', 'one reviewer')");
		// mkdirs creates the missing parent folders so that Files.write does not fail in a fresh
		// working directory.
		LAYER.getParentFile().mkdirs();
		Files.write(LAYER.toPath(), "<html>layer 9321</html>".getBytes("UTF-8"));
	}

	static String reply(int command, String... keyValues) throws Exception {
		CHiSocket socket = request(command, 0, map(keyValues));
		String text = buffer(socket);
		return socket.getProperty().m_nResultCode + ":" + text;
	}

	@Test
	public void editorGetsTheActiveLayerTemplatesAndOneLayerFile() throws Exception {
		String list = reply(303001, "USER_ID", "9321");
		// The host part of the url is matched loosely with [^<]*. The path joins layer_repository,
		// the template id and the FILE_NAME column, and template 9322 with status D must not
		// appear.
		assertTrue(list, list.matches("(?s)0:<pageTemplates>.*<templete id=\"9321\">\r\n<entryTemplate id =\"9321\"/>\r\n"
				+ "<name>IT Layer</name>\r\n<descript>two columns</descript>\r\n<url>http://[^<]*/layer_repository/9321/layer.html</url>.*"));
		assertFalse(list.contains("IT Old"));

		CHiSocket socket = request(303003, 0, map("USER_ID", "9321", "TEMPLATE_ID", "9321"));
		File dir = Files.createTempDirectory("layer").toFile();
		// recieve stores the incoming file in dir and returns the files it wrote; only the first
		// is checked.
		File[] files = socket.recieve(dir);
		assertEquals(0, socket.getProperty().m_nResultCode);
		assertEquals("9321", files[0].getName());
		assertEquals("<html>layer 9321</html>", new String(Files.readAllBytes(files[0].toPath()), "UTF-8"));
	}

	@Test
	public void editorGetsMaxpageEntryTemplatesTheirFormAndTheWorkflows() throws Exception {
		String list = reply(302001, "USER_ID", "9321");
		assertTrue(list, list.contains("<TEMPLATE id=\"9321\">\r\n<entryTemplate id =\"9321\"/>\r\n<name>IT Page</name>"));
		// Entry template 9322 has type XML, so it is filtered out of this list.
		assertFalse(list.contains("IT Xml"));

		CHiSocket socket = request(302002, 0, map("USER_ID", "9321", "ENTRY_TEMPLATE_ID", "9321"));
		// The first reply has an empty body and sub-command 1. sendHeader is the client's
		// go-ahead, after which the form arrives with sub-command 3.
		assertEquals("", buffer(socket));
		assertEquals(1, socket.getProperty().m_nSubCommand);
		socket.sendHeader();
		String form = buffer(socket);
		assertEquals(3, socket.getProperty().m_nSubCommand);
		assertTrue(form, form.contains("<entryTemplate id=\"9321\" name=\"IT Page\" description=\"page form\">"));
		assertTrue(form, form.contains("<entry name=\"NAME\" label=\"Title\" inputType=\"TextField\">\r\n\t\t\t<values>\r\n\t\t\t\t<value><![CDATA[Untitled]]></value>"));
		assertTrue(form, form.contains("<entry name=\"color\" label=\"Colour\" inputType=\"ComboBox\">\r\n\t\t\t<values>\r\n"
				+ "\t\t\t\t<value val=\"r\" selected=\"false\"><![CDATA[Red]]></value>\r\n\t\t\t\t<value val=\"g\" selected=\"true\"><![CDATA[Green]]></value>"));

		String workflows = reply(302005, "USER_ID", "9321");
		assertTrue(workflows, workflows.matches("(?s)0:<worktype>.*<list id=\"9321\">\r\n<worklist>IT Review</worklist>\r\n<descript>one reviewer</descript>\r\n</list>.*</worktype>"));
	}

	@Test
	public void missingTemplatesGetTheCodesAnswers() throws Exception {
		// Without TEMPLATE_ID the download answers 104. The inactive template 9322 answers 1, and
		// so does the form command without ENTRY_TEMPLATE_ID.
		assertEquals("104:", reply(303003, "USER_ID", "9321"));
		assertEquals("1:", reply(303003, "USER_ID", "9321", "TEMPLATE_ID", "9322"));
		assertEquals("1:", reply(302002, "USER_ID", "9321"));
		// An XML entry template passes the first step, but after the go-ahead it fails with 402
		// and an empty body.
		CHiSocket socket = request(302002, 0, map("USER_ID", "9321", "ENTRY_TEMPLATE_ID", "9322"));
		buffer(socket);
		socket.sendHeader();
		assertEquals("", buffer(socket));
		assertEquals(402, socket.getProperty().m_nResultCode);
	}
}
