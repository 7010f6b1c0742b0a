/*
 * Limits how many stored versions of an attachment a content item keeps, depending on the file
 * type. The constructor loads each FILE_TYPE's VERSION_LEVEL into fileTypeTable. For each
 * attachment whose type has level 1 or 2, apply lists the stored versions of that file name oldest
 * first and removes the oldest ones beyond the level. Removing a version deletes its ATTACH_FILE
 * row and the file on disk, and lowers the category's in-memory size and file count.
 */
package elletia.web.controller.content.policy;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.beans.repository.RequestReference;
import elletia.beans.util.Util;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.content.contentBehavior.Log;
import elletia.web.controller.content.resource.AttachFile;
import elletia.web.controller.content.resource.Content;

public class VersionLevelPolicy implements RequestReference
{
	/**
	 * Maps file type to a version level string; it stays empty if the query returned null, and
	 * then apply deletes nothing.
	 */
	Hashtable	fileTypeTable = new Hashtable();
	Log log = null;
	
    /**
     * 파일타입에 대한 버젼관리 레벨 정보를 가져온다.
     * 
     */
    public VersionLevelPolicy(Log log)
    {	
    	this.log = log;
    	RowSet rowset = (RowSet)Request.request(SELECT, "FILE_TYPE", new Hashtable());
    	if(rowset != null){
    		for(int i=0; i < rowset.size();i++)
    		{
    			String fileType = rowset.getRow(i).getString("FILE_TYPE");
    			String versionLevel = rowset.getRow(i).getString("VERSION_LEVEL");
    			fileTypeTable.put(fileType, versionLevel);
    		}
    	}
    	else return;
    }
    
    /**
     * 초기화가 성공적으로 수행된 상태에서 첨부파일 리스트를 돌면서 버젼관리레벨정책을 지키도록
     * 오래된 파일을 삭제 한다.
     * @param content
     */
    public void apply(Content content)
    {
    	Hashtable params = new Hashtable();
    	ArrayList attachFileList = content.getAttachFileList();
    	int levelInt=0;
    	if (attachFileList != null)
    		for(int i=0; i < attachFileList.size() ; i++){
    			AttachFile attachFile = (AttachFile)attachFileList.get(i);
				// fileExt() returns uppercase, so only table keys stored in uppercase are found.
				String level = (String)fileTypeTable.get(attachFile.fileExt());
				if (level != null && (level.equalsIgnoreCase("1") || level.equalsIgnoreCase("2")))
					levelInt = Integer.parseInt(level);
				else continue;
				
				//버젼관리 적용개수 초과시 제거
				params.clear();
				params.put("DATA_ID", content.getID());
				params.put("DATA_TYPE", "CONTENT");
				params.put("SORTING_COLUMN", "VERSION");
				params.put("SORTING_TYPE", "ASC");
				params.put("FILE_NAME", Util.getFileName(attachFile.getFile().getName()));
				RowSet nowAttachFileList = (RowSet)Request.request(SELECT, "ATTACH_FILE", params);
				// Ascending VERSION order puts the oldest versions first.
				if (nowAttachFileList != null && nowAttachFileList.size() != 1)
				{
					// Example: 4 stored versions with level 2 gives count 2, so rows 0 and 1 are
					// candidates; with no more rows than the level, count is zero or negative and
					// nothing is removed.
					int count = nowAttachFileList.size() - levelInt;
					for (int j=0; j < count ; j++)
					{
						Row versionRow = nowAttachFileList.getRow(j);
						String version = versionRow.getString("VERSION");
						String versionFileName = versionRow.getString("FILE_NAME");
						int versionFileExtIndex = versionFileName.lastIndexOf(".");
						if (versionFileExtIndex != -1)
						{
							String versionFileExt = versionFileName.substring(versionFileExtIndex+1, versionFileName.length());
							// Candidates whose stored extension differs, ignoring case, from the
							// current attachment's extension are left alone.
							if( versionFileExt.equalsIgnoreCase(attachFile.fileExt()))
							{
								File versionAttachFile = new File(getContentPath(content.getCategoryID(),content.getID(),version), versionFileName);
								if(versionAttachFile.exists()){
									//버젼 관리정책에 의해 파일을 삭제함. 카테고리 파일카운트 조절
									content.getCategoryObj().addTotalSize(-versionAttachFile.length());
									content.getCategoryObj().addFileCount(-1);
									params.clear();
									params.put("DATA_ID", content.getID());
									params.put("DATA_TYPE", "CONTENT");
									params.put("FILE_NAME", versionFileName);
									params.put("VERSION", version);
									Request.request(DELETE, "ATTACH_FILE", params);
									versionAttachFile.delete();
								}
							}
						}
					}
				}
    			
    		}
    	log.log("Policy", "VersionLevelPolicy.apply", Log.MIDDLE_LEVEL);
    }
    
    /**
     * Resolves the repository directory of one content version through the SYSTEM REPOSITORY_PATH
     * request; apply uses it as the parent directory of the version's file.
     */
    public String getContentPath(String categoryID, String contentID, String version)
    {
    	Hashtable	data		= new Hashtable();
    		
    	data.put("TARGET", 				"CONTENT");
    	data.put("CATEGORY_ID", 		categoryID);
    	data.put("CONTENT_ID", 			contentID);
    	data.put("CONTENT_VERSION", 	version);
    	return (String)Request.request(SYSTEM, "REPOSITORY_PATH", data);
    }
}
