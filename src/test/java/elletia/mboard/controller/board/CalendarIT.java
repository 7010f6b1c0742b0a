/*
 * Integration tests of the two calendars: fixed events on calendarData.jsp in WCM_CALENDAR_DATA,
 * and a calendar community's entries on calendar.jsp in its own WCM_CALENDAR_ table. setUp drops
 * the it9110 communities and every fixed event in 2091, so each run starts with no events that
 * year. Each test inserts, counts, lists, updates and deletes, checking page text and rows by SQL.
 */
package elletia.mboard.controller.board;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static elletia.mboard.BoardPages.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The fixed calendar (/cms/board/calendarData.jsp) and a calendar community's own (/cms/board/calendar.jsp). */
public class CalendarIT {
	@Before
	public void setUp() throws Exception {
		loginAsSuperAdmin();
		dropCommunities("it9110");
		// Every test date lies in 2091, so this removes all rows an earlier run could have left.
		sql("DELETE FROM WCM_CALENDAR_DATA WHERE EVENT_START_DATE LIKE '2091%'");
	}

	@Test
	public void fixedCalendarEvents() throws Exception {
		String page = "/cms/board/calendarData.jsp";
		// The event fields shared by every insert and update below.
		String event = "&EVENT_TIME=10&EVENT_PLACE=hall&EVENT_TARGET=all&EVENT_SUPERVISION=hr&EVENT_CONTENT=talk";
		post(page, "act=insert&EVENT_START_DATE=2091-03-05&EVENT_TITLE=opening&SHOW_YN=Y" + event);
		post(page, "act=insert&EVENT_START_DATE=2091-03-05&EVENT_TITLE=hidden&SHOW_YN=N" + event);
		post(page, "act=insert&EVENT_START_DATE=2091-03-09&EVENT_TITLE=closing&SHOW_YN=Y" + event);
		// Counts per day include the hidden event: two on the 5th, one on the 9th.
		assertTrue(post(page, "act=count&YEAR_MONTH=2091-03").contains("<td>2091-03-05</td><td>2</td></tr><tr><td>2091-03-09</td><td>1</td>"));
		String shown = post(page, "YEAR_MONTH=2091-03");
		// The month listing leaves out the SHOW_YN=N event, so two of the three appear.
		assertTrue(shown.contains("data-size=\"2\"") && !shown.contains("hidden"));
		String id = value("SELECT CALENDAR_ID FROM WCM_CALENDAR_DATA WHERE EVENT_TITLE = 'closing' AND EVENT_START_DATE = '2091-03-09'");
		// The update moves the event to the 10th; "closing+day" is form-decoded to "closing day".
		post(page, "act=update&CALENDAR_ID=" + id + "&EVENT_START_DATE=2091-03-10&EVENT_TITLE=closing+day&SHOW_YN=Y" + event);
		assertTrue(post(page, "act=info&CALENDAR_ID=" + id).contains("<td>2091-03-10</td><td>closing day</td>"));
		post(page, "act=delete&CALENDAR_ID=" + id);
		// After the delete the two events on the 5th remain, the hidden one included.
		assertTrue(post(page, "act=day&EVENT_START_DATE=2091-03").contains("data-size=\"2\""));
	}

	@Test
	public void communityCalendarEntriesPerDay() throws Exception {
		String id = createCommunity("CALENDAR", "it9110 calendar");
		String page = "/cms/board/calendar.jsp";
		// INFO holds entries split by U+2225, each as time|memo|bold|bgcolor, so this saves two
		// entries for the 5th.
		assertTrue(post(page, "communityKey=" + id + "&act=insert&YEAR=2091&MONTH=3&DAY=5&INFO=" + enc("10:00|meeting|Y|N\u222518:00|dinner|N|Y")).contains("SAVED=true"));
		post(page, "communityKey=" + id + "&act=insert&YEAR=2091&MONTH=3&DAY=7&INFO=" + enc("09:00|run|N|N"));
		// Month counts: two entries on the 5th and one on the 7th.
		assertTrue(post(page, "communityKey=" + id + "&act=month&YEAR=2091&MONTH=3").contains("<td>5</td><td>2</td></tr><tr><td>7</td><td>1</td>"));
		// The second entry of the first save took CALENDAR_ID 2.
		assertEquals("18:00|dinner|N|Y", value("SELECT CONCAT_WS('|', TIME, MEMO, BOLD_YN, BGCOLOR_YN) FROM WCM_CALENDAR_" + id + " WHERE CALENDAR_ID = 2"));
		// saving a day again retires its entries and writes the new ones
		post(page, "communityKey=" + id + "&act=update&YEAR=2091&MONTH=3&DAY=5&INFO=" + enc("11:00|moved|N|N"));
		String day = post(page, "communityKey=" + id + "&YEAR=2091&MONTH=3&DAY=5");
		assertTrue(day.contains("data-size=\"1\"") && day.contains("<td>moved</td>"));
		// Both entries of the 5th are marked D with the updating user, not deleted.
		assertEquals("2", value("SELECT COUNT(*) FROM WCM_CALENDAR_" + id + " WHERE DBSTS = 'D' AND UPDATE_USER_ID = 'SUPER_ADMIN'"));
		post(page, "communityKey=" + id + "&act=delete&YEAR=2091&MONTH=3&DAY=5");
		// Deleting the day removes its rows outright, the D rows included, leaving only the entry
		// of the 7th.
		assertEquals("1", value("SELECT COUNT(*) FROM WCM_CALENDAR_" + id));
		// an entry with no memo keeps the later fields in their places
		post(page, "communityKey=" + id + "&act=insert&YEAR=2091&MONTH=3&DAY=8&INFO=" + enc("08:00||Y|N"));
		assertEquals("08:00||Y|N", value("SELECT CONCAT_WS('|', TIME, MEMO, BOLD_YN, BGCOLOR_YN) FROM WCM_CALENDAR_" + id + " WHERE TIME = '08:00'"));
		// a community id that is no name writes nothing
		assertTrue(post(page, "communityKey=" + enc("x y") + "&act=insert&YEAR=2091&MONTH=3&DAY=5&INFO=a").contains("SAVED=false"));
	}
}
