/*
 * Manages memo rows that belong to board or photo posts. The memo table name, the parent board
 * table and the parent key column are set per instance, and setMemoTable, setBoardTable and
 * setPkName must be called before the methods that use them. Queries use named statements in
 * BOARD_DATA_SOURCE, passing a PARAM list of bound values and a _REPLACE map of $-placeholders.
 * Inserting or removing a memo also changes the parent post's memo count through BoardController
 * or PhotoController, which read the parent id from params under pkName. Bulk methods act on every
 * memo of one post, and the paged list methods store their total in totalNum.
 */
package elletia.mboard.controller.board;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.beans.repository.RequestConnection;
import elletia.fw.sql.RowSet;
import elletia.fw.util.DateTime;
import elletia.fw.util.StringManager;
import elletia.mboard.controller.MboardController;

public class MemoController extends MboardController {

    /**
     * Used as $TABLE_NAME and as _TABLE for inserts.
     */
    private String memoTableName = "";
    /**
     * Only selectMemoAllList reads this, both as $BOARD_TABLE_NAME and to pick the join column.
     */
    private String boardTableName = "";
    /**
     * The parent id column. It is used both as the $PK_NAME placeholder and as the params key read
     * when updating parent counts, and stays empty until setPkName is called.
     */
    private String pkName = "";
    /**
     * Set by selectMemoListPage and selectMemoAllList; each keeps the old value when its count
     * step finds nothing.
     */
    private int totalNum = 0;
	private static final String dsName = (String)Request.request(Request.SYSTEM, "BOARD_DATA_SOURCE", null);

    public void setMemoTable(String tableName){
        this.memoTableName = tableName;
    }

    public String getMemoTable(){
        return this.memoTableName;
    }

    public void setBoardTable(String tableName){
            this.boardTableName = tableName;
    }

    public String getBoardTable(){
            return this.boardTableName;
    }

    public void setPkName(String pkName){
            this.pkName = pkName;
    }

    public String getPkName(){
            return this.pkName;
    }
    
    public int getTotalNum() {
        return this.totalNum;
    }
    
    /**
     * Gets the next memo_id through SELECT_SEQUENCE. It returns "0" when no row comes back and "1"
     * when the seq column is null or empty.
     */
    public String getSeq() {
                
        String seq = "0";
        
        Hashtable replace = new Hashtable();
        Hashtable params = new Hashtable();
        ArrayList list = new ArrayList();
        
        replace.put("$TABLE_NAME", memoTableName);
        replace.put("$COLUM_NAME", "memo_id");
        params.put("PARAM", list);
        params.put("_REPLACE", replace);
        
        RequestConnection req = new RequestConnection();
        RowSet rowSet = (RowSet) req.request(Request.QUERY, "SELECT_SEQUENCE", params, dsName);
        
        if (rowSet != null && rowSet.size() > 0) 
            seq = rowSet.getRow(0).getString("seq");
        
        if (seq == null || seq.equals("")) 
            seq = "1";
        
        return seq;
    }
    
    /**
     * Inserts a memo with a new MEMO_ID from getSeq. When communityKey is "BOARD" or "PHOTO" it
     * adds one to the parent's memo count; any other value skips the count. Returns false on any
     * exception, even one thrown after the insert succeeded.
     */
    public boolean insertMemo(Hashtable params, String boardTable, String communityKey){
        
        boolean flag = false;
        
        try{
            params.put("_TABLE", memoTableName);
            
            String groupId = StringManager.nvlnull((String)params.get("GROUP_ID"));
            
            String seq = this.getSeq();
            
            params.put("MEMO_ID", seq);
            
        
            // A memo with no GROUP_ID starts its own group whose id is its MEMO_ID; seq "42" gives
            // GROUP_ID "42". Replies arrive with their parent's group id already set.
            if( "".equals(groupId) ){
                params.put("GROUP_ID", seq);
            }

            
            super.insert(params, dsName);
            
            if("BOARD".equals(communityKey)){
                
				BoardController board = new BoardController();
				board.setBoardTable(boardTable);
                board.updateCount((String)params.get(pkName), "MEMO_ADD");
                
            }else if("PHOTO".equals(communityKey)){
                
                PhotoController photo = new PhotoController();
                photo.setPhotoTable(boardTable);
                photo.updateCount((String)params.get(pkName),"MEMO_ADD");
            }
            
            flag = true;
            
        }catch(Exception e){
            log("MemoController.insertMemo Exception : "+e);
        }
        return flag;
    }
    
    /**
     * Passes params to MboardController.update as given, so the caller must supply the table and
     * key. For "BOARD" or "PHOTO" it always sends "MEMO_DEL" to the parent, whatever columns the
     * update changed.
     */
    public boolean updateMemo(Hashtable params, String boardTable, String communityType){
        
        boolean flag = false;
        
        try{
            
            super.update(params, dsName);
            
            if("BOARD".equals(communityType)){
                
				BoardController board = new BoardController();
				board.setBoardTable(boardTable);
                board.updateCount((String)params.get(pkName), "MEMO_DEL");
                
            }else if("PHOTO".equals(communityType)){
                
                PhotoController photo = new PhotoController();
                photo.setPhotoTable(boardTable);
                photo.updateCount((String)params.get(pkName),"MEMO_DEL");
            }
            
            flag = true;
            
        }catch(Exception e){
            
            log("MemoController.updateMemo Exception : "+e);
        
            e.printStackTrace();
        }
        return flag;
    }
    
    /**
     * Takes SOURCE_TABLE, TARGET_TABLE, MEMO_ID and TARGET_BOARD_ID out of params, so they do not
     * reach the update. It uses them to look up the copied memo's id through SELECT_COPY_MEMO_ID,
     * updates that memo, and then lowers the count of the parent board whose name comes from the
     * target table.
     */
    public boolean deleteCopyMemo(Hashtable params){
        
        boolean flag = false;
        RequestConnection req = new RequestConnection();
        RowSet rowset = null;
        Hashtable data = new Hashtable();
        Hashtable replace = new Hashtable();
        ArrayList list = new ArrayList();
        
        try{
            
            String targetTable = (String)params.remove("TARGET_TABLE");
            replace.put("$SOURCE_TABLE", (String)params.remove("SOURCE_TABLE"));
            replace.put("$TARGET_TABLE", targetTable);
            
            list.add(params.remove("MEMO_ID"));
            list.add(params.remove("TARGET_BOARD_ID"));
            data.put("PARAM", list);
            data.put("_REPLACE", replace);
            
            rowset = (RowSet) req.request(Request.QUERY, "SELECT_COPY_MEMO_ID", data);
            
            // If the lookup finds no row, MEMO_ID stays removed from params when the update runs.
            if(rowset != null && rowset.size() > 0 )
                params.put("MEMO_ID", rowset.getRow(0).getString("MEMO_ID") );
            
            // The parent table name comes from the target name by replacing "_MEMO_" with "_", so
            // "X_MEMO_BOARD" becomes "X_BOARD". "BOARD" is checked before "PHOTO", so a name
            // containing both takes the board branch.
            String boardTable = StringManager.replace(targetTable, "_MEMO_", "_");
                
            super.update(params, dsName );
            
            if(boardTable.indexOf("BOARD") > -1){
            
                BoardController board = new BoardController();
                board.setBoardTable(boardTable);
                board.updateCount((String)params.get(pkName), "MEMO_DEL");
                
            }else if(boardTable.indexOf("PHOTO") > -1){
                
                PhotoController photo = new PhotoController();
                photo.setPhotoTable(boardTable);
                photo.updateCount((String)params.get(pkName),"MEMO_DEL");
            }
            
            flag = true;
            
        }catch(Exception e){
        
            log("MemoController.updateMemo Exception : "+e);
        }
        return flag;
    }
    
    /**
     * Changes the status of every memo of one parent post. It binds the current time as
     * yyyyMMddHHmmss, the user and the board id, in the order the query's placeholders expect.
     * Parent counts are left unchanged.
     */
    public boolean updateMemos(String boardId, String updUser){
        
        boolean flag = false;
        
        Hashtable replace = new Hashtable();
        Hashtable params = new Hashtable();
		ArrayList list = new ArrayList();
        
        try{
            
            list.add(DateTime.getFormatString("yyyyMMddHHmmss"));
            list.add(updUser);
            list.add(boardId);
            
            replace.put("$TABLE_NAME", memoTableName);
            replace.put("$PK_NAME", pkName);
            
            params.put("PARAM", list);
            params.put("_REPLACE", replace);
            
            RequestConnection req = new RequestConnection();
            req.request(Request.QUERY, "UPDATE_BOARD_MEMO_DBSTS", params, dsName);
            
            
            flag = true;
        }catch(Exception e){
        
            log(" MemoController.updateMemos Exception : "+e);
            
        }
        return flag;
    }
    
    /**
     * Runs RECOVERY_BOARD_MEMO over all memos of boardId, which is its only bound value.
     */
    public boolean recoveryMemos(String boardId){
      boolean flag = false;
      
      Hashtable replace = new Hashtable();
      Hashtable params = new Hashtable();
      ArrayList list = new ArrayList();
      
      try{
          list.add(boardId);
          
          replace.put("$TABLE_NAME", memoTableName);
          replace.put("$PK_NAME", pkName);
          
          params.put("PARAM", list);
          params.put("_REPLACE", replace);
          
          RequestConnection req = new RequestConnection();
          req.request(Request.QUERY, "RECOVERY_BOARD_MEMO", params, dsName);
          
          flag = true;
      }catch(Exception e){
      
          log(" MemoController.recoveryMemos Exception : "+e);
      }
      return flag;  
    }
    
    /**
     * Runs UPDATE_BOARD_MEMO for all memos of boardId, with the board id as its only bound value.
     */
    public boolean deleteMemos(String boardId){
    
        boolean flag = false;
        
        Hashtable replace = new Hashtable();
        Hashtable params = new Hashtable();
		ArrayList list = new ArrayList();
        
        try{
            list.add(boardId);
            
            replace.put("$TABLE_NAME", memoTableName);
            replace.put("$PK_NAME", pkName);
            
            params.put("PARAM", list);
            params.put("_REPLACE", replace);
            
            RequestConnection req = new RequestConnection();
            req.request(Request.QUERY, "UPDATE_BOARD_MEMO", params, dsName);
            
            flag = true;
        }catch(Exception e){
        
            log(" MemoController.deleteMemos Exception : "+e);
        }
        return flag;
    }
    
    /**
     * Returns every memo of a parent with the given DBSTS, without paging. Returns null on an
     * exception.
     */
    public RowSet selectMemoList(String boardId, String dbsts){
        
        RowSet rowSet = null;
        
        Hashtable replace = new Hashtable();
        Hashtable params = new Hashtable();
        ArrayList list = new ArrayList();
        
        try{
            
            list.add(boardId);
            list.add(dbsts);
            
            replace.put("$TABLE_NAME", memoTableName);
            replace.put("$PK_NAME", pkName);
            
            params.put("PARAM", list);
            params.put("_REPLACE", replace);
            
            RequestConnection req = new RequestConnection();
            rowSet = (RowSet) req.request(Request.QUERY, "SELECT_BOARD_MEMO_LIST", params, dsName);
    
        }catch(Exception e){
        
            log(" MemoController.selectMemoList Exception : "+e);
        }
        return rowSet;
    }
    
    /**
     * Uses a fixed page size of 10, so pageNum 2 binds rows 11 to 20. The total comes from
     * fetching the full list through selectMemoList and counting its rows. When that list is null
     * or empty, totalNum keeps its previous value.
     */
    public RowSet selectMemoListPage(String boardId, String dbsts, int pageNum){
    
        RowSet rowSet = null;
        
        Hashtable replace = new Hashtable();
        Hashtable params = new Hashtable();
        ArrayList list = new ArrayList();
        
        int pageSize = 10;
        int startPage = pageSize*(pageNum-1);
        int endPage = startPage+pageSize;
        
        try{
            
            list.add(boardId);
            list.add(dbsts);
            list.add(new Integer(startPage+1));
            list.add(new Integer(endPage));
            
            replace.put("$TABLE_NAME", memoTableName);
            replace.put("$PK_NAME", pkName);
            
            params.put("PARAM", list);
            params.put("_REPLACE", replace);
            
            rowSet = this.selectMemoList(boardId, dbsts);
            
            if(rowSet != null && rowSet.size() > 0)
                totalNum = rowSet.size();
            
            RequestConnection req = new RequestConnection();
            rowSet = (RowSet) req.request(Request.QUERY, "SELECT_BOARD_MEMO_LIST_PAGE", params, dsName);
            
        }catch(Exception e){
        
            log(" MemoController.selectMemoList Exception : "+e);
        }
        return rowSet;
    }
       
    /**
     * Searches memos joined to their parent posts, with optional filters for status, origin
     * column, reply column, date range, reply flag and owner. Each filter fills a $-placeholder
     * fragment, and its bound values are added in the order origin, reply, dates, owner, which
     * must match the fragments' order in the query text. A count query sets totalNum, then the
     * list query runs with the row range added.
     */
    public RowSet selectMemoAllList(Hashtable reqs, int pageNum, int pageSize){

        RowSet rowSet = null;
        
        Hashtable replace = new Hashtable();
        Hashtable params = new Hashtable();
        ArrayList list = new ArrayList();
        
        RequestConnection req = new RequestConnection();
        
        String searchSts = (String)reqs.get("searchSts");
        
        String startDate = (String)reqs.get("startDate");
        String endDate = (String)reqs.get("endDate");
        
        String searchOriginType = StringManager.nvlnull((String)reqs.get("searchOriginType"));
        String searchOriginText = (String)reqs.get("searchOriginText");
        
        String searchRepl = StringManager.nvlnull((String)reqs.get("searchRepl"));
        String searchReplText = (String)reqs.get("searchReplText");
        
        String userType = (String)reqs.get("USER_TYPE");
        String loginId = (String)reqs.get("LOGIN_ID");
        
        String replyYN = (String)reqs.get("reply_yn");
        
        // Empty search texts become "%", so a chosen column with no text is matched against "%%%".
        if (   "".equals(searchOriginText) )
            searchOriginText = "%";
        
        if ( "".equals(searchReplText) )
            searchReplText = "%";
        
        try{
            
            int startPage = pageSize*(pageNum-1);
            int endPage = startPage+pageSize;
            
            replace.put("$TABLE_NAME", memoTableName);
            replace.put("$BOARD_TABLE_NAME", boardTableName);
            replace.put("$PK_NAME", pkName);
            
            // Any other searchSts, including null, leaves $DBSTS out of the replace map.
            if("ALL".equals(searchSts)){
                replace.put("$DBSTS", " AND D.DBSTS='A' ");
            }else if("A".equals(searchSts)){
                replace.put("$DBSTS",  " AND c.dbsts = 'A'  AND D.DBSTS='A' ");
            }else if("D".equals(searchSts)){
                replace.put("$DBSTS",  " AND c.dbsts = 'D'  AND D.DBSTS='A' ");
            }
			
			if( !"".equals(searchOriginType) ){
			    // The column name is pasted into the SQL after a table alias, so it must pass
			    // isColumnName. Otherwise the throw is caught and null is returned.
			    if( !isColumnName(searchOriginType) )
			        throw new IllegalArgumentException("invalid search type: " + searchOriginType);
			    replace.put("$ORIGIN", (new StringBuilder()).append(" AND d.").append(searchOriginType).append(" LIKE ? ").toString());
			    list.add((new StringBuilder()).append("%").append(searchOriginText).append("%").toString());
			}else{
			    replace.put("$ORIGIN", "");
			}
            
            if( !"".equals(searchRepl) ){
                if( !isColumnName(searchRepl) )
                    throw new IllegalArgumentException("invalid search type: " + searchRepl);
                replace.put("$REPLY", (new StringBuilder()).append(" AND c.").append(searchRepl).append(" LIKE ? ").toString());
				list.add((new StringBuilder()).append("%").append(searchReplText).append("%").toString());
            }else{
                replace.put("$REPLY", "");
            }
            
            // A date is used only when both ends are present. Dashes are removed and times are
            // added, so "YYYY-MM-DD" becomes "YYYYMMDD000000" for the start and "YYYYMMDD235959"
            // for the end, covering both days in full.
            if( startDate != null && endDate != null && !"".equals(startDate) && !"".equals(endDate) ){
                replace.put("$DATE", " AND D.CREATE_DATE_MOD BETWEEN ? AND ? ");
                list.add((new StringBuilder()).append(startDate.replaceAll("-", "")).append("000000").toString());
                list.add((new StringBuilder()).append(endDate.replaceAll("-", "")).append("235959").toString());
            }else{
                replace.put("$DATE", "");
            
            }
            
            if("Y".equals(replyYN)){
                replace.put("$REPLY_YN", " AND c.reply_check = 'Y' ");
            }else{
                replace.put("$REPLY_YN", "");
            }
			
			// A board table name containing "PHOTO" switches the join to PHOTO_ID.
			if( boardTableName != null && boardTableName.indexOf("PHOTO") > -1 ){
			    replace.put("$JOIN", "  AND C.BOARD_ID= D.PHOTO_ID "); 
			} else {
			    replace.put("$JOIN", "  AND C.BOARD_ID= D.BOARD_ID ");
			}
            
            // Users who are not ADMIN see only memos on posts they created, and LOGIN_ID is the
            // last filter value before the range.
            if( !"ADMIN".equals(userType) ){ 
                replace.put("$ADMIN_YN", " AND D.CREATE_USER_ID = ? ");
                list.add(loginId);
            }else{
                replace.put("$ADMIN_YN", "");
            } 
        	
        	params.put("PARAM", list);
            params.put("_REPLACE", replace);
			
			rowSet = (RowSet) req.request(Request.QUERY, "SELECT_MEMO_ALL_COUNT", params, dsName);
            
        	if(rowSet != null && rowSet.size() > 0 ){
                
            	totalNum = rowSet.getRow(0).getInt("cnt");
        	}
			
			// These are added after the count query, so only the list query receives the range.
			list.add(new Integer(startPage+1));
            list.add(new Integer(endPage));
			
			rowSet = (RowSet) req.request(Request.QUERY, "SELECT_MEMO_ALL_LIST", params, dsName);
            
		}catch(Exception e){
        
            log(" MemoController.selectMemoAllList Exception : "+e);
        }
        return rowSet;
    }
    
    /**
     * Accepts a letter or underscore followed by letters, digits, underscores or dots, so "TITLE"
     * passes and "TITLE DESC" fails.
     */
    private static boolean isColumnName(String name){
        return name != null && name.matches("[A-Za-z_][A-Za-z0-9_.]*");
    }

    /**
     * Writes to standard output.
     */
    private void log(String str){
        System.out.println(str);
    }
}
