/*
 * Inserts, updates, loads and deletes a WCM_USER row through the page's act values, checking each
 * step in the table and in the rendered th/td cells. The @Before step removes any it_persistent
 * row first, so the insert's login id is free, and then logs in as super admin.
 */
package elletia.web.persistent;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;

/** A WCM_USER row written and read through the elletia.fw layer (pool from framework.xml, User). */
public class PersistentUserIT {
	static final String PAGE = "/cms/user/PersistentUser.jsp";

	@Before
	public void cleanUp() throws Exception {
		sql("DELETE FROM WCM_USER WHERE LOGIN_ID='it_persistent'");
		loginAsSuperAdmin();
	}

	@Test
	public void userIsInsertedLoadedUpdatedAndDeleted() throws Exception {
		String inserted = post(PAGE, "act=insert&LOGIN_ID=it_persistent&NAME=Layer&USER_TYPE=AUTHOR&STATUS=A");
		// The new id is read from the USER_ID cell that the insert renders.
		Matcher id = Pattern.compile("<th>USER_ID</th><td>(\\d+)</td>").matcher(inserted);
		assertTrue(inserted, inserted.contains("<p id=\"message\">OK</p>") && id.find());
		String userId = id.group(1);
		// Generated ids are expected to be 1000000 or more.
		assertTrue(userId, Integer.parseInt(userId) >= 1000000);
		assertEquals("Layer", value("SELECT NAME FROM WCM_USER WHERE USER_ID=? AND LOGIN_ID='it_persistent'", userId));
		assertNotNull(value("SELECT CREATE_DATE FROM WCM_USER WHERE USER_ID=?", userId));

		post(PAGE, "act=update&USER_ID=" + userId + "&NAME=Renamed");
		assertEquals("Renamed", value("SELECT NAME FROM WCM_USER WHERE USER_ID=?", userId));
		// The update also sets UPDATE_DATE.
		assertNotNull(value("SELECT UPDATE_DATE FROM WCM_USER WHERE USER_ID=?", userId));
		// With no act, the page loads the user whose LOGIN_ID is given.
		String loaded = post(PAGE, "LOGIN_ID=it_persistent");
		assertTrue(loaded, loaded.contains("<th>USER_ID</th><td>" + userId + "</td>") && loaded.contains("<th>NAME</th><td>Renamed</td>"));

		post(PAGE, "act=delete&USER_ID=" + userId);
		assertEquals("0", value("SELECT COUNT(*) FROM WCM_USER WHERE USER_ID=?", userId));
	}

	@Test
	public void loadWithoutConditionReadsAUser() throws Exception {
		// An empty form still loads some user and shows its USER_ID cell.
		String loaded = post(PAGE, "");
		assertTrue(loaded, loaded.contains("<p id=\"message\">OK</p>") && loaded.contains("<th>USER_ID</th><td>"));
	}
}
