/*
 * Maintains the SET_CATEGORY tree and the FULL_PATH string of each row. Rows hang under a
 * PARENT_ID, and the top-level rows of a set are stored with PARENT_ID "0" and their root in
 * ROOT_ID. insert and update stamp dates and write the row, then call updateFullPath unless the
 * caller supplied FULL_PATH. updateFullPath rebuilds the path of that row and, recursively, of
 * everything below it. The list methods read the active roots or the whole tree through a named
 * query.
 */
package elletia.web.controller.category;

import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;

public class CategorySetTreeController extends ElletiaController{
	
	public CategorySetTreeController(){
		tableName = "SET_CATEGORY";
	}

	/**
	 * select root list
	 */
	public RowSet selectRootList(Hashtable hash){
		
		RowSet rootList = null;
		String userID = (String)hash.get("USER_ID");
		String userType = (String)hash.get("USER_TYPE");
		
		Hashtable data = new Hashtable();
		
		// Roots are the active rows whose ROOT_ID is "0".
		data.put("STATUS", "A");
		data.put("ROOT_ID", "0");
		rootList = select(data);
		
		return rootList;
	}
	
	public RowSet selectChildList(Hashtable hash){
		
		RowSet categoryList = null;

		// The whole tree comes from one named query run with no parameters.
		categoryList = (RowSet)Request.request(Request.QUERY, "SELECT_SET_CATEGORY_TREE_LIST", null);
		
		return categoryList;
	}

	@Override
	public String insert(Hashtable data){
		
		String name = (String)data.get("NAME");
		String parentID = (String)data.get("PARENT_ID");
		String fullPath = (String)data.get("FULL_PATH");

		// PARENT_ID must be present. A top-level row ("0") takes its path from the set root named
		// in ROOT_ID, while the PARENT_ID it stores stays "0".
		if(parentID.equals("0"))
			parentID = (String)data.get("ROOT_ID");
		
		data.put("CREATE_DATE",  Request.request(Request.SYSTEM, "DATE", null));
		data.put("UPDATE_DATE", Request.request(Request.SYSTEM, "DATE", null));		

		String id = super.insert(data);
		
		if(fullPath==null){
			// Example: NAME "Books", PARENT_ID "0" and ROOT_ID "5", where row 5 has FULL_PATH
			// "Shop", give "Shop/Books".
			updateFullPath(id, name, parentID);		
		}
		
		return id;
	}
	
	@Override
	public void update(Hashtable data){
		
		String id = (String)data.get("SET_CATEGORY_ID");
		String name = (String)data.get("NAME");
		String parentID = null;
		String fullPath = (String)data.get("FULL_PATH");
		Hashtable param = new Hashtable();

		param.put("SET_CATEGORY_ID", id);
		RowSet rowSet = select(param);
		
		if(rowSet!=null && rowSet.size()>0){
			
			// The parent comes from the request when it supplies PARENT_ID, else from the stored row,
			// read before the update is written; an unknown ID updates nothing.
			parentID = (String)data.get("PARENT_ID");
			if(parentID==null)
				parentID = rowSet.getRow(0).getString("PARENT_ID");
			
			if(parentID.equals("0")){
				parentID = (String)data.get("ROOT_ID");
				if(parentID==null)
					parentID = rowSet.getRow(0).getString("ROOT_ID");
			}
		
			data.put("UPDATE_DATE",  Request.request(Request.SYSTEM, "DATE", null));
			
			// The row is written first, so the new PARENT_ID and NAME are stored before the paths
			// below it are rebuilt.
			super.update(data);
			
			if(fullPath==null){
				updateFullPath(id, name, parentID);	
			}
		}	
	}
	
	
	public void updateFullPath(String categoryID, String name, String parentID){
		
		Hashtable params = new Hashtable();
		params.put("SET_CATEGORY_ID", parentID);
		
		String fullPath="";
		RowSet parentCategory = super.select(params);
		
		// When no parent row is found, for example for a set root, the path is just the name.
		if(parentCategory==null || parentCategory.size()==0){
			fullPath = name;
		}else{
			fullPath = parentCategory.getRow(0).getString("FULL_PATH")+"/"+name;
		}
			
		params.clear();
		params.put("SET_CATEGORY_ID", categoryID);
		params.put("FULL_PATH", fullPath);
		
		super.update(params);
		params.clear();
		
		// Top-level entries of a root set are stored with PARENT_ID "0" and the root in ROOT_ID.
		params.put("PARENT_ID", "0");
		params.put("ROOT_ID", categoryID);
		// When this row is a set root, its top-level entries are rebuilt against it, then its
		// direct children are. Each recursive call descends further, so the whole subtree gets new
		// paths.
		RowSet topCategoryList = super.select(params);
		if(topCategoryList!=null){
			for(int i=0; i<topCategoryList.size(); i++){
				String topCategoryID = topCategoryList.getRow(i).getString("SET_CATEGORY_ID");
				String topCategoryName = topCategoryList.getRow(i).getString("NAME");
				updateFullPath(topCategoryID, topCategoryName, categoryID);
			}
		}
		params.clear();
		
		 params.put("PARENT_ID", categoryID);			
	  	 
	  	RowSet childCategoryList = super.select(params);
		  	  	
		if(childCategoryList!=null){
			 
			for(int i=0; i<childCategoryList.size(); i++){
	  			
				String childCategoryID = childCategoryList.getRow(i).getString("SET_CATEGORY_ID");
	  			String childCategoryName = childCategoryList.getRow(i).getString("NAME");
	  			
	  			updateFullPath(childCategoryID, childCategoryName, categoryID);
	  		}
	  	}	
	}

}
