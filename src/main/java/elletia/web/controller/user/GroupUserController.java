/*
 * Reads and writes GROUP_USER membership. The two list methods choose between a pair of named
 * queries by their boolean flag. Before running the query, they store a positional PARAM list in
 * the caller's map.
 */
package elletia.web.controller.user;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;

public class GroupUserController extends ElletiaController{
	public GroupUserController(){
		tableName = "GROUP_USER";
	}
	
	/**
	 * With bool true it lists the users in GROUP_ID; with false, those outside it. The PARAM entry
	 * is left in params, and a second call overwrites it.
	 */
	public RowSet getUserList(Hashtable params, boolean bool){
		ArrayList al = new ArrayList();
		al.add(params.get("GROUP_ID"));
		params.put("PARAM",al);
		RowSet rs = null;
		if(bool){
			rs = (RowSet)Request.request(Request.QUERY,"USER_LIST_IN_GROUP",params);
		}else{
			rs = (RowSet)Request.request(Request.QUERY,"USER_LIST_NOT_IN_GROUP",params);
		}
		
		return rs;
	}
	
	public RowSet getGroupList(Hashtable params, boolean bool){
		ArrayList al = new ArrayList();
		String keyword = "";
		if(params.get("KEYWORD") != null){
			keyword = (String)params.get("KEYWORD");
		}
		// The has-user query gets only USER_ID. The other also gets a LIKE pattern, which is "%%"
		// when KEYWORD is absent.
		al.add(params.get("USER_ID"));
		if(!bool){
			al.add("%"+keyword+"%");
		}
		params.put("PARAM",al);
		RowSet rs = null;
		
		if(bool){
			rs = (RowSet)Request.request(Request.QUERY,"GROUP_LIST_HAS_USER",params);
		}else{
			rs = (RowSet)Request.request(Request.QUERY,"GROUP_LIST_HAS_NOT_USER",params);
		}
		
		return rs;
	}
	
	/**
	 * Runs one base delete per user ID, reusing one map whose USER_ID is overwritten each pass. An
	 * empty list deletes nothing.
	 */
	public void delete(ArrayList userList){
		Hashtable h = new Hashtable();
		for(int i=0;i<userList.size();i++){
			h.put("USER_ID",userList.get(i));
			super.delete(h);
		}		
	}
	public  RowSet  selectGroupUser(){
		return (RowSet)Request.request(Request.QUERY,"SELECT_USER_GROUP_LIST",null);
	}
	
}
