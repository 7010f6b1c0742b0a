package elletia.web.controller.workflow;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import elletia.beans.repository.Request;
import elletia.beans.workflow.WorkflowHandler;
import elletia.beans.workflow.WorkflowMessage;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;
import elletia.web.controller.content.ContentController;
import elletia.web.controller.content.ContentSetController;
import elletia.web.controller.message.MessageController;
import elletia.web.controller.task.TaskController;
import elletia.web.controller.user.GroupController;
import elletia.web.controller.user.UserController;

/**
 * 관리자 페이지에서 WorkflowServer에 프로세스를 등록,수정,삭제한다.
 */
public class ProcessController extends ElletiaController {

	/**
	 * 생성자.
	 */
	public ProcessController() {
		tableName = "PROCESS";
	}

	/**
	 * 서블릿으로부터 오는 작업 요청을 처리한다.
	 * 
	 * @param params 제어를 위해 전달해야 하는 파라미터
	 *
	 */
	public void checkServerManager(Hashtable params) {	

		String command = null;
		String classifier = null;
		int commandType = 0;
		
		final int INSERT_PROCESS = 1;
		final int SELECT_PROCESS = 2;
		final int DELETE_PROCESS = 3;
		final int READ_PROCESS = 4;
		
		command = (String)params.get("COMMAND");
		classifier = (String)params.get("CLASSIFIER");

		if ("INSERT_PROCESS".equalsIgnoreCase(command)) {
			commandType = INSERT_PROCESS;
		}
		else if ("SELECT_PROCESS".equalsIgnoreCase(command)) {
			commandType = SELECT_PROCESS;
		}
		else if ("DELETE_PROCESS".equalsIgnoreCase(command)) {
			commandType = DELETE_PROCESS;
		} 
		else if ("READ_PROCESS".equalsIgnoreCase(command)) {
			commandType = READ_PROCESS;
		}

		switch (commandType) {
			case INSERT_PROCESS: insertProcess(params); break;
			case SELECT_PROCESS:
				if (classifier.equals("USER_LIST"))			selectUserList(params);
				else if (classifier.equals("GROUP_LIST"))	selectGroupList(params);
				else if (classifier.equals("PROCESS_LIST"))	selectProcessList(params);
				break;
			case DELETE_PROCESS: deleteProcess(params);	break;
			case READ_PROCESS: readProcess(params); break;
		}
	}

	/**
	 * SMM 프로세스 등록
	 *
	 * @param Hashtable param 
	 */
	public void insertProcess(Hashtable param){

		InputStream in = (InputStream)param.get("INPUT_STREAM");
		ObjectInputStream ois = null;

		try{
	
			// 클라이언트로부터 등록할 Process 의 Object 를 받는 부분
			ois = new ObjectInputStream(in);
			ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.util.Hashtable;java.util.Map$Entry;java.lang.String;!*"));
			Hashtable data = (Hashtable)ois.readObject(); 

			// Process 의 source 를 삭제후 DB에 파라미터를 저장한다.
			Object src = data.remove("SOURCE");
			String name = (String)data.get("NAME");
			
			/**
			 * param.clear() 해주지 않으면 삭제된 PROCESS의 경우 select할 수 없다.(process_id가 남아있으므로)
			 * clear() 해주면 프로세스 재등록도 가능해진다.
			 *
			 */
			param.clear();
			param.put("NAME", name);
			RowSet rowSet = select(param);
						
			String processID = null;
			System.out.println("NAME : " + name + " rowSet : " + rowSet);
			if(rowSet != null && rowSet.size() > 0){
				Row row = rowSet.getRow(0);
				processID = row.getString("PROCESS_ID");
				data.put("PROCESS_ID", processID);
				update(data);
			}else{
				processID = insert(data);
			}
			
			// repository store를 이용해서 process의 정의 부분을 저장한다.
			data.clear();
			data.put("TARGET", "PROCESS");
			String full_path = (String)Request.request(Request.SYSTEM, "REPOSITORY_PATH", data);

			// ProcessDefinition Object 를 repository 에 저장한다.
			data.clear();
			data.put("_SOURCE", src);
			data.put("_NAME", processID);
			data.put("_TYPE", new Integer(Request._STRING));
			data.put("_PATH", full_path);
			Request.request(Request.WRITE, "PROCESS", data);

		}catch(ClassNotFoundException cfe){
			cfe.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			try{
				if(ois != null) ois.close();
			}catch(IOException ioe){
				ioe.printStackTrace();
			}
		}
	}
	
	/**
	 * SMM 프로세스에 지정할 수 있는 작성자 목록을 스트림에 써준다.
	 *
	 * DB에 저장되어 있는 사용자 Info를 반환한다.
	 */
	public void selectUserList(Hashtable params){

		OutputStream out = (OutputStream)params.get("OUTPUT_STREAM");
		ObjectOutputStream oos = null;

		params.clear();
		params.put("STATUS", "A");
		params.put("USER_TYPE", "AUTHOR");

		UserController userController = new UserController();
		RowSet rowset = userController.select(params);

		params.clear();
		params.put("STATUS", "A");
		params.put("USER_TYPE", "SUPER_AUTHOR");

		RowSet superAuthorRowSet = userController.select(params);
		if(superAuthorRowSet != null && superAuthorRowSet.size() != 0){
			rowset.addRows(superAuthorRowSet.getRows());
		}

		try{
			Hashtable[] userInfo = (Hashtable[])null;
			if(rowset != null && rowset.size() > 0){
				Row row = null;
				String value = null;

				userInfo = new Hashtable[rowset.size()];

				for(int i = 0; i < rowset.size(); i++){
					row = rowset.getRow(i);
					userInfo[i] = new Hashtable();
					userInfo[i].put("ID", row.getString("USER_ID"));
					userInfo[i].put("LOGINID", row.getString("LOGIN_ID"));
					userInfo[i].put("NAME", row.getString("NAME"));

					value = row.getString("EMAIL");
					if(value != null)
						userInfo[i].put("EMAIL", value);
					value = row.getString("PHONE");
					if(value != null)
						userInfo[i].put("PHONE", value);
				}
			}

			oos = new ObjectOutputStream(out);
			oos.writeObject(userInfo);
		}catch(IOException ioe){
			ioe.printStackTrace();
		}finally{
			try{
				if(oos != null) oos.close();
			}catch(IOException ioe){
				ioe.printStackTrace();
			}
		}
	}
		

	/**
	 * SMM 프로세스에 지정할 수 있는 그룹 목록을 스트림에 써준다.
	 *
	 * DB에 저장되어 있는 그룹 Info를 반환한다.
	 */
	public void selectGroupList(Hashtable params){

		Hashtable[] groupList = (Hashtable[])null;
		OutputStream out = (OutputStream)params.get("OUTPUT_STREAM");
		ObjectOutputStream oos = null;

		params.clear();
		params.put("STATUS", "A");

		GroupController groupController = new GroupController();
		RowSet rowset = groupController.select(params);

		try{
			if(rowset != null && rowset.size() > 0){
				groupList = new Hashtable[rowset.size()];
				Row row = null;
				for(int i = 0; i < rowset.size(); i++){
					row = rowset.getRow(i);
					groupList[i] = new Hashtable();
					groupList[i].put("ID", row.getString("GROUP_ID"));
					groupList[i].put("NAME", row.getString("NAME"));
				}
			}

			oos = new ObjectOutputStream(out);
			oos.writeObject(groupList);
		}catch(IOException ioe){
			ioe.printStackTrace();
		}finally{
			try{
				if(oos != null) oos.close();
			}catch(IOException ioe){
				ioe.printStackTrace();
			}
		}
	}

	
	/**
	 * SMM 등록된 프로세스 목록을 스트림에 써준다.
	 *
	 * @param Hashtable param 
	 */
	public void selectProcessList(Hashtable param){

		ArrayList processList = new ArrayList();
		OutputStream out = (OutputStream)param.get("OUTPUT_STREAM");
		ObjectOutputStream oos = null;
		
		try{
			param.clear();
			RowSet rowset = select(param);
		
			if(rowset != null && rowset.size() > 0){
				for(int i = 0; i < rowset.size(); i++){
					Row row = rowset.getRow(i);
					Hashtable data = new Hashtable();
					String id = row.getString("PROCESS_ID");
					String name = (row.getString("NAME") == null)?"":row.getString("NAME");
					String desc = (row.getString("DESCRIPTION") == null)?"":row.getString("DESCRIPTION");
					String workID = (row.getString("WORKFLOW_ID")==null)?"":row.getString("WORKFLOW_ID");
					data.put("ID", workID);			// JSP 적응
					data.put("NAME", name);
					data.put("DESCRIPTION", desc);
					data.put("PROCESS_ID", id);
					processList.add(data);
				}
			}

			oos = new ObjectOutputStream(out);
			oos.writeObject(processList);
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			try{
				if(oos != null) oos.close();
			}catch(IOException ioe){
				ioe.printStackTrace();
			}
		}
	}

	/**
	 * SMM 프로세스 연결
	 *
	 * @param Hashtable param 
	 *
	 * 프로세스와 엔트리 템플릿의 연결을 위한 method
	 */
	public void insertEntryProcess(Hashtable params){

		try{
			String[] processList = (String[])params.remove("PROCESS_ID");
			
			for(int i = 0; i < processList.length; i++){
				params.put("PROCESS_ID", processList[i]);
				Request.request(Request.INSERT, "ENTRY_PROCESS", params);
			}
		return;
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * SMM 프로세스 수정
	 *
	 * @param Hashtable param 
	 */
	public void updateProcess(Hashtable param){

		try{
			// Process 의 source 를 삭제후 DB에 파라미터를 저장한다.
			Object src = param.remove("SOURCE");
			Object processID = param.get("PROCESS_ID");
			Request.request(Request.UPDATE, "PROCESS", param);
			
			// ProcessDefinition Object 를 repository 에 저장한다.
			Hashtable fileParam = new Hashtable();
			fileParam.put("TARGET", "PROCESS");
			fileParam.put("_PATH", Request.request(Request.SYSTEM, "REPOSITORY_PATH", fileParam));
			fileParam.put("_SOURCE", src);
			fileParam.put("_NAME", processID);
			fileParam.put("_TYPE", new Integer(Request._STRING));
			Request.request(Request.WRITE, "PROCESS", fileParam);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * SMM 엔트리에 연결되지 않은 프로세스는 삭제하고, 연결된 프로세스는 연결된 엔트리 명을 돌려준다.
	 *
	 * @param Hashtable param 
	 */
	public void deleteProcess(Hashtable data){
		InputStream in = (InputStream)data.get("INPUT_STREAM");
		OutputStream out = (OutputStream)data.get("OUTPUT_STREAM");
		
		ObjectInputStream ois = null;
		ObjectOutputStream oos = null;

		Hashtable params = new Hashtable();
		ArrayList resultProcessList = new ArrayList();
		RowSet rowset = null;
		Row row = null;
		
		try{
			ois = new IdListInputStream(in);
			oos = new ObjectOutputStream(out);

			// 삭제할 프로세스 ID 목록을 받는다.
			ArrayList list = (ArrayList)ois.readObject();

			// 해당 프로세스가 엔트리에 연결되어 있는지 판단
			for(int i = 0; i < list.size(); i++){

				Hashtable resultData = new Hashtable();
				String resultStr = null;
				String processID = (String)list.get(i);

				params.clear();
				params.put("PROCESS_ID", processID);
				rowset = (RowSet)Request.request(Request.SELECT, "ENTRY_PROCESS", params);
				
				if(rowset == null || rowset.size() == 0){	
					// 연결된 엔트리가 없는 경우 - DB에서 삭제하고 Repository의 파일도 삭제한다.
					params.clear();
					params.put("TARGET", "PROCESS");
					String path = (String)Request.request(Request.SYSTEM, "REPOSITORY_PATH", params);
					
					params.clear();
					params.put("PROCESS_ID", processID);
					delete(params);
					
					params.clear();
					params.put("_NAME", processID);
					params.put("_PATH", path);
					Request.request(Request.REMOVE, "PROCESS", params);
					
					// 삭제 정보 리턴정보에 저장
					resultStr = "DELETED";
				}else{
					// 연결된 엔트리가 있는 경우 - 삭제하지 않고 연결된 엔트리 정보를 보여준다.
					resultStr = "CREATED_INSTANCE";

					// rowset의 ENTRY_TEMPLATE_ID를 가지고 이름을 알아낸다.
					ArrayList assignedEntryNameList = new ArrayList();

					for(int j = 0; j < rowset.size(); j++){
						row = rowset.getRow(j);
						
						String entryID = row.getString("ENTRY_TEMPLATE_ID");
						params.clear();
						params.put("ENTRY_TEMPLATE_ID", entryID);
						RowSet entryRowSet = (RowSet)Request.request(Request.SELECT, "ENTRY_TEMPLATE", params);
						
						if(entryRowSet != null && entryRowSet.size() > 0){
							String entryName = (entryRowSet.getRow(0)).getString("NAME");
							assignedEntryNameList.add(entryName);
						}
					}

					resultData.put("ASSIGNED_ENTRY_NAME", assignedEntryNameList);
				}

				resultData.put("PROCESS_ID", processID);
				resultData.put("RESULT", resultStr);
				resultProcessList.add(resultData);
			}

			oos.writeObject(resultProcessList);

		}catch(IOException e){
			e.printStackTrace();
		}catch(ClassNotFoundException cfe){
			cfe.printStackTrace();
		}finally{
			try{
				if(oos != null) oos.close();
				if(ois != null) ois.close();
			}catch(IOException ioe){
				ioe.printStackTrace();
			}
		}
	}

	/**
	 * SMM 해당 프로세스를 열람할 수 있도록 스트림에 써준다.
	 *
	 */
	public void readProcess(Hashtable param){
		String processID = (String)param.get("PROCESS_ID");

		OutputStream out = (OutputStream) param.get("OUTPUT_STREAM");

		param.clear();
		param.put("_NAME", processID);

		String processData = null;

 		try {

			// repository path를 얻어옴
			param.clear();
			param.put("TARGET", "PROCESS");
			String path = (String)Request.request(Request.SYSTEM, "REPOSITORY_PATH", param) ;

			// 프로세스 데이터를 가지고 옴
			System.out.println("processID : "+processID);
			param.clear();
			param.put("_NAME", processID);
			param.put("_PATH", path);
			param.put("_TYPE", new Integer(Request._STRING));		

			processData = (String)Request.request(Request.READ, "PROCESS", param);
			System.out.println("obj : "+processData);
			byte[] bytes = processData.getBytes();

			out.write(bytes);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Content set에 지정된 프로세스를 조회한다.
	 *
	 * @param contentSetID 컨텐츠 셋 아이디
	 * @return 프로세스 정보
	 */
	public RowSet selectAssignedProcessListToSet(String contentSetID){

		Hashtable params = new Hashtable();
		params.put("CONTENT_SET_ID", contentSetID);
		
		// CONTENT_SET_MEMBER 의 컨텐츠 ID
		RowSet rs = (RowSet)Request.request(Request.SELECT, "CONTENT_SET_MEMBER", params);

		if(rs != null && rs.size() > 0){
			String contentID = (rs.getRow(0)).getString("MEMBER_CONTENT_ID"); 

			params.clear();
			params.put("CONTENT_ID", contentID);
			params.put("STATUS", "A");

			// CONTENT_SET_MEMBER 의 컨텐츠 ID 중 삭제되지 않은 ID
			rs = (RowSet)Request.request(Request.SELECT, "CONTENT", params);
			if(rs != null && rs.size() > 0){
				String entryID = (rs.getRow(0)).getString("ENTRY_TEMPLATE_ID");
				return selectAssignedProcessList(entryID);
			}else{
				System.out.println("Error : ProcessController.java : selectAssignedProcessListToSet() : 셋의 멤버 컨텐츠 중 삭제된 컨텐츠가 있습니다.");
				return null;
			}
		}else{
			System.out.println("Error : ProcessController.java : selectAssignedProcessListToSet() : 셋의 멤버 컨텐츠를 구할 수 없습니다.");
			return null;
		}
	}


	/**
	 * entryTemplateID 에 등록된 프로세스를 조회한다.
	 *
	 * @param entryTemplateID 엔트리 템플릿 아이디
	 * @return 프로세스 정보
	 */
	public RowSet selectAssignedProcessList(String entryTemplateID){
		
		RowSet rs = null;
		try{
			ArrayList paramList = new ArrayList();
			paramList.add(entryTemplateID);

			Hashtable params = new Hashtable();
			params.put("PARAM", paramList);
			rs = (RowSet)Request.request(Request.QUERY, "SELECT_ASSIGNED_PROCESS_LIST", params);
			
		}catch(Exception e){
			e.printStackTrace();
		}

		return rs;
	}

	/**
	 * Entry Template 에 해당 type 으로 지정된 ProcessList 를 반환한다
	 *
	 * @param entryTemplateID
	 * @param type
	 * @return 프로세스 정보
	 */
	public RowSet selectAssignedProcessList(String entryTemplateID, String type){
		
		RowSet rs = null;
		try{
			ArrayList paramList = new ArrayList();
			paramList.add(entryTemplateID);
			paramList.add(type);

			Hashtable params = new Hashtable();
			params.put("PARAM", paramList);
			rs = (RowSet)Request.request(Request.QUERY, "SELECT_ASSIGNED_PROCESS_LIST_TYPE", params);
			
		}catch(Exception e){
			e.printStackTrace();
		}

		return rs;
	}

	/**
	 * 해당 엔트리에 아직 지정되지 않은 프로세스를 조회한다
	 *
	 * @param entryTemplateID 해당 엔트리 아이디
	 * @return 프로세스 정보 
	 */
	public RowSet selectUnAssignedProcessList(String entryTemplateID){

		RowSet rs = null;
		try{
			ArrayList paramList = new ArrayList();
			paramList.add(entryTemplateID);

			Hashtable params = new Hashtable();
			params.put("PARAM", paramList);
			rs = (RowSet)Request.request(Request.QUERY, "SELECT_UNASSIGNED_PROCESS_LIST", params);
		}catch(Exception e){
			e.printStackTrace();
		}
		return rs;
	}

	/**
	 * 해당 컨텐츠에서 실행 가능한 프로세스를 조회
	 *
	 * @param contentID 해당 컨텐츠 아이디
	 * @param userID 로그인 된 유저 아이디
	 * @return 프로세스 정보 
	 */
	public RowSet selectContentProcessList(String contentID, String userID){

		RowSet rs = null;

		ArrayList paramList = new ArrayList();
		Hashtable params = new Hashtable();

		try{
			paramList.add(contentID);
			paramList.add(userID);

			params.put("PARAM", paramList);
			rs = (RowSet)Request.request(Request.QUERY, "CONTENT_PROCESS_LIST", params);
		}catch(Exception e){
			rs = null;
			e.printStackTrace();
		}
		return rs;
	}

	/**
	 * 해당 컨텐츠에서 프로세스 타입과 부합되는 프로세스를 조회
	 *
	 * @param contentID 해당 컨텐츠 아이디
	 * @param processType 프로세스 타입
	 * @param userID 로그인 된 유저 아이디
	 * @return 프로세스 정보 
	 */
	public RowSet selectContentProcessList(String contentID, String processType, String userID){

		RowSet rs = null;

		ArrayList paramList = new ArrayList();
		Hashtable params = new Hashtable();

		try{
			paramList.add(contentID);
			paramList.add(processType);
			paramList.add(userID);

			params.put("PARAM", paramList);
			rs = (RowSet)Request.request(Request.QUERY, "CONTENT_PROCESS_LIST_TYPE", params);
		}catch(Exception e){
			rs = null;
			e.printStackTrace();
		}
		return rs;
	}


	/**
	 * 프로세스 시작을 위한 메시지를 보낸다.<br>
	 * 현재 액티비티가 지정되지 않은 경우에만 프로세스의 첫번째 액티비티로 메시지를 보낸다.<br>
	 * 이 후는 프로세스 정의에 따라 진행된다.
	 * @param params 대상 컨텐츠 아이디와 프로세스 아이디 포함
	 */
	public void startWorkflowMessage(Hashtable params){

		String classifier = null;

		classifier = params.get("CLASSIFIER") == null ? "CONTENT" : (String)params.get("CLASSIFIER");

		WorkflowMessage workflowMessage = null;
		boolean processStarted = true;

		String contentSetID = (String)params.get("CONTENT_SET_ID");
		String userID = (String)params.get("USER_ID");
		String contentID = (String)params.get("CONTENT_ID");
		String processID = (String)params.get("PROCESS_ID");
		String processType = (String)params.get("PROCESS_TYPE");
		String activityID = (String)params.get("CURRENT_ACTIVITY_ID");
		String comments = (String)params.get("COMMENTS");
		String[] serverList = (String[])params.get("SERVER_LIST");
		String[] presentationList = (String[])params.get("PRESENTATION_LIST");

		if(activityID == null){
			processStarted = false;
		}else{
			processStarted = true;
		}

		ArrayList contentIDList = new ArrayList();
		if(contentID != null){
			// 여러 컨텐츠 아이디는 '|' 로 구분되어 넘어온다.
			StringTokenizer st = new StringTokenizer(contentID, "|");
			while(st.hasMoreElements()){
				String id = (String)st.nextElement();
				contentIDList.add(id);
			}
		}else{
			if(classifier.equals("CONTENT_SET")){
				ContentSetController csController = new ContentSetController();
				RowSet rs = csController.selectContentMemberList(contentSetID);
				if(rs != null && rs.size() > 0){
					for(int i = 0; i < rs.size(); i++){
						String id = rs.getRow(i).getString("CONTENT_ID");
						contentIDList.add(id);
					}
				}
			}
		}

		if(contentIDList.size() == 0){
			System.out.println("ProcessController.startWorkflowMessage() : " + params + " : 워크플로우 메시지를 작성하기 위한 컨텐츠 정보 구성에 실패하였습니다.");
			return;
		}

		if(!processStarted){
			WorkflowHandler handler = WorkflowHandler.getInstance();
 			if(!classifier.equals("CONTENT_SET")){
				for(int i = 0; i < contentIDList.size(); i++){
					workflowMessage = new WorkflowMessage(false, Integer.parseInt(processID), userID, "1");

					workflowMessage.addObject("CLASSIFIER", "CONTENT");
					workflowMessage.addObject("CONTENT", (String)contentIDList.get(i));
					workflowMessage.addObject("SEND_USER_ID", userID);
					workflowMessage.addObject("MESSAGE", "승인 바랍니다.");
		
					Hashtable reviewUser = (Hashtable)params.get("REVIEW_USER");
					if(reviewUser == null){
						reviewUser = selectProcessUser(processID);
					}
					workflowMessage.addObject("REVIEW_USER", reviewUser);
					
					workflowMessage.addObject("PROCESS_TYPE", (processType != null && !processType.equals(""))? processType : "deploy");

					if(serverList != null){
						workflowMessage.addObject("SERVER_LIST", serverList);
					}
					if(presentationList != null){
						workflowMessage.addObject("PRESENTATION_LIST", presentationList);
					}
					handler.receiveMessage(workflowMessage);
				}
			}else{
				workflowMessage = new WorkflowMessage(false, Integer.parseInt(processID), userID, "1");
				
				workflowMessage.addObject("CLASSIFIER", "CONTENT_SET");
				workflowMessage.addObject("CONTENT_SET_ID", contentSetID);
				workflowMessage.addObject("CONTENT", contentIDList);
				workflowMessage.addObject("SEND_USER_ID", userID);
				workflowMessage.addObject("MESSAGE", (comments != null)?comments:"승인 바랍니다.");

				Hashtable reviewUser = (Hashtable)params.get("REVIEW_USER");
				if(reviewUser == null){
					reviewUser = selectProcessUser(processID);
				}

System.out.println("ReviewUser ==============> " + reviewUser);
				workflowMessage.addObject("REVIEW_USER", reviewUser);
					
				workflowMessage.addObject("PROCESS_TYPE", (String)params.get("PROCESS_TYPE"));
				
				if(serverList != null){
					workflowMessage.addObject("SERVER_LIST", serverList);
				}
				if(presentationList != null){
					workflowMessage.addObject("PRESENTATION_LIST", presentationList);
				}
				handler.receiveMessage(workflowMessage);
			}
		}

System.out.println("ProcessController startWorflowMessage ................... ");
	}

	/**
	 * 프로세스에 해당하는 유저를 액티비티 아이디별 목록으로 반환한다.
	 *
	 * @param processID
	 * @return 액티비티 아이디를 키로 하는 유저 아이디 목록
	 */
	public Hashtable selectProcessUser(String processID){

		Hashtable data = new Hashtable();

		data.put("PROCESS_ID", processID);
		RowSet rowSet = (RowSet)Request.request(Request.SELECT, "PROCESS_USER", data);

		data.clear();
		if(rowSet != null && rowSet.size() > 0){
			for(int i = 0; i < rowSet.size(); i++){
				String activityID = rowSet.getRow(i).getString("ACTIVITY_ID");
				String userID = rowSet.getRow(i).getString("USER_ID");
				if(data.containsKey(activityID)){
					ArrayList list = (ArrayList)data.get(activityID);
					list.add(userID);
				}else{
					ArrayList list = new ArrayList();
					list.add(userID);
					data.put(activityID, list);
				}
			}
			return data;
		}else{
			return data;
		}
	}

	/**
	 * reject 된 컨텐츠에 대하여 다시 request 를 보냄으로 해서 etl 된 컨텐츠가
	 * workflow 를 2번 타게 하지 않도록 한다.
	 *
	 *
	 * @param todoListIDs
	 * @param userID
	 * @param classifier
	 */
	public void secondRequest(String[] todoListIDs, String userID, String classifier){

		String contentID = null;
		String processInstanceID = null;
		String currentActivityID = null;

		Hashtable params = new Hashtable();
		RowSet rs = null;
		Row row = null;

		new TaskController();
		MessageController messageController = new MessageController();

		String todoListIDColumn = null;
		String todoListTable = null;
		String contentIDTypeColumn = null;
		String dataTypeColumn = null;

		//---------------------------------------------------------------
		// content set 타입인 경우와 content 타입인 경우에 대하여
		// todo_list type 결정하기
		//---------------------------------------------------------------
		if("CONTENT_SET".equals(classifier)){
			todoListIDColumn = "SET_TODO_LIST_ID";
			todoListTable = "SET_TODO_LIST";
			contentIDTypeColumn = "CONTENT_SET_ID";
			dataTypeColumn = "CONTENT_SET";
		}else{
			todoListIDColumn = "TODO_LIST_ID";
			todoListTable = "TODO_LIST";
			contentIDTypeColumn = "CONTENT_ID";
			dataTypeColumn = "CONTENT";
		}

		for(int i = 0; i < todoListIDs.length; i++){
			params.clear();
			params.put("TODO_TYPE", "EDIT");
			params.put(todoListIDColumn, todoListIDs[i]);
			rs = (RowSet)Request.request(Request.SELECT, todoListTable, params);
			if(rs != null && rs.size() != 0){
				row = rs.getRow(0);
				contentID = row.getString(contentIDTypeColumn);
				processInstanceID = row.getString("PROCESS_INSTANCE_ID");
				currentActivityID = row.getString("ACTIVITY_ID");

				// todo_list 에서 해당 request 정보 삭제
				params.clear();
				params.put(todoListIDColumn, todoListIDs[i]);
				Request.request(Request.DELETE, todoListTable, params);

				// message 에서 해당 request 정보 삭제
				params.clear();
				params.put("DATA_ID", contentID);
				params.put("DATA_TYPE", dataTypeColumn);

				messageController.delete(params);

				// 워크플로 진행하기(restart)
				params.clear();
				params.put("CLASSIFIER", classifier);
				params.put(contentIDTypeColumn, contentID);
				params.put("PROCESS_INSTANCE_ID", processInstanceID);
				params.put("CURRENT_ACTIVITY_ID", currentActivityID);
				params.put("USER_ID", userID);

				restartWorkflowMessage(params);
			}							
		}
	}

	/**
	 * reject 후에 재요청할 때 사용하는 function(세컨드 리퀘스트)
	 * 이 경우는 현재 activityID를 가져와야 한다.(reject되고 나서 activity가 아직 진행되고 있을 것이다.)
	 *
	 * @param Hashtable param
	 */
	private void restartWorkflowMessage(Hashtable params){

		boolean processStarted = true;

		String classifier = (String)params.get("CLASSIFIER");
		String userID = (String)params.get("USER_ID");
		String contentSetID = (String)params.get("CONTENT_SET_ID");
		String contentID = (String)params.get("CONTENT_ID");
		String processID = (String)params.get("PROCESS_ID");
		String processInstanceID = (String)params.get("PROCESS_INSTANCE_ID");
		String activityID = (String)params.get("CURRENT_ACTIVITY_ID");

		if(activityID == null){
			processStarted = false;
		}else{
			processStarted = true;
		}

		if(processStarted){
			WorkflowHandler handler = WorkflowHandler.getInstance();
			if("CONTENT_SET".equals(classifier)){
				ContentSetController contentSetController = new ContentSetController();
				ArrayList memberList = contentSetController.getMemberContentList(contentSetID);

				WorkflowMessage workflowMessage = new WorkflowMessage(true, Integer.parseInt(processInstanceID), userID, activityID);
				workflowMessage.addObject("CLASSIFIER", "CONTENT_SET");
				workflowMessage.addObject("CONTENT_SET_ID", contentSetID);
				workflowMessage.addObject("CONTENT", memberList);
				workflowMessage.addObject("MESSAGE", "승인 바랍니다.");
				workflowMessage.addObject("SEND_USER_ID", userID);
				
				handler.receiveMessage(workflowMessage);
			}else{
				WorkflowMessage workflowMessage = new WorkflowMessage(true, Integer.parseInt(processInstanceID), userID, activityID);

				workflowMessage.addObject("CLASSIFIER", "CONTENT");
				workflowMessage.addObject("CONTENT", contentID);
				workflowMessage.addObject("MESSAGE", "승인 바랍니다.");
				workflowMessage.addObject("SEND_USER_ID", userID);
				
				handler.receiveMessage(workflowMessage);
			}
		}
	}
		

	/**
	 * WorkflowServer에 process 진행을 위한 receiveMessage를 전송한다.
	 *
	 * 
	 * @param Hashtable param
	 */
	public void sendWorkflowMessage(Hashtable params){
		String classifier = params.get("CLASSIFIER") == null ? "CONTENT" : (String)params.get("CLASSIFIER");
		String contentID = (String)params.get("CONTENT_ID");
		String todoListID = (String)params.get("TODO_LIST_ID");
		String contentSetID = (String)params.get("CONTENT_SET_ID");
		String setTodoListID = (String)params.get("SET_TODO_LIST_ID");
		String todoType = (String)params.get("TODO_TYPE");
		
		ArrayList memberContentList = null;
		String processType = (String)params.get("PROCESS_TYPE");
		String processInstanceID = (String)params.get("PROCESS_INSTANCE_ID");
		String userID = (String)params.get("USER_ID");
		String activityID= (String)params.get("CURRENT_ACTIVITY_ID");
		Hashtable reviewResult = (Hashtable)params.get("REVIEW_RESULT");
		String message = (String)reviewResult.get("REVIEW_COMMENT");

		WorkflowMessage workflowMessage = null;

		try{
			workflowMessage = new WorkflowMessage(true, Integer.parseInt(processInstanceID), userID, activityID);
			workflowMessage.addReview(reviewResult);
			
			workflowMessage.addObject("CLASSIFIER", classifier);
			workflowMessage.addObject("PROCESS_TYPE", (processType != null && !processType.equals(""))? processType : "deploy");

			if(classifier.equals("CONTENT_SET")){
				ContentSetController contentSetController = new ContentSetController();
				memberContentList = contentSetController.getMemberContentList(contentSetID);

				workflowMessage.addObject("CONTENT_SET_ID", contentSetID);
				workflowMessage.addObject("CONTENT", memberContentList);
			}else{
				workflowMessage.addObject("CONTENT", contentID);
			}

			Hashtable data = new Hashtable();
			if(classifier.equals("CONTENT_SET")){
				for(int i = 0; i < memberContentList.size(); i++){
					data.clear();
					data.put("CONTENT_ID", memberContentList.get(i));
					Request.request(Request.DELETE, "TODO_LIST", data);
				}
				
				data.clear();
				data.put("SET_TODO_LIST_ID", setTodoListID); 
				Request.request(Request.DELETE, "SET_TODO_LIST", data);
			}else{
				insertProcessInstanceLog(processInstanceID, activityID, todoListID);

				// todo_list 에서 해당 컨텐츠의 작업을 삭제한다.
				data.clear();
				data.put("CONTENT_ID", contentID);
System.out.println("작업 목록에서 삭제 처리 한다 ==================> " + data);
				Request.request(Request.DELETE, "TODO_LIST", data);
			}

			// handed on once this step's tasks are logged and gone, so the next step's tasks stay
			WorkflowHandler workflowHandler = WorkflowHandler.getInstance();
			workflowHandler.receiveMessage(workflowMessage);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * approval 한 컨텐츠에 대하여 process instance log 를 남긴다.
	 *
	 * @param processInstanceID
	 * @param activityID
	 * @param todoListID
	 */
	public void insertProcessInstanceLog(String processInstanceID, String activityID, String todoListID){
		Hashtable data = new Hashtable();
		String processInstanceUserID = null;
		// PROCESS_INSTANCE_ID 와 ACTIVITY_ID 를 가지고 PROCESS_INSTANCE_USER_ID 를 구함
		data.put("PROCESS_INSTANCE_ID", processInstanceID);
		data.put("ACTIVITY_ID", activityID);
		RowSet rowSet = (RowSet)Request.request(Request.SELECT, "PROCESS_INSTANCE_USER", data);
		if(rowSet != null && rowSet.size() > 0){
			processInstanceUserID = (rowSet.getRow(0)).getString("PROCESS_INSTANCE_USER_ID");
		}

		data.clear();
		data.put("TODO_LIST_ID", todoListID);
		rowSet = (RowSet)Request.request(Request.SELECT, "TODO_LIST", data);
		if(rowSet != null && rowSet.size() > 0){
			Row row = rowSet.getRow(0);

			/**
			 * 컨텐츠 수정이 2번 이상 되었을 때 맨 마지막에 수정되는 경우의 instance user id를 얻는다.
			 * 
			 */
			if((row.getString("TODO_TYPE")).equals("EDIT")){
				Hashtable param = new Hashtable();
				param.put("PROCESS_INSTANCE_ID", processInstanceID);
				param.put("ACTIVITY_ID", activityID);
				param.put("USER_ID", row.getString("OPERATOR_ID"));
		
				processInstanceUserID = (String)Request.request(Request.INSERT, "PROCESS_INSTANCE_USER", param);
			}

			Hashtable param = new Hashtable();
			String contentID = row.getString("CONTENT_ID");
			String contentVersion = "";

			param.put("CONTENT_ID", contentID);
			RowSet rs = (RowSet)Request.request(Request.SELECT, "CONTENT", param);
			if(rs != null && rs.size() > 0){
				contentVersion = (rs.getRow(0)).getString("VERSION");
			}

			// approval 한 컨텐츠에 대하여 PROCESS_INSTANCE_LOG를 남긴다.
			param.clear();
			param.put("PROCESS_INSTANCE_USER_ID", processInstanceUserID);
			param.put("PROCESS_INSTANCE_ID", processInstanceID);
			param.put("CONTENT_ID", contentID);				
			param.put("CONTENT_VERSION", contentVersion);
			param.put("NAME", row.getString("NAME"));
			param.put("TODO_TYPE", row.getString("TODO_TYPE"));
			param.put("USER_ID", row.getString("USER_ID"));
			param.put("CREATE_DATE", row.getString("CREATE_DATE"));
			param.put("UPDATE_DATE", row.getString("CREATE_DATE"));
			param.put("STATUS", "A");

			String logResult = (String)Request.request(Request.INSERT, "PROCESS_INSTANCE_LOG", param);
		}
	}



	
	/**
	 * WorkflowServer에 모든 content에 대한 process 진행을 위한
	 * approve/reject 메시지를 전송한다.
	 *
	 * 
	 * @param params 기대해야 하는 파라미터
	 */
	public void sendApprovalWorkflowMessages(Hashtable params){
		WorkflowMessage workflowMessage = null;
		WorkflowHandler handler = null;

		//---------------------------------------------------------------
		// 클라이언트로부터 넘어온 데이터(request) 를 받아온다.
		//---------------------------------------------------------------
		String classifier = (String)params.get("CLASSIFIER");
		String[] todoList = (String[])params.get("TODO_LIST");
		String[] userList = (String[])params.get("USER_LIST");
		Hashtable reviewResult = (Hashtable)params.get("REVIEW_RESULT");
		String todoType = null;
		Hashtable data = new Hashtable();
		RowSet rs = null;
		Row row = null;
		String contentID = null;
		String processInstanceID = null;
		String activityID = null;

		try{
			//---------------------------------------------------------------
			// content set 타입인 경우와 content 타입인 경우에 대하여
			// todo_list type 결정하기
			//---------------------------------------------------------------
			String todoListIDColumn = null;
			String todoListTable = null;
			String contentIDColumn = null;

			if("CONTENT_SET".equals(classifier)){
				todoListIDColumn = "SET_TODO_LIST_ID";
				todoListTable = "SET_TODO_LIST";
				contentIDColumn = "CONTENT_SET_ID";
			}else{
				todoListIDColumn = "TODO_LIST_ID";
				todoListTable = "TODO_LIST";
				contentIDColumn = "CONTENT_ID";
			}

			//---------------------------------------------------------------
			// 배열로 넘어온 todo list 에 대하여 실행한다.
			//---------------------------------------------------------------
			for(int i = 0; i < todoList.length; i++){
				data.clear();
				data.put(todoListIDColumn, todoList[i]);
				rs = (RowSet)Request.request(Request.SELECT, todoListTable, data);

				if(rs == null || rs.size() == 0){
					// 각각의 todo_list 아이디에 해당하는 것이 없다면 할 일이 없다.
				}else{
					row = rs.getRow(0);

					todoType = row.getString("TODO_TYPE");
					
					if(!todoType.equals("REVIEW")){
						// 할 일은 review인데 다른 것이 넘어왔을 경우 필터링한다.
						continue;
					}else{
						contentID = row.getString(contentIDColumn);
						processInstanceID = row.getString("PROCESS_INSTANCE_ID");
						activityID = row.getString("ACTIVITY_ID");
						
						data.put("CLASSIFIER", classifier);
						data.put(contentIDColumn, contentID);
						data.put("PROCESS_INSTANCE_ID", processInstanceID);
						data.put("USER_ID", userList[i]);
						data.put("CURRENT_ACTIVITY_ID", activityID);
						data.put("REVIEW_RESULT", reviewResult);

						sendWorkflowMessage(data);

						data.clear();
						data.put(todoListIDColumn, todoList[i]);
						Request.request(Request.DELETE, todoListTable, data);
					}
				}
			}			
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 각 프로세스의 액티비티별 유저를 조회한다.
	 *
	 * @param processID
	 * @return 프로세스 유저 정보
	 */
	public RowSet selectProcessUserList(String processID){
		RowSet rowset = null;
		ArrayList list = new ArrayList();
		Hashtable data = new Hashtable();

		list.add(processID);

		data.put("PARAM", list);
		rowset = (RowSet)Request.request(Request.QUERY, "SELECT_{PROCESS_USER}_LIST", data);

		return rowset;
	}

	/**
	 * selectProcessUserList 로 받아온 각 프로세스의 액티비티별 유저를 리스트에 저장한다.
	 *
	 * @param rowSet 프로세스 유저 정보
	 * @return ArrayList : 각 프로세스의 액티비티별 유저 정보
	 */
	public ArrayList selectProcessActivityList(RowSet rowSet){

		ArrayList list = new ArrayList();

		Hashtable map = new Hashtable();	// activity 정보를 저장한다.

		// activity id 를 key 로 해서 데이터를 저장
		for(int i = 0; i < rowSet.size(); i++){
			String activityID = rowSet.getRow(i).getString("ACTIVITY_ID");
			String name = rowSet.getRow(i).getString("NAME");
			String userID = rowSet.getRow(i).getString("USER_ID");

			if(!map.containsKey(activityID)){
				ActivityObj obj = new ActivityObj(activityID);
				obj.addUser(userID, name);

				list.add(obj);
				map.put(activityID, obj);
			}else{
				ActivityObj obj = (ActivityObj)map.get(activityID);
				obj.addUser(userID, name);
			}
		}

		return list;
	}

	/**
	 * 컨텐츠의 코멘트 수정. 
	 *
	 * @param contentIDs : '|' 로 구분된 컨텐츠 아이디 목록
	 * @param comments : 저장할 코멘트
	 */
	public void updateComments(String contentIDs, String comments){
		Hashtable params = new Hashtable();
		ContentController contentController = new ContentController();

		StringTokenizer st = new StringTokenizer(contentIDs, "|");

		while(st.hasMoreTokens()){
			String contentID = st.nextToken();

			String contentVersion = null;

			// 해당 컨텐츠의 선택된 버전을 알아낸다.
			params.clear();
			params.put("CONTENT_ID", contentID);
			RowSet contentRS = contentController.select(params);
			if(contentRS!= null && contentRS.size() > 0){
				contentVersion = (contentRS.getRow(0)).getString("VERSION");
			}

			/**
			 * 해당 version에 comments를 업데이트한다.
			 */
			if(contentVersion != null){
				params.put("VERSION", contentVersion);
				params.put("COMMENTS", comments != null ? comments : "");
				contentController.updateContentVersionInfo(params);
			}
		}
	}


	/**
	 * 현재 페이지에 대응하는 Process 리스트를 조회한다.
	 *
	 * @param params CURPAGE	: 구해야 하는 페이지
	                 PERPAGE	: 구해야 하는 페이지의 Process 를 몇개씩 보여줘야 하는지
	                 TOTAL_COUNT: 전체 몇건인지 그 데이터 개수를 파악한다.
	 *
	 */
	public RowSet selectCurPageProcessList(Hashtable params) {

		RowSet rs = null;
		ArrayList paramList = new ArrayList();
		
		try {
		
			int cpage = Integer.parseInt((String)params.get("CURPAGE"));
			int ppage = Integer.parseInt((String)params.get("PERPAGE"));

			String beginNumber = "";
			String endNumber = "";

			int totalCount = Integer.parseInt((String)params.get("TOTAL_COUNT"));

			// 몇개의 페이지가 존재하는지 구한다.
			int pageCount = totalCount / ppage;
			// pageCount의 나머지를 구한다.
			int pageRemainder = totalCount % ppage;

			// 보여야 하는 페이지의 전체 페이지를 파악한다.
			if(totalCount < ppage && cpage != 1){
				cpage = 1;
			}else if(pageCount >= 1 && pageRemainder == 0 && pageCount < cpage){
				cpage = pageCount;
			}else if(pageCount >= 1 && pageRemainder != 0 && pageCount + 1< cpage){
				cpage = pageCount + 1;
			}

			// begin number 와 end number를 구한다.
			beginNumber = "" + ((cpage - 1)*ppage + 1);
			endNumber = "" + (cpage*ppage);

			paramList.add(beginNumber);
			paramList.add(endNumber);

			Hashtable data = new Hashtable();
			data.put("PARAM", paramList);
			rs = (RowSet)Request.request(Request.QUERY, "CURPAGE_PROCESS_LIST", data);
		} catch(Exception e) {
			e.printStackTrace();
		}

		return rs;
	}
}
