package elletia.mboard.controller.category;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.sql.RowSet;
import elletia.mboard.controller.site.BoardSiteController;

public class BoardCategoryTreeController extends BoardCategoryController {

	public BoardCategoryTreeController() {
		super();
	}

	/**
	 * 사이트 트리 정보를 조회한다.
	 * 일반 사용자에게는 허용된 데이터만 조회하지만,
	 * 어드민권한의 카테고리 어드민에게는 전사이트 정보를 조회한다.
	 *
	 * @param params
	 * @return
	 */
	public RowSet selectSiteList(Hashtable params) {

		RowSet siteList = null;
		String userID = (String) params.get("USER_ID");
		String userType = (String) params.get("USER_TYPE");

		ArrayList temp = new ArrayList();
		Hashtable data = new Hashtable();
		BoardSiteController boardSiteController = new BoardSiteController();
		// The next site sequence is used only as a flag. When it is non-null, sites are ordered by
		// SITE_NUMBER; otherwise admins get them ordered by name and other users get the query
		// without site-number ordering.
		String sequence = boardSiteController.getNextSequence();

		// The match ignores case. USER_TYPE must be present, or this throws NullPointerException.
		if ((userType.equalsIgnoreCase("ADMIN") || userType.equalsIgnoreCase("SUPER_ADMIN") || userType.equalsIgnoreCase("SUPER_AUTHOR"))) {
			// 어드민권한 사용자
			data.put("STATUS", "A");
			data.put("SORTING_TYPE", "ASC");

			if (sequence != null) {
				data.put("SORTING_COLUMN", "SITE_NUMBER");

			} else {
				data.put("SORTING_COLUMN", "NAME");
			}

			siteList = (RowSet) Request.request(Request.SELECT, "BOARD_SITE", data);

		} else {
			// 일반 사용자
			temp.add(userID);
			data.put("PARAM", temp);

			if (sequence == null) {
				siteList = (RowSet) Request.request(Request.QUERY, "SELECT_ACCESSIBLE_BOARD_SITE_TREE_LIST", data);
			} else {
				siteList = (RowSet) Request.request(Request.QUERY, "SELECT_ACCESSIBLE_BOARD_SITE_TREE_LIST_BY_SITE_NUMBER", data);

			}

		}
		return siteList;
	}


	/**
	 * Category Tree 정보를 조회한다.
	 * 일반 사용자에게는 허용된 데이터만 조회하지만,
	 * 어드민권한의 카테고리 어드민에게는 전사이트 정보를 조회한다.
	 *
	 * @param params
	 * @return
	 */
	public RowSet selectCategoryTreeList(Hashtable params) {

		RowSet categoryList = null;

		String userID = (String) params.get("USER_ID");
		String userType = (String) params.get("USER_TYPE");

		ArrayList temp = new ArrayList();
		temp.add(userID);
		// PARAM is added to the caller's own table, so the caller sees it afterward. The admin
		// query ignores it and runs without parameters.
		params.put("PARAM", temp);

		if ((userType.equalsIgnoreCase("ADMIN") || userType.equalsIgnoreCase("SUPER_ADMIN") || userType.equalsIgnoreCase("SUPER_AUTHOR"))) {
			// 어드민권한 사용자
			categoryList = (RowSet) Request.request(Request.QUERY, "SELECT_BOARD_CATEGORY_TREE_LIST", null);

		} else {
			// 일반 사용자
			categoryList = (RowSet) Request.request(Request.QUERY, "SELECT_ACCESSIBLE_BOARD_CATEGORY_TREE_LIST", params);

		}

		return categoryList;
	}


	/**
	 * Folder Type 이 M 이 아닌 Category Tree 정보를 조회한다.
	 * 일반 사용자에게는 허용된 데이터만 조회하지만,
	 * 어드민권한의 카테고리 어드민에게는 전사이트 정보를 조회한다.
	 *
	 * @param params
	 * @return
	 */
	public RowSet selectBoardCategoryExceptTypeTreeList(Hashtable params) {

		RowSet categoryList = null;

		String userID = (String) params.get("USER_ID");
		String userType = (String) params.get("USER_TYPE");

		ArrayList temp = new ArrayList();
		temp.add(userID);
		// As in selectCategoryTreeList, PARAM stays in the caller's table, and a missing USER_TYPE
		// throws NullPointerException below.
		params.put("PARAM", temp);

		if ((userType.equalsIgnoreCase("ADMIN") || userType.equalsIgnoreCase("SUPER_ADMIN") || userType.equalsIgnoreCase("SUPER_AUTHOR"))) {
			// 어드민권한 사용자
			categoryList = (RowSet) Request.request(Request.QUERY, "SELECT_BOARD_CATEGORY_TREE_LIST_EXCEPT_M_TYPE", null);

		} else {
			// 일반 사용자
			categoryList = (RowSet) Request.request(Request.QUERY, "SELECT_ACCESSIBLE_BOARD_CATEGORY_TREE_LIST_EXCEPT_M_TYPE", params);

		}

		return categoryList;
	}


}
