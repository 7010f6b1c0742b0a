/*
 * Handles the UPDATE_CONTENT command for collection content. convertArgument reads workflow users,
 * servers, presentation states, comments and the version update type into the session and fields.
 * checkArgument loads the stored content row, fills MP_INFO with user, date, WIP state, a new
 * version and any stored columns the request left out, and merges the BP file parameters with the
 * stored attachments. action then updates the content, moves the uploaded file from the collection
 * root, copies or prunes unchanged attachments, applies the version policy and writes the XML.
 * checkArgument reads versionUpdateType, which only convertArgument sets, and action reads
 * oldVersion, comments and unchangedFileList, which those two methods fill.
 */
package elletia.web.controller.content.contentBehavior.upload;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import elletia.beans.repository.Request;
import elletia.beans.util.Assert;
import elletia.beans.util.Util;
import elletia.fw.sql.RowSet;
import elletia.web.controller.content.ContentConstants;
import elletia.web.controller.content.contentBehavior.Session;
import elletia.web.controller.content.policy.PolicyConstant;
import elletia.web.controller.content.resource.AttachFile;
import elletia.web.controller.content.resource.Content;
import elletia.web.controller.content.resource.ElletiaContentImpl;

/**
 * Collection 컨텐츠 수정을 담당하며 UPDATE_CONTENT 커맨드를 처리함 <br>
 */
public class UpdateCollection extends UploadBehavior{

	/**
	 * 컨텐츠 버젼이 업데이트될 타입을 저장
	 */
	String versionUpdateType = null;
	/**
	 * 변경되지 않은 파일들을 저장
	 */
	Hashtable unchangedFileList = new Hashtable();
	
	/**
	 * 기존 버젼을 저장한다.
	 */
	String oldVersion = null;
	/**
	 * 코멘트 
	 */
	String comments = null;

	public UpdateCollection() {
		// Sets the command name this behavior answers to.
		command = "UPDATE_CONTENT";
	}

	public void action(Session session, Content content, Hashtable data)
			throws Exception {

		// Copies the stored version read in checkArgument and the comments read in convertArgument
		// onto the content before it is updated.
		content.setOldVersion(oldVersion);
		content.setComments(comments);

		// The policy is told this is not new content, and is given the entry template IDs that
		// createContentInstance registered in session.entryList.
		policy.fileNameRulePolicy.init(false, session.entryList); //isNew, List<String>

		//컨텐츠를 수정한다.
		content.update(versionUpdateType);

		//새로온 첨부파일 넣음
		collectFile(content);
		//변화가 없는 첨부파일 복사
		unchangedFileCopy(content);

		//정책을 적용
		policy.apply(content, PolicyConstant.VERSION_POLICY);

		//XML 파일을 저장
		content.writeXMLFile();
	}
	
	/**
	 * Collection 루트에 올라온 첫 번째 첨부파일을 컨텐츠 경로로 옮기고 원본은 삭제한다.
	 * @param content
	 */
	public void collectFile(Content content) {
		ArrayList list = content.getAttachFileList();
		if(list != null && list.size() > 0) {
			// Only the first attachment is moved. Its bare name is joined straight onto the
			// COLLECTION_ROOT value with no separator added, so that root must end with one.
			String fileName = ((AttachFile)list.get(0)).getFile().getName();
			Hashtable data = new Hashtable();
			data.put("SOURCE_PATH", Request.request(Request.SYSTEM, "COLLECTION_ROOT", null) + fileName);
			data.put("DEST_PATH", content.getPath()+"/"+fileName);
			data.put("FILE","TRUE");
			Request.request(Request.COPY, null, data);
			
			//삭제한다.
			File file = new File(Request.request(Request.SYSTEM, "COLLECTION_ROOT", null) + fileName), dest = new File(content.getPath()+"/"+fileName);
			// The source is deleted only when the copy holds all of it; a missing file is
			// skipped and a failed delete is not reported.
			if(file.exists() && dest.isFile() && dest.length() == file.length()) file.delete();
			
		}		
	}


	/**
	 * MP_INFO must be present, because every branch casts and reads it without a null check.
	 */
	public Hashtable convertArgument(Session session, Hashtable arguments)throws Exception {
		
		//data를 분석한다.
		session.processID = (String)((Hashtable)arguments.get("MP_INFO")).get("WORKFLOW");

		// A workflow ID that is missing or equal to '0' means no workflow, so process users and
		// servers are collected only otherwise.
		if(session.processID != null && !session.processID.equals("0")) {
			Enumeration paramName = ((Hashtable)arguments.get("MP_INFO")).keys();
			if(paramName != null) {
				while(paramName.hasMoreElements()) {
					String name = (String)paramName.nextElement();
					if(name.startsWith("process_user_")) {
						// Each 'process_user_<activity>' key stores its value as is under the
						// activity suffix. For example, 'process_user_A1' is stored under 'A1'.
						String activity = name.substring("process_user_".length());
						session.processUser.put(activity, ((Hashtable)arguments.get("MP_INFO")).get(name));
					}
				}
			}

			String serverList = (String)((Hashtable)arguments.get("MP_INFO")).get("SERVER_LIST");
			if(serverList != null && !serverList.equals("")) {
				// SERVER_LIST is dash-separated. For example, 'S1-S2' appends 'S1' and then 'S2'.
				StringTokenizer st = new StringTokenizer(serverList,"-");
				while(st.hasMoreElements()) {
					session.processServerList.add(st.nextElement());
				}
			}
		}

		//컨텐츠 상태값을 분리함
		String [] presentationList = (String[])((Hashtable)arguments.get("MP_INFO")).remove("PRESENTATION_LIST");
		
		// PRESENTATION_LIST is taken out of MP_INFO as a String array, and each entry is appended
		// to the session's presentation list in order.
		if(presentationList != null && !presentationList.equals("")) {
					
			for(int i = 0 ; i < presentationList.length ; i++) {
				session.presenationList.add(presentationList[i]);
			}
		}

		// COMMENTS comes from the top-level arguments, not MP_INFO.
		comments = (String)arguments.get("COMMENTS");

		//컨텐츠 버젼 타입을 설정함
		if(arguments.get("ME_INFO") != null) {
			// Without ME_INFO the type keeps its earlier value. The type decides the new version
			// in checkArgument, and it decides whether unchangedFileCopy prunes (L3) or copies.
			versionUpdateType = (String)((Hashtable)arguments.get("ME_INFO")).get("ME_VERSION_UPDATE_TYPE");		
		}
		
		//모두 빈파일을 일단 생성하도록함
		policy.init(PolicyConstant.VERSION_POLICY, true);//isActive, isNeedNewFile
		policy.init(PolicyConstant.FILE_NAME_RULE_POLICY, true);//isActive, isNeedNewFile

		return arguments;
	}


	/**
	 * Wraps an ElletiaContentImpl built from the session user, arguments and category map. It also
	 * records the content's entry template ID as a key in session.entryList, which action hands to
	 * the file name rule policy.
	 */
	public Content createContentInstance(Session session, String id, Hashtable arguments) throws Exception {
		Content content = new Content(
				new ElletiaContentImpl(session.getUserID(), arguments, session.categoryMap, log), //Manager
				policy);
		content.setID(id);
		session.entryList.put(content.getEntryTemplateID(), "dummy");
		
		return content;
	}


	public void checkArgument(Session session, Hashtable arguments)  throws Exception {

		//인자가 적합한지 검사함
		Hashtable dataMP = (Hashtable)arguments.get("MP_INFO");
		// Assert fails when CONTENT_ID is absent, and again when the selection below returns
		// nothing.
		String id = (String)dataMP.get("CONTENT_ID");

		//검증하기 파라미터가 틀릴경우 강제로 에러를 던짐
		Assert.isNotNull(id);
		
		
		//테이블을 검사함
		Hashtable param = new Hashtable();
		param.put("CONTENT_ID",id);
		RowSet rowset = contentController.select(param);

		//필요한 값이 없을경우 에러를 발생시킴
		Assert.isNotNull(rowset);
		
		//사용자 ID를 설정한다.
		String sysdate = (String)Request.request(Request.SYSTEM, "DATE", null);
		dataMP.put("UPDATE_USER_ID",session.getUserID());
		// Row 0 of the selection is the stored content. The creator is kept from it, while the
		// updater and date come from this request.
		dataMP.put("CREATE_USER_ID",rowset.getRow(0).getString("CREATE_USER_ID"));
		dataMP.put("UPDATE_DATE",sysdate);
		// The updated content always goes back to the WIP state.
		dataMP.put("CONTENT_STATE", "WIP");

		// Kept for action, which gives it to the content as the old version.
		oldVersion = rowset.getRow(0).getString("VERSION");
		
		//새 버젼을 구해서 컨텐츠의 버젼을 다시 설정함.
		String contentVersion = getNewContentVersion(id,
				rowset.getRow(0).getString("VERSION"),
				rowset.getRow(0).getString("CONTENT_STATE"),
				versionUpdateType);
		// The new version is computed from the stored version, the stored state and the update
		// type set in convertArgument.
		dataMP.put("VERSION", contentVersion);

		// Each MP_LIST column the request left out is filled from the stored row when the stored
		// value is not null, so a partial request keeps the stored values.
		for(int i=0;i<ContentConstants.MP_LIST.length;i++){
			if(!dataMP.containsKey(ContentConstants.MP_LIST[i])){
				if(rowset.getRow(0).getString(ContentConstants.MP_LIST[i])!= null){
					dataMP.put(ContentConstants.MP_LIST[i],rowset.getRow(0).getString(ContentConstants.MP_LIST[i]));
				}
			}
		}

		Hashtable dataBP = (Hashtable)arguments.get("BP_INFO");
		ArrayList dataBPList = new ArrayList();
		
		//파일 변화가 없는 파일들은 복사하지 않는다. 
		unchangedHtmlAttachFile(id,
				rowset.getRow(0).getString("VERSION"),
				(String)dataMP.get("CATEGORY_ID"),
				unchangedFileList,
				dataBP);
		
		// Without BP_INFO there are no file parameters to merge, and the method ends here.
		if(dataBP==null) return;
		
		//첨부파일 파라미터를 가져온다.
		Enumeration e = dataBP.keys();
		while(e.hasMoreElements()) {
			
			String bpKey = (String)e.nextElement();
			if(bpKey.startsWith("BP_")) {
				if(bpKey.endsWith("_FILE_")) {
					//2가지 파일을 다 넣는다.
					dataBPList.add(bpKey);
					dataBPList.add(bpKey+"_NEW_");
					
					String value = (String)dataBP.get(bpKey);
					if(value != null) {
						dataBP.put(bpKey+"_NEW_",value);
					}
				}
			}
		}
		
		String version = null;
		Hashtable data = new Hashtable();
		data.put("CONTENT_ID",id);
		// Reloads the content row through the repository to get the version whose ATTACH_FILE rows
		// are read next.
		RowSet rowSet =(RowSet) Request.request(Request.SELECT, "CONTENT", data);
		//버전을 scan함
		if(rowSet != null && rowSet.size()>0){
			version = rowSet.getRow(0).getString("VERSION");
			
			data.clear();
			data.put("DATA_ID",id);
			data.put("DATA_TYPE","CONTENT");
			data.put("VERSION",version);
			rowSet = (RowSet)Request.request(Request.SELECT, "ATTACH_FILE", data);
			
			if(rowSet != null && rowSet.size()>0){
				for(int i=0;i<rowSet.size();i++){
					String key = rowSet.getRow(i).getString("ENTRY_PARAM_NAME");
					String value = rowSet.getRow(i).getString("FILE_NAME");
					
					// Stored file names overwrite the request values under each entry parameter
					// name. Only the '_NEW_' twins still hold what the request sent.
					dataBP.put(key, value);
				}
			}			
		}
		
		//2개의 파일을 합친다.
		for(int i=0;i<dataBPList.size();i++){
			String key = (String)dataBPList.get(i);
			if(key.startsWith("BP_")) {
				String tmpKey = null, tmpValue = null;
	
				
				if(key.endsWith("_FILE_")) {
					String decodedValue = (String)dataBP.get(key);
					if(dataBP.containsKey(key+"_NEW_")) {
						decodedValue = (String)dataBP.get(key+"_NEW_");
						int index = decodedValue.lastIndexOf("\\");
						if(index == -1) {
							index = decodedValue.lastIndexOf("/");
						}
						tmpKey = key;
						tmpValue = decodedValue.substring(index+1);

						// The key gets the request path back, replacing the stored name set above.
						dataBP.put(key, decodedValue);
						dataBP.put(tmpKey, decodedValue);
						
						Hashtable tmp = new Hashtable();
						tmp.put("FILE_NAME", tmpValue);
						tmp.put("CONTENT_ID", id);
						
						Request.request(Request.UPDATE, "CONTENT", tmp);
					}
					else{
						// With no twin, the stored file name is resolved inside the stored
						// version's content path and recorded as unchanged, for unchangedFileCopy
						// to use in action.
						int index = decodedValue.lastIndexOf("\\");
						if(index == -1) {
							index = decodedValue.lastIndexOf("/");
						}
						tmpValue = decodedValue.substring(index+1);
							
						String sourcePath = contentController.getContentPath(
								id, rowset.getRow(0).getString("VERSION"), (String)dataMP.get("CATEGORY_ID"));
						
						File file = new File(sourcePath,tmpValue);
						unchangedFileList.put(key, file);
					}
				}
				else if (key.endsWith("_NEW_")) {			
					// The base key is the twin's name without '_NEW_'. When the base is missing,
					// the twin's value is moved under the base key and the twin is set to the same
					// value again.
					tmpKey = key.substring(0,key.length()-"_NEW_".length());
		
					if(dataBP.containsKey(tmpKey)) {
					}
					else {
						String decodedValue = (String)dataBP.remove(key);
						int index = decodedValue.lastIndexOf("\\");
						if(index == -1) {
							index = decodedValue.lastIndexOf("/");
						}
						dataBP.put(tmpKey,decodedValue);
						dataBP.put(key,decodedValue);
					}
				}
			}
		}
	}

	/**
	 * HTML첨부 파일중 이전 버젼에서 변화가 없는 이미지 파일의 경로를 BP에 넣는다.
	 * @param id
	 * @param version
	 * @param categoryID
	 * @param unchangedFileList
	 * @param dataBP
	 */
	public void unchangedHtmlAttachFile(	
			String id,
			String version,
			String categoryID,
			Hashtable unchangedFileList,
			Hashtable dataBP) {
		
		if(dataBP == null) dataBP = new Hashtable();
		
		Hashtable data = new Hashtable();
		data.put("DATA_ID",id);
		data.put("VERSION",version);
		
		RowSet rowSet = (RowSet)Request.request(Request.SELECT, "ATTACH_FILE", data);
		String sourcePath = contentController.getContentPath(id, version, categoryID);
		
		if(rowSet != null && rowSet.size()>0){
			
			for(int i=0;i<rowSet.size();i++){
				String parameter = rowSet.getRow(i).getString("ENTRY_PARAM_NAME");
				// Only '_IMG_FILE_' entries whose file still exists under the stored version's
				// content path are added, and they are added as full paths.
				if(parameter.endsWith("_IMG_FILE_")) {
					File file = new File(sourcePath+"/"+rowSet.getRow(i).getString("FILE_NAME"));
					if(file.exists()) {
						dataBP.put(parameter, sourcePath+"/"+rowSet.getRow(i).getString("FILE_NAME"));
					}
				}			
			}
		}
	}
	
	/**
	 * 변화가 없는 첨부파일은 컨텐츠가 Update되었을때 복사를 해준다.
	 * @param content
	 */
	public void unchangedFileCopy(Content content) {

		// Update type L3 copies nothing. Every file in the content folder that is neither an
		// attachment of the content nor '<version>.xml' is deleted, and the category's file count
		// and total size drop by one and by that file's length.
		if(versionUpdateType != null && versionUpdateType.equals("L3")){
			File listFiles = new File(content.getPath());
			File[] files = listFiles.listFiles();
			if(files!=null){
				for(int i=0;i<files.length;i++){
	            	if(content.containAttachFile(Util.getFileName(files[i].getName())) == null &&
	                   !Util.getFileName(files[i].getName()).equals(content.getVersion() + ".xml") && files[i].exists()) {
	                      // The length is read before deleting, because File.length reports zero
	                      // for a file that no longer exists.
	                      long length = files[i].length();
	                      files[i].delete();
	                      content.getCategoryObj().addFileCount(-1);
	      				  content.getCategoryObj().addTotalSize(-length);
	                }
			    }	
			}		
			return;
		}
		
		// Each file recorded in checkArgument is handled only when the updated content still lists
		// an attachment with the same name.
		Enumeration e = unchangedFileList.keys();
		while(e.hasMoreElements()){
			Hashtable params = new Hashtable();
			String key = (String)e.nextElement();
			File file = (File)unchangedFileList.get(key);
			//컨텐츠쪽에서 이파일을 가지고 있는지 확인
			File tFile = content.containAttachFile(Util.getFileName(file.getName()));
			
			if(tFile!=null){
				Hashtable tmp = new Hashtable();
				tmp.put("DATA_TYPE","CONTENT");
				tmp.put("DATA_ID",content.getID());
				tmp.put("VERSION", content.getVersion());
				
				RowSet tmpRS =(RowSet) Request.request(Request.SELECT, "ATTACH_FILE", tmp);
				
				boolean delFlag = false;
				Hashtable dataBp = content.getDataBP();
				// A '<key>FLAG_' value of 'Y' in the content's BP data means delete instead of
				// copy. This version's ATTACH_FILE rows with that entry parameter are deleted, and
				// the attachment is removed from the content.
				String delFlagStr = (String) dataBp.get(key+"FLAG_");
				if("Y".equals(delFlagStr)) delFlag = true;
				if(delFlag){
					if(tmpRS!=null && tmpRS.size()>0){
						for(int i=0;i<tmpRS.size();i++){
							String entryParamName = tmpRS.getRow(i).getString("ENTRY_PARAM_NAME");
							String attachFileID = tmpRS.getRow(i).getString("ATTACH_FILE_ID");

							if(key.equals(entryParamName)){
								tmp.clear();
								tmp.put("ATTACH_FILE_ID",attachFileID);
								Request.request(Request.DELETE, "ATTACH_FILE", tmp);
							}
						}
					}

					//마지막 첨부파일을 지운다면 Content테이블의 파일명도 초기화해 줘야 한다.
					ArrayList attachFileList = content.getAttachFileList();
					content.delAttachFile(key); 
					// If the list read just before the removal is then empty, the file name is
					// cleared both on the content and in the CONTENT row.
					if(attachFileList.size() == 0){
						content.setFileName("");				
						tmp.clear();
						tmp.put("FILE_NAME", "");
						tmp.put("CONTENT_ID", content.getID());
						
						Request.request(Request.UPDATE, "CONTENT", tmp);
					}
					continue;
				}
				
				File newFile = new File(content.getPath(),Util.getFileName(tFile.getName()));
				// A file already in the new content folder is skipped, so the category count and
				// size are not raised for it again.
				if(newFile.exists()){
					continue;
				}

				params.put("SOURCE_PATH", file.getPath());
				params.put("DEST_PATH", new File(content.getPath(),Util.getFileName(tFile.getName())).getPath());
				params.put("FILE","TRUE");
				Request.request(Request.COPY, "CONTENT", params);
				
				// Category totals grow by one file and by the size of the content's matching
				// attachment.
				content.getCategoryObj().addFileCount(1);
				content.getCategoryObj().addTotalSize(tFile.length());
			}
		}
	}
}
