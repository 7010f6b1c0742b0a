/*
 * Serves work-item extension records from the WORKITEM_EXTENSION table and keeps their files in an
 * "addon" folder under the REQUEST_ROOT system value. checkServerManager maps COMMAND to one of
 * four handlers, which talk to the client through the INPUT_STREAM and OUTPUT_STREAM found in the
 * request table, using CheckUtil.readInfo and writeInfo. Insert and update first check that the
 * name and file name are unique, then answer RESULT OK or FAIL, and only after OK receive the file
 * and write the row. Both of these handlers are synchronized on the controller instance, so the
 * uniqueness check and the write run without another insert or update in between.
 */
package elletia.web.controller.workflow;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import elletia.beans.check.CheckUtil;
import elletia.beans.repository.Request;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;

/**
 * @see		elletia.web.controller.ElletiaController
 * 
 */
public class WorkItemController extends ElletiaController{
	
	public WorkItemController()
	{
		// Every inherited select, insert, update and delete call in this class works on this
		// table.
		super.tableName = "WORKITEM_EXTENSION";
	}
	
	/*
	 * @see elletia.web.controller.ElletiaController#checkServerManager(java.util.Hashtable)
	 */
	public void checkServerManager(Hashtable params)
	{
		String command = null;
		String classifier = null;
		int commandType = 0;
		command = (String)params.get("COMMAND");
		classifier = (String)params.get("CLASSIFIER");
		
		// Commands match case-insensitively, and an unknown or null COMMAND leaves commandType at
		// 0, so the switch falls to default and nothing is written back.
		if("INSERT_WORK_ITEM".equalsIgnoreCase(command))			commandType = 1;
		else if("SELECT_WORK_ITEM".equalsIgnoreCase(command))		commandType = 2;
		else if("DELETE_WORK_ITEM".equalsIgnoreCase(command))		commandType = 3;
		else if("UPDATE_WORK_ITEM".equalsIgnoreCase(command))		commandType = 4;
		
		switch(commandType)
		{				
			case 1 :
				insertWorkItem(params);
				break;
				
			case 2 :
				selectWorkItem(params);
				break;
				
			case 3 :
				deleteWorkItem(params);
				break;
				
			case 4 :
				updateWorkItem(params);
				break;
			default :
		}		
	}
	
	/**
	 * WorkItemExtension 정보를 DB에서 가져온다.
	 * @param data 입출력에 관한 stream정보를 담고 있다.
	 */	
	private void selectWorkItem(Hashtable data)
	{	
		RowSet rowset = null;
		InputStream in = (InputStream)data.get("INPUT_STREAM");
		OutputStream out = (OutputStream)data.get("OUTPUT_STREAM");
			
		// The table starts empty and is passed to select as its criteria, then reused as the
		// buffer for each marker sent.
		Hashtable params = new Hashtable();
		rowset = select(params);
		//WorkItem이 있는 경우...
		if(rowset != null && rowset.size() != 0) {
			// For each row the client gets a HAS_MORE_WORKITEM=YES marker and then the row, with
			// column names in upper case; for two rows it gets YES, row, YES, row, NO.
			for(int i=0;i<rowset.size();i++) {
				params.clear();
				params.put("HAS_MORE_WORKITEM","YES");
				CheckUtil.writeInfo(out,params);
				CheckUtil.writeInfo(out,rowset.getRow(i).getHashtable(Row.COLUMN_TO_UPPER_CASE));		
			}		
		}
		// The final NO is sent even when there are no rows, so the client can always stop reading
		// on it.
		params.clear();
		params.put("HAS_MORE_WORKITEM","NO");
		CheckUtil.writeInfo(out,params);		
	}
	
	/**
	 * WorkItemExtension을 삭제한다.
	 * @param data 입출력에 관한 stream정보를 담고 있다.
	 */	
	private void deleteWorkItem(Hashtable data)
	{	
		RowSet rowset = null;
		InputStream in = (InputStream)data.get("INPUT_STREAM");
		OutputStream out = (OutputStream)data.get("OUTPUT_STREAM");
		String path = (String)Request.request(Request.SYSTEM,"REQUEST_ROOT",null);
		// Either way the folder is joined with exactly one slash: "/srv/" and "/srv" both give
		// "/srv/addon".
		path = (path.endsWith("/"))?path+"addon":path+"/addon";
		
		
		// Reads one table per item until an item whose WORKITEM_EXTENSION_ID is "|END|". Every
		// table must carry that id, because equals is called on it.
		while(true) {
			Hashtable recievedTable = CheckUtil.readInfo(in);
			String id = (String)recievedTable.get("WORKITEM_EXTENSION_ID");
			if(id.equals("|END|"))
				break;
			else {
				delete(recievedTable);
				String fileName = (String)recievedTable.get("FILE_NAME");
				File file = new File(path,fileName);
				try {
					// The file is removed only if its canonical path lies inside the canonical
					// addon folder. The trailing separator keeps a sibling such as "addon2" from
					// matching, and an IOException skips the file without stopping the loop.
					if(file.getCanonicalPath().startsWith(new File(path).getCanonicalPath() + File.separator))
						file.delete();
				} catch(IOException e) {
				}
			}
		}
	}	
	
	/**
	 * WorkItemExtension을 DB에 추가한다.
	 * @param data 입출력에 관한 stream정보를 담고 있다.
	 */	
	private synchronized void insertWorkItem(Hashtable data)
	{
		RowSet rowset = null;
		InputStream in = (InputStream)data.get("INPUT_STREAM");
		OutputStream out = (OutputStream)data.get("OUTPUT_STREAM");

		// NAME, DESCRIPTION and FILE_NAME are taken from the received table now, because params is
		// cleared once the reply has been written.
		Hashtable params = CheckUtil.readInfo(in);
		String name = (String)params.get("NAME");
		String desc = (String)params.get("DESCRIPTION");
		String fileName = (String)params.get("FILE_NAME");	
		
		// Merging in the request table lets isValidation see the same map, although it reads only
		// NAME, FILE_NAME and WORKITEM_EXTENSION_ID.
		params.putAll(data);
		
		String isValidation = isValidation(params,"INSERT");		
		if(!isValidation.equals("YES")) {			
			params.clear();
			params.put("RESULT","FAIL");
			params.put("REASON",isValidation);
			CheckUtil.writeInfo(out,params);		
			return;
		}		
		params.clear();
		params.put("RESULT","OK");
		// The OK reply comes before the file transfer, so the client should send file bytes only
		// after it reads OK.
		CheckUtil.writeInfo(out,params);		
		
		//파일을 보낸다.
		String path = (String)Request.request(Request.SYSTEM,"REQUEST_ROOT",null);
		path = (path.endsWith("/"))?path+"addon":path+"/addon";
		params.clear();
		params.put("INPUT_STREAM",in);
		data.put("OUTPUT_STREAM",out);
		data.put("PATH",path);
		// The request table, which now also carries the output stream and the addon PATH, is what
		// the file transfer receives.
		CheckUtil.setFile(data);
		
		params.clear();
		params.put("NAME",name);
		params.put("FILE_NAME",fileName);
		params.put("DESCRIPTION",desc);
		// The row is written only after the file transfer returns.
		insert(params);
	}
	
	/**
	 * WorkItemExtension을 DB에서 갱신한다.
	 * @param data 입출력에 관한 stream정보를 담고 있다.
	 */	
	private synchronized void updateWorkItem(Hashtable data)
	{
		RowSet rowset = null;
		InputStream in = (InputStream)data.get("INPUT_STREAM");
		OutputStream out = (OutputStream)data.get("OUTPUT_STREAM");

		Hashtable params = new Hashtable();
		Hashtable recievedTable = CheckUtil.readInfo(in);
		String id = (String)recievedTable.get("WORKITEM_EXTENSION_ID");
		String name = (String)recievedTable.get("NAME");			
		String fileName = (String)recievedTable.get("FILE_NAME");			
		String desc = (String)recievedTable.get("DESCRIPTION");
		recievedTable.putAll(data);
		
		//유효성을 체크한다.
		String isValidation = isValidation(recievedTable,"UPDATE");
		if(!isValidation.equals("YES")) {	
			params.clear();
			params.put("RESULT","FAIL");
			params.put("REASON",isValidation);
			CheckUtil.writeInfo(out,params);		
			return;
		}
		params.clear();
		params.put("RESULT","OK");
		CheckUtil.writeInfo(out,params);
				
		//파일을 보낸다.
		if(fileName != null) {			
			String path = (String)Request.request(Request.SYSTEM,"REQUEST_ROOT",null);
			path = (path.endsWith("/"))?path+"addon":path+"/addon";
			params.clear();
			params.put("INPUT_STREAM",in);
			data.put("OUTPUT_STREAM",out);
			data.put("PATH",path);
			CheckUtil.setFile(data);		
		}

		//DB를 업데이트 한다.
		params.clear();
		params.put("WORKITEM_EXTENSION_ID",id);
		params.put("NAME",name);
		params.put("DESCRIPTION",desc);
		if(fileName != null)	params.put("FILE_NAME",fileName);		
		update(params);
	}
	
	/**
	 * WorkItemExtension을 추가,갱신할 때의 유효성을 체크하는 메소드.
	 */
	private String isValidation(Hashtable data,String mode)
	{
		RowSet rowset = null;
		Hashtable params = new Hashtable();
	
		//1.NAME이 유효한지 조사한다.
		params.put("NAME",data.get("NAME"));
		rowset = select(params);
		
		//DB에 이미 존재하는 경우
		if(rowset != null && rowset.size() != 0) {
			if(mode.equals("INSERT")) 	return "ALREADY_EXIST_NAME";			
			else {
				boolean isDuplicated = false;
				//갱신 하려는 WorkItem이 하나만 나오는 경우 비교를 해본다.		
				if(rowset.size() == 1) {							
					String id = (String)data.get("WORKITEM_EXTENSION_ID");
					if(!id.equals(rowset.getRow(0).getString("WORKITEM_EXTENSION_ID")))
						isDuplicated = true;										
				} else if(rowset.size() > 1)
					isDuplicated = true;				
					
				if(isDuplicated)	return "ALREADY_EXIST_NAME";				
			}			
		}
				
		//2.FILE_NAME이 유효한지 조사한다.
		String fileName = (String)data.get("FILE_NAME");
		//수정과 추가 모두에서 fileName이 null값이 가능하다.
		if(fileName == null)
			return "YES";
		//같은 FILE_NAME을 가진 row의 존재여부를 확인한다.
		params.clear();
		params.put("FILE_NAME",fileName);
		rowset = select(params);
		
		if(rowset != null && rowset.size() != 0) {
			//추가시 이미 존재하는 파일이 있음.
			if(mode.equals("INSERT"))	return "ALREADY_EXIST_FILE_NAME";

			else {
				boolean isDuplicated = false;
				//갱신 하려는 WorkItem이 하나만 나오는 경우 비교를 해본다.		
				if(rowset.size() == 1) {							
					String id = (String)data.get("WORKITEM_EXTENSION_ID");
					if(!id.equals(rowset.getRow(0).getString("WORKITEM_EXTENSION_ID")))
						isDuplicated = true;										
				} else if(rowset.size() > 1)
					isDuplicated = true;				
					
				if(isDuplicated)	return "ALREADY_EXIST_FILE_NAME";				
			}			
		}		
		return "YES";		
	}
}
