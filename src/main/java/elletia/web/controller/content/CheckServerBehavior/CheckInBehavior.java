/*
 * Runs the server side of a content check-in over a client's input and output streams, one content
 * ID after another. processCommand chooses between a full mode, where the client sends every
 * attachment, and a diff mode, where it sends one file and the rest are copied from the old
 * version. Every message written to the client is followed by checkACK, so both sides must keep
 * the same order of messages. For each content it receives files, may raise the version, writes
 * the content row and a version record, and carries attachment rows and the XML body over to the
 * new version. It then adjusts locks, reports the result and deploys to the test server.
 */
package elletia.web.controller.content.CheckServerBehavior;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import elletia.beans.check.CheckUtil;
import elletia.beans.content.ContentReader;
import elletia.beans.deploy.DeployConstants;
import elletia.beans.repository.Request;
import elletia.beans.repository.RequestReference;
import elletia.beans.util.URLDecoder;
import elletia.beans.xml.XMLContentBodyBuilder;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.access.AccessController;
import elletia.web.controller.category.CategoryController;
import elletia.web.controller.content.ContentController;
import elletia.web.controller.content.ContentSetController;

/**
 * Only the Hashtable constructor sets the classifier and the streams that the check-in methods
 * read; the ContentController is shared by every step.
 */
public class CheckInBehavior implements RequestReference, DeployConstants {
	private String command;
	/**
	 * "CONTENT_VERSION_DIFF" selects diff mode; in full mode, "CONTENT" and "ECONTENT" change how
	 * locks and deploys are handled.
	 */
	private String classifier;	
	/**
	 * Both streams carry the whole exchange for every content in one call, so each write must meet
	 * the client's matching read and acknowledgement.
	 */
	private InputStream in;
	private OutputStream out;
	private ContentController contentController;
	
	public CheckInBehavior() {
		contentController = new ContentController();
	}
	
	/**
	 * Reads the keys COMMAND, CLASSIFIER, INPUT_STREAM and OUTPUT_STREAM from params; any missing
	 * key leaves its field null.
	 */
	public CheckInBehavior(Hashtable params, ContentController contentController) {
		this.command = (String)params.get("COMMAND");
		this.classifier = (String)params.get("CLASSIFIER");		
		this.in = (InputStream)params.get("INPUT_STREAM");
		this.out = (OutputStream)params.get("OUTPUT_STREAM");
		this.contentController = contentController;
	}
	
	public void processCommand() throws Exception {
		// The constant comes first in the comparison, so a null classifier goes to checkInContent.
		if("CONTENT_VERSION_DIFF".equals(this.classifier)) {
			checkInDiffContent();
		 } else {
			checkInContent();
		 }
	}
	
	/**
	 * Looks up the content's current VERSION, then the attachment rows for that version. It
	 * returns their FILE_NAME values, or an empty list, never null, when either lookup finds
	 * nothing.
	 */
	private ArrayList getCheckInFileList(String contentID) {
		ArrayList checkInFileList = new ArrayList();
		RowSet rowset = null;
		Hashtable params = new Hashtable();
		params.put("CONTENT_ID", contentID);
		rowset = contentController.select(params);
		if(rowset == null || rowset.size() == 0) {
			return checkInFileList;
		}
		// Only the first row is used, so the version comes from whichever row select puts first.
		String contentVersion = rowset.getRow(0).getString("VERSION");
		rowset = contentController.selectAttachFileList(contentID, contentVersion);
		if(rowset == null || rowset.size() == 0) {
			return checkInFileList;
		} else {
			for(int i=0; i < rowset.size(); i++) {
				checkInFileList.add(rowset.getRow(i).getString("FILE_NAME"));
			}
		}
		return checkInFileList;
	}
	
	private void checkInContent() throws Exception {
		// Taken once and reused as UPDATE_DATE for every content checked in by this call.
		String sysdate = (String)Request.request(SYSTEM, "DATE", null);
		Hashtable data = new Hashtable();
		ArrayList contentList = new ArrayList();
		ContentSetController contentSetController = null;
		int dataCount = 0;
		
		// The request body must be the first thing read from the stream, before any reply is
		// written.
		Hashtable	bodyInformation = CheckUtil.readData(this.in);
		String userID = (String)bodyInformation.get("USER_ID");
		String loginID = (String)bodyInformation.get("LOGIN_ID");
		// With no USER_ID, falls back to the LOGIN_ID lookup; if no user matches, userID stays
		// null and that null is used for the path lookup and updates.
		if(userID == null) {
			data.clear();
			data.put("LOGIN_ID", loginID);
			RowSet user = (RowSet)Request.request(SELECT,"USER", data);
			if(user != null && user.size() > 0) {
				userID = user.getRow(0).getString("USER_ID");
			}
		}
		String comments = (String)bodyInformation.get("COMMENTS");
		//버전 업데이트 정책에 대한 param
		String versionUpdateType = (String)bodyInformation.get("ME_VERSION_UPDATE_TYPE");
		
		/* setLock 상태에서 Check In 처리를 위한 조치 */
		String isAlreadySet = (String)bodyInformation.get("IS_ALREADY_SET");
		String isContentSet = null;
		String contentSetID = null;
		// IS_ALREADY_SET is either absent or "N" for a plain check-in, or else the content-set ID
		// itself. For example, "S1" makes contentSetID "S1" and switches on set handling.
		if(isAlreadySet == null || isAlreadySet.equals("N")) {
			isContentSet = "N";
		} else {
			isContentSet = "Y";
			contentSetID = isAlreadySet;
			contentSetController = new ContentSetController();
			ArrayList memberList = contentSetController.getMemberContentList(contentSetID);
			// The set's members replace any DATA_COUNT and DATAn the client sent. With three
			// members, the body holds DATA_COUNT "3" and DATA0 to DATA2, and the client is told
			// the count and must acknowledge it before the per-content exchange.
			bodyInformation.put("DATA_COUNT", String.valueOf(memberList.size()));
			for(int k=0; k < memberList.size(); k++) {
				bodyInformation.put("DATA"+k, memberList.get(k));
			}
			data.clear();
			data.put("DATA_COUNT", String.valueOf(memberList.size()));
			CheckUtil.writeInfo(this.out, data);
			CheckUtil.checkACK(this.in);
		}
		
		String[]    contentIDs    = null; 
        ArrayList   checkInFileList;
        
        // An absent DATA_COUNT leaves the count at 0, so the loop does not run; a non-numeric
        // value throws NumberFormatException.
        String dataCountText = (String)bodyInformation.get("DATA_COUNT");
        if(dataCountText != null) {
            dataCount = Integer.parseInt(dataCountText);
        }
        contentIDs = new String[dataCount];
		for(int i = 0; i < dataCount; i++) {
			contentIDs[i] = (String)bodyInformation.get("DATA"+i);			
			// This is the path recorded for this user's checkout of the content. It is sent even
			// when empty, so the client can see that this content has no checkout.
			String checkoutPath = contentController.selectDataPath(userID, contentIDs[i], "CONTENT");			
			if(checkoutPath == null) {
				checkoutPath = "";
			}
			data.clear();
			data.put("CHECKOUT_PATH",checkoutPath);
			CheckUtil.writeInfo(this.out,data);			
			CheckUtil.checkACK(this.in);
			
			// An empty path ends the whole method. Contents already handled stay checked in, later
			// IDs are not processed, and the set-level steps after the loop do not run.
			if(checkoutPath.length() == 0) {
				return;
			}
			
			//첨부 파일 체크인
			/* 서버에서 DB에 등록된 파일 리스트를 클라에 전송 */
			checkInFileList = getCheckInFileList(contentIDs[i]);
			// Sends one message per attachment name and then the "!END!" marker, each
			// acknowledged, so the client knows which files to send.
			for(int j=0; j< checkInFileList.size(); j++) {
				data.clear();
				data.put("FILE_NAME", checkInFileList.get(j));
				CheckUtil.writeInfo(this.out, data);
				CheckUtil.checkACK(this.in);
			}
			data.clear();
			data.put("FILE_NAME", "!END!");
			CheckUtil.writeInfo(this.out,data);
			CheckUtil.checkACK(this.in);
			
			data.clear();
			data.put("CONTENT_ID",contentIDs[i]);
			RowSet rs = contentController.select(data);
			// A missing content row skips to the next ID after the client has already received the
			// path and the file list.
			if(rs == null || rs.size() == 0) {
				continue;
			}
			Row row = rs.getRow(0);
			row.getString("CONTENT_TYPE");
			String categoryID = row.getString("CATEGORY_ID");
			String contentVersion = row.getString("VERSION");
			String contentState = row.getString("CONTENT_STATE");
			String isEncrypt = row.getString("IS_ENCRYPT");
			
			CategoryController categoryController = new CategoryController();
			String storageID = categoryController.getStorageID(categoryID);			
			// The new version may equal the current one, depending on state and update type;
			// contentPath then points at the existing version's directory.
			String newContentVersion = contentController.getNewContentVersion(contentIDs[i],contentVersion,contentState, versionUpdateType);
			String contentPath = contentController.getContentPath(contentIDs[i], newContentVersion, categoryID);
			
			//버전업 없는 경우 기존 파일 백업
			if(newContentVersion.equals(contentVersion)) {
				ArrayList exclusionFiles = new ArrayList();
				exclusionFiles.add(newContentVersion+".xml");
				contentController.checkExistFiles(contentPath, categoryID, storageID, exclusionFiles);
			}
			
			// This bundle drives CheckUtil.setFile: the streams, the destination directory, the
			// encryption flag (default "N") and both versions in OPTION.
			data.clear();
			data.put("TYPE", "CONTENT");
			data.put("INPUT_STREAM",  this.in);
			data.put("OUTPUT_STREAM", this.out);
			data.put("PATH", contentPath);
			data.put("IS_ENCRYPT", (isEncrypt==null) ? "N":isEncrypt);
			Hashtable option = new Hashtable();
			option.put("VERSION",contentVersion);
			option.put("NEW_VERSION",newContentVersion);
			data.put("OPTION",option);
			// setFile is called once per name in the list, so the client must send exactly that
			// many files; each stored file's size is added to the storage totals.
			for(int j=0; j < checkInFileList.size(); j++) {
				String name = CheckUtil.setFile(data);
				// A failed receive logs, releases the set lock in set mode, and returns before any
				// database update for this content; contents finished earlier keep their check-in.
				if(name == null) {
					System.out.println("Error : CheckInBehavior.java : checkInContent() : CONTENT_ID = "+contentIDs[i]+" : 컨텐츠 체크인에 실패하였습니다.");
					if("Y".equals(isContentSet)) {
						ArrayList tmpSetIDList = new ArrayList();
						tmpSetIDList.add(contentSetID);
						contentSetController.releaseLock(tmpSetIDList, userID);
					}
					return;
				}				
				contentController.resetLengthInfo(storageID, categoryID, new File(contentPath,name), "PLUS");					
			}
			
			//DB 업데이트
			data.clear();
			data.put("CONTENT_ID",contentIDs[i]);
			data.put("VERSION",newContentVersion);
			data.put("CONTENT_STATE","WIP");
			data.put("UPDATE_DATE",sysdate);
			data.put("UPDATE_USER_ID",userID);
			contentController.update(data);
			data.clear();
			data.put("CONTENT_ID",contentIDs[i]);
			data.put("VERSION",newContentVersion);
			data.put("STATE","WIP");
			data.put("USER_ID",userID);

			if(comments != null) {
				// Comments are URL-decoded as EUC-KR unless the SERVER_CHARSET property is exactly
				// "UTF-8"; diff mode uses Request.getCharSet instead.
				String encoding = "EUC-KR";
				if("UTF-8".equals(Request.getProperty("SERVER_CHARSET"))) {
					encoding = "UTF-8";
				}	
				data.put("COMMENTS",URLDecoder.decode(comments,encoding)); 
			}
			contentController.insertContentVersion(data);
			
			//xml update
			data.clear();
			data.put("CONTENT_ID",contentIDs[i]);
			data.put("VERSION",contentVersion);
			data.put("NEW_VERSION",newContentVersion);
			data.put("CATEGORY_ID",categoryID);
			Hashtable htmlEditorFileTable = (Hashtable)updateAttachFile(data, checkInFileList);
			
			if(htmlEditorFileTable.size() != 0) {
				data.put("HTML_EDITOR",htmlEditorFileTable);
			}
			
			if(storageID != null) {
				data.put("STORAGE_ID",storageID);
			}	
			
			updateXMLFile(data);
			
			//lock
			if(this.classifier.equals("CONTENT")) {
				contentController.releaseLock(userID, contentIDs[i]);	
			} else if(this.classifier.equals("ECONTENT")) {
				if(contentIDs[i].equals(bodyInformation.get("FOR_COMPILE_CONTENT"))) {
					String userPlugInIP = (String)bodyInformation.get("USER_IP");
					String userPlugInPort = (String)bodyInformation.get("USER_PORT");									
					contentController.updateLock(userID,contentIDs[i],userPlugInIP, userPlugInPort);					
				}
			}
			
			// Success is reported after the database and XML work but before deploy, so a failure
			// in deploy or the attachment-policy step comes after the client has seen TRUE.
			data.clear();
			data.put("CHECK_IN_RESULT","TRUE");
			CheckUtil.writeInfo(this.out,data);
			CheckUtil.checkACK(this.in);
			
			//컨텐츠  컴파일
			contentList.clear();
			contentList.add(contentIDs[i]);

			// Deploys each content in mode 0, except under "ECONTENT", where only the
			// FOR_COMPILE_CONTENT ID is deployed, in mode 1.
			if(!this.classifier.equals("ECONTENT")) {
				contentController.deployContent(DEPLOY_CONTENT,0,null,TEST_SERVER,contentList,null,null,userID);
			} else {
				if(contentIDs[i].equals(bodyInformation.get("FOR_COMPILE_CONTENT"))) { //이클립스도 로컬 컴파일 타입 적용
					contentController.deployContent(DEPLOY_CONTENT,1,null,TEST_SERVER,contentList,null,null,userID);
				}
			}
			contentController.checkAttachFilePolicy(contentIDs[i], categoryID, storageID, checkInFileList);
			
			/* setLock 상태에서 Check In의 경우 DB 처리 */
			if("Y".equals(isContentSet)) {
				data.clear();
				data.put("CONTENT_SET_ID", contentSetID);
				data.put("MEMBER_CONTENT_ID", contentIDs[i]);
				data.put("MEMBER_CONTENT_VERSION", newContentVersion);
				Request.request(UPDATE, "CONTENT_SET_MEMBER", data);
			}
		}
		
		/* setLock 상태에서 Check In의 경우 DB 처리 */
		if("Y".equals(isContentSet) && this.classifier.equals("CONTENT")) {
			String[] list = new String[1];
			list[0] = contentSetID;
			AccessController controller = new AccessController();
			data.clear();
			data.put("USER_ID", userID);
			data.put("DATA_TYPE", "CONTENT_SET");
			data.put("DATA_LIST", list);
			controller.releaseLock(data);
			sysdate = (String)Request.request(SYSTEM, "DATE", null);
			data.clear();
			data.put("CONTENT_SET_ID", contentSetID);
			data.put("UPDATE_DATE", sysdate);
			data.put("CONTENT_SET_STATE", "WIP");
			Request.request(UPDATE, "CONTENT_SET", data);
		}
	}
	
	/**
	 * Follows checkInContent's per-content steps without set handling or the LOGIN_ID fallback.
	 * The file list is not sent; one file is received and the other attachments are copied from
	 * the old version's directory. It always releases the content lock and deploys in mode 0.
	 */
	private void checkInDiffContent() throws Exception {
		String sysdate = (String)Request.request(SYSTEM, "DATE", null);
		Hashtable data = new Hashtable();
		ArrayList contentList = new ArrayList();
		int dataCount = 0;
		
		Hashtable bodyInformation = CheckUtil.readData(this.in);
		String userID = (String)bodyInformation.get("USER_ID");
		String comments = (String)bodyInformation.get("COMMENTS");
		//버전 업데이트 정책에 대한 param
		String versionUpdateType = (String)bodyInformation.get("ME_VERSION_UPDATE_TYPE");
		
		String[]    contentIDs    = null; 
        ArrayList   checkInFileList;
        
        String dataCountText = (String)bodyInformation.get("DATA_COUNT");
        if(dataCountText != null) {
            dataCount = Integer.parseInt(dataCountText);
        }
        
        contentIDs = new String[dataCount];
        String fileName = null;
		for(int i = 0; i < dataCount; i++) {
			contentIDs[i] = (String)bodyInformation.get("DATA"+i);
			String checkoutPath = contentController.selectDataPath(userID, contentIDs[i], "CONTENT");				
			if(checkoutPath == null) {
				checkoutPath = "";
			}
			data.clear();
			data.put("CHECKOUT_PATH",checkoutPath);
			CheckUtil.writeInfo(this.out,data);			
			CheckUtil.checkACK(this.in);
			
			if(checkoutPath.length() == 0) {
				return;
			}
			
			//첨부 파일 체크인
			checkInFileList = getCheckInFileList(contentIDs[i]);
			
			data.clear();
			data.put("CONTENT_ID",contentIDs[i]);
			RowSet rs = contentController.select(data);
			if(rs == null || rs.size() == 0) {
				continue;
			}
			Row row = rs.getRow(0);
			row.getString("CONTENT_TYPE");
			String categoryID = row.getString("CATEGORY_ID");
			String contentVersion = row.getString("VERSION");
			String contentState = row.getString("CONTENT_STATE");
			String isEncrypt = row.getString("IS_ENCRYPT");
			
			CategoryController categoryController = new CategoryController();
			String storageID = categoryController.getStorageID(categoryID);			
			String newContentVersion = contentController.getNewContentVersion(contentIDs[i],contentVersion,contentState, versionUpdateType);
			String contentPath = contentController.getContentPath(contentIDs[i], newContentVersion, categoryID);
			// This is the directory the unchanged attachments are copied from.
			String oldContentPath = contentController.getContentPath(contentIDs[i], contentVersion, categoryID);
			
			//버전업 없는 경우 기존 파일 백업
			if(newContentVersion.equals(contentVersion)) {
				ArrayList exclusionFiles = new ArrayList();
				exclusionFiles.add(newContentVersion+".xml");
				contentController.checkExistFiles(contentPath, categoryID, storageID, exclusionFiles);
			}
			
			data.clear();
			data.put("TYPE", "CONTENT");
			data.put("INPUT_STREAM",  this.in);
			data.put("OUTPUT_STREAM", this.out);
			data.put("PATH", contentPath);
			data.put("IS_ENCRYPT", (isEncrypt==null) ? "N":isEncrypt);
			Hashtable option = new Hashtable();
			option.put("VERSION",contentVersion);
			option.put("NEW_VERSION",newContentVersion);
			data.put("OPTION",option);
			// Exactly one file is read from the stream, whatever the attachment list holds.
			fileName = CheckUtil.setFile(data);				
			if(fileName == null) {
				System.out.println("Error : CheckInBehavior.java : checkInDiffContent() : CONTENT_ID = "+contentIDs[i]+" : 컨텐츠 체크인에 실패하였습니다.");
				return;
			}
			contentController.resetLengthInfo(storageID, categoryID, new File(contentPath,fileName), "PLUS");					
			// Copies every listed attachment except the one just received. With the list [a.jpg,
			// b.doc] and b.doc received, only a.jpg is copied, and its size is added.
			for(int j=0; j < checkInFileList.size(); j++) {
				String name = (String)checkInFileList.get(j);
				String oldS = oldContentPath+"/"+name;
				String newS = contentPath+"/"+name;
				if(!name.equals(fileName)) {
					data.clear();
					data.put("SOURCE_PATH",oldS);
					data.put("DEST_PATH",newS);			
					data.put("FILE","TRUE");
					Request.request(COPY,"CONTENT",data);
					contentController.resetLengthInfo(storageID, categoryID, new File(contentPath,name), "PLUS");					
				}
			}
			
			//DB 업데이트
			data.clear();
			data.put("CONTENT_ID",contentIDs[i]);
			data.put("VERSION",newContentVersion);
			data.put("CONTENT_STATE","WIP");
			data.put("UPDATE_DATE",sysdate);
			data.put("UPDATE_USER_ID",userID);
			contentController.update(data);
			data.clear();
			data.put("CONTENT_ID",contentIDs[i]);
			data.put("VERSION",newContentVersion);
			data.put("STATE","WIP");
			data.put("USER_ID",userID);

			if(comments != null) {
				data.put("COMMENTS",URLDecoder.decode(comments,Request.getCharSet())); 
			}
			
			contentController.insertContentVersion(data);
			
			//xml update
			data.clear();
			data.put("CONTENT_ID",contentIDs[i]);
			data.put("VERSION",contentVersion);
			data.put("NEW_VERSION",newContentVersion);
			data.put("CATEGORY_ID",categoryID);
			Hashtable htmlEditorFileTable = (Hashtable)updateAttachFile(data, checkInFileList);
			
			if(htmlEditorFileTable.size() != 0) {
				data.put("HTML_EDITOR",htmlEditorFileTable);
			}
			
			if(storageID != null) {
				data.put("STORAGE_ID",storageID);
			}	
			
			updateXMLFile(data);
			
			//lock
			contentController.releaseLock(userID, contentIDs[i]);
			
			data.clear();
			data.put("CHECK_IN_RESULT","TRUE");
			CheckUtil.writeInfo(this.out,data);
			CheckUtil.checkACK(this.in);
			
			//컨텐츠  컴파일
			contentList.clear();
			contentList.add(contentIDs[i]);
			contentController.deployContent(DEPLOY_CONTENT,0,null,TEST_SERVER,contentList,null,null,userID);
			contentController.checkAttachFilePolicy(contentIDs[i], categoryID, storageID, checkInFileList);
		}		
	}
	
	//ATTACH_FILE 정보 업데이트
	public Object updateAttachFile(Hashtable data, ArrayList checkInFileList) {
		Hashtable htmlEditorFileTable = new Hashtable();
		String contentID = (String)data.get("CONTENT_ID");
		String version = (String)data.get("VERSION");
		String newContentVersion = (String)data.get("NEW_VERSION");
		RowSet rowset = null;
		if(!version.equals(newContentVersion)) {
			Hashtable params = new Hashtable();
			params.put("DATA_ID",contentID);
			params.put("DATA_TYPE","CONTENT");
			params.put("VERSION",version);
			rowset = (RowSet)Request.request(SELECT,"ATTACH_FILE",params);
			if(rowset == null || rowset.size() == 0) {
				return htmlEditorFileTable;
			}
			String fileName,entryParamName,doOpen,fileType;
			for(int i=0; i < rowset.size(); i++) {
				Row row = rowset.getRow(i);
				doOpen = row.getString("DO_OPEN");
				fileType = row.getString("FILE_TYPE");
				fileName = row.getString("FILE_NAME");
				entryParamName = (row.getString("ENTRY_PARAM_NAME")!=null) ? row.getString("ENTRY_PARAM_NAME") : "";
												
				params.clear();
				params.put("DATA_ID",contentID);
				params.put("DATA_TYPE","CONTENT");
				params.put("VERSION",newContentVersion);
				params.put("FILE_NAME",fileName);
				params.put("ENTRY_PARAM_NAME",entryParamName);
				if(doOpen != null) {
					params.put("DO_OPEN",doOpen);
				}
				if(fileType != null) {
					params.put("FILE_TYPE",fileType);
					if(fileType.equals("HTML_EDITOR")) {
						// An HTML_EDITOR row with a null ENTRY_PARAM_NAME maps to "", and that
						// becomes the XML key updateXMLFile replaces.
						htmlEditorFileTable.put(fileName,entryParamName);
					}
				}
				Request.request(INSERT,"ATTACH_FILE",params);
			}
		}
		return htmlEditorFileTable;
	}
	
	//XML 파일 업데이트
	public void updateXMLFile(Hashtable data) throws Exception {
		ContentReader cReader;
		Hashtable xmlData;
		String contentID = (String)data.get("CONTENT_ID");
		String version = (String)data.get("VERSION");
		String newVersion = (String)data.get("NEW_VERSION");
		String categoryID = (String)data.get("CATEGORY_ID");
		String storageID = (String)data.get("STORAGE_ID");
		Hashtable htmlEditorFileTable = (Hashtable)data.get("HTML_EDITOR");
		String sourcePath = contentController.getContentPath(contentID,version,categoryID);
		String targetPath = contentController.getContentPath(contentID, newVersion, categoryID);
		// The XML file is named after its version inside that version's directory, for example
		// version "2" gives sourcePath/2.xml.
		String xmlFileName = sourcePath + "/" + version + ".xml";
		if(htmlEditorFileTable != null) {
			cReader = new ContentReader(new FileInputStream(xmlFileName));
			xmlData = cReader.getContentFromDOMReader();
			Object htmlEditorFileName = null;
			Object htmlEditorParam = null;
			Object htmlBody = null;
			Enumeration keys = htmlEditorFileTable.keys();
			while(keys.hasMoreElements()) {
				htmlEditorFileName = keys.nextElement();
				htmlEditorParam = htmlEditorFileTable.get(htmlEditorFileName);
				
				// The old value under the entry-parameter key is replaced by the file's current
				// text.
				xmlData.remove(htmlEditorParam);
				
				// The caller's table is cleared and reused here; every value this method needs was
				// read from it above.
				data.clear();
				data.put("_TYPE", new Integer(_STRING));
				data.put("_PATH", targetPath);
				data.put("_NAME", htmlEditorFileName);
				
				// The file is read from the new version's directory, where the check-in just
				// stored it.
				htmlBody = Request.request(READ, "CONTENT", data);
				xmlData.put(htmlEditorParam,htmlBody);
			}
			XMLContentBodyBuilder	builder = new XMLContentBodyBuilder();
			String xmlContentBody = builder.makeXMLContentBody(xmlData);
			
			data.clear();
			data.put("_TYPE", new Integer(_STRING));
			data.put("_PATH", targetPath);
			data.put("_NAME", newVersion + ".xml");
			data.put("_SOURCE", xmlContentBody);
			
			Request.request(WRITE,"CONTENT",data);
			
			//예전 xml파일 삭제시는 용량 빼고, 새로운 디렉토리에 다시 xml용량을 계산해야함.
			if(version.equals(newVersion)) {
				contentController.resetLengthInfo(storageID, categoryID, new File(sourcePath,version+".xml"), "MINUS");
			}
			contentController.resetLengthInfo(storageID, categoryID, new File(targetPath,newVersion+".xml"), "PLUS");
		} else {
			if(!version.equals(newVersion)) {
				data.clear();
				data.put("SOURCE_PATH",sourcePath+"/"+version+".xml");
				data.put("DEST_PATH",targetPath+"/"+newVersion+".xml");
				data.put("FILE","TRUE");
				Request.request(COPY,"CONTENT",data);
				
				//예전 xml파일 삭제시는 용량 빼고, 새로운 디렉토리에 다시 xml용량을 계산해야함.
				contentController.resetLengthInfo(storageID, categoryID, new File(sourcePath,version+".xml"), "PLUS");
			}				
		}
	}
	
}
