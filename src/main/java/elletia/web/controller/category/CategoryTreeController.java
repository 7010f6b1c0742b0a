/*
 * Builds the site and category lists for the navigation trees and picks a named query by the
 * caller's USER_TYPE. Administrator types see every site or category, and other users see only
 * those their USER_ID can reach. selectSiteList and selectCategoryTreeList serve the content
 * trees, and the two Page methods make the same split for page trees. Each method calls
 * equalsIgnoreCase on USER_TYPE, so the key must be present.
 */
package elletia.web.controller.category;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.sql.RowSet;
import elletia.web.controller.site.SiteController;

/**
 * CategoryTreeController
 */
public class CategoryTreeController extends CategoryController{
	
	/*
	 * CategoryTreeController has no special attribute.
	 * So, the Constructor has no a attribute setting method.
	 */

	/**
	 * select site list
	 */
	public RowSet selectSiteList(Hashtable hash){
		
		RowSet siteList = null;

		String userID = (String)hash.get("USER_ID");
		String userType = (String)hash.get("USER_TYPE");
		ArrayList temp = new ArrayList();
		Hashtable data = new Hashtable();

		SiteController siteController = new SiteController();
		// When SiteController yields a next sequence, sites are ordered by SITE_NUMBER, either by
		// sort column or by the query variant; otherwise they are ordered by NAME or use the plain
		// query.
		String sequence = siteController.getNextSequence();
			
		/**
		 *	admin은 모든 사이트리스트와 연결
		 */
		if(userType.equalsIgnoreCase("SUPER_ADMIN")){
			data.put("STATUS", "A");
			data.put("SORTING_TYPE", "ASC");
            if (sequence!=null) {
    			data.put("SORTING_COLUMN", "SITE_NUMBER");
            } else {
    			data.put("SORTING_COLUMN", "NAME");
            }
			siteList = (RowSet)Request.request(Request.SELECT, "SITE", data);
			
		/**
		 *	사용자는 자신에게 할당된 사이트 리스트와 연결
		 */
		}else{
			
			 temp.add(userID);
			 data.put("PARAM", temp);
			 if (sequence==null) {
			 	siteList = (RowSet)Request.request(Request.QUERY, "SELECT_ACCESSIBLE_SITE_TREE_LIST", data);
			 } else {
			 	siteList = (RowSet)Request.request(Request.QUERY, "SELECT_ACCESSIBLE_SITE_TREE_LIST_BY_SITE_NUMBER", data);
			 }

		}
		return siteList;
	}
	
	public RowSet selectCategoryTreeList(Hashtable hash){

		
		RowSet categoryList = null;
		String userID = (String)hash.get("USER_ID");
		String userType = (String)hash.get("USER_TYPE");
		// CONTENT_TYPE is removed from the caller's table and PARAM is added to it, so the caller
		// sees both changes.
		String contentType = (String)hash.remove("CONTENT_TYPE");
		ArrayList list = new ArrayList();
		list.add(userID);
		hash.put("PARAM", list);
		

		if(userType.equalsIgnoreCase("SUPER_ADMIN") || userType.equalsIgnoreCase("ADMIN") || userType.equalsIgnoreCase("SUPER_AUTHOR")) {
			if( contentType != null && !"".equals(contentType) ) {
				// Clearing drops USER_ID and every other key, so the content type is the query's
				// only parameter; e.g. CONTENT_TYPE "NEWS" selects by that category code.
				hash.clear();
				list.clear();
				list.add(contentType);
				hash.put("PARAM", list);
				categoryList = (RowSet)Request.request(Request.QUERY, "SELECT_CATEGORY_TREE_LIST_BY_CATEGORY_CODE", hash);
			} else {
				categoryList = (RowSet)Request.request(Request.QUERY, "SELECT_CATEGORY_TREE_LIST", null);
			}
		} else {
			// The caller's table goes to the query, with PARAM holding just the user ID.
			categoryList = (RowSet)Request.request(Request.QUERY, "SELECT_ACCESSIBLE_CATEGORY_TREE_LIST", hash);
		}
		
		return categoryList;
	}
	
	

	/**
	 * select site list
	 */
	public RowSet selectPageSiteList(Hashtable hash){
		
		RowSet siteList = null;

		String userID = (String)hash.get("USER_ID");
		String userType = (String)hash.get("USER_TYPE");
		ArrayList temp = new ArrayList();
		Hashtable data = new Hashtable();
		
		if(userType.equalsIgnoreCase("SUPER_ADMIN") || userType.equalsIgnoreCase("ADMIN") || userType.equalsIgnoreCase("SUPER_AUTHOR")) {
			// The administrator page query receives an empty table with no PARAM.
			siteList = (RowSet)Request.request(Request.QUERY, "SELECT_SITE_TREE_LIST_FOR_PAGE", data);
		} else {
			/**
			 *	사용자는 자신에게 할당된 사이트 리스트와 연결
			 */
			temp.add(userID);
			data.put("PARAM", temp);
			siteList = (RowSet)Request.request(Request.QUERY, "SELECT_ACCESSIBLE_SITE_TREE_LIST_FOR_PAGE", data);
		}
		
		return siteList;
	}
	
	public RowSet selectPageCategoryTreeList(Hashtable hash){

		
		RowSet categoryList = null;
		String userID = (String)hash.get("USER_ID");
		String userType = (String)hash.get("USER_TYPE");
		ArrayList list = new ArrayList();
		list.add(userID);
		// PARAM is added to the caller's table on both paths, although the administrator query
		// runs with null parameters.
		hash.put("PARAM", list);
		
		
		if(userType.equalsIgnoreCase("SUPER_ADMIN") || userType.equalsIgnoreCase("ADMIN") || userType.equalsIgnoreCase("SUPER_AUTHOR")) {	
			categoryList = (RowSet)Request.request(Request.QUERY, "SELECT_CATEGORY_TREE_LIST_FOR_PAGE", null);
		} else {
			categoryList = (RowSet)Request.request(Request.QUERY, "SELECT_ACCESSIBLE_CATEGORY_TREE_LIST_FOR_PAGE", hash);
		}
		return categoryList;
	}
	

}
