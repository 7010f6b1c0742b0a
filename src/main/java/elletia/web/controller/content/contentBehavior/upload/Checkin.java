/*
 * Checks a locked content item back in. convertArgument turns the client's arguments into session
 * state: user ID, version update type, comments and content-set ID. doExecute, action and both
 * actionFinished methods then read that state. action streams the files back under a newly
 * computed version, and doExecute stamps the content row as WIP with it. For a content-set member,
 * the set's members are announced first; afterwards the member's version is recorded and the set
 * is unlocked and marked WIP.
 */
package elletia.web.controller.content.contentBehavior.upload;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import elletia.beans.repository.Request;
import elletia.beans.util.URLDecoder;
import elletia.fw.sql.RowSet;
import elletia.web.controller.access.AccessController;
import elletia.web.controller.content.ContentController;
import elletia.web.controller.content.ContentSetController;
import elletia.web.controller.content.contentBehavior.Session;
import elletia.web.controller.content.resource.AttachFile;
import elletia.web.controller.content.resource.Content;

public class Checkin extends UploadBehavior {
	ContentSetController contentSetController = new ContentSetController();

	public Checkin() {
		super();
		command = "CHECK_IN";
	}

	/**
	 * action runs first and sets the new version on the content, so the VERSION written below is
	 * the new version, not the one the client checked out.
	 */
	protected Content doExecute(Session session, Content content, Hashtable argument) throws Exception {
		try {
			action(session, content, argument);
			// Comments arrive URL-encoded; they are decoded as EUC-KR unless the SERVER_CHARSET
			// property is exactly "UTF-8".
			String encoding = "EUC-KR";
			if ("UTF-8".equals(Request.getProperty("SERVER_CHARSET")))
				encoding = "UTF-8";
			if (session.comments != null) {
				content.setComments(URLDecoder.decode(session.comments, encoding));
			}
			String sysdate = (String) Request.request(Request.SYSTEM, "DATE", null);
			Hashtable data = new Hashtable();
			data.put("CONTENT_ID", content.getID());
			data.put("VERSION", content.getVersion());
			data.put("CONTENT_STATE", "WIP");
			data.put("UPDATE_DATE", sysdate);
			data.put("UPDATE_USER_ID", session.getUserID());
			content.update(data);
			// A null update type or "L3" leaves the version history untouched; any other value
			// adds a version entry through insertVersion.
			if (session.versionUpdateType != null && !session.versionUpdateType.equals("L3")) {
				System.out.println(new StringBuilder().append(">>>>>>>>>>>>>> CHECKIN VERSION UPDATE<<<<<<<<<<<<<<").append(session.versionUpdateType).toString());
				content.insertVersion();
			}
			if (insertSearchData) {
				insertSearchData(session, content);
			}
			return content;
		} catch (Exception e) {
			throw e;
		}
	}

	public void checkArgument(Session session, Hashtable arguments) throws Exception {}

	/**
	 * Always returns null; its work is the session fields it fills and, for a content set, the
	 * DATA entries it adds to the caller's argument table.
	 */
	public Hashtable convertArgument(Session session, Hashtable argument) throws Exception {
		session.versionUpdateType = (String) argument.get("ME_VERSION_UPDATE_TYPE");
		session.comments = (String) argument.get("COMMENTS");
		String userID = (String) argument.get("USER_ID");
		String loginID = (String) argument.get("LOGIN_ID");
		// Without USER_ID the user is looked up by LOGIN_ID and the first row's USER_ID is taken.
		// If no row matches, the session user ID becomes null; LOGIN_ID itself must be present,
		// since Hashtable stores no null value.
		if (userID == null) {
			Hashtable data = new Hashtable();
			data.put("LOGIN_ID", loginID);
			RowSet user = (RowSet) Request.request(Request.SELECT, "USER", data);
			if (user != null && user.size() > 0) {
				userID = user.getRow(0).getString("USER_ID");
			}
		}
		session.setUserID(userID);
		String isAlreadySet = (String) argument.get("IS_ALREADY_SET");
		String isContentSet = null;
		// Any value other than null or "N" is the set ID itself; three members then become
		// DATA_COUNT "3" and DATA0 to DATA2.
		if (isAlreadySet != null && !isAlreadySet.equals("N")) {
			isContentSet = "Y";
			session.contentSetID = isAlreadySet;
			contentSetController = new ContentSetController();
			ArrayList memberList = contentSetController.getMemberContentList(session.contentSetID);
			argument.put("DATA_COUNT", (new StringBuilder()).append(memberList.size()).toString());
			for (int k = 0; k < memberList.size(); k++) {
				argument.put((new StringBuilder()).append("DATA").append(k).toString(), memberList.get(k));
			}

			Hashtable data = new Hashtable();
			data.put("DATA_COUNT", (new StringBuilder()).append(memberList.size()).toString());
			session.sendData(data);
			return null;
		} else {
			isContentSet = "N";
			session.contentSetID = null;
			return null;
		}
	}

	/**
	 * Messages go out in a fixed order: checkout path, one FILE_NAME per attached file, an "!END!"
	 * marker, then the file transfer.
	 */
	public void action(Session session, Content content, Hashtable arguments) throws Exception {
		String checkoutPath = contentController.selectDataPath(session.getUserID(), content.getID(), "CONTENT");
		if (checkoutPath == null) {
			checkoutPath = "";
		}
		Hashtable data = new Hashtable();
		data.put("CHECKOUT_PATH", checkoutPath);
		session.sendData(data);
		ArrayList checkInFileList = content.getAttachFileList();
		for (int j = 0; j < checkInFileList.size(); j++) {
			AttachFile attachFile = (AttachFile) checkInFileList.get(j);
			data.clear();
			data.put("FILE_NAME", attachFile.getAlias());
			session.sendData(data);
		}

		// The table is reused, so FILE_NAME "!END!" is still in it when OPTION and
		// VERSION_UPDATE_TYPE are added and it is handed to receiveFiles.
		data.clear();
		data.put("FILE_NAME", "!END!");
		session.sendData(data);
		content.getCategoryID();
		String contentVersion = content.getVersion();
		String contentState = content.getContentState();
		// The new version is set before the files are received, so receiveFiles and updateBP work
		// against it while OPTION still carries the old one as VERSION.
		String newContentVersion = contentController.getNewContentVersion(content.getID(), contentVersion, contentState,
				session.versionUpdateType);
		content.setVersion(newContentVersion);
		Hashtable tmp = new Hashtable();
		tmp.put("VERSION", contentVersion);
		tmp.put("NEW_VERSION", newContentVersion);
		data.put("OPTION", tmp);
		data.put("VERSION_UPDATE_TYPE", session.versionUpdateType);
		session.receiveFiles(data, checkInFileList, content);
		Hashtable htmlEditorFileTable = (Hashtable) content.updateBP(newContentVersion, session.versionUpdateType,
				checkInFileList);
		content.updateXMLFile(contentVersion, htmlEditorFileTable);
	}

	public void actionFinished(Session session, List list) throws Exception {
		if (session.contentSetID != null) {
			String setList[] = new String[1];
			setList[0] = session.contentSetID;
			AccessController controller = new AccessController();
			Hashtable data = new Hashtable();
			data.put("USER_ID", session.getUserID());
			data.put("DATA_TYPE", "CONTENT_SET");
			data.put("DATA_LIST", setList);
			controller.releaseLock(data);
			String sysdate = (String) Request.request(Request.SYSTEM, "DATE", null);
			data.clear();
			data.put("CONTENT_SET_ID", session.contentSetID);
			data.put("UPDATE_DATE", sysdate);
			data.put("CONTENT_SET_STATE", "WIP");
			Request.request(Request.UPDATE, "CONTENT_SET", data);
		}
		ContentController contentCtrl = new ContentController();
		contentCtrl.deployListPage(session.getUserID(), (ArrayList) list);
	}

	/**
	 * On success the content lock is released, TRUE is sent and a set member's row gets the new
	 * version. On failure nothing is sent; only the set lock is released. Exceptions are printed,
	 * not thrown.
	 */
	public void actionFinished(Session session, Content content, boolean result) {
		try {
			if (result) {
				releaseLock(session, content);
				Hashtable data = new Hashtable();
				data.put("CHECK_IN_RESULT", "TRUE");
				session.sendData(data);
				if (session.contentSetID != null) {
					data.clear();
					data.put("CONTENT_SET_ID", session.contentSetID);
					data.put("MEMBER_CONTENT_ID", content.getID());
					data.put("MEMBER_CONTENT_VERSION", content.getVersion());
					Request.request(Request.UPDATE, "CONTENT_SET_MEMBER", data);
				}
			} else if (session.contentSetID != null) {
				ArrayList tmpSetIDList = new ArrayList();
				tmpSetIDList.add(session.contentSetID);
				contentSetController.releaseLock(tmpSetIDList, session.getUserID());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
