/*
 * Models one popup and its members from query rows and builds the URLs of the pages that show it.
 * The popup's id, merge flag, today-check flag and name come from the first row. Every row, the
 * first included, adds one PopupMemberObject in row order. getViewPages then picks the page type
 * from the merge flag.
 */
package elletia.web.controller.popup;

import java.util.ArrayList;

import elletia.fw.sql.RowSet;

/**
 *
 * <p> 제품명 	: 팝업 관리</p>
 * <p> 내용 		: POPUP관련 처리를 한다</p>
 *
 */
public class PopupObject
{		
	String m_isMerge = "";
	String m_isTodayCheck = "";
	String m_Name = "";
	String m_popupID = null;
	ArrayList memberList = new ArrayList();
	
	PopupObject(RowSet rs) throws Exception
	{
		if(rs != null && rs.size() > 0)
		{
			for(int i = 0; i < rs.size(); i++)
			{
				// A null m_popupID marks that the popup-level fields have not yet been taken.
				if(m_popupID == null)
				{
					m_popupID = rs.getRow(i).getString("POPUP_ID");					
					m_isMerge = rs.getRow(i).getString("IS_MERGE");
					m_isTodayCheck = rs.getRow(i).getString("IS_TODAY_CHECK");
					m_Name  = rs.getRow(i).getString("NAME");
				}
				
				String memberID = rs.getRow(i).getString("POPUP_MEMBER_ID");
				String contentID = rs.getRow(i).getString("CONTENT_ID");
				String sequence = rs.getRow(i).getString("SEQUENCE");
				String posLeft = rs.getRow(i).getString("POSITION_LEFT");
				String posTop = rs.getRow(i).getString("POSITION_TOP");
				
				memberList.add(new PopupMemberObject(memberID,contentID,sequence,posLeft,posTop));						
			}
		}		
	}
	
	public ArrayList getViewPages()
	{
		ArrayList urlList = new ArrayList();
		// No rows means no members and an empty URL list.
		if(memberList != null && memberList.size() > 0)
		{
			String paramString = "?is_merge="+m_isMerge+"&is_today_check="+m_isTodayCheck+"&popup_id="+m_popupID;
			// With flag N each member gets its own URL, e.g.
			// PopupTypeA.jsp?is_merge=N&is_today_check=x&popup_id=P&popup_member_id=M1&content_id=C1&posLeft=L&posTop=T.
			if(m_isMerge != null && m_isMerge.equals("N"))
			{
				for(int i = 0; i < memberList.size(); i++)
				{
					PopupMemberObject obj = (PopupMemberObject)memberList.get(i);
					String parameter = paramString + obj.paramSring(m_isMerge);
					
					urlList.add("PopupTypeA.jsp" + parameter);
				}
			}
			else
			{
				// Any other flag yields one PopupTypeB.jsp URL, with every member appended after
				// popup_member_id=. Members use the pipe form only when the flag is exactly Y, and
				// the '&' form otherwise.
				paramString = paramString + "&popup_member_id=";
				for(int i = 0; i < memberList.size(); i++)
				{
					PopupMemberObject obj = (PopupMemberObject)memberList.get(i);
					paramString = paramString + obj.paramSring(m_isMerge);
				}
				urlList.add("PopupTypeB.jsp" + paramString);				
			}
		}
		return urlList;
	}
	
}
