package elletia.web.controller.site;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;
import elletia.web.controller.access.AccessController;
import elletia.web.controller.category.CategoryController;
import elletia.web.controller.server.ServerController;

/** 
 * SITE TABLE CRUD
 */
public class SiteController extends ElletiaController {

	public SiteController(){
		super();
		tableName = "SITE";
	}

	/**
	 * SITE를 insert하기위한 메소드
	 * SITE insert후 default SITE_FILE_DEPLOY record생성
	 */
	public String insert(Hashtable params){
		// USER_ID is taken out before the insert so it is not part of the SITE row. It is used
		// only for the group grants below.
		String userID = (String)params.remove("USER_ID");
		String siteID = super.insert(params);
		Hashtable metaData = new Hashtable();
		metaData.put("SITE_ID", siteID);
		// Default deploy record: deploy type S, folder type L, root path "/", active.
		metaData.put("DEPLOY_TYPE", "S");
		metaData.put("FOLDER_TYPE", "L");
		metaData.put("FILE_PATH", "/");
		metaData.put("STATUS", "A");
		Request.request(Request.INSERT, "SITE_FILE_DEPLOY", metaData);
		metaData.clear();  
		
		//사이트 insert후 사용자가 속한 그룹별 쓰기권한 부여
		//GROUP_USER 권한정보를 부여한다.
		metaData.put("USER_ID", userID);
		
		RowSet rowSet = (RowSet)Request.request(Request.SELECT, "GROUP_USER", metaData);
		Hashtable data = new Hashtable();
		// Every group of the creating user gets WRITE on the new site, stored with USER_ID "0". A
		// user in no group adds no access rows.
		if(rowSet != null && rowSet.size() > 0) {
			for (int i = 0; i < rowSet.size(); i++) {
				Row row = rowSet.getRow(i);
				//그룹아이디
				String groupID = row.getString("GROUP_ID");
				data.clear();
				data.put("GROUP_ID",groupID);
				data.put("DATA_ID",siteID);
				data.put("DATA_TYPE","SITE");
				data.put("ACCESS_TYPE","WRITE");
				data.put("USER_ID","0");
				Request.request(Request.INSERT, "ACCESS_CONTROL", data);
			}
		}
		
		return siteID;
	}
	
	/**
	 * SITE삭제를 지원하며 SITE의 하위에 달려 있는 SERVER등도 함께 삭제한다.
	 * 하위 카테고리는 비활성화한다.
	 * @param params
	 */
	public void delete(Hashtable params, String userID){
		String siteID = (String)params.get("SITE_ID");
		// Order: the SITE row is deleted, then the site's servers (each with its folder maps),
		// then the SITE access rows. Categories are only set to "D", not deleted.
		super.delete(params);
		
		Hashtable temp = new Hashtable();
		temp.put("SITE_ID", siteID);
		
		ServerController serverController = new ServerController();
		serverController.delete(temp);
		
		temp.clear();
		
		AccessController accessController = new AccessController();
		temp.put("DATA_TYPE", "SITE");
		temp.put("DATA_ID", siteID);
		accessController.delete(temp);
		
		// 카테고리 비활성화
		deleteChildCategory(siteID, userID);
	}
	
	/**
	 * SITE 비활성화를 위한 분리 method
	 * @param params
	 */
	public void disable(Hashtable params){
		// Unlike delete, the SITE row is kept with status "D", and servers and access rows are
		// left as they are.
		String siteID = (String)params.get("SITE_ID");
		String userID = (String)params.get("USER_ID");
		
		// 1. SITE 상태값을 update
		this.updateSiteStatus(siteID, "D");
		
		// 2. SITE 폴더맵 비활성화 처리
		ArrayList param = new ArrayList();
		param.add(siteID);
		Hashtable metaData = new Hashtable();
		metaData.put("PARAM", param);
		Request.request(Request.QUERY, "UPDATE_STATUS_D_[WCM_FOLDER_MAP_SITE]_BY_SITE_ID", metaData);
		
		// 3. 사이트 배포정보 삭제
		metaData.clear();
		metaData.put("SITE_ID", siteID);
		
		
		Request.request(Request.DELETE, "SITE_FILE_DEPLOY", metaData);
		
		// 4. SITE에 딸린 카테고리들을 비활성화 을 실행
		deleteChildCategory(siteID, userID);
	}
	
	/**
	 * SITE를 업데이트 하기위한 메소드로서 SITE_ID를 이용하여 SITE의 STATUS(SITE상태값)를 업데이트함
	 * @param siteID
	 * @param status
	 */
	public void updateSiteStatus(String siteID, String status){
		Hashtable params = new Hashtable();
		params.put("SITE_ID", siteID);
		params.put("STATUS", status);
		super.update(params);
	}
	
	/**
	 * SITE_ID를 이용하여 SITE에 달린 CATEGORY들의 상태를 비활성화(D)로 변경
	 * @param siteID
	 */
	public void deleteChildCategory(String siteID, String userID){
		Hashtable temp = new Hashtable();
		temp.put("SITE_ID", siteID);
		
		CategoryController categoryClt = new CategoryController();
		categoryClt.updateSiteCategoryStatus(siteID, "D", userID);
	}
	
	/**
	 * SELECT query로서 SITE_ID를 이용해서 하나의 Site에 대한 CATEGORY_TREE 조회를 실행
	 * @param siteID
	 */
	public RowSet selectChildCategory(String siteID){
		Hashtable temp = new Hashtable();
		temp.put("SITE_ID", siteID);
		
		CategoryController categoryClt = new CategoryController();
		return categoryClt.select(temp);
	}

	/**
	 * The next SITE_NUMBER is the current maximum plus one, so a maximum of 41 gives "42". The
	 * result is "1" only when no row comes back, and null when the maximum itself is null. A
	 * non-numeric maximum throws NumberFormatException.
	 */
	public String getNextSequence(){
		String result = "1";
		
		Hashtable param = new Hashtable();
		param.put("_COLUMNS", "MAX(SITE_NUMBER)");
		RowSet rowSet = this.select(param);
		
		if(rowSet != null && rowSet.size() > 0){
			Row row = rowSet.getRow(0);
			result = row.getString("MAX(SITE_NUMBER)");
			
			int sequence = 1;
			
			if(result != null){
				sequence = Integer.parseInt(result);
				
				sequence = sequence + 1;
				
				result = String.valueOf(sequence);
			}else{
				result = null;
			}
		}
		
		return result;
	}
	
	/**
	 * A null userID returns null. A passed userType skips the USER lookup. SUPER_AUTHOR and ADMIN
	 * get every active site; anyone else gets the accessible-site tree, with userID as its only
	 * positional parameter.
	 */
	public RowSet getAccessableSite(String userID, String userType){
		RowSet siteList = null;
		
		Hashtable params = new Hashtable();
		
		// 로그인한 사용자의 ID가 없으면 접근 사이트 리스트를 가져오지 않는다.
		if(userID != null){
			params.put("USER_ID", userID);
			params.put("STATUS", "A");
			
			// 로그인한 사용자가 어떤 권한이 부여된 사용자인지 구분
			if(userType == null){
				siteList = (RowSet)Request.request(Request.SELECT, "USER", params);
			}
			
			if(siteList != null && siteList.size() > 0){
				// Only the first USER row's type is used.
				userType = siteList.getRow(0).getString("USER_TYPE"); 
			}
			
			params.clear();
			
			if(userType != null && (userType.equals("SUPER_AUTHOR") || userType.equals("ADMIN"))){
				// 관리자는 모든 사이트에 대한 접근이 가능
				params.put("STATUS", "A");
				
				siteList = select(params);
			}else{
				ArrayList list = new ArrayList();
				list.add(userID);
				params.put("PARAM", list);
				siteList = (RowSet)Request.request(Request.QUERY, "SELECT_ACCESSIBLE_SITE_TREE_LIST", params);				
			}
		}
				
		return siteList;
	}	
}
