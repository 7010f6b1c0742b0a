/*
 * Tests the extension definition page. The same ME_IT96 definition is added under templates 9671
 * and 9672, and a BP_ attachment definition is added under 9671 and then relabelled. The checks
 * cover the deduplicated list, split into extension and attachment sections, the per-template
 * count, and deletion.
 */
package elletia.web.controller.environment;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static elletia.ItSupport.sql;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Extension attribute definitions from their page: the distinct extension and attachment definitions. */
public class ExtensionIT {
	static final String PAGE = "/cms/environment/Extension.jsp";

	@Test
	public void addChangeListAndRemoveExtensionDefinitions() throws Exception {
		sql("DELETE FROM WCM_ENTRY_PROPERTIES WHERE PROPERTY_ID BETWEEN 9671 AND 9679");
		loginAsSuperAdmin();
		post(PAGE, "act=insert&PROPERTY_ID=9671&ENTRY_TEMPLATE_ID=9671&PROPERTY_TYPE=ME&PARAMETER=ME_IT96&LABEL=IT96%20sub");
		post(PAGE, "act=insert&PROPERTY_ID=9672&ENTRY_TEMPLATE_ID=9672&PROPERTY_TYPE=ME&PARAMETER=ME_IT96&LABEL=IT96%20sub");
		post(PAGE, "act=insert&PROPERTY_ID=9673&ENTRY_TEMPLATE_ID=9671&PROPERTY_TYPE=BP&PARAMETER=BP_IT96&LABEL=IT96%20file");
		post(PAGE, "act=update&PROPERTY_ID=9673&LABEL=IT96%20photo");

		// the same definition in two entry templates is listed once
		String list = post(PAGE, "act=list");
		// The extension section is the text between the two section ids, so it relies on
		// extensions coming before attachFiles on the page.
		String extensions = list.substring(list.indexOf("id=\"extensions\""), list.indexOf("id=\"attachFiles\""));
		// Everything from the attachFiles id to the end of the page is treated as the attachment
		// section.
		String files = list.substring(list.indexOf("id=\"attachFiles\""));
		// Split with limit -1 gives one more piece than there are matches, so a length of 2 means
		// ME_IT96 appears exactly once.
		assertTrue(list, extensions.split("ME_IT96", -1).length == 2 && extensions.contains("<td>IT96 sub</td><td>ME_IT96</td><td>ME</td>")
				&& !extensions.contains("BP_IT96") && files.contains("<td>IT96 photo</td><td>BP_IT96</td><td>BP</td>"));
		// Filtered by template 9671, both of its rows count, the ME one and the BP one.
		assertTrue(post(PAGE, "act=list&ENTRY_TEMPLATE_ID=9671").contains("COUNT 2"));

		list = post(PAGE, "act=delete&PROPERTY_ID=9673");
		assertTrue(list, !list.contains("BP_IT96"));
		post(PAGE, "act=delete&PROPERTY_ID=9671");
		post(PAGE, "act=delete&PROPERTY_ID=9672");
		// The per-template count drops to 0 only after both ME rows are deleted.
		assertTrue(post(PAGE, "act=list&ENTRY_TEMPLATE_ID=9671").contains("COUNT 0"));
	}
}
