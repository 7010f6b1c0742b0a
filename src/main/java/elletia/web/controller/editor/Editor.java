/*
 * Holds the name, size, URLs and initial text of one editor, with plain getters and setters. When
 * it is created, every instance asks the Request layer for the system EDITOR and EDITOR_VERSION
 * values, and toString reports those two.
 */
package elletia.web.controller.editor;

import elletia.beans.repository.Request;
import elletia.beans.repository.RequestReference;

public class Editor implements RequestReference{
		
	public String m_name = "UNKNOW"; 
	public int 	 m_width = 600;
	public int   m_height = 700; 
	public String m_baseURL = "";
	public String m_hostURL = "";
	public String m_initName = "";
	public String m_contextName = "";
	public String m_value = ""; 
	String editorType = (String)Request.request(SYSTEM, "EDITOR", null);
	String editorVersion = (String)Request.request(SYSTEM, "EDITOR_VERSION", null);
	/**
	 * The shared instance that getInstance hands out; it is set only on the first call.
	 */
	static Editor m_editor;

	public Editor(String name, int width, int height, String baseURL, String hostURL, String initName, String contextName, String value){
		m_name = name;
		m_width = width;
		m_height = height;
		m_baseURL = baseURL;
		m_hostURL = hostURL;
		m_initName = initName;
		m_contextName =contextName;
		m_value = value;
	}
	public Editor(){
		
	}
	
	/**
	 * Creates the default instance on the first call and returns that same object on later calls.
	 * The constructors, by contrast, always make a new object.
	 */
	static public Editor getInstance(){
		if(m_editor == null){
			m_editor = new Editor();
		}
		return m_editor;
	}

	public String getName(){
		return m_name;
	}
	public int getWidth(){
		return m_width;
	}
	public int getHeight(){
		return m_height;
	}

	public String getBaseURL(){
		return m_baseURL;
	}
	public String getHostURL(){
		return m_hostURL;
	}
	public String getInitName(){
		return m_initName;
	}
	public String getContextName(){
		return m_contextName;
	}
	public void setContextName(String name ){
		m_contextName = name;
	}

	public String getValue(){
		return m_value;
	}
	

	/**
	 * Updates only the name, size and URLs; the init name, context name and value keep their
	 * earlier values.
	 */
	public void setAttribute(String name, int width, int height, String baseURL, String hostURL){
		m_name = name;
		m_width = width;
		m_height = height;
		m_baseURL = baseURL;
		m_hostURL = hostURL;
	}

	public String toString(){
		return "[ EDITOR : " + editorType + " VERSION : " + editorVersion + " ]";
	}
	 
	public String getEditorType(){
		return editorType;
	}
	
}
