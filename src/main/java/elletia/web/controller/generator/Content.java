/*
 * Holds one content item's ID, name and current version, and flags it as modified when a reference
 * version differs from the current version.
 */
package elletia.web.controller.generator;

class Content {
	
	// attr
	String m_contentID = null;
	String m_name = null;
	String m_version = null;
	
	boolean isModify = false;
	
	/**
	 * constructor
	 */ 
	Content(String m_contentID, String m_name, String rversion, String version) {
		this.m_contentID = m_contentID;
		this.m_name = m_name;
		this.m_version = version;
		
		// isModify stays false unless both versions are present and differ; only the second
		// version is stored.
		if ( rversion != null && version != null ) {
			if ( !version.equals(rversion) ) {
				 isModify = true;		
			}
		}
	}
}
