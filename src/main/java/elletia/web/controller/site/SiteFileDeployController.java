/*
 * Resets SITE_FILE_DEPLOY rows per site and deploy type: rows for that pair are deleted, and an
 * active row is inserted only when CHECK_SAVE is "Y". The bulk method repeats this for every
 * active site.
 */
package elletia.web.controller.site;

import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;

public class SiteFileDeployController extends ElletiaController {
	/**
	 * 기본 생성자에서 설정할 사항: 관리할 table이름
	 */
	public SiteFileDeployController(){
		super();
		tableName = "SITE_FILE_DEPLOY";
	}


	public void SiteBasicInsert(Hashtable params){
		String siteId = (String)params.get("SITE_ID");
		String deployType = (String)params.get("DEPLOY_TYPE");
		String folderType = (String)params.get("FOLDER_TYPE");
		String filePath = (String)params.get("FILE_PATH");
		String check = (String)params.get("CHECK_SAVE");
		Hashtable ht = new Hashtable();
		ht.put("SITE_ID",siteId);
		ht.put("DEPLOY_TYPE",deployType);
		// The delete runs before the other keys are added, so it matches on SITE_ID and
		// DEPLOY_TYPE alone, and without CHECK_SAVE "Y" the method only clears.
		super.delete(ht);
		ht.put("FOLDER_TYPE",folderType);
		ht.put("FILE_PATH",filePath);
		ht.put("STATUS","A");
		if(check != null && check.equals("Y")){
			super.insert(ht);
		}
	}
	
	public void TotalSiteBasicInsert(Hashtable params){

		Hashtable ht = new Hashtable();
		//사이트 정보를 얻어온다.(활성화된 것만)
		ht.put("STATUS","A");
		RowSet SiteList =(RowSet)Request.request(Request.SELECT, "SITE", ht);
		
		if(SiteList != null && SiteList.size()>0){
			for(int i =0;i<SiteList.size();i++){
				
				// SITE_ID is set and then removed on each pass, so the caller's map ends up
				// without it.
				params.put("SITE_ID",SiteList.getRow(i).getString("SITE_ID"));
				SiteBasicInsert(params);
				params.remove("SITE_ID");
				
			}
		}
		
	}
	
}
