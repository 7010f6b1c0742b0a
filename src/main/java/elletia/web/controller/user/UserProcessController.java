/*
 * Looks up user-to-process mappings in two ways. selectList, selectListType and selectUserList
 * read fixed keys from the caller's Hashtable, empty it, store the values as an ordered PARAM list
 * and run a named query through Request.request, so the list order must match that query's
 * placeholders. selectListUser instead builds the SQL text itself, and lets numeric inputs in only
 * through toNumber and the membership flag only through toMembershipOperator.
 */
package elletia.web.controller.user;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Query;
import elletia.beans.repository.Request;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;

public class UserProcessController extends ElletiaController {
	public UserProcessController() {
		this.tableName = "USER_PROCESS";
	}
	
	public RowSet selectList(Hashtable param) {
		RowSet rset = null;
		String templateID = (String)param.get("ENTRY_TEMPLATE_ID");
		String userID = (String)param.get("USER_ID");
		ArrayList paramList = new ArrayList();
		
		paramList.add(templateID);
		paramList.add(userID);
		// The caller's table is emptied and left holding only PARAM, which is why the values are
		// copied into locals first.
		param.clear();
		param.put("PARAM", paramList);
		rset = (RowSet)Request.request(Request.QUERY, "SELECT_USER_PROCESS_LIST", param);
		
		return rset;
	}
	
	public RowSet selectListType(Hashtable param) {
		RowSet rset = null;
		String templateID = (String)param.get("ENTRY_TEMPLATE_ID");
		String userID = (String)param.get("USER_ID");
		String type = (String)param.get("PROCESS_TYPE");
		
		ArrayList paramList = new ArrayList();
		paramList.add(templateID);
		paramList.add(userID);
		paramList.add(type);
		param.clear();
		param.put("PARAM", paramList);
		
		rset = (RowSet)Request.request(Request.QUERY, "SELECT_USER_PROCESS_LIST_TYPE", param);
		return rset;
	}
	
	public RowSet selectUserList(Hashtable param) {
		RowSet rset = null;
		String templateID = (String)param.get("ENTRY_TEMPLATE_ID");
		String processID = (String)param.get("PROCESS_ID");
		String processCount = (String)param.get("PROCESS_COUNT");
		
		ArrayList paramList = new ArrayList();
		paramList.add(templateID);
		paramList.add(processID);
		paramList.add(processCount);
		param.clear();
		param.put("PARAM", paramList);

		rset = (RowSet)Request.request(Request.QUERY,"PROCESS_TARGET_USER", param);
		return rset;
	}
	
	public RowSet selectListUser(Hashtable param, ArrayList processList) {
		RowSet rset = null;
		StringBuffer sql = new StringBuffer();
		String templateID = (String)param.get("ENTRY_TEMPLATE_ID");
		String groupID = (String)param.get("GROUP_ID");
		String flag = (String)param.get("FLAG");
		String processID = null;
		
		sql.append("SELECT DISTINCT U.USER_ID, U.LOGIN_ID, U.NAME ");
		sql.append("FROM WCM_USER U, WCM_GROUP_USER GU ");
		sql.append("WHERE GU.USER_ID = U.USER_ID AND U.STATUS = 'A' ");
		// GROUP_ID and FLAG must be present; the literal "all" drops the group filter.
		if(!groupID.equals("all"))
			sql.append("AND GU.GROUP_ID = " + toNumber(groupID));
		sql.append(" AND U.USER_ID " + toMembershipOperator(flag) +" ( ");
		sql.append("SELECT USER_ID FROM WCM_USER_PROCESS ");
		sql.append("WHERE ENTRY_TEMPLATE_ID = " + toNumber(templateID));
		// Joins the normalised ids with commas, so [" 4", "12"] gives "4, 12"; processList needs
		// at least one entry.
		for(int i=0 ; i<processList.size() ; i++) {
			if(i == 0)
				processID = toNumber((String) processList.get(i));
			else
				processID = processID + ", " + toNumber((String) processList.get(i));
		}
		sql.append(" AND PROCESS_ID IN ("+processID+") ");
		// Requiring as many matching rows as there are listed processes keeps users mapped to all
		// of them, given one row per user and process: with two ids, a user needs two rows.
		sql.append("GROUP BY USER_ID HAVING COUNT(*) >= "
			   +processList.size()+" ) ");
		sql.append("ORDER BY U.LOGIN_ID ASC");
		
		rset = Query.query(sql.toString());
		
		return rset;
	}
	
	/**
	 * Parsing as a long and printing it again turns " 007" into "7" and throws
	 * NumberFormatException for anything that is not a whole number.
	 */
	private static String toNumber(String value) {
		return String.valueOf(Long.parseLong(value.trim()));
	}
	
	private static String toMembershipOperator(String flag) {
		// Whitespace runs are collapsed and the case raised, so "not  in" becomes "NOT IN"; any
		// other value throws.
		String op = flag.trim().replaceAll("\\s+", " ").toUpperCase();
		if(op.equals("IN") || op.equals("NOT IN"))
			return op;
		throw new IllegalArgumentException("Invalid FLAG: " + flag);
	}
}
