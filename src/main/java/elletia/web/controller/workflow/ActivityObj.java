/*
 * Holds an activity id with its users, keeping user ids in insertion order in a list and each name
 * in a table keyed by user id.
 */
package elletia.web.controller.workflow;

import java.util.ArrayList;
import java.util.Hashtable;

public class ActivityObj {

	public String m_id = null;
	public ArrayList m_userIDList = null;
	public Hashtable m_userNameList = null;
	
	public ActivityObj(String id) {
		this.m_id = id;
		this.m_userIDList = new ArrayList();
		this.m_userNameList = new Hashtable();
	}
	
	public void addUser(String userID, String userName) {
		m_userIDList.add(userID);
		// A repeated id is listed twice but keeps only its latest name.
		m_userNameList.put(userID, userName);
	}
	
	public String getUserName(String userID) {
		return (String)m_userNameList.get(userID);
	}
	
}
