/*
 * Updates and reads membership rows of content sets through named QUERY requests that take
 * positional values under PARAM.
 */
package elletia.web.controller.content;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;

public class ContentSetMemberController extends ElletiaController {
	public ContentSetMemberController() {
		tableName = "CONTENT_SET_MEMBER";
	}
	/**
	 * The value order is doOpen then set ID, so the named query must take them in that order.
	 */
	public void updateDoOpen(String contentSetID, String doOpen) {
		ArrayList list = new ArrayList();
		list.add(doOpen);
		list.add(contentSetID);
		Hashtable param = new Hashtable();
		param.put("PARAM", list);
		
		Request.request(Request.QUERY, "UPDATE_CONTENT_SET_MEMBER_DO_OPEN", param);
	}
	/**
	 * Returns null, not an empty array, when the query gives no rows; otherwise one string per
	 * member holding content ID, name and member version in that order.
	 */
	public String[] getMemberList(String contentSetID) {
		ArrayList list = new ArrayList();
		list.add(contentSetID);
		Hashtable data = new Hashtable();
		data.put("PARAM", list);
		RowSet rowSet = (RowSet) Request.request(Request.QUERY, "SELECT_CONTENT_SET_MEMBER_INFO", data);
						
		String[] memberList = null;				
		if(rowSet != null && rowSet.size() > 0) {
			 memberList = new String[rowSet.size()];
			for(int i = 0; i < rowSet.size(); i++) {
				String id = rowSet.getRow(i).getString("CONTENT_ID");
				String name = rowSet.getRow(i).getString("NAME");
				String contentMemberVersion = rowSet.getRow(i).getString("CM_VERSION");
				// Fields are joined with the ESC (0x1B) column separator
				memberList[i] = id + new String(new byte[] {27}) + name + new String(new byte[] {27}) + contentMemberVersion;
			}
		}
		
		return memberList;
	}
}
