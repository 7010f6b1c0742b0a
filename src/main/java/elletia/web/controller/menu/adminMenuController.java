/*
 * Fetches the menu list for an administrator by running a named repository query with the user id
 * as its only bound parameter.
 */
package elletia.web.controller.menu;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;

public class adminMenuController extends ElletiaController {	
		
	/**
	 * 어드민 로그인에 해당하는 메뉴를 RowSet으로 가져오는 method
	 * @param Hashtable
	 */
	public  RowSet selectAdminMenuList( Hashtable params ) {
		String userID = ( String ) params.get( "USER_ID" );		
		String userType = ( String ) params.get( "USER_TYPE" );
		
		Hashtable data = new Hashtable();
		RowSet menuList = null;
		
		// The type is compared ignoring case; any other type runs no query.
		if( userType.equalsIgnoreCase( "ADMIN" ) ) {			

			// user가 접근 할 수있는 메인 메뉴를 조회한다.

			ArrayList temp = new ArrayList();				
			temp.add( userID );
	 		data.put( "PARAM", temp );

	 		menuList = ( RowSet )Request.request( Request.QUERY , "SELECT_ADMIN_MAIN_MENU_LIST", data );
		}
		
		// Null is returned for non-ADMIN users, so callers must handle a missing list.
		return menuList;		
	}
}
