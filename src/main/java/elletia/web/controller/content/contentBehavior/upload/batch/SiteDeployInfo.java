/*
 * Holds one site's deployment data: its ID, root category, optional name, and server and content
 * lists that both constructors create empty, so callers can add to them at once.
 */
package elletia.web.controller.content.contentBehavior.upload.batch;

import java.util.ArrayList;

class SiteDeployInfo
{
	public String siteID;
	public String rootCategoryID;
	public String siteName;
	
	public ArrayList serverList;
	public ArrayList contentList;	
	
	public SiteDeployInfo(String siteID, String rootCategoryID)
	{
		this.siteID = siteID;
		this.rootCategoryID = rootCategoryID;
		this.serverList = new ArrayList();
		this.contentList = new ArrayList();
	}
	
	public SiteDeployInfo(String siteID, String rootCategoryID, String siteName)
	{
		this.siteID = siteID;
		this.rootCategoryID = rootCategoryID;
		this.siteName = siteName;
		this.serverList = new ArrayList();
		this.contentList = new ArrayList();
	}
}
