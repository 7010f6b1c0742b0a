/*
 * Manages group records and their memberships. Inserts and updates take a colon-separated
 * USER_LIST and turn it into GROUP_USER rows through GroupUserController. Deletes either cascade
 * through child groups or hand the children up to the deleted group's parent. The list methods
 * build positional PARAM lists for named queries run through Request. Some methods remove keys
 * from the caller's Hashtable or clear and refill it, so a map should not be reused after it is
 * passed in.
 */
package elletia.web.controller.user;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import elletia.beans.repository.Request;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;
import elletia.web.controller.access.AccessController;

public class GroupController extends ElletiaController{
	public GroupController(){
		tableName  = "GROUP";
	}
	
	public String insert(Hashtable params){
		// USER_LIST is taken out before the base insert sees params. A null from the base insert
		// ends the method before any membership row is written.
		String userList = (String)params.remove("USER_LIST");
		
		String newID = super.insert(params);
		if(newID == null)return null;
		
		if(userList != null){
			// Each token is a user ID, so "u1:u2" inserts two GROUP_USER rows. StringTokenizer
			// skips empty tokens, so "u1::u2" still inserts two. The temp map is reused, with both
			// keys overwritten on every pass.
			StringTokenizer st = new StringTokenizer(userList,":");
			GroupUserController guc = new GroupUserController();
			Hashtable temp = new Hashtable();
			
			while(st.hasMoreTokens()){
				temp.put("GROUP_ID",newID);
				temp.put("USER_ID",st.nextToken());
				
				guc.insert(temp);
			}

			return newID;
		}else{
			return newID;
		}
	}
	
	/**
	 * Returns a three-element list: the group rows, then the users in the group, then the users
	 * not in it. select runs first, before getUserList adds a PARAM entry to this same map.
	 */
	public ArrayList selectGroup(Hashtable params){
		ArrayList a = new ArrayList();
		a.add(select(params));
		
		GroupUserController guc = new GroupUserController();
		a.add(guc.getUserList(params,true));
		a.add(guc.getUserList(params,false));
		
		return a;
	}
	
	public void update(Hashtable params){
		String groupID = (String)params.get("GROUP_ID");
		// GROUP_ID is read and USER_LIST removed before the base update, because params is cleared
		// afterwards.
		String userList = (String)params.remove("USER_LIST");
		
		super.update(params);
		
		GroupUserController guc = new GroupUserController();
		// Membership is rebuilt rather than diffed. Every GROUP_USER row of the group is deleted,
		// so a null USER_LIST leaves the group with no members.
		params.clear();
		params.put("GROUP_ID",groupID);
		guc.delete(params);
		
		if(userList != null){
			StringTokenizer st = new StringTokenizer(userList,":");
			Hashtable temp = new Hashtable();
			
			while(st.hasMoreTokens()){
				temp.put("GROUP_ID",groupID);
				temp.put("USER_ID",st.nextToken());
				
				guc.insert(temp);
			}
		}
	}
	
	/**
	 * 선택된 그룹의 상위 그룹의 PARENT_ID를 상위 그룹의 PARENT_ID로 업데이트
	 * @param groupID
	 */
	public void updateParentID(String groupID){
		Hashtable temp = new Hashtable();
		temp.put("GROUP_ID", groupID);
		//선택된 그룹의 PARENT_ID를 구함
		RowSet rs = null;
		rs = select(temp);
		// An unknown group ends the method without touching any row.
		if(rs == null || rs.size() == 0)return;
		
		Row r = rs.getRow(0);
		String parentID = r.getString("PARENT_ID");
		temp.clear();
		// If group G has parent P and children C1 and C2, both children are updated to PARENT_ID
		// P. The same map is refilled for each child.
		temp.put("PARENT_ID",groupID);
		rs = select(temp);
		for(int i=0;rs != null && i<rs.size();i++){
			temp.put("GROUP_ID",rs.getRow(i).getString("GROUP_ID"));
			temp.put("PARENT_ID",parentID);
			super.update(temp);
		}
	}
	
	public void delete(Hashtable params){
		// DELETE_TYPE is removed so it never reaches the base delete. Null or "ALL" deletes the
		// whole subtree; any other value keeps the children and reattaches them to this group's
		// parent.
		String type = (String)params.remove("DELETE_TYPE");
		String groupID = (String)params.get("GROUP_ID");
		if(type == null || type.equals("ALL")){
			//하위 그룹 포함 삭제
			//유저와 서브그룹을 삭제한다.
			deleteChildGroup(groupID);
			super.delete(params);
		}else{
			//상위 그룹의 PARENT_ID를 상위 그룹의 PARENT_ID로 업데이트
			updateParentID(groupID);
			super.delete(params);
		}
		
		// After the group row goes, its GROUP_USER and access-control rows are deleted with the
		// same params, which still hold GROUP_ID.
		GroupUserController guc = new GroupUserController();
		guc.delete(params);
		
		AccessController acl = new AccessController();
		acl.delete(params);
	}
	
	/**
	 * Each child found by PARENT_ID is deleted through delete with DELETE_TYPE "ALL", which calls
	 * back here first. Descendants are therefore removed depth-first, before their parent.
	 */
	public void deleteChildGroup(String groupID){
		Hashtable temp = new Hashtable();
		temp.put("PARENT_ID", groupID);
		RowSet rs = super.select(temp);
		if(rs == null || rs.size() <= 0)return;
		for(int i=0;i<rs.size();i++){
			temp.clear();
			temp.put("GROUP_ID",rs.getRow(i).getString("GROUP_ID"));
			temp.put("DELETE_TYPE","ALL");
			delete(temp);
		}
	}
	
	public RowSet selectListWithoutpage(Hashtable params){
		
		String keyword = (String)params.get("KEYWORD");
		String condition = (String)params.get("CONDITION");
		
		RowSet rs = null;
		
		// Without KEYWORD, the base select uses params as given. With one, a named query gets a
		// single LIKE pattern: "%keyword%" when CONDITION is "NAME", otherwise "%%".
		if(keyword == null){
			//조건 없음
			rs = super.select(params);
		}else{
			//조건 있음
			String keyword_ = "%%";;
			
			Hashtable h = new Hashtable();
			ArrayList al = new ArrayList();
			
			if(condition != null && condition.equals("NAME")){
				keyword_ = "%"+keyword+"%";
			}
			al.add(keyword_);
			h.put("PARAM",al);
			rs = (RowSet)Request.request(Request.QUERY,"SELECT_GROUP_LIST_WITH_CONDITION",h);
		}
		
		return rs;
	}

	public RowSet selectList(Hashtable params){
		RowSet rs = null;
		String page = (String)params.get("CURPAGE");
		String perpage = (String)params.get("PERPAGE");
		String sortType = (String)params.get("SORTYPE");
		String keyword = (String)params.get("KEYWORD");
		String condition = (String)params.get("CONDITION");
		
		String start = "";
		String end = "";
		
		if(page == null){
			page  = "1";
		}
		if(perpage == null){
			perpage = "10";
		}
		
		// Pages start at 1 and the row range is inclusive: CURPAGE 3 with PERPAGE 10 gives start
		// 21 and end 30. Non-numeric values make parseInt throw.
		start = (((Integer.parseInt(page) - 1) * (Integer.parseInt(perpage))) +1)+"";
		end = ((Integer.parseInt(page) * (Integer.parseInt(perpage))))+"";

			
		Hashtable h = new Hashtable();
		ArrayList al = new ArrayList();
		
		String keyword_ = "%%";
		if(keyword != null && condition != null && condition.equals("NAME"))keyword_ = "%"+keyword+"%";
		// The named query reads PARAM by position: the LIKE pattern, then start, then end.
		al.add(keyword_);
		al.add(start);
		al.add(end);
		h.put("PARAM",al);
			
		// Any SORTYPE other than "DESC" after trimming, including null, selects the ascending
		// query.
		if(sortType != null && sortType.trim().equals("DESC")){
			rs = (RowSet)Request.request(Request.QUERY,"SELECT_GROUP_LIST_WITH_PAGE_DESC",h);
		}else{
			rs = (RowSet)Request.request(Request.QUERY,"SELECT_GROUP_LIST_WITH_PAGE_ASC",h);
		}

		return rs;
	}
	
	public int selectGroupCount(Hashtable params){
		RowSet rs = null;
		
		String page = (String)params.get("CURPAGE");
		String perpage = (String)params.get("PERPAGE");
		String sortType = (String)params.get("SORTYPE");
		String keyword = (String)params.get("KEYWORD");
		String condition = (String)params.get("CONDITION");
		
	
		String keyword_ = "%%";
		if(keyword != null && condition != null && condition.equals("NAME"))keyword_ = "%"+keyword+"%";
		
		Hashtable h = new Hashtable();
		ArrayList al = new ArrayList();	
		al.add(keyword_);
		h.put("PARAM",al);
		rs = (RowSet)Request.request(Request.QUERY,"SELECT_GROUP_LIST_COUNT",h);
		
		int totalCnt = 0;
		
		// The count is the number of rows the count query returns, and zero when it returns null
		// or nothing.
		if(rs != null && rs.size() > 0){
			totalCnt = rs.size();
		}
		
		return totalCnt;
	}
	
	/**
	 * Deletes the access-control entries matched by GROUP_ID alone.
	 */
	public void deleteAccessControl(String groupID){
		AccessController acl = new AccessController();
		Hashtable data=new Hashtable();
		data.put("GROUP_ID",groupID);
		
		acl.delete(data);
		
	}
}
