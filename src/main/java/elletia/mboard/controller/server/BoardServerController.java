package elletia.mboard.controller.server;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.mboard.controller.ElletiaController;

/**
 * Get BoardServer Information
 * 
 */
public class BoardServerController extends ElletiaController {

	/**
	 * Instantiates a new BoardServerController.
	 */
	public BoardServerController() {
		tableName = "BOARD_SERVER";
	}

	/**
	 * Deletes one or more server which meets specific conditions.
	 * 
	 * @param params
	 * <ul>
	 * 	<li> SERVER_ID
	 * </ul>
	 */
	@Override
	public void delete(Hashtable params) {
		String serverID = (String)params.get("SERVER_ID");
		// Without SERVER_ID, the other criteria pick the matching servers, and each one is deleted
		// by its own ID.
		if (serverID == null) {
			RowSet serverList = select(params);
			if (serverList != null) {
				Row serverInfo = null;
				Hashtable temp = new Hashtable();
				for (int i=0; i<serverList.size(); i++ ) {
					serverInfo = serverList.getRow(i);
					serverID = serverInfo.getString("SERVER_ID");
					// The one map is reused, so each call carries only the current SERVER_ID.
					temp.put("SERVER_ID",serverID);
					super.delete(temp);
				}
			}
		} else {
			super.delete(params);
		}
	}

	/**
	 * Deletes one or more servers which are included in the serverList.
	 * 
	 * @param serverList the list of SERVER_ID values
	 */
	public void delete(ArrayList serverList) {
		Hashtable params = new Hashtable();
		// Each pass overwrites SERVER_ID in the shared map, so one server is deleted per call. An
		// empty list deletes nothing.
		for (int i=0; i<serverList.size(); i++) {
			String serverID = (String)serverList.get(i);
			params.put("SERVER_ID",serverID);
			delete(params);
		}
	}

	/**
	 * Gets the list of servers under the category.
	 * 
	 * @param categoryID A unique identifier of the category.
	 * @param serverType or NULL
	 * @param serverGroup or NULL
	 * @return the list of servers under the category
	 */
	public RowSet selectServerList(String categoryID, String serverType, String serverGroup) {
		Hashtable params = new Hashtable();
		params.put("CATEGORY_ID", categoryID);
		// The category is used only to find its SITE_ID. The servers are then chosen by site, and
		// null type or group leaves that column unfiltered. A category that isn't found gives
		// null.
		RowSet site = (RowSet)Request.request(Request.SELECT, "BOARD_CATEGORY", params);
		if (site != null && site.size() != 0) {
			String siteID = site.getRow(0).getString("SITE_ID");
			params.clear();
			params.put("SITE_ID",siteID);
			if (serverType != null) {
				params.put("SERVER_TYPE",serverType);
			}
			if (serverGroup != null) {
				params.put("SERVER_GROUP",serverGroup);
			}
			params.put("STATUS","A");
			return select(params);
		} else {
			return null;
		}
	}

	/**
	 * Gets the servers under the site excepting SERVER_TYPE 'DB'.
	 * 
	 * @param siteID For recognition of a site.
	 * @param serverGroup The name of a server group.
	 * @return the server IDs under the site joined by '-', or null if there are none
	 */
	public String selectServerList(String siteID, String serverGroup) {
		String result = "";
		Hashtable params = new Hashtable();
		params.put("SITE_ID",siteID);
		params.put("SERVER_GROUP",serverGroup);
		params.put("STATUS","A");
		RowSet serverList = select(params);
		if (serverList == null || serverList.size() == 0) {
			return null;
		} else {
			for (int i=0; i<serverList.size(); i++) {
				Row serverRow = serverList.getRow(i);
				String serverType = serverRow.getString("SERVER_TYPE");
				// SERVER_TYPE must be non-null. For example, active servers 3 (WEB), 5 (DB) and 8
				// (WAS) give "3-8". If every server is DB, nothing is appended and null is
				// returned, the same as for no rows.
				if (!serverType.equals("DB")) {
					String serverID = serverRow.getString("SERVER_ID");
					result += serverID + "-";
				}
			}
			// Removes the trailing '-' left by the loop.
			if (result.endsWith("-")) {
				result = result.substring(0, result.length()-1);
			} else {
				result = null;
			}
		}
		return result;
	}

	/**
	 * Gets the information of formatted multi site info between the Test servers and the Real servers.
	 * 
	 * @param testServerInfo the Test server information
	 * @param realServerInfo the Real server information
	 * @return the information of formatted multi site info between the Test servers and the Real servers
	 */
	public Hashtable getFormattedMultiSiteInfo(String[] testServerInfo, String[] realServerInfo) {
		Hashtable data = new Hashtable();
		ArrayList siteList = new ArrayList();
		ArrayList rootCategoryList = new ArrayList();
		ArrayList siteServerList = new ArrayList();
		// Test entries are added first. The real entries then extend the lists from that first
		// pass, so a site found in both keeps one entry with the test server IDs first.
		data = setMultiSiteUploadData(siteList, rootCategoryList, siteServerList, testServerInfo);
		data = setMultiSiteUploadData((ArrayList)data.get("SITE_ID_LIST"), (ArrayList)data.get("ROOT_CATEGORY_ID_LIST"), (ArrayList)data.get("SITE_SERVER_ID_LIST"), realServerInfo);
		return data;
	}

	/**
	 * Adds input data (site, category, dest-server information) between multi sites to the lists and makes up a hashtable.
	 * 
	 * @param siteList the list of site information
	 * @param rootCategoryList the list of root category information
	 * @param siteServerList the list of site server information
	 * @param serverInfo a serverInfo string array
	 * @return the hashtable having site, category, dest-server information
	 */
	protected Hashtable setMultiSiteUploadData(ArrayList siteList, ArrayList rootCategoryList, ArrayList siteServerList, String[] serverInfo) {
		// The lists passed in are filled in place and put into the returned map. A null serverInfo
		// leaves them unchanged.
		Hashtable data = new Hashtable();

		if (serverInfo != null) {
			for (int i=0; i<serverInfo.length; i++) {
				// Each entry is split at its first and last colon, so it needs at least two colons
				// or substring throws. For example, "S1:C1:SV1" gives site S1, category C1 and
				// server SV1.
				String multiSiteID = serverInfo[i].substring(0, serverInfo[i].indexOf(":"));
				String rootCategoryID = serverInfo[i].substring(serverInfo[i].indexOf(":") + 1, serverInfo[i].lastIndexOf(":"));
				String multiServerID = serverInfo[i].substring(serverInfo[i].lastIndexOf(":") + 1, serverInfo[i].length());
		
				// The three lists stay parallel by index. A repeated site keeps the category of
				// its first entry, and its server is appended with '-'. For example, "S1:C1:A"
				// followed by "S1:C2:B" gives category C1 and servers "A-B".
				if (!siteList.contains(multiSiteID)) {
					siteList.add(multiSiteID);
					rootCategoryList.add(rootCategoryID);
					siteServerList.add(multiServerID);
				} else {
					int index = siteList.indexOf(multiSiteID);
					String currentServerList = (String)siteServerList.remove(index);
					currentServerList += "-" + multiServerID;
					siteServerList.add(index, currentServerList);
				}
			}
		}
		data.put("SITE_ID_LIST", siteList);
		data.put("ROOT_CATEGORY_ID_LIST", rootCategoryList);
		data.put("SITE_SERVER_ID_LIST", siteServerList);
		return data;
	}
}
// end of BoardServerController.java
