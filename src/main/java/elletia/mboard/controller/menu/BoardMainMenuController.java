package elletia.mboard.controller.menu;

import java.util.Hashtable;

import elletia.fw.sql.RowSet;
import elletia.mboard.controller.ElletiaController;

/**
 * Get BoardMainMenu Information
 * 
 */
public class BoardMainMenuController extends ElletiaController {

	/**
	 * Instantiates a new BoardMainMenuController.
	 */
	public BoardMainMenuController() {
		tableName = "BOARD_MAIN_MENU";
	}

	/**
	 * Deletes the MainMenu information and its child SubMenu information.
	 * 
	 * @param params
 	 * <ul>
 	 * <li> MAIN_ID
 	 * </ul>
	 */
	@Override
	public void delete(Hashtable params) {
		// The main menu row is removed first, then the same params, keyed by MAIN_ID, remove every
		// sub menu row under that main menu.
		super.delete(params);
		BoardSubMenuController boardSubMenuController = new BoardSubMenuController();
		boardSubMenuController.delete(params);
	}

	/**
	 * Get MainMenu Sequence.
	 * 
	 * @return the next sequence information
	 */
	public String getNextSequence() {
		String nextSequence = "1";
		Hashtable params = new Hashtable();
		params.put("_COLUMNS", "MAX( SEQUENCE ) menu_seq");
		RowSet rowSet = select(params);
		// An empty table gives a MAX of null, and the first menu gets "1".
		if (rowSet != null && rowSet.size() > 0 && rowSet.getRow(0).getString("menu_seq") != null) {
			// Only the first row is read, and the MAX value comes back under its alias menu_seq.
			// For example, a highest SEQUENCE of "7" gives "8".
			int maxSequence = Integer.parseInt(rowSet.getRow(0).getString("menu_seq"));
			nextSequence = new String("" + ++maxSequence);
		}
		return nextSequence;
	}
}
// end of BoardMainMenuController.java
