/*
 * Creates, updates and checks diary entries in the table set by setTableName, which insertDiary,
 * updateDiary and both check methods read, so it must be set first. insertDiary takes a new id
 * from getSeq; on Oracle both insert and update list MEMO as a CLOB column for the inherited
 * insert or update. The check methods run named queries with ordered bind values under "PARAM" and
 * the table name under "_REPLACE", returning true for a found row or the RowSet itself. Errors in
 * these four methods are logged and give false or null.
 */
package elletia.mboard.controller.board;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.beans.repository.RequestConnection;
import elletia.fw.logger.Log;
import elletia.fw.sql.RowSet;
import elletia.mboard.controller.MboardController;

/**
 * 다이어리 컨트롤러 클래스 
 * 
 */
public class DiaryController extends MboardController {

	/**
	 * Read once when the class loads and shared by every instance; all queries and writes here use
	 * this data source.
	 */
	private static final String dsName = (String)Request.request(Request.SYSTEM, "BOARD_DATA_SOURCE", null);
	/**
	 * Substituted as $TABLE_NAME and used as _TABLE; empty until setTableName is called.
	 */
	private String m_tableName = "";

	//	게시판 테이블명 설정
	public void setTableName(String tableName) {
	    m_tableName = tableName;
	}
	//	게시판 테이블명 가져오기
	public String getTableName() {
		return m_tableName;
	}
	/**
	 * Sequence를 가져오는 Method
	 * @param String tableName	: Sequence생성 테이블명
	 * @return			String seq		: Sequence
	 * @throws
	 */
	public String getSeq(String tableName) {
        // Stays "0" when SELECT_SEQUENCE returns no row for column diary_id; a row whose seq is
        // null or empty gives "1".
        String seq = "0";

        Hashtable replace = new Hashtable();        
        Hashtable params = new Hashtable();
        ArrayList param = new ArrayList();
        
        replace.put("$TABLE_NAME", tableName); 
        replace.put("$COLUM_NAME", "diary_id");
        
        params.put("PARAM", param);
        params.put("_REPLACE", replace);               
        
        RequestConnection req = new RequestConnection();
        
        RowSet rowSet = (RowSet)req.request(Request.QUERY, 
                                            "SELECT_SEQUENCE",
                                            params, dsName);
        if (rowSet != null && rowSet.size() > 0) {
            seq = rowSet.getRow(0).getString("seq");
        }                
        if (seq == null || seq.equals("")) {
            seq = "1";
        }
        return seq;
	}
    /**
     * 일기를 작성하는 method 
     * @param Hashtable params     : User 정보
     * @return boolean             : 성공여부
     * @throws
     */
    public boolean insertDiary(Hashtable params) {        
        boolean result = false;
        try {
        	// The new id is written into the caller's map before the insert, so the caller can
        	// read the DIARY_ID that was used.
        	String id = getSeq(m_tableName);
        	params.put("DIARY_ID",id);
        	params.put("_TABLE", m_tableName);
            ArrayList list = new ArrayList();
            String dbVendor = Request.dbVendor;
            // Only for Oracle are PRIMARY_KEY and the MEMO CLOB list added; other databases get a
            // plain insert.
            if(dbVendor.equals("ORACLE")){
                params.put("PRIMARY_KEY","DIARY_ID");
                list.add("MEMO");
                params.put("_CLOB_COLUMNS", list);
            }				
            super.insert(params, dsName);
            result = true;
        } catch (Exception e) {
        	Log.error("DiaryController.insertDiary Exception : " +e);
        	e.printStackTrace();
        }
        return result;
    }
    /**
     * 일기를 수정하는 method 
     * @param Hashtable param   : User 정보
     * @return boolean          : 성공여부
     * @throws
     */
    public boolean updateDiary(Hashtable param) {        
        boolean result = false;
        try {
            // Unlike insertDiary, DIARY_ID is named as the key column for every database, so the
            // caller's map must carry the DIARY_ID of the entry.
            param.put("PRIMARY_KEY","DIARY_ID");
            param.put("_TABLE", m_tableName);
            String dbVendor = Request.dbVendor;
            if(dbVendor.equals("ORACLE")){
                ArrayList list = new ArrayList();
                list.add("MEMO");
                param.put("_CLOB_COLUMNS", list);
            }
            super.update(param, dsName);
            result = true;
        } catch (Exception e) {
        	Log.error("DiaryController.insertDiary Exception : " +e);            
        }
        return result;
    }
    /**
     * 일기가 존재하는지 여부 판단 method
     * @param String loginId    : User ID
     * @param int year          : 년
     * @param int month         : 월
     * @param int day           : 일
     * @return boolean          : 존재여부
     * @throws
     */
    public boolean checkDiaryData(String loginId, int year, int month, int day) {
    	boolean result = false;
    	try {            
    		RowSet rowSet = null;
    		ArrayList param = new ArrayList();        	
    		Hashtable params = new Hashtable();
    		Hashtable replace = new Hashtable();
    		// Bind order for SELECT_CHECK_DIARY_INFO: login id, year, month and day as Integers,
    		// then the status literal "A".
    		param.add(loginId);
    		param.add(new Integer(year));
    		param.add(new Integer(month));
    		param.add(new Integer(day));
    		param.add("A");

    		replace.put("$TABLE_NAME", m_tableName); 
    		params.put("_REPLACE", replace);    		
    		params.put("PARAM", param);
    		RequestConnection req = new RequestConnection();
    		rowSet = (RowSet)req.request(Request.QUERY,
    				"SELECT_CHECK_DIARY_INFO",
    				params, dsName);

    		// Any returned row means the entry exists; a null result or an exception leaves false,
    		// so a failed query reads the same as no entry.
    		if(rowSet != null && rowSet.size() > 0){                
    			result = true;                
    		}
    	} catch (Exception e) {
    		Log.error("DiaryController.checkDiaryData Exception : " +e);        
    	}
    	return result;
    }
    /**
     * 일기가 존재하는지 여부 판단 method
     * @param String userId    : User ID
     * @param int year         : 년
     * @param int month        : 월
     * @return RowSet rowSet   : row셋
     * @throws
     */
    public RowSet checkDiaryList(String userId, int year, int month) {        
        RowSet rowSet = null;
        try {
            Hashtable params = new Hashtable();
            Hashtable replace = new Hashtable();
            ArrayList param = new ArrayList();
            // Same binding as checkDiaryData without the day, so the query covers a whole month;
            // the RowSet is returned as is, or null after an exception.
            param.add(userId);
            param.add(new Integer(year));
            param.add(new Integer(month));
            param.add("A");

            replace.put("$TABLE_NAME", m_tableName); 
            params.put("_REPLACE", replace);            
            params.put("PARAM", param);
            RequestConnection req = new RequestConnection();
            rowSet = (RowSet)req.request(Request.QUERY,
                                         "SELECT_CHECK_DIARY_LIST",
                                         params, dsName);
        } catch (Exception e) {
            Log.error("DiaryController.checkDiaryList Exception : " +e);
        }
        return rowSet;
    }
}
