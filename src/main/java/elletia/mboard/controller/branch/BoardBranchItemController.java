/*
 * Maintains and reads the items of a branch list in the BOARD_BRANCH_ITEM table. updateBranch
 * decodes item strings from a request map and, through the inherited insert and update, adds new
 * items, rewrites existing ones and marks removed ones with status D. The readers return active
 * root items sorted by name, or a list's items through a named query.
 */
package elletia.mboard.controller.branch;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import elletia.beans.repository.Request;
import elletia.fw.sql.RowSet;
import elletia.fw.util.StringManager;
import elletia.mboard.controller.ElletiaController;

public class BoardBranchItemController extends ElletiaController {

	private int totalNum = 0;

	private static final String dsName = (String) Request.request(Request.SYSTEM, "BOARD_DATA_SOURCE",
			null);

	public BoardBranchItemController() {
		super();

		this.tableName = "BOARD_BRANCH_ITEM";
	}

	/**
	 * ITEM_LIST, ITEM_DEL_LIST, BRANCH_ID and PARENT_ID are read up front because the same map is
	 * cleared and refilled for each row written, so the caller's map ends up holding only the last
	 * row's fields.
	 */
	public void updateBranch(Hashtable data) {

		String[] itemList = (String[]) data.get("ITEM_LIST");
		String[] itemDelList = (String[]) data.get("ITEM_DEL_LIST");
		String branchId = (String) data.get("BRANCH_ID");
		String parentId = StringManager.nvlnull((String) data.get("PARENT_ID"));

		if (itemList != null && itemList.length > 0) {
			for (int i = 0; i < itemList.length; i++) {
				data.clear();

				data.put("STATUS", "A");
				data.put("BRANCH_ID", branchId);
				// An empty parent ID is stored as "0", the same root value that select1depth
				// filters on.
				if ("".equals(parentId)) {
					data.put("PARENT_ID", "0");
				} else {
					data.put("PARENT_ID", parentId);
				}

				String value = itemList[i];
				// Items are encoded as ID, NAME and INNER_VALUE separated by the 0x1C character
				StringTokenizer token = new StringTokenizer(value, new String(new byte[] { 28 }));

				String itemID = "";
				String name = "";
				String innerValue = "";

				// Fields are read in groups of three; if a value holds several groups, only the
				// last group is kept.
				while (token.hasMoreTokens()) {
					itemID = token.nextToken();
					name = token.nextToken();
					innerValue = token.nextToken();
				}

				data.put("NAME", name);
				data.put("INNER_VALUE", innerValue);

				// The ID "new" marks an item with no stored row yet, so it is inserted; any other
				// ID updates that row.
				if ("new".equals(itemID)) {
					super.insert(data);
				} else {
					data.put("ID", itemID);
					super.update(data);
				}
			}
		}

		if (itemDelList != null && itemDelList.length > 0) {
			for (int i = 0; i < itemDelList.length; i++) {
				data.clear();

				data.put("STATUS", "D");
				data.put("BRANCH_ID", branchId);
				if ("".equals(parentId)) {
					data.put("PARENT_ID", "0");
				} else {
					data.put("PARENT_ID", parentId);
				}

				String value = itemDelList[i];
				StringTokenizer token = new StringTokenizer(value, new String(new byte[] { 28 }));

				String itemID = "";
				String name = "";
				String innerValue = "";

				while (token.hasMoreTokens()) {
					itemID = token.nextToken();
					name = token.nextToken();
					innerValue = token.nextToken();
				}

				// Removal is a status change to D rather than a row delete, and an item still
				// marked "new" has no stored row, so it is skipped.
				if (!"new".equals(itemID)) {
					data.put("ID", itemID);
					super.update(data);
				}
			}
		}
	}

	/**
	 * Gets the active first-depth items of a branch list, sorted by name.
	 *
	 * @param branchListId
	 * @return
	 */
	public RowSet select1depth(String branchListId) {

		RowSet rowset = null;
		Hashtable params = new Hashtable();
		try {
			params.put("STATUS", "A");
			params.put("PARENT_ID", "0");
			params.put("BRANCH_ID", branchListId);
			params.put("SORTING_COLUMN", "NAME");
			params.put("SORTING_TYPE", "ASC");
			rowset = select(params);

		} catch (Exception e) {
			// On any exception the trace is printed and null is returned, so callers must handle a
			// null RowSet.
			e.printStackTrace();
		}

		return rowset;

	}

	/**
	 * Gets the branch items of a branch list.
	 *
	 * @param branchListId
	 * @return
	 */
	public RowSet selectBranch(String branchListId) {

		RowSet rowset = null;
		Hashtable params = new Hashtable();
		ArrayList list = new ArrayList();

		try {
			list.add(branchListId);
			params.put("PARAM", list);

			// Unlike select1depth, failures here are rethrown unchecked; the list ID is passed as
			// the single positional PARAM value.
			rowset = (RowSet) Request.request(Request.QUERY, "SELECT_BRANCH_BY_BRANCH_LIST_ID", params);

		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return rowset;

	}

	private void log(String str) {
		System.out.println(str);
	}

}
