/*
 * Registers a copy of a content item during migration, then moves each attachment from the temp
 * file area into the new content's folder, renaming it by a per-template file name rule when one
 * exists. action builds the MP/ME/BP maps with checkContentData and registers them through the
 * static register behavior. For each attachment it asks applyFileNameRule for a new name; that
 * method reads rules from ENTRY_PROPERTIES and splits them with getFileNameRuleTokenList. When the
 * name changes, renameFileRows updates the stored rows. deployContent deploys the ID that action
 * left in successedList, so action must run first.
 */
package elletia.web.controller.content.contentBehavior.upload;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import elletia.beans.repository.Request;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.content.ContentController;
import elletia.web.controller.content.contentBehavior.Behavior;
import elletia.web.controller.content.contentBehavior.Log;
import elletia.web.controller.content.contentBehavior.Session;
import elletia.web.controller.content.resource.AttachFile;
import elletia.web.controller.content.resource.Content;
import elletia.web.controller.workflow.ProcessController;

public class RegisterMigrationContent extends Behavior {
	String targetCategoryID = null;
	String sourceCategoryID = null;
	ArrayList successedList = new ArrayList();		//성공한 컨텐츠의 ID 를 가지고있는 list
	Hashtable resultTable = new Hashtable();
	String sourcePath = null;
	String targetPath = null;
	
	public void checkArgument(Session session,Hashtable arguments)throws Exception{
	
	}

	/**
	 * Description:Convert a arguments
	 */
	public Hashtable convertArgument(Session session,Hashtable arguments)throws Exception{
		// Arguments pass through unchanged, so no workflow users, servers or presentation lists
		// are read into the Session here; deployContent uses whatever the Session already holds.
		return arguments;
	}
	
	/**
	 * Description:handling for the action result
	 */
	public void actionFinished(Session session,Content content,boolean result){}
	
	/**
	 * Description:Do a action
	 */
	protected Content doExecute(Session session,Content content,Hashtable arguments)throws Exception{
		// Returns the newly registered content rather than the source item.
		return action(session, content, arguments);
	}
	
	public Content action( Session session, Content content, Hashtable data ) throws Exception
	{

		this.sourcePath = content.getCategoryObj().getSiteName() + "/" + content.getCategoryObj().getFullPath();
		Hashtable contentInfo = checkContentData(content, data);
		
		register.contentController = contentController;
		Content targetContent = Behavior.register.execute( session,null, contentInfo, successedList );
		//등록된 컨텐츠 경로 저장
		successedList.clear();
		// Only the new ID is kept, so deployContent deploys exactly this content.
		successedList.add(targetContent.getID());
		this.targetPath = targetContent.getCategoryObj().getSiteName() + "/" +targetContent.getCategoryObj().getFullPath();
		
		
		//파일명 변환 (하나의 컨텐츠에 여러개의 파일이 올라갈 수 있음.)
		ArrayList list = new ArrayList();
		list = targetContent.getAttachFileList();
		// CONTENT_ID and CATEGORY_ID fill the ${CONTENT_ID} and ${CATEGORY_ID} placeholders, and
		// ENTRY_TEMPLATE_ID selects which template rules are looked up.
		Hashtable contentInformation = new Hashtable();
		contentInformation.put("CONTENT_ID",targetContent.getID());
		contentInformation.put("ENTRY_TEMPLATE_ID",targetContent.getEntryTemplateID());
		contentInformation.put("CATEGORY_ID",targetContent.getCategoryID());

		if(list != null && list.size() > 0)
		{
			for(int i = 0; i < list.size(); i++){
				String fileName = ((AttachFile)list.get(i)).getFile().getName();
				Hashtable data2 = new Hashtable();
				
				String dir = "";

				// getParamName ties the file to its template field, e.g. BP_234, so only the rule
				// for that field is applied.
				String newFileName = applyFileNameRule(contentInformation,((AttachFile)list.get(i)).getParamName(), fileName);
                //파일명 변환은 되었는데 파일명이 NULL 값인경우 원래 파일명을 가져온다.
				if(newFileName == null || "".equals(newFileName) || "NULL".equals(newFileName) )
					newFileName = fileName;

				//임시 디렉토리 경로
				String sourcePath = (String)Request.request(Request.SYSTEM,"TEMPFILE_ROOT",null);

				// A trailing slash is trimmed so the path has exactly one separator: both /tmp/
				// and /tmp give /tmp/pic02.jpg.
				if(sourcePath.endsWith("/")) sourcePath = sourcePath.substring(0,sourcePath.length()-1);
				data2.put( "SOURCE_PATH", sourcePath + "/" + fileName);
				/* 변환된 파일이름으로 전송함. */
				data2.put( "DEST_PATH", targetContent.getPath() + "/" + newFileName);	
				data2.put( "FILE", "TRUE" );
				// The copy reads the file under its uploaded name and writes it under the new
				// name; the temp file is deleted afterwards.
				Request.request( Request.COPY,null,data2 );
				System.out.println("fileCopy ::srcFilePath = "+sourcePath+fileName+"descFilePath:::"+targetContent.getPath()+fileName);
				File file = new File(sourcePath + "/" + fileName);
				if(file.exists()) file.delete();
				// The stored rows still carry the uploaded name, so they are updated only when the
				// rule produced a different one.
				if(!newFileName.equals(fileName)) renameFileRows(targetContent.getID(), fileName, newFileName);
			}
      return targetContent;
		}
	  return targetContent;
	}
	
	
	/** The ATTACH_FILE and CONTENT rows Register wrote with the uploaded name follow the file to its new name. */
	private void renameFileRows(String contentID, String oldName, String newName) {
		Hashtable data = new Hashtable();
		data.put("DATA_TYPE", "CONTENT");
		data.put("DATA_ID", contentID);
		data.put("FILE_NAME", oldName);
		// Each ATTACH_FILE row of this content that has the old name is updated separately, keyed
		// by its ATTACH_FILE_ID.
		RowSet rows = (RowSet)Request.request(Request.SELECT, "ATTACH_FILE", data);
		for(int i = 0; rows != null && i < rows.size(); i++) {
			data.clear();
			data.put("ATTACH_FILE_ID", rows.getRow(i).getString("ATTACH_FILE_ID"));
			data.put("FILE_NAME", newName);
			Request.request(Request.UPDATE, "ATTACH_FILE", data);
		}
		data.clear();
		data.put("CONTENT_ID", contentID);
		data.put("FILE_NAME", oldName);
		rows = (RowSet)Request.request(Request.SELECT, "CONTENT", data);
		// The CONTENT update is sent only when a row with the old file name exists; the same map
		// then carries CONTENT_ID and the new FILE_NAME.
		if(rows != null && rows.size() > 0) {
			data.put("FILE_NAME", newName);
			Request.request(Request.UPDATE, "CONTENT", data);
		}
	}

	public Hashtable checkContentData(Content content, Hashtable arguments) throws Exception
	{
		Hashtable dataMP = null;
		Hashtable dataME = null;
		Hashtable dataBP = null;
		Hashtable contentInfo = new Hashtable();
		
		String sourceContentID = (String)arguments.get("CONTENT_ID");
		Hashtable data = new Hashtable();
		Row row = null;
		RowSet rowset = null;

		dataMP = content.getMPInfo();
		String sourceVersion = (String)dataMP.get( "VERSION" );
		// The version resets to 1.0 and the preview flag and ID are dropped so that a new item is
		// registered; unlike the menu copy, CREATE_DATE and UPDATE_DATE stay in the map passed to
		// register.
		dataMP.put( "VERSION", "1.0" );
		dataMP.remove( "IS_PREVIEW" );
		dataMP.remove( "CONTENT_ID" );
		String sourceEntryID = (String)dataMP.get("ENTRY_TEMPLATE_ID");
		String sourceContentVersion = (String)dataMP.get("VERSION");
		String srouceCategoryID = content.getCategoryID();
     
		dataME = content.getMEInfo();
		dataBP = content.getBPInfo();
		
		if(dataMP != null) contentInfo.put("MP_INFO", dataMP);
  	if(dataME != null) contentInfo.put("ME_INFO", dataME);
  	if(dataBP != null) contentInfo.put("BP_INFO", dataBP);

  	return contentInfo;
	}
	
	public void deployContent(Session session,List contentList,ContentController contentController){
		// Deploys successedList, which after action holds only the new content ID.
		contentController.deployContent(DEPLOY_CONTENT,0,null,TEST_SERVER,successedList,null,null,session.getUserID());
		
		//워크플로우 호출
		if(session.processID != null && !session.processID.equals("0")){
			String contentIDList = "";
			// IDs are joined with a trailing '|', so [10, 11] gives "10|11|".
			for(int i = 0 ; i < contentList.size() ; i++)	contentIDList += contentList.get(i) + "|";

			//프로세스 유저 정보 없을 시
			if(session.processUser.size() == 0){
				ProcessController processController = new ProcessController();
				RowSet rowSet = processController.selectProcessUserList(session.processID);
				// Filled only when the Session has no process users; each activity maps to a
				// single user ID string.
				if(rowSet != null && rowSet.size() > 0){
					for(int i = 0 ; i < rowSet.size() ; i++){
						session.processUser.put(rowSet.getRow(i).getString("ACTIVITY_ID"),rowSet.getRow(i).getString("USER_ID"));
					}
				}
			}
			Hashtable params = new Hashtable();
			params.put("CONTENT_ID",contentIDList);
			params.put("PROCESS_ID",session.processID);
			params.put("USER_ID",session.getUserID());
			params.put("PROCESS_TYPE","deploy");
			params.put("REVIEW_USER",session.processUser);
			if(session.processServerList != null && session.processServerList.size() > 0){
				String serverList[] = new String[session.processServerList.size()];
				for(int i = 0 ; i < session.processServerList.size() ; i++){
					serverList[i] = (String)session.processServerList.get(i);
				}
				params.put("SERVER_LIST",serverList);
			}
			ProcessController processController = new ProcessController();
			processController.startWorkflowMessage(params);
			log.log(command,"Behavior.deployContent() :: 운영서버 배포 "+session.processID+contentList, Log.MIDDLE_LEVEL);
		}
		log.log(command,"Behavior.deployContent()"+contentList, Log.MIDDLE_LEVEL);			
		log.log(command,"Behavior.deployContent()"+successedList, Log.MIDDLE_LEVEL);			
	}
	/**
	 * FILENAME_RULE 문자열을 토큰 단위로 나눈다.
	 * @param fileNameRulePatternStr :: fileNameRule 필드에 입력된 문자열
	 * @return 토큰 목록
	 */
	private ArrayList getFileNameRuleTokenList(String fileNameRulePatternStr)
	{
		ArrayList tokenList = new ArrayList();
		
		//fileNameRulePatternStr parsing,
		//해당 문자열에서 '{', '}'기호로 chunk나눔.
		//예) 'forum_${FILE_NAME}.${FILE_EXT}'
		//=> tokenList[forum_, ${FILE_NAME}, ., ${FILE_EXT}]
		int oldIndex = 0;
		while(true)
		{
			// For ${CONTENT_ID}_${FILE_NAME}: the first token ends at 13, the literal _ is added,
			// and the second token ends at 26, which equals the length, so the last pass adds an
			// empty string that changes nothing when tokens are joined.
			int progressIndex = fileNameRulePatternStr.indexOf("${", oldIndex);
			if(progressIndex == -1)
			{
				tokenList.add(fileNameRulePatternStr.substring(oldIndex, fileNameRulePatternStr.length()));
				break;
			}
			// Skipped when a placeholder starts the string or directly follows another, so no
			// empty literal is added there.
			if(oldIndex != progressIndex)
			{
				tokenList.add(fileNameRulePatternStr.substring(oldIndex, progressIndex));
			}
			// The index just past the closing brace, so each token keeps both ${ and }.
			int endPatternIndex = fileNameRulePatternStr.indexOf("}", progressIndex) + 1;
			tokenList.add(fileNameRulePatternStr.substring(progressIndex, endPatternIndex));
			oldIndex = endPatternIndex;
		}
		
		return tokenList;
}
	
	/**
	 * contentInformation를 사용하여 첨부파일명 변환한다.
	 * @param contentInformation :: contentID, categoryID, EntryTemplateID
	 * @param oldParamName 	:: parameter name
	 * @param oldFileName 이전파일명
	 * @return
	 * @throws Exception
	 */
	public String applyFileNameRule(Hashtable contentInformation, String oldParamName, String oldFileName) throws Exception
	{
		/*
		0.  oldParamName =  BP_사진2 & oldFileName=pic02.jpg.
		1. entry 정보를 가져와서 fileNameRule을 확인하고 변환 함수를 호출한다.
		2. 첨부파일 일경우에만 변환한다.(InputType=6)
		*/

		// condition check
		String contentID = (String)contentInformation.get("CONTENT_ID");
		String categoryID = (String)contentInformation.get("CATEGORY_ID");
		String entryID = (String)contentInformation.get("ENTRY_TEMPLATE_ID");
	
		String newFileName = "";
		Hashtable params = new Hashtable();
		params.put("ENTRY_TEMPLATE_ID", entryID);
		params.put("PROPERTY_TYPE", "BP");
		params.put("INPUT_TYPE", "6");//6:첨부파일
		RowSet rowset = (RowSet)Request.request(Request.SELECT, "ENTRY_PROPERTIES", params);
		// Only attachment fields of the template (BP, INPUT_TYPE 6) are read; if there are none,
		// the uploaded name is kept.
		if(rowset == null || rowset.size() == 0) return oldFileName;//entry 정보가 없으면 이전 파일명 리턴.

		for(int i = 0;i<rowset.size();i++)
		{
			Row row = rowset.getRow(i);
			// Rows with a blank FILENAME_RULE are skipped.
			String fileNameRulePatternStr = row.getString("FILENAME_RULE");
			String parameter = row.getString("PARAMETER");//param name: 234, param:324432 => BP_234_2
			String fileName = null;
			String fileExt = null;
			String attachFileID = null;
			//FilenameRule 정보가 있는경우
			if(fileNameRulePatternStr == null || fileNameRulePatternStr.trim().length() == 0) continue;
			
			// Only the row whose PARAMETER matches the file's field is applied, e.g. 234 for
			// BP_234.
			if(oldParamName.equals("BP_"+parameter)){//oldParamName(현재컨텐츠의 파라미터명), parameter(entryTemplate의 FILENAME_RULE을 갖고있는 파라미터명)이 일치할때만 변환을 하도록 한다.
				//oldParamName.equals("BP_"+parameter)가 true 일떄 FILENAME_RULE을 갖는다.
				fileName = oldFileName;
				fileExt = "";
				int dotIndex = 0;
				// The name is split at the last dot, so a.b.jpg gives name a.b and extension jpg;
				// with no dot the extension is empty, and ${FILE_NAME}.${FILE_EXT} turns report
				// into "report.".
				if((dotIndex = fileName.lastIndexOf(".")) != -1)
				{
					fileExt = fileName.substring(dotIndex + 1, fileName.length());
					fileName = fileName.substring(0, dotIndex);
				}
				
				//fileNameRulePatternStr parsing,
				//해당 문자열에서 '{', '}'기호로 chunk나눔.
				//예) 'forum_${FILE_NAME}.${FILE_EXT}'
				//=> tokenList[forum_, ${FILE_NAME}, ., ${FILE_EXT}]
				ArrayList tokenList = getFileNameRuleTokenList(fileNameRulePatternStr);
				//chunk 단위 replace. i.e. ${CATEGORY_ID},${CONTENT_ID}, FILE_NAME, FILE_EXT, else는 일반문자
				if(tokenList == null || tokenList.size() == 0) continue;
				for(int j = 0; j < tokenList.size(); j++)
				{
					String token = (String)tokenList.get(j);
					// Placeholders match case-insensitively, and any other token is copied
					// literally. With content 55, rule ${CONTENT_ID}_${FILE_NAME}.${FILE_EXT} and
					// file pic02.jpg, the result is 55_pic02.jpg.
					if(token.equalsIgnoreCase("${CONTENT_ID}"))
					{
						newFileName += contentID;
					}
					else if(token.equalsIgnoreCase("${CATEGORY_ID}"))
					{
						newFileName += categoryID;
					}
					else if(token.equalsIgnoreCase("${PARAMETER}"))
					{
						newFileName += parameter;
					}
					else if(token.equalsIgnoreCase("${FILE_NAME}"))
					{
						newFileName += fileName;
					}
					else if(token.equalsIgnoreCase("${FILE_EXT}"))
					{
						newFileName += fileExt;
					}
					else
					{
						newFileName += token;//일반문자
					}
				}
				//변환된 파일명으로 리턴
				if(newFileName.trim().length() == 0) return oldFileName;//변환된 파일명이 비어 있으면 oldFileName 을 리턴해준다.
			}
		}
		// If no row had a rule for this field, the result is the empty string, which action
		// replaces with the uploaded name.
		return newFileName;
	}
	

}
