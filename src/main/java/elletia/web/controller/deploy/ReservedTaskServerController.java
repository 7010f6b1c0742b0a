/*
 * Reads reserved-server records, either through named queries or through the select inherited for
 * the RESERVED_SERVER_LIST table.
 */
package elletia.web.controller.deploy;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.beans.repository.RequestReference;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;

public class ReservedTaskServerController extends ElletiaController implements RequestReference{

	public ReservedTaskServerController(){
		tableName = "RESERVED_SERVER_LIST";
	}
	
	public RowSet getServerInfo(ArrayList param){
		
		RowSet rowSet = null;
		Hashtable params = new Hashtable();
		params.put("PARAM",param);
		
		rowSet = (RowSet)Request.request(QUERY, "SELECT_RESERVED_SERVER_LIST", params);

		return rowSet;
	}
	
	/**
	 * A COLUMNS entry is renamed to _COLUMNS before the inherited select, which changes the
	 * caller's Hashtable in place.
	 */
	public RowSet getTaskServer(Hashtable param){
		RowSet rowSet = null;
		
		String columns = (String)param.get("COLUMNS");
	      
	   if(columns!=null){
			param.remove("COLUMNS");
			param.put("_COLUMNS", columns);
	   }
		rowSet = select(param);
		
		return rowSet;
	}
	
	/**
	 * Two or more list entries select SELECT_RESERVED_CONTENT_LIST_IN_SERVER. One entry, zero
	 * entries or a null list run SELECT_RESERVED_CONTENT_LIST, and a null list leaves PARAM unset.
	 */
	public RowSet selectContentListInServer(ArrayList list){
		RowSet rowSet = null;
		Hashtable params = new Hashtable();
		
		if(list != null) params.put("PARAM", list);
		
		if(list != null && list.size() > 1) rowSet = (RowSet)Request.request(QUERY, "SELECT_RESERVED_CONTENT_LIST_IN_SERVER", params);
		else rowSet = (RowSet)Request.request(QUERY, "SELECT_RESERVED_CONTENT_LIST", params);
		
		return rowSet;
	}
}
