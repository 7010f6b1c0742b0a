/*
 * Copies an existing content item as a new registration, moves its attachments from the menu temp
 * area into the new content's folder, then deploys the result and may start a workflow.
 * convertArgument reads workflow users, servers and presentation targets from the MP_INFO
 * arguments into the Session. action builds the MP/ME/BP maps with checkContentData, registers
 * them through the static register behavior, and leaves only the new content ID in successedList.
 * deployContent then deploys that list to the test server, so it depends on action having run
 * first on the same instance.
 */
package elletia.web.controller.content.contentBehavior.upload;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

import elletia.beans.repository.Request;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.content.ContentController;
import elletia.web.controller.content.contentBehavior.Behavior;
import elletia.web.controller.content.contentBehavior.Log;
import elletia.web.controller.content.contentBehavior.Session;
import elletia.web.controller.content.policy.PolicyConstant;
import elletia.web.controller.content.resource.AttachFile;
import elletia.web.controller.content.resource.Content;
import elletia.web.controller.workflow.ProcessController;

public class RegisterMenu extends Behavior {
	String targetCategoryID = null;
	String sourceCategoryID = null;
	ArrayList successedList = new ArrayList();		//성공한 컨텐츠의 ID 를 가지고있는 list
	Hashtable resultTable = new Hashtable();
	String sourcePath = null;
	String targetPath = null;
	
	public void checkArgument(Session session,Hashtable arguments)throws Exception{}

	/**
	 * Description:Convert a arguments
	 */
	public Hashtable convertArgument(Session session,Hashtable arguments)throws Exception{
		
		//{프로세스 정보 저장
		session.processID = (String)((Hashtable)arguments.get("MP_INFO")).get("WORKFLOW");
		// Workflow users and servers are collected only when processID is set and not "0";
		// deployContent uses the same test to decide whether to start the workflow.
		if(session.processID != null && !session.processID.equals("0")){
			Enumeration paramName = ((Hashtable)arguments.get("MP_INFO")).keys();
			if(paramName != null){
				while(paramName.hasMoreElements()){
					String name = (String)paramName.nextElement();
					// Keys have the form process_user_<activity>, and the 13-character prefix is
					// cut off, so process_user_A3 gives activity A3.
					if(name.startsWith("process_user_")){
						String activity = name.substring(13);
						String userList = (String)((Hashtable)arguments.get("MP_INFO")).get(name);
						if(userList != null && !userList.equals("")){
							ArrayList list = null;
							if(session.processUser.get(activity) != null){
								list = (ArrayList)session.processUser.get(activity);
							}else{
								list = new ArrayList();
							}
							// Users are joined with '-', so "kim-lee" appends kim and lee to any
							// list already stored for that activity; repeated calls add to the
							// list rather than replace it.
							StringTokenizer st = new StringTokenizer(userList,"-");
							while(st.hasMoreElements()){
								list.add(st.nextElement());
							}
							if(list != null) session.processUser.put(activity,list);
						}
					}
				}
			}
			String serverList = (String)((Hashtable)arguments.get("MP_INFO")).get("SERVER_LIST");
			if(serverList != null && !serverList.equals("")){
				StringTokenizer st = new StringTokenizer(serverList,"-");
				while(st.hasMoreElements()){
					session.processServerList.add((String)st.nextElement());
				}
			}
		}
		// Presentation targets are parsed whether or not a workflow is set.
		String presentationList = (String)((Hashtable)arguments.get("MP_INFO")).get("PRESENTATION_LIST");
		if(presentationList != null && !presentationList.equals("")){
			StringTokenizer st = new StringTokenizer(presentationList,"-");
			while(st.hasMoreElements()){
				session.presenationList.add((String)st.nextElement());
			}
		}
		//}
		policy.init( PolicyConstant.FILE_NAME_RULE_POLICY,true );
		
		log.log(command,"Register.convertArgument"+arguments, Log.MIDDLE_LEVEL);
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
		action(session, content, arguments);
		return content;
	}
	
	public void action( Session session, Content content, Hashtable data ) throws Exception
	{
		// The source location is captured before registering so that source and target locations
		// both stay available in the instance fields.
		sourcePath = content.getCategoryObj().getSiteName() + "/" + content.getCategoryObj().getFullPath();
		Hashtable contentInfo = checkContentData(content, data);
		
		register.contentController = contentController;
		// register is given the controller first because execute works through it; the returned
		// Content is the new record, not the source passed in.
		Content targetContent = Behavior.register.execute( session,null, contentInfo, successedList );
		//등록된 컨텐츠 경로 저장
		successedList.clear();
		// Whatever execute left in successedList is dropped so the list holds just the new ID,
		// which is what deployContent later deploys.
		successedList.add(targetContent.getID());
		targetPath = targetContent.getCategoryObj().getSiteName() + "/" +targetContent.getCategoryObj().getFullPath();
		
		ArrayList list = targetContent.getAttachFileList();
		if(list != null && list.size() > 0)
		{
			for(int i = 0; i < list.size(); i++){
				String fileName = ((AttachFile)list.get(i)).getFile().getName();
				Hashtable data2 = new Hashtable();
	
				// The MENU_TEMPFILE_ROOT value is concatenated directly with the file name, so any
				// separator has to come from the configured root.
				data2.put( "SOURCE_PATH", Request.request(Request.SYSTEM,"MENU_TEMPFILE_ROOT",null) + fileName);
				data2.put( "DEST_PATH", targetContent.getPath() + "/" + fileName);	
				data2.put( "FILE", "TRUE" );
	
				Request.request( Request.COPY,null,data2 );
				// The temp file is deleted after the copy request, so each attachment is moved
				// rather than duplicated.
				File file = new File(Request.request(Request.SYSTEM,"MENU_TEMPFILE_ROOT",null)+fileName);
				if(file.exists()) file.delete();
			}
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
		// The copy starts at version 1.0 and loses its dates, preview flag and ID so that
		// registration treats it as a new item; these edits are made to the map that getMPInfo
		// returned.
		dataMP.put( "VERSION", "1.0" );
		dataMP.remove( "CREATE_DATE");
		dataMP.remove( "UPDATE_DATE");
		dataMP.remove( "IS_PREVIEW" );
		dataMP.remove( "CONTENT_ID" );
		String sourceEntryID = (String)dataMP.get("ENTRY_TEMPLATE_ID");
		String sourceContentVersion = (String)dataMP.get("VERSION");
		String srouceCategoryID = content.getCategoryID();
     
		dataME = content.getMEInfo();

		dataBP = content.getBPInfo();
		
		// Sections that the source lacks are left out of contentInfo.
		if(dataMP != null) contentInfo.put("MP_INFO", dataMP);
  	if(dataME != null) contentInfo.put("ME_INFO", dataME);
  	if(dataBP != null) contentInfo.put("BP_INFO", dataBP);

  	return contentInfo;
	}
	
	public void deployContent(Session session,List contentList,ContentController contentController){
		// Deploys the IDs in successedList, which after action holds only the newly registered
		// content.
		contentController.deployContent(DEPLOY_CONTENT,0,null,TEST_SERVER,successedList,null,null,session.getUserID());
		
		//워크플로우 호출
		if(session.processID != null && !session.processID.equals("0")){
			String contentIDList = "";
			// Each ID is followed by '|', so [10, 11] becomes "10|11|".
			for(int i = 0 ; i < contentList.size() ; i++)	contentIDList += contentList.get(i) + "|";

			//프로세스 유저 정보 없을 시
			if(session.processUser.size() == 0){
				// Used only when convertArgument found no process_user_ keys; these entries map
				// each activity to a single user ID string, whereas convertArgument stores lists.
				ProcessController processController = new ProcessController();
				RowSet rowSet = processController.selectProcessUserList(session.processID);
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
				// Server names are copied into a String array before being passed as SERVER_LIST.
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
}
