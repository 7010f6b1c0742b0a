/*
 * Turns site and category row sets into one SML string. Each row becomes a CategorySetNode,
 * indexed by ID. Each category is attached under its site or its parent category. The string is
 * written as a ROOT element that holds every site in row order, each with its nested categories.
 * getSML returns the result, which stays null if the final lookup fails.
 */
package elletia.beans.sml.set;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;

public class CategorySetSML {
	private String sml = null;

	public CategorySetSML(RowSet site, RowSet category) {
		// With no product name or version, the root title is "Elletia " with a trailing space.
		this(null, null, site, category);
	}

	public CategorySetSML(String productName, String productVersion, RowSet site, RowSet category) {
		Hashtable siteData = new Hashtable();
		Hashtable categoryData = new Hashtable();
		ArrayList siteList = new ArrayList();
		ArrayList categoryList = new ArrayList();

		// Null arguments fall back to "Elletia" and an empty version before they are joined with a
		// space into the ROOT title.
		if (productName == null) productName = "Elletia";
		if (productVersion == null) productVersion = "";
		String title = productName + " " + productVersion;

		int i;
		for (i = 0; i < site.size(); i++) {
			Row row = site.getRow(i);
			CategorySetNode node = new CategorySetNode(row, "SITE");
			siteList.add(node);
			// A repeated site ID replaces the earlier node in the lookup map, but both nodes stay
			// in siteList and are both written.
			siteData.put(node.getID(), node);
		}

		for (i = 0; i < category.size(); i++) {
			Row row = category.getRow(i);
			CategorySetNode node = new CategorySetNode(row, "CATEGORY");
			categoryList.add(node);
			categoryData.put(node.getID(), node);
		}

		// 최상위 카테고리(PARENT_ID 0)는 사이트 아래에, 나머지는 부모 카테고리 아래에 붙인다.
		for (i = 0; i < categoryList.size(); i++) {
			CategorySetNode node = (CategorySetNode) categoryList.get(i);
			CategorySetNode pNode = null;

			String parent = node.getParentID();
			// PARENT_ID must be non-null here, or equals throws. A value of "0" marks a top-level
			// category, found through its ROOT_ID.
			if (parent.equals("0")) {
				String site_id = node.getSiteID();
				pNode = (CategorySetNode) siteData.get(site_id);
			} else pNode = (CategorySetNode) categoryData.get(parent);

			// A category whose parent site or category is not among the rows is attached nowhere
			// and is left out of the SML.
			if (pNode != null) pNode.addChild(node);
		}

		StringBuffer buffer = new StringBuffer();
		buffer.append("<ROOT NAME=\"" + title + "\">");
		for (i = 0; i < siteList.size(); i++) {
			CategorySetNode node = (CategorySetNode) siteList.get(i);
			node.toSML(buffer);
		}

		buffer.append("</ROOT>");

		// If the charset request throws, the exception is printed, sml stays null and getSML
		// returns null.
		try {
			String charSet = (String) Request.request(Request.SYSTEM, "APPLET_CHARSET", null);
			sml = buffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getSML() {
		return sml;
	}
}
