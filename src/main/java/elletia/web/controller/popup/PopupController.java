/*
 * Manages POPUP rows. The constructor points the inherited insert and update at the POPUP table,
 * and the static methods count and page a category's popups through named queries. Those queries
 * take a positional PARAM list plus a _REPLACE map of SQL text that is substituted for
 * placeholders such as $CONDITION and $SORT. Each ? that a placeholder adds must match a value at
 * the right place in the list. insertPopup and updatePopup stamp user and date before writing.
 * releaseLock passes a POPUP lock, with the user's type, to the system request.
 */
package elletia.web.controller.popup;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;
import elletia.web.controller.user.UserController;

/**
 *
 * <p> 제품명 	: 팝업 관리</p>
 * <p> 내용 		: POPUP관련 처리를 한다</p>
 *
 */
public class PopupController extends ElletiaController {
	
	
	/**
	 * POPUP 테이블용으로 생성한다.
	 */
	public PopupController(){
		tableName = "POPUP";
	}

	
	public static int getNumberOfPopup(Hashtable params)
	{
		int count = 0;
		String categoryID = (String)params.get("CATEGORY_ID");
		String keyword = (String)params.get("KEYWORD");
		String condition = (String)params.get("CONDITION");
		
		try {
			Hashtable replace = new Hashtable();
			ArrayList paramList = new ArrayList();	

			paramList.add(categoryID);
			// Values are bound as the category id, then the keyword wrapped in % for a contains
			// match, which fills the ? in the $CONDITION text. Without both keyword and condition,
			// $CONDITION is blank.
			if(keyword != null && condition != null)
			{
				paramList.add("%"+keyword+"%");				
				if(condition.equals("NAME"))
				{
					replace.put("$CONDITION", " AND P.NAME LIKE ? ");
				}
				else if(condition.equals("UPDATE_USER"))
				{
					replace.put("$CONDITION", " AND U.NAME LIKE ? ");
				}	
			}
			else
			{
				replace.put("$CONDITION","");
			}
			Hashtable data = new Hashtable();
			data.put("PARAM", paramList);
			data.put("_REPLACE", replace);			
			
			RowSet rs = (RowSet) Request.request(Request.QUERY_REPLACE, "SELECT_POPUP_LIST_COUNT", data);
			
			// No row gives 0. Any failure, including a CNT that is not a number, is printed and
			// also yields 0.
			if (rs==null || rs.size()==0){
				return 0;
			}
			
			count = Integer.parseInt(rs.getRow(0).getString("CNT"));
		
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		return count;	
	}


	 /**
	  *
	  * 목적 : 팝업 리스트 select  
	  * 필요한 파람값 (hashTable)
	  * CATEGORY_ID, CURPAGE, PERPAGE, KEYWORD, CONDITION, SORTYPE, SORTCOLUMN
	  * return RowSet
	  * 
	  */
	
	public static RowSet selectPopupList(Hashtable params)
	{
		RowSet rs = null;
		String categoryID = (String)params.get("CATEGORY_ID");
		String curpage = (String)params.get("CURPAGE");
		String perpage = (String)params.get("PERPAGE");
		String keyword = (String)params.get("KEYWORD");
		String condition = (String)params.get("CONDITION");
		String sortType = (String)params.get("SORTYPE");
		String sortColumn = (String)params.get("SORTCOLUMN");
		String beginNumber = "";
		String endNumber = "";
		if(curpage == null) curpage ="1";
		if(perpage == null) perpage ="10";
		// Rows are numbered from 1, so page 3 with 10 per page gives begin 21 and end 30. A
		// CURPAGE or PERPAGE that is not a number throws here, outside the try.
		beginNumber = Integer.toString(((Integer.parseInt(curpage) - 1) * Integer.parseInt(perpage)) + 1);
		endNumber = Integer.toString(Integer.parseInt(curpage) * Integer.parseInt(perpage));
		try {
			Hashtable replace = new Hashtable();
			ArrayList paramList = new ArrayList();	

			paramList.add(categoryID);
			paramList.add(beginNumber);
			paramList.add(endNumber);
			
			if(keyword != null && condition != null)
			{
				paramList.add("%"+keyword+"%");				
				if(condition.equals("NAME"))
				{
					replace.put("$CONDITION", " AND P.NAME LIKE ? ");
				}
				else if(condition.equals("UPDATE_USER"))
				{
					replace.put("$CONDITION", " AND f_user_name(P.UPDATE_USER_ID) LIKE ? ");
				}	
			}
			else
			{
				replace.put("$CONDITION","");
			}
			
			// 정렬 구문은 SQL에 그대로 삽입되므로 식별자 문자만 허용한다.
			if(sortColumn != null && sortType != null && (sortColumn + sortType).matches("(?i)\\s*ORDER\\s+BY\\s+[A-Za-z0-9_.]+(\\s+(ASC|DESC))?(\\s*,\\s*[A-Za-z0-9_.]+(\\s+(ASC|DESC))?)*\\s*"))
			{
				replace.put("$SORT", sortColumn + sortType);
			}
			else
			{
				replace.put("$SORT", "ORDER BY P.UPDATE_DATE DESC");
			}
			
			Hashtable data = new Hashtable();
			data.put("PARAM", paramList);
			data.put("_REPLACE", replace);			
			
			rs = (RowSet) Request.request(Request.QUERY_REPLACE, "SELECT_POPUP_LIST", data);
		
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		
		// null when the query failed.
		return rs;
	}
	
	/**
	  * 
	  * CREATE_USER_ID, UPDATE_USER_ID, STATUS와 날짜를 세팅해주고 새로운 레코드를 insert 시킨다.<br>
	  * @param params
	  * @return POPUP_ID : pk를 리턴한다.
	  */	
	public String insertPopup(Hashtable params) {
		// USER_ID is removed from the caller's table and stored as both creator and updater. Every
		// new popup gets STATUS A.
		String userID = (String)params.remove("USER_ID");
		params.put("CREATE_USER_ID", userID);
		params.put("UPDATE_USER_ID", userID);
		params.put("STATUS","A");
		
		// If either date is missing, both are set to the system DATE, replacing one that was
		// given. The dates are kept only when both are present.
		if(params.get("CREATE_DATE") == null || params.get("UPDATE_DATE") == null)
		{
			String today = (String) Request.request(Request.SYSTEM, "DATE", null);
			params.put("CREATE_DATE",today);
			params.put("UPDATE_DATE",today);			
		}
		
		return insert(params);
		
	}
	
	/**
	  * 
	  * UPDATE_USER_ID와 UPDATE_DATE를 세팅해주고 레코드를 update 한다.<br>
	  * @param params<br>
	  * 
	  */
	public void updatePopup(Hashtable params) {

		// As in insertPopup, the caller's USER_ID moves to UPDATE_USER_ID. A given UPDATE_DATE is
		// kept; otherwise the system DATE is used.
		String userID = (String)params.remove("USER_ID");
		params.put("UPDATE_USER_ID", userID);

		if(params.get("UPDATE_DATE") == null)
		{
			String today = (String) Request.request(Request.SYSTEM, "DATE", null);
			params.put("UPDATE_DATE",today);			
		}
		
		
		update(params);		
	}


	 /**
	  *
	  * 목적 : lock 해제.  
	  * param : 유저아이디(userID), 팝업아이디(popupID)
	  * 
	  */
	public void releaseLock(String userID, String popupID) {
		  // The user is looked up with STATUS A only to read USER_TYPE. If no active user matches,
		  // the lock request goes out without USER_TYPE.
		  Hashtable data = new Hashtable();
		  data.put("USER_ID",userID);
		  data.put("STATUS","A");
	   
		  UserController userController = new UserController();
		  RowSet rowset = userController.select(data);
		  data.clear();
		  if(rowset != null && rowset.size() > 0)
		  {
			  data.put("USER_TYPE",rowset.getRow(0).getString("USER_TYPE"));
		  }
		  data.put("DATA_TYPE", "POPUP");
		  data.put("USER_ID",userID);
		  data.put("DATA_ID", popupID);
		  data.put("TARGET", "LOCK");
		 
		  Request.request(Request.SYSTEM, "RELEASE_LOCK", data);
		  
	   }
	public RowSet selectPopupInfo(String categoryID)
	{
		
		RowSet rowset = null;
		Hashtable params = new Hashtable();
    	ArrayList list = new ArrayList();
    	list.add(categoryID);
    	params.put("PARAM", list);		
		rowset = (RowSet) Request.request(Request.QUERY,"SELECT_POPUP_INFO_BY_CATEGORY_ID", params);
    	
    	return rowset;
	}
}
