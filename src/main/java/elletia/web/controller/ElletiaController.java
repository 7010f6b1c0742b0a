/*
 * Generic table controller: the string constants name repository tables, and the instance methods
 * forward select, insert, delete, update and count calls for the table held in tableName to
 * Request.request. They use operation codes from the implemented interfaces. Callers pass their
 * criteria in a Hashtable and get back whatever the repository returns, cast to RowSet or String.
 * selectCount reuses the select path with a flag and reads the count from the first row.
 * getLanguage asks the repository's SYSTEM handler for the current language.
 */
package elletia.web.controller;

import java.util.Hashtable;

import elletia.beans.deploy.DeployConstants;
import elletia.beans.repository.Request;
import elletia.beans.repository.RequestReference;
import elletia.fw.sql.RowSet;

/**
 * The implemented interfaces supply the SELECT, INSERT, DELETE, UPDATE and SYSTEM codes used
 * unqualified below, since the class declares none of them itself.
 */
public class ElletiaController implements RequestReference, DeployConstants
{
	/**
	   Table names used in repository requests.
	 */

    public static final String GROUP_TABLE = "GROUP";
	/**
	 * Each value is a table key of the kind passed as the second argument of Request.request, as
	 * tableName is in the methods below.
	 */
	public static final String USER_TABLE = "USER";
	public static final String USER_EXTENSION_TABLE = "USER_EXTENSION";
	public static final String GROUP_USER_TABLE = "GROUP_USER";
	public static final String MESSAGE_TABLE = "MESSAGE";
	public static final String TODOLIST_TABLE = "TODO_LIST";	
	public static final String CONTENT_TABLE = "CONTENT";
	public static final String CONTENT_EXTENSION_TABLE = "CONTENT_EXTENSION";	
	public static final String CATEGORY_TABLE = "CATEGORY";	
	public static final String CATEGORY_ENTRY_TABLE = "CATEGORY_ENTRY";	
	public static final String WORKFLOW_TABLE = "WORKFLOW";
	public static final String ENTRY_TEMPLATE_TABLE = "ENTRY_TEMPLATE";
    public static final String PRESENTATION_TEMPLATE_TABLE = "PRESENTATION_TEMPLATE";
	public static final String SITE_TABLE  = "SITE";
	public static final String SERVER_TABLE = "SERVER";
	public static final String MARINE_TABLE = "MARINE";
	public static final String MARINE_REPLY_TABLE = "MARINE_REPLY";	
	public static final String PROCESS_TABLE = "PROCESS";
	public static final String FOLDER_MAP_TABLE = "FOLDER_MAP";
	public static final String FOLDER_MAP_EXTENSION_TABLE = "FOLDER_MAP_EXTENSION";	
	public static final String ACCESS_CONTROL_TABLE = "ACCESS_CONTROL";	
	public static final String CATEGORY_EXTENSION_TABLE = "CATEGORY_EXTENSION";
	public static final String ENTRY_PRESENTATION_TABLE = "ENTRY_PRESENTATION";
	public static final String LOG_TABLE = "LOG";
	public static final String ALIAS_TABLE = "ALIAS";
	public static final String ALIAS_MEMBER_TABLE = "ALIAS_MEMBER";
	public static final String DEPLOY_TABLE = "DEPLOY_TABLE";
	public static final String DEPLOY_COLUMN_TABLE = "DEPLOY_COLUMN";
	public static final String CODE_TABLE = "CODE";
	public static final String SYSTEM_POLICY_TABLE = "SYSTEM_POLICY";
	public static final String DEPLOY_FILE_LOG = "DEPLOY_FILE_LOG";	
	public static final String DEPLOY_DB_LOG = "DEPLOY_DB_LOG";	
	public static final String ENTRY_RULE_TABLE = "ENTRY_RULE";
	public static final String FILE_TYPE_TABLE = "FILE_TYPE";
	public static final String STORAGE_TABLE = "STORAGE";
	public static final String ERROR_CODE_TABLE = "ERROR_CODE";	
	public static final String RESERVED_TASK_TABLE = "RESERVED_TASK";
	public static final String RESERVED_SERVER_TABLE = "RESERVED_SERVER_LIST";
	public static final String NOTICE_TABLE  = "NOTICE";
	public static final String NOTIFY_CONTROL_TABLE = "NOTIFY_CONTROL";
	public static final String MESSAGE_BOX_TABLE = "MESSAGE_BOX";
	public static final String ENTRY_PROPERTIES_TABLE = "ENTRY_PROPERTIES";
	public static final String MAIN_MENU_TABLE = "MAIN_MENU";
	public static final String SUB_MENU_TABLE = "SUB_MENU";		
	public static final String ENTRY_PROCESS_TABLE = "ENTRY_PROCESS";
	public static final String WORKITEM_EXTENSION_TABLE  = "WORKITEM_EXTENSION"; 
	public static final String USER_COMMON_EXTENSION_TABLE  = "COMMON_USER_EXTENSION"; 
	public static final String CONTENT_DATA_TABLE  = "CONTENT_DATA";
	/**
	 * SEARCH_DATA_TABLE and COLLECTED_DATA_TABLE share the value COLLECTED_DATA, so both address
	 * the same table key.
	 */
	public static final String SEARCH_DATA_TABLE  = "COLLECTED_DATA";	
	public static final String CLEAN_DATA_TABLE  = "CLEAN_DATA";		
	public static final String CONTENT_SET_TABLE  = "CONTENT_SET";		
	public static final String CONTENT_SET_MEMBER_TABLE  = "CONTENT_SET_MEMBER";		
	public static final String SET_TODOLIST_TABLE  = "SET_TODO_LIST";	
	public static final String USER_FILE_TYPE_TABLE  = "USER_FILE_TYPE";
	public static final String COMMAND_TABLE  = "COMMAND";	
	public static final String COMAND_DETAIL_TABLE  = "COMMAND_DETAIL";	
	public static final String COLLECTED_DATA_TABLE  = "COLLECTED_DATA";
	public static final String COLLECTION_COLUMN_TABLE  = "COLLECTION_COLUMN";
	public static final String SITE_FILE_DEPLOY_TABLE = "SITE_FILE_DEPLOY";
	public static final String FOLDER_MAP_SITE_TABLE = "FOLDER_MAP_SITE";
	public static final String PROCESS_INSTANCE_TABLE = "PROCESS_INSTANCE";
	public static final String PROCESS_INSTANCE_USER_TABLE = "PROCESS_INSTANCE_USER";
	public static final String PROCESS_INSTANCE_LOG_TABLE = "PROCESS_INSTANCE_LOG";
	public static final String PROCESS_USER_TABLE = "PROCESS_USER";
	public static final String SET_CATEGORY_TABLE = "SET_CATEGORY";	
	public static final String USER_PROCESS_TABLE = "USER_PROCESS";
	public static final String AUTOEDIT_RULE_TABLE = "AUTOEDIT_RULE";
	public static final String AUTOEDIT_RULE_PRESENTATION_TABLE  = "AUTOEDIT_RULE_PRESENTATION";
	public static final String PAGE_SET_TABLE = "PAGE_SET";
	public static final String COMMUNITY_TABLE  = "COMMUNITY";
	public static final String BOARD_NOTIFY_TABLE  = "BOARD_NOTIFY";
	public static final String FILE_APPD_TABLE  = "FILE_APPD";
	public static final String BOARD_MAIN_MENU_TABLE  = "BOARD_MAIN_MENU";
	public static final String BOARD_SUB_MENU_TABLE  = "BOARD_SUB_MENU";
	public static final String BOARD_SITE_TABLE  = "BOARD_SITE";
	public static final String BOARD_CATEGORY_TABLE  = "BOARD_CATEGORY";	
	public static final String SKIN_TABLE = "SKIN";
	public static final String BAD_USER_TABLE = "BAD_USER";
	public static final String REPLACE_WORD_TABLE = "REPLACE_WORD";
	public static final String BOARD_ACCESS_TABLE = "BOARD_ACCESS";	
	public static final String LIST_PAGE_TABLE = "LIST_PAGE";
	public static final String PAGE_CATEGORY_TABLE = "PAGE_CATEGORY";
	public static final String USER_FILE_LINK = "USER_FILE_LINK";
	public static final String PROCESS_GROUP_TABLE = "PROCESS_GROUP";
	public static final String POPUP_TABLE = "POPUP";
	public static final String POPUP_MEMBER_TABLE = "POPUP_MEMBER";
	public static final String LIST_PAGE_OPTION_TABLE = "LIST_PAGE_OPTION";
	public static final String OCW_LECTURE_TABLE = "OCW_LECTURE";
	
	
	
	/**
	   Variable for storing table name
	 */ 

	protected String tableName;

	

	/**
	   Select records from table
	 */
	 
	public RowSet select(Hashtable params) 
	{
		// Returns whatever the repository produces for a select on tableName, cast to RowSet;
		// nothing in this class sets tableName, so it is null unless a subclass or other code
		// assigns it first.
		return (RowSet)Request.request(SELECT, tableName, params);		
	}		

	/**
	   Insert a record into table
	 */
	 
	public String insert(Hashtable params) 
	{
		// The insert result is returned as a String; what it holds is decided by the repository
		// handler for the table.
		return (String)Request.request(INSERT, tableName, params);		
	}	
  
	/**
	   Delete a record from table
	 */
	 
	public void delete(Hashtable params) 
	{
		// Delete and update discard any result, so a caller learns of a failure only through an
		// exception from Request.request.
		Request.request(DELETE, tableName, params);
	}
	
	/**
	   Update a record in table
	 */
	public void update(Hashtable params) 
	{
	  Request.request(UPDATE, tableName, params);
	}

	public int selectCount(Hashtable params) 
	{
        // The TABLE_COUNT flag asks the select handler for a count, read back from column CNT,
        // instead of rows; it goes into the caller's own table, which therefore must not be null.
        params.put("TABLE_COUNT", "TRUE");
        RowSet result = (RowSet)Request.request(SELECT, tableName, params);
        // Removing the flag leaves params as the caller passed it, so the same table can be reused
        // for a plain select; if the request throws, this line is skipped and the flag stays in
        // the table.
        params.remove("TABLE_COUNT");
    	// A null or empty result counts as 0; otherwise row 0's CNT text is parsed, so "42"
    	// returns 42 and a non-numeric value throws NumberFormatException.
    	return (result == null || result.size() == 0) ? 0 : Integer.parseInt(result.getRow(0).getString("CNT"));
	}

  /**
	   Get Language Info
	 */
	public String getLanguage()
	{		
		// The default is overwritten by the request on the next step, so the method returns the
		// repository's answer, null included.
		String language = "KOREA";
		Hashtable params = new Hashtable();		    
		
		language = (String)Request.request(SYSTEM, "LANGUAGE", params);	  
		return language;
	}


}
