package elletia.web.controller.environment;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Codes from their page, and the base list count (ElletiaController.selectCount) and language every list page shows. */
public class CodeIT {
	static final String PAGE = "/cms/environment/Code.jsp";

	@Test
	public void addChangeCountListAndRemoveCodes() throws Exception {
		sql("DELETE FROM WCM_CODE WHERE CODE_ID LIKE 'IT96%'");
		loginAsSuperAdmin();
		post(PAGE, "act=insert&CODE_ID=IT9601&NAME=One&HIERARCHY=IT96H&LOCALE=ko&TYPE=T1");
		post(PAGE, "act=insert&CODE_ID=IT9602&NAME=Two&HIERARCHY=IT96H&LOCALE=ko");
		post(PAGE, "act=update&CODE_ID=IT9602&NAME=Deux");

		String list = post(PAGE, "act=list&HIERARCHY=IT96H");
		// the count is the number of rows the same filter lists, and the list after it is rows, not a count
		assertTrue(list, list.contains("COUNT 2") && list.contains("data-size=\"2\"") && list.contains("<td>Deux</td>"));
		assertTrue(list.contains("<p id=\"language\">ko</p>"));
		assertTrue(post(PAGE, "act=count&HIERARCHY=IT96H&LOCALE=ko").contains("CODE_COUNT 2"));
		assertTrue(post(PAGE, "act=count&HIERARCHY=IT96H&LOCALE=en").contains("CODE_COUNT 0"));
		assertTrue(post(PAGE, "act=isType&CODE_ID=IT9601&TYPE=T1").contains("IS_TYPE true"));
		assertTrue(post(PAGE, "act=isType&CODE_ID=IT9699&TYPE=T1").contains("IS_TYPE false"));

		post(PAGE, "act=delete&CODE_ID=IT9601&CODE_ID=IT9602");
		assertTrue(post(PAGE, "act=list&HIERARCHY=IT96H").contains("COUNT 0"));
	}
}
