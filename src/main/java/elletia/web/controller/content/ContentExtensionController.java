package elletia.web.controller.content;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;

/**
 * 컨텐츠 확장속성 Controller
 */
public class ContentExtensionController extends ElletiaController {
	/**
	 * The inherited select() reads this table.
	 */
	public ContentExtensionController() {
		tableName = "CONTENT_EXTENSION";
	}
	
		
	/**
	 * Returns the attribute value of content.
	 * 
	 * @param contentID Content ID
	 * @param attribute attribute name
	 * @return content extension attribute value 
	 */
	public String getAttributeValue(String contentID, String attribute) {
		String value = null;
		
		Hashtable param = new Hashtable();
		param.put("CONTENT_ID", contentID);
		param.put("ATTRIBUTE", attribute);
		
		// 파라미터의 ATTRIBUTE에 해당하는 메타데이타 값을 조회하여 값을 리턴한다.
		RowSet rowSet = select(param);
		// Only the first matching row is used; null is returned when there is none.
		if(rowSet != null && rowSet.size() != 0) {
			Row row = rowSet.getRow(0);
			value = row.getString("VALUE");
		}
		
		return value;
	}
	
	/**
	 * Returns CONTENT_ID from the first row, or null for a null category or no rows.
	 */
	public String existNoticeContent(String categoryID){
		String contentID = null;
		
		if (categoryID == null) return contentID;
		
		Hashtable param = new Hashtable();
		ArrayList list = new ArrayList();
		list.add(categoryID);
		param.put("PARAM", list);
		RowSet rowSet = (RowSet)Request.request(Request.QUERY, new StringBuilder("SELECT_EXIST_NOTICE_CONTENT").toString(), param);
		
		if(rowSet != null && rowSet.size() > 0){
			contentID = rowSet.getRow(0).getString("CONTENT_ID");
		}
		
		return contentID;
	}
}
