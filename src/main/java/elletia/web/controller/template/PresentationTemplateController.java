/*
 * Serves presentation templates to a client program over paired input and output streams, and
 * manages the database rows, lock records and stored files behind them. checkServerManager picks a
 * handler from the COMMAND value; each handler sends one Hashtable at a time with
 * CheckUtil.writeInfo and then waits in CheckUtil.checkACK, so the client has to read and
 * acknowledge in exactly the order the code writes. Locks are taken with the SYSTEM GET_LOCK
 * request and given back with RELEASE_LOCK. Template files are stored under the
 * PRESENTATION_TEMPLATE repository path, named by template ID, and updatePresentationTemplateData
 * turns such a file into PRESENTATION_TEMPLATE_DATA rows. The other public methods cover entry and
 * server assignments, paged lists, preview HTML built with an XSL transform, and output file
 * names.
 */
package elletia.web.controller.template;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import elletia.beans.check.CheckUtil;
import elletia.beans.repository.Request;
import elletia.beans.template.PresentationFactory;
import elletia.beans.util.Spliter;
import elletia.beans.xml.PreviewXSLParser;
import elletia.beans.xml.XMLContentBodyBuilder;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;
import elletia.web.controller.content.ContentController;

public class PresentationTemplateController extends ElletiaController {	
	public PresentationTemplateController(){
		// Sets the inherited tableName. The inherited select, update and delete calls in this
		// class pass only column values, never a table name of their own.
		tableName = "PRESENTATION_TEMPLATE";
	}
		
	/**
	 * Turns COMMAND into a code: CHECK_OUT 3, CHECK_IN 4, DOWNLOAD 5, INSERT 6, UPDATE 7. Any
	 * other command leaves the code at 0 and nothing is done. Any exception from a handler is
	 * printed here and goes no further.
	 */
	public void checkServerManager(Hashtable ht) {
		String command = null;
		String classifier = null;
		int commandType = 0;
		Hashtable presentationTemplateInfo = null;
		String presentationTemplateID;
		String userID;
		Hashtable data = null;	

		try {
			command = (String) ht.get("COMMAND");
			classifier = (String) ht.get("CLASSIFIER");
			
			if ("CHECK_OUT".equalsIgnoreCase(command)){
				commandType = 3;
			}else if ("CHECK_IN".equalsIgnoreCase(command)){
				commandType = 4;
			}else if ("DOWNLOAD".equalsIgnoreCase(command)){
				commandType = 5;
			}else if ("INSERT_PRESENTATION_TEMPLATE".equalsIgnoreCase(command))
			{
				commandType = 6;
			}else if ("UPDATE_PRESENTATION_TEMPLATE".equalsIgnoreCase(command))
			{
				commandType = 7;
			}
			
			// Codes 3 and 5 share one handler. checkOutPresentationTemplate reads COMMAND again
			// and takes a lock only for CHECK_OUT, so DOWNLOAD sends the file without locking it.
			if(commandType != 6 && commandType != 7) {
				if (commandType == 3 || commandType == 5){
					if ("PRESENTATION_TEMPLATE_EDIT".equals(classifier))
						editorLinkPresentationTemplate(ht);
					else
						checkOutPresentationTemplate(ht);
				}else if (commandType == 4){
					checkInPresentationTemplate(ht);
				}
			} else {	
				// The returned table holds PRESENTATION_TEMPLATE_ID and, when the client sent one,
				// USER_ID. Either file upload arrives first, inside this call.
				presentationTemplateInfo = writePresentationTemplate(ht);
				presentationTemplateID = (String) presentationTemplateInfo.get("PRESENTATION_TEMPLATE_ID");
				userID = (String) presentationTemplateInfo.get("USER_ID");
				
				// Uses the inherited update to set STATUS to A for the template. It then rebuilds
				// the template's data rows from the file just stored.
				data = new Hashtable();	
				data.put("STATUS","A");
				data.put("PRESENTATION_TEMPLATE_ID",presentationTemplateID);
				update(data);
				
				updatePresentationTemplateData(presentationTemplateID);
	
				// Only an update (code 7) gives back the lock through RELEASE_LOCK. An insert
				// (code 6) makes no lock call here.
				if(commandType == 7){
					data.clear();
					data.put("DATA_ID",presentationTemplateID);
					data.put("DATA_TYPE","PRESENTATION");
					data.put("USER_ID",userID);
					data.put("TARGET","LOCK");
					Request.request(Request.SYSTEM, "RELEASE_LOCK", data);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles each template ID in turn with a fixed exchange. It sends CHECKOUT_PATH, then every
	 * stored FILE_NAME, then the !END! marker, then receives the file. After that it releases the
	 * lock, sends CHECK_IN_RESULT and finally refreshes the data rows. Every write waits for an
	 * ACK before the next step.
	 */
	private void checkInPresentationTemplate(Hashtable ht){
		Hashtable bodyInformation = null;
		String command = null;
		int dataCount = 0;
		String[] presentationTemplateIDs = null;
		String userID = null;
		Hashtable data = null;
		String dataCountText = null;
		ContentController contentController = new ContentController();

		try {
			data = new Hashtable();
			command = (String)ht.get("COMMAND");
			InputStream inStream = (InputStream)ht.get("INPUT_STREAM");
			OutputStream outStream = (OutputStream)ht.get("OUTPUT_STREAM");

			bodyInformation = CheckUtil.readData(inStream);
			dataCountText = (String)bodyInformation.get("DATA_COUNT");
			
			// A missing DATA_COUNT means no items. A non-numeric count throws, and the catch at
			// the end of the method ends the whole exchange.
			if (dataCountText != null)
				dataCount = Integer.parseInt(dataCountText);
			else
				dataCount = 0;
			
			userID = (String) bodyInformation.get("USER_ID");
			presentationTemplateIDs = new String[dataCount];

			for (int i=0; i < dataCount; i++){
				// IDs arrive as numbered keys. For example, DATA_COUNT "2" makes the loop read
				// DATA0 and then DATA1.
				presentationTemplateIDs[i] = (String)bodyInformation.get("DATA"+i);

				String checkoutPath = contentController.selectDataPath(userID, presentationTemplateIDs[i], "PRESENTATION");
				data.clear();
				data.put("CHECKOUT_PATH", checkoutPath);

				CheckUtil.writeInfo(outStream,data);
				CheckUtil.checkACK(inStream);

				// CHECK_IN할 문서 이름을 클라이언트 프로그램에 전송
				ArrayList checkInFileList = getCheckInFileList(presentationTemplateIDs[i]);

				for (int j=0; j < checkInFileList.size(); j++){
					data.clear();
					data.put("FILE_NAME", checkInFileList.get(j));

					CheckUtil.writeInfo(outStream,data);
					CheckUtil.checkACK(inStream);
				}

				// 전송할 파일이 없다는 응답보내기
				data.clear();
				// A marker sent after the last real file name, so the receiver knows the list of
				// names is complete.
				data.put("FILE_NAME", "!END!");

				CheckUtil.writeInfo(outStream,data);
				CheckUtil.checkACK(inStream);

				data.clear();
				data.put("TARGET", "PRESENTATION_TEMPLATE");
				// The upload is stored in the shared PRESENTATION_TEMPLATE repository directory,
				// under a file named by the template ID.
				String presentationTemplatePath= (String)Request.request(Request.SYSTEM,"REPOSITORY_PATH",data);
				
				data.clear();
				data.put("TYPE","PRESENTATION_TEMPLATE");
				data.put("INPUT_STREAM",inStream);
				data.put("OUTPUT_STREAM",outStream);
				data.put("PATH",presentationTemplatePath);
				data.put("FILE_NAME",presentationTemplateIDs[i]);
				
				// Runs before setFile, so an ID that names a directory or another path is never
				// used as the stored file name. The IOException ends the loop, and IDs after it
				// are not processed.
				if (!isPlainFileName(presentationTemplateIDs[i]))
					throw new IOException("Invalid presentation template id: " + presentationTemplateIDs[i]);
				
				// 클라이언트로부터 파일을 받아 저장
				CheckUtil.setFile(data);
				
				data.clear();
				data.put("DATA_ID",presentationTemplateIDs[i]);
				data.put("DATA_TYPE","PRESENTATION");
				data.put("USER_ID",userID);
				data.put("TARGET","LOCK");
				// The lock is released only after the file has been written by setFile.
				Request.request(Request.SYSTEM, "RELEASE_LOCK", data);
				
				data.clear();
				data.put("CHECK_IN_RESULT", "TRUE");
				CheckUtil.writeInfo(outStream,data);
				CheckUtil.checkACK(inStream);
				
				// Runs after the client has acknowledged the result, so the data rows are rebuilt
				// from the newly stored file.
				updatePresentationTemplateData(presentationTemplateIDs[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * For each ID it answers LOCK TRUE or FALSE. On TRUE it looks up the stored FILE_NAME, sends
	 * CHECK_OUT_COUNT 1 and streams the file. The stream is read from the repository file named by
	 * the ID, but PATH tells the client to use the FILE_NAME column.
	 */
	private void checkOutPresentationTemplate(Hashtable ht){
		Hashtable bodyInformation = null;
		String command = null;
		int dataCount = 0;
		String[] presentationTemplateIDs = null;
		String userID = null;
		String root = null;
		Hashtable data = null;
		String dataCountText = null;

		try {
			data = new Hashtable();
			command = (String)ht.get("COMMAND");
			InputStream inStream = (InputStream)ht.get("INPUT_STREAM");
			OutputStream outStream = (OutputStream)ht.get("OUTPUT_STREAM");

			bodyInformation = CheckUtil.readData(inStream);
			dataCountText = (String)bodyInformation.get("DATA_COUNT");
			
			if (dataCountText != null)
				dataCount = Integer.parseInt(dataCountText);
			else
				dataCount = 0;
			
			userID = (String) bodyInformation.get("USER_ID");
			root = (String)bodyInformation.get("ROOT");
			
			presentationTemplateIDs = new String[dataCount];

			for (int i=0; i < dataCount; i++){
				presentationTemplateIDs[i] = (String)bodyInformation.get("DATA"+i);

				data.clear();
				data.put("DATA_ID",presentationTemplateIDs[i]);
				data.put("USER_ID",userID);
				data.put("TARGET","LOCK");
				data.put("DATA_TYPE","PRESENTATION");
				data.put("DATA_PATH", root);
				// Starts as TRUE so that DOWNLOAD, which never asks for a lock, goes straight to
				// the transfer branch.
				String lock = "TRUE";
				
				if("CHECK_OUT".equalsIgnoreCase(command))
					lock = (String) Request.request(Request.SYSTEM, "GET_LOCK", data);

				data.clear();
				if (lock.equals("TRUE")){
					data.put("LOCK", "TRUE");
					CheckUtil.writeInfo(outStream, data);
					CheckUtil.checkACK(inStream);
					
					try {
						String presentationTemplatePath = null;
						data.clear();
						data.put("PRESENTATION_TEMPLATE_ID", presentationTemplateIDs[i]);
						
						RowSet rs = select(data);
						// The first matching row supplies the name the client will see. If no row
						// matches, getRow throws and the inner catch below handles it.
						String fileName = rs.getRow(0).getString("FILE_NAME");
						
						data.clear();
						data.put("TARGET", "PRESENTATION_TEMPLATE");
						presentationTemplatePath = (String)Request.request(Request.SYSTEM,"REPOSITORY_PATH",data);
						
						data.clear();
						data.put("CHECK_OUT_COUNT", "1");
						CheckUtil.writeInfo(outStream,data);
						CheckUtil.checkACK(inStream);
						
						data.clear();
						data.put("_TYPE", new Integer(Request._STREAM));
						data.put("_PATH", presentationTemplatePath);
						data.put("_NAME", presentationTemplateIDs[i]);
						Hashtable result = (Hashtable) Request.request(Request.READ,"PRESENTATION_TEMPLATE",data);
						
						result.put("PATH", fileName);
						CheckUtil.getFile(inStream,outStream,result);
					} catch (Exception e) {
						e.printStackTrace();

						if("CHECK_OUT".equalsIgnoreCase(command)){
							data.clear();
							data.put("DATA_ID",presentationTemplateIDs[i]);
							data.put("DATA_TYPE","PRESENTATION");
							data.put("USER_ID",userID);
							data.put("TARGET","LOCK");
							Request.request(Request.SYSTEM, "RELEASE_LOCK", data);
						}
					}
				}else{
					// Reports a refused lock. The loop goes on with the next ID without sending a
					// file.
					data.put("LOCK", "FALSE");
					CheckUtil.writeInfo(outStream, data);
					CheckUtil.checkACK(inStream);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends a file to open in a local editor without taking a lock. FILE_LINK_COUNT reports
	 * DATA_COUNT, but only DATA0 is read below.
	 */
	private void editorLinkPresentationTemplate(Hashtable ht){
		Hashtable bodyInformation = null;
		String command = null;
		int dataCount = 0;
		String presentationTemplateID = null;
		String userID = null;
		String root = null;
		Hashtable data = null;
		String dataCountText = null;

		try {
			data = new Hashtable();
			command = (String)ht.get("COMMAND");
			InputStream inStream = (InputStream)ht.get("INPUT_STREAM");
			OutputStream outStream = (OutputStream)ht.get("OUTPUT_STREAM");

			bodyInformation = CheckUtil.readData(inStream);
			dataCountText = (String)bodyInformation.get("DATA_COUNT");
			
			if (dataCountText != null)
				dataCount = Integer.parseInt(dataCountText);
			else
				dataCount = 0;
			
			userID = (String)bodyInformation.get("USER_ID");
			root = (String)bodyInformation.get("ROOT");

			// 편집할 프레젠테이션 파일의 개수를 전송
			data.clear();
			data.put("FILE_LINK_COUNT", ""+dataCount);
			CheckUtil.writeInfo(outStream, data);
			CheckUtil.checkACK(inStream);
			
			data.clear();
			String temp = (String)bodyInformation.get("DATA0");
			// DATA0 holds the editor type and the file name, split at the colon. For example,
			// "X:report.xml" gives the type "X" and the file "report.xml".
			String[] splitData = Spliter.split(temp,":");
			String editType = splitData[0];
			String fileName = splitData[1];
			
			// Stops the exchange before the file name is joined to the temp path, so a name with a
			// path separator or a dot name never reaches the read request.
			if (!isPlainFileName(fileName))
				throw new IOException("Invalid presentation file name: " + fileName);
			
			// USER_FILE_LINK 테이블에서 편집 프로그램 경로 읽어서 전송
			editType = getOpenProgramPath(userID, editType);
			data.put("XSL", editType);
			CheckUtil.writeInfo(outStream, data);
			CheckUtil.checkACK(inStream);
			
			// 잠금 없이 LOCK 결과를 TRUE로 전송
			data.clear();
			data.put("LOCK","TRUE");
			CheckUtil.writeInfo(outStream, data);
			CheckUtil.checkACK(inStream);
			
			try{
				data.clear();
				data.put("CHECK_OUT_COUNT", "1");
				CheckUtil.writeInfo(outStream, data);
				CheckUtil.checkACK(inStream);
								
				data.clear();
				data.put("TARGET", "TEMPFILE");
				// Unlike check-out, the file is read from the presentation subfolder of the
				// TEMPFILE repository, not from the template repository.
				String tempRoot = (String)Request.request(Request.SYSTEM,"REPOSITORY_PATH",data);
				
				data.clear();
				data.put("_TYPE", new Integer(Request._STREAM));
				data.put("_PATH", tempRoot + "/presentation");
				data.put("_NAME", fileName);
				Hashtable result = (Hashtable) Request.request(Request.READ,"",data);
				result.put("PATH", fileName);
				
				CheckUtil.getFile(inStream, outStream, result);
			}catch(Exception e){
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns FILEOPEN_PROGRAM from the first active USER_FILE_LINK row for the user and program
	 * type, or "" when there is none.
	 */
	private String getOpenProgramPath(String userID, String editorType){
		String path = "";
		Hashtable params = new Hashtable();
		params.put("USER_ID", userID);
		params.put("PROGRAM_TYPE", editorType);
		params.put("STATUS", "A");

		RowSet rowset = (RowSet) Request.request(Request.SELECT, "USER_FILE_LINK", params);
		
		if (rowset.size() > 0)
			path = rowset.getRow(0).getString("FILEOPEN_PROGRAM");
		
		return path;
	}

	/**
	 * Reads the template ID from DATA0. A file is received only when a BINARY key is present; its
	 * value is never examined. With no BINARY key, only the row updates in the caller happen.
	 */
	private Hashtable writePresentationTemplate(Hashtable ht) {
		String command = null;
		String presentationTemplateID = null;
		String userID = null;

		Hashtable bodyInformation = null;
		Hashtable data = null;

		try {
			data = new Hashtable();
			
			command = (String) ht.get("COMMAND");
			InputStream inStream = (InputStream)ht.get("INPUT_STREAM");
			OutputStream outStream = (OutputStream)ht.get("OUTPUT_STREAM");
							
			// 클라이언트 프로그램으로부터 ID 값과 사용자 ID를 전송받음
			bodyInformation = CheckUtil.readData(inStream);
			presentationTemplateID = (String) bodyInformation.get("DATA0");
			userID = (String) bodyInformation.get("USER_ID");
						
			String binary = (String)bodyInformation.get("BINARY");
			if (binary != null){
				// 프레젠테이션 문서 경로 얻기
				data.clear();
				data.put("TARGET", "PRESENTATION_TEMPLATE");
				String presentationTemplatePath = (String)Request.request(Request.SYSTEM,"REPOSITORY_PATH",data);
				
				data.clear();
				data.put("TYPE","PRESENTATION_TEMPLATE");
				data.put("INPUT_STREAM",inStream);
				data.put("OUTPUT_STREAM",outStream);
				data.put("PATH",presentationTemplatePath);
				data.put("FILE_NAME",presentationTemplateID);
				
				if (!isPlainFileName(presentationTemplateID))
					throw new IOException("Invalid presentation template id: " + presentationTemplateID);
				
				// 클라이언트로부터 파일을 받아 저장
				CheckUtil.setFile(data);
			}
			
			data.clear();
			data.put("PRESENTATION_TEMPLATE_ID", presentationTemplateID);
				
			if (userID != null)
				data.put("USER_ID", userID);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Returning inside finally hands back data even after an exception. The caller then
			// gets whatever the table held when the error occurred.
			return data;			
		}
	}
	
	/**
	 * Rebuilds the attribute rows of one template from its stored file. If the file does not
	 * exist, nothing happens and the old rows stay.
	 */
	public void updatePresentationTemplateData(String pid){
		Hashtable data = new Hashtable();
		data.put("TARGET", "PRESENTATION_TEMPLATE");
		String presentationTemplatePath= (String)Request.request(Request.SYSTEM,"REPOSITORY_PATH",data);
		File file = new File(presentationTemplatePath,pid);
		
		if (file.exists()){ 
			try{
				data.clear();
				data.put("PRESENTATION_TEMPLATE_ID", pid);
				// The old rows are deleted before the file is read, so a read error after this
				// point leaves the template with no data rows.
				Request.request(Request.DELETE, "PRESENTATION_TEMPLATE_DATA", data);
				// The whole file goes into one buffer of its length. Below it is decoded with the
				// platform default charset.
				byte[] buf = new byte[(int)file.length()];
				FileInputStream fis = new FileInputStream(file);
				fis.read(buf);
				fis.close();
					
				data.clear();
				ContentController contentCtrl = new ContentController();
				// The loop below inserts whatever key and value pairs this call placed in data.
				contentCtrl.checkLimitedLength(data, "1", new String(buf));
				
				Hashtable param = new Hashtable(); 
				param.put("PRESENTATION_TEMPLATE_ID", pid);  
				if(data != null){
					Enumeration e = data.keys();
					while(e.hasMoreElements()){
						String key = (String)e.nextElement();
						String value = (String)data.get(key);
						if(key != null && value != null){ 
							// param is reused for every insert. The template ID stays the same
							// while ATTRIBUTE and VALUE are overwritten for each pair; a pair with
							// a null key or value is skipped.
							param.put("ATTRIBUTE", key);
							param.put("VALUE", value);
							Request.request(Request.INSERT, "PRESENTATION_TEMPLATE_DATA", param);
						}
					}
				}
			}catch(FileNotFoundException e){
				e.printStackTrace();
			} catch (IOException ie) {
				ie.printStackTrace();
			}
		}
	}
	
	/**
	 * Removes each listed template: its table row, its data rows and its stored file.
	 */
	public void deletePresentation(Hashtable data){
		String[] presentationList = (String[]) data.get("PRESENTATION_LIST");
		try {
			Hashtable temp = new Hashtable();
			for (int i = 0; i < presentationList.length; i++) {
				temp.clear();
				
				if(presentationList[i] != null) {
					temp.clear();
					temp.put("DATA_ID", presentationList[i]);
					temp.put("TARGET","LOCK");
					temp.put("DATA_TYPE","PRESENTATION");
					String lock = (String)Request.request(Request.SYSTEM, "CHECK_LOCK", temp);
					
					// Deletion goes ahead for any CHECK_LOCK reply other than the string FALSE,
					// including null.
					if(!"FALSE".equals(lock)){
						temp.clear();
						temp.put("PRESENTATION_TEMPLATE_ID",presentationList[i]);
						delete(temp);
						
						// temp still holds only PRESENTATION_TEMPLATE_ID here, so the same
						// criteria remove the data rows.
						Request.request(Request.DELETE, "PRESENTATION_TEMPLATE_DATA", temp);
										
						// The ID is removed so that the path request carries only TARGET. The ID
						// goes back in as _NAME for the file removal.
						temp.remove("PRESENTATION_TEMPLATE_ID");
						temp.put("TARGET", "PRESENTATION_TEMPLATE");
						
						String path = (String) Request.request(Request.SYSTEM, "REPOSITORY_PATH", temp);
						
						temp.remove("TARGET");
						temp.put("_NAME",presentationList[i]);
						temp.put("_PATH",path);
						
						Request.request(Request.REMOVE, "PRESENTATION_TEMPLATE", temp);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Assigns templates to a category entry while keeping one template per presentation type. For
	 * example, suppose HTML is already assigned and the request holds A (HTML), B (XML) and C
	 * (XML). B is inserted, and DUPLICATED_TYPE_LIST becomes [HTML, XML]. IDs with no template row
	 * are skipped. The method returns null on any exception.
	 */
	public Hashtable insertEntryPresentation(Hashtable params) {
		Hashtable temp = new Hashtable();
		ArrayList paramList = new ArrayList();
		Hashtable result = new Hashtable();
		String[] id_list = (String[]) params.get("PRESENTATION_ID");
		RowSet rowset = null;
		Row row = null;
		ArrayList assignedPresentationTypeList = new ArrayList();
		ArrayList idList = new ArrayList();
		
		if(id_list == null) return result;
		
		try{
			paramList.add(params.get("CATEGORY_ID"));
			paramList.add(params.get("ENTRY_ID"));
			temp.put("PARAM",paramList);
			rowset = (RowSet) Request.request(Request.QUERY, "ASSIGNED_PRESENTATION_LIST",temp);

			if (rowset != null && rowset.size() != 0) {
				for (int i = 0; i < rowset.size(); i++) {
					row = rowset.getRow(i);
					assignedPresentationTypeList.add(row.getString("PRESENTATION_TYPE"));
				}
			}

			for(int i=0; i < id_list.length; i++){
				temp.clear();
				temp.put("PRESENTATION_TEMPLATE_ID",id_list[i]);
				rowset = (RowSet) Request.request(Request.SELECT, "PRESENTATION_TEMPLATE",temp);			
				
				if(rowset !=null && rowset.size() != 0 ){
					row = rowset.getRow(0);
					String presentationType = row.getString("PRESENTATION_TYPE");	
					
					// Each accepted type is added to the list, so a second requested ID of the
					// same type counts as a duplicate as well.
					if(!assignedPresentationTypeList.contains(presentationType)){
						assignedPresentationTypeList.add(presentationType);
						idList.add(id_list[i]);
					}else{
						ArrayList duplicatedTypeList = 
							(ArrayList) result.get("DUPLICATED_TYPE_LIST");
						
						if(duplicatedTypeList == null){
							duplicatedTypeList = new ArrayList();
							result.put("DUPLICATED_TYPE_LIST", duplicatedTypeList);
						}
						duplicatedTypeList.add(presentationType);
					}
				}				
			}				

			temp.clear();
			temp.put("CATEGORY_ID",params.get("CATEGORY_ID"));
			temp.put("ENTRY_ID",params.get("ENTRY_ID"));
			rowset = (RowSet) Request.request(Request.SELECT,"CATEGORY_ENTRY", temp);
			// Uses the first CATEGORY_ENTRY row. If there is none, getRow throws and the method
			// returns null without inserting anything.
			String categoryEntryID = rowset.getRow(0).getString("CATEGORY_ENTRY_ID");

			for(int i=0; i < idList.size(); i++){
				temp.clear();
				temp.put("PRESENTATION_TEMPLATE_ID", idList.get(i));
				temp.put("CATEGORY_ENTRY_ID",categoryEntryID);
				Request.request(Request.INSERT, "ENTRY_PRESENTATION",temp);
			}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
		return result;
	}
	
	/**
	 * Overwrites the same key on each pass. It deletes the entry-presentation link and its server
	 * rows for every listed ID.
	 */
	public void deleteEntryPresentation(Hashtable data) {
		String[] idList = (String[]) data.get("ID_LIST");
		try{
			Hashtable temp = new Hashtable();
			for (int i = 0; i < idList.length; i++) {
			 	temp.put("ENTRY_PRESENTATION_ID",idList[i]);
				Request.request(Request.DELETE,"ENTRY_PRESENTATION", temp);
				Request.request(Request.DELETE,"PRESENTATION_EXSERVER", temp);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * ACTION and TYPE are removed from the caller's table so that they are not used as select
	 * criteria. For MODIFY, USER_ID is removed too, and the first row is returned only when
	 * GET_LOCK answers TRUE. A missing ACTION throws and ends in null.
	 */
	public Row selectPresentationTemplate(Hashtable data) {
		String action = (String)data.remove("ACTION");
		String type = (String)data.remove("TYPE");
		
		try {
			if(action.equals("MODIFY")){
				Hashtable temp = new Hashtable();
				temp.put("DATA_ID",data.get("PRESENTATION_TEMPLATE_ID"));
				temp.put("USER_ID",data.remove("USER_ID"));
				temp.put("TARGET","LOCK");
				temp.put("DATA_TYPE","PRESENTATION");
				String lock = (String) Request.request(Request.SYSTEM, "GET_LOCK", temp);
				
				if(lock.equals("TRUE")){
					RowSet rs = select(data);
					return rs.getRow(0);
				}else {
					return null;
				}
			} else {
				RowSet rs = select(data);
				return rs.getRow(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Changes the caller's table in place, renaming PRESENTATION_ID to DATA_ID. It then deletes
	 * the LOCK record directly instead of going through RELEASE_LOCK.
	 */
	public void releaseLock(Hashtable data){
		String id = (String) data.remove("PRESENTATION_ID");
		data.put("DATA_ID",id);
		data.put("DATA_TYPE","PRESENTATION");
		try {
			Request.request(Request.DELETE, "LOCK", data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Counts active rows by asking the inherited select for COUNT(*) under the alias CNT. It
	 * returns 0 when nothing comes back or an error occurs.
	 */
	public int getNumerOfPresentation(){
		RowSet rs = null;
		int count = 0;
		Hashtable data = new Hashtable();

		try {
			data.put("_COLUMNS","COUNT(*) CNT");
			data.put("STATUS","A");
			rs = select(data);

			if(rs != null && rs.size() > 0){
				String tmp = rs.getRow(0).getString("CNT");
				count = Integer.parseInt(tmp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			return count;
		}
	}
	
	/**
	 * Clamps CURPAGE to the last page and then computes the row range. For example, 25 rows, 10
	 * per page and page 5 give quotient 2 and remainder 5, so the page becomes 3 and the range is
	 * 21 to 30. With 20 rows and page 4 the page becomes 2 (rows 11 to 20). PERPAGE 0 throws, and
	 * the result is null.
	 */
	public RowSet selectCurpagePresentationList(Hashtable params){
		RowSet rs = null;
		ArrayList paramList = new ArrayList();
		try{
			int cpage = Integer.parseInt((String) params.get("CURPAGE"));
			int ppage = Integer.parseInt((String) params.get("PERPAGE"));
			String beginNumber = "";;
			String endNumber = "";

			String tmp = (String)params.get("TOTAL_COUNT");
			int totalCount = Integer.parseInt(tmp);

			int pageQuotient = totalCount / ppage;
			int pageRemainder = totalCount % ppage;
			
			if ((totalCount < ppage) && (cpage != 1))
				cpage = 1;
			else if ((pageQuotient >= 1)&&(pageRemainder == 0)&&(pageQuotient < cpage))
				cpage = pageQuotient;
			else if ((pageQuotient >= 1)&&(pageRemainder != 0)&&(pageQuotient+1 < cpage))
				cpage = pageQuotient+1;

			beginNumber = ""+((cpage-1)*ppage+1);
			endNumber = ""+(cpage*ppage);
			// The begin number is passed first and the end number second.
			paramList.add(beginNumber);
			paramList.add(endNumber);
			
			Hashtable data = new Hashtable();
			data.put("PARAM",paramList);
			rs = (RowSet) Request.request(Request.QUERY, "CURPAGE_PRESENTATION_TEMPLATE_LIST",data);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			return rs;
		}
	}

	
	public RowSet selectCurpageUnAssignedPresentationList(Hashtable params){
		RowSet rs = null;
		ArrayList paramList = new ArrayList();
		try{
			// A missing or non-numeric TOTAL_COUNT throws, so null is returned. The count itself
			// is not passed to the query.
			String tmp = (String)params.get("TOTAL_COUNT");
			int totalCount = Integer.parseInt(tmp);
			
			paramList.add(params.get("CATEGORY_ID"));
			paramList.add(params.get("ENTRY_TEMPLATE_ID"));
			
			Hashtable data = new Hashtable();
			data.put("PARAM",paramList);
			
			rs = (RowSet) Request.request(Request.QUERY, "SELECT_UNASSIGNED_PRESENTATION_TEMPLATE_LIST",data);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			return rs;
		}
	}
	
	/**
	 * Returns the CNT value for the category and entry template, or 0 when there is no row or an
	 * error occurs.
	 */
	public int getNumberOfUnAssignedPresentationTemplate(String categoryID, String entryTemplateID){
		int count = 0;
		
		try {
			ArrayList paramList = new ArrayList();
			paramList.add(categoryID);
			paramList.add(entryTemplateID);
			
			Hashtable params = new Hashtable();
			params.put("PARAM", paramList);
			
			RowSet rs = (RowSet)Request.request(Request.QUERY, "NUMBER_OF_UNASSIGNED_PRESENTATION_TEMPLATE", params);
			
			if (rs != null && rs.size() > 0){
				String tmp = rs.getRow(0).getString("CNT");
				count = Integer.parseInt(tmp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			return count;
		}
	}
	
	public int getNumberOfCheckOutPresentation(){
		int count = 0;
	
		try {
			// The query is called with no parameter table.
			RowSet rs = (RowSet)Request.request(Request.QUERY, "NUMBER_OF_CHECKOUT_PRESENTATION", null);
			
			if (rs != null && rs.size() > 0){
				String tmp = rs.getRow(0).getString("CNT");
				count = Integer.parseInt(tmp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			return count;
		}
	}	
	
	/**
	 * Uses the same page clamping as selectCurpagePresentationList.
	 */
	public RowSet selectCurpageCheckOutPresentationList(Hashtable params){
		RowSet rowset = null;
		ArrayList paramList = new ArrayList();
		
		try{
			int cpage = Integer.parseInt((String) params.get("CURPAGE"));
			int ppage = Integer.parseInt((String) params.get("PERPAGE"));
			String tmp = (String)params.get("TOTAL_COUNT");
			int totalCount = Integer.parseInt(tmp);

			int pageQuotient = totalCount / ppage;
			int pageRemainder = totalCount % ppage;
			
			if ((totalCount < ppage) && (cpage != 1))
				cpage = 1;
			else if ((pageQuotient >= 1)&&(pageRemainder == 0)&&(pageQuotient < cpage))
				cpage = pageQuotient;
			else if ((pageQuotient >= 1)&&(pageRemainder != 0)&&(pageQuotient+1 < cpage))
				cpage = pageQuotient+1;
			
			String cpageCount = String.valueOf((cpage-1)*ppage+1);
			String npageCount = String.valueOf(cpage*ppage);
			// The end number is added before the begin number, the reverse of
			// selectCurpagePresentationList. The query's placeholders receive them in this order.
			paramList.add(npageCount);
			paramList.add(cpageCount);
			
			Hashtable data = new Hashtable();
			data.put("PARAM",paramList);
			
			rowset = (RowSet)Request.request(Request.QUERY, "CURPAGE_CHECKOUT_PRESENTATION",data);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			return rowset;
		}
	}
	
	
	public RowSet selectAssignedPresentationList(String categoryID, String entryTemplateID){
		RowSet rs = null;
		ArrayList paramList = new ArrayList();
		try{
			paramList.add(categoryID);
			paramList.add(entryTemplateID);
			
			Hashtable data = new Hashtable();			
			data.put("PARAM",paramList);			
			rs = (RowSet) Request.request(Request.QUERY, "ASSIGNED_PRESENTATION_LIST",data);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			return rs;
		}
	}
	
	/**
	 * Returns two maps keyed by SERVER_ID. The first holds category servers that already have a
	 * PRESENTATION_EXSERVER row for this entry presentation; the second holds the remaining
	 * category servers. Server rows outside the category are dropped.
	 */
	public ArrayList selectServerListAssignedPresentation(String categoryID, 
			String entryTemplateID, String entryPresentationID){
		Hashtable params = new Hashtable();
		ArrayList paramList = new ArrayList();
		Hashtable allServerData = new Hashtable();
		Hashtable unassignedServerData = new Hashtable();  
		ArrayList resultList = new ArrayList();
		RowSet rowset = null;
		Row row = null;

		paramList.add(categoryID);
		paramList.add(entryTemplateID);
		params.put("PARAM",paramList);
		rowset = (RowSet)Request.request(Request.QUERY,"SELECT_SERVER_LIST_IN_CATEGORY",params);
		
		if (rowset != null && rowset.size() != 0){
			for (int i=0; i < rowset.size(); i++){
				row = rowset.getRow(i);
				allServerData.put(row.getString("SERVER_ID"), row.getHashtable(Row.COLUMN_TO_UPPER_CASE));
			}
		}
		
		// 이미 배정된 서버들을 전체 서버 목록에서 분리한다.
		params.clear();
		params.put("ENTRY_PRESENTATION_ID", entryPresentationID);
		rowset = (RowSet) Request.request(Request.SELECT, "PRESENTATION_EXSERVER", params);
		
		if (rowset != null && rowset.size() != 0){
			for (int i=0; i < rowset.size(); i++){
				String serverID = rowset.getRow(i).getString("SERVER_ID");
				// Removing from allServerData moves a server into the first map, so no server
				// appears in both maps.
				Hashtable serverData = (Hashtable) allServerData.remove(serverID);
				
				if (serverData != null)
					unassignedServerData.put(serverID, serverData);
			}
			resultList.add(unassignedServerData);
			resultList.add(allServerData);
			return resultList;
		} else {
			resultList.add(new Hashtable());
			resultList.add(allServerData);
			return resultList;
		}
	}
	
	/**
	 * Replaces the whole server set. Every existing row is deleted first, then one row is inserted
	 * per given ID. A null group leaves the set empty, and both branches return TRUE. A null entry
	 * ID returns a message and changes nothing.
	 */
	public String insertServerForPresentationTemplate(String entryPresentationID, String[] unassignedServerGroup) throws Exception{
		if (entryPresentationID == null)
			return "entryPresentationID 가 NULL 입니다.";
		
		Hashtable params = new Hashtable();
		params.put("ENTRY_PRESENTATION_ID", entryPresentationID);
		Request.request(Request.DELETE, "PRESENTATION_EXSERVER", params);
		
		if (unassignedServerGroup != null){
			for (int i=0; i < unassignedServerGroup.length; i++){
				params.clear();
				params.put("ENTRY_PRESENTATION_ID", entryPresentationID);
				params.put("SERVER_ID", unassignedServerGroup[i]);
				Request.request(Request.INSERT, "PRESENTATION_EXSERVER", params);
			}
			return "TRUE";
		} else {
			return "TRUE";
		}
	}
	
	/**
	 * Builds preview HTML for a stored template. The parser writes a rewritten XSL to a temp file
	 * and reports the XML keys it needs. Each key gets placeholder text built from the key or its
	 * entry property label. That XML is written to a temp file, transformed with the XSL, and both
	 * temp files are deleted.
	 */
	public String getPreviewHTMLFile(String presentationID, String entryID) throws Exception{

		String sysDateStr = (String)Request.request(Request.SYSTEM, "DATE", null);

		// Both temp names are built from the SYSTEM DATE value, so the XSL and XML of one preview
		// share a prefix.
		String tempXSLFileName = sysDateStr+"_previewTempXSL.xsl";
		String tempXMLFileName = sysDateStr+"_previewTempXML.xml";
		
		RowSet rowset = null;
		Row row = null;
		Hashtable params = new Hashtable();

		params.put("TARGET", "PRESENTATION_TEMPLATE");
		String presentationTemplatePath = (String)Request.request(Request.SYSTEM,"REPOSITORY_PATH",params);

		params.clear();
		params.put("TARGET", "TEMPFILE");
		String tempPath = (String)Request.request(Request.SYSTEM,"REPOSITORY_PATH",params);

		File xslFile = new File(presentationTemplatePath, presentationID);
		PreviewXSLParser previewXSLParser = new PreviewXSLParser(xslFile);
		File tempXslFile = new File(tempPath, tempXSLFileName);
		previewXSLParser.parse(new FileOutputStream(tempXslFile));
		Hashtable xmlData = previewXSLParser.getXMLData();
		Hashtable entryParams = new Hashtable();

		params.clear();
		
		Enumeration e = xmlData.keys();
		while(e.hasMoreElements()){
			String key = (String) e.nextElement();
			ArrayList valueList = (ArrayList) xmlData.get(key);
			
			while(!valueList.isEmpty()){
				String valueKey = (String) valueList.remove(0);
				String valueLabel = valueKey;
				
				if(entryID != null){
					// The key is split at its first underscore. For example, "ME_TITLE" gives
					// property type "ME" and parameter "TITLE". A key without an underscore makes
					// substring throw, and the exception reaches the caller.
					String propertyType = valueKey.substring(0, valueKey.indexOf("_"));
					String parameter = valueKey.substring(valueKey.indexOf("_")+1, valueKey.length());

					entryParams.clear();
					entryParams.put("ENTRY_TEMPLATE_ID", entryID);
					entryParams.put("PROPERTY_TYPE", propertyType);
					entryParams.put("PARAMETER", parameter);

					rowset = (RowSet)Request.request(Request.SELECT, "ENTRY_PROPERTIES", entryParams);
					
					if(rowset != null && rowset.size() != 0){
						valueLabel = rowset.getRow(0).getString("LABEL");
					}
				}
					// The label defaults to the key itself and is replaced only when an
					// ENTRY_PROPERTIES row exists. With a null entryID, no lookup is made at all.
					params.put(valueKey, "["+valueLabel+"]의 값");
			}
		}

		XMLContentBodyBuilder builder = new XMLContentBodyBuilder();
		String previewXMLContent = builder.makeXMLContentBody(params);

		params.clear();
		
		params.put("_TYPE", new Integer(Request._STRING));
		params.put("_PATH", tempPath);
		params.put("_NAME", tempXMLFileName);
		params.put("_SOURCE", previewXMLContent);
		
		Request.request(Request.WRITE, "CONTENT", params);

		File xmlFile = new File(tempPath,tempXMLFileName);
		ByteArrayOutputStream bao = PresentationFactory.getInstance().transform(xmlFile, tempXslFile);
		tempXslFile.delete();
		xmlFile.delete();
		
		// toString decodes the transformed bytes with the platform default charset.
		return bao.toString();
	}
	
	/**
	 * Same preview steps as the overload above, but the XSL is read from the given file instead of
	 * the template repository.
	 */
	public String getPreviewHTMLFile(File presentationFile, String entryID) throws Exception{

		String sysDateStr = (String)Request.request(Request.SYSTEM, "DATE", null);

		String tempXSLFileName = sysDateStr+"_previewTempXSL.xsl";
		String tempXMLFileName = sysDateStr+"_previewTempXML.xml";
		
		RowSet rowset = null;
		Row row = null;
		Hashtable params = new Hashtable();

		params.clear();
		
		params.put("TARGET", "TEMPFILE");
		String tempPath = (String)Request.request(Request.SYSTEM,"REPOSITORY_PATH",params);

		PreviewXSLParser previewXSLParser = new PreviewXSLParser(presentationFile);
		File tempXslFile = new File(tempPath, tempXSLFileName);
		previewXSLParser.parse(new FileOutputStream(tempXslFile));
		Hashtable xmlData = previewXSLParser.getXMLData();
		Hashtable entryParams = new Hashtable();

		params.clear();
		
		Enumeration e = xmlData.keys();
		while(e.hasMoreElements()){
			String key = (String) e.nextElement();
			ArrayList valueList = (ArrayList) xmlData.get(key);
			
			while(!valueList.isEmpty()){
				String valueKey = (String) valueList.remove(0);
				String valueLabel = valueKey;
				
				if(entryID != null){
					String propertyType = valueKey.substring(0, valueKey.indexOf("_"));
					String parameter = valueKey.substring(valueKey.indexOf("_")+1, valueKey.length());

					entryParams.clear();
					entryParams.put("ENTRY_TEMPLATE_ID", entryID);
					entryParams.put("PROPERTY_TYPE", propertyType);
					entryParams.put("PARAMETER", parameter);

					rowset = (RowSet)Request.request(Request.SELECT, "ENTRY_PROPERTIES", entryParams);
					
					if(rowset != null && rowset.size() != 0){
						valueLabel = rowset.getRow(0).getString("LABEL");
					}
				}
					params.put(valueKey, "["+valueLabel+"]의 값");
			}
		}

		XMLContentBodyBuilder builder = new XMLContentBodyBuilder();
		String previewXMLContent = builder.makeXMLContentBody(params);

		params.clear();
		
		params.put("_TYPE", new Integer(Request._STRING));
		params.put("_PATH", tempPath);
		params.put("_NAME", tempXMLFileName);
		params.put("_SOURCE", previewXMLContent);
		
		Request.request(Request.WRITE, "CONTENT", params);

		File xmlFile = new File(tempPath,tempXMLFileName);
		ByteArrayOutputStream bao = PresentationFactory.getInstance().transform(xmlFile, tempXslFile);
		tempXslFile.delete();
		xmlFile.delete();
		
		return bao.toString();
	}
	
	/**
	 * Accepts only a single path component. For example, "tpl01.xsl" passes, while "a/b.xsl" fails
	 * because getName returns "b.xsl". Null, empty, "." and ".." are rejected as well.
	 */
	private static boolean isPlainFileName(String name){
		return name != null && name.length() > 0
			&& !".".equals(name) && !"..".equals(name)
			&& new File(name).getName().equals(name);
	}
	
	/**
	 * Collects FILE_NAME from every row matching the ID. check-in sends these names before the
	 * !END! marker.
	 */
	private ArrayList getCheckInFileList(String presentationID){
		ArrayList checkInFileList = new ArrayList();
		
		Hashtable params = new Hashtable();
		params.put("PRESENTATION_TEMPLATE_ID", presentationID);
		RowSet rowset = select(params);
		
		for (int i=0; i < rowset.size(); i++)
			checkInFileList.add(rowset.getRow(i).getString("FILE_NAME"));
		
		return checkInFileList;
	}	

	/**
	 * Builds an output file name from the presentation type. "HTML" with content C1 gives
	 * "C1_HTML.html", and "index.html" is returned unchanged. "page_${ME_CODE}" with stored value
	 * X9 gives "page_X9.html", and "${ME_CODE}.htm" gives "X9.htm".
	 */
	public static String getXMLPresentationTransName(String contentID, String presentationType){
		if (presentationType == null) return null;
		
		String result = null;
		String fileExt = null;
		String fileName = null;
		String param = null;
		String paramValue = null;
		int index = -1;

		// The extension is the text after the first dot. Its only use is deciding whether ".html"
		// gets appended.
		if ((index = presentationType.indexOf(".")) != -1){
			fileExt = presentationType.substring(index+1, presentationType.length());
		}
		
		if ((index = presentationType.indexOf("${")) != -1){
			int endIndex = -1;
			
			if ((endIndex = presentationType.indexOf("}",index+2)) != -1){
				param = presentationType.substring(index+2, endIndex);

				// Only parameters starting with ME_ are looked up, in CONTENT_EXTENSION for this
				// content. Any other parameter leaves paramValue null.
				if (param != null && param.startsWith("ME_")){
					Hashtable params = new Hashtable();
					params.put("CONTENT_ID", contentID);
					params.put("ATTRIBUTE", param);
					RowSet rs = (RowSet) Request.request(Request.SELECT, "CONTENT_EXTENSION", params);

					if (rs != null && rs.size() != 0){
						paramValue = rs.getRow(0).getString("VALUE");
					} else {
						System.out.println("해당 엔트리 항목이 없으므로 적용 하지 않습니다. param: " + param);
					}
				} else {
					System.out.println("확장 정보가 아니므로 적용 하지 않습니다. param: " + param);
				}
			} else {
				System.out.println("PARAM 의 닫는 문자가 없으므로 적용하지 않습니다. type : " + presentationType);
			}
		}
		
		if(fileExt == null && paramValue == null){
			return contentID+"_"+presentationType+".html";
		} else if(fileExt != null && paramValue == null){
			// A type with a dot and no resolved value is returned as is, including any ${...} text
			// in it.
			return presentationType;
		} else if(fileExt == null && paramValue != null){
			result = presentationType.substring(0,presentationType.indexOf("${"));
			result += paramValue;
			// Whatever follows the first closing brace is kept, and ".html" is added because the
			// type had no dot.
			result += presentationType.substring(presentationType.indexOf("}")+1,presentationType.length())+".html";
		} else if(paramValue != null && fileExt != null){
			result = presentationType.substring(0,presentationType.indexOf("${"));
			result += paramValue;
			result += presentationType.substring(presentationType.indexOf("}")+1, presentationType.length()); 
		}
		return result;
	}

	/**
	 * Returns the USER rows that match the given ID.
	 */
	public RowSet getUserList(String userID){
		RowSet rs = null;
		Hashtable params = new Hashtable();
		params.put("USER_ID",userID);
		rs = (RowSet) Request.request(Request.SELECT,"USER",params);
		return rs;
	}
	
	public void deleteLock(Hashtable params) {
		// Passes the caller's criteria straight to a LOCK delete, with no defaults added.
		Request.request(Request.DELETE, "LOCK", params);
	}
	
	public RowSet getPresentationData(Hashtable params) {
		RowSet rs = null;
		// Returns PRESENTATION_TEMPLATE_DATA rows matching the caller's criteria, such as those
		// written by updatePresentationTemplateData.
		rs = (RowSet) Request.request(Request.SELECT, "PRESENTATION_TEMPLATE_DATA", params);
		return rs;
	}
}
