package elletia.beans.updator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import elletia.beans.repository.Request;
import elletia.beans.xml.DOMReader;
import elletia.fw.util.Assert;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 클라이언트 업데이트 대상 명세 파일(update_info.xml)을 관리한다.
 */

public class UpdateXMLFile {

	private static final String ROOT_ELEMENT_NAME="HIUPDATERINFO";
	private static final String ID_ATTR_NAME="id";
	private static final String SERVER_PATH_ATTR_NAME="serverPath";
	private static final String CTRL_TAG_NAME="COMPONENT";						// controlDescription TagName

	/**
	 * 객체 Field Section
	 */
	public final String ID;
	public final String SERVER_PATH;
	private final DOMReader m_Reader;
	private final List m_List;
	private final File m_File;


	public UpdateXMLFile( File file ) {
		m_File = file;

		m_Reader = new DOMReader();
		m_Reader.readXML( m_File );
		m_List = new ArrayList();

		// The document element is taken as the root. Leading comment or doctype nodes are skipped.
		Element rootElement = m_Reader.getDocument().getDocumentElement();
		Assert.isTrue( ROOT_ELEMENT_NAME.equalsIgnoreCase( rootElement.getTagName() ), "root must be HIUPDATERINFO" );

		// ID attribute reading...
		Assert.isTrue( ( ID = rootElement.getAttribute( ID_ATTR_NAME ) ) != null, "ID null" );
		// The server path comes from Request under "COMPONENT_PATH", not from the XML file.
		SERVER_PATH = ( String )Request.request( Request.SYSTEM, "COMPONENT_PATH", null );

		// A malformed COMPONENT is printed and swallowed. Entries read before it stay in the list,
		// and later ones are dropped.
		try {
			// control description reading...
			getControlDescs( rootElement );
		}
		catch( Exception  e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Every COMPONENT, at any depth, needs DESC, PATH and ACTION children with text. Only the
	 * first of each counts, and a missing one throws.
	 */
	private void getControlDescs( Element root )  throws Exception {

		NodeList list = root.getElementsByTagName( CTRL_TAG_NAME );

		Element ele;
		for( int i = 0; i < list.getLength(); i++ ) {

			ele = ( Element )list.item( i );

			// Arguments are positional. The name attribute fills FILE_NAME, the DESC text NAME and
			// the version attribute VERSION. The PATH and ACTION texts fill LOCAL_PATH and ACTION.
			m_List.add( new CtrlDescription(
					ele.getAttribute( "name" ),
					( ( Element )ele.getElementsByTagName( "DESC" ).item( 0 ) ).getChildNodes().item( 0 ).getNodeValue(),
					ele.getAttribute( "version" ),
					( ( Element )ele.getElementsByTagName( "PATH" ).item( 0 ) ).getChildNodes().item( 0 ).getNodeValue(),
					( ( Element )ele.getElementsByTagName( "ACTION" ).item( 0 ) ).getChildNodes().item( 0 ).getNodeValue()
					) );
		}
	}

	public File getFile() {
		return m_File;
	}

	/**
	 * The live list is returned, so changes made by callers show up here.
	 */
	public List getCtrlList() {
		return m_List;
	}

	public String toString() {
		StringBuffer buff = new StringBuffer();

		buff.append( "ID : " ).append( ID );
		buff.append( " SERVER_PATH : " ).append( SERVER_PATH);
		buff.append( " LIST : " ).append( m_List.toString() );

		return buff.toString();
	}

	public static void main( String [] arg ) {
		System.out.println( new UpdateXMLFile( new File( "update_info.xml" ) ) );
	}
}

// end of UpdateXMLFile.java
