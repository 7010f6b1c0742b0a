/*
 * Builds an approval process through the page's build action, then checks three things: the XML
 * file written to work/process/<id>, the approver rows in WCM_PROCESS_USER, and the level summary
 * that the read action returns. Each THRESHOLD/USERS pair in the form is one approval level. The
 * expected XML turns each level into a REVIEW, CB and REJECT run, placed between the START/EDIT
 * and APPROVAL/DEPLOY/END activities. The second test sends no PROCESS_ID and finds the new row by
 * its name, so that name must match only one row.
 */
package elletia.web.controller.workflow;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** The approval-definition XML builder and reader through /cms/workflow/ApprovalProcess.jsp. */
public class ApprovalProcessIT {
	static final String PAGE = "/cms/workflow/ApprovalProcess.jsp";

	@Test
	public void levelsBecomeReviewBranchesWithTheirApproversAndReadBack() throws Exception {
		sql("DELETE FROM WCM_PROCESS WHERE PROCESS_ID = 9821");
		sql("INSERT INTO WCM_PROCESS (PROCESS_ID, NAME) VALUES (9821, 'it approval')");
		sql("DELETE FROM WCM_PROCESS_USER WHERE PROCESS_ID = 9821");
		// A leftover approver under activity 2 that the build must drop, so the later GROUP_CONCAT
		// proves the rows are replaced and not appended to.
		sql("INSERT INTO WCM_PROCESS_USER (PROCESS_ID, ACTIVITY_ID, USER_ID) VALUES (9821, '2', 9899)");
		loginAsSuperAdmin();
		// Two levels: level 1 has threshold 1 and user 9802; level 2 has threshold 2 and users
		// 9803 and 9804, joined by a semicolon inside one USERS value.
		assertTrue(post(PAGE, "act=build&PROCESS_ID=9821&NAME=it+approval&AUTHOR_ID=9701&THRESHOLD=1&USERS=9802&THRESHOLD=2&USERS=9803;9804").contains("BUILT 9821"));

		// START 1, REVIEW 2, CB 3, REJECT 4, EDIT 5, REVIEW 6, CB 7, REJECT 8, APPROVAL 9, DEPLOY 10, END 11, in the encoding it declares
		String xml = new String(Files.readAllBytes(Paths.get("work/process/9821")), "EUC-KR");
		assertTrue(xml.startsWith("<?xml version=\"1.0\" encoding=\"euc-kr\"?>"));
		StringBuilder types = new StringBuilder();
		// Collects every Type element in document order, each followed by a space, which is why
		// the expected string ends with one.
		for (Matcher type = Pattern.compile("<Type>(\\w+)</Type>").matcher(xml); type.find();) types.append(type.group(1)).append(' ');
		assertEquals("START REVIEW CB REJECT EDIT REVIEW CB REJECT APPROVAL DEPLOY END ", types.toString());
		assertTrue(xml.contains("<Activity id=\"2\">\n\t\t<Type>REVIEW</Type>\n\t\t<Name>검토</Name>"));
		// The second level's CB carries its threshold 2, with Branch1 leading on to APPROVAL 9 and
		// Branch2 to REJECT 8.
		assertTrue(xml.contains("<Threshold>2</Threshold>\n\t\t<Branch1>9</Branch1>\n\t\t<Branch2>8</Branch2>"));
		// Reject 8 leads to edit 5 and edit 5 to review 2, so a rejection at the second level goes
		// back through editing to the first review.
		assertTrue(xml.contains("<Source>8</Source>\n\t\t<Target>5</Target>") && xml.contains("<Source>5</Source>\n\t\t<Target>2</Target>"));
		assertTrue(xml.contains("<Notify target=\"USER\" message=\"재수정\">9701</Notify>"));
		// the approvers replace the process's old users, under their REVIEW's id
		assertEquals("2:9802,6:9803,6:9804", value("SELECT GROUP_CONCAT(ACTIVITY_ID, ':', USER_ID ORDER BY ACTIVITY_ID, USER_ID) FROM WCM_PROCESS_USER WHERE PROCESS_ID = 9821"));

		String read = post(PAGE, "act=read&PROCESS_ID=9821");
		// Read folds the activities back into levels, each with its threshold and its approver ids
		// in order.
		assertTrue(read, read.contains("<li>level:1,threshold:1,userList:[9802]</li><li>level:2,threshold:2,userList:[9803, 9804]</li></ul>"));
	}

	@Test
	public void aNewProcessGetsItsRowByName() throws Exception {
		// Member rows go first, while the WCM_PROCESS row still exists for the subquery to find
		// their process id.
		sql("DELETE FROM WCM_PROCESS_USER WHERE PROCESS_ID IN (SELECT PROCESS_ID FROM WCM_PROCESS WHERE NAME = 'it new approval')");
		sql("DELETE FROM WCM_PROCESS WHERE NAME = 'it new approval'");
		loginAsSuperAdmin();
		String built = post(PAGE, "act=build&NAME=it+new+approval&AUTHOR_ID=9701&THRESHOLD=1&USERS=9802");
		String id = value("SELECT PROCESS_ID FROM WCM_PROCESS WHERE NAME = 'it new approval'");
		assertTrue(built, built.contains("BUILT " + id));
		assertTrue(Files.exists(Paths.get("work/process/" + id)));
		assertEquals("2:9802", value("SELECT GROUP_CONCAT(ACTIVITY_ID, ':', USER_ID) FROM WCM_PROCESS_USER WHERE PROCESS_ID = ?", id));
	}
}
