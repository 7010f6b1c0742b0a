/*
 * Lists, counts, cancels and deletes reserved tasks, using the table-bound operations inherited
 * from ElletiaController together with named queries sent through Request.request. Each size
 * method pairs with a list method and handles filters the same way. "ALL" for site or creator
 * becomes "%", and a non-empty START_DATE switches to a _WITH_CONDITION query that takes the date
 * range as extra positional parameters. Paged methods turn CURPAGE and PERPAGE into an inclusive
 * row range added last, so parameter order must stay in step with each named query.
 */
package elletia.web.controller.deploy;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.beans.repository.RequestReference;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;

/**
 * Sets tableName to RESERVED_TASK for the operations inherited from ElletiaController.
 */
public class ReservedTaskController extends ElletiaController implements RequestReference{

	public ReservedTaskController(){
		tableName = "RESERVED_TASK";
	}
	
	/**
	 * Returns the count result for the filters. SITE and CREATE_USER must be present, because
	 * equals is called on them directly.
	 */
	public RowSet selectReservedTaskSize(Hashtable params){
	   RowSet rs = null;
	   Row row = null;

	   String site = (String)params.get("SITE");
	   String startDate = (String)params.get("START_DATE");
	   String endDate = (String)params.get("END_DATE");
	   String createUser = (String)params.get("CREATE_USER");
	   
	   ArrayList param = new ArrayList();
	   Hashtable data = new Hashtable();
	   
		// "%" takes the place of "ALL" so that the same positional slot serves both a chosen value
		// and no restriction.
		if(site.equals("ALL")){
			site = "%";
		}
		if(createUser.equals("ALL")){
			createUser = "%";
		}
		
		param.add(site);
		param.add(createUser);
	   
	   // With a start date the order is site, user, start, end, and END_DATE is added without
	   // being checked itself. Without a start date only site and user are sent.
	   if(startDate!=null && !startDate.equals("")){
			param.add(startDate);
			param.add(endDate);
			
			data.put("PARAM", param);
	
			rs = (RowSet)Request.request(QUERY, "SELECT_RESERVED_TASK_LIST_SIZE_WITH_CONDITION", data);
	   }else{
 			data.put("PARAM", param);

		 	rs = (RowSet)Request.request(QUERY, "SELECT_RESERVED_TASK_LIST_SIZE", data);
	   }
	   
	   return rs;
	}
	
	/**
	 * Returns one page of tasks using the same filters as selectReservedTaskSize, which supplies
	 * the matching total for paging.
	 */
	public RowSet selectReservedTask(Hashtable params){
	   RowSet rs = null;
	   Row row = null;
	   String curpage = null;
       String perpage = null;
       String beginNumber = "";
       String endNumber = "";

	   String site = (String)params.get("SITE");
	   String startDate = (String)params.get("START_DATE");
	   String endDate = (String)params.get("END_DATE");
	   String createUser = (String)params.get("CREATE_USER");
	   Hashtable data = new Hashtable();

	   ArrayList param = new ArrayList();

	   curpage = (String)params.get("CURPAGE");
	   perpage = (String)params.get("PERPAGE");

	   // Inclusive row range for the page: with CURPAGE 3 and PERPAGE 10, begin is (3-1)*10+1 = 21
	   // and end is 3*10 = 30. A missing or non-numeric value makes Integer.parseInt throw.
	   beginNumber = Integer.toString((Integer.parseInt(curpage)-1)*Integer.parseInt(perpage)+1);
	   endNumber = Integer.toString(Integer.parseInt(curpage)*Integer.parseInt(perpage));

	   if(site.equals("ALL")){
		   site = "%";
	   }
	   if(createUser.equals("ALL")){
		   createUser = "%";
	   }
	   
	   param.add(site);
	   param.add(createUser);
	   
	   // The row bounds always come last, after the optional date pair.
	   if(startDate!=null && !startDate.equals("")){
		 param.add(startDate);
		 param.add(endDate);
		 param.add(beginNumber);
		 param.add(endNumber);
		 
		 data.put("PARAM", param);
	   
		 rs = (RowSet)Request.request(QUERY, "SELECT_RESERVED_TASK_LIST_WITH_CONDITION", data);
	   }else{
		param.add(beginNumber);
		param.add(endNumber);
		data.put("PARAM", param);

	 	rs = (RowSet)Request.request(QUERY, "SELECT_RESERVED_TASK_LIST", data);
	   }

	   return rs;
	}
	
	/**
	 * Count counterpart of selectIndividualReservedTask, with the same filter handling.
	 */
	public RowSet selectIndividualReservedTaskSize(Hashtable params){
	   RowSet rs = null;
	   Row row = null;

	   String site = (String)params.get("SITE");
	   String startDate = (String)params.get("START_DATE");
	   String endDate = (String)params.get("END_DATE");
	   String createUser = (String)params.get("CREATE_USER");
	   
	   ArrayList param = new ArrayList();
	   Hashtable data = new Hashtable();

		if(site.equals("ALL")){
			site = "%";
		}
		if(createUser.equals("ALL")){
			createUser = "%";
		}
		
		param.add(site);
		param.add(createUser);
		
	   // The date pair is added twice, so the conditional individual query receives site, user,
	   // start, end, start, end.
	   if(startDate!=null && !startDate.equals("")){
			param.add(startDate);
			param.add(endDate);
			param.add(startDate);
			param.add(endDate);
				
		 	data.put("PARAM", param);
	
		 	rs = (RowSet)Request.request(QUERY, "SELECT_INDIVIDUAL_RESERVED_TASK_LIST_SIZE_WITH_CONDITION", data);
	   }else{
 			data.put("PARAM", param);

		 	rs = (RowSet)Request.request(QUERY, "SELECT_INDIVIDUAL_RESERVED_TASK_LIST_SIZE", data);
	   }
	   return rs;
	}
	
	public RowSet selectIndividualReservedTask(Hashtable params){
	   RowSet rs = null;
	   Row row = null;
	   String curpage = null;
      String perpage = null;
      String beginNumber = "";
      String endNumber = "";
      
      String site = (String)params.get("SITE");
	   String startDate = (String)params.get("START_DATE");
	   String endDate = (String)params.get("END_DATE");
	   String createUser = (String)params.get("CREATE_USER");

	   Hashtable data = new Hashtable();
	   ArrayList param = new ArrayList();
	   
	   curpage = (String)params.get("CURPAGE");
      perpage = (String)params.get("PERPAGE");

      // Same page-to-row arithmetic as selectReservedTask.
      beginNumber = Integer.toString((Integer.parseInt(curpage)-1)*Integer.parseInt(perpage)+1);
      endNumber = Integer.toString(Integer.parseInt(curpage)*Integer.parseInt(perpage));
		
		if(site.equals("ALL")){
			site = "%";
		}
		if(createUser.equals("ALL")){
			createUser = "%";
		}
		
		param.add(site);
		param.add(createUser);
		
	   // With dates there are eight parameters, ending in the row bounds; without dates there are
	   // four.
	   if(startDate!=null && !startDate.equals("")){
			param.add(startDate);
			param.add(endDate);
			param.add(startDate);
			param.add(endDate);
			param.add(beginNumber);
			param.add(endNumber);
				
		 	data.put("PARAM", param);
	
		 	rs = (RowSet)Request.request(QUERY, "SELECT_INDIVIDUAL_RESERVED_TASK_LIST_WITH_CONDITION", data);
	   }else{
			param.add(beginNumber);
			param.add(endNumber);
 			data.put("PARAM", param);

		 	rs = (RowSet)Request.request(QUERY, "SELECT_INDIVIDUAL_RESERVED_TASK_LIST", data);
	   }
	   
	   return rs;
	}
	
	/**
	 * Sets STATUS "D" on each listed task id through the inherited update. One Hashtable is
	 * reused: its RESERVED_TASK_ID is overwritten on each pass while STATUS stays set.
	 */
	public void cancelReservedTask(ArrayList taskList){
		Hashtable param = new Hashtable();
		param.put("STATUS", "D");
		
		for(int i=0; i<taskList.size(); i++){
			param.put("RESERVED_TASK_ID", (String)taskList.get(i));
			
			update(param);
		}
	}
	
	/**
	 * For each id, removes the task row with the inherited delete and then sends a DELETE request
	 * for RESERVED_SERVER_LIST with the same id, so a task's server entries are removed along with
	 * it.
	 */
	public void delete(ArrayList taskList){
		Hashtable param = new Hashtable();
		
		for(int i=0; i<taskList.size(); i++){
			param.put("RESERVED_TASK_ID", (String)taskList.get(i));
			
			super.delete(param);
			Request.request(DELETE, "RESERVED_SERVER_LIST", param);
		}
	}
}
