/*
 * Wraps a content implementation and forwards every call to it as an ElletiaContentImpl, reading
 * and writing its fields directly or invoking its methods. insert and the two update(String...)
 * methods run fixed sequences. Each one stores the MP record, sets the content path, applies the
 * file-name rule policy to this wrapper, then writes the ME, version and BP records and the
 * attachment output. The two copy methods send COPY requests and then add the copied sizes and a
 * file count to a category. setVersion also resets the implementation's path state.
 */
package elletia.web.controller.content.resource;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.beans.util.Util;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.content.contentBehavior.Log;
import elletia.web.controller.content.policy.Policy;
import elletia.web.controller.content.policy.PolicyConstant;

/**
 * 컨텐츠의 내부구현을 결정하기 위한 인터페이스
 *
 */
public class Content {
    /**
     * Every method casts this to ElletiaContentImpl, so a ContentImpl of any other type fails with
     * ClassCastException on first use.
     */
    private ContentImpl contentImpl;
    /**
     * Null when the one-argument constructor is used, yet insert and both update(String...)
     * methods call it, so those need the two-argument constructor.
     */
    private Policy policy;
    public String downloadLacalPath="";
    public Content(ContentImpl contentImpl, Policy policy) {
        this.contentImpl = contentImpl;
        this.policy = policy;
    }

    /**
     * Leaves policy null, so an instance built this way suits only methods that apply no policy,
     * such as the getters, setters, copy and update(Hashtable).
     */
    public Content(ContentImpl contentImpl) {
         this.contentImpl = contentImpl;
    }
    /**
     * The path is set after insertMP and before the file-name rule is applied to this wrapper, so
     * the policy gets the path computed once the MP record is stored. The ME, version, lock and BP
     * records follow, then the attachment HTML with a null update type, then the XML file.
     */
    public void insert() throws Exception {
    	((ElletiaContentImpl)contentImpl).insertMP();
    	((ElletiaContentImpl)contentImpl).contentPath = ((ElletiaContentImpl)contentImpl).getContentPath();
		policy.apply(this, PolicyConstant.FILE_NAME_RULE_POLICY);
        ((ElletiaContentImpl)contentImpl).insertME();
        ((ElletiaContentImpl)contentImpl).insertVersion();
        ((ElletiaContentImpl)contentImpl).insertLock();
        ((ElletiaContentImpl)contentImpl).insertBP();
        ((ElletiaContentImpl)contentImpl).writeAtachHtmlFile(null);
        ((ElletiaContentImpl)contentImpl).writeXMLFile();
    }
    

    /**
     * Refreshes the MP record and replaces the ME record by deleting and reinserting it; unlike
     * insert it takes no lock and writes no XML file.
     */
    public void update(String versionUpdateType) throws Exception {
    	((ElletiaContentImpl)contentImpl).updateMP();
    	((ElletiaContentImpl)contentImpl).contentPath = ((ElletiaContentImpl)contentImpl).getContentPath();
		policy.apply(this, PolicyConstant.FILE_NAME_RULE_POLICY);
        ((ElletiaContentImpl)contentImpl).deleteME();
        ((ElletiaContentImpl)contentImpl).insertME();
        /**
         * 현컨텐츠 버전작업 
         */
        if (versionUpdateType!=null && versionUpdateType.equals("L3")) {
        	((ElletiaContentImpl)contentImpl).updateVersion();
            ((ElletiaContentImpl)contentImpl).deleteBP();
        } else {
        	((ElletiaContentImpl)contentImpl).insertVersion();
        }
        ((ElletiaContentImpl)contentImpl).insertBP();
        ((ElletiaContentImpl)contentImpl).writeAtachHtmlFile(versionUpdateType);

    }
    
    /**
     * Same steps as update(String), except the path comes from getContentUpdatePath and the XML
     * file is written only when isMakeXML is true.
     */
    public void update(String versionUpdateType, boolean isMakeXML) throws Exception {
    	((ElletiaContentImpl)contentImpl).updateMP();
    	((ElletiaContentImpl)contentImpl).contentPath = ((ElletiaContentImpl)contentImpl).getContentUpdatePath();
		policy.apply(this, PolicyConstant.FILE_NAME_RULE_POLICY);
        ((ElletiaContentImpl)contentImpl).deleteME();
        ((ElletiaContentImpl)contentImpl).insertME();
        /**
         * 현컨텐츠 버전작업 
         */
        if (versionUpdateType!=null && versionUpdateType.equals("L3")) {
        	((ElletiaContentImpl)contentImpl).updateVersion();
            ((ElletiaContentImpl)contentImpl).deleteBP();
        } else {
        	((ElletiaContentImpl)contentImpl).insertVersion();
        }
        ((ElletiaContentImpl)contentImpl).insertBP();
        ((ElletiaContentImpl)contentImpl).writeAtachHtmlFile(versionUpdateType);
        if (isMakeXML) ((ElletiaContentImpl)contentImpl).writeXMLFile();
    }
    
    public void writeXMLFile() throws Exception {
        ((ElletiaContentImpl)contentImpl).writeXMLFile();
    }
    
    /**
     * Only updates the MP record from the given table, skipping the path, policy, ME, version and
     * BP steps.
     */
    public void update(Hashtable data) throws Exception {
    	((ElletiaContentImpl)contentImpl).updateMP(data);
    }

    /**
     * Empty: deleting through this wrapper changes nothing.
     */
    public void delete() throws Exception {
    
    }

    public String getID() {
    	return ((ElletiaContentImpl)contentImpl).id;
    }    

    /**
     * Empty, like delete.
     */
    public void move() throws Exception {
    }

    /**
     * Copies a whole content folder with FILE set to "FALSE", then lists targetPath and adds each
     * file's length and a count of one to this content's own category. Every file in the target
     * folder is counted, including any that were there before the copy. For example, three files
     * of 10, 20 and 30 bytes add 60 to the total size and 3 to the count.
     */
    public void copy(String sourcePath, String targetPath) throws Exception { 
    	Hashtable data=new Hashtable();
    	data.put("SOURCE_PATH", sourcePath);
		data.put("DEST_PATH", targetPath);
    	data.put("FILE", "FALSE");
    	
        Request.request(Request.COPY,"CONTENT", data);

        File file = new File(targetPath);
        // listFiles returns null when targetPath is not a directory, and the loop below then
        // throws NullPointerException.
        File[] copiedList = file.listFiles();
        
        for(int i=0; i < copiedList.length ; i++){
	        getCategoryObj().addTotalSize(copiedList[i].length());
	        getCategoryObj().addFileCount(1);
        }

    }
    
    /**
     * Copies each attachment, by its bare file name, from this content's folder to targetContent's
     * folder, sending one COPY request with FILE "TRUE" per file. A null attachment list copies
     * nothing.
     */
    public void copy(Content targetContent) throws Exception { 
    	// One table is reused for every attachment, and each put overwrites the previous file's
    	// paths before the next request.
    	Hashtable params=new Hashtable();
        RowSet rowset=null;
        Row row=null;
        AttachFile attachedFile=null;
        String sourcePath = getPath();
        String targetPath = targetContent.getPath();
        ArrayList list = getAttachFileList();
        if(list!=null){
	        for(int i=0;i<list.size();i++){
	        	attachedFile=(AttachFile)list.get(i);
	        	// Util.getFileName is applied to the attachment's file name, and the result is
	        	// joined to both folders with a slash.
	        	params.put("SOURCE_PATH", sourcePath+"/"+Util.getFileName(attachedFile.getFile().getName()));
	    		params.put("DEST_PATH", targetPath+"/"+Util.getFileName(attachedFile.getFile().getName()));
	        	params.put("FILE", "TRUE");
	        	System.out.println("Copy.copy ======================> "+params);
	            Request.request(Request.COPY,"CONTENT", params);
	            
	            // The size is taken from the source attachment in its folder; it counts in the target's category.
	            targetContent.getCategoryObj().addTotalSize(new File(sourcePath, Util.getFileName(attachedFile.getFile().getName())).length());
	            targetContent.getCategoryObj().addFileCount(1);
	        }
        }
    }

    /**
     * Returns the stored contentPath field as is, whereas getPath(String) asks the implementation
     * for the path of a given version.
     */
    public String getPath() {
    	 return ((ElletiaContentImpl)contentImpl).contentPath;
    }
    

    public String getPath(String currentVersion) {
		return ((ElletiaContentImpl)contentImpl).getContentPath(currentVersion);
	}

    public ArrayList getAttachFileList(){
    	return ((ElletiaContentImpl)contentImpl).attachFileList;
    }
    
    public File containAttachFile(String fileName){
    	return ((ElletiaContentImpl)contentImpl).containAttachFile(fileName);
    }
    
	/**
	 * A null flag is reported as "N"; any non-null value is returned unchanged.
	 */
	public String getIsEncrypt() {
	    return ((ElletiaContentImpl)contentImpl).isEncrypt == null ? "N" : ((ElletiaContentImpl)contentImpl).isEncrypt;
	}
	
	public String getVersion() {
	    return ((ElletiaContentImpl)contentImpl).version;
	}

    public String getContentType() {
		return ((ElletiaContentImpl)contentImpl).contentType;
	}	
    
	public String getCategoryID() {
		return ((ElletiaContentImpl)contentImpl).categoryID;
	}
	public String getContentState() {
		return ((ElletiaContentImpl)contentImpl).contentState;
	}	
	
	public String getName() {
		return ((ElletiaContentImpl)contentImpl).name;
	}	
	public void setName(String str) {
		 ((ElletiaContentImpl)contentImpl).name = str;
	}	
	

	public String getEntryTemplateID() {
		return ((ElletiaContentImpl)contentImpl).entryTemplateID;
	}	
	
	public String getComments() {
		return ((ElletiaContentImpl)contentImpl).comments;
	}
	

	public void insertVersion() throws Exception {
		((ElletiaContentImpl)contentImpl).insertVersion();
	}
	
	/**
	 * Overwrites the implementation's contentState before insertVersion runs, and the new state
	 * stays on the implementation after the call.
	 */
	public void insertVersion(String contentState) throws Exception {
		((ElletiaContentImpl)contentImpl).contentState = contentState;
		((ElletiaContentImpl)contentImpl).insertVersion();
	}

	/**
	 * Besides storing the version, this calls resetContentPath so the implementation's path state
	 * is reset together with it.
	 */
	public void setVersion(String version) throws Exception {
		((ElletiaContentImpl)contentImpl).version = version;
		((ElletiaContentImpl)contentImpl).resetContentPath();
	}
	
    public void setID(String id) throws Exception {
    	((ElletiaContentImpl)contentImpl).id = id;
    }
    
    public void setOldVersion(String version) throws Exception {
    	((ElletiaContentImpl)contentImpl).oldVersion = version;
    }
    
    public Category getCategoryObj(){
		return ((ElletiaContentImpl)contentImpl).category;
    }
    
    public void updateXMLFile(String newContentVersion, Hashtable htmlEditorFileTable) throws Exception {
		((ElletiaContentImpl)contentImpl).updateXMLFile(newContentVersion, htmlEditorFileTable);
	}

    public Object updateBP(String newVersion, String versionUpdateType, ArrayList checkInFileList) throws Exception {
		return ((ElletiaContentImpl)contentImpl).updateBP(newVersion, versionUpdateType, checkInFileList);
	}
    public void setComments(String comments) {
		 ((ElletiaContentImpl)contentImpl).comments = comments;
	}
    
    /**
     * Same as getMPInfo(false).
     */
    public Hashtable getMPInfo() {
    	return ((ElletiaContentImpl)contentImpl).getMPInfo(false);
    } 

    public Hashtable getMPInfo(boolean addProfix) {
    	return ((ElletiaContentImpl)contentImpl).getMPInfo(addProfix);
    } 
    
    public Hashtable getMEInfo() throws Exception{
    	return ((ElletiaContentImpl)contentImpl).getMEInfo();
    }
    
    public Hashtable getBPInfo() throws Exception{
    	return ((ElletiaContentImpl)contentImpl).getBPInfo();
    }
    
    public String getDeployType() throws Exception{
    	return ((ElletiaContentImpl)contentImpl).deployType;
    }

    public String getDeployDate() throws Exception{
    	return ((ElletiaContentImpl)contentImpl).deployDate;
    }

	public String getDeployDateHour() throws Exception{
		return ((ElletiaContentImpl)contentImpl).deployDateHour;
	}

	public String getDeployDateMinute() throws Exception{
		return ((ElletiaContentImpl)contentImpl).deployDateMinute;
	}
    
    public String getFileName() throws Exception{
    	return ((ElletiaContentImpl)contentImpl).fileName;
    }
    
    public AttachFile getAttachFile(String name) throws Exception{
    	return (AttachFile) ((ElletiaContentImpl)contentImpl).attachFileMap.get(name);
    }
    
	public void setLog(Log log) {
		((ElletiaContentImpl)contentImpl).setLog(log);
	}
	
	public void setFileName(String fileName){
		((ElletiaContentImpl)contentImpl).fileName = fileName;
	}

    public void delAttachFile(String paramName) {
        ((ElletiaContentImpl)contentImpl).delAttachFile(paramName);
    }
    
    public Hashtable  getDataBP() {
    	return ((ElletiaContentImpl)contentImpl).getDataBP();
    } 
}
