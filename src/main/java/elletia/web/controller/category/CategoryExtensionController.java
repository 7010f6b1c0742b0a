/*
 * Stores category extensions as one CATEGORY_EXTENSION row per attribute, keyed by CATEGORY_ID
 * with ATTRIBUTE and VALUE columns. insert spreads a flat table of attribute/value pairs into such
 * rows. copy rebuilds that flat table from a source category's rows and feeds it back through
 * insert. selectCategoryInfo finds categories by one attribute and value through a named query.
 */
package elletia.web.controller.category;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;

public class CategoryExtensionController extends ElletiaController{
	
	public CategoryExtensionController(){
		tableName = "CATEGORY_EXTENSION";
	}


	@Override
	public String insert(Hashtable hash){

		String result = "";
		
		if(hash!=null){
			String categoryID = (String)hash.get("CATEGORY_ID");
			Hashtable temp = new Hashtable();
			
			// CATEGORY_ID is removed from the caller's table so the loop below sees only attribute
			// keys; e.g. {CATEGORY_ID=7, color=red, size=L} writes two rows for category 7. The
			// returned ID is that of the last row written, or "" when nothing is written.
			temp.put("CATEGORY_ID", hash.remove("CATEGORY_ID"));	
			Enumeration e = hash.keys();
		
			while(e.hasMoreElements()){
				String attribute = (String)e.nextElement();
				String value = (String)hash.get(attribute);
				
				temp.put("ATTRIBUTE", attribute);
				temp.put("VALUE", value);
				
				result = super.insert(temp);	
			}
			return result;
		}
		return result;
	}
	
	
	
	/**
	 * copy
	 * @param sourceCategoryID the source category id
	 * @param targetCategoryID the target category id
	 */
	public void copy(String sourceCategoryID, String targetCategoryID){
		
		Hashtable hash = new Hashtable();
		
		hash.put("CATEGORY_ID", sourceCategoryID);
		Row row = null;
		RowSet rowSet = super.select(hash);
		
		if(rowSet!=null){
			hash.put("CATEGORY_ID", targetCategoryID);
			
			for(int i=0; i<rowSet.size(); i++){
				row = rowSet.getRow(i);
				if(row.getString("ATTRIBUTE")!=null){
					
					// Each stored attribute becomes a key beside the target CATEGORY_ID, which is
					// the flat form insert expects, so one insert call writes all copied rows.
					hash.put(row.getString("ATTRIBUTE"), row.getString("VALUE"));
				}
			}	
			insert(hash);
		}	
	}
	

	/**
	 * select the category list with extension info for the given attribute and value
	 */
	public RowSet selectCategoryInfo(Hashtable param){
		RowSet rowSet = null;
		
		ArrayList list = new ArrayList();
		// ATTRIBUTE and VALUE are taken out of the caller's table and passed, in that order, as
		// the query's PARAM list.
		list.add(param.remove("ATTRIBUTE"));
		list.add(param.remove("VALUE"));		
		
		param.put("PARAM",	 list);
		rowSet =	(RowSet)Request.request(Request.QUERY, "SELECT_CATEGORY_LIST_WITH_EXTENSION_INFO", param );
		
		return rowSet;		
		
	}
}
