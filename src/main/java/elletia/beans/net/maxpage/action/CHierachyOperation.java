/*
 * Serves the client's tree requests. requestHierachyOperation dispatches on the socket's
 * subcommand to one of four handlers. Each handler takes the verified user id, looks the user up
 * and picks site or category rows according to the user's type. It has the shared data format
 * factory render them as SML and sends the result with sendOKandBuffer. A missing user or a bad
 * node id is reported as a CNotifyException with its own code. Any failure while building is
 * reported under a fixed creation-failure code.
 */
package elletia.beans.net.maxpage.action;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.net.maxpage.CNotifyException;
import elletia.beans.net.maxpage.ISubCommand;
import elletia.beans.repository.Request;
import elletia.fw.net.CHiSocket;
import elletia.fw.net.CStringMap;
import elletia.fw.sql.RowSet;
import elletia.web.controller.category.CategoryTreeController;
import elletia.web.controller.site.SiteController;
import elletia.web.controller.user.UserController;

/**
 * Site,Category 트리 구조, Site정보를 가져오는 기능을 한다.
 */

public class CHierachyOperation extends COperation implements ISubCommand {
//public methods-----------------------------------------------------------------------------------------
	//트리 관련 서브 커맨드 선택
	public void requestHierachyOperation(CHiSocket hSocket, CStringMap cMap)
				throws CNotifyException, Exception {
		// An unknown subcommand falls through without sending any reply.
		switch(hSocket.getProperty().m_nSubCommand) {
			case ALL_CATEGORY:requestAllSiteAndNodes(hSocket, cMap); break;
			case ALL_SITE: requestSiteOnly(hSocket, cMap); break;
			case SEL_SITE:requestCurSiteNodes(hSocket, cMap); break;
			case SEL_CATEGORY : requestCurCategoryNodes( hSocket, cMap); break;
			default: break;
		}	
	}
	/** 현재 사용자가 접근 가능한 사이트 목록을 SML으로 전달한다.*/
	public void requestSiteOnly(CHiSocket hSocket, CStringMap cMap)
				throws CNotifyException, Exception {
		RowSet rs = null;
		String userID = getVerifiedUserID(hSocket, cMap);
		
		Hashtable params = new Hashtable();
		params.put("USER_ID", userID);
		// This lookup has no STATUS filter, unlike the tree handlers, which require STATUS "A".
		rs = m_UserCtrl.select(params);
		if (rs==null || rs.size() == 0)
			throw new CNotifyException("Err User Is Not Exist. ID : " + userID, hSocket, NO_EXIST_USER_ID);

		StringBuffer smlStringBuffer = null;
		try {
			// The user's USER_TYPE decides which sites count as accessible.
			rs = m_SiteCtrl.getAccessableSite(userID, rs.getRow(0).getString("USER_TYPE"));
			smlStringBuffer = m_DataFormatFactory.createSiteOnlyListSML(rs);
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new CNotifyException("Fail To Create SiteOnly SML", hSocket, FAIL_TO_CREATE_SITE_ONLY_SML);
		}
		sendOKandBuffer(hSocket, smlStringBuffer);
	}

	public void requestAllSiteAndNodes(CHiSocket hSocket, CStringMap cMap) throws CNotifyException, Exception {
		String userId = getVerifiedUserID(hSocket, cMap);
		makeSiteCategoryData(hSocket, cMap, userId, null);
	}
	public void requestCurSiteNodes(CHiSocket hSocket, CStringMap cMap) throws CNotifyException, Exception {
		String userId = getVerifiedUserID(hSocket, cMap);
		String siteId = cMap.get("SEL_NODE_ID");
		// A null id and "0" are both treated as no selection and rejected.
		if (siteId == null || "0".equals(siteId))
			throw new CNotifyException("SITE_ID : " + siteId, hSocket, SITE_ID_NULL);
		makeSiteCategoryData(hSocket, cMap, userId, siteId);
	}
	public void requestCurCategoryNodes(CHiSocket hSocket, CStringMap cMap) throws CNotifyException, Exception {
		String userId = getVerifiedUserID(hSocket, cMap);
		String categoryId = cMap.get("SEL_NODE_ID");
		// A null id and "0" are both rejected, as for sites.
		if (categoryId == null || "0".equals(categoryId))
			throw new CNotifyException("CATEGORY_ID : " + categoryId, hSocket, CATEGORY_ID_NULL);
		makeCategoryData(hSocket, cMap, userId, categoryId);
	}
//inner------------------------------------------------------------------------------
	//사이트와 카테고리 트리 데이터를 생성한다.
	private void makeSiteCategoryData(CHiSocket hSocket, CStringMap cMap, String userId, String siteId)
				throws CNotifyException, Exception {
		Hashtable params = new Hashtable();
		params.put("USER_ID", userId);
		params.put("STATUS", "A");
		RowSet rs = null;
		rs = m_UserCtrl.select(params);
		if (rs==null || rs.size() == 0)
			throw new CNotifyException("NO_EXIST_USER_ID : " + userId, hSocket, NO_EXIST_USER_ID);
			
		StringBuffer buff = null;
		try {
			// The map is cleared so USER_ID and STATUS from the user lookup do not reach the tree
			// queries.
			params.clear();	
			params.put("USER_ID", userId);
			params.put("USER_TYPE", rs.getRow(0).getString("USER_TYPE"));
			RowSet siteRowSet = m_TreeCtrl.selectSiteList(params);
			RowSet cateRowSet = m_TreeCtrl.selectCategoryTreeList(params);
			
			// A null siteId builds the tree of every site the user may access. Otherwise the
			// requested site must be among those sites.
			if (siteId != null) {
				//현재 선택 사이트가 사용자가 속한 사이트 그룹의 사이트인지 확인한다.
				boolean isValidSiteId = false;
				int i;
				for (i=0; i<siteRowSet.size(); i++) 
					if (siteId.equals(siteRowSet.getRow(i).getString("SITE_ID"))) {
						isValidSiteId = true;
						break;
					}
				// An unknown site leaves buff null, which the check below turns into
				// FAIL_TO_CREATE_CUR_SITE_SML.
				if (!isValidSiteId);
				else {
					params.clear();
					params.put("SITE_ID", siteId);
					// Only the selected site's row is used as the site set, while the full
					// category list is still passed in.
					buff = m_DataFormatFactory.createCurSiteTreeSML(m_SiteCtrl.select(params), cateRowSet);
				}				
			} else
	  			buff = m_DataFormatFactory.createCurSiteTreeSML(siteRowSet, cateRowSet);
			if (buff == null)
				throw new Exception("Null Buff(Null Tree Data)");
  		}
  		catch (Exception e) {
			e.printStackTrace();
			throw new CNotifyException("Fail To Create CurSite SML", hSocket, FAIL_TO_CREATE_CUR_SITE_SML);
		}
		
		sendOKandBuffer(hSocket, buff);
	}
    
    private void makeCategoryData(CHiSocket hSocket, CStringMap cMap, String userId, String categoryId)
        throws CNotifyException, Exception {
        Hashtable params = new Hashtable();
        params.put("USER_ID", userId);
        params.put("STATUS", "A");
        RowSet rs = m_UserCtrl.select(params);
        if (rs==null || rs.size() == 0)
            throw new CNotifyException("NO_EXIST_USER_ID : " + userId, hSocket, NO_EXIST_USER_ID);
        StringBuffer buff = null;
        try {
        	String userType = rs.getRow(0).getString("USER_TYPE");
        	ArrayList list = new ArrayList();
        	// The query's positional parameter list receives the category id twice.
        	list.add(categoryId);
        	list.add(categoryId);
        	params.clear();
        	params.put("PARAM", list);
        	RowSet cateRowSet = (RowSet) Request.request(
        			Request.QUERY,
        			"SELECT_RECURSIVE_CATEGORY_LIST_WITH_SITE",
        			params);
			//카테고리가 사용자가 속한 사이트 그룹의 사이트에 속하는지 확인한다.
			params.clear();
			params.put("USER_ID", userId);
			params.put("USER_TYPE", userType);
			RowSet siteRowSet = m_TreeCtrl.selectSiteList(params);
			// Every returned category row must belong to one of the user's sites. A row with a
			// null SITE_ID never matches and fails the whole request.
			for (int i=0; i<cateRowSet.size(); i++) {
				String rowSiteId = cateRowSet.getRow(i).getString("SITE_ID");
				boolean isValidSiteId = false;
				for (int j=0; rowSiteId != null && j<siteRowSet.size(); j++)
					if (rowSiteId.equals(siteRowSet.getRow(j).getString("SITE_ID"))) {
						isValidSiteId = true;
						break;
					}
				if (!isValidSiteId)
					throw new Exception("Not Accessable Site : " + rowSiteId);
			}

			if (categoryId != null) {
				buff = m_DataFormatFactory.createCurSiteTreeSML(cateRowSet);
			} else
				buff = m_DataFormatFactory.createCurSiteTreeSML(cateRowSet);
			if (buff == null)
				throw new Exception("Null Buff(Null Tree Data)");
		} catch (Exception e) {
			e.printStackTrace();
			throw new CNotifyException("Fail To Create CurSite SML", hSocket,
					FAIL_TO_CREATE_CUR_SITE_SML);
		}

		sendOKandBuffer(hSocket, buff);
	}
//member fields------------------------------------------------------------------------------------------
	protected final SiteController m_SiteCtrl = new SiteController();
	protected final UserController m_UserCtrl = new UserController();
	protected final CategoryTreeController m_TreeCtrl = new CategoryTreeController();
//constants----------------------------------------------------------------------------------------------
	public static final String SITE_ONLY_FILE_NAME = "SiteOnly.xml";
	public static final String CUR_SITE_FILE_NAME = "CurSiteTree.xml";
}
