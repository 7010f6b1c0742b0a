/*
 * Handles an update of existing content, covering the metadata in MP_INFO and the attached files
 * in BP_INFO. checkArgument loads the stored row, fills in update metadata and the new version,
 * and folds in the existing image attachments. It also records which files are kept from the old
 * version in unchangedFileList. convertArgument parses the workflow users, server and presentation
 * lists, the comments and versionUpdateType, which checkArgument and unchangedFileCopy later read.
 * action then updates the content, receives the uploads, copies or removes the kept files, applies
 * the version policy and writes the XML.
 */
package elletia.web.controller.content.contentBehavior.upload;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

import elletia.beans.repository.Request;
import elletia.beans.util.Assert;
import elletia.beans.util.Util;
import elletia.fw.sql.RowSet;
import elletia.web.controller.content.ContentConstants;
import elletia.web.controller.content.ContentController;
import elletia.web.controller.content.PageContentController;
import elletia.web.controller.content.contentBehavior.Session;
import elletia.web.controller.content.policy.PolicyConstant;
import elletia.web.controller.content.resource.Content;
import elletia.web.controller.content.resource.ElletiaContentImpl;

public class Update extends UploadBehavior{
	
	
	/**
	 * Stays null unless ME_INFO is supplied; the value "L3" switches unchangedFileCopy from
	 * copying kept files to pruning the content directory.
	 */
	String versionUpdateType = null;
	/**
	 * Maps a BP key to its File in the old version's directory; checkArgument fills it and
	 * unchangedFileCopy reads it.
	 */
	Hashtable unchangedFileList = new Hashtable();
	/**
	 * Set from the stored row in checkArgument and passed to the content in action, so
	 * checkArgument must run first.
	 */
	String oldVersion = null;
	
	
	public Update() {
		command = "UPDATE_CONTENT";
	}
	
	/**
	 * Kept files are copied only after the new uploads are received, so a file that was just
	 * uploaded already exists in the target directory and is not overwritten.
	 */
	public void action(Session session, Content content, Hashtable data)	throws Exception {
		content.setOldVersion(oldVersion);
		content.setComments(session.comments);
		policy.fileNameRulePolicy.init(false, session.entryList);
		content.update(versionUpdateType);
		session.receiveFiles(data, content);
		unchangedFileCopy(content);		
		policy.apply(content, PolicyConstant.VERSION_POLICY);
		content.writeXMLFile();
		PageContentController controller = new PageContentController();
		
        controller.updatePageContent(content.getID());		
	}
	
	
	/**
	 * Always returns null; its results go into the session, versionUpdateType and the policies.
	 */
	public Hashtable convertArgument(Session session, Hashtable arguments) throws Exception {
		parseContentData(arguments);
		session.processID = (String)((Hashtable)arguments.get("MP_INFO")).get("WORKFLOW");
		// Workflow data is read only when WORKFLOW is present and is not "0".
		if( session.processID != null && !session.processID.equals("0") ) {
			Enumeration paramName = ((Hashtable)arguments.get("MP_INFO")).keys();
			if (paramName != null) {
				while(paramName.hasMoreElements()) {
					String name = (String)paramName.nextElement();
					if (name.startsWith("process_user_")) {
						// 13 is the length of "process_user_", so a key "process_user_A1" with the
						// value "u1-u2" appends u1 and u2 to the list for activity "A1".
						String activity = name.substring(13);
						String userList = (String)((Hashtable)arguments.get("MP_INFO")).get(name);
						if(userList != null && !userList.equals("")){
							ArrayList list = null;
							if (session.processUser.get(activity) != null){
								list = (ArrayList)session.processUser.get(activity);
							}else{
								list = new ArrayList();
							}
							StringTokenizer st = new StringTokenizer(userList, "-");
							while (st.hasMoreElements()) {
								list.add(st.nextElement());
							}
							if(list != null){
								session.processUser.put(activity, list);
							}
						}
					}
				}
			}
			// A dash-separated list such as "s1-s2" adds two servers.
			String serverList = (String)((Hashtable)arguments.get("MP_INFO")).get("SERVER_LIST");
			if( serverList != null && !serverList.equals("")) {
				StringTokenizer st = new StringTokenizer(serverList, "-");
				while(st.hasMoreElements()){
					session.processServerList.add(st.nextElement());
				}
			}
		}
		// Unlike the lists above, presentations are read whether or not a workflow is set.
		String presentationList = (String)((Hashtable)arguments.get("MP_INFO")).get("PRESENTATION_LIST");
		if( presentationList != null && !presentationList.equals("")) {
			StringTokenizer st = new StringTokenizer(presentationList, "-");
			while(st.hasMoreElements()){
				session.presenationList.add((String)st.nextElement());
			}
		}
		session.comments = (String)arguments.get("COMMENTS");
		if (arguments.get("ME_INFO") != null){
			versionUpdateType = (String)((Hashtable)arguments.get("ME_INFO")).get("ME_VERSION_UPDATE_TYPE");
		}
		policy.init(PolicyConstant.VERSION_POLICY, true);
		policy.init(PolicyConstant.FILE_NAME_RULE_POLICY, true);
		return null;
	}	
	/**
	 * Stores the entry template ID with a placeholder value; action later passes this entryList to
	 * the file name rule policy.
	 */
	public Content createContentInstance(Session session, String id, Hashtable arguments)throws Exception{
		Content  content = new Content(new ElletiaContentImpl(session.getUserID(), arguments, session.categoryMap, log), policy);
		content.setID(id);
		session.entryList.put(content.getEntryTemplateID(), "dummy");
		return content;
	}	

	public void checkArgument(Session session, Hashtable arguments)	throws Exception {
		Hashtable dataMP = (Hashtable)arguments.get("MP_INFO");
		String id = (String)dataMP.get("CONTENT_ID");
		Assert.isNotNull(id);
		
		Hashtable param = new Hashtable();
		param.put("CONTENT_ID", id);
		
		RowSet rowset = contentController.select(param);
		Assert.isNotNull(rowset);
		
		// Update metadata is written into MP_INFO itself, so later steps see it as submitted data.
		String sysdate = (String)Request.request(Request.SYSTEM, "DATE", null);
		dataMP.put("UPDATE_USER_ID", session.getUserID());
		dataMP.put("CREATE_USER_ID", rowset.getRow(0).getString("CREATE_USER_ID"));
		dataMP.put("UPDATE_DATE", sysdate);
		dataMP.put("CONTENT_STATE", "WIP");

		oldVersion = rowset.getRow(0).getString("VERSION");
		// The new version is derived from the stored version and state plus versionUpdateType,
		// which convertArgument supplies.
		String contentVersion = getNewContentVersion(id, rowset.getRow(0).getString("VERSION"), rowset.getRow(0).getString("CONTENT_STATE"), versionUpdateType);
		dataMP.put("VERSION", contentVersion);

		// Fields the request omitted are copied from the stored row, and submitted values win.
		for(int i=0; i<ContentConstants.MP_LIST.length ; i++){
			if(!dataMP.containsKey(ContentConstants.MP_LIST[i]) && rowset.getRow(0).getString(ContentConstants.MP_LIST[i]) != null)
				dataMP.put(ContentConstants.MP_LIST[i], rowset.getRow(0).getString(ContentConstants.MP_LIST[i]));
		}
		
		
		Hashtable dataBP = (Hashtable)arguments.get("BP_INFO");
		ArrayList dataBPList = new ArrayList();
		
		if(dataBP == null)
			dataBP = new Hashtable();
		// Cleared so entries from a previous call on this instance do not carry over.
		unchangedFileList.clear();
		// Existing image attachments are added to dataBP first, so their "_IMG_FILE_" keys go
		// through the "_FILE_" handling below.
		unchangedHtmlAttachFile(id,rowset.getRow(0).getString("VERSION"),(String)dataMP.get("CATEGORY_ID"), unchangedFileList, dataBP);
		if(dataBP == null)
			return;

		// Keys are gathered into a separate list first, because the loop below adds entries to
		// dataBP.
		Enumeration e = dataBP.keys();
		while (e.hasMoreElements()) {
			String bpKey = (String) e.nextElement();
			if(bpKey.startsWith("BP_") && bpKey.endsWith("_FILE_"))
				dataBPList.add(bpKey);
			else if(bpKey.startsWith("BP_") && bpKey.endsWith("_NEW_"))
				dataBPList.add(bpKey);
		}


		for(int i=0; i<dataBPList.size(); i++){
			String key = (String)dataBPList.get(i);
			if(key.startsWith("BP_") && key.endsWith("_FILE_")){
				String decodedValue = (String)dataBP.get(key);
				if(dataBP.containsKey(key+"_NEW_")){
					decodedValue = (String)dataBP.get(key+"_NEW_");
	          		int index = decodedValue.lastIndexOf("\\");
	          		if(index == -1)
	          			index = decodedValue.lastIndexOf("/");
					String tmpKey = key;
					String tmpValue = decodedValue.substring(index + 1);
					dataBP.put(key, decodedValue);
					dataBP.put(tmpKey, decodedValue);
					Hashtable tmp = new Hashtable();
					tmp.put("FILE_NAME", tmpValue);
					tmp.put("CONTENT_ID", id);
					Request.request(Request.UPDATE, "CONTENT", tmp);
				}else{
	          		// With no replacement, the file is kept: it is resolved to the same name in
	          		// the old version's directory and queued for unchangedFileCopy.
	          		int index = decodedValue.lastIndexOf("\\");
	          		if(index == -1)
	          			index = decodedValue.lastIndexOf("/");
					String tmpValue = decodedValue.substring(index + 1);
					String sourcePath = contentController.getContentPath(id,rowset.getRow(0).getString("VERSION"),(String)dataMP.get("CATEGORY_ID"));
					File file = new File(sourcePath,tmpValue);
					unchangedFileList.put(key, file);
				}
				
			}else if(key.startsWith("BP_") && key.endsWith("_NEW_")){
				// A "_NEW_" key with no base key, such as "BP_2_NEW_", stores its value under
				// "BP_2" as well as under itself.
				String tmpKey = key.substring(0,key.length() - "_NEW_".length());
				if(!dataBP.containsKey(tmpKey)){
					String decodedValue = (String)dataBP.remove(key);
              		int index = decodedValue.lastIndexOf("\\");
              		if(index == -1)
              			index = decodedValue.lastIndexOf("/");
					dataBP.put(tmpKey, decodedValue);
					dataBP.put(key, decodedValue);
				}
			}
		}
	}
	
	/**
	 * Adds to dataBP the full path of each stored attachment that has an "_IMG_FILE_" parameter
	 * and whose file still exists on disk.
	 */
	public void unchangedHtmlAttachFile(String id,String version,String categoryID,Hashtable unchangedFileList,Hashtable dataBP){
		Hashtable data = new Hashtable();
		data.put("DATA_ID",id);
		data.put("VERSION",version);
		
		RowSet rowSet = (RowSet)Request.request(Request.SELECT,"ATTACH_FILE",data);
		String parameter ="";
		String fileName ="";
		String sourcePath = contentController.getContentPath(id,version,categoryID);

		if(rowSet != null && rowSet.size() > 0){
			for(int i=0;i<rowSet.size();i++){
				parameter = rowSet.getRow(i).getString("ENTRY_PARAM_NAME");	
				if(!parameter.endsWith("_IMG_FILE_"))
					continue;
				fileName = rowSet.getRow(i).getString("FILE_NAME");
				File file = new File(sourcePath + "/" + fileName);
				if(! file.exists())
					continue;
				// When a new upload targets the same parameter, the old image moves to a free key.
				// For "BP_3_IMG_FILE_" the prefix is "BP_" and the suffix "_IMG_FILE_", so the
				// code tries "BP_1000_IMG_FILE_", then "BP_1001_IMG_FILE_", and so on.
				if(dataBP.containsKey(parameter+"_NEW_")){
					int sIdx = parameter.indexOf("_");
					int eIdx  = parameter.indexOf("_",sIdx + 1);
					String preFix = parameter.substring(0,sIdx + 1);
					String endFix = parameter.substring(eIdx);
					int cnt = 0;
					while(true){
						parameter = preFix+"100"+cnt+endFix;
						if(!dataBP.containsKey(parameter))
							break;
						cnt ++;
					}
					dataBP.put(parameter, sourcePath + "/" + fileName);
					continue;
				}
					
				dataBP.put(parameter, sourcePath + "/" + fileName);
			}
		}
	}
	
	public void unchangedFileCopy(Content content){
		// Copy mode applies whenever versionUpdateType is null or anything other than "L3".
		if(versionUpdateType == null || !versionUpdateType.equals("L3")){
			Enumeration e = unchangedFileList.keys();
			File tFile = null;
			while(e.hasMoreElements()){
				Hashtable params = new Hashtable();
				String key = (String)e.nextElement();

				File file = (File)unchangedFileList.get(key);
				tFile = content.containAttachFile(Util.getFileName(file.getName()));
				// Entries the content does not list as attachments are skipped, except image keys,
				// which are always processed.
				if(tFile == null && !key.endsWith("_IMG_FILE_"))
					continue;
				
				Hashtable tmp = new Hashtable();
				tmp.put("DATA_TYPE", "CONTENT");
				tmp.put("DATA_ID", content.getID());
				tmp.put("VERSION", content.getVersion());
				RowSet tmpRS = (RowSet)Request.request(Request.SELECT, "ATTACH_FILE", tmp);
				
				boolean delFlag = false;
				
				Hashtable dataBp = content.getDataBP();
				// A flag key is the BP key with "FLAG_" appended, and the value "Y" marks the file
				// for deletion.
				String delFlagStr = (String)dataBp.get(key+"FLAG_");
				if ("Y".equals(delFlagStr)){
					delFlag = true;
				}

				if(delFlag){
					if(tmpRS != null && tmpRS.size() > 0){
						for(int i=0; i<tmpRS.size(); i++){
							String entryParamName = tmpRS.getRow(i).getString("ENTRY_PARAM_NAME");
							String attachFileID = tmpRS.getRow(i).getString("ATTACH_FILE_ID");
							if(key.equals(entryParamName)){
								tmp.clear();
								tmp.put("ATTACH_FILE_ID", attachFileID);
								Request.request(Request.DELETE, "ATTACH_FILE", tmp);
							}
						}
					}					
					// The content's FILE_NAME is cleared only when the attachment list is empty
					// after the deletion.
					ArrayList attachFileList = content.getAttachFileList();
					content.delAttachFile(key);
					if(attachFileList.size() == 0){
						content.setFileName("");
						tmp.clear();
						tmp.put("FILE_NAME", "");
						tmp.put("CONTENT_ID", content.getID());
						Request.request(Request.UPDATE, "CONTENT", tmp);
					}
					continue;
				}

				String fileName = "";
				// Image keys use the kept file itself as the source, so tFile can be null at the
				// check above without breaking the size update below.
				if(key.endsWith("_IMG_FILE_")){
					fileName = file.getName();
					tFile = file;
				}else{
					fileName = tFile.getName();
				}
				
				File newFile = new File(content.getPath(), Util.getFileName(fileName));
				// An existing target, such as a file just uploaded under the same name, is left in
				// place and not counted again.
				if(newFile.exists()){
					continue;
				}

				params.put("SOURCE_PATH", file.getPath() );
				params.put("DEST_PATH", new File( content.getPath(), Util.getFileName(fileName)).getPath() );
				params.put("FILE", "TRUE");
				Request.request(Request.COPY, "CONTENT", params);
				// The category's file count and total size grow by one file and its length for
				// each copy.
				content.getCategoryObj().addFileCount(1);
				content.getCategoryObj().addTotalSize(tFile.length());
				// register the copied image as an attach file
				if(key.endsWith("_IMG_FILE_")){
					Hashtable tempImgHT = new Hashtable();
					tempImgHT.put("DATA_ID", content.getID());
					tempImgHT.put("DATA_TYPE", "CONTENT");
					tempImgHT.put("VERSION", content.getVersion());
					tempImgHT.put("FILE_NAME", fileName);
					tempImgHT.put("ENTRY_PARAM_NAME", key);
					tempImgHT.put("DO_OPEN", "Y");
					tempImgHT.put("FILE_TYPE", "FILE");
					Request.request(Request.INSERT,"ATTACH_FILE", tempImgHT);
				}
			}
		}else{
			// Deletes every file in the content directory that is neither an attachment nor
			// "<version>.xml". Each deletion lowers the category's count by one and its total size
			// by the file's length.
			File listFiles = new File(content.getPath());
			File[] files = listFiles.listFiles();
			if(files != null){
				for(int i = 0; i < files.length; i++){
					if(content.containAttachFile(Util.getFileName(files[i].getName())) == null && !Util.getFileName(files[i].getName()).equals(content.getVersion() + ".xml")){
						if(files[i].exists()){
							long size = files[i].length();
							files[i].delete();
							content.getCategoryObj().addFileCount(-1);
							content.getCategoryObj().addTotalSize(-size);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Deploys the list page for the processed items under the session user.
	 */
	public void actionFinished(Session session, List list) throws Exception{
		ContentController contentCtrl = new ContentController();
		contentCtrl.deployListPage(session.getUserID(), (ArrayList)list);
	}
}
