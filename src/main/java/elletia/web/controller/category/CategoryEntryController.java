/*
 * Maintains the CATEGORY_ENTRY rows that link a category to entry templates and keeps their entry
 * presentations in step with them. Deleting removes the matching rows and then each row's
 * presentations through EntryPresentationController. Copying re-creates a source category's
 * entries under a target category and can copy the presentations too.
 */
package elletia.web.controller.category;

import java.util.Hashtable;

import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;
import elletia.web.controller.template.EntryPresentationController;

public class CategoryEntryController extends ElletiaController{

	/**
	 * Constructor
	 */
	public CategoryEntryController(){
		tableName = "CATEGORY_ENTRY";
	}

	/**
	 *	delete entryID, entryPrisentation
	 */
	@Override
	public void delete(Hashtable hash){
		
		// The rows are read before the delete so their CATEGORY_ENTRY_ID values are still known
		// when the presentations are removed afterwards.
		RowSet categoryEntryList = super.select(hash);
		super.delete(hash);
		
		if(categoryEntryList!=null){
			
			Hashtable temp = new Hashtable();
			
			for(int i=0; i<categoryEntryList.size(); i++){
				String categoryEntryID = categoryEntryList.getRow(i).getString("CATEGORY_ENTRY_ID");
				// One table is reused for every row, so each pass overwrites the single key and
				// deletes that one entry's presentations.
				temp.put("CATEGORY_ENTRY_ID", categoryEntryID);
				
				EntryPresentationController entryController = new EntryPresentationController();
				entryController.delete(temp);
			}
		}
	
	}
	
	/**
	 * copy
	 */	
	public void copy(String type, String sourceCategoryID, String targetCategoryID){
		
		EntryPresentationController entryPresentationController = new EntryPresentationController();
		Hashtable hash = new Hashtable();
		
		hash.put("CATEGORY_ID", sourceCategoryID);
		RowSet rowSet = super.select(hash);
		
		if(rowSet!=null){
			// CATEGORY_ID is switched to the target once, while ENTRY_TEMPLATE_ID is overwritten
			// for each row, so every insert carries the current row's template under the target
			// category.
			hash.put("CATEGORY_ID", targetCategoryID);
			for(int i=0; i<rowSet.size(); i++){
				String oldCategoryEntryID;
				String newCategoryEntryID = null;
				oldCategoryEntryID = rowSet.getRow(i).getString("CATEGORY_ENTRY_ID");
				// A row without a template is not inserted and leaves newCategoryEntryID null, so
				// no presentation copy follows for it.
				if(rowSet.getRow(i).getString("ENTRY_TEMPLATE_ID") != null){
					hash.put("ENTRY_TEMPLATE_ID",   rowSet.getRow(i).getString("ENTRY_TEMPLATE_ID"));
					newCategoryEntryID = super.insert(hash);
				}
				// Only the type "WITH_PRESENTATION" copies presentations from the old entry ID to
				// the new one; any other type copies the entry rows alone.
				if(newCategoryEntryID!=null && type.equals("WITH_PRESENTATION")){
					entryPresentationController.copy(oldCategoryEntryID, newCategoryEntryID);
				}
			}
		}
	}
}
