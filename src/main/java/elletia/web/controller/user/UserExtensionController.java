/*
 * Stores per-user attributes as one row per ATTRIBUTE and VALUE pair. They are read back into a
 * Hashtable and written one key at a time as an insert or an update.
 */
package elletia.web.controller.user;

import java.util.Enumeration;
import java.util.Hashtable;

import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;

public class UserExtensionController extends ElletiaController{
	public UserExtensionController(){
		tableName = "USER_EXTENSION";
	}
	
	public Hashtable getUserDefinedData(String userID){
		Hashtable result = new Hashtable();
		Hashtable param = new Hashtable();
		param.put("USER_ID",userID);
		RowSet rs = select(param);
		
		// Null, not an empty map, means the user has no rows. Rows with a null attribute or value
		// are skipped.
		if(rs == null || rs.size() == 0)return null;
		
		for(int i=0;i<rs.size();i++){
			String key = (rs.getRow(i)).getString("ATTRIBUTE");
			String value = (rs.getRow(i)).getString("VALUE");
			
			if(key != null && value != null){
				result.put(key,value);
			}
		}
		return result;
	}
	
	public boolean updateData(Hashtable data){
		// USER_ID is removed from the caller's map so that every remaining key is treated as an
		// attribute. false is returned only when USER_ID is missing.
		String userID = (String)data.remove("USER_ID");
		
		if(userID == null){
			System.out.println("UserExtensionController.updateData() : USER_ID is null..");
			return false;
		}
		
		Hashtable params = new Hashtable();
		
		RowSet rs = null;
		Enumeration e = data.keys();
		while(e.hasMoreElements()){
			Object key = e.nextElement();
			
			//해당 attribute가 이미 저장되어 있는 경우 업데이트
			params.clear();
			params.put("USER_ID",userID);
			params.put("ATTRIBUTE",key);
			// The lookup runs before VALUE is added, so it matches on USER_ID and ATTRIBUTE alone.
			// The same map then feeds the insert or the update.
			rs = select(params);
			params.put("VALUE",data.get(key));
			if(rs == null || rs.size() == 0){
				//입력
				insert(params);
			}else{
				//업데이트
				update(params);
			}
		}
		
		
		
		return true;
	}
}
