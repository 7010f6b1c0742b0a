package elletia.mboard.controller.site;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.mboard.controller.ElletiaController;
import elletia.mboard.controller.access.AccessController;
import elletia.mboard.controller.category.BoardCategoryController;

/**
 * Get BoardSites Information
 *
 */
public class BoardSiteController extends ElletiaController {

	/**
	 * Instantiates a new BoardSiteController.
	 */
	public BoardSiteController() {
		tableName = "BOARD_SITE";
	}

	/**
	 * Deletes a site information, its access information and disables its child categories.
	 * 
	 * @param params
	 * <ul>
	 * 	<li> SITE_ID
	 * </ul> 
	 * @param userID userID who wants to delete the site information
	 */
	public void delete(Hashtable params, String userID) {
		String siteID = (String)params.get("SITE_ID");
		// The site row is removed before its access entries and categories are handled.
		super.delete(params);

		Hashtable temp = new Hashtable();
		temp.put("SITE_ID",siteID);
		temp.clear();
		AccessController accessController = new AccessController();
		temp.put("DATA_TYPE","BOARD_SITE");
		temp.put("DATA_ID",siteID);
		// Only the access entries with DATA_TYPE BOARD_SITE and this site's ID are removed.
		accessController.delete(temp);
		deleteChildCategory(siteID, userID);
	}

	/**
	 * Set site information to 'D'(deleted) status.
	 * 
	 * @param params the site information to delete.
	 */
	public void disable(Hashtable params) {
		String siteID = (String)params.get("SITE_ID");
		String userID = (String)params.get("USER_ID");
		// This is a soft delete. The site and its categories are set to 'D', and unlike delete,
		// the access entries stay.
		updateSiteStatus(siteID, "D");
		deleteChildCategory(siteID, userID);
	}

	/**
	 * Update site status.
	 * 
	 * @param siteID the site id information
	 * @param status site's status
	 */
	public void updateSiteStatus(String siteID, String status) {
		Hashtable params = new Hashtable();
		params.put("SITE_ID", siteID);
		params.put("STATUS", status);
		super.update(params);
	}

	/**
	 * Sets the categories which belong to the site to 'D'(deleted) status.
	 * 
	 * @param siteID the site id information which contains child categories.
	 * @param userID the user id information which wants to delete the site.
	 */
	public void deleteChildCategory(String siteID, String userID) {
		Hashtable temp = new Hashtable();
		temp.put("SITE_ID",siteID);
		BoardCategoryController boardCategoryController = new BoardCategoryController();
		// Child categories are set to 'D', not removed, and the acting userID is passed along.
		boardCategoryController.updateSiteCategoryStatus(siteID, "D", userID);
	}

	/**
	 * Gets the list of category under the site.
	 * 
	 * @param siteID For recognition of a site
	 * @return the list of category under the site
	 */
	public RowSet selectChildCategory(String siteID) {
		Hashtable temp = new Hashtable();
		temp.put("SITE_ID",siteID);
		BoardCategoryController boardCategoryController = new BoardCategoryController();
		return boardCategoryController.select(temp);
	}

	/**
	 * Gets site's Sequence.
	 * 
	 * @return the next site sequence information
	 */
	public String getNextSequence() {
		String sequence = "1";
		Hashtable param = new Hashtable();
		param.put("_COLUMNS", "MAX(SITE_NUMBER)");

		RowSet rowSet = select(param);
		if (rowSet != null && rowSet.size() > 0) {
			Row row = rowSet.getRow(0);
			// Without an alias, the column is read back by its literal expression, so this key
			// must match the select. For example, a highest SITE_NUMBER of 12 gives "13". A null
			// maximum, or no rows coming back, returns "1".
			sequence = row.getString("MAX(SITE_NUMBER)");
			int num = 1;

			if (sequence != null) {
				num = Integer.parseInt(sequence);
				sequence = "" + ( num + 1 );
			}
			else
				sequence = "1";
		}
		return sequence;
	}

	/**
	 * Get accessable site by user id .
	 * 
	 * @param userID userID which wants get accessable site list
	 * @param userType the type of the user
	 * @return the list of acceseable site
	 */
	public RowSet getAccessableSite(String userID, String userType) {
		RowSet rowSet = null;
		Hashtable param = new Hashtable();
		if (userID != null) {

			param.put("USER_ID",userID);
			param.put("STATUS","A");

			// The user's type is looked up only when it isn't supplied, and a type found on the
			// first row replaces it.
			if (userType == null) {
				rowSet = (RowSet)Request.request(Request.SELECT, "USER", param);
			}

			if (rowSet != null && rowSet.size() > 0) {
				userType = rowSet.getRow(0).getString("USER_TYPE");
			}
			param.clear();

			// Only SUPER_AUTHOR sees all active sites; other users get the accessible-list query.
			// A null userID returns null.
			if (userType != null && userType.equals("SUPER_AUTHOR")) {
				param.put("STATUS", "A");
				rowSet = select(param);
			} else {
				ArrayList list = new ArrayList();
				list.add(userID);
				param.put("PARAM", list);
				rowSet = (RowSet)Request.request(Request.QUERY, "SELECT_ACCESSIBLE_BOARD_SITE_TREE_LIST", param);
			}
		}
		return rowSet;
	}
}
// end of BoardSiteController.java
