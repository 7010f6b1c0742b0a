/*
 * Looks up postal-code rows whose district name contains the given text, using the SEARCH_ZIP_CODE
 * query on the board data source. It also holds a board table name through a setter and getter.
 */
package elletia.mboard.controller.board;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.beans.repository.RequestConnection;
import elletia.fw.sql.RowSet;
import elletia.mboard.controller.MboardController;

public class ZipCodeController  extends MboardController {
	private String             					boardTableName = "";
	private int               					totalNum = 0; // 총갯수
		
	/**
	 * Read once at class load and shared by all instances.
	 */
	private static final String dsName = (String)Request.request(Request.SYSTEM, "BOARD_DATA_SOURCE", null);	;
	/**
	 * 게시판 테이블 명을 설정한다. 
	 * @param tableName 게시판테이블명 
	 */
	public void setBoardTable( String tableName ) { 
		this.boardTableName = tableName; 
	}
	/**
	 * 게시판 테이블 명을 조사한다. 
	 * @return 게시판 테이블명 
	 */
	public String getBoardTable() { 
		return boardTableName;
	}

	
	/**
	 * 총 갯수 조회 
	 */
	public int getTotalNum() {
		return totalNum;
	}
	
	/**
	 * 주소 검색 
	 */
	public RowSet selectZipcode(String dong) {
		Hashtable param1 = new Hashtable();
		ArrayList param = new ArrayList();
		// The input is wrapped for a substring LIKE match, so "abc" binds as "%abc%". No
		// "_REPLACE" entry is sent, so the query text is used unchanged.
		param.add("%"+dong+"%");
		param1.put("PARAM", param);
		
		RequestConnection req = new RequestConnection();
		return (RowSet) req.request(Request.QUERY, "SEARCH_ZIP_CODE", param1, dsName);
	}
	
	private void log(String str){
		System.out.println(str);
	}

}
