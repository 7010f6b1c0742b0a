/*
 * Builds one popup's model from its query result and turns it into the JSP URLs that show it: one
 * URL per member when merging is off, one combined URL otherwise.
 */
package com.alvirio.elletia.popup;

import java.sql.ResultSet;
import java.util.ArrayList;

public class PopupObject{
	ArrayList memberList = null;
	String m_isMerge = "";
	String m_isTodayCheck = "";
	String m_Name= "";
	String m_popupID =null;

	PopupObject(ResultSet rs) throws Exception{
		memberList = new ArrayList();

		while(rs.next()){
			// Popup-level columns repeat on every row, so they are taken from the first row only;
			// each row adds one member in query order.
			if(m_popupID == null){
				m_popupID = rs.getString("POPUP_ID");
				m_isMerge = rs.getString("IS_MERGE");
				m_isTodayCheck = rs.getString("IS_TODAY_CHECK");
				m_Name = rs.getString("NAME");
			}
			
			String memberID = rs.getString("POPUP_MEMBER_ID");
			String contentID = rs.getString("CONTENT_ID");
			String sequence = rs.getString("SEQUENCE");
			String posLeft= rs.getString("POSITION_LEFT");
			String posTop= rs.getString("POSITION_TOP");			
			
			memberList.add(new PopupMemberObject(memberID,contentID,sequence,posLeft,posTop));
		}
		
	}
	
	public ArrayList getViewPages(){
		ArrayList<String> urlList = new ArrayList();
		if(memberList != null && memberList.size() >0){
			PopupMemberObject obj=null;
			
			String paramString = "?is_merge="+m_isMerge+"&is_today_check="+m_isTodayCheck+"&popup_id="+m_popupID;
			// Only the exact value N gives separate PopupTypeA.jsp pages; null or any other value
			// falls through to the single PopupTypeB.jsp URL.
			if(m_isMerge != null && m_isMerge.equals("N")){
				for(int i = 0; i < memberList.size();i++){
					obj = (PopupMemberObject)memberList.get(i);
					String parameter = paramString + obj.paramSring(m_isMerge);
					urlList.add("PopupTypeA.jsp"+parameter);
				}
			}else{
				// Member fragments are appended directly, so with IS_MERGE Y two members give
				// ...&popup_member_id=pop_mamber_id=...|sequence=1|pop_mamber_id=...| in one URL.
				paramString +="&popup_member_id=";
				for(int i = 0; i < memberList.size(); i++){
					obj = (PopupMemberObject)memberList.get(i);
					paramString += obj.paramSring(m_isMerge);
				}
				urlList.add("PopupTypeB.jsp"+paramString);
			}
		}
		
		return urlList;
	}
	
	
}
