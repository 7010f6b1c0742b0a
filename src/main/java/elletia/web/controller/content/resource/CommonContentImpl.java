/*
 * Loads, holds and exports one content item's main properties and its attribute/value extension
 * entries. create(String) reads the item's main row through the superclass select and its
 * extension rows, and create(Hashtable) takes prebuilt "MP_INFO" and "ME_INFO" tables instead;
 * both routes fill the fields through the assign methods. The getters then turn that state back
 * into key/value tables, build the lists named by "_LIST" extension keys, add a write lock, or ask
 * for repository paths. setLog must run before any assign call, because both table/row assign
 * methods write to the log.
 */
package elletia.web.controller.content.resource;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.beans.util.Assert;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.category.CategoryExtensionController;
import elletia.web.controller.content.ContentExtensionController;
import elletia.web.controller.content.ContentSearchController;
import elletia.web.controller.content.contentBehavior.Log;

public class CommonContentImpl extends ContentImpl{
	
	String id = null;
	String createUserID = null;
	String updateUserID = null;
	String name = null;
	String categoryID = null;
	String siteID = null;
	String version = null;
	String contentState = null;
	String entryTemplateID = null;
	String storageID = null;
	String contentPath = null;
	String deployType = null;
	String userID = null;
	String createDate = null;
	String expireDateMinute = null;
	String keyword = null;
	String description = null;
	String expireDateHour = null;
	String updateDate = null;
	String contentType = null;
	String deployDateMinute = null;
	String deployDateHour = null;
	String deployDate = null;
	String expireDate = null;
	String status = null;
	String isEncrypt = null;
	String comments = null;
	String fileName = null;
	String count = null;
	String isPublic = null;
	String isPageContent = null;
	/**
	 * Extension attribute names mapped to their values; getContentList() removes its "_LIST"
	 * entries, so their values are gone after the first call.
	 */
	Hashtable extensionValue = new Hashtable();
	Hashtable dataBP = new Hashtable();


	Log log = null;

	public CommonContentImpl(){
		
	}
	public CommonContentImpl(String userID){
		this.userID = userID;
	}

	public CommonContentImpl(String userID, String id){
		this.userID = userID;
		this.id = id;
	}
	
	/**
	 * Sets id before assigning, so getMPInfo and the path methods use the requested id. assign
	 * throws when no main row is found, and then no extension rows are read. Extension rows whose
	 * attribute or value is null are skipped, because Hashtable.put rejects null.
	 */
	public void create(String data) throws Exception{
		try{
			Assert.isNotNull(data);
			this.id = data;
			Hashtable params = new Hashtable();
			params.put("CONTENT_ID", data);
			assign(super.select(params));

			params.clear();
			params.put("CONTENT_ID",data);
			RowSet extensionSet = (RowSet) Request.request(Request.SELECT,"CONTENT_EXTENSION",params);
			if(extensionSet != null && extensionSet.size() > 0){
				for(int i = 0;i < extensionSet.size();i++){
					if(extensionSet.getRow(i).getString("ATTRIBUTE") != null && extensionSet.getRow(i).getString("VALUE") != null){
						extensionValue.put(extensionSet.getRow(i).getString("ATTRIBUTE"), extensionSet.getRow(i).getString("VALUE"));						
					}
				}
			}
		}catch(Exception e){
			throw e;
		}
	}

	/**
	 * Runs create once per id in order, so the scalar fields end up holding the last id's values,
	 * while extension entries from every id collect in extensionValue and later ids overwrite
	 * equal attribute names.
	 */
	public void create(String[] data) throws Exception{
		try{
			Assert.isNotNull(data);

			for(int i=0; i < data.length; i++){
				create(data[i]);
			}
		}catch(Exception e){
			throw e;
		}
	}	
	/**
	 * Any failure, such as a missing table or a non-string value, is printed rather than thrown,
	 * so the object may be left half filled.
	 */
	public void create(Hashtable data) throws Exception{
		try{
			this.assign((Hashtable)data.get("MP_INFO"));
			this.extensionValue = (Hashtable)data.get("ME_INFO");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void setLog(Log log){
		this.log = log;
	}
	
	/**
	 * Only the first row is read. Every ESSENTIAL_MP_LIST column is assigned even when null, and
	 * assign(String, String) rejects null for its required keys; MP_LIST columns are assigned only
	 * when present.
	 */
	public void assign(RowSet rowSet) throws Exception{
		if(rowSet == null || rowSet.size() == 0){
			throw new Exception(" 컨텐츠가 존재 하지 않습니다 ");
		}else{
			String logStr = "";
			for(int i = 0;i < ESSENTIAL_MP_LIST.length;i++){
				assign(ESSENTIAL_MP_LIST[i], rowSet.getRow(0).getString(ESSENTIAL_MP_LIST[i]));
				logStr += ESSENTIAL_MP_LIST[i]+" : "+rowSet.getRow(0).getString(ESSENTIAL_MP_LIST[i]);
			}

			for(int i = 0;i < MP_LIST.length;i++){
				if(rowSet.getRow(0).getString(MP_LIST[i]) != null){
					assign(MP_LIST[i], rowSet.getRow(0).getString(MP_LIST[i]));
					logStr += MP_LIST[i] + " : "+rowSet.getRow(0).getString(MP_LIST[i]);
				}
			}
			log.log("Content Resource", "CommonContentImpl.assign \n"+logStr,Log.HIGH_LEVEL);						
		}
	}
	
	/**
	 * Every key must map to a String, or the cast throws a ClassCastException; keys that
	 * assign(String, String) does not recognise are ignored.
	 */
	public void assign(Hashtable data) throws Exception{
		if(data == null){
			throw new Exception(" 컨텐츠가 존재 하지 않습니다 ");
		}else{			
			String logStr = "";
			Enumeration e = data.keys();
			while(e.hasMoreElements()){
				String key = (String)e.nextElement();
				assign(key,(String)data.get(key));
				logStr += key+" : "+(String)data.get(key)+ " \n";
			}
			log.log("Content Resource", "CommonContentImpl.assign \n"+logStr,Log.HIGH_LEVEL);		
		}	
	}
	
	/**
	 * The first nine keys are required and must not be null; all later keys accept null. Any other
	 * key changes nothing.
	 */
	public void assign(String key, String value) throws Exception{
		if("CATEGORY_ID".equals(key)){
			Assert.isNotNull(value);
			this.categoryID = value;
		}else if("VERSION".equals(key)){
			Assert.isNotNull(value);
			this.version = value;
		}else if("NAME".equals(key)){
			Assert.isNotNull(value);
			this.name = value;
		}else if("CONTENT_STATE".equals(key)){
			Assert.isNotNull(value);
			this.contentState = value;
		}else if("ENTRY_TEMPLATE_ID".equals(key)){
			Assert.isNotNull(value);
			this.entryTemplateID = value;
		}else if("CONTENT_TYPE".equals(key)){
			Assert.isNotNull(value);
			this.contentType = value;
		}else if("DEPLOY_TYPE".equals(key)){
			Assert.isNotNull(value);
			this.deployType = value;
		}else if("CREATE_USER_ID".equals(key)){
			Assert.isNotNull(value);
			this.createUserID = value;
		}else if("UPDATE_USER_ID".equals(key)){
			Assert.isNotNull(value);
			this.updateUserID = value;
		}else if("CREATE_DATE".equals(key)){
			this.createDate = value;
		}else if("EXPIRE_DATE_MINUTES".equals(key)){
			this.expireDateMinute = value;
		}else if("KEYWORD".equals(key)){
			this.keyword = value;
		}else if("DESCRIPTION".equals(key)){
			this.description = value;
		}else if("EXPIRE_DATE_HOUR".equals(key)){
			this.expireDateHour = value;
		}else if("UPDATE_DATE".equals(key)){
			this.updateDate = value;
		}else if("CONTENT_TYPE".equals(key)){
			this.contentType = value;
		}else if("DEPLOY_DATE_MINUTES".equals(key)){
			this.deployDateMinute = value;
		}else if("DEPLOY_DATE_HOUR".equals(key)){
			this.deployDateHour = value;
		}else if("STATUS".equals(key)){
			this.status = value;
		}else if("IS_ENCRYPT".equals(key)){
			this.isEncrypt = value;
		}else if("DEPLOY_DATE".equals(key)){
			this.deployDate = value;
		}else if("EXPIRE_DATE".equals(key)){
			this.expireDate = value;
		}else if("FILE_NAME".equals(key)){
			this.fileName = value;
		}else if("COUNT".equals(key)){
			this.count = value;
		}else if("IS_PUBLIC".equals(key)){
			this.isPublic = value;
		}else if("IS_PAGE_CONTENT".equals(key)){
			this.isPageContent = value;
		}
	}
	
	
	/**
	 * With addPrefix each key gets "MP_" in front, for example "NAME" becomes "MP_NAME". The first
	 * eight values are put without a null check, so Hashtable.put throws a NullPointerException if
	 * any of them is unset. The remaining values are added only when set.
	 */
	public Hashtable getMPInfo(boolean addPrefix){
		Hashtable dataMP = new Hashtable();
		
		dataMP.put(addPrefix?"MP_CATEGORY_ID":"CATEGORY_ID", this.categoryID); 
		dataMP.put(addPrefix?"MP_NAME":"NAME", this.name); 
		dataMP.put(addPrefix?"MP_CONTENT_STATE":"CONTENT_STATE", this.contentState);
		dataMP.put(addPrefix?"MP_ENTRY_TEMPLATE_ID":"ENTRY_TEMPLATE_ID", this.entryTemplateID);
		dataMP.put(addPrefix?"MP_VERSION":"VERSION", this.version);
		
		dataMP.put(addPrefix?"MP_DEPLOY_TYPE":"DEPLOY_TYPE", this.deployType);
        dataMP.put(addPrefix?"MP_CREATE_USER_ID":"CREATE_USER_ID", this.createUserID);
		dataMP.put(addPrefix?"MP_UPDATE_USER_ID":"UPDATE_USER_ID", this.updateUserID);

		if(id != null){
			dataMP.put(addPrefix?"MP_CONTENT_ID":"CONTENT_ID", this.id);
		}
		if(createDate != null){
			dataMP.put(addPrefix?"MP_CREATE_DATE":"CREATE_DATE", this.createDate);
		}
		if(expireDateMinute != null){
			dataMP.put(addPrefix?"MP_EXPIRE_DATE_MINUTES":"EXPIRE_DATE_MINUTES", this.expireDateMinute);
		}
		if(keyword != null){
			dataMP.put(addPrefix?"MP_KEYWORD":"KEYWORD", this.keyword);
		}
		if(description != null){
			dataMP.put(addPrefix?"MP_DESCRIPTION":"DESCRIPTION", this.description);
		}
		if(expireDateHour != null){
			dataMP.put(addPrefix?"MP_EXPIRE_DATE_HOUR":"EXPIRE_DATE_HOUR", this.expireDateHour);
		}
		if(updateDate != null){
			dataMP.put(addPrefix?"MP_UPDATE_DATE":"UPDATE_DATE", this.updateDate);
		}
		if(contentType != null){
			dataMP.put(addPrefix?"MP_CONTENT_TYPE":"CONTENT_TYPE", this.contentType);
		}
		if(deployDateMinute != null){
			dataMP.put(addPrefix?"MP_DEPLOY_DATE_MINUTES":"DEPLOY_DATE_MINUTES", this.deployDateMinute);
		}
		if(deployDateHour != null){
			dataMP.put(addPrefix?"MP_DEPLOY_DATE_HOUR":"DEPLOY_DATE_HOUR", this.deployDateHour);
		}
		if(status != null){
			dataMP.put(addPrefix?"MP_STATUS":"STATUS", this.status);
		}
		if(isEncrypt != null){
			dataMP.put(addPrefix?"MP_IS_ENCRYPT":"IS_ENCRYPT", this.isEncrypt);
		}
		if(deployDate != null){
			dataMP.put(addPrefix?"MP_DEPLOY_DATE":"DEPLOY_DATE", this.deployDate);
		}
		if(expireDate != null){
			dataMP.put(addPrefix?"MP_EXPIRE_DATE":"EXPIRE_DATE", this.expireDate);
		}
		if(fileName != null){
			dataMP.put(addPrefix?"MP_FILE_NAME":"FILE_NAME", this.fileName);
		}
		if(count != null){
			dataMP.put(addPrefix?"MP_COUNT":"COUNT", this.count);
		}
		if(isPublic != null){
			dataMP.put(addPrefix?"MP_IS_PUBLIC":"IS_PUBLIC", this.isPublic);
		}
		// A page content always reports content type "MAXPAGE", replacing any stored contentType.
		if("Y".equals(this.isPageContent)){
			dataMP.put(addPrefix?"MP_CONTENT_TYPE":"CONTENT_TYPE","MAXPAGE");
		}
		return dataMP;
	}
	
	/**
	 * Returns the live extensionValue table, so changes the caller makes to it also change this
	 * object.
	 */
	public Hashtable getMEInfo() throws Exception{
		ArrayList list = null;
		Hashtable dataME = new Hashtable();
		if(extensionValue == null)
			return null;
		return extensionValue;
	}
	/**
	 * Fills a table of lists keyed by the extension attribute names. A "_NOTICE_LIST" value must
	 * already be an ArrayList and is stored under "ME_NOTICE_LIST" only if it is not empty. Any
	 * other key ending in "_LIST" holds a category id, and its value is replaced by that
	 * category's content list under the same key.
	 */
	public Hashtable getContentList() throws Exception{
		Hashtable xmlList = new Hashtable();
		if(extensionValue == null){
			return xmlList;
		}
		
		Enumeration e = extensionValue.keys();
		while(e.hasMoreElements()){
			String key = (String)e.nextElement();
			if(key.equals("_NOTICE_LIST")){
				ArrayList list = (ArrayList)extensionValue.remove("_NOTICE_LIST");
				if(list != null && list.size() > 0)
					xmlList.put("ME"+key,list);
			}else if(key.endsWith("_LIST")){
				String value = (String)extensionValue.remove(key);
				ArrayList list = this.getContentList(value);
				xmlList.put(key, list);
			}
		}
		return xmlList;
	}
	
	/**
	 * Builds one table per content item in the category, in search order. The number of items
	 * comes from the category's CONTENT_LIST_COUNT extension value, and defaults to "1" when that
	 * value is missing.
	 */
	public ArrayList getContentList(String categoryID) throws Exception{
		
		Hashtable param = new Hashtable();
		CategoryExtensionController categoryExtensionController = new CategoryExtensionController();
		String count = "1";
		
		param.clear();
		param.put("CATEGORY_ID", categoryID);
		param.put("ATTRIBUTE", "CONTENT_LIST_COUNT");
		
		RowSet rowSet = categoryExtensionController.select(param);
		
		if(rowSet !=null && rowSet.size() > 0){
			count = rowSet.getRow(0).getString("VALUE");
		}
		ContentSearchController  contentSearchController = new ContentSearchController();
		rowSet = contentSearchController.getContentListWithCount(count,categoryID);

		ContentExtensionController contentExtensionController = new ContentExtensionController();		
		RowSet extentionSet = null;

		ArrayList xmlData = new ArrayList();
		
		if(rowSet !=null && rowSet.size() > 0){
			int seq = 0;
			for(int i = 0;i < rowSet.size();i++){
				Row row = rowSet.getRow(i);
				String contentID = row.getString("CONTENT_ID");
				Hashtable data = new Hashtable();
				
				param.clear();
				param.put("CONTENT_ID", contentID);
				extentionSet = contentExtensionController.select(param);

				if(extentionSet !=null && extentionSet.size() > 0){
					for(int j = 0;j < extentionSet.size();j++){
						Row extentionRow = extentionSet.getRow(j);
						String key = extentionRow.getString("ATTRIBUTE");
						// Only extension attributes ending in _NEW, _HOT or _SEQ are copied to the
						// item table.
						if(key.endsWith("_NEW") || key.endsWith("_HOT") || key.endsWith("_SEQ")){
							data.put(key,extentionRow.getString("VALUE"));
						}
					}
				}
				
				// SEQ is the item's zero-based position in the search result, so the third item
				// gets "2".
				data.put("SEQ",seq+"");

				String name = row.getString("NAME");
				if(name != null){
					// A name of 34 or more characters is cut to its first 33, so a 40-character
					// name keeps 33 and a 33-character name is unchanged.
					if(name.length() >= 34)
						name = name.substring(0, 33);
				}
				
				// The "MP" entry properties of this object's own entry template decide which
				// columns of each found item are copied. The same query is repeated for every
				// item, and NAME takes the shortened name.
				param.clear();
				param.put("PROPERTY_TYPE","MP");
				param.put("ENTRY_TEMPLATE_ID",this.entryTemplateID);
				RowSet entrySet = (RowSet)Request.request(Request.SELECT,"ENTRY_PROPERTIES",param);

				if(entrySet != null && entrySet.size() > 0){
					for(int e = 0;e < entrySet.size();e++){
						String parameter = entrySet.getRow(e).getString("PARAMETER");
						if(row.getString(parameter) != null){
							data.put(parameter,"NAME".equals(parameter)?name:row.getString(parameter));
						}
					}
				}
				
				xmlData.add(data);
				seq++;
			}
			return xmlData;
		}
		return xmlData;
	}
	
	/**
	 * Records write access to this content for userID with group "0". id and userID must be set,
	 * because Hashtable.put rejects null.
	 */
	public void insertLock(){
		Hashtable data = new Hashtable();
		data.put("DATA_TYPE","CONTENT");
		data.put("DATA_ID",id);
		data.put("GROUP_ID","0");
		data.put("ACCESS_TYPE","WRITE");
		data.put("USER_ID",userID);
		Request.request(Request.INSERT,"ACCESS_CONTROL",data);
	}
	/**
	 * The repository path is worked out from the category, id, version and create date. Each of
	 * these must be set, because Hashtable.put rejects null.
	 */
	public String getContentPath(){
		Hashtable data = new Hashtable();
		data.put("TARGET","CONTENT");
		data.put("CATEGORY_ID",this.categoryID);		
		data.put("CONTENT_ID",this.id);
		data.put("CONTENT_VERSION",this.version);
		data.put("CREATE_DATE",this.createDate);

		return (String)Request.request(Request.SYSTEM, "REPOSITORY_PATH", data);
	}
	
	/**
	 * Uses the create date of version "1.0" of this content if that version row exists, and
	 * otherwise keeps this object's own createDate.
	 */
	public String getContentUpdatePath(){
		Hashtable data = new Hashtable();
		data.put("TARGET", "CONTENT");
		data.put("CATEGORY_ID", categoryID);
		data.put("CONTENT_ID", id);
		data.put("CONTENT_VERSION", version);
		data.put("CREATE_DATE", createDate);

		Hashtable params = new Hashtable();
		params.put("DATA_ID",id);
		params.put("VERSION","1.0");

		RowSet rowSet = (RowSet)Request.request(Request.SELECT,"VERSION",params);
		if(rowSet != null && rowSet.size() > 0){
			data.put("CREATE_DATE",rowSet.getRow(0).getString("CREATE_DATE"));
		}

		return (String)Request.request(Request.SYSTEM, "REPOSITORY_PATH", data);
	}
	
	/**
	 * Gives the caller's version with no create date, unlike the other two path methods.
	 */
	public String getContentPath(String currentVersion){
		Hashtable data = new Hashtable();
		data.put("TARGET","CONTENT");
		data.put("CATEGORY_ID",this.categoryID);		
		data.put("CONTENT_ID",this.id);
		data.put("CONTENT_VERSION",currentVersion);
		
		return (String)Request.request(Request.SYSTEM, "REPOSITORY_PATH", data);
	}	

}
