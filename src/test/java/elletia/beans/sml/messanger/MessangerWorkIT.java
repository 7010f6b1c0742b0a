package elletia.beans.sml.messanger;

import static elletia.ItSupport.login;
import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static elletia.web.controller.content.CheckClient.await;
import static elletia.web.controller.content.CheckClient.entry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;

import elletia.web.controller.content.CheckClient;

/**
 * The messenger's work XML on /cms/messanger/MessangerWork.jsp (Work, Message, Action), with the part of the
 * HIMessanger_Host_Name_0 server (this machine, conf/serverinfo.properties) that Action asks for on
 * /cms/messanger/MessangerActionData.jsp: an author's and an approver's lists through a one-level approval.
 */
public class MessangerWorkIT {
	static final String WORK = "/cms/messanger/MessangerWork.jsp";
	static final String OF_CATEGORY = " IN (SELECT CONTENT_ID FROM WCM_CONTENT WHERE CATEGORY_ID = 9921)";

	@Before
	public void rows() throws Exception {
		sql("DELETE FROM WCM_TODO_LIST WHERE CONTENT_ID" + OF_CATEGORY);
		sql("DELETE FROM WCM_PROCESS_INSTANCE_LOG WHERE CONTENT_ID" + OF_CATEGORY);
		sql("DELETE FROM WCM_MESSAGE WHERE DATA_TYPE = 'CONTENT' AND DATA_ID" + OF_CATEGORY);
		sql("DELETE FROM WCM_PROCESS_INSTANCE WHERE PROCESS_ID = 9923");
		CheckClient.baseRows();
		CheckClient.category(9921, 9701);
		sql("DELETE FROM WCM_USER WHERE USER_ID = 9922");
		sql("INSERT INTO WCM_USER (USER_ID, LOGIN_ID, PASSWORD, NAME, USER_TYPE, STATUS) VALUES (9922, 'it_msglead', 'c2VjcmV0', 'IT msg lead', 'AUTHOR', 'A')");
		sql("DELETE FROM WCM_USER_EXTENSION WHERE USER_ID IN (9701, 9922)");
		sql("DELETE FROM WCM_NOTIFY_CONTROL WHERE DATA_TYPE = 'NOTICE' AND DATA_ID IN (SELECT NOTICE_ID FROM WCM_NOTICE WHERE TITLE LIKE 'it messenger%')");
		sql("DELETE FROM WCM_NOTICE WHERE TITLE LIKE 'it messenger%'");
		sql("DELETE FROM WCM_PROCESS WHERE PROCESS_ID = 9923");
		sql("INSERT INTO WCM_PROCESS (PROCESS_ID, NAME) VALUES (9923, 'it messenger level')");
		loginAsSuperAdmin();
		assertTrue(post("/cms/workflow/ApprovalProcess.jsp", "act=build&PROCESS_ID=9923&NAME=it+messenger+level&AUTHOR_ID=9701&THRESHOLD=1&USERS=9922").contains("BUILT 9923"));
	}

	static String task(String operator, String type, String content) throws Exception {
		return await("SELECT TODO_LIST_ID FROM WCM_TODO_LIST WHERE OPERATOR_ID = ? AND TODO_TYPE = ? AND CONTENT_ID = ?", operator, type, content);
	}

	/** The user's work XML, as his messenger fetches it after logging in on the web. */
	static String work(String loginID) throws Exception {
		assertTrue(login(loginID, "secret").contains("LOGIN_OK"));
		String xml = post(WORK, "");
		assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<WORK>") && xml.contains("<PROCESS_STATE>LOGON</PROCESS_STATE>"));
		return xml;
	}

	/** The body of one ACTION of one MESSAGE type. */
	static String action(String xml, String type, String name) {
		Matcher message = Pattern.compile("(?s)<MESSAGE type=\"" + type + "\">(.*?)</MESSAGE>").matcher(xml);
		assertTrue(xml, message.find());
		Matcher action = Pattern.compile("(?s)<ACTION name=\"" + name + "\">(.*?)</ACTION>").matcher(message.group(1));
		assertTrue(xml, action.find());
		return action.group(1);
	}

	/** How often the element of the id is listed with the other side's name: once from here and once from the other host. */
	static int listed(String action, String element, String id, String userName) {
		Matcher m = Pattern.compile("(?s)<" + element + " id= \"" + id + "\" host=\"localhost:8080\">((?!</" + element + ">).)*<USER_NAME>" + userName + "</USER_NAME>").matcher(action);
		int count = 0;
		while (m.find()) count++;
		return count;
	}

	@Test
	public void authorAndApproverSeeRequestsRejectionsAndApprovalsOfTheirContents() throws Exception {
		try (CheckClient client = new CheckClient("COMMAND", "INSERT_CONTENT", "USER_ID", "9701")) {
			client.send("DATA_COUNT", "1", "INCLUDE_COUNT", "0", "MEData", entry("ME_TITLE", "hello"),
					"MPData", entry("CATEGORY_ID", "9921", "ENTRY_TEMPLATE_ID", "9701", "NAME", "it messenger content", "WORKFLOW", "9923", "SERVER_LIST", "9921-"));
			assertEquals("OK", client.readAck().get("IS_OK"));
		}
		String content = value("SELECT CONTENT_ID FROM WCM_CONTENT WHERE CATEGORY_ID = 9921");
		String review = task("9922", "REVIEW", content);

		// the approver is asked by the author; the author sees whom it waits on
		assertEquals(2, listed(action(work("it_msglead"), "deploy", "Request"), "CONTENT", content, "IT author"));
		String author = work("it_content");
		assertEquals(2, listed(action(author, "deploy", "Active"), "CONTENT", content, "IT msg lead"));
		assertEquals(0, listed(action(author, "modify", "Active"), "CONTENT", content, "IT msg lead"));

		// with an alarm set, only the reviews of the last day stay in the author's active list
		sql("INSERT INTO WCM_USER_EXTENSION (USER_ID, ATTRIBUTE, VALUE) VALUES (9701, 'MESSANGER_ALARM', '1')");
		assertEquals(2, listed(action(work("it_content"), "deploy", "Active"), "CONTENT", content, "IT msg lead"));
		sql("UPDATE WCM_TODO_LIST SET CREATE_DATE = '2020-01-01-00-00-00' WHERE TODO_LIST_ID = ?", review);
		assertEquals(0, listed(action(work("it_content"), "deploy", "Active"), "CONTENT", content, "IT msg lead"));

		// rejected: back to the author from the approver
		work("it_msglead");
		post("/cms/workflow/Approval.jsp", "act=review&TODO_LIST_ID=" + review + "&REVIEW_RESULT=NO&REVIEW_COMMENT=no");
		String edit = task("9701", "EDIT", content);
		assertEquals(2, listed(action(work("it_content"), "deploy", "Rejected"), "CONTENT", content, "IT msg lead"));

		// asked again and approved to the end
		post("/cms/workflow/Approval.jsp", "act=rerequest&TODO_LIST_ID=" + edit);
		review = task("9922", "REVIEW", content);
		work("it_msglead");
		post("/cms/workflow/Approval.jsp", "act=review&TODO_LIST_ID=" + review + "&REVIEW_RESULT=YES&REVIEW_COMMENT=");
		await("SELECT PROCESS_INSTANCE_ID FROM WCM_PROCESS_INSTANCE WHERE PROCESS_ID = 9923 AND PROCESS_STATUS = 'C'");
		author = work("it_content");
		assertEquals(2, listed(action(author, "deploy", "Approved"), "CONTENT", content, "IT msg lead"));
		assertEquals(0, listed(action(author, "deploy", "Rejected"), "CONTENT", content, "IT msg lead"));
	}

	@Test
	public void unreadNoticesAreListedTheMessengerIsAlertedAndExitIsTold() throws Exception {
		assertTrue(login("it_content", "secret").contains("LOGIN_OK"));
		String inserted = post("/cms/notice/Notice.jsp", "act=insert&TITLE=it+messenger+notice&CONTENT=x&RECEIVER=9922&SELECT_TYPE=USER");
		String notice = inserted.replaceAll("(?s).*INSERTED (\\d+).*", "$1");
		assertEquals(2, listed(action(work("it_msglead"), "notice", "NoticeMsg"), "NOTICE", notice, "IT author"));
		post("/cms/notice/Notice.jsp", "act=read&NOTICE_ID=" + notice);
		assertEquals(0, listed(action(work("it_msglead"), "notice", "NoticeMsg"), "NOTICE", notice, "IT author"));

		// the other host's page answers nothing for an unknown user
		assertEquals("", post("/cms/messanger/MessangerActionData.jsp", "login_id=it_nobody&action_type=NoticeMsg&message_type=notice").trim());

		// the connected messenger hears that its work changed
		try (Socket socket = new Socket("localhost", 9700)) {
			socket.setSoTimeout(2000);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			socket.getOutputStream().write("LI it_msglead secret\n".getBytes());
			assertEquals("1", in.readLine());
			assertEquals("ALERTED", post(WORK, "act=alert&LOGIN_ID=it_msglead"));
			assertEquals("W", in.readLine());
		}
		assertTrue(post(WORK, "act=exit").contains("<PROCESS_STATE>EXIT</PROCESS_STATE>"));
	}
}
