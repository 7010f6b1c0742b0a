/*
 * Holds the five string attributes of one update target in public final fields set once by the
 * constructor; UpdateXMLFile fills them from each COMPONENT element.
 */
package elletia.beans.updator;

/**
 * 업데이터에 처리할 '대상파일'에 대한 속성을 관리한다.
 */

public class CtrlDescription {

	/**
	 * 객체 Field Section
	 */
	public final String FILE_NAME;
	public final String NAME;
	public final String VERSION;
	public final String LOCAL_PATH;
	public final String ACTION;


	public CtrlDescription( String fileName, String name, String version, String localPath, String action ) {
		FILE_NAME = fileName;
		NAME = name;
		VERSION = version;
		LOCAL_PATH = localPath;
		ACTION = action;
	}

	/**
	 * Joins all five fields with labels; a null field prints as null.
	 */
	public String toString() {
		StringBuffer buff = new StringBuffer();

		buff.append( "File Name : " ).append( FILE_NAME );
		buff.append( " Name : " ).append( NAME );
		buff.append( " Version : " ).append( VERSION );
		buff.append( " LocalPath : " ).append( LOCAL_PATH );
		buff.append( " Action : " ).append( ACTION );

		return buff.toString();
	}
}

// end of CtrlDescription.java
