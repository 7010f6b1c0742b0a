/*
 * Maintains FOLDER_MAP_SITE rows that map file types to deploy folders for each site and deploy
 * type. Input arrives as parallel String arrays indexed by file type, with FILE_TYPE_CNT giving
 * how many entries are read. Updates make every path start with "/", while inserts only turn blank
 * paths into "/". The bulk insert first marks the deploy type's rows with status D through a named
 * query, then inserts fresh rows for each active site.
 */
package elletia.web.controller.site;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;

public class SiteFolderMapController extends ElletiaController {
	public SiteFolderMapController(){
		super();
		tableName="FOLDER_MAP_SITE";
	}
	public RowSet selectFolderMapSite(Hashtable params){
		RowSet rs = null;
		Hashtable ht = new Hashtable();
		ArrayList Param = new ArrayList();
		Param.add((String)params.get("SITE_ID"));
		Param.add((String)params.get("DEPLOY_TYPE"));
		// The query takes positional parameters, so SITE_ID must come before DEPLOY_TYPE in the
		// list.
		ht.put("PARAM", Param);
		rs = (RowSet)Request.request(Request.QUERY,"SELECT_[FOLDER_MAP_SITE]_FILE_LIST",ht);
		
		return rs;
	}
	
	public void AttachFolderMapUpdate(Hashtable params){
		String siteId = (String)params.get("SITE_ID");
		// The arrays allocated below are replaced by the ones from params, and FILE_TYPE_CNT must
		// not exceed their lengths.
		int FileTypeCnt = Integer.parseInt((String)params.get("FILE_TYPE_CNT"));
		String[] FolderMapSiteId = new String[FileTypeCnt];
		String[] fileTypeId = new String[FileTypeCnt];
		String[] folderType = new String[FileTypeCnt];
		String[] filePath = new String[FileTypeCnt];
		String DeployType = (String)params.get("DEPLOY_TYPE");
		
		FolderMapSiteId = (String[])params.get("FOLDER_MAP_SITE_ID");
		fileTypeId = (String[])params.get("FILE_TYPE_ID");
		folderType = (String[])params.get("FOLDER_TYPE");
		filePath = (String[])params.get("FILE_PATH");
		
		Hashtable ht = new Hashtable();
		for(int i=0; i<FileTypeCnt;i++){
			if(filePath[i] != null && !filePath[i].equals("")){
				// 경로는 항상 "/"로 시작하도록 맞춘다 (앞의 "\"는 "/"로 바꾼다)
				if (filePath[i].substring(0,1).equals("\\")){
					filePath[i]="/"+filePath[i].substring(1);
				} else if (!filePath[i].substring(0,1).equals("/")){
					filePath[i]="/"+filePath[i];
				}
			}else{
				filePath[i]="/";
			}
			// ht is reused, but all six keys are overwritten on each pass, so every update carries
			// only index i's values.
			ht.put("SITE_ID",siteId);
			ht.put("FOLDER_MAP_SITE_ID",FolderMapSiteId[i]);
			ht.put("FILE_TYPE_ID",fileTypeId[i]);
			ht.put("DEPLOY_TYPE",DeployType);
			ht.put("FOLDER_TYPE",folderType[i]);
			ht.put("FILE_PATH",filePath[i]);
			
			super.update(ht);
		}
		
	}
	
	public void TotalAttachFolderMapInsert(Hashtable params){

		ArrayList Param = new ArrayList();
		Hashtable ht = new Hashtable();
		//사이트 정보를 얻어온다.(활성화된 것만)
		ht.put("STATUS","A");
		RowSet SiteList =(RowSet)Request.request(Request.SELECT, "SITE", ht);
		
		if(SiteList != null && SiteList.size()>0){
			//기존 폴더맵 정보를 비활성화한 후 사이트별로 다시 row를 추가한다.
			Param.add((String)params.get("DEPLOY_TYPE"));
			ht.clear();
			ht.put("PARAM", Param);
			// Old rows of this deploy type are marked D before any site's new rows are inserted.
			Request.request(Request.QUERY,"UPDATE_STATUS_D_[WCM_FOLDER_MAP_SITE]",ht);
			
			for(int i =0;i<SiteList.size();i++){
				
				// SITE_ID is put and removed around each call, so params ends up without it.
				params.put("SITE_ID",SiteList.getRow(i).getString("SITE_ID"));
				AttachFolderMapInsert(params);
				params.remove("SITE_ID");
				
			}
		}

	}
	
	public void AttachFolderMapInsert(Hashtable params){
		String siteId = (String)params.get("SITE_ID");
		int FileTypeCnt = Integer.parseInt((String)params.get("FILE_TYPE_CNT"));
		String[] fileTypeId = new String[FileTypeCnt];
		String[] folderType = new String[FileTypeCnt];
		String[] filePath = new String[FileTypeCnt];
		String DeployType = (String)params.get("DEPLOY_TYPE");
		fileTypeId = (String[])params.get("FILE_TYPE_ID");
		folderType = (String[])params.get("FOLDER_TYPE");
		filePath = (String[])params.get("FILE_PATH");
		
		Hashtable ht = new Hashtable();
		for(int i=0; i<FileTypeCnt;i++){
			// Unlike the update, no leading "/" is added here, so "img" is stored as given.
			if(filePath[i] == null || filePath[i].equals("")){
				filePath[i]="/";
			}
			ht.put("SITE_ID",siteId);
			ht.put("FILE_TYPE_ID",fileTypeId[i]);
			ht.put("DEPLOY_TYPE",DeployType);
			ht.put("FOLDER_TYPE",folderType[i]);
			ht.put("FILE_PATH",filePath[i]);
		
			super.insert(ht);
		}
	
	}
}
