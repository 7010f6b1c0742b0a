/*
 * Runs the server side of a MAXPAGE check-in over a CHiSocket. It stores the content row and its
 * metadata, receives the HTML page, the MPD file and the embedded files, and records attachments
 * and page sets. It then writes a metadata XML file and also handles locks, folder maps and test
 * deployment. Each instance builds its own controllers and an ElletiaContentImpl bound to one
 * user, and reads the system date once. insertMP or updateMP assigns MP data to that impl before
 * insertME or updateME fills its ME table, and writeXMLFile later reads both back.
 */
package elletia.beans.net.maxpage.action;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import elletia.beans.deploy.DeployConstants;
import elletia.beans.net.maxpage.CNotifyException;
import elletia.beans.net.maxpage.IResultCode;
import elletia.beans.net.maxpage.ISubCommand;
import elletia.beans.repository.Request;
import elletia.beans.repository.RequestReference;
import elletia.beans.util.Assert;
import elletia.beans.xml.XMLContentBodyBuilder;
import elletia.fw.net.CHiSocket;
import elletia.fw.net.CStringMap;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.access.AccessController;
import elletia.web.controller.category.FolderMapController;
import elletia.web.controller.content.ContentController;
import elletia.web.controller.content.contentBehavior.Log;
import elletia.web.controller.content.contentBehavior.PreviewBehavior;
import elletia.web.controller.content.resource.ElletiaContentImpl;

/**
 * Each instance serves one user's request; the controllers and the content impl are not shared
 * between instances.
 */
class ContentAssistant implements RequestReference,  ISubCommand, IResultCode {
	
	private final ElletiaContentImpl m_ContentImpl;
	/**
	 * Read once per instance, so every CREATE_DATE, UPDATE_DATE and version row written through
	 * one instance carries the same value.
	 */
	public final String SYS_DATE;
	private final PreviewBehavior m_PreviewBehavior;
	public final ContentController m_ContentCtrl;
	public final AccessController m_AccessCtrl;
	public final FolderMapController m_FolderMapCtrl;
	
	
	public ContentAssistant(String userId) throws Exception{
		  
		m_ContentImpl = new ElletiaContentImpl(userId, new Log("1") );
		m_ContentCtrl = new ContentController();
		SYS_DATE =(String) Request.request(SYSTEM, "DATE", null );
		m_PreviewBehavior = new PreviewBehavior(m_ContentCtrl);
		m_AccessCtrl = new AccessController();
		m_FolderMapCtrl = new FolderMapController();
		
	}
	
	/**
	 * Binds the content impl to an existing content id instead of a new one.
	 */
	public ContentAssistant(String userId, String contentId) throws Exception{
		
		m_ContentImpl = new ElletiaContentImpl(userId,contentId, new Log("1") );
		SYS_DATE =(String) Request.request(SYSTEM, "DATE", null );
		m_ContentCtrl = new ContentController();
		m_PreviewBehavior = new PreviewBehavior(m_ContentCtrl);
		m_AccessCtrl = new AccessController();
		m_FolderMapCtrl = new FolderMapController();
	}
	
	/**
	 * Fills the fixed creation fields into the caller's table, which is mutated: status D, state
	 * WIP, version 1.0, one user as creator and updater. It then inserts the row and records a
	 * version-history entry for the id the impl returns.
	 */
	public String insertMP(Hashtable data, String categoryId, String entryTemplateId, String userId ) throws Exception{
		data.put("CATEGORY_ID",categoryId );
		data.put("ENTRY_TEMPLATE_ID",entryTemplateId );
		data.put("CREATE_USER_ID",userId );
		data.put("UPDATE_USER_ID",userId );
		data.put("STATUS","D");
		data.put("CONTENT_STATE","WIP");
		data.put("VERSION","1.0");
		data.put("CREATE_DATE",SYS_DATE);
		// Must run before assign so the split deploy and expire fields and the defaults are part
		// of what the impl stores.
		facingMPData(data);
		m_ContentImpl.assign(data );
		String contentId = m_ContentImpl.insertMP();
		insertVersion(contentId, "1.0", "WIP", (String)data.get("CREATE_USER_ID"), "신규 등록");
		return contentId;
	}
	
	/**
	 * The creator is copied from the stored row, so an update never changes CREATE_USER_ID. The
	 * content controller derives the next version from the current version and state.
	 */
	public void updateMP(Hashtable data, String contentId, String categoryId, String entryTemplateId, String userId ) throws Exception{
		
		Row contentRow = getContentRow(contentId);
		String version = contentRow.getString("VERSION" );
		String contentState = contentRow.getString("CONTENT_STATE" );
		Hashtable updata = new Hashtable();
		
		data.put("CONTENT_ID",contentId );
		data.put("CATEGORY_ID",categoryId );
		data.put("ENTRY_TEMPLATE_ID",entryTemplateId );
		data.put("CREATE_USER_ID",contentRow.getString("CREATE_USER_ID" ));
		data.put("UPDATE_USER_ID",userId );
		data.put("CONTENT_STATE","WIP");
		data.put("STATUS","A");
		version = m_ContentCtrl.getNewContentVersion(contentId, version, contentState);
		data.put("VERSION",version );
		facingMPData(data);
		m_ContentImpl.assign(data );
		m_ContentImpl.updateMP();
		insertVersion(contentId, version, "WIP", userId, "");
	}
	
	/**
	 * DEPLOY_DATE and EXPIRE_DATE are expected in the form yyyy-MM-dd HH:mm. Characters 0–9 become
	 * the date, 11–12 the hour and 14–15 the minutes. A string shorter than 16 characters throws
	 * StringIndexOutOfBoundsException.
	 */
	private void facingMPData(Hashtable data){
		
		data.put("UPDATE_DATE",SYS_DATE );
		data.put("CONTENT_TYPE","MAXPAGE" );
		
		String deployDate = (String)data.get("DEPLOY_DATE");
		if (deployDate != null ){
			data.put("DEPLOY_DATE", deployDate.substring(0, 10));
			data.put("DEPLOY_DATE_HOUR", deployDate.substring(11, 13));
			data.put("DEPLOY_DATE_MINUTES", deployDate.substring(14, 16));
		}
		
		String expireDate = (String)data.get("EXPIRE_DATE");
		if (expireDate != null) {
			data.put("EXPIRE_DATE", expireDate.substring(0, 10));
			data.put("EXPIRE_DATE_HOUR", expireDate.substring(11, 13));
			data.put("EXPIRE_DATE_MINUTES", expireDate.substring(14, 16));	
		}
		// An explicit DEPLOY_TYPE is kept; only a missing one becomes IMMEDIATE.
		if (data.get("DEPLOY_TYPE") == null) {
			data.put("DEPLOY_TYPE", "IMMEDIATE");
		}
	}
	
	/**
	 * Adds a row to the VERSION history for a CONTENT item. A null comment leaves COMMENTS out,
	 * while updateMP's empty string is still stored.
	 */
	private void insertVersion(String id, String version ,String contentState, String userId , String comments){
		Hashtable params = new Hashtable();
		params.put("DATA_TYPE","CONTENT" );
		params.put("DATA_ID",id );
		params.put("VERSION",version );
		params.put("CONTENT_STATE",contentState );
		params.put("UPDATE_USER_ID",userId );
		params.put("CREATE_DATE",SYS_DATE );
		if(comments != null){
			params.put("COMMENTS",comments );
		}
		Request.request(INSERT, "VERSION", params );
	}
	
	/**
	 * Each caller key is stored with an ME_ prefix, so TITLE becomes ME_TITLE. outValData is added
	 * unprefixed afterwards and wins on equal keys. The table is not passed to updateME, so the
	 * changes reach it only through the object getMEInfo returned.
	 */
	public void updateME(Hashtable data, Hashtable outValData) throws Exception{
		
		Hashtable dataME = m_ContentImpl.getMEInfo();
		Assert.isNotNull(dataME);
		Enumeration e = data.keys();
		String key = null;
		while(e.hasMoreElements()){
			key = (String)e.nextElement();
			dataME.put("ME_" + key, data.get(key));
		}
		dataME.putAll(outValData);
		m_ContentImpl.updateME();
	}
	
	/**
	 * Same merge as updateME, but ends with an insert of the ME data.
	 */
	public void insertME(Hashtable data, Hashtable outValData) throws Exception{
		
		Hashtable dataME = m_ContentImpl.getMEInfo();
		Assert.isNotNull(dataME);
		Enumeration e = data.keys();
		String key = null;
		while(e.hasMoreElements()){
			key = (String)e.nextElement();
			dataME.put("ME_" + key, data.get(key));
		}
		dataME.putAll(outValData);
		m_ContentImpl.insertME();
	}
	
	/**
	 * Meta Data 파일 생성
	 */
	private void writeXMLFile(Hashtable fileData, String contentPath, String contentFileName ) throws Exception{
		
		// Later putAll calls override earlier ones, so file entries beat ME values, and ME values
		// beat MP values, on equal keys.
		Hashtable xmlData = new Hashtable();
		xmlData.putAll(m_ContentImpl.getMPInfo(true));
		xmlData.putAll(m_ContentImpl.getMEInfo());
		xmlData.putAll(fileData);
		XMLContentBodyBuilder builder = new XMLContentBodyBuilder();
		String xmlContentBody = builder.makeXMLContentBody(xmlData);
		Hashtable params = new Hashtable();
		// The XML travels as a string source and is written under contentPath with the given file
		// name.
		params.put("_TYPE",new Integer(_STRING) );
		params.put("_PATH",contentPath);
		params.put("_NAME",contentFileName);
		params.put("_SOURCE",xmlContentBody );
		Request.request(WRITE, "CONTENT", params );
	}
	
	/**
	 * Exchanges files in a fixed order: HTML page, MPD file, embed count, then each embedded file,
	 * and finally the preview URL. The client must follow the same sequence, because every receive
	 * is paired with a header sent back.
	 */
	public void processBody(CHiSocket hSocket, CStringMap cMap, CMetaDataReader reader) throws CNotifyException, Exception{
		
		Hashtable fileData = new Hashtable();
		String contentId = cMap.get("CONTENT_ID");
		Row contentRow = getContentRow(contentId);
		String categoryId = contentRow.getString("CATEGORY_ID");
		String version = contentRow.getString("VERSION");
		// The directory is derived from id, version and category, so each version gets its own
		// folder, created on first use.
		File path = new File(m_ContentCtrl.getContentPath(contentId, version, categoryId));
		if (!path.exists()){
			path.mkdirs();
		}
		
		// Any failure in this exchange reaches the caller as CHECKIN_FAIL 500; the finally block
		// still writes the XML with whatever fileData holds.
		try{
			//-------------------------------------------------------------- HtmlReceive--
			
			File[] htmlFiles = hSocket.recieve(path);
			// The first received file is taken as the page and recorded as the MAXPAGE attachment.
			// Its entry name maps to the file name in fileData for the XML.
			String entryName = insertFile(htmlFiles[0], contentId, version, "MAXPAGE");
			fileData.put(entryName, htmlFiles[0].getName());
			// Acknowledges the page with sub-command 4 before the client sends the MPD.
			hSocket.getProperty().m_nSubCommand = 4; 
			hSocket.getProperty().m_nResultCode = OK;
			hSocket.sendHeader();
			
			
			//-------------------------------------------------------------- MpdReceive--
			// MPD 파일을 받은 후 Header 를 보냄
			File [] files = hSocket.recieve(path);
			hSocket.getProperty().m_nSubCommand = 4; 
			hSocket.getProperty().m_nResultCode = OK;
			hSocket.sendHeader();
			// A missing MPD file skips the page-set update; the acknowledgement has already been
			// sent.
			if(files[0].exists()){
				CMPDFileReader mpdReader = new CMPDFileReader(files[0]);
				insertPageSet(mpdReader);	
			}
			
			
			//-------------------------------------------------------------- StaticFileReceive--
			CStringMap fileDataMap = new CStringMap();
			hSocket.recieve(fileDataMap);
			// A missing or non-numeric EMBED_COUNT throws here and surfaces as the check-in
			// failure.
			int staticFileCnt = Integer.parseInt(fileDataMap.get("EMBED_COUNT")); 
			for (int i = 0; i < staticFileCnt; i++) {
				hSocket.recieve(fileDataMap);
				hSocket.sendHeader();
				String type = fileDataMap.get("CONTENT_TYPE");	
				// Both branches save the file into the content directory, but only non-list files
				// become FILE attachments and XML entries.
				if(type.equals("list")){
					files = hSocket.recieve(path);
					Assert.isLegal(files.length == 1);
				}else{
					files = hSocket.recieve(path);
					Assert.isLegal(files.length == 1);
					entryName = insertFile(files[0], contentId, version, "FILE");
					fileData.put(entryName, files[0].getName());
				}
			}
			// 미리보기 URL 만들기
			RowSet folderRs = m_FolderMapCtrl.selectList(categoryId , contentRow.getString("ENTRY_TEMPLATE_ID"));
			String folderMap = "";
			if(folderRs != null && folderRs.size() != 0){
				folderMap = folderRs.getRow(0).getString("TARGET_PATH");
			}
			Map[] urlMap = m_PreviewBehavior.getPreviewURLMap(contentId);
			String previewURL = null;
			// With no preview servers the URL starts empty.
			if (urlMap.length == 0) {
				previewURL = "";
			}else{
				// a server without a target path has no PREVIEW_URL
				previewURL = urlMap[0].get("PREVIEW_URL") == null ? "" : (String)urlMap[0].get("PREVIEW_URL");
			}
			// Drops one leading slash, so /preview/site/ becomes preview/site/.
			if (previewURL.startsWith("/")){
				previewURL = previewURL.substring(1, previewURL.length());
			}
			
			hSocket.getProperty().m_nSubCommand = CHECKIN_RESULT;
			CStringMap previewMap = new CStringMap();
			// Joins path and page name with exactly one slash: preview/site becomes
			// preview/site/page.html. An empty URL becomes /page.html because it does not end with
			// a slash.
			if (previewURL != null && !previewURL.endsWith("/")) {
				previewURL += ("/" + htmlFiles[0].getName());
			}else{
				previewURL += htmlFiles[0].getName(); 
			}
			previewMap.put("PAGE_PREVIEW_URL",previewURL != null ? previewURL : "");
			hSocket.send(previewMap);	
		}catch (Exception e) {
			e.printStackTrace();	
			throw new CNotifyException("CHECKIN_FAIL", hSocket, FAIL_TO_CHECKIN);
		}finally {
			
			// Runs even after a failure, so the XML reflects only the files recorded so far. An
			// exception here replaces the CNotifyException from the catch block.
			writeXMLFile(fileData, path.getAbsolutePath(),version + ".xml" );
		}
	}


	/**
	 * The entry name wraps the file name, so a.gif gives BP_a.gif_FILE_; the same name is used as
	 * the XML key.
	 */
	private String insertFile(File file, String contentId, String version, String fileType) throws Exception {
		Hashtable params = new Hashtable();
		String entryName = "BP_" + file.getName() + "_FILE_";
		
		params.put("DATA_ID",contentId );
		params.put("DATA_TYPE","CONTENT" );
		params.put("VERSION",version );
		params.put("FILE_NAME",file.getName() );
		params.put("FILE_TYPE", fileType);
		params.put("DO_OPEN", "N");
		params.put("ENTRY_PARAM_NAME", entryName);
		
		System.out.println("ENTRY_PARAM_NAME "+entryName);
		
		Request.request(INSERT, "ATTACH_FILE", params );
		return entryName;
	}
	
	/**
	 * Replaces the whole page set: all rows for PAGE_SET_ID are deleted, then one row is inserted
	 * per contentsList entry. A null list leaves existing rows untouched.
	 */
	private void insertPageSet(CMPDFileReader mpdReader) {
		if(mpdReader.contentsList != null){
			
			Hashtable data = new Hashtable();
			data.put("PAGE_SET_ID",mpdReader.PAGE_SET_ID );
			
			System.out.println("contentsList"+" ;;;;;;;;;;;;; "+mpdReader.contentsList);
			
			Request.request(DELETE, "PAGE_SET", data );
			
			for(int i = 0; i < mpdReader.contentsList.size(); i++){
				Hashtable table = (Hashtable)mpdReader.contentsList.get(i); 
				data.clear();
				// General entries link through attachedID; any other type uses presentationID and
				// is stored as LIST.
				if((table.get("contentType")).equals("general")){
					data.put("PAGE_MEMBER_ID",table.get("attachedID") );	
				}else{
					data.put("PAGE_MEMBER_ID",table.get("presentationID") );	
				}
				
				data.put("PAGE_SET_ID",mpdReader.PAGE_SET_ID );
				data.put("PAGE_CONTENT_ID",table.get("id") );
				data.put("PAGE_CONTENT_TYPE",(table.get("contentType")).equals("general") ? "CONTENT" : "LIST" );
				// Keeps the first three characters, so 1.0.2 becomes 1.0. A version shorter than
				// three characters throws.
				data.put("MEMBER_VERSION",((String)table.get("version")).substring(0, 3) );
				// Combines the embed mode with embedType: static with type X gives STATIC_X, and
				// any other embeded value gives DYNAMIC_X.
				data.put("LINK_TYPE",(table.get("embeded")).equals("static") ? "STATIC_"+table.get("embedType") : "DYNAMIC_"+table.get("embedType") );
				data.put("MEMBER_FILE_NAME",table.get("file") );
				Request.request(INSERT, "PAGE_SET", data );
			}
		}
	}
	
	/**
	 * The user's USER_TYPE is needed for the release, so an unknown user id throws instead of
	 * releasing.
	 */
	public void releaseLock( String contentId, String userId) throws Exception {
		Hashtable params = new Hashtable();
		params.put("USER_ID",userId );
		
		RowSet rs = (RowSet)Request.request(SELECT, "USER", params );
		if(rs != null && rs.size() != 0){
			ArrayList dataList = new ArrayList();
			dataList.add(contentId);
			
			params.clear();
			params.put("DATA_LIST",dataList );
			params.put("DATA_TYPE","CONTENT" );
			params.put("USER_ID",userId );
			params.put("USER_TYPE",rs.getRow(0).getString("USER_TYPE") );
			m_AccessCtrl.releaseDataLock(params);
		}else{
			throw new Exception("NO EXIST USER : ID - " +userId);
		}
	}
	
	/**
	 * Returns true exactly when checkLock answers the string FALSE; any other answer, including
	 * null, gives false.
	 */
	public boolean isLocked(String contentId){
		Hashtable params = new Hashtable();
		params.put("DATA_TYPE","CONTENT" );
		params.put("DATA_ID",contentId );
		
		String result = m_AccessCtrl.checkLock(params);
		if("FALSE".equals(result)){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * True only when the GET_LOCK request answers TRUE. A null answer throws NullPointerException.
	 */
	public boolean getLock(String contentId, String userId) throws Exception{
		
		Hashtable data = new Hashtable();
		data.put("DATA_ID",contentId );
		data.put("USER_ID",userId );
		data.put("TARGET","LOCK" );
		data.put("DATA_PATH","" );
		data.put("DATA_TYPE","CONTENT" );
		
		String lock = (String)Request.request(SYSTEM, "GET_LOCK", data );
		if (lock.equals("TRUE")){
			return true;
		}else{
			return false;
		}
	}
	
		
	/**
	 * Requires exactly one MAXPAGE attachment for the current version, otherwise the assertion
	 * fails with NO_ATTACH_FILE. The MPD name is the page name plus .mpd, so page.html pairs with
	 * page.html.mpd. The page is sent first, then the MPD, each under its own sub-command.
	 */
	public boolean sendMPDAndResultFile(String contentId, CHiSocket hSocket ) throws CNotifyException, Exception{
		
		Row contentRow = getContentRow(contentId);
		String version = contentRow.getString("VERSION" );
		String categoryId = contentRow.getString("CATEGORY_ID" );
		
		Hashtable params = new Hashtable();
		params.put("DATA_ID",contentId );
		params.put("VERSION",version );
		params.put("FILE_TYPE","MAXPAGE" );
		
		RowSet attachRs = (RowSet)Request.request(SELECT, "ATTACH_FILE", params );
		Assert.isTrue(attachRs != null && attachRs.size() == 1, "NO_ATTACH_FILE" );
		
		String resultFileName = attachRs.getRow(0).getString("FILE_NAME" );
		String mpdFileName = resultFileName + ".mpd";
		
		String contentPath = m_ContentCtrl.getContentPath(contentId, version, categoryId);
		File mpdFile = new File( contentPath, mpdFileName );
		File resultFile = new File( contentPath, resultFileName );
		System.out.println(" sendMPDAndResultFile.RESULT FILE ......... "+resultFile);
		hSocket.getProperty().m_nSubCommand = CONTENTS_FILE;
		hSocket.send(resultFile);
		hSocket.getProperty().m_nSubCommand = MPD_FILE;
		hSocket.send(mpdFile);
		return true;
	}
	
	/**
	 * Returns the first matching row and throws when the id has no row.
	 */
	public Row getContentRow(String contentId ) throws Exception{
		Hashtable params = new Hashtable();
		params.put("CONTENT_ID",contentId );
		RowSet rs = m_ContentCtrl.select(params);
		if(rs != null && rs.size() != 0){
			return rs.getRow(0);
		}else{
			throw new Exception("NO EXIST - ID:" + contentId);
		}
	}
	
	public void updateStatus( String contentId, String status ){
		Hashtable params = new Hashtable();
		params.put("CONTENT_ID",contentId );
		params.put("STATUS",status );
		m_ContentCtrl.update(params);
	}
	
	/**
	 * An existing CATEGORY_ENTRY link makes this a no-op, so folder maps are created only the
	 * first time an entry template meets a category. Only categories of folder type P get
	 * FOLDER_MAP rows, one per non-DB server of the category's site, with the category's FULL_PATH
	 * as target. The category row is assumed to exist when read.
	 */
	public void assignFolderMap(String entryTemplateId, String categoryId  )throws Exception{
		
		Hashtable params = new Hashtable();
		params.put("ENTRY_TEMPLATE_ID",entryTemplateId );
		params.put("CATEGORY_ID",categoryId );
		
		RowSet rs = (RowSet)Request.request(SELECT, "CATEGORY_ENTRY", params );
		if(rs != null && rs.size() > 0){
			return;
		}
		Request.request(INSERT, "CATEGORY_ENTRY", params);
		params.clear();
		params.put("CATEGORY_ID",categoryId );
		rs = (RowSet)Request.request(SELECT, "CATEGORY", params );
		
		String folderType = rs.getRow(0).getString("FOLDER_TYPE");
		String fullPath = rs.getRow(0).getString("FULL_PATH");
		String siteId = rs.getRow(0).getString("SITE_ID" );
		if(!"P".equals(folderType)){
			return;
		}
		
		params.clear();
		params.put("SITE_ID",siteId );
		rs = (RowSet)Request.request(SELECT, "SERVER", params );
		if(rs != null && rs.size() != 0){
			for(int i = 0; i < rs.size(); i++){
				Row row = rs.getRow(i);
				if("DB".equals(row.getString("SERVER_TYPE"))){
					continue;
				}
				params.clear();
				params.put("SERVER_ID",row.getString("SERVER_ID" ) );
				params.put("CATEGORY_ID",categoryId );
				params.put("ENTRY_TEMPLATE_ID",entryTemplateId );
				params.put("TARGET_PATH",fullPath );
				Request.request(INSERT, "FOLDER_MAP", params );	
			}
		}else{
			return;
		}
	}
	
	public String getContentPath(String contentId , String version, String categoryId ){
		return m_ContentCtrl.getContentPath(contentId, version,categoryId);
	}
	
	/**
	 * Deploys only this one content, with the default classifier, to the test server.
	 */
	public void deployContent(String userId, String contentId){
		m_ContentCtrl.deployContent(DeployConstants.DEPLOY_CONTENT, DeployConstants.DEFAULT_DEPLOY_CLASSIFIER, null, DeployConstants.TEST_SERVER, new ArrayList(Arrays.asList(new String[]{contentId})), null,null, userId);
	}
}
