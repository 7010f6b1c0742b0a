/*
 * Stores which processes apply to an entry template in ENTRY_PROCESS, replacing the template's
 * existing rows with rows parsed from colon-separated process ID lists. insertEntryProcessList
 * writes one list as DEPLOY rows. insertEntryProcessListType clears the template's rows once, then
 * writes a DEPLOY list and a MODIFY list through insertentryProcessList.
 */
package elletia.web.controller.workflow;

import java.util.Hashtable;
import java.util.StringTokenizer;

import elletia.web.controller.ElletiaController;

public class EntryProcessController extends ElletiaController{

	public EntryProcessController() {
		tableName = "ENTRY_PROCESS";
	}
	
	public void insertEntryProcessList(Hashtable params) {

		String entryID = (String)params.get("ENTRY_TEMPLATE_ID");		
		// remove takes the list out of the caller's map; when the key is absent nothing is deleted
		// or inserted.
		String processList = (String) params.remove("PROCESS_LIST");
		if (processList != null) {
			StringTokenizer tokenizer = new StringTokenizer(processList, ":");
			EntryProcessController controller =new EntryProcessController();
			Hashtable temp = new Hashtable();
			temp.put("ENTRY_TEMPLATE_ID", entryID);
			// Deleting by template ID first makes the list replace the stored rows; for example
			// "P1:P2" leaves exactly two DEPLOY rows.
			controller.delete(temp);
			temp.clear();
			while (tokenizer.hasMoreTokens()) {
				temp.put("ENTRY_TEMPLATE_ID", entryID);			
				temp.put("PROCESS_ID", tokenizer.nextToken());
				temp.put("PROCESS_TYPE", "DEPLOY");
				controller.insert(temp);
			}		
		}
	}

	public void insertEntryProcessListType(Hashtable params) {

		String entryID = (String)params.get("ENTRY_TEMPLATE_ID");
		String processListDeploy = (String) params.remove("PROCESS_LIST_DEPLOY");
		String processListModify = (String) params.remove("PROCESS_LIST_MODIFY");
		EntryProcessController controller =new EntryProcessController();
		Hashtable temp = new Hashtable();
		temp.put("ENTRY_TEMPLATE_ID", entryID);
		// Rows are deleted even when both lists are absent, which leaves the template with no
		// process rows.
		controller.delete(temp);
		insertentryProcessList(controller, entryID, processListDeploy, "DEPLOY");
		insertentryProcessList(controller, entryID, processListModify, "MODIFY");
		
		
	}
	public void insertentryProcessList(EntryProcessController controller, String entryID, String processList, String type) {
		
		
		if (processList != null) {
			StringTokenizer tokenizer = new StringTokenizer(processList, ":");
			Hashtable temp = new Hashtable();
			temp.put("ENTRY_TEMPLATE_ID", entryID);
			temp.clear();
			// One map is reused for every row; each pass overwrites all three keys before the
			// insert.
			while (tokenizer.hasMoreTokens()) {
				temp.put("ENTRY_TEMPLATE_ID", entryID);			
				temp.put("PROCESS_ID", tokenizer.nextToken());
				temp.put("PROCESS_TYPE", type);
				controller.insert(temp);
			}		
		}
	
	}
	
}
