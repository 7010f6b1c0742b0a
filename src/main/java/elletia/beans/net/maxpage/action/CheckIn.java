/*
 * Runs the server side of a content check-in over one socket. start verifies the user and creates
 * the ContentAssistant that action relies on, so start is the entry point. action receives a
 * metadata XML from the client, stores its MP and ME values, lets the assistant process the body,
 * releases the lock and deploys the content.
 */
package elletia.beans.net.maxpage.action;

import java.io.File;
import java.util.UUID;

import elletia.beans.net.maxpage.CNotifyException;
import elletia.beans.net.maxpage.ISubCommand;
import elletia.beans.repository.RequestReference;
import elletia.fw.net.CHiSocket;
import elletia.fw.net.CStringMap;

public class CheckIn extends COperation implements ISubCommand, RequestReference {    
	
	CHiSocket     hSocket = null;
	CStringMap        cMap = null;
	String    contentId = null;
	String       userId = null;
	
	ContentAssistant assistant = null;
	
	public CheckIn( CHiSocket hSocket, CStringMap cMap ) {
		
		this.hSocket = hSocket;
		this.cMap = cMap;
	}
	
	public void start() throws CNotifyException, Exception {
		
		contentId = cMap.get("CONTENT_ID");
		// A missing or 0 user id throws before any reply is sent.
		userId = getVerifiedUserID( hSocket, cMap );
		
		assistant = new ContentAssistant( userId, contentId );
		
		action();
    }
	
	private void action() throws CNotifyException, Exception {
	        
	    String             categoryId = cMap.get("CATEGORY_ID");
	    String                 userId = cMap.get("USER_ID");
	    String              contentId = cMap.get("CONTENT_ID");
	    
	    
	    
	    // Only content that is currently locked can be checked in; otherwise CONTENT_RELEASED is
	    // returned.
	    if( !assistant.isLocked( contentId ) )
	    {
	        throw new CNotifyException("NOT a Checkout Content. : " + 
	                                                  contentId, hSocket, CONTENT_RELEASED);
	    }
	    
	    // 메타데이터 XML 을 임시 파일로 받아 읽는다.
	    hSocket.getProperty().m_nSubCommand = 1;
	    sendOKHeader( hSocket );
	    
	         // The file name is the current millisecond time plus a random suffix, so each
	         // check-in gets its own file.
	         File                  tempFile = new File(STR_TEMP_DIR, System.currentTimeMillis() + "_" + UUID.randomUUID() + ".xml");
	              CMetaDataReader reader = null;
	         try {
	         hSocket.recieveBuffer(tempFile);
	         // If receiving or parsing throws, the finally still deletes the file and the
	         // exception propagates, so reader is not null below.
	         reader = new CMetaDataReader(tempFile);
	         } finally {
	         // The file is deleted whether or not receiving and parsing succeed.
	         tempFile.delete();
	         }

	         
	         assistant.updateMP(reader.MPTable, contentId, categoryId, reader.ENTRY_TEMPLATE_ID, userId);
	         assistant.updateME(reader.METable, reader.OutValTable);
	         
	         
	    hSocket.getProperty().m_nSubCommand = 4;
	    sendOKHeader( hSocket );
	    
	         assistant.processBody(hSocket, cMap, reader );
	    
	    // An exception from processBody propagates before this line, leaving the content locked.
	    assistant.releaseLock(contentId, userId);
	    
	    assistant.deployContent(userId, contentId);
    }
}
