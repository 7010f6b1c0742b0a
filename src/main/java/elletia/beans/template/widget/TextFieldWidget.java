/*
 * Builds the HTML for a single-line text input row and the admin form that configures one.
 * createCode writes a label cell, an INPUT carrying variableName, the single-quoted default value,
 * size and maxLength, and the bracketed message, escaping each string with escapeHtml. maxLength
 * stays 50 unless the five-argument constructor or setMaxLength changes it, and size defaults to
 * 10 through the short constructors. createForm appends EntryWidget's base rows and three inputs
 * for those settings.
 */
package elletia.beans.template.widget;

public class TextFieldWidget extends EntryWidget {

	private int size;
	private int maxLength = 50;
	private String defaultValue = "";

	public TextFieldWidget() {
		this( 10 );
	}

	public TextFieldWidget( int size ) {
		this.size = size;
	}

	public TextFieldWidget( String name, String message ) {
		// Leaves maxLength at its field default of 50.
		this( name, message, 10 );
	}

	public TextFieldWidget( String name, String message, int size ) {
		super( name, message );
		this.size = size;
	}

	public TextFieldWidget( String name, String message, int size, String defaultValue ) {
		super( name, message );
		this.size = size;
		this.defaultValue = defaultValue;
	}

	public TextFieldWidget( String name, String message, int size, String defaultValue, int maxLength ) {
		super( name, message );
		this.size = size;
		this.defaultValue = defaultValue;
		this.maxLength = maxLength;
	}


	public int getSize() {
		return size;
	}

	public void setSize( int size ) {
		this.size = size;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength( int length ) {
		this.maxLength = length;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue( String value ) {
		defaultValue = value;
	}

	public String createCode() {
		StringBuffer code = new StringBuffer();

		code.append( "<TR height=\"22\">" );
		code.append( "<TD bgcolor=\"#E3EED9\">" );
		// A null name comes back null from escapeHtml and is appended as the text null.
		code.append( "<TABLE border=0 cellpadding=\"0\"><TR><TD width=\"120\" align=\"center\">" )
			.append( escapeHtml( name ) )
			.append( "</TD>" );

		code.append( "<TD><INPUT TYPE=TEXT " );
		code.append( "NAME=\"" ).append( escapeHtml( variableName ) ).append( "\" " );
		// VALUE is single-quoted. Escaping ' to &#39; is what keeps a default value from ending
		// the attribute early.
		code.append( "VALUE='" ).append( escapeHtml( defaultValue ) ).append( "' " );
		code.append( "SIZE=" ).append( size ).append( " " );
		// The default value is written in full whatever maxLength is; the code does not trim it.
		code.append( "MAXLENGTH=" ).append( maxLength ).append( ">" ).append( "<BR>" );

		code.append( "<font class=\"text\">" )
			.append( "(" )
			.append( escapeHtml( message ) )
			.append( ")" )
			.append( "</font>" )
			.append( "</TD></TR></TABLE></TD></TR>\n" );

		return code.toString();
	}

	/**
	 * Same mapping as TextAreaWidget's copy. Each & is escaped, so text already holding an entity
	 * is escaped again: &lt; becomes &amp;lt; and shows as &lt; in the page.
	 */
	private static String escapeHtml( String s ) {
		if( s == null ) {
			return null;
		}
		StringBuffer out = new StringBuffer( s.length() );
		for( int i = 0; i < s.length(); i++ ) {
			char c = s.charAt( i );
			switch( c ) {
				case '&': out.append( "&amp;" ); break;
				case '<': out.append( "&lt;" ); break;
				case '>': out.append( "&gt;" ); break;
				case '"': out.append( "&quot;" ); break;
				case '\'': out.append( "&#39;" ); break;
				default: out.append( c );
			}
		}
		return out.toString();
	}

	public static String createForm() {
		StringBuffer form = new StringBuffer();

		form.append( "<TABLE>" );
		form.append( EntryWidget.createForm() );
		// The size and maxLength input names match the fields they set here; TextAreaWidget's form
		// reuses these two names for width and height.
		form.append( "<TR><TD>크기(Size) : </TD>" ).append( "<TD><INPUT TYPE=TEXT NAME=\"size\" SIZE=30></TD></TR>" );
		form.append( "<TR><TD>문자 최대 길이(Max Length) : </TD>" ).append( "<TD><INPUT TYPE=TEXT NAME=\"maxLength\" SIZE=30></TD></TR>" );
		form.append( "<TR><TD>기본 문자열(Default Text) : </TD>" ).append( "<TD><INPUT TYPE=TEXT NAME=\"defaultValue\" SIZE=30></TD></TR>" );
		form.append( "</TABLE>" );

		return form.toString();
	}

	public String toString() {
		return createCode();
	}

	public static void main( String [] args ) {
		TextFieldWidget widget = new TextFieldWidget( "컨텐츠 이름", "컨텐츠 이름을 입력해 주세요." );
		System.out.println( widget.createCode() );
		System.out.println( TextFieldWidget.createForm() );
	}

}
