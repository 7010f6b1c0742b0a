/*
 * Rolls a content item back to an earlier version by copying that version's files into a newly
 * numbered version and rebuilding the record from the copy. convertArgument stores COMMENTS,
 * UPDATE_TYPE and ROLLBACK_VERSION in fields, so it must run before doExecute. doExecute calls
 * action, then writes the content row as WIP and inserts a WIP version row. action copies the
 * version directory and renames its XML. It then reads the wcm_content values into a map,
 * duplicates attachment rows and replaces CONTENT_EXTENSION rows with the ME_ entries.
 */
package elletia.web.controller.content.contentBehavior;

import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import elletia.beans.repository.Request;
import elletia.beans.util.URLDecoder;
import elletia.beans.xml.DOMReader;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.content.ContentController;
import elletia.web.controller.content.resource.Content;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Rollback extends Behavior {

	/**
	 * Per-request state kept on the instance: filled by convertArgument and read later by action
	 * and doExecute.
	 */
	public String comments = null;
	
	String updateType = null;
	String rollbackVersion = null;
	
	Rollback() {
		command = "ROLLBACK";
	}

	public void checkArgument(Session session, Hashtable arguments) throws Exception {

	}

	/**
	 * Returns null because the arguments are kept in the fields above rather than in a converted
	 * table.
	 */
	public Hashtable convertArgument(Session session, Hashtable arguments) throws Exception {
		comments = (String)arguments.get("COMMENTS"); 
		updateType = (String)arguments.get("UPDATE_TYPE");  //버전 업 타입
		rollbackVersion = (String)arguments.get("ROLLBACK_VERSION"); //rollback을 시킬 버전
		updateType = (String)arguments.get("UPDATE_TYPE");
		return null;
	}

	public void actionFinished(Session session, List list) throws Exception {

	}

	public void actionFinished(Session session, Content content, boolean result) {

	}

	protected Content doExecute(Session session, Content content, Hashtable arguments) throws Exception {



		try {

			
			// Must run first: action ends by setting the content's version to the new one, so the
			// VERSION written below is the new number, not the old one.
			action(session, content, arguments);

			// 수정 사유를 디코딩하여 설정한다.
			if(this.comments != null) {
				content.setComments(URLDecoder.decode(this.comments, Request.getCharSet()));
			}

			String sysdate = (String)Request.request(Request.SYSTEM, "DATE", null);
			Hashtable data = new Hashtable();
			data.put("CONTENT_ID", content.getID());
			data.put("VERSION", content.getVersion());
			// The rolled-back content is stored as work in progress, and insertVersion records a
			// version row with the same state.
			data.put("CONTENT_STATE", "WIP");
			data.put("UPDATE_DATE", sysdate);
			data.put("UPDATE_USER_ID", session.getUserID());
			data.put("UPDATE_USER_ID", session.getUserID());
			data.put("NAME", content.getName());
			content.update(data);
			
			content.insertVersion("WIP");

		} catch (Exception e) {

			// Rethrown unchanged, so failures from action or the updates reach the caller as they
			// are.
			throw e;

		}

		return content;
	}

	public void action(Session session, Content content, Hashtable data) throws Exception {
		
		
		/*
		 * 1. 원본 컨텐츠 내용을 신규버전으로 copy한다.
		 * 2. copy 된 신규버전 XML에서 MP 정보를 가져와서 content 정보를 업데이트 한다.
		 * 3. 첨부파일 정보를 신규버전으로 저장
		 * 4. ME 정보를 가져와서 CONTENT_EXTENSION 에 저장
		*/
		if (rollbackVersion != null && !isSinglePathSegment(rollbackVersion)) {
			// rollbackVersion is used both as a directory segment of the source path and as the
			// XML file name, so any value other than one plain name is refused; null is passed
			// through to getContentPath.
			throw new IllegalArgumentException("Invalid ROLLBACK_VERSION: " + rollbackVersion);
		}
		// The new number is derived from the current version, state and UPDATE_TYPE, not from the
		// version being restored.
		String contentNewVersion = contentController.getNewContentVersion(content.getID(), content.getVersion(), content.getContentState(), updateType );
		String sourcePath = contentController.getContentPath(content.getID(),rollbackVersion,content.getCategoryID());
		String targetPath = contentController.getContentPath(content.getID(),contentNewVersion,content.getCategoryID());
		
		//복사한다.
		content.copy(sourcePath, targetPath);
		
		/*
		 * 복사되고 난 후 파일명도 컨텐츠 버전 형태로 변경
		 */
		File f = new File(targetPath+"/"+rollbackVersion+".xml"); 
		// The copy still carries the old version's XML name; for rollback version 3 and new
		// version 5, 3.xml becomes 5.xml, which rollbackMPinfo then reads.
		f.renameTo(new File(targetPath+"/"+contentNewVersion+".xml"));
		
		//MP정보를 가져온다.
		HashMap map =  rollbackMPinfo(content, new File(targetPath+"/"+contentNewVersion+".xml"));
		System.out.println("map:::::::::::::"+map);
		
		// Attachment rows are looked up under the old version and re-inserted under the new one.
		insertAttachFileInfo(content,rollbackVersion,contentNewVersion);
		
		// The map holds every wcm_content value; only its ME_ keys reach CONTENT_EXTENSION.
		insertExtensionInfo(content,map);

		//현재 version update
		content.setVersion(contentNewVersion);
	}

	/**
	 * True only for a non-empty name other than . or .. with no /, \ or NUL that equals its own
	 * File.getName(). For example, "3" passes, while "../3" and "a/b" fail.
	 */
	private static boolean isSinglePathSegment(String name) {
		if (name.length() == 0 || name.equals(".") || name.equals("..")) {
			return false;
		}
		if (name.indexOf('/') >= 0 || name.indexOf('\\') >= 0 || name.indexOf('\0') >= 0) {
			return false;
		}
		return new File(name).getName().equals(name);
	}
	/**
	 * Also sets the content name from the MP_NAME entry, which is null if the XML has none.
	 */
	public HashMap rollbackMPinfo(Content content, File f) {
			
		HashMap map = new HashMap();
		
		ContentController contentController = new ContentController();
		
		
		DOMReader reader = new DOMReader();
		reader.readXML(f);
		Document doc = reader.getDocument();
		
		//wcm_content 노드 밑의 모든 노드는 MP 정보이다. 
		NodeList nodes = doc.getElementsByTagName("wcm_content");
		// Only the first wcm_content element is read. Each direct child element whose first child
		// is a non-empty CDATA section becomes an entry keyed by tag name, so
		// <MP_NAME><![CDATA[Intro]]></MP_NAME> gives MP_NAME→Intro.
		if (nodes != null && nodes.getLength() > 0) {
			
			Element content_element = (Element)nodes.item(0);
		
			if ( content_element.hasChildNodes() ) { 

				NodeList childs = content_element.getChildNodes();
				
				for(int i=0; i < childs.getLength(); i++) {
					Node child = childs.item(i);
					if (child.getNodeType() == Node.ELEMENT_NODE) {
						String key = child.getNodeName();
						if (child.hasChildNodes()) {
							// Plain text content, or whitespace ahead of the CDATA, leaves the
							// element out of the map.
							if (child.getFirstChild().getNodeType() == Node.CDATA_SECTION_NODE){
								String data = child.getFirstChild().getNodeValue();
								if (data != null && !data.equals("")) {
									map.put(key, data);
								}
							}
						}
					}
				}
			}//END OF If
		} //END OF If
		
		//컨텐츠명 변경
		content.setName((String)map.get("MP_NAME"));
		
		return map;

	}
	public void insertExtensionInfo(Content content, HashMap map) {

		Hashtable extensionTable = new Hashtable();
		ContentController contentController = new ContentController();
			
		//ME 테이블에 insert한다.
		if (map != null && map.size() > 0) {
			
			Iterator key_iter = map.keySet().iterator();
			for(;key_iter.hasNext();) {
				String key = (String) key_iter.next();
				if (key != null && key.startsWith("ME_")) {
					String data = (String) map.get(key);
					if (data != null && !data.equals("")) {
						extensionTable.put(key, data);
						// Only keys ending in _HTML_ go through checkLimitedLength, which receives
						// the table and the value.
						if (key.endsWith("_HTML_")) {
							contentController.checkLimitedLength(extensionTable,key,data);
						}
					}
				}
			}
		}

		// Called even with an empty table, so the content's existing extension rows are still
		// deleted.
		insertME(content.getID(), extensionTable);
		
	}
	// 기존 ME 정보를 삭제한 후 다시 저장한다.
	public void insertME(String id, Hashtable extensionValue) {
		
		if (extensionValue == null)
			return;
	
		Hashtable param = new Hashtable();
		param.put("CONTENT_ID", id);
		// All extension rows for the content are removed first, so attributes from the replaced
		// version do not linger.
		Request.request(Request.DELETE, "CONTENT_EXTENSION", param);
		Enumeration en = extensionValue.keys();
		// param is reused, so each insert sends CONTENT_ID with the latest ATTRIBUTE and VALUE.
		for(;en.hasMoreElements();) {
			String key = (String) en.nextElement();
			//NOTICE_LIST 항목은 INSERT하지 않는다.
			if (key.startsWith("_NOTICE_LIST")) continue;
			if (key != null && extensionValue.get(key) != null) {		
				String value = (String)extensionValue.get(key);				
				param.put("ATTRIBUTE", key);
				param.put("VALUE", value);
			}
			
			Request.request(Request.INSERT, "CONTENT_EXTENSION", param);			
		}
	}

	//첨부파일 정보를 동일하게 저장
	public void insertAttachFileInfo(Content content,String rollbackVersion, String contentNewVersion) {
		
		Hashtable data = new Hashtable();
		data.put("DATA_ID", content.getID());
		data.put("DATA_TYPE", "CONTENT");
		data.put("VERSION", rollbackVersion);
		
		RowSet rowset = (RowSet) Request.request( Request.SELECT, "ATTACH_FILE", data);
		
		if(rowset== null || rowset.size() == 0) {
			return;
		}
		
		for(int i = 0 ;i<rowset.size(); i++) {
			
			Row row = rowset.getRow(i);
			String attachFileName =  row.getString("FILE_NAME");
			String attachFileType =  row.getString("FILE_TYPE");
			
			// The rowset is already fetched, so data can be cleared and reused; clearing keeps one
			// row's fields from leaking into the next insert.
			data.clear();
			
			data.put("DATA_ID", content.getID());
			data.put("DATA_TYPE", "CONTENT");
			data.put("VERSION", contentNewVersion);
			data.put("FILE_NAME", attachFileName);
			data.put("FILE_TYPE", attachFileType);
			// A null DO_OPEN is stored as an empty string.
			data.put("DO_OPEN",row.getString("DO_OPEN") == null?"":row.getString("DO_OPEN"));
			// A null ENTRY_PARAM_NAME is left out of the insert and only logged.
			if(row.getString("ENTRY_PARAM_NAME")==null){
				System.out.println("ENTRY_PRAM_NAME 컬럼값이 null 입니다. CONTENT_ID : "+ content.getID() + " version : "+ rollbackVersion);
			} else {
				data.put("ENTRY_PARAM_NAME",row.getString("ENTRY_PARAM_NAME"));
			}
			Request.request(Request.INSERT, "ATTACH_FILE", data);
			
		}		
		
	
	}
}
