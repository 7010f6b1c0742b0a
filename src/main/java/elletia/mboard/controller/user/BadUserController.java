/*
 * Manages restricted-user records: inserts and updates with date stamps, pages and counts them by
 * login id, reason or type, soft-deletes them, and checks whether a login id is currently
 * restricted. The list and count use QUERY_REPLACE so that an extra reason clause can be spliced
 * into the named query through $CONDITION, with one more parameter added when it is present.
 * deleteBadUserList goes through this class's update, so each deleted row also gets a new
 * UPDATE_DATE. checkBadUserAccess reads the first matching row and turns it into a ready-made
 * message.
 */
package elletia.mboard.controller.user;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.fw.util.StringManager;
import elletia.mboard.controller.ElletiaController;

/**
 *  불량회원 정보 입력, 수정, 삭제, 리스트용
 */
public class BadUserController extends ElletiaController {

  public BadUserController() {
    // Inherited insert, update and select work on this table.
    tableName = "BAD_USER";
  }

  /**
   *  불량회원 사용자 생성하고, 사용자아이디를 반환한다. 사용자아이디인 BAD_USER_ID
   *
   *@param  data  불량회원 정보
   *@return    user ID
   */
  @Override
  public String insert( Hashtable data ) {
    // If either date is missing, both are set to the same system date, replacing one that was
    // already given.
    if( data.get( "CREATE_DATE" ) == null || data.get( "UPDATE_DATE" ) == null ){
      String today = (String) Request.request( Request.SYSTEM, "DATE" , null);
      data.put( "CREATE_DATE", today );
      data.put( "UPDATE_DATE", today );
    }
    return super.insert( data );
  }

  /**
   *  불량 회원 정보를 수정한다.
   *
   *@param  data  사용자 아이디와이름 같은 정보들의 데이터
   */
  @Override
  public void update( Hashtable data ) {
    // UPDATE_DATE is stamped only when the caller did not supply one.
    if( data.get( "UPDATE_DATE" ) == null ){
      String today = (String) Request.request( Request.SYSTEM, "DATE" , null);
      data.put( "UPDATE_DATE", today );
    }
    super.update( data );
  }

  /**
   *  모든 불량회원 리스트를 가져온다.
   *
   *@param  data    검색 조건등의 데이터
   *@return    RowSet Object 반환
   */
  public RowSet selectBadUserList( Hashtable data ) {
    RowSet badUserList = null;
    //parmeter 정리
    String curpage = ( String ) data.get( "CURPAGE" );
    String perpage = ( String ) data.get( "PERPAGE" );

    String keyword = ( String ) data.get( "KEYWORD" );
    String condition = ( String ) data.get( "CONDITION" );
    String badType = (String) data.get("BAD_TYPE");

    String beginNumber = "";
    String endNumber = "";

    if ( curpage == null ) {
      curpage = "1";
    }
    if ( perpage == null ) {
      perpage = "10";
    }

    // Inclusive 1-based row range, e.g. CURPAGE 2 and PERPAGE 10 give 11 to 20.
    beginNumber = ( ( Integer.parseInt( curpage ) - 1 ) * Integer.parseInt( perpage ) + 1 ) + "";
    endNumber = ( Integer.parseInt( curpage ) * Integer.parseInt( perpage ) ) + "";

    Hashtable temp = new Hashtable();
    ArrayList list = new ArrayList();

    // "%%" keeps a filter open; the login id and type patterns are always sent, the reason pattern
    // only with its clause.
    String loginID = "%%";
    String reason = "%%";
    String type = "%%";

    Hashtable replace = new Hashtable();
    StringBuffer sql = new StringBuffer();
    // $CONDITION defaults to empty text, so the query has no reason clause unless CONDITION is
    // REASON.
    replace.put("$CONDITION", "") ;

    if ( keyword != null && condition != null ) {
      if ( condition.equals( "LOGIN_ID" ) ) {
        loginID = "%" + keyword + "%";
      } else if ( condition.equals( "REASON" ) ) {
        reason = "%" + keyword + "%";
        sql.append(" AND B.REASON LIKE ? ");
        replace.put("$CONDITION", sql.toString()) ;
      }
    }

    // An empty or "N" type means no type filter; any other value is matched as a substring, e.g.
    // "S" gives "%S%".
    if( badType != null && ! badType.equals( "" ) && ! badType.equals( "N" ) ){
      type = "%" + badType + "%";
    }

    list.add( loginID );
    // The reason pattern is added only when the REASON clause with its ? was spliced in, between
    // the login id and type patterns, so the list has 4 values without it and 5 with it.
    if( keyword != null && condition.equals( "REASON" ) ) list.add( reason );
    list.add( type );

    list.add( beginNumber );
    list.add( endNumber );

    temp.put( "PARAM", list );
    temp.put("_REPLACE", replace) ;
    //데이터 요청
    badUserList = ( RowSet ) Request.request( Request.QUERY_REPLACE, "SELECT_BAD_USER_LIST_WITH_PAGE", temp );
    return badUserList;
  }

  /**
   *  모든 불량 회원 개수를 리턴한다.
   *
   *@param  data    조회 조건등의 데이터
   *@return    모든 불량회원의 개수
   */
  public int selectBadUserCount( Hashtable data ) {

    //parmeter 정리
    String keyword = ( String ) data.get( "KEYWORD" );
    String condition = ( String ) data.get( "CONDITION" );
    String badType = (String) data.get("BAD_TYPE");

    RowSet result = null;
    // Three paths: no keyword and no type counts STATUS "A" rows; a type alone adds an exact
    // BAD_TYPE match through the inherited select; otherwise the named count query is used with
    // LIKE patterns.
    if ( keyword == null && ( badType == null || badType.equals( "" ) || badType.equals( "N" ) )) {
      Hashtable temp = new Hashtable();
      temp.put( "_COLUMNS", "count(*) CNT" );
      temp.put("STATUS", "A") ;
      result = super.select( temp );

    } else if( keyword == null && badType != null && ! badType.equals( "" ) && ! badType.equals( "N" ) ) {
      Hashtable temp = new Hashtable();
      temp.put( "_COLUMNS", "count(*) CNT" );
      temp.put( "STATUS", "A" ) ;
      temp.put( "BAD_TYPE", badType) ;
      result = super.select( temp );
    } else {
      String loginID = "%%";
      String reason = "%%";
      String type = "%%";

      Hashtable temp = new Hashtable();
      ArrayList list = new ArrayList();

      Hashtable replace = new Hashtable();
      StringBuffer sql = new StringBuffer();
      replace.put("$CONDITION", "") ;
      if ( keyword != null && condition != null ) {
        if ( condition.equals( "LOGIN_ID" ) ) {
          loginID = "%" + keyword + "%";
        } else if ( condition.equals( "REASON" ) ) {
          reason = "%" + keyword + "%";
          // Same clause as in the list query, except that REASON is not qualified with the B.
          // alias here.
          sql.append(" AND REASON LIKE ? ");
          replace.put("$CONDITION", sql.toString()) ;
        }
      }

      if( badType != null && ! badType.equals( "" ) && ! badType.equals( "N" ) ){
        type = "%" + badType + "%";
      }

      // The same parameter order as the list query, minus the row range.
      list.add( loginID );
      if( keyword != null && condition.equals( "REASON" ) ) list.add( reason );
      list.add( type );

      temp.put( "PARAM", list );
      temp.put("_REPLACE", replace) ;
      result = ( RowSet ) Request.request( Request.QUERY_REPLACE, "SELECT_BAD_USER_COUNT", temp );
    }
    // An empty or null result counts as zero.
    String count = "0";
    if ( result != null && result.size() > 0 ) {
      count = ( result.getRow( 0 ) ).getString( "CNT" );
    }
    return Integer.parseInt( count );
  }

  /**
   * 선택한 불량 회원을 삭제한다.
   * @param badUserIds 삭제할 불량회원 아이디 목록
   * @return 결과 메시지
   */
  public String deleteBadUserList( String[] badUserIds )
  {
      // Each id goes through this.update, which also stamps UPDATE_DATE; if one update throws,
      // earlier ids stay deleted and the failure message is returned.
      Hashtable data = new Hashtable();
      String result = "";
      try{
        for(int i=0; i<badUserIds.length;i++){
          data.clear();
          data.put( "BAD_USER_ID", badUserIds[i] );
          data.put( "STATUS", "D" );
          this.update( data );
        }
        result = "선택하신 불량회원이  삭제 되었습니다.";
      }catch(Exception e){
        e.printStackTrace();
        result = "삭제에 실패 하였습니다.";
      }
      return result;
  }

  /**
   * 로그인 접속이 가능조사한다.
   * @param loginID 조사할 로그인 아이디
   * @return 불량회원이면 BAD_TYPE, MESSAGE, REASON 을 담은 데이터, 아니면 빈 데이터
   */
  public Hashtable checkBadUserAccess(final String loginID){

      Hashtable data = new Hashtable();
      ArrayList list = new ArrayList();
      list.add(loginID);
      data.put( "PARAM", list );
      // Only the first returned row is used.
      RowSet badUserList = (RowSet)Request.request( Request.QUERY, "SELECT_BAD_USER_ACCESS_CHECK_LIST", data );

      // The table is cleared and reused as the result, so an id with no match gets an empty table.
      data.clear();
      if( badUserList != null && badUserList.size() > 0 ){
        Row row = badUserList.getRow( 0 );
        String badType = row.getString( "BAD_TYPE" );
        String startDate = row.getString( "START_DATE" );
        String endDate = row.getString( "END_DATE" );
        String reason = StringManager.nvlnull(row.getString( "REASON" ));

        String message = loginID + " 사용자는 현재 " + startDate + "부터 " + endDate + "까지 불량회원 ";

        // Type "S" gets the suspension message; any other type gets the warning message.
        if( badType.equals( "S" )){
          message += "정지상태 입니다. 이 기간 동안 입력할 수 없습니다." ;
        }
        else{
          message += "경고상태 입니다." ;
        }

        data.put("BAD_TYPE", badType);
        data.put("MESSAGE", message);
        data.put("REASON", reason);
      }
      return data;
  }
}
