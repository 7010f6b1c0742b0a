package elletia.web.controller.environment;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;

/**
 * Environment 의 Table 관리 컨트롤러
 */
public class TableController extends ElletiaController{

	public TableController(){
		tableName = "DEPLOY_TABLE";
	}
	
	/**
	 * table id 목록에 해당하는 table 을 삭제한다.
	 * @param al : table id list
	 */
	public void deleteList(ArrayList al){
		Hashtable hash = new Hashtable();
		
		for(int i = 0 ; i < al.size() ; i++){
			hash.put("TABLE_ID", al.get(i));
			super.delete(hash);
		}
	}
	
	/**
	 * entry template id 에 해당하는 table 이름을 검색한다.
	 * @param hash : entryTemplateID, orderColumn, sortingType
	 */
	public RowSet selectByEntry(Hashtable hash){
		RowSet rowSet = null;
		
		// Removed so the id passes only as PARAM. Ordering and sorting keys stay in the hash.
		String entryID = (String)hash.remove("ENTRY_TEMPLATE_ID");
		
		ArrayList array = new ArrayList();
		array.add(entryID);
		hash.put("PARAM", array);
		
		rowSet = (RowSet)Request.request(Request.QUERY, "SELECT_DEPLOY_TABLE_BY_ENTRY", hash);
		
		return rowSet;
	}
	
	/**
	 * entry 정보를 포함한 table 목록을 검색한다.
	 * @param hash
	 */
	public RowSet selectList(Hashtable hash){
		RowSet rowSet = null;
		
		rowSet = (RowSet)Request.request(Request.QUERY, "SELECT_TABLE_LIST_WITH_ENTRY", hash);
		
		return rowSet;
	}
	
}
