package elletia.web.controller.task;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.beans.workflow.WorkflowHandler;
import elletia.beans.workflow.WorkflowMessage;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;
import elletia.web.controller.content.ContentSetController;

public class TaskController extends ElletiaController {

	public TaskController() {
		super();
		this.tableName = "TODO_LIST";
	}
	
	public void deleteTask(String[] aTaskList) {

		Hashtable param = new Hashtable();
		Hashtable data = new Hashtable();
		
		String processInstanceID = null;
		String contentID = null;
		
		WorkflowMessage msgModel = null;
		WorkflowHandler aWorkflowHandler = null;
		
		try {
			for (int i=0; i<aTaskList.length; i++) {
				// param is never cleared, but this one key is overwritten on each pass, so each
				// select filters by a single ID.
				param.put("TODO_LIST_ID", aTaskList[i]);
				RowSet aRowSet = this.select(param);
				
				if (aRowSet != null && aRowSet.size() > 0) {
					// Only the first matching row is used, and unknown IDs are skipped without a
					// message.
					processInstanceID = aRowSet.getRow(0).getString("PROCESS_INSTANCE_ID");
					contentID = aRowSet.getRow(0).getString("CONTENT_ID");
					System.out.println("Delete Task - CONTENT_ID : " + contentID);


					// ProcessInstance Delete
					msgModel = new WorkflowMessage(true,Integer.parseInt(processInstanceID),null,null);
					aWorkflowHandler = WorkflowHandler.getInstance();
					aWorkflowHandler.receiveMessage(msgModel);
					
					
					// contentID를 이용해서 TODO_LIST 삭제
					data.clear();
					data.put("CONTENT_ID", contentID);
					Request.request(Request.DELETE, "TODO_LIST", data);
					
					
					// CONTENT 테이블 state변경
					data.clear();
					data.put("CONTENT_STATE", "WIP");
					data.put("CONTENT_ID", contentID);
					Request.request(Request.UPDATE, "CONTENT", data);
					
						
					// CONTENT 테이블에서 version을 select
					data.clear();
					data.put("CONTENT_ID", contentID);
					// The content's VERSION value picks which VERSION row is set to WIP. If no
					// CONTENT row exists, the VERSION step is skipped.
					RowSet rowSet = (RowSet) Request.request(Request.SELECT, "CONTENT", data);
					
					
					if (rowSet != null && rowSet.size() > 0) {
						// VERSION 테이블 state 변경
						data.clear();
						data.put("DATA_TYPE", "CONTENT");
						data.put("DATA_ID", contentID);
						data.put("VERSION", rowSet.getRow(0).getString("VERSION"));
						data.put("CONTENT_STATE", "WIP");
						Request.request(Request.UPDATE, "VERSION", data);
					}
				}
			}
		} catch (Exception aException) {
			aException.printStackTrace();
		}
	}
	
	
	/**
	 * Follows the same steps as deleteTask(String[]) but with a try around each task, so a failing
	 * task is printed and the rest still run. Integer.parseInt runs before any message or write,
	 * so a task with a bad PROCESS_INSTANCE_ID is left untouched.
	 */
	public void deleteTask(String[] taskList, String contentState) {
		Hashtable param = new Hashtable();
		Hashtable data = new Hashtable();
		
		String processInstanceID = null;
		String contentID = null;
		
		WorkflowMessage msgModel = null;
		WorkflowHandler aWorkflowHandler = null;
		
		for (int i=0; i<taskList.length; i++) {
			try {
				// 1단계 : TODO_LIST_ID를 이용해서 contentID를 select한다
				param.clear();
				// param is cleared because it is reused below with CONTENT_ID; without the clear,
				// the next select would filter on both keys.
				param.put("TODO_LIST_ID", taskList[i]);
				RowSet aRowSet = this.select(param);
				
				if (aRowSet != null && aRowSet.size() > 0) {
					processInstanceID = aRowSet.getRow(0).getString("PROCESS_INSTANCE_ID");
					contentID = aRowSet.getRow(0).getString("CONTENT_ID");
					System.out.println("Delete Task - CONTENT_ID : " + contentID);


					// ProcessInstance Delete
					msgModel = new WorkflowMessage(true,Integer.parseInt(processInstanceID),null,null);
					aWorkflowHandler = WorkflowHandler.getInstance();
					aWorkflowHandler.receiveMessage(msgModel);
					
					
					// contentID를 이용해서 TODO_LIST 삭제
					param.clear();
					param.put("CONTENT_ID", contentID);
					this.delete(param);
					
					
					// CONTENT 테이블 state변경
					if (contentState != null) {
						// Only whether contentState is null matters here; the value written is
						// always WIP. A null, as the four-argument overload passes for copy tasks,
						// leaves CONTENT unchanged, while the VERSION update below still runs.
						data.clear();
						data.put("CONTENT_STATE", "WIP");
						data.put("CONTENT_ID", contentID);
						Request.request(Request.UPDATE, "CONTENT", data);
					}
					
					
					
						
					// CONTENT 테이블에서 version을 select
					data.clear();
					data.put("CONTENT_ID", contentID);
					RowSet rowSet = (RowSet) Request.request(Request.SELECT, "CONTENT", data);
					
					
					if (rowSet != null && rowSet.size() > 0) {
						// VERSION 테이블 state 변경
						data.clear();
						data.put("DATA_TYPE", "CONTENT");
						data.put("DATA_ID", contentID);
						data.put("VERSION", rowSet.getRow(0).getString("VERSION"));
						data.put("CONTENT_STATE", "WIP");
						Request.request(Request.UPDATE, "VERSION", data);
					}
				}
			} catch (Exception aException) {
				aException.printStackTrace();
			}
		}
	}
	
	
	
	/**
	 * Gathers every SET_TODO_LIST_ID of the set into an array for deleteSetTask(String[]). A null
	 * ID prints an error, and an empty result does nothing.
	 */
	public void deleteSetTask(String contentSetID) {
		if (contentSetID == null) {
			System.out.println("Error : TaskController.deleteSetTask() : 컨텐츠 셋 정보가  NULL 입니다.");
			return;
		}
		
		String[] setTodoListIDs = null;
		
		Hashtable data = new Hashtable();
		data.put("CONTENT_SET_ID", contentSetID);
		
		RowSet rs = (RowSet)Request.request(Request.SELECT, "SET_TODO_LIST", data);
		
		if (rs != null && rs.size() > 0) {
			setTodoListIDs = new String[rs.size()];
			
			for (int i=0; i<rs.size(); i++) {
				setTodoListIDs[i] = rs.getRow(i).getString("SET_TODO_LIST_ID");
			}
			
			this.deleteSetTask(setTodoListIDs);
		} else {
			return;
		}
		
	}
	
	
	
	/**
	 * 컨텐츠 세트 업무들을 삭제한다
	 * @param setTodoListIDs
	 */
	public void deleteSetTask(String[] setTodoListIDs) {
		// There is no try here: a NumberFormatException from Integer.parseInt reaches the caller,
		// and any sets handled earlier in the loop stay processed.
		if (setTodoListIDs == null) {
			System.out.println("Error : TaskController.deleteSetTask() : 작업목록 정보가 NULL 입니다.");
			return;
		}
		
		ContentSetController csController = new ContentSetController();
		
		
		Hashtable params = new Hashtable();
		String contentSetID = null;
		String setTodoListID = null;
		String processInstanceID = null;
		String contentID = null;
		String version = null;
		RowSet rs = null;
		ArrayList memberList = null;
		
		
		// One handler is fetched before the loop and reused for every set.
		WorkflowHandler handler = WorkflowHandler.getInstance();
		
		
		for (int i=0; i<setTodoListIDs.length; i++) {
			params.clear();
			setTodoListID = setTodoListIDs[i];
			
			params.put("SET_TODO_LIST_ID", setTodoListID);

			rs = (RowSet)Request.request(Request.SELECT, "SET_TODO_LIST", params);

			if (rs != null && rs.size() != 0) {
				
				// 컨텐츠 셋 정보를 얻어낸다
				contentSetID = rs.getRow(0).getString("CONTENT_SET_ID");
				
				
				// 공통적으로 처리해야 할 부분 : 프로세스 인스턴스 아이디를 가지고 워크플로우를 삭제시킨다
				processInstanceID = rs.getRow(0).getString("PROCESS_INSTANCE_ID");
				
				// contentSetID and processInstanceID must be read before this point, because rs is
				// later reused for the CONTENT selects and loses the SET_TODO_LIST row.
				WorkflowMessage workflowMessage = new WorkflowMessage(true, Integer.parseInt(processInstanceID), null, null);
				handler.receiveMessage(workflowMessage);
				
				
				
				// 컨텐츠 셋에 속해있는 모든 컨텐츠 정보들을 얻어낸다
				memberList = csController.getMemberContentList(contentSetID);
				
				
				
				// 컨텐츠 셋에 속해있는 모든 컨텐츠에 대해서
				// TODO_LIST, CONTENT, VERSION 업무 테이블들의 데이터를 재설정해준다 (작성중으로)
				for (int j=0; j<memberList.size(); j++) {
					// Each member is cast to String, so getMemberContentList must return content
					// IDs as strings.
					contentID = (String)memberList.get(j);
					
					
					// TODO_LIST
					params.clear();
					params.put("CONTENT_ID", contentID);
					Request.request(Request.DELETE, "TODO_LIST", params);
					
					
					// CONTENT STATE 변경
					params.clear();
					params.put("CONTENT_ID", contentID);
					rs = (RowSet)Request.request(Request.SELECT, "CONTENT", params);
					
					if (rs != null && rs.size() != 0) {
						version = rs.getRow(0).getString("VERSION");

						// CONTENT_STATE is added only after the select so that it did not filter
						// it; the update then uses both this key and the CONTENT_ID still in
						// params.
						params.put("CONTENT_STATE", "WIP");

						Request.request(Request.UPDATE, "CONTENT", params);
						
						
						// VERSION STATE 변경
						params.clear();
						params.put("DATA_ID", contentID);
						params.put("DATA_TYPE", "CONTENT");
						params.put("VERSION", version);
						params.put("CONTENT_STATE", "WIP");
						
						Request.request(Request.UPDATE, "VERSION", params);
					}
				}
				
				
				
				// CONTENT_SET STATE 변경
				params.clear();
				params.put("CONTENT_SET_ID", contentSetID);
				params.put("CONTENT_SET_STATE", "WIP");
				
				// The set's own state is changed only after all its members are reset, and its
				// SET_TODO_LIST row is removed last.
				csController.update(params);
				
				
				// SET_TODO_LIST 정보 삭제
				params.clear();
				params.put("SET_TODO_LIST_ID", setTodoListID);
				
				Request.request(Request.DELETE, "SET_TODO_LIST", params);
			}
		}

		
	}
	
	
	/**
	 * operatorID is the only positional value of the query.
	 */
	public RowSet selectTaskList(String operatorID) {
		ArrayList paramList = new ArrayList();
		paramList.add(operatorID);

		Hashtable data = new Hashtable();
		data.put("PARAM", paramList);

		return (RowSet) Request.request(Request.QUERY,"SELECT_MYTASK_LIST",data);
	}
	
	
	public RowSet selectTaskPageList(Hashtable param) {
		return (RowSet) Request.request(Request.QUERY, "SELECT_TASK_LIST_ORDER_BY", param);
	}
	
	/**
	 * With no row the result is 0; a null CNT makes Integer.parseInt throw NumberFormatException.
	 */
	public int selectTaskCount(Hashtable param) {
		RowSet result = (RowSet) Request.request(Request.QUERY, "SELECT_TASK_COUNT", param);
		String value = "0";
		
		if (result != null && result.size() > 0) {
			value = result.getRow(0).getString("CNT");
		}
		
		return Integer.parseInt(value); 
	}

	public RowSet selectMyTodoTypeList(Hashtable data) {
		return (RowSet) Request.request(Request.QUERY, "SELECT_MY_TODO_TYPE_LIST_ORDER_BY", data);
	}
	
	public int selectMyTodoTypeListCount(Hashtable data) {
		String userID = (String)data.get("USER_ID");
		String todoType = (String)data.get("TODO_TYPE");
		String operatorID = (String)data.get("OPERATOR_ID");
		String processType = "%%";
		
		if (data.get("PROCESS_TYPE") != null) {
			processType = (String)data.get("PROCESS_TYPE");
		}
		
		
		ArrayList paramList = new ArrayList();
		String query = null;

		
		// USER와 OPERATOR 처리
		if (operatorID != null) {
			query = "SELECT_MY_TODO_TYPE_LIST_COUNT_BY_OPERATOR";
			paramList.add(operatorID);
	        paramList.add(todoType);
	        paramList.add(processType);

	        paramList.add(todoType);
	        paramList.add(operatorID);
	        paramList.add(processType);
		} else if (userID != null) {
			query = "SELECT_MY_TODO_TYPE_LIST_COUNT_BY_USER";
			paramList.add(userID);
	        paramList.add(todoType);
	        paramList.add(processType);

	        paramList.add(todoType);
	        paramList.add(userID);
	        paramList.add(processType);
		}
		
		Hashtable param = new Hashtable();
		param.put("PARAM", paramList);
		
		int totalCount = 0;
		String value = null;
		
		if (query != null) {
			RowSet rowset = (RowSet)Request.request(Request.QUERY, query, param);
			
			if (rowset != null && rowset.size() > 0) {
				value = rowset.getRow(0).getString("CNT");
				totalCount = Integer.parseInt(value);
			}
		}
		
		return totalCount;
	}
	
	
	/**
	 * 컨텐츠 아이디가 속해있는 모든 TODO_LIST 업무들을 삭제한다
	 * @param contentList
	 * @param todoType
	 * @param contentState
	 */
	public void deleteTask(String[] contentList, String todoType, String contentState) {
		if (contentList != null) {
			RowSet rowSet = null;
			Hashtable data = new Hashtable();
			Hashtable params = new Hashtable();
			
			for (int i=0; i<contentList.length; i++) {
				// TODO_LIST를 select한다
				params.put("CONTENT_ID", contentList[i]);

				// params keeps only the CONTENT_ID key, which is overwritten for each content.
				rowSet = this.select(params);
				
				if (rowSet != null && rowSet.size() > 0) {
					for (int j=0; j<rowSet.size(); j++) {
						String[] task = {rowSet.getRow(j).getString("TODO_LIST_ID")};
						
						// 삭제
						this.deleteTask(task, contentState);
					}
				}
			}
			
			params = null;
			data = null;
			rowSet = null;
		} else {
			return;
		}
	}
	
	/**
	 * 컨텐츠 아이디가 속해있는 업무들을 삭제한다. copy 업무는 CONTENT 상태를 변경하지 않는다
	 * @param contentList
	 * @param processType
	 * @param todoType
	 * @param contentState
	 */
	public void deleteTask(String[] contentList, String[] processType, String todoType, String contentState) {
		// processType is indexed by the content's position i, so it must be at least as long as
		// contentList, or an ArrayIndexOutOfBoundsException escapes. A "copy" entry passes a null
		// contentState, which skips the CONTENT update but not the VERSION update.
		if (contentList != null) {
			RowSet rowSet = null;
			Hashtable data = new Hashtable();
			Hashtable params = new Hashtable();
			
			for (int i=0; i<contentList.length; i++) {
				// TODO_LIST를 select한다
				params.put("CONTENT_ID", contentList[i]);

				rowSet = this.select(params);
				
				if (rowSet != null && rowSet.size() > 0) {
					for (int j=0; j<rowSet.size(); j++) {
						String[] task = {rowSet.getRow(j).getString("TODO_LIST_ID")};
						
						// 삭제
						if (processType != null && processType[i] != null && processType[i].equals("copy")) {
							this.deleteTask(task, null);
						} else {
							this.deleteTask(task, contentState);
						}
					}
				}
			}
			
			params = null;
			data = null;
			rowSet = null;
		} else {
			return;
		}
	}
	
	
	/**
	 * 컨텐츠 아이디를 가지고 현재 업무 중인 OPERATOR_TODO_LIST를 select
	 * @param aContentID
	 */
	public RowSet selectContentTaskStatus(String aContentID) {
		// The content ID is the only positional value of the named query.
		ArrayList aList = new ArrayList();
		aList.add(aContentID);
		Hashtable aHashtable = new Hashtable();
		aHashtable.put("PARAM",aList);
		return (RowSet) Request.request(Request.QUERY,"SELECT_OPERATOR_TODO_LIST_BY_CONTENT",aHashtable);
	}

	/**
	 * The process instance ID is passed as the only positional value.
	 */
	public RowSet selectTodoUserList(String processInstanceID) {
		ArrayList param = new ArrayList();
		param.add(processInstanceID);

		Hashtable data = new Hashtable();
		data.put("PARAM", param);

		return (RowSet) Request.request(Request.QUERY, "SELECT_{TODO_LIST,USER}_USER_LIST", data);
	}

	/**
	 * The content ID is passed as the only positional value.
	 */
	public RowSet selectTodoUserListByContent(String contentID) {
		Hashtable data = new Hashtable();
		ArrayList pList = new ArrayList();
		pList.add(contentID);
		data.put("PARAM", pList);


		return (RowSet) Request.request(Request.QUERY, "SELECT_TODO_LIST_PROCESS_INSTANCE_LIST", data);
	}
}
