/*
 * Holds a customer name and runs customer-specific steps against the repository through
 * Request.request, using the SELECT, QUERY and UPDATE constants from RequestReference.
 * insertContentFileName reads a content row, looks up the folder map for its category and entry
 * template, and stores the file name as a full URL. loginSuccess does work only when the name set
 * through the constructor or setCustomerName matches one hard-coded value. In that case it reads
 * the user row and writes four cookies through CookieUtil. The name must be set before calling
 * loginSuccess, since the default empty name makes it return false.
 */
package elletia.web.customer;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.servlet.http.HttpServletResponse;

import elletia.beans.repository.Request;
import elletia.beans.repository.RequestReference;
import elletia.fw.sql.RowSet;
import elletia.web.util.CookieUtil;

/** 
 * 고객별 요구사항 소스작성
 * 
 */
public class CustomerDefined implements RequestReference {
	/**
	 * Empty by default, so loginSuccess returns false until a customer name is given.
	 */
	private String mCustomerName = "";
	
	public CustomerDefined() {
	}
	
	public CustomerDefined(String pCustomerName) {
		this.mCustomerName = pCustomerName;
	}
	
	public void setCustomerName(String name) {
		this.mCustomerName = name;
	}
	
	public String getCustomerName() {
		return this.mCustomerName;
	}
		
	/**
	 * 콘텐츠가 속한 카테고리의 운영(REAL) 웹 서버 경로로 파일의 전체 URL을 만들어 저장한다.
	 */	
	public void insertContentFileName(String pContentID, String pFileName) {
		Hashtable	param		= new Hashtable();
		param.put("CONTENT_ID", pContentID);
		
	    // Looks up the content row by ID; when no row is found the method ends without any update.
	    RowSet	 	rs 			= (RowSet) Request.request(SELECT, "CONTENT", param);
	    if (rs == null || rs.size() == 0) 	return;
    	
		String	categoryID		= rs.getRow(0).getString("CATEGORY_ID");
		String	entryID			= rs.getRow(0).getString("ENTRY_TEMPLATE_ID");
	    
		// Values for the named query under the PARAM key, in this order: category, entry template,
		// then category again; reordering changes which value each position receives.
		ArrayList	paramList	= new ArrayList();
		paramList.add(categoryID);
		paramList.add(entryID);
		paramList.add(categoryID);
		
		// The same table is reused for the next two requests, so it is cleared first to drop
		// CONTENT_ID.
		param.clear();
		param.put("PARAM", paramList);
		
		RowSet	folderMapList	= (RowSet) Request.request(QUERY, "SELECT_FOLDER_MAP_IN_CATEGORY", param);
		
		if (folderMapList == null || folderMapList.size() == 0) return;
	  	
	  	
		// Each row that is a REAL-group WEB or WAS server overwrites url, so the last such row
		// wins; rows of any other group or type are skipped.
		String	url				= "";
		for (int i = 0; i < folderMapList.size(); i++) {
			String	serverGroup		= folderMapList.getRow(i).getString("SERVER_GROUP");
			String	serverType		= folderMapList.getRow(i).getString("SERVER_TYPE");
			String	serverIP		= folderMapList.getRow(i).getString("IP");
			String	serverPort		= folderMapList.getRow(i).getString("PORT");
			
			String	targetPath		= folderMapList.getRow(i).getString("TARGET_PATH");
			// Turns backslashes into forward slashes so Windows-style paths can be used in a URL
			// path.
			if (targetPath != null)	targetPath = targetPath.replace('\\', '/');
			
			if ("REAL".equals(serverGroup)) {
				if ("WEB".equals(serverType) || "WAS".equals(serverType)) {
					url = "http://" + serverIP + ":" + serverPort;
					if (targetPath != null && targetPath.startsWith("/"))	url += targetPath ;
					else if (targetPath != null)							url += "/" + targetPath ;
				}
			}
		}
	  				
		if (url.endsWith("/")) 	url += pFileName;
		else 					url += "/" + pFileName;
		
		
		// 콘텐츠 파일명을 전체 URL로 갱신
		param.clear();
		param.put("CONTENT_ID",		pContentID);
		param.put("FILE_NAME",		url);
		
		Request.request(UPDATE, "CONTENT", param);
	} 
	
		
	/**
	 * 
	 * 사용자 정보를 쿠키로 설정하는 고객 전용 로그인 처리
	 */	
	public boolean loginSuccess(	HttpServletResponse res, 
									String pLoginID) {
		// Stays false unless the user row is found; any exception also makes it false, even if
		// some cookies were already added.
		boolean 	result = false;
		
		try {
			Hashtable params;
			
			// Only this one customer name has a login rule; any other name returns false without
			// running a query.
			if ("HYUNDAI_CARD".equals(this.mCustomerName)) {
				params = new Hashtable();
				params.put("USER_ID", pLoginID);

				RowSet rs = (RowSet)Request.request(SELECT, "USER", params);
				
				if (rs != null && rs.size() > 0) {
					
					CookieUtil cookie = new CookieUtil();
					
					// All four cookies share this domain, a one-day lifetime (60*60*24 = 86400
					// seconds) and the root path; the table is refilled for each cookie, and only
					// NAME and VALUE change.
					String cookieDomain = "ebiz.customer.example";
					int cookieMaxAge = 60*60*24;
					String cookiePath = "/";
					
					params.clear();
					params.put("DOMAIN", cookieDomain);
					params.put("MAX_AGE", String.valueOf(cookieMaxAge));
					params.put("PATH", cookiePath);
					
					String val = rs.getRow(0).getString("EMS_USER_TYPE");
					params.put("NAME", "user_type");
					// A null or empty user type falls back to 01, so this cookie is always added.
					params.put("VALUE", (val == null || val.length() == 0 ? "01" : val));
					cookie.addCookie(res, params);
					
					// There is no fallback here: a null USER_TYPE makes CookieUtil skip this
					// cookie, while result still becomes true.
					val = rs.getRow(0).getString("USER_TYPE");
					params.put("NAME", "ebrother_user_type");
					params.put("VALUE", val);
					cookie.addCookie(res, params);
					
					val = rs.getRow(0).getString("LOGIN_ID");
					params.put("NAME", "login_id");
					params.put("VALUE", val);
					cookie.addCookie(res, params);
					
					// user_id carries the LOGIN_ID value, not the USER_ID used in the lookup.
					params.put("NAME", "user_id");
					params.put("VALUE", val);
					cookie.addCookie(res, params);
					
					result = true;
				}
				
			}
			
		} catch(Exception e) {
			result = false;
		} 
		
		return result;
	}
	
	
}
