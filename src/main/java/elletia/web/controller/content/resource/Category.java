/*
 * Loads one active category's storage, site, path, size and file-count data from the CATEGORY
 * table, and its per-server target paths from FOLDER_MAP. Size and count change only in memory
 * through addTotalSize and addFileCount, for example when VersionLevelPolicy calls them. They are
 * written back only by updateTotalSizeAndFileCount. loadedSize keeps the loaded total so that
 * getAddedSize can report the change since loading.
 */
package elletia.web.controller.content.resource;

import java.util.HashMap;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.beans.repository.RequestReference;
import elletia.fw.sql.RowSet;

public class Category implements RequestReference
{
	String				categoryID		= null;
	String				siteID			= null;
	String				entryTemplateID	= null;
	long				totalSize		= 0;
	long				loadedSize		= 0;
	int					fileCount		= 0;
	String				storageID		= null;
	String  			folderType		= null;
	String 				fullPath 		= null;
	String 				name			= null;
	Site			    site            = null;
	HashMap				serverBytargetPath = new HashMap();
	
	Category(String categoryID,boolean isContainSite, String entryTemplateID)
	{
		this.categoryID = categoryID;
		this.entryTemplateID = entryTemplateID;
		Hashtable params = new Hashtable();
		params.clear();
		params.put("CATEGORY_ID", categoryID);
		params.put("STATUS", "A");
		// Only rows with STATUS "A" are read; with no row the fields stay null and the size and
		// count stay zero.
		RowSet rowSet = (RowSet)Request.request(SELECT, "CATEGORY", params);
		for(int i=0; i < rowSet.size(); i++)
		{
			// The values are taken from the first row.
			storageID = rowSet.getRow(0).getString("STORAGE_ID");
			siteID =rowSet.getRow(0).getString("SITE_ID");
    		fullPath = rowSet.getRow(0).getString("FULL_PATH");
    		folderType = rowSet.getRow(0).getString("FOLDER_TYPE");
    		name = rowSet.getRow(0).getString("NAME");
    		if (rowSet.getRow(0).getString("TOTAL_SIZE") != null)
				totalSize =Long.parseLong(rowSet.getRow(0).getString("TOTAL_SIZE"));
			if (rowSet.getRow(0).getString("FILE_COUNT") != null)			
				fileCount = Integer.parseInt(rowSet.getRow(0).getString("FILE_COUNT"));
		}
		// Snapshot for getAddedSize: loading 1000 and then calling addTotalSize(-300) gives
		// totalSize 700 and getAddedSize -300.
		loadedSize = totalSize;
		setTargetPath();
		if(isContainSite)
		{
			// A site is loaded only when requested and when siteID is neither empty nor the text
			// "null".
			if (siteID != null && !siteID.equals("") &&!siteID.equals("null"))
				site = new Site(siteID);
		}
	}
	
	public void setTargetPath()
	{
		Hashtable params = new Hashtable();
		//경로를 가져온다.
		params.put("CATEGORY_ID", categoryID);
		params.put("ENTRY_TEMPLATE_ID", entryTemplateID);
		RowSet rs = (RowSet)Request.request(SELECT, "FOLDER_MAP", params);
		if (rs != null && rs.size() > 0){
			String serverID = null;
			String targetPath = null;
			String secondaryTargetPath = null;
			
			for(int j=0; j < rs.size() ; j++){
				serverID = rs.getRow(j).getString("SERVER_ID");
				targetPath = rs.getRow(j).getString("TARGET_PATH");
				secondaryTargetPath = rs.getRow(j).getString("SECONDARY_TARGET_PATH");
				// Stored as "target:secondary"; a null secondary path becomes the text "null", and
				// a repeated SERVER_ID keeps the last row's value.
				serverBytargetPath.put(serverID,targetPath + ":" + secondaryTargetPath);
			}
		}
	}
	
	public void updateTotalSizeAndFileCount(){
		try{
			Hashtable param = new Hashtable();
			param.put("CATEGORY_ID",categoryID);
			param.put("TOTAL_SIZE",totalSize+"");
			param.put("FILE_COUNT",fileCount+"");
			
			// Writes the in-memory totals; any exception is printed and swallowed, so callers get
			// no failure signal.
			Request.request(UPDATE, "CATEGORY", param);
		}catch(Exception e){e.printStackTrace();}
	}
	
	public String getSiteID()
	{
		return siteID;
	}
	
	public String getStorageID()
	{
		return storageID;
	}
	
	public String getCategoryID()
	{
		return categoryID;
	}
	
	public long getTotalSize()
	{
		return totalSize;
	}

	/**
	 * The size added (or, when negative, removed) since the category was loaded.
	 */
	public long getAddedSize()
	{
		return totalSize - loadedSize;
	}
	
	public void addTotalSize(long size)
	{
		totalSize += size;
	}
	
	public void addFileCount(int count)
	{
		fileCount += count;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getSiteName()
	{
		return site.name;
	}

	public String getFullPath()
	{
		return fullPath;
	}
	
	public String getFolderType()
	{
		return folderType;
	}
	
	public HashMap getServerBytargetPath()
	{
		return serverBytargetPath;
	}
	
}
