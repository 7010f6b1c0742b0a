/*
 * Wraps the NOTIFY_CONTROL table, which holds notification rows for notices with a read flag
 * (NOTIFY_STATUS) and a kept flag (KEEPING_STATUS). Both update methods find the row matching the
 * caller's keys with DATA_TYPE forced to NOTICE, then change its flag from N to Y by
 * NOTIFY_CONTROL_ID, so repeating a call changes nothing.
 */
package elletia.web.controller.notice;

import java.util.Hashtable;

import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;

public class NotifyController extends ElletiaController{
	
	public NotifyController(){
		tableName = "NOTIFY_CONTROL";
	
	}
	
	/**
	 * Only the first matching row is checked and updated. params is cleared and reused, so the
	 * update carries only the flag and the row id.
	 */
	public void updateNotifyStatus(Hashtable params){
		params.put("DATA_TYPE","NOTICE");
		
		RowSet rowSet = this.select(params);
		
		if(rowSet != null && rowSet.size() > 0){
			Row row = rowSet.getRow(0);
			
			String notifyStatus = row.getString("NOTIFY_STATUS");
			String notifyID = row.getString("NOTIFY_CONTROL_ID");
			
			if(notifyStatus != null && notifyStatus.equals("N")){
				params.clear();
				params.put("NOTIFY_STATUS","Y");
				params.put("NOTIFY_CONTROL_ID",notifyID);				
				update(params);			
			}
		}		
	}
	
	
	/**
	 * Uses the same lookup and first-row rule as updateNotifyStatus, applied to KEEPING_STATUS.
	 */
	public void updateKeepingStatus(Hashtable params){
		params.put("DATA_TYPE","NOTICE");
		
		RowSet rowSet = this.select(params);
		
		if(rowSet != null && rowSet.size() > 0){
			Row row = rowSet.getRow(0);
			
			String notifyStatus = row.getString("KEEPING_STATUS");
			String notifyID = row.getString("NOTIFY_CONTROL_ID");
			
			if(notifyStatus != null && notifyStatus.equals("N")){
				params.clear();
				params.put("KEEPING_STATUS","Y");
				params.put("NOTIFY_CONTROL_ID",notifyID);				
				update(params);			
			}
		}
	}

}
