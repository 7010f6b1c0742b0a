/*
 * Pairs a category ID and name with one copied Content and exposes that content's name, version
 * and modified flag.
 */
package elletia.web.controller.generator;

public class DisplayCategory {
	
	// attr
	String m_categoryID = null;
	public String m_name = null;
	Content m_copyedContent = null;
	
	/**
	 * constructor
	 */ 
	public DisplayCategory(String categoryID, String name) {
		m_categoryID = categoryID;
		m_name = name;
	}
	
	/**
	 * setContent
	 */ 
	public void setContent(Content content) {
		m_copyedContent = content;
	}
	
	/**
	 * getContent
	 */ 
	public Content getContent(String contentID) {
		return m_copyedContent;
	}
	
	/**
	 * getContentName
	 */ 
	public String getContentName() {
		// The getters that read m_copyedContent throw NullPointerException if setContent has not
		// been called first.
		return m_copyedContent.m_name;
	}
	
	/**
	 * getContentVersion
	 */ 
	public String getContentVersion() {
		return m_copyedContent.m_version;
	}
	
	/**
	 * isModify
	 */ 
	public boolean isModify() {
		return m_copyedContent.isModify;
	}
}
