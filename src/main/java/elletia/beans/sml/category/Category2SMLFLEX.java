/*
 * Builds a nested tag string for a tree viewer from site and category rows, optionally topped by
 * an admin menu branch. Each row becomes a CategoryNodeFLEX and is indexed by ID in a Hashtable. A
 * second pass links each node to its parent, where a parent of "0" means the node hangs under the
 * site or main menu whose ID equals its site ID. Categories and sub menus whose parent is not
 * found are left out of the output. The tree is then written by calling toSML on each top node,
 * and the result is read back through getSML.
 */
package elletia.beans.sml.category;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;

public class Category2SMLFLEX {
	private String sml = null;

	/**
	 * Same as the five-argument form with the default title and no menu, so no admin branch is
	 * written.
	 */
	public Category2SMLFLEX(RowSet site, RowSet category) {
		this(null, null, site, category, null);
	}

	public Category2SMLFLEX(String productName, String productVersion, RowSet site, RowSet category, Hashtable menu) {
		
		/* Website, Folder를 담는 변수  */
		Hashtable siteData     = new Hashtable();
		Hashtable categoryData = new Hashtable();
		Hashtable mainMenuData = new Hashtable();
		Hashtable subMenuData = new Hashtable();
		
		ArrayList siteList     = new ArrayList();
		ArrayList categoryList = new ArrayList();
		ArrayList mainMenuList = new ArrayList();
		ArrayList subMenuList  = new ArrayList();

		RowSet main = null;
		RowSet sub = null;
		
		// Any non-empty menu table turns on the admin branch. It must then hold RowSets under MAIN
		// and SUB, or the size() calls below throw NullPointerException. Its TITLE entry names the
		// branch.
		boolean isAdmin = (menu != null && menu.size() > 0) ? true : false;

		if(isAdmin){
			main = (RowSet)menu.get("MAIN");
			sub = (RowSet)menu.get("SUB");
			
			for (int i=0; i<main.size(); i++) {
				Row row = main.getRow(i);
				// Main menu rows become SI elements with icon AD2D, and the node takes its ID from
				// MAIN_ID.
				CategoryNodeFLEX node = new CategoryNodeFLEX(row, "SI", "AD2D");
				mainMenuList.add(node);
				mainMenuData.put(node.getID(), node);
			}
			
			for (int i=0; i<sub.size(); i++) {
				Row row = sub.getRow(i);
				CategoryNodeFLEX node = new CategoryNodeFLEX(row, "CA", "SUB_MENU");
				subMenuList.add(node);
				subMenuData.put(node.getID(), node);
			}
			
			for (int i=0; i<subMenuList.size(); i++) {
				
				CategoryNodeFLEX node = (CategoryNodeFLEX)subMenuList.get(i);
				CategoryNodeFLEX pNode = null;
				String parent = node.getParentID();
		
				// A top-level sub menu is found by its site ID, which a SUB_MENU node takes from
				// MAIN_ID, so it lands under its main menu. All rows are indexed before this pass,
				// so a parent row may come after its child in the RowSet.
				if (parent.equals("0")) {
					String mainID = node.getSiteID();
					pNode = (CategoryNodeFLEX)mainMenuData.get(mainID);
				} else {
					pNode = (CategoryNodeFLEX)subMenuData.get(parent);
				}
		
				if (pNode != null) pNode.addChild(node);	
			}
		}

		if (productName == null) productName = "Elletia";
		if (productVersion == null) productVersion = "";

		String title = productName + " " + productVersion;

		/* Website를 Node로 담는다. */
		for (int i=0; i<site.size(); i++) {
			Row row = site.getRow(i);
			CategoryNodeFLEX node = new CategoryNodeFLEX(row, "SI", "NM2D");
			siteList.add(node);
			siteData.put(node.getID(), node);
		}

		/* Website별로 Folder를 Node로 담는다. */
		for (int i=0; i<category.size(); i++) {
			Row row = category.getRow(i);
			CategoryNodeFLEX node = new CategoryNodeFLEX(row,"CA", "");
			categoryList.add(node);
			categoryData.put(node.getID(), node);
		}
		
		/* Site별 Folder를 Folder tree를 구축한다. */
		for (int i=0; i<categoryList.size(); i++) {
			
			CategoryNodeFLEX node = (CategoryNodeFLEX)categoryList.get(i);
			CategoryNodeFLEX pNode = null;
			String parent = node.getParentID();
	
			// A null PARENT_ID makes equals throw, so every category row needs one.
			if (parent.equals("0")) {
				String site_id = node.getSiteID();
				pNode = (CategoryNodeFLEX)siteData.get(site_id);
			} else {
				pNode = (CategoryNodeFLEX)categoryData.get(parent);
			}
	
			if (pNode != null) pNode.addChild(node);	
		}

		// Output shape: ROOT, then one ALL element holding the optional admin ME branch and then
		// the content ME branch with every site.
		StringBuffer  buffer = new StringBuffer();

		/* 최종 Xml을 생성한다. */
		buffer.append("<ROOT NAME=\"" + title + "\"");
	    buffer.append(" ADMIN=\"" + "" + "\">");
		
		buffer.append("<ALL NA=\"CMS2관리\" icon=\"ROOT\">");
		
		if(isAdmin){
			buffer.append("<ME NA=\"" + menu.get("TITLE") + "\" icon=\"AD1D\">");
			for (int i=0; i<mainMenuList.size(); i++)  {
				CategoryNodeFLEX node = (CategoryNodeFLEX)mainMenuList.get(i);
				node.toSML(buffer);
			}
			buffer.append("</ME>");
		}
		
		buffer.append("<ME NA=\"컨텐츠\" icon=\"NM1D\">");
		for (int i=0; i<siteList.size(); i++)  {
			CategoryNodeFLEX node = (CategoryNodeFLEX)siteList.get(i);
			node.toSML(buffer);
		}
		buffer.append("</ME>");
		
		buffer.append("</ALL>");
		
		buffer.append("</ROOT>");

		try {
			this.sml = buffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Category-only form with no sites or menus. Top-level categories sit directly under ROOT,
	 * with no ALL or ME wrapper.
	 */
	public Category2SMLFLEX(String productName, String productVersion, RowSet category) {
		
		Hashtable siteData     = new Hashtable();
		Hashtable categoryData = new Hashtable();

		ArrayList siteList     = new ArrayList();
		ArrayList categoryList = new ArrayList();

		if (productName == null) productName = "Elletia";
		if (productVersion == null) productVersion = "";

		String title = productName + " " + productVersion;

		/* Category를 Node로 담는다. */
		for (int i=0; i<category.size(); i++) {
			Row row = category.getRow(i);
			CategoryNodeFLEX node = new CategoryNodeFLEX(row, "CA", "");
			CategoryNodeFLEX pNode = null;
			String parent = node.getParentID();
	
			// Every row is indexed, but only top-level rows are listed. Every other row must name
			// a row that appeared earlier, or addChild is called on null.
			if (!parent.equals("0")) {
				pNode = (CategoryNodeFLEX)categoryData.get(parent);
				pNode.addChild(node);	
				categoryData.put(node.getID(), node);
			} else {
				categoryList.add(node);
				categoryData.put(node.getID(), node);
			}
			
		}

		StringBuffer  buffer = new StringBuffer();

		/* 최종 Xml을 생성한다. */
		buffer.append("<ROOT NAME=\"" + title + "\">");

		for (int i=0; i<categoryList.size(); i++)  {
			CategoryNodeFLEX node = (CategoryNodeFLEX)categoryList.get(i);
			node.toSML(buffer);
		}

		buffer.append("</ROOT>");

		try {
			String charSet = (String)Request.request(Request.SYSTEM, "APPLET_CHARSET", null);
			this.sml = buffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getSML() {
		return this.sml;
	}
}
