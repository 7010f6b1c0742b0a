package elletia.beans.sml.category;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;

/**
 * Builds a site/folder tree from two row sets and renders it as nested markup, which getSML
 * returns.
 */
public class Category2SML {
	private String sml = null;

	public Category2SML(RowSet site, RowSet category) {
		this(null, null, site, category);
	}

	public Category2SML(String productName, String productVersion, RowSet site, RowSet category) {
		
		/* Website, Folder를 담는 변수  */
		Hashtable siteData     = new Hashtable();
		Hashtable categoryData = new Hashtable();
		
		ArrayList siteList     = new ArrayList();
		ArrayList categoryList = new ArrayList();

		// A missing name or version falls back to a default, so the title is never null. With
		// neither given, the title is "Elletia " with a trailing space.
		if (productName == null) productName = "Elletia";
		if (productVersion == null) productVersion = "";

		String title = productName + " " + productVersion;

		/* Website를 Node로 담는다. */
		for (int i=0; i<site.size(); i++) {
			Row row = site.getRow(i);
			CategoryNode node = new CategoryNode(row, "SITE");
			siteList.add(node);
			siteData.put(node.getID(), node);
		}

		/* Website별로 Folder를 Node로 담는다. */
		for (int i=0; i<category.size(); i++) {
			Row row = category.getRow(i);
			CategoryNode node = new CategoryNode(row,"CATEGORY");
			categoryList.add(node);
			categoryData.put(node.getID(), node);
		}
		
		/* Site별 Folder를 Folder tree를 구축한다. */
		for (int i=0; i<categoryList.size(); i++) {
			
			CategoryNode node = (CategoryNode)categoryList.get(i);
			CategoryNode pNode = null;
			String parent = node.getParentID();
	
			// PARENT_ID must be non-null. "0" marks a top-level folder, which is hung under the
			// site named by its SITE_ID.
			if (parent.equals("0")) {
				String site_id = node.getSiteID();
				pNode = (CategoryNode)siteData.get(site_id);
			} else {
				pNode = (CategoryNode)categoryData.get(parent);
			}
	
			// A folder whose parent or site is not found is left out of the output.
			if (pNode != null) pNode.addChild(node);	
		}

		StringBuffer  buffer = new StringBuffer();

		/* 최종 Xml을 생성한다. */
		buffer.append("<ROOT NAME=\"" + title + "\">");
				
		for (int i=0; i<siteList.size(); i++)  {
			CategoryNode node = (CategoryNode)siteList.get(i);
			node.toSML(buffer);
		}

		buffer.append("</ROOT>");

		try {
			this.sml = buffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Variant with one row set and no sites: top-level folders become the roots.
	 */
	public Category2SML(String productName, String productVersion, RowSet category) {
		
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
			CategoryNode node = new CategoryNode(row, "CATEGORY");
			CategoryNode pNode = null;
			String parent = node.getParentID();
	
			// Every row is indexed; a row must name a parent that came earlier, or the lookup
			// gives null and addChild throws.
			categoryData.put(node.getID(), node);
			if (!parent.equals("0")) {
				pNode = (CategoryNode)categoryData.get(parent);
				pNode.addChild(node);	
			} else {
				categoryList.add(node);
			}
			
		}

		StringBuffer  buffer = new StringBuffer();

		/* 최종 Xml을 생성한다. */
		buffer.append("<ROOT NAME=\"" + title + "\">");

		for (int i=0; i<categoryList.size(); i++)  {
			CategoryNode node = (CategoryNode)categoryList.get(i);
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
