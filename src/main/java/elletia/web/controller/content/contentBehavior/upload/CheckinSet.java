/*
 * Check-in of content belonging to a content set, with the set ID kept in an instance field as
 * well as the session. convertArgument fills that field. Both actionFinished methods use it to
 * record each member's new version, unlock the set and mark it WIP. A failed member check-in
 * releases the set lock instead.
 */
package elletia.web.controller.content.contentBehavior.upload;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import elletia.beans.repository.Request;
import elletia.web.controller.access.AccessController;
import elletia.web.controller.content.ContentSetController;
import elletia.web.controller.content.contentBehavior.Session;
import elletia.web.controller.content.resource.Content;

public class CheckinSet extends Checkin {
	/**
	 * Stays null unless IS_ALREADY_SET carries a set ID; both actionFinished methods use it either
	 * way.
	 */
	String contentSetID;

	public CheckinSet() {
		contentSetID = null;
		command = "CHECK_IN_SET";
	}

	ContentSetController contentSetController = new ContentSetController();

	/**
	 * Overrides Checkin's list handling without calling it, so the list page is not redeployed;
	 * the set lock is released and the set marked WIP even without a set ID.
	 */
	public void actionFinished(Session session, List list) throws Exception {
		String setList[] = new String[1];
		setList[0] = contentSetID;
		AccessController controller = new AccessController();
		Hashtable data = new Hashtable();
		data.put("USER_ID", session.getUserID());
		data.put("DATA_TYPE", "CONTENT_SET");
		data.put("DATA_LIST", setList);
		controller.releaseLock(data);
		String sysdate = (String) Request.request(Request.SYSTEM, "DATE", null);
		data.clear();
		data.put("CONTENT_SET_ID", contentSetID);
		data.put("UPDATE_DATE", sysdate);
		data.put("CONTENT_SET_STATE", "WIP");
		Request.request(Request.UPDATE, "CONTENT_SET", data);
	}

	/**
	 * After the base class fills the session, the same IS_ALREADY_SET rule fills this instance's
	 * field. Unlike Checkin, the possibly extended argument table is returned rather than null.
	 */
	public Hashtable convertArgument(Session session, Hashtable arguments) throws Exception {
		super.convertArgument(session, arguments);
		String isAlreadySet = (String) arguments.get("IS_ALREADY_SET");
		String isContentSet = null;
		if (isAlreadySet != null && !isAlreadySet.equals("N")) {
			isContentSet = "Y";
			contentSetID = isAlreadySet;
			contentSetController = new ContentSetController();
			ArrayList memberList = contentSetController.getMemberContentList(contentSetID);
			arguments.put("DATA_COUNT", (new StringBuilder()).append(memberList.size()).toString());
			for (int k = 0; k < memberList.size(); k++) {
				arguments.put((new StringBuilder()).append("DATA").append(k).toString(), memberList.get(k));
			}

			Hashtable data = new Hashtable();
			data.put("DATA_COUNT", (new StringBuilder()).append(memberList.size()).toString());
			session.sendData(data);
			return arguments;
		} else {
			isContentSet = "N";
			return arguments;
		}
	}

	public void actionFinished(Session session, Content content, boolean result) {
		try {
			if (result) {
				// Checkin's handling releases the content lock and sends TRUE before the member
				// row is updated with this instance's set ID.
				super.actionFinished(session, content, result);
				Hashtable data = new Hashtable();
				data.put("CONTENT_SET_ID", contentSetID);
				data.put("MEMBER_CONTENT_ID", content.getID());
				data.put("MEMBER_CONTENT_VERSION", content.getVersion());
				Request.request(Request.UPDATE, "CONTENT_SET_MEMBER", data);
			} else {
				// A failed member check-in gives back the set lock so the set does not stay locked
				// to this user.
				ArrayList tmpSetIDList = new ArrayList();
				tmpSetIDList.add(contentSetID);
				contentSetController.releaseLock(tmpSetIDList, session.getUserID());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
