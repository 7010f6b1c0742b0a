package elletia.web.controller.environment;

import java.util.Hashtable;

import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;

/**
 * Environment 의 Program Extension 관리 컨트롤러
 */
public class ExtensionController extends ElletiaController{

	public ExtensionController(){
		tableName = "ENTRY_PROPERTIES";
	}
	
	/** 
	 * PROPERTY_TYPE 이 ME 인 property 목록을 반환한다.
	 */
	public RowSet selectExtensionList(Hashtable hash){
		// DISTINCT collapses rows repeating the same label, parameter and type. The caller's hash
		// is changed, and its other keys remain as filters.
		hash.put("_COLUMNS", "DISTINCT LABEL, PARAMETER, PROPERTY_TYPE");
		hash.put("PROPERTY_TYPE", "ME");
		hash.put("SORTING_COLUMN", "LABEL");
		hash.put("SORTING_TYPE", "ASC");
		
		return super.select(hash);
	}

	/** 
	 * PROPERTY_TYPE 이 BP 인 첨부파일 property 목록을 반환한다.
	 */
	public RowSet selectAttachFileList(Hashtable hash){
		hash.put("_COLUMNS", "DISTINCT LABEL, PARAMETER, PROPERTY_TYPE");
		hash.put("PROPERTY_TYPE", "BP");
		hash.put("SORTING_COLUMN", "LABEL");
		hash.put("SORTING_TYPE", "ASC");
		
		return super.select(hash);
	}
}
