/*
 * Gives access to PROCESS_INSTANCE through the inherited controller methods, and reads instance
 * logs and content through named queries sent to the repository layer.
 */
package elletia.web.controller.workflow;

import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;

public class ProcessInstanceController extends ElletiaController {

	public ProcessInstanceController() {
		tableName = "PROCESS_INSTANCE";
	}

	/**
	 * select ProcessInstance's log
	 */
	public RowSet selectProcessInstanceLog(Hashtable data) {
		return (RowSet)Request.request(Request.QUERY,"PROCESS_INSTANCE_LOG",data);
	}
	
	/**
	 * number of ProcessInstance's log
	 */
	public int numberOfProcessInstanceLog(Hashtable data) {
		
		RowSet rowSet = null;
		int    count	= 0;
		
		rowSet = (RowSet)Request.request(Request.QUERY,"NUMBER_OF_PROCESS_INSTANCE_LOG",data);
		
		// The count query returns a single row, and CNT from row 0 is the result, so the query
		// must return at least one row.
		count = rowSet.getRow(0).getInt("CNT");
		
		return count;
		
	}
	
	/**
	 * select ProcessInstance
	 */
	public RowSet selectProcessInstance(Hashtable data) {
		return (RowSet)Request.request(Request.QUERY,"SELECT_{USER,CONTENT,PROCESS_INSTANCE_LOG,PROCESS_INSTANCE_USER}_CONTENT",data);
	}


}
