/*
 * Integration test for the skin admin page. It creates two skins, searches them by name and by
 * style-sheet path, pages the results, and then deletes both while a community still uses one of
 * them. The skin ids taken from the insert replies link the community, the delete request and the
 * status checks.
 */
package elletia.mboard.controller.skin;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static elletia.ItSupport.value;
import static elletia.mboard.BoardPages.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Skins through /cms/board/skin.jsp: search by name and style sheet, paging, and a delete that spares a skin in use. */
public class SkinIT {
	static final String PAGE = "/cms/board/skin.jsp";

	static String insert(String name, String css) throws Exception {
		// The id is pulled from the last "SKIN_ID=" in the reply. The image path is fixed, and
		// only the name and the style sheet vary.
		return post(PAGE, "act=insert&SKIN_NAME=" + enc(name) + "&IMG_DOC=/skin/img&CSS_DOC=" + enc(css)).replaceAll("(?s).*SKIN_ID=(\\d+).*", "$1");
	}

	@Test
	public void skinInUseIsKeptOthersAreDeleted() throws Exception {
		loginAsSuperAdmin();
		sql("DELETE FROM WCM_SKIN WHERE SKIN_NAME LIKE 'it9178%'");
		// Communities from earlier runs are dropped so that none of them still references an old
		// skin.
		dropCommunities("it9178");
		String blue = insert("it9178 blue", "/skin/it9178blue.css");
		String red = insert("it9178 red", "/skin/it9178red.css");
		String byName = post(PAGE, "KEYWORD=it9178&CONDITION=NAME");
		assertTrue(byName.contains("count=2") && byName.contains("data-size=\"2\""));
		// The CSS condition matches the style-sheet path. The names contain "it9178 red" with a
		// space, so "it9178red" is found only through the path "/skin/it9178red.css".
		assertTrue(post(PAGE, "KEYWORD=it9178red&CONDITION=CSS").contains("count=1"));
		// the second page of one skin a page holds the older skin
		String second = post(PAGE, "KEYWORD=it9178&CONDITION=NAME&CURPAGE=2&PERPAGE=1");
		assertTrue(second.contains("data-size=\"1\"") && second.contains("<td>it9178 blue</td>"));

		// The new board community takes the blue skin as its DESIGN_NUMBER, which puts that skin
		// in use.
		post("/cms/board/community.jsp", "act=insert&COMMUNITY_TYPE=BOARD&COMMUNITY_NAME=it9178board&PARENT_ID=" + SITE_ID
				+ "&CATEGORY_TYPE=SITE&FULL_PATH=it9178board&LANG=e&DESIGN_NUMBER=" + blue);
		String answer = post(PAGE, "act=delete&SKIN_ID=" + blue + "&SKIN_ID=" + red);
		// The reply names the skin that was kept. The message argument prints the whole reply if
		// the check fails.
		assertTrue(answer, answer.contains("(it9178 blue)"));
		assertEquals("A", value("SELECT STATUS FROM WCM_SKIN WHERE SKIN_ID = ?", blue));
		assertEquals("D", value("SELECT STATUS FROM WCM_SKIN WHERE SKIN_ID = ?", red));
		// Red is now D and no longer counted, so only the blue skin remains in the search.
		assertTrue(post(PAGE, "KEYWORD=it9178&CONDITION=NAME").contains("count=1"));
	}
}
