/*
 * Looks up SUB_MENU rows through the inherited table select and decides whether a menu and its
 * chain of sub-menu parents are active, answering with the strings TRUE or FALSE.
 */
package elletia.web.controller.menu;

import java.util.Hashtable;

import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;

public class SubMenuController extends ElletiaController {
	
	public SubMenuController() {
		
		this.tableName = "SUB_MENU";		
	}
	
	/**
	 * Parent ID의 상태를 검사하여 그 Parent ID의 status가 비활성화 면 FALSE, 활성화면 TRUE 를 return한다.
	 * @param String parent id
	 */
	public String checkAvailable( String parentID , String type) {
				
		// Stays FALSE unless a matching row has status A.
		String available = "FALSE";			
		Hashtable params = new Hashtable();
		RowSet rowSet = null;
		
		if( type != null && type.equals( "MAIN_MENU" ) ) {
			
			params.put( "MAIN_ID" , parentID );
			
			MainMenuController mainMenuController = new MainMenuController();			
			rowSet = mainMenuController.select( params );
			
			if( rowSet != null && rowSet.getRow( 0 ).getString( "STATUS" ).equals( "A" ) ) {
				
				available = "TRUE";								
			}
		}
		
		else {
			
			params.put( "SUB_ID" , parentID );
			
			rowSet = select( params );			
			
			// An active sub-menu whose PARENT_ID is not 0 defers to its parent; 0 marks the top of
			// the sub-menu chain.
			if( rowSet != null && !rowSet.getRow( 0 ).getString( "PARENT_ID" ).equals( "0" ) && rowSet.getRow( 0 ).getString( "STATUS" ).equals( "A" ) ) {
				
				String subID = rowSet.getRow( 0 ).getString( "PARENT_ID" );
				
				// The recursion always checks the parent as a sub-menu, e.g. sub 5 (A, parent 3)
				// leads to sub 3 (A, parent 0), which gives TRUE; any inactive link gives FALSE.
				available = checkAvailable( subID , "SUB_MENU" );								
			}
			else if( rowSet != null && rowSet.getRow( 0 ).getString( "STATUS" ).equals( "A" ) ) {
				
				available = "TRUE";				
			}
		}
		
		return available;
	}
}
