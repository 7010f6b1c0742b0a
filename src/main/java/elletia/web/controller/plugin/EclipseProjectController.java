/*
 * Answers an IDE plugin's requests over one input and one output stream held for the object's
 * lifetime. It lists sites, categories, content and locks, sends content metadata and files, and
 * checks content out, checks it in or creates it. Most replies are a Hashtable written with
 * CheckUtil.writeInfo, and lists travel as flat strings built from the delimiter fields. Checkout
 * takes a repository lock under userID, and checkin refuses to accept a file when CHECK_LOCK
 * answers "TRUE". File transfers interleave writes and reads on the same streams, so the client
 * must follow each command sequence, such as SEND_FILE followed by the file data.
 */
package elletia.web.controller.plugin;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;

import elletia.beans.check.CheckCommandConstants;
import elletia.beans.check.CheckUtil;
import elletia.beans.deploy.DeployConstants;
import elletia.beans.repository.Request;
import elletia.beans.repository.RequestReference;
import elletia.beans.util.URLDecoder;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.access.AccessController;
import elletia.web.controller.category.CategoryController;
import elletia.web.controller.category.CategoryEntryController;
import elletia.web.controller.category.FolderMapController;
import elletia.web.controller.content.CheckServerBehavior.CheckInBehavior;
import elletia.web.controller.content.ContentController;
import elletia.web.controller.content.ContentSetController;
import elletia.web.controller.site.SiteController;
import elletia.web.controller.template.EntryTemplateController;

public class EclipseProjectController implements CheckCommandConstants, RequestReference, DeployConstants {

	/**
	 * Shared by every method; because replies and client answers alternate on these two streams,
	 * the order of writeInfo, readInfo, checkACK and file calls in each method is part of the
	 * protocol.
	 */
	InputStream in;
	OutputStream out;
	
	String loginID;
	String password;
	/**
	 * Owner of every lock taken, checked or released here, and the user recorded on updates,
	 * version history and deployments.
	 */
	String userID;
	
	// control-character delimiters used in the plugin message format
	String delim_1 = new String(new byte[] {28});
	/**
	 * delim_1 separates fields inside a record, delim_2 ends each record, and delim_3 joins a key
	 * to its value in spliteMsg input and in the locked-content list.
	 */
	String delim_2 = new String(new byte[] {27});
	String delim_3 = new String(new byte[] {29});
	String delim_4 = new String(new byte[] {30});
	
	/**
	 * Takes the streams and credentials from fixed keys; an absent key leaves its field null, so
	 * the streams must be supplied before any send or check method runs.
	 */
	public EclipseProjectController(Hashtable param) {
		this.in = (InputStream)param.get("INPUT_STREAM");
		this.out = (OutputStream)param.get("OUTPUT_STREAM");
		this.loginID = (String)param.get("LOGIN_ID");
		this.password = (String)param.get("PASSWORD");
		this.userID = (String)param.get("USER_ID");
	}
	
	/**
	 * Lists active sites sorted by NAME ascending. Two sites give COUNT "2" and LIST "id1 d1 name1
	 * d2 id2 d1 name2 d2", with a trailing delim_2 after the last record; an empty or null result
	 * sends COUNT "0" and no LIST key.
	 */
	public void sendSiteList() throws Exception {
		Hashtable data = new Hashtable();
		SiteController siteController = new SiteController();
		Hashtable param = new Hashtable();
		param.put("STATUS", "A");
		param.put("SORTING_COLUMN", "NAME");
		param.put("SORTING_TYPE", "ASC");
		RowSet rowSet = siteController.select(param);
		if(rowSet != null && rowSet.size() > 0) {
			String siteList = "";
			for(int i = 0; i < rowSet.size(); i++) {
				siteList += rowSet.getRow(i).getString("SITE_ID") + delim_1 + rowSet.getRow(i).getString("NAME") + delim_2;
			}
			data.put("COUNT", rowSet.size() + "");	
			data.put("LIST", siteList);
		} else {
			data.put("COUNT", "0");
		}
		data.put("COMMAND", "SITE_LIST");
		CheckUtil.writeInfo(out, data);
	}

	/**
	 * Throws before writing anything when SITE_ID is missing or empty.
	 */
	public void sendSiteData(Hashtable param) throws Exception {
		String siteID = (String)param.get("SITE_ID");
		if(siteID == null || siteID.equals("")) {
			throw new Exception();
		}
		Hashtable data = new Hashtable();
		SiteController siteController = new SiteController();
		String[] keyList = new String[] { "SITE_ID", "NAME" };
		
		data.put("SITE_ID", siteID);
		// The same table serves as the select filter and the reply; it is cleared only when a row
		// matches, so a reply for an unknown site still carries SITE_ID beside COMMAND.
		RowSet rowSet = siteController.select(data);
		if(rowSet != null && rowSet.size() > 0) {
			data.clear();
			for(int i = 0; i < keyList.length; i++) {
				data.put(keyList[i], rowSet.getRow(0).getString(keyList[i]));
			}
		}
		data.put("COMMAND", "SITE_DATA");
		CheckUtil.writeInfo(out, data);
	}
	
	/**
	 * Picks one of three queries. If IS_RECURSIVE is "TRUE", it runs
	 * SELECT_RECURSIVE_CATEGORY_LIST with CATEGORY_ID as the only positional parameter. If
	 * PARENT_TYPE is "CATEGORY", it lists the active P-type children of CATEGORY_ID. Otherwise,
	 * with SITE as the default, it lists the site's top-level categories, those with PARENT_ID
	 * "0". Each record pairs CATEGORY_ID with FULL_PATH.
	 */
	public void sendCategoryList(Hashtable param) throws Exception {
		Hashtable data = new Hashtable();
		
		String id = (String)param.get("SITE_ID");
		String categoryID = (String)param.get("CATEGORY_ID");
		String parentType = (String)param.get("PARENT_TYPE");
		String isRecursive = (String)param.get("IS_RECURSIVE");
		
		// Only the case where both SITE_ID and CATEGORY_ID are absent is rejected here; which of
		// the two is used depends on the mode chosen below.
		if(id == null && categoryID == null) {
			throw new Exception();
		}
		if(parentType == null) {
			parentType = "SITE";
		}
		CategoryController categoryController = new CategoryController();
		RowSet rowSet = null;
		if(isRecursive != null && isRecursive.equals("TRUE")) {
			ArrayList list = new ArrayList();
			list.add(categoryID);
			data.put("PARAM", list);
			rowSet = (RowSet)Request.request(QUERY, "SELECT_RECURSIVE_CATEGORY_LIST", data);
		} else {
			if(parentType.equals("CATEGORY")) {
				data.put("PARENT_ID", categoryID);
			} else {
				data.put("SITE_ID", id);
				data.put("PARENT_ID", "0");
			}
			data.put("STATUS", "A");
			data.put("FOLDER_TYPE", "P");
			rowSet = categoryController.select(data);
		}
		
		// Clears the query filters so they do not leak into the reply table.
		data.clear();
		if(rowSet != null && rowSet.size() > 0) {
			String categoryList = "";
			for(int i = 0; i < rowSet.size(); i++) {
				categoryList += rowSet.getRow(i).getString("CATEGORY_ID") + delim_1 + rowSet.getRow(i).getString("FULL_PATH") + delim_2; 
			}
			data.put("COUNT", rowSet.size() + "");
			data.put("LIST", categoryList);
		} else {
			data.put("COUNT", "0");
		}
		data.put("COMMAND", "CATEGORY_LIST");
		CheckUtil.writeInfo(out, data);
	}
	
	
	/**
	 * Walks the tree depth-first, appending each active child's ID and FULL_PATH to value and then
	 * recursing into that child, so a parent always comes before its descendants. For parent 5
	 * with children 7 and 9, where 7 has child 8, the order is 7, 8, 9.
	 */
	public String selectChildCategory(String value, CategoryController categoryController, String parentID) {
		Hashtable data = new Hashtable();
		data.put("PARENT_ID", parentID);
		data.put("STATUS", "A");
		RowSet rowSet = categoryController.select(data);
		if(rowSet != null && rowSet.size() > 0) {
			for(int i = 0; i < rowSet.size(); i++) {
				value += rowSet.getRow(i).getString("CATEGORY_ID") + delim_1 + rowSet.getRow(i).getString("FULL_PATH") + delim_2;
				value = selectChildCategory(value, categoryController, rowSet.getRow(i).getString("CATEGORY_ID") );
			}
		}
		return value;
	}
	
	
	/**
	 * Throws on a missing or empty CATEGORY_ID and otherwise replies with CATEGORY_ID, NAME and
	 * FULL_PATH of the active category.
	 */
	public void sendCategoryData(Hashtable param) throws Exception {
		String categoryID = (String)param.get("CATEGORY_ID");
		if(categoryID == null || categoryID.equals("")) {
			throw new Exception();
		}
		Hashtable data = new Hashtable();
		CategoryController categoryController = new CategoryController();
		String[] keyList = new String[] { "CATEGORY_ID", "NAME", "FULL_PATH" };
		
		data.put("CATEGORY_ID", categoryID);
		data.put("STATUS", "A");
		RowSet rowSet = categoryController.select(data);
		// When no active row matches, the filter keys CATEGORY_ID and STATUS stay in the reply.
		if(rowSet != null && rowSet.size() > 0) {
			data.clear();
			for(int i = 0; i < keyList.length; i++) {
				data.put(keyList[i], rowSet.getRow(0).getString(keyList[i]));
			}
		}
		data.put("COMMAND", "CATEORY_DATA");
		CheckUtil.writeInfo(out, data);
	}
	
	/**
	 * With CATEGORY_ID it lists that category's content directly. With only SITE_ID it first
	 * resolves the site's root category and lists content there. Each record holds CONTENT_ID,
	 * FILE_NAME and VERSION separated by delim_1.
	 */
	public void sendContentList(Hashtable param) throws Exception {
		Hashtable data = new Hashtable();
		ArrayList list = new ArrayList();
		
		String categoryID = (String)param.get("CATEGORY_ID");
		String siteID = (String)param.get("SITE_ID");
		
		if(categoryID == null && siteID == null) {
			throw new Exception();
		}
		new ContentController();
		RowSet rowSet = null;
		if(categoryID != null) {
			data.clear();
			list.clear();
			list.add(categoryID);
			data.put("PARAM", list);
			rowSet = (RowSet)Request.request(QUERY, "SELECT_CONTENT_LIST_GROUP_BY_CATEGORY", data);
		} else {
			list.add(siteID);
			data.put("PARAM", list);
			// If the root-category query returns null or no rows, rowSet keeps that result and the
			// reply falls through to COUNT "0".
			rowSet = (RowSet)Request.request(QUERY, "SELECT_ROOT_CATEGORY", data);
			if(rowSet != null && rowSet.size() > 0) {
				data.clear();
				list.clear();
				list.add(rowSet.getRow(0).getString("CATEGORY_ID"));
				data.put("PARAM", list);
				rowSet = (RowSet)Request.request(QUERY, "SELECT_CONTENT_LIST_GROUP_BY_CATEGORY", data);
			}
		}
		
		data.clear();
		if(rowSet != null && rowSet.size() > 0) {
			String contentList = "";
			for(int i = 0; i < rowSet.size(); i++) {
				contentList += rowSet.getRow(i).getString("CONTENT_ID") + delim_1 + rowSet.getRow(i).getString("FILE_NAME") + delim_1 + rowSet.getRow(i).getString("VERSION") + delim_2; 
			}
			data.put("COUNT", rowSet.size() + "");
			data.put("LIST", contentList);
		} else {
			data.put("COUNT", "0");
		}
		data.put("COMMAND", "CONTENT_LIST");
		CheckUtil.writeInfo(out, data);
	}
	
	/**
	 * Sends the metadata of the active content, then the attached file for that version when one
	 * exists. Throws on a missing or empty CONTENT_ID.
	 */
	public void sendContentData(Hashtable param) throws Exception {
		String contentID = (String)param.get("CONTENT_ID");
		if(contentID == null || contentID.equals("")) {
			throw new Exception();
		}
		Hashtable data = new Hashtable();
		ContentController contentController = new ContentController();
		String[] keyList = new String[] { "CONTENT_ID", "NAME", "VERSION", "CATEGORY_ID" };
		String version = null;
		// The caller's table is cleared and reused as a filter, so callers cannot rely on its
		// contents afterwards; checkoutContent passes a table holding only CONTENT_ID.
		param.clear();
		param.put("CONTENT_ID", contentID);
		param.put("STATUS", "A");
		RowSet rowSet = contentController.select(param);
		if(rowSet != null && rowSet.size() > 0) {
			data.clear();
			for(int i = 0; i < keyList.length; i++) {
				if(keyList[i].equals("VERSION")) {
					version = rowSet.getRow(0).getString(keyList[i]);
				}
				data.put(keyList[i], rowSet.getRow(0).getString(keyList[i]));
			}
		}
		
		// #### 첨부파일 받아오는 부분 #### //
		param.clear();
		param.put("DATA_ID", contentID);
		param.put("DATA_TYPE", "CONTENT");
		// The attachment is looked up for the content's own version, or "1.0" when the content row
		// was not found.
		param.put("VERSION", version == null ? "1.0" : version);
		rowSet = (RowSet)Request.request(SELECT, "ATTACH_FILE", param);
		if(rowSet != null && rowSet.size() > 0) {
			data.put("FILE_NAME", rowSet.getRow(0).getString("FILE_NAME"));
		}
		
		data.put("COMMAND", "CONTENT_DATA");
		CheckUtil.writeInfo(out, data);
		// The file transfer only follows the CONTENT_DATA message when FILE_NAME was found, so
		// that message tells the client whether file data comes next.
		if(data.get("FILE_NAME") != null) { 
			sendFile(contentController, data);
		}
	}

	/**
	 * Resolves the storage directory from content ID, version and category, asks the repository
	 * for a stream-type READ of that file, and passes the descriptor to CheckUtil.getFile, which
	 * carries the transfer over in and out. A null or empty descriptor produces an ERROR reply
	 * with not_exist_file instead.
	 */
	public void sendFile(ContentController contentController, Hashtable param) {
		String contentID = (String)param.get("CONTENT_ID");
		String version = (String)param.get("VERSION");
		String categoryID = (String)param.get("CATEGORY_ID"); 
		String fileName = (String)param.get("FILE_NAME");
		Hashtable result = new Hashtable();
		String contentPath = contentController.getContentPath(contentID, version, categoryID);
		Hashtable data = new Hashtable();
		data.put("_TYPE", new Integer(_STREAM));
		data.put("_PATH", contentPath);
		data.put("_NAME", fileName);
		result = (Hashtable)Request.request(READ, "CONTENT", data);
		// CONTENT_TYPE BINARY and an empty PATH are added to the repository result before it goes
		// to getFile.
		if(result != null && result.size() > 0) {
			result.put("CONTENT_TYPE", "BINARY");
			result.put("PATH", "");
			CheckUtil.getFile(in, out, result);
			
		} else {
			System.out.println("EclipseProjectController.sendFile.FILE_NOT_FOUND : " + fileName);
			result = new Hashtable();
			result.put("COMMAND", "ERROR");
			result.put("MSG", "not_exist_file");
			CheckUtil.writeInfo(out, result);
		}
		
	}
	
	/**
	 * Parses msg into one HashMap per record. For example, "A d3 1 d1 B d3 2 d2 C d3 3" gives
	 * [{A=1, B=2}, {C=3}]. A null or empty msg returns an empty list.
	 */
	public ArrayList spliteMsg(String msg) {
		
		// 각각의 레코드 separation
		// 레코드 당 디테일 separation
		// map에 삽입
		
		// 레코드  (2번째 구분자)
		// 디테일  (1번째 구분자)
		// 구분자 조합 (3번째 구분자)
		
		HashMap data = new HashMap(); 
		ArrayList list = new ArrayList();
		if(msg == null || msg.equals("")) return list;

		StringTokenizer recordTokens = null;
		StringTokenizer fieldTokens = null;
		StringTokenizer keyValue = null;
		
		String record = "";
		String field = "";
		
		// StringTokenizer skips empty tokens, so adjacent or trailing delimiters never yield empty
		// records or fields.
		recordTokens = new StringTokenizer(msg, delim_2);
		while(recordTokens.hasMoreElements()) {
			record = recordTokens.nextToken();
			fieldTokens = new StringTokenizer(record, delim_1);
			data = new HashMap();
			
			while(fieldTokens.hasMoreTokens()) {
				
				field = fieldTokens.nextToken();
				
				keyValue = new StringTokenizer(field, delim_3);
				// A field without a delim_3 separator is dropped, and any token after the first
				// value is ignored.
				if(keyValue.countTokens() >= 2) {
					data.put(keyValue.nextToken(), keyValue.nextToken());
				}
			}
			
			list.add(data);
		}
		
		return list;
	}
	
	/**
	 * Splits ID_LIST into per-record maps with spliteMsg and walks them in order.
	 */
	public void checkOut(Hashtable param) throws Exception {
		String targetType = (String)param.get("TARGET_TYPE");
		String contentList = (String)param.get("ID_LIST");
		
		ArrayList splitedList = spliteMsg(contentList);
		
		boolean result = true;
		
		for(int i = 0; i < splitedList.size(); i++) {
			HashMap data = (HashMap)splitedList.get(i);
			if(!result) break;
		}
	}
	
	/**
	 * Verifies the content exists and replies not_exist_content otherwise. If CHECK_LOCK answers
	 * "FALSE", it replies content_locked and returns false; otherwise it takes the lock. Then it
	 * either streams the server copy or confirms with CHECK_OUT_END. Returns true whenever the
	 * lock step was reached.
	 */
	public boolean checkoutContent(Hashtable param) throws Exception {
		String contentID = (String)param.get("CONTENT_ID");
		String path = (String)param.get("DATA_PATH");
		String driver = (String)param.get("DRIVER");
		String serverVersion = null;
		
		// DRIVER "C" with DATA_PATH "/ws/a.jsp" gives "C:/ws/a.jsp"; an absent part becomes the
		// text "null" through string concatenation.
		String dataPath = driver + ":" + path;
		
		Hashtable data = new Hashtable();
		ContentController contentController = new ContentController();
		data.put("CONTENT_ID", contentID);
		RowSet rowSet = contentController.select(data);
		if(rowSet != null && rowSet.size() > 0) {
			
			serverVersion = rowSet.getRow(0).getString("VERSION");
		
		} else {
			System.out.println("EclipseProjectController.chcekout.CONTENT_NOT_FOUND - 유효하지않은 컨텐츠 입니다.");
	        
	        data.clear();
	        data.put("COMMAND", "ERROR");
	        data.put("MESSAGE", "not_exist_content");
	        CheckUtil.writeInfo(out, data);
	        
	        return false;
		}
		
		// ############ check lock ############## //
		data.clear();
		data.put("DATA_ID", contentID);
		data.put("USER_ID", userID);
		data.put("TARGET", "LOCK");
		data.put("DATA_TYPE", "CONTENT");
		String lock = (String)Request.request(SYSTEM, "CHECK_LOCK", data);
		
		// The repository's answer is a string; only the exact value "FALSE" blocks checkout, and
		// any other answer, including null, proceeds to GET_LOCK.
		if("FALSE".equals(lock)) {
			System.out.println("EclipseProjectController.chcekout.CONTENT_LOCKED - 이미 다른 사람에 의해 선점이 되었습니다");
			
			data.clear();
			data.put("COMMAND", "ERROR");
			data.put("MESSAGE", "content_locked");
			CheckUtil.writeInfo(out, data);
			
			return false;
		} else {
			// GET_LOCK receives the same DATA_ID, USER_ID, TARGET and DATA_TYPE used for the
			// check, plus the local path; sendLocedkList reports a lock with a non-empty DATA_PATH
			// as checked out.
			data.put("DATA_PATH", dataPath != null ? dataPath : "");
			Request.request(SYSTEM, "GET_LOCK", data);
		}
		
		
		// The server copy is sent when the client's VERSION differs from the server's or
		// IS_MODIFIED is "Y". IS_MODIFIED must be present whenever VERSION is absent or equal to
		// the server version. For example, client 1.1 against server 1.2 sends the copy whatever
		// IS_MODIFIED holds.
		String clientVersion = (String)param.get("VERSION");
		String isModified = (String)param.get("IS_MODIFIED");

		
		// ############ check content version ########################## //
		if((clientVersion != null && !clientVersion.equals(serverVersion)) || isModified.equals("Y")) {
			
			data.clear();
			data.put("COMMAND", "CONTENT_MIDIFIED");
			CheckUtil.writeInfo(out, data);
			
			// Blocks until the client answers CONTENT_MIDIFIED. The answer's contents are
			// discarded; reading it only keeps the streams in step before sendContentData writes
			// again.
			data = CheckUtil.readInfo(in);
			data.clear();
			data.put("CONTENT_ID", contentID);
			
			sendContentData(data);
			
		} else {
			data.clear();
	        data.put("COMMAND", "CHECK_OUT_END");
	        data.put("RESULT", "SUCCESS");
	        CheckUtil.writeInfo(out, data);
		}
		
		return true;
	}

	/**
	 * Checks in a new version of existing content. It confirms the content and the user's lock,
	 * optionally reports set membership, computes the new version and its path, and receives the
	 * file. It then updates size accounting, the content row, version history, attachments, XML
	 * and the lock, replies CHECK_IN_RESULT, and finishes with test deployment, attachment policy
	 * and content-set updates. Returns false with a reply on missing content or no lock, and false
	 * with no reply when the file receive fails.
	 */
	public boolean checkinContent(Hashtable param) throws Exception {
		
		ContentSetController contentSetController = null;
		ContentController contentController = new ContentController();
		
		ArrayList checkInFileList = new ArrayList();
		CheckInBehavior checkInBehavior = new CheckInBehavior();
		
	   	String classifier = (String)param.get("CLASSIFIER");
        String contentID = (String)param.get("CONTENT_ID");
        String serverVersion = null;
        
        Hashtable data = new Hashtable();
        data.put("CONTENT_ID", contentID);
        RowSet rowSet = contentController.select(data); 
        
        if(rowSet != null && rowSet.size() > 0) {
        	// The client's FILE_NAME is the only entry in this list, which later drives the
        	// attachment update and the attachment policy check.
        	checkInFileList.add(param.get("FILE_NAME"));
        	rowSet.getRow(0).getString("CONTENT_TYPE");
        	String categoryID = rowSet.getRow(0).getString("CATEGORY_ID");
        	String contentVersion = rowSet.getRow(0).getString("VERSION");
        	String contentState = rowSet.getRow(0).getString("CONTENT_STATE");
        	String isEncrypt = rowSet.getRow(0).getString("IS_ENCRYPT");
        	String contentName = rowSet.getRow(0).getString("NAME");
        	
        	// ############ check lock ############## //
			data.clear();
			data.put("DATA_ID", contentID);
			data.put("USER_ID", userID);
			data.put("TARGET", "LOCK");
			data.put("DATA_TYPE", "CONTENT");
			String lock = (String)Request.request(SYSTEM, "CHECK_LOCK", data);
			
			if("TRUE".equals(lock)) {
				System.out.println("EclipseProjectController.chcekin.CONTENT_NOT_LOCKED - 컨텐츠 선점이 이루어 지지 못했습니다.");
				
				data.clear();
				data.put("NAME", contentName);
				data.put("COMMAND", "ERROR");
				data.put("MESSAGE", "not_locked_content");
				CheckUtil.writeInfo(out, data);
				
				return false;
			}
				
	        String comments = (String)param.get("COMMENTS");
	        String versionUpdateType = (String)param.get("VERSION_UPDATE_TYPE");
	        String isAlreadySet = (String)param.get("IS_ALREADY_SET");
	        
	        String isContentSet = null;
	        String contentSetID = null;
	        
	        // Any value other than null or "N" is taken as the ID of a content set the content
	        // belongs to.
	        if(isAlreadySet != null && !isAlreadySet.equals("N")) { // 기존에 나가있는 셋트리스트가 있을경우
	        	isContentSet = "Y";
	        	contentSetID = isAlreadySet;
	        	contentSetController = new ContentSetController();
	        	ArrayList memberList = contentSetController.getMemberContentList(contentSetID);
	        	param.put("DATA_COUNT", memberList.size()+"");
	        	for(int k = 0; k < memberList.size(); k++) {
	        		param.put("DATA" + k, memberList.get(k));
	        	}
	        	data.clear();
				data.put("DATA_COUNT", memberList.size()+"");
				CheckUtil.writeInfo(out, data);
				// The client must ACK the DATA_COUNT message before checkin continues.
				CheckUtil.checkACK(in);
				
	        } else {
	        	isContentSet = "N"; 
	        }
	        
	        // 체크인된 파일 기존 삭제
	        CategoryController categoryController = new CategoryController();
	        String storageID = categoryController.getStorageID(categoryID);
	        
	        // The new version comes from the current version, the content state and
	        // VERSION_UPDATE_TYPE. The path is built from the new version, so the received file
	        // lands under that version.
	        String newContentVersion = contentController.getNewContentVersion(contentID, contentVersion, contentState, versionUpdateType);
			String contentPath = contentController.getContentPath(contentID, newContentVersion, categoryID);
			
			// #### 동일한 버전 존재시 별 다른 작업 수행 #### //
			if(newContentVersion.equals(contentVersion)) {
				ArrayList exclusionFiles = new ArrayList();
				exclusionFiles.add(newContentVersion + ".xml");
				contentController.checkExistFiles(contentPath, categoryID, storageID, exclusionFiles);
			}
			
			// 파일 리시브 모드 변환
			data.clear();
	        // SEND_FILE tells the client to start sending. setFile then reads from in, receives
	        // both versions in OPTION, and treats a null IS_ENCRYPT as "N".
	        data.put("COMMAND", "SEND_FILE");
	        CheckUtil.writeInfo(out, data);
	        
	        data.clear();
			data.put("TYPE", "CONTENT");
			data.put("INPUT_STREAM", in);
			data.put("OUTPUT_STREAM", out);
			data.put("PATH", contentPath);
			data.put("IS_ENCRYPT", isEncrypt == null ? "N" : isEncrypt);
			Hashtable tmp = new Hashtable();
			tmp.put("VERSION", contentVersion);
			tmp.put("NEW_VERSION", newContentVersion);
			data.put("OPTION", tmp);
			
			String name = CheckUtil.setFile(data);
			// A null name means the receive failed. Only the content-set lock is released here,
			// and no reply is written to the client.
			if(name == null) {
				System.out.println("Error : EclipseProjectController.java : checkInContent() : CONTENT_ID = " + contentID + " : 컨텐츠 체크인에 실패하였습니다.");
				if("Y".equals(isContentSet)) {
					ArrayList tmpSetIDList = new ArrayList();
					tmpSetIDList.add(contentSetID);
					contentSetController.releaseLock(tmpSetIDList, userID);
				}
				return false;
			}
			
			// Adds the received file to the storage and category size accounting.
			contentController.resetLengthInfo(storageID, categoryID, new File(contentPath, name), "PLUS");
			String sysdate = (String)Request.request(SYSTEM, "DATE", new Hashtable());
			data.clear();
			data.put("CONTENT_ID", contentID);
			data.put("VERSION", newContentVersion);
			// Both the content row and the new version-history row are marked WIP, and the
			// comments are URL-decoded with the repository character set.
			data.put("CONTENT_STATE", "WIP");
			data.put("UPDATE_DATE", sysdate);
			data.put("UPDATE_USER_ID", userID);
			
			contentController.update(data);
			
			data.clear();
			data.put("CONTENT_ID", contentID);
			data.put("VERSION", newContentVersion);
			data.put("STATE", "WIP");
			data.put("USER_ID", userID);
			if(comments != null) {
				data.put("COMMENTS", URLDecoder.decode(comments, Request.getCharSet()));
			}
			
			contentController.insertContentVersion(data);
			
			data.clear();
			data.put("CONTENT_ID", contentID);
			data.put("VERSION", contentVersion);
			data.put("NEW_VERSION", newContentVersion);
			data.put("CATEGORY_ID", categoryID);
			
			// HTML editor files returned by the attachment update, and the storage ID when known,
			// are passed to the XML update only when present.
			Hashtable htmlEditorFileTable = (Hashtable)checkInBehavior.updateAttachFile(data, checkInFileList);
			if(htmlEditorFileTable.size() != 0) {
				data.put("HTML_EDITOR", htmlEditorFileTable);
			}
			if(storageID != null) {	
				data.put("STORAGE_ID", storageID);
			}
			checkInBehavior.updateXMLFile(data);
			
			// ECONTENT keeps the lock and records the plugin's IP and port on it, CONTENT releases
			// the lock, and any other classifier leaves the lock unchanged.
			if(classifier 	!= null && classifier.equals("ECONTENT")) {
				
				String userPlugInIP = (String)param.get("USER_IP"); 
				String userPlugInPort = (String)param.get("USER_PORT");
				
				contentController.updateLock(userID, contentID, userPlugInIP, userPlugInPort);
			} else if(classifier != null && classifier.equals("CONTENT")) {
				contentController.releaseLock(userID, contentID);
			}
			
			data.clear();
			data.put("CHECK_IN_RESULT", "TRUE");
			data.put("VERSION", newContentVersion);
			CheckUtil.writeInfo(out, data);
			
			// Deployment to TEST_SERVER runs after CHECK_IN_RESULT has been written, so the
			// client's success reply does not wait on it.
			ArrayList contentList = new ArrayList();
    		contentList.add(contentID);
    		
    		if(classifier != null && classifier.equals("CONTENT")) {
    			if(classifier.equals("CONTENT_UPDATE")) {
    				contentController.deployContent(DEPLOY_CONTENT, 0, null, TEST_SERVER, contentList, null, null, userID);
    			} else {
    				contentController.deployContent(DEPLOY_CONTENT, 1, null, TEST_SERVER, contentList, null, null, userID);
    			}
    		} else {
    			contentController.deployContent(DEPLOY_CONTENT, 1, null, TEST_SERVER, contentList, null, null, userID);
    		}
    		
    		contentController.checkAttachFilePolicy(contentID, categoryID, storageID, checkInFileList);
    		
    		// Points the set's member entry for this content at the new version.
    		if("Y".equals(isContentSet)) {
				// 원래 버전은 업데이트하고 새로운 버전을 추가한다.(해당 컨텐츠가 셋트에 맴버였을경우)
				data.clear();
				data.put("CONTENT_SET_ID", contentSetID);
				data.put("MEMBER_CONTENT_ID", contentID);
				data.put("MEMBER_CONTENT_VERSION", newContentVersion);
				Request.request(UPDATE, "CONTENT_SET_MEMBER", data);
			}
			
			// Releases this user's lock on the content set, then stamps the set with the current
			// date and the WIP state.
			if("Y".equals(isContentSet)) {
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
			
    	} else {
    		System.out.println("EclipseProjectController.chcekout.CONTENT_NOT_FOUND - 유효하지않은 컨텐츠 입니다.");
    		
    		data.clear();
            data.put("COMMAND", "ERROR");
            data.put("MESSAGE", "not_exist_content");
            CheckUtil.writeInfo(out, data);
            
    		return false;
    	}
        return true;
	}
	
	/**
	 * Creates new content under PATH in SITE_ID. It resolves or creates the category chain,
	 * rejects a name already used in that category, inserts the metadata, receives the file as
	 * version 1.0, deploys it to the test server, and replies with the new ID and any categories
	 * it created.
	 */
	public boolean insertContent(Hashtable param) throws Exception {
		
		String name = (String)param.get("FILE_NAME");       // File Name
		String path = (String)param.get("PATH");			// TreeView Path 		
		String siteID = (String)param.get("SITE_ID");       // Site ID
		
		CategoryController categoryController = new CategoryController();
		ContentController contentController = new ContentController();
		FolderMapController folderMapController = new FolderMapController();
		EntryTemplateController entryController = new EntryTemplateController(); 
		
		String createdCategoryList = "";
		
		ArrayList list = new ArrayList();
		String categoryID = null;
		String folderType = "P";
		String entryID = null;
		RowSet rowSet = null;
		
		// Only the exact path "/" resolves through SELECT_ROOT_CATEGORY; any other path is matched
		// against FULL_PATH of active categories in the site.
		if(path != null && path.equals("/")) {
			list.add(siteID);
			param.clear();
			param.put("PARAM", list);
			rowSet = (RowSet)Request.request(QUERY, "SELECT_ROOT_CATEGORY", param);
			folderType = "L";
		} else {
			param.clear();
			param.put("SITE_ID", siteID);
			param.put("FULL_PATH", path);
			param.put("STATUS", "A");
			rowSet = categoryController.select(param);
		}
		
		
		// An existing category without an entry-template link gets the first template returned by
		// an unfiltered select, and that link is recorded through insertFolderMap.
		param.clear();
		if(rowSet != null && rowSet.size() > 0) {
			categoryID = rowSet.getRow(0).getString("CATEGORY_ID");
			param.put("CATEGORY_ID", categoryID);
			RowSet entrySet = (RowSet)Request.request(SELECT, "CATEGORY_ENTRY", param);
			if(entrySet != null && entrySet.size() > 0) {
				entryID = entrySet.getRow(0).getString("ENTRY_TEMPLATE_ID");
			} else {
				param.clear();
				entryID = entryController.select(param).getRow(0).getString("ENTRY_TEMPLATE_ID");
				insertFolderMap(folderMapController, categoryID, entryID, path);
			}
		} else {
			
			// New categories are created with storage ID "1" and the first entry template returned
			// by an unfiltered select.
			String storageID = "1";
			
			param.clear();
			String parentID = "0";
			String fullPath = "";
			boolean isCheck = true;
			entryID = entryController.select(param).getRow(0).getString("ENTRY_TEMPLATE_ID");
			
			// Walks the path segment by segment. For "a/b/c" with only "a" existing, "a" resolves
			// to its ID. "b" is then inserted under it with FULL_PATH "a/b", and "c" under "b"
			// with "a/b/c". createdCategoryList becomes "b d1 idB d2 c d1 idC d2".
			StringTokenizer st =  new StringTokenizer(path, "/");
			while(st.hasMoreElements()) {
				String tempName = (String)st.nextElement();
				fullPath += tempName + "/";
				param.clear();
				param.put("PARENT_ID", parentID);
				param.put("SITE_ID", siteID);
				param.put("NAME", tempName);
				param.put("STATUS", "A");
				
				if(isCheck) {
					rowSet = categoryController.select(param);
				}
				if(!isCheck || rowSet == null || !(rowSet.size() > 0)) {
					param.put("FOLDER_TYPE", folderType);
					param.put("CREATE_USER_ID", userID);
					param.put("UPDATE_USER_ID", userID);
					param.put("STORAGE_ID", storageID);
					param.put("ENTRY_TEMPLATE_ID", entryID);
					param.put("FULL_PATH", !fullPath.equals("") ? fullPath.substring(0, fullPath.length() - 1) : fullPath);
					parentID = categoryController.insert(param);

					insertFolderMap(folderMapController, parentID, entryID, fullPath);
					createdCategoryList += tempName + delim_1 + parentID + delim_2;
					// Once a segment has been created, nothing can exist beneath it yet, so later
					// segments skip the lookup and are inserted directly.
					isCheck = false;
				} else {
					parentID = rowSet.getRow(0).getString("CATEGORY_ID");
				}
			}
			categoryID = parentID;
		}

		list.clear();
		list.add(name);
		list.add(categoryID);
		param.clear();
		param.put("PARAM", list);
		// A matching name in the target category ends with an ERROR reply of duplicate_content,
		// before any content row or file is written.
		rowSet = (RowSet)Request.request(QUERY, "SELECT_DUPLICATED_CONTENT", param);
		if(rowSet != null && rowSet.size() > 0) {
			
			param.clear();
			param.put("COMMAND", "ERROR");
			param.put("MESSAGE", "duplicate_content");
			CheckUtil.writeInfo(out, param);
			
			return false;
		}
		
		// A null ID from insertContentMetadata ends with fail_insert_content.
		String contentID = insertContentMetadata(contentController, name, categoryID, entryID);
		
		if(contentID == null) {
			param.clear();
			param.put("COMMAND", "ERROR");
			param.put("MESSAGE", "fail_insert_content");
			CheckUtil.writeInfo(out, param);
			return false;
		}
		
		// 파일 리시브
		param.clear();
		param.put("COMMAND", "SEND_FILE");
		CheckUtil.writeInfo(out, param);
		
		String contentPath = contentController.getContentPath(contentID, "1.0", categoryID);  // 데이터 경로 받아오기 위한 버전 
		
		param.clear();
        param.put("TYPE", "CONTENT");
        param.put("INPUT_STREAM", in);
        param.put("OUTPUT_STREAM", out);
        param.put("PATH", contentPath);
        param.put("IS_ENCRYPT", "N");
        String filename = CheckUtil.setFile(param);
        
        if(filename == null) {
			System.out.println("Error : EclipseProjectController.java : checkInContent() : CONTENT_ID = " + contentID + " : 컨텐츠 체크인에 실패하였습니다.");
			return false;
		}
        
        // 테스트 서버 배포
        deployTestServer(contentController, contentID);
		
		// The reply reports version 1.0, the new content ID, and the delimited list of categories
		// created by this call, which is empty when the category already existed.
		param.clear();
		param.put("INSERT_CONTENT_RESULT", "TRUE");
		param.put("VERSION", "1.0");
		param.put("CONTENT_ID", contentID);
		param.put("CATEGORY_LIST", createdCategoryList);
		
		CheckUtil.writeInfo(out, param);
		
		categoryController = null;
		contentController = null;
		folderMapController = null;
		
		return true;
	}
	
	/**
	 * Links the category to the entry template. It then copies one folder-map row per server
	 * returned by selectList, using fullPath minus its last character as TARGET_PATH, so "a/b/"
	 * becomes "a/b".
	 */
	public void insertFolderMap(FolderMapController folderMapController, String categoryID, String entryID, String fullPath) {
		Hashtable data = new Hashtable();
		data.put("CATEGORY_ID", categoryID);
		data.put("ENTRY_TEMPLATE_ID", entryID);
		CategoryEntryController categoryEntryController = new CategoryEntryController();
		categoryEntryController.insert(data);
		System.out.println("@@@@@@@@@@@ EclipseProjectController :::::::::: insertFolderMap " + categoryID + " - " + entryID);
		// Each loop pass overwrites the same keys in data, so only SERVER_ID and the repeated
		// fields vary between inserts.
		RowSet rowset = folderMapController.selectList(categoryID, entryID);
		if(rowset != null && rowset.size() > 0) {
			data.clear();
			for(int i = 0; i < rowset.size(); i++) {
				data.put("ENTRY_TEMPLATE_ID", entryID);
				data.put("CATEGORY_ID", categoryID);
				data.put("SERVER_ID", rowset.getRow(i).getString("SERVER_ID"));
				data.put("TARGET_PATH", !fullPath.equals("") ? fullPath.substring(0, fullPath.length() - 1) : fullPath);
				folderMapController.insert(data);
			}
		}
	}
	
	/**
	 * Marks the content active, then deploys only this content ID to TEST_SERVER with 0 as the
	 * second argument, where checkin passes 1 on its other branch.
	 */
	public void deployTestServer(ContentController contentController, String contentID) {
		Hashtable data = new Hashtable();
		data.put("CONTENT_ID", contentID);
		data.put("STATUS", "A");
		contentController.update(data);
		
		ArrayList contentList = new ArrayList();
		contentList.add(contentID);
		contentController.deployContent(DEPLOY_CONTENT, 0, null, TEST_SERVER, contentList, null, null, userID);
	}
	
	/**
	 * Fills the main and BP property tables for new content. The BP key comes from the first BP
	 * property whose PARAMETER ends with "_FILE_", prefixed with "BP_"; for example, "IMG_FILE_"
	 * gives "BP_IMG_FILE_".
	 */
	public String insertContentMetadata(ContentController contentController, String name, String categoryID, String entryID) throws Exception {
		String contentID = null;
		Hashtable dataMP = new Hashtable();
		Hashtable dataBP = new Hashtable();
		
		dataMP.put("NAME", name);
		dataMP.put("CATEGORY_ID", categoryID);
		dataMP.put("STATUS", "A");
		dataMP.put("ENTRY_TEMPLATE_ID", entryID);
		
		// look up the entry template's file parameter name ending in _FILE_
		String paramName = "BP_TEMP_FILE_";
		Hashtable temp = new Hashtable();
		temp.put("ENTRY_TEMPLATE_ID", entryID);
		temp.put("PROPERTY_TYPE", "BP");
		RowSet rowSet = (RowSet)Request.request(SELECT, "ENTRY_PROPERTIES", temp);
		// When no such property is found, or the query returns null, the key stays
		// "BP_TEMP_FILE_".
		if(rowSet != null) {
			for(int i = 0; i < rowSet.size(); i++) {
				String parameter = rowSet.getRow(i).getString("PARAMETER");
				if(parameter.endsWith("_FILE_")) {
					paramName = "BP_" + parameter;
					break;
				}
			}
		}
		
		dataBP.put(paramName, name);
		
		return contentID;
	}

	/**
	 * Hands the whole table to checkinContent and discards its boolean result.
	 */
	public void executeContent(Hashtable data) throws Exception {
		String contentID = (String)data.get("CONTENT_ID");
		
		checkinContent(data);
	}
	
	/**
	 * Reports the site's locked content in the key-value record format that spliteMsg parses. For
	 * example, "FULL_PATH d3 a/x.jsp d1 LOGIN_ID d3 … d2". The reply carries LIST and SIZE and has
	 * no COMMAND key.
	 */
	public void sendLocedkList(Hashtable param) throws Exception {
		String siteID = (String)param.get("SITE_ID");
		Hashtable data = new Hashtable();
		ArrayList list = new ArrayList();
		list.add(siteID);
		data.put("PARAM", list);
		RowSet rowSet = (RowSet)Request.request(QUERY, "SELECT_LOCKED_CONTENT_LIST_GROUP_BY_SITE", data);
		String lockedList = "";
		if (rowSet != null && rowSet.size() > 0) {
			for (int i = 0; i < rowSet.size(); i++) {
				Row row = rowSet.getRow(i);
				String fullPath = row.getString("FILE_NAME");
				
				String dataPath = row.getString("DATA_PATH");
				String isChecked = "FALSE";
				// IS_CHECK_OUT is "TRUE" only when the lock row has a non-empty DATA_PATH, as set
				// by GET_LOCK during checkout.
				if(dataPath != null && !dataPath.equals("")) {
					isChecked = "TRUE";
				}
				
				// For P-type folders the path is FULL_PATH plus "/" plus FILE_NAME; for other
				// folder types FILE_NAME is sent as is.
				if(row.getString("FOLDER_TYPE").equals("P")) {
					fullPath = row.getString("FULL_PATH") + "/" + row.getString("FILE_NAME");
				}
				lockedList +=   "FULL_PATH" + delim_3 + fullPath + delim_1 +
								"LOGIN_ID" + delim_3 + row.getString("LOGIN_ID") + delim_1 +
								"USER_NAME" + delim_3 + row.getString("NAME") + delim_1 +
								"USER_ID" + delim_3 + row.getString("USER_ID") + delim_1 +
								"IS_CHECK_OUT" + delim_3 + isChecked + delim_1 +
								"LOCK_DATE" + delim_3 + row.getString("CREATE_DATE") + delim_2;
				
			}
		}
		data.clear();
		data.put("LIST", lockedList);
		// SIZE is "0" when the query returns null, and LIST is then empty.
		data.put("SIZE", rowSet != null ? rowSet.size() + "" : "0");
		
		CheckUtil.writeInfo(out, data);		
	}
	
	/**
	 * Releases this user's lock on CONTENT_ID and then re-checks it.
	 */
	public void releaseLock(Hashtable param) throws Exception {
		String contentID = (String)param.get("CONTENT_ID");
		AccessController accessController = new AccessController();
		Hashtable data = new Hashtable();
		data.put("DATA_TYPE", "CONTENT");
		data.put("USER_ID", userID);
		data.put("DATA_LIST", new Object[] { contentID });
		accessController.releaseLock(data);
		
		data.clear();
		data.put("USER_ID", userID);
		data.put("DATA_TYPE", "CONTENT");
		data.put("DATA_ID", contentID);
		
		// The CHECK_LOCK answer becomes the reply's COMMAND, and the not_owner_content message is
		// attached whatever that answer is, so the client must judge by COMMAND.
		String result = accessController.checkLock(data);
			
		data.clear();
		data.put("COMMAND", result);
		data.put("MESSAGE", "not_owner_content");
		CheckUtil.writeInfo(out, data);
	}
}
