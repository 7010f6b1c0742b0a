/*
 * Runs a content check-in that arrives from an editor plugin over a socket channel, answering each
 * step on the same channel. execute(Message, …) decodes the request into a map, builds a Session
 * and calls execute(Session, …), which runs checkArgument, createContentInstance and doExecute,
 * and then actionFinished. doExecute runs checkLock, then action, which prompts the client with
 * SEND_FILE and then pulls the file in through receiveFile. The plugin session, handler and
 * message are held in fields that each call to execute(Message, …) replaces, so every later step
 * writes its reply to the current request's channel.
 */
package com.alvirio.elletia.server.plugin.action;

import com.alvirio.elletia.server.plugin.PluginHandler;
import com.alvirio.elletia.server.plugin.PluginSession;
import com.alvirio.elletia.server.plugin.msg.Message;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import elletia.beans.repository.Request;
import elletia.beans.util.Util;
import elletia.web.controller.content.ContentController;
import elletia.web.controller.content.contentBehavior.Log;
import elletia.web.controller.content.contentBehavior.Session;
import elletia.web.controller.content.contentBehavior.upload.Checkin;
import elletia.web.controller.content.resource.Content;

public class CheckinEclipse extends Checkin {
	String userPlugInIP = null;
	String userPlugInPort = null;	
	/**
	 * Filled from the CLASSIFIER argument by convertArgument.
	 */
	String commandClassifier = null;
	
	public CheckinEclipse() {
		super();
		// Every log call in this class uses this value as its tag.
		command = "CHECK_IN_ECLIPSE";
	}

	/**
	 * Set at the start of execute(Message, …) and read by checkLock, action, receiveFile and
	 * actionFinished, which write their replies through ph's channel.
	 */
	PluginSession s = null;
	PluginHandler ph = null;
	Message msg = null;
	Object result = null;
	public  final Object execute(Message msg,PluginSession s,PluginHandler ph) throws Exception {
		// A new controller for each request; action uses it to compute the next version, and
		// deployContent receives it.
		contentController = new ContentController();	
		this.s = s;  
		this.ph = ph;
		this.msg = msg;

		log.log(command, "Behavior START ", Log.LOW_LEVEL);
		// 0. get argument
		HashMap argument = ph.readMessage(msg,s);
		String userID = (String)argument.get("USER_ID");
		// 1. get session and argument
		Session session = new Session(userID);
		
		// 2. convert argument
		HashMap data = convertArgument(session,argument);		
		
		// 3. execute command
		List successedList = new ArrayList();
		
		// 3-1. get content id
		String contentID = (String)argument.get("CONTENT_ID");
		
		// CONTENT_ID may be absent; the inner execute then falls back to the CONTENT_ID inside
		// MP_INFO.
		execute(session, contentID, data,successedList);
		
		// 4. deploy Content
		deployContent(session,successedList,contentController);
		
		// 5. after job
		actionFinished(session, successedList);

		log.log(command, "Behavior END ", Log.LOW_LEVEL);
		return result;
	}	

	
	/**
	 * Never throws: any failure is logged and reported to the client as not_exist_content, except
	 * a lock failure, which returns early because checkLock has already sent its own error.
	 */
	public Content execute(Session session,String id, HashMap arguments,List successedList) {
		Content content = null;
		boolean result = true;
		try { 
			// Copying into a Hashtable throws NullPointerException if any argument value is null,
			// and that lands in the catch as a failed check-in.
			Hashtable data = new Hashtable(arguments);
			// 1. check argument
			checkArgument(session,data);

			// 2. get content instance
			if(id==null) {
				// If MP_INFO is missing, this cast chain throws and the catch reports failure.
				id = (String)((Hashtable)data.get("MP_INFO")).get("CONTENT_ID");
			}
			// get content
			content = createContentInstance(session, id,data);
			// 3. execute deploy
			doExecute(session,content,data);	
			// 4. after job			
			successedList.add(content.getID());
			
			// The ID in successedList feeds deployContent; the Content object itself is kept in
			// the session map under the same ID.
			session.deployContentMap.put(content.getID(), content);			
		} catch (Exception e) {
			log.log(command, e);
			result = false;
			if ("not_locked_content".equals(e.getMessage())) {
				// the lock error was already sent to the client by checkLock
				return content;
			}
		}
		// content can still be null here if createContentInstance failed; the failure branch of
		// actionFinished does not touch content.
		actionFinished(session, content, result);
		return content;
	}
	
	/**
	 * Copies the version update type and comments into the session for doExecute and action, and
	 * returns the same map unchanged.
	 */
	public HashMap convertArgument(Session session,HashMap argument) throws Exception {
		session.versionUpdateType = (String)argument.get("VERSION_UPDATE_TYPE");
		session.comments = (String)argument.get("COMMENTS");
		commandClassifier = (String)argument.get("CLASSIFIER");
		return argument;
	}

    @Override
    protected Content doExecute(Session session, Content content, Hashtable argument) throws Exception {
        try {
            // checkLock either returns false or throws, so this block runs whenever the lock check
            // does not fail.
            if (checkLock(session, content) == false) {
				action(session, content, argument);							
				//update modify_user_id
				String sysdate = (String) Request.request(Request.SYSTEM, "DATE",null);											
				Hashtable data = new Hashtable();
				data.put("CONTENT_ID", content.getID());
				data.put("VERSION", content.getVersion());
				data.put("CONTENT_STATE", "WIP");
				data.put("UPDATE_DATE", sysdate);
				data.put("UPDATE_USER_ID", session.getUserID());
				
                content.update(data);	
				// A new version row is written for any update type except a null one or "L3"; for
				// example "L1" reaches insertVersion while "L3" does not.
				if (session.versionUpdateType != null
						&& !session.versionUpdateType.equals("L3")) {
					System.out
							.println(">>>>>>>>>>>>>> CHECKIN VERSION UPDATE<<<<<<<<<<<<<<"
									+ session.versionUpdateType);
					content.insertVersion();
				}
            }

            return content;
        } catch (Exception e) {
            throw e;
        }
    }
	
	/**
	 * A CHECK_LOCK answer of "TRUE" is treated as a lock failure: the client gets an ERROR
	 * not_locked_content message and the exception text matches the string execute checks for.
	 */
	public boolean checkLock(Session session, Content content) throws Exception {
		Hashtable data = new Hashtable();
		data.clear();
		data.put("DATA_ID", content.getID());
		data.put("USER_ID", session.getUserID());
		data.put("TARGET", "LOCK");
		data.put("DATA_TYPE", "CONTENT");
		String lock = (String) Request.request(Request.SYSTEM,"CHECK_LOCK", data);
		if ("TRUE".equals(lock)) {
			data.clear();
			data.put("NAME",content.getName());
			data.put("COMMAND","ERROR");
			data.put("MESSAGE","not_locked_content");
			String str = ph.getMessage(data);
	        // Every reply from this class is framed with the ECLIPSE_CHECK_IN message code.
	        ByteBuffer buf = msg.messageToBuffer(Message.ECLIPSE_CHECK_IN,str.getBytes());
	        ph.getChannel().write(buf);		
			throw new Exception("not_locked_content");
		} else {
			return false;
		}

	}
	
	/**
	 * SEND_FILE is written first so the client starts sending the file while the new version
	 * number is worked out from the current version, state and update type.
	 */
	@Override
	public void action(Session session,Content content,Hashtable arguments) throws Exception 
    {
		Hashtable data = new Hashtable();
		
		data.put("COMMAND","SEND_FILE");
		String str = ph.getMessage(data);
        ByteBuffer buf = msg.messageToBuffer(Message.ECLIPSE_CHECK_IN,str.getBytes());
        ph.getChannel().write(buf);
    	System.out.print("CheckinEclipse sendMessage => "+buf.limit()+"-"+buf.position());

		content.getCategoryID();
		String contentVersion = content.getVersion();
		String contentState = content.getContentState();
		String newContentVersion = contentController.getNewContentVersion(content.getID(), contentVersion, contentState, session.versionUpdateType);															
	
		// The version is switched before receiveFile so the VERSION sent with the file request is
		// the new one; OPTION carries both the old and the new values.
		content.setVersion(newContentVersion);
		
		data.clear();
		
		Hashtable option = new Hashtable();
		option.put("VERSION", contentVersion);
		option.put("NEW_VERSION", newContentVersion);
		data.put("OPTION", option);
		
		//STEP : 컨텐츠 정보 수집(receiveFile 메소드를 호출하기 전에 수행)
    	receiveFile(session,data,content);
    	
		//HTML에디터 파일 처리
		Hashtable htmlEditorFileTable = (Hashtable)content.updateBP(newContentVersion,session.versionUpdateType,content.getAttachFileList());
		// HTML_EDITOR is added only when updateBP returned entries.
		if(htmlEditorFileTable.size()!=0)
		data.put("HTML_EDITOR",htmlEditorFileTable);	    	
	    // updateXMLFile gets the old version, while updateBP above got the new one.
	    content.updateXMLFile(contentVersion,htmlEditorFileTable);
		// Set again after the XML update so the version that actionFinished reports is the new
		// one.
		content.setVersion(newContentVersion);	    	    	    	    
							
    } 	
	
	/**
	 * Fills in the content's identity, receives the uploaded file, moves the stored file to its
	 * alias name when the two differ, and adds the file's size and a count of one to the category
	 * totals.
	 */
	public void receiveFile(Session session,Hashtable data,Content content) throws Exception
	{
    	session.checkExistFiles(data,content);
		data.put("CONTENT_ID",content.getID());
		data.put("VERSION",content.getVersion());
		data.put("CATEGORY_ID",content.getCategoryID());
		data.put("FILE_NAME",content.getFileName());
    	File file = ph.receiveFiles(s,msg,data);
    	String name = file.getName();
		long fileSize = file.length();
		// The received file's name selects the attachment; its stored name and alias are compared,
		// so stored "a_1.txt" with alias "a.txt" is renamed to "a.txt" under the content path.
		String fileName = Util.getFileName(content.getAttachFile(name).getFile().getName()); 
		String fileAlias = content.getAttachFile(name).getAlias();
		if(!fileName.equals(fileAlias))
		{
			File oldFile = new File(content.getPath(),fileName);
			oldFile.renameTo(new File(content.getPath(),fileAlias));
		}
		
		content.getCategoryObj().addTotalSize(fileSize);
		content.getCategoryObj().addFileCount(1);
		log.log(command, "Session.receiveFile" + name, Log.HIGH_LEVEL);
	}
	
	/**
	 * On success the lock is released and CHECK_IN_RESULT TRUE is sent with the content's version;
	 * on any failure the client gets ERROR not_exist_content. Exceptions are printed rather than
	 * rethrown, so a failed reply never escapes into execute.
	 */
	@Override
	public void actionFinished(Session session,Content content,boolean result)  {	
	
		try {			
			Hashtable data = new Hashtable();
			if(result) {				
				// release lock
				releaseLock(session,content);
				// write response message
				data.put("CHECK_IN_RESULT","TRUE");
				data.put("VERSION",content.getVersion());				
				String str = ph.getMessage(data);
		        ByteBuffer buf = msg.messageToBuffer(Message.ECLIPSE_CHECK_IN,str.getBytes());
		        ph.getChannel().write(buf);				
			} else {
				data.put("COMMAND","ERROR");
				data.put("MESSAGE","not_exist_content");				
				String str = ph.getMessage(data);
		        ByteBuffer buf = msg.messageToBuffer(Message.ECLIPSE_CHECK_IN,str.getBytes());
		        ph.getChannel().write(buf);				
			} 
	
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Passes the user's plugin IP and port along with the user and content IDs to the controller's
	 * lock update.
	 */
	public void updateLock(Session session,Content content) {
		contentController.updateLock(session.getUserID(),content.getID(),userPlugInIP,userPlugInPort);
	}	
	
}
