/*
 * Copies or moves a category subtree under another category or to the top level of a site. process
 * gathers the subtree, refuses a destination inside it, checks for and writes LOCK rows, and then
 * createCategory copies every category with its extensions, entries and presentations and re-links
 * the copies' parents. For MOVE it also copies the active contents across and finally deletes the
 * source. Once locks have been written, every path out of process releases them, and SYSTEM_WORK
 * LOCK/UNLOCK requests bracket the run. The folderType field carries one folder type from
 * createCategory into setFolderType.
 */
package elletia.web.controller.category;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;
import elletia.web.controller.content.ContentController;
import elletia.web.controller.content.contentBehavior.Behavior;

public class CategoryMoveController extends ElletiaController{
	
	/**
	 * Set from the first copied row that has a FOLDER_TYPE and never reset in this class, so a
	 * reused instance applies a value from an earlier call again.
	 */
	private String folderType = null;

	public CategoryMoveController(){
		tableName = "CATEGORY";
	}
	
	public void process(Hashtable hash){
		
		
		ArrayList sourceArray;
		Hashtable sourceList;
		Hashtable targetList;
		String command = (String)hash.get("COMMAND");
		String sourceID = (String)hash.get("SID");
		String destID = (String)hash.get("DID");
		String destType = (String)hash.get("DTYPE");
		String userID = (String)hash.get("USER_ID");
		String siteID = (String)hash.get("SITE_ID");


		// Validation
		sourceArray = new ArrayList();
		// sourceList maps each subtree ID to its parent ID, with "0" for the selected root;
		// sourceArray holds the same IDs with every parent ahead of its children.
		sourceList = selectMoveableList(sourceID, sourceArray);
		// validate sends the SYSTEM_WORK LOCK request only when it passes, so returning here
		// leaves nothing to undo.
		if(!validate(sourceList, destID, userID)){
			return;	
		}
		
		// Check
		if(checkLock(sourceList)){
			// Some category in the subtree already has a LOCK row, so the run stops after the
			// UNLOCK request; this run has written no LOCK rows yet.
			Hashtable unlock = new Hashtable();
			unlock.put("TARGET", "UNLOCK");
			unlock.put("USER_ID", userID);
			Request.request(Request.SYSTEM, "SYSTEM_WORK", unlock);
			return;					
		}

		// On failure, releasLock deletes any source locks that were already written; the empty
		// table means no copies exist yet.
		if(!lock(sourceList, userID)){
			releasLock(command, sourceList, new Hashtable(), userID);
			return;					
		}
		

		//Category copy
		targetList = createCategory(sourceArray, sourceList, siteID, destID, destType, userID);

		// 해당 카테고리 폴더타입 설정
		setFolderType(targetList, destID, destType);
		
		//Content move
		if(command.equals("MOVE") && !moveContent(command, userID, sourceList, targetList)){
			// The copied categories stay in place after a failed content copy; only the locks are
			// released, and the source is not deleted.
			releasLock(command, sourceList, targetList, userID);
			return;
		}
		
		//Release lock
		releasLock(command, sourceList, targetList, userID);
		
		//End process
		endProcess(command, sourceID, userID);
		
		
	}
	
	
	
	/**
	 * 선택된 컨텐츠폴더가 자신이나 자신의 서브폴더에 카피나 무브가 되는지 여부 체크
	 * 자신에게 복사 방지
	 */
	public  boolean validate(Hashtable sourceList, String destID, String userID){
		

		// A destination inside the subtree, such as the source itself or any descendant, is
		// refused; e.g. moving 10 under its own child 11.
		if(sourceList.containsKey(destID)){
			return false;
		}else{
			
			Hashtable temp = new Hashtable();
			
			temp.put("TARGET", "LOCK");
			temp.put("USER_ID", userID);
			
			Request.request(Request.SYSTEM, "SYSTEM_WORK", temp);			
		}
		
		return true;
	}
	
	
	/**
	 * select moveable list
	 */
	public  Hashtable selectMoveableList(String sourceID, ArrayList sourceArray){
		
		// The root maps to "0", the marker setParent uses to attach the root's copy to the
		// destination.
		Hashtable sourceList = new Hashtable();		
		sourceList.put(sourceID, "0");
		sourceArray.add(sourceID);
		selectChild(sourceList, sourceID, sourceArray);

		return sourceList;
	}


	/**
	 * select and add child id to hash table
	 */
	public void selectChild(Hashtable sourceList, String parentID , ArrayList sourceArray){
		
		Hashtable hash = new Hashtable();
		// Children are read in ascending CATEGORY_ID order and each is recursed into at once, so
		// sourceArray comes out depth-first with every parent before its children.
		hash.put("SORTING_COLUMN", "CATEGORY_ID");
		hash.put("SORTING_TYPE","ASC");
		hash.put("PARENT_ID", parentID);
		
		RowSet rowSet = super.select(hash);

		if(rowSet!=null){
			for(int i=0; i<rowSet.size(); i++){
				Row row = rowSet.getRow(i);
				sourceList.put(row.getString("CATEGORY_ID"), parentID);
				sourceArray.add(row.getString("CATEGORY_ID"));
				selectChild(sourceList, row.getString("CATEGORY_ID"), sourceArray);
			}	
		}

	}
	
	
	/**
	 *	카테고리폴더 잠금 여부 체크
	 */
	public boolean checkLock(Hashtable sourceList){
		
		boolean result = false;
		RowSet rowSet;
		Enumeration e = sourceList.keys();
		Hashtable hash = new Hashtable();
		
		hash.put("DATA_TYPE", "CATEGORY");
		
		// Stops at the first category that has any LOCK row, whoever holds it.
		while(e.hasMoreElements()){
			String categoryID = (String)e.nextElement();
			hash.put("DATA_ID", categoryID);
			rowSet = (RowSet)Request.request(Request.SELECT, "LOCK", hash);
			
			if(rowSet!=null && rowSet.size()>0){
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	public boolean lock(Hashtable list, String userID){
		
		Enumeration e = list.keys();
		Hashtable hash = new Hashtable();
		
		hash.put("DATA_TYPE", "CATEGORY");
		
		while(e.hasMoreElements()){
			String categoryID = (String)e.nextElement();
			hash.put("DATA_ID", categoryID);
			hash.put("CREATE_DATE", Request.request(Request.SYSTEM, "DATE", new Hashtable()));
			hash.put("USER_ID", userID);
			
			// Stops at the first failed insert, and the rows already inserted remain until
			// releasLock deletes them.
			if(Request.request(Request.INSERT, "LOCK", hash)==null)
				return false;
		}		
		return true;
	}
	
	
	
	/**
	 * create
	 */
	public Hashtable createCategory(ArrayList sourceArray, Hashtable sourceList, String siteID, String destID, String destType, String userID){
		
		String newCategoryID;
		Hashtable targetList = new Hashtable();
		Hashtable copyIDs = new Hashtable();
		String categoryID;
		
		Hashtable hash = new Hashtable();
		
		for(int i=0; i<sourceArray.size(); i++){
			categoryID = (String)sourceArray.get(i);
			hash.clear();
			hash.put("CATEGORY_ID", categoryID);
			RowSet rowSet = super.select(hash);

			// A source ID with no row gets no copy and no entry in copyIDs.
			if(rowSet!=null && rowSet.size()>0){
				Row row = rowSet.getRow(0);
				hash.clear();
	
				if(row.getString("NAME")!=null)
					hash.put("NAME", row.getString("NAME"));
	
				if(row.getString("DESCRIPTION")!=null)
					hash.put("DESCRIPTION", row.getString("DESCRIPTION"));
	
				if(row.getString("TARGET_URL")!=null)
					hash.put("TARGET_URL", row.getString("TARGET_URL"));
	
				if(row.getString("STATUS")!=null)
					hash.put("STATUS", row.getString("STATUS"));
	
				if(row.getString("ENTRY_TEMPLATE_ID")!=null)
					hash.put("ENTRY_TEMPLATE_ID", row.getString("ENTRY_TEMPLATE_ID"));
	
				if(row.getString("STORAGE_ID")!=null)
					hash.put("STORAGE_ID", row.getString("STORAGE_ID"));
	
				if(row.getString("TOTAL_SIZE")!=null)
					hash.put("TOTAL_SIZE", row.getString("TOTAL_SIZE"));
	
				if(row.getString("FILE_COUNT")!=null)
					hash.put("FILE_COUNT", row.getString("FILE_COUNT"));
	
    			// The first non-null FOLDER_TYPE wins and is written to every later copy, so when
    			// the root has a type, all copies take it.
    			if( folderType == null ) {
    			    folderType = row.getString("FOLDER_TYPE");    			
    			}

				if( folderType != null )
					hash.put("FOLDER_TYPE", folderType);	
				hash.put("CREATE_DATE", Request.request(Request.SYSTEM, "DATE", new Hashtable()));
				hash.put("UPDATE_DATE", Request.request(Request.SYSTEM, "DATE", new Hashtable()));
				hash.put("CREATE_USER_ID", userID);
				hash.put("UPDATE_USER_ID", userID);	
				// Each copy starts with PARENT_ID "0" and FULL_PATH "/"; setParent sets the real
				// parents after the loop, once copyIDs holds every new ID.
				hash.put("PARENT_ID", "0");	
				hash.put("FULL_PATH", "/");	
				// With a site destination the copies belong to that site; otherwise they get the
				// caller's SITE_ID.
				hash.put("SITE_ID", (destType.equals("SITE")) ? destID : siteID);
				
				newCategoryID = super.insert(hash);
				// Extensions, entries and presentations are copied right after each insert, from
				// the source ID to the new ID.
				setEnviroment(categoryID, newCategoryID);
				// copyIDs maps each source ID to its copy's ID; setParent and the later steps look
				// copies up through it.
				copyIDs.put(categoryID, newCategoryID);
				// This is the reverse map, from copy ID to source ID, and it is used here only to
				// lock the copies by their new IDs.
				targetList.put(newCategoryID, categoryID);
				
			}
		}		
	
		lock(targetList, userID);	
		setParent(sourceList, destID, destType, copyIDs);
				
		// process receives copyIDs (source ID to copy ID) under the name targetList; releasLock
		// later finds the copies as its values.
		return copyIDs;
	}


	/**
	 * set target category parent
	 */
	public Hashtable setParent(Hashtable sourceList, String destID, String destType, Hashtable copyIDs){
		
			Hashtable targetList = new Hashtable();
			String categoryID;
			Hashtable hash = new Hashtable(); 
			Enumeration e = copyIDs.keys();
			
			while(e.hasMoreElements()){
				String key = (String)e.nextElement();
				// Example: copying 10 with child 11 gives copyIDs {10=20, 11=21}. For 11 the
				// source parent 10 maps to copy 20. For 10 the "0" marker leads to destID, or to
				// "0" for a site destination.
				String sourceParent = (String)sourceList.get(key);
				String parentID = (String)copyIDs.get(sourceParent);
				
				if(sourceParent!=null && sourceParent.equals("0")){
					if(destType.equals("SITE")){
						parentID = "0";
					}else{
						parentID = destID; 					
					}
				}
				CategoryController categoryController = new CategoryController();	
				categoryID = (String)copyIDs.get(key);
				hash.put("CATEGORY_ID", categoryID);
				hash.put("PARENT_ID", parentID);
				categoryController.update(hash);
				// The returned map goes from each copy's ID to its new parent ID.
				targetList.put(categoryID, parentID);
			}
			
			return targetList;
	}

	/**
	 * 해당 카테고리 폴더타입
	 */
	public void setFolderType(Hashtable targetList, String destID, String destType) {
	    Hashtable hash = new Hashtable();
		String destFolderType = null;
    			    
		// A site destination has no category row, so destFolderType stays null and, when
		// folderType is set, every copy is rewritten.
		if( !destType.equals("SITE") ) {		
    		hash.put("CATEGORY_ID", destID );
    		RowSet rowSet = super.select(hash);
    		
    		if( rowSet != null && rowSet.size() > 0 ) {
    		    destFolderType = rowSet.getRow(0).getString("FOLDER_TYPE");
    		} 
		}
		
		// When the source has no folder type, or the destination category already has the same
		// folder type, nothing is updated. Otherwise a site destination, a missing category or a
		// different type rewrites every copy.
		if( folderType == null || destFolderType != null ) {		    
		    if( folderType == null || folderType.equals(destFolderType) )
    		    return;
		}
									
		// The table's values are the copies' IDs, so only copies are updated and sources are never
		// touched.
		Enumeration e = targetList.elements();
        String categoryID;
			
        hash.put("FOLDER_TYPE", folderType);
        
		while(e.hasMoreElements()){
			categoryID = (String)e.nextElement();
			hash.put("CATEGORY_ID", categoryID);
			
			CategoryController categoryController = new CategoryController();				
			categoryController.update(hash);
		}							
	}

	
	/**
	 * copy CategoryExtension and CategoryEntry to the new category
	 */
	public void setEnviroment(String categoryID, String newCategoryID){
		
			Hashtable hash = new Hashtable();
			Hashtable temp = new Hashtable();	
			CategoryExtensionController categoryExtensionController = new CategoryExtensionController();	
			CategoryEntryController categoryEntryController = new CategoryEntryController();
			
			//category extension copy
			categoryExtensionController.copy(categoryID, newCategoryID);
			categoryEntryController.copy("WITH_PRESENTATION", categoryID, newCategoryID);
	}
	
	
	/**
	 * Hands each source category's active contents (STATUS "A") to Behavior.copy, with ACTION_TYPE
	 * set to the command and the category's copy as target. Returns false at the first exception,
	 * leaving the remaining categories unprocessed.
	 */
	public boolean moveContent(String command, String userID, Hashtable sourceList, Hashtable targetList){

		ContentController contentController = new ContentController();

		RowSet rowSet;
		Hashtable hash = new Hashtable();
		Hashtable temp = new Hashtable();
		String [] contentIDList = null;
		
		temp.put("ACTION_TYPE", command);
		temp.put("USER_ID", userID);	
		
		Enumeration e = sourceList.keys();
		
		while(e.hasMoreElements()){
			String categoryID = (String)e.nextElement();
			hash.put("CATEGORY_ID", categoryID);
			hash.put("STATUS", "A");
			
			rowSet = contentController.select(hash);
			
			if(rowSet!=null && rowSet.size()>0){
				
				// A fresh array for each category keeps earlier categories' content IDs out of
				// this call.
				contentIDList = new String[rowSet.size()];
				for(int i=0; i<rowSet.size(); i++)
					contentIDList[i] = rowSet.getRow(i).getString("CONTENT_ID");
					
				// targetList maps source ID to copy ID, so this is the copy of the current
				// category.
				temp.put("TARGET_CATEGORY_ID", targetList.get(categoryID));				
				temp.put("SOURCE_CATEGORY_ID", categoryID);
				temp.put("CONTENT_ID_ARRAY", contentIDList);

System.out.println("############## move Content ###################");
System.out.println(temp);			
								
				
				try{

					Behavior.copy.execute(temp, contentController);
					
				}catch(Exception ex){
					ex.printStackTrace();								
					return false;
				}				
			
			}
		}
		 
		 return true;		
	}
	
	
	/**
	 *	Deleteing source category.
	 */
	public void endProcess(String command, String sourceID, String userID){
		
		if(command.equals("MOVE")){
			
			CategoryController categoryController = new CategoryController();
			// In process this runs after releasLock, so this run's LOCK rows on the source are
			// already deleted.
			categoryController.delete(sourceID, null, null, true, userID);		
			
		}
	}

	public void releasLock(String command, Hashtable sourceList, Hashtable targetList, String userID){
		
		// Deletes LOCK rows for the copies (the values of targetList) and then for every source
		// ID, all under userID, and finally sends the SYSTEM_WORK UNLOCK request. An empty
		// targetList removes the source locks only.
		Enumeration e = targetList.elements();
		Hashtable hash = new Hashtable();
		String categoryID;
		
		hash.put("DATA_TYPE", "CATEGORY");
		hash.put("USER_ID", userID);
		
		
		while(e.hasMoreElements()){
			categoryID = (String)e.nextElement();
			hash.put("DATA_ID", categoryID);
			Request.request(Request.DELETE, "LOCK", hash);
		}
		
		e = sourceList.keys();
		while(e.hasMoreElements()){
			categoryID = (String)e.nextElement();
			hash.put("DATA_ID", categoryID);
			Request.request(Request.DELETE, "LOCK", hash);
		}
		
		hash.clear();
		hash.put("TARGET", "UNLOCK");
		hash.put("USER_ID", userID);
		Request.request(Request.SYSTEM, "SYSTEM_WORK", hash);
	}
	
}
