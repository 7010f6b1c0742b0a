/*
 * Reads and maintains folder mappings, which are rows tying a category, entry template and server
 * to a target path and a secondary path. It does this through named Request queries and the
 * inherited select, insert and delete helpers. Lookups count mappings per server group and list a
 * site's servers with or without mappings. They also resolve where an attached file is stored: the
 * mapping's path, a per-extension path, or the "|NO_AVAILABLE|" marker when deployment rules block
 * it. Copying reads each source server's mappings, inserts one per target server and passes each
 * new ID to FolderMapExtensionController to copy its extension rows.
 */
package elletia.web.controller.category;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.beans.util.Util;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;
import elletia.web.controller.editor.DasanEditorController;

/**
 * 폴더매핑 Controller
 */
public class FolderMapController extends ElletiaController {

	public FolderMapController() {
		// Sets the inherited tableName to FOLDER_MAP; deleteExtensionInfo passes this value to
		// Request.SELECT.
		tableName = "FOLDER_MAP";
	}
	
	/**
	 * 폴더매핑 싸이트 리스트를 리턴하는 메소드
	 * @param categoryID
	 * @param entryTemplateID
	 * @return RowSet
	 */
	public RowSet selectList(String categoryID, String entryTemplateID) {
		RowSet folderMapList = null;
		// PARAM is a positional list handed to the named query in order: categoryID,
		// entryTemplateID, then categoryID again.
		ArrayList temp = new ArrayList();
		temp.add(categoryID);
		temp.add(entryTemplateID);
		temp.add(categoryID);
		Hashtable params = new Hashtable();
		params.put("PARAM", temp);
		folderMapList = (RowSet) Request.request(Request.QUERY,"SELECT_FOLDER_MAP_IN_CATEGORY",params);
		return folderMapList;
	}
	
	/**
	 * 지정한 그룹 싸이트의 폴더매핑 카운트 리턴
	 * @param svrGroup
	 * @param categoryID
	 * @param entryTemplateID
	 * @return
	 */
	public int selectTestServerFolderMapList(String svrGroup,String categoryID, String entryTemplateID) {
		int folderMapCount = 0;
		RowSet folderMapList = selectList(categoryID,entryTemplateID);
		// A null or empty result gives a count of 0.
		if(folderMapList != null && folderMapList.size() > 0)
		{
			for (int i = 0; i < folderMapList.size(); i++) {
				String folermapID = folderMapList.getRow(i).getString("FOLDER_MAP_ID");
				// Rows with no FOLDER_MAP_ID are not counted.
				if (folermapID == null)
					continue;
				String serverGroup = folderMapList.getRow(i).getString("SERVER_GROUP");
				// svrGroup is the receiver of equals, so it must be non-null; a row with a null
				// SERVER_GROUP does not match.
				if(svrGroup.equals(serverGroup))
				{
					folderMapCount++;
				}
			}
			return folderMapCount;
		}
		else
			return folderMapCount;
	}
	
	/** 
	 * 폴더매핑 리스트 삭제
	 * @param list
	 */ 
	public void delete(ArrayList list){
		Hashtable param = new Hashtable();
		for(int i = 0; i < list.size(); i++){
			String folderMapID = (String)list.get(i);
			// The same Hashtable is reused, and put overwrites the key, so each delete sees only
			// the current ID. delete(param) resolves to the inherited Hashtable overload, not this
			// ArrayList method.
			param.put("FOLDER_MAP_ID", folderMapID);
			delete(param);
		}
	} 
	
	/**
	 * 폴더매핑 삭제시 사용자확장자도 같이삭제
	 * @param categoryID
	 */
	public void deleteExtensionInfo(String categoryID){
		Hashtable param = new Hashtable();
		ArrayList folderMapList = new ArrayList();
		param.put("CATEGORY_ID",categoryID);
		// With no rows nothing is deleted.
		RowSet rowSet = (RowSet)Request.request(Request.SELECT,tableName,param); 
		// All mapping IDs for the category are gathered before any extension row is deleted; the
		// FOLDER_MAP rows themselves are left in place.
		if(rowSet != null && rowSet.size() != 0){
			for(int i=0; i<rowSet.size(); i++){
				Row row = rowSet.getRow(i);
				folderMapList.add(row.getString("FOLDER_MAP_ID"));
			}	
		}
		FolderMapExtensionController folderExtCtrl = new FolderMapExtensionController();
		for(int i=0; i<folderMapList.size(); i++){
			// clear drops CATEGORY_ID, so each extension delete filters on FOLDER_MAP_ID alone.
			param.clear();
			param.put("FOLDER_MAP_ID", folderMapList.get(i));
			folderExtCtrl.delete(param);
		}
	}

	/**
	 * 폴더매핑의 세컨더리 타겟패스 리턴
	 * @param folderMapID
	 * @return
	 */
	public String selectSecondaryPath(String folderMapID) {
		Hashtable params = new Hashtable();
		params.put("FOLDER_MAP_ID",folderMapID);
		RowSet rowset = (RowSet)Request.request(Request.SELECT,"FOLDER_MAP",params);
		// Only the first matching row is read; null means no mapping with that ID.
		if(rowset != null && rowset.size() != 0)
			return rowset.getRow(0).getString("SECONDARY_TARGET_PATH");
		else
			return null;
	}

	/**
	 * 파일생성시 저장될 경로 리턴
	 * @param categoryID
	 * @param serverID
	 * @param entryID
	 * @param fileName
	 * @return
	 */
	public String selectAttachFilePath(String categoryID,String serverID,String entryID,String fileName) {
		// lastIndexOf returns -1 when there is no dot, so the whole name is taken. For example,
		// "photo.jpg" gives "JPG" and "README" gives "README".
		String fileExt = fileName.substring(fileName.lastIndexOf(".")+1).toUpperCase();
		String resultPath = null;
		String targetPath = null;
		String secondaryPath = null;
	
		String extensionPath = null;
		String extensionStatus = null;
		String fileExtDocbase = null;
		String extensionFolderType = null;
		String deployStatus = null;
		
		String folderMapID = null;
		
		RowSet rowset = null;
		Row row = null;
		Hashtable params = new Hashtable();
		
		// 폴더매핑정보를 취득
		params.put("CATEGORY_ID",categoryID);
		params.put("SERVER_ID", serverID);
		params.put("ENTRY_TEMPLATE_ID", entryID);
		// The first mapping matching category, server and template decides the paths.
		rowset = select(params);
		
		if(rowset != null && rowset.size()!=0)
		{
			row = rowset.getRow(0);
			folderMapID = row.getString("FOLDER_MAP_ID");
			targetPath = Util.removeBothSideString(row.getString("TARGET_PATH"),"/");
			secondaryPath = Util.removeBothSideString(row.getString("SECONDARY_TARGET_PATH"),"/");
			
			// 사용자 지정 확장자 경로 취득
			params.clear();
			// The order of the extension query values is fileExt, folderMapID, categoryID,
			// entryID.
			ArrayList paramList = new ArrayList();
			paramList.add(fileExt);
			paramList.add(folderMapID);
			paramList.add(categoryID);
			paramList.add(entryID);
			params.put("PARAM", paramList);
			rowset = (RowSet)Request.request(Request.QUERY,"SELECT_ATTACH_FILE_TARGET_PATH",params);
			if(rowset != null && rowset.size()!=0)
			{
				row = rowset.getRow(0);
				extensionStatus = row.getString("STATUS");
				extensionPath = Util.removeBothSideString(row.getString("FILE_PATH"),"/");
				fileExtDocbase = Util.removeBothSideString(row.getString("DOCBASE"),"/");
				extensionFolderType = row.getString("FOLDER_TYPE");
				deployStatus = row.getString("DEPLOY_STATUS");
				
				// A deploy status of "N" returns the marker string rather than null, so callers
				// can tell a blocked extension from a missing mapping (which returns null).
				if(deployStatus != null && deployStatus.equals("N"))
				{
					return "|NO_AVAILABLE|";
				}
			}
			
			// A blank secondary path falls back to the target path.
			if(secondaryPath == null || secondaryPath.trim().length()==0)
			{
				secondaryPath = targetPath;
			}
			
			resultPath = secondaryPath;
			// An extension rule applies only when its STATUS is non-blank and not "D". Folder type
			// "P" gives "/" plus the docbase, and "L" gives "/" plus the extension path; any other
			// type keeps the secondary path. FOLDER_TYPE must be non-null whenever the rule
			// applies.
			if(extensionStatus != null && extensionStatus.trim().length()!=0 &&
			   !extensionStatus.equals("D"))
			{
				if(extensionFolderType.equals("P"))
					resultPath = "/"+fileExtDocbase;
				else if(extensionFolderType.equals("L"))
					resultPath = "/"+extensionPath;
			}
			return resultPath;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * 서버명과 파일종류로 경로정보를 리턴한다.
	 * @param categoryID
	 * @param targetPath
	 * @param fileName
	 * @param available_check 사이트 파일 배포체크를 할것인지 유무
	 * @return
	 */
	public String selectAttachFilePath(String categoryID,String targetPath,String fileName, boolean available_check, String serverType, String entryTemplateID, String serverGroup) {
		String fileExt = fileName.substring(fileName.lastIndexOf(".")+1).toUpperCase();
		
		String resultPath = "";
		RowSet rowset = null;
		Hashtable params = new Hashtable();
		
		ArrayList list = new ArrayList();
		list.add(categoryID);
		params.put("PARAM",list);
		// This query is keyed only by category; params is reused unchanged by the fallback query
		// below.
		rowset = (RowSet)Request.request(Request.QUERY,"SELECT_[FOLDER_MAP_SITE]_LIST",params);
		if(rowset!=null && rowset.size()>0)
	    {
	    	for(int i=0; i<rowset.size(); i++){				
				// Every row whose FILE_TYPE equals the extension, ignoring case, is processed. A
				// later match overwrites resultPath, so the last match wins unless an earlier one
				// returns.
				if(rowset.getRow(i).getString("FILE_TYPE").equalsIgnoreCase(fileExt)){  
					
			    	String deployStatus = rowset.getRow(i).getString("DEPLOY_STATUS");
					// DEPLOY_STATUS must be non-null on a matching row; "N" blocks the file at
					// once.
					if(deployStatus.equals("N"))
					{
						return "|NO_AVAILABLE|";
					}
					
					// 지정 서버명에 배포폴더가 잡혀 있을 경우
					if (!available_check || (targetPath != null && serverGroup != null && serverGroup.equals("TEST"))) {
						// 배포 체크를 하지 않는다
					} else {
						// 배포시료 || 저장시 서버명을 지정해서 정상적인 링크 걸려있을 경우
						boolean open = false;
						// The deploy checks run only when available_check is set and the call is
						// not a TEST-group call with a target path. The file is blocked when no
						// target path was given and DEPLOY_TYPE is "S", or when DEPLOY_TYPE is "D"
						// and serverType is not "WEB".
						if (/*저장시 서버명 지정된 경우*/targetPath == null && rowset.getRow(i).getString("DEPLOY_TYPE").equals("S")) {
							open = true;
						}
						
						if (/*저장시|배포시 서버명 지정된 경우*/rowset.getRow(i).getString("DEPLOY_TYPE").equals("D") && !serverType.equals("WEB")) {
							open = true; 
						}
					    
						
						if (open) return "|NO_AVAILABLE|";
					}
									
					String basePath = targetPath;
					// A null target path becomes ""; appending "" leaves a non-null one unchanged.
					if(basePath == null)
						basePath = "";
					else
						basePath+="";
						
					  String folderType = rowset.getRow(i).getString("FOLDER_TYPE");
					  
						// Type "P" takes FILE_PATH as it is; other types prefix the base path. For
						// example, targetPath "/site" and FILE_PATH "/img" give "/site/img".
						if(folderType.equals("P") ){
							//경로포맷일 경우.                   
							resultPath =  rowset.getRow(i).getString("FILE_PATH");
						} else {      
							resultPath = basePath + rowset.getRow(i).getString("FILE_PATH");
						}    
				}
			}
	    }

		// This runs when no extension row matched or the matched FILE_PATH was empty or null.
		if(resultPath == null || resultPath.equals(""))
		{
			rowset = (RowSet)Request.request(Request.QUERY,"SELECT_[SITE_FILE_DEPLOY]_LIST",params);
			if(rowset!=null && rowset.size()>0)
			{
				for(int i=0; i<rowset.size(); i++){
					// 배포시 또는 저장시 서버명을 지정 해줘야 하는 경우
					if (available_check && (targetPath == null || serverGroup == null || !serverGroup.equals("TEST"))) {
						boolean open = false;
						 
						// These are the same blocking rules as above, but here the marker is
						// stored in resultPath before returning.
						if (/*저장시 서버명 지정된 경우*/targetPath == null && rowset.getRow(i).getString("DEPLOY_TYPE").equals("S")) {
							resultPath = "|NO_AVAILABLE|";
							open = true;
						}
						
						if (/*저장시|배포시 서버명 지정된 경우*/rowset.getRow(i).getString("DEPLOY_TYPE").equals("D") && !serverType.equals("WEB")) {
							resultPath = "|NO_AVAILABLE|";
							open = true; 
						}
						
						if (open) return resultPath;
					}
					
					if(targetPath == null)
						targetPath = "";
						
					// Unless resultPath is null, the first row that passes the deploy checks
					// decides the result and returns.
					if(resultPath != null && !resultPath.equals("|NO_AVAILABLE|")){
						 
						String path = DasanEditorController.getInstance().getSaveURL(categoryID,entryTemplateID);
						
						String folderType = rowset.getRow(i).getString("FOLDER_TYPE");
						if(folderType.equals("P")){
							//경로포맷일 경우.
							resultPath = rowset.getRow(i).getString("FILE_PATH");
						}else if(path != null && !path.equals("")){
							// The last character of the save URL is dropped before FILE_PATH is
							// appended. For example, "/save/" and "/x" give "/save/x". An empty or
							// null URL with a type other than "P" leaves resultPath as it was.
							resultPath = path.substring(0,path.length()-1)+rowset.getRow(i).getString("FILE_PATH"); 		
						}
						return resultPath;
					}
				}
			}
		}
		// Reaching here without a match yields "", unlike the other overload, which returns null.
		return resultPath;
	}
	
	/**
	 * 폴더매핑이 존재하는 원본 싸이트 리스트를 리턴한다.
	 * @param param
	 * @return
	 */
	public RowSet getSrcServerListWithFolderMap(Hashtable param) {
		RowSet rowSet = null;
		String siteID = (String)param.get("SITE_ID");
		// Without SITE_ID no query runs and null is returned; otherwise siteID fills both
		// positional slots.
		if(siteID != null)
		{
			ArrayList list = new ArrayList();
			list.add(siteID);
			list.add(siteID);
			Hashtable data = new Hashtable();
			data.put("PARAM", list);
			rowSet = (RowSet)Request.request(Request.QUERY,"SELECT_SERVER_LIST_IN_FOLDER_MAP",data);
		}
		return rowSet;
	}
	
	/**
	 * 폴더매핑이 존재하지 않은 타켓 싸이트 리스트를 리턴한다.
	 * @param param
	 * @return
	 */
	public RowSet getTargetServerListWithNoFolderMap(Hashtable param) {
		RowSet rowSet = null;
		String siteID = (String)param.get("SITE_ID");
		// This mirrors getSrcServerListWithFolderMap but uses the complementary query, keeping the
		// same two siteID slots.
		if(siteID != null)
		{
			ArrayList list = new ArrayList();
			list.add(siteID);
			list.add(siteID);
			Hashtable data = new Hashtable();
			data.put("PARAM", list);
			rowSet = (RowSet)Request.request(Request.QUERY,"SELECT_SERVER_LIST_NOT_IN_FOLDER_MAP",data);
		}
		return rowSet;
	}
	
	/**
	 * 폴더매핑 복사기능
	 * @param params
	 * @return
	 */
	public boolean copyFolderMap(Hashtable params) {
		boolean result = true;
		
		String sourceServerID = null;
		String siteID = (String)params.get("SITE_ID");
		Hashtable data = new Hashtable();
		ArrayList list = new ArrayList();
		list.add(siteID);
		// SOURCE_SERVER and TARGET_SERVER must be String arrays; SITE_ID stays at index 0 of the
		// reused list.
		String[] sourceList = (String[])params.get("SOURCE_SERVER");
		
		for (int i = 0; i < sourceList.length; i++) {
			sourceServerID = sourceList[i];
	
			// PARAM is SITE_ID and this pass's source ID.
			list.subList(1, list.size()).clear();
			list.add(sourceServerID);
			data.put("PARAM", list);
			RowSet sourceSet = (RowSet)Request.request(Request.QUERY,"SELECT_FOLDER_MAP_IN_SERVER",data);
			if (sourceSet != null) {
				for (int j = 0; j < sourceSet.size(); j++) {
					Row row = sourceSet.getRow(j);
					// copy is evaluated before result, so rows after a failed copy are still
					// copied.
					String[] targetList = (String[]) params.get("TARGET_SERVER");
					// false when any copy failed; true when nothing was copied.
					result = copy(row, targetList) && result;
				}
			}
		}
		return result;
	}

	/**
	 * 복사할 폴더매핑정보와 싸이트를 이용해서 폴더매핑을 복사시킨다.
	 * @param row
	 * @param targetList
	 * @return
	 */
	public boolean copy(Row row, String[] targetList) {
		boolean result = true;
		// The source ID is read once and paired with every new target mapping.
		String sourceFolderMapID = row.getString("FOLDER_MAP_ID");
		
		// FOLDER_MAP_EXTENSION
		FolderMapExtensionController folderMapExtensionController = new FolderMapExtensionController();
		
		Hashtable data = new Hashtable();
		data.put("CATEGORY_ID", row.getString("CATEGORY_ID"));
		data.put("ENTRY_TEMPLATE_ID", row.getString("ENTRY_TEMPLATE_ID"));
		// Optional paths are put only when non-null, because Hashtable rejects null values.
		if(row.getString("TARGET_PATH") != null)
			data.put("TARGET_PATH", row.getString("TARGET_PATH"));
		if(row.getString("SECONDARY_TARGET_PATH") != null)
			data.put("SECONDARY_TARGET_PATH", row.getString("SECONDARY_TARGET_PATH"));
		for (int i = 0; i < targetList.length; i++)	{
			// The same data is reused, with SERVER_ID overwritten for each target. insert returns
			// the new mapping's ID, which becomes the target of the extension copy.
			data.put("SERVER_ID", targetList[i]);
			String targetFolderMapID = insert(data);
			// Every target still gets its extension copy after an earlier failure; the result
			// reports whether all of them succeeded.
			result = folderMapExtensionController.copy(sourceFolderMapID, targetFolderMapID) && result; 
		}
		return result;
	}
	/**
	 * 지정된 카테고리와 템플릿에 따라 파일경로설정 정보를 가져오는 함수
	 * @param categoryID
	 * @param entryTemplateID
	 * @return : File Path
	 */
	
	public RowSet selectFilePath(String categoryID, String entryTemplateID){
		 
		RowSet filePath = null;
		
		ArrayList temp = new ArrayList();
		// This takes two positional values, category and template, unlike selectList's three-value
		// list.
		temp.add(categoryID);
		temp.add(entryTemplateID);
		Hashtable params = new Hashtable();
		params.put("PARAM", temp);
		filePath = (RowSet)Request.request(Request.QUERY,"SELECT_FOLDER_MAP_IN_CATEGORY_ENTRY",params);
		return filePath;
		
	}

}
