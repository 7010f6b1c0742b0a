package elletia.web.controller.category;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;

/**
 * 폴더매핑 사용자확장자 Controller
 */
public class FolderMapExtensionController extends ElletiaController{

	public FolderMapExtensionController() {
		tableName = "FOLDER_MAP_EXTENSION";
	}
	
    /**
     * 폴더매핑 확장자 리스트 리턴
     * @param folderMapID
     * @param entryID
     * @return
     */
	public RowSet getFolderMapExtList(String folderMapID, String entryID){
		
		ArrayList paramList = new ArrayList();
		paramList.add(folderMapID);
		paramList.add(entryID);
		Hashtable params = new Hashtable();
		params.put("PARAM",paramList);
		System.out.println(paramList);
		return (RowSet)Request.request(Request.QUERY,"SELECT_FOLDER_MAP_EXT_LIST",params);  
	}
	
	/**
	 * 적용된 폴더경로 리스트 리턴
	 * @param folerMapID
	 * @param entryID
	 * @return
	 */
	public RowSet selectAssignedExtList(String folerMapID, String entryID){
		
		ArrayList paramList = new ArrayList();
		paramList.add(folerMapID);
		paramList.add(entryID);
		Hashtable params = new Hashtable();
		params.put("PARAM",paramList);
		return (RowSet)Request.request(Request.QUERY,"SELECT_ASSIGNED_FOLDER_MAP_EXT_LIST",params);  
	}
  	
	/**
	 * 적용된 폴더매핑 확장자 리스트 리턴
	 * @param folderMapID
	 * @return
	 */
	public RowSet selectFolderMapExtensionList(String folderMapID){
		
		Hashtable params = new Hashtable();
    	ArrayList paramList = new ArrayList();
    	 
    	 paramList.add(folderMapID);  
    	  
    	params.put("PARAM",paramList);
    	 
    	return (RowSet)Request.request(Request.QUERY,"SELECT_ASSIGNED_FOLDER_MAP_EXTENSION_LIST",params);
	}
	
	/**
	 * 폴더 확장자 정보 Insert/Update
	 * @param infoList 화면상에 존재하는 정보
	 */
	public void insertFolderMapExtension(ArrayList infoList){
		
		Hashtable data = null;
		
		for(int i=0; i<infoList.size(); i++)
		{
			data = (Hashtable)infoList.get(i);
			String extID = (String)data.get("FOLDER_MAP_EXTENSION_ID");
			// An entry without FOLDER_MAP_EXTENSION_ID is new and gets inserted. Otherwise it is
			// updated. Elements must be Hashtables.
			if(extID == null)
				insert(data);
			else
				update(data);
		}
	}
	
	/**
	 * 폴더매핑사용자확장자 삭제
	 * @param list
	 */
	public void deleteList(String[] list){
		
		// A null list deletes nothing. The one Hashtable's key is replaced on each pass.
		if(list == null)
			return;
		Hashtable param = new Hashtable();
		for(int i = 0; i < list.length; i++){
			param.put("FOLDER_MAP_EXTENSION_ID", list[i]);
			delete(param);
		}
	}
	
	/**
	 * 폴더매핑 복사기능 (원본ID에 해당하는 사용자확장자정보를 복사)
	 * @param sourceFolderMapID
	 * @param targetFolderMapID
	 * @return
	 */
	public boolean copy(String sourceFolderMapID, String targetFolderMapID) 
	{
		Hashtable data = new Hashtable();
		data.put("FOLDER_MAP_ID", sourceFolderMapID);
		RowSet rowSet = select(data);
		
		// The source ID is cleared so inserts carry the target ID. FILE_PATH and STATUS are put
		// only when non-null, because Hashtable rejects nulls. Values absent from a row are removed
		// from data.
		data.clear();
		data.put("FOLDER_MAP_ID", targetFolderMapID);
		if (rowSet != null) {
			for (int i = 0; i < rowSet.size(); i++) {
				Row row = rowSet.getRow(i);
				data.put("CATEGORY_ID", row.getString("CATEGORY_ID"));
				data.put("ENTRY_TEMPLATE_ID", row.getString("ENTRY_TEMPLATE_ID"));
				data.put("FILE_TYPE_ID", row.getString("FILE_TYPE_ID"));
				data.put("FOLDER_TYPE", row.getString("FOLDER_TYPE"));
				if(row.getString("FILE_PATH") != null)
					data.put("FILE_PATH", row.getString("FILE_PATH"));
				else
					data.remove("FILE_PATH");
				if(row.getString("STATUS") != null)
					data.put("STATUS", row.getString("STATUS"));
				else
					data.remove("STATUS");
				// A null insert result stops the copy with false, and rows already inserted
				// remain. A null rowSet returns true.
				if (insert(data) == null)
					return false;
			}
		}
		else
		{
			return true;
		}
		
		return true;
	}
}
