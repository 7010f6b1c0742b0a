package elletia.web.controller.menu;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.sql.RowSet;

/**
 * Picks menu trees by user type: all active menus for super admins, an access-filtered query for
 * everyone else.
 */
public class MenuTreeController extends MainMenuController {
	
	/**
	 * 사용자가 접근 할 수 있는 메인 메뉴 트리를 RowSet으로 가져오는 method
	 * @param Hashtable
	 */
	public  RowSet selectMainMenuList( Hashtable params ) {
		RowSet menuList = null;
		String userID = ( String ) params.get( "USER_ID" );		
		String userType = ( String ) params.get( "USER_TYPE" );
		
		Hashtable data = new Hashtable();
		
		// Matched case-insensitively. A null USER_TYPE throws here.
		if( userType.equalsIgnoreCase( "SUPER_ADMIN" ) ) {

			data.put( "SORTING_COLUMN" , "SEQUENCE" );
			data.put( "SORTING_TYPE" , "ASC" );		
			data.put( "STATUS" , "A" );
			
			menuList = select( data );						
		}
		else {
			// user가 접근 할 수있는 메인 메뉴를 조회한다.

			ArrayList temp = new ArrayList();				
			temp.add( userID );
	 		data.put( "PARAM", temp );

	 		menuList = ( RowSet )Request.request( Request.QUERY , "SELECT_ACCESSIBLE_MAIN_MENU_TREE_LIST", data );
		}
		
		return menuList;		
	}
	
	/**
	 * 사용자가 접근 할 수 있는 서브 메뉴 트리를 RowSet으로 가져오는 method
	 * @param Hashtable
	 */
	public  RowSet selectSubMenuList( Hashtable params ) {
		RowSet menuList = null;
		String userID = ( String ) params.get( "USER_ID" );		
		String userType = ( String ) params.get( "USER_TYPE" );
		
		if( userType.equalsIgnoreCase( "SUPER_ADMIN" ) ) {
			
			// Clears the caller's table, so USER_ID and USER_TYPE are gone after this call. The
			// other branch adds PARAM to it.
			params.clear();
			params.put( "SORTING_COLUMN" , "MAIN_ID" );
			params.put( "SORTING_TYPE" , "DESC" );		
			params.put( "STATUS" , "A" );			
			
			SubMenuController subMenuController = new SubMenuController();
			menuList = subMenuController.select( params );					
		}
		else {			
			// user가 접근 할 수있는 서브 메뉴를 조회한다.

			ArrayList temp = new ArrayList();				
			temp.add( userID );	 		
	 		params.put( "PARAM", temp );

	 		menuList = ( RowSet )Request.request( Request.QUERY , "SELECT_ACCESSIBLE_SUB_MENU_TREE_LIST", params );
		}
		
		return menuList;		
	}
}
