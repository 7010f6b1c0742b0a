/*
 * Serves one client update session over a CHiSocket. run keeps a fixed order: needUpdate compares
 * the client's ID with the ID in update_info.xml, and only on a mismatch does sendVersionInfo send
 * that XML file, sendFiles answer file requests until the client signals done, and reportResult
 * wait for the result header. The parsed XML sits in the static XML_FILE, shared by every session
 * and replaced when the file changes.
 */
package elletia.beans.updator;

import java.io.File;

import elletia.beans.repository.Request;
import elletia.beans.util.FileChangeManager;
import elletia.beans.util.FileChangeMonitor;
import elletia.fw.net.CHiSockProp;
import elletia.fw.net.CHiSocket;
import elletia.fw.util.Assert;

/**
 * 클라이언트의 업데이트 요청을 처리하고 주프로토콜에 맞추어
 * 명세XML파일 및 대상파일을 전송한 뒤 결과보고를 수신한다.
 */

public class Updator implements ICommand, ISubCommand, IResultCode {

	static final String XML_FILE_NAME = "update_info.xml";

	/**
	 * 객체 Field Section
	 */
	private static UpdateXMLFile XML_FILE = new UpdateXMLFile( new File( Request.PROPERTY_ROOT, XML_FILE_NAME ) );
	private final CHiSocket m_Socket;
	private final CHiSockProp m_Prop;

	public Updator( CHiSocket soc ) {
		m_Socket = soc;
		m_Prop = m_Socket.getProperty();
	}

	public void run() throws Exception {

		if( !needUpdate() ) {
			m_Socket.close();
		}
		else {
			sendVersionInfo();
			sendFiles();
			reportResult();
		}
	}

	private void sendFiles() throws Exception {

		while( true ) {
			String fileName = m_Socket.recieveString();
			Assert.isLegal( m_Prop.m_nCommand == PC_BS_UPD_REQFILE, "REQUEST_FILE" );

			if( m_Prop.m_nSubCommand == REQFILE_DONE ) {
				break;
			}
			Assert.isLegal( m_Prop.m_nSubCommand == REQFILE_REQUEST, "must req FILE or client err." );

			File file = new File( XML_FILE.SERVER_PATH, fileName );

			// only files below the server path may be sent
			File baseDir = new File( XML_FILE.SERVER_PATH == null ? "" : XML_FILE.SERVER_PATH );
			// Canonical paths resolve .. and symbolic links, and the appended separator stops a
			// sibling such as /srv/comp2 from passing as inside /srv/comp. With SERVER_PATH null,
			// both sides resolve against the working directory.
			boolean inside = file.getCanonicalPath().startsWith( baseDir.getCanonicalPath() + File.separator );

			if( !inside || !file.exists() ) {
				System.out.println( file.getAbsolutePath() + " missing...." );
				// A file that fails the check is answered with REQFILE_ERR in both result code and
				// sub-command, and the loop keeps serving further requests.
				m_Prop.m_nResultCode = REQFILE_ERR;
				m_Prop.m_nSubCommand = REQFILE_ERR;
				m_Socket.sendHeader();
			}
			else {
				m_Socket.send( new File( XML_FILE.SERVER_PATH, fileName ) );
			}
		}
	}

	private void sendVersionInfo() throws Exception {
		Assert.isLegal( m_Socket.recieveHeader().m_nCommand == PC_BS_UPD_REQVERFILE, "REQUEST_LIST" );

		m_Socket.send( XML_FILE.getFile() );
	}

	private boolean needUpdate() throws Exception {
		String strLocalID = m_Socket.recieveString();
		Assert.isLegal( m_Prop.m_nCommand == PC_BS_UPD_REQUEST, "UPDATE_CLIENT." );

		if( XML_FILE.ID.equals( strLocalID ) ) {
			m_Prop.m_nResultCode = RESULT_NONE;
			m_Socket.sendHeader();
			return false;
		}

		// RESULT_NEED
		m_Prop.m_nResultCode = RESULT_NEED;
		m_Socket.sendHeader();

		return true;
	}

	private void reportResult() throws Exception {

		Assert.isLegal( m_Socket.recieveHeader().m_nCommand == PC_BS_UPD_RESULT, "REPORT_RESULT" );
	}

	static {
		// Static initializers run in source order, so XML_FILE is already parsed when this
		// listener is registered. Each later read of XML_FILE sees whichever instance the listener
		// last stored.
		FileChangeMonitor.getInstance().addFileChangeListener( 
			new FileChangeManager( XML_FILE.getFile().getAbsolutePath() ) {
				public void fileChanged() {
					System.out.println( "** update_info.xml File is modified. ** " );
					XML_FILE = new UpdateXMLFile( new File( Request.PROPERTY_ROOT, XML_FILE_NAME ) );
					System.out.println( "** update_info.xml File is applied. ** " );
				}
			});
	}

} // end of Updator.java
