package elletia.web.controller.environment;

import elletia.web.controller.ElletiaController;

/**
 * Environment 의 User File Type 관리 컨트롤러
 */
public class UserFileTypeController extends ElletiaController {

	/**
	 * The same table is written directly by FileTypeController.updateFileTypeData.
	 */
	public UserFileTypeController(){
	    tableName = "USER_FILE_TYPE";
	}

}
