/*
 * Turns each row of a collection table into content. execute walks the rows and calls doExecute
 * for each one, and doExecute maps the row's columns into the dataMP, dataME and dataBP
 * hashtables, checks the essential values, and fills in outer display values and rule-bean
 * defaults. It then writes the HTML bodies to temporary files and either inserts new content or
 * updates existing content. updateResult writes an A or F status back to the table. The three
 * hashtables are changed in place as they pass through setListEntryOuterValue,
 * applyEntryTemplateRule and saveMEHTMLFile, so the call order decides what each step sees. Other
 * methods delete or look up content, start a workflow, copy attached files and rename attachments
 * by a token rule.
 */
package elletia.web.controller.collection;

import addon.AbstractRuleBean;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import elletia.beans.collection.CollectionTable;
import elletia.beans.content.ContentReader;
import elletia.beans.repository.Request;
import elletia.beans.util.Spliter;
import elletia.beans.xml.XMLContentBodyBuilder;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;
import elletia.web.controller.content.ContentController;
import elletia.web.controller.content.contentBehavior.Behavior;
import elletia.web.controller.template.EntryTemplateController;
import elletia.web.controller.workflow.ProcessController;

public class CollectionController extends ElletiaController {
	
    ProcessController					processController	= null;
    ContentController					contentController	= null;
    /**
     * Built over the same ContentController instance that this class uses for inserts, updates and
     * deletes.
     */
    CollectionUtil						collectionUtil;

    public CollectionController() {
        // Sets the inherited tableName; the controllers below are created once and reused for
        // every row.
        tableName = "COLLECTED_DATA";
        processController = new ProcessController();
        contentController = new ContentController();
        collectionUtil = new CollectionUtil(contentController);
    }

    // 수집 Main 프로세스
    public void execute(CollectionTable table, RowSet rowSet, Hashtable param) {
        String contentID = null;
        String userID = null;
        String status = "A";
        String collectionID = null;
        String processID = null;
        // A null rowSet processes nothing and writes no status at all.
        if (rowSet != null) {
            for (int i = 0; i < rowSet.size(); i++) {
            collectionID = rowSet.getRow(i).getString(table.pkColumn);
            // Resets the per-row values so that a failing row never carries over the content ID or
            // status of the row before it.
            contentID = null;
            userID = null;
            status = "A";
            // The table's processID is used only when the caller passed no PROCESS_ID. Because it
            // is stored back into param, later rows and doExecute read the same value.
            processID = (String) param.get("PROCESS_ID");
            if (processID == null || processID.equals(""))
        		{
        			processID = table.processID;
        			param.put("PROCESS_ID" , processID);
        		}
            try {
                contentID = this.doExecute(rowSet.getRow(i), table, param);
                // Falls back to table.userID when the row has no MP_CREATE_USER_ID.
                userID = rowSet.getRow(i).getString("MP_CREATE_USER_ID") == null ? table.userID : rowSet.getRow(i).getString("MP_CREATE_USER_ID");
                // doExecute returns null when the essential MP data is missing or the insert
                // produced no ID, so the row is marked F.
                if (contentID == null) {
                	status = "F";
                }
            } catch (Exception e) {
                status = "F";
                // A failed update keeps the row's content ID.
                contentID = rowSet.getRow(i).getString("MP_CONTENT_ID");
                e.printStackTrace();
            } finally {
                // Runs for success, null result and exception alike, so every row with a key gets
                // a status. updateResult catches its own exceptions, which lets the loop continue
                // to the next row.
                updateResult(status, collectionID, contentID, table);
            }
            }
        }
    }

    /**
     * Returns the new or existing content ID, or null when the essential data check fails. It
     * throws when an update fails or when a rule bean fails.
     */
    public String doExecute(Row row, CollectionTable table, Hashtable param) throws Exception {
        Hashtable dataMP = new Hashtable();
        Hashtable dataME = new Hashtable();
        Hashtable dataBP = new Hashtable();
        // A row that already carries MP_CONTENT_ID is treated as an update of that content rather
        // than a new insert.
        String contentID = row.getString("MP_CONTENT_ID");
        // 각각의 컬럼값에 매핑된 정보를 BP, ME, ME_HTML, MP 속성별로 맞는 항목에 추가한다.
        dataMP = collectionUtil.matchColumn(table.MPCOLUMNS, row);

        dataME = collectionUtil.matchColumn(table.MECOLUMNS, row);
        dataBP = collectionUtil.matchColumn(table.BPCOLUMNS, row);

        // null check 하여 에러이면 null을 리턴해서 프로세스 exit 한다.
        collectionUtil.checkEssentialData(dataMP, param, table);
        // A null here stops the row before any rules run or any files are written.
        if (collectionUtil.isNull(dataMP))
            return null;
        
        // Runs before applyEntryTemplateRule, so outer values are computed only from mapped column
        // values and never from rule-bean defaults.
        setListEntryOuterValue(dataME, dataBP, (String)dataMP.get("ENTRY_TEMPLATE_ID"));
        
        // table에 설정된 key 값에 의해 해당 아답터를 실행 한다.
        applyEntryTemplateRule(table, row, dataMP, dataME, dataBP);
        
        // Copied into dataMP only when the caller supplied a list; otherwise dataMP has no
        // PRESENTATION_LIST key.
        String[] presentationList = (String[])param.get("PRESENTATION_LIST");
        if(presentationList != null)
        	dataMP.put("PRESENTATION_LIST", presentationList);
        
        // After this call, HTML values in dataME are file paths rather than markup, and these
        // paths are what the insert or update receives.
        dataME = saveMEHTMLFile(dataME);

        // ME, BP 데이터를 컨텐츠로 등록한다.
        if (contentID == null) {
            contentID = this.insertCollectData(dataMP, dataME, dataBP);
        } else {
            // Throwing here lets execute mark the row F while keeping its existing content ID.
            if (!updateCollectData(contentID, dataMP, dataME, dataBP))
                throw new Exception("Content update failed: " + contentID);
        }
        return contentID;
    }

    /**
     * Never throws from the registration itself: any exception is printed and null is returned,
     * which execute records as status F.
     */
    public String insertCollectData(Hashtable dataMP, Hashtable dataME, Hashtable dataBP) throws Exception {
        String contentID = null;
        try
    	{
        	String userID			= (String) dataMP.get("CREATE_USER_ID");		
        	Hashtable param			= new Hashtable();
        	
        	param.put("USER_ID", 	userID);
        	param.put("MP_INFO", 	dataMP);
        	param.put("ME_INFO", 	dataME);
        	param.put("BP_INFO", 	dataBP);
        	
        	System.out.println(" dataMP inf ====> "+dataMP);
        	System.out.println(" dataME inf ====> "+dataME);
        	System.out.println(" dataBP inf ====> "+dataBP);
        	// The first element of the returned list is taken as the new content ID; a null or
        	// empty list leaves the ID null.
        	ArrayList list = (ArrayList)Behavior.registerCollection.execute(param, contentController);
        	if(list != null && list.size() > 0)
        		contentID = (String)list.get(0);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}

        return contentID;
    }
    
    /**
     * Only keys that start with ME_ and end with _HTML_ are written to disk. For example,
     * ME_CONTENT_HTML_ under save path P becomes the file P/ME_CONTENT_HTML_.html, and that path
     * replaces the markup as the value.
     */
    public Hashtable saveMEHTMLFile(Hashtable dataME)
    {
        if(dataME == null || dataME.equals(""))
        	return dataME;
        Enumeration e = dataME.keys();
        String key, value;
        while(e.hasMoreElements()) {
        	key = (String)e.nextElement();
        	value = (String)dataME.get(key);
        	if(key.startsWith("ME_") && key.endsWith("_HTML_")) {
        		// Called once for each HTML key, so the dated directory is resolved and created
        		// again for each one.
        		String path = getSavePath();
		        value = value.trim();
		        String tmpFile = path +"/"+key+".html";
		        Hashtable params = new Hashtable();
				params.put("_TYPE", 	new Integer(Request._STRING));
				params.put("_PATH", 	path);
				params.put("_NAME", 	key+".html");
				params.put("_SOURCE", 	value);
				Request.request(Request.WRITE, "CONTENT", params);
				// put only replaces the value of a key that is already present, so the key set
				// being enumerated does not change.
				dataME.put(key, tmpFile);
        	}
        }
        return dataME;
    }

    public String getSavePath() {
		String savePath = "./";
		Hashtable data	= new Hashtable();
		// The initial "./" is overwritten: the path is the TEMPFILE_ROOT system value followed
		// directly by the DATE system value.
		savePath		= (String)Request.request(Request.SYSTEM						, "TEMPFILE_ROOT"	, data);
		savePath		+= (String)Request.request(Request.SYSTEM						, "DATE"				, data);
		
		File saveFile	= new File(savePath);
    	// The parent directory is created first and then the directory itself. The return values
    	// of mkdirs are not checked, so a failure shows up only when the file is written.
    	File parentFile = new File(saveFile.getParent());
    	if(!parentFile.exists()) parentFile.mkdirs();
    	saveFile.mkdirs();
		return savePath;
	}

    /**
     * Returns false if the update behaviour throws; the exception is printed, not rethrown.
     */
    public boolean updateCollectData(String contentID, Hashtable dataMP, Hashtable dataME, Hashtable dataBP) {
        boolean ret = true;

        // The version update type is placed in dataME, which the caller owns, so the caller's
        // table is changed as well.
        dataME.put("ME_VERSION_UPDATE_TYPE", "L0");

        try
    	{
        	String userID			= (String) dataMP.get("CREATE_USER_ID");	
        	
        	// The target content ID reaches the update behaviour through dataMP.
        	dataMP.put("CONTENT_ID",contentID);
        	Hashtable param			= new Hashtable();
        	param.put("USER_ID", 				userID);
        	param.put("MP_INFO", 				dataMP);
        	param.put("ME_INFO", 				dataME);
        	param.put("BP_INFO", 				dataBP);
        	
        	Behavior.updateCollection.execute(param, contentController);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		ret = false;
    	} 
        return ret;
    }

    /**
     * Returns false only when the user lookup finds no row. Otherwise it returns true without
     * checking what deleteContent did.
     */
    public boolean deleteCollectData(String contentID, String userID) {
        boolean ret = true;

        String[] contentList = { contentID };
        String userType = null;
        Hashtable data = new Hashtable();
        data.put("USER_ID", 						userID);

        RowSet rowSet = (RowSet)Request.request(Request.SELECT, "USER", data);
        if (rowSet == null || rowSet.size() <= 0)
            return false;

        if (rowSet != null && rowSet.size() > 0) {
            // The USER_TYPE of the first matching user row is sent with the delete request.
            userType = rowSet.getRow(0).getString("USER_TYPE");
        }
        data.put("CONTENT_LIST", 					contentList);
        data.put("USER_ID", 						userID);
        data.put("USER_TYPE", 						userType);
        data.put("DELETE_RANGE", 					"L5");

        contentController.deleteContent(data);
        return ret;
    }

    public Row getContentInfo(String contentID) {
        Row row = null;
        // 컨텐츠 아이디로 컨텐츠 정보를 가져온다.
        Hashtable param = new Hashtable();
        param.put("CONTENT_ID", contentID);
        // Returns the first row for the content ID, or null when nothing matches.
        RowSet rowset = contentController.select(param);
        if (rowset!= null && rowset.size() > 0) {
            row = rowset.getRow(0);
        }
        return row;
    }	

    public void updateResult(String status, String collectionID, String contentID, CollectionTable table) {
        try {
        	System.out.println("CollectionID ====> "+collectionID);
        	// A row without a key value is skipped, so its status is never written.
        	if(collectionID != null)
        	{
        		Hashtable params 	= new Hashtable();
        		params.put("STATUS", 		status);
        		params.put(table.pkColumn, 	collectionID);
        		// A missing content ID is stored as an empty string.
        		params.put("MP_CONTENT_ID", contentID == null ? "" : contentID);
        		Request.request(Request.UPDATE, table.name, params);
        	}
        } catch (Exception e) {
            // Exceptions are swallowed so that execute's finally block never throws.
            e.printStackTrace();
        }
    }

    /**
	 * 수집이 완료되면 워크플로우를 기동시킨다.
	 * 
	 */
    public void collectionfinished(String status, CollectionTable table, String contentID ,String userID, String processID ) 
    {
        try {
        	// A workflow starts only for status A with a content ID and a process ID other than
        	// "0". A null status throws inside the try and is only printed.
        	if(status.equals("A") && contentID != null &&processID != null && !processID.equals("0") ) {					
        		
        		Hashtable params 	= new Hashtable();
				// The content ID is sent with a trailing "|".
				params.put("CONTENT_ID", 				contentID + "|");
				params.put("PROCESS_ID", 		processID);
				params.put("USER_ID", 					userID);
				params.put("PROCESS_TYPE", 				"deploy");
				
				processController.startWorkflowMessage(params);
        	}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	// 수집시 첨부파일 복사해서 등록
    public void collectFile(Row row, String contentID, String categoryID, String version, Hashtable dataBP, Hashtable changedFileName) {
System.out.println(contentID + " @@@ \ubcc0\uacbd\ub41c \ucca8\ubd80\ub41c \ud30c\uc77c \ubaa9\ub85d @@@@ ::::: "+changedFileName	);
        String fileCount = row.getString("FILE_COUNT");

        boolean result = true;
        // [CONTENT_ID]/[VERSION]/[CATEGORYID] 로 된 경로에 파일 복사

        String contentPath = contentController.getContentPath(contentID, version, categoryID);
        // 원본 파일을 가진 경로에 있는 파일을 복사해야 된다.
        Hashtable params = new Hashtable();
        // Source files are read relative to the COLLECTION_ROOT system value, while the
        // destination is the content's version and category path.
        String tempPath = (String)Request.request(Request.SYSTEM, "COLLECTION_ROOT", params);
        File sourceFile = null;
        
        Hashtable dataBPTable = new Hashtable();
        
        params.clear();

        params.clear();
        
        // A null dataBP copies nothing.
        if(dataBP != null)
        {
	        Enumeration e = dataBP.keys();
	        while(e.hasMoreElements()) {
	        	String entry = (String)e.nextElement();
System.out.println("@@@ "+changedFileName.get(entry.substring(3, entry.length())));
	        	// The first three characters of each key are dropped before the renamed-file
	        	// lookup, so a key such as BP_FILE1 is looked up as FILE1.
	        	String changedFile =  ((String)changedFileName.get(entry.substring(3, entry.length())));
	        	if(dataBP.get(entry) != null) {
		        	// The copy goes from the source root plus the dataBP value to the content path
		        	// plus the renamed file name.
		        	params.put("SOURCE_PATH", 		tempPath +"/" + dataBP.get(entry));
	                params.put("DEST_PATH", 		contentPath +"/" +changedFile);
	                params.put("FILE", 				"TRUE");
	                Request.request(Request.COPY, "CONTENT", params);
	                
	                sourceFile = new File(tempPath+"/" + dataBP.get(entry));
	                System.out.println("copy source file : "+sourceFile.getPath());
	                // The source file is deleted after the copy request; the result of delete is
	                // not checked.
	                sourceFile.delete();
	        	}
	        }
        }
    }
    
    /**
     * Splits a rule pattern into literal text and ${...} tokens. For example,
     * "${CONTENT_ID}_${FILE_NAME}.${FILE_EXT}" gives "${CONTENT_ID}", "_", "${FILE_NAME}", ".",
     * "${FILE_EXT}" and a final "".
     */
    private ArrayList getFileNameRuleTokenList(String fileNameRulePatternStr)
    {
    	ArrayList tokenList = new ArrayList();
    	
    	int oldIndex = 0;
		while(true)
		{
			int progressIndex = fileNameRulePatternStr.indexOf("${", oldIndex);
			if(progressIndex == -1)
			{
				// Always adds the remaining text before leaving, so a pattern that ends in a token
				// yields a trailing empty string.
				tokenList.add(fileNameRulePatternStr.substring(oldIndex, fileNameRulePatternStr.length()));
				
				break;
			}

			// Adjacent tokens produce no empty literal between them.
			if(oldIndex != progressIndex)
				tokenList.add(fileNameRulePatternStr.substring(oldIndex , progressIndex));
			
			int endPatternIndex = fileNameRulePatternStr.indexOf("}", progressIndex);
			// If no "}" follows, indexOf gives -1 and the increment makes it 0, so the substring
			// call throws for a pattern that is not closed.
			endPatternIndex++;
			tokenList.add(fileNameRulePatternStr.substring(progressIndex , endPatternIndex));
			
			oldIndex = endPatternIndex;
		}
		
    	return tokenList;
    }
    
    // CONTENT_ID, CATEGORY_ID, PARAMETER 명
    // FILE_NAME
    // FILE_EXT 를 Token 으로 한다.
    private Hashtable applyFileNameRule(Hashtable contentInformation, Hashtable dataME) throws Exception
    {
    	// ENTRY_PARAM_NAME(old filename) -----> new file name
		Hashtable changedFileNameTable = new Hashtable();
		
    	// 1. get contentID, categoryID, version, wfEntry
		String contentID 		= (String)contentInformation.get("CONTENT_ID"); 
		String categoryID 		= (String)contentInformation.get("CATEGORY_ID"); 
		String version 			= (String)contentInformation.get("VERSION"); 
		String entryID  		= (String)contentInformation.get("ENTRY_TEMPLATE_ID"); 
		
		// 2. get contentPath
		String contentPath		= contentController.getContentPath(contentID, version, categoryID);
		
		// 3. get rule
		Hashtable recievedAttachFileTable = new Hashtable();
		
		// Holds the HTML body so that renamed file names can be substituted into it before it is
		// written back.
		String htmlBody = (String) dataME.get("ME_CONTENT_HTML_");
		
		Hashtable params =  new Hashtable();
		//4. first ! need a attach_file list
		params.put("DATA_ID", contentID);
		params.put("VERSION", version);
		params.put("DATA_TYPE", "CONTENT");	
		
		// Reads the attachments recorded for this content ID and version.
		RowSet rowset = (RowSet)Request.request(Request.SELECT, "ATTACH_FILE", params); 
		
		if(rowset == null || rowset.size() == 0)
			return changedFileNameTable;
		
		for(int i = 0; i < rowset.size(); i++)
		{
			Row row = rowset.getRow(i);
			
			String fileNameStr = row.getString("FILE_NAME");
			
			String paramStr = row.getString("ENTRY_PARAM_NAME");

			
			String parameter = null;
			// Only attachments whose ENTRY_PARAM_NAME starts with BP_ take part. Each one is
			// stored under its name without the prefix, and its current file name serves as the
			// default mapping.
			if(paramStr != null && paramStr.startsWith("BP_"))
			{
				parameter = paramStr.substring(3, paramStr.length());
				recievedAttachFileTable.put(parameter, row);
				changedFileNameTable.put(parameter, fileNameStr);
			}
		}
		
		params.clear();
		params.put("ENTRY_TEMPLATE_ID", entryID);
		params.put("PROPERTY_TYPE", "BP");
		params.put("INPUT_TYPE", "6");
		
		// Reads the entry template's BP properties of input type "6", each of which may carry a
		// FILENAME_RULE.
		rowset = (RowSet)Request.request(Request.SELECT, "ENTRY_PROPERTIES", params);
		
		if(rowset == null || rowset.size() == 0)
			return changedFileNameTable;
		
		for(int i = 0; i < rowset.size(); i++)
		{
			Row row = rowset.getRow(i);
			
			String fileNameRulePatternStr = row.getString("FILENAME_RULE");
			
			String parameter = row.getString("PARAMETER");
			
			Row recievedAttachFileRow = (Row)recievedAttachFileTable.get(parameter);

			String recievedAttachFileStr = null;
			String fileName = null;
			String fileExt = null;
			
			String attachFileID = null;
			
			// A property with a blank rule, or with no matching attachment, keeps the original
			// file name.
			if(fileNameRulePatternStr == null || fileNameRulePatternStr.trim().length() == 0 || recievedAttachFileRow == null)
				continue;

			attachFileID = recievedAttachFileRow.getString("ATTACH_FILE_ID");
			recievedAttachFileStr = recievedAttachFileRow.getString("FILE_NAME");

			// --> fileNameRule 에 Valid 하게 --> new file name 을 만든가.
			fileName = recievedAttachFileStr;
			
			fileExt = "";
			
			int iTemp = 0;
			// Splits at the last dot, so "report.v2.pdf" gives the name "report.v2" and the
			// extension "pdf". A name with no dot gets an empty extension.
			if((iTemp =fileName.lastIndexOf(".")) != -1)
			{
				fileExt = fileName.substring(iTemp +1, fileName.length());
				fileName = fileName.substring(0, iTemp );
			}
		
			ArrayList tokenList = getFileNameRuleTokenList(fileNameRulePatternStr);
			
			if(tokenList == null || tokenList.size() == 0)
				continue;

			String newFileName = "";
			
			for(int j = 0; j < tokenList.size(); j++)
			{
				String token = (String)tokenList.get(j);
				
				// Tokens are matched ignoring case, and any unknown ${...} token is copied through
				// literally. With rule "${CONTENT_ID}_${FILE_NAME}.${FILE_EXT}", content C100 and
				// file report.pdf, the result is C100_report.pdf.
				if(token.equalsIgnoreCase("${CONTENT_ID}"))
					newFileName += contentID;
				else if(token.equalsIgnoreCase("${CATEGORY_ID}"))
					newFileName += categoryID;
				else if(token.equalsIgnoreCase("${PARAMETER}"))
					newFileName += parameter;
				else if(token.equalsIgnoreCase("${FILE_NAME}"))
					newFileName += fileName;
				else if(token.equalsIgnoreCase("${FILE_EXT}"))
					newFileName += fileExt;
				else
					newFileName += token;	
			}

			// A rule that expands to blank text leaves both the attachment and its mapping
			// unchanged.
			if(newFileName.trim().length() == 0)
				continue;
			
			// 5. update file name
			params.clear();
			params.put("ATTACH_FILE_ID", attachFileID);
			params.put("FILE_NAME", newFileName);
			Request.request(Request.UPDATE, "ATTACH_FILE", params);

			//6. replace body html text and replace xml body text
			if (htmlBody != null && !htmlBody.equals("")) {
				// Replaces every occurrence of the old base name, without its extension, anywhere
				// in the HTML body.
				htmlBody = htmlBody.replace(fileName, newFileName);
			}
			
			changedFileNameTable.put(parameter, newFileName);
		}

		//7. make xml content body
		String xmlContentFileName = contentPath + "/" + version + ".xml";

		// Reads the existing version.xml from the content path; if the file is absent, the
		// FileInputStream constructor throws and the exception propagates to the caller.
		ContentReader cReader = new ContentReader(new FileInputStream(xmlContentFileName));
		
		params.clear();
		params = cReader.getContentFromDOMReader();
		
		Enumeration e = changedFileNameTable.keys();
		
		while(e.hasMoreElements())
		{
			String key = (String)e.nextElement();
			String xmlFileKey = "BP_" + key;
			// Only BP_ keys already present in the XML are updated, and no new keys are added.
			if(params.get(xmlFileKey) != null)
				params.put(xmlFileKey , changedFileNameTable.get(key));
		}

		// ME_CONTENT_HTML_
		if (htmlBody != null && !htmlBody.equals("")) {
			params.put("ME_CONTENT_HTML_", htmlBody);
			Hashtable temp = new Hashtable();
			Hashtable temp2 = new Hashtable();
			// This local ContentController hides the field of the same name inside this block.
			ContentController contentController = new ContentController();
			// Each attribute and value that checkLimitedLength puts into temp is written as a
			// separate CONTENT_EXTENSION update for this content.
			contentController.checkLimitedLength(temp, "ME_CONTENT_HTML_", htmlBody);
			Enumeration e1 = temp.keys();
			while (e1.hasMoreElements()) {
				String key = (String) e1.nextElement();
				String value = (String) temp.get(key);

				temp2.put("CONTENT_ID", contentID);
				temp2.put("ATTRIBUTE", key);
				temp2.put("VALUE", value);

				Request.request(Request.UPDATE, "CONTENT_EXTENSION", temp2);
			}

		}

		ArrayList list = null;
        
        Hashtable xmlList = new Hashtable();
        XMLContentBodyBuilder builder = new XMLContentBodyBuilder();
		// Rebuilds the XML from the updated values and writes it back over the same version.xml.
		String xmlContentBody = builder.makeXMLContentBody(params, xmlList);
        params.clear();
		params.put("_TYPE", new Integer(Request._STRING));
		params.put("_PATH", contentPath);
		params.put("_NAME", version + ".xml");
		params.put("_SOURCE",xmlContentBody);
		Request.request(Request.WRITE, "CONTENT", params);
		
		return changedFileNameTable;
    }

    public void applyEntryTemplateRule(CollectionTable table, Row row, Hashtable dataMP, Hashtable dataME, Hashtable dataBP) throws Exception {
        
    	Hashtable ruleParam = new Hashtable();
    	String entryID = (String) dataMP.get("ENTRY_TEMPLATE_ID");
    	String categoryID = (String) dataMP.get("CATEGORY_ID");
    	
    	// Rule-bean input comes from the RULECOLUMNS mapping, and CATEGORY_ID, ENTRY_TEMPLATE_ID
    	// and USER_ID are filled from dataMP when the mapping lacks them.
    	ruleParam = collectionUtil.matchColumn(table.RULECOLUMNS, row);
    	if(ruleParam.get("CATEGORY_ID") == null)
    		ruleParam.put("CATEGORY_ID"	, 	dataMP.get("CATEGORY_ID"));
    	if(ruleParam.get("ENTRY_TEMPLATE_ID") == null)
    		ruleParam.put("ENTRY_TEMPLATE_ID", dataMP.get("ENTRY_TEMPLATE_ID"));
    	if(ruleParam.get("USER_ID") == null)
    		ruleParam.put("USER_ID"		, 	dataMP.get("CREATE_USER_ID"));
    	// Without an entry template there are no properties to apply, so no bean runs.
    	if (entryID == null) {
            return;
        }
        // 해당 EntryTemplateRule Adapter 동작

        if (ruleParam == null || ruleParam.size() < 0)
            return;

        // Bean classes are loaded by name from this package and must have a public constructor
        // that takes a Hashtable.
        String packageName = "addon";
        Hashtable param = new Hashtable();
        param.put("ENTRY_TEMPLATE_ID", 		entryID);
        RowSet rowSet = (RowSet)Request.request(Request.SELECT, "ENTRY_PROPERTIES", param);

        if (rowSet != null) {
            for (int i = 0; i < rowSet.size(); i++) {
            	String beanName = rowSet.getRow(i).getString("BEAN_NAME");
            	// Properties with no bean, or with the NO_RULE_ marker, are skipped.
            	if (beanName == null || beanName.equals("")
            			|| beanName.equals("NO_RULE_")) continue;
            	try
            	{
            		// A null PROPERTY_TYPE throws here and is rethrown below as a wrapped
            		// Exception.
            		String propertyType = rowSet.getRow(i).getString("PROPERTY_TYPE");
            		
            		System.out.println("RuleParam 333333333333333=> dataME "+dataME);
            		
            		// 이미 값이 채워진 속성은 Rule Bean 의 기본값을 적용하지 않는다.
            		if((propertyType.equals("MP") && rowSet.getRow(i).getString("PARAMETER")!= null && dataMP.get(rowSet.getRow(i).getString("PARAMETER").trim()) != null &&
                			!((String)dataMP.get(rowSet.getRow(i).getString("PARAMETER").trim())).trim().equals("") ) ||
                			(propertyType.equals("ME") && rowSet.getRow(i).getString("PARAMETER")!= null && dataME.get("ME_"+rowSet.getRow(i).getString("PARAMETER").trim()) != null &&
                    			!((String)dataME.get("ME_"+rowSet.getRow(i).getString("PARAMETER").trim())).trim().equals("") ) ||
                    			(propertyType.equals("BP") && rowSet.getRow(i).getString("PARAMETER")!= null && dataBP.get(rowSet.getRow(i).getString("PARAMETER").trim()) != null &&
                    	        			!((String)dataBP.get(rowSet.getRow(i).getString("PARAMETER").trim())).trim().equals("") ))
            		{
            		}
            		else
            		{
            			// This branch is reached only when the target value is missing or blank.
            			// MP and BP targets are keyed by the trimmed PARAMETER, and ME targets by
            			// "ME_" plus the trimmed PARAMETER.
            			Class[] classArray = { Hashtable.class };
            			Object[] paramsArray = { ruleParam };
            			
            			AbstractRuleBean userBean = (AbstractRuleBean) Class.forName(packageName + "." + beanName).getConstructor(classArray).newInstance(paramsArray);
            			String value = userBean.getDefaultValueStr();
            			
            			// userbean 에서 을 리턴하면 체크 해서 dataMP에 넣던지 해야한다.
            			if(value != null)
            			{
            				// One trailing semicolon is removed, so "A;B;" becomes "A;B".
            				if(value.endsWith(";"))
            					value = value.substring(0, value.length() - 1);
            			}            			

            			// A null value makes Hashtable.put throw, which ends up in the wrapping
            			// catch below.
            			if(propertyType.equals("MP"))
            				dataMP.put(rowSet.getRow(i).getString("PARAMETER"), value);
            			else if(propertyType.equals("ME"))
            				dataME.put("ME_"+rowSet.getRow(i).getString("PARAMETER"), value);
            			else if(propertyType.equals("BP"))
        					dataBP.put(rowSet.getRow(i).getString("PARAMETER"), value);
            		}
            		
            	}
            	catch(Exception e)
                {
                	// Any failure stops doExecute for this row with a message that includes the
                	// entry template ID and the rule parameters; execute then marks the row F.
                	throw new Exception(entryID + " \uc785\ub825 \ud15c\ud50c\ub9bf - [ \ud30c\ub77c\ubbf8\ud130 ] " + ruleParam + ".\n" + e);
                }
            }
        }

        return;
    }
    
	/**
	 * 수집 데이터에서 목록형 이나 체크박스 형인 속성들의 내부 값에 해당하는
	 * 외부 표기 값을 찾아 dataME에 "_OUTER_DATA" 키로 넣는다.
	 * @param dataME
	 * @param dataBP
	 * @param entryID
	 */
    public void setListEntryOuterValue(Hashtable dataME, Hashtable dataBP, String entryID){
    	
    	// 내부 표기 정보.
    	Hashtable valueInfo = new Hashtable();
    	
    	// Collects the entry properties, the list returned for type "3", and for each key present
    	// in dataME works out its outer value.
    	EntryTemplateController entryController = new EntryTemplateController();
    	Hashtable params = new Hashtable();
		params.put("ENTRY_TEMPLATE_ID",	entryID);
		params.put("SORTING_COLUMN", "PROPERTY_ID");
	    params.put("SORTING_TYPE", "ASC");
		// Properties are read in ascending PROPERTY_ID order.
		RowSet rowSet = (RowSet)Request.request(Request.SELECT, "ENTRY_PROPERTIES", params);
		ArrayList checkBoxList = entryController.selectEntryNameByType(entryID, "3");
		
		if(rowSet == null || rowSet.size() <= 0) return ;
		for(int i = 0; i < rowSet.size(); i++){
			Row row = rowSet.getRow(i);
			// The key is built as PROPERTY_TYPE, an underscore and PARAMETER, for example
			// ME_COLOR, and only keys already present in dataME are processed.
			String key = row.getString("PROPERTY_TYPE")+"_"+row.getString("PARAMETER");
			String value = row.getString("VALUE");
			String innerValue = row.getString("VALUE_NICKNAME");
			if(dataME.get(key) == null) continue;
			
			String listValue = null;
			if(value != null && innerValue != null){
				// Keys in the type "3" list take several values separated by ";"; all other keys
				// are matched against a single value.
				if(checkBoxList.contains(key)){
					String checkouterStr = "";
					String[] checkValue = Spliter.split((String)dataME.get(key), ";");
					ArrayList list = new ArrayList();
					if(checkValue != null){
						for(int k=0 ; k<checkValue.length; k++){
							list.add(checkValue[k]);
						}
					}
					// VALUE and VALUE_NICKNAME are parallel lists joined by the same one-byte
					// separator, so the outer value at position j belongs to the inner value at
					// position j.
					String[] splitedData = Spliter.split(value, new String(new byte[]{29}));
					String[] innerValueData = Spliter.split(innerValue, new String(new byte[]{29}));
					if(innerValueData != null && innerValueData.length > 0){
						for(int j=0; j<innerValueData.length; j++){
							if(list.contains(innerValueData[j]) && splitedData[j] != null){
								// With outer values Red and Blue, inner values r and b, and a
								// dataME value of "r;b", the result is "Red;Blue;", keeping a
								// trailing semicolon.
								checkouterStr += splitedData[j]+";";
							}
						}
						listValue = checkouterStr;
					}
				}else{
					String[] splitedData = Spliter.split(value, new String(new byte[]{29}));
					String[] innerValueData = Spliter.split(innerValue, new String(new byte[]{29}));
					if(innerValueData != null && innerValueData.length > 0){
						for(int j=0; j<innerValueData.length; j++){
							// For a single value the first matching position wins; for example,
							// "b" maps to "Blue".
							if(innerValueData[j].equals(dataME.get(key)) && splitedData[j] != null){
								listValue = splitedData[j];
								break;
							}
						}
					}
				}
			}
			if(listValue != null) {
				// The original inner value stays in place, and the outer value is stored under the
				// key with _OUTER_DATA appended.
				dataME.put(key+"_OUTER_DATA", listValue); // 외부 표기 값을 별도 키로 추가
			}
		}
    }
}
