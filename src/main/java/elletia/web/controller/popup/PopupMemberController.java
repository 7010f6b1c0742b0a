/*
 * Reads the members of one popup and flattens them into a single table with one indexed key per
 * field per member. TOTAL_CNT gives how many indices there are. The constructor binds the
 * inherited operations to POPUP_MEMBER.
 */
package elletia.web.controller.popup;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;

/**
 *
 * <p> 제품명 	: 팝업멤버 관리</p>
 * <p> 내용 		: POPUP Member 관련 처리를 한다</p>
 *
 */
public class PopupMemberController extends ElletiaController {
	
	/**
	 * POPUP_MEMBER 테이블용으로 생성한다.
	 */
	public PopupMemberController(){
		tableName = "POPUP_MEMBER";
	}

	
	public Hashtable selectPopList(String popupID)
	{
		Hashtable params = new Hashtable();
    	ArrayList list = new ArrayList();
    	list.add(popupID);
    	params.put("PARAM", list);
    	    	
		RowSet rset = (RowSet) Request.request(Request.QUERY,"SELECT_POPUP_MEMBER_BY_POPUP_ID", params);
		
		params.clear();		
		if(rset != null && rset.size() > 0)
		{
			Row row;
			for(int i = 0; i < rset.size(); i++)
			{
				row = rset.getRow(i);
				// Keys end in the zero-based row index, so the first member's content id is
				// MB_CONTENT_ID-0.
				params.put("MB_CONTENT_ID-"+i, row.getString("CONTENT_ID"));
				params.put("MB_CONTENT_NAME-"+i, row.getString("NAME"));
				// Dates are cut by position from text shaped like 'YYYY-MM-DD HH:MI'. Characters 0
				// to 9 give the day, 11 and 12 the hour, and everything from 14 on gives the
				// minutes. A shorter or null value throws.
				params.put("MB_START_DATE-"+i, row.getString("START_DATE").substring(0, 10));
				params.put("MB_START_DATE_HOUR-"+i, row.getString("START_DATE").substring(11, 13));
				params.put("MB_START_DATE_MINUTES-"+i, row.getString("START_DATE").substring(14));
				params.put("MB_END_DATE-"+i, row.getString("END_DATE").substring(0, 10));
				params.put("MB_END_DATE_HOUR-"+i, row.getString("END_DATE").substring(11, 13));
				params.put("MB_END_DATE_MINUTES-"+i, row.getString("END_DATE").substring(14));
				params.put("MB_POSITION_TOP-"+i, row.getString("POSITION_TOP"));
				params.put("MB_POSITION_LEFT-"+i, row.getString("POSITION_LEFT"));
			}
			// Without rows the table is returned empty, with no TOTAL_CNT.
			params.put("TOTAL_CNT", Integer.toString(rset.size()));		
		}
		return params;
	}
}
