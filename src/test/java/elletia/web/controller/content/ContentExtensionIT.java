/*
 * Checks how ContentExtension.jsp reports a content's extension attributes and finds the
 * category's notice content, before and after the ME_NOTICE rows are added.
 */
package elletia.web.controller.content;

import static elletia.ItSupport.login;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Extension attributes of a content and the category's notice content, from /cms/content/ContentExtension.jsp. */
public class ContentExtensionIT {
	static final String PAGE = "/cms/content/ContentExtension.jsp";

	@Test
	public void attributesAndTheNoticeOfACategory() throws Exception {
		CheckClient.baseRows();
		CheckClient.category(9734, 9701);
		login("it_content", "secret");
		String plain = CheckClient.register(9734, "it plain", "a.txt", "AAAA");
		String notice = CheckClient.register(9734, "it notice", "a.txt", "AAAA");
		// No content has ME_NOTICE yet, so the notice id is empty.
		assertTrue(post(PAGE, "act=notice&CATEGORY_ID=9734").contains("<p id=\"notice\"></p>"));
		// Only the content marked 'Y' counts as the notice; the plain content is marked 'N'.
		sql("INSERT INTO WCM_CONTENT_EXTENSION (CONTENT_ID, ATTRIBUTE, VALUE) VALUES (?, 'ME_NOTICE', 'Y'), (?, 'ME_NOTICE', 'N')", notice, plain);

		// ME_TITLE comes from the MEData sent when the content was registered.
		assertTrue(post(PAGE, "CONTENT_ID=" + notice + "&ATTRIBUTE=ME_TITLE").contains("<p id=\"value\">it notice</p>"));
		// An attribute the content lacks gives an empty value.
		assertTrue(post(PAGE, "CONTENT_ID=" + notice + "&ATTRIBUTE=ME_NONE").contains("<p id=\"value\"></p>"));
		assertTrue(post(PAGE, "act=list&CONTENT_ID=" + notice).contains("data-size=\"2\""));
		assertTrue(post(PAGE, "act=notice&CATEGORY_ID=9734").contains("<p id=\"notice\">" + notice + "</p>"));
	}
}
