/*
 * Manages BOARD_LIST_ITEM records; getSeq reads the next community key through
 * SELECT_COMMUNITY_KEY and returns it as a string of at least four digits.
 */
package elletia.mboard.controller.board;

import elletia.beans.repository.Request;
import elletia.beans.repository.RequestConnection;
import elletia.fw.sql.RowSet;
import elletia.mboard.controller.MboardController;

/**
 * This class extends MboardController. Board item manager. 
 *
 */
public class BoardListItemController extends MboardController {
  private static final String dsName = (String)Request.request(Request.SYSTEM, "BOARD_DATA_SOURCE", null);

  public BoardListItemController() {
      tableName = "BOARD_LIST_ITEM";
  }

  
  public String getSeq() {
  	String seq = "0001";
  	
  	RequestConnection req = new RequestConnection();
  	RowSet rowSet = (RowSet) req.request(Request.QUERY, "SELECT_COMMUNITY_KEY", null, dsName);
  	String zero = "";
  	// No row, or a value that is empty or the text "null", falls back to "0001".
  	if(rowSet != null && rowSet.size() > 0){
  		seq = rowSet.getRow(0).getString("seq");
  		if(seq == null || seq.equals("") || seq.equals("null"))	seq = "0001";
  	}
  	// Left-pads with zeros to four characters, e.g. "7" gives "0007"; values of four or more
  	// digits, such as "12345", are returned as they are.
  	if(seq != null && seq.length() < 4){
  		for(int i=0; i < 4-seq.length(); i++){
  			zero += "0";
  		}
  		seq = zero + seq;
  	}
  	
  	return seq;
  }  
  
  private void log(String str){
    System.out.println(str);
  }
}
