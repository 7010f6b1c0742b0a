/*
 * Copies one content into a target category, either updating the page already related to it there
 * or registering a new one, and carries over the entry template, folder maps and presentation
 * settings the copy needs. convertArgument records the category IDs and resets the per-run state.
 * doExecute stores the source and calls checkLock, then action, which builds the data with
 * checkContentData and hands it to the inherited update or register behavior. checkContentData
 * fills resultTable, which actionFinished for the list completes, publishes as the result and
 * follows by releasing the source lock. deployContent deploys what successedList collected.
 */
package elletia.web.controller.content.contentBehavior;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import elletia.beans.repository.Request;
import elletia.beans.xml.DOMReader;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.content.ContentController;
import elletia.web.controller.content.resource.Content;
import elletia.web.controller.generator.ListPageMemberController;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CopyListPageMember extends Behavior {

	/**
	 * The contents one execution registered or updated, which deployContent deploys; convertArgument
	 * starts both afresh.
	 */
	ArrayList successedList = new ArrayList();
	/**
	 * Result data shared by checkContentData, copyFolderMap and actionFinished(Session, List), and
	 * published as the behavior's result.
	 */
	Hashtable resultTable = new Hashtable();

	/**
	 * @see Behavior#checkArgument(Session, Hashtable)
	 */
	public void checkArgument(Session session, Hashtable arguments) throws Exception {
	}

	public Hashtable convertArgument(Session session, Hashtable arguments) throws Exception {
		// Argument 의 카테고리 ID 를 Session 에 저장한다.
		String targetCategoryID = (String) arguments.get("TARGET_CATEGORY_ID");
		String sourceCategoryID = (String) arguments.get("SOURCE_CATEGORY_ID");

		// Kept in the session because actionFinished(Session, List) reads TARGET_CATEGORY_ID back
		// from there rather than from the arguments.
		session.properties.put("TARGET_CATEGORY_ID", targetCategoryID);
		session.properties.put("SOURCE_CATEGORY_ID", sourceCategoryID);
		successedList.clear();
		// A new table rather than clear(), because actionFinished hands the previous table out as
		// result and clearing it would empty that result.
		resultTable = new Hashtable();

		return arguments;
	}

	public void actionFinished(Session session, List list) throws Exception {
		resultTable.put("TARGET_CATEGORY_ID", session.properties.get("TARGET_CATEGORY_ID"));
		resultTable.put("USER_ID", session.userID);
		resultTable.put("COPIED_CONTENT_LIST", list);
		ArrayList copiedEntryTemplateList = new ArrayList(); // 복사된 입력 템플릿 리스트

		// Set to "TRUE" by checkContentData only when the entry template had to be inserted into
		// the target category.
		String tempStr = (String) resultTable.get("COPIED_ENTRY_TEMPLATE");

		for (int i = 0; i < list.size(); i++) {
			String id = (String) list.get(i);

			// With the flag set, every copied ID goes into the list, since a single run shares one
			// entry template.
			if (tempStr != null && tempStr.equals("TRUE")) {
				copiedEntryTemplateList.add(id);
			}

			// Each copied ID gets the run's HAS_FOLDER_MAP value under its own key, e.g.
			// "C100_FOLDER_MAP" -> "TRUE".
			resultTable.put(id + "_FOLDER_MAP", resultTable.get("HAS_FOLDER_MAP"));
		}

		resultTable.put("COPIED_ENTRY_TEMPLATE_LIST", copiedEntryTemplateList);

		// Stored by doExecute, so a source lock taken during this run is released once the whole
		// list is done.
		Content sourceContent = (Content) session.properties.get("SOURCE_CONTENT");
		if (sourceContent != null) {
			releaseLock(session, sourceContent);
		}

		result = resultTable;
	}

	/**
	 * 결과로 넘어 온 Content에 대한 후처리를 위해 호출된다. Content Lock을 해제한다.
	 * 
	 * @param session
	 *            Behavior에서 사용하는 session객체
	 * @param content
	 *            Behavior를 수행한 후 화면에 반환할 Content
	 */
	public void actionFinished(Session session, Content content, boolean result) {
		releaseLock(session, content);
		System.out.println("actionFinished=>releaseLock:" + content.getID());
	}

	/**
	 * @see Behavior#doExecute(Session, Content, Hashtable)
	 */
	protected Content doExecute(Session session, Content content, Hashtable arguments) throws Exception {
		// Saved before the lock check so actionFinished(Session, List) can find the source content
		// later.
		session.properties.put("SOURCE_CONTENT", content);

		// 선행 Hook 실행 : Lock 체크
		checkLock(session, content);

		// 현행 실질적 behavior 수행 - action
		return action(session, content, arguments);
	}

	/** 선행 Hook : Lock 체크 */
	public void checkLock(Session session, Content content) throws Exception {
		Hashtable params = new Hashtable();
		params.put("DATA_TYPE", "CONTENT");
		params.put("USER_ID", session.userID);
		params.put("TARGET", "LOCK");
		params.put("DATA_ID", content.getID());
		String lock = (String) Request.request(Request.SYSTEM, "GET_LOCK", params);
	}

	public Content action(Session session, Content content, Hashtable data) throws Exception {

		// Taken before update or register runs, because content.copy below overwrites content with
		// the target's data.
		String sourcePath = content.getCategoryObj().getSiteName() + "/"
				+ content.getCategoryObj().getFullPath();
		String targetContentID = null;
		String targetCategoryID = (String) data.get("TARGET_CATEGORY_ID");
		
		//Target CATEGORY_ID로 CONTENT_ID추출하기 
		ListPageMemberController ctrl = new ListPageMemberController();
		RowSet rowSet = ctrl.selectRelatedPageList(content.getID());
		if( rowSet != null &&  rowSet.size()>0 ){
			// The loop does not stop at a match, so if several related rows share the target
			// category, the last one's RELATED_CONTENT_ID is used.
			for(int i=0; i<rowSet.size(); i++){
				if( targetCategoryID.equals(rowSet.getRow(i).getString("CATEGORY_ID")) ){
					targetContentID= rowSet.getRow(i).getString("RELATED_CONTENT_ID");
				}
			}
		}
		
		// Behavior Argument 관련 예외처리
		Hashtable contentInfo = checkContentData(content, data);

		// 실질적 수행
		Content targetContent = null;
		// A related page already exists in the target category, so it is updated in place instead
		// of a second copy being registered.
		if( targetContentID != null ){//수정
			Hashtable dataMP= (Hashtable)contentInfo.get("MP_INFO");
			// checkContentData removed CONTENT_ID; putting the target's ID back makes the update
			// act on the existing related page.
			dataMP.put("CONTENT_ID",targetContentID);
			
			update.contentController = contentController;
			System.out.println("수정 모드 ===================> "+targetContentID);
			targetContent = update.execute(session, null, contentInfo, successedList);
		}else{//등록 
			register.contentController = contentController;
			targetContent = register.execute(session, null, contentInfo, successedList);
		}

		// A null from update or register ends the action without copying into content or setting
		// the session paths.
		if (targetContent == null) {
			return null;
		}

		content.copy(targetContent);// Behavior 수행 이후 content에 targetContent 정보 복사

		String targetPath = targetContent.getCategoryObj().getSiteName() + "/"
				+ targetContent.getCategoryObj().getFullPath();
		session.properties.put("SOURCE_PATH", sourcePath);// Behavior 수행
															// 이전고정값
		session.properties.put("TARGET_PATH", targetPath);// Behavior 수행 이후값.

		return targetContent;
	}

	/**
	 * 원본 컨텐츠 정보로 대상 카테고리에 등록할 MP, ME, BP 정보를 만들고, 입력 템플릿, 폴더 맵, 프레젠테이션 설정을 대상
	 * 카테고리에 복사한다.
	 * 
	 * @param content
	 * @param arguments
	 * @throws Exception
	 */
	public Hashtable checkContentData(Content content, Hashtable arguments) throws Exception {
		Hashtable dataMP = null, dataME = null, dataBP = null;
		Hashtable contentInfo = new Hashtable(); // 최종적으로 리턴될 Interface Hash
		String sourceContentID = (String) arguments.get("CONTENT_ID");
		String targetCategoryID = (String) arguments.get("TARGET_CATEGORY_ID");
		Hashtable params = new Hashtable();
		RowSet rowset = null;
		Row row = null;

		dataMP = content.getMPInfo();

		// Read before VERSION is reset, because the source version names the XML file that is read
		// below.
		String sourceVersion = (String) dataMP.get("VERSION");
		dataMP.put("VERSION", "1.0");// 버전 리셋.
		dataMP.remove("CREATE_DATE");
		dataMP.remove("UPDATE_DATE");
		dataMP.remove("IS_PREVIEW");
		// Without this removal the registration would carry the source's ID; in update mode action
		// sets the target ID again.
		dataMP.remove("CONTENT_ID");// 꼭 지워야 함.

		String sourceEntryID = (String) dataMP.get("ENTRY_TEMPLATE_ID");
		String sourceCategoryID = content.getCategoryID();

		// 등록 하고자 하는 카테고리 ID 를 대상으로 채워준다.
		dataMP.put("CATEGORY_ID", targetCategoryID);

		// ME_DATA Hash 에 put
		dataME = content.getMEInfo();

		// 원본 버전의 XML 파일 읽기
		String targetPath = contentController.getContentPath(content.getID(),
				sourceVersion, content.getCategoryID());
		// The XML file is named after the version, e.g. version "1.3" is read from the content
		// path plus "/1.3.xml".
		HashMap map = rollbackMPinfo(content, new File(targetPath + "/"
				+ sourceVersion + ".xml"));

		// 없던 메타 데이터가 있다면 넣어준다.
		dataME.putAll(getExtensionInfo(content, map));
		// putAll overwrites ME values already present under the same key with those from the
		// version XML.
		dataME.put("VERSION_COMMENTS", "컨텐츠 복사 등록");
		// BP_INFO 작성
		dataBP = content.getBPInfo();

		// ----------------------------------------------------------------------------
		// CATEGORY_ENTRY SOURCE 와 TARGET 비교
	
		params.clear();
		String sourceCategoryEntryID = null;
		String targetCategoryEntryID = null;
		// sourceCategoryID로 SOURCE_CATEGORY_ENTRY_ID 가져오기
		params.put("CATEGORY_ID", sourceCategoryID);
		params.put("ENTRY_TEMPLATE_ID", sourceEntryID);
		rowset = (RowSet) Request.request(Request.SELECT, "CATEGORY_ENTRY",params);
		// The source category must already link the entry template; without it the copy fails
		// before anything is written for the target.
		if (rowset != null && rowset.size() != 0) {
			sourceCategoryEntryID = rowset.getRow(0).getString(
					"CATEGORY_ENTRY_ID");
		} else {
			throw new Exception(
					"Source 컨텐츠 입력 템플릿이 해당 카테고리에 설정 되어 있지 않습니다.");
		}

		// targetCategoryID로 TARGET_CATEGORY_ENTRY_ID 가져오기
		params.clear();
		params.put("CATEGORY_ID", targetCategoryID);
		params.put("ENTRY_TEMPLATE_ID", sourceEntryID);
		rowset = (RowSet) Request.request(Request.SELECT, "CATEGORY_ENTRY",params);
		if (rowset != null && rowset.size() != 0) {
			targetCategoryEntryID = rowset.getRow(0).getString(
					"CATEGORY_ENTRY_ID");
		} else {
			// Inserting the missing link marks the template as copied; HAS_FOLDER_MAP here is
			// normally replaced by copyFolderMap below.
			targetCategoryEntryID = (String) Request.request(Request.INSERT,
					"CATEGORY_ENTRY", params);
			resultTable.put("COPIED_ENTRY_TEMPLATE", "TRUE");
			resultTable.put("HAS_FOLDER_MAP", "FALSE");
		}

		// ----------------------------------------------------------------------------
		// FOLDER_MAP SOURCE 와 TARGET 비교

		params.clear();
		params.put("SOURCE_CATEGORY_ID", sourceCategoryID);
		params.put("SOURCE_ENTRY_TEMPLATE_ID", sourceEntryID);
		params.put("TARGET_CATEGORY_ID", targetCategoryID);

		// copyFolderMap clears params and reuses it, so params is filled afresh after this call.
		resultTable = copyFolderMap(params, resultTable);

		// ----------------------------------------------------------------------------
		// PRESENTATION SOURCE 와 TARGET 비교
		params.clear();
		String sourceEntryPresentationID = null;
		params.put("CATEGORY_ENTRY_ID", sourceCategoryEntryID);
		rowset = (RowSet) Request.request(Request.SELECT, "ENTRY_PRESENTATION",
				params);
		// Only the first presentation row of the source entry is carried over, and it is inserted
		// for the target entry only if it is not already there.
		if (rowset != null && rowset.size() != 0) {
			sourceEntryPresentationID = rowset.getRow(0).getString("PRESENTATION_TEMPLATE_ID");
			
			params.clear();
			params.put("CATEGORY_ENTRY_ID", targetCategoryEntryID);
			params.put("PRESENTATION_TEMPLATE_ID", sourceEntryPresentationID);
			
			rowset = (RowSet) Request.request(Request.SELECT, "ENTRY_PRESENTATION", params);
			
			if (rowset == null || rowset.size() == 0) {
				Request.request(Request.INSERT, "ENTRY_PRESENTATION", params);
			}
			
		}

		// ----------------------------------------------------------------------------
		resultTable.put("SOURCE_CONTENT_ID", sourceContentID);
		resultTable.put("SOURCE_CATEGORY_ID", sourceCategoryID);
		resultTable.put("SOURCE_CONTENT_VERSION", sourceVersion);

		if (dataMP != null) 	contentInfo.put("MP_INFO", dataMP);
		if (dataME != null) 	contentInfo.put("ME_INFO", dataME);
		if (dataBP != null) 		contentInfo.put("BP_INFO", dataBP);

		return contentInfo;
	}

	/**
	 * 대상 카테고리가 게시 폴더이면 해당 서버별 FOLDER_MAP 을 등록한다.
	 * 
	 * @param params
	 */
	public Hashtable copyFolderMap(Hashtable params, Hashtable resultTable) {

		// The inputs are read out before params.clear(), since the caller's table is reused for
		// the queries below.
		String sourceCategoryID = (String) params.get("SOURCE_CATEGORY_ID");
		String sourceEntryID = (String) params.get("SOURCE_ENTRY_TEMPLATE_ID");
		String targetCategoryID = (String) params.get("TARGET_CATEGORY_ID");
		String fullPath = null;
		RowSet rowset;

		// fullPath 채우기
		String folderType = null;
		params.clear();
		params.put("CATEGORY_ID", targetCategoryID);
		RowSet categorySet = (RowSet) Request.request(Request.SELECT,"CATEGORY", params);
		// A null category set leaves resultTable unchanged, so HAS_FOLDER_MAP keeps any value set
		// earlier.
		if (categorySet == null)
			return resultTable;

		folderType = categorySet.getRow(0).getString("FOLDER_TYPE");
		fullPath = categorySet.getRow(0).getString("FULL_PATH");	
		params.clear();
		// 해당 카테고리가 폴더인 경우만 복사한다.
		if (folderType != null && folderType.equals("P")) {
			// 등록된 서버별로 채워준다.
			ArrayList list = new ArrayList();
			list.add(targetCategoryID);

			params.put("PARAM", list);
			// The query takes its IDs as a list under "PARAM", here with the single target
			// category.
			RowSet serverSet = (RowSet) Request.request(Request.QUERY,"SELECT_SERVER_LIST_BY_CATEGORY", params);

			if (serverSet != null && serverSet.size() > 0) {
				for (int i = 0; i < serverSet.size(); i++) {
					params.clear();
					params.put("CATEGORY_ID", targetCategoryID);
					params.put("ENTRY_TEMPLATE_ID", sourceEntryID);
					params.put("SERVER_ID",serverSet.getRow(i).getString("SERVER_ID"));

					rowset = (RowSet) Request.request(Request.SELECT, "FOLDER_MAP", params);
					// A folder map is inserted only for servers that lack one for this category
					// and template, with the category's FULL_PATH as its target path.
					if (rowset == null || rowset.size() == 0) {
						params.put("TARGET_PATH", fullPath);
						Request.request(Request.INSERT, "FOLDER_MAP",params);
					}
				}
			}
			resultTable.put("HAS_FOLDER_MAP", "TRUE");
		} else
			resultTable.put("HAS_FOLDER_MAP", "FALSE");

		return resultTable;
	}

	/**
	 * Builds a map from the first wcm_content element of the given version XML file; an absent
	 * element gives an empty map.
	 */
	public HashMap rollbackMPinfo(Content content, File file) {
		HashMap map = new HashMap();
		new ContentController();

		DOMReader reader = new DOMReader();
		reader.readXML(file);
		Document doc = reader.getDocument();

		NodeList list = doc.getElementsByTagName("wcm_content");
		if (list != null && list.getLength() > 0) {
			Element e = (Element) list.item(0);
			if (e.hasChildNodes()) {
				NodeList child = e.getChildNodes();
				for (int i = 0; i < child.getLength(); i++) {
					Node childElement = child.item(i);
					if (childElement.getNodeType() == Node.ELEMENT_NODE) {
						String key = childElement.getNodeName();
						// Only children whose first node is CDATA count, e.g.
						// <ME_TITLE><![CDATA[abc]]></ME_TITLE> gives ME_TITLE -> "abc"; plain-text
						// or empty values are skipped.
						if (childElement.hasChildNodes()
								&& childElement.getFirstChild().getNodeType() == Node.CDATA_SECTION_NODE) {
							String value = childElement.getFirstChild().getNodeValue();
							if (value != null && !value.equals("")) {
								map.put(key, value);
							}
						}
					}
				}
				return map;
			}
		}
		return map;
	}

	public Hashtable getExtensionInfo(Content content, HashMap map) {
		Hashtable extensionTable = new Hashtable();
		ContentController contentController = new ContentController();
		String key;
		String value;
		if (map != null && map.size() > 0) {
			for (Iterator i = map.keySet().iterator(); i.hasNext();) {
				key = (String) i.next();
				// Only the ME_ keys are copied into the ME info.
				if (key != null && key.startsWith("ME_")) {
					value = (String) map.get(key);
					if (value != null && !value.equals("")) {
						extensionTable.put(key, value);
						// Keys ending in "_HTML_" are passed to checkLimitedLength together with
						// the table that holds the value.
						if (key.endsWith("_HTML_")) {
							contentController.checkLimitedLength(extensionTable, key, value);
						}
					}
				}
			}
			return extensionTable;
		} else
			return extensionTable;
	}

	public void deployContent(Session session, List contentList, ContentController contentController) {
		// Deploys successedList, the contents this run registered or updated, to the test server.
		contentController.deployContent(DEPLOY_CONTENT, 0, null, TEST_SERVER,successedList , null, null, session.userID );
		// Logged at MIDDLE_LEVEL, so it prints only when the log's level is 2 or higher.
		log.log(command, "Behavior.deployContent()"+successedList, Log.MIDDLE_LEVEL);
	}

}
