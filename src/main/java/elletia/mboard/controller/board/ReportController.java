/*
 * Builds statistics reports for a category, for communities of a given type, and for one
 * community. Each public method first runs a lookup query for the communities and their table
 * names. It then fills a per-type subquery template from SQLRepository and runs a final wrapping
 * query on the result. Text placeholders ("$...") travel in a Hashtable under "_REPLACE" and bind
 * values under "PARAM", and the bind list must follow the order of "?" in the final SQL. Any
 * exception is logged and null is returned, as it is when the lookup finds no rows.
 */
package elletia.mboard.controller.board;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.beans.repository.RequestConnection;
import elletia.beans.repository.SQLRepository;
import elletia.fw.logger.Log;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.mboard.controller.MboardController;

/**
 *  카테고리/커뮤니티/커뮤니티 게시물 리포트에 대한 Controller
 *
 */
public class ReportController extends MboardController{
	/**
	 * Read once when the class loads; every query in this class runs against this data source.
	 */
	private static final String dsName = (String)Request.request(Request.SYSTEM, "BOARD_DATA_SOURCE", null);;
	/**
	 * Guards the ORDER BY text, which is pasted into the SQL as a replacement rather than bound.
	 * Only ASCII letters, digits, underscore, whitespace, comma and dot pass, so "a.cnt desc,
	 * name" comes back unchanged while a quote, semicolon or parenthesis throws. Null passes
	 * through untouched. Callers invoke it inside their try, so a rejection is logged and the
	 * method returns null.
	 */
	private static String checkOrderBy(String orderBy) {
		if ( orderBy != null && !orderBy.matches("[\\w\\s,.]*") ) {
			throw new IllegalArgumentException("invalid order by");
		}
		return orderBy;
	}

	public ReportController() {
		
	}
	
	/**
	 * 카테고리 리포트 
	 * @param String categoryId  카테고리아이디 
	 * @param String searchType 날짜형식(DAY/MONTH)
	 * @param String startDate 시작일자
	 * @param String endDate 끝(종료)일자
	 * @param String orderBy 검색정렬순서 
	 * @return RowSet
	 */
	@SuppressWarnings("unchecked")
	public RowSet searchCategoryReport(String categoryId,String searchType,String startDate,String endDate,String orderBy){
		RowSet rowSetResult = null;
		// The vendor name selects both the category-tree clause and the substring function used
		// below.
		String dbVendor = Request.dbVendor;
		try {
			String propName = "query";
			String queryId = "";
						
			String condition = "";
			StringBuffer sb = new StringBuffer();
			Hashtable table = new Hashtable();
			Hashtable params = new Hashtable();
			ArrayList param = new ArrayList();
			
			//선택한 카테고리의 커뮤니티 리스트 
			RequestConnection req = new RequestConnection();
			//첫 카테고리 예외처리 -- 전체검색 인 경우 카테고리 아이디가 0으로 넘어 온다.  
			if ( "0".equals(categoryId)) {
				// With category "0" the condition is empty and no bind value is added, so the
				// lookup is not narrowed to one branch.
				queryId = "SELECT_CATEGORY_COMMUNITY_LIST";
				condition = "";
				table.put("$CONDITION", condition);
				params.put("PARAM",param);
				params.put("_REPLACE",table);
			} else {
				queryId = "SELECT_CATEGORY_COMMUNITY_LIST";
				
				// Oracle walks the tree downward from the chosen id. Other vendors match each
				// category whose FULL_PATH starts with the chosen category's path. Both forms hold
				// exactly one "?", bound to categoryId.
				if ( dbVendor.equals("ORACLE") ) {
					sb.append(" START WITH category_id = ? ");
					sb.append(" CONNECT BY PRIOR category_id=parent_id ");
				}else{
					sb.append(" AND FULL_PATH LIKE CONCAT(( SELECT FULL_PATH FROM WCM_BOARD_CATEGORY ");
					sb.append(" WHERE CATEGORY_ID = ? ), '%') ");
				}
								
				param.add(categoryId);
				table.put("$CONDITION", sb.toString());
				params.put("PARAM",param);
				params.put("_REPLACE",table);
			}
			
			RowSet rowSet = null;
			rowSet = (RowSet) req.request(Request.QUERY, queryId, params, dsName);
			// No communities means no report query is run at all.
			if (rowSet == null ||rowSet.size() <= 0 ) return rowSetResult;
			SQLRepository sqlRepository = new SQLRepository();
			String searchSQL = "";
			// The buffer and bind list are reused, so the lookup's condition and categoryId are
			// dropped before the report binds are collected.
			sb.setLength(0);
			param.clear();
		    
			// The grouping key keeps the first eight characters of create_date for DAY and six for
			// MONTH. Any other searchType leaves it empty.
			if ( dbVendor.equals("MSSQL")) {
				if ( "DAY".equals(searchType)){
					searchSQL = " SUBSTRING(a.create_date, 1,8) ";
				}else if ("MONTH".equals(searchType)){
					searchSQL = " SUBSTRING(a.create_date, 1,6) ";
				}
			} else {
				if ( "DAY".equals(searchType)){
					searchSQL = " SUBSTR(a.create_date, 1,8) ";
				}else if ("MONTH".equals(searchType)){
					searchSQL = " SUBSTR(a.create_date, 1,6) ";
				}
			}
			
			//1. 전체 커뮤니티에 대해 데이터 조사 			
			for ( int i  = 0; i <rowSet.size(); i++ ){
				String subqueryId = "";
				String subquery = "";
				
				Row row = rowSet.getRow(i);		
				// BOARD, QNA and MOVIE share one template keyed by the post table. PHOTO also
				// needs its file table, and LINK has its own template.
				if ( "BOARD".equals(row.getString("community_type")) || "QNA".equals(row.getString("community_type")) 
						|| "MOVIE".equals(row.getString("community_type")) ){
					table.clear();
					table.put("$SEARCH_TYPE", searchSQL);
					table.put("$BOARD_TABLE", row.getString("board_table_name"));
					subqueryId = "SELECT_CATEGORY_BOARD_REPORT";
					subquery = sqlRepository.getQuery(propName, subqueryId, table);
				} else if ( "PHOTO".equals(row.getString("community_type")) ){
					table.clear();
					table.put("$SEARCH_TYPE", searchSQL);
					table.put("$PHOTO_TABLE", row.getString("board_table_name"));
					table.put("$PHOTO_FILE_TABLE", row.getString("file_table_name"));
					subqueryId = "SELECT_CATEGORY_PHOTO_REPORT";
					subquery = sqlRepository.getQuery(propName, subqueryId, table);
				} else if ( "LINK".equals(row.getString("community_type"))){
					table.put("$SEARCH_TYPE", searchSQL);
					table.put("$LINK_TABLE", row.getString("board_table_name"));
					subqueryId = "SELECT_CATEGORY_LINK_REPORT";
					subquery = sqlRepository.getQuery(propName, subqueryId, table);
				}
				// diary and calendar communities have no report sub-query
				if ( "".equals(subquery) ) continue;
				// Each kept subquery adds a start/end pair in the same order as its text. With
				// three kept communities the final SQL expects six binds: start, end, start, end,
				// start, end.
				param.add(startDate);
				param.add(endDate);
				sb.append(subquery).append(" UNION ALL ");
			}			
			
			// Cuts the trailing " UNION ALL ", which is eleven characters long; an empty buffer is
			// left as is.
			if ( sb.length()>0 ) sb.setLength(sb.length()- 11);
			//모든 커뮤니니티에 대해 UNION 으로 resultSet 을 구성한다. 
			queryId = "SELECT_CATEGORY_COMMUNITY_REPORT";
			// Both maps are cleared so that the wrapping query receives only the union text, the
			// checked ORDER BY and the date binds.
			params.clear();
			table.clear();
			table.put("$REPORT_SUBQUERY", sb.toString());
			table.put("$ORDER_BY", checkOrderBy(orderBy));
			params.put("PARAM",param);
			params.put("_REPLACE",table);
			rowSetResult = (RowSet)req.request(Request.QUERY, queryId, params, dsName);
						
		} catch ( Exception e ) {
			Log.error(" ReportController.searchCategoryReport Exception : " + e);
		}
		
		return rowSetResult;
	}

	/**
	 * 커뮤니티 별 리포트 
	 * @param String boardType 커뮤니티유형(BOARD/PHOTO/ALL)
	 * @param String startDate 시작일자
	 * @param String endDate 끝(종료)일자
	 * @param String orderBy 검색정렬순서 
	 * @return RowSet
	 */
	@SuppressWarnings("unchecked")
	public RowSet searchCommunityReport(String boardType,String startDate,String endDate,String orderBy){
		// Stays null unless the final query runs to completion.
		RowSet rowSetResult = null;
		
		try {
			String propName = "query";
			String queryId = "";
						
			String condition = "";
			StringBuffer sb = new StringBuffer();
			Hashtable table = new Hashtable();
			Hashtable params = new Hashtable();
			ArrayList param = new ArrayList();
			
			//선택한 유형의 커뮤니티 리스트 
			RequestConnection req = new RequestConnection();
			queryId = "SELECT_COMMUNITY_INFO";
			
			//전체 커뮤니티인 경우 예외처리 
			if ("ALL".equals(boardType)) {
				sb.append(" AND c.community_type IN ('BOARD','PHOTO','QNA','MOVIE','LINK') ");
				condition = sb.toString();
				table.put("$CONDITION", condition);
				params.put("PARAM",param);
				params.put("_REPLACE",table);
			} else {
				sb.append(" AND c.community_type = ? ");
				param.add(boardType);
				condition = sb.toString();
				
				table.put("$CONDITION", condition);
				params.put("PARAM",param);
				params.put("_REPLACE",table);
			}
			
			RowSet rowSet = null;
			rowSet = (RowSet) req.request(Request.QUERY, queryId, params, dsName);
			if (rowSet == null ||rowSet.size() <= 0 ) return rowSetResult;
			SQLRepository sqlRepository = new SQLRepository();
			sb.setLength(0);
			param.clear();
		    
			//1. 전체 커뮤니티에 대해 데이터 조사 			
			for ( int i  = 0; i <rowSet.size(); i++ ){
				String subqueryId = "";
				String subquery = "";
				
				Row row = rowSet.getRow(i);		
				subqueryId = "";
				subquery = "";
				// The table is refilled for each community. Its path, id, type and name are
				// substituted into the template together with its table names.
				table.clear();
				table.put("$COMMUNITY_NAME", row.getString("full_path"));
				table.put("$COMMUNITY_ID", row.getString("community_id"));
				table.put("$COMMUNITY_TYPE", row.getString("community_type"));
				table.put("$NAME", row.getString("name"));
				
				if ( "BOARD".equals(row.getString("community_type")) || "QNA".equals(row.getString("community_type")) 
						|| "MOVIE".equals(row.getString("community_type")) ) {
					table.put("$BOARD_TABLE", row.getString("board_table_name"));
					subqueryId = "SELECT_COMMUNITY_BOARD_REPORT";
					subquery = sqlRepository.getQuery(propName, subqueryId, table);									
				} else if ( "PHOTO".equals(row.getString("community_type")) ){
					table.put("$PHOTO_TABLE", row.getString("board_table_name"));
					table.put("$PHOTO_FILE_TABLE", row.getString("file_table_name"));
					subqueryId = "SELECT_COMMUNITY_PHOTO_REPORT";
					subquery = sqlRepository.getQuery(propName, subqueryId, table);									
				} else if ( "LINK".equals(row.getString("community_type")) ){
					table.put("$LINK_TABLE", row.getString("board_table_name"));
					subqueryId = "SELECT_COMMUNITY_LINK_REPORT";
					subquery = sqlRepository.getQuery(propName, subqueryId, table);
				}
				
				// The part of the table name after its last underscore is appended after the
				// subquery text; for example, "BOARD_NOTICE" gives "NOTICE". Unlike
				// searchCategoryReport, every lookup row is appended here, each with its own date
				// pair.
				String tableName = row.getString("board_table_name");
				tableName = tableName.substring(tableName.lastIndexOf("_")+ 1 );
			    
				param.add(startDate);
				param.add(endDate);
				
				sb.append(subquery+" "  +tableName).append(" UNION ALL ");
			}			
			
			// Removes the final eleven-character " UNION ALL " separator.
			if ( sb.length()>0 ) sb.setLength(sb.length()- 11);
			//모든 커뮤니니티에 대해 UNION 으로 resultSet 을 구성한다. 
			queryId = "SELECT_BOARD_COMMUNITY_REPORT";
			params.clear();
			table.clear();
			table.put("$REPORT_SUBQUERY", sb.toString());
			table.put("$ORDER_BY", checkOrderBy(orderBy));
			params.put("PARAM",param);
			params.put("_REPLACE",table);
			// The wrapping query SELECT_BOARD_COMMUNITY_REPORT orders the combined rows by the
			// checked orderBy text.
			rowSetResult = (RowSet)req.request(Request.QUERY, queryId, params, dsName);
						
		} catch ( Exception e ) {
			Log.error(" ReportController.searchCommunityReport Exception : " + e);
		}
		
		return rowSetResult;
	}

	
	/**
	 * 커뮤니티 게시물 리포트 
	 * @param String communityId 커뮤니티아이디
	 * @param String searchType 날짜형식(DAY/MONTH)
	 * @param String startDate 시작일자
	 * @param String endDate 끝(종료)일자
	 * @param String orderBy 검색정렬순서 
	 * @return RowSet
	 */
	@SuppressWarnings("unchecked")
	public RowSet searchBoardReport(String communityId,String searchType,String startDate,String endDate,String orderBy){
		RowSet rowSetResult = null;
		
		String dbVendor = Request.dbVendor;
		try {
			String propName = "query";
			String queryId = "";
						
			String condition = "";
			StringBuffer sb = new StringBuffer();
			Hashtable table = new Hashtable();
			Hashtable params = new Hashtable();
			ArrayList param = new ArrayList();
			
			//선택한 커뮤니티의 정보 조사  
			RequestConnection req = new RequestConnection();
			queryId = "SELECT_COMMUNITY_INFO";
			
			// The lookup is narrowed to one community id, and only its first returned row is used.
			sb.append(" AND c.community_id = ? ");
			param.add(communityId);
			condition = sb.toString();
			
			table.put("$CONDITION", condition);
			params.put("PARAM",param);
			params.put("_REPLACE",table);
			
			RowSet rowSet = null;
			rowSet = (RowSet) req.request(Request.QUERY, queryId, params, dsName);
			if (rowSet == null ||rowSet.size() <= 0 ) return rowSetResult;
			SQLRepository sqlRepository = new SQLRepository();
			sb.setLength(0);
			param.clear();
			// The table is cleared here rather than per branch, so $SEARCH_TYPE set next is shared
			// by whichever template is chosen.
			table.clear();
			    
			Row row = rowSet.getRow(0);		
			String subqueryId = "";
			String subquery = "";
			String searchSQL = "";
			// This is the same DAY/MONTH key as in searchCategoryReport: eight or six leading
			// characters of create_date, empty otherwise.
			if ( dbVendor.equals("MSSQL")) {
				if ( "DAY".equals(searchType)){
					searchSQL = " SUBSTRING(a.create_date, 1,8) ";
				}else if ("MONTH".equals(searchType)){
					searchSQL = " SUBSTRING(a.create_date, 1,6) ";
				}
			} else {
				if ( "DAY".equals(searchType)){
					searchSQL = " SUBSTR(a.create_date, 1,8) ";
				}else if ("MONTH".equals(searchType)){
					searchSQL = " SUBSTR(a.create_date, 1,6) ";
				}
			}
			table.put("$SEARCH_TYPE", searchSQL);
			
			// This uses the same templates and the same wrapping query as searchCategoryReport,
			// but with a single subquery and no UNION ALL joining.
			if ( "LINK".equals(row.getString("community_type")) ) {
				table.put("$LINK_TABLE", row.getString("board_table_name"));
				subqueryId = "SELECT_CATEGORY_LINK_REPORT";
				subquery = sqlRepository.getQuery(propName, subqueryId, table);
			} else if ( "BOARD".equals(row.getString("community_type")) || "QNA".equals(row.getString("community_type")) 
					|| "MOVIE".equals(row.getString("community_type")) ) {
				 
				table.put("$BOARD_TABLE", row.getString("board_table_name"));
				subqueryId = "SELECT_CATEGORY_BOARD_REPORT";
				subquery = sqlRepository.getQuery(propName, subqueryId, table);									
				
			} else if ( "PHOTO".equals(row.getString("community_type")) ){
				
				table.put("$PHOTO_TABLE", row.getString("board_table_name"));
				table.put("$PHOTO_FILE_TABLE", row.getString("file_table_name"));
				subqueryId = "SELECT_CATEGORY_PHOTO_REPORT";
				subquery = sqlRepository.getQuery(propName, subqueryId, table);									
				
			}
			
			// A single date pair matches the one subquery placed in the final SQL.
			param.add(startDate);
			param.add(endDate);
			
			//결과 resultSet 을 구성한다. 
			queryId = "SELECT_CATEGORY_COMMUNITY_REPORT";
			params.clear();
			table.clear();
			table.put("$REPORT_SUBQUERY", subquery);
			table.put("$ORDER_BY", checkOrderBy(orderBy));
			params.put("PARAM",param);
			params.put("_REPLACE",table);
			rowSetResult = (RowSet)req.request(Request.QUERY, queryId, params, dsName);
						
		} catch ( Exception e ) {
			Log.error(" ReportController.searchBoardReport Exception : " + e);
		}
		
		return rowSetResult;
	}	
	
}
