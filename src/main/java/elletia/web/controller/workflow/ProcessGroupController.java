/*
 * Saves process groups in PROCESS_GROUP and their members in PROCESS_GROUP_MEMBER, one member row
 * per process ID in the colon-separated PROCESS_LIST.
 */
package elletia.web.controller.workflow;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import elletia.beans.repository.Request;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;

public class ProcessGroupController extends ElletiaController {


	public ProcessGroupController() {
		tableName = "PROCESS_GROUP";
	}
	
	@Override
	public String insert(Hashtable params) {
		
		// Removed before super.insert so it is not written as a group column; PROCESS_LIST must be
		// present, since a null string makes StringTokenizer throw NullPointerException.
		String processList = (String)params.remove("PROCESS_LIST");
		String id = super.insert(params);
		
		// The caller's map is cleared and reused, so each member row carries only the new group ID
		// and one process ID.
		params.clear();
		params.put("PROCESS_GROUP_ID", id);
		StringTokenizer st = new StringTokenizer(processList,":");
		while(st.hasMoreElements()) {
			String pid = (String)st.nextElement();
			params.put("PROCESS_ID",pid);
			Request.request(Request.INSERT,"PROCESS_GROUP_MEMBER", params);
		}
		return id;
	}
	
	@Override
	public void update(Hashtable params) {
		
		String processList = (String)params.remove("PROCESS_LIST");
		String id = (String)params.get("PROCESS_GROUP_ID");
		super.update(params);
		
		
		params.clear();
		params.put("PROCESS_GROUP_ID", id);		
		// All current members are deleted before the list is reinserted, so an update replaces the
		// membership.
		Request.request(Request.DELETE,"PROCESS_GROUP_MEMBER", params);
		StringTokenizer st = new StringTokenizer(processList,":");
		
		while(st.hasMoreElements()) {
			String pid = (String)st.nextElement();
			params.put("PROCESS_ID",pid);
			Request.request(Request.INSERT,"PROCESS_GROUP_MEMBER", params);
		}
	}

	public RowSet selectMember(String groupID) {
		ArrayList list = new ArrayList();
		list.add(groupID);
		Hashtable params = new Hashtable();
		params.put("PARAM",list);
		// The group ID is passed as the only positional parameter of the named query.
		return (RowSet)Request.request(Request.QUERY,"SELECT_{PROCESS_GROUP_MEMBER,PROCESS}_LIST", params);
	}
}
