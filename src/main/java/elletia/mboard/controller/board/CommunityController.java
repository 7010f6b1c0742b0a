/*
 * Manages user-defined board communities. It looks up their details and branch lists, creates each
 * one with its own board, memo and file tables and sequences, updates it, and soft-deletes it,
 * keeping the matching category rows in step through BoardCategoryController. Every query runs
 * against one data source read at class load and is named by a query key. "PARAM" carries the bind
 * values in order, and "_REPLACE" carries text spliced into placeholders such as $CONDITION or
 * $TABLE_NAME. Creating or deleting a community ends by rebuilding the search view, which unions
 * the post tables of active communities. Several methods write into, or clear, the Hashtable the
 * caller passed in.
 */
package elletia.mboard.controller.board;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.beans.repository.RequestConnection;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.fw.sql.search.Search;
import elletia.fw.sql.search.SearchImpl;
import elletia.fw.sql.search.SearchManager;
import elletia.fw.util.DateTime;
import elletia.fw.util.StringManager;
import elletia.mboard.controller.MboardController;
import elletia.mboard.controller.category.BoardCategoryController;

/**
 * 사용자정의 게시판 커뮤니티 CRUD Controller 클래스
 */
public class CommunityController extends MboardController{

	/**
	 * Read once, when the class loads, from the system setting BOARD_DATA_SOURCE. Every query and
	 * every inherited insert, update and select call in this class passes it, so a changed setting
	 * takes effect only after the class is reloaded.
	 */
	private static final String dsName = (String) Request.request(Request.SYSTEM, "BOARD_DATA_SOURCE", null);
	
	public CommunityController() {
		super();
		// Set in the constructor, so it is in place before any super.insert, super.update or
		// super.select call this instance makes.
		this.tableName = "COMMUNITY";
	}

	/**
	 *  커뮤니티 정보 상세 조회
	 *  커뮤니티 아이디를 기준으로 상세 조회
	 *
	 * @param  commID   커뮤니티 아이디
	 * @return RowSet   상세 정보
	 */
  	public RowSet selectCommunity (String commID){
    	Hashtable ht = new Hashtable();

		ArrayList al = new ArrayList();
		al.add(commID);
		ht.put("PARAM",al);

    	RequestConnection req = new RequestConnection();
    	
    	// There is no try block here, so anything the request throws reaches the caller rather
    	// than becoming null.
    	return (RowSet) req.request(Request.QUERY, "SELECT_COMMUNITY_INFO_BY_COMMUNITY_ID", ht, dsName);		
	}

	/**
	 * 커뮤니티와 관련된 부서 리스트
	 * @param communityID 커뮤니티 아이디
	 * @return RowSet 부서 리스트
	 */
	public RowSet selectBranchList(String communityID){
	    Hashtable ht = new Hashtable();
	    ArrayList al = new ArrayList();
	    al.add(communityID);
	    ht.put("PARAM",al);  
	    RequestConnection req = new RequestConnection();
	    
    	// Same shape as selectCommunity: the community ID is the only bind value, and there is no
    	// local exception handling.
    	return (RowSet) req.request(Request.QUERY, "SELECT_BRANCH_BY_COMMUNITY_ID", ht, dsName);
	}
	/**
	 *  커뮤니티 인덱스 조회 
	 * @return String seq
	 */
	public String getSeq() {
		// This default is kept when the key query returns no row.
		String seq = "0001";
		RequestConnection req = new RequestConnection();
		
		// Passes null parameters, so this query key gets no binds and no replacements.
		RowSet rowSet = (RowSet) req.request(Request.QUERY, "SELECT_COMMUNITY_KEY", null, dsName);
		
		if (rowSet != null && rowSet.size() > 0){
			seq = rowSet.getRow(0).getString("seq");
		
			// Null, empty and the literal text "null" are treated alike and fall back to "0001".
			if (seq == null || seq.equals("") || seq.equals("null")) {
				seq = "0001";
			}
		} 
		
		// Left-pads the key to four characters. For "7", num is 3 and the result is "0007"; "42"
		// becomes "0042". A value of four or more characters, such as "12345", is returned
		// unchanged.
		if (seq != null && seq.length() < 4) {
			int num = 4 - seq.length();
			String zeros = "";
			
			for(int i=0; i < num; i++) {
				zeros += "0";
			}
			seq = zeros + seq;
			return seq;
		}			
		return seq;
	}

	/**
	 *  WCM_COMMUNITY 커뮤니티 정보 등록
	 * @param params 등록 정보
	 */
	public String insertCommunity(Hashtable params) {		
		// Keys read with get stay in params and are passed to super.insert. Keys taken with remove
		// are not, but their values are kept here for the branch and category steps.
		String communityType = (String)params.get("COMMUNITY_TYPE");
		String parentID   = (String)params.remove("PARENT_ID");
		String type =  (String)params.remove("CATEGORY_TYPE");
		String fullPath = (String)params.remove("FULL_PATH");
		String userID = (String)params.get("CREATE_USER_ID");
		String communityName = (String)params.get("COMMUNITY_NAME");
		// BRANCH_LIST must hold a String[]. This cast, and the substring below, sit outside the
		// try, so a failure here reaches the caller instead of producing "".
		String branchList[] = (String[])params.remove("BRANCH_LIST");  
		String lang = (String)params.get("LANG");	
		String designNumber = (String)params.get("DESIGN_NUMBER");
		
		// The ID is the first character of the type plus the padded key: type BOARD and key "12"
		// give "B0012". createViewTable later picks a table prefix from the letter in this ID.
		String seq = StringManager.substring(communityType, 0, 1);
		//table , sequence명 만들기..(A+0001)
		seq = seq + getSeq();
		String boardCategoryID = "";
		
		try{
			// The type is spliced into the table names below, so only letters, digits and
			// underscores are accepted. A rejected type throws inside the try, which turns it into
			// an empty result.
			if(!isIdentifier(communityType)){
				throw new IllegalArgumentException("invalid COMMUNITY_TYPE : " + communityType);
			}
			//Hashtable 에 커뮤니티_id 저장
			params.put("COMMUNITY_ID", seq);
			StringBuffer tableName = new StringBuffer();
			StringBuffer memoTableName = new StringBuffer();
			StringBuffer fileTableName = new StringBuffer();

			// With type BOARD and ID B0012, the three names are WCM_BOARD_B0012,
			// WCM_BOARD_MEMO_B0012 and WCM_BOARD_FILE_B0012.
			tableName.append("WCM_").append(communityType);
			tableName.append("_").append(seq);

			memoTableName.append("WCM_").append(communityType);
			memoTableName.append("_MEMO_").append(seq);

			fileTableName.append("WCM_").append(communityType);
			fileTableName.append("_FILE_").append(seq);

			params.put("BOARD_TABLE_NAME", tableName.toString());
			// LINK, DIARY and CALENDAR communities get no MEMO_TABLE_NAME. The same three types
			// are skipped when the memo table and memo sequence are created below.
			if(!(communityType.toUpperCase().equals("LINK") || communityType.toUpperCase().equals("DIARY") || communityType.toUpperCase().equals("CALENDAR"))){
				params.put("MEMO_TABLE_NAME", memoTableName.toString());
			}

			// Only PHOTO records its own file table. Every other type records the shared name
			// WCM_FILE_APPD.
			if("PHOTO".equals(communityType)){
				params.put("FILE_TABLE_NAME", fileTableName.toString());
			}else{
				params.put("FILE_TABLE_NAME", "WCM_FILE_APPD");
			}

			System.out.println("################################################");
			System.out.println("SUPER_INSERT:::::::::::::::::::params:::" + params);
			System.out.println("################################################");
			
			//WCM_COMMUNITY 테이블에 insert
			super.insert(params, dsName);
			
			//Community 접근권한에 사용할 BRANCH 추가 
			if(branchList != null){
			    // Each entry is split on the separator character. s[0] and s[1] are bound after
			    // the new ID, so an entry with fewer than two parts throws inside the try and the
			    // method returns "".
			    ArrayList al = new ArrayList();
			    String[] s;
			    for(int i = 0; i < branchList.length; i++){
			      	s = branchList[i].split(new String(new byte[]{28}));
			      	// params is cleared and reused to hold each branch request, so after this loop
			      	// the caller's table no longer holds the community columns.
			      	params.clear();
			      	al.clear();
			      	al.add(seq);
			      	al.add(s[0]);
			      	al.add(s[1]);
			      	params.put("PARAM", al);    
			      	// One INSERT_BRANCH request is sent per entry, each on a new
			      	// RequestConnection.
			      	new RequestConnection().request(Request.QUERY, "INSERT_BRANCH", params, dsName);
			    }
			}			
			
			//WCM_BOARD_CATEGORY 등록
			params.clear();			
			// The category row is built from values saved earlier, since params was cleared above.
			params.put("PARENT_ID", parentID);
			params.put("COMMUNITY_ID", seq);
			params.put("COMMUNITY_NAME", communityName);
			params.put("CATEGORY_TYPE", type);			
			params.put("COMMUNITY_TYPE", communityType);
			params.put("USER_ID", userID);
			params.put("FULL_PATH", fullPath);
			params.put("LANG", lang);
			params.put("DESIGN_NUMBER", designNumber);
			BoardCategoryController bcc  = new BoardCategoryController();
			// The category ID returned here is the method's result. It is "" if any step of the
			// method fails.
			boardCategoryID = bcc.insertCommunityCategory(params);
				
			//커뮤니티 테이블 생성
			createCommunityTable(tableName.toString(),memoTableName.toString(),fileTableName.toString(),communityType);
			
			//Board, Memo Sequence 생성
			createCommunitySequence(tableName.toString());
			// Memo sequences follow the same LINK, DIARY and CALENDAR exclusion as memo tables.
			// createCommunitySequence logs and swallows its own failures, so a failed sequence
			// does not change the returned ID.
			if(!(communityType.toUpperCase().equals("LINK") || communityType.toUpperCase().equals("DIARY") || communityType.toUpperCase().equals("CALENDAR"))){
				createCommunitySequence(memoTableName.toString());
			}
			
			//VIEW table 생성
			String viewTableName = (String)Request.request(Request.SYSTEM, "VIEW_TABLE_NAME", null); 
			// A null or empty VIEW_TABLE_NAME falls back to the fixed default name.
			if(viewTableName == null || "".equals(viewTableName)){
			    viewTableName = "VIEW_SEARCHENGIN_TONGHAP";
			}
			// Runs after the tables are created, because the view text names the post table of
			// each community that select returns with DBSTS A.
			createViewTable(viewTableName);
			
		}catch(Exception e){
			// Catches every exception from the steps above, including the RuntimeException
			// rethrown by createCommunityTable and anything createViewTable throws. The caller
			// sees only the empty ID.
			log("CommunityController.insertCommunity Exception : " + e);
			boardCategoryID = "";
		}		
		//생성된 WCM_BOARD_CATEGORY의 CATEGORY_ID 리턴
		return boardCategoryID;
	}
	
	/**
	 * Updates the community row, replaces its branch list when one is given, then updates its
	 * category. Unlike insertCommunity, any failure is logged and rethrown as a RuntimeException.
	 * COMMUNITY_ID is read with get, so it stays in params for super.update, while CATEGORY_ID,
	 * PARENT_ID, CATEGORY_TYPE, FULL_PATH and BRANCH_LIST are removed first.
	 */
	public void updateCommunity(Hashtable params){
		String categoryID = (String)params.remove("CATEGORY_ID");
		String parentID   = (String)params.remove("PARENT_ID");
		String type =  (String)params.remove("CATEGORY_TYPE");
		String fullPath = (String)params.remove("FULL_PATH");
		String userID = (String)params.get("UPDATE_USER_ID");
		String communityName = (String)params.get("COMMUNITY_NAME");
		// This cast is outside the try, so a wrong type propagates as a ClassCastException without
		// being logged.
		String branchList[] = (String[])params.remove("BRANCH_LIST"); 
		String communityID = (String)params.get("COMMUNITY_ID");			
		String designNumber = (String)params.get("DESIGN_NUMBER");		
		String lang = (String)params.get("LANG");
				
		try{
			super.update(params, dsName);
			
			//커뮤니티 접근권한 - 부서 리스트 등록
		    if(branchList != null){
		      	Hashtable ht = new Hashtable();
		      	ArrayList al = new ArrayList();
		      	String[] s;
		      	al.add(communityID);
		      	ht.put("PARAM", al);
		      	// When a list is given, all existing branches of the community are deleted first
		      	// and each entry is inserted again, so the list replaces the old one rather than
		      	// extending it. A null list leaves branches untouched, and an empty array deletes
		      	// them all.
		      	new RequestConnection().request(Request.QUERY, "DELETE_BRANCH", ht, dsName);
		      	for(int i = 0; i < branchList.length; i++){
		      		// Uses the same two-part entry format as insertCommunity. ht and al are
		      		// cleared and refilled for each entry.
		      		s = branchList[i].split(new String(new byte[]{28}));
		      		ht.clear();
		      		al.clear();
		      		al.add(communityID);
		      		al.add(s[0]);
		      		al.add(s[1]);
		      		ht.put("PARAM", al);
		      		new RequestConnection().request(Request.QUERY, "INSERT_BRANCH", ht, dsName);
		      	}
		    }
			//WCM_BOARD_CATEGORY
			params.clear();
			params.put("PARENT_ID", parentID);
			params.put("COMMUNITY_NAME", communityName);
			params.put("COMMUNITY_ID", communityID);
			params.put("CATEGORY_ID", categoryID);
			params.put("CATEGORY_TYPE", type);			
			params.put("USER_ID", userID);
			params.put("FULL_PATH", fullPath);
			params.put("LANG", lang);
			params.put("DESIGN_NUMBER", designNumber);
			// The community ID is passed twice, under COMMUNITY_ID and under COMMUNITY_KEY.
			params.put("COMMUNITY_KEY", communityID); 
			BoardCategoryController boardCategoryController  = new BoardCategoryController();
			boardCategoryController.updateCommunityCategory(params);

		}catch(Exception e){
			log("CommunityController.updateCommunity Exception : " + e);
			throw new RuntimeException(e);
		}		
	}
	
	/** 커뮤니티 테이블 생성 */
	public void createCommunityTable(String tableName, String memoTableName, String fileTableName, String communityType){

		Hashtable replace = new Hashtable();
		Hashtable params = new Hashtable();
		ArrayList param = new ArrayList();
		
		try{
			RequestConnection req = new RequestConnection();

			// PHOTO creates its table, index and primary key in that order. It then switches the
			// placeholder to $PHOTO_FILE_TABLE_NAME for the file table.
			if("PHOTO".equals(communityType)){
				replace.put("$TABLE_NAME", tableName);
				
				params.put("PARAM", param);				
				params.put("_REPLACE",replace);
				req.request(Request.QUERY,"CREATE_PHOTO_TABLE",params,dsName);
				req.request(Request.QUERY,"CREATE_PHOTO_INDEX",params,dsName);
				req.request(Request.QUERY,"CREATE_PHOTO_PRIMARY_KEY",params,dsName);
				
				// Cleared so that the file-table statements see only their own placeholder.
				replace.clear();
				params.clear();
				replace.put("$PHOTO_FILE_TABLE_NAME", fileTableName);
				
				params.put("PARAM", param);	
				params.put("_REPLACE",replace);				
				req.request(Request.QUERY,"CREATE_PHOTO_FILE_TABLE",params,dsName);
				req.request(Request.QUERY,"CREATE_PHOTO_FILE_INDEX",params,dsName);
				req.request(Request.QUERY,"CREATE_PHOTO_FILE_PRIMARY_KEY",params,dsName);
				
				// Only the file table's sequence is made here; the board and memo sequences are
				// created by insertCommunity.
				this.createCommunitySequence(fileTableName);			
			
			}else if("LINK".equals(communityType)){
				replace.put("$TABLE_NAME", tableName);
				
				params.put("PARAM", param);				
				params.put("_REPLACE",replace);
				req.request(Request.QUERY,"CREATE_LINK_TABLE",params,dsName);
				req.request(Request.QUERY,"CREATE_LINK_INDEX",params,dsName);
				req.request(Request.QUERY,"CREATE_LINK_SORT_INDEX",params,dsName);
				req.request(Request.QUERY,"CREATE_LINK_PRIMARY_KEY",params,dsName);	
			
			}else if("DIARY".equals(communityType)){
				replace.put("$TABLE_NAME", tableName);
				
				params.put("PARAM", param);		
				params.put("_REPLACE",replace);
				req.request(Request.QUERY,"CREATE_DIARY_TABLE",params,dsName);
				req.request(Request.QUERY,"CREATE_DIARY_INDEX",params,dsName);
				req.request(Request.QUERY,"CREATE_DIARY_PRIMARY_KEY",params,dsName);	
			
			}else if("CALENDAR".equals(communityType)){
				replace.put("$TABLE_NAME", tableName);
			
				params.put("PARAM", param);		
				params.put("_REPLACE",replace);
				req.request(Request.QUERY,"CREATE_CALENDAR_TABLE",params,dsName);
				req.request(Request.QUERY,"CREATE_CALENDAR_INDEX",params,dsName);
				req.request(Request.QUERY,"CREATE_CALENDAR_PRIMARY_KEY",params,dsName);	
						
			}else{
				replace.put("$TABLE_NAME", tableName);
				
				params.put("PARAM", param);	
				params.put("_REPLACE",replace);
				req.request(Request.QUERY,"CREATE_BOARD_TABLE",params,dsName);
				req.request(Request.QUERY,"CREATE_BOARD_INDEX",params,dsName);
				req.request(Request.QUERY,"CREATE_BOARD_SORT_INDEX",params,dsName);
				req.request(Request.QUERY,"CREATE_BOARD_PRIMARY_KEY",params,dsName);	
				req.request(Request.QUERY,"CREATE_BOARD_SORT_INDEX_BY_CREATE",params,dsName);				
			}
			
			// The memo DDL uses $MEMO_TABLE_NAME, so both maps are cleared first to drop the
			// earlier placeholder.
			if(!("LINK".equals(communityType) ||"DIARY".equals(communityType)||"CALENDAR".equals(communityType))){				
				replace.clear();
				params.clear();
				replace.put("$MEMO_TABLE_NAME", memoTableName);
				
				params.put("PARAM", param);		
				params.put("_REPLACE",replace);
				req.request(Request.QUERY,"CREATE_MEMO_TABLE",params,dsName);
				req.request(Request.QUERY,"CREATE_MEMO_INDEX",params,dsName);
				req.request(Request.QUERY,"CREATE_MEMO_INDEX_REPLY",params,dsName);
				req.request(Request.QUERY,"CREATE_MEMO_PRIMARY_KEY",params,dsName);
			}
		}catch(Exception e){
			log("CommunityController.createCommunityTable Exception : " + e);
			throw new RuntimeException(e);
		}
	}
	
	 // Community 테이블에 Sequence 생성
	public void createCommunitySequence(String tableName) {

		// Makes one sequence through CREATE_SEQUENCE, with the table name spliced into
		// $TABLE_NAME. Errors are only logged, so callers carry on as if it succeeded.
		Hashtable replace = new Hashtable();
		Hashtable params = new Hashtable();
		ArrayList param = new ArrayList();
		
		try{
			replace.put("$TABLE_NAME",tableName);
				
			params.put("PARAM",param);
			params.put("_REPLACE", replace);
				
			replace.put("$TABLE_NAME",tableName);
			RequestConnection req = new RequestConnection();
			req.request(Request.QUERY,"CREATE_SEQUENCE", params, dsName);
				
		}catch(Exception e) {
			log("CommunityController.createCommunitySequence Exception : " + e);
		}
		
	}
	
	
	/**
	 * screen created selectlist the community.
	 * @return RowSet
	 */
	public RowSet selectCommunityInfo(String searchType) {
		// Returns null, not an empty RowSet, when the query throws.
		RowSet resultRS = null;
		Hashtable replace = new Hashtable();
		Hashtable params = new Hashtable();
		ArrayList param = new ArrayList();
		
		try {
			// "ALL" applies no type filter. Any other value, including null, is bound as
			// community_type.
			if ("ALL".equals(searchType)) {
				replace.put("$CONDITION","");
			}else {
				replace.put("$CONDITION"," AND community_type = ?");
				param.add(searchType);
			}		
			params.put("PARAM",param);
			params.put("_REPLACE", replace);
			
			RequestConnection req = new RequestConnection();
			resultRS = (RowSet) req.request(Request.QUERY, "SELECT_COMMUNITY_INFO", params, dsName);
		
		}catch(Exception e) {
			log("CommunityController.selectCommunityInfo Exception : " + e);
		}
		return resultRS;
	}
	
	/**
	 * screen created selectlist the community.
	 * @param reqs 검색 조건
	 * @return RowSet
	 */
	public RowSet selectCommunityInfo(Hashtable reqs) {

		RowSet resultRS = null;
		Hashtable replace = new Hashtable();
		Hashtable params = new Hashtable();
		ArrayList param = new ArrayList();
		// A SEARCH_WORD of "" becomes "%". Once wrapped below this gives "%%%", which matches
		// every non-null value.
		String searchType = (String)reqs.get("SEARCH_TYPE");
		String searchWord = (String)reqs.get("SEARCH_WORD");
		
		if("".equals(searchWord)) {
			searchWord = "%";
		}
		try {
			// A type that is neither ALL nor one of the three known columns leaves the condition
			// empty, so all rows of SELECT_DEL_COMMUNITY_INFO come back.
			if ("ALL".equals(searchType)) {
				replace.put("$CONDITION","");
			}else {
				
				StringBuffer sql = new StringBuffer();
				
				if("COMMUNITY_NAME".equals(searchType)) {
					// searchType equals COMMUNITY_NAME in this branch, so the spliced column name
					// is that fixed text and only the word is bound.
					sql.append(" AND " + searchType + " LIKE ? ");
					param.add("%" + searchWord + "%" );
				}else if("NAME".equals(searchType)) {
					sql.append(" AND NAME LIKE ? ");
					param.add("%" + searchWord + "%" );					
				}else if("FULL_NAME".equals(searchType)) {
					sql.append(" AND FULL_NAME LIKE ? ");	
 					param.add("%" + searchWord + "%" );					
				}
				replace.put("$CONDITION",sql.toString());
			}		
			params.put("PARAM",param);
			params.put("_REPLACE", replace);
			
			RequestConnection req = new RequestConnection();
			
			// Uses a different query key from the String overload, and returns null when the query
			// throws.
			resultRS = (RowSet) req.request(Request.QUERY, "SELECT_DEL_COMMUNITY_INFO", params, dsName);
		
		}catch(Exception e) {
			log("CommunityController.selectDelCommunityInfo Exceptuoh : " + e);
		}
		return resultRS;
	}	
	
	/**
	 * 승인 상태(Y, R)인 커뮤니티 리스트 조회
	 * @param community_type
	 * @return RowSet
	 */
	public RowSet selectApproCommunityList(String community_type) {
		RowSet resultRS = null;	
		Hashtable replace = new Hashtable();
		Hashtable params = new Hashtable();
		ArrayList param = new ArrayList();		
				
		try {
			// Calling trim() on a null type throws inside the try, so the method logs and returns
			// null.
			if("ALL".equals(community_type.trim())){
				
				// Both branches limit approval_yn to Y or R. A specific type adds a bound filter
				// after that.
				replace.put("$CONDITION"," AND approval_yn in ('Y', 'R') ");
			}else{ 
				replace.put("$CONDITION"," AND approval_yn in ('Y', 'R') AND community_type = ?");
				param.add(community_type.trim());
			}	
			
			params.put("PARAM",param); 
			params.put("_REPLACE", replace);
			
			RequestConnection req = new RequestConnection();
			resultRS = (RowSet) req.request(Request.QUERY, "SELECT_COMMUNITY_INFO", params, dsName);
		
		}catch(Exception e) {
			log("CommunityController.selectApproCommunityInfo Exception : " + e);
		}
		return resultRS;
		
	}

	
	/**
	 * ****메모를 사용하는경우 내 커뮤니티 리스트 를 가져오는곳
	 * screen created selectlist the community.
	 * @param reqs 검색 조건
	 * @return RowSet
	 */
	public RowSet  selectCommunityMemoList(Hashtable reqs) {

		RowSet resultRS = null;
		Hashtable replace = new Hashtable();
		Hashtable params = new Hashtable();
		ArrayList param = new ArrayList();
		String searchType = (String)reqs.get("SEARCH_TYPE");
		String searchWord = (String)reqs.get("SEARCH_WORD");
		
		// Every branch below keeps memo_yn='Y', so a search only narrows the memo-enabled
		// communities.
		if("".equals(searchWord)) 
			searchWord = "%";
		
		try {			
			if ("ALL".equals(searchType)) 
				replace.put("$CONDITION"," AND memo_yn='Y' ");
			else{				
				StringBuffer sql = new StringBuffer();
				sql.append(" AND memo_yn='Y' ");
				
				if("COMMUNITY_NAME".equals(searchType)) {
					sql.append(" AND " + searchType + " LIKE ? ");
					param.add("%" + searchWord + "%" );
				}else if("NAME".equals(searchType)) {
					// NAME is qualified with the S alias that SELECT_COMMUNITY_INFO provides.
					sql.append(" AND S.NAME LIKE ? ");
					param.add("%" + searchWord + "%" );					
				}
				replace.put("$CONDITION",sql.toString());
				
			}		
			params.put("PARAM",param);
			params.put("_REPLACE", replace);
			
			RequestConnection req = new RequestConnection();
			resultRS = (RowSet) req.request(Request.QUERY, "SELECT_COMMUNITY_INFO", params, dsName);		
		}catch(Exception e) {
			log("CommunityController.selectCommunityInfo Exception : " + e);
		}
		return resultRS;
	}
	
	/**
	 * 게시판 삭제 건수 또는 메모 건수 조회
	 * @param tableName
	 * @return String
	 */
	public String selectBoardCount(String tableName, String type) {

		Hashtable replace = new Hashtable();
		Hashtable params = new Hashtable();
		ArrayList param = new ArrayList();
		RowSet resultRS = null;
		String cnt = "0";
		// The delete count is the default; only type MEMO switches to the memo count. The table
		// name is spliced rather than bound. The result is the cnt column of the first row, and
		// stays "0" when no row comes back or the query throws.
		String sqlKey = "SELECT_BOARD_DELETE_CNT";
		
		try {
			
			if("MEMO".equals(type)) 
				sqlKey = "SELECT_BOARD_MEMO_CNT";
			
			replace.put("$TABLE_NAME",tableName);
			params.put("PARAM",param);
			params.put("_REPLACE", replace);
			
			RequestConnection req = new RequestConnection();
			resultRS = (RowSet) req.request(Request.QUERY, sqlKey, params, dsName);
			
			if (resultRS != null) {
				if (resultRS.size() > 0) {
					cnt = resultRS.getRow(0).getString("cnt");
				}
			}
		}catch(Exception e) {
			log("CommunityController.selectBoardDelCnt Exception : " + e);
		}
		
		return cnt;		
	}
	
	/**
	 * 게시판 삭제 건수 또는 로그인 사용자 기준 메모 건수 조회
	 * @param tableName
	 * @return String
	 */
	public String selectBoardCount(String tableName, String type, String loginId) {
		
		Hashtable replace = new Hashtable();
		Hashtable params = new Hashtable();
		ArrayList param = new ArrayList();
		RowSet resultRS = null;
		String cnt = "0";
		String sqlKey = "SELECT_BOARD_DELETE_CNT";
		
		try {
			
			if("MEMO".equals(type)) {
				// The per-user memo query is the only case here with a bind value, the login ID.
				// Other types use the same delete count as the two-argument overload.
				sqlKey = "SELECT_BOARD_MEMO_CNT_NOTADMIN";
				param.add(loginId);
			}
			
			replace.put("$TABLE_NAME",tableName);
			params.put("PARAM",param);
			params.put("_REPLACE", replace);
			
			RequestConnection req = new RequestConnection();
			resultRS = (RowSet) req.request(Request.QUERY, sqlKey, params, dsName);
			
			if (resultRS != null) {
				if (resultRS.size() > 0) {
					cnt = resultRS.getRow(0).getString("cnt");
				}
			}
		}catch(Exception e) {
			log("CommunityController.selectBoardDelCnt Exception : " + e);
		}
		return cnt;		
	}
	
	/**
	 * update writing_cnt the community.
	 * @param communityId
	 * @param act INSERT 또는 DELETE
	 */
	public void updateCount(String communityId, String act) {
		Hashtable replace = new Hashtable();
		Hashtable params = new Hashtable();
		ArrayList param = new ArrayList();
		
		try {
			// communityId is the only bind value, whatever act is.
			param.add(communityId);
			// INSERT adds one to writing_cnt and DELETE subtracts one. For any other act no $SET
			// replacement is registered, but the request is still sent.
			if("INSERT".equals(act)) {
				replace.put("$SET"," writing_cnt = writing_cnt+1 ");
			}else if("DELETE".equals(act)) {
				replace.put("$SET"," writing_cnt = writing_cnt-1 ");
			}
			
			params.put("PARAM",param);
			params.put("_REPLACE", replace);

			RequestConnection req = new RequestConnection();
			req.request(Request.QUERY,"UPDATE_COMMUNITY_COUNT",params,dsName);			
			
		}catch(Exception e) {
			log("CommunityController.updateCount Exception : " + e);
		}
	}
	
	/**
	 * Soft-deletes a community. It reads the row, sets DBSTS to D along with the updater and a
	 * timestamp, marks the active category D, then rebuilds the search view. When no row matches
	 * nothing is changed, but the view is still rebuilt. Failures are only logged.
	 */
	public void deleteCommunity(String communityId, String updateName) {
		Hashtable replace = new Hashtable();
		Hashtable params = new Hashtable();
		ArrayList param = new ArrayList();
		
		try {			
			
			params.put("COMMUNITY_ID", communityId);
			//해당 커뮤니티 정보 select			
			RowSet resultRS = super.select(params, dsName);
			
			params.clear();
						
			params.put("COMMUNITY_ID", communityId);
			
			RequestConnection req = new RequestConnection();
			
			// The update and the category step below both depend on the community row existing.
			if (resultRS != null && resultRS.size() > 0) {
				Row row = resultRS.getRow(0);
				String communityType = row.getString("COMMUNITY_TYPE");
				
				if(communityType != null && (communityType.equals("BOARD") || communityType.equals("PHOTO") || communityType.equals("GUEST"))) {
					replace.put("$TABLE_NAME", row.getString("memo_table_name"));
					
					params.put("PARAM",param);		
					params.put("_REPLACE",replace);
				}
				
				replace.clear();
				params.clear();
				replace.put("$TABLE_NAME", row.getString("board_table_name"));
				
				params.put("PARAM", param);	
				params.put("_REPLACE",replace);				
				
				params.clear();
				params.put("COMMUNITY_ID", communityId);
				params.put("UPDATE_USER_ID", updateName);
				// The pattern yyyyMMddHHmmss gives a fourteen-digit string.
				params.put("UPDATE_DATE", DateTime.getFormatString("yyyyMMddHHmmss"));
				params.put("DBSTS", "D");
			
				super.update(params,dsName);				
				
				// CATEGORY 도 DELETE 시켜야 한다.(WCM_BOARD_CATEGORY)
				BoardCategoryController bcc = new BoardCategoryController();
				params.clear();
				
				params.put("COMMUNITY_ID", communityId);
				params.put("STATUS", "A");
				// Looks up the category with STATUS A for this community. Only the first row
				// returned is marked D.
				RowSet categoryData = bcc.select(params);
				// 삭제할 category_ID 가 있으면 
				if(categoryData !=null && categoryData.size() > 0){
					params.clear();
					params.put("CATEGORY_ID", categoryData.getRow(0).getString("CATEGORY_ID"));
					params.put("STATUS", "D");
					bcc.update(params);
				}
			}
			
			// Rebuilt after DBSTS becomes D. createViewTable selects only communities with DBSTS
			// A, so the deleted community's table drops out of the view.
			String viewTableName = (String)Request.request(Request.SYSTEM, "VIEW_TABLE_NAME", null); 
			if(viewTableName == null || "".equals(viewTableName)){
			    viewTableName = "VIEW_SEARCHENGIN_TONGHAP";
			}
			createViewTable(viewTableName);
		}catch(Exception e) {
			log("CommunityController.deleteCommunity Exception : " + e);
		}
	}

	/**
	 * 전체 카테고리 구조에서 등록된 커뮤니티 리스트 가져오기 
	 * @param siteID     사이트 ID
	 * @param categoryID 전체 카테고리 ID
	 * @param userID     로그인 사용자 ID
	 * @param userType   사용자 유형 ex) MANAGER, AUTHOR
	 * @return RowSet 커뮤니티 리스트
	 */
	public RowSet selectCommunityListByCategoryID(String siteID, String categoryID, String userID, String userType){
		// AUTHOR users get the author query, with their user ID as the first bind. Everyone else
		// gets the manager query with no user bind. A non-empty categoryID takes precedence over
		// siteID, and with neither one no extra condition is added.
		RowSet rs = null;
		RequestConnection req = new RequestConnection();
		Hashtable ht = new Hashtable();
	    Hashtable replace = new Hashtable();
	    ArrayList al = new ArrayList();

	    if(userType != null && userType.equals("AUTHOR")){//작가인 경우 
      		al.add(userID);
                  
            String sCondition;
			
			// By Java operator precedence this reads: site non-empty, or category non-empty.
			if(siteID != null && !siteID.equals("") || categoryID != null && !categoryID.equals("")){
				if(categoryID != null && !categoryID.equals("")){

					sCondition = "";
					
					// The subquery depends on Request.dbVendor. MYSQL matches only direct children
					// through PARENT_ID. MSSQL matches categories whose FULL_PATH starts with that
					// of the given category. Any other vendor walks the tree down from the
					// category with CONNECT BY. Each form has one placeholder, for the category
					// ID.
					if(Request.dbVendor.equals("MYSQL"))
						sCondition = " AND C.COMMUNITY_ID IN (SELECT COMMUNITY_ID FROM WCM_BOARD_CATEGORY  WHERE FOLDER_TYPE = 'M' AND STATUS ='A' AND PARENT_ID = ?) ";
					else if(Request.dbVendor.equals("MSSQL"))
						sCondition = " AND C.COMMUNITY_ID IN ( SELECT COMMUNITY_ID FROM WCM_BOARD_CATEGORY  "+
									 " WHERE ( FULL_PATH LIKE (SELECT FULL_PATH FROM WCM_BOARD_CATEGORY  WHERE CATEGORY_ID = ? ) + '%' ) "+
									 " AND FOLDER_TYPE = 'M' AND STATUS ='A' ) ";
					else
						sCondition = " AND C.COMMUNITY_ID IN (SELECT COMMUNITY_ID FROM WCM_BOARD_CATEGORY  WHERE FOLDER_TYPE = 'M' AND STATUS ='A' START WITH CATEGORY_ID = ? CONNECT BY PRIOR CATEGORY_ID = PARENT_ID) ";
					
					replace.put("$CONDITION", sCondition);
					al.add(categoryID);//sql 추가시 순번 잘 맞출것
				}else{ 
					replace.put("$CONDITION", " AND CA.SITE_ID = ? ");
					al.add(siteID);      
				}								  
			}else{
				replace.put("$CONDITION", " ");
			}
		
			ht.put("PARAM", al);
			ht.put("_REPLACE",replace);

			rs = (RowSet) req.request(Request.QUERY, "SELECT_COMMUNITY_LIST_BY_CATEGORY_ID_AUTHOR", ht, dsName);		
			
		}else{//관리자인경우
			String sCondition;
			
			if(siteID != null && !siteID.equals("") || categoryID != null && !categoryID.equals("")){
				if(categoryID != null && !categoryID.equals("")){					
					sCondition = "";

					// Same vendor rules as the author branch, but here the category ID is the
					// first bind.
					if(Request.dbVendor.equals("MYSQL"))
						sCondition = " AND C.COMMUNITY_ID IN (SELECT COMMUNITY_ID FROM WCM_BOARD_CATEGORY  WHERE FOLDER_TYPE = 'M' AND STATUS ='A' AND PARENT_ID = ? )";
					else if(Request.dbVendor.equals("MSSQL"))
						sCondition = " AND C.COMMUNITY_ID IN ( SELECT COMMUNITY_ID FROM WCM_BOARD_CATEGORY  "+
									 " WHERE ( FULL_PATH LIKE (SELECT FULL_PATH FROM WCM_BOARD_CATEGORY  WHERE CATEGORY_ID = ? ) + '%' ) "+
									 " AND FOLDER_TYPE = 'M' AND STATUS ='A' ) ";
					else
						sCondition = " AND C.COMMUNITY_ID IN (SELECT COMMUNITY_ID FROM WCM_BOARD_CATEGORY  WHERE FOLDER_TYPE = 'M' AND STATUS ='A' START WITH CATEGORY_ID = ? CONNECT BY PRIOR CATEGORY_ID = PARENT_ID) ";
					
					replace.put("$CONDITION", sCondition);
					al.add(categoryID);				  
				}else{ 
					replace.put("$CONDITION", " AND CA.SITE_ID = ? ");
					al.add(siteID);      

				}								  
			}else{
				replace.put("$CONDITION", "");
			}
  
			ht.put("PARAM", al);
			ht.put("_REPLACE",replace);			
			
			rs = (RowSet) req.request(Request.QUERY, "SELECT_COMMUNITY_LIST_BY_CATEGORY_ID", ht, dsName);		
		}
		
		return rs;    
	}
	
	/**
	 * 사용자가 작성 가능한 전체 커뮤니티 리스트 SELECT
	 * @param userID 사용자ID
	 * @return RowSet 커뮤니티 리스트
	 */
	public RowSet selectCommunityList(String userID){
		RequestConnection req = new RequestConnection();
		Hashtable ht = new Hashtable();
	    ArrayList al = new ArrayList();
	    al.add(userID);
	    ht.put("PARAM",al);
	      
		// The user ID is the single bind value, and there is no local exception handling.
		return (RowSet) req.request(Request.QUERY, "SELECT_TOTAL_COMMUNITY_LIST_BY_USER_ID", ht, dsName);
	}
	
	/**
	 * 동일한 이름의 커뮤니티가 있는지 여부 SELECT
	 * @param params COMMUNITY_TYPE, ADMIN_YN, COMMUNITY_ID, SEARCH_NAME
	 * @return RowSet 커뮤니티 리스트
	 */
	public RowSet selectSameCommunity(Hashtable params){
		Hashtable replace = new Hashtable();
		RequestConnection req = new RequestConnection();
	    ArrayList al = new ArrayList();
	    // Bind order is type, admin flag, the optional ID to exclude, then the optional name. Excluding the ID lets
	    // an edited community skip matching itself.
	    al.add(params.get("COMMUNITY_TYPE"));
	    al.add(params.get("ADMIN_YN"));
	    String communityID = (String)params.get("COMMUNITY_ID");
	    String searchName  = StringManager.nvlnull((String)params.get("SEARCH_NAME")) ;
	    
	    if(communityID != null && !"".equals(communityID) ){
	    	replace.put("$COMMUNITY_ID", " AND COMMUNITY_ID != ? ");
	    	al.add(communityID);
	    }else{
	    	replace.put("$COMMUNITY_ID", "");
	    }
	    	
	    replace.put("$CONDITION", "");	    
	    // The name filter applies only when the normalized search name is non-empty, and it
	    // matches that name anywhere in FULL_NAME.
	    if(!"".equals(searchName)){
	    	replace.put("$CONDITION", " AND FULL_NAME LIKE ? ");
	    	al.add("%" + searchName + "%");
	    }
	    
	    // The caller's table is cleared and reused to hold the request, so its original keys are
	    // gone after the call.
	    params.clear();
	    params.put("_REPLACE", replace);
	    params.put("PARAM",al);
	    
		return (RowSet) req.request(Request.QUERY, "SELECT_SAME_COMMUNITY_LIST", params, dsName);
	}
	
	
	/**
	 * 통합 검색용 view table 생성
	 * @param viewTableName
	 * @throws Exception
	 */
	public void createViewTable(String viewTableName) throws Exception{
	    
	    // Builds CREATE OR REPLACE VIEW text by hand and runs it through SearchManager on the
	    // board data source. The main view unions the posts of each community selected with DBSTS
	    // A, joined to category, community and site rows that are also active. A second view,
	    // named with the suffix _PHOTO, unions the image files of active PHOTO communities.
	    // Exceptions propagate to the caller.
	    RowSet rs = null;
	    StringBuffer totalQuery = new StringBuffer();
	    StringBuffer subQuery = new StringBuffer();
	    Search search = new SearchImpl();
	    search.setPoolName(dsName);
	    Hashtable params = new Hashtable();
	    
	    params.put("DBSTS", "A");
	    rs = this.select(params);
	    
	    if(rs != null && rs.size() > 0){
		    totalQuery.append(" CREATE OR REPLACE VIEW ").append(viewTableName).append(" \n");
		    totalQuery.append(" (SEARCH_URL, NAVIGATION, TITLE, CONTENTS, WRITER, USER_ID, \n");
		    totalQuery.append(" CREATE_DATE, SITE_ID, COMMUNITY_ID, BOARD_ID, TAG_WORD, READ_CNT) \n");
		    totalQuery.append(" AS  \n");
		    totalQuery.append(" SELECT C.SEARCH_URL||'?search_boardId='||X.BOARD_ID AS SEARCH_URL, \n");
		    totalQuery.append(" BS.NAME||'>'||REPLACE(BC.FULL_PATH, '/','>') AS NAVIGATION, \n");
		    totalQuery.append(" X.TITLE, X.CONTENTS, X.WRITER, X.USER_ID, X.CREATE_DATE,  BS.SITE_ID, X.COMMUNITY_ID, X.BOARD_ID, X.TAG_WORD, X.READ_CNT \n");
		    totalQuery.append(" FROM ( \n");
		    
		    for(int i = 0; i < rs.size(); i++){
		        
			    String communityID = rs.getRow(i).getString("COMMUNITY_ID");
    	        String tableName = "";
    	        String columnName = "";
    	        
    	        // The table prefix comes from the letter the community ID contains, checked in
    	        // this order. Because IDs are a type initial plus digits, "P0003" gives
    	        // WCM_PHOTO_P0003 keyed by PHOTO_ID, and "B0001" falls through to WCM_BOARD_B0001.
    	        if(communityID.indexOf("P") >-1 ){//PHOTO
    	            tableName = new StringBuilder("WCM_PHOTO_").append(communityID).toString();
    	            columnName = "PHOTO_ID";
    	        }else if(communityID.indexOf("M") >-1 ){//MOVIE
    	            tableName = new StringBuilder("WCM_MOVIE_").append(communityID).toString();
    	            columnName = "BOARD_ID";
    	        }else if(communityID.indexOf("Q") >-1 ){//QNA
    	            tableName = new StringBuilder("WCM_QNA_").append(communityID).toString();
    	            columnName = "BOARD_ID";
    	        }else if(communityID.indexOf("L") >-1 || communityID.indexOf("D") >-1 || communityID.indexOf("C") >-1){//LINK, DIARY, CALENDAR
    	            // LINK, DIARY and CALENDAR tables have no board posts (and no WCM_BOARD_ table),
    	            // so they are left out of the search view.
    	            continue;
    	        }else if(communityID.indexOf("G") >-1 ){//GUEST
    	            tableName = new StringBuilder("WCM_GUEST_").append(communityID).toString();
    	            columnName = "BOARD_ID";
    	        }else{
    	            //BOARD
    	            tableName = new StringBuilder("WCM_BOARD_").append(communityID).toString();
    	            columnName = "BOARD_ID";
    	        }
    	        
    	        // Tests the buffer rather than i, because skipped communities would otherwise
    	        // leave a leading UNION ALL.
    	        if(subQuery.length() > 0){
        		    subQuery.append(" UNION ALL ");
        		}
    	        
        		subQuery.append(" SELECT TITLE, READ_CNT, CONTENTS, KOR_NAME WRITER, CREATE_USER_ID USER_ID, START_DATE CREATE_DATE, ").append(columnName).append(" as BOARD_ID, COMMUNITY_ID, \n");
        		// Dates are compared as fourteen-digit strings against the current time in the
        		// same format. Only posts whose start has passed and whose end has not, and that
        		// are active and open, appear.
        		subQuery.append(" TAG_WORD FROM ").append(tableName).append(" WHERE START_DATE < TO_CHAR(SYSDATE,'YYYYMMDDHH24MISS') AND \n");
        		subQuery.append(" END_DATE > TO_CHAR(SYSDATE,'YYYYMMDDHH24MISS') AND DBSTS='A' AND OPEN_YN='Y' \n");
			}
		    
		    totalQuery.append(subQuery.toString());
		    totalQuery.append(" ) X, WCM_BOARD_CATEGORY BC, WCM_COMMUNITY C, WCM_BOARD_SITE BS \n");
		    totalQuery.append(" WHERE X.COMMUNITY_ID = C.COMMUNITY_ID \n"); 
		    totalQuery.append(" AND C.COMMUNITY_ID = BC.COMMUNITY_ID \n");
		    totalQuery.append(" AND BS.SITE_ID = BC.SITE_ID \n");
		    totalQuery.append(" AND BS.STATUS='A' ");
		    totalQuery.append(" AND BC.STATUS='A'  ");
		    totalQuery.append(" AND C.DBSTS='A' ");
	    
		    // When every active community was skipped, the FROM list would be empty, so no
		    // statement runs and the existing view is left as it was.
		    if(subQuery.length() > 0){
			    search.setStatement(totalQuery.toString());
			    SearchManager.search(search);
		    }
	    }
	    
	    // The buffers are reset so that the photo view starts from empty text.
	    totalQuery.setLength(0);
	    subQuery.setLength(0);	    
	    
	    //PHOTO view 생성
	    params.clear();
	    params.put("DBSTS", "A");
	    params.put("COMMUNITY_TYPE", "PHOTO");
	    rs = this.select(params);
	    
	    if(rs != null && rs.size() > 0){
		    totalQuery.append(" CREATE OR REPLACE VIEW ").append(viewTableName+"_PHOTO").append(" \n");
		    totalQuery.append(" (IMG_URL, IMG_NAME, IMG_WIDTH, IMG_HEIGHT) \n");
		    totalQuery.append(" AS  \n");
		    
		    for(int i = 0; i < rs.size(); i++){
		        
			    String communityID = rs.getRow(i).getString("COMMUNITY_ID");
    	        String tableName = "";
    	        String columnName = "";
    	        
    	        tableName = new StringBuilder("WCM_PHOTO_FILE_").append(communityID).toString();
	            columnName = "PHOTO_ID";
	            
    	        // Here i can decide the separator, because no row is skipped in this loop.
    	        if(i != 0){
        		    subQuery.append(" UNION ALL ");
        		}
    	        
        	    subQuery.append(" SELECT WEB_PATH || '/' || L_IMG_NAME AS IMG_URL, APPD_FILE_NAME AS IMG_NAME,  \n");
        		subQuery.append(" IMG_WIDTH , IMG_HEIGHT \n");
        		subQuery.append(" FROM ").append(tableName).append(" WHERE DBSTS = 'A' \n");
        		
			}		    
		    
		    totalQuery.append(subQuery.toString());
	    
		    // Runs whenever at least one active PHOTO community exists.
		    search.setStatement(totalQuery.toString());
		    SearchManager.search(search);
	    }
	}

	/**
	 * 커뮤니티 리스트 검색
	 * @param reqs 검색 조건
	 * @return RowSet
	 */
	public RowSet selectCommunityList(Hashtable reqs) {

		RowSet resultRS = null;
		Hashtable replace = new Hashtable();
		Hashtable params = new Hashtable();
		ArrayList param = new ArrayList();
		String searchType = (String)reqs.get("SEARCH_TYPE");
		String searchWord = (String)reqs.get("SEARCH_WORD");
		
		// An empty word becomes "%", so the wrapped pattern matches any non-null value.
		if("".equals(searchWord)) {
			searchWord = "%";
		}
		try {
			if ("ALL".equals(searchType)) {
				replace.put("$CONDITION","");
			}else {
				
				StringBuffer sql = new StringBuffer();
				
				if("COMMUNITY_NAME".equals(searchType)) {
					sql.append(" AND " + searchType + " LIKE ? ");
					param.add("%" + searchWord + "%" );
				}else if("CATEGORY_NAME".equals(searchType)) {
					sql.append(" AND NAME LIKE ? ");
					param.add("%" + searchWord + "%" );					
				}
				replace.put("$CONDITION",sql.toString());
				
			}		
			params.put("PARAM",param);
			params.put("_REPLACE", replace);
			
			RequestConnection req = new RequestConnection();
			resultRS = (RowSet) req.request(Request.QUERY, "SELECT_COMMUNITY_INFO", params, dsName);
		
		}catch(Exception e) {
			log("CommunityController.selectCommunityList Exception : " + e);
		}
		return resultRS;
	}
	
	/**
	 * 실명 사용 여부 update
	 * @param params
	 * param[0] - REAL_NAME_YN
	 * param[1] - CATEGORY_ID
	 */
	public void updateRealNameYn(Hashtable params) {
		
		String realNameYn = StringManager.nvl((String)params.get("REAL_NAME_YN"),"");
		String categoryId = StringManager.nvl((String)params.get("CATEGORY_ID"),"");
		String communityID = "";
		Hashtable data = new Hashtable();
		
		BoardCategoryController bcc  = new BoardCategoryController();
		
		// The community is taken from the category's first row. If the category is unknown or has
		// no community ID, nothing is updated. An empty category ID only prints a console message.
		if ( !"".equals(categoryId)) { 
		
			data.put("CATEGORY_ID",categoryId);
			RowSet rs = bcc.select(data);
			
			if ( rs != null && rs.size() > 0 ) {
				communityID = rs.getRow(0).getString("COMMUNITY_ID");
			}
			if ( communityID != null && !"".equals(communityID) ) {
				data.clear();
				data.put("COMMUNITY_ID",communityID);
				data.put("REAL_NAME_YN",realNameYn);
				this.update(data);
			}
		} else {
			System.out.println("CommunityController[updateRealNameYn] : categoryId is Null");
		}
	}

	/**
	 * Writes to standard output only.
	 */
	private void log(String str) {
		System.out.println(str);
	}

	private static boolean isIdentifier(String value) {
		// Requires one or more ASCII letters, digits or underscores and nothing else. "BOARD" and
		// "QNA_2" pass, while null, "" and "BOARD X" fail.
		return value != null && value.matches("[A-Za-z0-9_]+");
	}

}
