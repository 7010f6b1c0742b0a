/*
 * Manages the BOARD_CATEGORY tree, where each row links to its parent through PARENT_ID and stores
 * a slash-joined FULL_PATH of names. Inserts and updates stamp dates from the SYSTEM DATE request,
 * then rebuild FULL_PATH for the row and, recursively, its descendants; folder type changes on
 * top-level rows cascade the same way. Categories are not removed as rows: their status becomes D,
 * later siblings' SEQUENCE values are closed up and descendants are disabled recursively.
 * Community categories are built from a request map into a row whose target URL points at the
 * board home page.
 */
package elletia.mboard.controller.category;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.fw.util.StringManager;
import elletia.mboard.controller.ElletiaController;
import elletia.mboard.controller.access.AccessController;

public class BoardCategoryController extends ElletiaController {

	public BoardCategoryController() {
		super();
		this.tableName = "BOARD_CATEGORY";
	}



	/**
	 * Inserts first because the new ID returned by the inherited insert is needed to write
	 * FULL_PATH. If either date is missing, both are set to today, replacing one that was given.
	 */
	@Override
	public String insert(Hashtable params) {

		String parentID = (String) params.get("PARENT_ID");

		if (params.get("CREATE_DATE") == null || params.get("UPDATE_DATE") == null) {
			String today = (String) Request.request(Request.SYSTEM, "DATE", null);
			params.put("CREATE_DATE", today);
			params.put("UPDATE_DATE", today);
		}

		String categoryID = super.insert(params);
		String categoryName = (String) params.get("NAME");
		updateFullPath(categoryID, categoryName, parentID);
		return categoryID;
	}



	/**
	 * Builds a fresh row rather than inserting the caller's map. For CATEGORY_TYPE SITE the given
	 * PARENT_ID is taken as the site ID and the category becomes top level under "0"; otherwise
	 * the site is copied from the parent row, or left empty when that parent is not found.
	 */
	public String insertCommunityCategory(Hashtable params) {

		String parentID = (String) params.get("PARENT_ID");
		String communityType = (String) params.get("COMMUNITY_TYPE");
		String lang = (String) params.get("LANG");
		String communityID = (String) params.get("COMMUNITY_ID");
		String cateType = (String) params.get("CATEGORY_TYPE");
		String categoryName = (String) params.get("COMMUNITY_NAME");
		// DESIGN_NUMBER is removed from the caller's map, not just read.
		String designNumber = StringManager.nvlnull((String)params.remove("DESIGN_NUMBER"));

		String siteID = "";
		Hashtable data = new Hashtable();

		if (cateType != null && cateType.equals("SITE")) {
			siteID = parentID;
			parentID = "0";
		} else {
			data.put("CATEGORY_ID", parentID);
			RowSet rowSet = super.select(data);
			if (rowSet != null && rowSet.size() > 0) {
				siteID = rowSet.getRow(0).getString("SITE_ID");
			}
		}

		String targetUrl = "";
		targetUrl="/cms/board/home.jsp";

		// Values are joined without URL encoding; for example community c1, design 2 and lang en
		// give /cms/board/home.jsp?communityKey=c1&design_num=2&lang=en.
		targetUrl += "?communityKey="+communityID+"&design_num="+designNumber+"&lang="+lang;

		data.clear();
		data.put("PARENT_ID", parentID);
		data.put("SITE_ID", siteID);
		data.put("COMMUNITY_ID", communityID);
		data.put("NAME", categoryName);
		data.put("FULL_PATH", (String)params.get("FULL_PATH"));
		data.put("FOLDER_TYPE", "M");
		data.put("TARGET_URL", targetUrl);
		data.put("CREATE_USER_ID", (String)params.get("USER_ID"));
		data.put("UPDATE_USER_ID", (String)params.get("USER_ID"));


		// The row was just built without dates, so both are stamped with today.
		if (data.get("CREATE_DATE") == null || data.get("UPDATE_DATE") == null) {
			String today = (String) Request.request(Request.SYSTEM, "DATE", null);
			data.put("CREATE_DATE", today);
			data.put("UPDATE_DATE", today);
		}

		String categoryID = super.insert(data);
		updateFullPath(categoryID, categoryName, parentID);
		return categoryID;

	}



	/**
	 * Mirrors insertCommunityCategory but rewrites only placement, name, URL, path and updater of
	 * the existing row; FULL_PATH is rebuilt on every call, even when name and parent are
	 * unchanged.
	 */
	public void updateCommunityCategory(Hashtable params) {

		String parentID = (String) params.get("PARENT_ID");
		String communityID = (String) params.get("COMMUNITY_ID");
		String cateType = (String) params.get("CATEGORY_TYPE");
		String categoryID = (String) params.get("CATEGORY_ID");
		String categoryName = (String) params.get("COMMUNITY_NAME");
		String lang = (String) params.get("LANG");
		String designNumber = StringManager.nvlnull((String)params.remove("DESIGN_NUMBER"));

		String siteID = "";
		Hashtable data = new Hashtable();

		if (cateType != null && cateType.equals("SITE")) {
			siteID = parentID;
			parentID = "0";
		} else {
			data.put("CATEGORY_ID", parentID);
			RowSet rowSet = super.select(data);
			if (rowSet != null && rowSet.size() > 0) {
				siteID = rowSet.getRow(0).getString("SITE_ID");
			}
		}
		String targetUrl = "";
		targetUrl="/cms/board/home.jsp";

		targetUrl += "?communityKey="+communityID+"&design_num="+designNumber+"&lang="+lang;

		data.clear();
		data.put("CATEGORY_ID", categoryID);
		data.put("PARENT_ID", parentID);
		data.put("SITE_ID", siteID);
		data.put("NAME", categoryName);
		data.put("TARGET_URL", targetUrl);
		data.put("FULL_PATH", (String)params.get("FULL_PATH"));
		data.put("UPDATE_USER_ID", (String)params.get("USER_ID"));

		if (data.get("UPDATE_DATE") == null) {
			String today = (String) Request.request(Request.SYSTEM, "DATE", null);
			data.put("UPDATE_DATE", today);
		}

		super.update(data);
		updateFullPath(categoryID, categoryName, parentID);
	}



	/**
	 * Returns one past the highest sibling SEQUENCE, counting top-level rows (parent 0) per site.
	 * For example, a maximum of 4 gives "5". Returns "1" when no row comes back or when MAX
	 * yields null.
	 */
	public String getNextSequence(String parentID, String siteID) {

		String sequence = "1";
		Hashtable param = new Hashtable();

		// Only top-level rows are limited to one site, since every site's top-level rows share
		// parent "0"; other rows are grouped by parent alone.
		if (parentID != null && parentID.equals("0")) {
			param.put("SITE_ID", siteID);
		}
		param.put("PARENT_ID", parentID);
		param.put("_COLUMNS", "MAX(SEQUENCE)");

		RowSet rowSet = select(param);
		if (rowSet != null && rowSet.size() > 0) {
			Row row = rowSet.getRow(0);
			sequence = row.getString("MAX(SEQUENCE)");

			int num = 1;
			if (sequence != null) {
				// A non-numeric stored maximum makes parseInt throw NumberFormatException.
				num = Integer.parseInt(sequence) + 1;
				sequence = num + "";
			} else {
				sequence = "1";
			}
		}
		return sequence;
	}



	/**
	 * Loads the stored row first so the new name, parent and folder type can be compared with the
	 * old ones; if CATEGORY_ID matches no row, nothing is written.
	 */
	@Override
	public void update(Hashtable params) {

		String categoryID = (String) params.get("CATEGORY_ID");
		Hashtable temp = new Hashtable();
		temp.put("CATEGORY_ID", categoryID);
		RowSet categoryInfo = super.select(temp);

		if (categoryInfo != null && categoryInfo.size() > 0) {
			String oldName = categoryInfo.getRow(0).getString("NAME");
			String parentID = categoryInfo.getRow(0).getString("PARENT_ID");
			String oldFolderType = categoryInfo.getRow(0).getString("FOLDER_TYPE");
			String newName = (String) params.get("NAME");
			String folderType = (String) params.get("FOLDER_TYPE");
			String newParentID = (String) params.get("PARENT_ID");

			if (params.get("UPDATE_DATE") == null) {
				String today = (String) Request.request(Request.SYSTEM, "DATE", null);
				params.put("UPDATE_DATE", today);
			}

			super.update(params);

			// A rename rebuilds paths under the stored parent; a move rebuilds them under the new
			// parent, with the new name when one is given.
			if (newName != null && !oldName.equals(newName)) {
				updateFullPath(categoryID, newName, parentID);
			}
			// When both name and parent change, the path is written twice and this second call's
			// result is the one kept.
			if (newParentID != null) {
				updateFullPath(categoryID, newName != null ? newName : oldName, newParentID);
			}
			// Folder type cascades only from rows whose stored parent is "0" and only when the
			// value changes; updateFolderType then writes the row itself again.
			if (folderType != null && parentID.equals("0") && !oldFolderType.equals(folderType)) {
				updateFolderType(categoryID, folderType);
			}
		}
	}



	/**
	 * Writes the folder type to the category, then recurses depth first into every row whose
	 * PARENT_ID is this category, whatever its status; the PARENT_ID links must form a tree for
	 * the recursion to end.
	 */
	public void updateFolderType(String categoryID, String folderType) {

		Hashtable params = new Hashtable();
		params.put("CATEGORY_ID", categoryID);
		params.put("FOLDER_TYPE", folderType);
		super.update(params);

		params.clear();
		params.put("PARENT_ID", categoryID);
		RowSet childCategoryList = super.select(params);
		if (childCategoryList != null) {
			Row categoryInfo;
			String childCategoryID;
			for (int i = 0; i < childCategoryList.size(); i++) {
				categoryInfo = childCategoryList.getRow(i);
				childCategoryID = categoryInfo.getString("CATEGORY_ID");
				updateFolderType(childCategoryID, folderType);
			}
		}

	}



	/**
	 * Reads the parent's stored FULL_PATH and appends the name: parent path News and name Sports
	 * give News/Sports. When no row matches parentID, as for the root "0", the path is the name
	 * alone. Each child is then rebuilt from the path just written, using its own stored name.
	 */
	public void updateFullPath(String categoryID, String name, String parentID) {

		Hashtable params = new Hashtable();
		params.put("CATEGORY_ID", parentID);
		String fullPath = "";
		RowSet parentCategory = super.select(params);
		if (parentCategory != null && parentCategory.size() != 0) {
			fullPath = parentCategory.getRow(0).getString("FULL_PATH") + "/" + name;

		} else {
			fullPath = name;
		}

		params.clear();
		params.put("CATEGORY_ID", categoryID);
		params.put("FULL_PATH", fullPath);
		super.update(params);

		params.clear();
		params.put("PARENT_ID", categoryID);
		RowSet childCategoryList = super.select(params);

		if (childCategoryList != null) {
			Row categoryInfo;
			String childCategoryName;
			String childCategoryID;
			for (int i = 0; i < childCategoryList.size(); i++) {
				categoryInfo = childCategoryList.getRow(i);
				childCategoryID = categoryInfo.getString("CATEGORY_ID");
				childCategoryName = categoryInfo.getString("NAME");
				updateFullPath(childCategoryID, childCategoryName, categoryID);
			}
		}
	}



	/**
	 * Marks the category D, closes the sequence gap among its siblings when a sequence is given,
	 * and removes access entries for DATA_TYPE BOARD_CATEGORY with this ID. Children are disabled
	 * only when isDeleteChild is true.
	 */
	public void delete(String categoryID, String parentID, String sequence, boolean isDeleteChild, String userID) {

		Hashtable params = new Hashtable();
		params.put("CATEGORY_ID", categoryID);

		updateCategoryStatus(categoryID, "D", userID);
		if (sequence != null) updateSequence(parentID, sequence);

		AccessController accessController = new AccessController();
		params.clear();
		params.put("DATA_TYPE", "BOARD_CATEGORY");
		params.put("DATA_ID", categoryID);
		accessController.delete(params);

		if (isDeleteChild) {
			deleteChildCategory(categoryID, userID);
		}
	}



	/**
	 * Unlike delete, this leaves access entries in place and always disables the whole subtree; it
	 * returns "S" on every path.
	 */
	public String disable(String categoryID, String parentID, String sequence, boolean isDeleteChild, String userID) {

		Hashtable params = new Hashtable();
		params.put("CATEGORY_ID", categoryID);

		String reason = "S";

		Hashtable param = new Hashtable();
		updateCategoryStatus(categoryID, "D", userID);
		if (sequence != null) updateSequence(parentID, sequence);

		deleteChildCategory(categoryID, userID);

		return reason;
	}



	public void updateCategoryStatus(String categoryID, String status, String userID) {

		Hashtable params = new Hashtable();
		// Each status change also records who made it and, through the SYSTEM DATE request, when.
		params.put("UPDATE_USER_ID", userID);
		params.put("UPDATE_DATE", Request.request(Request.SYSTEM, "DATE", null));
		params.put("CATEGORY_ID", categoryID);
		params.put("STATUS", status);
		super.update(params);
	}



	/**
	 * Loads every category whose SITE_ID matches through the generic SELECT request and disables
	 * each one together with its subtree.
	 */
	public void updateSiteCategoryStatus(String siteID, String status, String userID) {

		Hashtable params = new Hashtable();
		params.put("SITE_ID", siteID);
		RowSet categoryList = (RowSet) Request.request(Request.SELECT, "BOARD_CATEGORY", params);

		Row cateogryInfo;
		String categoryID;
		String parentID;
		String sequence;
		if (categoryList != null && categoryList.size() > 0) {
			for (int i = 0; i < categoryList.size(); i++) {
				cateogryInfo = categoryList.getRow(i);
				categoryID = cateogryInfo.getString("CATEGORY_ID");
				parentID = cateogryInfo.getString("PARENT_ID");
				sequence = cateogryInfo.getString("SEQUENCE");
				disable(categoryID, parentID, sequence, true, userID);
			}
		}
	}



	public void updateSequence(String parentID, String deletedSequence) {

		// A null parent skips renumbering entirely.
		if (parentID == null) return;

		Hashtable param = new Hashtable();
		ArrayList list = new ArrayList();
		list.add(parentID);
		list.add(deletedSequence);
		param.put("PARAM", list);
		RowSet rowSet = (RowSet) Request.request(Request.QUERY, "SELECT_BOARD_CATEGORY_OVER_SEQUENCE", param);

		Row row = null;
		if (rowSet != null && rowSet.size() > 0) {
			param.clear();
			String categoryID;
			String sequence;
			int num;
			for (int i = 0; i < rowSet.size(); i++) {
				row = rowSet.getRow(i);
				categoryID = row.getString("CATEGORY_ID");
				sequence = row.getString("SEQUENCE");
				// Each returned row is lowered by one; if the query yields the siblings after the
				// deleted one, removing 3 from 1..5 turns 4 and 5 into 3 and 4. A non-numeric
				// SEQUENCE makes parseInt throw.
				num = Integer.parseInt(sequence) - 1;

				// The same map is reused, but both keys are overwritten on each pass, so no value
				// carries over between rows.
				param.put("CATEGORY_ID", categoryID);
				param.put("SEQUENCE", num + "");
				super.update(param);
			}
		}

	}



	/**
	 * Children are selected by PARENT_ID with no status filter; each is disabled with this parent
	 * passed along so the sequences of its siblings are closed up, and disable recurses further
	 * down.
	 */
	public void deleteChildCategory(String parentID, String userID) {

		Hashtable params = new Hashtable();
		params.put("PARENT_ID", parentID);
		RowSet categoryList = super.select(params);

		if (categoryList != null) {
			Row categoryInfo;
			String categoryID;
			String sequence;
			for (int i = 0; i < categoryList.size(); i++) {
				categoryInfo = categoryList.getRow(i);
				categoryID = categoryInfo.getString("CATEGORY_ID");
				sequence = categoryInfo.getString("SEQUENCE");
				disable(categoryID, parentID, sequence, true, userID);
			}
		}
	}



	public RowSet getCategoryID(String categoryName) {

		RowSet rs = null;
		ArrayList param = new ArrayList();
		Hashtable data = new Hashtable();
		try {
			// Positional parameters are the status A and the name, in that order; failures are
			// printed and rethrown unchecked.
			param.add("A");
			param.add(categoryName);
			data.put("PARAM", param);

			rs = (RowSet) Request.request(Request.QUERY, "SELECT_BOARD_CATEGORY_NAME", data);

		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		return rs;
	}



	public RowSet isDuplicated(Hashtable data ) {
		// The caller's map goes to the named query unchanged, so it must carry whatever keys that
		// query reads.
		return (RowSet) Request.request(Request.QUERY, "SELECT_{BOARD_CATEGORY}_IN_IS_DUPLICATED", data);
	}



}
