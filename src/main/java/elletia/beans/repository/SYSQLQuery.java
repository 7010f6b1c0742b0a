/*
 * Builds SQL text and positional parameter lists for content, task and report listings, runs them
 * through the search framework, and pages the results in memory. The Hashtable overload picks a
 * statement by its type string and fills a parameter list whose order follows the `?`
 * placeholders. When paging applies, it also marks the row limit with the `TOP @@` placeholder and
 * appends a first-row and last-row number. The list-based overloads take those last two numbers
 * off the list and write the larger into `TOP`. They run the search and then keep only the rows
 * from the smaller number to the larger with cutRowSet. Sort columns and directions that are
 * spliced into the SQL text pass through the check helpers, which throw IllegalArgumentException
 * for anything outside their patterns.
 */
package elletia.beans.repository;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import elletia.fw.factory.ObjectFactory;
import elletia.fw.sql.RowSet;
import elletia.fw.sql.search.Search;
import elletia.fw.sql.search.SearchImpl;
import elletia.fw.sql.search.SearchManager;

/**
 * Static helpers only; the SQL dialect used (TOP, CONVERT, CHARINDEX, LEN, string concatenation
 * with +) is SQL Server style.
 */
public class SYSQLQuery  extends Query
{
    /**
     * Runs a statement on the default pool with positional parameters. When the text contains `TOP
     * @@`, the last two list entries are a row range rather than bind values. They are removed
     * from the caller's list before binding, so the caller's ArrayList is changed by this call. A
     * null list returns null without querying.
     */
    public static RowSet query(String query, ArrayList parameters) {
        RowSet rs=null;


        int paramCount = 0;
        int parameter1st=0;
        int parameter2nd=0;

        int stratNum = 0;
        int endNum = 0;



        // A null statement returns null before any parameter is read.
        if(query == null) return null;

        //검색용 객체 생성
        Search search = new SearchImpl();

        // 마지막 두 파라미터가 조회할 행 범위(시작, 끝)
        if(query.indexOf("TOP @@") > 0){
        	// The range values may be Strings or numbers, since each is turned into text with "" +
        	// before parsing; a non-numeric value throws NumberFormatException.
        	parameter1st =  Integer.parseInt(""+(parameters).get(parameters.size()-2));
        	parameter2nd =  Integer.parseInt(""+(parameters).get(parameters.size()-1));

        	// Either order is accepted: the smaller value becomes the first row and the larger the
        	// last. For example, [.., "20", "11"] gives stratNum 11 and endNum 20, the same as
        	// [.., "11", "20"].
        	if(parameter1st < parameter2nd){
        		stratNum = parameter1st;
        		endNum = parameter2nd;
        	}else{
        		endNum = parameter1st;
        		stratNum = parameter2nd;
        	}

        	// The database is asked for rows 1..endNum only. The rows before stratNum are dropped
        	// later in memory, so a page such as 11..20 reads 20 rows.
        	query = query.replaceAll("TOP @@", "TOP "+ endNum);
        }


        // The statement is set after the placeholder is replaced, so the search never sees `TOP
        // @@`.
        search.setStatement(query);

        //파라미터 추가
        ArrayList parameterList = new ArrayList();
        if(parameters != null){

        	// Finding "TOP <endNum>" tells this branch that the placeholder was substituted above,
        	// so the two range entries are still at the end of the list and must be removed before
        	// binding.
        	if(query.indexOf("TOP "+ endNum) > 0){

            	// The list's last entry is removed twice, taking off first the upper and then the
            	// lower range value. What remains lines up one-to-one with the `?` marks in the
            	// statement.
            	parameters.remove((parameters.size()-1));
            	parameters.remove((parameters.size()-1));


                // Execute search
                paramCount=parameters.size();
                for(int i=0;i<paramCount;i++) {
                    search.addParameter(parameters.get(i));
                }

                rs = SearchManager.search(search);
                // Trims the 1..endNum rows down to stratNum..endNum. For example, with range
                // 11..20 and 15 rows returned, the result holds rows 11 to 15.
                rs =  cutRowSet(rs,stratNum,endNum);

                return rs;

            }else{

                // Without a range, every list entry is bound in order and the full result is
                // returned.
                for(int i=0;i<parameters.size();i++) {
                    search.addParameter(parameters.get(i));
                }

                rs = SearchManager.search(search);

                return rs;

            }


        }else{

        	return rs;

        }


    }


    /**
     * Copies rows from a 1-based inclusive range into a new RowSet. The loop runs from index
     * stratNum-1 up to endNum-1, so stratNum 11 and endNum 20 copy indexes 10..19. A null input is
     * returned as is, and the source RowSet is not modified.
     */
    public static RowSet  cutRowSet(RowSet rs, int stratNum, int endNum ){


        int cnt = 0;
        RowSet returnRs = (RowSet)ObjectFactory.getInstance("RowSet", true);
        // Clearing makes sure the returned set holds only the rows copied below.
        returnRs.clear();

        if(rs == null){

            return rs;
        }else{
            cnt = rs.size();
            // The end is clamped to the number of rows actually present, so a short last page
            // copies only what exists. For example, 15 rows with endNum 20 copy up to index 14.
            if(cnt  < endNum){
                endNum = cnt;
            }

            for(int i=(stratNum-1);i<endNum;i++){
                rs.getRow(i);
                returnRs.addRow(rs.getRow(i));


            }
        }


        return returnRs;
    }

    /**
     * Allows only an identifier-like name: a letter or underscore first, then letters, digits,
     * underscores or dots, so "TC.CREATE_DATE" passes. It is used wherever a column name is
     * concatenated into SQL text rather than bound as a parameter.
     */
    private static String checkColumnName(String column) {
        if (column == null || !column.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
            throw new IllegalArgumentException("Unsupported column name: " + column);
        }
        return column;
    }

    // SORTCOLUMN comes as "ORDER BY <column>"
    private static String checkOrderBy(String clause) {
        // Accepts "ORDER BY" in any letter case and with any whitespace, followed by one run of
        // letters, digits, underscores, dots and commas with no spaces. "ORDER BY A.NAME,A.ID"
        // passes; "ORDER BY NAME DESC" does not, because the direction must come through
        // checkSortType.
        if (clause == null || !clause.matches("(?i)\\s*ORDER\\s+BY\\s+[A-Za-z0-9_.,]+\\s*")) {
            throw new IllegalArgumentException("Unsupported sort clause: " + clause);
        }
        return clause;
    }

    private static String checkSortType(String sortType) {
        // A blank value, or ASC or DESC in any case, is returned unchanged. A blank value
        // therefore leaves the ORDER BY with the database's default direction, while null throws.
        if (sortType == null || !(sortType.trim().length() == 0 || sortType.equalsIgnoreCase("ASC") || sortType.equalsIgnoreCase("DESC"))) {
            throw new IllegalArgumentException("Unsupported sort type: " + sortType);
        }
        return sortType;
    }



    /**
     * Same as the four-argument form with no connection, so the search uses the named pool.
     */
    public static RowSet query(String query, ArrayList parameters, String dsName) {
    	Connection conn = null;
    	return query(query, parameters, conn, dsName);
    }


    /**
     * Same paging protocol as the two-argument query, but with a pool name and an optional open
     * connection. When conn is given, the search runs on it instead of borrowing from the pool.
     * Unlike the two-argument form, a null parameter list still runs the statement.
     */
    public static RowSet query(String query, ArrayList parameters, Connection conn, String dsName) {
        RowSet rs=null;


        int paramCount = 0;
        int parameter1st=0;
        int parameter2nd=0;

        int stratNum = 0;
        int endNum = 0;



        if(query == null) return null;

        //검색용 객체 생성
        Search search = new SearchImpl();

        if(query.indexOf("TOP @@") > 0){
        	parameter1st =  Integer.parseInt(""+(parameters).get(parameters.size()-2));
        	parameter2nd =  Integer.parseInt(""+(parameters).get(parameters.size()-1));


        	// As in the two-argument form, the smaller of the last two list values is the first
        	// row and the larger is the last. Both branches set stratNum the same way whether or
        	// not the value is 0.
        	if(parameter1st < parameter2nd){

        		if(parameter1st == 0){
        			stratNum = parameter1st;
        		}else{
        			stratNum = parameter1st;
        		}
        		endNum = parameter2nd;
        	}else{
        		if(parameter2nd == 0){
        			stratNum = parameter2nd;
        		}else{
        			stratNum = parameter2nd;
        		}
        		endNum = parameter1st;
        	}

        	query = query.replaceAll("TOP @@", "TOP "+ endNum);
        }


        search.setStatement(query);

        // A null, empty or literal "null" pool name falls back to the default pool name inherited
        // from Query.
        if(dsName == null || dsName.equals("") || dsName.equals("null")){
        	dsName = Query.defalutDsName;
        }
        search.setPoolName(dsName);

        //파라미터 추가
        ArrayList parameterList = new ArrayList();
        if(parameters != null){

        	// This matches the paging check in the two-argument form: the two range entries are
        	// removed and only the remaining values are bound.
        	if(query.indexOf("TOP "+ endNum) > 0){

            	parameters.remove((parameters.size()-1));
            	parameters.remove((parameters.size()-1));


                // Execute search
                paramCount=parameters.size();
                for(int i=0;i<paramCount;i++) {
                    search.addParameter(parameters.get(i));
                }

                // A caller-supplied connection takes priority; otherwise SearchManager resolves
                // the pool set on the search.
                if(conn != null){
                	rs = SearchManager.search(search, conn);
                }else{
                	rs = SearchManager.search(search);
                }
                rs =  cutRowSet(rs,stratNum,endNum);

                return rs;

            }else{

                for(int i=0;i<parameters.size();i++) {
                    search.addParameter(parameters.get(i));
                }

                if(conn != null){
                    rs = SearchManager.search(search, conn);
                }else{
                	rs = SearchManager.search(search);
                }

                return rs;

            }


        }else{
        	// With no parameter list, the statement runs without bind values on the pool, even
        	// when a connection was passed.
        	rs = SearchManager.search(search);

        	return rs;

        }


    }


    /**
     * Chooses a statement by type and fills paramList in placeholder order from values in data. It
     * then appends the paging pair when the statement uses `TOP @@` and passes everything to the
     * two-argument query, which uses the default pool. It returns that RowSet, or null for an
     * unrecognised type.
     */
    public final static Object query(Hashtable data, String type){


    	String sql = "";
    	ArrayList paramList = new ArrayList();
    	int keywordCount = 0;
        String cpage1 = null;
        String ppage1 = null;

        //쿼리 탑에 들어갈 파라메터 세팅
    	if (data != null){
    		// Raw page values are kept as text. A missing key becomes the string "null", which the
    		// final paging check treats as absent. Most paged branches overwrite these values with
    		// computed row numbers.
    		cpage1		= data.get("CURPAGE")+"";
    		ppage1		= data.get("PERPAGE")+"";
    	}



		// CONTENT_TYPE may hold several comma-separated types; a null, empty or "null" value
		// defaults to "XML".
		String contentType = (String)data.get("CONTENT_TYPE");
		if(contentType == null || contentType.equals("") || contentType.equals("null")){
			contentType = "XML";
		}

		//(콘텐츠 타입이 여러개 일 경우 필터링 처리)


		if (type.equals("CONTENT_LIST")){ // 콘텐츠 리스트 전체
			//  1   CATEGORY_ID
			//  2   CURPAGE
			//  3   PERPAGE
			//  4   SORTCOLUMN
			//  5   SORTYPE
			RowSet rs = null;

			// For example, "XML,HTML" gives two types, and each one gets its own placeholder and
			// parameter below.
			String[] contentTypes = contentType.split(",");

			String categoryID = (String)data.get("CATEGORY_ID");
			String keyword = (String)data.get("KEYWORD");
			String condition = (String)data.get("CONDITION");
			// These keys must hold numeric strings; a missing or non-numeric value throws
			// NumberFormatException before any SQL is built.
			int cpage = Integer.parseInt((String)data.get("CURPAGE"));
			int ppage = Integer.parseInt((String)data.get("PERPAGE"));
			int totalCount = Integer.parseInt((String)data.get("TOTAL_COUNT"));


            String splitSql ="";

            String queryCommand = null;
			// SORTCOLUMN must arrive as a full "ORDER BY <columns>" clause and SORTYPE as blank,
			// ASC or DESC. Anything else throws IllegalArgumentException.
			String orderByClause = checkOrderBy((String)data.get("SORTCOLUMN"))+" "+checkSortType((String)data.get("SORTYPE"));

	            // Parameter order is the category, then every content type, which is the order of
	            // the placeholders in the WHERE clause. Each keyword value then follows its own
	            // block.
	            paramList.add(categoryID);
	            for(int j=0;j<contentTypes.length;j++){
	            	paramList.add(contentTypes[j]);
	            }

	            // Two or more types produce "IN ( ? , ? ... )" with one marker per type; a single
	            // type uses "= ?". Both cases bind the same number of values as were added above.
	            if(contentTypes.length >1){
	            	splitSql += " AND C.CONTENT_TYPE IN ( ";
	            	for(int j=0;j<contentTypes.length;j++){
	            		splitSql += " ? ";
	            		if(j+1 <contentTypes.length){
	            			splitSql += " , ";
	            		}
	            	}

	            	splitSql += " ) ";

	            }else{
	            	splitSql += " AND C.CONTENT_TYPE = ? ";
	            }

	                // The keyword filter applies only when both KEYWORD and CONDITION are present;
	                // otherwise the unfiltered listing in the else branch is built.
	                if(keyword != null && condition != null){
	                	// The keyword is upper-cased here, and the SQL also applies UPPER to both
	                	// sides, so the match ignores letter case.
	                	keyword = keyword.toUpperCase();
		            if(condition.equals("NAME")){
		                //이름은 앞부분이 일치하는 것으로 검색합니다.
		            	sql = "SELECT TOP @@  * FROM  (  \n ";

		                      // Each comma-separated token becomes its own prefix-match SELECT,
		                      // and the SELECTs are joined with UNION inside an outer `TOP @@`
		                      // query. For example, "ab,cd" binds category, types, "AB", then
		                      // category, types, "CD".
		                      StringTokenizer tokenizer = new StringTokenizer(keyword, ",");
		                      while(tokenizer.hasMoreTokens()) {
		                          // Every SELECT after the first repeats the category and
		                          // content-type placeholders, so those values are added again
		                          // before the next token to keep the list aligned.
		                          if(keywordCount != 0) {
		                              sql += " UNION \n ";
		                              paramList.add(categoryID);
		                              for(int j=0;j<contentTypes.length;j++){
		                              	paramList.add(contentTypes[j]);
		                              }
		                          }
		                          sql += " SELECT C.*, " +
		                          "L.DATA_PATH , "+
		                          "C.VERSION VER, L.DATA_ID, L.USER_ID LOCK_USER_ID, \n " +
		                          " (SELECT NAME FROM WCM_USER WHERE USER_ID = L.USER_ID) LOCK_USER_NAME, \n " +
		                          " UPPER(SUBSTRING(C.FILE_NAME, CHARINDEX('.', C.FILE_NAME) + 1, LEN(C.FILE_NAME) - CHARINDEX('.', C.FILE_NAME))) FILE_EX, \n " +
		                          " (SELECT NAME FROM WCM_USER WHERE USER_ID = C.CREATE_USER_ID) CREATE_USER, \n " +
		                          " (SELECT NAME FROM WCM_USER WHERE USER_ID = C.UPDATE_USER_ID)  UPDATE_USER, L.CREATE_DATE LOCK_DATE,  \n" +
		                  		  "  T.USER_ID TODO_USER_ID1, T.OPERATOR_ID TODO_USER_ID2, \n "+
		                		  " CASE WHEN ((SELECT COUNT(AF.ATTACH_FILE_ID) FROM WCM_CONTENT WC INNER JOIN WCM_ATTACH_FILE AF ON WC.CONTENT_ID = AF.DATA_ID WHERE WC.CONTENT_ID = C.CONTENT_ID AND WC.STATUS='A' AND AF.DATA_TYPE='CONTENT' GROUP BY WC.CONTENT_ID) > 0) THEN 'Y' ELSE 'N' END EXIST_ATTACH_FILE \n " +
		                          " FROM WCM_CONTENT C LEFT OUTER JOIN WCM_LOCK L ON C.CONTENT_ID=L.DATA_ID AND L.DATA_TYPE='CONTENT' \n " +
		                          " LEFT OUTER JOIN WCM_TODO_LIST T ON C.CONTENT_ID=T.CONTENT_ID \n " +
		                          " WHERE C.CATEGORY_ID = CONVERT(INT, ?) "+splitSql+
		                          " AND C.STATUS='A' AND  \n " +
		                          " UPPER(C.NAME) like UPPER(?) + '%'  \n ";

		                          keywordCount++;
		                          // The token is trimmed, so "ab, cd" matches names starting with
		                          // "CD"; the SQL appends '%' to make it a prefix match.
		                          paramList.add(tokenizer.nextToken().trim());
		                      }
		                      // No token at all, for an empty keyword or one made only of commas,
		                      // still produces one SELECT bound to the whole keyword string.
		                      if(keywordCount == 0) {
		                          sql += " SELECT C.*, " +
		                          "L.DATA_PATH , "+
		                          "C.VERSION VER, L.DATA_ID, L.USER_ID LOCK_USER_ID, (SELECT NAME FROM WCM_USER WHERE USER_ID = L.USER_ID) LOCK_USER_NAME, UPPER(SUBSTRING(C.FILE_NAME, CHARINDEX('.', C.FILE_NAME) + 1, LEN(C.FILE_NAME) - CHARINDEX('.', C.FILE_NAME))) FILE_EX, \n " +
		                          " (SELECT NAME FROM WCM_USER WHERE USER_ID = C.CREATE_USER_ID) CREATE_USER, (SELECT NAME FROM WCM_USER WHERE USER_ID = C.UPDATE_USER_ID)  UPDATE_USER, L.CREATE_DATE LOCK_DATE,  \n" +
		                  		  "  T.USER_ID TODO_USER_ID1, T.OPERATOR_ID TODO_USER_ID2, \n "+
		                  		  " CASE WHEN ((SELECT COUNT(AF.ATTACH_FILE_ID) FROM WCM_CONTENT WC INNER JOIN WCM_ATTACH_FILE AF ON WC.CONTENT_ID = AF.DATA_ID WHERE WC.CONTENT_ID = C.CONTENT_ID AND WC.STATUS='A' AND AF.DATA_TYPE='CONTENT' GROUP BY WC.CONTENT_ID) > 0) THEN 'Y' ELSE 'N' END EXIST_ATTACH_FILE \n " +
		                          " FROM WCM_CONTENT C LEFT OUTER JOIN WCM_LOCK L ON C.CONTENT_ID=L.DATA_ID AND L.DATA_TYPE='CONTENT' \n " +
		                          " LEFT OUTER JOIN WCM_TODO_LIST T ON C.CONTENT_ID=T.CONTENT_ID \n " +
		                          " WHERE C.CATEGORY_ID = CONVERT(INT, ?) "+splitSql+
		                          " AND C.STATUS='A' AND  \n " +
		                          " UPPER(C.NAME) LIKE UPPER(?) + '%' \n ";
		                          paramList.add(keyword);
		                      }

		                      // The outer query is aliased C and sorted with the validated clause,
		                      // so SORTCOLUMN must name columns visible on the UNION result.
		                      sql +=
		                          " ) C " +
		                          orderByClause;

		            }else if(condition.equals("DESCRIPTION")){
		                 //설명은 '포함'하고 있는 것으로 검색합니다.
		            	sql = " SELECT TOP @@ C.*,  \n " +
		            	"C.VERSION VER, L.DATA_ID, L.USER_ID LOCK_USER_ID, L.CREATE_DATE LOCK_DATE, L.DATA_PATH , \n " +
		                 		"(SELECT NAME FROM WCM_USER WHERE USER_ID = L.USER_ID) LOCK_USER_NAME, \n " +
		                          "UPPER(SUBSTRING(C.FILE_NAME, CHARINDEX('.', C.FILE_NAME) + 1, LEN(C.FILE_NAME) - CHARINDEX('.', C.FILE_NAME))) FILE_EX, \n " +
		                          "(SELECT NAME FROM WCM_USER WHERE USER_ID = C.CREATE_USER_ID) CREATE_USER, \n " +
		                          "(SELECT NAME FROM WCM_USER WHERE USER_ID = C.UPDATE_USER_ID) UPDATE_USER, \n " +
		                          "CASE WHEN ((SELECT COUNT(AF.ATTACH_FILE_ID) FROM WCM_CONTENT WC INNER JOIN WCM_ATTACH_FILE AF ON WC.CONTENT_ID = AF.DATA_ID WHERE WC.CONTENT_ID = C.CONTENT_ID AND WC.STATUS='A' AND AF.DATA_TYPE='CONTENT' GROUP BY WC.CONTENT_ID) > 0) THEN 'Y' ELSE 'N' END EXIST_ATTACH_FILE, \n " +
		                 		"T.USER_ID TODO_USER_ID1, T.OPERATOR_ID TODO_USER_ID2  \n " +
		                 		"FROM WCM_CONTENT C LEFT OUTER JOIN WCM_LOCK L ON C.CONTENT_ID=L.DATA_ID AND L.DATA_TYPE='CONTENT' \n " +
		                 		" LEFT OUTER JOIN WCM_TODO_LIST T ON C.CONTENT_ID=T.CONTENT_ID \n " +
		                 		" WHERE C.UPDATE_DATE >' ' AND C.CATEGORY_ID = CONVERT(INT, ?) "+splitSql+
		                 		" AND C.STATUS='A' AND UPPER(C.DESCRIPTION) like UPPER(?) "+orderByClause;
		                 // Wrapping the keyword in % makes this a contains match on the
		                 // description rather than a prefix match.
		                 paramList.add("%"+keyword+"%");
		            }else if(condition.equals("UPDATE_USER")){
		                 //수정자도 '포함'하고 있는 것으로 검색합니다.

		           	sql = " SELECT TOP @@ C.*,  \n " +
		           		   "C.VERSION VER, L.DATA_ID, L.USER_ID LOCK_USER_ID, L.CREATE_DATE LOCK_DATE, L.DATA_PATH , \n " +
		                 		"(SELECT NAME FROM WCM_USER WHERE USER_ID = L.USER_ID) LOCK_USER_NAME, \n " +
		                          "UPPER(SUBSTRING(C.FILE_NAME, CHARINDEX('.', C.FILE_NAME) + 1, LEN(C.FILE_NAME) - CHARINDEX('.', C.FILE_NAME))) FILE_EX, \n " +
		                          "(SELECT NAME FROM WCM_USER WHERE USER_ID = C.CREATE_USER_ID) CREATE_USER, \n " +
		                          "(SELECT NAME FROM WCM_USER WHERE USER_ID = C.UPDATE_USER_ID) UPDATE_USER, \n " +
		                          "CASE WHEN ((SELECT COUNT(AF.ATTACH_FILE_ID) FROM WCM_CONTENT WC INNER JOIN WCM_ATTACH_FILE AF ON WC.CONTENT_ID = AF.DATA_ID WHERE WC.CONTENT_ID = C.CONTENT_ID AND WC.STATUS='A' AND AF.DATA_TYPE='CONTENT' GROUP BY WC.CONTENT_ID) > 0) THEN 'Y' ELSE 'N' END EXIST_ATTACH_FILE, \n " +
		                 		"T.USER_ID TODO_USER_ID1, T.OPERATOR_ID TODO_USER_ID2 \n " +
		                 		"FROM WCM_CONTENT C LEFT OUTER JOIN WCM_LOCK L ON C.CONTENT_ID=L.DATA_ID AND L.DATA_TYPE='CONTENT' \n " +
		                 		" LEFT OUTER JOIN WCM_TODO_LIST T ON C.CONTENT_ID=T.CONTENT_ID \n " +
		                 		" WHERE C.UPDATE_DATE >' ' AND C.CATEGORY_ID = CONVERT(INT, ?) "+splitSql+
		                 		" AND C.STATUS='A' AND UPPER((SELECT NAME FROM WCM_USER WHERE USER_ID = C.UPDATE_USER_ID)) LIKE UPPER(?) "+orderByClause;
		                 paramList.add("%"+keyword+"%");
		            }
		        }else{


		        	sql = " SELECT TOP @@ C.*,  \n " +
		        				   "C.VERSION VER, L.DATA_ID, L.USER_ID LOCK_USER_ID, L.CREATE_DATE LOCK_DATE, L.DATA_PATH , \n " +
		                                "(SELECT NAME FROM WCM_USER WHERE USER_ID = L.USER_ID) LOCK_USER_NAME, \n " +
		                                "UPPER(SUBSTRING(C.FILE_NAME, CHARINDEX('.', C.FILE_NAME) + 1, LEN(C.FILE_NAME) - CHARINDEX('.', C.FILE_NAME))) FILE_EX, \n " +
		                                "(SELECT NAME FROM WCM_USER WHERE USER_ID = C.CREATE_USER_ID) CREATE_USER, \n " +
		                                "(SELECT NAME FROM WCM_USER WHERE USER_ID = C.UPDATE_USER_ID) UPDATE_USER, \n " +
		                                "CASE WHEN ((SELECT COUNT(AF.ATTACH_FILE_ID) FROM WCM_CONTENT WC INNER JOIN WCM_ATTACH_FILE AF ON WC.CONTENT_ID = AF.DATA_ID WHERE WC.CONTENT_ID = C.CONTENT_ID AND WC.STATUS='A' AND AF.DATA_TYPE='CONTENT' GROUP BY WC.CONTENT_ID) > 0) THEN 'Y' ELSE 'N' END EXIST_ATTACH_FILE, \n " +
		                               	"T.USER_ID TODO_USER_ID1, T.OPERATOR_ID TODO_USER_ID2  \n " +
		                               	"FROM WCM_CONTENT C LEFT OUTER JOIN WCM_LOCK L ON C.CONTENT_ID=L.DATA_ID AND L.DATA_TYPE='CONTENT' \n " +
		                               	" LEFT OUTER JOIN WCM_TODO_LIST T ON C.CONTENT_ID=T.CONTENT_ID \n " +
		                               	" WHERE C.UPDATE_DATE > ' ' AND C.CATEGORY_ID = CONVERT(INT, ?) "+splitSql+
		                               	" AND C.STATUS='A' "+orderByClause;
		        }
				// Converts page number and page size to an inclusive row range: page 3 with 10 per
				// page gives rows 21 to 30. These become the trailing pair that the two-argument
				// query removes.
				cpage1=String.valueOf((cpage-1)*ppage+1);
    			ppage1=String.valueOf((cpage)*ppage);
		}else if(type.equals("SEARCH_CONTENT_LIST")){

			// SEARCH_TYPE is taken out of the caller's Hashtable, not just read, and it must be
			// present because it is compared below.
			String searchType = (String)data.remove("SEARCH_TYPE");

			// Content rows are left-joined to locks and to attachment files of the same version. A
			// content with several matching attachments can therefore appear once per attachment.
			String fromCondition =" FROM WCM_USER U, WCM_CATEGORY CA, WCM_SITE S,  WCM_CONTENT C LEFT OUTER JOIN WCM_LOCK L " +
							" ON C.CONTENT_ID = L.DATA_ID AND L.DATA_TYPE = 'CONTENT' " +
							" LEFT OUTER JOIN WCM_ATTACH_FILE AF " +
							" ON C.CONTENT_ID = AF.DATA_ID AND C.VERSION = AF.VERSION ";

			String searchCondition = " WHERE C.STATUS='A' AND CA.STATUS='A' AND S.STATUS='A' " +
									" AND C.UPDATE_USER_ID=U.USER_ID " +
									" AND C.CATEGORY_ID=CA.CATEGORY_ID " +
									" AND CA.SITE_ID=S.SITE_ID ";


			String keyword = (String)data.get("KEYWORD");
			// Each optional filter appends its SQL and its parameter together, which keeps
			// placeholders and values in the same order whichever filters are present.
			if(keyword != null){
				searchCondition += " AND C.KEYWORD LIKE ? ";
				paramList.add("%"+keyword+"%");
			}



			String attach_file = (String)data.get("ATTACH_FILE");
			if(attach_file != null){
				// The ATTACH_FILE list becomes an OR group of contains matches on the file name.
				// For example, "a.doc, b" gives "( AF.FILE_NAME LIKE ? OR AF.FILE_NAME LIKE ? )"
				// bound to "%a.doc%" and "%b%". An empty string still yields one clause bound to
				// "%%".
				String arrFile[] = attach_file.split(",");
				if(arrFile.length > 0){
					searchCondition+=" AND ( ";
					for(int k=0;arrFile.length > k;k++){
						searchCondition+=" AF.FILE_NAME LIKE ?";
						if(arrFile.length > k+1)searchCondition+=" OR ";
						paramList.add("%"+arrFile[k].trim()+"%");
					}
					searchCondition+=" )";
				}
			}


			String contentState = (String)data.get("CONTENT_STATE");
			if(contentState != null){
				searchCondition += " AND C.CONTENT_STATE=? ";
				paramList.add(contentState);
			}

			String periodType = (String)data.get("PERIOD_TYPE");
			String startDate = (String)data.get("START_DATE");
			String endDate = (String)data.get("END_DATE");
			// The date filter needs all three values. PERIOD_TYPE "2" filters on update date, "3"
			// on expiry date, and anything else on creation date.
			if(periodType != null && startDate != null && endDate != null){
				if(periodType.equals("2")){ // 수정일
					searchCondition += " AND C.UPDATE_DATE>=? AND C.UPDATE_DATE<=? ";
				}else if(periodType.equals("3")){ // 만료일
					searchCondition += " AND C.EXPIRE_DATE>=? AND C.EXPIRE_DATE<=? ";
				} else { // 기본은 생성일
					searchCondition += " AND C.CREATE_DATE>=? AND C.CREATE_DATE<=? ";
				}
				// Fixed suffixes are appended to both bounds before binding, so START_DATE and
				// END_DATE are passed without a time part.
				paramList.add(startDate+"-00-00");
				paramList.add(endDate+"-23-59");
			}

			String updateUserName = (String)data.get("UPDATE_USER_NAME");
			if(updateUserName != null){
				searchCondition += " AND U.NAME LIKE ? ";
				paramList.add("%"+updateUserName+"%");
			}

			String siteID = (String)data.get("SITE_ID");
			if(siteID != null){
				searchCondition += " AND S.SITE_ID = CONVERT(INT, ?) ";
				paramList.add(siteID);
			}

			String userType = (String)data.get("USER_TYPE");
			String userID = (String)data.get("USER_ID");



			// COUNT statements contain no `TOP @@`, so no paging pair is appended to them even
			// when page values are present.
			if(searchType.equals("COUNT")){

				// SUPER_AUTHOR and ADMIN users count every matching content. Other users only
				// count contents in categories where one of their groups holds WRITE access, which
				// needs their USER_ID as the final parameter.
				if(userType!=null && (userType.equals("SUPER_AUTHOR") || userType.equals("ADMIN"))){
				  sql = "SELECT COUNT(*) CNT FROM (SELECT C.CONTENT_ID "+fromCondition+searchCondition+" ) TMP";
				}else{


					sql = " SELECT COUNT(*) CNT FROM  (  SELECT   C.*, U.NAME USER_NAME, CA.FULL_PATH FULL_PATH, S.NAME SITE_NAME , L.DATA_ID LOCK_ID "
										+ fromCondition
										+ searchCondition
										+"  AND  C.UPDATE_DATE > '0' "
										+" ) A , "
										+ " ( "
										+ "  SELECT DATA_ID FROM WCM_ACCESS_CONTROL A, WCM_GROUP_USER GU "
										+ "  \t\t \t\t WHERE A.DATA_TYPE='CATEGORY' AND A.ACCESS_TYPE='WRITE' AND A.GROUP_ID=GU.GROUP_ID "
										+ "  \t\t\t\t \t   AND GU.USER_ID= ? ) B "
										+ " WHERE A.CATEGORY_ID = B.DATA_ID ";
					// USER_ID goes last because the access-control subquery's placeholder comes
					// after all the search conditions.
					paramList.add(userID);
				}

			}else{

				int cpage = Integer.parseInt((String)data.get("CURPAGE"));
				int ppage = Integer.parseInt((String)data.get("PERPAGE"));

				// Same page-to-row conversion as the content list: CURPAGE 2 with PERPAGE 20 gives
				// rows 21 to 40.
				cpage1=String.valueOf((cpage-1)*ppage+1);
				ppage1=String.valueOf((cpage)*ppage);

				// The listing applies the same access split as the count, newest update first,
				// with `TOP @@` filled from the row range.
				if(userType!=null && (userType.equals("SUPER_AUTHOR") || userType.equals("ADMIN"))){
				  sql = "SELECT TOP @@  C.*, U.NAME USER_NAME, CA.FULL_PATH FULL_PATH, S.NAME SITE_NAME , L.DATA_ID LOCK_ID "+
						fromCondition+
						searchCondition+
						"  AND  C.UPDATE_DATE > '0'  ORDER BY C.UPDATE_DATE DESC ";
				}else{


					sql="SELECT  TOP @@ A.* FROM ( SELECT C.*, U.NAME USER_NAME, CA.FULL_PATH FULL_PATH, S.NAME SITE_NAME , L.DATA_ID LOCK_ID "+
						fromCondition +
						searchCondition +
						"  AND  C.UPDATE_DATE > '0' "+
						") A , "+
						"( SELECT DATA_ID FROM WCM_ACCESS_CONTROL A, WCM_GROUP_USER GU "+
						"  WHERE A.DATA_TYPE='CATEGORY' AND A.ACCESS_TYPE='WRITE' AND A.GROUP_ID=GU.GROUP_ID AND GU.USER_ID= ? ) B "+
						" WHERE A.CATEGORY_ID = B.DATA_ID ORDER BY A.UPDATE_DATE DESC ";
					paramList.add(userID);
				}
			}

		}
		else if(type.equals("SEARCH_REPORT_CONTENT_LIST")){


			// Unlike SEARCH_CONTENT_LIST, SEARCH_TYPE is only read here and stays in the
			// Hashtable.
			String searchType = (String)data.get("SEARCH_TYPE");

			String fromCondition ="FROM WCM_USER U, WCM_CATEGORY CA,  WCM_SITE S, WCM_VERSION V, WCM_CONTENT C ";
			String searchCondition = " WHERE C.STATUS='A'  AND CA.STATUS='A'  AND S.STATUS='A' AND V.UPDATE_USER_ID=U.USER_ID "+
									" AND C.CATEGORY_ID=CA.CATEGORY_ID AND V.DATA_ID = C.CONTENT_ID "+
									" AND CA.SITE_ID=S.SITE_ID ";


			String periodType = (String)data.get("PERIOD_TYPE");
			String startDate = (String)data.get("START_DATE");
			String endDate = (String)data.get("END_DATE");
			// The period filter applies when START_DATE is non-empty. PERIOD_TYPE "1" is creation
			// date, "2" update date and "3" expiry date. Rows come from the version table, so each
			// version of a content is a separate row.
			if(periodType != null && startDate != null && !startDate.equals("")){
				if(periodType.equals("2")){
					searchCondition += " AND C.UPDATE_DATE >= ? AND C.UPDATE_DATE <= ? ";
				}else if(periodType.equals("3")){
					searchCondition += " AND C.EXPIRE_DATE >= ? AND C.EXPIRE_DATE <= ? ";
				}else if(periodType.equals("1")){
					searchCondition += " AND C.CREATE_DATE >= ? AND C.CREATE_DATE <= ? ";
				}
				paramList.add(startDate+"-00-00");
				paramList.add(endDate+"-23-59");
			}

			String siteID = (String)data.get("SITE_ID");
			if(siteID != null){
				searchCondition += " AND S.SITE_ID = CONVERT(INT, ?) ";
				paramList.add(siteID);
			}


			if(searchType.equals("COUNT")){
				sql = "SELECT COUNT(*) CNT FROM (SELECT V.DATA_ID "+fromCondition+searchCondition+") TMP";
			}else{
				String ppage = (String)data.get("PERPAGE");
				// Without PERPAGE, the statement has no `TOP @@` and returns every matching
				// version unpaged.
				if(ppage == null || ppage.length() == 0){
					sql="SELECT    V.DATA_ID, V.VERSION, C.NAME CONTENT_NAME, C.DESCRIPTION, "+
						"U.NAME USER_NAME, V.CREATE_DATE UPDATE_DATE, V.COMMENTS "+
						fromCondition +
						 searchCondition
						;
				}else{
					int cpage = Integer.parseInt((String)data.get("CURPAGE"));
					int ppageInt = Integer.parseInt(ppage);

					// Paged mode derives the row range from CURPAGE and PERPAGE in the same way as
					// the other listings and sorts by content id, highest first.
					cpage1=String.valueOf((cpage-1)*ppageInt+1);
					ppage1=String.valueOf((cpage)*ppageInt);

					sql =
						"SELECT TOP @@  V.DATA_ID, V.VERSION, C.NAME CONTENT_NAME, C.DESCRIPTION, "+
						"  U.NAME USER_NAME, V.CREATE_DATE UPDATE_DATE, V.COMMENTS, "+
						" S.NAME SNAME, CA.FULL_PATH CA_FULL_PATH "+
						fromCondition+searchCondition+
						" ORDER BY CONTENT_ID DESC";
				}

			}

		}else if(type.equals("SELECT_TASK_COUNT")){
			// The same USER_ID is bound twice. It counts the user's to-do entries, excluding
			// contents that belong to an active content set with a REVIEW task for that user.
			String userID = (String)data.get("USER_ID");
			sql = "SELECT count(*) CNT  "
							+ "FROM WCM_TODO_LIST T INNER JOIN WCM_CONTENT WC ON T.CONTENT_ID = WC.CONTENT_ID  "
							+ "WHERE T.OPERATOR_ID = ?"
							+ " AND T.CONTENT_ID  NOT IN " +
							  "(SELECT DISTINCT CSM.MEMBER_CONTENT_ID "
		 					+ " FROM WCM_SET_TODO_LIST STD INNER JOIN WCM_CONTENT_SET CS ON STD.CONTENT_SET_ID=CS.CONTENT_SET_ID "
							+ " INNER JOIN WCM_CONTENT_SET_MEMBER CSM ON CS.CONTENT_SET_ID=CSM.CONTENT_SET_ID "
		 					+ " WHERE STD.TODO_TYPE='REVIEW'"
							+ " AND STD.OPERATOR_ID=?"
		 					+ " AND CS.STATUS='A'"
							+ ")";
			paramList.add(userID);
			paramList.add(userID);

		}else if(type.equals("SELECT_TASK_LIST_ORDER_BY")){
			String userID = (String)data.get("USER_ID");
			String curPage = (String)data.get("CURPAGE");
			String perPage = (String)data.get("PERPAGE");
			String sortType = (String)data.get("SORTYPE");
			String sortColumn = (String)data.get("SORT_COLUMN");
			// Bare column names are qualified with the TC alias of the derived table. Other names
			// pass through unchanged and must still satisfy checkColumnName.
			if(sortColumn.equals("TODO_TYPE") || sortColumn.equals("CREATE_DATE")){
				sortColumn = "TC." + sortColumn;
			}else if(sortColumn.equals("SITE_NAME")){
				sortColumn = "TC.SITE_NAME";
			}
			// Page and size are parsed again here, so CURPAGE and PERPAGE must be numeric strings:
			// page 1 with 15 per page gives rows 1 to 15.
			String beginNumber =String.valueOf((Integer.parseInt(curPage)-1)*Integer.parseInt(perPage)+1);
			String endNumber = String.valueOf(Integer.parseInt(curPage) * Integer.parseInt(perPage));

			cpage1=beginNumber;
			ppage1=endNumber;

			sql = "SELECT TOP @@ TC.* FROM (SELECT T.*, C.NAME CONTENT_NAME, "
							+ "C.CONTENT_TYPE, C.IS_PREVIEW, C.ENTRY_TEMPLATE_ID, C.VERSION, S.NAME SITE_NAME, "
							+ "CA.FULL_PATH FROM WCM_TODO_LIST T, WCM_CONTENT C, WCM_CATEGORY CA, WCM_SITE S "
							+ "WHERE T.CONTENT_ID = C.CONTENT_ID AND T.OPERATOR_ID = ? AND C.CATEGORY_ID = CA.CATEGORY_ID "
							+ "AND CA.SITE_ID = S.SITE_ID) TC "
							+ "ORDER BY "+checkColumnName(sortColumn)+" "+checkSortType(sortType)+" ";
			// Only USER_ID is bound before the paging pair, for the single placeholder on
			// T.OPERATOR_ID.
			paramList.clear();
			paramList.add(userID);

		}
		else if(type.equals("SELECT_WIP_CONTENT_LIST_ORDER_BY")){
			String userID = (String)data.get("USER_ID");
			String contentState = (String)data.get("CONTENT_STATE");
			String sortType = (String)data.get("SORT_TYPE");
			String sortColumn = (String)data.get("SORT_COLUMN");
			String curPage = (String)data.get("CURPAGE");
			String perPage = (String)data.get("PERPAGE");
			String orderBy = "";
			String siteID = (String)data.get("SITE_ID");
			String contentName = (String)data.get("CONTENT_NAME");

			// "ALL" or a missing value becomes an empty filter; the bind step below turns it into
			// a wildcard.
			if(siteID == null || siteID.equals("ALL")){
				siteID = "";
			}
			if(contentName == null || contentName.equals("ALL")){
				contentName = "";
			}
			// Without SORT_COLUMN, no ORDER BY is added. With one, the direction defaults to ASC
			// and a few display names are mapped to qualified columns before validation.
			if(sortColumn != null){
				if(sortType == null){
					sortType = "ASC";
				}
				if(sortColumn.equals("SITE_NAME")){
					sortColumn = "SI.NAME";
				}else if(sortColumn.equals("UPDATE_DATE")){
					sortColumn = "C.UPDATE_DATE";
				}else if(sortColumn.equals("ENTRY_NAME")){
					sortColumn = "WET.NAME";
				}
				orderBy = "ORDER BY "+checkColumnName(sortColumn)+" "+checkSortType(sortType);
			}
			String beginNumber =String.valueOf((Integer.parseInt(curPage)-1)*Integer.parseInt(perPage)+1);
			String endNumber = String.valueOf(Integer.parseInt(curPage)*Integer.parseInt(perPage));

			cpage1=beginNumber;
			ppage1=endNumber;

			// The four lock subqueries each have their own USER_ID placeholder, so the lock
			// columns are filled only for locks held by this user.
			sql = " SELECT TOP @@ C.NAME, C.UPDATE_DATE, C.CONTENT_ID, C.VERSION,  C.IS_PREVIEW, C.CONTENT_TYPE, C.CATEGORY_ID, "
							+ "C.ENTRY_TEMPLATE_ID,  CA.FULL_PATH, SI.NAME SNAME, WET.NAME TNAME, SI.SITE_ID,  "

							+ "CASE WHEN ((SELECT COUNT(*) FROM WCM_SERVER WHERE STATUS ='A' AND SERVER_GROUP='REAL' "
							+ "AND SITE_ID = SI.SITE_ID GROUP BY SITE_ID) > 0) THEN 'Y' ELSE 'N' END ISREAL,  "


							+"\t(SELECT L.USER_ID  \n " +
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
							 " \tAND L.USER_ID=? AND U.USER_ID = L.USER_ID AND C.CONTENT_ID=L.DATA_ID)  LOCK_TYPE  \n "+

							 " FROM WCM_CATEGORY CA, WCM_SITE SI, WCM_CONTENT C LEFT OUTER JOIN WCM_ENTRY_TEMPLATE WET "
							+ " ON C.ENTRY_TEMPLATE_ID=WET.ENTRY_TEMPLATE_ID "

							+ " WHERE C.CONTENT_STATE=? AND C.UPDATE_USER_ID=?"
							+ " AND C.STATUS='A' AND "

							+ " C.CATEGORY_ID = CA.CATEGORY_ID AND "
							+ " SI.SITE_ID=CA.SITE_ID AND CA.STATUS='A' "
							+ "AND CONVERT(VARCHAR, SI.SITE_ID) LIKE ? "
							+ "AND C.NAME LIKE ?  "

							+ " "+orderBy;
			// Eight values for eight placeholders, in order: four lock subquery user ids, content
			// state, update user id, site pattern, name pattern.
			paramList.clear();
			paramList.add(userID);
			paramList.add(userID);
			paramList.add(userID);
			paramList.add(userID);
			paramList.add(contentState);
			paramList.add(userID);
			// The site id is matched with LIKE against its text form, so "%" selects all sites. A
			// specific id matches that id exactly because it has no wildcard.
			paramList.add(siteID.equals("") ? "%" : siteID);
			paramList.add("%"+contentName+"%");

		}else if(type.equals("SELECT_MY_TODO_TYPE_LIST_ORDER_BY")){

			String userID = (String)data.get("USER_ID");
			String todoType = (String)data.get("TODO_TYPE");
			String sortType = (String)data.get("SORT_TYPE");
			String sortColumn = (String)data.get("SORT_COLUMN");
			String operatorID = (String)data.get("OPERATOR_ID");
			String curPage = (String)data.get("CURPAGE");
			String perPage = (String)data.get("PERPAGE");

			String whereCondition = null;
			String whereValue = null;
			String orderBy = "";

			// OPERATOR_ID takes priority over USER_ID when both are given; the chosen column
			// condition is spliced into both the main WHERE and the content-set subquery.
			if(operatorID != null){
				whereCondition = "OPERATOR_ID=?";
				whereValue = operatorID;
			}else if(userID !=null){
				whereCondition = "USER_ID=?";
				whereValue = userID;
			}

			// Same row-range conversion as the other ordered task listings; CURPAGE and PERPAGE
			// must be numeric strings.
			String beginNumber =String.valueOf((Integer.parseInt(curPage)-1)*Integer.parseInt(perPage)+1);
			String endNumber = String.valueOf(Integer.parseInt(curPage)*Integer.parseInt(perPage));

			cpage1=beginNumber;
			ppage1=endNumber;


			// The sort is optional; it defaults to ASC, and CREATE_DATE and SITE_NAME are mapped
			// to the aliased columns before validation.
			if(sortColumn != null){
				if(sortType == null){
					sortType = "ASC";
				}
				if(sortColumn.equals("CREATE_DATE")){
					sortColumn = "tl." + sortColumn;
				}else if(sortColumn.equals("SITE_NAME")){
					sortColumn = "s.NAME";
				}
				orderBy = "ORDER BY "+checkColumnName(sortColumn)+" "+checkSortType(sortType);
			}

			// The query lists to-do entries of one type while leaving out contents that belong to
			// an active content set with a matching set-level to-do for the same user.
			sql = "SELECT TOP @@ tl.TODO_LIST_ID, tl.OPERATOR_ID, tl.USER_ID, tl.CREATE_DATE, "
							+ "tl.PROCESS_INSTANCE_ID, tl.ACTIVITY_ID, c.CONTENT_ID, c.NAME, c.CATEGORY_ID, "
							+ "c.ENTRY_TEMPLATE_ID, c.VERSION, c.CONTENT_TYPE, ca.FULL_PATH, s.NAME SITE_NAME "
							+ "FROM WCM_TODO_LIST tl, WCM_CONTENT c, WCM_CATEGORY ca, WCM_SITE s "

							+ "WHERE tl."+whereCondition+" AND tl.TODO_TYPE=? AND "
							+ "tl.CONTENT_ID=c.CONTENT_ID AND c.CATEGORY_ID=ca.CATEGORY_ID "
							+ "AND ca.SITE_ID=s.SITE_ID "

							+ "AND tl.CONTENT_ID NOT IN (SELECT DISTINCT CSM.MEMBER_CONTENT_ID "
							+ "FROM WCM_SET_TODO_LIST STD, WCM_CONTENT_SET CS, WCM_CONTENT_SET_MEMBER CSM "
							+ "WHERE STD.TODO_TYPE=? AND STD."+whereCondition+" "

							+ "AND STD.CONTENT_SET_ID=CS.CONTENT_SET_ID "
							+ "AND CS.STATUS='A' AND CS.CONTENT_SET_ID=CSM.CONTENT_SET_ID) "


							+ " "+orderBy;

			// The order follows the placeholders: the main user condition, the main to-do type,
			// the subquery to-do type, then the subquery user condition.
			paramList.clear();
			paramList.add(whereValue);
			paramList.add(todoType);
			paramList.add(todoType);
			paramList.add(whereValue);
		}


		else if(type.equals("NUMBER_OF_CONTENT_BY_NAMES")){ // 이름으로 콘텐츠 수를 가져오는 쿼리

			String categoryID = (String)data.get("CATEGORY_ID");
			String keyword = (String)data.get("KEYWORD");

			paramList.add(categoryID);
            // KEYWORD must be present here; it is upper-cased and split on commas just like the
            // NAME search in the content list.
            keyword = keyword.toUpperCase();
                sql = " select count(*) cnt  from (  \n ";
                      StringTokenizer tokenizer = new StringTokenizer(keyword, ",");
                      while(tokenizer.hasMoreTokens()) {
                          // Each extra UNION branch repeats the category placeholder, so the
                          // category id is added again before that branch's token.
                          if(keywordCount != 0) {
                              sql += " union \n ";
                              paramList.add(categoryID);
                          }
                          sql += " SELECT C.*, V.VER, L.DATA_ID, L.USER_ID LOCK_USER_ID, \n "+
                          " (SELECT NAME FROM WCM_USER WHERE USER_ID = L.USER_ID) LOCK_USER_NAME,  \n "+
                          " (SELECT NAME FROM WCM_USER WHERE USER_ID = C.CREATE_USER_ID) CREATE_USER, \n "+
                          " (SELECT NAME FROM WCM_USER WHERE USER_ID = C.UPDATE_USER_ID) UPDATE_USER, \n "+
                          " L.CREATE_DATE LOCK_DATE  \n "+
                          " FROM WCM_CONTENT C LEFT OUTER JOIN WCM_LOCK L ON C.CONTENT_ID = L.DATA_ID AND L.DATA_TYPE='CONTENT'  LEFT OUTER JOIN (SELECT DATA_ID,MAX(VERSION) VER FROM WCM_VERSION WHERE CONTENT_STATE='ACTIVE' GROUP BY DATA_ID) V ON C.CONTENT_ID = V.DATA_ID    \n "+
                          " WHERE C.CATEGORY_ID = CONVERT(INT, ?) AND C.STATUS='A' AND  \n "+
                          " upper(C.NAME) like upper(?) + '%' \n ";
                          keywordCount++;
                          paramList.add(tokenizer.nextToken().trim());
                      }
                      // With no tokens, a single branch binds the whole keyword, so the
                      // placeholder count still matches.
                      if(keywordCount == 0) {
                          sql += " SELECT C.*, V.VER, L.DATA_ID, L.USER_ID LOCK_USER_ID, \n "+
                          " (SELECT NAME FROM WCM_USER WHERE USER_ID = L.USER_ID) LOCK_USER_NAME,  \n "+
                          " (SELECT NAME FROM WCM_USER WHERE USER_ID = C.CREATE_USER_ID) CREATE_USER, \n "+
                          " (SELECT NAME FROM WCM_USER WHERE USER_ID = C.UPDATE_USER_ID) UPDATE_USER, \n "+
                          " L.CREATE_DATE LOCK_DATE  \n "+
                          " FROM WCM_CONTENT C LEFT OUTER JOIN WCM_LOCK L ON C.CONTENT_ID = L.DATA_ID AND L.DATA_TYPE='CONTENT'  LEFT OUTER JOIN (SELECT DATA_ID,MAX(VERSION) VER FROM WCM_VERSION WHERE CONTENT_STATE='ACTIVE' GROUP BY DATA_ID) V ON C.CONTENT_ID = V.DATA_ID    \n "+
                          " WHERE C.CATEGORY_ID = CONVERT(INT, ?) AND C.STATUS='A' AND  \n "+
                          " upper(C.NAME) like upper(?) + '%'  \n ";
                          paramList.add(keyword);
                      }
                // The count is taken over the UNION, which drops duplicate rows, so a content that
                // matches more than one prefix in identical rows counts once.
                sql+=" )  T  \n ";
		}
		else if(type.equals("PROCESS_CONTENT_LIST")) {
			String categoryID = (String)data.get("CATEGORY_ID");

			// Lists active contents of the requested type whose extension attribute ME_IS_PROCESS
			// is 'Y'. It has no `TOP @@`, so it is never paged.
			sql = "SELECT C.*, \n "+
					"C.VERSION VER, L.DATA_ID, L.USER_ID LOCK_USER_ID, L.CREATE_DATE LOCK_DATE, \n "+
					"(SELECT NAME FROM WCM_USER WHERE USER_ID = L.USER_ID) LOCK_USER_NAME, \n "+
					"(SELECT NAME FROM WCM_USER WHERE USER_ID = C.CREATE_USER_ID) CREATE_USER, \n "+
					"(SELECT NAME FROM WCM_USER WHERE USER_ID = C.UPDATE_USER_ID)  UPDATE_USER, \n "+
					"CASE WHEN ((SELECT COUNT(AF.ATTACH_FILE_ID) FROM WCM_CONTENT WC INNER JOIN WCM_ATTACH_FILE AF ON WC.CONTENT_ID = AF.DATA_ID WHERE WC.CONTENT_ID = C.CONTENT_ID AND WC.STATUS='A' AND AF.DATA_TYPE='CONTENT' GROUP BY WC.CONTENT_ID) > 0) THEN 'Y' ELSE 'N' END EXIST_ATTACH_FILE, \n "+
					"T.USER_ID TODO_USER_ID1, T.OPERATOR_ID TODO_USER_ID2  \n "+
					"FROM WCM_CONTENT C LEFT OUTER JOIN WCM_LOCK L ON C.CONTENT_ID=L.DATA_ID AND L.DATA_TYPE='CONTENT'  \n "+
					" LEFT OUTER JOIN WCM_TODO_LIST T ON C.CONTENT_ID=T.CONTENT_ID , WCM_CONTENT_EXTENSION CE  " +
					"WHERE C.UPDATE_DATE > ' ' AND C.STATUS='A' AND C.CONTENT_TYPE = ? AND CE.ATTRIBUTE='ME_IS_PROCESS' AND " +
					"CE.VALUE = 'Y'  AND CE.CONTENT_ID = C.CONTENT_ID ";


			// The whole CONTENT_TYPE value, defaulted to "XML" above, is the only bound value and
			// is matched with equality.
			paramList.add(contentType);



		}
		else if(type.equals("GENERATE_CONTENT_LIST_TOTAL")) {
			String categoryID = (String)data.get("CATEGORY_ID");
			String beginNumber = (String)data.get("BEGIN_NUMBER");
			// The key is read exactly as "END_NUBMER", so callers must store the end row under
			// that name.
			String endNumber = (String)data.get("END_NUBMER");
			String keyword = (String)data.get("KEYWORD");
			String condition = (String)data.get("CONDITION");



			paramList.add(categoryID);



			String conditionStr = "";
			// CONDITION names the column to search and is validated before being spliced into the
			// SQL. The keyword is bound as a contains pattern and only applies when it is
			// non-empty.
			if(keyword != null && !keyword.equals("")){
				conditionStr = "AND "+checkColumnName(condition)+" LIKE ? ";
				paramList.add("%"+keyword+"%");
			}


			// This total form has no `TOP @@` and no ORDER BY, so it returns every matching row.
			sql =
					" SELECT C.*, U.NAME UNAME " +
					" FROM WCM_CONTENT C , WCM_USER U " +
					" WHERE C.STATUS = 'A' AND C.CATEGORY_ID=? "+
					conditionStr +
					" AND U.USER_ID = C.UPDATE_USER_ID " ;


		}
		else if(type.equals("GENERATE_CONTENT_LIST")) {
			String categoryID = (String)data.get("CATEGORY_ID");
			String beginNumber = (String)data.get("BEGIN_NUMBER");
			String endNumber = (String)data.get("END_NUBMER");
			String keyword = (String)data.get("KEYWORD");
			String condition = (String)data.get("CONDITION");



			paramList.add(categoryID);



			String conditionStr = "";
			if(keyword != null && !keyword.equals("")){
				conditionStr = "AND "+checkColumnName(condition)+" LIKE ? ";
				paramList.add("%"+keyword+"%");
			}

			// The row range is taken directly from BEGIN_NUMBER and END_NUBMER instead of being
			// computed from a page number and page size.
			cpage1=beginNumber;
			ppage1=endNumber;

			// Paged list of the same rows as the total form, newest update first.
			sql = "SELECT  TOP @@ A.* FROM ( "+
					" SELECT  C.*, U.NAME UNAME "+
					"\tFROM WCM_CONTENT C , WCM_USER U "+
					" \t\tWHERE C.STATUS = 'A' AND C.CATEGORY_ID=? "+
					conditionStr +
					" AND U.USER_ID = C.UPDATE_USER_ID "+
					") A ORDER BY A.UPDATE_DATE DESC ";


		}
		else return null;
    		// The paging pair is appended only when a row start was set to something other than
    		// the text "null" and the statement actually contains `TOP @@`.
    		if (cpage1!=null && !"null".equals(cpage1)) {
    			// The two values must be the last entries in the list, because query takes the
    			// range from the final two positions and removes them before binding.
    			if(sql.indexOf("TOP @@")>0){
    				paramList.add(""+cpage1);
    		        paramList.add(""+ppage1);
    		        }
    		}
    		// Runs on the default pool through the paging-aware overload.
    		return query(sql,paramList);
	}


}
