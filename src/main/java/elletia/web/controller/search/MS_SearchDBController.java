/*
 * Keeps the CONTENT_DATA search rows in step with content changes, and builds and runs the search
 * queries over them. process sends INSERT_CONTENT, UPDATE_CONTENT and DELETE_CONTENT to insert,
 * update and delete. insert and update first read the content row through ContentController, then
 * send one Request per file to CONTENT_DATA, with getContent deciding whether a file's text or
 * only its name is stored. selectList builds SQL with ? placeholders for a count, a page count or
 * a paged list, fills a parameter list in the same order, and passes both to the static query
 * method. batchSite, batchCategory and batchContent walk from a site to its categories to its
 * contents, feeding each content's file names back through process.
 */
package elletia.web.controller.search;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

import elletia.beans.repository.Request;
import elletia.beans.repository.RequestReference;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.fw.sql.search.Search;
import elletia.fw.sql.search.SearchImpl;
import elletia.fw.sql.search.SearchManager;
import elletia.web.controller.category.CategoryController;
import elletia.web.controller.content.ContentController;

/**
 * Implements RequestReference so content commands reach this class through process; the Request
 * constants used below come through that interface or the superclass.
 */
public class MS_SearchDBController extends SearchDBController 
	implements RequestReference {
	
	/**
	 * Constructor for MS_SearchDBController
	 */
	public MS_SearchDBController() {
		// tableName is the inherited field; it names the same table that every Request in this
		// class targets.
		tableName = "CONTENT_DATA";		
	}
	
	/**
	 * Gate for process: while false, every command is dropped silently. Nothing in this class
	 * changes it, and as a package-private field only same-package code can.
	 */
	boolean isWorking = true;
	
	/**
	 * Requester. 즉 중개자에 해당하는 부분
	 * @see elletia.beans.repository.RequestReference#process(String, Hashtable)
	 */
	@Override
	public void process(String command, Hashtable params){
		if(!isWorking){
			return;
		}
		// A null command throws NullPointerException here. An unknown command falls through with
		// no effect, and the value insert returns is discarded.
		if(command.equals("INSERT_CONTENT")){
			insert(params);			
		} else if(command.equals("UPDATE_CONTENT")){
			update(params);
		} else if(command.equals("DELETE_CONTENT")){
			delete(params);
		}
	}
	
	/**
	 * 1) 사용목적 : 콘텐츠 검색 및 조회기능 DB 저장
	 * @param params
	 * @return String
	 */
	@Override
	public String insert(Hashtable params){
		// Never reassigned, so insert returns "0" after writing or after a caught exception, and
		// null only when the content row is missing.
		int contentDataID=0;
		String contentID = (String)params.get("CONTENT_ID");
		String version =  (String)params.get("NEW_VERSION");
		// Expected to be an ArrayList of String file names; a wrong type throws
		// ClassCastException, which the catch below prints.
		ArrayList fileList = (ArrayList)params.get("CHANGED_FILE_LIST");
		String contentPath = (String)params.get("CONTENT_PATH");
		String content = (String)params.get("CONTENT");
		String fileName;
		Hashtable data = new Hashtable();
		
		try {
			// The content row is looked up only by CONTENT_ID, so its name and dates can be copied
			// into every index row written below.
			data.put("CONTENT_ID", contentID);
					
			ContentController contentController = new ContentController();
			RowSet rowSet = contentController.select(data);

			String contentName = null;
			String createDate = null;
			String updateDate = null;

			if (rowSet != null && rowSet.size() > 0) {
				Row row = rowSet.getRow(0);
				contentName = row.getString("NAME");
				createDate = row.getString("CREATE_DATE");
				updateDate = row.getString("UPDATE_DATE");
			} else {
				// No content row means nothing is written.
				return null;
			}

			// content 를 파일형태로 저장
			if (content == null && fileList != null && fileList.size() > 0) {				
				// File mode runs only when no CONTENT text was passed; each changed file becomes
				// its own row.
				for (int i = 0; i < fileList.size(); i++) {
					fileName = (String) fileList.get(i);
		
					// The same Hashtable is reused as the request payload, so it is cleared each
					// time to stop keys from the earlier file leaking in.
					data.clear();
					data.put("CONTENT_ID", contentID);
					data.put("VERSION", version);
					data.put("FILE_NAME", fileName);
					// getContent gives the file's text for a mapped extension, otherwise the bare
					// file name.
					data.put("CONTENT", getContent(contentPath, fileName));				
					data.put("CONTENT_NAME", contentName);
					data.put("CONTENT_CREATE_DATE", createDate);
					data.put("CONTENT_UPDATE_DATE", updateDate);
					// Rows start as A; selectList only matches STATUS 'A', and delete flips rows
					// to D.
					data.put("STATUS", "A");
					
					Request.request(
						INSERT, 		// create
						"CONTENT_DATA", 
						data);
				}
			}
			// 편집본 한글문서면 한건만 입력. CONTENT 가 있으면 이건이다.
			if (content != null) {
				// Because the loop above requires content == null, this single-row branch and the
				// per-file branch never both run.
				fileName = (String) params.get("FILE_NAME");
					
				data.clear();
				data.put("CONTENT_ID", contentID);
				data.put("VERSION", version);
				data.put("FILE_NAME", fileName);
				data.put("CONTENT", content);
				data.put("CONTENT_NAME", contentName);
				data.put("CONTENT_CREATE_DATE", createDate);
				data.put("CONTENT_UPDATE_DATE", updateDate);
				data.put("STATUS", "A");
					
				Request.request(
						INSERT, 		// create
						"CONTENT_DATA", 
						data);
			}

		} catch (Exception e) {
			// Exceptions are printed and swallowed, so a failure partway through the loop leaves
			// earlier rows written while the caller still gets "0".
			e.printStackTrace();
		}
		return String.valueOf(contentDataID);
	}
	
	/**
	 * 1) 사용목적 : 콘텐츠 검색 및 조회기능 수정 
	 * @param params
	 */
	@Override
	public void update(Hashtable params){
		RowSet rs = null;
		String contentID = (String)params.get("CONTENT_ID");
		String version =  (String)params.get("NEW_VERSION");
		
		ArrayList fileList = (ArrayList)params.get("CHANGED_FILE_LIST");
		ArrayList unChangedFileList = (ArrayList)params.get("UNCHANGED_FILE_LIST");
		String contentPath = (String)params.get("CONTENT_PATH");
		String content = (String)params.get("CONTENT");
		String fileName;
		Hashtable data = new Hashtable();

		try {
			
			// Unlike insert, the lookup also passes VERSION; if select returns no row, the method
			// returns at the else below with nothing written.
			data.put("CONTENT_ID",(String)params.get("CONTENT_ID"));
			data.put("VERSION", version);

			ContentController contentController = new ContentController();
			RowSet rowSet = contentController.select(data);

			String contentName = null;
			String createDate = null;
			String updateDate = null;

			if (rowSet != null && rowSet.size() > 0) {
				Row row = rowSet.getRow(0);
				contentName = row.getString("NAME");
				createDate = row.getString("CREATE_DATE");
				updateDate = row.getString("UPDATE_DATE");
			} else {
				return;
			}
			
			// 변경된 파일들에 대한 처리 
			if (content == null && fileList != null && fileList.size() > 0) {				
				for (int i = 0; i < fileList.size(); i++) {
					fileName = (String)fileList.get(i);
					
					// Each file is an upsert: select by CONTENT_ID and FILE_NAME, then reuse the
					// same map so those two keys stay in the payload for the INSERT or UPDATE.
					data.clear();	
					data.put("CONTENT_ID", contentID);
					data.put("FILE_NAME", fileName);
					rs = (RowSet)Request.request(
							SELECT, 		// read
							"CONTENT_DATA", 
							data);
					
					data.put("CONTENT", getContent(contentPath, fileName));				
					data.put("VERSION", version);	
					data.put("CONTENT_NAME", contentName);
					data.put("CONTENT_CREATE_DATE", createDate);
					data.put("CONTENT_UPDATE_DATE", updateDate);

					// A null or empty result means no row exists yet for this file, so one is
					// inserted; otherwise the existing row is updated.
					if (rs == null || rs.size() == 0) {
						Request.request(
							INSERT, 		// create
							"CONTENT_DATA", 
							data);						
					} else {
						Request.request(
								UPDATE, 	// update
								"CONTENT_DATA", 
								data);						
					}
				}
			}
			rs = null;
			// 변경되지 않은 파일들에 대한 처리
			if (content == null && unChangedFileList != null && unChangedFileList.size() > 0) {				
				// Unchanged files get no CONTENT key, so existing rows only have their version,
				// name and dates refreshed, and a missing row is inserted without content text.
				for (int i = 0; i < unChangedFileList.size(); i++) {
					fileName = (String)unChangedFileList.get(i);
					
					data.clear();	
					data.put("CONTENT_ID", contentID);
					data.put("FILE_NAME", fileName);
					rs = (RowSet)Request.request(
							SELECT, 		// read
							"CONTENT_DATA", 
							data);

					data.put("VERSION", version);
					data.put("CONTENT_NAME", contentName);
					data.put("CONTENT_CREATE_DATE", createDate);
					data.put("CONTENT_UPDATE_DATE", updateDate);

					if (rs == null || rs.size() == 0) {
						Request.request(
							INSERT, 		// create
							"CONTENT_DATA", 
								data);						
					} else {
						Request.request(
								UPDATE, 	// update
								"CONTENT_DATA", 
								data);						
					}
				}
			}
			rs = null;
			// 편집 결과로 전송된 것에 대한 처리
			fileName = (String) params.get("FILE_NAME");
			if(fileName != null) {
				data.clear();
				data.put("CONTENT_ID", contentID);
				data.put("FILE_NAME", fileName);
				rs = (RowSet)Request.request(
						SELECT, 		// read
						"CONTENT_DATA", 
						data);					
				
				data.put("CONTENT", getContent(contentPath, fileName));
				data.put("VERSION", version);		
				data.put("CONTENT_NAME", contentName);
				data.put("CONTENT_CREATE_DATE", createDate);
				data.put("CONTENT_UPDATE_DATE", updateDate);

				if (rs == null || rs.size() == 0) {
					Request.request(
							INSERT, 		// create
							"CONTENT_DATA", 
						data);						
				} else {
					Request.request(
						UPDATE, 	// update
						"CONTENT_DATA", 
							data);						
				}				
			}
			rs = null;
		} catch (Exception e) {
			// As in insert, errors are printed and swallowed, and rows already written stay.
			e.printStackTrace();
		}		
		
	}
	/**
	 * 
	 * 1) 사용목적 : 콘텐츠 삭제 시 STATUS 만 D로 변경
	 * @param params
	 */
	@Override
	public void delete(Hashtable params){
		String contentDataID = null;
		RowSet rowSet = null;		
		String contentID = (String)params.get("CONTENT_ID");
		Hashtable data = new Hashtable();
		try {
			// Names CONTENT_ID as the key column for the UPDATE request, so the status change is
			// keyed by content rather than by file; rows stay in the table but drop out of
			// selectList, which requires STATUS 'A'.
			data.put("PRIMARY_KEY", "CONTENT_ID");
			data.put("CONTENT_ID", contentID);
			data.put("STATUS", "D");
			Request.request(
					UPDATE, 	// update
					"CONTENT_DATA", 
					data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 1) 사용목적 : properties 의 시스템 프로그램파일 명과 매칭
	 * 2) 사용방법 : 매칭되는 확장자면 파일 내용을, 아니면 파일명을 반환한다.
	 * @param contentPath
	 * @param fileName
	 * @return String
	 */
	public String getContent(String contentPath, String fileName){
		String content = null;
		// The descriptor Properties are fetched again on every call; their keys are upper-case
		// file extensions.
		Properties props = (Properties)Request.request(
										SEARCH_DESCRIPTOR, 
										"CONTENT_DATA", 
										new Hashtable());
		// descriptor: 확장명 / sysDescriptor 시스템 프로그램명
		String descriptor = fileName.substring(fileName.lastIndexOf(".")+1);
		String sysDescriptor = null;
		if(descriptor != null){
			sysDescriptor = props.getProperty(descriptor.toUpperCase());
		}
		// A mapped extension has its file read as a string from contentPath; an unmapped one
		// stores the file name itself as CONTENT, so keyword search can then match only the name.
		if(sysDescriptor != null) {
			Hashtable temp = new Hashtable();
			temp.put("_TYPE",new Integer(Request._STRING));
			temp.put("_PATH",contentPath);
			temp.put("_NAME",fileName);
			content = (String)Request.request(
							READ,
							"CONTENT", 
							temp);
		} else {
			content = fileName;
		}
		return content;
	}
	
	/* (non-Javadoc)
	 * @see elletia.web.controller.search.SearchDBController#selectList(Hashtable)
	 */
	public RowSet selectList(Hashtable param) {
		String contentDataID = null;
		ArrayList paramList= new ArrayList();
		String query = null;
		// remove takes SEARCH_TYPE out of the caller's map, so the caller sees the map changed
		// afterwards.
		String searchType = (String)param.remove("SEARCH_TYPE");
		String contentName = (String)param.get("CONTENT_NAME");
		String periodType = (String)param.get("PERIOD_TYPE");
		String fileName = (String)param.get("FILE_NAME");
		String keyword = (String)param.get("KEYWORD");
		String updateUser = (String)param.get("UPDATE_USER");	
		String siteID = (String)param.get("SITE_ID");	
		String startDate = (String)param.get("START_DATE");
		String endDate = (String)param.get("END_DATE");
		// The period filter is used only when both dates are given.
		boolean hasPeriod = startDate != null && !startDate.equals("") && endDate != null && !endDate.equals("");

				
		try {
			String fromCondition = " FROM WCM_CONTENT_DATA CD , WCM_CONTENT C , WCM_SITE SI , WCM_CATEGORY CA  \n";			
			//삭제된 콘텐츠일 경우 제외
			String searchCondition = " WHERE CD.STATUS = 'A'  \n  AND CD.CONTENT_ID = C.CONTENT_ID  \n  AND C.CATEGORY_ID = CA.CATEGORY_ID  \n  AND CA.SITE_ID = SI.SITE_ID  \n ";
			//특정 사이트 검색
			if(siteID != null && !siteID.equals("") ) {
				// The ? clauses are appended in a fixed order (site, name, file, user, keyword,
				// start, end, then user id for non-super authors), and the binding code from the
				// site check below must add values in exactly that order.
				searchCondition = searchCondition + " AND CA.SITE_ID = ?  \n ";
			}
			//콘텐츠대 제목;
			if(contentName != null && (!contentName.equals("") && !contentName.equals("null"))) {
				// No wildcards are added to the LIKE value, so a partial match only happens if the
				// caller puts % in the value.
				searchCondition = searchCondition + " AND CD.CONTENT_NAME LIKE ?  \n ";				
			}
			//파일명
			if(fileName != null && (!fileName.equals("") && !fileName.equals("null"))) {
				searchCondition = searchCondition + " AND CD.FILE_NAME LIKE ?  \n ";
			}	
			//수정사용자
			if(updateUser != null && (!updateUser.equals("") && !updateUser.equals("null"))) {
				// The user filter adds WCM_USER to the FROM list and joins it on C.UPDATE_USER_ID.
				searchCondition = searchCondition +  " AND U.NAME LIKE ? AND U.USER_ID = C.UPDATE_USER_ID  \n ";
				fromCondition = fromCondition + ", WCM_USER U  \n ";
			}	
			//키워드
			if((keyword != null && !keyword.equals(""))) {
				// Unlike the other LIKE filters, the keyword gets % on both sides through '+'
				// string concatenation in the SQL.
				searchCondition = searchCondition + " AND CONTENT like '%'+?+'%'  \n ";
			}
			//생성일과 수정일
			if(hasPeriod){
				if(periodType != null){
					//수정일
					if(!periodType.equals("1")){
						// The end bound has '-99-99-99' appended, so for an end value E, stored
						// dates that begin with E and carry further dash parts still compare as <=
						// in the string comparison.
						searchCondition = searchCondition + " AND CD.CONTENT_UPDATE_DATE >=? AND CD.CONTENT_UPDATE_DATE <=?+'-99-99-99'  \n ";
					//생성일	
					} else if(periodType.equals("1")) {
						searchCondition = searchCondition + " AND CD.CONTENT_CREATE_DATE >= ? AND CD.CONTENT_CREATE_DATE <= ?+'-99-99-99'  \n ";
					}
				} else {
					//콤보 박스에서 선택이 없는 경우 수정일 기준으로 검색
					searchCondition = searchCondition + " AND CD.CONTENT_UPDATE_DATE >=? AND CD.CONTENT_UPDATE_DATE <=?+'-99-99-99'  \n ";
				}
			}
			
			String userID = (String)param.get("USER_ID");
			String userType = (String)param.get("USER_TYPE");
			int num=1;
			//콘텐츠 검색시 총 건수 검색
			if(searchType != null && searchType.equals("COUNT")) {
				//SUPER_AUTHOR
				if(userType != null && userType.equals("SUPER_AUTHOR")){						
					// SUPER_AUTHOR counts every match with no access check.
					query = "SELECT COUNT(*) CNT FROM  \n (SELECT CD.CONTENT_DATA_ID "
							+ fromCondition
							+ searchCondition
							+ " ) TMP  \n";
				}
				//NomalAuthor : 콘텐츠
				else{
					// Other users only count rows whose category appears among the DATA_IDs where
					// one of their groups has WRITE access; this adds one ? for the user id, and
					// rows with C.UPDATE_DATE > '0' are the only ones kept.
					query = "SELECT count(*) CNT FROM  \n"
						+ " \t( \t\t\t"
						+ "SELECT CD.* ,   \n "
						+ " \t\t\tC.CATEGORY_ID , C.CONTENT_STATE, C.IS_PREVIEW, C.IS_PUBLIC,   \n "
						+ "\t\t\tC.CREATE_USER_ID, C.ENTRY_TEMPLATE_ID, C.CONTENT_TYPE   \n "
						+ fromCondition
						+ searchCondition 
						+ " AND  C.UPDATE_DATE > '0'  \n"
						+ "\t) A,  \n "
						+ "\t(  \n "
						+ "\t   SELECT DATA_ID FROM WCM_ACCESS_CONTROL A, WCM_GROUP_USER GU   \n"
						+ "\t\t  \t\t \t\t WHERE A.DATA_TYPE='CATEGORY' AND A.ACCESS_TYPE='WRITE' AND A.GROUP_ID=GU.GROUP_ID  \n "
						+ "\t\t  \t\t\t\t \t   AND GU.USER_ID= ?   \n"
						+ "\t) B "
						+ "\tWHERE A.CATEGORY_ID = B.DATA_ID  \n ";
				}
				
				
			} 
			//콘텐츠요청 총 건수 검색
			else if(searchType != null && searchType.equals("PAGE_LIST")) {
				// A missing or non-numeric CURPAGE or PERPAGE throws here; the catch leaves query
				// null, and query(null) returns null.
				int cpage = Integer.parseInt((String)param.get("CURPAGE"));
				int ppage = Integer.parseInt((String)param.get("PERPAGE"));
				String begin = String.valueOf((cpage-1)*ppage);
				String end = String.valueOf(cpage*ppage);
				//SUPER_AUTHOR
				if(userType != null && userType.equals("SUPER_AUTHOR")){	
					// PAGE_LIST also builds a count, with the same access rules as COUNT mode.
					query = "SELECT COUNT(*) CNT  "
							+ fromCondition
							+ searchCondition;
				}
				//NomalAuthor : 요청 관리
				else{
					query = "\tSELECT COUNT(*) CNT FROM  \n"
						+ " \t(  \n"				
						+ " \t\t\tSELECT C.CATEGORY_ID CATEGORY_ID  \n"
						+ fromCondition
						+ searchCondition
						+ " AND  C.UPDATE_DATE > '0'  \n"
						+ "\t) A,  \n "
						+ "\t(  \n "
						+ "\t   SELECT DATA_ID FROM WCM_ACCESS_CONTROL A, WCM_GROUP_USER GU   \n"
						+ "\t\t  \t\t \t\t WHERE A.DATA_TYPE='CATEGORY' AND A.ACCESS_TYPE='WRITE' AND A.GROUP_ID=GU.GROUP_ID  \n "
						+ "\t\t  \t\t\t\t \t   AND GU.USER_ID= ?   \n"
						+ "\t) B  \n "
						+ "\tWHERE A.CATEGORY_ID = B.DATA_ID  \n ";
				}
				
			} 
			//콘텐츠 검색 결과 목록
			else {
				// List mode pages with TOP n ... NOT IN (TOP skip ...). With CURPAGE 3 and PERPAGE
				// 10, skip is 20, so the first 20 IDs by update date descending are excluded and
				// the next 10 are returned, which is rows 21 to 30. Page 1 gives "top 0", which
				// excludes nothing.
				int cpage = Integer.parseInt((String)param.get("CURPAGE"));
				int ppage = Integer.parseInt((String)param.get("PERPAGE"));
				String cpageCount = String.valueOf((cpage-1)*ppage);
				String bcp = String.valueOf(cpage*ppage);
				fromCondition += " , WCM_LOCK L ";
				// The old-style =* outer join keeps content rows that have no matching lock row,
				// leaving LOCK_ID null. The lock table is joined only in list mode.
				searchCondition += " AND L.DATA_ID =* C.CONTENT_ID  AND L.DATA_TYPE = 'CONTENT' ";
				//SUPER_AUTHOR
				if(userType != null && userType.equals("SUPER_AUTHOR")){
					// fromCondition and searchCondition appear twice, in the outer select and in
					// the NOT IN subquery, so every ? needs a value twice.
					query = "SELECT  top "+ppage+" CD.* , " 
							+ "   \n"
							+ " C.CATEGORY_ID , C.CONTENT_STATE, C.IS_PREVIEW, C.IS_PUBLIC,   \n"
							+ " C.CREATE_USER_ID, C.ENTRY_TEMPLATE_ID, C.CONTENT_TYPE , L.DATA_ID LOCK_ID, SI.NAME SNAME  \n"
							+ fromCondition 
							+ searchCondition
							+"  \n AND C.CONTENT_ID NOT IN (   "
							+"  \n \tSELECT   top "+cpageCount+"  C.CONTENT_ID "
							+ fromCondition 
							+ searchCondition
							+ "  \n \tORDER BY CONTENT_UPDATE_DATE DESC   "
							+"  \n ) " 
							+"  \n ORDER BY CONTENT_UPDATE_DATE DESC";
							
				}
				//NomalAuthor : 콘텐츠
				else{
					// For non-super authors, both the outer select and the subquery also join the
					// group WRITE-access subquery, so the user id is bound once in each half.
					query = "  \n\tSELECT  top "+ppage+"  A.* FROM "
						+ "  \n\t( "
						+ "  \n\t\t\tSELECT CD.* , "
						+ " "
						+ "   \n\t\t\tC.CATEGORY_ID , C.CONTENT_STATE, C.IS_PREVIEW, C.IS_PUBLIC, SI.NAME SNAME, "
						+ "   \n\t\t\tC.CREATE_USER_ID, C.ENTRY_TEMPLATE_ID, C.CONTENT_TYPE , L.DATA_ID LOCK_ID "
						+ fromCondition 
						+ searchCondition
						+ " AND  C.UPDATE_DATE > '0'"
						+ "  \n\t) A, "
						+ "  \n\t( "
						+ "  \n\t   SELECT DATA_ID FROM WCM_ACCESS_CONTROL A, WCM_GROUP_USER GU "
						+ "  \n\t\t  \t\t \t\t WHERE A.DATA_TYPE='CATEGORY' AND A.ACCESS_TYPE='WRITE' AND A.GROUP_ID=GU.GROUP_ID "
						+ "  \n\t\t  \t\t\t\t \t   AND GU.USER_ID= ? "
						+ "  \n\t) B "
						+"  \n\tWHERE A.CATEGORY_ID = B.DATA_ID "
						+"  \n\tAND A.CONTENT_ID NOT IN ( "
						+"  \n\tSELECT  top "+cpageCount+"  A.CONTENT_ID FROM "
						+"  \n\t( "
						+"  \n\t\t\tSELECT C.CONTENT_ID ,C.CATEGORY_ID ,CD.CONTENT_UPDATE_DATE "
						+ fromCondition 
						+ searchCondition
						+ " AND  C.UPDATE_DATE > '0'"
						+ "  \n\t) A, "
						+ "  \n\t( "
						+ "  \n\t   SELECT DATA_ID FROM WCM_ACCESS_CONTROL A, WCM_GROUP_USER GU "
						+ "  \n\t\t  \t\t \t\t WHERE A.DATA_TYPE='CATEGORY' AND A.ACCESS_TYPE='WRITE' AND A.GROUP_ID=GU.GROUP_ID "
						+ "  \n\t\t  \t\t\t\t \t   AND GU.USER_ID= ? "
						+ "  \n\t) B "
						+"  \n\tWHERE A.CATEGORY_ID = B.DATA_ID "
						+"  \n \tORDER BY CONTENT_UPDATE_DATE DESC "
						+"  \n\t) "
						+"  \n ORDER BY CONTENT_UPDATE_DATE DESC ";
				}	
		
			}
			System.out.println("Query :::: "+query);
			System.out.println("searchType\t :::: "+searchType+" keyword ::: "+keyword);
			// Values are added in the same order the clauses were appended above.
			if(siteID != null && !siteID.equals("") ) {
				paramList.add(siteID);
			}
			//콘텐츠대 제목;
			if(contentName != null && (!contentName.equals("") && !contentName.equals("null"))) {
				paramList.add(contentName);
			}
			//파일명
			if(fileName!= null && (!fileName .equals("") && !fileName .equals("null"))) {
				paramList.add(fileName );
			}			
			//수정사용자
			if(updateUser != null && (!updateUser.equals("") && !updateUser.equals("null"))) {
				paramList.add(updateUser);
			}
			//키워드
			if(keyword != null &&  !keyword.equals("")) {
				paramList.add(keyword);
			}
			//시작일, 종료일
			if(hasPeriod){
				paramList.add(startDate);
				paramList.add(endDate);
			}			
			// For a non-super author with no USER_ID, String.valueOf binds the text "null".
			boolean isSuperAuthor = userType != null && userType.equals("SUPER_AUTHOR");
			if(!isSuperAuthor) {
				paramList.add(String.valueOf(userID));
			}
			// 페이지 목록 쿼리는 조건절이 두 번 들어가므로 파라미터도 두 번 설정
			if(query.indexOf("SELECT  top") >=0 ) {
				if(siteID != null && !siteID.equals("") ) {
					paramList.add(siteID);
				}
				//콘텐츠대 제목;
				if(contentName != null && (!contentName.equals("") && !contentName.equals("null"))) {
					paramList.add(contentName);
				}
				//파일명
				if(fileName!= null && (!fileName .equals("") && !fileName .equals("null"))) {
					paramList.add(fileName );
				}
				//수정사용자
				if(updateUser != null && (!updateUser.equals("") && !updateUser.equals("null"))) {
					paramList.add(updateUser);
				}
				//키워드
				if(keyword != null &&  !keyword.equals("")) {
					paramList.add(keyword);
				}
				//시작일, 종료일
				if(hasPeriod){
					paramList.add(startDate);
					paramList.add(endDate);
				}
				if(!isSuperAuthor) {
					paramList.add(String.valueOf(userID));
				}		
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null query comes back as a null RowSet.
		return query(query, paramList);
	}
	
	/**
	 * 1) 사용목적 : 사이트를 기준으로 카테고리별 콘텐츠 검색 데이터를 일괄 처리
	 * @param siteID
	 * @param command
	 */
	@Override
	public void batchSite(String siteID, String command) {		

		Hashtable param = new Hashtable();
		param.put("SITE_ID", siteID);
		CategoryController categoryController = new CategoryController();
		// Every category of the site is processed in row order. The banner lines printed around
		// the loop bracket the run.
		RowSet rowSet = categoryController.select(param);
		System.out.println("***************************************************");
		System.out.println("* \ucee8\ud150\uce20 \uac80\uc0c9 \ub4f1\ub85d \ub370\uc774\ud0c0 \uc2dc\uc791 ");
		if(rowSet != null && rowSet.size() > 0) {			
			param.clear();
			for(int i = 0; i < rowSet.size(); i++) {
				batchCategory(rowSet.getRow(i).getString("CATEGORY_ID"), command);
			}
		}
		System.out.println("* \ucee8\ud150\uce20 \uac80\uc0c9 \ub4f1\ub85d \ub370\uc774\ud0c0 \uc644\ub8cc ");	
		System.out.println("***************************************************");
	}

	/**
	 * 1) 사용목적 : 카테고리를 기준으로 콘텐츠 검색 데이터를 일괄 처리
	 * @param categoryID
	 * @param command
	 */
	public void batchCategory(String categoryID, String command) {
		Hashtable param = new Hashtable();
		ContentController contentController = new ContentController();	
		param.put("CATEGORY_ID", categoryID);
		// Each content in the category is processed with the same command; an empty or null result
		// does nothing.
		RowSet contentSet = contentController.select(param);	

		if(contentSet != null && contentSet.size() > 0) {				
			for(int i = 0; i < contentSet.size(); i++) {
				batchContent(contentSet.getRow(i).getString("CONTENT_ID"), command);
			}
			return;
		}
	}
	
	/**
	 * 1) 사용목적 : 콘텐츠 한 건의 첨부파일과 xml 파일을 모아 command 를 실행
	 * @param contentID
	 * @param command
	 */
	public void batchContent(String contentID, String command) {
		ContentController contentController = new ContentController();
		Hashtable param = new Hashtable();
		String version = null;
		String contentPath = null;
		param.put("CONTENT_ID", contentID);
		// Version and category come from the content row and give the file path. If the content is
		// not found, both version and contentPath stay null and are still passed on.
		RowSet rowSet = contentController.select(param);
		if(rowSet != null && rowSet.size() > 0) {
			version = rowSet.getRow(0).getString("VERSION");							
			String categoryID = rowSet.getRow(0).getString("CATEGORY_ID");
			contentPath = contentController.getContentPath(contentID, version, categoryID);
		}
		ArrayList fileList = new ArrayList();
		param.clear();
		param.put("DATA_ID", contentID);
		param.put("DATA_TYPE", "CONTENT");
		//첨부파일 정보를 가져온다.
		RowSet attchList = (RowSet)Request.request(
				SELECT, 		// read
				"ATTACH_FILE", 
				param);		
		
		//첨부파일 정보중 파일명만 리스트에 추가한다.
		if(attchList != null && attchList.size() > 0) {			
			for(int i = 0; i < attchList.size(); i++) {
				fileList.add(attchList.getRow(i).getString("FILE_NAME"));
			}
		}
		//콘텐츠 버전의 xml 파일
		if(contentID != null) {
			// The content's XML file is named after its version, so version "3" adds "3.xml".
			fileList.add(version+".xml");
		}
		param.clear();
		// Once contentID is non-null the list holds at least the XML name, so CHANGED_FILE_LIST is
		// always set in that case.
		if(fileList != null && fileList.size() > 0) {			
			param.put("CHANGED_FILE_LIST", fileList);
		}
		param.put("CONTENT_ID", contentID);
		param.put("NEW_VERSION", version);
		param.put("CONTENT_PATH", contentPath );
				
		// The caller's command picks the action; for example, INSERT_CONTENT writes a row for each
		// file, and isWorking still gates it.
		process(command, param);
	}
	/**
	 * 1) 사용목적 : 주어진 쿼리와 파라미터로 검색을 실행
	 * @param query
	 * @param parameters
	 * @return RowSet
	 */
	public static RowSet query(String query, ArrayList parameters) {
		
		RowSet rs = null;
		
		if(query==null){
			return null;
		}

		// Each list value is added in order and binds to the next ? in the statement;
		// SearchManager.search then runs it and returns the rows.
		Search search = new SearchImpl();
		search.setStatement(query);
		ArrayList params = new ArrayList();
		
		//				===Parameter setting===
		if(parameters!=null){
			System.out.println("%%%%%%%%%%%%%%%%%%%%%%%%%%%% ");
			System.out.println(parameters);
        	
			for(int i = 0;i<parameters.size();i++){
					search.addParameter(parameters.get(i));				
			}
		}
		
		System.out.println("QUERY: "+query);
		rs = SearchManager.search(search);
		return rs;
	}
}
