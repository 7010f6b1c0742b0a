/*
 * Tests the agent process screen against a fixture that is built once for the class. The fixture
 * holds two process contents with opposite startup and shutdown sequences and a REAL server mapped
 * to their category. A real deploy of p goes through the JSP, and after it a startup job log for p
 * is inserted by hand, with server and content log rows that point at it. The tests check the
 * order lists, the servers and last result for each content, the server's log list, and the
 * listing and dropping of executable files.
 */
package elletia.web.controller.process;

import static elletia.ItSupport.deploy;
import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import elletia.web.controller.content.CheckClient;

/**
 * The agent process screen (/cms/process/Process.jsp): process contents p (start 2nd, stop 1st,
 * executable run.sh) and q (start 1st, stop 2nd) in category 9890, mapped to server 9891, whose
 * agent logged a deploy of p (the job the deploy-proxy stand-in records) and then a start of p (job
 * log start, put in by hand: the stand-in runs no process commands).
 */
public class ProcessIT {
	static String p, q, start;

	@BeforeClass
	public static void contents() throws Exception {
		CheckClient.baseRows();
		sql("DELETE FROM WCM_SITE WHERE SITE_ID=9890");
		sql("INSERT INTO WCM_SITE (SITE_ID, NAME, STATUS) VALUES (9890, 'it process site', 'A')");
		CheckClient.category(9890, 9890);
		p = CheckClient.register(9890, "it process p", "run.sh", "echo p");
		q = CheckClient.register(9890, "it process q", "q.sh", "echo q");
		sql("DELETE FROM WCM_CONTENT_EXTENSION WHERE CONTENT_ID IN (?, ?)", p, q);
		// p has startup 2, shutdown 1 and executable run.sh; q has startup 1 and shutdown 2. The
		// order commands below sort by these values.
		sql("INSERT INTO WCM_CONTENT_EXTENSION (CONTENT_ID, ATTRIBUTE, VALUE) VALUES (?, 'ME_IS_PROCESS', 'Y'), (?, 'ME_STARTUP_SEQ', '2'), (?, 'ME_SHUTDOWN_SEQ', '1'),"
				+ " (?, 'ME_EXECUTE_FILE', 'run.sh'), (?, 'ME_IS_PROCESS', 'Y'), (?, 'ME_STARTUP_SEQ', '1'), (?, 'ME_SHUTDOWN_SEQ', '2')", p, p, p, p, q, q, q);
		sql("DELETE FROM WCM_SERVER WHERE SERVER_ID=9891");
		sql("INSERT INTO WCM_SERVER (SERVER_ID, SITE_ID, SERVER_NAME, SERVER_GROUP, SERVER_TYPE, IP, STATUS) VALUES (9891, 9890, 'it process agent', 'REAL', 'WAS', '127.0.0.1', 'A')");
		sql("DELETE FROM WCM_FOLDER_MAP WHERE FOLDER_MAP_ID=9891");
		sql("INSERT INTO WCM_FOLDER_MAP (FOLDER_MAP_ID, CATEGORY_ID, ENTRY_TEMPLATE_ID, SERVER_ID, TARGET_PATH) VALUES (9891, 9890, 9701, 9891, '/app')");
		// The LEFT JOIN lets this delete remove server log rows even when they have no content log
		// rows.
		sql("DELETE CL, SL FROM WCM_DEPLOY_SERVER_LOG SL LEFT JOIN WCM_DEPLOY_CONTENT_LOG CL ON CL.SERVER_LOG_ID=SL.SERVER_LOG_ID WHERE SL.SERVER_ID=9891");
		loginAsSuperAdmin();
		deploy("/cms/content/DeployContent.jsp", "act=real&CONTENT_ID=" + p);
		// The next free log id after the deploy's own job, so the hand-made startup log comes
		// after the deploy log.
		start = value("SELECT MAX(LOG_ID) + 1 FROM WCM_LOG");
		sql("INSERT INTO WCM_LOG (LOG_ID, LOG_TYPE, ACTION_NAME, RESULT, START_DATE, FINISH_DATE) VALUES (?, 'PROCESS', 'PAC_STARTUP', 'S', '2026-12-01-11-00-00', '2026-12-01-11-00-09')", start);
		// The new server log id is the current maximum plus one, computed in the same statement.
		sql("INSERT INTO WCM_DEPLOY_SERVER_LOG (SERVER_LOG_ID, LOG_ID, SERVER_ID, RESULT) SELECT MAX(SERVER_LOG_ID) + 1, ?, 9891, 'S' FROM WCM_DEPLOY_SERVER_LOG", start);
		// The content log is attached to the server log row that was just made for the startup
		// job.
		sql("INSERT INTO WCM_DEPLOY_CONTENT_LOG (CONTENT_LOG_ID, SERVER_LOG_ID, CONTENT_ID, VERSION, RESULT)"
				+ " SELECT (SELECT MAX(CONTENT_LOG_ID) + 1 FROM WCM_DEPLOY_CONTENT_LOG), SERVER_LOG_ID, ?, '1.0', 'S' FROM WCM_DEPLOY_SERVER_LOG WHERE LOG_ID=?", p, start);
	}

	@Test
	public void theProcessContentsInTheirStartAndShutdownOrder() throws Exception {
		String list = post("/cms/process/Process.jsp", "");
		assertTrue(list, list.contains("<td>it process p</td>") && list.contains("<td>it process q</td>"));
		// Command 1000 sorts by startup sequence, giving q (1) before p (2); command 1900 sorts by
		// shutdown sequence, giving p (1) before q (2).
		assertTrue(post("/cms/process/Process.jsp", "act=order&COMMAND=1000").contains("[" + q + ", " + p + "] [it process q, it process p]"));
		assertTrue(post("/cms/process/Process.jsp", "act=order&COMMAND=1900").contains("[" + p + ", " + q + "] [it process p, it process q]"));
		// only start and shutdown have an order
		assertTrue(post("/cms/process/Process.jsp", "act=order&COMMAND=1100").contains("NO_PROCESS"));
	}

	@Test
	public void aContentsServersAndTheLastCommandEachRan() throws Exception {
		String senders = post("/cms/process/Process.jsp", "act=senders&CONTENT_ID=" + p);
		assertTrue(senders, senders.contains("data-size=\"1\"") && senders.contains("<td>9891</td><td>it process agent</td>"));
		String last = post("/cms/process/Process.jsp", "act=result&CONTENT_ID=" + p + "&SERVER_ID=9891");
		// The last job for p on this server is the hand-made startup log, not the earlier deploy.
		assertTrue(last, last.contains("{ACTION_RESULT=시작 성공, LOG_FINISH_DATE=2026-12-01-11-00-09, LOG_ID=" + start + "}"));
		String logs = post("/cms/process/Process.jsp", "act=logs&SERVER_ID=9891");
		// Both jobs are listed, the newer PAC_STARTUP log before DEPLOY_CONTENT.
		assertTrue(logs, logs.contains("data-size=\"2\"") && logs.indexOf("PAC_STARTUP") < logs.indexOf("DEPLOY_CONTENT"));
		// nothing ran there for q
		assertTrue(post("/cms/process/Process.jsp", "act=result&CONTENT_ID=" + q + "&SERVER_ID=9891").contains("{}"));
	}

	@Test
	public void theExecutableFilesOfAContentAndDroppingThem() throws Exception {
		String files = post("/cms/process/Process.jsp", "act=execFiles&CONTENT_ID=" + p);
		assertTrue(files, files.contains("data-size=\"1\"") && files.contains("<td>run.sh</td><td>1.0</td>"));
		assertTrue(post("/cms/process/Process.jsp", "act=deleteExecFiles&CONTENT_ID=" + p).contains("DELETED"));
		assertTrue(post("/cms/process/Process.jsp", "act=execFiles&CONTENT_ID=" + p).contains("data-size=\"0\""));
		// The fixture is built only once per class, so the dropped ME_EXECUTE_FILE row is put back
		// here for any test that runs after this one.
		sql("INSERT INTO WCM_CONTENT_EXTENSION (CONTENT_ID, ATTRIBUTE, VALUE) VALUES (?, 'ME_EXECUTE_FILE', 'run.sh')", p);
	}
}
