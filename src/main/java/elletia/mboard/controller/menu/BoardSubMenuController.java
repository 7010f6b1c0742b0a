package elletia.mboard.controller.menu;

import java.util.Hashtable;

import elletia.fw.sql.RowSet;
import elletia.mboard.controller.ElletiaController;

/**
 * Get BoardSubMenu Information
 * 
 */
public class BoardSubMenuController extends ElletiaController {

	/**
	 * Instantiates a new BoardSubMenuController.
	 */
	public BoardSubMenuController() {
		tableName = "BOARD_SUB_MENU";
	}

	/**
	 * Checks if the parent dependency of the SubMenu ID is applicable.
	 * 
	 * @param parentID the Sub or Main Menu ID
	 * @param type the type of parentID Menu
	 * @return applicable information
	 */
	public String checkAvailable(String parentID, String type) {
		// The result is the string "TRUE" or "FALSE", not a boolean.
		String available = "FALSE";
		Hashtable params = new Hashtable();
		RowSet rowSet = null;
		// Any other type, null included, treats parentID as a SUB_ID.
		if (type != null && type.equals("BOARD_MAIN_MENU")) {
			params.put("MAIN_ID", parentID);
			BoardMainMenuController boardMainMenuController = new BoardMainMenuController();
			rowSet = boardMainMenuController.select(params);
			if (rowSet != null && rowSet.size() > 0 && rowSet.getRow(0).getString("STATUS").equals("A")) {
				available = "TRUE";
			}
		} else {
			params.put("SUB_ID", parentID);
			rowSet = select(params);
			// A non-zero PARENT_ID means the parent is another sub menu, so the check moves one
			// level up. "TRUE" is returned only when every sub menu on the chain up to a PARENT_ID
			// of "0" is active.
			if (rowSet != null && rowSet.size() > 0 && !rowSet.getRow(0).getString("PARENT_ID").equals("0") && rowSet.getRow(0).getString("STATUS").equals("A")) {
				String subID = rowSet.getRow(0).getString("PARENT_ID");
				available = checkAvailable(subID, "BOARD_SUB_MENU");
			} else if (rowSet != null && rowSet.size() > 0 && rowSet.getRow(0).getString("STATUS").equals("A")) {
				available = "TRUE";
			}
		}
		return available;
	}
}
// end of BoardSubMenuController.java
