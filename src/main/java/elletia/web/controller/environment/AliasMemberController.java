/*
 * Manages which tables belong to an alias in ALIAS_MEMBER: it lists the tables inside or outside
 * an alias and replaces an alias's member list.
 */
package elletia.web.controller.environment;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;

/**
 * Environment 의 Alias 관리 컨트롤러
 */
public class AliasMemberController extends ElletiaController{

	public AliasMemberController(){
		tableName = "ALIAS_MEMBER";
	}
	
	public RowSet getTableList(Hashtable hash, boolean include){
		
		ArrayList hashList = null;
		RowSet groupList = null;

		// When include is true, the query gets two positional parameters, the entry template id
		// and then the alias id; otherwise it gets only the alias id. Both branches store PARAM in
		// the caller's map.
		if(include){ // not - include
			hashList = new ArrayList();
			hashList.add(hash.get("ENTRY_TEMPLATE_ID"));
			hashList.add(hash.get("ALIAS_ID"));
			hash.put("PARAM", hashList);
			groupList = (RowSet)Request.request(Request.QUERY, "NOT_INCLUDE_TABLE_LIST", hash);
		}else{ //  include
			hashList = new ArrayList();
			hashList.add(hash.get("ALIAS_ID"));
			hash.put("PARAM", hashList);
			groupList = (RowSet)Request.request(Request.QUERY, "INCLUDE_TABLE_LIST", hash);
		}
		return groupList;
	}
	
	public void updateMember(String aliasID, String groupList[]){
		Hashtable hash = new Hashtable();
		hash.put("ALIAS_ID", aliasID);
		// All existing members are deleted first. The array is then inserted in order with its
		// index as EXE_SEQUENCE, so T1 and T2 get 0 and 1. A null array leaves the alias with no
		// members.
		Request.request(Request.DELETE, "ALIAS_MEMBER", hash);
		
		if (groupList != null){
			for (int i=0; i<groupList.length; i++){
				hash.put("TABLE_ID", groupList[i]);
				hash.put("EXE_SEQUENCE", Integer.toString(i));
				Request.request(Request.INSERT, "ALIAS_MEMBER", hash);
			}
		}
	}
	
	public void deleteMemberList(ArrayList al){
		Hashtable hash = new Hashtable();
		
		for(int i = 0 ; i < al.size() ; i++){
			hash.put("ALIAS_ID", al.get(i));
			super.delete(hash);
		}
		
	}	
}
