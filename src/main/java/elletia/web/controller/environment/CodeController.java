package elletia.web.controller.environment;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;

/**
 * Environment 의 Code 관리 컨트롤러
 */
public class CodeController extends ElletiaController{

	public CodeController(){
		tableName = "CODE";
	}
	
	/**
	 * code id 목록에 해당하는 code 를 삭제한다.
	 * @param al : code id list
	 */
	public void deleteList(ArrayList al){
		
		Hashtable hash = new Hashtable();
		
		for(int i = 0 ; i < al.size() ; i++){
			hash.put("CODE_ID", al.get(i));
			super.delete(hash);
		}
	}
	
	/**
	 * id 에 hierarchy 해당하는 분류 밑에 있는 code 개수를 반환한다.
	 * @param hash : hierarchy, locale
	 */
	public int selectCodeCount(Hashtable hash){
		RowSet rowSet = null;
		
		// Replaces the selected columns with a count aliased CNT, which is read below.
		hash.put("_COLUMNS", "count(*) CNT");
		
		rowSet = super.select(hash);

		// No rows gives 0.
		String count = "0";
		if(rowSet != null && rowSet.size() > 0)
			count = rowSet.getRow(0).getString("CNT");
		
		return Integer.parseInt(count);
	}
	
	/**
	 * False when the code is missing or its TYPE is null. The match is exact and case-sensitive.
	 */
	public boolean isType(String code,String type){
		Hashtable hash = new Hashtable();
		hash.put("CODE_ID", code);
		RowSet rowSet = (RowSet)Request.request(Request.SELECT, tableName, hash);
		if(rowSet == null || rowSet.size() == 0) return false;
		Row row = rowSet.getRow(0);
		String typeCode = row.getString("TYPE");
		if(typeCode != null && typeCode.equals(type)) return true;
		return false;
	}
}
