package elletia.web.controller.access;

import static elletia.ItSupport.login;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Data locks through /cms/access/Lock.jsp, as the logged-in users take and release them. */
public class LockIT {
	/**
	 * Returns the text between the opening result tag and the first closing paragraph tag; 15 is
	 * the length of the opening tag. The result paragraph must therefore be the first paragraph
	 * the page closes.
	 */
	static String lock(String form) throws Exception {
		String page = post("/cms/access/Lock.jsp", form);
		return page.substring(page.indexOf("<p id=\"result\">") + 15, page.indexOf("</p>"));
	}

	/**
	 * Returns null when no lock row exists for the id.
	 */
	static String owner(int dataID) throws Exception {
		return value("SELECT USER_ID FROM WCM_LOCK WHERE DATA_ID = ?", dataID);
	}

	@Test
	public void aLockedContentRefusesASecondUserUntilItsOwnerOrAnAdminReleasesIt() throws Exception {
		sql("DELETE FROM WCM_LOCK WHERE DATA_ID BETWEEN 9471 AND 9479");
		sql("DELETE FROM WCM_USER WHERE USER_ID IN (9471, 9472, 9473)");
		sql("INSERT INTO WCM_USER (USER_ID, LOGIN_ID, PASSWORD, NAME, USER_TYPE, STATUS) VALUES (9471, 'it4l_a', TO_BASE64('pw'), 'IT4L A', 'AUTHOR', 'A'),"
				+ " (9472, 'it4l_b', TO_BASE64('pw'), 'IT4L B', 'AUTHOR', 'A'), (9473, 'it4l_admin', TO_BASE64('pw'), 'IT4L Admin', 'ADMIN', 'A')");
		login("it4l_a", "pw");
		// check answers TRUE while nobody else holds the lock.
		assertEquals("TRUE", lock("act=check&DATA_TYPE=CONTENT&DATA_ID=9471"));
		assertEquals("TRUE", lock("act=get&DATA_TYPE=CONTENT&DATA_ID=9471"));
		assertEquals("9471", owner(9471));

		login("it4l_b", "pw");
		// While it4l_a holds the lock, the second author can neither take it nor pass the check.
		assertEquals("FALSE", lock("act=get&DATA_TYPE=CONTENT&DATA_ID=9471"));
		assertEquals("FALSE", lock("act=check&DATA_TYPE=CONTENT&DATA_ID=9471"));
		// an author releases only his own locks
		lock("act=release&DATA_TYPE=CONTENT&DATA_ID=9471");
		lock("act=releasedata&DATA_TYPE=CONTENT&DATA_ID=9471");
		// The owner is unchanged after both release attempts by the other author.
		assertEquals("9471", owner(9471));

		login("it4l_a", "pw");
		assertEquals("TRUE", lock("act=release&DATA_TYPE=CONTENT&DATA_ID=9471"));
		assertNull(owner(9471));

		// an admin releases anyone's
		lock("act=get&DATA_TYPE=CONTENT&DATA_ID=9472");
		// A POPUP lock on id 9473 is released later with act=popup, which posts no DATA_TYPE.
		lock("act=get&DATA_TYPE=POPUP&DATA_ID=9473");
		login("it4l_admin", "pw");
		// The admin releases a lock owned by it4l_a.
		lock("act=release&DATA_TYPE=CONTENT&DATA_ID=9472");
		assertNull(owner(9472));
		login("it4l_a", "pw");
		lock("act=popup&DATA_ID=9473");
		assertNull(owner(9473));
	}
}
