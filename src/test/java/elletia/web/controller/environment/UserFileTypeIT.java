/*
 * Tests a user's file type settings on their page. It seeds two file types, sets both for user
 * 9661 in one updateAll post, changes, removes and re-adds one setting, then sends malformed
 * updateAll posts. A final count confirms that those refused posts changed nothing.
 */
package elletia.web.controller.environment;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A user's file types from their page: all at once, one by one, and the lists the controller refuses. */
public class UserFileTypeIT {
	static final String PAGE = "/cms/environment/UserFileType.jsp";

	@Test
	public void setChangeListAndRemoveAUsersFileTypes() throws Exception {
		sql("DELETE FROM WCM_USER_FILE_TYPE WHERE USER_ID=9661");
		sql("DELETE FROM WCM_FILE_TYPE WHERE FILE_TYPE_ID BETWEEN 9661 AND 9669");
		// VERSION_LEVEL is given as a quoted string here.
		sql("INSERT INTO WCM_FILE_TYPE (FILE_TYPE_ID, FILE_TYPE, VERSION_LEVEL) VALUES (9661, 'it96doc', '0'), (9662, 'it96xls', '0')");
		loginAsSuperAdmin();
		// The three repeated lists are paired by position: 9661 gets word.exe and Y, and 9662 gets
		// excel.exe and N.
		String list = post(PAGE, "act=updateAll&USER_ID=9661&FILE_TYPE_ID=9661&FILE_TYPE_ID=9662"
				+ "&OPEN_PROGRAM=word.exe&OPEN_PROGRAM=excel.exe&FILE_TYPE_STATUS=Y&FILE_TYPE_STATUS=N");
		assertTrue(list, list.contains("UPDATED true") && list.contains("COUNT 2")
				&& list.contains("<td>9661</td><td>it96doc</td><td>word.exe</td><td>Y</td>")
				&& list.contains("<td>9662</td><td>it96xls</td><td>excel.exe</td><td>N</td>"));

		// The single update uses the parameter FILEOPEN_PROGRAM, not OPEN_PROGRAM. It changes only
		// the program: the status N stays and the other row is untouched.
		list = post(PAGE, "act=update&USER_ID=9661&FILE_TYPE_ID=9662&FILEOPEN_PROGRAM=calc.exe");
		assertTrue(list, list.contains("<td>it96xls</td><td>calc.exe</td><td>N</td>") && list.contains("<td>it96doc</td><td>word.exe</td>"));
		list = post(PAGE, "act=delete&USER_ID=9661&FILE_TYPE_ID=9661");
		// COUNT falls to 1, yet type 9661 still appears with blank program and status. The list
		// therefore shows the file type even without the user's setting.
		assertTrue(list, list.contains("COUNT 1") && list.contains("<td>9661</td><td>it96doc</td><td></td><td></td>"));
		// Insert takes its status as STATUS rather than FILE_TYPE_STATUS.
		list = post(PAGE, "act=insert&USER_ID=9661&FILE_TYPE_ID=9661&FILEOPEN_PROGRAM=notepad.exe&STATUS=Y");
		assertTrue(list, list.contains("COUNT 2") && list.contains("<td>it96doc</td><td>notepad.exe</td><td>Y</td>"));

		// lists of different lengths, a missing list or user: refused, nothing changes
		assertTrue(post(PAGE, "act=updateAll&USER_ID=9661&FILE_TYPE_ID=9661&OPEN_PROGRAM=a&OPEN_PROGRAM=b&FILE_TYPE_STATUS=Y").contains("UPDATED false"));
		// The status list is missing entirely.
		assertTrue(post(PAGE, "act=updateAll&USER_ID=9661&FILE_TYPE_ID=9661&OPEN_PROGRAM=a").contains("UPDATED false"));
		// No USER_ID is sent.
		list = post(PAGE, "act=updateAll&FILE_TYPE_ID=9661&OPEN_PROGRAM=a&FILE_TYPE_STATUS=Y");
		assertTrue(list.contains("UPDATED false"));
		// Both earlier settings survive the three refusals.
		assertTrue(post(PAGE, "act=list&USER_ID=9661").contains("COUNT 2"));
		sql("DELETE FROM WCM_USER_FILE_TYPE WHERE USER_ID=9661");
		sql("DELETE FROM WCM_FILE_TYPE WHERE FILE_TYPE_ID BETWEEN 9661 AND 9669");
	}
}
