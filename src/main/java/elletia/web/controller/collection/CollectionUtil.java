/*
 * Helpers that turn a source row into a content metadata map and fill in required keys.
 * matchColumn renames row columns through a source-to-target map. isNull reports whether any of
 * five required keys is absent. checkEssentialData fills gaps from the caller's param map first
 * and the collection table's defaults second. The constructor does not keep its argument;
 * matchColumn creates its own ContentController when needed.
 */
package elletia.web.controller.collection;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import elletia.beans.collection.CollectionTable;
import elletia.fw.sql.Row;
import elletia.web.controller.content.ContentController;

public class CollectionUtil {
	ContentController contentController;
	
	CollectionUtil(ContentController contentController){
		
	}
	public boolean isNull(Hashtable dataMP){
		
		if(dataMP.get("CATEGORY_ID") == null){
			return true;
		}
		if(dataMP.get("ENTRY_TEMPLATE_ID") == null){
			return true;
		}
		if(dataMP.get("CREATE_USER_ID") == null){
			return true;
		}
		if(dataMP.get("UPDATE_USER_ID") == null){
			return true;
		}
		if(dataMP.get("NAME") == null){
			return true;
		}
		return false;
	}
	
	/**
	 * param maps each source column name to a target key. For example, {"TITLE":"NAME"} and a row
	 * with TITLE "abc" give {"NAME":"abc"}. Source columns whose value is null are skipped.
	 */
	public Hashtable matchColumn(HashMap param, Row row) throws Exception{
		Hashtable data = new Hashtable();
		Iterator i = param.keySet().iterator();
		while(i.hasNext()){
			String refColumn = (String)i.next();
			String column = (String)param.get(refColumn);
			if(row.getString(refColumn) != null){
				if(row.getString(refColumn) != null){
					
					// Target keys starting with ME_ and ending with _AREA_ or _HTML_ are not put
					// directly. Instead, the data map, key and value go to checkLimitedLength,
					// with a new ContentController each time.
					if(column.startsWith("ME_") && (column.endsWith("_AREA_") || column.endsWith("_HTML_"))){	
						String contentValue = row.getString(refColumn);
						
						System.out.println(" data :  "   +   data);
						System.out.println(" column :  "   +   column);
						System.out.println(" contentValue :  "   +   contentValue);
						
						contentController = new ContentController();
						System.out.println(" contentController :  "   +   contentController);
						contentController.checkLimitedLength(data, column,contentValue);
					} else if(column.endsWith("_FILE_")){
						String tempVal = row.getString(refColumn);
						data.put(column, tempVal);
					}
					else{
						data.put(column, row.getString(refColumn));
					}
				}
			}
		}
		return data;
	}	
	
	/**
	 * Each default is set only when the key is absent or "0", except CATEGORY_ID, where a param
	 * value always wins. For example, dataMP CATEGORY_ID "12" with param "7" becomes "7", while
	 * "0" with no param takes table.categoryID. DESCRIPTION and KEYWORD fall back to NAME.
	 */
	public void checkEssentialData(Hashtable dataMP, Hashtable param, CollectionTable table){
		
		if(dataMP.get("ENTRY_TEMPLATE_ID") == null || dataMP.get("ENTRY_TEMPLATE_ID").equals("0")){
			if(param.get("ENTRY_TEMPLATE_ID")!= null){
				dataMP.put("ENTRY_TEMPLATE_ID", param.get("ENTRY_TEMPLATE_ID"));
			}else{
				dataMP.put("ENTRY_TEMPLATE_ID",table.entryID);
			}
		}
		if(param.get("CATEGORY_ID")!= null || dataMP.get("CATEGORY_ID") == null || dataMP.get("CATEGORY_ID").equals("0")) {
			if(param.get("CATEGORY_ID")!= null){
				dataMP.put("CATEGORY_ID", param.get("CATEGORY_ID"));
			}else{
				dataMP.put("CATEGORY_ID",table.categoryID);
			}
		}
		if(dataMP.get("DESCRIPTION") == null) {
			if(param.get("DESCRIPTION")!= null){
				dataMP.put("DESCRIPTION", param.get("DESCRIPTION"));
			}else{
				dataMP.put("DESCRIPTION", dataMP.get("NAME"));
			}
		}
		if(dataMP.get("KEYWORD") == null){
			if(param.get("KEYWORD")!= null){
				dataMP.put("KEYWORD", param.get("KEYWORD"));
			}else{
				dataMP.put("KEYWORD", dataMP.get("NAME"));
			}
		}
		// The missing key tested is PROCESS_ID, but the value is written under WORKFLOW, taken
		// from the param's PROCESS_ID or else table.processID.
		if(dataMP.get("PROCESS_ID") == null){
			if(param.get("PROCESS_ID")!= null){
				dataMP.put("WORKFLOW", param.get("PROCESS_ID"));
			}else{
				dataMP.put("WORKFLOW", table.processID);
			}
		}
		

	}
}
