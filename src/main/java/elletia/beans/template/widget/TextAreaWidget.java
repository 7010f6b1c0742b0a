/*
 * Builds the HTML for a multi-line text entry row and the admin form that configures one.
 * createCode nests a label cell, a TEXTAREA sized by width (COLS) and height (ROWS) and prefilled
 * with defaultValue, and the bracketed message inside one table row, passing each string through
 * escapeHtml. createForm is static and appends the base EntryWidget form rows before its own three
 * inputs. toString returns createCode's markup.
 */
package elletia.beans.template.widget;

public class TextAreaWidget extends EntryWidget {

	private int width;
	private int height;
	private String defaultValue = "";

	public TextAreaWidget() {
		// No-argument construction gives 20 columns by 5 rows, so createCode emits ROWS=5 COLS=20.
		this( 20, 5 );
	}

	public TextAreaWidget( int width, int height ) {
		this.width = width;
		this.height = height;
	}

	public TextAreaWidget( String name, String message ) {
		this( name, message, 20, 5 );
	}

	public TextAreaWidget( String name, String message, int width, int height ) {
		super( name, message );
		this.width = width;
		this.height = height;
	}

	public TextAreaWidget( String name, String message, int width, int height, String value ) {
		super( name, message );
		this.width = width;
		this.height = height;
		defaultValue = value;
	}


	public int getWidth() {
		return width;
	}

	public void setWidth( int width ) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight( int height ) {
		this.height = height;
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
		code.append( "<TABLE border=0 cellpadding=\"0\"><TR><TD width=\"120\" align=\"center\">" )
			.append( escapeHtml( name ) )
			.append( "</TD>" );

		code.append( "<TD><TEXTAREA " );
		code.append( "NAME=\"" ).append( escapeHtml( variableName ) ).append( "\" " );
		// Height and width go out as bare numbers without escaping, since an int renders only
		// digits and a minus sign.
		code.append( "ROWS=" ).append( height ).append( " " );
		code.append( "COLS=" ).append( width ).append( " " );
		// A null defaultValue passes escapeHtml as null, and StringBuffer.append then writes the
		// four letters null into the textarea.
		code.append( ">" )
			.append( escapeHtml( defaultValue ) )
			.append( "</TEXTAREA><BR>" );

		code.append( "<font class=\"text\">" )
			.append( "(" )
			.append( escapeHtml( message ) )
			.append( ")" )
			.append( "</font>" )
			.append( "</TD></TR></TABLE></TD></TR>\n" );

		return code.toString();
	}

	/**
	 * Replaces the five HTML-special characters with entities. For example, a<b&"c' becomes
	 * a&lt;b&amp;&quot;c&#39;. Null comes back as null.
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
		// The width and height inputs post under the names size and maxLength, the same field
		// names TextFieldWidget's form uses for its size and length.
		form.append( "<TR><TD>가로 길이(Width) : </TD>" ).append( "<TD><INPUT TYPE=TEXT NAME=\"size\" SIZE=30></TD></TR>" );
		form.append( "<TR><TD>세로 길이(Height) : </TD>" ).append( "<TD><INPUT TYPE=TEXT NAME=\"maxLength\" SIZE=30></TD></TR>" );
		form.append( "<TR><TD>기본 문자열(Default Text) : </TD>" ).append( "<TD><INPUT TYPE=TEXT NAME=\"defaultValue\" SIZE=30></TD></TR>" );
		form.append( "</TABLE>" );

		return form.toString();
	}

	public String toString() {
		return createCode();
	}

	/**
	 * Prints a sample row with the default 20 by 5 size, then the configuration form.
	 */
	public static void main( String [] args ) {
		TextAreaWidget widget = new TextAreaWidget( "컨텐츠 이름", "컨텐츠 이름을 입력해 주세요." );
		System.out.println( widget.createCode() );
		System.out.println( TextAreaWidget.createForm() );

	}
}
