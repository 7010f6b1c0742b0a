/*
 * Saves, lists, marks and deletes per-user calendar entries by running named queries through
 * RequestConnection against the data source in dsName. The check, select, update and delete
 * methods put the table name given to setTableName into each query's $TABLE_NAME placeholder, so
 * setTableName must be called before them. insertCalendar builds its own table name from the
 * community id and takes a fresh id from getSeq for each entry it stores. Every query gets its
 * bind values as an ordered list under "PARAM" and its text substitutions under "_REPLACE". In
 * insertCalendar and the four query methods, errors are logged and give false or a null RowSet
 * instead of an exception.
 */
package elletia.mboard.controller.board;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import elletia.beans.repository.Request;
import elletia.beans.repository.RequestConnection;
import elletia.fw.logger.Log;
import elletia.fw.sql.RowSet;
import elletia.fw.util.DateTime;
import elletia.fw.util.StringManager;
import elletia.mboard.controller.MboardController;

/**
 * 개인메뉴의 달력 컨트롤러 클래스
 * 
 */
public class CalendarController extends MboardController {
    
    /**
     * Read once when the class loads and shared by every instance; each query here runs against
     * this data source.
     */
    private static final String dsName = (String)Request.request(Request.SYSTEM, "BOARD_DATA_SOURCE", null);
    /**
     * Feeds $TABLE_NAME in the check, select, update and delete queries; it stays empty until
     * setTableName is called.
     */
    private String m_tableName = "";
    
    /**
	 * 게시판 테이블명 설정
	 * @param 	String tableName	: 테이블명
	 * @return	void				: 없음
	 * @throws
	 */  
    public void setTableName(String tableName) {
        m_tableName = tableName;
    }
    
    /**
	 * 게시판 테이블명 가져오기
	 * @param 	
	 * @return	String				: 테이블명
	 * @throws
	 */
    public String getTableName() {
    	return m_tableName;
    }
 
	/**
	 * Sequence를 가져오는 Method
	 * @param String tableName  : Sequence생성 테이블명
	 * @return String seq       : Sequence
	 * @throws
	 */
    public String getSeq(String tableName) {
        // Stays "0" when the query returns no row; a returned row whose seq is null or empty
        // becomes "1" below.
        String seq = "0";

        Hashtable replace = new Hashtable();        
        Hashtable params = new Hashtable();
        ArrayList param = new ArrayList();
        
        // These keys are placeholders substituted into the SELECT_SEQUENCE text rather than bound
        // values, so the same query serves any table and id column.
        replace.put("$TABLE_NAME", tableName); 
        replace.put("$COLUM_NAME", "CALENDAR_ID");
        
        // The sequence query takes no bind values, so PARAM is an empty list.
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
	 * 일정정보를 저장
	 * @param Hashtable userinfo    : 유저 정보
	 * @param String infoStr        : 달력정보 스트링
	 * @param String communityId    : 커뮤니티 아이디
	 * @return boolean              : 성공여부
	 * @throws
	 */
	public boolean insertCalendar(Hashtable userinfo, String infoStr, String communityId) {        
        boolean result = false;
        try {
            // The id is concatenated into a table name that ends up in SQL text, so only letters,
            // digits and underscore pass; null or "a-b" throws here, the catch logs it, and the
            // method returns false.
            if (communityId == null || !communityId.matches("[A-Za-z0-9_]+")) {
                throw new IllegalArgumentException("invalid communityId : " + communityId);
            }
            // Entries are split on "∥" and each entry's fields on "|" in the order time, memo,
            // bold flag, background flag; "0900|Meeting|Y|N∥1400|Call|N|Y" gives two rows.
            List infoList = StringManager.getTokenList(infoStr, "∥");
            String tableName = "WCM_CALENDAR_" + communityId;
            if (infoList != null && infoList.size() > 0) {
                String str = null;
                String id = null;
                // The caller's userinfo map is reused for every entry, so each pass overwrites the
                // previous values, and after return it holds the last entry's fields plus _TABLE.
                for (int i = 0; i < infoList.size(); i++) {
                    str = (String)infoList.get(i);
                    // A new id is taken for each entry before its insert, so entries never share a
                    // CALENDAR_ID from this loop.
                    id = getSeq(tableName);
                    userinfo.put("TIME", StringManager.getToken(0, str, "|"));
                    userinfo.put("MEMO", StringManager.getToken(1, str, "|"));
                    userinfo.put("BOLD_YN", StringManager.getToken(2, str, "|"));
                    userinfo.put("BGCOLOR_YN", StringManager.getToken(3, str, "|"));  
                    userinfo.put("CALENDAR_ID", id);
                    userinfo.put("_TABLE", tableName);
                    // Rows are inserted one at a time; if one fails, earlier rows stay stored and
                    // the method still returns false.
                    super.insert(userinfo, dsName);
                }
            }
            // Also reached when infoStr yields no entries, so true can mean nothing was inserted.
            result = true;
        } catch (Exception e) {
            Log.error("CalendarController.insertCalendar Exception : " +e);            
        }
        return result;
    }
    
	/**
	 * 일정정보를 체크
	 * @param String userId         : 유저 아이디
	 * @param int year              : 년도
	 * @param int month             : 월
	 * @return RowSet rowSet        : row셋
	 * @throws
	 */
    public RowSet checkCalendarList(String userId, int year, int month) {        
        RowSet rowSet = null;
        try {
            Hashtable params = new Hashtable();
            Hashtable replace = new Hashtable();
            ArrayList param = new ArrayList();
            // The order must match the bind placeholders in SELECT_CHECK_CALENDAR_LIST: user id,
            // year and month as Integers, then the status literal "A".
            param.add(userId);
            param.add(new Integer(year));
            param.add(new Integer(month));
            param.add("A");
            
            replace.put("$TABLE_NAME", m_tableName); 
            params.put("_REPLACE", replace);
            params.put("PARAM", param);
            RequestConnection req = new RequestConnection();
            // The framework result is cast to RowSet; on an exception the null initial value is
            // returned.
            rowSet = (RowSet)req.request(Request.QUERY,
                                         "SELECT_CHECK_CALENDAR_LIST",
                                         params, dsName);
        } catch (Exception e) {
            Log.error("CalendarController.checkCalendarList Exception : " +e);
        }
        return rowSet;
    }
    
	/**
	 * 일정정보를 조회
	 * @param String loginId        : 유저 아이디
	 * @param String year           : 년도
	 * @param String month          : 월
	 * @param String day            : 일
	 * @return RowSet rowSet        : row셋
	 * @throws
	 */
    public RowSet selectCalendarList(String loginId, String year, String month, String day) {        
        RowSet rowSet = null;
        try {
            Hashtable params = new Hashtable();
            Hashtable replace = new Hashtable();
            ArrayList param = new ArrayList();
            // Unlike checkCalendarList, year, month and day are bound as strings, exactly as the
            // caller passes them.
            param.add(loginId);
            param.add(year);
            param.add(month);
            param.add(day);
            
            replace.put("$TABLE_NAME", m_tableName); 
            params.put("_REPLACE", replace);            
            params.put("PARAM", param);            
            RequestConnection req = new RequestConnection();
            rowSet = (RowSet)req.request(Request.QUERY,
                                         "SELECT_CALENDAR_LIST",
                                         params, dsName);
        } catch (Exception e) {
            Log.error("CalendarController.selectCalendarList Exception : " +e);
        }
        return rowSet;
    }
    
	/**
	 * 일정정보를 갱신
	 * @param String loginId        : 유저 아이디
	 * @param String year           : 년도
	 * @param String month          : 월
	 * @param String day            : 일
	 * @return RowSet rowSet        : row셋 
	 * @throws
	 */
    public RowSet updateCalendar(String loginId, String year, String month, String day) {        
        RowSet rowSet = null;
        try {
            Hashtable params = new Hashtable();
            Hashtable replace = new Hashtable();
            ArrayList param = new ArrayList();
            // Bind order for UPDATE_CALENDAR_DBSTS: "D", the login id, the current time as a
            // 14-digit yyyyMMddHHmmss string, the login id again, then year, month and day.
            param.add("D");
            param.add(loginId);
            param.add(DateTime.getFormatString("yyyyMMddHHmmss"));
            param.add(loginId);
            param.add(year);
            param.add(month);
            param.add(day);
            
            replace.put("$TABLE_NAME", m_tableName); 
            params.put("_REPLACE", replace);
            params.put("PARAM", param);            
            
            RequestConnection req = new RequestConnection();
            // Whatever the framework returns for this update is cast to RowSet and handed back;
            // null after an exception.
            rowSet = (RowSet)req.request(Request.QUERY,
                                         "UPDATE_CALENDAR_DBSTS",
                                         params, dsName);
        } catch (Exception e) {
            Log.error("CalendarController.updateCalendar Exception : " +e);
        }
        return rowSet;
    }
    
	/**
	 * 일정정보 삭제
	 * @param String loginId        : 유저 아이디
	 * @param String year           : 년도
	 * @param String month          : 월
	 * @param String day            : 일
	 * @return RowSet rowSet        : row셋 
	 * @throws
	 */
    public RowSet deleteCalendar(String loginId, String year, String month, String day) {        
        RowSet rowSet = null;
        try {
            Hashtable params = new Hashtable();
            Hashtable replace = new Hashtable();
            ArrayList param = new ArrayList();
            // Rows are chosen by login id and the year, month and day strings, in this order, for
            // DELETE_CALENDAR_LIST.
            param.add(loginId);
            param.add(year);
            param.add(month);
            param.add(day);
            
            replace.put("$TABLE_NAME", m_tableName); 
            params.put("_REPLACE", replace);
            params.put("PARAM", param);
            RequestConnection req = new RequestConnection();
            rowSet = (RowSet)req.request(Request.QUERY,
                                         "DELETE_CALENDAR_LIST",
                                         params, dsName);
        } catch (Exception e) {
            Log.error("CalendarController.deleteCalendar Exception : " +e);
        }
        return rowSet;
    }
}
