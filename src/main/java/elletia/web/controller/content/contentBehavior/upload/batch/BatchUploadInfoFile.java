/*
 * Turns one uploaded batch file into per-row content records and then processes each row as a
 * content item. convertArgument reads the first common-info entry and registers its deploy
 * servers. It then fetches the batch file through the session and parses it by extension into
 * session.batchInfo, keyed by row number, and lists those keys in arguments as DATA0..DATAn.
 * execute later takes one row by key, splits it into MP/ME/BP tables with checkArgument and builds
 * a Content from them. It receives the row's temporary files and runs doExecute, recording
 * successes in the caller's list and in session.deployContentMap. Only rows whose category path
 * resolves are kept, and a row whose name and category match active content carries that content's
 * ID and version, so action updates it instead of inserting.
 */
package elletia.web.controller.content.contentBehavior.upload.batch;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import jxl.Sheet;
import jxl.Workbook;

import elletia.beans.repository.Request;
import elletia.beans.template.EntryToHTML;
import elletia.beans.util.Spliter;
import elletia.beans.util.Util;
import elletia.beans.xml.BatchUploadDOMReader;
import elletia.fw.sql.RowSet;
import elletia.fw.util.StringManager;
import elletia.web.controller.content.ContentController;
import elletia.web.controller.content.PageContentController;
import elletia.web.controller.content.contentBehavior.Log;
import elletia.web.controller.content.contentBehavior.Session;
import elletia.web.controller.content.policy.PolicyConstant;
import elletia.web.controller.content.resource.AttachFile;
import elletia.web.controller.content.resource.Category;
import elletia.web.controller.content.resource.Content;
import elletia.web.controller.content.resource.ElletiaContentImpl;
import elletia.web.controller.storage.StorageController;

public class BatchUploadInfoFile extends BatchUpload
{
	/**
	 * The incoming id is a batchInfo row key, such as one of the DATAn values, and the incoming
	 * arguments are discarded. Any exception marks the row failed, but actionFinished still runs
	 * with the result, and content is null if creation was never reached.
	 */
	public Content execute(Session session, String id, Hashtable arguments, List successedList)
	{
	    Content content = null;
		boolean result = true; 
		try
		{
			// Removing the row means a key is processed at most once. A repeated key yields null,
			// which makes checkArgument throw, so the row fails.
			arguments = (Hashtable)session.batchInfo.remove (id);

			Hashtable receivedContentInfo = null;
			log.log(command, "Behavior.execute content_ID = " + id, Log.HIGH_LEVEL);
			checkArgument(session, arguments);
			// This is MP_CONTENT_ID with its prefix stripped by assignData, set during parsing
			// only when matching content already exists. It is null for new rows.
			id = (String)((Hashtable)arguments.get("MP_INFO")).get("CONTENT_ID");

			content = createContentInstance(session, id, arguments);

			// A failure to receive temporary files is printed, and the row is then failed without
			// being processed.
			try{
				session.receiveTempBatchFiles (arguments, content);
			}catch(Exception ee){
				ee.printStackTrace();
				throw ee;
			}
			
			content = doExecute(session, content, arguments);		
			// Only rows that got through doExecute are listed and registered under their content
			// ID.
			successedList.add(content.getID());
			session.deployContentMap.put (content.getID(), content);
		} 
		catch(Exception e)
		{
			e.printStackTrace();
			result = false;
		}
		this.actionFinished(session, content, result);
		return content;
	}
	
	public Content createContentInstance(Session session, String id, Hashtable arguments)
		throws Exception
	{
		Content content = new Content(new ElletiaContentImpl(session.getUserID(), arguments, session.categoryMap, log), policy);
		content.setID(id);		
		// entryList is used as a set of entry template IDs, so the value is only a placeholder.
		// action later hands this set to the file-name rule policy.
		session.entryList.put(content.getEntryTemplateID(), "dummy");
		
		log.log(command, "Register.createContentInstance" +id, Log.MIDDLE_LEVEL);
		return content;
	}
	
	public Hashtable convertArgument(Session session, Hashtable arguments)
		throws Exception
	{
		
		// Without common info the arguments come back untouched and no batch file is read.
		if(session.m_commonInfo==null || session.m_commonInfo.size()<1) return arguments;

		// Only the first entry is used: its value supplies ENTRY_ID, SERVER_LIST and FILE_PATH,
		// and its key is taken as the site ID.
		Hashtable common = (Hashtable)session.m_commonInfo.elements().nextElement();
		String siteID = (String)(session.m_commonInfo.keys()).nextElement();

		String entryID = (String)common.get("ENTRY_ID");
		setDeployServer(session, common);
		File batchFile = receiveBatchFile(session, common);
		session.batchInfo = parseBatchFile(session, batchFile, entryID, siteID);

		if (session.batchInfo!=null)
		{
			int i=0;
			// For example, rows stored under "1", "2" and "4" give DATA_COUNT "3" and DATA0..DATA2
			// holding those keys in the table's enumeration order.
			arguments.put("DATA_COUNT", session.batchInfo.size()+"");
			Enumeration e = session.batchInfo.keys();
			while(e.hasMoreElements())
			{
				arguments.put("DATA"+(i++), (String)e.nextElement());
			}
			return arguments;
		}
		else
		{
			return arguments;
		}

	}
	
	@SuppressWarnings("unchecked")
	public void setDeployServer(Session session, Hashtable common){
		// SERVER_LIST is dash-separated, so "web1-web2" appends two names. Entries are added to
		// the existing list without clearing it.
		String[] serverList = Spliter.split((String)common.get("SERVER_LIST"), "-");
		if (serverList != null) {
			for (int i=0; i<serverList.length; i++)
				session.deployServerList.add(serverList[i]);
		}
	}
	
	public Hashtable parseBatchFile(Session session, File batchFile, String entryID, String siteID)throws Exception {
		Hashtable data = new Hashtable();
		if (batchFile != null && batchFile.exists()) {
			String fileName = batchFile.getName();
			// With no dot, lastIndexOf gives -1 and the whole name becomes the extension. For
			// example, "rows.XLS" gives "xls" and is read as Excel, and any other extension falls
			// through to the tab-separated text parser.
			String ext = fileName.substring(fileName.lastIndexOf(".")+1);
			ext = ext.toLowerCase();
			if (ext.equals("xml")) {
				BatchUploadDOMReader reader = new BatchUploadDOMReader(batchFile);
				data = reader.getDocData();			
			}
			else if(ext.startsWith("xls")){
				data = parseXlsBatchFile(session, data, batchFile, entryID, siteID);
			}
			else {
				data = parseTextBatchFile(session, data, batchFile, entryID, siteID);
			}
		}
		return data;
	}
		
	
	
	@SuppressWarnings({ "unchecked" })
	public Hashtable parseTextBatchFile(Session session, Hashtable data, File batchFile, String entryID, String siteID) throws Exception{
		session.writeLog(" ******************************************************* <br>");			
		session.writeLog(" ******        BatchUploadContent Start!!!        ****** <br>");
		session.writeLog(" ******        "+new Date()+"        ****** <br>");
		session.writeLog(" ******************************************************* <br>");

		FileInputStream fis = new FileInputStream(batchFile);
		int length = 10*1024;

		byte[] bytes = new byte[(int)batchFile.length()]; 
		fis.read(bytes);

		if (fis != null){
			fis.close();
			fis = null;
		}
		

		// The bytes are decoded with the platform default charset. Lines are split on '\n', and
		// num counts only non-empty lines, so num 0 is the header line.
		StringTokenizer tokenizer = new StringTokenizer(new String(bytes), "\n");
		int num = 0;
		ArrayList keyList = new ArrayList();

		while(tokenizer.hasMoreElements()){
			String line = tokenizer.nextToken();
			if(line != null && !line.equals("")){

				// Drops a trailing carriage return, which CRLF files leave after splitting on '\n'.
				// Adjacent tabs count as one separator, so
				// cells must be non-empty for their positions to line up with the header.
				StringTokenizer tabToken = new StringTokenizer(line.endsWith("\r") ? line.substring(0, line.length()-1) : line, "\t");

				Hashtable param = new Hashtable();
				int count = 0;
				boolean existCategory = false;
				while(tabToken.hasMoreTokens()){
					if(num == 0){
						// Header cells are mapped to metadata keys by getMetaName, so keyList
						// positions match the cell order of the header line.
						keyList.add(getMetaName(tabToken.nextToken()));
					}else{
						String value = tabToken.nextToken();
						// Blank cells are skipped, so a row with no values leaves param empty and
						// is not stored.
						if(keyList.get(count) != null && (value != null && !value.trim().equals(""))){
							if(((String)keyList.get(count)).equals("MP_CATEGORY_ID")){
								// The category cell holds a full path, and setPath replaces it
								// with the resolved category ID. existCategory reflects only the
								// last category cell seen in the row.
								existCategory = setPath((String)keyList.get(count), value, param, siteID, session);
							}else{
								param.put((String)keyList.get(count), value);
							}
						}
						count++;
					}
				}
				
				if(num!=0){
					if(param.size()>0){
						RowSet contentInfo = null;
						// A row whose category did not resolve is dropped. setPath has already
						// logged the failure.
						if(existCategory){
							param.put("MP_CONTENT_TYPE", "XML");
							param.put("MP_DEPLOY_TYPE", "IMMEDIATE");
							// Active content with the same name and category supplies its ID and
							// version, so the row updates it. Otherwise version "1.0" marks new
							// content with no ID.
							contentInfo = getContentInfo(param);
							if(contentInfo != null && contentInfo.size()>0){
								param.put("MP_CONTENT_ID", contentInfo.getRow(0).getString("CONTENT_ID"));
								param.put("MP_VERSION", contentInfo.getRow(0).getString("VERSION")) ;
							}else{
								param.put("MP_VERSION", "1.0");
							}
							param.put("MP_ENTRY_TEMPLATE_ID", entryID);
							if(num==1)
								System.out.println("BatchUploadInfoFile.java:::insert first data 260line:::::::::::::::"+System.getProperty("line.separator")+param);
							// Rows are keyed by their non-empty line index, so the third non-empty
							// line is stored as "2".
							data.put(""+num, param);
						}
					}
				}
				num++;
			}
		}

		return data;
	}

	@SuppressWarnings("unchecked")
	public boolean isDuplicated (Hashtable param){
		String name = (String)param.get("MP_NAME");
		String categoryID = (String)param.get("MP_CATEGORY_ID");

		if(name==null||name.equals("")) return true;
		if(categoryID==null||categoryID.equals("")) return true;

		Hashtable data = new Hashtable();
		data.put("NAME", name);
		data.put("CATEGORY_ID", categoryID);
		data.put("STATUS", "A");
		RowSet rowSet = (RowSet)Request.request(Request.SELECT, "CONTENT", data);
		if(rowSet!=null&&rowSet.size()>0) return true;
		else return false;
	}

	@SuppressWarnings("unchecked")
	public RowSet getContentInfo(Hashtable param){
		String contentName = (String)param.get("MP_NAME");
		String categoryID = (String)param.get("MP_CATEGORY_ID");

		if(categoryID==null||categoryID.equals("")) return null;
		if(contentName==null||contentName.equals("")) return null;

		Hashtable data = new Hashtable();
		data.put("NAME", contentName);
		data.put("CATEGORY_ID", categoryID);
		data.put("STATUS", "A");		

		RowSet rowSet = (RowSet)Request.request(Request.SELECT, "CONTENT", data);
		if(rowSet!=null&&rowSet.size()>0) return rowSet;
		else return null;
	}

	@SuppressWarnings("unchecked")
	public boolean setPath(String key, String value, Hashtable param, String siteID, Session session){
		if(siteID==null||siteID.equals("")){
			session.writeLog("[FAIL:CATEGORY NOT EXIST -"+value+"] "+param+"<br>");
			return false;
		}
		if(value==null||value.equals("")){
			session.writeLog("[FAIL:CATEGORY NOT EXIST -"+value+"] "+param+"<br>");
			return false;
		}

		Hashtable data = new Hashtable();
		data.put("FULL_PATH", value);
		data.put("SITE_ID", siteID);
		data.put("STATUS", "A");
		RowSet rowSet = (RowSet)Request.request(Request.SELECT, "CATEGORY", data);
		if(rowSet!=null&&rowSet.size()>0){
			String categoryID = rowSet.getRow(0).getString("CATEGORY_ID");
			param.put("MP_CATEGORY_ID", categoryID);
			return true;
		}else{
			session.writeLog("[FAIL:CATEGORY NOT EXIST -"+value+"] "+param+"<br>");
			return false;
		}

	}

	// Maps the Korean column headers of a text batch file to metadata keys
	public String getMetaName(String name){

		String key = "";

		if(name.trim().equals("이름")){
			key = "MP_NAME";
		}else if(name.trim().equals("사이트")){
			key = "MP_SITE_ID";
		}else if(name.trim().equals("카테고리")){
			key = "MP_CATEGORY_ID";
		}else if(name.trim().equals("입력템플릿")){
			key = "MP_ENTRY_TEMPLATE_ID";
		}else if(name.trim().equals("리소스 구분")){
			key = "RESOURCE_TYPE";
		}else if(name.trim().equals("키")){
			key = "ME_LANGUAGE_KEY";
		}else{
			// Unlisted headers pass through unchanged, so a header can already be a key such as
			// MP_NAME.
			key = name;
		}

		return key;
	}

	public File receiveBatchFile(Session session, Hashtable common)throws Exception{

		String absoluteFilePath = (String)common.get("FILE_PATH");

		String root = absoluteFilePath;
		if (absoluteFilePath != null)
		{

			root = absoluteFilePath.substring(0, absoluteFilePath.lastIndexOf("\\"));
			if (root != null){
				if (root.endsWith("/") || root.endsWith("\\")){
					root = root.substring(0, root.length()-1);
				}
			}

		}

		File file = new File(absoluteFilePath);
		
		Hashtable params = new Hashtable();

		params.put("FILE_NAME",  Util.getFileName(file.getName()));
		params.put("ABSOLUTE_PATH",  root);	
        // The request for the file must be sent before receiveTempFiles, which returns the local
        // copy that parseBatchFile reads.
        session.sendData (params);

		return session.receiveTempFiles (params);
	}

	/**
	 * Empties arguments while sorting it. MP_ keys go to metaData without the prefix (MP_NAME
	 * becomes NAME), ME_ keys keep their full name in extData, and all other keys go to bodyData.
	 */
	public void assignData(Hashtable arguments, Hashtable metaData, Hashtable extData, Hashtable bodyData)
		throws Exception
	{
		String key = null;
		Object value = null;

		for(Enumeration e=arguments.keys(); e.hasMoreElements(); )
		{
			key = (String)e.nextElement();
			value = arguments.remove(key);

			if(value == null)
				continue;

			if(value == null)
				continue;
			if(key.startsWith("MP_"))
				metaData.put(key.substring(3), value);
			else if(key.startsWith("ME_"))
				extData.put(key,value);
			else
			{
				if (key != null && key.endsWith("_HTMLFILE_"))
				{
					// The value is split at its first dot, so "page.v2.html" gives name "page" and
					// extension "v2.html".
					String fileName = ((String)value).substring(0, ((String)value).indexOf("."));
					String fileExt = ((String)value).substring(((String)value).indexOf(".") +1);

					bodyData.put(key + EntryToHTML.HTMLFILE_NAME_POSTFIX, fileName);
					bodyData.put(key + EntryToHTML.HTMLFILE_EXT_POSTFIX, fileExt);
                    
					Hashtable data = new Hashtable();
					data.put("TARGET", "TEMPFILE");
					String tempPath = (String) Request.request(Request.SYSTEM, "REPOSITORY_PATH", data);

					// Both file branches point the value at the temporary repository path plus a
					// date folder. A key ending in "_HTMLFILE_" does not end in "_FILE_", so only
					// one branch applies.
					tempPath = tempPath + "/" + (String) Request.request(Request.SYSTEM, "DATE", null);

					value = tempPath + "/" + value;
				}

				if (key != null && key.endsWith("_FILE_"))
				{
					Hashtable data = new Hashtable();
					data.put("TARGET", "TEMPFILE");
					String tempPath = (String) Request.request(Request.SYSTEM, "REPOSITORY_PATH", data);

					tempPath = tempPath + "/" + (String) Request.request(Request.SYSTEM, "DATE", null);

					value = tempPath + "/" + value;
				}				

				bodyData.put(key, value);
			}
		}

	}

	@SuppressWarnings("unchecked")
	public void checkArgument(Session session, Hashtable arguments)
		throws Exception
	{
		new ContentController();
		Hashtable dataMP = new Hashtable();
		Hashtable dataME = new Hashtable();
		Hashtable dataBP = new Hashtable();

		// The creator and preview flag are removed before splitting, so a row cannot set them.
		// Creator and updater are both set to the session user below.
		String userID = (String)arguments.remove("MP_CREATE_USER_ID");

		String contentID=null;
		arguments.remove("MP_IS_PREVIEW");

		assignData(arguments, dataMP, dataME, dataBP);

		if(dataMP.get("STATUS")==null)
			dataMP.put("STATUS", "A");

		if(arguments.get("CONTENT_ID")!=null)
			dataMP.put("CONTENT_ID", arguments.remove("CONTENT_ID"));

		// State and type are forced to WIP and XML whatever the row holds. Status, dates and
		// deploy/expire times only get defaults when the row left them out.
		dataMP.put("CONTENT_STATE", "WIP");
		dataMP.put("CONTENT_TYPE", "XML");

		dataMP.put("CREATE_USER_ID", session.getUserID());
		dataMP.put("UPDATE_USER_ID", session.getUserID());
		String sysdate = (String) Request.request(Request.SYSTEM, "DATE", null);
		if(dataMP.get("CREATE_DATE")==null)
			dataMP.put("CREATE_DATE", sysdate);

		
		if(dataMP.get("UPDATE_DATE")==null)
			dataMP.put("UPDATE_DATE", sysdate);
		
        if(dataMP.get("DEPLOY_DATE_HOUR")==null)
            dataMP.put("DEPLOY_DATE_HOUR", "00");
        if(dataMP.get("DEPLOY_DATE_MINUTES")==null)
            dataMP.put("DEPLOY_DATE_MINUTES", "00");
        if(dataMP.get("EXPIRE_DATE_HOUR")==null)
            dataMP.put("EXPIRE_DATE_HOUR", "00");
        if(dataMP.get("EXPIRE_DATE_MINUTES")==null)
            dataMP.put("EXPIRE_DATE_MINUTES", "00");
		
		arguments.put("MP_INFO", dataMP);
		arguments.put("ME_INFO", dataME);
		arguments.put("BP_INFO", dataBP);
	}

	@SuppressWarnings("unchecked")
	public void action(Session session, Content content, Hashtable data) throws Exception
	{
		// The ID is present only when parsing matched existing content, so new rows skip to
		// insert. An update keeps the old version, computes the next one, then stores the content,
		// receives its files, applies the version policy, writes the XML and refreshes page
		// content in that order.
		if (content.getVersion() != null && content.getID() != null)
		{
			content.setOldVersion (content.getVersion());
			String contentVersion = getNewContentVersion(content.getID(), content.getVersion(), "ACTIVE", "L2");
			content.setVersion(contentVersion);

			content.setComments(session.comments);
			policy.fileNameRulePolicy.init(false, session.entryList);
			content.update("L2");
			session.receiveFiles(data, content);
			policy.apply(content, PolicyConstant.VERSION_POLICY);
			content.writeXMLFile();	
			PageContentController controller = new PageContentController();
			controller.updatePageContent(content.getID());
		}
		else
		{
			content.insert();
		}
	}

	@SuppressWarnings("unchecked")
	public void actionFinished(Session session, List list) throws Exception
	{
		// "|END|" is sent as a file name to mark the end of transfers on the session.
		Hashtable params = new Hashtable();
        params.put ("FILE_NAME","|END|");
        session.sendData (params);		
	}

	/**
	 * Adds the change of each category's recomputed total size to the used size of its storage.
	 */
	public void updateStorage(Session session)
	{			
		if(session.categoryMap!=null)
		{
			StorageController storageController = new StorageController();
			Iterator i = null;
			Category category = null;

			Hashtable data = new Hashtable();

			for(i=session.categoryMap.values().iterator();i.hasNext();)
			{
				category = (Category)i.next();
				category.updateTotalSizeAndFileCount();
				// Storage usage grows by each category's added size, computed by the recount just
				// before it.
				storageController.updateUsedSize(category.getStorageID(), "PLUS", category.getAddedSize());
			}
		}
		log.log(command, "Behavior.updateStorage()" + session.categoryMap, Log.MIDDLE_LEVEL);
	}	
	
	public Hashtable receiveBatchFiles(Session session, Hashtable data, Content content) throws Exception
	{		
		// Both paths are removed from data. BD_FILE_PATH, when present, is sent as an absolute
		// path instead of the relative one.
		String relativePath = (String)data.remove("BD_PATH");
		String absoluteFilePath = (String)data.remove("BD_FILE_PATH");

		relativePath = session.renamePath(relativePath);
		// A leading slash is dropped, so "/img/a" becomes "img/a".
		relativePath = relativePath.charAt(0) != '/' ? relativePath : relativePath.substring(1);

		Hashtable params = new Hashtable();
			
		ArrayList list = content.getAttachFileList();		
		AttachFile file = null;
		// Each attachment is requested by name and then received, one at a time. params is cleared
		// before each request and each receive.
		for(int i=0; i<list.size(); i++)
		{				
			file = (AttachFile)list.get(i);
			
			params.clear();			
			params.put("FILE_NAME", Util.getFileName(file.getFile().getName()));
					
			if(absoluteFilePath == null)
				params.put("RELATIVE_PATH", relativePath);
			else
				params.put("ABSOLUTE_PATH", absoluteFilePath);
				
			session.sendData (params);
				
			params.clear();
		
			session.receiveFile (params, content);	
		}
		return data;
	}
	
	@SuppressWarnings("unchecked")
	public void deployContent(Session session, List contentList, ContentController contentController)
	{
		// A null or empty list deploys nothing. Otherwise the whole list goes to the servers
		// gathered by setDeployServer, without a server group.
		if(contentList == null || contentList.size() == 0) return;
		contentController.deployContent(BATCH_CONTENT, 0, session.deployServerList, NOT_USE_SERVER_GROUP, (ArrayList)contentList, null, null, session.getUserID());	

		log.log(command, "BatchUpload.deployContent()"+contentList, Log.MIDDLE_LEVEL );		
	}
	
	@SuppressWarnings("unchecked")
	public Hashtable parseXlsBatchFile(Session session, Hashtable data, File batchFile, String entryID, String siteID)throws Exception{
		session.writeLog(" ******************************************************* <br>");
		session.writeLog(" ******        BatchUploadContent Start!!!        ****** <br>");
		session.writeLog(" ******        "+new Date()+"        ****** <br>");
		session.writeLog(" ******************************************************* <br>");

		Workbook workbook = Workbook.getWorkbook(batchFile);
		try {
		Sheet sheet = workbook.getSheet(0);

		int colSize = sheet.getColumns();
		int rowSize = sheet.getRows();

		ArrayList paramList = new ArrayList();

		for(int i=0; i<rowSize; i++){

			Hashtable param = new Hashtable();

			String value = "";

			boolean existCategory = false;
			for(int j=0; j<colSize; j++){

				value = "";
				try{
					// getCell takes column then row.
					value = StringManager.nvlnull(sheet.getCell(j, i).getContents());
				}catch(ArrayIndexOutOfBoundsException ae){
					value = "";
					continue;
				}

				if(i == 0){
					paramList.add(value);
				}else{
					// Columns with a blank header are ignored. Unlike the text parser, blank
					// values under other headers are stored as empty strings.
					if(paramList.get(j) != null && !"".equals(((String)paramList.get(j)).trim())){
						if(((String)paramList.get(j)).equals("MP_CATEGORY_ID")){
							existCategory = setPath((String)paramList.get(j), value, param, siteID, session);
						}else{
							param.put(paramList.get(j), value);
						}
					}
				}
			}

			if(i>0 && param.size()>0){
				RowSet contentInfo = null;
				if(existCategory){
					param.put("MP_CONTENT_TYPE", "XML");
					param.put("MP_DEPLOY_TYPE", "IMMEDIATE");
					contentInfo = getContentInfo(param);
					if(contentInfo != null && contentInfo.size()>0){
						param.put("MP_CONTENT_ID", contentInfo.getRow(0).getString("CONTENT_ID"));
						param.put("MP_VERSION", contentInfo.getRow(0).getString("VERSION")) ;
					}else{
						param.put("MP_VERSION", "1.0");
					}
					param.put("MP_ENTRY_TEMPLATE_ID", entryID);
					if(i==1)
						System.out.println("BatchUploadInfoFile.java:::insert first data 260line:::::::::::::::"+System.getProperty("line.separator")+param);
					// Rows are keyed by sheet row index, so the first data row is "1". Rows whose
					// category did not resolve are dropped, as in the text parser.
					data.put(""+i, param);
				}
			}
		}
		} finally {
			// The workbook is closed even when parsing throws.
			workbook.close();
		}
		return data;
	}	
}
