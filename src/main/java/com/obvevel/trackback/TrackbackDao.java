/*
 * Stores, lists and deletes rows of the WCM_TRACKBACK table, grouped by an id and key pair. Each
 * method builds its SQL and calls getConnection with "cmsDs" to set the inherited conn. It then
 * works through the inherited pstmt, and rs for queries, and calls close in finally. Failures are
 * printed and turned into a neutral result, 0 rows or null, instead of being thrown.
 */
package com.obvevel.trackback;

import java.util.HashMap;
import java.util.LinkedList;

public class TrackbackDao extends DBConnection{
	
	//트랙백 들어온 데이터 입력 
	public int insertTrackBackData(HashMap map, TrackbackBean tbvo) {
		int affectedRows = 0;
		StringBuffer sb = new StringBuffer();
		try {
			sb.append(" INSERT INTO WCM_TRACKBACK (T_ID,T_KEY,T_SEQ,T_TITLE,T_CONTENT,T_URL,T_BLOGNAME,T_REGDATE,T_TYPE)").append("\n");
			sb.append(" VALUES (").append("\n");
			sb.append("?,?,").append("\n");
			// The new sequence is the current maximum for this id and key plus one, with NVL
			// making the first row 1; e.g. existing 1 and 2 give 3.
			sb.append("(SELECT NVL(MAX(T_SEQ),0)+1 FROM WCM_TRACKBACK WHERE T_ID=? AND T_KEY=?),").append("\n");			
			sb.append("?,?,?,?,sysdate,?)").append("\n");
			
			getConnection("cmsDs");
			
			pstmt = conn.prepareStatement(sb.toString());
			// The map must hold "id", "key" and "type" entries, as URLToken.Tokenize produces; id
			// and key are bound twice, once for the row and once for the sequence subquery.
			pstmt.setString(1, (String)map.get("id"));
			pstmt.setString(2, (String)map.get("key"));
			pstmt.setString(3, (String)map.get("id"));
			pstmt.setString(4, (String)map.get("key"));
			pstmt.setString(5, tbvo.getTitle());
			pstmt.setString(6, tbvo.getExcerpt());
			pstmt.setString(7, tbvo.getUrl());
			pstmt.setString(8, tbvo.getBlog_name());
			pstmt.setString(9, (String)map.get("type"));
			
			// Stays 0 if any earlier step throws, so callers can read 0 as failure.
			affectedRows = pstmt.executeUpdate();
			
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}  finally {
			close();
		}
		
		return affectedRows;
	}
	
	public LinkedList selectTrackBackData(String tId,String tKey){
		LinkedList list = null;
		StringBuffer sb = new StringBuffer();
		TrackbackBean tbean  = null;
		
		try{
			
			sb.append(" SELECT                             ").append("\n");
			sb.append("         T_ID,                  ").append("\n");
			sb.append("         T_KEY,              ").append("\n");
			sb.append("         T_SEQ,                    ").append("\n");
			sb.append("         T_TITLE,                  ").append("\n");
			sb.append("         T_CONTENT,                ").append("\n");
			sb.append("         T_URL,                    ").append("\n");
			sb.append("         T_BLOGNAME,               ").append("\n");
			sb.append("         TO_CHAR(T_REGDATE) REGDATE").append("\n");
			sb.append(" FROM WCM_TRACKBACK                 ").append("\n");
			sb.append(" WHERE   T_ID=?                 ").append("\n");
			sb.append("     AND T_KEY=?             ").append("\n");
			sb.append(" ORDER BY T_SEQ                    ").append("\n");	
			
			getConnection("cmsDs");
			
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, tId);
			pstmt.setString(2, tKey);
		
			rs = pstmt.executeQuery();
			// The list is created only after the query runs: an exception before this point makes
			// the method return null, while no matching rows gives an empty list.
			list = new LinkedList();
			
			// Rows arrive ordered by T_SEQ, and the T_CONTENT column is stored in the excerpt
			// field.
			while (rs.next()) {
				tbean = new TrackbackBean();
				tbean.setT_id(rs.getString("T_ID"));
				tbean.setT_key(rs.getString("T_KEY"));
				tbean.setT_seq(rs.getString("T_SEQ"));
				tbean.setTitle(rs.getString("T_TITLE"));
				tbean.setExcerpt(rs.getString("T_CONTENT"));
				tbean.setUrl(rs.getString("T_URL"));
				tbean.setBlog_name(rs.getString("T_BLOGNAME"));
				
				list.add(tbean);
			}
			
		} catch (Exception e){
			e.printStackTrace();
		}finally{
			close();
		}
		  
		return list;
	}
	
	
	public int deleteTrackBackData(String tId,String tKey,String tSeq){ 
		int affectedRows = 0;
		StringBuffer sb = new StringBuffer();
		
		try{
			
			sb.append("DELETE FROM WCM_TRACKBACK WHERE T_ID=? AND T_KEY=? AND T_SEQ=?");
			
			getConnection("cmsDs");
			
			pstmt = conn.prepareStatement(sb.toString());
			
			pstmt.setString(1, tId);
			pstmt.setString(2, tKey);
			// A null or non-numeric tSeq throws NumberFormatException here, which the catch turns
			// into a return of 0.
			pstmt.setInt(3, Integer.parseInt(tSeq));
			
			affectedRows = pstmt.executeUpdate();

		} catch (Exception e) {
			e.printStackTrace();
		}  finally {
			close();
		}
		
		return affectedRows; 
	}
	
	
}
