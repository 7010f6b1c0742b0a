/*
 * Reads and writes photo board rows. Most methods pack positional bind values under "PARAM" and
 * text substitutions under "_REPLACE" into a Hashtable, then run a named query through
 * RequestConnection on the pool named by BOARD_DATA_SOURCE; others use the inherited insert,
 * update, select and delete. Every table name comes from photoTableName, so setPhotoTable must be
 * called before any query. selectPhotoList stores the match count in totalNum, which getTotalNum
 * then returns. Deleting and recovering also call PhotoFileController and MemoController, and
 * insert, soft delete and recovery adjust the community count through CommunityController.
 */
package elletia.mboard.controller.board;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.beans.repository.RequestConnection;
import elletia.fw.sql.RowSet;
import elletia.fw.sql.search.Search;
import elletia.fw.sql.search.SearchImpl;
import elletia.fw.sql.search.SearchManager;
import elletia.fw.util.StringManager;
import elletia.mboard.controller.MboardController;

public class PhotoController extends MboardController {

	/**
	 * Substituted for $TABLE_NAME or _TABLE in nearly every query; it stays "" until setPhotoTable
	 * is called.
	 */
	private String			photoTableName	= "";
	/**
	 * Holds the count from the most recent selectPhotoList call; if that count query returns no
	 * row, the earlier value is kept.
	 */
	private int				totalNum		= 0;
	/**
	 * Resolved once when the class loads and shared by all instances; the related-board methods do
	 * not pass it.
	 */
	private static final String dsName = (String)Request.request(Request.SYSTEM, "BOARD_DATA_SOURCE", null);
	
	public void setPhotoTable(String photoTableName) {
		this.photoTableName = photoTableName;
	}

	public String getPhotoTable() {
		return photoTableName;
	}
	
	public int getTotalNum() {
		return totalNum;
	}
	
	/**
	 * Runs SELECT_SEQUENCE with the photo table and the photo_id column substituted in, and reads
	 * the "seq" column of the first row.
	 */
	public String getSeq() {
		String seq = "0";
		Hashtable  replace = new Hashtable();
		Hashtable  params  = new Hashtable();
		ArrayList  list    = new ArrayList();

		replace.put("$TABLE_NAME",photoTableName);
		replace.put("$COLUM_NAME","photo_id");
		params.put("PARAM", list);
		params.put("_REPLACE", replace);
		RequestConnection req = new RequestConnection();
		RowSet rowSet = (RowSet) req.request (Request.QUERY, "SELECT_SEQUENCE", params, dsName);
		// With no row, seq keeps its initial "0", so "0" is returned rather than "1".
		if ( rowSet != null && rowSet.size() > 0) {
			seq = rowSet.getRow(0).getString("seq");
		}
		// A row with a null or empty seq gives "1".
		if(seq == null || seq.equals("")) {
				seq = "1";
		}
		return seq;
	}
	
	/**
	 * Returns the PHOTO_ID actually stored, or "0" on any exception. Note that reqs is modified in
	 * place.
	 */
	public String insertPhoto(Hashtable reqs) {
		String seq = "0";
		try {
			reqs.put("_TABLE", photoTableName);

			seq = getSeq();
			// getSeq has already run, but a caller-supplied PHOTO_ID is kept unless it is null,
			// "", or the literal text "null".
			if ( (reqs.get("PHOTO_ID") == null) || reqs.get("PHOTO_ID").equals("") || reqs.get("PHOTO_ID").equals("null") ) {
				reqs.put("PHOTO_ID",seq);
			}
			seq = String.valueOf(reqs.get("PHOTO_ID"));

			// PRIMARY_KEY and the CONTENTS CLOB list are added only for the ORACLE vendor; on
			// other vendors the insert gets neither key.
			String dbVendor = Request.dbVendor;
			// Oracle 일 경우 CLOB 컬럼을 위한 처리
			if (dbVendor.equals("ORACLE")) {
				reqs.put("PRIMARY_KEY", "PHOTO_ID");
				ArrayList clobColumns = new ArrayList();
				clobColumns.add("CONTENTS");
				reqs.put("_CLOB_COLUMNS",clobColumns);
			}
			super.insert(reqs,dsName);

			// The community counter is bumped only after the insert returns, and its COMMUNITY_ID
			// comes from the same reqs map.
			CommunityController commController = new CommunityController();
			commController.updateCount((String)reqs.get("COMMUNITY_ID"), "INSERT");
		} catch (Exception e) {
			log("PhotoController.insertPhoto Exception : "+e);
			// A failure in the count update also yields "0", even though the photo row may already
			// be inserted.
			seq = "0";
		}
		return seq;
	}

	/**
	 * Returns true only when super.update finishes without throwing. Like insertPhoto, it adds
	 * keys to the caller's map.
	 */
	public boolean updatePhoto(Hashtable reqs) {
		boolean result = false;
		try {
			reqs.put("_TABLE", photoTableName);
			String dbVendor = Request.dbVendor;
			// Unlike insertPhoto, PRIMARY_KEY is set for every vendor, so the update is keyed on
			// PHOTO_ID.
			reqs.put("PRIMARY_KEY","PHOTO_ID");
			if (dbVendor.equals("ORACLE")) {
				ArrayList clobColumns = new ArrayList();
				clobColumns.add("CONTENTS");
				reqs.put("_CLOB_COLUMNS",clobColumns);
			}
			super.update(reqs,dsName);
			result = true;
		} catch (Exception e) {
			log(" PhotoController.updatePhoto Exception : "+e);
		}
		return result;
	}

	/**
	 * Runs SELECT_PHOTO_LIST_COUNT, then SELECT_PHOTO_LIST with the same filters plus a row range.
	 * It returns the list rows, or null if the first request throws.
	 */
	public RowSet selectPhotoList(Hashtable htPList, int cuttentPage, int pagePerSize, String photoFileTableName) {
		RowSet rowSet = null;
		Hashtable  replace = new Hashtable();
		Hashtable  params  = new Hashtable();
		ArrayList  list    = new ArrayList();
		try {
				// Pages are 1-based. For example, cuttentPage 3 with pagePerSize 10 gives
				// startPage 20 and endPage 30, and the list query later binds 21 and 30.
				int startPage     = (cuttentPage-1)*pagePerSize;
				int endPage   = startPage+pagePerSize;


				String sSearchType = (String)htPList.get("SEARCH_TYPE");
				String sSearchWord = (String)htPList.get("SEARCH_WORD");
				String branchID = StringManager.nvlnull((String)htPList.get("BRANCH_ID"));
				String branchChildID = StringManager.nvlnull((String)htPList.get("BRANCH_CHILD_ID"));
				// The two date keys are removed from htPList, so a caller reusing the map loses
				// them after this call.
				String sListStartDate = StringManager.nvlnull((String)htPList.remove("LIST_START_DATE"));
				String sListEndDate = StringManager.nvlnull((String)htPList.remove("LIST_END_DATE"));

				//set search data
				String conditionData = "";
				// An empty word becomes "%", while a null word stays null.
				if("".equals(sSearchWord)) sSearchWord = "%";
				// A null or unrecognised type falls into the else branch. CONTENTS matches with
				// DBMS_LOB.INSTR on the raw word. Any other type is accepted only if isColumnName
				// passes and is matched with LIKE around the word. Otherwise the buffer stays
				// empty and no condition is added.
				if("ALL".equals(sSearchType)) {
					conditionData = "";
					replace.put("$CONDITION",conditionData);
				}else {
					StringBuffer buffer = new StringBuffer();
					if ("CONTENTS".equals(sSearchType)) {
						buffer.append(" AND ").append(" DBMS_LOB.INSTR( CONTENTS, ?  ) > 0 ");
						list.add(String.valueOf(sSearchWord));
					} else if (isColumnName(sSearchType)) {
						buffer.append(" AND ").append(sSearchType).append(" LIKE ? ");
						list.add("%"+sSearchWord+"%");
					}
					conditionData = buffer.toString();
					replace.put("$CONDITION",conditionData);
				}

				// The date filter is added only when both ends are non-empty. The start bound gets
				// "0000" appended and the end bound "2359", and BETWEEN includes both.
				if (!"".equals(sListStartDate)&&!"".equals(sListEndDate)) {
					String condition = (String)replace.get("$CONDITION");
					condition += " AND START_DATE BETWEEN ? AND ? ";
					replace.put("$CONDITION",condition);
					list.add(sListStartDate+"0000");
					list.add(sListEndDate+"2359");
				}

				// Three cases: branch only binds BRANCH_ID; branch and child bind both; no branch
				// applies only the DBSTS filter, and a child ID is then ignored. DBSTS is spliced
				// into the text as given.
				if(!"".equals(branchID) && "".equals(branchChildID) ) {
					conditionData = " AND DBSTS IN ( "+htPList.get("DBSTS") +" ) AND BRANCH_ID = ? ";
					replace.put("$BRANCH",conditionData);
					list.add(branchID);
				}else if(!"".equals(branchID) && !"".equals(branchChildID) ) {
					conditionData = " AND DBSTS IN ( "+htPList.get("DBSTS") +" ) AND BRANCH_ID = ? AND BRANCH_CHILD_ID = ? ";
					replace.put("$BRANCH",conditionData);
					list.add(branchID);
					list.add(branchChildID);
				}else {
					conditionData = " AND DBSTS IN ( "+htPList.get("DBSTS") +" ) ";
					replace.put("$BRANCH",conditionData);
				}




				//set table info
				replace.put("$TABLE_NAME", photoTableName);
				replace.put("$FILE_TABLE_NAME", photoFileTableName);

				//set status condition
				replace.put("$DBSTS"," AND dbsts in ("+htPList.get("DBSTS")+") ");

				// Get Photo Counting
				params.put("PARAM", list);
				params.put("_REPLACE", replace);
				RequestConnection req = new RequestConnection();
				// totalNum is set only from a non-empty result, using the cnt column.
				rowSet = (RowSet) req.request (Request.QUERY, "SELECT_PHOTO_LIST_COUNT", params, dsName);
				if ( rowSet != null && rowSet.size() > 0) {
					totalNum = rowSet.getRow(0).getInt("cnt");
				}

				// The count rows are cleared before the variable is reused for the list result.
				if (rowSet != null)
					rowSet.clear();
				// Only params is cleared. list and replace carry over, so the list query receives
				// the same filter values followed by the two range bounds, in the order they were
				// added.
				params.clear();

				// Get Photo List
				list.add(new Integer(startPage + 1));
				list.add(new Integer(endPage));
				params.put("PARAM", list);
				params.put("_REPLACE", replace);
				rowSet = (RowSet) req.request (Request.QUERY, "SELECT_PHOTO_LIST", params, dsName);

		} catch (Exception e) {
			log(" PhotoController.selectPhotoList Exception : "+e);
		}
		return rowSet;
	}

	/**
	 * Looks up one photo by ID, restricted to the given status list, which is inserted into the IN
	 * clause verbatim, for example "'A','D'".
	 */
	public RowSet selectPhotoInfo(String photoId, String dbsts) {
		RowSet rowSet = null;
		Hashtable  replace = new Hashtable();
		Hashtable  params  = new Hashtable();
		ArrayList  list    = new ArrayList();
		try {
				list.add(photoId);
				
				//set table info
				replace.put("$TABLE_NAME", photoTableName);
				//set status condition
				replace.put("$DBSTS"," AND DBSTS in ("+dbsts+") ");

				params.put("PARAM", list);
				params.put("_REPLACE", replace);
				RequestConnection req = new RequestConnection();
				rowSet = (RowSet) req.request (Request.QUERY, "SELECT_PHOTO_INFO", params, dsName);

		} catch (Exception e) {
			log(" PhotoController.selectPhotoInfo Exception : "+e);
		}
		return rowSet;
	}
	
	/**
	 * Same query with $DBSTS empty, so rows of any status match.
	 */
	public RowSet selectPhotoInfo(String photoId) {
		RowSet rowSet = null;
		Hashtable  replace = new Hashtable();
		Hashtable  params  = new Hashtable();
		ArrayList  list    = new ArrayList();
		try {
				list.add(photoId);
				
				//set table info
				replace.put("$TABLE_NAME", photoTableName);
				//set status condition
				replace.put("$DBSTS","");

				params.put("PARAM", list);
				params.put("_REPLACE", replace);
				RequestConnection req = new RequestConnection();
				rowSet = (RowSet) req.request (Request.QUERY, "SELECT_PHOTO_INFO", params, dsName);

		} catch (Exception e) {
			log(" PhotoController.selectPhotoInfo Exception : "+e);
		}
		return rowSet;
	}

	/**
	 *
	 * @param photo_id
	 * @param updateType 업데이트 유형.
	 */
	public void updateCount(String photo_id, String updateType) {
		// Increments one counter column on the photo row. MEMO_DEL first reads the current memo
		// count.
		Hashtable  replace = new Hashtable();
		Hashtable  params  = new Hashtable();
		ArrayList  list    = new ArrayList();

		list.add(photo_id);

		replace.put("$TABLE_NAME", photoTableName);
		// Any updateType outside these six leaves $SET unset, but UPDATE_PHOTO_COUNT is still
		// sent.
		if("READ".equals(updateType)) {
			replace.put("$SET"," read_cnt = read_cnt+1 ");
		}else if("RECMD".equals(updateType)) {
			replace.put("$SET"," recmd_cnt = recmd_cnt+1 ");
		}else if("MEMO_ADD".equals(updateType)) {
			replace.put("$SET"," memo_cnt = memo_cnt+1 ");
		}else if ("AGREE".equals(updateType)){
			replace.put("$SET", " agree_cnt = agree_cnt + 1 ");
		}else if ("DISSENSION".equals(updateType)){
			replace.put("$SET", " dissension_cnt = dissension_cnt + 1 ");
		}else if("MEMO_DEL".equals(updateType)){
			// Reads the row through the inherited select, keyed by PHOTO_ID and _TABLE, to get
			// MEMO_CNT.
			params.put("PHOTO_ID",photo_id);
			params.put("_TABLE", photoTableName);
			RowSet rowSet = select(params);
			int memoCnt = 0;
			if ( rowSet != null && rowSet.size() > 0) {
				memoCnt = rowSet.getRow(0).getInt("MEMO_CNT");
			}
			// A count of zero or below, or a missing row, writes 0 instead of decrementing, so
			// memo_cnt does not drop below zero.
			if( memoCnt > 0 ) {
				replace.put("$SET"," memo_cnt = memo_cnt-1 ");
			} else {
				replace.put("$SET"," memo_cnt = 0 ");
			}
		}

		// Clearing removes the PHOTO_ID and _TABLE keys used for the lookup, leaving only the bind
		// list and replacements for the update.
		params.clear();
		params.put("PARAM", list);
		params.put("_REPLACE", replace);
		RequestConnection req = new RequestConnection();
		req.request(Request.QUERY, "UPDATE_PHOTO_COUNT", params, dsName);
	}

	/**
	 * A soft delete. It sets the row status, then handles files, memos and the community count in
	 * that order. Returns false if any step throws, but the steps already done are not undone
	 * here.
	 */
	public boolean deletePhoto(Hashtable reqs, String communityKey, String memoTableName, String photoFileTableName) {
		boolean result = false;
		Hashtable  replace = new Hashtable();
		Hashtable  params  = new Hashtable();
		ArrayList  list    = new ArrayList();
		try {
			// 실제로 삭제하지 않고 상태(DBSTS)만 변경한다.
			list.add(reqs.get("DBSTS"));
			// Bind values are added in the order DBSTS, UPDATE_DATE, UPDATE_USER_ID, PHOTO_ID.
			list.add(reqs.get("UPDATE_DATE"));
			list.add(reqs.get("UPDATE_USER_ID"));
			list.add(reqs.get("PHOTO_ID"));
			replace.put("$TABLE_NAME", photoTableName);
			params.put("PARAM", list);
			params.put("_REPLACE", replace);
			RequestConnection req = new RequestConnection();
			req.request(Request.QUERY, "UPDATE_PHOTO_STATUS", params, dsName);
			// The file table is passed in by the caller here, whereas recoveryPhotoList and
			// deletePhotoList derive it from photoTableName.
			PhotoFileController photoFile = new PhotoFileController();
			photoFile.setPhotoFileTable(photoFileTableName);
			photoFile.deleteFileList((String)reqs.get("PHOTO_ID"), (String)reqs.get("UPDATE_USER_ID"), false);

			MemoController memo = new MemoController();
			memo.setMemoTable(memoTableName);
			memo.setPkName("BOARD_ID");
			memo.updateMemos((String)reqs.get("PHOTO_ID"), (String)reqs.get("UPDATE_USER_ID"));

			CommunityController comm = new CommunityController();
			comm.updateCount(communityKey , "DELETE" );

			result = true;
		} catch (Exception e) {
			log("PhotoController.deletePhoto Exception "+e);
		}
		return result;
	}

	/**
	 * Finds the single neighbouring visible photo for prev/next navigation by building SQL text
	 * directly and running it through SearchManager. Returns an empty Hashtable when no neighbour
	 * matches.
	 */
	public Hashtable naviPage(Hashtable reqs) {
		Search search = new SearchImpl();
		Hashtable result = new Hashtable();
		RowSet rowSet = null;
		String noticeYN = StringManager.nvl((String) reqs.get("NOTICE_YN"), "N");
		// 따옴표는 SQL 리터럴용으로 이스케이프한다.
		String sortdate = StringManager.nvl((String) reqs.get("CREATE_DATE_MOD"), "").replace("'", "''");
		String reDepth = StringManager.nvl((String) reqs.get("RE_DEPTH"), "0");
		String boardID = StringManager.nvl((String) reqs.get("BOARD_ID"), "").replace("'", "''");
		String searchType = StringManager.nvl((String) reqs.get("SEARCH_TYPE"), "ALL");
		String searchWord = StringManager.nvlnull((String) reqs.get("SEARCH_WORD")).replace("'", "''");
		String type = StringManager.nvlnull((String) reqs.get("TYPE"));
		StringBuffer query = new StringBuffer();
		query.append(" SELECT PHOTO_ID as BOARD_ID, TITLE, DBSTS, OPEN_YN, CREATE_USER_ID FROM ( ");
		query.append(" SELECT * FROM ").append(photoTableName);
		query.append(" WHERE ");
		// Notice posts are ordered by CREATE_DATE_MOD, and all others by PHOTO_ID compared as
		// strings. PREV looks at keys greater than or equal to the current one, and NEXT at keys
		// below it.
		if ("PREV".equals(type)) {
			if ("Y".equals(noticeYN)) {
				query.append(" CREATE_DATE_MOD >= '").append(sortdate).append("' ");
			} else {
				query.append(" PHOTO_ID >=  '").append(boardID).append("' ");
				Integer.parseInt(reDepth);
			}
		} else if ("NEXT".equals(type)) {
			if ("Y".equals(noticeYN)) {
				query.append(" CREATE_DATE_MOD < '").append(sortdate).append("' ");
			} else {
				query.append(" PHOTO_ID <  '").append(boardID).append("' ");
				Integer.parseInt(reDepth);
			}
		} 
		query.append(" AND DBSTS = 'A' ");
		// The current photo has to be excluded because the PREV comparison uses >= and would
		// otherwise return it first.
		query.append(" AND PHOTO_ID != '").append(boardID).append("' ");//동일 포토방은 열외 
		//시작 일과 끝 일이 지정 되어 오픈 되는 경우에 사용함 
		query.append(" and start_date <= to_char(sysdate, 'RRRRMMDDHH24MISS') and end_date >= to_char(sysdate, 'RRRRMMDDHH24MISS') ");
		// CONDITION QUERY 정의 
		if (!"ALL".equals(searchType) && !"".equals(searchWord)) {//ALL SEARCH는 열외이고 
			// Matches are case-insensitive for KOR_NAME and plain columns because both sides are
			// upper-cased. KOR_NAME goes through a subquery on the same table. A type failing
			// isColumnName adds no filter.
			StringBuffer tempBuffer = new StringBuffer();
			if ("CONTENTS".equals(searchType)){//CONTETNS SEARCH?
				if ("ORACLE".equals(Request.dbVendor))/** ORACLE?*/ {query.append(" AND DBMS_LOB.INSTR( CONTENTS, '").append(searchWord).append("' ) > 0 ");}
				else/** NOT ORACLE?*/ {query.append(" AND CONTENTS like  '%").append(searchWord).append("%' ");}
			} else if ("KOR_NAME".equals(searchType)) {
				query.append(" AND ").append(" PHOTO_ID IN ");
				query.append(" (SELECT PHOTO_ID FROM ").append(photoTableName).append(" WHERE UPPER(").append(searchType).append(") LIKE '%");
				query.append(searchWord.toUpperCase()).append("%') ");
			} else if (isColumnName(searchType)) {
				query.append(" AND ").append("UPPER(").append(searchType).append(") LIKE ");
				query.append(" '%").append(searchWord.toUpperCase()).append("%' ");
			}
		}
		// The sort is chosen so the nearest row comes first: ascending for PREV and descending for
		// NEXT.
		if ("PREV".equals(type)) {
			if ("Y".equals(noticeYN)) {
				query.append(" ORDER BY CREATE_DATE_MOD ASC ) ");
			} else {
				query.append(" ORDER BY PHOTO_ID ASC ) ");
			}
		} else if ("NEXT".equals(type)) {
			if ("Y".equals(noticeYN)) {
				query.append(" ORDER BY CREATE_DATE_MOD DESC ) ");
			} else {
				query.append(" ORDER BY PHOTO_ID DESC ) ");
			}
		}
		// The outer ROWNUM < 2 keeps only that first, nearest row.
		query.append(" WHERE ROWNUM < 2 ");
		search.setStatement(query.toString());
		search.setPoolName(dsName);
		rowSet = elletia.fw.sql.search.SearchManager.search(search);
		if ("Y".equals((String)reqs.get("DEBUG"))) {
			System.out.println("query:::::::prevPage:::::::"+query.toString());
			System.out.println("rowset::::::prevPage:::::::::::"+rowSet);
		}
		// Only the first row's five columns are copied, with PHOTO_ID aliased as BOARD_ID.
		if (rowSet != null && rowSet.size() > 0) {
			result.put("BOARD_ID", rowSet.getRow(0).getString("BOARD_ID"));
			result.put("TITLE", rowSet.getRow(0).getString("TITLE"));
			result.put("DBSTS", rowSet.getRow(0).getString("DBSTS"));
			result.put("OPEN_YN", rowSet.getRow(0).getString("OPEN_YN"));
			result.put("CREATE_USER_ID", rowSet.getRow(0).getString("CREATE_USER_ID"));
		}
		return result;
	}

	/**
	 * Lists related-board rows. The table name is both substituted and bound as the first
	 * parameter, with boardId second. Returns null on failure.
	 */
	public RowSet selectRelated(String relatedTableName, String boardId) {
		RowSet rowSet = null;
		try {
			Hashtable params = new Hashtable();
			Hashtable replace = new Hashtable();
			ArrayList list = new ArrayList();
			replace.put("$TABLE_NAME", relatedTableName);
			list.add(relatedTableName);
			list.add(boardId);
			params.put("PARAM", list);
			params.put("_REPLACE", replace);
			RequestConnection req = new RequestConnection();
			// This is the four-argument request form, without dsName.
			rowSet = (RowSet) req.request (Request.QUERY, "SELECT_BOARD_RELATED_LIST", params);
		} catch (Exception e) {
			System.out.println("selectRelated exception:::::"+e.getMessage());
		}
		return rowSet;
	}

	/**
	 * Inserts one related-board row for each ID in RELATED_DATA, reusing the caller's map for
	 * every insert.
	 */
	public void insertRelated(Hashtable reqs) {
		try {
			// RELATED_DATA is removed so the array itself is not passed to insert, and a caller
			// that needs it again must put it back.
			String[] relatedData = (String[])reqs.remove("RELATED_DATA");
			int cnt = relatedData == null ? 0 : relatedData.length;
			if (relatedData != null && cnt > 0) {
				// Each pass overwrites RELATED_BOARD_ID. An exception stops the loop, and earlier
				// inserts remain.
				for (int i = 0; i < cnt; i++) {
					reqs.put("_TABLE", "WCM_BOARD_RELATED");
					reqs.put("RELATED_BOARD_ID", relatedData[i]);
					super.insert(reqs);
				}
			}
		}catch (Exception e) {
			System.out.println("insertRelated exception:::::"+e.getMessage());
		}
	}

	/**
	 * Copies the related links of BOARD_ID in COMMUNITY_ID onto COPY_BOARD_ID in
	 * COPY_COMMUNITY_ID.
	 */
	public void insertCopyRelated(Hashtable reqs) {

			try {
				RequestConnection req = new RequestConnection();
				Hashtable  params  = new Hashtable();
				Hashtable  replace = new Hashtable();
				ArrayList  list    = new ArrayList();
				RowSet rowSet      = null;
				String communityId = (String)reqs.get("COMMUNITY_ID");
				String boardId     = (String)reqs.get("BOARD_ID");
				String cpComnnuityId = (String)reqs.get("COPY_COMMUNITY_ID");
				String cpBoardId     = (String)reqs.get("COPY_BOARD_ID");

				// The community IDs themselves are substituted as table names for the source and
				// copy tables.
				replace.put("$COPY_TABLE", cpComnnuityId);
				replace.put("$TABLE_NAME", communityId);
				list.add(communityId);
				list.add(boardId);
				params.put("PARAM", list);
				params.put("_REPLACE", replace);
				rowSet = (RowSet) req.request (Request.QUERY, "SELECT_BOARD_RELATED_FOR_COPY", params);

				// Clearing drops PARAM and _REPLACE, so each insert gets only the copy keys plus
				// _TABLE and RELATED_BOARD_ID.
				params.clear();
				params.put("BOARD_ID", cpBoardId);
				params.put("COMMUNITY_ID", cpComnnuityId);
				if ( rowSet != null && rowSet.size() > 0) {
					for ( int i = 0; i < rowSet.size(); i++) {
						params.put("_TABLE" , "WCM_BOARD_RELATED");
						params.put("RELATED_BOARD_ID" , rowSet.getRow(i).getString("BOARD_ID"));
						super.insert(params);
					}
				}

			} catch (Exception e) {
				System.out.println("insertCopyRelated exception:::::"+e.getMessage());
			}
	}

	/**
	 * Replaces links by deleting all related rows and reinserting the given set.
	 */
	public void updateRelated(Hashtable reqs){
		try {
			// RELATED_DATA is taken out before deleteRelated so the delete does not receive the
			// array, then restored for insertRelated.
			String[] relatedData = (String[])reqs.remove("RELATED_DATA");
			deleteRelated(reqs);
			reqs.put("RELATED_DATA" ,relatedData);
			insertRelated(reqs);
		}catch (Exception e) {
			System.out.println("updateRelated exception:::::"+e.getMessage());
		}
	}

	/**
	 * Every key left in reqs besides _TABLE is passed to super.delete unchanged.
	 */
	public void deleteRelated(Hashtable reqs) {
		try {
			reqs.put("_TABLE", "WCM_BOARD_RELATED");
			super.delete(reqs);
		}catch (Exception e) {
			System.out.println("deleteRelated exception:::::"+e.getMessage());
		}
	}

	/**
	 * Writes to standard output only.
	 */
	private void log(String msg) {
		System.out.println(msg);
	}

	/**
	 * Allows only identifier-shaped names: CREATE_USER_ID passes, while A.B fails because of the
	 * dot, and null fails.
	 */
	private static boolean isColumnName(String name) {
		return name != null && name.matches("[A-Za-z_][A-Za-z0-9_]*");
	}


	/**
	 * Undoes a soft delete in four steps: photo row, file rows, memos, then the community count.
	 * Returns false if any step throws, and earlier steps stay applied.
	 */
	public boolean recoveryPhotoList(Hashtable reqs, String communityKey, String memoTableName) {
		boolean result = false;
		Hashtable  replace = new Hashtable();
		Hashtable  params  = new Hashtable();
		ArrayList  list    = new ArrayList();
		try {
			// 1. 포토 테이블 레코드 복구 
			String photoId = (String)reqs.get("PHOTO_ID");
			list.add(photoId);
			replace.put("$TABLE_NAME", photoTableName);

			params.put("PARAM", list);
			params.put("_REPLACE", replace);
			RequestConnection req = new RequestConnection();
			req.request(Request.QUERY, "RECOVERY_PHOTO_INFO", params, dsName);

			// 2. 하부 파일 테이블 컨텐츠 복구
			PhotoFileController photoFile = new PhotoFileController();			
			// The file table name is derived by StringManager.replace of "_PHOTO_" with
			// "_PHOTO_FILE_" in photoTableName.
			photoFile.setPhotoFileTable(StringManager.replace(photoTableName, "_PHOTO_" ,"_PHOTO_FILE_"));			
			photoFile.recoveryFileList(photoId, communityKey);

			// 3. 하부 메모 테이블 컨텐츠 복구			 
			MemoController memo = new MemoController();
			memo.setMemoTable(memoTableName);
			memo.setPkName("BOARD_ID");
			memo.recoveryMemos(photoId);

			// 4. Community Table 카운트 업데이트
			CommunityController comm = new CommunityController();
			// The count is adjusted with "INSERT", the same call insertPhoto makes.
			comm.updateCount(communityKey , "INSERT" );

			result = true;
		} catch (Exception e) {
			// The log text names BoardController.recoveryBoardList, which is what appears in
			// output for this method.
			log("BoardController.recoveryBoardList Exception "+e);
		}
		return result;
	}

	/**
	 * Removes the photo row through DELETE_PHOTO_INFO, then its files and memos. Unlike
	 * deletePhoto, it leaves the community count unchanged.
	 */
	public boolean deletePhotoList(Hashtable reqs, String communityKey, String memoTableName) {
		boolean result = false;
		Hashtable  replace = new Hashtable();
		Hashtable  params  = new Hashtable();
		ArrayList  list    = new ArrayList();
		String photoId = (String)reqs.get("PHOTO_ID");
		try {
			// 1. 포토 테이블 레코드 삭제 
			list.add(photoId);
			replace.put("$TABLE_NAME", photoTableName);

			params.put("PARAM", list);
			params.put("_REPLACE", replace);
			RequestConnection req = new RequestConnection();
			req.request(Request.QUERY, "DELETE_PHOTO_INFO", params, dsName);

			// 2. 하부 파일 테이블 컨텐츠 삭제
			PhotoFileController photoFile = new PhotoFileController();			
			photoFile.setPhotoFileTable(StringManager.replace(photoTableName, "_PHOTO_" ,"_PHOTO_FILE_"));			
			// Passes true as the third argument, where deletePhoto passes false.
			photoFile.deleteFileList(photoId, (String)reqs.get("UPDATE_USER_ID"), true);

			// 3. 하부 메모 테이블 컨텐츠 삭제
			MemoController memo = new MemoController();
			memo.setMemoTable(memoTableName);
			memo.setPkName("BOARD_ID");
			// Memos are looked up with the key column BOARD_ID, matching deletePhoto and
			// recoveryPhotoList.
			memo.deleteMemos(photoId);

			result = true;
		} catch (Exception e) {
			log("BoardController.deleteBoardList Exception "+e);
		}
		return result;
	}


} // .. PhotoController
