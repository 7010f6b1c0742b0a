/*
 * Builds SQL text and a matching list of bind values for content, search, report and to-do
 * screens, choosing the statement by the type string, and hands both to the inherited two-argument
 * query call. Each branch reads request values from the Hashtable, appends "?" placeholders to the
 * SQL while adding values to paramList in the same order, and pages results with MySQL-style
 * "LIMIT offset , count". Values pasted straight into SQL text (sort columns, directions, filter
 * columns) first go through sqlIdentifier, orderBy or sortDirection, which throw
 * IllegalArgumentException on text outside their patterns. An unrecognised type returns null
 * without querying.
 */
package elletia.beans.repository;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import elletia.fw.sql.RowSet;

/**
 * Stateless holder for a single static entry point and three private validators; nothing is kept
 * between calls.
 */
public class MYSQLQuery extends Query
{
	/**
	 * Requires non-null data and type, since type.equals is called directly. CONTENT_LIST returns
	 * from inside its own branch; every other known type falls through to the debug prints and the
	 * final query call, so a new branch only has to set sql and paramList.
	 */
	public final static Object query(Hashtable data, String type) {
    	
    	// Stays empty until a branch assigns it; each branch either builds it whole or grows it by
    	// concatenation.
    	String sql = "";
        // The position of each value here must match the position of its "?" in sql, so any edit
        // to a statement must move its add calls with it.
        ArrayList paramList = new ArrayList();
        // Used by CONTENT_LIST and NUMBER_OF_CONTENT_BY_NAMES both to tell the first name token
        // from later ones and to number the derived-table aliases N0, N1 and so on.
        int keywordCount = 0;
        
    	/** 콘텐츠 리스트. */
        if (type.equals("CONTENT_LIST")) {
            
        	RowSet rs = null ;
            
            String categoryID = (String) data.get("CATEGORY_ID");
            String keyword = (String)data.get("KEYWORD");
            String condition = (String)data.get("CONDITION");
            
            //Paging 처리 
            int cpage = Integer.parseInt((String)data.get("CURPAGE"));
            // CURPAGE, PERPAGE and TOTAL_COUNT must all be numeric strings; Integer.parseInt
            // throws NumberFormatException on a missing or non-numeric value.
            int ppage = Integer.parseInt((String)data.get("PERPAGE"));
            int totalCount = Integer.parseInt((String)data.get("TOTAL_COUNT"));

            String queryCommand = null;
            // MariaDB ignores an ORDER BY inside a derived table, so each list below is ordered outermost
            String orderByClause=orderBy((String)data.get("SORTCOLUMN"))+" "+sortDirection((String)data.get("SORTYPE"));
            // CATEGORY_ID is the first placeholder in every CONTENT_LIST variant, so it is bound
            // before the branch is chosen; the NAME branch adds one more copy per extra name.
            paramList.add(categoryID);
            String beginNumber = "", endNumber = "";
            
            // A PERPAGE of zero throws ArithmeticException here, before any query is built.
            int pageCount = totalCount/ppage;
            int remainder = totalCount%ppage;
            
            // Pulls a requested page past the end back to the last page. With TOTAL_COUNT 25 and
            // PERPAGE 10, pageCount is 2 and remainder 5, so CURPAGE 7 becomes 3; with TOTAL_COUNT
            // 20 it becomes 2; with TOTAL_COUNT 5 any page other than 1 becomes 1, which also
            // covers a TOTAL_COUNT of 0.
            if(totalCount < ppage && cpage != 1){		
            	
            	cpage = 1;
            	
            }else if(pageCount >= 1 && remainder == 0 && pageCount < cpage){
            	
            	cpage = pageCount;
            	
            }else if(pageCount >= 1 && remainder != 0 && (pageCount+1) < cpage){
            	
            	cpage = pageCount + 1;	
            	
            }
            
            endNumber = String.valueOf((cpage*ppage));
            // Zero-based row offset for LIMIT: page 3 of 10 rows gives 20, so the query returns
            // rows 21 to 30.
            beginNumber = String.valueOf((cpage-1)*ppage);
            endNumber = String.valueOf(cpage*ppage);
            
            // A keyword search needs both KEYWORD and CONDITION; if either is missing, the
            // unfiltered list in the else branch is used instead.
            if( keyword != null && condition != null ) {
                // Uppercased once here, so the NAME tokens and the DESCRIPTION and UPDATE_USER
                // patterns all carry the uppercased text, while the SQL also wraps both sides in
                // UPPER.
                keyword = keyword.toUpperCase();
                if( condition.equals("NAME") ){
                	
                	System.out.println("condition::::name::::::::::::" + condition);
                	 // Opens the two wrapping selects that the closing ") a )XX" after the loop
                	 // ends, so the sort and LIMIT apply to the union as a whole.
                	 sql =
                		 " SELECT * FROM (SELECT A.* FROM  (  \n " ;
                	 
                    // StringTokenizer skips empty tokens, so "NEWS,,EVENT" yields two names and a
                    // keyword made only of commas yields none, which sends control to the
                    // keywordCount == 0 fallback.
                    StringTokenizer tokenizer = new StringTokenizer(keyword, ",");
                    while( tokenizer.hasMoreTokens() ) {
                        // Every name after the first adds UNION plus a second CATEGORY_ID bind,
                        // keeping the bind order as category, pattern, category, pattern and so
                        // on.
                        if( keywordCount != 0 ){ 	
                        	
                        	sql = sql + " UNION \n ";
                            paramList.add(categoryID);
                            
                        }
                        
                        // each name's select is a derived table of its own: in sql_mode=ORACLE, MariaDB
                        // 10.11.18 repeats the columns after C.* in the first select of a UNION
                        sql = sql + " SELECT * FROM ( SELECT C.*, L.DATA_PATH , C.VERSION VER, L.DATA_ID, L.USER_ID LOCK_USER_ID, " +
                                " (SELECT NAME FROM WCM_USER WHERE USER_ID = L.USER_ID) LOCK_USER_NAME, " +
                                " SUBSTR(C.FILE_NAME,INSTR(C.FILE_NAME,'.')) FILE_EX, \n " +
                                " (SELECT NAME FROM WCM_USER WHERE USER_ID =  C.CREATE_USER_ID) create_user, " +
                                " (SELECT NAME FROM WCM_USER WHERE USER_ID = C.UPDATE_USER_ID) update_user , " +
                                "L.CREATE_DATE LOCK_DATE, " +
                                " \n " +
                                " T.USER_ID TODO_USER_ID1, T.OPERATOR_ID TODO_USER_ID2 \n "+
                                " FROM WCM_CONTENT C LEFT OUTER JOIN WCM_LOCK L \n" +
                                " ON C.CONTENT_ID = L.DATA_ID " +
                                " AND L.DATA_TYPE = 'CONTENT' \n " +
                                " LEFT OUTER JOIN WCM_TODO_LIST T " +
                                " \n " +
                                " ON C.CONTENT_ID = T.CONTENT_ID \n " +
                                " WHERE C.CATEGORY_ID=? AND C.STATUS='A' AND " +
                                " \n " +
                                " upper(C.NAME) like upper(?) " +
                                "  \n ) N" + keywordCount + " \n ";
                        // Incremented after the alias is appended, so the first select is N0 and
                        // the next check at the top of the loop sees a non-zero count.
                        ++keywordCount;
                        
                        // For KEYWORD "news, event" the uppercased tokens are "NEWS" and " EVENT",
                        // trimmed and wrapped into "%NEWS%" and "%EVENT%". UNION rather than UNION
                        // ALL merges a content row matched by both names into one.
                        String tmpKeyword = "%" + tokenizer.nextToken().trim() + "%";
                        
                        System.out.println("tmpKeyword:::::::::::::::::::::::" + tmpKeyword);
                        paramList.add( tmpKeyword );
                        
                    }

                    // Only reached when tokenizing found no names; the whole uppercased keyword
                    // becomes one pattern, so an empty KEYWORD gives "%%" and matches every
                    // non-null name in the category.
                    if( keywordCount == 0 ) {
                        sql = sql + " SELECT C.*, L.DATA_PATH , C.VERSION VER, L.DATA_ID, L.USER_ID LOCK_USER_ID, " +
                                " (SELECT NAME FROM WCM_USER WHERE USER_ID = L.USER_ID) LOCK_USER_NAME, " +
                                " substr(C.FILE_NAME,instr(C.FILE_NAME,'.')) FILE_EX, \n " +
                                " (SELECT NAME FROM WCM_USER WHERE USER_ID = C.CREATE_USER_ID) create_user, " +
                                " (SELECT NAME FROM WCM_USER WHERE USER_ID = C.UPDATE_USER_ID) update_user , " +
                                "L.CREATE_DATE LOCK_DATE, " +
                                 " \n " +
                                " T.USER_ID TODO_USER_ID1, T.OPERATOR_ID TODO_USER_ID2 \n "+
                                " FROM WCM_CONTENT C LEFT OUTER JOIN WCM_LOCK L \n" +
                                " ON C.CONTENT_ID = L.DATA_ID " +
                                " AND L.DATA_TYPE = 'CONTENT' \n " +
                                " LEFT OUTER JOIN WCM_TODO_LIST T " +
                                " \n " +
                                " ON C.CONTENT_ID = T.CONTENT_ID \n " +
                                " WHERE C.CATEGORY_ID=? AND C.STATUS='A' AND " +
                                " \n " +
                                " UPPER(C.NAME) LIKE UPPER(?) " +
                                "\n ";
                        
                        keyword = "%" + keyword + "%";
                        System.out.println("keyword:::::::::::::::::::::::" + keyword);
                        paramList.add(keyword);
                        
                    }
                    
                    // Sorting and LIMIT sit outside both wrapping selects; with offset 20 and
                    // PERPAGE 10 this reads "LIMIT 20 , 10".
                    sql = sql + " ) a )XX " + orderByClause + " " +
                    	" LIMIT "+beginNumber + " , "+ppage + " \n";
                    
                } else if( condition.equals("DESCRIPTION") ) {
                	
                	System.out.println("condition::::DESCRIPTION::::::::::::" + condition);
                	
                	// Two placeholders: CATEGORY_ID, already bound, then the description pattern
                	// added below.
                	sql = "SELECT * \n" +
                	"FROM  \n" +
                    "(SELECT A.*  \n" +
                    "FROM   \n" +
                    "(SELECT C.*,  \n" +
                    "C.VERSION VER,  \n" +
                    "L.DATA_ID, L.USER_ID LOCK_USER_ID, L.CREATE_DATE LOCK_DATE,\t" +
                    " L.DATA_PATH , \n" +
                    " (SELECT NAME FROM WCM_USER WHERE USER_ID = L.USER_ID) LOCK_USER_NAME, " +
                    " SUBSTRING(C.FILE_NAME,INSTR(C.FILE_NAME,'.')) FILE_EX, \n " +
                    " (SELECT NAME FROM WCM_USER WHERE USER_ID = C.CREATE_USER_ID) CREATE_USER, " +
                    " (SELECT NAME FROM WCM_USER WHERE USER_ID = C.UPDATE_USER_ID) UPDATE_USER ," +
                    "T.USER_ID TODO_USER_ID1,  \n"+
                    "T.OPERATOR_ID TODO_USER_ID2  \n"+
                    "FROM WCM_CONTENT C LEFT OUTER JOIN WCM_LOCK L \n" +
                    " ON C.CONTENT_ID = L.DATA_ID AND L.DATA_TYPE = 'CONTENT'  \n" +
                    " LEFT OUTER JOIN " +
                    " WCM_TODO_LIST T " +
                    " ON C.CONTENT_ID = T.CONTENT_ID " +
                    "WHERE C.UPDATE_DATE >' ' AND C.CATEGORY_ID=? AND C.STATUS='A' AND  \n" +
                    "UPPER(C.DESCRIPTION) like UPPER(?) \n" +
                    ") A )XX  \n" +
                    orderByClause + " "
                    + " LIMIT "+beginNumber+" , "+ppage + " \n";
                    
                    // keyword was uppercased above, so "abc" is bound as "%ABC%".
                    paramList.add("%" + keyword + "%");
                }
                else if( condition.equals("UPDATE_USER") ) {
                	
                	System.out.println("condition::::UPDATE_USER::::::::::::" + condition);
                	
                	// Matches on the name of the updating user, found through a scalar subquery on
                	// WCM_USER, rather than on a content column.
                	sql = "SELECT * \n" +
                	"FROM  \n" +
                    "(SELECT A.*  \n" +
                    "FROM   \n" +
                    "(SELECT C.*,  \n" +
                    "C.VERSION VER,  \n" +
                    "L.DATA_ID, L.USER_ID LOCK_USER_ID, L.CREATE_DATE LOCK_DATE,\t" +
                    "L.DATA_PATH , \n" +
                    " (SELECT NAME FROM WCM_USER WHERE USER_ID = L.USER_ID) LOCK_USER_NAME, " +
                    " SUBSTRING(C.FILE_NAME,INSTR(C.FILE_NAME,'.')) FILE_EX, \n " +
                    " (SELECT NAME FROM WCM_USER WHERE USER_ID = C.CREATE_USER_ID) CREATE_USER, " +
                    " (SELECT NAME FROM WCM_USER WHERE USER_ID = C.UPDATE_USER_ID) UPDATE_USER ," +
                    "T.USER_ID TODO_USER_ID1,  \n"+
                    "T.OPERATOR_ID TODO_USER_ID2  \n"+
                    " FROM WCM_CONTENT C LEFT OUTER JOIN  WCM_LOCK L \n" +
                    " ON C.CONTENT_ID = L.DATA_ID AND L.DATA_TYPE = 'CONTENT'  \n" +
                    " LEFT OUTER JOIN WCM_TODO_LIST T " +
                    " ON C.CONTENT_ID = T.CONTENT_ID " +
                    " WHERE C.UPDATE_DATE >' ' AND C.CATEGORY_ID=? AND C.STATUS='A' AND  \n" +
                    "UPPER((SELECT NAME FROM WCM_USER WHERE USER_ID = C.UPDATE_USER_ID)) LIKE UPPER(?)  \n" +
                    ") A )XX  \n" +
                    orderByClause + " "
                    + " LIMIT "+beginNumber+" , "+ppage + " \n";
                	
                    // Same two-value bind order as DESCRIPTION: CATEGORY_ID, then the uppercased
                    // name pattern.
                    paramList.add("%" + keyword + "%");
                }
            } else {
                
            	/** SQL 쿼리문. */
            	sql = "SELECT * \n" +
            	"FROM  \n" +
                "(SELECT A.*  \n" +
                "FROM   \n" +
                "(SELECT /*+ INDEX_DESC(C UPDATE_DATE_IDX) */ C.*,  \n" +
                " C.VERSION VER,  \n" +
                " L.DATA_ID, L.USER_ID LOCK_USER_ID, L.CREATE_DATE LOCK_DATE,\t" +
                "L.DATA_PATH , \n" +
                " (SELECT NAME FROM WCM_USER WHERE USER_ID = L.USER_ID) LOCK_USER_NAME, " +
                " substring(C.FILE_NAME,instr(C.FILE_NAME,'.')) FILE_EX, \n " +
                " (SELECT NAME FROM WCM_USER WHERE USER_ID = C.CREATE_USER_ID) create_user, " +
                " (SELECT NAME FROM WCM_USER WHERE USER_ID = C.UPDATE_USER_ID) update_user , " +
                "T.USER_ID TODO_USER_ID1,  \n"+
                " T.OPERATOR_ID TODO_USER_ID2  \n"+
                " FROM WCM_CONTENT C LEFT OUTER JOIN WCM_LOCK L " +
                "ON C.CONTENT_ID = L.DATA_ID AND L.DATA_TYPE = 'CONTENT' " +
                " LEFT OUTER JOIN WCM_TODO_LIST T  \n" +
                " ON C.CONTENT_ID=T.CONTENT_ID " +
                " WHERE C.UPDATE_DATE >' ' AND C.CATEGORY_ID=? AND C.STATUS='A'  " +
                " \n" +
                " ) A ) XX \n" + orderByClause
                + " LIMIT "+beginNumber+" , "+ppage + " \n";
                
            }
            // Returns here, so CONTENT_LIST skips the shared debug prints at the end of the
            // method.
            return query( sql , paramList);
        }
        /** 콘텐츠검색용 리스트. */
        else 
        if (type.equals("SEARCH_CONTENT_LIST")) {
        	
        	// Removed from the caller's table rather than read, so the table no longer holds
        	// SEARCH_TYPE after this call. "COUNT" selects the count query; any other non-null
        	// value selects the paged list, and null throws on equals.
        	String searchType = (String)data.remove("SEARCH_TYPE");  // COUNT or LIST
        	// Only WCM_LOCK is outer-joined; the other tables are inner-joined through
        	// searchCondition, so one content row repeats once per matching attachment row, which
        	// is why the queries below use DISTINCT.
        	String fromCondition = "FROM WCM_USER U, WCM_CATEGORY CA, WCM_SITE S, " +
        			"WCM_CONTENT C LEFT OUTER JOIN WCM_LOCK L ON C.CONTENT_ID = L.DATA_ID AND L.DATA_TYPE = 'CONTENT' , " +
        			"WCM_ATTACH_FILE AF  ";
        	// Content without an attachment row of its current version never matches, because AF
        	// is an inner join on both CONTENT_ID and VERSION.
        	String searchCondition = "WHERE C.STATUS='A' AND CA.STATUS='A' AND S.STATUS='A'  " +
        			"AND C.UPDATE_USER_ID=U.USER_ID  " +
        			"AND C.CATEGORY_ID=CA.CATEGORY_ID  " +
        			"AND CA.SITE_ID=S.SITE_ID  " +
        			"AND C.CONTENT_ID = AF.DATA_ID  " +
        			"AND C.VERSION = AF.VERSION ";
        	
        	/* 콘텐츠 명 */
        	String keyword = (String)data.get("KEYWORD");
        	// Each optional filter appends its predicate and its bind value together, giving a
        	// fixed bind order: name, attachment names, state, two period dates, updater name,
        	// site, and for non-admin users the user id last.
        	if(keyword != null){
        	searchCondition += " AND C.NAME LIKE ? ";
        	paramList.add("%"+keyword+"%");
        	}
        	
        	/* ATTACH_FILE 첨부파일 */
        	String attach_file = (String)data.get("ATTACH_FILE");
        	if(attach_file != null){
        	// "a.pdf, b.hwp" becomes "AND ( AF.FILE_NAME LIKE ? OR AF.FILE_NAME LIKE ? )" bound to
        	// "%a.pdf%" and "%b.hwp%". String.split drops trailing empty strings, so "," yields an
        	// empty array and adds no clause, while "" yields one element and a "%%" pattern.
        	String[] arrFile = attach_file.split(",");
        	if(arrFile.length > 0 ){
        		searchCondition += " AND ( ";
        		 
        		for(int k = 0; arrFile.length > k; k++)
        		{
        		searchCondition += " AF.FILE_NAME LIKE ?" ;
        		// OR is written between terms only, not after the last one.
        		if(arrFile.length > k+1){ searchCondition += " OR "; }
        		paramList.add("%"+arrFile[k].trim()+"%");
        		}
        		searchCondition += " )";
        	}
        	}
        	
        	/* 콘텐츠 상태 */
        	String contentState = (String)data.get("CONTENT_STATE");
        	if(contentState != null){
        	searchCondition += " AND C.CONTENT_STATE=? ";
        	paramList.add(contentState);
        	}
        	
        	/* 기간검색 */
        	String periodType = (String)data.get("PERIOD_TYPE");
        	String startDate = (String)data.get("START_DATE");
        	String endDate   = (String)data.get("END_DATE");
        	
        	if(periodType != null && startDate != null && endDate != null){
        		// Only one of three fixed column names is pasted into the SQL: "2" gives
        		// UPDATE_DATE, "3" EXPIRE_DATE, and any other value CREATE_DATE.
        		if(periodType.equals("2")) periodType = "UPDATE_DATE";
        		else if(periodType.equals("3")) periodType = "EXPIRE_DATE";
        		else  periodType = "CREATE_DATE";
        		
        		searchCondition += " AND C."+periodType+">=? AND C."+periodType+"<=? ";
        		// The range is inclusive at both ends, with "-00-00" appended to START_DATE and
        		// "-23-59" to END_DATE before binding.
        		paramList.add(startDate + "-00-00");
        		paramList.add(endDate + "-23-59");
        	}
        	
        	/* 수정자명 */
        	String updateUserName = (String)data.get("UPDATE_USER_NAME");
        	if(updateUserName != null){
        	searchCondition += " AND U.NAME LIKE ? ";
        	paramList.add("%"+updateUserName+"%");
        	}
        	
        	/* 사이트 */
        	String siteID = (String)data.get("SITE_ID");
        	if(siteID != null){
        	searchCondition += " AND S.SITE_ID=? ";
        	paramList.add(siteID);
        	}
        	
        	String userType = (String)data.get("USER_TYPE");
        	String userID = (String)data.get("USER_ID");
        	
        	/* COUNT Query: one row per content, not per attached file (AF) or granting group (B); ordered outermost */
        	if(searchType.equals("COUNT")){
        		
        		// SUPER_AUTHOR and ADMIN users count every matching content; other users,
        		// including a null USER_TYPE, are limited to categories their groups may write.
        		if(userType != null && (userType.equals("SUPER_AUTHOR") || userType.equals("ADMIN"))){
        			sql = "SELECT COUNT(*) CNT FROM (SELECT DISTINCT C.CONTENT_ID "+fromCondition+searchCondition+" ) TMP";
        		} else {
        				// Joins the filtered content A to B, the categories granted WRITE to any
        				// group the user belongs to; COUNT(DISTINCT) counts a content once even
        				// when several groups or attachment rows match. USER_ID fills the last
        				// placeholder, after all filter values.
        				sql =
        				" SELECT COUNT(DISTINCT A.CONTENT_ID) CNT FROM  (  SELECT /*+  INDEX_DESC(C WCM_CONTENT_PK) */   C.*, U.NAME USER_NAME, CA.FULL_PATH FULL_PATH, S.NAME SITE_NAME , L.DATA_ID LOCK_ID "+ 
			        	fromCondition + searchCondition + "  AND  C.UPDATE_DATE > '0' " + " ) A , " + " ( " +
			        	"  SELECT DATA_ID FROM WCM_ACCESS_CONTROL A, WCM_GROUP_USER GU " +
			        	"  \t\t \t\t WHERE A.DATA_TYPE='CATEGORY' AND A.ACCESS_TYPE='WRITE' AND A.GROUP_ID=GU.GROUP_ID " +
			        	"  \t\t\t\t \t   AND GU.USER_ID= ? ) B "+
			        	" WHERE A.CATEGORY_ID = B.DATA_ID ";
        				paramList.add(userID);
        			
        			}	
        		}	else	{                                                
        		
        		/* 페이지 정의. */
        		int cpage = Integer.parseInt((String)data.get("CURPAGE"));
        		int ppage = Integer.parseInt((String)data.get("PERPAGE"));
        		String beginNumber = String.valueOf((cpage-1)*ppage);
        		String endNumber = String.valueOf(cpage*ppage);
        		
            	/* LIST Query */
        		if(userType != null && (userType.equals("SUPER_AUTHOR") || userType.equals("ADMIN"))){
        			// Admin listing: DISTINCT C.* collapses the per-attachment duplicates, and the
        			// newest update comes first.
        			sql =
        				"SELECT * FROM ( SELECT A.* FROM " +
        				"(SELECT DISTINCT C.*, U.NAME USER_NAME, CA.FULL_PATH FULL_PATH, S.NAME SITE_NAME , L.DATA_ID LOCK_ID "+fromCondition+searchCondition+"  AND  C.UPDATE_DATE > '0' " +
        				" )A)XX ORDER BY UPDATE_DATE DESC" +
        				" LIMIT "+beginNumber+" , "+ppage;
        					
        		} else {
        			
            		// Same group-access join as the non-admin count; DISTINCT A.* removes repeats
            		// caused by several granting groups, and USER_ID is again bound last.
            		sql =
	        				"SELECT * FROM (\tSELECT U.* FROM (SELECT DISTINCT A.* FROM (" +
				        	"  SELECT  C.*, U.NAME USER_NAME, CA.FULL_PATH FULL_PATH, S.NAME SITE_NAME , L.DATA_ID LOCK_ID " + 
				        	fromCondition + searchCondition + "  AND  C.UPDATE_DATE > '0' " + ") A , " + "( " +
				        	"  SELECT DATA_ID FROM WCM_ACCESS_CONTROL A, WCM_GROUP_USER GU " +
				        	"  \t\t \t\t WHERE A.DATA_TYPE='CATEGORY' AND A.ACCESS_TYPE='WRITE' AND A.GROUP_ID=GU.GROUP_ID " +
				        	"  \t\t\t\t \t   AND GU.USER_ID= ? ) B "+
				        	" WHERE A.CATEGORY_ID = B.DATA_ID "+
				        	" )U)XX ORDER BY UPDATE_DATE DESC LIMIT "+beginNumber+" , "+ppage ;
            		paramList.add(userID);
	        		}
        			}
        		}	// SEARCH_CONTENT_LIST
        	
        	/** 검색. */
        	else 
            if( type.equals("SEARCH_REPORT_CONTENT_LIST") ) {
        	
        	// Read with get, so unlike SEARCH_CONTENT_LIST the caller's table keeps SEARCH_TYPE.
        	String searchType = (String)data.get("SEARCH_TYPE");  // COUNT or LIST
        	
        	// Joins WCM_VERSION, so each saved version of a content is a separate row, with U
        	// giving the name of the user who made that version.
        	String fromCondition = "FROM WCM_USER U, WCM_CATEGORY CA,  WCM_SITE S, WCM_VERSION V, WCM_CONTENT C ";
        		
    			String searchCondition = " WHERE C.STATUS='A'  AND CA.STATUS='A'  AND S.STATUS='A' " +
    					"AND V.UPDATE_USER_ID=U.USER_ID  AND C.CATEGORY_ID=CA.CATEGORY_ID" +
    					" AND V.DATA_ID = C.CONTENT_ID  AND CA.SITE_ID=S.SITE_ID ";
    			
    			/* 기간검색 */
            	String periodType = (String)data.get("PERIOD_TYPE");
            	String startDate = (String)data.get("START_DATE");
            	String endDate   = (String)data.get("END_DATE");
            	
            	// A period filter needs PERIOD_TYPE and a non-empty START_DATE; "1", "2" and "3"
            	// pick CREATE_DATE, UPDATE_DATE and EXPIRE_DATE, and START_DATE and END_DATE are
            	// bound in that order.
            	if(periodType != null && startDate != null && !startDate.equals("") ){
            		if(periodType.equals("2")) searchCondition += " AND C.UPDATE_DATE>=? AND C.UPDATE_DATE<=? ";
            		else if(periodType.equals("3")) searchCondition += " AND C.EXPIRE_DATE>=? AND C.EXPIRE_DATE<=? ";
            		else if(periodType.equals("1")) searchCondition += " AND C.CREATE_DATE>=? AND C.CREATE_DATE<=? ";
            		
            		paramList.add(startDate + "-00-00");
            		paramList.add(endDate + "-23-59");
            	}
            	
            	/* 사이트 */
            	String siteID = (String)data.get("SITE_ID");
            	if(siteID != null){
            	searchCondition += " AND S.SITE_ID=? ";
            	paramList.add(siteID);
            	}
            	
            	/* COUNT Query */
            	if(searchType.equals("COUNT")){
            		// Counts version rows, not distinct contents, through a derived table named
            		// TMP.
            		sql = 	"SELECT COUNT(*) CNT FROM "+
            				"(SELECT V.DATA_ID "+
            				fromCondition + searchCondition + ") TMP";
            	} else {

            		/* 페이지 정의. */
            		String ppage = (String)data.get("PERPAGE");
            		// An absent or empty PERPAGE returns every matching version without LIMIT and
            		// without the site and category name columns; otherwise CURPAGE must be
            		// numeric.
            		if(ppage!=null && ppage.length()!=0)
            		{
            		int cpage = Integer.parseInt((String)data.get("CURPAGE"));
            		int ppageInt = Integer.parseInt(ppage);
            		
            		// Offset example: CURPAGE 2 and PERPAGE "15" give offset 15, and the PERPAGE
            		// text itself is pasted as the row count.
            		String rowOffset= String.valueOf((cpage-1)*ppageInt);
            		String lastpage = String.valueOf(cpage*ppageInt);

	            	sql ="SELECT * FROM " +
                    "(SELECT /*+   INDEX_DESC(C WCM_CONTENT_PK) */ " +
                    " V.DATA_ID, V.VERSION, C.NAME CONTENT_NAME, C.DESCRIPTION,  " +
                    "U.NAME USER_NAME, V.CREATE_DATE UPDATE_DATE, V.COMMENTS, " +
                    "S.NAME SNAME, CA.FULL_PATH CA_FULL_PATH " +
                    fromCondition + searchCondition +
	            		" )XX "+ 
	            		" LIMIT "+rowOffset+" , "+ppage;
            	
            		} else {
            		
            			sql = "SELECT /*+   INDEX_DESC(C WCM_CONTENT_PK) */  V.DATA_ID, "+
            		"V.VERSION, C.NAME CONTENT_NAME, C.DESCRIPTION, U.NAME USER_NAME, V.CREATE_DATE UPDATE_DATE, V.COMMENTS "+
            		fromCondition + searchCondition ;
    }
            
            	}
            }
            
        	/** 과제 총 수. */
            else if (type.equals("SELECT_TASK_COUNT")){
            	
            	// Counts the user's to-do rows as operator, leaving out content that belongs to an
            	// active content set for which the same user has a REVIEW set to-do.
            	String userID = (String)data.get("USER_ID");
            	sql =	"SELECT count(*) CNT " + 
		        		" FROM WCM_TODO_LIST T, WCM_CONTENT C "+
		        		"WHERE T.CONTENT_ID = C.CONTENT_ID AND T.OPERATOR_ID = ? AND " +
				        	"T.CONTENT_ID  NOT IN " +
				        	"(SELECT DISTINCT CSM.MEMBER_CONTENT_ID CONTENT_ID " +
				        	"FROM WCM_SET_TODO_LIST STD, WCM_CONTENT_SET CS, WCM_CONTENT_SET_MEMBER CSM " +
				        	"WHERE STD.TODO_TYPE='REVIEW' AND STD.OPERATOR_ID=? AND STD.CONTENT_SET_ID=CS.CONTENT_SET_ID " +
				        	"AND CS.STATUS='A' AND CS.CONTENT_SET_ID=CSM.CONTENT_SET_ID)";
            	
				// Starts the bind list over, then binds USER_ID for T.OPERATOR_ID and again for
				// STD.OPERATOR_ID.
				paramList.clear();
				paramList.add(userID);
				paramList.add(userID);
            }
            
        	/** 과제목록 순서대로 출력. */
            else if (type.equals("SELECT_TASK_LIST_ORDER_BY")){
            	
            	String userID = (String)data.get("USER_ID");
            	String curPage = (String)data.get("CURPAGE");
        		String perPage = (String)data.get("PERPAGE");
        		String sortType = sortDirection((String)data.get("SORTYPE"));
		      
		        // SORT_COLUMN must be present, as equals is called on the validated value
		        // directly; a value with a space, such as "NAME DESC", is rejected by
		        // sqlIdentifier.
		        String sortColumn = sqlIdentifier((String)data.get("SORT_COLUMN"));
		        if(sortColumn.equals("TODO_TYPE") || sortColumn.equals("CREATE_DATE"))
		        	sortColumn = "XX."+sortColumn;
		        else if(sortColumn.equals("SITE_NAME"))
		        	sortColumn = "XX.SITE_NAME";
		        
		        int cpage = Integer.parseInt(curPage);
        		int ppage = Integer.parseInt(perPage);
        		
        		// Zero-based offset for LIMIT; PERPAGE is pasted as the row count in its original
        		// text.
        		String beginNumber = String.valueOf((cpage-1)*ppage);
        		String endNumber = String.valueOf(cpage*ppage);
		        
		        // Lists the operator's to-do rows with content, site and category path, leaving
		        // out content that is a member of an active set carrying a set to-do for the same
		        // operator, then sorts and pages on the outermost select.
		        sql =	"SELECT * FROM " +
				        	 "(SELECT TC.* FROM (SELECT T.*, " +
				        	 		"C.NAME CONTENT_NAME, C.CONTENT_TYPE, C.IS_PREVIEW, C.ENTRY_TEMPLATE_ID, C.VERSION, " +
				        	 			"S.NAME SITE_NAME, CA.FULL_PATH FROM " +
				        	 			"WCM_TODO_LIST T, WCM_CONTENT C, WCM_CATEGORY CA, WCM_SITE S " +
				        	 				"WHERE T.CONTENT_ID = C.CONTENT_ID AND T.OPERATOR_ID = ? AND C.CATEGORY_ID = CA.CATEGORY_ID " +
				        	 					"AND CA.SITE_ID = S.SITE_ID) TC " +
				        	 		"WHERE TC.CONTENT_ID NOT IN "+
					        	"(SELECT DISTINCT CSM.MEMBER_CONTENT_ID CONTENT_ID "+
					        	"FROM WCM_SET_TODO_LIST STD, WCM_CONTENT_SET CS, WCM_CONTENT_SET_MEMBER CSM "+
					        	"WHERE STD.OPERATOR_ID=? AND STD.CONTENT_SET_ID=CS.CONTENT_SET_ID "+
					        	"AND CS.STATUS='A' AND CS.CONTENT_SET_ID=CSM.CONTENT_SET_ID ) " +
					        	" )XX ORDER BY " +sortColumn+ " " +sortType+
					        	 " LIMIT "+beginNumber+" , "+perPage;
				
				// Same two-value bind as the count: USER_ID for T.OPERATOR_ID, then for
				// STD.OPERATOR_ID.
				paramList.clear();
				paramList.add(userID);
				paramList.add(userID);
            }
            
        	/** 작업함. */
            else if (type.equals("SELECT_WIP_CONTENT_LIST_ORDER_BY")){
                /** 사용자 ID. */
        		String userID = (String)data.get("USER_ID");
        		/** 콘텐츠 상태. */
        		String contentState = (String)data.get("CONTENT_STATE");
		        // sortDirection accepts ASC, DESC in any case, blank or null; a blank value is
		        // kept as is, so the ORDER BY below then has no direction.
		        String sortType = sortDirection((String)data.get("SORT_TYPE"));
		        String sortColumn = sqlIdentifier((String)data.get("SORT_COLUMN"));
        		String curPage = (String)data.get("CURPAGE");
        		String perPage = (String)data.get("PERPAGE");
        		String orderBy="";
        		String siteID = (String)data.get("SITE_ID");
		        String contentName = (String)data.get("CONTENT_NAME");
		        
		        // A missing or "ALL" site becomes "", which is later bound as "%", so SI.SITE_ID
		        // LIKE '%' matches every site.
		        if(siteID == null || siteID.equals("ALL")){
		        	siteID = "";
		        }
		        // A missing or "ALL" name becomes "", bound as "%%", which matches any non-null
		        // content name.
		        if(contentName == null || contentName.equals("ALL")){
		        	contentName = "";
		        }

		        // ORDER BY is added only when SORT_COLUMN is given; a null direction then defaults
		        // to ASC.
		        if(sortColumn!=null){
		        	if(sortType == null) sortType = "ASC";
			        
			        // 정렬 (by the names the outermost select shows: MariaDB ignores an inner ORDER BY)
			        if(sortColumn.equals("SITE_NAME"))
			        	sortColumn = "SNAME";
			        else if(sortColumn.equals("UPDATE_DATE"))
			        	sortColumn = "UPDATE_DATE";
			        else if(sortColumn.equals("ENTRY_NAME"))
			        	sortColumn = "TNAME";
			        
			        orderBy = "ORDER BY "+sortColumn+" "+sortType;
		        }
		        
        		int cpage = Integer.parseInt(curPage);
        		int ppage = Integer.parseInt(perPage);
        		
        		String beginNumber = String.valueOf((cpage-1)*ppage);
        		String endNumber = String.valueOf(cpage*ppage);
        		
    	         // Lists content in the given state last updated by the user. The four scalar
    	         // subqueries fill lock columns only for locks held by this same user, and isReal
    	         // is 'Y' when the content's site has at least one active server in the REAL
    	         // group.
    	         sql=" SELECT * FROM \n " +
						"( \n " +
						"SELECT  \n " +
									" A.*  , \n " +
									" IF( (SELECT COUNT(*) CNT FROM WCM_SERVER \r\n" +
									" WHERE STATUS='A' AND SERVER_GROUP='REAL' AND SITE_ID = A.SITE_ID GROUP BY SITE_ID)>= 1,'Y','N' ) isReal" +
									" FROM ( \n " +
									" \tSELECT     \n " +
									" \tC.NAME, C.UPDATE_DATE, C.CONTENT_ID, C.VERSION, C.IS_PREVIEW, C.CONTENT_TYPE, " +
									"C.CATEGORY_ID, C.ENTRY_TEMPLATE_ID, CA.FULL_PATH, SI.NAME SNAME, WET.NAME TNAME, SI.SITE_ID ,  \n " +
									" \t(SELECT L.USER_ID  \n " +
									" \tFROM WCM_LOCK L, WCM_USER U WHERE (L.DATA_TYPE='CONTENT' OR L.DATA_TYPE='CONTENT_SET')  \n " +
									" \tAND L.USER_ID=? AND U.USER_ID = L.USER_ID AND C.CONTENT_ID=L.DATA_ID) LOCK_USER_ID,  \n " +
									
									" \t(SELECT L.CREATE_DATE  \n " +
									" \tFROM WCM_LOCK L, WCM_USER U WHERE (L.DATA_TYPE='CONTENT' OR L.DATA_TYPE='CONTENT_SET')  \n " +
									" \tAND L.USER_ID=? AND U.USER_ID = L.USER_ID AND C.CONTENT_ID=L.DATA_ID)  LOCK_CREATE_DATE,  \n " +
									
									" \t(SELECT U.NAME  \n " +
									" \tFROM WCM_LOCK L, WCM_USER U WHERE (L.DATA_TYPE='CONTENT' OR L.DATA_TYPE='CONTENT_SET')  \n " +
									" \tAND L.USER_ID=? AND U.USER_ID = L.USER_ID AND C.CONTENT_ID=L.DATA_ID)  LOCK_USER_NAME,  \n " +
									
									" \t(SELECT L.DATA_TYPE   \n " +
									" \tFROM WCM_LOCK L, WCM_USER U WHERE (L.DATA_TYPE='CONTENT' OR L.DATA_TYPE='CONTENT_SET')  \n " +
									" \tAND L.USER_ID=? AND U.USER_ID = L.USER_ID AND C.CONTENT_ID=L.DATA_ID)  LOCK_TYPE  \n " +
									
									" \tFROM  \n " +
									" \tWCM_CONTENT C LEFT OUTER JOIN WCM_ENTRY_TEMPLATE WET  \n " +
									" \tON C.ENTRY_TEMPLATE_ID = WET.ENTRY_TEMPLATE_ID  \n " +
									" \t, WCM_CATEGORY CA, WCM_SITE SI" +
									" \tWHERE C.CONTENT_STATE=? AND C.UPDATE_USER_ID=? AND C.STATUS='A'  \n " +
									" \tAND C.CATEGORY_ID = CA.CATEGORY_ID AND SI.SITE_ID=CA.SITE_ID  \n " +
									" \tAND CA.STATUS='A' AND SI.SITE_ID LIKE ? AND C.NAME LIKE ?  ) A )XX "+orderBy+" \n " +
									
									" LIMIT "+beginNumber+" , "+perPage + " \n";

				paramList.clear();
				// 바인딩 순서: 잠금 정보 서브쿼리 4개, 콘텐츠 상태, 수정자, 사이트, 콘텐츠명
				paramList.add(userID);
				paramList.add(userID);
				paramList.add(userID);
				paramList.add(userID);
				paramList.add(contentState);
				paramList.add(userID);
				// The wildcard stands in for "all sites"; a real SITE_ID is bound without
				// wildcards, so LIKE matches it exactly unless it holds "%" or "_" itself.
				paramList.add(siteID.equals("") ? "%" : siteID);
				// CONTENT_NAME "news" becomes "%news%", a substring match.
				paramList.add("%" + contentName + "%");
            }
            
        	/** 할일 유형별 목록. */
            else if (type.equals("SELECT_MY_TODO_TYPE_LIST_ORDER_BY")){
           
            	String  userID = (String)data.get("USER_ID");
            	String todoType = (String)data.get("TODO_TYPE");
		        // Reads SORT_TYPE and SORT_COLUMN, the same keys as the work-in-progress list
		        // rather than the SORTYPE key used by the task list.
		        String sortType = sortDirection((String)data.get("SORT_TYPE"));
		        String sortColumn = sqlIdentifier((String)data.get("SORT_COLUMN"));
		        String operatorID = (String) data.get("OPERATOR_ID");
        	
        		String curPage = (String)data.get("CURPAGE");
        		String perPage = (String)data.get("PERPAGE");
        		
        		String whereCondition = null;
        		String whereID = null;
        		String orderBy="";

        		int cpage = Integer.parseInt(curPage);
        		int ppage = Integer.parseInt(perPage);
        		
        		String beginNumber = String.valueOf((cpage-1)*ppage);
        		String endNumber = String.valueOf(cpage*ppage);
        		
        		// When both are present, OPERATOR_ID wins and the list shows to-dos assigned to
        		// that operator; otherwise USER_ID filters on the to-do's USER_ID column.
        		if(operatorID!=null){
            		whereCondition = "OPERATOR_ID=?";
            		whereID = operatorID;
            	}else if(userID!=null){
            		whereCondition = "USER_ID=?";
            		whereID = userID;
            	}
        		
            	// CREATE_DATE and SITE_NAME are qualified with XX; a null direction becomes ASC,
            	// as in the work-in-progress list.
            	if(sortColumn!=null){
            		if(sortType == null) sortType = "ASC";
            		if(sortColumn.equals("CREATE_DATE"))
			        	sortColumn = "XX."+sortColumn;
            		else if(sortColumn.equals("SITE_NAME"))
            			sortColumn="XX.SITE_NAME";
			        
			        orderBy = "ORDER BY "+sortColumn+" "+sortType;
            	}
        		
            	sql	= "SELECT * FROM ( " +
            			"\tSELECT C.* FROM " +		
            			"(SELECT " + 
								"TL.TODO_LIST_ID, TL.OPERATOR_ID, TL.USER_ID, TL.CREATE_DATE, TL.PROCESS_INSTANCE_ID, TL.ACTIVITY_ID, " +
								"C.CONTENT_ID, C.NAME, C.CATEGORY_ID, C.ENTRY_TEMPLATE_ID, C.VERSION, C.CONTENT_TYPE, " +
								"CA.FULL_PATH, S.NAME SITE_NAME " +
								"FROM WCM_TODO_LIST TL, WCM_CONTENT C, WCM_CATEGORY CA, WCM_SITE S " +
								"WHERE TL."+whereCondition+" AND TL.TODO_TYPE=? AND TL.CONTENT_ID=C.CONTENT_ID AND C.CATEGORY_ID=CA.CATEGORY_ID " +
								"AND CA.SITE_ID=S.SITE_ID " +
								"AND TL.CONTENT_ID NOT IN (SELECT DISTINCT CSM.MEMBER_CONTENT_ID CONTENT_ID " +
								"FROM WCM_SET_TODO_LIST STD, WCM_CONTENT_SET CS, WCM_CONTENT_SET_MEMBER CSM " +
								"WHERE STD.TODO_TYPE=? AND STD."+whereCondition+" AND STD.CONTENT_SET_ID=CS.CONTENT_SET_ID " +
								"AND CS.STATUS='A' AND CS.CONTENT_SET_ID=CSM.CONTENT_SET_ID) ) C)XX "+orderBy+" LIMIT "+beginNumber+"  , "+perPage;
		        				// Four binds follow the order of the placeholders: the id for TL,
		        				// the type for TL, the type for STD, then the id for STD.
		        				paramList.clear();
		        				// 바인딩 순서: TL 조건, TL 유형, STD 유형, STD 조건
		        				if(whereID != null) paramList.add(whereID);
		        				paramList.add(todoType);
		        				paramList.add(todoType);
		        				if(whereID != null) paramList.add(whereID);
            }
            
        	/** 이름 찾기. */
            else if( type.equals("NUMBER_OF_CONTENT_BY_NAMES") ) {
               
            	// KEYWORD must be non-null because toUpperCase is called on it directly;
            	// CATEGORY_ID fills the first placeholder.
            	String categoryID = (String) data.get("CATEGORY_ID");
                String keyword = (String)data.get("KEYWORD");
                paramList.add(categoryID);

                keyword = keyword.toUpperCase();
                
                sql = " select count(*) cnt "+
                		" from (  \n ";
                // Splits the same way as CONTENT_LIST, but each name is matched as a prefix rather
                // than a substring.
                StringTokenizer tokenizer = new StringTokenizer(keyword, ",");
                
                while( tokenizer.hasMoreTokens() ) {
                    
                	// Later names add UNION and another CATEGORY_ID bind, keeping the order
                	// category, name, category, name.
                	if( keywordCount != 0 ){ 
                		
                		sql = sql + " union \n ";
                        paramList.add(categoryID);
                        
                    } 
                    // a name prefix: MySQL reads || as OR, so the pattern is CONCAT(?, '%'); each
                    // name's select is a derived table of its own, as in CONTENT_LIST
                    sql = sql +
                            " SELECT * FROM ( SELECT C.*, V.VER, L.DATA_ID, L.USER_ID LOCK_USER_ID, "+
                            " (SELECT NAME FROM WCM_USER WHERE USER_ID = L.USER_ID) LOCK_USER_NAME, " +
                            " (SELECT NAME FROM WCM_USER WHERE USER_ID = C.CREATE_USER_ID) CREATE_USER " +                            
                            ",  (SELECT NAME FROM WCM_USER WHERE USER_ID = C.UPDATE_USER_ID) UPDATE_USER " +
                            ",  L.CREATE_DATE LOCK_DATE  \n "+
                            " FROM WCM_CONTENT C LEFT OUTER JOIN WCM_LOCK L ";
                    	        sql = sql + " ON C.CONTENT_ID = L.DATA_ID" +
                                " AND L.DATA_TYPE = 'CONTENT' " +                                
								" LEFT OUTER JOIN ";
						// V holds, for each content, the highest version number whose
						// CONTENT_STATE is ACTIVE; content with no such version still appears,
						// with VER null.
						sql = sql + " (SELECT DATA_ID,MAX(VERSION) VER FROM WCM_VERSION  \n "+
								" \tWHERE CONTENT_STATE='ACTIVE' GROUP BY DATA_ID) V  \n "+
								"\tON C.CONTENT_ID = V.DATA_ID    \n "+
                                " WHERE C.CATEGORY_ID=? AND C.STATUS='A' AND " +
                                " \n " +
                                " upper(C.NAME) like CONCAT(?, '%') ) N" + keywordCount + " \n " ;

                    ++keywordCount;
                    // The trimmed token is bound without wildcards; CONCAT in the SQL adds the
                    // trailing "%", so "AB" matches names starting with AB.
                    paramList.add(tokenizer.nextToken().trim());
                }
                
                if( keywordCount == 0 ) {
                    sql = sql + 
                    		" SELECT C.*, V.VER, L.DATA_ID, L.USER_ID LOCK_USER_ID, " +
                    		"(SELECT NAME FROM WCM_USER WHERE USER_ID = L.USER_ID) LOCK_USER_NAME, " +                                
                            " (SELECT NAME FROM WCM_USER WHERE USER_ID = C.CREATE_USER_ID) CREATE_USER" +
                            ",  (SELECT NAME FROM WCM_USER WHERE USER_ID = C.UPDATE_USER_ID) UPDATE_USER " +
                            ",  L.CREATE_DATE LOCK_DATE  \n "+
                            " FROM WCM_CONTENT C LEFT OUTER JOIN WCM_LOCK L ON C.CONTENT_ID = L.DATA_ID AND L.DATA_TYPE = 'CONTENT' " +
                            " LEFT OUTER JOIN (SELECT DATA_ID,MAX(VERSION) VER FROM WCM_VERSION  \n "+
                            " WHERE CONTENT_STATE='ACTIVE' GROUP BY DATA_ID) V ON C.CONTENT_ID = V.DATA_ID \n "+
                    		" WHERE C.CATEGORY_ID=? AND C.STATUS='A' AND " +
                            " \n " +
                            " UPPER(C.NAME) LIKE CONCAT(?, '%') \n ";                    		
                    // Fallback for a keyword with no tokens: the whole uppercased keyword becomes
                    // the prefix, so "" matches every non-null name.
                    paramList.add(keyword);
                }
                // Wraps the union in derived table T, so the count covers rows left after UNION
                // has merged duplicates across names.
                sql = sql + " )  T  \n " ;
            } // [E]NUMBER_OF_CONTENT_BY_NAMES
            
        	/** 프로세스 콘텐츠 목록. */
            else if( type.equals("PROCESS_CONTENT_LIST") ) {
                
            	String categoryID = (String) data.get("CATEGORY_ID");
            	
            	// Lists active content whose WCM_CONTENT_EXTENSION row has ME_IS_PROCESS set to
            	// 'Y'. The SQL has no placeholders and adds nothing to paramList.
            	sql =
                	"SELECT * \n" +
                    "FROM  \n" +
                    "(SELECT A.*  \n" +
                    "FROM   \n" +
                    "(SELECT C.*, \n" +
                    "C.VERSION VER,  \n" +
                    "L.DATA_ID, L.USER_ID LOCK_USER_ID, L.CREATE_DATE LOCK_DATE,\t \n" +
                    " (SELECT NAME FROM WCM_USER WHERE USER_ID = L.USER_ID) LOCK_USER_NAME, " +
                    " (SELECT NAME FROM WCM_USER WHERE USER_ID = C.CREATE_USER_ID) CREATE_USER " +                            
                    ",  (SELECT NAME FROM WCM_USER WHERE USER_ID = C.UPDATE_USER_ID) UPDATE_USER " +
                    ",  T.USER_ID TODO_USER_ID1,  \n"+
                    " T.OPERATOR_ID TODO_USER_ID2  \n"+
                    " FROM WCM_CONTENT C LEFT OUTER JOIN WCM_LOCK L" +
                    	        " ON C.CONTENT_ID = L.DATA_ID AND L.DATA_TYPE = 'CONTENT' \n" +                                
								" LEFT OUTER JOIN WCM_TODO_LIST T "+
								" ON C.CONTENT_ID = T.CONTENT_ID \n "+
                    ", WCM_CONTENT_EXTENSION CE \n" +
                    " WHERE C.UPDATE_DATE >' ' AND  C.STATUS='A' AND  \n" +
                    "CE.ATTRIBUTE='ME_IS_PROCESS' AND CE.VALUE = 'Y' AND CE.CONTENT_ID=C.CONTENT_ID  \n " +
                    " ) A )XX  \n";
            } // [E]PROCESS_CONTENT_LIST
            
        	/** 콘텐츠 전체 목록. */
            else if (type.equals("GENERATE_CONTENT_LIST_TOTAL")) {
                
            	String categoryID = (String) data.get("CATEGORY_ID");
                String beginNumber = (String) data.get("BEGIN_NUMBER");
                String endNumber = (String) data.get("END_NUBMER");
                String keyword = (String)data.get("KEYWORD");
                // The column name is pasted into the SQL, so it must match sqlIdentifier's
                // pattern: word characters, dots and commas only.
                String condition = sqlIdentifier((String)data.get("CONDITION"));
                
                paramList.add(categoryID);

                String conditionStr="";
                // Filtering is added only for a non-empty KEYWORD; its substring pattern is bound
                // after CATEGORY_ID.
                if( keyword != null && !keyword.equals("") ) {
                    conditionStr = "AND "+condition+" LIKE ? ";
                    paramList.add("%"+keyword+"%");
                }
                
                // Unpaged: returns every active content in the category with the updating user's
                // name as UNAME.
                sql = "SELECT C.*, U.NAME UNAME " +                        
					"\tFROM WCM_CONTENT C , WCM_USER U " +
					"\t\tWHERE C.STATUS = 'A' AND C.CATEGORY_ID=? "+conditionStr+" AND U.USER_ID = C.UPDATE_USER_ID ";
					
            } // [E]GENERATE_CONTENT_LIST_TOTAL
            
        	/** 페이지 단위 콘텐츠 목록. */
            else if( type.equals("GENERATE_CONTENT_LIST") ) {
                
            	String categoryID = (String) data.get("CATEGORY_ID");
                String beginNumber = (String) data.get("BEGIN_NUMBER");
                String endNumber = (String) data.get("END_NUBMER");
                // The requested range is inclusive and one-based: BEGIN_NUMBER 11 and END_NUBMER
                // 20 give a row count of 10.
                String perPage = Integer.toString( Integer.parseInt(endNumber) - Integer.parseInt(beginNumber) + 1 );
                
                String keyword = (String)data.get("KEYWORD");
                String condition = sqlIdentifier((String)data.get("CONDITION"));
                
                paramList.add(categoryID);

                String conditionStr="";
                if( keyword != null && !keyword.equals("") ) {
                    conditionStr = "AND "+condition+" LIKE ? ";
                    paramList.add("%"+keyword+"%");
                }
                
                // LIMIT takes a zero-based offset, so BEGIN_NUMBER 11 becomes "LIMIT 10 , 10", the
                // 11th to 20th newest active contents. Unlike the TOTAL query, this one also
                // requires CONTENT_STATE 'ACTIVE'.
                sql = "SELECT * FROM ( SELECT  A.* FROM ( SELECT C.*, U.NAME UNAME " +                        
					"\tFROM WCM_CONTENT C , WCM_USER U " +
					"\t\tWHERE C.STATUS = 'A' AND C.CATEGORY_ID=? "+conditionStr+" AND U.USER_ID = C.UPDATE_USER_ID" +
					"\t\tAND C.CONTENT_STATE = 'ACTIVE' ORDER BY C.CREATE_DATE DESC"+" LIMIT "+(Integer.parseInt(beginNumber) - 1)+" , "+perPage+")A )XX";

            } // [E]GENERATE_CONTENT_LIST
            
            else 
            	return null;
        
        // Debug output to standard out for every type except CONTENT_LIST, which has already
        // returned.
        System.out.println("sql : " + sql);
        System.out.println("paramList : " + paramList);
        
        return query( sql, paramList );
        
    }

	/**
	 * Lets through null, an empty string, or word characters, dots and commas only:
	 * "XX.CREATE_DATE" and "NAME,ID" pass, while "NAME DESC" throws IllegalArgumentException
	 * because of the space.
	 */
	private static String sqlIdentifier(String value) {
		if (value != null && !value.matches("[\\w.,]*")) {
			throw new IllegalArgumentException("Invalid column expression: " + value);
		}
		return value;
	}

	// SORTCOLUMN comes as "ORDER BY <column>"
	private static String orderBy(String value) {
		// Case-insensitive, so "order by c.name,c.id" passes; a trailing direction such as "ORDER
		// BY NAME DESC" throws, since direction is validated separately by sortDirection.
		if (value != null && !value.matches("(?i)\\s*ORDER\\s+BY\\s+[\\w.,]+\\s*")) {
			throw new IllegalArgumentException("Invalid sort clause: " + value);
		}
		return value;
	}

	/**
	 * Returns the value untrimmed, so " desc " is pasted with its spaces, which SQL ignores; null
	 * and blank pass through unchanged.
	 */
	private static String sortDirection(String value) {
		if (value == null || value.trim().length() == 0
				|| value.trim().equalsIgnoreCase("ASC") || value.trim().equalsIgnoreCase("DESC")) {
			return value;
		}
		throw new IllegalArgumentException("Invalid sort direction: " + value);
	}
}
