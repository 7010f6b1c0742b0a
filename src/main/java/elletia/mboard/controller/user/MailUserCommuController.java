/*
 * Manages the MAIL_COMMU_USER link table between mail users and communities: removes a user's
 * links and lists communities or users through named queries that each take one id as their only
 * parameter.
 */
package elletia.mboard.controller.user;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.sql.RowSet;
import elletia.mboard.controller.ElletiaController;

public class MailUserCommuController extends ElletiaController {

    public MailUserCommuController(){
        tableName = "MAIL_COMMU_USER";
    }

    /**
     * The table is reused, so each pass overwrites MAIL_USER_ID and passes it to the inherited
     * delete.
     */
    public void delete( ArrayList userList ) {
        Hashtable data = new Hashtable();
        for ( int i = 0; i < userList.size(); i++ ) {
          data.put( "MAIL_USER_ID", userList.get( i ) );
          super.delete( data );
        }
    }


    /**
     * When hasUser is true, lists the communities the user belongs to; when false, those the user
     * does not belong to. PARAM is added to the caller's table.
     */
    public RowSet getGroupList( Hashtable data,  boolean hasUser)
    {

        ArrayList list = new ArrayList();
        list.add( data.get("USER_ID"));
        // PARAM is added to the caller's table and the whole table is sent with the request.
        data.put("PARAM", list);
        RowSet groupList = null;
        if( hasUser)
        {
            groupList = (RowSet) Request.request( Request.QUERY, "MAIL_COMMU_LIST_HAS_USER",  data);
        }
        else
        {
            groupList = (RowSet) Request.request( Request.QUERY, "MAIL_COMMU_LIST_HAS_NOT_USER",  data);
        }

        return groupList;
    }
    public RowSet selectMailCommunityList( Hashtable data) {

        ArrayList list = new ArrayList();

        String userID = ( String ) data.get( "MAIL_USER_ID" );

        // The caller's table is cleared and reused as the request holder, leaving it with only
        // PARAM.
        data.clear();
        list.add( userID );

        data.put( "PARAM", list );

        return ( RowSet ) Request.request( Request.QUERY, "SELECT_MAIL_COMMUNITY_LIST_BY_USER_ID", data );

    }

    public RowSet selectMailUserList( Hashtable data) {

        ArrayList list = new ArrayList();

        String boardID = ( String ) data.get( "BOARD_ID" );

        // Same pattern as above: the caller's table ends up holding only PARAM with the board id.
        data.clear();
        list.add( boardID );

        data.put( "PARAM", list );

        return ( RowSet ) Request.request( Request.QUERY, "SELECT_MAIL_COMMUNITY_LIST_BY_COMMU_ID", data );

    }
}
