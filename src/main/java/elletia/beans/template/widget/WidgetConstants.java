/*
 * Maps widget type names to int codes 100 to 112 and back. toString covers all thirteen codes and
 * returns null for any other number, while toInt matches only the first ten names, exactly and
 * case-sensitively, returning -1 otherwise.
 */
package elletia.beans.template.widget;

public class WidgetConstants {

	public final static int TEXT_FIELD = 100;
	public final static int TEXT_AREA = 101;
	public final static int RADIO_BUTTON = 102;
	public final static int CHECK_BOX = 103;
	public final static int COMBO_BOX = 104;
	public final static int LIST = 105;
	public final static int FILE = 106;
	public final static int DHTML = 107;
	public final static int CONTENTS = 108;
	public final static int DATE = 109;
	public final static int NORMAL = 110;
	public final static int CONTENT = 111;
	public final static int CONTENT_METADATA = 112;

	/**
	 * NORMAL, CONTENT and CONTENT_METADATA have no branch, so toInt(toString(NORMAL)) gives -1
	 * rather than 110. A null argument throws NullPointerException at the first equals call.
	 */
	public final static int toInt( String widgetType ) {
		if( widgetType.equals( "TEXT_FIELD" ) ) {
			return TEXT_FIELD;
		}
		else if( widgetType.equals( "TEXT_AREA" ) ) {
			return TEXT_AREA;
		}
		else if( widgetType.equals( "RADIO_BUTTON" ) ) {
			return RADIO_BUTTON;
		}
		else if( widgetType.equals( "CHECK_BOX" ) ) {
			return CHECK_BOX;
		}
		else if( widgetType.equals( "COMBO_BOX" ) ) {
			return COMBO_BOX;
		}
		else if( widgetType.equals( "LIST" ) ) {
			return LIST;
		}
		else if( widgetType.equals( "FILE" ) ) {
			return FILE;
		}
		else if( widgetType.equals( "DHTML" ) ) {
			return DHTML;
		}
		else if( widgetType.equals( "CONTENTS" ) ) {
			return CONTENTS;
		}
		else if( widgetType.equals( "DATE" ) ) {
			return DATE;
		}
		else {
			// Also reached for an empty string or a lowercase spelling such as text_field.
			return -1;
		}
	}

	/**
	 * For example, toString(105) returns LIST and toString(99) returns null.
	 */
	public final static String toString( int widgetType ) {
		switch( widgetType ) {
			case TEXT_FIELD:
				return "TEXT_FIELD";
			case TEXT_AREA:
				return "TEXT_AREA";
			case RADIO_BUTTON:
				return "RADIO_BUTTON";
			case CHECK_BOX:
				return "CHECK_BOX";
			case COMBO_BOX:
				return "COMBO_BOX";
			case LIST:
				return "LIST";
			case FILE:
				return "FILE";
			case DHTML:
				return "DHTML";
			case CONTENTS:
				return "CONTENTS";
			case DATE:
				return "DATE";
			case NORMAL:
				return "NORMAL";
			case CONTENT:
				return "CONTENT";
			case CONTENT_METADATA:
				return "CONTENT_METADATA";
		}

		return null;
	}
}
