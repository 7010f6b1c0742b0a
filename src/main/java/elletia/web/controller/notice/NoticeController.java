/*
 * Manages notices in the NOTICE table along with their attachment records, the files under each
 * notice's repository directory, and notification rows kept through NotifyController. Insert and
 * update remove RECEIVER, FILE and SELECT_TYPE from the caller's map and pass the rest to the base
 * controller. They then reuse that same map for the attachment and notification writes, so the
 * caller gets it back cleared and refilled. Receivers arrive as a semicolon-separated list of user
 * or group ids, and the notification rows later drive the receiver lists, read counts and per-user
 * listings. checkServerManager serves a stream exchange: it reads a header map from the input
 * stream, then stores incoming message files or sends back each notice's first attachment, waiting
 * for an ACK after each status message.
 */
package elletia.web.controller.notice;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import elletia.beans.check.CheckCommandConstants;
import elletia.beans.check.CheckUtil;
import elletia.beans.repository.Request;
import elletia.beans.util.Util;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;

public class NoticeController extends ElletiaController{
	
	public NoticeController(){
		// Binds this controller to the NOTICE table through the inherited tableName field.
		tableName = "NOTICE";
	}
	
	/**
	 * Stores a new notice and returns the id given by super.insert. That id is then used as
	 * DATA_ID for the attachment and notification rows.
	 */
	public String insert(Hashtable params){
		String beforeNoticeID = (String)params.get("NOTICE_ID");
		String gongiID = "";
		String attachedFileID = "";
		
		// These keys are removed rather than read, so they do not reach super.insert as notice
		// columns.
		String receiver = (String)params.remove("RECEIVER");
		String attachedFile = (String)params.remove("FILE");
		String selectType = (String)params.remove("SELECT_TYPE");

		params.put("CREATE_DATE",Request.request(Request.SYSTEM,"DATE",new Hashtable()));
		
		gongiID = super.insert(params);
		
		//첨부파일이 있을 경우 
		System.out.println("Attached File : " + attachedFile);
		// An empty FILE string counts as no attachment. Only the name part from
		// Util.getFileName(file.getName()) is recorded, at version 1.0; the file's contents are
		// not touched here.
		if(attachedFile != null && !attachedFile.equals("")){
			
			File file = new File(attachedFile);
			// params is cleared and reused, because the notice columns are not needed once
			// super.insert has run.
			params.clear();
			params.put("DATA_ID",gongiID);
			params.put("DATA_TYPE","NOTICE");
			params.put("VERSION","1.0");
			params.put("FILE_NAME",Util.getFileName(file.getName()));
			
			attachedFileID = (String)Request.request(Request.INSERT,"ATTACH_FILE",params);
        }
		
		//수신처 정보 입력 
		if(receiver != null){
			Hashtable data = new Hashtable();
			StringBuffer sql = new StringBuffer();
			NotifyController notifyController = new NotifyController();
			params.clear();
			params.put("DATA_TYPE","NOTICE");
			params.put("DATA_ID", gongiID);
			params.put("NOTIFY_STATUS", "N");
			params.put("NOTIFY_TYPE", "IMMEDIATE");
			params.put("KEEPING_STATUS","N");
			
			//수신자를 사용자로 직접 지정한 경우 
			if (selectType != null && selectType.equals("USER")){		
				// For "a;b" two rows are inserted, USER_ID a and then b, each with GROUP_ID 0. The
				// same map is reused, so only USER_ID changes between inserts.
				StringTokenizer st = new StringTokenizer(receiver, ";");
				
				while( st.hasMoreElements() ){
					String id = st.nextToken();
					params.put("USER_ID",id);
					params.put("GROUP_ID","0");
					notifyController.insert(params);					
				}
			}
			//그룹으로 받을 경우 각 그룹의 사용자를 구분하여 
			else {
				// Group ids are expanded to their member users by the
				// SELECT_USER_ID_INCLUDE_GROUP_IDS query. One row with GROUP_ID 0 is inserted per
				// returned user, so every row written here names a user.
				Hashtable replace = new Hashtable();
				
				StringTokenizer st = new StringTokenizer(receiver, ";");
				// Empty tokens are dropped. For example "7;9" builds " ? ,  ? ", which is placed into
				// the query as $CONDITION, with the ids bound in order.
				String groupID[] = new String[st.countTokens()];
				ArrayList param = new ArrayList();
				int cnt = 0;
				while(st.hasMoreElements()){
					groupID[cnt] = st.nextToken();					
					cnt++;
				}
				
				// When there are no tokens, as with RECEIVER "" or ";", the condition becomes ''
				// and no parameters are bound.
				if(groupID != null && groupID.length > 0){
					for(int i=0;i<groupID.length;i++){
						sql.append(" ? ");
						param.add(groupID[i]);
						if(i+1 < groupID.length){
							sql.append(", ");
						}					
					}
				}else
					sql.append("''");

				replace.put("$CONDITION",sql.toString());
				data.put("_REPLACE",replace);
				data.put("PARAM",param);
				
				RowSet rowSet = (RowSet)Request.request(Request.QUERY_REPLACE,"SELECT_USER_ID_INCLUDE_GROUP_IDS",data);
				
				// A null or empty result inserts no notification rows.
				if(rowSet != null && rowSet.size() > 0){
					for(int i=0, size=rowSet.size();i<size;i++){
						params.put("USER_ID", rowSet.getRow(i).getString("USER_ID"));
						params.put("GROUP_ID", "0");
						notifyController.insert(params);
					}// end of for
				}// end if
			}
		}// end if
		
		return gongiID;
	}// end of insert
	
	/**
	 * Updates the notice named by NOTICE_ID. It replaces the attachment when FILE differs from
	 * BEFORE_FILE and rebuilds the notification rows when RECEIVER is given.
	 */
	public void update(Hashtable params){
		String gongiID = (String)params.get("NOTICE_ID");
		String attachedFileID = "";
		
		String receiver = (String)params.remove("RECEIVER");
		String attachedFile = (String)params.remove("FILE");
		String selectType = (String)params.remove("SELECT_TYPE");
		String beforeFile = (String)params.remove("BEFORE_FILE");
		
		// CREATE_DATE is overwritten with the current system date on every update.
		params.put("CREATE_DATE",Request.request(Request.SYSTEM,"DATE",new Hashtable()));		

		super.update(params);
		
		//첨부파일이 수정되어 있을 경우
		if(attachedFile != null && beforeFile != null ){
			if(!attachedFile.equals("") && !attachedFile.equals(beforeFile)){		
				File file = new File(attachedFile);
				
				params.clear();
				params.put("DATA_ID",gongiID);
				params.put("DATA_TYPE","NOTICE");
			
				// The old attachment rows are deleted first. Then each entry directly inside
				// <NOTICE path>/<notice id> is passed to File.delete, which does not remove
				// non-empty subdirectories.
				Request.request(Request.DELETE,"ATTACH_FILE",params);
				String path = (String)Request.request(Request.SYSTEM, "NOTICE", new Hashtable());
					
				File noticeDir = new File(path + "/" + gongiID);
				File[] childFile = null;
					
				if (noticeDir.isDirectory()){
					childFile = noticeDir.listFiles();
					
					for(int j=0;j<childFile.length;j++){
						childFile[j].delete();
					}
					
				}
					
				// params still holds DATA_ID and DATA_TYPE from the delete, so only VERSION and
				// FILE_NAME are added for the new row.
				params.put("VERSION","1.0");
				params.put("FILE_NAME",Util.getFileName(file.getName()));
					
				attachedFileID = (String)Request.request(Request.INSERT,"ATTACH_FILE",params);
			}// end if equals check
		}
			
		//수신처 정보 입력 
		if(receiver != null){			
			NotifyController notifyController = new NotifyController();
			params.clear();
			params.put("DATA_TYPE","NOTICE");
			params.put("DATA_ID", gongiID);			
			// All existing notification rows for the notice are deleted first, so receivers are
			// replaced rather than merged, and the read and keep flags start again at N.
			notifyController.delete(params);
			
			params.put("NOTIFY_STATUS","N");
			params.put("NOTIFY_TYPE", "IMMEDIATE");
			params.put("KEEPING_STATUS","N");
				
			StringTokenizer st = new StringTokenizer(receiver, ";");
			
			while( st.hasMoreElements() ){
				String id = st.nextToken();
				
				// Unlike insert, group ids are stored as they are with USER_ID 0 instead of being
				// expanded to users.
				if(selectType != null && selectType.equals("USER")){
					params.put("USER_ID",id);
					params.put("GROUP_ID","0");
				}else{
					params.put("GROUP_ID", id);										
					params.put("USER_ID", "0");					
				}
			
				notifyController.insert(params);					
			}
			
			
			
		}
		
		
	}// end of update

	/**
	 * Returns RECEIVER (names joined by ';'), READ_COUNT and TOTAL_COUNT for one notice. If the
	 * notice has no notification rows, it returns an empty table.
	 */
	public Hashtable selectReceiverStr(String gongiID){
		String receiverStr = "";
		int readableCount = 0;
		int totalCount = 0;
		Hashtable data = new Hashtable();
		Hashtable params = new Hashtable();
		
		params.put("DATA_ID",gongiID);
		params.put("DATA_TYPE","NOTICE");
		
		NotifyController notifyController = new NotifyController();
		RowSet rowset = notifyController.select(params);
		
		if(rowset != null && rowset.size() > 0){
			Row row = rowset.getRow(0);
			RowSet userSet = null;
			ArrayList list = new ArrayList();
			list.add(gongiID);
			
			params.clear();
			params.put("PARAM",list);
			
			//수신처 정보를 가져오기 위한 부분
			if(row.getString("USER_ID") != null && ! row.getString("USER_ID").equals("0")){
				userSet = (RowSet)Request.request(Request.QUERY,"SELECT_GONGI_RECEIVER_LIST",params);
			}
			else{
				userSet = (RowSet)Request.request(Request.QUERY,"SELECT_GONGI_RECEIVER_LIST_AT_GROUP",params);
			}
			
			if(userSet != null && userSet.size() > 0){
				for(int i=0,size=userSet.size();i<size;i++){
					row = userSet.getRow(i);
				
					receiverStr += row.getString("NAME") + ";";
					// Receivers with NOTIFY_STATUS Y count as read. For example, A (Y) and B (N)
					// give RECEIVER "A;B", READ_COUNT 1 and TOTAL_COUNT 2.
					if(row.getString("NOTIFY_STATUS") != null && row.getString("NOTIFY_STATUS").equals("Y"))
						readableCount++;
					totalCount++;										
				}
				if(receiverStr != null && receiverStr.endsWith(";") && receiverStr.length() > 1){
					receiverStr = receiverStr.substring(0,receiverStr.length()-1);
				}
				
			}
			
			data.put("RECEIVER",receiverStr);
			data.put("READ_COUNT",readableCount+"");
			data.put("TOTAL_COUNT",totalCount+"");
		}
		
		
		return data;
	}
	
	/**
	 * For each listed notice id, deletes the notice, its notification rows, its attachment rows
	 * and the files in its repository directory.
	 */
	public void delete(String[] gongiList){
		
		NotifyController notifyController = new NotifyController();
		Hashtable params = new Hashtable();
		
		
		for(int i=0;i<gongiList.length;i++){
			params.clear();
			params.put("NOTICE_ID",gongiList[i]);
			// This resolves to the inherited delete(Hashtable), not to this String[] overload.
			this.delete(params);
			
			//notify 정보 삭제
			params.clear();
			// After the notify delete, the map still holds DATA_TYPE and DATA_ID, so the same map
			// selects the attachment rows deleted next.
			params.put("DATA_TYPE","NOTICE");
			params.put("DATA_ID", gongiList[i]);
			notifyController.delete(params);
			
			//attach 정보 삭제
			Request.request(Request.DELETE,"ATTACH_FILE",params);
			
			String path = (String)Request.request(Request.SYSTEM, "NOTICE", new Hashtable());
			
			File file = new File(path + "/" + gongiList[i]);
			File[] childFile = null;
			
			if (file.isDirectory()){
				childFile = file.listFiles();
				
				for(int j=0;j<childFile.length;j++){
					childFile[j].delete();
				}
				
			}
			
		}		
		
	}
	
	
	

	/**
	 * Maps COMMAND, ignoring case, to SEND_MESSAGE or DOWNLOAD; any other command does nothing.
	 * Exceptions from either handler are printed and not rethrown.
	 */
	public void checkServerManager(Hashtable params){
		String command = null;
		int commandType = 0;

		try{
			command = (String)params.get("COMMAND");

			if("SEND_MESSAGE".equalsIgnoreCase(command)){
				commandType = CheckCommandConstants.SEND_MESSAGE;
			}else if("DOWNLOAD".equalsIgnoreCase(command)){
				commandType = CheckCommandConstants.DOWNLOAD;
			}

			if(commandType == CheckCommandConstants.SEND_MESSAGE) {
				writeMessageBody(params);
			}else if(commandType == CheckCommandConstants.DOWNLOAD){
				checkOutIncludeFile(params);
			}

		}catch(Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Reads the header map from the stream and passes each listed message to CheckUtil.setFile
	 * with both streams and its target path. It then writes IS_OK and waits for an ACK.
	 */
	private void writeMessageBody(Hashtable params){
		Hashtable bodyInformation = null;

		String command = null;
		String classifiler = null;
		String userID = null;
		String[] messageIDs = null;
		int messageCount = 0, includeCount = 0;
		Hashtable data = null;
		String countValue = null;

		try{
			command = (String)params.get("COMMAND");
			classifiler = (String)params.get("CLASSIFIER");
			InputStream inStream = (InputStream)params.get("INPUT_STREAM");
			OutputStream outStream = (OutputStream)params.get("OUTPUT_STREAM");

			bodyInformation = CheckUtil.readData(inStream);

			countValue = (String)bodyInformation.get("INCLUDE_COUNT");

			if(countValue != null && countValue.length() > 0){
				includeCount = Integer.parseInt(countValue);
			}

			// If INCLUDE_COUNT is missing, empty or 0, the exchange ends at once with IS_OK and an
			// ACK, and DATA_COUNT is never read.
			if(includeCount == 0){
				data = new Hashtable();
				data.put("IS_OK","OK");
				CheckUtil.writeInfo(outStream,data);
				CheckUtil.checkACK(inStream);
				return;
			}

			countValue = (String)bodyInformation.get("DATA_COUNT");

			if(countValue != null && countValue.length() > 0){
				messageCount = Integer.parseInt(countValue);
			}else{
				messageCount = 0;
			}

			messageIDs = new String[messageCount];
			userID = (String)bodyInformation.get("USER_ID");

			data = new Hashtable();
			data.clear();
			data.put("TARGET","NOTICE");
			String messagePath = (String)Request.request(Request.SYSTEM,"REPOSITORY_PATH",data);

			// Ids are read from DATA0 up to DATA<DATA_COUNT-1>; DATA_COUNT 2 reads DATA0 and
			// DATA1. Each id is appended to messagePath with no separator added. An id rejected by
			// checkMessageID throws, which skips the final IS_OK.
			for(int i=0;i<messageCount;i++){
				messageIDs[i] = checkMessageID((String)bodyInformation.get("DATA"+i));

				data.clear();
				data.put("TYPE","MESSAGE");
				data.put("INPUT_STREAM", inStream);
				data.put("OUTPUT_STREAM", outStream);
				data.put("PATH",messagePath + messageIDs[i]);

				CheckUtil.setFile(data);
			}

			data.clear();
			data.put("IS_OK","OK");
			CheckUtil.writeInfo(outStream,data);
			CheckUtil.checkACK(inStream);

		}catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * For each requested notice id, sends CHECK_OUT_COUNT 0 when there is no attachment. Otherwise
	 * it sends CHECK_OUT_COUNT 1 and then the file through CheckUtil.getFile, waiting for an ACK
	 * after each count.
	 */
	private void checkOutIncludeFile(Hashtable params){
		Hashtable bodyInformation = null;

		String command = null;
		int dataCount = 0;
		String[] messageIDs = null;
		String userID = null;
		Hashtable data = null;
		String countValue = null;

		try{
			data = new Hashtable();
			command = (String)params.get("COMMAND");

			InputStream inStream = (InputStream)params.get("INPUT_STREAM");
			OutputStream outStream = (OutputStream)params.get("OUTPUT_STREAM");

			bodyInformation = CheckUtil.readData(inStream);

			countValue = (String)bodyInformation.get("DATA_COUNT");
			// A DATA_COUNT that is present but empty makes parseInt throw, and the catch below
			// then ends the whole exchange.
			if(countValue != null) {
				dataCount = Integer.parseInt(countValue);
			}else {
				dataCount = 0;
			}
			userID = (String)bodyInformation.get("USER_ID");

			messageIDs = new String[dataCount];

			for(int i=0;i<dataCount;i++){
				messageIDs[i] = checkMessageID((String)bodyInformation.get("DATA"+i));
				data.clear();
				data.put("DATA_ID",messageIDs[i]);
				data.put("DATA_TYPE","NOTICE");

				RowSet rs = (RowSet)Request.request(Request.SELECT,"ATTACH_FILE",data);

				// A notice with no attachment still gets a reply, so the client receives one count
				// message per requested id.
				if(rs == null || rs.size() == 0){
					data.clear();
					data.put("CHECK_OUT_COUNT","0");
					CheckUtil.writeInfo(outStream,data);
					CheckUtil.checkACK(inStream);
					continue;
				}

				// Only the first attachment row is sent.
				String fileName = rs.getRow(0).getString("FILE_NAME");

				data.clear();
				data.put("TARGET","NOTICE");
				String messagePath = (String)Request.request(Request.SYSTEM,"REPOSITORY_PATH",data);
				messagePath = messagePath + messageIDs[i] ;

				data.clear();
				data.put("CHECK_OUT_COUNT","1");
				CheckUtil.writeInfo(outStream,data);
				CheckUtil.checkACK(inStream);


				data.clear();
				data.put("_TYPE",new Integer(Request._STREAM));
				data.put("_PATH",messagePath);
				data.put("_NAME",fileName);

				Hashtable result = (Hashtable)Request.request(Request.READ,"MESSAGE",data);
				// The file is read from <repository path><id> under its stored name and sent with
				// the relative PATH message/<id>/<name>. For example, id 12 and a.txt give
				// message/12/a.txt.
				result.put("PATH","message/"+messageIDs[i] +"/"+fileName);

				CheckUtil.getFile(inStream,outStream,result);
			}

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Rejects null or empty ids, ids containing '/' or '\', and "." or "..". An id used as a path
	 * segment therefore stays a single name inside the repository directory. Valid ids are
	 * returned unchanged.
	 */
	private static String checkMessageID(String id) throws IOException{
		if(id == null || id.length() == 0 || id.indexOf('/') >= 0 || id.indexOf('\\') >= 0
				|| id.equals(".") || id.equals("..")){
			throw new IOException("Invalid message id: " + id);
		}
		return id;
	}

	/**
	 * Lists the notices for one user through SELECT_GONGI_LIST_AT_USER. The caller's map is
	 * cleared and left holding only PARAM with that USER_ID.
	 */
	public RowSet selectListAtUser(Hashtable params){
		String userID = (String)params.get("USER_ID");	
		ArrayList list = new ArrayList();
		list.add(userID);
		params.clear();
		params.put("PARAM",list);
				
		return (RowSet)Request.request(Request.QUERY,"SELECT_GONGI_LIST_AT_USER",params);
	}
	
	/**
	 * Joins the FILE_NAME of every attachment row with ';', so a.txt and b.pdf give "a.txt;b.pdf".
	 * A null or empty result gives "".
	 */
	public String getAttachFileName(String gongiID){
		String fileNameStr = "";
		Hashtable params = new Hashtable();
		params.put("DATA_ID",gongiID);
		params.put("DATA_TYPE","NOTICE");
		RowSet rowSet = (RowSet)Request.request(Request.SELECT,"ATTACH_FILE",params);
		if(rowSet != null){
			for(int i=0,size=rowSet.size();i<size;i++){
				Row row = rowSet.getRow(i);
			
				fileNameStr += row.getString("FILE_NAME") + ";";
			}
		}
		
		if(fileNameStr != null && fileNameStr.endsWith(";")){
			fileNameStr = fileNameStr.substring(0,fileNameStr.length()-1);
		}
		
		return fileNameStr;
	}
	
	/**
	 * Uses the same receiver lookup as selectReceiverStr but returns the rows themselves. It
	 * returns null when the notice has no notification rows.
	 */
	public RowSet selectReceiverList(String gongiID){
		String receiverStr = "";
		int readableCount = 0;
		int totalCount = 0;
		Hashtable data = new Hashtable();
		Hashtable params = new Hashtable();
		
		params.put("DATA_ID",gongiID);
		params.put("DATA_TYPE","NOTICE");
		
		NotifyController notifyController = new NotifyController();
		RowSet rowset = notifyController.select(params);
		RowSet userSet = null;
	
		if(rowset != null && rowset.size() > 0){
			Row row = rowset.getRow(0);		
			ArrayList list = new ArrayList();
			list.add(gongiID);
			
			params.clear();
			params.put("PARAM",list);
			
			//수신처 정보를 가져오기 위한 부분
			if(row.getString("USER_ID") != null && ! row.getString("USER_ID").equals("0")){
				userSet = (RowSet)Request.request(Request.QUERY,"SELECT_GONGI_RECEIVER_LIST",params);
			}
			else{
				userSet = (RowSet)Request.request(Request.QUERY,"SELECT_GONGI_RECEIVER_LIST_AT_GROUP",params);
			}
		}
		
		return userSet;
	}
	
}
