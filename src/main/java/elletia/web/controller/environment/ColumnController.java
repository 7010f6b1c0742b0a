package elletia.web.controller.environment;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;

/**
 * Environment 의 Column 관리 컨트롤러
 */
public class ColumnController extends ElletiaController{

	public ColumnController(){
		tableName = "DEPLOY_COLUMN";
	}

	/**
	 * Select 시 반환되는 Row 에서 values 가 없으면 Hashtable 에 등록 안함.
	 */
	public Hashtable makeDBDescription(Row row){
		Hashtable hash = new Hashtable();

		Map map = row.getMap();
		Set set = map.keySet();
		Iterator iterator = set.iterator();
		String key;
		Object value;

		while(iterator.hasNext()){
			key = (String)iterator.next();
			value = row.getObject(key);
			if(value == null) continue;
			hash.put(key, value);
		}

		return hash;
	}

	/**
	 * column id 에 해당하는 column 을 삭제한다.
	 * @param al : column id list
	 */
	public void deleteList(ArrayList al, String table_id){
		Hashtable hash = new Hashtable();

		for(int i = 0 ; i < al.size() ; i++){
			hash.put("COLUMN_ID", al.get(i));
			super.delete(hash); // column key 를 삭제한다.
		}

		/**
		 * 확장 컬럼이 남아있지 않으면 TABLE_ID에 해당하는 ENTRY_TEMPLATE_ID를 "0" 으로 초기화 한다.
		 */
		String entryID = this.existExtensionColumn(table_id, null);	// ID 를 반환한다.
		if(entryID == null){					// table key 에 해당하는  column 이 없기 때문에 ID 를 초기화 한다.
			hash.clear();
			hash.put("TABLE_ID", table_id);
			hash.put("ENTRY_TEMPLATE_ID", "0");
			TableController tableCon = new TableController();
			tableCon.update(hash);
		}
	}

	/**
	 * table id에 해당하는 table 에 속한 컬럼을 삭제한다.
	 * @param al : table id list
	 */
	public void deleteTableIDList(ArrayList al){

		Hashtable hash = new Hashtable();

		for(int i = 0 ; i < al.size() ; i++){
			hash.put("TABLE_ID", al.get(i));
			super.delete(hash);
		}
	}

	/**
	 * table 에 속한 컬럼(columnID 제외) 중 ENTRY_TEMPLATE_ID 가 있는 컬럼이 있으면 그 값을 반환한다.
	 * @param tableID
	 * @param columnID : 제외할 column id, null 이면 전체
	 */
	public String existExtensionColumn(String tableID, String columnID){

		String entryTemplateID = null;

		Hashtable hash = new Hashtable();
		hash.put("TABLE_ID", tableID);

		RowSet rowSet = super.select(hash);

		if(rowSet != null && rowSet.size() > 0){
			Row row;
			String id;
			for(int i = 0 ; i < rowSet.size() ; i++){
				row = rowSet.getRow(i);
				// When columnID is given, every row's COLUMN_ID must be non-null.
				if (columnID != null && row.getString("COLUMN_ID").equals(columnID)) {
				} else {
					id = row.getString("ENTRY_TEMPLATE_ID");
					entryTemplateID = id;
					if(id != null && !id.equals("")){
						break;
					}
				}
			}
			return entryTemplateID;
		}else return entryTemplateID;
	}
}
