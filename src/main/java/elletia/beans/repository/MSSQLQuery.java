/*
 * Builds SQL Server list, count and paging queries for content, to-do and search screens, and runs
 * them through SearchManager to return a RowSet. The Hashtable overload of query picks a SQL
 * template by type. It collects positional parameters in the order of their placeholders. For
 * paged templates it appends a start offset and an end row as the last two list entries. The two
 * lower-level overloads read those two entries and replace the TOP @@ marker with the page size
 * and TOP ~~ with the number of rows to skip. They then drop the two entries and bind the rest
 * twice, once for the outer SELECT and once for the NOT IN subquery that leaves out earlier rows.
 * Sort and column terms placed straight into the SQL pass through sqlTerm or sqlColumn first.
 */
package elletia.beans.repository;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import elletia.fw.sql.RowSet;
import elletia.fw.sql.search.Search;
import elletia.fw.sql.search.SearchImpl;
import elletia.fw.sql.search.SearchManager;

/**
 * The default pool name defalutDsName, used by the connection overload, is inherited through
 * Query.
 */
public class MSSQLQuery extends Query {

	/**
	 * Runs a statement with no pool name or connection set on the search. The lower bound is read
	 * as the number of rows already shown: 0 and 10 give skipCount 0 and pageSize 10, and 10 and
	 * 20 give skipCount 10 and pageSize 10. A start of exactly 1 is also treated as skip 0, so 1
	 * and 10 give pageSize 10.
	 */
	public static RowSet query(String query, ArrayList parameters) {
		int paramCount = 0;
		
		int parameter1st=0;
		int parameter2nd=0;
		
		// skipCount fills TOP ~~ in the exclusion subquery and pageSize fills TOP @@ in the outer
		// SELECT. Both stay 0 when the SQL has no marker.
		int skipCount=0;
		int pageSize=0;

		// A null statement returns null before anything is read from or removed from the parameter
		// list.
		if (query == null) {
			return null;
		}
		Search search = new SearchImpl();
		
		// TOP @@ / TOP ~~ 자리에 페이지 범위를 채운다
		if(query.indexOf("TOP @@") > 0){
			// Entries are turned into text by concatenation and then parsed, so an Integer or a
			// decimal String both work, and anything else throws NumberFormatException. These
			// reads come before the removals below, so the list must hold at least two entries
			// whenever the marker is present.
			parameter1st=Integer.parseInt(parameters.get(parameters.size()-2)+"");
			parameter2nd=Integer.parseInt(parameters.get(parameters.size()-1)+"");
			
			// The smaller bound is the start and the larger the end, so the caller may pass them
			// in either order. Equal bounds take the else branch: 10 and 10 give skipCount 10 and
			// pageSize 0.
			if(parameter1st < parameter2nd){
				if(parameter1st == 1 )
					skipCount=parameter1st-1;
				else skipCount = parameter1st;
				
				pageSize = parameter2nd - skipCount;
			}else{
				if(parameter2nd == 1)
					skipCount = parameter2nd-1;
				else skipCount = parameter2nd;

				pageSize = parameter1st - skipCount;
			}
			// replaceAll treats its first argument as a regular expression, but @@ and ~~ have no
			// special meaning there, so each marker is matched literally and every occurrence is
			// replaced.
			query = query.replaceAll("TOP @@", "TOP "+pageSize);
			query = query.replaceAll("TOP ~~", "TOP "+skipCount);
		}
		
		// The statement is handed over only after substitution, so the search receives numeric TOP
		// values rather than the markers.
		search.setStatement(query);
		ArrayList tmpParameters = new ArrayList();

		if (parameters != null) {
			//paging 쿼리 따로 처리하기 위해서
			if (query.indexOf("TOP "+skipCount) > 0) {
				// The last two entries are removed from the caller's list itself, so the list is
				// shorter after this call. Without a marker, skipCount stays 0, and the check then
				// matches only a literal "TOP 0".
				parameters.remove(parameters.size()-1);
				parameters.remove(parameters.size()-1);
				paramCount = parameters.size();
				// Each remaining parameter is added twice in the same order, because the paged
				// templates repeat their WHERE clause in the outer query and in the TOP ~~
				// subquery. The first copy fills the outer placeholders and the second fills the
				// subquery. For example, [cat, XML, 0, 10] binds cat, XML, cat, XML.
				for (int i = 0; i < paramCount; i++) {
					search.addParameter(parameters.get(i));
				}
					
				for (int i = 0; i < paramCount; i++) {
					search.addParameter(parameters.get(i));
				}
			} else {
				// Without the skip marker, parameters are bound once in list order and the
				// caller's list is left unchanged.
				for (int i = 0; i < parameters.size(); i++) {
					search.addParameter(parameters.get(i));
				}
			}
		}
		
		// The search runs with no pool name or connection set here.
		return SearchManager.search(search);
	}

	/**
	 * Passes a null connection, so the search goes through the pool named by dsName.
	 */
	public static RowSet query(String query, ArrayList parameters, String dsName) {
		Connection conn = null;
		return query(query, parameters, conn, dsName);
	}

	/**
	 * Applies the same marker substitution and double binding as query(String, ArrayList), but
	 * subtracts one from a non-zero start. It also chooses a pool and can run on a caller's
	 * connection.
	 */
	public static RowSet query(String query, ArrayList parameters,
			Connection conn, String dsName) {
		
		RowSet rs = null;
		int paramCount = 0;
		
		// curPage receives the second-to-last parameter and perPage the last. Below they are used
		// as a start row and an end row, not as a page number and a page size.
		int curPage=0; // 현재 페이지
		int perPage=0; // 출력될 글 수 
		
		int skipCount=0;
		int pageSize=0;

		if (query == null) {
			return null;
		}
		Search search = new SearchImpl();
		if(query.indexOf("TOP @@") > 0){
			
			// This overload reads the range as a 1-based start row and an inclusive end row. For
			// example, 11 and 20 give skipCount 10 and pageSize 10. 0 is treated like 1.
			curPage=Integer.parseInt(parameters.get(parameters.size()-2)+"");
			perPage=Integer.parseInt(parameters.get(parameters.size()-1)+"");
			
			// The smaller value is the start, as in the other overload. Equal values take the else
			// branch: 5 and 5 give skipCount 4 and pageSize 1.
			if(curPage < perPage){
				if(curPage == 0 )
					skipCount=curPage;
				else skipCount = curPage-1;
				
				pageSize = perPage - skipCount;
			}else{
				if(perPage == 0)
					skipCount = perPage;
				else skipCount = perPage-1;

				pageSize = curPage - skipCount;
			}
			query = query.replaceAll("TOP @@", "TOP "+pageSize);
			query = query.replaceAll("TOP ~~", "TOP "+skipCount);
		}
		search.setStatement(query);
		// A dsName that is null, empty or the literal text "null" falls back to the inherited
		// defalutDsName.
		if (dsName == null || dsName.equals("") || dsName.equals("null")) {
			dsName = defalutDsName;
		}
		search.setPoolName(dsName);
		ArrayList tmpParameters = new ArrayList();
		if (parameters != null) {
			//paging 쿼리 따로 처리하기 위해서
			if (query.indexOf("TOP "+skipCount) > 0) {
				parameters.remove(parameters.size()-1);
				parameters.remove(parameters.size()-1);
				paramCount = parameters.size();
				for (int i = 0; i < paramCount; i++) {
					search.addParameter(parameters.get(i));
				}
					
				for (int i = 0; i < paramCount; i++) {
					search.addParameter(parameters.get(i));
				}
			} else {
				for (int i = 0; i < parameters.size(); i++) {
					search.addParameter(parameters.get(i));
				}
			}
		}

		// A caller-supplied connection takes precedence over the pool. This method only passes it
		// along and does not open or close it.
		if (conn != null) {
			rs = SearchManager.search(search, conn);
		} else {
			rs = SearchManager.search(search);
		}
		return rs;
	}
	
	/**
	 * 컨텐츠 타입별, 카테고리별 리스트 혹은 카운트를 가져온다.
	 * @param data 조회 조건
	 * @param type
	 *            <pre>
	 *  CONTENT_LIST -->해당 카테고리 content와 lock 한 사용자 아이디 가져옴.
	 *  SEARCH_CONTENT_LIST
	 *  SEARCH_REPORT_CONTENT_LIST
	 *  SELECT_TASK_COUNT
	 *  SELECT_TASK_LIST_ORDER_BY
	 *  SELECT_WIP_CONTENT_LIST_ORDER_BY
	 *  SELECT_MY_TODO_TYPE_LIST_ORDER_BY
	 *  NUMBER_OF_CONTENT_BY_NAMES
	 *  PROCESS_CONTENT_LIST
	 *  GENERATE_CONTENT_LIST_TOTAL
	 *  GENERATE_CONTENT_LIST
	 *  </pre>
	 * @return 조회 결과 RowSet, 알 수 없는 type 이면 null
	 */
	public static final Object query(Hashtable data, String type) {
		// Exactly one type branch fills sql and paramList, and an unknown type returns null. At
		// the end, the range entries are appended only when the built SQL contains TOP @@, and the
		// result runs through query(String, ArrayList).
		String sql = "";
		ArrayList paramList = new ArrayList();

		// Counts the comma-separated keywords turned into UNION members. It is shared by the
		// CONTENT_LIST name search and NUMBER_OF_CONTENT_BY_NAMES, and reset between the two
		// passes of the name search.
		int keywordCount=0;
		
		// cpage1 and ppage1 start as the raw CURPAGE and PERPAGE text, and paged branches
		// overwrite them with an offset and an end row. For example, page 3 at 10 per page gives
		// 20 and 30, which the runner turns into skip 20 and size 10. A missing key becomes the
		// text "null", which the final check treats as no paging.
		String cpage1 = null;
		String ppage1 = null;
		
		if(data != null){
			cpage1 = data.get("CURPAGE")+"";
			ppage1 = data.get("PERPAGE")+"";
		}
		
		
		// A missing, empty or "null" CONTENT_TYPE defaults to XML. The value may list several
		// types separated by commas, which CONTENT_LIST splits.
		String contentType = (String) data.get("CONTENT_TYPE");
		if (contentType == null || contentType.equals("") || contentType.equals("null")) {
			contentType = "XML";
		}

		// Lists active content in one category with lock and to-do holders. It can filter by NAME
		// prefixes, DESCRIPTION text or the updater's name, and pages with a NOT IN subquery that
		// drops the rows of earlier pages.
		if (type.equals("CONTENT_LIST")) {
			RowSet rs = null;

			String[] contentTypes = contentType.split(",");
			String categoryID = (String) data.get("CATEGORY_ID");
			String keyword = (String)data.get("KEYWORD");
			String condition = (String)data.get("CONDITION");
			// CURPAGE, PERPAGE and TOTAL_COUNT must be present as decimal strings, because
			// parseInt throws NumberFormatException on null or non-numeric text.
			int cpage =Integer.parseInt((String) data.get("CURPAGE"));
         	int ppage =Integer.parseInt((String) data.get("PERPAGE"));
 			int totalCount =Integer.parseInt((String) data.get("TOTAL_COUNT"));
 			
 			String splitSql = "";
 			String queryCommand = null;
 				
			// SORTCOLUMN and SORTYPE are joined with a space and checked by sqlTerm, because the
			// joined text is inserted as is after each query half. No ORDER BY keyword is added
			// here.
			String orderByClause = sqlTerm((String) data.get("SORTCOLUMN") + " " + (String) data.get("SORTYPE"));
			// The category ID comes first and then each content type, matching the CATEGORY_ID=?
			// placeholder and the content-type placeholders in order.
			paramList.add(categoryID);
			
			for(int j=0; j < contentTypes.length; j++){
				paramList.add(contentTypes[j]);
			}
			
			// Several types become an IN list with one placeholder each, so two types give IN ( ?
			// , ? ). A single type uses a plain equality.
			if(contentTypes.length > 1){
				splitSql += " AND C.CONTENT_TYPE IN ( ";
				for(int j=0; j < contentTypes.length; j++){
					splitSql += " ? ";

					if(j+1 < contentTypes.length){
						splitSql += " , ";
					}
				}
				splitSql += " ) ";
			}else{
				splitSql += " AND C.CONTENT_TYPE = ? ";
			}
			
			// The keyword filter applies only when both KEYWORD and CONDITION are present.
			// Otherwise the unfiltered template in the else branch is used.
			if(keyword != null && condition != null){
				// Upper-casing the keyword here pairs with upper(C.NAME) below, so the name prefix
				// match ignores case.
				keyword = keyword.toUpperCase();
				if(condition.equals("NAME")){
					// The NAME search wraps a UNION, with one SELECT per comma-separated keyword
					// matching names that start with it, in derived table T. It then takes TOP @@
					// rows whose content_id is not among the first TOP ~~ of a second UNION built
					// the same way.
					sql = "SELECT TOP @@  * FROM  (  \n ";
					
					
					StringTokenizer tokenizer = new StringTokenizer(keyword,",");
					
					while(tokenizer.hasMoreTokens()){
						// Each keyword after the first repeats the category and content-type
						// parameters, because each UNION member has its own placeholders. For
						// KEYWORD "a,b" and one type, the list becomes cat, XML, A, cat, XML, B.
						if(keywordCount != 0){
							sql += " union \n ";
							paramList.add(categoryID);
							for(int j=0; j < contentTypes.length; j++){
								paramList.add(contentTypes[j]);
							}
						}
						
						sql +=" SELECT C.*, C.VERSION VER, L.DATA_ID, L.USER_ID LOCK_USER_ID, dbo.f_user_name(L.USER_ID) LOCK_USER_NAME,SUBSTRING(C.FILE_NAME,CHARINDEX('.',C.FILE_NAME),LEN(C.FILE_NAME)) FILE_EX,  \n "
						+" dbo.f_user_name(c.create_user_id) create_user, dbo.f_user_name(c.update_user_id) update_user , L.CREATE_DATE LOCK_DATE,  \n "
						+" T.user_id todo_user_id1, T.operator_id todo_user_id2 \n "
						+" FROM WCM_CONTENT C LEFT OUTER JOIN WCM_LOCK L \n "
						+" ON C.CONTENT_ID=L.DATA_ID AND L.DATA_TYPE='CONTENT' \n "
						+" LEFT OUTER JOIN WCM_TODO_LIST T  ON C.CONTENT_ID=T.CONTENT_ID \n "
						+" WHERE C.CATEGORY_ID=?" + splitSql + " AND C.STATUS='A' AND  \n "
						+" upper(C.NAME) like ? + '%'  \n ";
						keywordCount++;
						// The keyword follows its member's category and type entries, matching the
						// trailing LIKE ? + '%'. Tokens are trimmed, so "a, b" yields A and B.
						paramList.add(tokenizer.nextToken().trim());
					}
					
					// StringTokenizer returns no tokens for an empty or comma-only keyword. In
					// that case one fallback member is built, and the whole keyword text is bound
					// to its LIKE.
					if(keywordCount == 0){
						sql +=" SELECT C.*, C.VERSION VER, L.DATA_ID, L.USER_ID LOCK_USER_ID, dbo.f_user_name(L.USER_ID) LOCK_USER_NAME,SUBSTRING(C.FILE_NAME,CHARINDEX('.',C.FILE_NAME),LEN(C.FILE_NAME)) FILE_EX,  \n "
						+" dbo.f_user_name(c.create_user_id) create_user, dbo.f_user_name(c.update_user_id) update_user , L.CREATE_DATE LOCK_DATE,  \n "
						+" T.user_id todo_user_id1, T.operator_id todo_user_id2 \n "
						+" FROM WCM_CONTENT C LEFT OUTER JOIN WCM_LOCK L \n "
						+" ON C.CONTENT_ID=L.DATA_ID AND L.DATA_TYPE='CONTENT' \n "
						+" LEFT OUTER JOIN WCM_TODO_LIST T  ON C.CONTENT_ID=T.CONTENT_ID \n "
						+" WHERE C.CATEGORY_ID=?" + splitSql + " AND C.STATUS='A' AND  \n "
						+" UPPER(C.NAME) LIKE ? + '%'  \n ";

					paramList.add(keyword);
					}
					
					// The second pass builds the exclusion subquery from the same members but adds
					// no parameters, because query(String, ArrayList) binds the whole list a
					// second time for it.
					sql +=" ) T where content_id not in ( \t\n ";
					
					// The reset lets the second pass tell the first member, which opens the TOP ~~
					// wrapper, from later members joined by union.
					keywordCount = 0;
					
					StringTokenizer tokenizer1 = new StringTokenizer(keyword,",");
					
					while(tokenizer1.hasMoreTokens()){
						if(keywordCount != 0){
							sql += " union \n ";
						}else{
							sql +="  select TOP ~~ T1.CONTENT_ID  FROM ( \t\n";
						}
						
						sql += " SELECT C.* \n "
						+" FROM WCM_CONTENT C LEFT OUTER JOIN WCM_LOCK L \n "
						+" ON C.CONTENT_ID=L.DATA_ID AND L.DATA_TYPE='CONTENT' \n "
						+" LEFT OUTER JOIN WCM_TODO_LIST T  ON C.CONTENT_ID=T.CONTENT_ID \n "
						+" WHERE C.CATEGORY_ID=?" + splitSql + " AND C.STATUS='A' AND  \n "
						+" upper(C.NAME) like ? + '%'  \n ";
						keywordCount++;
						tokenizer1.nextToken();
					}
					
					// T1 is closed only when the loop opened it. The fallback member below is a
					// plain SELECT TOP ~~ with no wrapper.
					if(keywordCount != 0){
						sql +=" ) T1  \n ";
					}
					
					if(keywordCount == 0){
					    sql +=" SELECT TOP ~~ C.content_id  \n "
							+" FROM WCM_CONTENT C LEFT OUTER JOIN WCM_LOCK L \n "
							+" ON C.CONTENT_ID=L.DATA_ID AND L.DATA_TYPE='CONTENT' \n "
							+" LEFT OUTER JOIN WCM_TODO_LIST T \n ON C.CONTENT_ID=T.CONTENT_ID \n "
							+" WHERE C.CATEGORY_ID=? " + splitSql + " AND C.STATUS='A' AND  \n "
							+" UPPER(C.NAME) LIKE ? + '%' \n ";
					}
					
					// The same order text is applied inside the subquery and to the outer query,
					// so the skipped rows are the first rows in the same order the page is read
					// in.
					sql +="  "+orderByClause;
					
					sql +=" )  "+orderByClause;
				}else if(condition.equals("DESCRIPTION")){
					
					// Matches anywhere in the description, case-insensitively, by using UPPER on
					// both sides and wrapping the keyword in %. The category, the types and the
					// pattern are each added once, and the second binding fills the subquery.
					sql = "SELECT TOP @@ C.*,  \n"
					+"C.VERSION VER,  \n"
					+"L.DATA_ID, L.USER_ID LOCK_USER_ID, L.CREATE_DATE LOCK_DATE,\t \n"
					+"dbo.f_USER_NAME(L.USER_ID) LOCK_USER_NAME,  \n"
					+"dbo.f_USER_NAME(C.CREATE_USER_ID) CREATE_USER,  \n"
					+"dbo.f_USER_NAME(C.UPDATE_USER_ID) UPDATE_USER,  \n"
					+"SUBSTRING(C.FILE_NAME,CHARINDEX('.',C.FILE_NAME),LEN(C.FILE_NAME)) FILE_EX, \n"
					+"T.USER_ID TODO_USER_ID1,  \n"
					+"T.OPERATOR_ID TODO_USER_ID2  \n"
					+" FROM WCM_CONTENT C LEFT OUTER JOIN WCM_LOCK L \n"
					+"  ON C.CONTENT_ID=L.DATA_ID AND L.DATA_TYPE='CONTENT' \n"
					+"  LEFT OUTER JOIN WCM_TODO_LIST T  ON C.CONTENT_ID=T.CONTENT_ID \n"
					+" WHERE C.UPDATE_DATE >' ' AND C.CATEGORY_ID=?"+splitSql+" AND C.STATUS='A' AND  \n"
					+"UPPER(C.DESCRIPTION) like UPPER(?) \n"
					+"AND C.CONTENT_ID NOT IN (   \n"
					+"SELECT TOP ~~ C.CONTENT_ID  \n"
					+" FROM WCM_CONTENT C LEFT OUTER JOIN WCM_LOCK L \n "
					+" ON C.CONTENT_ID=L.DATA_ID AND L.DATA_TYPE='CONTENT' \n "
					+" LEFT OUTER JOIN WCM_TODO_LIST T "
					+" ON C.CONTENT_ID=T.CONTENT_ID \n "
					+"WHERE C.UPDATE_DATE >' ' AND C.CATEGORY_ID=?"+splitSql+" AND C.STATUS='A' AND  \n"
					+"UPPER(C.DESCRIPTION) like UPPER(?)  \n"
					+orderByClause+"  \n"
					+" ) "+ orderByClause;
					paramList.add("%" + keyword + "%");
				}else if(condition.equals("UPDATE_USER")){
					
					// Same shape as the DESCRIPTION search, but the pattern is compared with the
					// updater's name as returned by dbo.f_USER_NAME.
					sql = "SELECT TOP @@ C.*,  \n"
					+"C.VERSION VER,  \n"
					+"L.DATA_ID, L.USER_ID LOCK_USER_ID, L.CREATE_DATE LOCK_DATE,\t \n"
					+"dbo.f_USER_NAME(L.USER_ID) LOCK_USER_NAME,  \n"
					+"dbo.f_USER_NAME(C.CREATE_USER_ID) CREATE_USER,  \n"
					+"dbo.f_USER_NAME(C.UPDATE_USER_ID) UPDATE_USER,  \n"
					+"SUBSTRING(C.FILE_NAME,CHARINDEX('.',C.FILE_NAME),LEN(C.FILE_NAME)) FILE_EX, \n"
					+"T.USER_ID TODO_USER_ID1,  \n"
					+"T.OPERATOR_ID TODO_USER_ID2  \n"
					+" FROM WCM_CONTENT C LEFT OUTER JOIN WCM_LOCK L \n"
					+"  ON C.CONTENT_ID=L.DATA_ID AND L.DATA_TYPE='CONTENT' \n"
					+"  LEFT OUTER JOIN WCM_TODO_LIST T  ON C.CONTENT_ID=T.CONTENT_ID \n"
					+" WHERE C.UPDATE_DATE >' ' AND C.CATEGORY_ID=?"+splitSql+" AND C.STATUS='A' AND  \n"
					+"UPPER(dbo.f_USER_NAME(C.UPDATE_USER_ID)) LIKE UPPER(?) AND  \n"
					+" C.CONTENT_ID NOT IN (  \n"
					+"SELECT TOP ~~ C.CONTENT_ID  \n"
					+" FROM WCM_CONTENT C LEFT OUTER JOIN WCM_LOCK L \n "
					+" ON C.CONTENT_ID=L.DATA_ID AND L.DATA_TYPE='CONTENT' \n "
					+" LEFT OUTER JOIN WCM_TODO_LIST T "
					+" ON C.CONTENT_ID=T.CONTENT_ID \n "
					+"WHERE C.UPDATE_DATE >' ' AND C.CATEGORY_ID=?"+splitSql+" AND C.STATUS='A' AND  \n"
					+"UPPER(dbo.f_USER_NAME(C.UPDATE_USER_ID)) LIKE UPPER(?)  \n"
					+orderByClause+"  \n"					
					+" )  " + orderByClause;
					paramList.add("%" + keyword + "%");
				}

			}else{
				// Without a keyword filter, only the category and content-type parameters are
				// bound, once for each half of the query.
				sql = "SELECT TOP @@ C.*,  \n"
				+"C.VERSION VER,  \n"
				+"L.DATA_ID, L.USER_ID LOCK_USER_ID, L.CREATE_DATE LOCK_DATE,\t \n"
				+"dbo.f_USER_NAME(L.USER_ID) LOCK_USER_NAME,  \n"
				+"dbo.f_USER_NAME(C.CREATE_USER_ID) CREATE_USER,  \n"
				+"dbo.f_USER_NAME(C.UPDATE_USER_ID) UPDATE_USER,  \n"
				+"SUBSTRING(C.FILE_NAME,CHARINDEX('.',C.FILE_NAME),LEN(C.FILE_NAME)) FILE_EX, \n"
				+"T.USER_ID TODO_USER_ID1,  \n"
				+"T.OPERATOR_ID TODO_USER_ID2  \n"
				+" FROM WCM_CONTENT C LEFT OUTER JOIN WCM_LOCK L \n"
				+"  ON C.CONTENT_ID=L.DATA_ID AND L.DATA_TYPE='CONTENT' \n"
				+"  LEFT OUTER JOIN WCM_TODO_LIST T  ON C.CONTENT_ID=T.CONTENT_ID \n"
				+" WHERE C.UPDATE_DATE >' ' AND C.CATEGORY_ID=?"+splitSql+" AND C.STATUS='A' AND  \n"
				+" C.CONTENT_ID NOT IN ( "
				+"SELECT TOP ~~ C.CONTENT_ID  \n"
				+" FROM WCM_CONTENT C LEFT OUTER JOIN WCM_LOCK L \n "
				+" ON C.CONTENT_ID=L.DATA_ID AND L.DATA_TYPE='CONTENT' \n "
				+" LEFT OUTER JOIN WCM_TODO_LIST T "
				+" ON C.CONTENT_ID=T.CONTENT_ID \n "
				+"WHERE C.UPDATE_DATE >' ' AND C.CATEGORY_ID=?"+splitSql+" AND C.STATUS='A'  \n"
				+orderByClause+"  \n"					
				+" )  " + orderByClause;
			}
			
			
			// This clamps the requested page to the last page that has rows. For example, total 25
			// with 10 per page gives pageCount=2 and remainder=5, so a request for page 5 becomes page 3. Total 20
			// with 10 per page caps the page at 2. PERPAGE of 0 throws ArithmeticException.
			int pageCount = totalCount/ppage;
			int remainder = totalCount%ppage;
			
			// A total below one page sends any page other than 1 back to page 1, so page 4 with 7
			// rows at 10 per page becomes page 1.
			if( (totalCount<ppage) && (cpage!=1)   ){
				cpage = 1;
			}else if( (pageCount>=1) && (remainder==0) && (pageCount<cpage)){
				cpage=pageCount;
			}else if((pageCount>=1) && (remainder!=0)&&(pageCount+1 <cpage)){
				cpage=pageCount+1;
			}

			// The clamped page becomes an offset and an end row. For example, page 1 at 10 per
			// page gives 0 and 10, so the subquery becomes TOP 0 and nothing is skipped.
			cpage1 = String.valueOf((cpage-1)*ppage);
			ppage1 = String.valueOf((cpage*ppage));
		} else if (type.equals("SEARCH_CONTENT_LIST")) {
			// SEARCH_TYPE is taken out of the caller's Hashtable rather than only read, so the
			// table no longer holds it after the call. It must be present, because equals is
			// called on it below.
			String searchType = (String) data.remove("SEARCH_TYPE");
			// Content, lock and attachment are linked by outer joins. User, category and site are
			// listed after FROM and tied to content only by the conditions in searchCondition.
			String fromCondition = " FROM WCM_USER U, WCM_CATEGORY CA, WCM_SITE S, "
					+ " WCM_CONTENT C LEFT OUTER JOIN WCM_LOCK L "
					+ " ON C.CONTENT_ID = L.DATA_ID AND L.DATA_TYPE = 'CONTENT' "
					+ " LEFT OUTER JOIN WCM_ATTACH_FILE AF "
					+ " ON C.CONTENT_ID = AF.DATA_ID AND C.VERSION = AF.VERSION ";
			// Each filter below appends its SQL text to searchCondition and its value to paramList
			// in the same step, which keeps placeholders and parameters aligned.
			String searchCondition = " WHERE C.STATUS='A' AND CA.STATUS='A' AND S.STATUS='A' " +
					" AND C.UPDATE_USER_ID=U.USER_ID " +
					" AND C.CATEGORY_ID=CA.CATEGORY_ID " +
					" AND CA.SITE_ID=S.SITE_ID ";

			String keyword = (String) data.get("KEYWORD");

			if(keyword != null){
    			searchCondition+=" AND C.NAME LIKE ? ";
    			paramList.add("%" + keyword + "%");
			}
			
			String attach_file = (String) data.get("ATTACH_FILE");
			if(attach_file !=null){
				// Each comma-separated name becomes an OR-ed LIKE on the attachment file name, so
				// "a, b" gives two LIKE placeholders with %a% and %b%. An empty value still splits
				// to one element and adds LIKE '%%'. A value of only commas splits to an empty
				// array, which the length check skips.
				String[] arrFile = attach_file.split(",");
				
				if(arrFile.length > 0){
					searchCondition += " AND ( ";
					
					for(int k = 0 ; arrFile.length > k ; k++){
						searchCondition += " AF.FILE_NAME LIKE ?";
						if(arrFile.length > k+1)
							searchCondition += " OR ";
						paramList.add("%" + arrFile[k].trim() + "%");
					}
					searchCondition += " )";
				}
			}				
			
			String contentState = (String) data.get("CONTENT_STATE");
			if(contentState !=null){
				searchCondition += " AND C.CONTENT_STATE=? ";
				paramList.add(contentState);
			}

			String periodType = (String) data.get("PERIOD_TYPE");
			String startDate   = (String) data.get("START_DATE");
			String endDate  = (String) data.get("END_DATE");

			// The date range applies only when PERIOD_TYPE, START_DATE and END_DATE are all given.
			// Period 2 filters on update date, 3 on expiry date, and any other value on creation
			// date. The suffixes are appended to the given text as is.
			if(periodType != null && startDate != null && endDate != null){
				if(periodType.equals("2")){
					searchCondition += " AND C.UPDATE_DATE>=? AND C.UPDATE_DATE<=? ";
				}else if(periodType.equals("3")){
					searchCondition += " AND C.EXPIRE_DATE>=? AND C.EXPIRE_DATE<=? ";
				}else{
					searchCondition += " AND C.CREATE_DATE>=? AND C.CREATE_DATE<=? ";
				}

				paramList.add(startDate + "-00-00");
				paramList.add(endDate + "-23-59");
			}
			
			String updateUserName = (String) data.get("UPDATE_USER_NAME");
			
			if(updateUserName != null){
				searchCondition+=" AND U.NAME LIKE ? ";
				paramList.add("%" + updateUserName + "%");
			}
			
			String siteID = (String) data.get("SITE_ID");
			
			if(siteID !=null){
				searchCondition+=" AND S.SITE_ID=? ";
				paramList.add(siteID);
			}
			
			// SUPER_AUTHOR and ADMIN users see all matches. Other users see only content in
			// categories where one of their groups has WRITE access, which is why userID is bound
			// for the access subquery.
			String userType = (String) data.get("USER_TYPE");
			String userID  = (String) data.get("USER_ID");
			

			// The count query has no TOP @@, so no range entries are appended and the filter list
			// is bound once.
			if (searchType.equals("COUNT")) {
				if(userType != null && (userType.equals("SUPER_AUTHOR") || userType.equals("ADMIN"))){
					sql = "SELECT COUNT(*) CNT FROM (SELECT C.CONTENT_ID "
							+ fromCondition + searchCondition + " ) TMP";
				}else{
					sql =" SELECT COUNT(*) CNT FROM " +
							" ( " +
							" SELECT  " +
							" C.*, U.NAME USER_NAME, CA.FULL_PATH FULL_PATH, S.NAME SITE_NAME , L.DATA_ID LOCK_ID "
							+ fromCondition + searchCondition + "  AND  C.UPDATE_DATE > '0' " +
							" ) A , " +
							" ( " +
							"  SELECT DATA_ID FROM WCM_ACCESS_CONTROL A, WCM_GROUP_USER GU " +
							"  \t\t \t\t WHERE A.DATA_TYPE='CATEGORY' AND A.ACCESS_TYPE='WRITE' AND A.GROUP_ID=GU.GROUP_ID " +
							"  \t\t\t\t \t   AND GU.USER_ID= ? " +
							" ) B " +
							" WHERE A.CATEGORY_ID = B.DATA_ID " ;
					paramList.add(userID);
						
				}
			} else {
				
				// Page numbers use the same offset and end form as CONTENT_LIST: page 2 at 20 per
				// page gives 20 and 40.
				int cpage =Integer.parseInt((String) data.get("CURPAGE"));
	         	int ppage =Integer.parseInt((String) data.get("PERPAGE"));

				cpage1 = String.valueOf((cpage-1)*ppage);
				ppage1 = String.valueOf((cpage*ppage));

				// fromCondition and searchCondition are repeated inside the NOT IN subquery, so
				// each filter value is needed twice, which the double binding in query supplies.
				if(userType != null && (userType.equals("SUPER_AUTHOR") || userType.equals("ADMIN"))){
					sql = "SELECT TOP @@  C.*, U.NAME USER_NAME, CA.FULL_PATH FULL_PATH, S.NAME SITE_NAME , L.DATA_ID LOCK_ID "
							+ fromCondition + searchCondition + "  AND  C.UPDATE_DATE > '0' AND C.CONTENT_ID NOT IN (  " +
									"SELECT TOP ~~  C.CONTENT_ID  " + fromCondition + searchCondition + "  AND  C.UPDATE_DATE > '0' ORDER BY C.UPDATE_DATE DESC "  +
									" )  ORDER BY C.UPDATE_DATE DESC " ;
				}else{
					// For other users the list order is the filters and then userID. When doubled,
					// it matches the second copy of both inside NOT IN.
					sql = "SELECT  TOP @@ A.* FROM ( " +
							" SELECT  C.*, U.NAME USER_NAME, CA.FULL_PATH FULL_PATH, S.NAME SITE_NAME , L.DATA_ID LOCK_ID "
							+ fromCondition + searchCondition + "  AND  C.UPDATE_DATE > '0' " +
									
							   ") A , " +
							   "( " +
			 					"  SELECT DATA_ID FROM WCM_ACCESS_CONTROL A, WCM_GROUP_USER GU " +
			 					"  \t\t \t\t WHERE A.DATA_TYPE='CATEGORY' AND A.ACCESS_TYPE='WRITE' AND A.GROUP_ID=GU.GROUP_ID " +
			 					"  \t\t\t\t \t   AND GU.USER_ID= ? " +
			 					" ) B " + 
			                  " WHERE A.CATEGORY_ID = B.DATA_ID AND A.CONTENT_ID NOT IN (  " +
							    "SELECT  TOP ~~ A.CONTENT_ID FROM " +
							    "( " +
								" SELECT " +
								" C.*, U.NAME USER_NAME, CA.FULL_PATH FULL_PATH, "+ 
								"S.NAME SITE_NAME , L.DATA_ID LOCK_ID " + fromCondition + searchCondition + "  AND  C.UPDATE_DATE > '0' " +
								") A , " +
			                  "( " +
			 					"  SELECT DATA_ID FROM WCM_ACCESS_CONTROL A, WCM_GROUP_USER GU " +
			 					"  \t\t \t\t WHERE A.DATA_TYPE='CATEGORY' AND A.ACCESS_TYPE='WRITE' AND A.GROUP_ID=GU.GROUP_ID " +
			 					"  \t\t\t\t \t   AND GU.USER_ID= ? " +
			 					" ) B " +
			 					" WHERE A.CATEGORY_ID = B.DATA_ID ORDER BY A.UPDATE_DATE DESC "	+
			 					" )   ORDER BY A.UPDATE_DATE DESC " ;	
					paramList.add(userID);
				
				}
			}
		} else if (type.equals("SEARCH_REPORT_CONTENT_LIST")) {
			// Lists version history rows joined to their content. Unlike SEARCH_CONTENT_LIST,
			// SEARCH_TYPE is only read here, not removed.
			String searchType = (String) data.get("SEARCH_TYPE");
			String fromCondition = "FROM WCM_USER U, WCM_CATEGORY CA,  WCM_SITE S, WCM_VERSION V, WCM_CONTENT C ";
			String searchCondition = " WHERE C.STATUS='A'  AND CA.STATUS='A'  AND S.STATUS='A'" +
					" AND V.UPDATE_USER_ID=U.USER_ID " +					
					" AND C.CATEGORY_ID=CA.CATEGORY_ID" +
					" AND V.DATA_ID = C.CONTENT_ID " +  
					" AND CA.SITE_ID=S.SITE_ID ";
			
			String periodType = (String) data.get("PERIOD_TYPE");
			String startDate = (String) data.get("START_DATE");
			String endDate = (String) data.get("END_DATE");
			
			// The date range is applied when PERIOD_TYPE and a non-empty START_DATE are present.
			// Values 1, 2 and 3 select creation, update and expiry dates.
			if(periodType != null && startDate != null && !startDate.equals("")){
				if(periodType.equals("2")){
					searchCondition+=" AND C.UPDATE_DATE>=? AND C.UPDATE_DATE<=? ";
				}else if(periodType.equals("3")){
					searchCondition+=" AND C.EXPIRE_DATE>=? AND C.EXPIRE_DATE<=? ";
				}else if(periodType.equals("1")){
					searchCondition+=" AND C.CREATE_DATE>=? AND C.CREATE_DATE<=? ";
				}
				
				paramList.add(startDate + "-00-00");
				paramList.add(endDate + "-23-59");
			}
			
			String siteID = (String) data.get("SITE_ID");
			if(siteID !=null){
				searchCondition+=" AND S.SITE_ID=? ";
				paramList.add(siteID);
			}
			if (searchType.equals("COUNT")) {
				sql = "SELECT COUNT(*) CNT FROM (SELECT V.DATA_ID "
						+ fromCondition + searchCondition + ") TMP";
			} else {

				// Paging applies only when PERPAGE is non-empty. Otherwise the list query has no
				// TOP @@ and returns all matching version rows.
				String ppage = (String) data.get("PERPAGE");
				if (ppage != null && ppage.length() != 0) {
					int cpage =Integer.parseInt((String) data.get("CURPAGE"));
		         	int ppageInt =Integer.parseInt(ppage);
					
					cpage1 = String.valueOf((cpage-1)*ppageInt);
					ppage1 = String.valueOf((cpage*ppageInt));

					// Rows are excluded by C.CONTENT_ID, so all versions of one content item fall
					// on the same side of the page boundary.
					sql = "SELECT TOP @@  V.DATA_ID, V.VERSION, C.NAME CONTENT_NAME, C.DESCRIPTION,  "
						+" U.NAME USER_NAME, V.CREATE_DATE UPDATE_DATE, V.COMMENTS, "
						+" S.NAME SNAME, CA.FULL_PATH CA_FULL_PATH "
						+ fromCondition + searchCondition + "  AND C.CONTENT_ID NOT IN (" +
						" SELECT TOP ~~ C.CONTENT_ID " +
						fromCondition + searchCondition + " ORDER BY C.CONTENT_ID DESC) ORDER BY CONTENT_ID DESC" ;
				} else {
					sql = "SELECT    V.DATA_ID, V.VERSION, C.NAME CONTENT_NAME, C.DESCRIPTION, U.NAME USER_NAME, V.CREATE_DATE UPDATE_DATE, V.COMMENTS "
						+ fromCondition + searchCondition;
				}
			}
			
			
		} else if (type.equals("SELECT_TASK_COUNT")) {
			// Counts to-do entries assigned to the operator. It leaves out content that belongs to
			// an active content set with a REVIEW set to-do for the same operator.
			String userID = (String) data.get("USER_ID");
			sql = "SELECT count(*) CNT "+
			 	  " FROM WCM_TODO_LIST T, WCM_CONTENT C WHERE T.CONTENT_ID = C.CONTENT_ID AND T.OPERATOR_ID = "+
			 	  "? AND "+
	              "T.CONTENT_ID  NOT IN "+
	              "(SELECT DISTINCT CSM.MEMBER_CONTENT_ID CONTENT_ID "+
	              "FROM WCM_SET_TODO_LIST STD, WCM_CONTENT_SET CS, WCM_CONTENT_SET_MEMBER CSM "+
	              "WHERE STD.TODO_TYPE='REVIEW' AND STD.OPERATOR_ID=? AND STD.CONTENT_SET_ID=CS.CONTENT_SET_ID AND CS.STATUS='A'"+
	              "AND CS.CONTENT_SET_ID=CSM.CONTENT_SET_ID)";

			// The list is cleared so only the two user ID placeholders are bound. With no TOP @@,
			// no range entries follow.
			paramList.clear();
			paramList.add(userID);
			paramList.add(userID);
		} else if (type.equals("SELECT_TASK_LIST_ORDER_BY")) {
			String userID = (String) data.get("USER_ID");
			
			String curPage = (String) data.get("CURPAGE");
			String perPage = (String) data.get("PERPAGE");
			// SORT_COLUMN must not be null, because equals is called on it right below.
			String sortType = sqlTerm((String) data.get("SORTYPE"));
			String sortColumn = sqlColumn((String) data.get("SORT_COLUMN"));
			String beginNumber, endNumber;

			// 정렬 칼럼에 서브쿼리 별칭(TC)을 붙인다
			if (sortColumn.equals("TODO_TYPE") || sortColumn.equals("CREATE_DATE")) {
				sortColumn = "TC." + sortColumn;
			} else if (sortColumn.equals("SITE_NAME")) {
				sortColumn = "TC.SITE_NAME";
			}
			
			// CURPAGE and PERPAGE are parsed here, so both keys are required. For example, page 2
			// at 15 per page gives 15 and 30.
			beginNumber = ((Integer.parseInt(curPage) - 1) * Integer.parseInt(perPage)) + "";
			endNumber = (Integer.parseInt(curPage) * Integer.parseInt(perPage)) + "";
			
			cpage1 = beginNumber;
			ppage1 = endNumber;
			
			// Each half selects to-do rows through derived table TC, excludes content-set members
			// and uses the same ORDER BY. Its two user ID placeholders are filled by the two IDs
			// added below, doubled in query.
			sql = "SELECT TOP @@ TC.* " +
			"FROM (SELECT T.*, C.NAME CONTENT_NAME, C.CONTENT_TYPE, C.IS_PREVIEW, C.ENTRY_TEMPLATE_ID, C.VERSION, S.NAME SITE_NAME, CA.FULL_PATH "+
						"FROM WCM_TODO_LIST T, WCM_CONTENT C, WCM_CATEGORY CA, WCM_SITE S "+
						"WHERE T.CONTENT_ID = C.CONTENT_ID AND T.OPERATOR_ID = ? " +
						"AND C.CATEGORY_ID = CA.CATEGORY_ID "+
						"AND CA.SITE_ID = S.SITE_ID) TC "+
			"WHERE TC.CONTENT_ID NOT IN "+
					"(SELECT DISTINCT CSM.MEMBER_CONTENT_ID CONTENT_ID "+
					"FROM WCM_SET_TODO_LIST STD, WCM_CONTENT_SET CS, WCM_CONTENT_SET_MEMBER CSM "+
					"WHERE STD.OPERATOR_ID=? "+
					"AND STD.CONTENT_SET_ID=CS.CONTENT_SET_ID "+
					"AND CS.STATUS='A' AND CS.CONTENT_SET_ID=CSM.CONTENT_SET_ID ) " +
					"AND TC.CONTENT_ID NOT IN ( "+
					"SELECT TOP ~~ TC.CONTENT_ID FROM "+
					"(SELECT T.*, C.NAME CONTENT_NAME, C.CONTENT_TYPE, C.IS_PREVIEW, C.ENTRY_TEMPLATE_ID, C.VERSION, S.NAME SITE_NAME, CA.FULL_PATH "+
					"FROM WCM_TODO_LIST T, WCM_CONTENT C, WCM_CATEGORY CA, WCM_SITE S "+
					"WHERE T.CONTENT_ID = C.CONTENT_ID AND T.OPERATOR_ID = ? " +
					"AND C.CATEGORY_ID = CA.CATEGORY_ID "+
					"AND CA.SITE_ID = S.SITE_ID) TC "+
					"WHERE TC.CONTENT_ID NOT IN "+
					"(SELECT DISTINCT CSM.MEMBER_CONTENT_ID CONTENT_ID "+
					"FROM WCM_SET_TODO_LIST STD, WCM_CONTENT_SET CS, WCM_CONTENT_SET_MEMBER CSM "+
					"WHERE STD.OPERATOR_ID=? "+
					"AND STD.CONTENT_SET_ID=CS.CONTENT_SET_ID "+
					"AND CS.STATUS='A' AND CS.CONTENT_SET_ID=CSM.CONTENT_SET_ID ) "+
				" ORDER BY " + sortColumn + " " + sortType +" ) "+
			"ORDER BY " + sortColumn + " " + sortType +" " ;
			
			paramList.clear();
			paramList.add(userID);
			paramList.add(userID);
		} else if (type.equals("SELECT_WIP_CONTENT_LIST_ORDER_BY")) {
			// Lists content in the given state that was last updated by the user, filtered by site
			// and name. Lock details come from correlated subqueries on WCM_LOCK and WCM_USER.
			String userID = (String) data.get("USER_ID");
			String contentState = (String) data.get("CONTENT_STATE");
			String sortType = sqlTerm((String) data.get("SORT_TYPE"));
			String sortColumn = sqlColumn((String) data.get("SORT_COLUMN"));
			String curPage = (String) data.get("CURPAGE");
			String perPage = (String) data.get("PERPAGE");
			String beginNumber, endNumber;
			String orderBy = "";
			String siteID = (String) data.get("SITE_ID");
			String contentName = (String) data.get("CONTENT_NAME");
			
			// ALL or a missing value means no filter: the site pattern becomes % and the name
			// pattern %%, which match any non-null value.
			if (siteID == null || siteID.equals("ALL")) {
				siteID = "";
			}
			if (contentName == null || contentName.equals("ALL")) {
				contentName = "";
			}
			
			if (sortColumn != null) { // 정렬을 해야 할 경우
				if (sortType == null) { // 정렬 타입이 NULL 일 경우
					sortType = "ASC";
				}
				
				// Sort names are mapped to the aliases used in this query's FROM clause. Any other
				// checked column is used as given.
				if (sortColumn.equals("SITE_NAME")) {
					sortColumn = "SI.NAME";
				} else if (sortColumn.equals("UPDATE_DATE")) {
					sortColumn = "C.UPDATE_DATE";
				} else if (sortColumn.equals("ENTRY_NAME")) {
					sortColumn = "WET.NAME";
				}
				// Without SORT_COLUMN, orderBy stays empty and neither half of the query is
				// ordered.
				orderBy = "ORDER BY " + sortColumn + " " + sortType;
			}
			
			beginNumber = ((Integer.parseInt(curPage) - 1) * Integer.parseInt(perPage)) + "";
			endNumber = (Integer.parseInt(curPage) * Integer.parseInt(perPage)) + "";

			cpage1 = beginNumber;
			ppage1 = endNumber;

			sql = " SELECT TOP @@ C.NAME, C.UPDATE_DATE, C.CONTENT_ID, C.VERSION, "+
				  " C.IS_PREVIEW, C.CONTENT_TYPE, C.CATEGORY_ID, C.ENTRY_TEMPLATE_ID, "+
				  " CA.FULL_PATH, SI.NAME SNAME, WET.NAME TNAME, si.site_id, "+
				  " dbo.f_isRealServer(SI.site_id) isReal, "+
				  " \t(SELECT L.USER_ID  \n "+
				  " \tFROM WCM_LOCK L, WCM_USER U WHERE (L.DATA_TYPE='CONTENT' OR L.DATA_TYPE='CONTENT_SET')  \n "+
				  " \tAND L.USER_ID=C.UPDATE_USER_ID AND U.USER_ID = L.USER_ID AND C.CONTENT_ID=L.DATA_ID) LOCK_USER_ID,  \n "+
				  " \t(SELECT L.CREATE_DATE  \n "+
				  " \tFROM WCM_LOCK L, WCM_USER U WHERE (L.DATA_TYPE='CONTENT' OR L.DATA_TYPE='CONTENT_SET')  \n "+
				  " \tAND L.USER_ID=C.UPDATE_USER_ID AND U.USER_ID = L.USER_ID AND C.CONTENT_ID=L.DATA_ID)  LOCK_CREATE_DATE,  \n "+
				  " \t(SELECT U.NAME  \n "+
				  " \tFROM WCM_LOCK L, WCM_USER U WHERE (L.DATA_TYPE='CONTENT' OR L.DATA_TYPE='CONTENT_SET')  \n "+
				  " \tAND L.USER_ID=C.UPDATE_USER_ID AND U.USER_ID = L.USER_ID AND C.CONTENT_ID=L.DATA_ID)  LOCK_USER_NAME,  \n "+
				  " \t(SELECT L.DATA_TYPE   \n "+
				  " \tFROM WCM_LOCK L, WCM_USER U WHERE (L.DATA_TYPE='CONTENT' OR L.DATA_TYPE='CONTENT_SET')  \n "+
				  " \tAND L.USER_ID=C.UPDATE_USER_ID AND U.USER_ID = L.USER_ID AND C.CONTENT_ID=L.DATA_ID)  LOCK_TYPE  \n "+
				  " FROM WCM_CATEGORY CA, WCM_SITE SI, WCM_CONTENT C LEFT OUTER JOIN WCM_ENTRY_TEMPLATE WET "+
				  " ON C.ENTRY_TEMPLATE_ID=WET.ENTRY_TEMPLATE_ID "+
				  " WHERE C.CONTENT_STATE=? AND C.UPDATE_USER_ID=? AND C.STATUS='A' AND "+
				  " C.CATEGORY_ID = CA.CATEGORY_ID AND "+
				  " SI.SITE_ID=CA.SITE_ID AND CA.STATUS='A' AND SI.SITE_ID LIKE ? AND C.NAME LIKE ?  "+
				  " AND C.CONTENT_ID NOT IN ( \n"+
				  " SELECT TOP ~~ C.CONTENT_ID \n"+
				  " FROM WCM_CATEGORY CA, WCM_SITE SI, WCM_CONTENT C LEFT OUTER JOIN WCM_ENTRY_TEMPLATE WET \n"+
				  " ON C.ENTRY_TEMPLATE_ID=WET.ENTRY_TEMPLATE_ID \n"+
				  " WHERE C.CONTENT_STATE=? AND C.UPDATE_USER_ID=? AND C.STATUS='A' AND \n"+
				  " C.CATEGORY_ID = CA.CATEGORY_ID AND \n"+
				  " SI.SITE_ID=CA.SITE_ID AND CA.STATUS='A' AND SI.SITE_ID LIKE ? \n AND C.NAME LIKE ?  "+
				  " " + orderBy + "  " +
				  " ) "+ orderBy ;
			
			// The four parameters match state, user, site and name in the outer query, and query
			// binds them again for the subquery.
			paramList.clear();
			paramList.add(contentState);
			paramList.add(userID);
			paramList.add(siteID.equals("") ? "%" : siteID);
			paramList.add("%" + contentName + "%");
		} else if (type.equals("SELECT_MY_TODO_TYPE_LIST_ORDER_BY")) {
			String userID = (String) data.get("USER_ID");
			String todoType = (String) data.get("TODO_TYPE");
			String sortType = sqlTerm((String) data.get("SORT_TYPE"));
			String sortColumn = sqlColumn((String) data.get("SORT_COLUMN"));
			String operatorID = (String) data.get("OPERATOR_ID");
			String curPage = (String) data.get("CURPAGE");
			String perPage = (String) data.get("PERPAGE");
			String beginNumber, endNumber;
			String whereCondition=null;
			String whereValue=null;
			String orderBy = "";

			// 처리자 ID가 있으면 처리자 기준, 없으면 사용자 기준으로 조회
			if (operatorID != null) {
				// Only these fixed column texts enter the SQL; the ID itself is bound as a
				// parameter. OPERATOR_ID wins when both IDs are given.
				whereCondition = "OPERATOR_ID=?";
				whereValue = operatorID;
			} else if (userID != null) {
				whereCondition = "USER_ID=?";
				whereValue = userID;
			}

			beginNumber = ((Integer.parseInt(curPage) - 1) * Integer.parseInt(perPage)) + "";
			endNumber = (Integer.parseInt(curPage) * Integer.parseInt(perPage)) + "";
			
			cpage1 = beginNumber;
			ppage1 = endNumber;
			
			if (sortColumn != null) { // 정렬을 해야 할 경우
				if (sortType == null) { // 정렬 타입이 NULL 일 경우
					sortType = "ASC";
				}

				// CREATE_DATE is qualified with the to-do alias tl, and SITE_NAME is mapped to the
				// site table's NAME. Other checked names pass through as given.
				if (sortColumn.equals("CREATE_DATE")) {
					sortColumn = "tl." + sortColumn;
				} else if (sortColumn.equals("SITE_NAME")) {
					sortColumn = "s.NAME";
				}
				
				orderBy = "ORDER BY " + sortColumn + " " + sortType;
			}
	
			// Each half has its placeholders in the order ID, type, type, ID. The same filter
			// appears in the outer query and inside NOT IN.
			sql = "SELECT TOP @@ tl.TODO_LIST_ID, tl.OPERATOR_ID, tl.USER_ID, tl.CREATE_DATE, tl.PROCESS_INSTANCE_ID, " +
					"tl.ACTIVITY_ID, c.CONTENT_ID, c.NAME, c.CATEGORY_ID, c.ENTRY_TEMPLATE_ID, c.VERSION, c.CONTENT_TYPE, " +
					"ca.FULL_PATH, s.NAME SITE_NAME " + 
					"FROM WCM_TODO_LIST tl, WCM_CONTENT c, WCM_CATEGORY ca, WCM_SITE s " +
					"WHERE tl." + whereCondition +  " AND tl.TODO_TYPE=? " +
					"AND tl.CONTENT_ID=c.CONTENT_ID " +
					"AND c.CATEGORY_ID=ca.CATEGORY_ID " +
					"AND ca.SITE_ID=s.SITE_ID " +
					"AND tl.CONTENT_ID NOT IN (SELECT DISTINCT CSM.MEMBER_CONTENT_ID CONTENT_ID " +
					"FROM WCM_SET_TODO_LIST STD, WCM_CONTENT_SET CS, WCM_CONTENT_SET_MEMBER CSM " +
					"WHERE STD.TODO_TYPE=? " +
					"AND STD." + whereCondition + " AND STD.CONTENT_SET_ID=CS.CONTENT_SET_ID " +
					"AND CS.STATUS='A' AND CS.CONTENT_SET_ID=CSM.CONTENT_SET_ID) " +
					" AND C.CONTENT_ID NOT IN ( " +
					"SELECT TOP ~~ C.CONTENT_ID " +
					"FROM WCM_TODO_LIST tl, WCM_CONTENT c, WCM_CATEGORY ca, WCM_SITE s " +
					"WHERE tl." + whereCondition +  " AND tl.TODO_TYPE=? " +
					"AND tl.CONTENT_ID=c.CONTENT_ID " +
					"AND c.CATEGORY_ID=ca.CATEGORY_ID " +
					"AND ca.SITE_ID=s.SITE_ID " +
					"AND tl.CONTENT_ID NOT IN (SELECT DISTINCT CSM.MEMBER_CONTENT_ID CONTENT_ID " +
					"FROM WCM_SET_TODO_LIST STD, WCM_CONTENT_SET CS, WCM_CONTENT_SET_MEMBER CSM " +
					"WHERE STD.TODO_TYPE=? " +
					"AND STD." + whereCondition + " AND STD.CONTENT_SET_ID=CS.CONTENT_SET_ID " +
					"AND CS.STATUS='A' AND CS.CONTENT_SET_ID=CSM.CONTENT_SET_ID) " +
					orderBy +" ) "+orderBy;

			// The list is rebuilt as ID, type, type, ID to match one half. The ID is added only
			// when one was given.
			paramList.clear();
			if (whereValue != null) {
				paramList.add(whereValue);
			}
			paramList.add(todoType);
			paramList.add(todoType);
			if (whereValue != null) {
				paramList.add(whereValue);
			}
		} else if (type.equals("NUMBER_OF_CONTENT_BY_NAMES")) {
			// Counts rows of a UNION with one prefix match per comma-separated keyword in the
			// category. KEYWORD is required, because it is upper-cased without a null check.
			String categoryID = (String) data.get("CATEGORY_ID");
			String keyword = (String) data.get("KEYWORD");
			
			paramList.add(categoryID);			
			
			keyword = keyword.toUpperCase();
			sql = " select count(*) cnt  from (  \n ";

			StringTokenizer tokenizer = new StringTokenizer(keyword,",");
			
			while(tokenizer.hasMoreTokens()){
				if(keywordCount != 0){
					sql += " union \n ";
					// The category is added again before each later keyword, so "a,b" gives cat,
					// A, cat, B.
					paramList.add(categoryID);
				}
				
				sql +=" SELECT C.*, V.VER, L.DATA_ID, L.USER_ID LOCK_USER_ID, dbo.f_user_name(L.USER_ID) LOCK_USER_NAME,  \n "
				+" dbo.f_user_name(c.create_user_id) create_user, dbo.f_user_name(c.update_user_id) update_user , L.CREATE_DATE LOCK_DATE  \n "
				+" FROM WCM_CONTENT C LEFT OUTER JOIN WCM_LOCK L ON C.CONTENT_ID = L.DATA_ID AND L.DATA_TYPE='CONTENT'  LEFT OUTER JOIN \n"
				+"(SELECT DATA_ID,MAX(VERSION) VER FROM WCM_VERSION WHERE CONTENT_STATE='ACTIVE' GROUP BY DATA_ID) V  \n "
				+" ON C.CONTENT_ID = V.DATA_ID    \n "
				+" WHERE C.CATEGORY_ID=? AND C.STATUS='A' AND  \n "
				+" upper(C.NAME) like ? + '%' \n ";
				keywordCount++;
				paramList.add(tokenizer.nextToken().trim());
			}
			
			// An empty or comma-only keyword yields no tokens, so a single fallback member is
			// bound to the whole keyword text.
			if(keywordCount == 0){
				sql +=" SELECT C.*, V.VER, L.DATA_ID, L.USER_ID LOCK_USER_ID, dbo.f_user_name(L.USER_ID) LOCK_USER_NAME,  \n "
				+" dbo.f_user_name(c.create_user_id) create_user, dbo.f_user_name(c.update_user_id) update_user , L.CREATE_DATE LOCK_DATE  \n "
				+" FROM WCM_CONTENT C LEFT OUTER JOIN WCM_LOCK L ON C.CONTENT_ID = L.DATA_ID AND L.DATA_TYPE='CONTENT'  LEFT OUTER JOIN \n"
				+"(SELECT DATA_ID,MAX(VERSION) VER FROM WCM_VERSION WHERE CONTENT_STATE='ACTIVE' GROUP BY DATA_ID) V  \n "
				+" ON C.CONTENT_ID = V.DATA_ID    \n "
				+" WHERE C.CATEGORY_ID=? AND C.STATUS='A' AND  \n " +
						" upper(C.NAME) like ? + '%'  \n ";
			
				paramList.add(keyword);
			}			
			
			// With no TOP @@, the list is bound only once.
			sql += " )  T  \n ";

		} else if (type.equals("PROCESS_CONTENT_LIST")) {
			// Lists active content flagged ME_IS_PROCESS = 'Y' in the extension table. The SQL has
			// no placeholders, so paramList stays empty.
			String categoryID = (String) data.get("CATEGORY_ID");
			
			sql = "SELECT C.*, \n"+
				"C.VERSION VER,  \n" +
				"L.DATA_ID, L.USER_ID LOCK_USER_ID, L.CREATE_DATE LOCK_DATE,\t \n" +
				"dbo.F_USER_NAME(L.USER_ID) LOCK_USER_NAME,  \n" +
				"dbo.F_USER_NAME(C.CREATE_USER_ID) CREATE_USER,  \n" +
				"dbo.F_USER_NAME(C.UPDATE_USER_ID) UPDATE_USER,  \n" +
				"dbo.f_user_name(L.USER_ID) LOCK_USER_NAME,  \n" +
				"SUBSTRING(C.FILE_NAME,CHARINDEX('.',C.FILE_NAME),LEN(C.FILE_NAME)) FILE_EX, \n" +
				"T.USER_ID TODO_USER_ID1,  \n" +
				"T.OPERATOR_ID TODO_USER_ID2  \n" +
				" FROM WCM_CONTENT C LEFT OUTER JOIN WCM_LOCK L \n" +
				"  ON C.CONTENT_ID=L.DATA_ID AND L.DATA_TYPE='CONTENT'  \n" +
				"  LEFT OUTER JOIN WCM_TODO_LIST T \n ON C.CONTENT_ID=T.CONTENT_ID  , " +
				"WCM_CONTENT_EXTENSION CE  " +
				"WHERE C.UPDATE_DATE >' ' AND  C.STATUS='A' AND  \n " +
				"CE.ATTRIBUTE='ME_IS_PROCESS' AND CE.VALUE = 'Y' AND CE.CONTENT_ID=C.CONTENT_ID \n ";
			
		} else if (type.equals("GENERATE_CONTENT_LIST_TOTAL")) {
			// Same filter as GENERATE_CONTENT_LIST but with no TOP markers, so the result holds
			// all matching rows.
			String categoryID = (String) data.get("CATEGORY_ID");
			String beginNumber = (String) data.get("BEGIN_NUMBER");
			String endNumber = (String) data.get("END_NUBMER");
			String keyword = (String) data.get("KEYWORD");
			// CONDITION is a column name placed directly into the SQL, so it is limited by
			// sqlColumn.
			String condition = sqlColumn((String) data.get("CONDITION"));
			
			paramList.add(categoryID);
			
			String conditionStr = "";
			
			// A missing or empty keyword drops both the condition and its parameter. Only the
			// category is bound then.
			if(keyword != null && !keyword.equals("")){
				// 쿼리에 파라미터 들어가야 됨
				conditionStr = "AND " + condition + " LIKE ? ";
				paramList.add("%" + keyword + "%");
			}
			
			sql = "SELECT C.*, U.NAME UNAME "+
					  "\tFROM WCM_CONTENT C , WCM_USER U "+
					  "\t\tWHERE C.STATUS = 'A' AND C.CATEGORY_ID=? " + conditionStr +
					  " AND U.USER_ID = C.UPDATE_USER_ID ";
			
			
		} else if (type.equals("GENERATE_CONTENT_LIST")) {
			// Pages by the caller's own range from BEGIN_NUMBER and END_NUBMER rather than by
			// CURPAGE and PERPAGE.
			String categoryID = (String) data.get("CATEGORY_ID");
			String beginNumber = (String) data.get("BEGIN_NUMBER");
			String endNumber = (String) data.get("END_NUBMER");
			String keyword = (String) data.get("KEYWORD");
			String condition = sqlColumn((String) data.get("CONDITION"));
			
			paramList.add(categoryID);
			
			String conditionStr = "";
			
			if(keyword != null && !keyword.equals("")){
				// 쿼리에 파라미터 들어가야 됨
				conditionStr = "AND " + condition + " LIKE ? ";
				paramList.add("%" + keyword + "%");
			}

			// These two values become the paging range, appended as the last two entries below.
			cpage1 = beginNumber;
			ppage1 = endNumber;
				
			// Both the outer derived table A and the NOT IN subquery filter by category and the
			// optional keyword, so the list cat, optionally followed by the pattern, is bound
			// twice.
			sql="SELECT  TOP @@ A.* FROM (  SELECT  C.*, U.NAME UNAME "+
			  "\tFROM WCM_CONTENT C , WCM_USER U  "+
			  "\t\tWHERE C.STATUS = 'A' AND C.CATEGORY_ID=? " + conditionStr +
			  " AND U.USER_ID = C.UPDATE_USER_ID " +
			") A WHERE A.CONTENT_ID NOT IN ( " +
			" SELECT TOP ~~ C.CONTENT_ID "+
			  "\tFROM WCM_CONTENT C , WCM_USER U "+
			  "\t\tWHERE C.STATUS = 'A' AND C.CATEGORY_ID=? " + conditionStr +
			  " AND U.USER_ID = C.UPDATE_USER_ID ORDER BY C.UPDATE_DATE DESC "
			+" ) ORDER BY A.UPDATE_DATE DESC " ;
		} else {
			return null;
		}
		
 
		// Range entries are added only when a range was set and the SQL contains TOP @@. A missing
		// CURPAGE leaves the text "null", and a missing BEGIN_NUMBER leaves null, so either one
		// skips this step.
		if(cpage1 != null && !"null".equals(cpage1)){
			if(sql.indexOf("TOP @@") > 0){
				paramList.add(cpage1+"");
				paramList.add(ppage1+"");
			}
		}

		// This call removes the two range entries from paramList before binding the rest.
		return query(sql, paramList);
	}

	/**
	 * 칼럼명, 정렬 방향처럼 SQL 에 직접 들어가는 항목은 영문자, 숫자, '_', '.', ',', 공백만 허용한다.
	 */
	private static String sqlTerm(String value) {
		// [\w.,\s]* allows ASCII letters, digits, underscore, dot, comma and whitespace across the
		// whole value. So "C.NAME DESC" passes, while a quote or semicolon throws. null and the
		// empty string pass unchanged.
		if (value != null && !value.matches("[\\w.,\\s]*")) {
			throw new IllegalArgumentException("Invalid SQL term: " + value);
		}
		return value;
	}

	/** 칼럼명 하나: 공백 없이 영문자, 숫자, '_', '.', ',' 만 허용한다. */
	private static String sqlColumn(String value) {
		// Works like sqlTerm but disallows whitespace, so "UPDATE_DATE" passes and "UPDATE_DATE
		// DESC" throws. The sort direction is therefore checked separately with sqlTerm.
		if (value != null && !value.matches("[\\w.,]*")) {
			throw new IllegalArgumentException("Invalid column: " + value);
		}
		return value;
	}
	
}
