package elletia.mboard.controller.menu;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.sql.RowSet;

/**
 * Get BoardMenuTree Information.
 * 
 */
public class BoardMenuTreeController extends BoardMainMenuController {

	/**
	 * Gets the information of accessible MainMenuList by userID.
	 * 
	 * @param params
 	 * <ul>
 	 * <li> USER_ID
 	 * <li> USER_TYPE
 	 * </ul>
	 * @return accessible MainMenuList by userID
	 */
	public RowSet selectMainMenuList(Hashtable params) {
		RowSet menuList = null;
		String userID = (String)params.get("USER_ID");
		String userType = (String)params.get("USER_TYPE");
		Hashtable data = new Hashtable();
		// USER_TYPE must be non-null. A SUPER_ADMIN gets every active main menu sorted by SEQUENCE
		// ascending. Other users go through the accessible-list query, with their userID as its
		// only parameter.
		if (userType.equalsIgnoreCase("SUPER_ADMIN")) {
			data.put("SORTING_COLUMN", "SEQUENCE");
			data.put("SORTING_TYPE", "ASC");
			data.put("STATUS", "A");
			menuList = select(data);
		} else {
			ArrayList temp = new ArrayList();
			temp.add(userID);
			data.put("PARAM", temp);
			menuList = (RowSet)Request.request(Request.QUERY, "SELECT_ACCESSIBLE_BOARD_MAIN_MENU_TREE_LIST", data);
		}
		return menuList;
	}

	/**
	 * Gets the information of accessible SubMenuList by userID.
	 * 
	 * @param params
 	 * <ul>
 	 * <li> USER_ID
 	 * <li> USER_TYPE
 	 * </ul>
	 * @return accessible SubMenuList by userID
	 */
	public RowSet selectSubMenuList(Hashtable params) {
		RowSet menuList = null;
		String userID = (String)params.get("USER_ID");
		String userType = (String)params.get("USER_TYPE");
		
		if (userType.equalsIgnoreCase("SUPER_ADMIN")) {
			// The caller's params map is cleared and refilled, and in the other branch PARAM is
			// added to it. The caller's map is changed either way, unlike in selectMainMenuList.
			params.clear();
			params.put("SORTING_COLUMN", "MAIN_ID");
			params.put("SORTING_TYPE", "DESC");
			params.put("STATUS", "A");
			BoardSubMenuController boardSubMenuController = new BoardSubMenuController();
			menuList = boardSubMenuController.select(params);
		} else {
			ArrayList temp = new ArrayList();
			temp.add(userID);
			params.put("PARAM", temp);
			menuList = (RowSet)Request.request(Request.QUERY, "SELECT_ACCESSIBLE_BOARD_SUB_MENU_TREE_LIST", params);
		}
		return menuList;
	}
}
// end of BoardMenuTreeController.java
