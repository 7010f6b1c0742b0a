/*
 * Manages mail users: deletion is a soft delete that sets STATUS "D" through the inherited update.
 * The list query receives a name pattern, an e-mail pattern and an inclusive row range built from
 * CURPAGE and PERPAGE. The count query gets the same two patterns without the range.
 */
package elletia.mboard.controller.user;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.sql.RowSet;
import elletia.mboard.controller.ElletiaController;

public class MailUserController extends ElletiaController {

    public MailUserController(){
        // The inherited select and update work on this table.
        tableName = "MAIL_USER";
    }

    /**
     * Calls this class's delete for each id, so users are marked deleted rather than removed; the
     * table is reused and USER_ID overwritten each pass.
     */
    public void delete( ArrayList userList ) {
        Hashtable data = new Hashtable();
        for ( int i = 0; i < userList.size(); i++ ) {
          data.put( "USER_ID", userList.get( i ) );
          delete( data );
        }
    }

    @Override
    public void delete( Hashtable data ) {
        // The caller's table gets STATUS "D" added before the update.
        data.put("STATUS", "D");
        super.update(data) ;
    }
    /**
     *  모든 회원 리스트를 가져온다.
     *
     *@param  data    검색 조건등의 데이터
     *@return    RowSet Object 반환
     */
    public RowSet selectMailUserList( Hashtable data ) {
        RowSet mailUserList = null;
        //parmeter 정리
        String curpage = ( String ) data.get( "CURPAGE" );
        String perpage = ( String ) data.get( "PERPAGE" );

        String keyword = ( String ) data.get( "KEYWORD" );
        String condition = ( String ) data.get( "CONDITION" );

        String beginNumber = "";
        String endNumber = "";

        if ( curpage == null ) {
          curpage = "1";
        }
        if ( perpage == null ) {
          perpage = "10";
        }

        // Inclusive 1-based range, e.g. CURPAGE 2 and PERPAGE 20 give 21 to 40.
        beginNumber = ( ( Integer.parseInt( curpage ) - 1 ) * Integer.parseInt( perpage ) + 1 ) + "";
        endNumber = ( Integer.parseInt( curpage ) * Integer.parseInt( perpage ) ) + "";

        Hashtable temp = new Hashtable();
        ArrayList list = new ArrayList();

        // "%%" matches every value, so only the column named by CONDITION ("USER_NAME" or
        // "E-MAIL") is narrowed.
        String userName = "%%";
        String eMail = "%%";

        if ( keyword != null && condition != null ) {
          if ( condition.equals( "USER_NAME" ) ) {
            userName = "%" + keyword + "%";
          } else if ( condition.equals( "E-MAIL" ) ) {
            eMail = "%" + keyword + "%";
          }
        }

        list.add( userName );
        list.add( eMail );
        list.add( beginNumber );
        list.add( endNumber );

        temp.put( "PARAM", list );
        //데이터 요청
        mailUserList = ( RowSet ) Request.request( Request.QUERY, "SELECT_MAIL_USER_LIST", temp );
        return mailUserList;
      }
    /**
     * 모든 동호회원 개수를 리턴한다.
     * @param data 조회 조건등의 데이터
     * @return 회원 개수
     */
    public int selectMailUserCount( Hashtable data ) {
        //parmeter 정리
        String keyword = data.get( "KEYWORD" ) != null ? ( String ) data.get( "KEYWORD" ) : "";
        String condition = data.get( "CONDITION" ) != null ? ( String ) data.get( "CONDITION" ) : "";
        RowSet result = null;
        if ( keyword == null ) {
          Hashtable temp = new Hashtable();
          temp.put( "_COLUMNS", "count(*) CNT" );
          temp.put("STATUS", "A");
          result = super.select( temp );

        } else {
          String userName = "%%";
          String eMail = "%%";

          Hashtable temp = new Hashtable();
          ArrayList list = new ArrayList();

          if ( keyword != null ) {
            // An empty or unknown condition matches neither branch, so both patterns stay "%%".
            if ( condition.equals( "USER_NAME" ) ) {
              userName = "%" + keyword + "%";
            } else if ( condition.equals( "E-MAIL" ) ) {
              eMail = "%" + keyword + "%";
            }
          }

          list.add( userName );
          list.add( eMail );

          temp.put( "PARAM", list );
          result = ( RowSet ) Request.request( Request.QUERY, "SELECT_MAIL_USER_COUNT", temp );
        }
        // An empty or null result counts as zero.
        String count = "0";
        if ( result != null && result.size() > 0 ) {
          count = result.getRow( 0 ).getString( "CNT" );
        }
        return Integer.parseInt( count );
      }
}
