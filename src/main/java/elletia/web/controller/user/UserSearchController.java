/*
 * Runs user searches for paged lists, totals and unpaged lists. Each method turns KEYWORD and
 * CONDITION into a pair of LIKE patterns for name and login, appends GROUP_ID when it is set and
 * not "0", and picks the named query that expects that many values. The count and the unpaged list
 * fall back to the inherited select when neither a keyword nor a group is given.
 */
package elletia.web.controller.user;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.sql.RowSet;

/**
 * 사용자관련 Beans Class(검색용)
 */
public class UserSearchController extends UserController {

	/**
	 * WCM_USER 테이블의 정보중 말단 Page에 Listing하기위한 정보만
	 * 출력하여 Return하는 Method이다.
	 * @param Hashtable		params
	 * @return RowSet
	 */
	public RowSet selectList(Hashtable params) {
		RowSet userList = null;
		String groupID = (String)params.get("GROUP_ID");
		String curpage = (String)params.get("CURPAGE");
		String perpage = (String)params.get("PERPAGE");
		String keyword = (String)params.get("KEYWORD");
		String condition = (String)params.get("CONDITION");
		String sortType = (String)params.get("SORTYPE");
		
		// Page bounds are 1-based and inclusive: CURPAGE 3 with PERPAGE 10 gives 21 to 30.
		String beginNumber = "";
		String endNumber = "";
		
		if(curpage == null)
			curpage = "1";
		if(perpage == null)
			perpage = "10";
		if(sortType == null)
			sortType = "";
		
		// 검색시작부터 endNumber까지
		beginNumber = "" + ((Integer.parseInt(curpage) - 1) * Integer.parseInt(perpage) + 1);
		endNumber = "" + ((Integer.parseInt(curpage)) * Integer.parseInt(perpage));
		
		Hashtable temp = new Hashtable();
		ArrayList param = new ArrayList();
		
		// "%%" matches any value, so the criterion not chosen by CONDITION does not filter; a
		// CONDITION other than NAME or LOGIN leaves both open.
		String userName = "%%";
		String loginID = "%%";
		
		if(keyword != null && condition != null) {
			if(condition.equals("NAME")) {
				userName = "%" + keyword + "%";
			}
			else if(condition.equals("LOGIN")) {
				loginID = "%" + keyword + "%";
			}
		}
		
		param.add(userName);
		param.add(loginID);
		
		// Values go in placeholder order: name, login, the group when filtering by one, then the
		// page bounds.
		if(groupID != null && !groupID.equals("0")) {
			param.add(groupID);
			param.add(beginNumber);
			param.add(endNumber);
			temp.put("PARAM", param);
			// Only DESC or ASC runs a query; any other SORTYPE, including the empty default,
			// returns null.
			if(sortType.trim().equals("DESC")) {
				userList = (RowSet)Request.request(Request.QUERY, "SELECT_GROUP_USER_LIST_WITH_PAGE_DESC", temp);
			}
			else if(sortType.trim().equals("ASC")) {
				userList = (RowSet)Request.request(Request.QUERY, "SELECT_GROUP_USER_LIST_WITH_PAGE_ASC", temp);
			}
		}
		else {
			param.add(beginNumber);
			param.add(endNumber);
			temp.put("PARAM", param);
			if(sortType.trim().equals("DESC")) {
				userList = (RowSet)Request.request(Request.QUERY, "SELECT_USER_LIST_WITH_PAGE_DESC", temp);
			}
			else if(sortType.trim().equals("ASC")) {
				userList = (RowSet)Request.request(Request.QUERY, "SELECT_USER_LIST_WITH_PAGE_ASC", temp);
			}
		}
		return userList;
	}//selectList
	
	/**
	 * 사용자의 리스트의 전체 Count를 Return하는 Method이다.
	 * @param Hashtable 		params
	 * @return int
	 */
	public int selectUserCount(Hashtable params) {
		String groupID = (String)params.get("GROUP_ID");
		String keyword = (String)params.get("KEYWORD");
		String condition = (String)params.get("CONDITION");
		RowSet result = null;
		
		// 검색어와 그룹 조건이 없으면 전체 조회
		if(keyword==null && (groupID == null || groupID.equals("0"))) {
			// The caller's table is cleared, so only the count column reaches the inherited
			// select.
			params.clear();
			params.put("_COLUMNS","count(*) CNT");
			result = super.select(params);
		}
		else {
			String userName = "%%";
			String loginID = "%%";
			
			Hashtable temp = new Hashtable();
			ArrayList param = new ArrayList();
			
			if(condition!=null && condition.equals("NAME"))
				userName = "%" + keyword + "%";
			else if(condition!=null && condition.equals("LOGIN"))
				loginID = "%" + keyword + "%";
			
			param.add(userName);
			param.add(loginID);
			
			if(groupID != null && !groupID.equals("0")) {
				param.add(groupID);
				temp.put("PARAM", param);
				result = (RowSet)Request.request(Request.QUERY, "SELECT_GROUP_USER_COUNT", temp);
			}
			else {
				temp.put("PARAM", param);
				result = (RowSet)Request.request(Request.QUERY, "SELECT_USER_COUNT", temp);
			}
		}
			
		String count = "0";
		
		// With no row the count stays 0; otherwise CNT from the first row is parsed, so "42" gives
		// 42.
		if(result != null && result.size() > 0)
			count = result.getRow(0).getString("CNT");
		
		return(Integer.parseInt(count));
	}//selectUserCount

	/**
	 * List를 Return하는 Method이다.
	 * @param Hashtable		params
	 * @return RowSet
	 */
	public RowSet selectListWithoutpage(Hashtable params) {
		String groupID = (String)params.get("GROUP_ID");
		String keyword = (String)params.get("KEYWORD");
		String condition = (String)params.get("CONDITION");
		RowSet result = null;
		
		// 검색어와 그룹 조건이 없으면 전체 조회
		if(keyword==null && (groupID == null || groupID.equals("0"))) {
			// The caller's table goes through unchanged, so every key it holds reaches the
			// inherited select.
			result = super.select(params);
		}
		else {
			String userName = "%%";
			String loginID = "%%";
			
			Hashtable temp = new Hashtable();
			ArrayList param = new ArrayList();
			
			if(condition!=null && condition.equals("NAME"))
				userName = "%" + keyword + "%";
			else if(condition!=null && condition.equals("LOGIN"))
				loginID = "%" + keyword + "%";
			
			param.add(userName);
			param.add(loginID);
			
			// Same rule as the count: the group id is appended only when it is set and not "0",
			// which selects the query expecting it.
			if(groupID == null || groupID.equals("0")) {
				temp.put("PARAM", param);
				result = (RowSet)Request.request(Request.QUERY, "SELECT_USER_LIST_WITH_CONDITION", temp);
			}
			else {
				param.add(groupID);
				temp.put("PARAM", param);
				result = (RowSet)Request.request(Request.QUERY, "SELECT_GROUP_USER_LIST_WITH_CONDITION", temp);
			}
		}
		return result;
	}//selectListWithoutpage
}
