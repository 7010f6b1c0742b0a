/*
 * Manages rows of the SERVER table through the inherited select and delete, and passes each server
 * deletion on to FolderMapController with the same SERVER_ID. Server lookups first resolve a
 * category to its site through a CATEGORY request, then keep only active ("A") servers, optionally
 * narrowed by type and group. Multi-site strings shaped "site:rootCategory:server" are parsed into
 * three parallel lists keyed by site ID. Test entries are parsed before real entries, and both
 * land in the same lists.
 */
package elletia.web.controller.server;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;
import elletia.web.controller.category.FolderMapController;

/**
 * 서버 정보를 등록및 관리하기위한 클래스
 *
 */
public class ServerController extends ElletiaController {

	/**
	 * 기본 생성자에서 설정할 사항: 관리할 table이름
	 */
	public ServerController() {
		super();
		tableName = "SERVER";
	}
	
	/**
	 * Delete 처리한다
	 * SERVER_ID 값이 들어왔을 떄는 하나만 delete 처리한다
	 * SERVER_ID 값이 들어오지 않았을 때는 조건에 해당하는 SERVER_ID들을 구하고 각각 delete 처리한다 
	 */
	public void delete(Hashtable params){
		String serverID = (String)params.get("SERVER_ID");
		
		FolderMapController folderMapController = new FolderMapController();
		// Without a SERVER_ID, params acts as a filter: every matching server is found and deleted
		// one by one, so the folder-map delete also receives a single SERVER_ID.
		if(serverID == null){
			RowSet rs = select(params);
			
			if(rs != null){
				Hashtable temp = new Hashtable();
				for(int i=0; i< rs.size(); ++i){
					Row row  =rs.getRow(i);
					serverID = row.getString("SERVER_ID");
					
					// temp is reused, and put overwrites SERVER_ID on each pass, so each delete
					// sees only the current server's ID.
					temp.put("SERVER_ID", serverID);
					// The server row is removed before its folder-map rows, for both the filtered
					// branch and the single-ID branch.
					super.delete(temp);
					folderMapController.delete(temp);
				}
			}
		}else{
			super.delete(params);
			folderMapController.delete(params);
		}
	}
	
	/** 
	 * SITE_ID대신 SERVER_ID만 가지고 삭제를 발생할 수 있도록  
     * 하는 메소드
	 * 
	 * @param serverList- 삭제할 SERVER_ID의 list
	 */
	public void delete(ArrayList serverList){
		Hashtable params = new Hashtable();
		for(int i =0; i<serverList.size(); i++){
			String sid = (String)serverList.get(i);
			// Each pass overwrites SERVER_ID with a non-null value, so the call always takes the
			// single-server branch of delete(Hashtable).
			params.put("SERVER_ID", sid);
			delete(params);
		}
	}
	
	/** 
	 * CATEGORY_ID를 가지고 SERVER LIST를 가져오는 메소드
	 */
	public RowSet selectServerList(String categoryID, String serverType, String serverGroup){
		RowSet rs = null;
		Hashtable params = new Hashtable();
		params.put("CATEGORY_ID", categoryID);
		RowSet site = (RowSet)Request.request(Request.SELECT, "CATEGORY", params); 
		// Only the first CATEGORY row supplies SITE_ID, and an unknown category returns null
		// rather than an empty set.
		if(site != null && site.size() !=0 ){
			Row siteRow = site.getRow(0);
			String siteID = siteRow.getString("SITE_ID");
			// Clearing drops CATEGORY_ID so the SERVER select filters only by site, type, group
			// and status.
			params.clear();
			params.put("SITE_ID", siteID);
			if(serverType != null){
				params.put("SERVER_TYPE", serverType);
			}
			if(serverGroup != null){
				params.put("SERVER_GROUP", serverGroup);
			}
			params.put("STATUS", "A");
			rs = select(params);
		}else{
			return null;
		}
		return rs;
	}
	
	/**
	 * Site의 그룹별로 Database서버를 제외한 서버들을 "-" 구분자로 붙여 String(SERVER_ID list)을 리턴
	 * @param siteID
	 * @param serverGroup
	 */
	public String selectServerList(String siteID, String serverGroup){

		String result = "";
		
		Hashtable params = new Hashtable();
		params.put("SITE_ID", siteID);
		params.put("SERVER_GROUP", serverGroup);
		params.put("STATUS", "A");
		
		RowSet serverListRS = select(params);
		
		if(serverListRS != null && serverListRS.size()!=0){
			for(int i=0; i<serverListRS.size(); ++i){
				Row serverRow = serverListRS.getRow(i);
				String serverType = serverRow.getString("SERVER_TYPE");
				
				// DB servers are skipped. For rows WEB1 (WAS), DB1 (DB) and WEB2 (WEB), result
				// builds to "WEB1-WEB2-".
				if(!serverType.equals("DB")){
					String serverID = serverRow.getString("SERVER_ID");
					
					result = result + serverID +"-";
				}
			}
			
			// A missing trailing hyphen means nothing was appended, because every server was DB,
			// so null is returned instead of an empty string.
			if(result.endsWith("-")){
				result = result.substring(0, result.length()-1);
			}else{
				return null;
			}
		}else{
			return null;
		}
		
		return result;
	}
	
	public Hashtable getFormattedMultiSiteInfo(String[] testSiteInfoArray, String[] realSiteInfoArray){
		Hashtable data = new Hashtable();
		
		ArrayList siteIDList = new ArrayList();
		ArrayList rootCategoryIDList = new ArrayList();
		ArrayList siteServerIDList = new ArrayList();
		
		data = setMultiSiteUploadData(siteIDList, rootCategoryIDList, siteServerIDList, testSiteInfoArray);
		// The lists filled from the test entries are passed back in, so real entries append to or
		// merge with them, and only the second result is returned.
		data = setMultiSiteUploadData((ArrayList)data.get("SITE_ID_LIST"), (ArrayList)data.get("ROOT_CATEGORY_ID_LIST"), (ArrayList)data.get("SITE_SERVER_ID_LIST"), realSiteInfoArray);
		
		return data;
	}
	
	protected Hashtable setMultiSiteUploadData(ArrayList siteIDList, ArrayList rootCategoryIDList, ArrayList siteServerIDList, String[] siteInfoArray){
		Hashtable data = new Hashtable();
		
		if(siteInfoArray != null){
			for(int i =0; i< siteInfoArray.length; ++i){
				// Entries are split at the first and last colon, so "S1:C1:V1" gives site S1, root
				// category C1 and server V1.
				String multiSiteID = siteInfoArray[i].substring(0,siteInfoArray[i].indexOf(":"));
				String multiRootCategoryID = siteInfoArray[i].substring(siteInfoArray[i].indexOf(":")+1,siteInfoArray[i].lastIndexOf(":"));
				String multiServerID = siteInfoArray[i].substring(siteInfoArray[i].lastIndexOf(":")+1,siteInfoArray[i].length());
				
				// A site seen again keeps its first root category and only extends its server
				// string: "S1:C1:V1" then "S1:C9:V2" gives S1, C1, "V1-V2".
				if(!siteIDList.contains(multiSiteID)){
					siteIDList.add(multiSiteID);
					rootCategoryIDList.add(multiRootCategoryID);
					siteServerIDList.add(multiServerID);
				}else{
					int index = siteIDList.indexOf(multiSiteID);
					// Removing and re-adding at the same index keeps the three lists aligned by
					// position.
					String currentServerList = (String)siteServerIDList.remove(index);
					currentServerList = currentServerList + "-"+multiServerID;
					siteServerIDList.add(index, currentServerList);
				}
			}
		}
		
		data.put("SITE_ID_LIST", siteIDList);
		data.put("ROOT_CATEGORY_ID_LIST", rootCategoryIDList);
		data.put("SITE_SERVER_ID_LIST", siteServerIDList);
		
		return data;
	}
}
