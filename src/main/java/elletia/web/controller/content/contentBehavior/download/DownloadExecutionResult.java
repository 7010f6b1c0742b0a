/*
 * Sends each requested server's execution result file for one content item to the client.
 * convertArgument fills serverIDs from SERVER_COUNT and the SERVERi entries, and resolves the
 * temp-file repository path; it must run before doExecute, which reads both fields. doExecute
 * sends the server count once, then calls action for each server. action looks in
 * <tempfilePath>/<contentID>/ for a file named after that server and sends FILE_EXISTS, followed
 * by the file when one is found.
 */
package elletia.web.controller.content.contentBehavior.download;

import java.io.File;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.sql.RowSet;
import elletia.web.controller.content.contentBehavior.Session;
import elletia.web.controller.content.resource.Content;

public class DownloadExecutionResult extends DownloadBehavior{

	
	/**
	 * Holds IDs in SERVERi order; a missing SERVERi entry leaves a null at that index.
	 */
	String[] serverIDs = null;


	String tempfilePath = null;
	
	/**
	 * 세션으로 부터 전달된 인자값
	 */
	public Hashtable convertArgument( Session session, Hashtable arguments ) throws Exception{

		//서버갯수 추출
		int serverCount = 0;
		// A missing SERVER_COUNT means zero servers, so doExecute sends nothing.
		String text = (String)arguments.get("SERVER_COUNT");
		if(text != null)
			serverCount = Integer.parseInt(text);	//서버 개수
		
		serverIDs = new String[serverCount];
		for(int i=0; i < serverCount; i++){
			serverIDs[i] = (String)arguments.get("SERVER" + i);
		}
		
		Hashtable data = new Hashtable();
		data.put("TARGET", "TEMPFILE" );
		tempfilePath =  (String)Request.request( Request.SYSTEM, "REPOSITORY_PATH", data );
		
		return null;
	}

	
	protected Content doExecute(Session session, Content content, Hashtable argument ) throws Exception {
		try{
			
			if( serverIDs == null || serverIDs.length <= 0){				
				return content;
			}

			// CHECK_OUT_COUNT tells the client how many FILE_EXISTS replies will follow, one per
			// server.
			sendData( session, content);

			for(int i = 0; i < serverIDs.length; i++ ){
				action(session, content, serverIDs[i] );
			}

			return content;
		}catch(Exception e){
			throw e;
		}
	}


	public void action(Session session, Content content, String serverID) throws Exception{
		// The client stores results under execution_result/<contentID>/.
		String targetPath = "execution_result/"+content.getID() + "/";  
		String resultPath;
		// Adds the separator only if it is missing; for example, "/tmp/r" with ID "C1" gives
		// "/tmp/r/C1/".
		if( !tempfilePath.endsWith("/") && !tempfilePath.endsWith("\\") )
			resultPath = tempfilePath + "/" + content.getID()+"/";
		else
			resultPath = tempfilePath + content.getID()+"/";
		
		File tempfile = new File(resultPath);
		String[] executionResultFileList = tempfile.list(); 
		// no result folder yet: no file for any server
		if( executionResultFileList == null ) executionResultFileList = new String[0];

		Hashtable data = new Hashtable();
		data.put( "SERVER_ID" , serverID );  
		
		// Looks up the server's IP and name, which together form the result file name to search
		// for.
		RowSet server = (RowSet)Request.request( Request.SELECT, "SERVER", data );

		// An unknown server is reported as having no result file.
		if( server == null || server.size() <= 0){
			data.clear();
			data.put("FILE_EXISTS", "FALSE");
			session.sendData(data);
			return;
		}else{
			String ip = server.getRow(0).getString("IP");
			String name = server.getRow(0).getString("SERVER_NAME");
			String resultFileName = null;
			
			// 서버 IP가 포함된 결과 파일 검색
			for(int k=0; k < executionResultFileList.length; k++){
				// The first name containing "<SERVER_NAME> - [<IP>]", the form of a server's result
				// file, is taken, so the listing order decides between several matches.
				if (executionResultFileList[k].indexOf(name + " - [" + ip + "]") != -1){
					resultFileName = executionResultFileList[k]; 
					break;
				}
			}
			
			data.clear();
			data.put("FILE_EXISTS", (resultFileName != null)?"TRUE":"FALSE");
			session.sendData(data);
			
			if( resultFileName != null){
				// The file is sent only after FILE_EXISTS=TRUE, so the client knows a file
				// follows.
				session.sendFiles(resultPath, resultFileName, targetPath);
			}
			
			return;
		}
	}

	public void sendFiles(Session session, Hashtable data, RowSet fileList, Content content) throws Exception{
		// The client target is <category full path>/<content ID>/<version>.
		String targetPath = content.getCategoryObj().getFullPath() +"/"+content.getID()+"/"+ content.getVersion();
		session.sendFiles( new Hashtable(), fileList, content, targetPath );
	}
	
	/**
	 * 서버 개수를 CHECK_OUT_COUNT로 client에 전송한다.
	 */
	public void sendData(Session session, Content content)throws Exception{

		Hashtable data = new Hashtable();
		// Requires convertArgument to have run; the count equals the number of action calls
		// doExecute makes.
		data.put("CHECK_OUT_COUNT",""+serverIDs.length);
		session.sendData(data);
	}

	/**
	 * Queries ATTACH_FILE rows for this content ID and version, with data type CONTENT.
	 */
	public RowSet getAttachFileList(Content content, String version) {
		Hashtable data = new Hashtable();
		data.put("DATA_ID", content.getID());
		data.put("DATA_TYPE", "CONTENT");
		data.put("VERSION", version);
		return (RowSet)Request.request(Request.SELECT, "ATTACH_FILE", data);
	}
	
	public void checkArgument(Session session, Hashtable arguments) throws Exception{
		//		수행하지 않음
	}
}
