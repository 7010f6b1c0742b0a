/*
 * Registers a new content sent from an editor plugin and creates any missing folders on the way.
 * convertArgument finds the category for the request's PATH or creates each missing path segment
 * as a category, and it puts CATEGORY_ID, ENTRY_TEMPLATE_ID and FOLDER_TYPE into the argument map.
 * checkArgument then rejects duplicates and builds MP_INFO and BP_INFO. action inserts the content
 * and receives its file, and actionFinished activates the content and replies with its ID.
 * createdCategoryList is appended to by createCategory and sent to the client by actionFinished.
 */
package com.alvirio.elletia.server.plugin.action;

import com.alvirio.elletia.server.plugin.PluginHandler;
import com.alvirio.elletia.server.plugin.PluginSession;
import com.alvirio.elletia.server.plugin.msg.Message;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

import elletia.beans.repository.Request;
import elletia.fw.sql.RowSet;
import elletia.web.controller.category.CategoryController;
import elletia.web.controller.category.CategoryEntryController;
import elletia.web.controller.category.FolderMapController;
import elletia.web.controller.content.ContentController;
import elletia.web.controller.content.contentBehavior.Log;
import elletia.web.controller.content.contentBehavior.Session;
import elletia.web.controller.content.contentBehavior.upload.Register;
import elletia.web.controller.content.resource.Content;
import elletia.web.controller.template.EntryTemplateController;

public class RegisterEclipse extends Register {
	FolderMapController folderMapController = new FolderMapController();
	CategoryEntryController categoryEntryController = new CategoryEntryController();
	CategoryController categoryController = new CategoryController();

	String createdCategoryList = "";
	/**
	 * Each is a one-byte control-character separator; createCategory puts delim_3 between a
	 * category name and its ID and delim_4 after each pair.
	 */
	String delim_1 = new String(new byte[] { 0x1c });
	String delim_2 = new String(new byte[] { 0x1b });
	String delim_3 = new String(new byte[] { 0x1d });
	String delim_4 = new String(new byte[] { 0x1e });

	PluginSession s = null;
	PluginHandler ph = null;
	Message msg = null;
	Object result = null;

	/**
	 * Follows the same steps as the check-in flow, except that no list-level actionFinished step
	 * follows the deploy.
	 */
	public final Object execute(Message msg, PluginSession s, PluginHandler ph) throws Exception {
		contentController = new ContentController();
		this.s = s;
		this.ph = ph;
		this.msg = msg;

		log.log(command, "Behavior START ", Log.LOW_LEVEL);
		// 0. get argument
		HashMap argument = ph.readMessage(msg, s);
		String userID = (String) argument.get("USER_ID");
		// 1. get session and argument
		Session session = new Session(userID);

		// 2. convert argument
		HashMap data = convertArgument(session, argument);

		// 3. execute command
		List successedList = new ArrayList();

		// 3-1. get content id
		String contentId = (String) argument.get("CONTENT_ID");
		execute(session, contentId, data, successedList);

		// 4. deploy Content
		deployContent(session, successedList, contentController);

		log.log(command, "Behavior END ", Log.LOW_LEVEL);
		return result;
	}

	public Content execute(Session session, String id, HashMap arguments, List successedList) {
		Content content = null;
		boolean result = true;
		try {
			// Copying into a Hashtable throws on null values, which is why getEntryID returns ""
			// rather than null.
			Hashtable data = new Hashtable(arguments);
			// check argument
			checkArgument(session, data);

			// 2. get content instance
			if (id == null) {
				id = (String) ((Hashtable) data.get("MP_INFO")).get("CONTENT_ID");
			}
			content = createContentInstance(session, id, data);
			// 3. execute deploy
			doExecute(session, content, data);
			// 4. after job
			successedList.add(content.getID());
			session.deployContentMap.put(content.getID(), content);

		}
		catch (Exception e) {
			log.log(command, e);
			// the duplicate error has already been sent to the client
			if ("duplicate_content".equals(e.getMessage())) return content;
			// Any other failure, including one before content was created, leads to a
			// fail_insert_content reply.
			result = false;
		}
		actionFinished(session, content, result);
		return content;

	}

	/**
	 * existCategory runs first because it writes ENTRY_TEMPLATE_ID and FOLDER_TYPE into the map,
	 * and createCategory and insertFolderMap read them from there.
	 */
	public HashMap convertArgument(Session session, HashMap argument) throws Exception {
		policy.init(1, true);
		policy.init(2, true);
		// 2. get CategoryId
		if (existCategory(argument)) {
			insertFolderMap(argument);
		}
		else {
			createCategory(session, argument);
		}
		return argument;
	}

	/**
	 * A PATH of "/" looks up the site's root category and sets FOLDER_TYPE "L"; any other path is
	 * looked up as an active category by site and full path with type "P". When a category is
	 * found, its ID goes into data and becomes the only key passed to getEntryID; when none is
	 * found, the lookup map is emptied, so getEntryID falls back to the default template.
	 */
	public boolean existCategory(HashMap data) {
		String fileName = (String) data.get("FILE_NAME");
		String path = (String) data.get("PATH");
		String siteId = (String) data.get("SITE_ID");

		boolean result = true;
		ArrayList param = new ArrayList();
		RowSet rowSet = null;
		Hashtable argument = new Hashtable();
		String folderType = "P";
		if(path != null && path.equals("/")) {
			param.add(siteId);
			argument.put("PARAM", param);
			// This QUERY takes its values positionally from the PARAM list, here just the site ID.
			rowSet = (RowSet)Request.request(Request.QUERY, "SELECT_ROOT_CATEGORY",argument);
			folderType = "L";
		} else {
			argument.put("SITE_ID", siteId);
			argument.put("FULL_PATH", path);
			argument.put("STATUS", "A");
			rowSet = categoryController.select(argument);
		}
		
		if (rowSet != null && rowSet.size() > 0) {
			data.put("CATEGORY_ID", rowSet.getRow(0).getString("CATEGORY_ID"));
			argument.clear();
			argument.put("CATEGORY_ID", rowSet.getRow(0).getString("CATEGORY_ID"));
		}
		else {
			argument.clear();
			result = false;
		}
		// ENTRY_TEMPLATE_ID is set on both the found and the not-found paths.
		data.put("ENTRY_TEMPLATE_ID", getEntryID(argument));
		data.put("FOLDER_TYPE", folderType);
		
		return result;
	}


	/**
	 * Takes the entry template mapped to the category; with no CATEGORY_ID or no mapping, it uses
	 * the first row of an unfiltered entry-template select. A null result becomes "" so the later
	 * Hashtable copy does not fail.
	 */
	public String getEntryID(Hashtable argument) {
		String categoryID = (String) argument.get("CATEGORY_ID");

		RowSet rowSet = (RowSet)Request.request(Request.SELECT,"CATEGORY_ENTRY",argument);
        String entryID = null;
		if (categoryID != null && rowSet != null && rowSet.size() > 0) {
			entryID = rowSet.getRow(0).getString("ENTRY_TEMPLATE_ID");
		}
		else {
			EntryTemplateController entryContrller = new EntryTemplateController();
			Hashtable temp = new Hashtable();
			entryID = entryContrller.select(temp).getRow(0).getString("ENTRY_TEMPLATE_ID");
		}
		
		return entryID != null ? entryID : "";
	}

	/**
	 * First ensures a CATEGORY_ENTRY row links the category and template, then, for every server
	 * row that selectList returns, inserts a FOLDER_MAP row when that category, template and
	 * server have none yet.
	 */
	public void insertFolderMap(HashMap data) {
		String fullPath = (String) data.get("PATH");
		String categoryID = (String) data.get("CATEGORY_ID");
		String entryID = (String) data.get("ENTRY_TEMPLATE_ID");		
		
		/** **CATEGORY_ENTRY 매핑 테이블 데이터 생성*** */
		Hashtable temp = new Hashtable();
		temp.put("CATEGORY_ID", categoryID);
		temp.put("ENTRY_TEMPLATE_ID", entryID);
		// ENTRY_TEMPLATE에 해당 카테고리에 매핑되어 있는 Entry가 있는지 확인한다.
		RowSet rs = (RowSet)Request.request(Request.SELECT, "CATEGORY_ENTRY", temp);
		if(rs == null || rs.size() == 0)
			categoryEntryController.insert(temp);
		
		/** **FOLDER_MAP 매핑 테이블 데이터 생성*** */
		// 카테고리 아이디와 엔트리 템플렛 아이디로 FOLDER_MAP 테이블에 수록된 RowSet을 가져온다.
		RowSet rowset = folderMapController.selectList(categoryID, entryID);
		
		// RowSet이 1개 이상 있다면
		// RowSet.size()로 카테고리에 매핑된 서버 수를 알 수 있다.
		if(rowset != null && rowset.size() > 0) {
			// 인수 Hashtable 재활용
			temp.clear();
			// FOLDER_MAP 테이블에 INSERT할 쿼리용 인수를 구성하기 위한 for문
			for(int i=0; i<rowset.size(); i++) {
				temp.put("ENTRY_TEMPLATE_ID", entryID);
				temp.put("CATEGORY_ID", categoryID);
				temp.put("SERVER_ID", rowset.getRow(i).getString("SERVER_ID"));
				
				// 해당 FOLDER_MAP에 해당 카테고리의 매핑 데이터가 존재하지 않는다면 INSERT
				rs = (RowSet)Request.request(Request.SELECT, "FOLDER_MAP", temp);
				if(rs == null || rs.size() == 0) {
					// The last character of PATH is cut off, so "src/app/" from createCategory
					// becomes "src/app", and a request PATH of "/" becomes "".
					temp.put("TARGET_PATH", !fullPath.equals("") ? fullPath.substring(
							0, fullPath.length() - 1) : fullPath);
					folderMapController.insert(temp);
				}
			}
		}
	}

	/**
	 * Walks PATH segment by segment from parent "0". For "a/b/c" where only "a" exists, "a" is
	 * found, then "b" is created with FULL_PATH "a/b" and "c" with "a/b/c", and CATEGORY_ID ends
	 * as c's ID. A path with no segments leaves CATEGORY_ID as "0".
	 */
	public void createCategory(Session session, HashMap argument) {
		String userId = session.getUserID();
		String serverId = "1";
		String fullPath = "";
		String parentId = "0";
		RowSet rowSet = null;
		boolean isCheck = true;

		String entryId = (String) argument.get("ENTRY_TEMPLATE_ID");
		String path = (String) argument.get("PATH");
		String siteId = (String) argument.get("SITE_ID");
		String folderType = (String) argument.get("FOLDER_TYPE");
		HashMap categoryParam = new HashMap();

		StringTokenizer st = new StringTokenizer(path, "/");
		while (st.hasMoreElements()) {
			String tempName = (String) st.nextElement();

			fullPath += tempName + "/";

			categoryParam.clear();
			categoryParam.put("PARENT_ID", parentId);
			categoryParam.put("SITE_ID", siteId);
			categoryParam.put("NAME", tempName);
			categoryParam.put("STATUS", "A");

			if (isCheck == true) {
				rowSet = categoryController.select(new Hashtable(categoryParam));
			}

			// Once one segment has been created, isCheck stays false and every later segment is
			// created without a lookup.
			if (isCheck == true && rowSet != null && rowSet.size() > 0) {
				parentId = rowSet.getRow(0).getString("CATEGORY_ID");
			}
			else {
				// 카테고리 Id가 없으면 해당 카테고리 생성 후.
				// 컨텐츠 엔트리와 대응 관계를 설정하고.
				// CATEGORY_ID를 생성 카테고리 리스트에 추가한다.
				categoryParam.put("FOLDER_TYPE", folderType);
				categoryParam.put("CREATE_USER_ID", userId);
				categoryParam.put("UPDATE_USER_ID", userId);
				categoryParam.put("STORAGE_ID", serverId);
				categoryParam.put("ENTRY_TEMPLATE_ID",entryId);
				// 전체 경로는 마지막 '/'를 제외한다.
				categoryParam.put("FULL_PATH", !fullPath.equals("") ? fullPath.substring(0,fullPath.length() - 1) : fullPath);
				// The new category's ID becomes the parent of the next segment.
				parentId = categoryController.insert(new Hashtable(categoryParam));

				// 2. 폴더맵핑
				categoryParam.clear();
				categoryParam.put("CATEGORY_ID", parentId);
				categoryParam.put("ENTRY_TEMPLATE_ID", entryId);
				// PATH keeps its trailing slash here because insertFolderMap removes the last
				// character.
				categoryParam.put("PATH", fullPath);

				insertFolderMap(categoryParam);
				createAuthorized(session, parentId);
				
				// 생성한 카테고리Id를 리스트에 저장
				createdCategoryList = createdCategoryList + tempName + delim_3 + parentId + delim_4;
				isCheck = false;
			}
		}
		
		// 생성한 카테고리ID 반환.
		argument.put("CATEGORY_ID", parentId);
	}

	// 사용자에게 카테고리 권한 생성
	public void createAuthorized(Session session, String categoryId) {
		// Uses only the first group row for the user and grants that group WRITE access to the new
		// category with USER_ID "0"; nothing is inserted when the user has no group or an empty
		// group ID.
		String userId = session.getUserID();
		Hashtable data = new Hashtable();
		data.put("USER_ID", userId);

		RowSet rowSet = (RowSet)Request.request(Request.SELECT, "GROUP_USER", data);
		if (rowSet != null && rowSet.size() > 0) {
			String groupId = rowSet.getRow(0).getString("GROUP_ID");
			if(groupId != null && !groupId.equals("")) {
				data.clear();
				data.put("DATA_TYPE", "CATEGORY");
				data.put("DATA_ID", categoryId);
				data.put("GROUP_ID", groupId);
				data.put("USER_ID", "0");
				data.put("ACCESS_TYPE", "WRITE");
	
				Request.request(Request.INSERT, "ACCESS_CONTROL", data);
			}
		}
	}
	
	/**
	 * The duplicate check runs first and sends its own error. The attachment parameter name
	 * defaults to "BP_TEMP_FILE_", but the first BP property of the entry template whose PARAMETER
	 * ends in "_FILE_" replaces it, so "SRC_FILE_" gives "BP_SRC_FILE_".
	 */
	@Override
	public void checkArgument(Session session, Hashtable arguments) throws Exception {
		//STEP : 컨텐츠 중복을 체크한다
		if (isDuplicatedContent(session, arguments)) throw new Exception("duplicate_content");
		String contentId = null;
		Hashtable dataMP = new Hashtable();
		Hashtable dataBP = new Hashtable();
		dataMP.put("NAME", arguments.get("FILE_NAME"));
		dataMP.put("CATEGORY_ID", arguments.get("CATEGORY_ID"));
		dataMP.put("STATUS", "A");
		dataMP.put("ENTRY_TEMPLATE_ID", arguments.get("ENTRY_TEMPLATE_ID"));

		// Entry ID를 이용해 첨부파일 속성의 파라미터 이름을 가져온다.
		String paramName = "BP_TEMP_FILE_";
		Hashtable temp = new Hashtable();
		temp.put("ENTRY_TEMPLATE_ID", arguments.get("ENTRY_TEMPLATE_ID"));
		temp.put("PROPERTY_TYPE", "BP");

		RowSet rowSet = (RowSet)Request.request(Request.SELECT, "ENTRY_PROPERTIES", temp);
		if (rowSet != null) {
			for (int i = 0; i < rowSet.size(); i++) {
				String parameter = rowSet.getRow(i).getString("PARAMETER");
				if (parameter.endsWith("_FILE_")) {
					paramName = "BP_" + parameter;
					break;
				}
			}
		}

		dataBP.put(paramName, arguments.get("FILE_NAME"));

		arguments.put("MP_INFO", dataMP);
		arguments.put("BP_INFO", dataBP);
		// Called last, once MP_INFO and BP_INFO are in the map.
		super.checkArgument(session, arguments);
	}

	/**
	 * The content row is inserted before the client is prompted, so its ID and version are
	 * available to send with the file request.
	 */
	@Override
	public void action(Session session, Content content, Hashtable arguments) throws Exception {

		Hashtable data = new Hashtable();

		content.insert();			
		// 클라이언트 기다린다.
		data.put("COMMAND", "SEND_FILE");
		String str = ph.getMessage(data);
		ByteBuffer buf = msg.messageToBuffer(Message.ECLIPSE_ADD_CONTENT, str.getBytes());
		ph.getChannel().write(buf);

		data.put("CONTENT_ID", content.getID());
		data.put("VERSION", content.getVersion());
		data.put("CATEGORY_ID", content.getCategoryID());
		data.put("FILE_NAME", content.getFileName());
		ph.receiveFiles(s, msg, data);			

	}

	@Override
	public void actionFinished(Session session, Content content, boolean result) {

		try {
			Hashtable data = new Hashtable();
			/** **정상적으로 수행한 경우*** */
			if (result) {
				// Success releases the lock, sets the content's STATUS to "A", and replies with
				// the new ID and the categories this instance created; failure sends
				// fail_insert_content. Exceptions are only printed.
				System.out.println("actionFinished content getID ===========> " + content.getID());

				// STEP : 선점한 락해제
				releaseLock(session, content);

				// STEP : 성공 메세지 전달.
				// write response message
				data.put("CONTENT_ID", content.getID());
				data.put("STATUS", "A");				
				contentController.update(data);

				data.clear();
				data.put("INSERT_CONTENT_RESULT", "TRUE");
				// The reported version is always the literal "1.0", not read from content.
				data.put("VERSION", "1.0");
				data.put("CONTENT_ID", content.getID());				
				data.put("CATEGORY_LIST", this.createdCategoryList);

				System.out.println("생성된 카테고리 리스트 .........." + this.createdCategoryList);

				String str = ph.getMessage(data);
				ByteBuffer buf = msg.messageToBuffer(Message.ECLIPSE_ADD_CONTENT, str.getBytes());
				ph.getChannel().write(buf);
			}
			/** **수행 실패한 경우*** */
			else {
				data.put("COMMAND", "ERROR");
				data.put("MESSAGE", "fail_insert_content");
				String str = ph.getMessage(data);
				ByteBuffer buf = msg.messageToBuffer(Message.ECLIPSE_ADD_CONTENT, str.getBytes());
				ph.getChannel().write(buf);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks for existing content with the same file name in the CATEGORY_ID that convertArgument
	 * resolved; on a match it writes ERROR duplicate_content to the client and returns true, and
	 * checkArgument then throws.
	 */
	public boolean isDuplicatedContent(Session session, Hashtable arguments) throws Exception 
	{
		ArrayList param = new ArrayList();
		param.add(arguments.get("FILE_NAME"));
		param.add(arguments.get("CATEGORY_ID"));
		Hashtable argument = new Hashtable();
		argument.put("PARAM", param);
		RowSet rowSet = (RowSet)Request.request(Request.QUERY, "SELECT_DUPLICATED_CONTENT", argument);
		
		if (rowSet != null && rowSet.size() > 0) {
			argument.clear();
			argument.put("COMMAND", "ERROR");
			argument.put("MESSAGE", "duplicate_content");

			String str = ph.getMessage(argument);
			ByteBuffer buf = msg.messageToBuffer(Message.ECLIPSE_ADD_CONTENT, str.getBytes());
			ph.getChannel().write(buf);
			return true;
		}
		else {
			return false;
		}
	}
}
