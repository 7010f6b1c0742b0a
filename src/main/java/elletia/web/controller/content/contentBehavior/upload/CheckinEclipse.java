/*
 * Check-in variant in which the client sends one file after a SEND_FILE prompt, instead of
 * Checkin's file-list exchange. doExecute first asks the repository's CHECK_LOCK. When it answers
 * "TRUE", a not_locked_content error is sent, ERROR_SENT is flagged in the session properties and
 * an exception is thrown. actionFinished reads and clears that flag, so the client gets one error.
 * The session gets only version update type and comments: no user lookup, no content-set handling.
 */
package elletia.web.controller.content.contentBehavior.upload;

import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.web.controller.content.contentBehavior.Session;
import elletia.web.controller.content.resource.Content;

public class CheckinEclipse extends Checkin {
	
	String userPlugInIP;
	String userPlugInPort;
	String commandClassifier;
	
	public CheckinEclipse() {
		userPlugInIP = null;
		userPlugInPort = null;
		commandClassifier = null;
		command = "CHECK_IN_ECLIPSE";
	}

	/**
	 * Reads VERSION_UPDATE_TYPE, not Checkin's ME_VERSION_UPDATE_TYPE; CLASSIFIER decides in
	 * actionFinished whether the lock is kept or released.
	 */
	public Hashtable convertArgument(Session session, Hashtable argument)
			throws Exception {
		session.versionUpdateType = (String) argument.get("VERSION_UPDATE_TYPE");
		session.comments = (String) argument.get("COMMENTS");
		commandClassifier = (String)argument.get("CLASSIFIER");
		return null;
	}

	@Override
	protected Content doExecute(Session session, Content content,
			Hashtable argument) throws Exception {
		try {
			// checkLock either throws or returns false, so action and the row update run whenever
			// it returns.
			if (!checkLock(session, content)) {
				action(session, content, argument);
				String sysdate = (String) Request.request(
						Request.SYSTEM, "DATE", null);
				Hashtable data = new Hashtable();
				data.put("CONTENT_ID", content.getID());
				data.put("VERSION", content.getVersion());
				data.put("CONTENT_STATE", "WIP");
				data.put("UPDATE_DATE", sysdate);
				data.put("UPDATE_USER_ID", session.getUserID());
				content.update(data);
				if (session.versionUpdateType != null && !session.versionUpdateType.equals("L3")) {
                	System.out.println(new StringBuilder().append(">>>>>>>>>>>>>> CHECKIN VERSION UPDATE<<<<<<<<<<<<<<").append(session.versionUpdateType).toString());
                	content.insertVersion();
                }
			}
			return content;
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * The answer is compared to "TRUE" exactly; any other answer, including null, lets the
	 * check-in go on.
	 */
	public boolean checkLock(Session session, Content content)
			throws Exception {
		Hashtable data = new Hashtable();
		data.clear();
		data.put("DATA_ID", content.getID());
		data.put("USER_ID", session.getUserID());
		data.put("TARGET", "LOCK");
		data.put("DATA_TYPE", "CONTENT");
		String lock = (String) Request.request(
				Request.SYSTEM, "CHECK_LOCK", data);
		if ("TRUE".equals(lock)) {
			data.clear();
			data.put("NAME", content.getName());
			data.put("COMMAND", "ERROR");
			data.put("MESSAGE", "not_locked_content");
			session.sendInfo(data);
			// Records that the client already has the error, so actionFinished does not send a
			// second one.
			session.properties.put("ERROR_SENT", "not_locked_content");
			throw new Exception("not_locked_content");
		}
		return false;
	}

	/**
	 * No checkout path or file-name list here: the client is prompted with SEND_FILE and one file
	 * is taken through receiveFile, with old and new version carried in OPTION.
	 */
	public void action(Session session, Content content, Hashtable arguments)
			throws Exception {

		Hashtable data = new Hashtable();
		data.put("COMMAND", "SEND_FILE");
		session.sendInfo(data);

		content.getCategoryID();
		String contentVersion = content.getVersion();
		String contentState = content.getContentState();
		
		String newContentVersion = contentController.getNewContentVersion(
				content.getID(), contentVersion, contentState,
				session.versionUpdateType);
		content.setVersion(newContentVersion);
		data.clear();
		Hashtable tmp = new Hashtable();
		tmp.put("VERSION", contentVersion);
		tmp.put("NEW_VERSION", newContentVersion);
		data.put("OPTION", tmp);

		session.receiveFile(data, content);
				
		Hashtable htmlEditorFileTable = (Hashtable) content.updateBP(newContentVersion, session.versionUpdateType, content.getAttachFileList());
		if (htmlEditorFileTable.size() != 0) {
			data.put("HTML_EDITOR", htmlEditorFileTable);
		}
		content.updateXMLFile(contentVersion, htmlEditorFileTable);
		content.setVersion(newContentVersion);
	}

	public void actionFinished(Session session, Content content, boolean result) {
		try {
			Hashtable data = new Hashtable();
			if (result) {
				// "CONTENT_UPDATE" keeps the content locked via updateLock; any other classifier
				// releases it. A missing CLASSIFIER makes equals throw, the catch prints it, and
				// no result is sent.
				if(commandClassifier.equals("CONTENT_UPDATE")){
					updateLock(session, content);					
				}else{
					releaseLock(session, content);
				}
				data.put("CHECK_IN_RESULT", "TRUE");
				// The client receives the new version along with the success flag.
				data.put("VERSION", content.getVersion());
				session.sendInfo(data);
			} else if (session.properties.remove("ERROR_SENT") == null) {
				// (a lock error was already sent by checkLock)
				data.put("COMMAND", "ERROR");
				data.put("MESSAGE", "not_exist_content");
				session.sendInfo(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateLock(Session session, Content content) {
		contentController.updateLock(session.getUserID(), content.getID(),
				userPlugInIP, userPlugInPort);
	}
}
