/*
 * Turns a popup id into the page URLs that display it. createPoupModel loads the popup's member
 * rows with SELECT_POPUP_MEMBER_BY_POPUP_ID_IN_DATE and wraps them in a PopupObject, and publish
 * asks that object for its view pages. getFilePath separately looks up a popup member content's
 * file name and title.
 */
package elletia.web.controller.popup;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;

/**
 *
 * <p> 제품명 	: 팝업 관리</p>
 * <p> 내용 		: POPUP관련 처리를 한다</p>
 *
 */
public class PopupHandleController extends ElletiaController 
{
    public ArrayList popupList(String popupID) 
    {
        ArrayList list = null;
        
        try
        {   
            // Returns null if publish throws, whereas publish itself returns an empty list when no
            // model could be built.
            list = publish(popupID);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return list;
    }
    
    public ArrayList publish(String popupID) 
    {
    	ArrayList list = new ArrayList();
    	PopupObject popObject = createPoupModel(popupID);
    	if(popObject != null)
    	{
    		list = popObject.getViewPages();
    	}
    	return list;     
    }
    
    public PopupObject createPoupModel(String popupID)
    {
    	Statement ps = null;
		ResultSet rs = null;
    	ArrayList list = new ArrayList();
    	Hashtable params = new Hashtable();
    	PopupObject popupObject = null;
    	
    	try
    	{
    		list.add(popupID);
    		params.put("PARAM",list);
    		RowSet rset = (RowSet) Request.request(Request.QUERY, "SELECT_POPUP_MEMBER_BY_POPUP_ID_IN_DATE", params);
    		// Any failure in the query or in building the PopupObject is printed and gives null.
    		popupObject = new PopupObject(rset);
    	}
    	catch(Exception sqle)
    	{
    		sqle.printStackTrace();
    	}
    	
    	return popupObject;
    }
    public Hashtable getFilePath(String contentID)
    {
    	Hashtable params = new Hashtable();
    	ArrayList list = new ArrayList();
    	
    	try
    	{
    		list.add(contentID);
    		params.put("PARAM",list);
    		RowSet rset = (RowSet) Request.request(Request.QUERY, "SELECT_TARGET_PATH_WCM_FOLDER_MAP_BY_POPUP_MEMBER_CONTENT", params);
    		// The same table is cleared and reused for the result. It then holds only FILE_NAME
    		// and POP_TITLE from the first row, or nothing when no row matched.
    		params.clear();
    		
    		if((rset != null) && (rset.size() > 0))
    		{
    			params.put("FILE_NAME",rset.getRow(0).getString("FILE_NAME") );
    			params.put("POP_TITLE",rset.getRow(0).getString("TITLE") );
    		}
    	}
    	catch(Exception sqle)
    	{
    		sqle.printStackTrace();
    	}
    	
    	return params;
    }
}
