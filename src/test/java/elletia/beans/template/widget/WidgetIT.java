/*
 * Checks Widget.jsp in two modes. With only TYPE it returns that widget type's property form. With
 * act=code plus the properties it returns the HTML the widget renders as. Every test logs in as
 * super admin first, and each call is a separate POST.
 */
package elletia.beans.template.widget;

import static elletia.ItSupport.loginAsSuperAdmin;
import static elletia.ItSupport.post;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The entry widgets from /cms/template/Widget.jsp: a widget's property form, and the widget made from it. */
public class WidgetIT {
	static final String PAGE = "/cms/template/Widget.jsp";

	@Before
	public void login() throws Exception {
		loginAsSuperAdmin();
	}

	@Test
	public void propertyFormsPostEveryPropertyTheWidgetIsMadeOf() throws Exception {
		// The List form carries all six properties that code mode reads. TextField adds maxLength
		// and CheckBox adds a direction select, while all three item-based types take pattern and
		// defaultValue.
		String form = post(PAGE, "TYPE=List");
		for (String field : new String[] { "name", "message", "variableName", "pattern", "defaultValue", "size" }) {
			assertTrue(field, form.contains("NAME=\"" + field + "\""));
		}
		assertTrue(post(PAGE, "TYPE=TextField").contains("NAME=\"maxLength\""));
		assertTrue(post(PAGE, "TYPE=CheckBox").contains("<SELECT NAME=\"direction\">"));
		for (String type : new String[] { "RadioButton", "CheckBox", "ComboBox" }) {
			String items = post(PAGE, "TYPE=" + type);
			assertTrue(type, items.contains("NAME=\"pattern\"") && items.contains("NAME=\"defaultValue\""));
		}
	}

	@Test
	public void widgetsAreMadeFromTheirProperties() throws Exception {
		// The default a 'b' comes back with each quote as &#39; because the value sits inside
		// single quotes. The message appears in parentheses under the field.
		String text = post(PAGE, "act=code&TYPE=TextField&name=Title&message=the%20title&variableName=ME_TITLE&size=30&maxLength=80&defaultValue=a%20'b'");
		assertTrue(text, text.contains("<TD width=\"120\" align=\"center\">Title</TD><TD><INPUT TYPE=TEXT NAME=\"ME_TITLE\" VALUE='a &#39;b&#39;' SIZE=30 MAXLENGTH=80><BR><font class=\"text\">(the title)</font>"));
		// The pattern is split on commas with the surrounding space dropped, so "news, notice"
		// gives items news and notice. The item equal to defaultValue gets SELECTED.
		String combo = post(PAGE, "act=code&TYPE=ComboBox&name=Kind&message=m&variableName=ME_KIND&pattern=news,%20notice&defaultValue=notice");
		assertTrue(combo, combo.contains("<SELECT NAME=\"ME_KIND\"><OPTION VALUE='news'>news<OPTION VALUE='notice' SELECTED>notice</SELECT>"));
		// with no default the first item is chosen
		assertTrue(post(PAGE, "act=code&TYPE=RadioButton&name=Kind&message=m&variableName=ME_KIND&pattern=news,%20notice").contains("VALUE='news' CHECKED>"));
		// defaultValue may list several items. Here a and c are each CHECKED while b is not, and
		// HORIZONTAL puts the boxes side by side with no break between them.
		String boxes = post(PAGE, "act=code&TYPE=CheckBox&name=Tags&message=m&variableName=ME_TAGS&pattern=a,b,c&defaultValue=a,c&direction=HORIZONTAL");
		assertTrue(boxes, boxes.contains("<INPUT TYPE=CHECKBOX NAME=\"ME_TAGS\" VALUE='a' CHECKED>a<INPUT TYPE=CHECKBOX NAME=\"ME_TAGS\" VALUE='b'>b<INPUT TYPE=CHECKBOX NAME=\"ME_TAGS\" VALUE='c' CHECKED>c"));
	}

	@Test
	public void radioButtonsAndListsOpenTheirRowOnce() throws Exception {
		// Both types must begin the code table with a single TR directly followed by the first TD,
		// not with a repeated row opening.
		for (String type : new String[] { "RadioButton", "List" }) {
			String text = post(PAGE, "act=code&TYPE=" + type + "&name=Kind&message=m&variableName=ME_KIND&pattern=news,%20notice");
			assertTrue(text, text.contains("<table id=\"code\"><TR height=\"22\"><TD bgcolor="));
		}
	}
}
