/*
 * Points the shared ElletiaController data operations at the BOARD_BRANCH_LIST table; the subclass
 * adds no behavior of its own.
 */
package elletia.mboard.controller.branch;

import elletia.beans.repository.Request;
import elletia.mboard.controller.ElletiaController;

public class BoardBranchController extends ElletiaController {

	private int totalNum = 0;

	private static final String dsName = (String) Request.request(Request.SYSTEM, "BOARD_DATA_SOURCE",
			null);

	public BoardBranchController() {
		super();

		this.tableName = "BOARD_BRANCH_LIST";
	}

	private void log(String str) {
		System.out.println(str);
	}

}
