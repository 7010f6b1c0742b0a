/*
 * Deletes entry rules from the ENTRY_RULE table, one inherited delete per RULE_ID in the given
 * list, reusing one map across passes.
 */
package elletia.web.controller.environment;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.web.controller.ElletiaController;

/**
 * Environment 의 Entry Rule 관리 컨트롤러
 */
public class EntryRuleController extends ElletiaController {

	public EntryRuleController() {
		tableName = "ENTRY_RULE";
	}
	
	public void deleteList(ArrayList al){
		Hashtable hash = new Hashtable();
		
		for(int i = 0 ; i < al.size() ; i++){
			hash.put("RULE_ID", al.get(i));
			super.delete(hash);
		}
	}

}
