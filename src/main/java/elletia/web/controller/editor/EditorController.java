/*
 * Base class for editor controllers. It picks the concrete controller from the system EDITOR
 * setting and supplies no-op defaults that subclasses override.
 */
package elletia.web.controller.editor;

import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.web.controller.ElletiaController;

public abstract class EditorController extends ElletiaController{
	public String m_code = "";
	private Editor editor;
	
	//Controller Factory Method
	public static EditorController getEditorCtrl(){
		EditorController editorCtrl = null;
		// The EDITOR value must be non-null. Only DASAN selects the Dasan controller; any other
		// value selects the DHTML one.
		String type = (String)Request.request(Request.SYSTEM, "EDITOR", null);
		if(type.equals("DASAN")) return DasanEditorController.getInstance();
		else return DhtmlEditorController.getInstance();
	}
	
	public String[] saveAttachFile(Hashtable dataMP,String key, String value,String BP_DATA, String refFileMPField){
		String[] strArr = {};
		return strArr;
	}
		
	
  	public void setEditor(String name, int width, int height, String baseURL, String hostURL, String initName, String contextName,
       		String value){}

  	/**
  	 * Returns this class's private field, which is separate from the public editor field of the
  	 * same name in DhtmlEditorController.
  	 */
  	public Editor getEditor(){
  	    return editor;
  	}

	public String toHtml(){
		return m_code;
	}
  	public String toString(){
  		return m_code;
  	}

}// EditorControler
