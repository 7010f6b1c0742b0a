/*
 * Handles a check-in sent by the Eclipse plug-in: it reads the request from the plug-in channel,
 * loads the content, asks the plug-in for the file, stores it under a newly computed version and
 * replies with a result message. execute(Message, ...) keeps the session, handler and message in
 * fields. checkLock, action, receiveFile and actionFinished talk to the channel through those
 * fields, so they work only after that entry point has run. The Session carries the version update
 * type and comments from convertArgument into doExecute and action. Each reply is built by the
 * handler and framed with code ECLIPSE_CHECK_IN.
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

public class UpdateEclipse extends Checkin {

	/**
	 * Passed with the user ID and content ID to the controller's updateLock after a successful
	 * check-in.
	 */
	String userPlugInIP = null;
	String userPlugInPort = null;
	/**
	 * Filled from the CLASSIFIER argument in convertArgument.
	 */
	String commandClassifier = null;

	public UpdateEclipse() {
		command = "CHECK_IN_ECLIPSE";
	}

	/**
	 * Overwritten on each call to execute(Message, ...); the other methods use them for the
	 * channel and for message framing.
	 */
	PluginSession s  = null;
	PluginHandler ph = null;
	Message	msg 	 = null;	
	Object result  	 = null;	

	/**
	 * Reads the request map from the channel, builds a Session for USER_ID, runs the check-in for
	 * CONTENT_ID and then deploys whatever IDs ended up in successedList.
	 */
	public final Object execute(Message msg, PluginSession s, PluginHandler ph) throws Exception {

		this.contentController = new ContentController();
		this.s		= s;
		this.ph 	= ph;
		this.msg	= msg;

		log.log(this.command, "Behavior START ", Log.LOW_LEVEL);
		HashMap param 		 	= ph.readMessage(msg, s);		

		String userID = (String)param.get("USER_ID");
		Session session = new Session(userID);
		// Copies VERSION_UPDATE_TYPE and COMMENTS into the session before the check-in reads them.
		HashMap data = this.convertArgument(session, param);

		List successedList = new ArrayList();
		String contentID = (String)param.get("CONTENT_ID");

		// successedList gets the content ID only if the whole check-in succeeded, so deployContent
		// receives an empty list after a failure.
		this.execute(session, contentID, data, successedList);

		deployContent(session, successedList, this.contentController);

		log.log(this.command, "Behavior END ", Log.LOW_LEVEL);
		return result;

	}


	/**
	 * Runs one check-in and does not throw: a failure is logged and turned into an error reply,
	 * and the returned content stays null if creating it fails.
	 */
	public Content execute(Session session, String id, HashMap arguments, List successedList){
		Content content = null;

		boolean result = true;
		try{
			// The Hashtable copy throws NullPointerException if any key or value in arguments is
			// null, and that lands in the catch below as a failed check-in.
			Hashtable data = new Hashtable(arguments);
			this.checkArgument(session, data);

			// Without an explicit ID, the content ID is taken from the nested MP_INFO table; a
			// missing MP_INFO fails with NullPointerException.
			if (id == null) {
				id = (String)((Hashtable)data.get("MP_INFO")).get("CONTENT_ID");
			}

			content = this.createContentInstance(session, id, data);

			this.doExecute(session, content, data);

			// Recorded only after doExecute returns, so deployContent and deployContentMap see
			// only completed check-ins.
			successedList.add(content.getID());
			session.deployContentMap.put(content.getID(), content);

		}catch(Exception e){
			log.log(this.command, e);
			result = false;
			// Returning here skips actionFinished, so the client gets only the lock error and not
			// a second not_exist_content reply.
			if ("not_locked_content".equals(e.getMessage())) {
				// the lock error was already sent to the client by checkLock
				return content;
			}
		}

		// With result false, this sends not_exist_content for every failure except the lock case,
		// even when content is still null.
		this.actionFinished(session, content, result);

		return content;

	}	



	public HashMap convertArgument(Session session, HashMap argument) throws Exception{	

		// Stored on the session so that doExecute and action can decide how to version; the same
		// map is returned unchanged.
		session.versionUpdateType = (String)argument.get("VERSION_UPDATE_TYPE");
		session.comments 		  = (String)argument.get("COMMENTS");
		this.commandClassifier    = (String)argument.get("CLASSIFIER") ;
		return argument;
	}	

	/**
	 * Receives the file via action, then marks the record WIP with the system date and user, and
	 * adds a version row unless the update type is L3. A lock conflict becomes the
	 * not_locked_content exception that execute looks for.
	 */
	@Override
	protected Content doExecute(Session session, Content content, Hashtable argument) throws Exception{
		try{
			if(!this.checkLock(session, content)){

				this.action(session, content, argument);

				String sysdate = (String)Request.request(Request.SYSTEM, "DATE", null);
				Hashtable data = new Hashtable();

				data.put("CONTENT_ID"  , content.getID());
				data.put("VERSION"     , content.getVersion());
				data.put("CONTENT_STATE", "WIP");
				data.put("UPDATE_DATE", sysdate);
				data.put("UPDATE_USER_ID", session.getUserID());

				content.update(data);

				// A null update type counts as not L3, so insertVersion runs.
				if(!(session.versionUpdateType != null && session.versionUpdateType.equals("L3"))){
					content.insertVersion();
				}
			}else{
				throw new Exception("not_locked_content");
			}

			return content;

		}catch(Exception e){
			throw e;
		}
	}

	/**
	 * Returns true when the CHECK_LOCK request answers the string TRUE for this content and user.
	 * In that case it has already written an ERROR reply with not_locked_content and the content
	 * name.
	 */
	public boolean checkLock(Session session, Content content) throws Exception {
		Hashtable data = new Hashtable();
		data.clear();
		data.put("DATA_ID"  , content.getID());
		data.put("USER_ID", session.getUserID());
		data.put("TARGET", "LOCK");
		data.put("DATA_TYPE", "CONTENT");
		String lock = (String)Request.request(Request.SYSTEM, "CHECK_LOCK", data);
		if("TRUE".equals(lock)){
			// plug-in message
			data.clear();
			data.put("NAME", content.getName());
			data.put("COMMAND", "ERROR");
			data.put("MESSAGE", "not_locked_content");
			String str = ph.getMessage(data);   		
			ByteBuffer buf = msg.messageToBuffer(Message.ECLIPSE_CHECK_IN, str.getBytes());
			ph.getChannel().write(buf);
			return true;
		}
		return false;
	}


	@Override
	public void action(Session session, Content content, Hashtable arguments)throws Exception{
		Hashtable data = new Hashtable();		

		// Tells the plug-in to start sending the file; receiveFile below then reads it from the
		// same channel.
		data.put("COMMAND"			, "SEND_FILE");
		String str = ph.getMessage(data);				
		ByteBuffer buf = msg.messageToBuffer(Message.ECLIPSE_CHECK_IN, str.getBytes());
		ph.getChannel().write(buf);		

		content.getCategoryID();
		String contentVersion = content.getVersion();
		String contentState = content.getContentState();
		// The new version is set on content before receiveFile, so the VERSION that receiveFile
		// passes to the handler is the new one.
		String newContentVersion = contentController.getNewContentVersion(content.getID(), contentVersion, contentState, session.versionUpdateType);	        

		content.setVersion(newContentVersion);

		// data is reused: it is cleared and then given an OPTION table holding the old and new
		// versions for the file check and receive.
		data.clear();
		Hashtable option = new Hashtable();
		option.put("VERSION",contentVersion);
		option.put("NEW_VERSION",newContentVersion);				
		data.put("OPTION", option);		

		receiveFile(session, data, content);

		// The editor file table is added to data only when it is non-empty, but updateXMLFile gets
		// the old version and this table either way.
		Hashtable htmlEditorFileTable = (Hashtable)content.updateBP(newContentVersion, session.versionUpdateType, content.getAttachFileList());
		if (htmlEditorFileTable.size() != 0) {
			data.put("HTML_EDITOR", htmlEditorFileTable);
		}
		content.updateXMLFile(contentVersion, htmlEditorFileTable);  	
		content.setVersion(newContentVersion);
	}

	/**
	 * Adds the content ID, version, category and file name to data and lets the handler read the
	 * file using the stored session and message. It then renames the stored file from its real
	 * name to its alias and adds the file size and a count of one to the category totals.
	 */
	public void receiveFile(Session session, Hashtable data, Content content) throws Exception{

		session.checkExistFiles(data, content);

		data.put("CONTENT_ID", content.getID());
		data.put("VERSION", content.getVersion());
		data.put("CATEGORY_ID", content.getCategoryID());
		data.put("FILE_NAME", content.getFileName());

		File file = ph.receiveFiles(this.s, this.msg, data);

		String name = file.getName();    		
		long fileSize = file.length();

		/*
		// file alias <-> file real name 處理
		 */
		String fileName = Util.getFileName(content.getAttachFile(name).getFile().getName());
		String fileAlias = content.getAttachFile(name).getAlias();
		// Example: real name a.txt with alias b.txt renames a.txt to b.txt in the content path;
		// equal names leave the file in place.
		if (!fileName.equals(fileAlias)) {
			File oldFile = new File(content.getPath(), fileName);				
			oldFile.renameTo(new File(content.getPath(), fileAlias));
		}

		content.getCategoryObj().addTotalSize(fileSize);
		content.getCategoryObj().addFileCount(1);

		log.log(this.command, "Session.receiveFile"+name, Log.HIGH_LEVEL);

	}    	
	
	/**
	 * On success it refreshes the lock and replies CHECK_IN_RESULT TRUE with the final version; on
	 * failure it replies ERROR with not_exist_content. Exceptions are only printed, so this method
	 * never throws.
	 */
	@Override
	public void actionFinished(Session session, Content content, boolean result){
		try{            

			Hashtable data = new Hashtable();
			if(result){
				updateLock(session, content);
				data.put("CHECK_IN_RESULT", "TRUE");
				data.put("VERSION", content.getVersion());
				String str = ph.getMessage(data);	        
				ByteBuffer buf = msg.messageToBuffer(Message.ECLIPSE_CHECK_IN, str.getBytes());	        
				ph.getChannel().write(buf);
			}else{
				data.put("COMMAND", "ERROR");
				data.put("MESSAGE", "not_exist_content");	        
				String str = ph.getMessage(data);				
				ByteBuffer buf = msg.messageToBuffer(Message.ECLIPSE_CHECK_IN, str.getBytes());
				ph.getChannel().write(buf);
			}

		}catch (Exception e){
			e.printStackTrace();
		}    
	}
	
	public void updateLock(Session session, Content content) {
		this.contentController.updateLock(session.getUserID(), content.getID(), this.userPlugInIP, this.userPlugInPort);
	}


}
