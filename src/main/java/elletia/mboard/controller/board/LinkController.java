/*
 * Manages rows of a link board table whose name is set per instance, using named queries against
 * the BOARD_DATA_SOURCE data source. Most methods build a params Hashtable that holds a PARAM list
 * of bound values and a _REPLACE map of $-placeholders, which RequestConnection.request splices
 * into the named query's text. setBoardTable must be called before any query method, because the
 * table name goes straight into the SQL. selectBoardList stores the matching row count in totalNum
 * for a later getTotalNum call. insertBoard and deleteBoard also adjust the owning community's
 * count through CommunityController.
 */
package elletia.mboard.controller.board;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.beans.repository.RequestConnection;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.mboard.controller.MboardController;

public class LinkController extends MboardController {

    /**
     * Empty until setBoardTable is called; every query uses it as $TABLE_NAME or _TABLE.
     */
    private String boardTableName = "";
    /**
     * Only selectBoardList sets this, from its count query; if that query returns no rows or
     * throws, the previous value is kept.
     */
    private int totalNum = 0;
	/**
	 * Read once when the class loads, from the system-level setting, and shared by all instances.
	 */
	private static final String dsName =  (String)Request.request(Request.SYSTEM, "BOARD_DATA_SOURCE", null);

    public void setBoardTable(String tableName){
        this.boardTableName = tableName;
    }

    public String getBoardTable(){
        return boardTableName;
    }
    
    public int getTotalNum() {
        return this.totalNum;
    }

    /**
     * Runs SELECT_SEQUENCE with no bound values, naming the table and the link_id column through
     * placeholders, and returns the row's "seq" column as the next link id.
     */
    public String getSeq() {

        String seq = "0";

        Hashtable replace = new Hashtable();
        Hashtable params = new Hashtable();
        ArrayList list = new ArrayList();

        replace.put("$TABLE_NAME", boardTableName);
        replace.put("$COLUM_NAME", "link_id");
        params.put("PARAM", list);
        params.put("_REPLACE", replace);

        RequestConnection req = new RequestConnection();
        RowSet rowSet = (RowSet) req.request(Request.QUERY, "SELECT_SEQUENCE", params, dsName);

        if (rowSet != null && rowSet.size() > 0){
            seq = rowSet.getRow(0).getString("seq");
        }
        // A null or empty seq column becomes "1", so ids start at 1. An empty result set skips the
        // read above and leaves "0" instead.
        if(seq == null || seq.equals(""))
            seq = "1";

        return seq;
    }

    /**
     * Adds _TABLE, LINK_ID and PRIMARY_KEY to the caller's params, so the caller's Hashtable is
     * changed. It inserts through MboardController.insert, then counts the insert against the
     * COMMUNITY_ID held in params. A throw from updateCount after a successful insert still makes
     * the method return "0".
     */
    public String insertBoard(Hashtable params){

        String seq = "0";

        try{
            params.put("_TABLE", boardTableName);

            // The id is taken before the insert; "0" comes back if any step throws.
            seq = getSeq();
            params.put("LINK_ID", seq);
            params.put("PRIMARY_KEY", "LINK_ID");
            super.insert(params, dsName);
            
            CommunityController commController = new CommunityController();
            commController.updateCount((String)params.get("COMMUNITY_ID"),"INSERT");
        }catch(Exception e){
			e.printStackTrace();
            log("BoardController.insertBoard Exception : "+e);
            seq = "0";
        }

        return seq;
    }

    /**
     * Updates the row whose LINK_ID is in params and adds _TABLE and PRIMARY_KEY to the caller's
     * table. Returns false only when the update throws.
     */
    public boolean updateBoard(Hashtable params){

        boolean flag = false;
        try{
            params.put("_TABLE", boardTableName);
            params.put("PRIMARY_KEY", "LINK_ID");
            super.update(params, dsName);

            flag = true;
        }catch(Exception e){
            log(" BoardController.updateBoard Exception : "+e);
        }
        return flag;
    }

    /**
     * Reads MAX(SORT_NO) through the generic select and returns that value plus one as a string; a
     * maximum of 7 gives "8". Returns "1" when no row comes back and null when the maximum is
     * null. A non-numeric value makes parseInt throw out of the method, because nothing here
     * catches it.
     */
    public String getNextSequence(){

        String sequence = "1";
        int num = 1;

        Hashtable param = new Hashtable();
        param.put("_COLUMNS", "MAX(SORT_NO)");
        param.put("_TABLE", boardTableName);
        RowSet rowSet = super.select(param, dsName);

        if(rowSet != null && rowSet.size() > 0){
            Row row = rowSet.getRow(0);
            sequence = row.getString("MAX(SORT_NO)");

            if(sequence != null){
                num = Integer.parseInt(sequence);
                num++;
                sequence =  (new Integer(num)).toString();
            }else{
                sequence = null;
            }
        }

        return sequence;
    }

    /**
     * Counts active links that match a search, per active LINK community. Each community has its
     * own board table, so the method builds one grouped count per community and joins them with
     * UNION ALL. Returns null when there are no communities or when anything throws.
     */
    public RowSet searchBoardList( String searchType, String searchWord){
        RowSet rowSet = null;

        Hashtable replace = new Hashtable();
        Hashtable params = new Hashtable();
        ArrayList list = new ArrayList();

        StringBuffer str = new StringBuffer();
        StringBuffer sql = new StringBuffer();
        try {
			
            // "ALL" adds no filter, so no values are bound for that type.
            if("ALL".equals(searchType)){
                str.append(" ");
            }else if("CONTENTS".equals(searchType)){
                str.append(" AND "+" b.CONTENTS LIKE ? ");
            }else{
                // An empty word becomes "%", which is wrapped into "%%%" below and matches every
                // non-null value.
                if("".equals(searchWord))
                    searchWord = "%";

                // searchType is pasted into the SQL text, so it must look like a plain or dotted
                // column name. Otherwise the exception is caught below and null is returned.
                if(!isColumnName(searchType))
                    throw new IllegalArgumentException("invalid search type: " + searchType);

                // Upper-casing both the column and the bound word makes this match
                // case-insensitive; the CONTENTS branch matches case-sensitively.
                str.append(" AND "+"UPPER("+searchType+")" + " LIKE ? " );
            }
			
            CommunityController commController = new CommunityController();
            // The same params table is reused for the search query later, so DBSTS and
            // COMMUNITY_TYPE stay in it next to PARAM and _REPLACE.
            params.put("DBSTS", "A");
            params.put("COMMUNITY_TYPE", "LINK");
            RowSet commSet = commController.select(params, dsName);
			

            if( commSet != null && commSet.size() > 0){

                for(int i=0; i < commSet.size(); i++){
                    Row row = commSet.getRow(i);

                    // The table in each member comes from that community's board_table_name row,
                    // and the shared filter str is appended to every member. With two communities
                    // the text becomes "SELECT … GROUP BY … UNION ALL SELECT … GROUP BY …", with
                    // two bound values unless the type is ALL.
                    sql.append(" SELECT COUNT(b.link_id) cnt,  a.community_id ")
                        .append(" FROM wcm_community a, ")
                            .append(row.getString("board_table_name")).append(" b ")
                        .append(" WHERE a.community_id = b.community_id ")
                        .append("   AND b.dbsts='A' ")
                        .append(str.toString())
                        .append(" GROUP BY a.community_id ") ;

                    if( i + 1 != commSet.size())
                        sql.append(" UNION ALL ");

                    // one bound value per UNION member
                    if(!"ALL".equals(searchType) && !"CONTENTS".equals(searchType))
                        list.add("%"+searchWord.toUpperCase()+"%");
                    else if("CONTENTS".equals(searchType))
                        list.add("%"+searchWord+"%");
                }
            }

			// When no community rows were found, sql stays empty, no query runs and null is
			// returned.
			if( sql.length() > 0 ){
				replace.put("$FULL_SQL", sql.toString());

				params.put("PARAM", list);
				params.put("_REPLACE", replace);

				RequestConnection req = new RequestConnection();
				rowSet = (RowSet) req.request(Request.QUERY, "SEARCH_LINK_LIST", params, dsName);
			}

        } catch (Exception e){
            log(" BoardController.searchBoardList Exception : "+e);
        }
        return rowSet;
    }

    /**
     * Returns one page of the current table, filtered by DBSTS and an optional search, where
     * pageNum is 1-based. A count query runs first to set totalNum, then the list query runs with
     * the same values plus a row range. For pageNum 3 and pageSize 10, startPage is 20 and endPage
     * is 30, so rows 21 to 30 are bound.
     */
    public RowSet selectBoardList(Hashtable reqs, int pageNum, int pageSize){

        RowSet rowSet = null;

        Hashtable replace = new Hashtable();
        Hashtable params = new Hashtable();
        ArrayList list = new ArrayList();

        String searchType = (String)reqs.get("SEARCH_TYPE");
        String searchWord = (String)reqs.get("SEARCH_WORD");
        try{
            // DBSTS is always the first bound value, ahead of any search value and the range.
            list.add(reqs.get("DBSTS"));
            
            // A missing SEARCH_TYPE (null) goes to the else branch and fails isColumnName. The
            // throw is caught and null is returned.
            if("ALL".equals(searchType)){
            	replace.put("$CONDITION", "");
            }else{
                StringBuffer sql = new StringBuffer();
                
                if("CONTENTS".equals(searchType)){
		                    // On Oracle the raw word is bound and matched when DBMS_LOB.INSTR
		                    // finds it at a position above 0. Other vendors use LIKE with the word
		                    // wrapped in %.
		                    if("ORACLE".equals(Request.dbVendor)){
		                        sql.append(" AND "+" DBMS_LOB.INSTR( CONTENTS, ?  ) > 0 ");
		                        list.add(searchWord);
		                    }else{
		                        sql.append(" AND "+" CONTENTS like ? ");
		                        list.add("%"+searchWord+"%");
		                    }
                }else if("KOR_NAME".equals(searchType)){
                	
                	sql.append(" AND ");
                   // Matching works on whole groups: if any row of a GROUP_ID has a matching
                   // KOR_NAME, every row of that group is selected, limited to OPEN_YN = 'Y'.
                   sql.append(" GROUP_ID IN ").append(" (SELECT GROUP_ID FROM " + boardTableName + " WHERE UPPER("+searchType+")" + " LIKE ? GROUP BY GROUP_ID ) ");
                	sql.append(" AND OPEN_YN = 'Y' ");
                	
                	list.add("%"+searchWord.toUpperCase()+"%");
                }else{
                   if(!isColumnName(searchType))
                       throw new IllegalArgumentException("invalid search type: " + searchType);
                   sql.append(" AND "+"UPPER("+searchType+")" + " LIKE ? " );
                   list.add("%"+searchWord.toUpperCase()+"%");
                }
                
                replace.put("$CONDITION", sql.toString());
            }
          
            int startPage = pageSize * (pageNum - 1);
            int endPage = startPage + pageSize;
            
            replace.put("$TABLE_NAME", boardTableName);
            params.put("PARAM", list);
            params.put("_REPLACE", replace);
            RequestConnection req = new RequestConnection();
        	rowSet = (RowSet) req.request(Request.QUERY, "SELECT_LINK_LIST_COUNT", params, dsName);
        	
        	if(rowSet != null && rowSet.size() > 0){
        		totalNum = rowSet.getRow(0).getInt("cnt");
        	}
        	
        	if(rowSet != null)
        		rowSet.clear();

            // The range values are added only after the count query has run, so the count binds
            // just the filter values and the list binds the filter values plus the range.
            list.add( new Integer(startPage + 1) );
            list.add( new Integer(endPage) );   
            
            replace.put("$TABLE_NAME", boardTableName);
            params.put("PARAM", list);
            params.put("_REPLACE", replace);
            rowSet = (RowSet) req.request(Request.QUERY, "SELECT_LINK_LIST", params, dsName);

        }catch(Exception e){
    	
            log(" BoardController.selectBoardList Exception : "+e);
        }
        return rowSet;
    }

    public RowSet selectBoardInfo(String boardId) {
        RowSet rowSet = null;
        
        Hashtable replace = new Hashtable();
        Hashtable params = new Hashtable();
        ArrayList list = new ArrayList();
        
         try{
            list.add(boardId);
                        
            replace.put("$TABLE_NAME", boardTableName);        
            
            params.put("PARAM", list);
            params.put("_REPLACE", replace);
            RequestConnection req = new RequestConnection();
            rowSet = (RowSet) req.request(Request.QUERY, "SELECT_LINK_INFO", params, dsName);
            

        }catch(Exception e){
            log(" BoardController.selectBoardInfo Exception : "+e);
        }
    	
    	return rowSet;
    }

    /**
     * Changes a link's status instead of removing it. The bound order DBSTS, UPDATE_DATE,
     * UPDATE_USER_ID, LINK_ID must match the placeholders of UPDATE_LINK_STATUS. The community
     * count is then updated with "DELETE" whatever DBSTS was passed. Returns true unless something
     * throws.
     */
    public boolean deleteBoard(Hashtable reqs, String communityKey){

       boolean flag = false;

        Hashtable replace = new Hashtable();
        Hashtable params = new Hashtable();
        ArrayList list = new ArrayList();

        try{

            list.add(reqs.get("DBSTS"));
            list.add(reqs.get("UPDATE_DATE"));
            list.add(reqs.get("UPDATE_USER_ID"));
            list.add(reqs.get("LINK_ID"));
            replace.put("$TABLE_NAME", boardTableName);

            params.put("PARAM", list);
            params.put("_REPLACE", replace);

            RequestConnection req = new RequestConnection();
            req.request(Request.QUERY, "UPDATE_LINK_STATUS", params, dsName);
            
            CommunityController comm = new CommunityController();
            comm.updateCount(communityKey, "DELETE");

            flag = true;
        }catch(Exception e){
            log("BoardController.deleteBoard Exception "+e);
        }
        
        return flag;
    }
    
    /**
     * Runs DELETE_LINK_INFO with LINK_ID as its only bound value. Unlike deleteBoard, it does not
     * touch the community count.
     */
    public boolean deleteBoardList(Hashtable reqs, String communityKey){

        boolean flag = false;

         Hashtable replace = new Hashtable();
         Hashtable params = new Hashtable();
         ArrayList list = new ArrayList();

         try{
        	 
             list.add(reqs.get("LINK_ID"));
             replace.put("$TABLE_NAME", boardTableName);

             params.put("PARAM", list);
             params.put("_REPLACE", replace);

             RequestConnection req = new RequestConnection();
             req.request(Request.QUERY, "DELETE_LINK_INFO", params, dsName);

             flag = true;
         }catch(Exception e){
             log("BoardController.deleteBoardList Exception "+e);
         }
         
         return flag;
     }
    
    /**
     * Accepts a letter or underscore followed by letters, digits, underscores or dots. "b.TITLE"
     * passes, while "TITLE DESC" (it has a space) and "" fail.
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
