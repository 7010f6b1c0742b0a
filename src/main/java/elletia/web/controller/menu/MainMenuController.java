package elletia.web.controller.menu;

import elletia.web.controller.ElletiaController;

/**
 * Controller for the MAIN_MENU table (rows keyed by MAIN_ID, with STATUS and SEQUENCE); SUB_MENU
 * rows point to it through MAIN_ID.
 */
public class MainMenuController extends ElletiaController {

	/**
	 * Points the inherited select at MAIN_MENU.
	 */
	public MainMenuController() {

		this.tableName = "MAIN_MENU";
	}
}
