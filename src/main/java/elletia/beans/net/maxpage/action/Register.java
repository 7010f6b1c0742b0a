/*
 * Handles the registration of new MAXPAGE content. It verifies the user and acknowledges the
 * request, then receives the metadata XML into a temporary file. From that file it creates the
 * content and ME rows and sends back the new id. ContentAssistant then runs the body exchange,
 * after which the content is activated, mapped to folders and deployed, and the temporary file is
 * always deleted.
 */
package elletia.beans.net.maxpage.action;

import java.io.File;
import java.util.Hashtable;
import java.util.UUID;

import elletia.beans.net.maxpage.CNotifyException;
import elletia.beans.net.maxpage.ISubCommand;
import elletia.beans.repository.RequestReference;
import elletia.beans.util.Assert;
import elletia.fw.net.CHiSocket;
import elletia.fw.net.CStringMap;

public class Register extends COperation implements ISubCommand, RequestReference {
	
	CHiSocket hSocket = null;
	CStringMap cMap = null;
	String contentId = null;
	String userId = null;
	ContentAssistant assistant = null;
	
	public Register( CHiSocket hSocket, CStringMap cMap){
		this.hSocket = hSocket;
		this.cMap = cMap;
	}
	
	/**
	 * Must be the entry point: it sets the fields that action relies on.
	 */
	public void start() throws CNotifyException, Exception{
		contentId = cMap.get("CONTENT_ID");
		userId = getVerifiedUserID(hSocket,cMap);
		assistant = new ContentAssistant(userId);
		action();
	}
	
	private void action() throws CNotifyException, Exception{
		Hashtable data = new Hashtable();
		String categoryId = cMap.get("CATEGORY_ID");
		// A missing category or category 0 is refused before any reply is sent.
		Assert.isLegal(categoryId != null && !"0".equals(categoryId));
		
		hSocket.getProperty().m_nSubCommand = 2;
		sendOKHeader(hSocket);
		
		// Combining the time with a random UUID keeps concurrent registrations from sharing one
		// temporary file.
		File tempFile = new File(STR_TEMP_DIR,System.currentTimeMillis() + "_" + UUID.randomUUID() + ".xml");
		try {
		hSocket.recieveBuffer(tempFile);
		CMetaDataReader reader = new CMetaDataReader(tempFile);
		String contentId = assistant.insertMP(reader.MPTable, categoryId, reader.ENTRY_TEMPLATE_ID, userId);
		assistant.insertME(reader.METable, reader.OutValTable);
		// processBody reads CONTENT_ID from cMap, so the new id must be stored there first.
		cMap.put("CONTENT_ID", contentId);
		CStringMap strMap = new CStringMap();
		strMap.put("CONTENT_ID",contentId);
		super.sendHeaderAndMap(hSocket, 4, strMap);
		assistant.processBody(hSocket,cMap, reader);
		// insertMP stores status D. It becomes A only after the body exchange has succeeded.
		assistant.updateStatus(contentId, "A");
		assistant.assignFolderMap(reader.ENTRY_TEMPLATE_ID,categoryId);
		assistant.deployContent(userId, contentId);
		} finally {
			tempFile.delete();
		}
	}
}
