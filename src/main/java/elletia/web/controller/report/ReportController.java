/*
 * Turns report filter maps from the web layer into ordered positional parameter lists and runs
 * named queries through Request.request with Request.QUERY. Each method wraps its list in a fresh
 * Hashtable under the key PARAM, so the order in which values are added must match the
 * placeholders of the chosen query. Filters given as ALL become %% and a user name is wrapped in
 * %, and a blank START_DATE picks the variant without a date range. The paged list methods compute
 * a row window from CURPAGE and PERPAGE, and their Size counterparts apply the same filters
 * without the window, so a count and its page agree.
 */
package elletia.web.controller.report;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;

public class ReportController extends ElletiaController {
	
	/**
	*
	*@param params : parameters needed for DB transaction 
	*@exicute query : SELECT_REPORT_LIST or SELECT_REPORT_LIST_WITH_CONDITION 
	*@return rowSet of requested data
	 */	
	public RowSet selectSiteList(Hashtable params) {
		String startDate = (String) params.get("START_DATE");
		String endDate = (String) params.get("END_DATE");
		String user = (String) params.get("CREATE_USER");
		String status = (String) params.get("CONTENT_STATE");
		
		Hashtable temp = new Hashtable();
		ArrayList param = new ArrayList();
		
		// A missing CREATE_USER becomes %% so no user is filtered out; otherwise the name is
		// wrapped, e.g. abc becomes %abc%.
		if(user == null) user ="%%";
		else user = "%"+user+"%";		
		// CONTENT_STATE must be present, since a null value throws NullPointerException here; ALL
		// becomes %% and any other state is passed unchanged.
		if(status.equals("ALL")) status = "%%";

		// Parameter order is SITE_ID, state, user, while selectContentList and the site-content
		// methods put user before state.
		param.add((String) params.get("SITE_ID"));
		param.add(status);
		param.add(user);
		
		RowSet rowSet = null;
		
		// START_DATE must be non-null; an empty string selects the query without a date range,
		// otherwise START_DATE and END_DATE are appended as the fourth and fifth parameters.
		if(startDate.equals("")) {
			temp.put("PARAM", param);
			rowSet = (RowSet) Request.request(Request.QUERY, "SELECT_REPORT_LIST", temp);
		}
		else {
			param.add(startDate);
			param.add(endDate);
			temp.put("PARAM", param);
			rowSet = (RowSet) Request.request(Request.QUERY, "SELECT_REPORT_LIST_WITH_CONDITION", temp);
		}
		
		return rowSet;
	}	

	 /**
	*
	*@param params : parameters needed for DB transaction 
	*@exicute query : SELECT_REPORT_CATEGORY_LIST or SELECT_REPORT_CATEGORY_LIST_WITH_CONDITION
	*@return rowSet of requested data
	 */
	public RowSet selectCategoryList(Hashtable params) {
		String startDate = (String) params.get("START_DATE");
		String endDate = (String) params.get("END_DATE");
		String user = (String) params.get("CREATE_USER");
		String status = (String) params.get("CONTENT_STATE");
		
		Hashtable temp = new Hashtable();
		ArrayList param = new ArrayList();
		
		if(user == null)user ="%%";
		else user = "%"+user+"%";		
		if(status.equals("ALL"))status = "%%";

		// Same flow as selectSiteList, keyed by CATEGORY_ID with the order category, state, user.
		param.add((String) params.get("CATEGORY_ID"));
		param.add(status);
		param.add(user);
		
		RowSet rowSet = null;
		
		// END_DATE is only read when START_DATE is non-empty and is passed even if null.
		if(startDate.equals("")) {
			temp.put("PARAM", param);
			rowSet = (RowSet) Request.request(Request.QUERY, "SELECT_REPORT_CATEGORY_LIST", temp);
		}
		else {
			param.add(startDate);
			param.add(endDate);
			temp.put("PARAM", param);
			rowSet = (RowSet) Request.request(Request.QUERY, "SELECT_REPORT_CATEGORY_LIST_WITH_CONDITION", temp);
		}
		return rowSet;
	}
	
	 /**
	*
	*@param params : parameters needed for DB transaction 
	*@exicute query : SELECT_REPORT_CONTENT_LIST or SELECT_REPORT_CONTENT_LIST_WITH_CONDITION or SELECT_REPORT_CONTENT_LIST_WITH_UPDATE_CONDITION
	*@return rowSet of requested data
	 */	
	public RowSet selectContentList(Hashtable params) {
		String startDate = (String) params.get("START_DATE");
		String endDate = (String) params.get("END_DATE");
		String user = (String) params.get("CREATE_USER");
		String status = (String) params.get("CONTENT_STATE");
		
		Hashtable temp = new Hashtable();
		ArrayList param = new ArrayList();
		
		if(user == null) user ="%%";
		else user = "%"+user+"%";		
		if(status.equals("ALL")) status = "%%";

		param.add((String) params.get("CATEGORY_ID"));
		// User comes before state here, unlike selectSiteList and selectCategoryList.
		param.add(user);
		param.add(status);
		
		RowSet rowSet = null;
		
		if(startDate.equals("")) {
			temp.put("PARAM", param);
			rowSet = (RowSet) Request.request(Request.QUERY, "SELECT_REPORT_CONTENT_LIST", temp);
		}
		else if(status.equals("%%") || status.equals("UPDATE")){
			param.add(startDate);
			param.add(endDate);
			temp.put("PARAM", param);
			rowSet = (RowSet) Request.request(Request.QUERY, "SELECT_REPORT_CONTENT_LIST_WITH_UPDATE_CONDITION", temp);
		}
		else {
			param.add(startDate);
			param.add(endDate);
			temp.put("PARAM", param);
			rowSet = (RowSet) Request.request(Request.QUERY, "SELECT_REPORT_CONTENT_LIST_WITH_CONDITION", temp);
		}

		return rowSet;
	}

	 /**
	*
	*@param params : parameters needed for DB transaction 
	*@exicute query : SELECT_REPORT_SITE_CONTENT_LIST or SELECT_REPORT_SITE_CONTENT_LIST_WITH_CONDITION or SELECT_REPORT_SITE_CONTENT_LIST_WITH_UPDATE_CONDITION
	*@return rowSet of requested data
	 */		
	public RowSet selectSiteContentList(Hashtable params) {
		RowSet rs = null;
		Row row = null;
		String curpage = null;
		String perpage = null;
		String beginNumber = "";
		String endNumber = "";
		
		String startDate = (String) params.get("START_DATE");
		String endDate = (String) params.get("END_DATE");
		String user = (String) params.get("CREATE_USER");
		String status = (String) params.get("CONTENT_STATE");
		String siteID = (String) params.get("SITE_ID");
		
		Hashtable data = new Hashtable();
		ArrayList param = new ArrayList();
		
		if(user == null) user ="%%";
		else user = "%"+user+"%";		
		if(status.equals("ALL")) status = "%%";
		
		// SITE_ID must be present, since a null value throws NullPointerException; ALL widens to
		// %% like the other filters.
		if(siteID.equals("ALL")) siteID = "%%";

		param.add(siteID);
		param.add(user);
		param.add(status);
		
		curpage = (String)params.get("CURPAGE");
		perpage = (String)params.get("PERPAGE");

		// Computes a 1-based inclusive row window for the requested page; CURPAGE 3 with PERPAGE
		// 10 gives 3*10-10+1 = 21 through 30. Both values must parse as integers or
		// NumberFormatException is thrown, and the window is built before the branch so every
		// query variant gets it.
		beginNumber = Integer.parseInt(curpage) * Integer.parseInt(perpage) - Integer.parseInt(perpage) + 1 + "";
		endNumber = Integer.parseInt(curpage) * Integer.parseInt(perpage) + "";		
		
		if(startDate.equals("")) {
			// In each of the three branches the window bounds are the last two parameters, after
			// the date range when one is given: site, user, state, [start, end], begin, end.
			param.add(beginNumber);
			param.add(endNumber);
			data.put("PARAM", param);
			rs = (RowSet) Request.request(Request.QUERY, "SELECT_REPORT_SITE_CONTENT_LIST", data);		
		}
		else if(status.equals("%%") || status.equals("UPDATE")) {
			param.add(startDate);
			param.add(endDate);
			param.add(beginNumber);
			param.add(endNumber);
			data.put("PARAM", param);
			rs = (RowSet) Request.request(Request.QUERY, "SELECT_REPORT_SITE_CONTENT_LIST_WITH_UPDATE_CONDITION", data);		

		}
		else {
			param.add(startDate);
			param.add(endDate);
			param.add(beginNumber);
			param.add(endNumber);
			data.put("PARAM", param);
			rs = (RowSet) Request.request(Request.QUERY, "SELECT_REPORT_SITE_CONTENT_LIST_WITH_CONDITION", data);		

		}
		return rs;
	}

	 /**
	*
	*@param params : parameters needed for DB transaction 
	*@exicute query : SELECT_REPORT_SITE_CONTENT_LIST_SIZE or SELECT_REPORT_SITE_CONTENT_LIST_SIZE_WITH_CONDITION or SELECT_REPORT_SITE_CONTENT_LIST_SIZE_WITH_UPDATE_CONDITION 
	*@return rowSet of requested data
	 */		 
	public RowSet selectSiteContentListSize(Hashtable params) {
		RowSet rs = null;
		Row row = null;
		
		String startDate = (String) params.get("START_DATE");
		String endDate = (String) params.get("END_DATE");
		String user = (String) params.get("CREATE_USER");
		String status = (String) params.get("CONTENT_STATE");
		String siteID = (String) params.get("SITE_ID");
		
		Hashtable data = new Hashtable();
		ArrayList param = new ArrayList();
		
		if(user == null) user ="%%";
		else user = "%"+user+"%";		
		if(status.equals("ALL")) status = "%%";
		
		if(siteID.equals("ALL")) siteID = "%%";

		// Same filters, parameter order and branch choice as selectSiteContentList, without the
		// page window, so the count matches the paged rows.
		param.add(siteID);
		param.add(user);
		param.add(status);
		
		if(startDate.equals("")) {
			data.put("PARAM", param);
			rs = (RowSet) Request.request(Request.QUERY, "SELECT_REPORT_SITE_CONTENT_LIST_SIZE", data);		
		}
		else if(status.equals("%%") || status.equals("UPDATE")) {
			param.add(startDate);
			param.add(endDate);
			data.put("PARAM", param);
			rs = (RowSet) Request.request(Request.QUERY, "SELECT_REPORT_SITE_CONTENT_LIST_SIZE_WITH_UPDATE_CONDITION", data);		
		}
		else {
			param.add(startDate);
			param.add(endDate);
			data.put("PARAM", param);
			rs = (RowSet) Request.request(Request.QUERY, "SELECT_REPORT_SITE_CONTENT_LIST_SIZE_WITH_CONDITION", data);		
		}
		return rs;
	}

	 /**
	*
	*@param params : parameters needed for DB transaction 
	*@exicute query : SELECT_DEPLOY_LOG_LIST_SIZE or SELECT_DEPLOY_LOG_LIST_SIZE_WITH_CONDITION
	*@return rowSet of requested data
	 */
	public RowSet selectDeployListSize(Hashtable params) {
		RowSet rs = null;
		Row row = null;
		
		String result = (String) params.get("RESULT");
		String startDate = (String) params.get("START_DATE");
		String endDate = (String) params.get("END_DATE");
		String type = (String) params.get("TYPE");
		
		ArrayList param = new ArrayList();	
		Hashtable data = new Hashtable(); 
		
		// RESULT must be present, and ALL becomes %%; TYPE is passed unchanged, null included.
		if(result.equals("ALL")) result = "%%";

		param.add(type);
		param.add(result);
		
		// Unlike the content methods, a null START_DATE is accepted and treated like an empty one.
		if(startDate == null || startDate.equals("")) {
			data.put("PARAM", param);
			rs = (RowSet) Request.request(Request.QUERY, "SELECT_DEPLOY_LOG_LIST_SIZE", data);
		}
		else {
			param.add(startDate);
			param.add(endDate);
			data.put("PARAM", param);
			rs = (RowSet) Request.request(Request.QUERY, "SELECT_DEPLOY_LOG_LIST_SIZE_WITH_CONDITION", data);
		}
		return rs;
	}

	 /**
	*
	*@param params : parameters needed for DB transaction 
	*@exicute query :SELECT_DEPLOY_LOG_LIST or SELECT_DEPLOY_LOG_LIST_WITH_CONDITION 
	*@return rowSet of requested data
	 */	
	public RowSet selectDeployList(Hashtable params) {
		RowSet rs = null;
		Row row = null;
		String curpage = null;
		String perpage = null;
		String beginNumber = "";
		String endNumber = "";
		
		String result = (String) params.get("RESULT");
		String startDate = (String) params.get("START_DATE");
		String endDate = (String) params.get("END_DATE");
		String type = (String) params.get("TYPE");
		
		Hashtable data = new Hashtable();
		ArrayList param = new ArrayList();
		
		curpage = (String)params.get("CURPAGE");
		perpage = (String)params.get("PERPAGE");

		// Same page window as selectSiteContentList, e.g. CURPAGE 1 with PERPAGE 20 gives rows 1
		// through 20. Paging is parsed before RESULT is checked, so a missing paging value fails
		// first.
		beginNumber = Integer.parseInt(curpage) * Integer.parseInt(perpage) - Integer.parseInt(perpage) + 1 + "";
		endNumber = Integer.parseInt(curpage) * Integer.parseInt(perpage) + "";
		
		if(result.equals("ALL")) result = "%%";
		
		param.add(type);
		param.add(result);
		
		if(startDate == null || startDate.equals("")) {
			// Order is type, result, [start, end], begin, end, matching selectDeployListSize apart
			// from the trailing window.
			param.add(beginNumber);
			param.add(endNumber);
			data.put("PARAM", param);
			rs = (RowSet) Request.request(Request.QUERY, "SELECT_DEPLOY_LOG_LIST", data);
		}
		else {
			param.add(startDate);
			param.add(endDate);
			param.add(beginNumber);
			param.add(endNumber);
			data.put("PARAM", param);
			rs = (RowSet) Request.request(Request.QUERY, "SELECT_DEPLOY_LOG_LIST_WITH_CONDITION", data);
		}
		return rs;
	}
	
	 /**
	*
	*@param logID : log id of the deployed content 
	*@return deployed site name 
	 */		
	public String selectDeploySiteName(String logID) {
		String siteName = null;
		RowSet rs = null;
		
		Hashtable params = new Hashtable();
		ArrayList param = new ArrayList();
		
		param.add(logID);
		params.put("PARAM", param);
		
		rs = (RowSet) Request.request(Request.QUERY, "SELECT_DEPLOY_SITE_NAME", params);
		// Takes NAME from the first row only, and null is returned when the query yields null or
		// no rows.
		if(rs != null && rs.size() > 0)	siteName = rs.getRow(0).getString("NAME");
		
		return siteName;
	}
	
	 /**
	*
	*@param params : parameters needed for DB transaction 
	*@exicute query : SELECT_DEPLOYED_SERVER_LIST or SELECT_DEPLOYED_SERVER_LIST_OF_CONTENT 
	*@return drilldown data for deployed servers 
	 */	
	public RowSet selectDeployServerList(Hashtable params) {
		RowSet rowSet = null;
		
		String contentID = (String) params.get("CONTENT_ID");
		String logID = (String) params.get("LOG_ID");
		
		Hashtable param = new Hashtable();
		ArrayList data = new ArrayList();

		// Without CONTENT_ID the servers of the whole log are listed; with it the list is narrowed
		// to that content, passing CONTENT_ID before LOG_ID.
		if(contentID == null){
			data.add(logID);
			param.put("PARAM", data);
			rowSet = (RowSet) Request.request(Request.QUERY, "SELECT_DEPLOYED_SERVER_LIST", param);
		}
		else {
			data.add(contentID);
			data.add(logID);
			param.put("PARAM", data);
			rowSet = (RowSet) Request.request(Request.QUERY, "SELECT_DEPLOYED_SERVER_LIST_OF_CONTENT", param);
		}
		return rowSet;
	}	
	
	 /**
	*
	*@param params : parameters needed for DB transaction 
	*@exicute query : SELECT_DEPLOY_FILE_LIST
	*@return drilldown data for deployed files
	 */	
	public RowSet selectDeployFileInfo(Hashtable params) {
		String contentID = (String) params.get("CONTENT_ID");
		String serverLogID = (String) params.get("SERVER_LOG_ID");
		
		Hashtable param = new Hashtable();
		ArrayList data = new ArrayList();
		
		data.add(contentID);
		// SERVER_LOG_ID is added twice, so the query takes three positional parameters and the
		// server log id fills both the second and the third.
		data.add(serverLogID);
		data.add(serverLogID);
		param.put("PARAM", data);

		return (RowSet)Request.request(Request.QUERY, "SELECT_DEPLOY_FILE_LIST", param);
	}
	
	 /**
	*
	*@param params : parameters needed for DB transaction 
	*@exicute query : SELECT_DEPLOYED_CONTENT_LIST_OF_SERVER or SELECT_DEPLOYED_CONTENT 
	*@return drilldown data for deployed contents related to the server
	 */			
	public RowSet selectDeployContentList(Hashtable params) {
		RowSet rowSet = null;
		
		Hashtable param = new Hashtable();
		ArrayList temp = new ArrayList();

		String id = (String) params.get("LOG_ID");
		
		// LOG_ID takes precedence, and contents are listed by SERVER_LOG_ID only when LOG_ID is
		// missing.
		if(id == null) {
			temp.add((String) params.get("SERVER_LOG_ID"));
			param.put("PARAM", temp);
			rowSet = (RowSet) Request.request(Request.QUERY, "SELECT_DEPLOYED_CONTENT_LIST_OF_SERVER", param);
		}
		else {
			temp.add(id);
			param.put("PARAM", temp);
			rowSet = (RowSet) Request.request(Request.QUERY, "SELECT_DEPLOYED_CONTENT", param);
		}
		return rowSet;
	}
		
	 /**
	*
	*@param params : parameters needed for DB transaction 
	*@exicute query : SELECT_DEPLOYED_SERVER_DB_LIST_OF_CONTENT or SELECT_DEPLOYED_SERVER_LIST 
	*@return drilldown data for DB's related to the deployed contents
	 */		
	public RowSet selectDeployDBServerList(Hashtable params) {
		RowSet rowSet = null;
		
		String contentID = (String) params.get("CONTENT_ID");
		String logID = (String) params.get("LOG_ID");
		
		Hashtable param = new Hashtable();
		ArrayList data = new ArrayList();

		// The branch test is the reverse of the one in selectDeployServerList, and the branch
		// without a content id runs that method's SELECT_DEPLOYED_SERVER_LIST query with LOG_ID
		// alone.
		if(contentID != null){ 
			System.out.println("하나의 로그에 하나의 컨텐츠가 배포된 DB 정보를 알수 있는 리스트");
			data.add(contentID);
			data.add(logID);
			param.put("PARAM", data);
			rowSet = (RowSet)Request.request(Request.QUERY, "SELECT_DEPLOYED_SERVER_DB_LIST_OF_CONTENT", param);
			
			// Prints SERVER_TYPE and TABLE_NAME of each returned row to standard output; the rows
			// themselves are returned unchanged.
			for(int i = 0; i < rowSet.size(); i++){
				Row row = rowSet.getRow(i);
				System.out.println("SERVER_TYPE::::"+row.getString("SERVER_TYPE"));
				System.out.println("TABLE_TYPE::::"+row.getString("TABLE_NAME"));
			}
		}
		else {
			data.add(logID);
			param.put("PARAM", data);
			rowSet = (RowSet) Request.request(Request.QUERY, "SELECT_DEPLOYED_SERVER_LIST", param);
		}
		return rowSet;

	} 

	 /**
	*
	*@param params : parameters needed for DB transaction 
	*@exicute query : DEPLOY_DB_LOG_LIST 
	*@return true if any deployed DB log exists
	 */	
	public boolean selectDeployDBList(Hashtable params) {
		RowSet rowSet = null;
		boolean isDBList = false;
		
		Hashtable param = new Hashtable();
		ArrayList temp = new ArrayList();
		
		// CONTENT_LOG_ID is the only parameter; the result is true only when at least one row
		// comes back, and false for a null RowSet.
		temp.add((String) params.get("CONTENT_LOG_ID"));
		param.put("PARAM", temp);
		
		rowSet = (RowSet) Request.request(Request.QUERY, "DEPLOY_DB_LOG_LIST", param);
		
		if(rowSet != null && rowSet.size() > 0) isDBList = true;
		
		return isDBList;
	}	
		 
	 /**
	*
	*@param params : parameters needed for DB transaction 
	*@exicute query : DEPLOY_FILE_LOG_LIST 
	*@return true if any deployed file log exists
	 */
	public boolean selectDeployFileList(Hashtable params) {
		RowSet rowSet = null;
		boolean isFileList = false;
		
		Hashtable param = new Hashtable();
		ArrayList temp = new ArrayList();
		
		temp.add((String) params.get("CONTENT_LOG_ID"));
		param.put("PARAM", temp);
		
		rowSet = (RowSet) Request.request(Request.QUERY, "DEPLOY_FILE_LOG_LIST", param);
		
		// Same existence check as selectDeployDBList, against DEPLOY_FILE_LOG_LIST.
		if(rowSet != null && rowSet.size() > 0) isFileList = true;
		
		return isFileList;
	}	 
	 
	 /**
	*
	*@param params : parameters needed for DB transaction 
	*@exicute query : SELECT_DEPLOY_DB_LIST 
	*@return drilldown data for the deployed DB
	 */
	public RowSet selectDeployDBInfo(Hashtable params) {
		String contentID = (String) params.get("CONTENT_ID");
		String serverLogID = (String) params.get("SERVER_LOG_ID");
		
		Hashtable param = new Hashtable();
		ArrayList data = new ArrayList();
		
		data.add(contentID);
		data.add(serverLogID);
		// Same three-parameter layout as selectDeployFileInfo, with the server log id repeated for
		// the second and third placeholders.
		data.add(serverLogID);
		param.put("PARAM", data);

		return (RowSet)Request.request(Request.QUERY, "SELECT_DEPLOY_DB_LIST", param);
	}		
}
