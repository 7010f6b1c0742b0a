/*
 * Manages workflow definitions. Each definition has a metadata row in the WORKFLOW table and a
 * serialized body stored in the repository under its WORKFLOW_ID, through Request.
 * checkServerManager sends INSERT, SELECT, READ and DELETE commands to handlers that exchange
 * Java-serialized objects over the request's streams. fileDownLoad and writeFile send a folder
 * under the workflow repository to the client in a line-based format: a type line, a relative path
 * line and, for files, a size line followed by the raw bytes.
 */
package elletia.web.controller.workflow;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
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
public class WorkflowController extends ElletiaController
{
	public WorkflowController()
	{
		//테이블 지정
		super.tableName = "WORKFLOW";
	}
	
	public void checkServerManager(Hashtable params)
	{
		String command = null;
		String classifier = null;
		int commandType = 0;
		command = (String)params.get("COMMAND");
		classifier = (String)params.get("CLASSIFIER");
		
		// An unmatched or null COMMAND leaves commandType at 0 and does nothing.
		if("INSERT_WORKFLOW".equalsIgnoreCase(command))			commandType = 1;
		else if("SELECT_WORKFLOW".equalsIgnoreCase(command))	commandType = 2;
		else if("READ_WORKFLOW".equalsIgnoreCase(command)) 		commandType = 3;
		else if("DELETE_WORKFLOW".equalsIgnoreCase(command)) 	commandType = 4;
		
		switch(commandType)
		{				
			case 1 :
				insertWorkflow(params);
				break;
				
			case 2 :
				selectWorkflowList(params);
				break;
				
			case 3 :
				readWorkflow(params);
				break;
				
			case 4 :
				deleteWorkflow(params);
				break;
			
			default :
		}
	}
	
	/**
	 * WORKFLOW을 DB에 추가한다.
	 * @param param 입출력에 관한 stream정보를 담고 있다.
	 */	
	public void insertWorkflow(Hashtable param)
	{
		InputStream in = (InputStream)param.get("INPUT_STREAM");
		try {
			// Workflow Table에 Insert 후 WORKFLOW를 Repository에 Write한다.
			ObjectInputStream ois = new ObjectInputStream(in);
			// The filter accepts only the listed classes and rejects every other class ("!*"), so
			// the payload must be a Hashtable of strings and lists.
			ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.util.Hashtable;java.util.Map$Entry;java.util.ArrayList;java.lang.Object;java.lang.String;!*"));
			Hashtable data = (Hashtable)ois.readObject();
			// SOURCE is taken out so that it is not written to the table row; it is kept to be
			// stored in the repository afterwards.
			Object src = data.remove("SOURCE");
			
			// NAME 검색
			String name = (String)data.get("NAME");
			param.clear();
			param.put("NAME", name);
			
			RowSet rowSet = super.select(param);
			Row row;
			String workflowID = null;
			
			// NAME( name )이 겹쳐진다면 DB에 있는 WORKFLOW의 ID를 따로 보관하여, 새로운 source에 대한 ID로 설정하여 DB Update 진행
			if(rowSet != null && rowSet.size() > 0){
				row = rowSet.getRow(0);
				workflowID = row.getString("WORKFLOW_ID");
				data.put("WORKFLOW_ID", workflowID);
				
				super.update(data);	
			}else{			
				data.put("STATUS", "A");
				workflowID = super.insert(data);
			}
			

			data.clear();
			data.put("TARGET", "WORKFLOW");
			String full_path = (String)Request.request(Request.SYSTEM, "REPOSITORY_PATH", data);
			
			data.clear();
			data.put("_SOURCE", src);
			// The repository entry is named by the workflow id, so a re-sent workflow with the
			// same name replaces the stored body under the id it already had.
			data.put("_NAME", workflowID);
			data.put("_TYPE", new Integer(Request._OBJECT));
			data.put("_PATH", full_path);
			
			Request.request(Request.WRITE, "WORKFLOW", data);
			
			
		} catch (ClassNotFoundException cfe) {
			cfe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}
	
	/**
	 * WORKFLOW를 DB에 업데이트한다.
	 * @param param 입출력에 관한 stream정보를 담고 있다.
	 */	
	public void updateWorkflow(Hashtable param)
	{
	
	}
	
	/**
	 * 선택된 WORKFLOW를 를 DB에서 삭제한다.
	 * @param param 입출력에 관한 stream정보를 담고 있다.
	 */	
	public void deleteWorkflow(Hashtable param)
	{
		InputStream in = (InputStream)param.get("INPUT_STREAM");
		
		try{
			ObjectInputStream ois = new IdListInputStream(in);
			ArrayList list = (ArrayList)ois.readObject();
			
			// 선택된 workflow_id를 이용하여 Repository에 있는 Workflow를 삭제
			for(int i = 0; i < list.size(); i++)
			{
				// Each entry must be a String id, and each id is passed to the repository DELETE
				// request on its own.
				String workflowID = (String)list.get(i);
				param.clear();
				param.put("WORKFLOW_ID", workflowID);
				
				Request.request(Request.DELETE, "WORKFLOW", param);
			}
			
		}catch(ClassNotFoundException cfe){
			cfe.printStackTrace();
		}catch(IOException ioe){
			ioe.printStackTrace();
		}
	}
	
	/**
	 * WORKFLOW의 리스트를 데이터베이스에서 가져와서 출력한다.
	 * @param param 입출력에 관한 stream정보를 담고 있다.
	 */	
	public void selectWorkflowList(Hashtable param)
	{
		// WORKFLOW들을 DB에서 가져온다.
		ArrayList workflowList = new ArrayList();
		Hashtable data;
		RowSet rowset;
		Row row;

		OutputStream out = (OutputStream)param.get("OUTPUT_STREAM");

		try {			
			// ID, NAME, DESCRIPTION을 검색 
			param.clear();	
			// Cleared parameters mean select runs with no criteria; the output stream was read out
			// before the clear.
			rowset = select(param);
    		
    		if(rowset != null && rowset.size() > 0)
    		{
    			for(int i=0; i<rowset.size(); i++)
    			{
    				row = rowset.getRow(i);
    				data = new Hashtable();
    				
    				String id = row.getString("WORKFLOW_ID");
    				// A null NAME or DESCRIPTION is sent as "", and WORKFLOW_ID goes out under the
    				// key "ID".
    				String name = row.getString("NAME")==null? "" : row.getString("NAME");
    				String desc = row.getString("DESCRIPTION")==null? "" : row.getString("DESCRIPTION");
    				data.put("ID", id );
    				data.put("NAME", name);
    				data.put("DESCRIPTION", desc);
    				
    				workflowList.add(data);
    			}	
    		}

			// The list is written even when it is empty, so the client always receives exactly one
			// object.
			ObjectOutputStream oos = new ObjectOutputStream(out);
			oos.writeObject(workflowList);
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * WORKFLOW의 한 개를 Repository에서 가져온다.
	 * @param param 입출력에 관한 stream정보를 담고 있다.
	 */	
	public void readWorkflow(Hashtable param)
	{
		ArrayList workflowData = null;
		
		OutputStream out = (OutputStream)param.get("OUTPUT_STREAM");
		// The id must be read before param is cleared and reused for the repository requests.
		String workflowID = (String)param.get("WORKFLOW_ID");
		
		try{
			param.clear();
			param.put("TARGET", "WORKFLOW");
			String full_path = (String)Request.request(Request.SYSTEM, "REPOSITORY_PATH", param);
		
			param.clear();
			param.put("_NAME", workflowID);
			param.put("_PATH", full_path);
			param.put("_TYPE", new Integer(Request._OBJECT));
		
			workflowData = (ArrayList)Request.request(Request.READ, "WORKFLOW", param);
			
			ObjectOutputStream oos = new ObjectOutputStream(out);
			oos.writeObject(workflowData);
		
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	// 서버에 있는 폴더를 통채로 다운받는다.
	public void fileDownLoad(Hashtable params){
        InputStream in = (InputStream) params.get("INPUT_STREAM");
        OutputStream out = (OutputStream) params.get("OUTPUT_STREAM");

		// Read Server file path from client
        String path = (String)CheckUtil.readInfo(in).get("PATH");
		String start = (String)CheckUtil.readInfo(in).get("START");
		
		File parent = new File(path,start);
		Hashtable data = new Hashtable();
		data.put("TARGET", "WORKFLOW");
		String root = (String)Request.request(Request.SYSTEM, "REPOSITORY_PATH", data);
		//재귀호출로 서버의 워크플로우 폴더 안의 파일들만 write한다.
		if (parent.toPath().toAbsolutePath().normalize().startsWith(new File(root).toPath().toAbsolutePath().normalize()))
			writeFile(parent.isDirectory() ? parent.getAbsolutePath() : start,parent,out);           
		
        try {
			if (out != null) {
			    out.close();
			    out = null;
			}

			if (in != null) {
			    in.close();
			    in = null;
			}
        } catch (Exception e) {
				e.printStackTrace();
        }
	}

	/**
	 * 폴더를 통채로 다운 받을때 쓰이는 메소드..
	 */        
    public void writeFile(String root, File parent, OutputStream out) 
    {
		try{
			// listFiles returns null when parent is not a folder, and that is what selects the
			// single-file branch below.
			File[] child = parent.listFiles();
			
			if(child != null)
			{
				String absolutePath = parent.getAbsolutePath();
				Hashtable params = new Hashtable();
		
				for(int i=0;i<child.length;i++) {
					//디렉토리가 아닐경우 (즉, 파일일경우)
					if(!child[i].isDirectory()) {
						writeLine(out, "FILE");
                            
						// Write file full path in client
						String path = child[i].getAbsolutePath();
						// The substring assumes every child path begins with root, which holds
						// because root is the absolute path of the top folder.
						writeLine(out, path.substring(root.length()));
						// Write Start File size
						String size = Long.toString(child[i].length());
						writeLine(out, size);
						
						// Write File
						FileInputStream fis = new FileInputStream(child[i]);
						try {
							byte[] buffer = new byte[4096];		
							int length = 0;
							while ((length = fis.read(buffer)) != -1) {
							    out.write(buffer, 0 , length);	
							}
							out.flush();
						} finally {
							fis.close();
						}
					}else {
						writeLine(out, "DIR"); 
						
						// Write Dir full path in client
						String path = child[i].getAbsolutePath();
						writeLine(out, path.substring(root.length()));			
						// 디렉토리 일경우 재귀호출						
						writeFile(root, child[i], out);
					}
				}
			}
			else
			{
				writeLine(out, "FILE");
				
				// Write file full path in client
				String path = parent.getAbsolutePath();
				// Here root holds the start name that fileDownLoad passed in, not a path prefix.
				writeLine(out, root);
				// Write Start File size
				String size = Long.toString(parent.length());
				writeLine(out, size);
				
				// Write File
				FileInputStream fis = new FileInputStream(parent);
				try {
					byte[] buffer = new byte[4096];		
					int length = 0;
					while ((length = fis.read(buffer)) != -1) {
					    out.write(buffer, 0 , length);	
					}
					out.flush();
				} finally {
					fis.close();
				}
			}		
		}catch(Exception e){
			e.printStackTrace();
		}
    }

	public void writeLine(OutputStream out, String str) throws Exception
	{
	   	// Each line ends in "\n", is encoded with the platform default charset and is flushed
	   	// right away.
	   	out.write((str + "\n").getBytes());
	   	out.flush();	
    }
}
