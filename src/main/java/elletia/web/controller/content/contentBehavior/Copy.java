/*
 * Copies a content item into another category as a new content at version 1.0, then deploys the
 * copies and reports the results. convertArgument has to run first, because it resets
 * successedList and resultTable and stores the category ids in session.properties. doExecute
 * records the source, asks for its lock and calls action, which builds the new content's data in
 * checkContentData and registers it through Behavior.register. checkContentData also makes sure
 * the target category has the entry template, the first presentation template and, for folder type
 * P, the folder maps. actionFinished gathers resultTable into result and releases locks, and
 * deployContent deploys the ids that registration added to successedList.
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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Copy extends Behavior {

	/**
	 * Both fields are made anew by convertArgument for each request. register.execute fills
	 * successedList, and deployContent deploys it.
	 */
	ArrayList<String> successedList = new ArrayList<String>();
	Hashtable resultTable = new Hashtable();

	@Override
	public void checkArgument(Session session,Hashtable arguments) throws Exception {}

	@Override
	public Hashtable convertArgument(Session session, Hashtable arguments) throws Exception {

		String targetCategoryID = (String) arguments.get("TARGET_CATEGORY_ID");
		String sourceCategoryID = (String) arguments.get("SOURCE_CATEGORY_ID");
		// each request deploys and answers its own copies only
		successedList = new ArrayList<String>();
		resultTable = new Hashtable();
		// Kept in the session so the list-level actionFinished can report the target category
		// after the contents are copied.
		session.properties.put("TARGET_CATEGORY_ID", targetCategoryID);
		session.properties.put("SOURCE_CATEGORY_ID", sourceCategoryID);

		return arguments;
	}

	@Override
	public void actionFinished(Session session, List list) throws Exception {

		resultTable.put("TARGET_CATEGORY_ID", session.properties.get("TARGET_CATEGORY_ID"));
		resultTable.put("USER_ID", session.userID);
		ArrayList<String> copiedEntryTemplateList = new ArrayList<String>();
		String tempStr;
		for(int i=0; i < list.size(); i++) {
			String id = (String)list.get(i);
			// COPIED_ENTRY_TEMPLATE is request-wide and is only ever set to TRUE, so once any copy
			// in this request has inserted a target category entry, every id in the list is added.
			tempStr = (String)resultTable.get("COPIED_ENTRY_TEMPLATE");
			if(tempStr != null && tempStr.equals("TRUE")) {
				copiedEntryTemplateList.add(id);
			}
			// Each id gets the HAS_FOLDER_MAP value left by the last copyFolderMap call, so all
			// ids of one request carry the same flag.
			resultTable.put(id + "_FOLDER_MAP", resultTable.get("HAS_FOLDER_MAP"));
		}
		resultTable.put("COPIED_CONTENT_LIST", list);
		resultTable.put("COPIED_ENTRY_TEMPLATE_LIST", copiedEntryTemplateList);
		// SOURCE_CONTENT holds the last content doExecute saw, and its lock is released here.
		Content sourceContent = (Content) session.properties.get("SOURCE_CONTENT");
		if(sourceContent != null) {
			releaseLock(session, sourceContent);
		}
		// Hands over the whole resultTable as the behavior's result, including the ids and paths
		// set during checkContentData and action.
		result = resultTable;
	}

	@Override
	public void actionFinished(Session session, Content content, boolean result) {
		// a content that could not be read (an unknown id) holds no lock
		if (content == null) return;
		releaseLock(session, content);

		System.out.println("actionFinished=>releaseLock:" + content.getID());
	}

	@Override
	protected Content doExecute(Session session, Content content, Hashtable arguments) throws Exception {

		// Stored so the list-level actionFinished can release this content's lock.
		session.properties.put("SOURCE_CONTENT", content);
		checkLock(session, content);

		return action(session, content, arguments);
	}

	public void checkLock(Session session, Content content) throws Exception {

		Hashtable params = new Hashtable();
		params.put("DATA_TYPE", "CONTENT");
		params.put("USER_ID", session.userID);
		params.put("TARGET", "LOCK");
		params.put("DATA_ID", content.getID());

		// Requests a CONTENT lock on this id for the current user; the returned value is not
		// examined, so only an exception thrown by the request stops the copy here.
		String lock = (String)Request.request(
				Request.SYSTEM,
				"GET_LOCK", params
		);
	}

	public Content action(Session session, Content content, Hashtable arguments) throws Exception {

		// Site name plus category full path, e.g. site main with path news/local gives
		// main/news/local.
		String sourcePath = content.getCategoryObj().getSiteName()+"/"+content.getCategoryObj().getFullPath();
		Hashtable contentInfo = checkContentData(content, arguments);
		// The shared register behavior must get this controller before execute, which creates the
		// new content and fills successedList.
		Behavior.register.contentController = contentController;
		Content targetContent = Behavior.register.execute(session, null, contentInfo, successedList);
		content.copy(targetContent);
		String targetPath = targetContent.getCategoryObj().getSiteName()+"/"+targetContent.getCategoryObj().getFullPath();
		session.properties.put("SOURCE_PATH", sourcePath);
		session.properties.put("TARGET_PATH", targetPath);
		resultTable.put("TARGET_CONTENT_ID", targetContent.getID());

		// Returns the source, not the copy; the copy's id travels in resultTable as
		// TARGET_CONTENT_ID.
		return content;
	}

	public Hashtable checkContentData(Content content, Hashtable arguments) throws Exception {

		Hashtable dataMP = null;
		Hashtable dataME = null;
		Hashtable dataBP = null;
		Hashtable contentInfo = new Hashtable();

		String sourceContentID = (String)arguments.get("CONTENT_ID");
		String targetCategoryID = (String)arguments.get("TARGET_CATEGORY_ID");

		Hashtable params = new Hashtable();

		RowSet rowset = null;
		Row row = null;

		dataMP = content.getMPInfo();
		// The source version is kept before the reset because it names the XML file read below,
		// e.g. version 3.2 reads 3.2.xml while the copy starts at 1.0.
		String sourceVersion = (String) dataMP.get("VERSION");
		dataMP.put("VERSION", "1.0");
		// Dates, preview flag and id are removed so the copy does not carry the source's values.
		dataMP.remove("CREATE_DATE");
		dataMP.remove("UPDATE_DATE");
		dataMP.remove("IS_PREVIEW");
		dataMP.remove("CONTENT_ID");

		String sourceEntryID = (String)dataMP.get("ENTRY_TEMPLATE_ID");
		String sourceCategoryID = content.getCategoryID();
		dataMP.put("CATEGORY_ID", targetCategoryID);

		dataME = content.getMEInfo();

		String targetPath = contentController.getContentPath(content.getID(), sourceVersion, content.getCategoryID());
		HashMap map = rollbackMPinfo(content, new File(targetPath+"/"+sourceVersion+".xml"));

		// Extension values are read from the stored XML of the source version, and where keys
		// overlap, putAll lets the XML values win over getMEInfo.
		dataME.putAll(getExtensionInfo(content, map));
		// Fixed version comment recorded for every copy.
		dataME.put("VERSION_COMMENTS", "컨텐츠 복사 등록");

		dataBP = content.getBPInfo();

		params.clear();
		String sourceCategoryEntryID = null;
		String targetCategoryEntryID = null;

		params.put("CATEGORY_ID", sourceCategoryID);
		params.put("ENTRY_TEMPLATE_ID", sourceEntryID);
		rowset = (RowSet)Request.request(Request.SELECT, "CATEGORY_ENTRY", params);

		// The source category must already link the entry template; without that row the copy
		// aborts before any insert is made.
		if (rowset != null && rowset.size()!=0) {
			sourceCategoryEntryID = rowset.getRow(0).getString("CATEGORY_ENTRY_ID");
		}
		else {
			throw new Exception("Source 컨텐츠 입력 템플릿이 해당 카테고리에 설정 되어 있지 않습니다.");
		}

		params.clear();
		params.put("CATEGORY_ID", targetCategoryID);
		params.put("ENTRY_TEMPLATE_ID", sourceEntryID);

		rowset = (RowSet)Request.request(Request.SELECT, "CATEGORY_ENTRY", params);

		if(rowset != null && rowset.size() != 0) {
			targetCategoryEntryID = rowset.getRow(0).getString("CATEGORY_ENTRY_ID");
		}
		else {
			// A missing link in the target is created, and the flags let actionFinished report
			// which copies brought their template along; the FALSE set here is overwritten by
			// copyFolderMap unless its category lookup returns null.
			targetCategoryEntryID = (String)Request.request(Request.INSERT, "CATEGORY_ENTRY", params);
			resultTable.put("COPIED_ENTRY_TEMPLATE", "TRUE");
			resultTable.put("HAS_FOLDER_MAP", "FALSE");
		}

		params.clear();
		params.put("SOURCE_CATEGORY_ID", sourceCategoryID);
		params.put("SOURCE_ENTRY_TEMPLATE_ID", sourceEntryID);
		params.put("TARGET_CATEGORY_ID", targetCategoryID);
		// copyFolderMap clears params and returns the same resultTable it was given.
		resultTable = copyFolderMap(params, resultTable);

		params.clear();
		String sourceEntryPresentationID = null;
		params.put("CATEGORY_ENTRY_ID", sourceCategoryEntryID);
		// Only the first presentation template of the source entry is carried over, and a target
		// entry that already has it gets no duplicate.
		rowset = (RowSet)Request.request(Request.SELECT, "ENTRY_PRESENTATION", params);

		if(rowset != null && rowset.size() != 0) {
			sourceEntryPresentationID = rowset.getRow(0).getString("PRESENTATION_TEMPLATE_ID");
			params.clear();
			params.put("CATEGORY_ENTRY_ID", targetCategoryEntryID);
			params.put("PRESENTATION_TEMPLATE_ID", sourceEntryPresentationID);
			rowset = (RowSet)Request.request(Request.SELECT, "ENTRY_PRESENTATION", params);

			if(rowset == null || rowset.size() == 0) {
				Request.request(Request.INSERT, "ENTRY_PRESENTATION", params);
			}
		}
		resultTable.put("SOURCE_CONTENT_ID", sourceContentID);
		resultTable.put("SOURCE_CATEGORY_ID", sourceCategoryID);
		resultTable.put("SOURCE_CONTENT_VERSION", sourceVersion);

		if(dataMP != null) contentInfo.put("MP_INFO", dataMP);
		if(dataME != null) contentInfo.put("ME_INFO", dataME);
		if(dataBP != null) contentInfo.put("BP_INFO", dataBP);

		return contentInfo;
	}

	public Hashtable copyFolderMap(Hashtable params, Hashtable resultTable) {

		String sourceCategoryID = (String)params.get("SOURCE_CATEGORY_ID");
		String sourceEntryID = (String)params.get("SOURCE_ENTRY_TEMPLATE_ID");
		String targetCategoryID = (String)params.get("TARGET_CATEGORY_ID");

		String fullPath = null;
		String folderType = null;

		params.clear();
		params.put("CATEGORY_ID", targetCategoryID);
		RowSet categorySet = (RowSet)Request.request(Request.SELECT, "CATEGORY", params);
		// On a null lookup, HAS_FOLDER_MAP stays as the caller left it.
		if(categorySet == null) return resultTable;
		folderType = categorySet.getRow(0).getString("FOLDER_TYPE");
		fullPath = categorySet.getRow(0).getString("FULL_PATH");

		params.clear();

		// Only folder type P gets folder maps: for each server of the target category, a missing
		// row for category, entry template and server is inserted with the category's FULL_PATH,
		// and existing rows are left as they are.
		if(folderType != null && folderType.equals("P")) {
			ArrayList list = new ArrayList();

			list.add(targetCategoryID);
			params.put("PARAM", list);
			RowSet serverSet = (RowSet)Request.request(Request.QUERY, "SELECT_SERVER_LIST_BY_CATEGORY", params);

			if(serverSet != null && serverSet.size() > 0) {
				for(int i = 0; i < serverSet.size(); i++) {
					params.clear();
					params.put("CATEGORY_ID", targetCategoryID);
					params.put("ENTRY_TEMPLATE_ID", sourceEntryID);
					params.put("SERVER_ID", serverSet.getRow(i).getString("SERVER_ID"));

					RowSet target = (RowSet)Request.request(Request.SELECT, "FOLDER_MAP" ,params);
					if(target == null || target.size() == 0) {
						// TARGET_PATH is added after the lookup so it is not part of the search
						// key; params is cleared again for the next server.
						params.put("TARGET_PATH", fullPath);
						Request.request(Request.INSERT, "FOLDER_MAP", params);
					}
				}
			}
			resultTable.put("HAS_FOLDER_MAP", "TRUE");
		}
		else {
			resultTable.put("HAS_FOLDER_MAP", "FALSE");
		}

		return resultTable;
	}	

	/**
	 * Maps each element child of the first wcm_content element to its text, but only when that
	 * text is a non-empty CDATA section, e.g. SUMMARY_ME holding CDATA abc gives SUMMARY_ME ->
	 * abc, while plain text or empty CDATA is skipped.
	 */
	public HashMap rollbackMPinfo(Content content, File file) {

		HashMap map = new HashMap();
		ContentController contentController = new ContentController();

		DOMReader reader = new DOMReader();
		reader.readXML(file);
		Document doc = reader.getDocument();
		NodeList list = doc.getElementsByTagName("wcm_content");

		if(list != null && list.getLength() > 0) {

			Element e = (Element)list.item(0);

			if(e.hasChildNodes()){
				NodeList child = e.getChildNodes();

				for(int i=0; i < child.getLength(); i++) {
					Node childElement = child.item(i);

					// 1 is Node.ELEMENT_NODE, so text and comment nodes between elements are
					// ignored.
					if(childElement.getNodeType() == 1) {
						String key = childElement.getNodeName();

						if(childElement.hasChildNodes()
								&& childElement.getFirstChild().getNodeType() == Node.CDATA_SECTION_NODE) {
							String value = childElement.getFirstChild().getNodeValue();

							if(value != null && !value.equals("")) {
								map.put(key, value);
							}
						}
					}
				}
				return map;
			}
		}
		// The map stays empty when there is no wcm_content element or it has no children.
		return map;
	}

	public Hashtable getExtensionInfo(Content content, HashMap map) {

		Hashtable extensionTable = new Hashtable();
		ContentController contentController = new ContentController();

		if(map != null && map.size() > 0) {

			Iterator i = map.keySet().iterator();
			while(i.hasNext()) {
				String key = (String) i.next();

				// Only keys ending in ME with a non-empty value are kept, e.g. SUMMARY_ME stays
				// and TITLE is dropped; a null or empty map gives an empty table.
				if(key != null && key.endsWith("ME")) {
					String value = (String)map.get(key);
					if(value != null && !value.equals("")) {
						extensionTable.put(key, value);

						if(key.endsWith("_HTML_")) {
							contentController.checkLimitedLength(extensionTable, key, value);
						}
					}
				}
			}
			return extensionTable;
		}
		return extensionTable;
	}

	@Override
	public void deployContent(Session session, List contentList, ContentController contentController) {

		// Deploys the ids that register.execute collected in successedList to TEST_SERVER rather
		// than the contentList argument; since convertArgument resets that list, only this
		// request's copies are sent.
		contentController.deployContent(
				DEPLOY_CONTENT, 0, null, TEST_SERVER, successedList, null, null, session.userID
		);
		log.log(command, "Behavior.deployContent()" + successedList, Log.MIDDLE_LEVEL);
	}
}
