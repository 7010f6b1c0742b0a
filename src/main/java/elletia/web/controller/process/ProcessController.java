/*
 * Runs named repository queries for the process screen. These cover content and server lists,
 * deploy logs, ordered startup or shutdown lists, and executable attachments. The list queries
 * catch any exception and return null, so callers must check for null. getActionResult reduces the
 * first deploy-log row to a display label. selectContentListSortbySeq picks its query from a
 * numeric command code.
 */
package elletia.web.controller.process;

import java.util.Hashtable;

import elletia.beans.deploy.DeployConstants;
import elletia.beans.repository.Request;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;

public class ProcessController extends ElletiaController implements DeployConstants {

	/**
	 * constructor
	 */
	public ProcessController(){
		this.tableName = "CONTENT";
	}
	
	// 프로세스 화면에서 보여줄 content list를 리턴한다.
	public RowSet selectContentList(Hashtable params){
		RowSet rs = null;
		
		// On a failed query the stack trace is printed and null is returned.
		try {
			rs = (RowSet) Request.request(
					Request.QUERY,
					"PROCESS_CONTENT_LIST",
					params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return rs;
	}
	
	// server list
	public RowSet selectServerList(Hashtable params){
		RowSet rs = null;
		
		try {
			rs = (RowSet) Request.request(
					Request.QUERY,
					"SELECT_SENDER_LIST",
					params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return rs;
	}
	
	//select deploy log order by content id for a server
	public RowSet selectLogGroupbyServer(Hashtable params){
		RowSet rs = null;
		
		try {
			rs = (RowSet) Request.request(
					Request.QUERY,
					"SELECT_DEPLOY_LOG_BY_CONTENT_ID",
					params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return rs;
	}

	// 특정 서버의 로그에서 가장 최근 명령 요청에 대한 처리 결과를 얻어낸다.
	public Hashtable getActionResult(Hashtable params){
		Hashtable param = new Hashtable();
		
		// 1. select deploy log list 
		String actionResult = "";
		String finishDate = "";
		String logID = "";
		String errorType ="";
		
		// 1.1 select deploy log
		RowSet rs = (RowSet) Request.request(
				Request.QUERY,
				"SELECT_DEPLOY_SERVER_LOG_BY_CONTENT_ID",
				params);
		
		// 1.2 각 결과에 대해 어떤 명령을 진행했는가 알아냄
		if (rs != null && rs.size() > 0){
			actionResult = rs.getRow(0).getString("ACTION_NAME"); 
			finishDate = rs.getRow(0).getString("LOG_FINISH_DATE");
			logID = rs.getRow(0).getString("LOG_ID");
			if (actionResult.equals("DEPLOY_CONTENT")){
				actionResult = "배포";
			} else if (actionResult.equals("PAC_SHUTDOWN")) {
				actionResult = "종료";
			} else if (actionResult.equals("PAC_STARTUP")) {
				actionResult = "시작";
			} else if (actionResult.equals("PAC_CHECK")) {
				actionResult = "검사";
			} else if (actionResult.equals("PAC_KILLPROC")) {
				actionResult = "강제종료";
			}else actionResult="사용자 정의";
			String result = rs.getRow(0).getString("RESULT");
			errorType = rs.getRow(0).getString("ERROR_TYPE");
			if (result != null && result.equals("A"))
				actionResult += " 작업중"; 
			else if (result != null && result.equals("S"))
				actionResult += " 성공";
			else if (result != null && result.equals("F"))
				actionResult += " 실패";
			
			// 1.3 store the result of the latest log record
			param.put("ACTION_RESULT", actionResult != null ? actionResult : "");
			param.put("LOG_FINISH_DATE", finishDate != null ? finishDate : "");
			param.put("LOG_ID", logID != null ? logID : "");
			// ERROR_TYPE is added only when present because Hashtable rejects null values.
			if(errorType != null)param.put("ERROR_TYPE", errorType);
		}
		
		return param;
	}

	// 콘텐츠 리스트를 실행순서대로 하여서 내보낸다.
	public Hashtable selectContentListSortbySeq(Hashtable params){		
		// COMMAND must be a numeric string; a missing or non-numeric value makes parseInt throw.
		// Only PAC_STARTUP and PAC_SHUTDOWN choose a query, and any other code returns an empty
		// map.
		int command = Integer.parseInt((String)params.get("COMMAND"));
		String[] contentList = null;
		String[] contentNameList = null;
		
		Hashtable param = new Hashtable();
		
		String queryCommand = null;
		switch(command){
			case PAC_STARTUP: 
				queryCommand = "SELECT_PROCESS_ORDER_BY_STARTUP_SEQ";
				break;
			case PAC_SHUTDOWN: 
				queryCommand = "SELECT_PROCESS_ORDER_BY_SHUTDOWN_SEQ";
				break;
		}
		
		if(queryCommand != null){
			RowSet rowset = (RowSet) Request.request(
					Request.QUERY,
					queryCommand,
					params);
			if (rowset != null && rowset.size() > 0){
				// The two arrays are filled in parallel, so index i names the same content in
				// both, in the query's sequence order.
				contentList = new String[rowset.size()];
				contentNameList = new String[rowset.size()];
				
				for (int i=0; i<rowset.size(); i++){
					contentList[i] =  rowset.getRow(i).getString("CONTENT_ID");
					contentNameList[i] =  rowset.getRow(i).getString("NAME");
				}
			}
			
			// Both list keys are absent when the query returns no rows.
			if (contentList != null) {
				param.put("CONTENT_ID_LIST", contentList);
				param.put("CONTENT_NAME_LIST", contentNameList);
			}
			
		}
		
		return param;
	}
	
	/**
	 * 첨부파일 중 실행파일 리스트를 리턴한다. 
	 */
	public RowSet selectExecList(Hashtable params){
		RowSet rowSet = (RowSet) Request.request(
				Request.QUERY,
				"SELECT_{ATTACH_FILE,CATEGORY,CONTENT}_EXECUTE_FILE_LIST",
				params);	
		return rowSet;
	}
	
	/**
	 * 서버에 남아있는 실행파일을 삭제한다.
	 */
	public RowSet deleteExecFile(Hashtable params){
		// Runs the delete through the QUERY request and returns whatever RowSet the repository
		// yields.
		RowSet rowSet = (RowSet) Request.request(
				Request.QUERY,
				"DELETE_{CONTENT,CONTENT_EXTENSION}_EXECUTE_FILE",
				params);	
		return rowSet;
	}
}
