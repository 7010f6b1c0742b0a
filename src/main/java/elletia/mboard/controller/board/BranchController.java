/*
 * Bound to the BOARD_BRANCH_LIST table; it sets the inherited table name and holds the data source
 * name read when the class loads.
 */
package elletia.mboard.controller.board;

import elletia.beans.repository.Request;
import elletia.mboard.controller.ElletiaController;

/**
 *  BranchController
 *  Controller for the BOARD_BRANCH_LIST table
 *	
 */
public class BranchController extends ElletiaController {
	private int totalNum = 0;

  private static final String dsName = (String)Request.request(Request.SYSTEM, "BOARD_DATA_SOURCE", null);

  public BranchController() {
    tableName = "BOARD_BRANCH_LIST";
  }


  private void log(String str){
    System.out.println(str);
  }
}
