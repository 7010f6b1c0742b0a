/*
 * Holds one popup member's id, content id, sequence and position, and renders them as parameters
 * for a popup page URL.
 */
package elletia.web.controller.popup;

class PopupMemberObject
{
	String m_memberID = null;
	String m_contentID = null;
	String m_sequence = null;
	/**
	 * Positions stay "0" when the three-argument constructor is used. The five-argument
	 * constructor takes left before top.
	 */
	String m_posTop = "0";
	String m_posLeft = "0";
	
	PopupMemberObject(String memberID,String contentID,String sequence)
	{
		m_memberID = memberID;
		m_contentID = contentID;
		m_sequence = sequence;
	}
	
	PopupMemberObject(String memberID,String contentID,String sequence, String posLeft, String posTop)
	{
		m_memberID = memberID;
		m_contentID = contentID;
		m_sequence = sequence;
		m_posTop = posTop;
		m_posLeft = posLeft;		
	}
	
	public String paramSring(String isMerged)
	{
		// With merge flag Y the fields become pipe-separated pairs, including sequence and ending
		// in '|', so several members can be chained. Otherwise they form an '&'-prefixed query
		// fragment without sequence.
		if(isMerged != null && isMerged.equals("Y"))
		{
			return "pop_mamber_id="+m_memberID+"|content_id="+m_contentID+"|posLeft="+m_posLeft+"|posTop="+m_posTop+"|sequence="+m_sequence+"|";
		}
		else
		{
			return "&popup_member_id="+m_memberID+"&content_id="+m_contentID+"&posLeft="+m_posLeft+"&posTop="+m_posTop;	
		}
		
	}
}
