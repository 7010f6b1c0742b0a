/*
 * Tests the popup screen by posting forms to one JSP as a logged-in author and reading the text of
 * the page's result paragraph. One test creates three popups and renames one of them. It then
 * lists them paged and sorted, by keyword, by updater name and through info. Last, it adds, lists
 * and deletes members of one popup. The rows of category 9151 and its two contents are deleted and
 * reinserted at the start, so repeated runs begin from the same state.
 */
package elletia.web.controller.popup;

import static elletia.ItSupport.login;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;

import org.junit.Test;

/** Popups of category 9151 and their members through /cms/popup/Popup.jsp, made by author 9151. */
public class PopupIT {
	static String popup(String form) throws Exception {
		return post("/cms/popup/Popup.jsp", form);
	}

	static String result(String page) {
		// Offset 15 is the length of the opening result tag; the text runs up to the first closing
		// paragraph tag on the page.
		return page.substring(page.indexOf("<p id=\"result\">") + 15, page.indexOf("</p>"));
	}

	/**
	 * Form values with spaces or SQL text must be URL-encoded before they go into a form body.
	 */
	static String enc(String value) throws Exception {
		return URLEncoder.encode(value, "UTF-8");
	}

	@Test
	public void popupsAreMadeSearchedAndPagedWithTheirMembers() throws Exception {
		sql("DELETE FROM WCM_POPUP_MEMBER WHERE POPUP_ID IN (SELECT POPUP_ID FROM WCM_POPUP WHERE CATEGORY_ID = 9151)");
		sql("DELETE FROM WCM_POPUP WHERE CATEGORY_ID = 9151");
		sql("DELETE FROM WCM_CONTENT WHERE CONTENT_ID IN (9151, 9152)");
		sql("DELETE FROM WCM_USER WHERE USER_ID = 9151");
		sql("INSERT INTO WCM_USER (USER_ID, LOGIN_ID, PASSWORD, NAME, USER_TYPE, STATUS) VALUES (9151, 'it_pop', TO_BASE64('pw'), 'IT pop maker', 'AUTHOR', 'A')");
		sql("INSERT INTO WCM_CONTENT (CONTENT_ID, CATEGORY_ID, NAME, STATUS) VALUES (9151, 9151, 'it sale page', 'A'), (9152, 9151, 'it notice page', 'A')");
		// Logging in as it_pop makes user 9151 the creator and updater of every popup made below.
		login("it_pop", "pw");

		// The insert answer reads "POPUP_ID <id>"; dropping the prefix leaves the new id.
		String sale = result(popup("act=insert&CATEGORY_ID=9151&NAME=it+spring+sale&IS_MERGE=N&IS_TODAY_CHECK=Y")).replace("POPUP_ID ", "");
		popup("act=insert&CATEGORY_ID=9151&NAME=it+notice&IS_MERGE=Y&IS_TODAY_CHECK=N");
		String third = result(popup("act=insert&CATEGORY_ID=9151&NAME=it+autumn&IS_MERGE=N&IS_TODAY_CHECK=N")).replace("POPUP_ID ", "");
		assertEquals("9151", value("SELECT CREATE_USER_ID FROM WCM_POPUP WHERE POPUP_ID = ? AND STATUS = 'A'", sale));
		assertEquals("UPDATED", result(popup("act=update&POPUP_ID=" + third + "&NAME=it+winter")));
		assertEquals("it winter", value("SELECT NAME FROM WCM_POPUP WHERE POPUP_ID = ?", third));

		// Names sorted descending give it winter, it spring sale and it notice; with two per page,
		// page 1 holds the first two and page 2 only it notice.
		String byName = "act=list&CATEGORY_ID=9151&PERPAGE=2&SORTCOLUMN=" + enc("ORDER BY P.NAME ") + "&SORTYPE=DESC";
		String page1 = popup(byName + "&CURPAGE=1"), page2 = popup(byName + "&CURPAGE=2");
		assertEquals("COUNT 3", result(page1));
		assertTrue(page1, page1.contains("data-size=\"2\"") && page1.indexOf("it winter") < page1.indexOf("it spring sale"));
		assertTrue(page2, page2.contains("data-size=\"1\"") && page2.contains("<td>it notice</td>"));
		// The keyword wint matches part of the name, so only it winter is found.
		String found = popup("act=list&CATEGORY_ID=9151&KEYWORD=wint&CONDITION=NAME");
		assertTrue(found, result(found).equals("COUNT 1") && found.contains("data-size=\"1\"") && found.contains("<td>it winter</td>"));
		// by the updater's name: the list through the database function f_user_name
		String byUser = popup("act=list&CATEGORY_ID=9151&KEYWORD=pop+maker&CONDITION=UPDATE_USER");
		// All three popups were last updated by the logged-in user, so the name search finds all
		// three.
		assertTrue(byUser, result(byUser).equals("COUNT 3") && byUser.contains("data-size=\"3\""));
		assertTrue(popup("act=info&CATEGORY_ID=9151").contains("data-size=\"3\""));

		// The member with sequence 2 is added first; the members list still puts the sequence 1
		// member at index 0.
		popup("act=addmember&POPUP_ID=" + sale + "&CONTENT_ID=9152&SEQUENCE=2&START_DATE=2020-03-01-00-00&END_DATE=2020-03-31-23-59&POSITION_LEFT=300&POSITION_TOP=20");
		String first = result(popup("act=addmember&POPUP_ID=" + sale
				+ "&CONTENT_ID=9151&SEQUENCE=1&START_DATE=2020-03-01-09-30&END_DATE=2020-03-15-18-00&POSITION_LEFT=10&POSITION_TOP=20")).replace("POPUP_MEMBER_ID ", "");
		String members = result(popup("act=members&POPUP_ID=" + sale));
		// The members map numbers members from 0 in sequence order. Each hyphen-separated start or
		// end value is split into a date part and separate hour and minute keys.
		assertTrue(members, members.contains("MB_CONTENT_ID-0=9151, MB_CONTENT_ID-1=9152, MB_CONTENT_NAME-0=it sale page")
				&& members.contains("MB_END_DATE-0=2020-03-15, MB_END_DATE-1=2020-03-31, MB_END_DATE_HOUR-0=18")
				&& members.contains("MB_START_DATE_MINUTES-0=30") && members.contains("TOTAL_CNT=2"));
		assertEquals("DELETED", result(popup("act=deletemember&POPUP_MEMBER_ID=" + first)));
		assertTrue(result(popup("act=members&POPUP_ID=" + sale)).contains("TOTAL_CNT=1"));
		// A popup with no members yields an empty map.
		assertEquals("{}", result(popup("act=members&POPUP_ID=9199")));
	}
}
