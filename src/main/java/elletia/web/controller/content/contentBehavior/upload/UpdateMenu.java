/*
 * Handles the manual update by delegating to the shared update behavior. convertArgument collects
 * workflow users, servers and presentation states into the session. doExecute runs action, which
 * hands the data to the shared update, keeps the updated content's ID in successedList, and moves
 * each uploaded attachment from the menu temp-file root into that content's folder. deployContent
 * then deploys successedList to the test server and, when a workflow is set, starts a deploy
 * workflow for the given content list.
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

/**
 * 메뉴얼 수정을 처리함<br>
 */
public class UpdateMenu extends Behavior {

	String targetCategoryID = null;
	String sourceCategoryID = null;

	/**
	 * Holds the IDs this behavior produced. action resets it to the single updated ID, and
	 * deployContent deploys it.
	 */
	ArrayList successedList = new ArrayList();

	Hashtable resultTable = new Hashtable();
	
	String sourcePath = null;
	String targetPath = null;
	
	public UpdateMenu() {
		super();
	}
	
	/**
	 * Performs no checks, so arguments reach convertArgument unchanged.
	 */
	public void checkArgument(Session session, Hashtable arguments) throws Exception {
	}

	public Hashtable convertArgument(Session session, Hashtable arguments) throws Exception {
		//data를 분석함
		session.processID = (String)((Hashtable)arguments.get("MP_INFO")).get("WORKFLOW");
		if(session.processID != null && !session.processID.equals("0")) {
			Enumeration paramName = ((Hashtable)arguments.get("MP_INFO")).keys();
			if(paramName != null) {
				while(paramName.hasMoreElements()) {
					String name = (String)paramName.nextElement();
					if(name.startsWith("process_user_")) {
						String activity = name.substring("process_user_".length());
						
						String userList = (String)((Hashtable)arguments.get("MP_INFO")).get(name);
						if(userList != null && !userList.equals("")) {
							ArrayList list = null;
							if(session.processUser.get(activity) != null) {
								list = (ArrayList)session.processUser.get(activity);
							}
							else {
								list = new ArrayList();
							}

							// Each process_user_ value is split on dashes and appended to any list
							// the session already holds for that activity. For example, 'u1-u2'
							// adds 'u1' and 'u2'.
							StringTokenizer st = new StringTokenizer(userList,"-");
							while(st.hasMoreElements()) {
								list.add(st.nextElement());
							}
							if(list != null) {
								session.processUser.put(activity,list);
							}
						}
					}
				}
			}

			String serverList = (String)((Hashtable)arguments.get("MP_INFO")).get("SERVER_LIST");
			if(serverList != null && !serverList.equals("")) {
				StringTokenizer st = new StringTokenizer(serverList,"-");
				while(st.hasMoreElements()) {
					session.processServerList.add((String)st.nextElement());
				}
			}
		}

		//컨텐츠 상태
		String presentationList = (String)((Hashtable)arguments.get("MP_INFO")).get("PRESENTATION_LIST");
		
		if(presentationList != null && !presentationList.equals("")) {
			StringTokenizer st = new StringTokenizer(presentationList,"-");
			while(st.hasMoreElements()) {
				session.presenationList.add((String)st.nextElement());
			}
		}
		// Only the file name rule policy is initialized for this behavior.
		policy.init(PolicyConstant.FILE_NAME_RULE_POLICY, true);

		//보기좋게 로깅을 해준다.
		log.log(command,"Register.convertArgument" + arguments,Log.MIDDLE_LEVEL);
		return arguments;
	}

	public void actionFinished(Session session, Content content, boolean result) {
	}
	
	protected Content doExecute(Session session, Content content, Hashtable arguments) throws Exception {
		action(session, content, arguments);
		return content;
	}

	public void action(Session session, Content content, Hashtable data) throws Exception {
		//원본경로를 설정하고
		sourcePath = content.getCategoryObj().getSiteName()+"/"+content.getCategoryObj().getFullPath();
		
		checkContentData(content, data);
		
		update.contentController = contentController;
		// The shared update is given this controller and run with no content. Its result then
		// becomes the only entry of successedList.
		Content targetContent = Behavior.update.execute(session, null, data, successedList);
		successedList.clear();
		successedList.add(targetContent.getID());
		
		//대상 경로를 설정
		targetPath = targetContent.getCategoryObj().getSiteName()+"/"+targetContent.getCategoryObj().getFullPath();
		
		//임시 폴더에 올라온 첨부파일을 대상 컨텐츠 경로로 옮긴다.
		ArrayList list = targetContent.getAttachFileList();
		if(list != null && list.size() > 0) {
			for(int i = 0; i < list.size(); i++) {
				String fileName = ((AttachFile)list.get(i)).getFile().getName();
				Hashtable data2 = new Hashtable();
				// Each name is joined straight onto MENU_TEMPFILE_ROOT, so that root must end with
				// a separator.
				data2.put("SOURCE_PATH", Request.request(Request.SYSTEM, "MENU_TEMPFILE_ROOT", null) + fileName);
				data2.put("DEST_PATH", targetContent.getPath()+"/"+fileName);
				data2.put("FILE","TRUE");
				File file = new File(Request.request(Request.SYSTEM, "MENU_TEMPFILE_ROOT", null) + fileName);
				// Attachments missing from the temp folder are skipped. Each temp file is deleted
				// after the copy request.
				if(file.exists()) {
					Request.request(Request.COPY, null, data2);
					file.delete();
				}
			}
		}
	}

	/**
	 * Gathers the content's MP, ME and BP tables under MP_INFO, ME_INFO and BP_INFO, leaving out
	 * null ones. CREATE_DATE, UPDATE_DATE and IS_PREVIEW are first removed from the MP table.
	 */
	public Hashtable checkContentData(Content content, Hashtable arguments) throws Exception {
			Hashtable dataMP = null;
			Hashtable dataME = null;
			Hashtable dataBP = null;
			Hashtable contentInfo = new  Hashtable();
			
			String sourceContentID = (String) arguments.get("CONTENT_ID");
			Hashtable params = new Hashtable();
			RowSet rowset = null;
			Row row = null;
			
			dataMP = content.getMPInfo();
			dataMP.remove("CREATE_DATE");
			dataMP.remove("UPDATE_DATE");
			dataMP.remove("IS_PREVIEW");
			
			String sourceEntryID = (String) dataMP.get("ENTRY_TEMPLATE_ID");
			String sourceContentVersion = (String) dataMP.get("VERSION");
			content.getCategoryID();
			
			dataME = content.getMEInfo();
			dataBP = content.getBPInfo();
			if(dataMP != null) {
				contentInfo.put("MP_INFO",dataMP);
			}
			
			if(dataME != null) {
				contentInfo.put("ME_INFO",dataME);
			}
			if(dataBP != null) {
				contentInfo.put("BP_INFO",dataBP);
			}
			
			return contentInfo;
		}
	/**
	 * @param session
	 * @param contentList
	 * @param contentController
	 */
	public void deployContent(Session session, List contentList, ContentController contentController) {
		// The test-server deployment uses successedList, while the workflow below uses the
		// contentList argument.
		contentController.deployContent(DEPLOY_CONTENT, 0, null, TEST_SERVER, successedList,  null, null, session.getUserID());
	
		if(session.processID != null && !session.processID.equals("0")) {
			
			String contentIDList = "";
			for(int i = 0 ; i < contentList.size(); i++) {
				// Each ID is followed by a pipe. For example, [A, B] gives 'A|B|'.
				contentIDList += contentList.get(i) + "|";
			}

			//프로세스 사용자가 없으면 등록된 프로세스 사용자 목록을 가져온다.
			if(session.processUser.size() == 0) {
				// With no users from convertArgument, the registered user of each activity is
				// loaded for the process.
				ProcessController processController = new ProcessController();
				RowSet rowSet = processController.selectProcessUserList(session.processID);
				if(rowSet != null && rowSet.size() > 0) {
					for(int i  = 0 ; i < rowSet.size() ; i++) {
						session.processUser.put(rowSet.getRow(i).getString("ACTIVITY_ID"),rowSet.getRow(i).getString("USER_ID"));
					}
				}
			}

			//워크플로우 파라미터를 설정
			Hashtable params = new Hashtable();
			params.put("CONTENT_ID",contentIDList);
			params.put("PROCESS_ID",session.processID);
			params.put("USER_ID",session.getUserID());
			params.put("PROCESS_TYPE","deploy");
			params.put("REVIEW_USER",session.processUser);

			//서버리스트를 넣어준다.
			if(session.processServerList != null && session.processServerList.size() > 0) {
				// The servers from convertArgument are handed to the workflow as a String array,
				// in order.
				String [] serverList = new String[session.processServerList.size()];
				for(int i = 0 ; i < session.processServerList.size() ; i++) {
					serverList[i] = (String)session.processServerList.get(i); 
				}
				params.put("SERVER_LIST",serverList);
			}

			ProcessController processController = new ProcessController();
			processController.startWorkflowMessage(params);
			log.log(this.command,"Behavior.deployContent() :: 운영서버 배포 "+ session.processID + contentList,Log.MIDDLE_LEVEL);

		}
		log.log(this.command,"Behavior.deployContent()" + contentList,Log.MIDDLE_LEVEL);
		log.log(this.command,"Behavior.deployContent()" + successedList,Log.MIDDLE_LEVEL);
	}
}
