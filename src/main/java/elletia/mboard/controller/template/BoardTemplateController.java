package elletia.mboard.controller.template;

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

import elletia.beans.check.CheckCommandConstants;
import elletia.beans.check.CheckUtil;
import elletia.beans.repository.Request;
import elletia.beans.template.PresentationFactory;
import elletia.beans.util.Spliter;
import elletia.beans.xml.PreviewXSLParser;
import elletia.beans.xml.XMLContentBodyBuilder;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.mboard.controller.ElletiaController;
import elletia.web.controller.content.ContentController;

public class BoardTemplateController extends ElletiaController{
	
	public String m_tempRoot = null;
	
	public BoardTemplateController() {
		tableName = "BOARD_TEMPLATE";
		Hashtable param = new Hashtable();
		param.put("TARGET", "TEMPFILE");
		m_tempRoot = (String)Request.request(Request.SYSTEM, "REPOSITORY_PATH", param);
		m_tempRoot = m_tempRoot + "/board_template";
		File file = new File(m_tempRoot);
		if(!file.exists()) file.mkdirs();
	}
	
	public File renameTo(File sourceFile){
		String tempName = System.currentTimeMillis() + ".xsl";
		File destFile = new File(sourceFile.getParent(), tempName);
		sourceFile.renameTo(destFile);
		return destFile;
	}
	
	 /**
     * <br>This method is used to check board template out/in.
     * The board template will be checked out and edited.
     * Board template contains all board template presentation layout information
     * that is needed to show the data that is written in content.
     * 
     * <br>Procede in this order: check board template out/in or check in.
     * <br>	- gets type of command (checkout/checkin/download or insert/update)
     * <br>	- checkout/checkin board template or insert/update board template
     * <br>    - board template will locked when checkout action is called
     * <br>    - board template will unlocked when checkin action is called
     * 
     * @param params {COMMAND : check out/in, download or insert/update
     * 				, CLASSIFIER : BOARD_TEMPLATE_EDIT when it is called from editor} (Hashtable)
     */
	public void checkServerManager(Hashtable params) {
		String command = null;
        String classifier = null;
        int commandType = 0;
        Hashtable boardTemplateInfo = null;
        Hashtable data = null;
        String boardTemplateID = null;
        String userID = null;
        
        try {
            command = (String)params.get("COMMAND");
            classifier = (String)params.get("CLASSIFIER");
            
            // 3: check out, 4: check in, 5: download, 6: insert, 7: update
            if ("CHECK_OUT".equalsIgnoreCase(command)){
                commandType = CheckCommandConstants.CHECK_OUT;
            }else if ("CHECK_IN".equalsIgnoreCase(command)){
                commandType = CheckCommandConstants.CHECK_IN;
            }else if ("DOWNLOAD".equalsIgnoreCase(command)){
            	commandType = CheckCommandConstants.DOWNLOAD;
            }else if ("INSERT_BOARD_TEMPLATE".equalsIgnoreCase(command)){
                commandType = 6;
            }else if ("UPDATE_BOARD_TEMPLATE".equalsIgnoreCase(command)){
                commandType = 7;
            }
            
            if (commandType == 6 || commandType == 7){
                boardTemplateInfo = writeBoardTemplate(params);
                boardTemplateID = (String)boardTemplateInfo.get("BOARD_TEMPLATE_ID");
                userID = (String)boardTemplateInfo.get("USER_ID");
                
                data = new Hashtable();
                data.put("STATUS", "A");
                data.put("BOARD_TEMPLATE_ID", boardTemplateID);
                update(data);
                
                updateBoardTemplateData(boardTemplateID);
                
                if(commandType == 7){
                	// LOCK
                    data.clear();
                    data.put("DATA_ID", boardTemplateID);
                    data.put("DATA_TYPE", "BOARD_TEMPLATE");
                    data.put("USER_ID", userID);
                    data.put("TARGET", "LOCK");
                    Request.request(
                            Request.SYSTEM,
                            "RELEASE_LOCK", // RELEASE_LOCK
                            data);
                }
            }else if (commandType == CheckCommandConstants.CHECK_OUT || 
            		commandType == CheckCommandConstants.DOWNLOAD){			// DOWNLOAD
            	if("BOARD_TEMPLATE_EDIT".equals(classifier))
            		editorLinkBoardTemplate(params);
            	else
            		checkOutBoardTemplate(params);
            }else if (commandType == CheckCommandConstants.CHECK_IN){
            	checkInBoardTemplate(params);
            }
            
        }catch(Exception e) {
            e.printStackTrace();
        }
		
	}
			
	private void checkInBoardTemplate(Hashtable params) {
		
		Hashtable bodyInformation = null;
        String command = null;
        int dataCount = 0;
        int i = 0;
        String[] boardTemplateIDs = null;
        String checkoutPath = null;
        String userID = null;
        
        Hashtable data = null;
        String dataCountText = null;
        ArrayList checkInFileList = null;
        ContentController contentController = new ContentController();
        
        try{
            data = new Hashtable();
        
            command = (String)params.get("COMMAND");
            
            InputStream inStream = (InputStream)params.get("INPUT_STREAM");
            OutputStream outStream = (OutputStream)params.get("OUTPUT_STREAM");
            
            //read data
            bodyInformation = CheckUtil.readData(inStream);
            dataCountText = (String)bodyInformation.get("DATA_COUNT");
            if (dataCountText != null){
                dataCount = Integer.parseInt(dataCountText);
            }else {
                dataCount = 0;
            }
            userID = (String)bodyInformation.get("USER_ID");
            boardTemplateIDs = new String[dataCount];
            
            for (i = 0; i < dataCount; i++){
                boardTemplateIDs[i] = (String)bodyInformation.get("DATA" + i);
                checkoutPath = contentController.selectDataPath(userID, boardTemplateIDs[i], "BOARD_TEMPLATE");
                //write information
                data.clear();
                data.put("CHECKOUT_PATH", checkoutPath);
                CheckUtil.writeInfo(outStream, data);

                //read check among
                CheckUtil.checkACK(inStream);
                
                checkInFileList = getCheckInFileList(boardTemplateIDs[i]);
                
                for (int j = 0; j < checkInFileList.size(); j++){
                    data.clear();
                    data.put("FILE_NAME", checkInFileList.get(j));
                    CheckUtil.writeInfo(outStream, data);
                    CheckUtil.checkACK(inStream);
                }
                data.clear();
                data.put("FILE_NAME", "!END!");
                CheckUtil.writeInfo(outStream, data);
                
                CheckUtil.checkACK(inStream);

                //get board template repository path
                data.clear();
                data.put("TARGET", "BOARD_TEMPLATE");
                String boardTemplatePath = (String)Request.request(
                        Request.SYSTEM,
                        "REPOSITORY_PATH",
                        data);
                
                //board template setting
                data.clear();
                data.put("TYPE", "BOARD_TEMPLATE");
                data.put("INPUT_STREAM", inStream);
                data.put("OUTPUT_STREAM", outStream);
                data.put("PATH", boardTemplatePath);
                data.put("FILE_NAME", boardTemplateIDs[i]);
                if (!isInsideFolder(boardTemplatePath, boardTemplateIDs[i])) {
                    throw new IOException("Invalid board template id: " + boardTemplateIDs[i]);
                }
                CheckUtil.setFile(data);
                
                // LOCK
                data.clear();
                data.put("DATA_ID", boardTemplateIDs[i]);
                data.put("DATA_TYPE", "BOARD_TEMPLATE");
                data.put("USER_ID", userID);
                data.put("TARGET", "LOCK");
                Request.request(
                        Request.SYSTEM,
                        "RELEASE_LOCK", // RELEASE_LOCK
                        data);

                data.clear();
                data.put("CHECK_IN_RESULT", "TRUE");
                CheckUtil.writeInfo(outStream, data);

                //read check among
                CheckUtil.checkACK(inStream);
                
                //check in
                updateBoardTemplateData(boardTemplateIDs[i]);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
		
	}

	private void checkOutBoardTemplate(Hashtable params) {
		Hashtable bodyInformation = null;
        String command = null;
        int dataCount = 0;
        int i = 0;
        String[] boardTemplateIDs = null;
        String userID = null;
        String root = null;
        Hashtable data = null;
        String dataCountText = null;
        
        try{
            data = new Hashtable();
        
            command = (String)params.get("COMMAND");
            
            InputStream inStream = (InputStream)params.get("INPUT_STREAM");
            OutputStream outStream = (OutputStream)params.get("OUTPUT_STREAM");
            
            //read board template data
            bodyInformation = CheckUtil.readData(inStream);
            dataCountText = (String)bodyInformation.get("DATA_COUNT");
            if (dataCountText != null){
                dataCount = Integer.parseInt(dataCountText);
            }else {
                dataCount = 0;
            }
            userID = (String)bodyInformation.get("USER_ID");
            root = (String)bodyInformation.get("ROOT");
            boardTemplateIDs = new String[dataCount];
        
            for (i = 0; i < dataCount; i++){
                boardTemplateIDs[i] = (String)bodyInformation.get("DATA" + i);

                data.clear();
                data.put("DATA_ID", boardTemplateIDs[i]);
                data.put("USER_ID", userID);
                data.put("TARGET", "LOCK");
                data.put("DATA_TYPE", "BOARD_TEMPLATE");
                data.put("DATA_PATH", root);

                // get lock
                String lock = "TRUE";
                if("CHECK_OUT".equalsIgnoreCase(command)){
                    lock = (String)Request.request(
                            Request.SYSTEM,
                            "GET_LOCK", // GET_LOCK
                            data);
                }

                data.clear();
                if (lock.equals("TRUE")){
                    data.put("LOCK", "TRUE");
                    CheckUtil.writeInfo(outStream, data);
                    //read check among
                    CheckUtil.checkACK(inStream);

                    try{
                        //select board template
                        data.clear();
                        data.put("BOARD_TEMPLATE_ID", boardTemplateIDs[i]);
                        select(data);
                        
                        //get board template path
                        data.clear();
                        data.put("TARGET", "BOARD_TEMPLATE");
                        String boardTemplatePath = (String)Request.request(
                                Request.SYSTEM,
                                "REPOSITORY_PATH",
                                data);
                        data.clear();
                        data.put("CHECK_OUT_COUNT", "1");
                        CheckUtil.writeInfo(outStream, data);
                        //read check among
                        CheckUtil.checkACK(inStream);
                        if (!isInsideFolder(boardTemplatePath, boardTemplateIDs[i])) {
                            throw new IOException("Invalid board template id: " + boardTemplateIDs[i]);
                        }
                        //get board template file
                        data.clear();
                        data.put("_TYPE", new Integer(Request._STREAM));
                        data.put("_PATH", boardTemplatePath);
                        data.put("_NAME", boardTemplateIDs[i]);
                        Hashtable result = (Hashtable)Request.request(
                                Request.READ,
                                "BOARD_TEMPLATE",
                                data);
                        
                        result.put("PATH", "board_template_" + boardTemplateIDs[i] + ".xsl");
                        
                        CheckUtil.getFile(inStream, outStream, result);

                    }catch(Exception e){
                        e.printStackTrace();
                        
                        if ("CHECK_OUT".equalsIgnoreCase(command)){
                            data.clear();
                            data.put("DATA_ID", boardTemplateIDs[i]);
                            data.put("DATA_TYPE", "BOARD_TEMPLATE");
                            data.put("USER_ID", userID);
                            data.put("TARGET", "LOCK");
                            Request.request(
                                    Request.SYSTEM,
                                    "RELEASE_LOCK", // RELEASE_LOCK
                                    data);
                        }
                    }
                }else {
                    data.put("LOCK", "FALSE");
                    CheckUtil.writeInfo(outStream, data);
                    //read check among
                    CheckUtil.checkACK(inStream);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }		
	}
	
	private void editorLinkBoardTemplate(Hashtable params) {
		Hashtable bodyInformation = null;
        String command = null;
        int dataCount = 0;
        String boardTemplateID = null;
        String userID = null;
        String root = null;
        Hashtable data = null;
        String dataCountText = null;
        
        try{
            data = new Hashtable();
        
            command = (String)params.get("COMMAND");
            
            InputStream inStream = (InputStream)params.get("INPUT_STREAM");
            OutputStream outStream = (OutputStream)params.get("OUTPUT_STREAM");
            
            //read board template data
            bodyInformation = CheckUtil.readData(inStream);
            dataCountText = (String)bodyInformation.get("DATA_COUNT");
            if (dataCountText != null){
                dataCount = Integer.parseInt(dataCountText);
            }else {
                dataCount = 0;
            }
            userID = (String)bodyInformation.get("USER_ID");
            root = (String)bodyInformation.get("ROOT");

            data.clear();
            data.put("FILE_LINK_COUNT", dataCount + "");
            CheckUtil.writeInfo(outStream, data);
            //read check among
            CheckUtil.checkACK(inStream);

            data.clear();
            String linkData = (String)bodyInformation.get("DATA0");
            String[] splitData = Spliter.split(linkData, ":");
            String editType = splitData[0];
            String fileName = splitData[1];
            
            editType = getOpenProgramPath(userID, editType);	// user_id, editor type
            
            
            data.put("XSL", editType);
            CheckUtil.writeInfo(outStream, data);
            //read check among
            CheckUtil.checkACK(inStream);
            
            data.clear();
            data.put("LOCK", "TRUE");
            CheckUtil.writeInfo(outStream, data);
            //read check among
            CheckUtil.checkACK(inStream);
            
            try{
                data.clear();
                data.put("CHECK_OUT_COUNT", "1");
                CheckUtil.writeInfo(outStream, data);
                //read check among
                CheckUtil.checkACK(inStream);
                
                //get temp repository
                data.clear();
                data.put("TARGET", "TEMPFILE");
                String tempRoot = (String)Request.request(
                        Request.SYSTEM,
                        "REPOSITORY_PATH",
                        data);
                String presentationPath = tempRoot + "/presentation";
                if (!isInsideFolder(presentationPath, fileName)) {
                    throw new IOException("Invalid file name: " + fileName);
                }
                //get board template file
                data.clear();
                data.put("_TYPE", new Integer(Request._STREAM));
                data.put("_PATH", presentationPath);
                data.put("_NAME", fileName);
                Hashtable result = (Hashtable)Request.request(
                        Request.READ,
                        "",
                        data);
                
                result.put("PATH", fileName);
                CheckUtil.getFile(inStream, outStream, result);

            }catch(Exception e){
                e.printStackTrace();
            }
        }catch(Exception e){
            e.printStackTrace();
        }		
	}

	
	private static boolean isInsideFolder(String base, String name) throws IOException {
		if (name == null) return false;
		String basePath = new File(base).getCanonicalPath();
		String filePath = new File(base, name).getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.startsWith(prefix);
	}
	
	private String getOpenProgramPath(String userID, String editorType){
		String path = "";
		Hashtable params = new Hashtable();
		params.put("USER_ID", userID);
		params.put("PROGRAM_TYPE", editorType);
		params.put("STATUS", "A");
		
		RowSet rowset = (RowSet) Request.request(Request.SELECT, "USER_FILE_LINK", params);
		
		if(rowset.size() > 0)
			path = rowset.getRow(0).getString("FILEOPEN_PROGRAM");
		
		return path;
	}
	
	/**
     * <br>This method is used to write board template.
     * 
     * @param params
     * {  COMMAND : command
     * 	, INPUT_STREAM : input stream
     * 	, OUTPUT_STREAM : output stream}   (Hastable)
     * @return {
     *       BOARD_TEMPLATE_ID : id of written board template
     *     , USER_ID : id of user, if sent} (Hashtable)
     */
    private Hashtable writeBoardTemplate(Hashtable params) {
        String command = null;
        String boardTemplateID = null;
        String userID = null;
        Hashtable bodyInformation = null;
        Hashtable data = null;
        try{
            data = new Hashtable();
            
            command = (String)params.get("COMMAND");
            
            InputStream inStream = (InputStream)params.get("INPUT_STREAM");
            OutputStream outStream = (OutputStream)params.get("OUTPUT_STREAM");
            //read data
            bodyInformation = CheckUtil.readData(inStream);
            boardTemplateID = (String)bodyInformation.get("DATA0");

            userID = (String)bodyInformation.get("USER_ID");
            
            //get file
            String binary = (String)bodyInformation.get("BINARY");
            
            if (binary != null) {
                //get board template repository path
                data.clear();
                data.put("TARGET", "BOARD_TEMPLATE");
                String boardTemplatePath = (String)Request.request(
                        Request.SYSTEM,
                        "REPOSITORY_PATH",
                        data);
                //board template setting
                data.clear();
                data.put("TYPE", "BOARD_TEMPLATE");
                data.put("INPUT_STREAM", inStream);
                data.put("OUTPUT_STREAM", outStream);
                data.put("PATH", boardTemplatePath);
                data.put("FILE_NAME", boardTemplateID);
                if (!isInsideFolder(boardTemplatePath, boardTemplateID)) {
                    throw new IOException("Invalid board template id: " + boardTemplateID);
                }
                CheckUtil.setFile(data);
            }
            data.clear();
            data.put("BOARD_TEMPLATE_ID", boardTemplateID);
            if (userID != null) data.put("USER_ID", userID);       
            
        }catch(Exception e){
            e.printStackTrace();
        }
        return data;
    }
    
    /**
     * <br>Used for updating board template data in DB when uploading
     * the data.
     * 
     * <br> - parse the data
     * <br> - write it in DB
     * @param pid (String) id of board template to be updated
     */
    public void updateBoardTemplateData(String pid) {
        // get repository path
        Hashtable data = new Hashtable();

        data.put("TARGET", "BOARD_TEMPLATE");
        String boardTemplatePath = (String) Request.request(
                Request.SYSTEM, "REPOSITORY_PATH", data);
        File file = new File(boardTemplatePath, pid);

        if (file.exists()) {
            FileInputStream fis = null;
                
            try {
                data.clear();
                data.put("BOARD_TEMPLATE_ID", pid);
                Request.request(
                        Request.DELETE, "BOARD_TEMPLATE_DATA",
                        data);
                
                byte[] buf = new byte[(int) file.length()];
                fis = new FileInputStream(file);
                fis.read(buf);
                ContentController contentCtrl = new ContentController();
                data.clear();
                contentCtrl.checkLimitedLength(data, "1", new String(buf));
                
                // insert parsed and categorized data in a table
                Hashtable param = new Hashtable();
                param.put("BOARD_TEMPLATE_ID", pid);

                if (data != null) {
                    Enumeration e = data.keys();

                    while (e.hasMoreElements()) {
                        String key = (String) e.nextElement();
                        String value = (String) data.get(key);

                        if ((key != null) && (value != null)) {
                            param.put("ATTRIBUTE", key);
                            param.put("VALUE", value);
                            Request.request(Request.INSERT,
                                "BOARD_TEMPLATE_DATA", param);
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException ie) {
                ie.printStackTrace();
            } finally {
                if (fis != null) {
                    try { fis.close(); } catch (IOException ce) { ce.printStackTrace(); }
                }
            }
        }
    }
    
    /**
     * <br>Delete board templates and presentation data in DB.
     * 
     * @param data (Hashtable) board template list to be deleted received from client
     */
    public void deletePresentation(Hashtable data) {
        String[] presentationList = (String[]) data.get("BOARD_TEMPLATE_LIST");
        
        try {
            Hashtable requestParams = new Hashtable();

            for (int i = 0; i < presentationList.length; i++) {
                requestParams.clear();

                if (presentationList[i] != null) {
                    // delete presentation
                    requestParams.clear();
                    requestParams.put("BOARD_TEMPLATE_ID", presentationList[i]);
                    delete(requestParams);

                    // get repository path
                    requestParams.clear();
                    requestParams.put("TARGET", "BOARD_TEMPLATE");

                    String path = (String) Request.request(Request.SYSTEM,
                            "REPOSITORY_PATH", requestParams);

                    // delete file
                    requestParams.clear();
                    requestParams.put("_NAME", presentationList[i]);
                    requestParams.put("_PATH", path);
                    Request.request(Request.REMOVE,
                        "BOARD_TEMPLATE", requestParams);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * <br> Assign(connect) a presentation to entry.
     * 
     * <br> - presentations whose type is already assigned to the entry are not assigned;
     *      their types are returned in DUPLICATED_TYPE_LIST.
     * <br> - returns null if an error occurred
     * 
     * @param params (Hashtable)
     * {
     * 	   CATEGORY_ID : id of category
     *   , ENTRY_ID : id of entry
     *   , PRESENTATION_ID : ids of presentations (String[])
     * }
     * @return {
     *       DUPLICATED_TYPE_LIST : ArrayList of types of duplicated presentations
     *   } (Hashtable)
     */
    public Hashtable insertEntryPresentation(Hashtable params)
    {
    	Hashtable requestParams = new Hashtable();
    	ArrayList paramList = new ArrayList();
    	Hashtable result = new Hashtable();
    	
    	String[] id_list = (String[])params.get("PRESENTATION_ID");
    	
    	RowSet rowset = null;
    	Row row = null;
    	
    	ArrayList assignedPresentationTypeList = new ArrayList();
    	ArrayList idList = new ArrayList();
    	String presentationType = null;
    	
    	if (id_list == null) return result;

    	try 
    	{
    		//getting exist assigned presentation type
    		paramList.add(params.get("CATEGORY_ID"));
    		paramList.add(params.get("ENTRY_ID"));
    		requestParams.put("PARAM", paramList);
    		
    		rowset = (RowSet)Request.request(
        			Request.QUERY, 
        			"ASSIGNED_BOARD_TEMPLATE_LIST", 
        			requestParams);
    		
    		if(rowset != null && rowset.size() != 0) 
        {
        	for(int i=0; i<rowset.size(); i++) 
        	{
        		row = rowset.getRow(i);
        		assignedPresentationTypeList.add(row.getString("PRESENTATION_TYPE"));
        	}
        }
    		
    		//conditional for assigning presentation
    		for (int i = 0; i < id_list.length; i++)
    		{
    			requestParams.clear();
    			requestParams.put("BOARD_TEMPLATE_ID", id_list[i]);
    			
    			rowset = (RowSet) Request.request(
    					Request.SELECT,
    					"BOARD_TEMPLATE", requestParams);
    			
    			if(rowset != null && rowset.size() != 0)
    			{
    				row = rowset.getRow(0);
    				presentationType = row.getString("PRESENTATION_TYPE");
    				
    				if (!assignedPresentationTypeList.contains(presentationType))
    				{
    					//update assignedList
    					assignedPresentationTypeList.add(presentationType);
    					//temporaly save idList to be entered at once
    					idList.add(id_list[i]);
    				}
    				else
    				{
    					//duplicatedlist generating
    					ArrayList duplicatedTypeList = (ArrayList)result.get("DUPLICATED_TYPE_LIST");
    					 
    					if(duplicatedTypeList == null)
        	           { 
        	               duplicatedTypeList = new ArrayList();
        	               result.put("DUPLICATED_TYPE_LIST", duplicatedTypeList);
        	           }
    					
    					duplicatedTypeList.add(presentationType);
    				}
    			}
    		}
    		
    		//getting category entry id from DB
    		requestParams.clear();
    		requestParams.put("CATEGORY_ID", params.get("CATEGORY_ID"));
    		requestParams.put("ENTRY_TEMPLATE_ID", params.get("ENTRY_ID"));
    		
    		rowset = (RowSet) Request.request(
    				Request.SELECT,
    				"CATEGORY_ENTRY",
    				requestParams);
    		
            //Enter the data in DB    		
    		String categoryEntryID = rowset.getRow(0).getString("CATEGORY_ENTRY_ID");
    		
    		for (int i = 0; i < idList.size(); i++) 
       	 	{
       		 requestParams.clear();
       		 requestParams.put("BOARD_TEMPLATE_ID", idList.get(i));
    				requestParams.put("CATEGORY_ENTRY_ID", categoryEntryID);
       		 Request.request(
       				 Request.INSERT,
       				 "ENTRY_PRESENTATION",
       				 requestParams);
       	 	}
    		
    		return result;
    		
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    		return null;
    }
    
    /**
     * <br>Delete connection between presentation and entry.
     * 
     * @param data (Hashtable) ID_LIST : ids of assigned presentations of entry (String[])
     */
    public void deleteEntryPresentation(Hashtable data) {
        String idList[] = (String[]) data.get("ID_LIST");

        try {
            Hashtable requestParams = new Hashtable();
            
            // delete assigned presentation
            for (int i = 0; i < idList.length; i++) {
                requestParams.put("ENTRY_PRESENTATION_ID", idList[i]);
                Request.request(Request.DELETE,
                    "ENTRY_PRESENTATION", requestParams);
                Request.request(Request.DELETE,
	                    "PRESENTATION_EXSERVER", requestParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * <br>Select board template content from DB.
     * 
     * <br>- ACTION, TYPE and USER_ID are removed from data before the query.
     * <br>- returns the first row of the query result, or null if an error occurred.
     *      
     * @param data {
     *	  (ACTION here can be MODIFY or not present)
     * 	 }
     * @return (Row)
     */
    public Row selectBoardTemplate(Hashtable data)
    {
    	String action = (String)data.remove("ACTION");
    	String type = (String)data.remove("TYPE");
    	String userID = (String)data.remove("USER_ID");
    	
    	try
    	{
    		if("MODIFY".equals(action)) // lock 처리여부
    		{
    			String lock = "TRUE";
    			
    			if(lock.equals("TRUE"))
    			{
    				System.out.println("MGK_IMSI_SEL_PRE_TEMPL : " + data);
    				RowSet rs = select(data);
    				
    				return rs.getRow(0);
    			}
    			else
    				return null;
    		}
    		else
    		{
    			RowSet rs = select(data);
    			return rs.getRow(0);
    		}
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    	
    	return null;
    }
    
    /**
     * <br>Release locked board template.
     * 
     * @param data (Hashtable)
     */
    public void releaseLock(Hashtable data)
    {
    	String id = (String)data.remove("PRESENTATION_ID");
    	data.put("DATA_ID", id);
    	data.put("DATA_TYPE", "BOARD_TEMPLATE");
    	
    	try
    	{
    		Request.request(
    				Request.DELETE, 
    				"LOCK", 
    				data);
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    		
    }
    
    /**
     * <br>Get number of presentation received from DB. 
     * 
     * @return (int)
     */
    public int getNumerOfPresentation()
    {
    	RowSet rs = null;
    	
    	int count = 0;
    	Hashtable data = new Hashtable();
    	
    	try 
    	{
    		data.put("_COLUMNS", "COUNT(*) CNT");
    		data.put("STATUS", "A");
    		
    		rs = select(data);
    		
    		if ((rs != null) && (rs.size() > 0)) 
            {
                count = Integer.parseInt(rs.getRow(0).getString("CNT"));
            }
    	} 
    	catch (Exception e) 
    	{
    		e.printStackTrace();
    	} 
    	
        return count;
    }
    
    /**
     * <br>Select board template presentations of current page.
     * This method will receive presentation information from DB
     * for the separated by page number. 
     * 
     * <br>- received parameters from client are:
            <br>- CURPAGE  : current page
            <br>- PERPAGE : number per page entry
            <br>- TOTAL_COUNT
     * <br>- PAGING Algorithm
    		<br>-- beginNumber = ((cpage - 1) * ppage) + 1
    		<br>-- beginNumber = (ex:) ((1 - 1) * 10) + 1 = 1
    		
    		<br>-- endNumber =  (cpage * ppage)
    		<br>-- endNumber = (ex:) (1 * 10) = 10		 
     * 
     * @param params (Hashtable) {CURPAGE, PERPAGE, TOTAL_COUNT}
     * @return RowSet
     */
    public RowSet selectCurpagePresentationList(Hashtable params)
    {    	
    	RowSet rs = null;
    	ArrayList paramList = new ArrayList();
    	
    	try 
    	{
    		
        int cpage = Integer.parseInt((String)params.get("CURPAGE"));
        int ppage = Integer.parseInt((String)params.get("PERPAGE"));

        String beginNumber = "";
        String endNumber = "";

        int totalCount = Integer.parseInt((String)params.get("TOTAL_COUNT"));
        int pageQuotient = totalCount / ppage;
        int pageRemainder = totalCount % ppage;
        
        if((totalCount < ppage) && (cpage != 1))
        	cpage = 1;
        else if(( pageQuotient >= 1 ) && (pageRemainder == 0) && (pageQuotient < cpage))
        	cpage = pageQuotient;
        else if( ( pageQuotient >= 1 ) && (pageRemainder != 0) && (pageQuotient + 1 < cpage)) 
        	cpage = pageQuotient + 1;

        beginNumber = (""+((cpage - 1) * ppage + 1));
        endNumber = (""+(cpage * ppage));

        /*
        	first parameter is beginNumber
        	second parameter is endNumber
    	*/
    		paramList.add(beginNumber);
        paramList.add(endNumber);

        Hashtable data = new Hashtable();
        data.put("PARAM", paramList);
        
        rs = (RowSet)Request.request(
        			Request.QUERY, 
        			"CURPAGE_BOARD_TEMPLATE_LIST", 
        			data);
    	} 
    	catch (Exception e) 
    	{
    		e.printStackTrace();
    	} 
    	
        return rs;
    }
    
    public RowSet selectCurpageUnAssignedPresentationList(Hashtable params)
    {    	
        RowSet rs = null;
        ArrayList paramList = new ArrayList();

        try
        {           
            int totalCount = Integer.parseInt((String)params.get("TOTAL_COUNT"));

            paramList.add(params.get("CATEGORY_ID"));
            paramList.add(params.get("ENTRY_TEMPLATE_ID"));
            
            Hashtable data = new Hashtable();
            data.put("PARAM", paramList);

            rs = (RowSet)Request.request(
            			Request.QUERY, 
            			"SELECT_UNASSIGNED_BOARD_TEMPLATE_LIST", 
            			data);
        } 
        catch (Exception e)
        {
            e.printStackTrace();
        } 
        
        return rs;
    } 
    
    /**
     * <br>Gets number of unassigned presentations from entry.
     * 
     * @param categoryID (String) id of category
     * @param entryTemplateID (String) id of entrytemplate
     * @return (int)
     */
    public int getNumberOfUnAssignedBoardTemplate(String categoryID, String entryTemplateID)
    {
    	int count = 0;
    	try 
    	{
    		ArrayList paramList = new ArrayList();
    		paramList.add(categoryID);
    		paramList.add(entryTemplateID);
    		
    		Hashtable params = new Hashtable();
    		params.put("PARAM", paramList);
    		
    		RowSet rs = (RowSet)Request.request(Request.QUERY, "NUMBER_OF_UNASSIGNED_BOARD_TEMPLATE", params);
    		
    		if ((rs != null) && (rs.size() > 0)) 
            {
                count = Integer.parseInt(rs.getRow(0).getString("CNT"));
            }
    	}
    	catch (Exception e) 
    	{
    		e.printStackTrace();
    	} 
    	
        return count;
    }
    
    /**
     * <br>Get number of board templates which are checked out.
     * 
     * @return (int)
     */
    public int getNumberOfCheckOutPresentation()
    {    	
    	int count = 0;
    	
    	try 
    	{
    		RowSet rs = (RowSet)Request.request(Request.QUERY, "NUMBER_OF_CHECKOUT_BOARD_TEMPLATE", null);
    		
    		if ((rs != null) && (rs.size() > 0)) 
        {
            count = Integer.parseInt(rs.getRow(0).getString("CNT"));
        }
    	}
    	catch (Exception e) 
    	{
    		e.printStackTrace();
    	} 
    	
        return count;
    } 
    
    /**
     * <br>Select checked out board templates list of current page.
     * 
     * @param params
     * 			{CURPAGE : current page
            	, PERPAGE : number per page entry
            	, TOTAL_COUNT : total count}  (Hashtable)
     * @return (RowSet)
     */
    
    public RowSet selectCurpageCheckOutPresentationList(Hashtable params)
    {    	
        RowSet rowset = null;
        ArrayList paramList = new ArrayList();

        try 
        {
        	int cpage = Integer.parseInt((String)params.get("CURPAGE"));
        	int ppage = Integer.parseInt((String)params.get("PERPAGE"));
        	
            int totalCount = Integer.parseInt((String)params.get("TOTAL_COUNT"));
            int pageQuotient = totalCount / ppage;
            int pageRemainder = totalCount % ppage;
            
            if((totalCount < ppage) && (cpage != 1))
            	cpage = 1;
            else if(( pageQuotient >= 1 ) && (pageRemainder == 0) && (pageQuotient < cpage))
            	cpage = pageQuotient;
            else if(( pageQuotient >= 1 ) && (pageRemainder != 0) && (pageQuotient + 1 < cpage)) 
            	cpage = pageQuotient + 1;

            String beginNumber = String.valueOf((cpage - 1) * ppage + 1);
            String endNumber = String.valueOf(cpage * ppage);

            paramList.add(endNumber);
            paramList.add(beginNumber);

            Hashtable data = new Hashtable();
            data.put("PARAM", paramList);
            
            rowset = (RowSet)Request.request(
            			Request.QUERY,
            			"CURPAGE_CHECKOUT_BOARD_TEMPLATE",
            			data);
        } 
        catch (Exception e) 
        {
        	e.printStackTrace();
        } 
        
        return rowset;
    } 
    
    /**
     * <br>Select board template presentation type list assigned to entry.
     * 
     * @param categoryID
     * @param entryTemplateID
     * @return (RowSet)
     */
    public RowSet selectAssignedPresentationList(String categoryID, String entryTemplateID)
    {    	
    	RowSet rs = null;
    	ArrayList paramList = new ArrayList();
    	
    	try 
    	{
    		paramList.add(categoryID);
    		paramList.add(entryTemplateID);

    		Hashtable data = new Hashtable();
    		data.put("PARAM", paramList);
    		
    		rs = (RowSet)Request.request(
    				Request.QUERY,
    				"ASSIGNED_BOARD_TEMPLATE_LIST",
    				data);
    	} 
    	catch (Exception e) 
    	{
    		e.printStackTrace();
    	} 
    	
        return rs;
    }
    
    /**
     * <br>Get all server info from DB and check if there are
     *     unassigned servers.
     *     
     * <br>- procedure
     * <br>-- gets all the servers regardless of
     *    their assignment status
     * <br>-- gets assigned servers if assignedpresentation is entered and
     *    check which servers are unassigned with this.
     * <br>-- put their hashtable data to collect unassigned servers hashtable.
     * <br>-- compare hashtable containing all servers with hashtable
     *    containing serverdata and get serverdata in allserver which are not exsist in serverdata.
     *
     * <br>-- return unassignedserverhashlist and allserverlist
     * 
     * @param categoryID (String) id of category
     * @param entryTemplateID (String) id of entrytemplate
     * @param entryPresentationID (String) id of entry presentation
     * @return (ArrayList)
     */
    public ArrayList selectServerListAssignedPresentation(
    		String categoryID, 
    		String entryTemplateID, 
    		String entryPresentationID)
    {     
    	Hashtable params = new Hashtable();
    	ArrayList paramList = new ArrayList();
    	
    	Hashtable allServerData = new Hashtable();
    	Hashtable unassignedServerData = new Hashtable();
    	ArrayList resultList = new ArrayList();

    	RowSet rowset = null;
    	Row row = null;
    	Hashtable serverData = null;
    	
    	//get all server
    	
    	paramList.add(categoryID);
    	paramList.add(entryTemplateID);
    	params.put("PARAM", paramList);

    	rowset = (RowSet)Request.request(
    			Request.QUERY,
    			"SELECT_SERVER_LIST_IN_CATEGORY",
    			params);
    	
    	if ((rowset != null) && (rowset.size()!= 0))
    	{
    		for (int i = 0; i < rowset.size(); i++) 
    		{
    			row = rowset.getRow(i);
    			allServerData.put(
    					row.getString("SERVER_ID"),
    					row.getHashtable(Row.COLUMN_TO_UPPER_CASE));
    		} 
    	}

    	//Getting data from DATA of allServerData
    	params.clear();
    	params.put("ENTRY_PRESENTATION_ID", entryPresentationID);

    	rowset = (RowSet) Request.request(
    			Request.SELECT,
    			"PRESENTATION_EXSERVER",
    			params);
    	
    	if (rowset != null && rowset.size() != 0) 
    	{
    		for (int i = 0; i < rowset.size(); i++) 
    		{
    			String serverID = rowset.getRow(i).getString("SERVER_ID");
    			serverData = (Hashtable) allServerData.remove(serverID);
    			
    			if (serverData != null) 
    			{
    				unassignedServerData.put(serverID, serverData);
    			}
    		}  
    		
    		resultList.add(unassignedServerData);
    		resultList.add(allServerData);
    		return resultList;
    	}
    	else
    	{
    		resultList.add(new Hashtable());
        resultList.add(allServerData);
        return resultList;
    	}
    }
    
    /**
     * <br>Insert additional serverData of presentation.
     * 
     * @param entrytemplateID (String) id of assigned entry
     * @param unassignedServerGroup (String[]) id of selected servers
     * @return (String) If error has occurred, return error message.
     * @exception 
     */
    public String insertServerForBoardTemplate(String entrytemplateID, String[] unassignedServerGroup) throws Exception 
    {       
        if(entrytemplateID == null)    	
        	return "entrytemplateID 가 NULL 입니다.";
        
        Hashtable params = new Hashtable();
        params.put("ENTRY_PRESENTATION_ID", entrytemplateID);

        Request.request(
        		Request.DELETE, 
        		"PRESENTATION_EXSERVER", 
        		params);

        if (unassignedServerGroup != null) 
        {
        	for (int i = 0; i < unassignedServerGroup.length; i++) 
        	{
        		params.clear();
        		params.put("ENTRY_PRESENTATION_ID", entrytemplateID);
        		params.put("SERVER_ID", unassignedServerGroup[i]);
        		Request.request(
                        Request.INSERT, 
                        "PRESENTATION_EXSERVER", 
                        params);
        	}

        	return "TRUE";            
        } 
        else 
        {
        	return "TRUE";
        }
    }

    /**
     * <br>Makes preview page in html file string type (board template + input data) 
     * requested from registered server manager user.
     * Used to check the preview results before ordering.
     * 
     * <br>Procedure
     * <br>- From board template xsl file of repository get meta tag names with PreviewXSLParser.
     * <br>- Save ArrayList with tags got from it, in Hashtable with categories as key.
     * <br>	- set values in [ ] from entrytemplateID
     * <br>- Save it in Hashtable and make xml string for service with XMLContentBodyBuilder class.
     * <br>- Use contentManager to save the xml.
     * <br>- Save it in tempfile folder of repository.
     * <br>- Get resulting html in form of ByteArrayOutputStream(baos) using PresentationFactory#transform(in, xsl)
     * <br>- return baos after removing all the files
     * 
     * @param templateID (String) entrytemplate id
     * @return pageContent (String) this string contains the result html page. use as it is in jsp file.
     * @exception 
     */
    public String getPreviewHTMLFile(String templateID, String entryID) throws Exception 
    {
        PreviewXSLParser previewXSLParser = null;
        XMLContentBodyBuilder xmlBuilder = null;
        Hashtable params = new Hashtable();
        RowSet rowset = null;
        Row row = null;
        Hashtable entryParams = new Hashtable();
        String previewXMLContent = "";
        
        //create temporary file name
        String sysDateStr = (String) Request.request(Request.SYSTEM, "DATE", null);    	
        	String tempXSLFileName = new StringBuilder(String.valueOf(sysDateStr)).append("_previewTempXSL.xsl").toString(); 
        String tempXMLFileName = new StringBuilder(String.valueOf(sysDateStr)).append("_previewTempXML.xml").toString(); 
      
        //get board template's path
        params.put("TARGET", "BOARD_TEMPLATE");
           
        //get board template's path
       String boardTemplatePath = (String)Request.request(
        		Request.SYSTEM, 
        		"REPOSITORY_PATH", 
        		params);  
       
       params.clear();
        //get temp path
        params.put("TARGET", "TEMPFILE");
        String tempPath = (String)Request.request(
        		Request.SYSTEM, 
        		"REPOSITORY_PATH", 
        		params);         
        
	      //get xsl file from repository for parsing
	      File xslFile = new File(boardTemplatePath, templateID);
	       
	      //parsing with PreviewXSLParser class
	      previewXSLParser = new PreviewXSLParser(xslFile);
	      
	      //write the tempXSLfile to tempPath
	      File tempXslFile = new File(tempPath, tempXSLFileName);
	      FileOutputStream xslOut = new FileOutputStream(tempXslFile);
	      try { previewXSLParser.parse(xslOut); } finally { xslOut.close(); }
	      
	      Hashtable xmlData = previewXSLParser.getXMLData();
	      params.clear();
	      
	      for(Enumeration e = xmlData.keys(); e.hasMoreElements();){
	    	  String key = (String) e.nextElement();
	    	  ArrayList valueList = (ArrayList) xmlData.get(key);
	    	  
	    	  while(!valueList.isEmpty()){
	    		  String valueKey = (String) valueList.remove(0);
		    	  String valueLabel = valueKey;
		    	  if(entryID!=null){
		    		  String propertyType = valueKey.substring(0, valueKey.indexOf("_"));
		    		  String parameter = valueKey.substring(valueKey.indexOf("_") + 1, valueKey.length());	         
		    		  
		    		  //initiate temp hashtable
		    		  entryParams.clear();
		    		  //set parameter
		    		  entryParams.put("ENTRY_TEMPLATE_ID",entryID);
		    		  entryParams.put("PROPERTY_TYPE", propertyType);
		    		  entryParams.put("PARAMETER", parameter);	
		    		 
		    		  //get query result
		    		  rowset = (RowSet)Request.request(
		              			Request.SELECT,
		              			"ENTRY_PROPERTIES", entryParams);
		               
		    		  //return value depending on the query result and set on valueTag
		               if(rowset != null && rowset.size() != 0)
		               {
		               	row = rowset.getRow(0);
		               	valueLabel = row.getString("LABEL");
		               }		    		  
		    	  }
		    	  params.put(valueKey, new StringBuilder("[").append(valueLabel).append("]").append("의 값").toString());
	    	  }		    	  
	      }
	       
	      //make previewXMLConteny with params hashtable
	      xmlBuilder = new XMLContentBodyBuilder();
	       
	      previewXMLContent = xmlBuilder.makeXMLContentBody(params);
	      params.clear();
	       
	      //write the tempXMLFile to tempPath
	      params.put("_TYPE", new Integer(Request._STRING));
	      params.put("_PATH", tempPath);
	      params.put("_NAME", tempXMLFileName);
	      params.put("_SOURCE", previewXMLContent);
	       
	      Request.request(Request.WRITE, "CONTENT", params); 
	      //get xml file from tempPath
	      File xmlFile = new File(tempPath, tempXMLFileName);
	       
	      // transform with PresentationFactory instance
	      ByteArrayOutputStream bao = PresentationFactory.getInstance().transform(xmlFile, tempXslFile);

	      //delete temp xsl file
	      tempXslFile.delete();
	   
	      //delete xml source
	      xmlFile.delete();
	      //return html result
      return bao.toString();
    }

    /**
     * <br>Makes preview page in html file string type (board template + input data) 
     * requested from registered server manager user.
     * Used to check the preview results before ordering.
     * 
     * <br>Procedure
     * <br>- From the given board template xsl file get meta tag names with PreviewXSLParser.
     * <br>- Save ArrayList with tags got from it, in Hashtable with categories as key.
     * <br>	- set values in [ ] from entrytemplateID
     * <br>- Save it in Hashtable and make xml string for service with XMLContentBodyBuilder class.
     * <br>- Use contentManager to save the xml.
     * <br>- Save it in tempfile folder of repository.
     * <br>- Get resulting html in form of ByteArrayOutputStream(baos) using PresentationFactory#transform(in, xsl)
     * <br>- return baos after removing all the files
     *      
     * @param presentationFile (File) File type of entrytemplate's board template
     * @return pageContent (String) this string contains the result html page. use as it is in jsp file.
     * @exception 
     */
    public String getPreviewHTMLFile(File presentationFile, String entryID) throws Exception 
    {    	
        PreviewXSLParser previewXSLParser = null;
        XMLContentBodyBuilder xmlBuilder = null;
        Hashtable params = new Hashtable();
        RowSet rowset = null;
        Row row = null;
        Hashtable entryParams = new Hashtable();
        String previewXMLContent = "";
      
        //create temporary file name
        String sysDateStr = (String) Request.request(Request.SYSTEM, "DATE", null);    	
        String tempXSLFileName = new StringBuilder(String.valueOf(sysDateStr)).append("_previewTempXSL.xsl").toString(); 
        String tempXMLFileName = new StringBuilder(String.valueOf(sysDateStr)).append("_previewTempXML.xml").toString(); 
           
        //get temp repository's path
        params.clear();
        params.put("TARGET", "TEMPFILE");
        
        String tempPath = (String) Request.request(
        		Request.SYSTEM, 
        		"REPOSITORY_PATH", 
        		params);    
	       
        //parsing with PreviewXSLParser class
        previewXSLParser = new PreviewXSLParser(presentationFile);
      
        //write the tempXSLfile to tempPath
        File tempXslFile = new File(tempPath, tempXSLFileName);
        FileOutputStream xslOut = new FileOutputStream(tempXslFile);
        try { previewXSLParser.parse(xslOut); } finally { xslOut.close(); }
      
        Hashtable xmlData = previewXSLParser.getXMLData();
        params.clear();
      
        for(Enumeration e = xmlData.keys(); e.hasMoreElements();){
      	  String key = (String) e.nextElement();
      	  ArrayList valueList = (ArrayList) xmlData.get(key);
      	  
      	  while(!valueList.isEmpty()){
      		  String valueKey = (String) valueList.remove(0);
	    	  String valueLabel = valueKey;
	    	  
	    	  if(entryID!=null){
	    		  String propertyType = valueKey.substring(0, valueKey.indexOf("_"));
	    		  String parameter = valueKey.substring(valueKey.indexOf("_") + 1, valueKey.length());	         
	    		  
	    		  //initiate temp hashtable
	    		  entryParams.clear();
	    		  //set parameter
	    		  entryParams.put("ENTRY_TEMPLATE_ID",entryID);
	    		  entryParams.put("PROPERTY_TYPE", propertyType);
	    		  entryParams.put("PARAMETER", parameter);	
	    		 
	    		  //get query result
	    		  rowset = (RowSet)Request.request(
	              			Request.SELECT,
	              			"ENTRY_PROPERTIES", entryParams);
	               
	    		  //return value depending on the query result and set on valueTag
	               if(rowset != null && rowset.size() != 0)
	               {
	               	row = rowset.getRow(0);
	               	valueLabel = row.getString("LABEL");
	               }	    		  
	    	  }
	    	  params.put(valueKey, new StringBuilder("[").append(valueLabel).append("]").append("의 값").toString());
      	  }		    	  
      }
      
      //make previewXMLConteny with params hashtable
      xmlBuilder = new XMLContentBodyBuilder();
      
      previewXMLContent = xmlBuilder.makeXMLContentBody(params);
      params.clear();

                
      //write the tempXMLFile to tempPath
      params.put("_TYPE", new Integer(Request._STRING));
      params.put("_PATH", tempPath);
      params.put("_NAME", tempXMLFileName);
      params.put("_SOURCE", previewXMLContent);
      
      Request.request(Request.WRITE, "CONTENT", params); 
      //get xml file from tempPath
      File xmlFile = new File(tempPath, tempXMLFileName);
      
      //transform with PresentationFactory instance
      ByteArrayOutputStream bao = PresentationFactory.getInstance().transform(xmlFile, tempXslFile);
    
      //delete temp file and xml presentation data
      tempXslFile.delete();
      xmlFile.delete();

      //return html result
      return bao.toString();
    }
    
    private ArrayList getCheckInFileList (String templateID) {
    	ArrayList checkInFileList = new ArrayList();
    	Hashtable params = new Hashtable();
    	params.put("BOARD_TEMPLATE_ID", templateID);
    	RowSet rowset = select(params);
    	for (int i=0; i<rowset.size(); i++) {
    		checkInFileList.add(rowset.getRow(i).getString("FILE_NAME"));
    	}
    	
    	return checkInFileList;
    }
    
	/**
     * <br>This is to change 'meta' tag in org file name.
     * Here, this method is to change ${ME_*} tag among 'meta' tag.
     * @param contentID (String) content id
     * @param presentationType (String) Presentation Type (Created in EntryTemplate)
     * @return (String) Trasition name of XML Presentation (Name: ContentID_PTEntry0.html) 
     */
    public static String getXMLPresentationTransName(String contentID, String presentationType)
    {
    	if(presentationType == null) return null;
    	String result = null;
    	String fileExt = null;	//Type after '.'
    	String fileName = null;
    	String param = null;
    	String paramValue = null;
    	int index = -1;
    	
    	//대화면 서비스를 위한 Presentation TYPE 처리	- 엔트리 속성이 아닌 content_extension을 참조 한다.
    	
    	// 확장자 체크..
    	if((index = presentationType.indexOf(".")) != -1)
    	{
    		fileExt = presentationType.substring(index + 1, presentationType.length());
    	}
    	
    	if((index = presentationType.indexOf("${")) != -1)
    	{
    		int endIndex = -1;
    		if((endIndex = presentationType.indexOf("}", index+2)) != -1)
    		{
    			param = presentationType.substring(index+2, endIndex);
    			if(param!=null && param.startsWith("ME_"))
    			{
    		    	Hashtable params = new Hashtable();
    		    	params.put("CONTENT_ID", contentID);
    		    	params.put("ATTRIBUTE", param);
    		    	
    		    	RowSet rs = (RowSet)Request.request(
    		    			Request.SELECT, 
    		    			"CONTENT_EXTENSION", 
    		    			params);
    		    	
    		    	if(rs!=null && rs.size()!=0){
    		    		paramValue = rs.getRow(0).getString("VALUE");
    		    	}
    		    	else{
    		    		System.out.println("해당 엔트리 항목이 없으므로 적용 하지 않습니다." + " param: " + param);
    		    	}
    			}
    			else{
    				System.out.println("확장 정보가 아니므로 적용 하지 않습니다." + " param: " + param);
    			}
    		}
    		else{ 
    			System.out.println("PARAM 의 닫는 문자가 없으므로 적용하지 않습니다." + " type : " + presentationType);
    		}
    	}
    	
    	if(fileExt == null && paramValue == null)			// 일반 몸체 타입...
    	{
    		return contentID + "_" + presentationType + ".html";
    	}
    	
    	else if(fileExt != null && paramValue == null)		// 엔트리 타입아닌 파일 타입...
    	{
    		return presentationType;
    	}
    	
    	else if(fileExt == null && paramValue != null)		// 대화면 타입...
    	{
    		result = presentationType.substring(0, presentationType.indexOf("${"));
    		result += paramValue;
    		result += presentationType.substring(presentationType.indexOf("}")+1, presentationType.length()) + ".html";
    	}
    	else if(paramValue != null && fileExt != null)		// 엔트리 파일 타입...
    	{	
    		result = presentationType.substring(0, presentationType.indexOf("${"));
    		result += paramValue;
    		result += presentationType.substring(presentationType.indexOf("}")+1, presentationType.length());
    	}
    	
    	return result;
    	
    }
    
    public RowSet getUserList(String userID) {
    	Hashtable params = new Hashtable();
    	
    	params.put("USER_ID", userID);
    	
    	return (RowSet)Request.request(
    			Request.SELECT,
    			"USER", 
    			params);
    }
    
    //deleteLock
    public void deleteLock(Hashtable params) {
    	Request.request(
    			Request.DELETE,
    			"LOCK",
    			params);
    }
    
    //getPresentationData
    public RowSet getPresentationData(Hashtable params) {
    	
    	return (RowSet) Request.request(
    		    			Request.SELECT,
    		    			"BOARD_TEMPLATE_DATA",
    		    			params);
    }
    
}
