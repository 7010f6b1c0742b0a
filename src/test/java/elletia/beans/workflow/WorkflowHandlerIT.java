package elletia.beans.workflow;

import static elletia.ItSupport.login;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static elletia.web.controller.content.CheckClient.entry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;

import elletia.web.controller.content.CheckClient;
import elletia.web.controller.workflow.ProcessDefinitionIT;
import elletia.web.controller.workflow.WorkItemIT;

/**
 * The workflow engine (started with the program) on processes the client defined over CheckServer: an add-on work
 * item uploaded as a class runs where the process names it, and a modify process on a reserved content.
 */
public class WorkflowHandlerIT {
	@Before
	public void rows() throws Exception {
		sql("DELETE FROM WCM_PROCESS_INSTANCE WHERE PROCESS_ID IN (SELECT PROCESS_ID FROM WCM_PROCESS WHERE NAME LIKE 'it engine %')");
		sql("DELETE FROM WCM_PROCESS WHERE NAME LIKE 'it engine %'");
		CheckClient.baseRows();
		CheckClient.category(9861, 9701);
	}

	static String await(String sql, Object... values) throws Exception {
		for (int i = 0; i < 100; i++) {
			String v = value(sql, values);
			if (v != null) return v;
			Thread.sleep(100);
		}
		throw new AssertionError("no result: " + sql);
	}

	static String activity(int id, String type, String more) {
		return "\n<Activity id=\"" + id + "\">\n<Type>" + type + "</Type>\n<Name>" + type + "</Name>\n<Description>" + type + "</Description>" + more + "\n</Activity>";
	}

	static String link(int source, int target) {
		return "\n<Link>\n<Source>" + source + "</Source>\n<Target>" + target + "</Target>\n</Link>";
	}

	@Test
	public void anAddOnWorkItemRunsWhenTheProcessReachesIt() throws Exception {
		sql("DELETE FROM WCM_WORKITEM_EXTENSION WHERE NAME = 'it mark' OR FILE_NAME = 'ItMark.class'");
		Files.deleteIfExists(Paths.get("target/classes/addon/ItMark.class"));
		byte[] addOn = Files.readAllBytes(Paths.get("target/test-classes/addon/ItMark.class"));
		assertEquals("OK", WorkItemIT.insert("it mark", "ItMark.class", addOn).get("RESULT"));

		Path mark = Paths.get("work/it-mark.txt").toAbsolutePath();
		Files.deleteIfExists(mark);
		String process = ProcessDefinitionIT.insert("it engine add-on", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Workflow name=\"it engine add-on\">"
				+ activity(1, "START", "") + link(1, 2)
				+ activity(2, "APPROVAL", "\n<WorkItem>\n<UserWorkItem fileName=\"ItMark.class\" name=\"mark\" description=\"marks\">mark</UserWorkItem>"
						+ "\n<param name=\"FILE\">" + mark + "</param>\n<param name=\"TEXT\">marked by the workflow</param>\n</WorkItem>")
				+ link(2, 3) + activity(3, "END", "") + "\n</Workflow>");

		try (CheckClient client = new CheckClient("COMMAND", "INSERT_CONTENT", "USER_ID", "9701")) {
			client.send("DATA_COUNT", "1", "INCLUDE_COUNT", "0", "MPData", entry("CATEGORY_ID", "9861", "ENTRY_TEMPLATE_ID", "9701", "NAME", "it add-on", "WORKFLOW", process));
			client.readAck();
		}
		await("SELECT PROCESS_INSTANCE_ID FROM WCM_PROCESS_INSTANCE WHERE PROCESS_ID = ? AND PROCESS_STATUS = 'C'", process);
		assertEquals("marked by the workflow", new String(Files.readAllBytes(mark), "UTF-8"));
	}

	@Test
	public void aModifyProcessApprovesAReservedContentAndGivesTheRequesterHisWriteGrant() throws Exception {
		String process = ProcessDefinitionIT.insert("it engine modify", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Workflow name=\"it engine modify\">"
				+ activity(1, "START", "") + link(1, 2) + activity(2, "DEPLOY", "") + link(2, 3) + activity(3, "END", "") + "\n</Workflow>");
		String content = CheckClient.register(9861, "it reserved");
		sql("UPDATE WCM_CONTENT SET DEPLOY_TYPE = 'RESERVED', DEPLOY_DATE = '20991231' WHERE CONTENT_ID = ?", content);
		sql("DELETE FROM WCM_ACCESS_CONTROL WHERE DATA_TYPE = 'CONTENT' AND DATA_ID = ? OR ACCESS_CONTROL_ID = 9861", content);
		sql("INSERT INTO WCM_ACCESS_CONTROL (ACCESS_CONTROL_ID, DATA_ID, DATA_TYPE, USER_ID, GROUP_ID, ACCESS_TYPE) VALUES (9861, ?, 'CONTENT', 9701, 0, 'READ')", content);

		assertTrue(login("it_content", "secret").contains("LOGIN_OK"));
		post("/cms/workflow/Approval.jsp", "act=start&PROCESS_TYPE=modify&PROCESS_ID=" + process + "&CONTENT_ID=" + content);
		await("SELECT PROCESS_INSTANCE_ID FROM WCM_PROCESS_INSTANCE WHERE PROCESS_ID = ? AND PROCESS_STATUS = 'C' AND PROCESS_TYPE = 'modify'", process);
		assertEquals("APPROVED", value("SELECT CONTENT_STATE FROM WCM_CONTENT WHERE CONTENT_ID = ?", content));
		assertEquals("WRITE", await("SELECT GROUP_CONCAT(ACCESS_TYPE) FROM WCM_ACCESS_CONTROL WHERE DATA_TYPE = 'CONTENT' AND DATA_ID = ? AND USER_ID = 9701 HAVING COUNT(*) > 0 AND MIN(ACCESS_TYPE) = 'WRITE'", content));
	}
}
