/*
 * After content is updated or inserted, marks the content row, rebuilds that content's command
 * records from a command-info file attached to it, and, when the request's COMMAND matches,
 * answers the caller over the request streams. The parameter constructor supplies the command
 * name, the streams and the ContentController used by the two post-process methods. Those methods
 * therefore need that constructor, while insertCommand(Hashtable) builds its own ContentController
 * and works with either. Rebuilding a content's commands first deletes its COMMAND_DETAIL rows,
 * then its COMMAND rows, then inserts one new COMMAND row and one detail row per parsed command.
 */
package elletia.web.controller.process;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import elletia.beans.check.CheckUtil;
import elletia.beans.deploy.DeployConstants;
import elletia.beans.repository.Request;
import elletia.beans.repository.RequestReference;
import elletia.beans.util.Spliter;
import elletia.beans.xml.CommandReader;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;
import elletia.web.controller.content.ContentController;

public class CommandController  extends ElletiaController implements RequestReference, DeployConstants {
	
	// request parameters
	private String command;
	private String contentType;
	
	private InputStream  in;
	private OutputStream out;

	
	// components
	private ContentController contentController;
	
	/**
	 * Reads COMMAND, CLASSIFIER and the two streams from the request parameters. The streams are
	 * only touched when the command matches in a post-process method.
	 */
	public CommandController(Hashtable params, ContentController con){
		
		this.command = (String) params.get("COMMAND");
		this.contentType = (String) params.get("CLASSIFIER");
		
		this.in  = (InputStream) params.get("INPUT_STREAM");
		this.out = (OutputStream) params.get("OUTPUT_STREAM");

		this.contentController = con;
		
		// Both constructors set the base class's tableName to COMMAND, which the select, delete
		// and insert calls in this class run against.
		this.tableName = "COMMAND";
	}

	public CommandController(){
		this.tableName= "COMMAND";
	}
	public void updateContentPostProcess(Hashtable params) throws Exception{
		String contentID = (String)params.get("CONTENT_ID");
		String contentVersion = (String)params.get("VERSION");
		String userID = (String)params.get("USER_ID");
		String comments  = (String)params.get("COMMENTS");
		String contentType = (String) params.get("CONTENT_TYPE");
		
		// TARGET_SERVER holds server names joined by "-".
		String[] serverList  = Spliter.split((String)params.get("TARGET_SERVER"), "-");
		ArrayList serverArray = new ArrayList();
		for (int i=0; i<serverList.length; i++){
			serverArray.add(serverList[i]);
			System.out.println("serverList "+i+serverList[i]);
		}
		Hashtable data = new Hashtable();
		// The update timestamp comes from the repository's SYSTEM DATE request rather than the
		// local clock.
		String sysdate = (String)Request.request(SYSTEM, "DATE", null);
		
		// prepare to update content insertion
		data.clear();
		data.put("CONTENT_ID", contentID);
		data.put("UPDATE_DATE", sysdate);		
		data.put("UPDATE_USER_ID", userID);

		// Puts the content back into WIP under the given version, with status A.
		data.put("CONTENT_STATE", "WIP");
		data.put("VERSION", contentVersion);
		data.put("STATUS", "A");

		contentController.update(data);
		
		data.clear();
		data.put("CONTENT_ID", contentID);
		data.put("VERSION", contentVersion);
		data.put("STATE", "WIP");
		data.put("USER_ID", userID);
		if(comments != null)
			data.put("COMMENTS", comments);
		
		// A version history row is recorded before the content's lock for this user is released.
		contentController.insertContentVersion(data);
		contentController.releaseLock(userID, contentID);
		
		ArrayList contentList = new ArrayList();
		contentList.add(contentID);

		// request deploy to the review server
		System.out.println("BodyBehavior.updateContentPostProcess() : 콘텐츠 수정후 검토서버 배포 요청");
		// Wraps the single content ID in the shape insertCommand(Hashtable) reads: a map whose
		// values are lists of content IDs. The key "1" itself is never read.
		ArrayList temp = new ArrayList();
		data.clear();
		temp.add(contentID); 
		data.put("1", temp); 
		insertCommand(data);	
		// The OK reply and the blocking ACK read happen only when the controller was built for
		// UPDATE_CONTENT. Any other command causes no stream I/O.
		if ("UPDATE_CONTENT".equals(command)) {
			data.clear();
			data.put("IS_OK", "OK");
			//ACK
			CheckUtil.writeInfo(out, data);
			CheckUtil.checkACK(in);
		}
		
	}
	/**
	 * Unlike the update path, this only sets STATUS to A; it records no version row and releases
	 * no lock.
	 */
	public void insertContentPostProcess(Hashtable params) throws Exception{
		String contentID = (String)params.get("CONTENT_ID");
		String categoryID = (String)params.get("CATEGORY_ID");
		String userID = (String)params.get("USER_ID");
		String[] serverList  = Spliter.split((String)params.get("TARGET_SERVER"), "-");
		ArrayList serverArray = new ArrayList();
		for (int i=0; i<serverList.length; i++){
			serverArray.add(serverList[i]);
			System.out.println("serverList "+i+serverList[i]);
		}
		Hashtable data = new Hashtable();
		
		// prepare to update content insertion
		data.clear();
		data.put("CONTENT_ID", contentID);
		data.put("STATUS", "A");
		
		contentController.update(data);
		
		ArrayList contentList = new ArrayList();
		contentList.add(contentID);
		
		// request deploy to the review server
		System.out.println("BodyBehavior.insertContentPostProcess() : 콘텐츠 등록후 검토서버 배포 요청");
		ArrayList temp = new ArrayList();
		data.clear();
		temp.add(contentID); 
		data.put("1", temp); 
		insertCommand(data);	
		if ("INSERT_CONTENT".equals(command)) {
			data.clear();
			data.put("IS_OK", "OK");
			//ACK
			CheckUtil.writeInfo(out, data);
			CheckUtil.checkACK(in);
		}
	}
	/**
	 * For each content ID in every list value of senderList, finds the content's current version
	 * and category, locates its first attached file for that version, and reloads its commands
	 * from that file. A content with no row or no attachment is logged and skipped.
	 */
	public void insertCommand(Hashtable senderList) {
	
		ContentController contentController = new ContentController();
				
		Enumeration senders = senderList.elements();
		while(senders.hasMoreElements()){
			ArrayList contentList = (ArrayList)senders.nextElement();
			
			for(int i=0; i<contentList.size(); i++){
				//commanInfo.xml 을 가져오기 위한 getContentPath 의 Params
				String contentID = (String)contentList.get(i);
				
				Hashtable data = new Hashtable();
				data.put("CONTENT_ID", contentID);
				RowSet contentSet = contentController.select(data);
				
				if (contentSet != null && contentSet.size() > 0){
					String categoryID = contentSet.getRow(0).getString("CATEGORY_ID");
					String version = contentSet.getRow(0).getString("VERSION");
					System.out.println("CategoryID : "+categoryID+ " - " + version);
					// The attached file is opened under this path joined with "/" and the file
					// name.
					String contentPath = contentController.getContentPath(contentID, version, categoryID);
					data.clear();
					//attach_File 의 Params
					data.put("DATA_ID", contentID);
					data.put("DATA_TYPE", "CONTENT");
					data.put("VERSION", version);
					// Only the first returned attachment's FILE_NAME is used.
					RowSet fileSet =
						(RowSet) Request.request(
							SELECT,
							"ATTACH_FILE",
							data);
					if (fileSet != null &&  fileSet.size() > 0){	
						String fileName = fileSet.getRow(0).getString("FILE_NAME");
						
						try {
							FileInputStream fis = new FileInputStream(contentPath+"/"+ fileName);
							// Parses the file with COMMANDINFO as the root and COMMAND as the
							// element. Each resulting entry is a Hashtable read later by its name,
							// id and error keys.
							CommandReader commandReader = new CommandReader(fis, "COMMANDINFO", "COMMAND", new ArrayList());
							ArrayList result = commandReader.getTableSources();
							data.clear();
							data.put("CONTENT_ID", contentID);
							RowSet old = select(data);
							// Detail rows are deleted per old COMMAND_ID before the COMMAND rows
							// themselves, since deleting the parents first would lose the IDs
							// needed to find the details.
							for (int k = 0; old != null && k < old.size(); k++) {
								Hashtable detail = new Hashtable();
								detail.put("COMMAND_ID", old.getRow(k).getString("COMMAND_ID"));
								Request.request(DELETE, "COMMAND_DETAIL", detail);
							}
							delete(data);
							insertCommand(contentID, result);
						} catch (Exception e) {
							e.printStackTrace();
							
							System.out.println("콘텐츠 파일을 찾을 수 없습니다. contentID - " + contentID);							
						}
					}
					else{
						System.out.println("CommandController.insertCommand 명령어 등록 실패 - contentID "+contentID);
					}
				}
				else{
					System.out.println("CommandController.insertCommand 명령어 등록 실패 - contentID "+contentID);
				}	
			}
		}		
	}
	
	/**
	 * Inserts one COMMAND row for the content and uses the ID returned by insert as COMMAND_ID for
	 * every detail row. A null list inserts the COMMAND row alone.
	 */
	public void insertCommand(String contentID, ArrayList list){
		Hashtable data = new Hashtable();
		Hashtable params = new Hashtable();
		data.put("CONTENT_ID", contentID);
		
		String commandID = insert(data);
		
		// insert the command detail
		if (list != null){
			data.clear();
			params.put("COMMAND_ID", commandID);
			for(int i=0; i<list.size(); i++){
				// params is reused across iterations, so COMMAND_ID stays set while NAME, ID and
				// ERROR are overwritten. Hashtable rejects null values, so each entry needs all
				// three keys.
				data = (Hashtable)list.get(i);
				params.put("NAME", data.get("name"));
				params.put("ID", data.get("id"));
				params.put("ERROR", data.get("error"));
				Request.request(
					INSERT,
						"COMMAND_DETAIL",
						params);
			}
		}
	}
	
	public RowSet selectCommandDetail(Hashtable param) {
		RowSet rowSet = (RowSet)
		Request.request(SELECT, "COMMAND_DETAIL", param);
		return rowSet;
	}
	
	/**
	 * Returns the raw deploy-server log rows for the given parameters.
	 */
	public RowSet getActionResult(Hashtable param) {
			// 1. select deploy log list 
		String actionResult = "";
		String finishDate = "";
		String logID = "";
		
		// 1.1 select deploy log
		RowSet rs = (RowSet) Request.request(
				QUERY,
				"SELECT_DEPLOY_SERVER_LOG_BY_CONTENT_ID",
				param);
		
		return rs;
	}
}
