/*
 * Holds one popup member row and renders it as a parameter fragment for a popup page URL.
 */
package com.alvirio.elletia.popup;

class PopupMemberObject{
	String m_memberID = null;
	String m_contentID = null;
	String m_sequence = null;
	/**
	 * Positions default to "0" when the three-argument constructor is used.
	 */
	String m_posTop= "0";
	String m_posLeft= "0";


	PopupMemberObject(String memberID,String contentID,String sequence){		
		m_memberID = memberID;
		m_contentID = contentID;
		m_sequence = sequence;
	}
	PopupMemberObject(String memberID,String contentID,String sequence,String posLeft,String posTop){		
		m_memberID = memberID;
		m_contentID = contentID;
		m_sequence = sequence;		
		m_posTop= posTop;
		m_posLeft= posLeft;		
	}
	
	public String paramSring(String isMerged){
		
		// Merged form, e.g. member 7, content 12, left 10, top 20, sequence 1 gives
		// pop_mamber_id=7|content_id=12|posLeft=10|posTop=20|sequence=1|; any other flag gives
		// &-separated pairs without the sequence.
		if(isMerged != null &&  isMerged.equals("Y"))
			return "pop_mamber_id="+m_memberID+"|content_id="+m_contentID+"|posLeft="+m_posLeft+"|posTop="+m_posTop+"|sequence="+m_sequence+"|";
		return "&popup_member_id="+m_memberID+"&content_id="+m_contentID+"&posLeft="+m_posLeft+"&posTop="+m_posTop;

	}
	
	
}
