/*
 * Checks that registering a content's commands replaces only that content's own earlier ones. The
 * content holds a two-command COMMANDINFO file, and a command 9899 belonging to another content is
 * inserted beside it. The test registers twice as super admin, and the second registration must
 * leave one command row for the content with exactly the two details. Command 9899 must be left
 * untouched, and its details must be listed by COMMAND_ID.
 */
package elletia.web.controller.process;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import elletia.web.controller.content.CheckClient;

/** Agent commands read from a content's attached COMMANDINFO file (/cms/process/Command.jsp). */
public class CommandIT {
	/**
	 * Each COMMAND gives one detail row: name, numeric id and error.
	 */
	static final String COMMANDS = "<COMMANDINFO><COMMAND><name>start</name><id>1000</id><error>E1</error></COMMAND>"
			+ "<COMMAND><name>stop</name><id>1900</id><error>E2</error></COMMAND></COMMANDINFO>";

	@Test
	public void aContentsCommandsReplaceItsOwnEarlierOnesOnly() throws Exception {
		CheckClient.baseRows();
		sql("DELETE FROM WCM_SITE WHERE SITE_ID=9895");
		sql("INSERT INTO WCM_SITE (SITE_ID, NAME, STATUS) VALUES (9895, 'it command site', 'A')");
		CheckClient.category(9895, 9895);
		// register returns the new content's id, which the JSP is then given.
		String id = CheckClient.register(9895, "it commands", "commands.xml", COMMANDS);
		// another content's command, which must stay
		sql("DELETE FROM WCM_COMMAND_DETAIL WHERE COMMAND_ID=9899");
		sql("DELETE FROM WCM_COMMAND WHERE COMMAND_ID=9899");
		sql("INSERT INTO WCM_COMMAND (COMMAND_ID, CONTENT_ID) VALUES (9899, 9899)");
		sql("INSERT INTO WCM_COMMAND_DETAIL (ID, COMMAND_ID, NAME, ERROR) VALUES (1, 9899, 'other', 'E9')");
		loginAsSuperAdmin();

		post("/cms/process/Command.jsp", "act=register&CONTENT_ID=" + id);
		// A second registration must replace the first one, so the list still shows one command.
		String page = post("/cms/process/Command.jsp", "act=register&CONTENT_ID=" + id);
		assertTrue(page, page.contains("data-size=\"1\""));
		String commandID = value("SELECT COMMAND_ID FROM WCM_COMMAND WHERE CONTENT_ID=?", id);
		// Sorting the concatenation by ID makes the expected string independent of insertion
		// order.
		assertEquals("1000 start E1,1900 stop E2", value("SELECT GROUP_CONCAT(CONCAT_WS(' ', ID, NAME, ERROR) ORDER BY ID) FROM WCM_COMMAND_DETAIL WHERE COMMAND_ID=?", commandID));
		assertEquals("1", value("SELECT COUNT(*) FROM WCM_COMMAND_DETAIL WHERE COMMAND_ID=9899"));
		// A form with only COMMAND_ID lists that command's detail rows.
		String details = post("/cms/process/Command.jsp", "COMMAND_ID=" + commandID);
		assertTrue(details, details.contains("data-size=\"2\"") && details.contains("<td>stop</td>"));
	}
}
