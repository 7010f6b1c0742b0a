/*
 * Builds Oracle SQL text and a matching positional bind list for a content repository, chosen by a
 * query id string, then passes both to the inherited query(String, ArrayList) overload and returns
 * what it gives back. Each branch reads string entries from the caller's Hashtable and assembles a
 * statement with ? placeholders. Values are appended to paramList in exactly the order those
 * placeholders appear, so any edit to a template must move the matching add call with it. Paged
 * lists wrap an inner select in ROWNUM NUM layers and filter NUM by a range computed from page
 * number and page size. Sort columns and directions that are concatenated into the text first pass
 * through the private regex checks at the end of the class.
 */
package elletia.beans.repository;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import elletia.fw.sql.RowSet;

/**
 * Extends Query and relies on its query(String, ArrayList) overload, which receives every
 * statement built here.
 */
public class ORACLEQuery extends Query{

	/**
	 * Returns null for an unrecognised query_id; otherwise the value comes from the inherited
	 * query(sql, paramList). Every value is read from info as a String, and numeric entries such
	 * as CURPAGE and PERPAGE are parsed with Integer.parseInt, so a missing or non-numeric entry
	 * throws NumberFormatException before any SQL is built.
	 */
	public static final Object query(Hashtable info, String query_id){
		String sql ="";
		// Positional bind values; the index of each entry must equal the index of the ? it fills
		// in the finished sql.
		ArrayList paramList = new ArrayList();
		// Counts comma-separated keyword tokens turned into SELECT blocks; only the NAME search
		// and NUMBER_OF_CONTENT_BY_NAMES use it, to know when to prepend "union" and whether the
		// fallback block is needed.
		int keywordCount= 0;
		
		// 콘텐츠 타입은 콤마로 여러 개를 지정할 수 있으며, 없으면 XML 로 처리한다.
		String contentType = (String) info.get("CONTENT_TYPE");
		// The literal string "null" counts as absent as well, so a value copied from a null
		// request attribute still falls back to the XML type.
		if (contentType == null || contentType.equals("") || contentType.equals("null")){
			contentType = "XML";
		}		
		if (query_id.equals("CONTENT_LIST")) {
			String[] cTypes = contentType.split(",");
			RowSet rs = null;
			String category_id = (String)info.get("CATEGORY_ID");
			String keyword = (String)info.get("KEYWORD");
			String condition = (String)info.get("CONDITION");
			// Integer.parseInt(null) throws NumberFormatException, so CURPAGE, PERPAGE and
			// TOTAL_COUNT are required for this query id.
			int cpage = Integer.parseInt((String)info.get("CURPAGE"));
			int ppage = Integer.parseInt((String)info.get("PERPAGE"));
			int total_count = Integer.parseInt((String)info.get("TOTAL_COUNT"));
			// The validated value is pasted directly after the inner select, so it is expected to
			// carry its own "ORDER BY" keyword, e.g. "ORDER BY C.NAME".
			String sortColumn = orderBy((String)info.get("SORTCOLUMN"));
			
			String sortType = (String)info.get("SORTYPE");
			
			// direction only rejects text other than ASC/DESC/blank; it returns the value
			// unchanged, so "desc" stays lower case.
			sortType = direction(sortType);
			String orederby = sortColumn+" "+sortType;
			
			String cntString = null;
			String str_start = "";
			String str_end = "";
			// Binds for the first SELECT block: one category id followed by one value per content
			// type, matching CATEGORY_ID=? and the type placeholders.
			paramList.add(category_id);
			
			// 콘텐츠 타입별 파라미터 추가
			for(int i=0;i<cTypes.length;i++){
				paramList.add(cTypes[i]);
			}
			
			// A PERPAGE of 0 throws ArithmeticException here; rowcnt is the number of full pages
			// and addCnt the size of a trailing partial page.
			int rowcnt = total_count/ppage;
			int addCnt = total_count%ppage;
				 
			// 요청 페이지가 전체 페이지 수를 넘으면 마지막 페이지로 보정
			if(total_count<ppage){
				if(cpage!=1) cpage = 1;
			}else if(rowcnt>=1&&addCnt==0&&rowcnt+1-1<cpage){
					cpage = rowcnt;
			}else if(rowcnt>=1&&addCnt!=0&&rowcnt+1<cpage){
					cpage = rowcnt+1;
			}
			// start is exclusive and end inclusive (NUM > start AND NUM <= end): page 3 of size 10
			// gives start 20 and end 30, i.e. rows 21 to 30.
			str_start = String.valueOf((cpage-1)*ppage);
			str_end = String.valueOf(cpage*ppage);
			// A search runs only when both KEYWORD and CONDITION are present; otherwise the plain
			// category listing in the else branch is built. Only NAME, DESCRIPTION and UPDATE_USER
			// produce a statement here; any other condition leaves sql as the empty string while
			// the paging binds are still appended.
			if(keyword!=null && condition!=null) { // 검색조건 추가시
				// Upper-casing the keyword here matters for the fallback and the contains
				// searches, where the whole keyword is bound; the SQL also wraps both sides in
				// UPPER, so matching is case-insensitive either way.
				keyword = keyword.toUpperCase();
				if(condition.equals("NAME")) {
					//	키워드를 ","로 구분하여 여러건을 "or" 조건으로 검색가능함.
					sql = " select * from (SELECT ROWNUM NUM,  A.* FROM  (  \n ";
					// Each comma-separated token becomes its own SELECT block; e.g. "ab, cd"
					// becomes tokens "AB" and " CD", the latter trimmed to "CD" when bound.
					StringTokenizer st = new StringTokenizer(keyword,",");
					while(st.hasMoreTokens()) {
						
						// Every block after the first repeats CATEGORY_ID=? and the type
						// placeholders, so it needs its own copy of those binds, added before the
						// token that fills its NAME LIKE.
						if(keywordCount!=0) {
							sql+=" union \n ";
							paramList.add(category_id);
							for(int i=0;i<cTypes.length;i++){
								paramList.add(cTypes[i]);
							}
						}
						
						// WCM_LOCK is outer-joined with Oracle (+) syntax, so content without a
						// lock row still appears with null lock columns; FILE_EX takes the file
						// name from its last dot onward.
						sql += " SELECT C.*, L.DATA_PATH , C.VERSION VER, L.DATA_ID, L.USER_ID LOCK_USER_ID, f_user_name(L.USER_ID) LOCK_USER_NAME, substr(C.FILE_NAME,instr(C.FILE_NAME,'.',-1,1)) FILE_EX, \n "
							+" f_user_name(C.create_user_id) create_user, f_user_name(C.update_user_id) update_user , L.CREATE_DATE LOCK_DATE,  \n "
							+" F_EXIST_ATTACH_FILE(C.CONTENT_ID) EXIST_ATTACH_FILE \n "
							+" FROM WCM_CONTENT C, WCM_LOCK L  \n "
							+" WHERE C.CATEGORY_ID=? ";
							
						// Several types yield an IN list with one ? per type, e.g. "XML,HTML"
						// gives "IN ( ? , ? )"; a single type uses plain equality. Both forms
						// consume cTypes.length binds.
						if(cTypes.length>1){
				  			sql += " AND C.CONTENT_TYPE IN ( ";
				  			for(int i=0;i<cTypes.length;i++){
				  				sql +=" ? ";
				  				if(i+1<cTypes.length) sql +=" , ";
				  			}
				  			sql += " ) ";
				  		}else{
				  			sql +=" AND C.CONTENT_TYPE = ? ";
				  		}	
							
						 // The token matches as a name prefix, since '%' is appended only on the
						 // right.
						 sql += " AND C.STATUS='A' AND  \n "
							+" upper(C.NAME) like upper(?) || '%' AND  \n "
							+" C.CONTENT_ID=L.DATA_ID(+) AND L.DATA_TYPE(+)='CONTENT' \n ";
						
						keywordCount++;
						// The token is bound after its block's category and type values, matching
						// the placeholder order inside that block.
						paramList.add(st.nextToken().trim());
					}
					// Reached when the keyword holds no tokens, e.g. an empty string or only
					// commas; one block is built and the whole keyword is bound as the prefix.
					if(keywordCount==0) { // 검색조건은 추가시켰으나 실제 값에 null일 경우
						sql += " SELECT C.*, L.DATA_PATH , C.VERSION VER, L.DATA_ID, L.USER_ID LOCK_USER_ID, f_user_name(L.USER_ID) LOCK_USER_NAME, substr(C.FILE_NAME,instr(C.FILE_NAME,'.',-1,1)) FILE_EX, \n "
							+" f_user_name(C.create_user_id) create_user, f_user_name(C.update_user_id) update_user , L.CREATE_DATE LOCK_DATE,  \n "
							+" F_EXIST_ATTACH_FILE(C.CONTENT_ID) EXIST_ATTACH_FILE \n "
							+" FROM WCM_CONTENT C, WCM_LOCK L \n "
							+" WHERE C.CATEGORY_ID=? ";
						if(cTypes.length>1){
				  			sql += " AND C.CONTENT_TYPE IN ( ";
				  			for(int i=0;i<cTypes.length;i++){
				  				sql +=" ? ";
				  				if(i+1<cTypes.length) sql +=" , ";
				  			}
				  			sql += " ) ";
				  		}else{
				  			sql +=" AND C.CONTENT_TYPE = ? ";
				  		}							
							
						sql +=	" AND C.STATUS='A' AND  \n "
							+" UPPER(C.NAME) LIKE UPPER(?) || '%' AND  \n "
							+" C.CONTENT_ID=L.DATA_ID(+) AND L.DATA_TYPE(+)='CONTENT' \n ";
							paramList.add(keyword);
					}
					// Closes the union as inline view A, applies the sort clause, numbers rows
					// with ROWNUM, and pages on NUM; the two NUM placeholders are filled by
					// str_end and str_start appended after this branch.
					sql+= " ) A " + orederby+ " ) WHERE NUM <= ? AND NUM > ?  AND ROWNUM<="+str_end+" \n";

				}
				else if(condition.equals("DESCRIPTION")) {
					// DESCRIPTION search wraps the keyword in % on both sides, so it matches
					// anywhere in the description rather than only as a prefix.
					sql ="SELECT * \n"
					+"FROM  \n"
					+"(SELECT ROWNUM NUM, A.*  \n"
					+"FROM   \n"
					+"(SELECT C.*,  \n"
					+"C.VERSION VER,  \n"
					+"L.DATA_ID, L.USER_ID LOCK_USER_ID, L.CREATE_DATE LOCK_DATE,\t L.DATA_PATH , \n"
					+"F_USER_NAME(L.USER_ID) LOCK_USER_NAME, substr(C.FILE_NAME,instr(C.FILE_NAME,'.',-1,1)) FILE_EX, \n"
					+"F_USER_NAME(C.CREATE_USER_ID) CREATE_USER,  \n"
					+"F_USER_NAME(C.UPDATE_USER_ID) UPDATE_USER,  \n"
					+"F_EXIST_ATTACH_FILE(C.CONTENT_ID) EXIST_ATTACH_FILE  \n"
					+"FROM WCM_CONTENT C, WCM_LOCK L \n"
					+"WHERE C.UPDATE_DATE >' ' AND C.CATEGORY_ID=? ";
					
					if(cTypes.length>1){
			  			sql += " AND C.CONTENT_TYPE IN ( ";
			  			for(int i=0;i<cTypes.length;i++){
			  				sql +=" ? ";
			  				if(i+1<cTypes.length) sql +=" , ";
			  			}
			  			sql += " ) ";
			  		}else{
			  			sql +=" AND C.CONTENT_TYPE = ? ";
			  		}						
					
					// The sort clause is concatenated straight after the last join predicate, so
					// it must begin with ORDER BY for the statement to parse.
					sql +=  " AND C.STATUS='A' AND  \n"
							+"UPPER(C.DESCRIPTION) like UPPER(?) AND  \n"
							+"C.CONTENT_ID=L.DATA_ID(+) AND L.DATA_TYPE(+)='CONTENT'  \n"
							+sortColumn+" "+sortType+" ) A )  \n"
							+"WHERE NUM <= ? AND NUM > ?   AND ROWNUM<="+str_end+" \n";
					paramList.add("%"+keyword+"%");
				}
				else if(condition.equals("UPDATE_USER")) {
					// UPDATE_USER search compares the keyword with the name that F_USER_NAME
					// returns for the updater id, not with the id itself.
					sql ="SELECT * \n"
					+"FROM  \n"
					+"(SELECT ROWNUM NUM, A.*  \n"
					+"FROM   \n"
					+"(SELECT C.*,  \n"
					+"C.VERSION VER,  \n"
					+"L.DATA_ID, L.USER_ID LOCK_USER_ID, L.CREATE_DATE LOCK_DATE,\tL.DATA_PATH , \n"
					+"F_USER_NAME(L.USER_ID) LOCK_USER_NAME, substr(C.FILE_NAME,instr(C.FILE_NAME,'.',-1,1)) FILE_EX, \n"
					+"F_USER_NAME(C.CREATE_USER_ID) CREATE_USER,  \n"
					+"F_USER_NAME(C.UPDATE_USER_ID) UPDATE_USER,  \n"
					+"F_EXIST_ATTACH_FILE(C.CONTENT_ID) EXIST_ATTACH_FILE  \n"
					+"FROM WCM_CONTENT C, WCM_LOCK L  \n"
					+"WHERE C.UPDATE_DATE >' ' AND C.CATEGORY_ID=? ";
					
					if(cTypes.length>1){
			  			sql += " AND C.CONTENT_TYPE IN ( ";
			  			for(int i=0;i<cTypes.length;i++){
			  				sql +=" ? ";
			  				if(i+1<cTypes.length) sql +=" , ";
			  			}
			  			sql += " ) ";
			  		}else{
			  			sql +=" AND C.CONTENT_TYPE = ? ";
			  		}						
					
					sql += " AND C.STATUS='A' AND  \n"
					+"UPPER(F_USER_NAME(C.UPDATE_USER_ID)) LIKE UPPER(?) AND  \n"
					+"C.CONTENT_ID=L.DATA_ID(+) AND L.DATA_TYPE(+)='CONTENT'   \n"
					+sortColumn+" "+sortType+" ) A )  \n"
							+"WHERE NUM <= ? AND NUM > ?  AND ROWNUM<="+str_end+" \n";
					paramList.add("%"+keyword+"%");	
				}
			} else { // 일반 콘텐츠 리스트 요청시
				// Plain listing uses an ANSI LEFT OUTER JOIN to the lock table and an INDEX_DESC
				// optimizer hint; its only binds are the category id and types already in
				// paramList, plus the paging pair added below.
				StringBuffer sbQuery = new StringBuffer();
				sbQuery.append(" SELECT * \n ");
				sbQuery.append(" FROM  \n");
				sbQuery.append("(SELECT ROWNUM NUM, A.*  \n");
				sbQuery.append(" FROM   \n");
				sbQuery.append(" (SELECT /*+ INDEX_DESC(C UPDATE_DATE_IDX) */ C.*,  \n");
				sbQuery.append(" C.VERSION VER,  \n");
				sbQuery.append(" L.DATA_ID, L.USER_ID LOCK_USER_ID, L.CREATE_DATE LOCK_DATE,\tL.DATA_PATH , \n");
				sbQuery.append(" F_USER_NAME(L.USER_ID) LOCK_USER_NAME, substr(C.FILE_NAME,instr(C.FILE_NAME,'.',-1,1)) FILE_EX,  \n");
				sbQuery.append(" F_USER_NAME(C.CREATE_USER_ID) CREATE_USER,  \n");
				sbQuery.append(" F_USER_NAME(C.UPDATE_USER_ID) UPDATE_USER,  \n");
				sbQuery.append(" F_EXIST_ATTACH_FILE(C.CONTENT_ID) EXIST_ATTACH_FILE  \n");
				sbQuery.append(" FROM WCM_CONTENT C LEFT OUTER JOIN WCM_LOCK L \n");
				sbQuery.append(" ON C.CONTENT_ID=L.DATA_ID AND L.DATA_TYPE='CONTENT'");
				sbQuery.append(" WHERE  C.STATUS='A' ");
				sbQuery.append(" AND C.UPDATE_DATE >' ' AND C.CATEGORY_ID=? ");
				
				if(cTypes.length>1){
		  			sbQuery.append(" AND C.CONTENT_TYPE IN ( ");
		  			for(int i=0;i<cTypes.length;i++){
		  				sbQuery.append(" ? ");
		  				if(i+1<cTypes.length) sbQuery.append(" , ");
		  			}
		  			sbQuery.append(" ) ");
		  		}else{
		  			sbQuery.append(" AND C.CONTENT_TYPE = ? ");
		  		}

				// orederby closes inline view A, so the ordering is applied before ROWNUM
				// numbering in the enclosing select.
				sbQuery.append(orederby+" ) A )  \n");
				sbQuery.append(" WHERE NUM <= ? AND NUM > ? AND ROWNUM<=" + str_end+" \n");
				
				sql = sbQuery.toString();
			}
			// Added last, end before start, because every CONTENT_LIST template ends with "NUM <=
			// ? AND NUM > ?".
			paramList.add(str_end);
			paramList.add(str_start);

		}else if(query_id.equals("SEARCH_CONTENT_LIST")){
			// remove, not get, takes SEARCH_TYPE out of the caller's map; if it is absent the
			// equals call below throws NullPointerException.
			String search_type = (String)info.remove("SEARCH_TYPE");
			
			// Shared FROM list for count and page queries; lock rows are outer-joined so unlocked
			// content stays in the results.
			String from_condition = " FROM WCM_USER U, WCM_CATEGORY CA, WCM_SITE S, "
				+ " WCM_CONTENT C LEFT OUTER JOIN WCM_LOCK L "
				+ " ON  C.CONTENT_ID = L.DATA_ID AND L.DATA_TYPE = 'CONTENT' "
				+ ", WCM_VERSION V  ";
				

			// Always-on filters: active content, category and site, plus the version row matching
			// the content's current version.
			String where_condition = "WHERE C.STATUS='A' AND CA.STATUS='A' AND S.STATUS='A' "
				+" AND C.UPDATE_USER_ID=U.USER_ID "
				+" AND C.CATEGORY_ID=CA.CATEGORY_ID "
				+" AND CA.SITE_ID=S.SITE_ID "
				+ " AND V.VERSION = C.VERSION "
				+ "AND V.DATA_ID = C.CONTENT_ID "
				+ "AND V.DATA_TYPE = 'CONTENT' ";
			
			String keyword_str = (String)info.get("KEYWORD");
			// Name filter is a contains match bound as "%keyword%".
			if(keyword_str!=null) {
				where_condition += " AND C.NAME LIKE ? ";
				paramList.add("%"+keyword_str+"%");
			}
			
			// 첨부파일명 검색
			String attach_file = (String)info.get("ATTACH_FILE");
			
			String[] arrFile;
			if(attach_file!=null ){
				// A value of only commas splits to an empty array and adds no filter; an empty
				// string splits to one empty element, giving "%%", which matches any attachment
				// name.
				arrFile = attach_file.split(",");
				
				if(arrFile.length>0){
					// Each file name becomes an OR'd LIKE against attachments of the content's
					// current version, e.g. "a.doc, b" binds "%a.doc%" and "%b%".
					where_condition+=" AND C.CONTENT_ID IN (SELECT AF.DATA_ID FROM WCM_ATTACH_FILE AF WHERE AF.VERSION = C.VERSION AND ( ";
					for(int k=0;arrFile.length>k;k++){
						
						where_condition+= " AF.FILE_NAME LIKE ?";
						
						if(arrFile.length>k+1){
							where_condition+= " OR ";
						}
						paramList.add("%"+arrFile[k].trim()+"%");
					}
					where_condition+=" ))";
				}
			}
			
			String content_state = (String)info.get("CONTENT_STATE");
			if(content_state!=null) {
				where_condition += " AND C.CONTENT_STATE=? ";
				paramList.add(content_state);
			}
			
			String update_user_name = (String)info.get("UPDATE_USER_NAME");
			
			String period_type =  (String)info.get("PERIOD_TYPE");
			String begin_date = (String)info.get("START_DATE");
			String end_date = (String)info.get("END_DATE");
			// Suffixes are appended before binding, so a START_DATE of "X" is bound as "X-00-00"
			// and an END_DATE of "Y" as "Y-23-59".
			if(begin_date!=null) begin_date = begin_date+"-00-00";
			if(end_date!=null) end_date = end_date+"-23-59";
			
			
			// The date filter is added only when period type and both dates are present;
			// PERIOD_TYPE "2" and "3" pick UPDATE_DATE and EXPIRE_DATE, any other value
			// CREATE_DATE.
			if(period_type!=null && begin_date!=null && end_date!=null) {
				if(period_type.equals("2")) { // 수정일
					where_condition += " AND C.UPDATE_DATE>=? AND C.UPDATE_DATE<=? ";
				} else if(period_type.equals("3")) { // 만료일
					where_condition += " AND C.EXPIRE_DATE>=? AND C.EXPIRE_DATE<=? ";
				} else { // 생성일
					where_condition += " AND C.CREATE_DATE>=? AND C.CREATE_DATE<=? ";
				}
				paramList.add(begin_date);
				paramList.add(end_date);
			}
			
			// Appended after the date clause, and its bind follows the date binds, keeping text
			// and list order aligned.
			if(update_user_name!=null) {
				where_condition += " AND U.NAME LIKE ? ";
				paramList.add("%"+update_user_name+"%");
				
			}
			String siteID = (String)info.get("SITE_ID");
			if(siteID != null ){
				where_condition +=" AND S.SITE_ID=? ";
				paramList.add(siteID);
			}
			// Every content type is bound into an IN list, so a single type gives "IN ( ? )".
			String[] cTypes = contentType.split(",");
			where_condition += "AND CONTENT_TYPE IN ( ";
			for(int i=0;i<cTypes.length;i++){
				where_condition += (i>0 ? " , ? " : " ? ");
				paramList.add(cTypes[i]);
			}
			where_condition += " ) ";
			String user_type = (String)info.get("USER_TYPE");
			// String.valueOf on a null String yields the text "null", so a missing USER_ID is
			// bound as that literal rather than as SQL NULL.
			String user_id = String.valueOf((String)info.get("USER_ID"));
			// COUNT returns a single CNT row; any other search type returns a page of rows.
			if(search_type.equals("COUNT")){
				
				
				// 슈퍼작자, 관리자는 쓰기권한을 체크받지 않음
				if(user_type!=null&&(user_type.equals("SUPER_AUTHOR")||user_type.equals("ADMIN"))){
					sql="SELECT COUNT(*) CNT FROM (SELECT C.CONTENT_ID "
						+from_condition+where_condition
						+ " ) TMP";
				}else{
					// Non-admin users are restricted to categories for which one of their groups
					// holds a WRITE access-control entry; user_id is bound last because inline
					// view B comes after all where_condition placeholders.
					sql=" SELECT COUNT(*) CNT FROM  (  SELECT /*+  INDEX_DESC(C WCM_CONTENT_PK) */   C.*, U.NAME USER_NAME, CA.FULL_PATH FULL_PATH, S.NAME SITE_NAME , L.DATA_ID LOCK_ID "
						+from_condition+where_condition
						+ "  AND  C.UPDATE_DATE > '0' "
						+ " ) A , "
						+" ( "
					 	+ "  SELECT DATA_ID FROM WCM_ACCESS_CONTROL A, WCM_GROUP_USER GU "
					 	+ "  \t\t \t\t WHERE A.DATA_TYPE='CATEGORY' AND A.ACCESS_TYPE='WRITE' AND A.GROUP_ID=GU.GROUP_ID "
					 	+ "  \t\t\t\t \t   AND GU.USER_ID= ? ) B "
					 	+" WHERE A.CATEGORY_ID = B.DATA_ID ";
					paramList.add(user_id);
				}
				
			}else{
				
				String cPage= (String) info.get("CURPAGE") ;
				String perPage = (String) info.get("PERPAGE") ;
				// Bounds are concatenated into the SQL text rather than bound; page 2 of size 15
				// gives start 15 and end 30, selecting NUM 16 to 30.
				String str_start = String.valueOf((Integer.parseInt(cPage) - 1) * Integer.parseInt(perPage));
				String str_end = String.valueOf(Integer.parseInt(cPage) * Integer.parseInt(perPage));
				
				
				
				// 슈퍼작자, 관리자는 쓰기권한을 체크받지 않음
				if(user_type!=null&&(user_type.equals("SUPER_AUTHOR")||user_type.equals("ADMIN"))){
					// Ordered by update date descending inside view A, so ROWNUM numbering follows
					// that order.
					sql="SELECT * FROM ( SELECT ROWNUM NUM, A.* FROM (SELECT  C.*, U.NAME USER_NAME, CA.FULL_PATH FULL_PATH, S.NAME SITE_NAME , L.DATA_ID LOCK_ID, V.COMMENTS "
					+from_condition+where_condition
					+ "  AND  C.UPDATE_DATE > '0' "
					+ "ORDER BY C.UPDATE_DATE DESC )A)"
					+"WHERE NUM<=" + str_end +" AND NUM>"+str_start;
				}else{					
					// Sorting happens after the permission join, and the page filter is applied on
					// NUM in the outermost select.
					sql="SELECT * FROM (\tSELECT ROWNUM NUM, U.* FROM (SELECT  A.* FROM ("
				 		+ "  SELECT  C.*, U.NAME USER_NAME, CA.FULL_PATH FULL_PATH, S.NAME SITE_NAME , L.DATA_ID LOCK_ID, V.COMMENTS "
				 		+ from_condition+where_condition
						+ "  AND  C.UPDATE_DATE > '0' "
						+ ") A , "
						+ "( "
					 	+ "  SELECT DATA_ID FROM WCM_ACCESS_CONTROL A, WCM_GROUP_USER GU "
					 	+ "  \t\t \t\t WHERE A.DATA_TYPE='CATEGORY' AND A.ACCESS_TYPE='WRITE' AND A.GROUP_ID=GU.GROUP_ID "
					 	+ "  \t\t\t\t \t   AND GU.USER_ID= ? ) B "
					 	+ " WHERE A.CATEGORY_ID = B.DATA_ID ORDER BY A.UPDATE_DATE DESC "
					 	+ " )U) WHERE NUM<=" + str_end + " AND NUM>" + str_start;
					paramList.add(user_id);
				}
				
			}
			
		}else if(query_id.equals("SEARCH_REPORT_CONTENT_LIST")){
			// Uses get here, so SEARCH_TYPE stays in the caller's map; a null value still throws
			// at the equals check below.
			String search_type = (String)info.get("SEARCH_TYPE");
			
			String from_condition = "FROM WCM_USER U, WCM_CATEGORY CA,  WCM_SITE S, WCM_VERSION V, WCM_CONTENT C ";
			
			String where_condition = " WHERE C.STATUS='A'  AND CA.STATUS='A'  AND S.STATUS='A'"
					+" AND V.UPDATE_USER_ID=U.USER_ID "
					+" AND C.CATEGORY_ID=CA.CATEGORY_ID"
					+" AND V.DATA_ID = C.CONTENT_ID "
					+" AND CA.SITE_ID=S.SITE_ID ";
			
			String period_type =  (String)info.get("PERIOD_TYPE");
			String begin_date = (String)info.get("START_DATE");
			String end_date = (String)info.get("END_DATE");
			
			// Only PERIOD_TYPE "1", "2" or "3" adds a date clause; any other value, or an empty
			// START_DATE, leaves dates unfiltered.
			if(period_type != null && begin_date != null && !begin_date.equals("")) {
				if(period_type.equals("2")) { // 수정일
					where_condition += " AND C.UPDATE_DATE>=? AND C.UPDATE_DATE<=? ";					
				} else if(period_type.equals("3")) { // 만료일
					where_condition += " AND C.EXPIRE_DATE>=? AND C.EXPIRE_DATE<=? ";
				} else if(period_type.equals("1")) { // 생성일
					where_condition += " AND C.CREATE_DATE>=? AND C.CREATE_DATE<=? ";
				}  
				
				// Binds are added under the same three values that add the clause, keeping
				// placeholder and bind counts equal.
				if(period_type.equals("1") || period_type.equals("2") || period_type.equals("3")) {
					paramList.add(begin_date+"-00-00");
					paramList.add(end_date+"-23-59");
				}
			}
			
			String siteID = (String)info.get("SITE_ID");
			if(siteID != null ){
				where_condition +=" AND S.SITE_ID=? ";
				paramList.add(siteID);
			}
			// The whole CONTENT_TYPE string is bound to a single equality, so a comma list is
			// compared as one literal value here.
			where_condition += "AND CONTENT_TYPE = ? ";
			paramList.add(contentType);
			
			if(search_type.equals("COUNT")){
				
				
				sql=	"SELECT COUNT(*) CNT FROM (SELECT V.DATA_ID "
						+from_condition+where_condition
						+ ") TMP";
				
			}else{
				
				String perpage = (String)info.get("PERPAGE");
				// Without PERPAGE the full result is returned unpaged.
				if( perpage == null || perpage.length() == 0){
					sql="SELECT /*+   INDEX_DESC(C WCM_CONTENT_PK) */  V.DATA_ID, V.VERSION, C.NAME CONTENT_NAME, C.DESCRIPTION, U.NAME USER_NAME, V.CREATE_DATE UPDATE_DATE, V.COMMENTS "
						+ from_condition+where_condition;
						
				}else{
					String cPage= (String) info.get("CURPAGE") ;
					
					// ROWNUM is taken in the same select that filters, so numbering follows
					// retrieval order.
					String str_start = String.valueOf((Integer.parseInt(cPage) - 1) * Integer.parseInt(perpage));
					String str_end = String.valueOf(Integer.parseInt(cPage) * Integer.parseInt(perpage));
					sql = "SELECT * FROM (SELECT /*+   INDEX_DESC(C WCM_CONTENT_PK) */ ROWNUM NUM,  V.DATA_ID, V.VERSION, C.NAME CONTENT_NAME, C.DESCRIPTION,  U.NAME USER_NAME, V.CREATE_DATE UPDATE_DATE, V.COMMENTS,  S.NAME SNAME, CA.FULL_PATH CA_FULL_PATH "
						+ from_condition+where_condition
						+" )"
						+"WHERE NUM<=" + str_end +" AND NUM >"+str_start;
				}
				
			}
			
		} else if(query_id.equals("SELECT_TASK_COUNT")) { // 태스크 이용시 사용되는 쿼리
			// Starts from an empty list so the three binds below are the only ones.
			paramList.clear();
			String user_id = String.valueOf((String)info.get("USER_ID"));
				sql = "SELECT count(*) CNT  FROM WCM_TODO_LIST T, WCM_CONTENT C WHERE T.CONTENT_ID = C.CONTENT_ID AND T.OPERATOR_ID = ? AND "
							+"T.CONTENT_ID  NOT IN "
							+"(SELECT DISTINCT CSM.MEMBER_CONTENT_ID CONTENT_ID "
							+"FROM WCM_SET_TODO_LIST STD, WCM_CONTENT_SET CS, WCM_CONTENT_SET_MEMBER CSM "
							+"WHERE STD.TODO_TYPE='REVIEW' AND STD.OPERATOR_ID=? "
							+"AND STD.CONTENT_SET_ID=CS.CONTENT_SET_ID "
							+"AND CS.STATUS='A' AND CS.CONTENT_SET_ID=CSM.CONTENT_SET_ID)";
				sql+="AND CONTENT_TYPE = ? ";
				paramList.add(user_id);
				paramList.add(user_id);
				paramList.add(contentType);
		} else if(query_id.equals("SELECT_TASK_LIST_ORDER_BY")) { // 태스크 이용시 사용되는 쿼리(페이징 컨트롤 하기 위함.)
			String userId = String.valueOf((String)info.get("USER_ID"));
			String curPage = (String) info.get("CURPAGE") ;
			String perPage = (String) info.get("PERPAGE") ;
			String sortType = (String)info.get("SORTYPE");
			String sortColumn = (String)info.get("SORT_COLUMN");
			if(sortColumn.equals("TODO_TYPE")||sortColumn.equals("CREATE_DATE")){
				sortColumn = "TC."+sortColumn;
			}else if(sortColumn.equals("SITE_NAME")){
				sortColumn	= "TC.SITE_NAME";
			}
			
			
			// Here both bounds are inclusive and 1-based: page 2 of size 10 gives NUM 11 to 20.
			String str_start = String.valueOf(((Integer.parseInt(curPage) - 1) * Integer.parseInt(perPage))+1);
			String str_end = String.valueOf(Integer.parseInt(curPage) * Integer.parseInt(perPage));
			
			sql = "SELECT * FROM (SELECT ROWNUM NUM , TC.* FROM (SELECT T.*, C.NAME CONTENT_NAME, C.CONTENT_TYPE, C.IS_PREVIEW, C.ENTRY_TEMPLATE_ID, C.VERSION, S.NAME SITE_NAME, CA.FULL_PATH "+
				  "FROM WCM_TODO_LIST T, WCM_CONTENT C, WCM_CATEGORY CA, WCM_SITE S WHERE T.CONTENT_ID = C.CONTENT_ID AND T.OPERATOR_ID = "
				  +"? AND C.CATEGORY_ID = CA.CATEGORY_ID "
				  	+"AND CONTENT_TYPE = ? "
				  +"AND CA.SITE_ID = S.SITE_ID) TC "
				  +"WHERE TC.CONTENT_ID NOT IN "
				  +"(SELECT DISTINCT CSM.MEMBER_CONTENT_ID CONTENT_ID "
				  +"FROM WCM_SET_TODO_LIST STD, WCM_CONTENT_SET CS, WCM_CONTENT_SET_MEMBER CSM "
				  +"WHERE STD.OPERATOR_ID=? "
				  +"AND STD.CONTENT_SET_ID=CS.CONTENT_SET_ID "
				  +"AND CS.STATUS='A' AND CS.CONTENT_SET_ID=CSM.CONTENT_SET_ID ) "
				  +"ORDER BY "+column(sortColumn)+" "+direction(sortType)
				  +" ) WHERE NUM>="+str_start+" AND NUM<="+str_end;
			// Bind order follows the text: user id for T.OPERATOR_ID, content type, then user id
			// for STD.OPERATOR_ID.
			paramList.clear();
			paramList.add(userId);
			paramList.add(contentType);
			paramList.add(userId);
		} else if(query_id.equals("SELECT_WIP_CONTENT_LIST_ORDER_BY")) { // 작업중인 콘텐츠 이용시 사용되는 쿼리(페이징 컨트롤 하기 위함.), 콘텐츠 현 상태는 검색 조건에 추가)
			String userId = String.valueOf((String)info.get("USER_ID"));
			String contentState = (String)info.get("CONTENT_STATE");
			String sortType = (String)info.get("SORT_TYPE");
			String sortColumn = (String)info.get("SORT_COLUMN");
			String curPage = (String) info.get("CURPAGE") ;
			String perPage = (String) info.get("PERPAGE") ;
			String ordertting = "";
			String siteId = (String)info.get("SITE_ID");
			String contentName = (String)info.get("CONTENT_NAME");
			
			String siteQuery = "";
			// "ALL" or a missing SITE_ID replaces the site bind with LIKE '%%', which matches
			// every non-null site id and adds no parameter.
			if(siteId != null && !siteId.equals("ALL")) {
				siteQuery = "AND SI.SITE_ID=? ";
			} else {
				siteQuery = "AND SI.SITE_ID LIKE '%%'";
			}
			
			// An empty name turns the bound pattern into "%%", which matches every non-null name.
			if(contentName == null || contentName.equals("ALL")) {
				contentName = "";
			} 
			
			// Without SORT_COLUMN no ORDER BY is emitted; a missing SORT_TYPE defaults to ASC.
			// Friendly names map to qualified columns before validation.
			if(sortColumn != null) {
				if(sortType == null) {
					sortType = "ASC";
				} 
				if(sortColumn.equals("SITE_NAME")) {
					sortColumn = "SI.NAME";
				} else if (sortColumn.equals("UPDATE_DATE")) {
					sortColumn = "C.UPDATE_DATE";
				} else if (sortColumn.equals("ENTRY_NAME")) {
					sortColumn = "WET.NAME";
				}
				
				ordertting = "ORDER BY "+column(sortColumn)+" "+direction(sortType);
			} 			
			
			
			// Inclusive 1-based NUM range, the same formula as the task list.
			String str_start = String.valueOf(((Integer.parseInt(curPage) - 1) * Integer.parseInt(perPage))+1);
			String str_end = String.valueOf(Integer.parseInt(curPage) * Integer.parseInt(perPage));
			
			StringBuffer sbQuery = new StringBuffer();
	
			sql = "";
			sbQuery.append(" SELECT * from \n");
			sbQuery.append(" ( \n");
			sbQuery.append(" SELECT  \n ");
			sbQuery.append(" ROWNUM NUM, A.*  ,F_isRealServer(A.site_id) isReal  \n ");
			sbQuery.append(" FROM ( \n ");
			sbQuery.append(" \tSELECT     \n ");
			sbQuery.append(" \tROWNUM NUM2, C.NAME, C.UPDATE_DATE, C.CONTENT_ID, C.VERSION, C.IS_PREVIEW, C.CONTENT_TYPE, C.CATEGORY_ID, C.ENTRY_TEMPLATE_ID, CA.FULL_PATH, SI.NAME SNAME, WET.NAME TNAME, SI.site_id ,  \n ");
			// Each of the four scalar sub-selects has its own L.USER_ID=?, which is why the user
			// id is bound four times at the head of the list.
			sbQuery.append(" \t(SELECT L.USER_ID  \n ");
			sbQuery.append(" \tFROM WCM_LOCK L, WCM_USER U WHERE (L.DATA_TYPE='CONTENT' OR L.DATA_TYPE='CONTENT_SET')  \n ");
			sbQuery.append(" \tAND L.USER_ID=? AND U.USER_ID = L.USER_ID AND C.CONTENT_ID=L.DATA_ID) LOCK_USER_ID,  \n ");
			sbQuery.append(" \t(SELECT L.CREATE_DATE  \n ");
			sbQuery.append(" \tFROM WCM_LOCK L, WCM_USER U WHERE (L.DATA_TYPE='CONTENT' OR L.DATA_TYPE='CONTENT_SET')  \n ");
			sbQuery.append(" \tAND L.USER_ID=? AND U.USER_ID = L.USER_ID AND C.CONTENT_ID=L.DATA_ID)  LOCK_CREATE_DATE,  \n ");
			sbQuery.append(" \t(SELECT U.NAME  \n ");
			sbQuery.append(" \tFROM WCM_LOCK L, WCM_USER U WHERE (L.DATA_TYPE='CONTENT' OR L.DATA_TYPE='CONTENT_SET')  \n ");
			sbQuery.append(" \tAND L.USER_ID=? AND U.USER_ID = L.USER_ID AND C.CONTENT_ID=L.DATA_ID)  LOCK_USER_NAME,  \n ");
			sbQuery.append(" \t(SELECT L.DATA_TYPE   \n ");
			sbQuery.append(" \tFROM WCM_LOCK L, WCM_USER U WHERE (L.DATA_TYPE='CONTENT' OR L.DATA_TYPE='CONTENT_SET')  \n ");
			sbQuery.append(" \tAND L.USER_ID=? AND U.USER_ID = L.USER_ID AND C.CONTENT_ID=L.DATA_ID)  LOCK_TYPE  \n ");	
			sbQuery.append(" \tFROM  \n ");
			sbQuery.append(" \tWCM_CONTENT C LEFT OUTER JOIN WCM_ENTRY_TEMPLATE WET ");
			sbQuery.append(" \tON C.ENTRY_TEMPLATE_ID = WET.ENTRY_TEMPLATE_ID  \n ");
			sbQuery.append(" , WCM_CATEGORY CA, WCM_SITE SI  \n ");
			sbQuery.append(" \tWHERE C.CONTENT_STATE=? AND C.UPDATE_USER_ID=? AND C.STATUS='A'  \n ");
			sbQuery.append(" \tAND C.CATEGORY_ID = CA.CATEGORY_ID AND SI.SITE_ID=CA.SITE_ID  \n ");
			// siteQuery sits between the content-state/updater binds and the name bind, so the
			// optional site id must be added in that position.
			sbQuery.append(" \tAND CA.STATUS='A'" + siteQuery + "AND C.NAME LIKE ?  "+ordertting+" ) A )\n ");
			sbQuery.append(" WHERE NUM>="+str_start+" AND NUM<= "+str_end);
			
			sql =  sbQuery.toString();
			paramList.clear();
			// Order: four lock sub-selects, content state, updater id, optional site id, then the
			// name pattern.
			paramList.add(userId);
			paramList.add(userId);
			paramList.add(userId);
			paramList.add(userId);
			paramList.add(contentState);
			paramList.add(userId);
			if(siteId != null && !siteId.equals("ALL")) {
				paramList.add(siteId);
			}
			paramList.add("%" + contentName + "%");
			
		} else if(query_id.equals("SELECT_MY_TODO_TYPE_LIST_ORDER_BY")) {
			String userId = (String)info.get("USER_ID");
			String todoType = (String)info.get("TODO_TYPE");
			String sortType = (String)info.get("SORT_TYPE");
			String sortColumn = (String)info.get("SORT_COLUMN");
			
			String operatorId = (String)info.get("OPERATOR_ID");
			String curPage = (String) info.get("CURPAGE") ;
			String perPage = (String) info.get("PERPAGE") ;
			String processType = (String)info.get("PROCESS_TYPE");
			
			String condition = null;
			String conditionValue = null;
			String ordertting = "";
			String todoId = "";
			
			if(operatorId != null) {
				condition = "OPERATOR_ID=?";
				conditionValue = operatorId;
				todoId = "TL.TODO_LIST_ID , ";
			} else if(userId != null) {
				condition = "USER_ID=?";
				conditionValue = userId;
			}
			String str_start = String.valueOf(((Integer.parseInt(curPage) - 1) * Integer.parseInt(perPage))+1);
			String str_end = String.valueOf(Integer.parseInt(curPage) * Integer.parseInt(perPage));
			
			if(sortColumn != null) {
				if(sortType == null) {
					sortType = "ASC";
				} 
				if(sortColumn.equals("CREATE_DATE")) {
					sortColumn = "TL."+sortColumn;
				} else if(sortColumn.equals("SITE_NAME")) {
					sortColumn = "S.NAME";
				}
				
				ordertting = "ORDER BY "+column(sortColumn)+" "+direction(sortType);
			} 

			// The process group column is added only when Request.PROJECT_NAME equals one specific
			// project name; for others the select list is unchanged.
			String processGroupColumn ="";
			// 특정 프로젝트에서는 콘텐츠의 프로세스 그룹 ID를 함께 조회한다.
			if(Request.PROJECT_NAME !=null && Request.PROJECT_NAME.equals("harborbank")) {
				processGroupColumn = ", C.PROCESS_GROUP_ID ";
			}
			
				sql = "SELECT * FROM ( "
					  +"\tSELECT ROWNUM NUM, C.* FROM (SELECT  distinct TL.PROCESS_INSTANCE_ID, TL.USER_ID, TL.CREATE_DATE, "
					  +todoId+"TL.ACTIVITY_ID, C.CONTENT_ID, C.NAME, C.CATEGORY_ID, C.ENTRY_TEMPLATE_ID, "
					  +"C.VERSION, C.CONTENT_TYPE, CA.FULL_PATH, S.NAME SITE_NAME "+processGroupColumn
					  +"FROM WCM_TODO_LIST tl, WCM_CONTENT C, WCM_CATEGORY CA, WCM_SITE S ,WCM_PROCESS_INSTANCE PI "
					  +"WHERE TL."+condition+" AND TL.TODO_TYPE=? "
					  +"AND TL.CONTENT_ID=C.CONTENT_ID AND C.CATEGORY_ID=CA.CATEGORY_ID "
					  +"AND CA.SITE_ID=S.SITE_ID "
					  +"AND PI.PROCESS_TYPE LIKE ? "
					  +"AND PI.PROCESS_INSTANCE_ID=tl.PROCESS_INSTANCE_ID "
					  +"AND TL.CONTENT_ID NOT IN (SELECT DISTINCT CSM.MEMBER_CONTENT_ID CONTENT_ID "
					  +"FROM WCM_SET_TODO_LIST STD, WCM_CONTENT_SET CS, WCM_CONTENT_SET_MEMBER CSM "
					  +"WHERE STD.TODO_TYPE=? AND STD."+condition+" AND STD.CONTENT_SET_ID=CS.CONTENT_SET_ID "
					  +"AND CS.STATUS='A' AND CS.CONTENT_SET_ID=CSM.CONTENT_SET_ID" +
					  						") "
					  +ordertting
					 +") C) WHERE NUM>="+str_start+" AND NUM<="+str_end;
				
			// Prints the finished statement to standard output on every call of this branch.
			System.out.println("sql="+sql);
			paramList.clear();
			paramList.add(conditionValue);
			paramList.add(todoType);
			paramList.add(processType);
			paramList.add(todoType);
			paramList.add(conditionValue);
		}else if(query_id.equals("NUMBER_OF_CONTENT_BY_NAMES")) { // 이름으로 검색한 콘텐츠 건수
			String category_id = (String)info.get("CATEGORY_ID");
			String keyword = (String)info.get("KEYWORD");
			paramList.add(category_id);
	
			// KEYWORD is required here; a null value throws NullPointerException.
			keyword = keyword.toUpperCase();
			
			sql =" select count(*) cnt  from (  \n ";
			StringTokenizer st = new StringTokenizer(keyword,",");
			while(st.hasMoreTokens()) {
				
				// Later blocks re-add only the category id; the content type and token are added
				// for every block below, giving category, type, token per block.
				if(keywordCount!=0) {
					sql+=" union \n ";
					paramList.add(category_id);
				}
				
				sql+=" SELECT C.*, V.VER, L.DATA_ID, L.USER_ID LOCK_USER_ID, f_user_name(L.USER_ID) LOCK_USER_NAME,  \n "
					+" f_user_name(C.create_user_id) create_user, f_user_name(C.update_user_id) update_user , L.CREATE_DATE LOCK_DATE  \n "
					+" FROM WCM_CONTENT C, WCM_LOCK L,(SELECT DATA_ID,MAX(VERSION) VER FROM WCM_VERSION  \n "
					+" WHERE CONTENT_STATE='ACTIVE' GROUP BY DATA_ID) V  \n "
					+" WHERE C.CATEGORY_ID=? AND C.STATUS='A' AND  \n "
					+" C.CONTENT_TYPE = ? AND  upper(C.NAME) like ? || '%' AND  \n "
					+" C.CONTENT_ID=L.DATA_ID(+) AND L.DATA_TYPE(+)='CONTENT' AND V.DATA_ID(+)=C.CONTENT_ID     \n ";
				paramList.add(contentType);
				keywordCount++;
				paramList.add(st.nextToken().trim());
			}	
			// With no tokens a single block binds category, type and the whole upper-cased
			// keyword.
			if(keywordCount==0) { // 검색조건은 추가시켰으나 실제 값에 null일 경우
				sql+=" SELECT C.*, V.VER, L.DATA_ID, L.USER_ID LOCK_USER_ID, f_user_name(L.USER_ID) LOCK_USER_NAME,  \n "
					+" f_user_name(C.create_user_id) create_user, f_user_name(C.update_user_id) update_user , L.CREATE_DATE LOCK_DATE  \n "
					+" FROM WCM_CONTENT C, WCM_LOCK L,(SELECT DATA_ID,MAX(VERSION) VER FROM WCM_VERSION  \n "
					+" WHERE CONTENT_STATE='ACTIVE' GROUP BY DATA_ID) V  \n "
					+" WHERE C.CATEGORY_ID=? AND C.STATUS='A' AND  \n "
					+" C.CONTENT_TYPE = ? AND  upper(C.NAME) like ? || '%' AND  \n "
					+" C.CONTENT_ID=L.DATA_ID(+) AND L.DATA_TYPE(+)='CONTENT' AND V.DATA_ID(+)=C.CONTENT_ID     \n ";
				paramList.add(contentType);
				paramList.add(keyword);
			}
			// The count runs over the union, so a row matched by two tokens is counted once.
			sql += " )  T  \n ";
		}else if(query_id.equals("PROCESS_CONTENT_LIST")) { // 프로세스 중인 콘텐츠 리스트 (승인등)
			String category_id = (String)info.get("CATEGORY_ID");
			
			sql ="SELECT * \n"
					+"FROM  \n"
					+"(SELECT ROWNUM NUM, A.*  \n"
					+"FROM   \n"
					+"(SELECT C.*, \n"
					+"C.VERSION VER,  \n"
					+"L.DATA_ID, L.USER_ID LOCK_USER_ID, L.CREATE_DATE LOCK_DATE,\t \n"
					+"F_USER_NAME(L.USER_ID) LOCK_USER_NAME,  \n"
					+"F_USER_NAME(C.CREATE_USER_ID) CREATE_USER,  \n"
					+"F_USER_NAME(C.UPDATE_USER_ID) UPDATE_USER,  \n"
					+"F_EXIST_ATTACH_FILE(C.CONTENT_ID) EXIST_ATTACH_FILE,  \n"
					+"T.USER_ID TODO_USER_ID1,  \n"
					+"T.OPERATOR_ID TODO_USER_ID2  \n"
					+"FROM WCM_CONTENT C, WCM_LOCK L, WCM_TODO_LIST T , WCM_CONTENT_EXTENSION CE \n"
					+"WHERE C.UPDATE_DATE >' ' AND  C.STATUS='A' AND  \n"
					+"C.CONTENT_TYPE = ? AND CE.ATTRIBUTE='ME_IS_PROCESS' AND CE.VALUE = 'Y' AND CE.CONTENT_ID=C.CONTENT_ID AND \n"
					+" C.CONTENT_ID=L.DATA_ID(+) AND L.DATA_TYPE(+)='CONTENT' AND  \n"
					+"T.CONTENT_ID(+)=C.CONTENT_ID ) A )  \n";
			
			// The content type is the only bind.
			paramList.add(contentType);
		} else if(query_id.equals("GENERATE_CONTENT_LIST_TOTAL")) {
			String category_id = (String)info.get("CATEGORY_ID");
			String str_start = (String) info.get("BEGIN_NUMBER");
			String str_end = (String) info.get("END_NUBMER");
			String keyword = (String)info.get("KEYWORD");
			String condition = (String)info.get("CONDITION");
			paramList.add(category_id);
			String conditionStr = "";
			
			// The condition column is validated only when a keyword is given; binds are category,
			// optional pattern, then content type.
			if(keyword!=null&&!keyword.equals("")){
				conditionStr ="AND "+column(condition)+" LIKE ? ";
				paramList.add("%"+keyword+"%");
			}
			
			sql =          "SELECT C.*, U.NAME UNAME "+
         				   "\tFROM WCM_CONTENT C , WCM_USER U "+
         				   "\t\tWHERE C.STATUS = 'A' AND C.CATEGORY_ID=? "
         				   	+ conditionStr +
         				   " AND U.USER_ID = C.UPDATE_USER_ID "+
         				   "       AND CONTENT_TYPE = ? ";
         				paramList.add(contentType);
		} else if(query_id.equals("GENERATE_CONTENT_LIST")) {
			String category_id = (String)info.get("CATEGORY_ID");
			String str_start = (String) info.get("BEGIN_NUMBER");
			String str_end = (String) info.get("END_NUBMER");
			String keyword = (String)info.get("KEYWORD");
			String condition = (String)info.get("CONDITION");
			paramList.add(category_id);
			String conditionStr = "";
			
			if(keyword!=null&&!keyword.equals("")){
				// Same column check and contains pattern as the total query above.
				conditionStr ="AND "+column(condition)+" LIKE ? ";
				paramList.add("%"+keyword+"%");
			}
			conditionStr +="AND CONTENT_TYPE = ? ";
			paramList.add(contentType);
			// Paging values from BEGIN_NUMBER and END_NUBMER are bound last for the inclusive "NUM
			// >= ? AND NUM <= ?" range.
			paramList.add(str_start);
			paramList.add(str_end);
			
			// Only ACTIVE content is listed here, newest created first, with ROWNUM numbered after
			// that ordering.
			sql =    "SELECT *" +
		        	 " FROM ( SELECT  ROWNUM NUM, A.* FROM ( SELECT C.*, U.NAME UNAME "+
	         				   "\tFROM WCM_CONTENT C , WCM_USER U "+
	         				   "\t\tWHERE C.STATUS = 'A' AND C.CATEGORY_ID=? "
	         				   	+ conditionStr +
	         				   	" AND U.USER_ID = C.UPDATE_USER_ID" +
	         				   "\t\tAND C.CONTENT_STATE = 'ACTIVE' ORDER BY C.CREATE_DATE DESC" +
	         				    ")A ) " +
	         				   "WHERE NUM >= ? AND NUM <= ?";
		}  else if(query_id.equals("NUMBER_OF_PROCESS_INSTANCE_LOG")) {
			String user_name = (String)info.get("USER_NAME");
			String todo_type = (String)info.get("TODO_TYPE");
			String process_type = (String)info.get("PROCESS_TYPE");
			String start_date = (String)info.get("START_DATE");
			String end_date = (String)info.get("END_DATE");
			String pg_id = (String)info.get("PROCESS_GROUP_ID");
			if(process_type!=null && !process_type.equals("")) {
				if(process_type.equals("ALL")) {
					process_type ="%%";
				} else {
					process_type = "%"+process_type+"%";
				}
			} else {
				process_type ="deloy";
			}
			String todo_type_temp = "";
			if(todo_type != null && (todo_type.equals("REQUEST") || todo_type.equals("APPROVED"))) {
				todo_type_temp = "REVIEW";
			} else if("ALL".equals(todo_type)){
				todo_type_temp ="%%";
			} else {
				todo_type_temp = "EDIT";
			}
			
			// An empty or missing user name becomes "%%", matching every non-null name.
			if(user_name != null && !user_name.equals("")) {
				user_name = "%"+user_name+"%";
			}else{
				user_name = "%%";
			}
			String where_condition  = null;
			String todo_type_added ="";
			
			// REQUEST matches the log row's own user; other types join through the process
			// instance user table to reach the user.
			if(todo_type!=null&&todo_type.equals("REQUEST")) {
				where_condition = " PIL.USER_ID=U.USER_ID AND U.NAME LIKE ? ";
			} else {
				where_condition = "  PIU.USER_ID=U.USER_ID AND U.NAME LIKE ?";
				where_condition += " AND PIU.PROCESS_INSTANCE_USER_ID = PIL.PROCESS_INSTANCE_USER_ID ";
				todo_type_added = " , WCM_PROCESS_INSTANCE_USER PIU ";
				
			}
			if(start_date != null && !start_date.equals("")) {
				where_condition+=" AND PI.UPDATE_DATE >= ? AND PI.UPDATE_DATE <= ? ";
			}
			sql  ="SELECT COUNT(C.CONTENT_ID) CNT  " +
						"FROM  WCM_PROCESS_INSTANCE_LOG PIL, WCM_USER U, WCM_CONTENT C, WCM_PROCESS_INSTANCE PI "+todo_type_added	+				
						" WHERE  " + 
						where_condition +
						" AND PIL.TODO_TYPE LIKE '"+todo_type_temp+"' "+
						" AND PI.PROCESS_INSTANCE_ID = PIL.PROCESS_INSTANCE_ID "+
						" AND C.CONTENT_ID=PIL.CONTENT_ID ";
				// Binds follow placeholder order: user name, then start and end dates when a start
				// date is present.
				paramList.clear();
				paramList.add(user_name);
				if(start_date != null && !start_date.equals("")) {
					paramList.add(start_date);
					paramList.add(end_date);
				}
			
			
		}  else if(query_id.equals("PROCESS_INSTANCE_LOG")) {
			String user_id = (String)info.get("USER_ID");
			String todo_type = (String)info.get("TODO_TYPE");
			String sort_type  = (String)info.get("SORT_TYPE");
			String cPage= (String) info.get("CURPAGE");
			String perPage = (String) info.get("PERPAGE");
			String process_type = (String)info.get("PROCESS_TYPE");
			String user_name = (String)info.get("USER_NAME");
			String start_date = (String)info.get("START_DATE");
			String end_date = (String)info.get("END_DATE");
			String pg_id = (String)info.get("PROCESS_GROUP_ID");
			if(process_type!=null && !process_type.equals("")) {
				if(process_type.equals("ALL")) {
					process_type ="%%";
				} else {
					process_type = "%"+process_type+"%";
				}
			} else {
				process_type ="deloy";
			}
			String todo_type_temp = "";
			if(todo_type != null && (todo_type.equals("REQUEST") || todo_type.equals("APPROVED"))) {
				todo_type_temp = "REVIEW";
			} else if("ALL".equals(todo_type)){
				todo_type_temp ="%%";
			} else {
				todo_type_temp = "EDIT";
			}
			if(user_name != null && !user_name.equals("")) {
				user_name = "%"+user_name+"%";
			}else{
				user_name = "%%";
			}
			String str_start = "";
			String str_end = "";
			// Inclusive 1-based range: page 3 of size 20 gives NUM 41 to 60.
			str_start = String.valueOf(((Integer.parseInt(cPage) - 1) * Integer.parseInt(perPage))+1);
			str_end = String.valueOf(Integer.parseInt(cPage) * Integer.parseInt(perPage));
			// Page bounds are added first but later shifted right by the index inserts below,
			// ending as the last two entries.
			paramList.add(str_start);
			paramList.add(str_end);
			String where_condition  = null;
			String todo_type_added ="";
			if(todo_type!=null&&todo_type.equals("REQUEST")) {
				where_condition = " PIL.USER_ID=U.USER_ID AND U.NAME LIKE ? ";
			} else {
				where_condition = "  PIU.USER_ID=U.USER_ID AND U.NAME LIKE ?";
				where_condition += " AND PIU.PROCESS_INSTANCE_USER_ID = PIL.PROCESS_INSTANCE_USER_ID ";
				todo_type_added = " , WCM_PROCESS_INSTANCE_USER PIU ";
				
			}
			// 조건 파라미터는 페이지 번호 파라미터보다 앞에 위치한다.
			paramList.add(0, user_name);
			// Inserting at indexes 1 and 2 places the dates after the user name and before the
			// page bounds, giving [name, start date, end date, first row, last row].
			if(start_date != null && !start_date.equals("")) {
				where_condition+=" AND PI.UPDATE_DATE >= ? AND PI.UPDATE_DATE <= ? ";
				paramList.add(1, start_date);
				paramList.add(2, end_date);
			}
			
			// Rows are ordered by update date before ROWNUM numbering, then the paged result is
			// ordered again by UPDATE_DATE descending.
			sql  ="SELECT * FROM ( SELECT  ROWNUM NUM, A.* FROM" +
					" ( SELECT DISTINCT PIL.PROCESS_INSTANCE_ID, PI.UPDATE_DATE , C.CONTENT_ID , C.NAME, f_user_name(PIL.USER_ID) REQ_USER_NAME, C.CONTENT_STATE, C.VERSION  " +
					"FROM  WCM_PROCESS_INSTANCE_LOG PIL, WCM_USER U, WCM_CONTENT C, WCM_PROCESS_INSTANCE PI "+todo_type_added	+				
					" WHERE  " + 
					where_condition +
					" AND PIL.TODO_TYPE LIKE '"+todo_type_temp+"' "+
					" AND PI.PROCESS_INSTANCE_ID = PIL.PROCESS_INSTANCE_ID "+
					" AND C.CONTENT_ID=PIL.CONTENT_ID " +
					" ORDER BY PI.UPDATE_DATE DESC ) A" +
					" ) WHERE NUM >= ? AND NUM <= ? "+
					" ORDER BY UPDATE_DATE DESC ";
		} else {
			// Unknown query ids return null without calling the inherited query method.
			return null;
		}
			// Every recognised id reaches this call with sql and paramList aligned.
			return query(sql, paramList);
	}

	/**
	 * Accepts a single identifier made only of letters, digits, underscore and dot, e.g.
	 * "TC.CREATE_DATE"; null, spaces or commas such as "NAME DESC" throw IllegalArgumentException.
	 */
	private static String column(String name) {
		if (name == null || !name.matches("[A-Za-z0-9_.]+")) {
			throw new IllegalArgumentException("column: " + name);
		}
		return name;
	}

	/**
	 * Null, blank, "ASC" or "DESC" in any case and with surrounding spaces pass and are returned
	 * unchanged; anything else throws IllegalArgumentException.
	 */
	private static String direction(String dir) {
		if (dir != null && !dir.matches("(?i)\\s*(ASC|DESC)?\\s*")) {
			throw new IllegalArgumentException("sort type: " + dir);
		}
		return dir;
	}

	/**
	 * Allows null, blank, or an optional "ORDER BY" followed by comma-separated identifiers each
	 * with optional ASC/DESC, e.g. "ORDER BY C.NAME DESC, C.UPDATE_DATE"; other text throws
	 * IllegalArgumentException.
	 */
	private static String orderBy(String clause) {
		if (clause != null && !clause.matches("(?i)\\s*(ORDER\\s+BY\\s+)?([A-Za-z0-9_.]+(\\s+(ASC|DESC))?(\\s*,\\s*[A-Za-z0-9_.]+(\\s+(ASC|DESC))?)*)?\\s*")) {
			throw new IllegalArgumentException("sort column: " + clause);
		}
		return clause;
	}
}
