package elletia.beans.template.widget;

/**
 * Base of the entry widgets: a label (name), a help text (message) and the form variable name the
 * rendered input is posted under.
 */
public abstract class EntryWidget {

	protected String name;

	protected String message;

	protected String variableName;

	public EntryWidget() {
	}

	public EntryWidget(String name, String message) {
		this.name = name;
		this.message = message;
	}

	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}

	/**
	 * Renders the widget as one table row.
	 */
	public abstract String createCode();

	/**
	 * Returns bare rows for the common properties; callers wrap them in a TABLE. The input names
	 * match the property names.
	 */
	public static String createForm() {
		StringBuffer form = new StringBuffer();
		form.append("<TR><TD>이름(Name) : </TD><TD><INPUT TYPE=TEXT NAME=\"name\" SIZE=30></TD></TR>");
		form.append("<TR><TD>메시지(Message) : </TD><TD><INPUT TYPE=TEXT NAME=\"message\" SIZE=30></TD></TR>");
		form.append("<TR><TD>변수 이름(Variable Name) : </TD><TD><INPUT TYPE=TEXT NAME=\"variableName\" SIZE=30></TD></TR>");
		return (form.toString());
	}
}
