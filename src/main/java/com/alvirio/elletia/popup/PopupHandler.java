/*
 * Runs the two database lookups behind PopupMain: one builds a PopupObject from a popup's active,
 * currently scheduled members and turns it into page URLs, the other finds the stored HTML file
 * path and title of one content item. Both use the connection that PopupMain.init() placed on the
 * shared PopupMain and hand it back through PopupMain.close() in their finally blocks, so each
 * call needs a fresh init() first.
 */
package com.alvirio.elletia.popup;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;

public class PopupHandler{
	
	/**
	 * Owner of the shared connection; getConnection() and close() are called on it for every
	 * query.
	 */
	PopupMain m_popupMain = null;

	
	PopupHandler(PopupMain  popupMain){
		m_popupMain = popupMain;
	}
	
	
	/**
	 * Returns an empty list when the model could not be built; otherwise the URLs come from
	 * PopupObject.getViewPages().
	 */
	public ArrayList publish(String popupID){	
		ArrayList list = new ArrayList();
		PopupObject popObject = createPoupModel(popupID);
		if(popObject != null)
			list = popObject.getViewPages();
		return list;		
	}
	
	
	public PopupObject createPoupModel(String popupID){
		PreparedStatement ps = null;
		ResultSet rs = null;
		PopupObject popupObject = null;
		
		String sql;
		try{
			Connection conn = m_popupMain.getConnection(); // 내부 Connection Pool Connection
			
			// The current time is formatted as text and compared with START_DATE and END_DATE as
			// strings, so those columns must use the same 'YYYY-MM-DD-hh24-mi' layout for the
			// window to match; rows come back in SEQUENCE order, which the member list keeps.
			sql = "SELECT PM.*,P.POPUP_ID,P.IS_MERGE,P.IS_TODAY_CHECK,P.NAME FROM WCM_POPUP P, WCM_POPUP_MEMBER PM , WCM_CONTENT C "+
			" WHERE P.POPUP_ID=? AND P.POPUP_ID=PM.POPUP_ID AND PM.CONTENT_ID = C.CONTENT_ID AND P.STATUS = 'A' "+
			" AND C.STATUS = 'A' AND TO_CHAR(SYSDATE,'YYYY-MM-DD-hh24-mi') BETWEEN PM.START_DATE AND PM.END_DATE "+
			" ORDER BY PM.SEQUENCE ASC";

			ps = conn.prepareStatement(sql);
			ps.setString(1, popupID);
			rs = ps.executeQuery();
			
			 // The constructor reads every row before the finally block closes the result set; no
			 // rows gives an object with an empty member list, while any exception leaves null.
			 popupObject = new PopupObject(rs);
		}catch(Exception sqle) {
			sqle.printStackTrace();
		}finally{
			// Each close has its own try so one failure does not stop the connection from being
			// returned.
			try{if (ps != null) { ps.close(); ps= null; }} catch (Exception igrone) {}
			try{if (rs != null) { rs.close(); rs= null; }} catch (Exception igrone) {}
			try{m_popupMain.close();} catch(Exception e){e.printStackTrace();}
		}
		
		return popupObject;
	}
	
	public Hashtable getFilePath(String contentID){
		PreparedStatement ps = null;
		ResultSet rs = null;
		Hashtable params = new Hashtable();
		
		String sql;
		try{
			Connection conn = m_popupMain.getConnection(); // 내부 Connection Pool Connection
			
			sql = "SELECT F.TARGET_PATH || '/' || AT.FILE_NAME as FILE_NAME,C.NAME as TITLE FROM WCM_CONTENT C, WCM_FOLDER_MAP F,  " + 
						"WCM_SERVER SE , WCM_SITE S, WCM_CATEGORY CA, WCM_ATTACH_FILE AT  " + 
						"WHERE C.CATEGORY_ID = F.CATEGORY_ID " + 
						"AND C.ENTRY_TEMPLATE_ID = F.ENTRY_TEMPLATE_ID " + 
						"AND SE.SITE_ID =  S.SITE_ID " + 
						"AND S.SITE_ID = CA.SITE_ID " + 
						"AND CA.CATEGORY_ID = C.CATEGORY_ID " + 
						"AND F.SERVER_ID = SE.SERVER_ID  " + 
						"AND AT.DATA_ID = C.CONTENT_ID " + 
						"AND C.VERSION = AT.VERSION " + 
						"AND AT.DATA_TYPE = 'CONTENT' " + 
						"AND  AT.FILE_TYPE = 'HTML_EDITOR' " + 
						"AND CA.STATUS = 'A' " + 
						"AND SE.STATUS = 'A' " + 
						"AND S.STATUS = 'A'  " + 
						"AND SE.SERVER_GROUP = 'REAL' " + 
						"AND C.CONTENT_ID = ?";

			ps = conn.prepareStatement(sql);
			ps.setString(1, contentID);
			rs = ps.executeQuery();
			// Only the first row is used; with no row or an error the table stays empty, and
			// FILE_NAME is the folder target path joined to the attached file name with '/'.
			if (rs.next()) {
               	params.put("FILE_NAME", rs.getString("FILE_NAME"));
               	params.put("POP_TITLE", rs.getString("TITLE"));
            }
		}catch(Exception sqle) {
			sqle.printStackTrace();
		}finally{
			try{if (ps != null) { ps.close(); ps= null; }} catch (Exception igrone) {}
			try{if (rs != null) { rs.close(); rs= null; }} catch (Exception igrone) {}
			try{m_popupMain.close();} catch(Exception e){e.printStackTrace();}
		}
		
		return params;
	}
}
