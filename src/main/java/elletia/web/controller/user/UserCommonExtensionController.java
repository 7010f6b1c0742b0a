/*
 * Binds the controller to COMMON_USER_EXTENSION and forwards attached-file-size settings as a
 * system request.
 */
package elletia.web.controller.user;

import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.web.controller.ElletiaController;

public class UserCommonExtensionController extends ElletiaController{
	public UserCommonExtensionController(){
		tableName = "COMMON_USER_EXTENSION";
	}
	
	public void setAttacheFileSize(Hashtable param){
		Request.request(Request.SYSTEM,"ATTACHED_FILE_SIZE",param);
	}

}
