/*
 * Lists aliases through named queries and deletes them by id from the ALIAS table, which the
 * constructor sets as tableName.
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
public class AliasController extends ElletiaController{

	public AliasController(){
		tableName = "ALIAS";
	}
	
	/**
	 * alias 목록을 반환한다.
	 */
	public RowSet selectAliasList(){
		Hashtable hash = new Hashtable();
		return (RowSet)Request.request(Request.QUERY, "SELECT_ALIAS_LIST", hash);
	}
	
	/**
	 * entry template id 에 속한 alias 목록을 반환한다.
	 * @param hash : entryTemplateID
	 */
	public RowSet selectAliasList(Hashtable hash){
		
		// The entry template id is removed from the caller's map and passed as the only positional
		// parameter in PARAM, so the caller's hash is changed.
		String entryTemplateID = (String)hash.remove("ENTRY_TEMPLATE_ID");
		ArrayList param = new ArrayList();
		param.add(entryTemplateID);
		hash.put("PARAM", param);
		
		return (RowSet)Request.request(Request.QUERY, "SELECT_ALIAS_LIST_BY_ENTRY", hash);
	}
	public void deleteList(ArrayList al){
		Hashtable hash = new Hashtable();
		
		// One map is reused, and each pass overwrites ALIAS_ID. An empty list deletes nothing.
		for(int i = 0 ; i < al.size() ; i++){
			hash.put("ALIAS_ID", al.get(i));
			super.delete(hash);
		}
		
	}
}
