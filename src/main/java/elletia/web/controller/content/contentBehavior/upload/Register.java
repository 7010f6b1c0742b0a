/*
 * Registers new content. checkArgument fills defaults into the MP_INFO table. convertArgument
 * parses the content data and moves workflow users, servers, presentations and comments onto the
 * session. createContentInstance builds the content object, and action inserts it and receives its
 * files. The file-name rule policy is initialised in convertArgument and in action is given the
 * entry template IDs that createContentInstance collects in session.entryList.
 */
package elletia.web.controller.content.contentBehavior.upload;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import elletia.beans.repository.Request;
import elletia.web.controller.content.contentBehavior.Log;
import elletia.web.controller.content.contentBehavior.Session;
import elletia.web.controller.content.policy.PolicyConstant;
import elletia.web.controller.content.resource.Content;
import elletia.web.controller.content.resource.ElletiaContentImpl;

public class Register extends UploadBehavior {

	public Register() {
		super();
		command = "INSERT_CONTENT";
	}

	public Content createContentInstance(Session session, String id, Hashtable arguments) throws Exception {
		Content content = new Content(new ElletiaContentImpl(session.getUserID(), arguments, session.categoryMap, log),
				policy);
		// Keyed by entry template ID, so contents sharing a template leave one entry; action hands
		// this table to the file-name rule policy.
		session.entryList.put(content.getEntryTemplateID(), "dummy");
		log.log(command, (new StringBuilder()).append("Register.createContentInstance").append(id).toString(), Log.MIDDLE_LEVEL);
		return content;
	}

	public Hashtable convertArgument(Session session, Hashtable arguments) throws Exception {
		parseContentData(arguments);
		// MP_INFO must be present; without it these lookups throw.
		session.processID = (String) ((Hashtable) arguments.get("MP_INFO")).get("WORKFLOW");
		session.comments = (String) arguments.get("COMMENTS");
		// Workflow users and servers are read only when WORKFLOW is set and not "0".
		if (session.processID != null && !session.processID.equals("0")) {
			Enumeration paramName = ((Hashtable) arguments.get("MP_INFO")).keys();
			if (paramName != null) {
				while (paramName.hasMoreElements()) {
					String name = (String) paramName.nextElement();
					if (name.startsWith("process_user_")) {
						// Drops the 13-character "process_user_" prefix: process_user_approve with
						// "u1-u2" appends u1 and u2 to activity approve's list, after any users
						// already there.
						String activity = name.substring(13);
						String userList = (String) ((Hashtable) arguments.get("MP_INFO")).get(name);
						if (userList != null && !userList.equals("")) {
							ArrayList list = null;
							if (session.processUser.get(activity) != null)
								list = (ArrayList) session.processUser.get(activity);
							else
								list = new ArrayList();
							for (StringTokenizer st = new StringTokenizer(userList, "-"); st.hasMoreElements(); list
									.add(st.nextElement()))
								;
							if (list != null)
								session.processUser.put(activity, list);
						}
					}
				}
			}
			// SERVER_LIST is split on "-" and appended to the session's server list.
			String serverList = (String) ((Hashtable) arguments.get("MP_INFO")).get("SERVER_LIST");
			if (serverList != null && !serverList.equals("")) {
				StringTokenizer st;
				for (st = new StringTokenizer(serverList, "-"); st.hasMoreElements(); session.processServerList
						.add((String) st.nextElement()))
					;
			}
		}
		// Presentations are read whether or not a workflow is set, split on "-" the same way.
		String presentationList = (String) ((Hashtable) arguments.get("MP_INFO")).get("PRESENTATION_LIST");
		if (presentationList != null && !presentationList.equals("")) {
			StringTokenizer st = new StringTokenizer(presentationList, "-");
			while (st.hasMoreElements())
				session.presenationList.add((String) st.nextElement());
		}
		policy.init(PolicyConstant.FILE_NAME_RULE_POLICY, true);
		log.log(command, (new StringBuilder()).append("Register.convertArgument").append(arguments).toString(), Log.MIDDLE_LEVEL);
		return null;
	}

	/**
	 * Comments are set as received, without the URL decoding Checkin applies; the content is
	 * inserted before its files are received.
	 */
	public void action(Session session, Content content, Hashtable data) throws Exception {
		policy.fileNameRulePolicy.init(true, session.entryList);
		if (session.comments != null) {
			content.setComments(session.comments);
		}
		content.insert();
		session.receiveFiles(data, content);
		log.log(command, (new StringBuilder()).append("Register.action").append(content.getID()).toString(), Log.MIDDLE_LEVEL);
	}

	public void checkArgument(Session session, Hashtable arguments) throws Exception {
		Hashtable dataMP = (Hashtable) arguments.get("MP_INFO");
		// Defaults fill only missing keys, except CONTENT_STATE, always WIP, and the user IDs,
		// always the session user.
		if (dataMP.get("VERSION") == null)
			dataMP.put("VERSION", "1.0");
		dataMP.put("CONTENT_STATE", "WIP");
		if (dataMP.get("CONTENT_TYPE") == null || dataMP.get("CONTENT_TYPE").equals(""))
			dataMP.put("CONTENT_TYPE", "XML");
		// A missing DEPLOY_TYPE counts as IMMEDIATE; an immediate deploy drops any DEPLOY_DATE and
		// zeroes the deploy hour and minutes.
		String deployType = dataMP.get("DEPLOY_TYPE") != null ? (String) dataMP.get("DEPLOY_TYPE") : "IMMEDIATE";
		if (dataMP.get("EXPIRE_DATE_HOUR") == null)
			dataMP.put("EXPIRE_DATE_HOUR", "00");
		if (dataMP.get("EXPIRE_DATE_MINUTES") == null)
			dataMP.put("EXPIRE_DATE_MINUTES", "00");
		if (deployType.equals("IMMEDIATE")) {
			dataMP.remove("DEPLOY_DATE");
			dataMP.put("DEPLOY_TYPE", deployType);
			dataMP.put("DEPLOY_DATE_HOUR", "00");
			dataMP.put("DEPLOY_DATE_MINUTES", "00");
		}
		dataMP.put("CREATE_USER_ID", session.getUserID());
		dataMP.put("UPDATE_USER_ID", session.getUserID());
		// One system date fills both CREATE_DATE and UPDATE_DATE when either is missing.
		String sysdate = (String) Request.request(Request.SYSTEM, "DATE", null);
		if (dataMP.get("CREATE_DATE") == null)
			dataMP.put("CREATE_DATE", sysdate);
		if (dataMP.get("UPDATE_DATE") == null)
			dataMP.put("UPDATE_DATE", sysdate);
		if (dataMP.get("STATUS") == null)
			dataMP.put("STATUS", "D");
		log.log(command, "Register.checkArgument", Log.MIDDLE_LEVEL);
	}

}
