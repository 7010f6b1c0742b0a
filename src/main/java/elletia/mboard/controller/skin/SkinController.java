/*
 * Pages and counts skin records, optionally filtered by a LIKE pattern on the name, image or CSS
 * column, and soft-deletes skins that are not in use. selectSkinList turns CURPAGE and PERPAGE
 * into an inclusive row range and sends it with three patterns to a named query. selectSkinCount
 * builds the same patterns without the range to get the total for that filter. deleteSkinList runs
 * a usage query for each id, marks only unused skins deleted, and reports the names it skipped.
 */
package elletia.mboard.controller.skin;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.sql.RowSet;
import elletia.mboard.controller.ElletiaController;
import elletia.mboard.controller.board.CommunityController;

public class SkinController extends ElletiaController {

  public SkinController() {
    // The inherited select and update calls below work on this table.
    tableName = "SKIN";
  }

  /**
   *  모든 스킨 리스트를 가져온다.
   *
   *@param  data    검색 조건등의 데이터
   *@return    RowSet Object 반환
   */
  public RowSet selectSkinList( Hashtable data ) {
    RowSet skinList = null;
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

    // Builds an inclusive 1-based row range, e.g. CURPAGE 3 and PERPAGE 10 give begin 21 and end
    // 30; both values must be numeric text.
    beginNumber = ( ( Integer.parseInt( curpage ) - 1 ) * Integer.parseInt( perpage ) + 1 ) + "";
    endNumber = ( Integer.parseInt( curpage ) * Integer.parseInt( perpage ) ) + "";

    Hashtable temp = new Hashtable();
    ArrayList list = new ArrayList();

    // "%%" matches any value, so only the column chosen by CONDITION is narrowed; an unrecognised
    // CONDITION leaves all three open.
    String skinName = "%%";
    String imgDoc = "%%";
    String cssDoc = "%%";

    if ( keyword != null ) {
      if ( condition.equals( "NAME" ) ) {
        skinName = "%" + keyword + "%";
      } else if ( condition.equals( "IMAGE" ) ) {
        imgDoc = "%" + keyword + "%";
      } else if ( condition.equals( "CSS" ) ) {
        cssDoc = "%" + keyword + "%";
      }
    }

    // The three patterns go in the same order as in selectSkinCount, followed by the range bounds.
    list.add( skinName );
    list.add( imgDoc );
    list.add( cssDoc );
    list.add( beginNumber );
    list.add( endNumber );

    temp.put( "PARAM", list );
    //데이터 요청
    skinList = ( RowSet ) Request.request( Request.QUERY, "SELECT_SKIN_LIST_WITH_PAGE", temp );
    return skinList;
  }

  /**
   *  모든 스킨 개수를 리턴한다.
   *
   *@param  data    조회 조건등의 데이터
   *@return    모든 스킨의 개수
   */
  public int selectSkinCount( Hashtable data ) {
    //parmeter 정리
    String keyword = ( String ) data.get( "KEYWORD" );
    String condition = ( String ) data.get( "CONDITION" );

    RowSet result = null;
    if ( keyword == null ) {
      // Without a keyword the caller's table is emptied and reused to count rows with STATUS "A"
      // through the inherited select, with the count aliased as CNT.
      data.clear();
      data.put( "_COLUMNS", "count(*) CNT" );
      data.put( "STATUS", "A" );
      result = super.select( data );

    } else {
      String skinName = "%%";
      String imgDoc = "%%";
      String cssDoc = "%%";

      Hashtable temp = new Hashtable();
      ArrayList list = new ArrayList();
      // With a keyword, the three patterns are built as in selectSkinList but sent without a row
      // range.
      if ( condition.equals( "NAME" ) ) {
        skinName = "%" + keyword + "%";
      } else if ( condition.equals( "IMAGE" ) ) {
        imgDoc = "%" + keyword + "%";
      } else if ( condition.equals( "CSS" ) ) {
        cssDoc = "%" + keyword + "%";
      }

      list.add( skinName );
      list.add( imgDoc );
      list.add( cssDoc );

      temp.put( "PARAM", list);
      result = ( RowSet ) Request.request( Request.QUERY, "SELECT_SKIN_COUNT", temp );
    }
    // An empty or null result counts as zero.
    String count = "0";
    if ( result != null && result.size() > 0 ) {
      count = result.getRow( 0 ).getString( "CNT" );
    }
    return Integer.parseInt( count );
  }

  /**
   * Returns a message rather than a count: skins found by the usage query are kept, and every
   * other id gets STATUS "D".
   */
  public String deleteSkinList( String[] skinIds ) {
    String skinNamesList = "";
    new CommunityController();

    Hashtable data = new Hashtable();
    ArrayList list = new ArrayList();
    for ( int i = 0; i < skinIds.length; i++ ) {
      // The list and table are reused, so both are cleared for each id before the next query.
      list.clear();
      list.add( skinIds[i] );
      data.clear();
      data.put( "PARAM", list);
      RowSet rowSet = ( RowSet ) Request.request( Request.QUERY, "SELECT_USED_SKIN_LIST", data );
      if( rowSet != null && rowSet.size() > 0 ){
        // Each in-use name is followed by a comma; the last comma is cut off when the message is
        // built.
        skinNamesList = skinNamesList + rowSet.getRow(0).getString(  "SKIN_NAME" ) + ",";
      }
      else{
        data.clear();
        data.put( "SKIN_ID", skinIds[i] );
        data.put( "STATUS", "D" );
        // Soft delete: the row stays in the table with STATUS "D".
        super.update( data );
      }
    }
    String result = "";
    // Any name collected means at least one skin was kept, and the message lists those names.
    if( skinNamesList != null && ! skinNamesList.equals( "" ) && ! skinNamesList.equals( "null" ) )
    {
        result = "선택하신 스킨 중 (" + skinNamesList.substring( 0, skinNamesList.length() - 1 ) +")은  " +
                     "현재 사용중으로 삭제 되지 않았습니다.";
    }
    else
    {
        result = "스킨이 삭제 되었습니다.";
    }
    return result;
  }
}
