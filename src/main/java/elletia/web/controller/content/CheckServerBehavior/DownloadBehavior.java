/*
 * Serves one client download request over a paired input and output stream. processCommand picks a
 * handler from the CLASSIFIER parameter. Each handler reads a request body with
 * CheckUtil.readData, queries the repository through Request.request, and then alternates
 * writeInfo messages, checkACK reads and CheckUtil.getFile transfers in a fixed order the client
 * must follow. The batch handler writes two XML index files into the temp root while it streams
 * attachments, then sends and deletes them; the other handlers stream stored content, diff,
 * execution-result or Excel report files. The command, the classifier and both streams are set
 * once in the constructor and shared by every handler.
 */
package elletia.web.controller.content.CheckServerBehavior;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

import jxl.SheetSettings;
import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.UnderlineStyle;
import jxl.write.Blank;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import elletia.beans.check.CheckUtil;
import elletia.beans.repository.Request;
import elletia.beans.repository.RequestReference;
import elletia.beans.xml.BatchDownloadListBuilder;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.content.ContentController;
import elletia.web.controller.content.ContentSearchController;
import elletia.web.controller.content.ContentSetController;

/**
 * The unqualified constants SYSTEM, SELECT, READ, INSERT, QUERY and _STREAM passed to
 * Request.request are inherited through the RequestReference interface this class implements,
 * since there is no superclass or static import.
 */
public class DownloadBehavior implements RequestReference{
	/**
	 * Only compared against "CHECK_OUT" in checkOutContent, where that value makes each content
	 * require a released lock and makes a failed transfer undo the lock and the set.
	 */
	private String command;
	/**
	 * Chooses the handler in processCommand and, inside check-out, separates CONTENT from PCONTENT
	 * for the file-link attribute and the client directory layout.
	 */
	private String classifier;
	/**
	 * Every handler reads client acknowledgements from here, so each checkACK must line up with a
	 * message the client sends back.
	 */
	private InputStream in;
	private OutputStream out;
	/**
	 * Used for content lookups, storage paths and lock release; the SITE branch of
	 * downloadBatchContent makes its own local ContentController just for the content list query.
	 */
	private ContentController contentController;
	
	/**
	 * Missing keys leave the fields null, and a value of the wrong type makes its cast throw
	 * ClassCastException.
	 */
	public DownloadBehavior(Hashtable params, ContentController contentController){
		command = (String)params.get("COMMAND");
		classifier = (String)params.get("CLASSIFIER");
		in = (InputStream)params.get("INPUT_STREAM");
		out = (OutputStream)params.get("OUTPUT_STREAM");
		this.contentController = contentController;
	}

	/**
	 * Any classifier not listed, including null, falls through to checkOutContent, because a
	 * string literal's equals(null) is false.
	 */
	public void processCommand() throws Exception{
		if("CONTENT_VERSION".equals(classifier)){
			downloadContentVersion();
		}else if("CONTENT_EXECUTION_RESULT".equals(classifier)){
			downloadContentExecutionResult();
		}else if("BATCH_CONTENT".equals(classifier)){
			downloadBatchContent();
		}else if("CONTENT_VERSION_DIFF".equals(classifier)){
			downloadDiffContentVersion();
		} else if ("EXCEL_REPORT".equals(classifier)){	
			downloadExcelReport();
		} else{
			checkOutContent();
		}
	}
	
	/**
	 * Recreated at the start of each batch download and also used by the recursive createLocalDir,
	 * which is why it is a field and not a local.
	 */
	BatchDownloadListBuilder batchListBuilder = null;
	/**
	 * Running index for CATEGORY XML entries, reset to 0 per batch and incremented both here and
	 * inside the recursion so entries are numbered in write order.
	 */
	int categoryCount;
	/**
	 * Runs in three phases with the client: category walk (CATEGORY XML entries plus PATH
	 * messages, closed by PATH "|END|"), content transfer (attachments plus CONTENT XML entries,
	 * closed by FILE_COUNT "|END|"), then the category info file and the content info file are
	 * streamed and deleted in that order.
	 */
	private void downloadBatchContent() throws Exception{
		categoryCount =0;
		
		batchListBuilder = new BatchDownloadListBuilder();
		
		// DOWNLOAD_TARGET must be present; if it is missing, the equals calls below throw
		// NullPointerException.
		Hashtable bodyInformation = CheckUtil.readData(in);
		// The same system date prefixes both temp XML file names so the pair can be matched.
		String sysDate = (String)Request.request(SYSTEM, "DATE", null);
		String tempPath = (String)Request.request(SYSTEM, "TEMPFILE_ROOT", null);
		
		FileOutputStream fos = null;
		
		String siteID = null;
		String categoryID = null;
		String downloadSubCategoryStr = null; 
		String contentState = (String)bodyInformation.get("CONTENT_STATE");
		String deployType = (String)bodyInformation.get("DEPLOY_TYPE");
		String deployDate = (String)bodyInformation.get("DEPLOY_DATE");
		String deployDay = (String)bodyInformation.get("DEPLOY_DAY");
		String downloadTarget = (String)bodyInformation.get("DOWNLOAD_TARGET");
		
		ArrayList contentList = null;
		boolean downloadSubCategory = false;
		
		Hashtable params = new Hashtable();
		
		// SITE requires SITE_ID and CATEGORY requires SELECTED_CATEGORY_ID; any other target value
		// skips both checks and both tree branches.
		if (downloadTarget.equals("SITE")){
			siteID = (String)bodyInformation.get("SITE_ID");
			if (siteID == null){
				throw new Exception("downloadTarget(SITE) - SITE_ID 값이 null 입니다.");
			}
		}else if (downloadTarget.equals("CATEGORY")){
			categoryID = (String)bodyInformation.get("SELECTED_CATEGORY_ID");
			if(categoryID == null){
				throw new Exception("downloadTarget(CATEGORY) - CATEGORY_ID 값이 null 입니다.");
			}
			
			// Absent or "0" keeps subcategories out; any other value, for example "1", turns
			// downloadSubCategory on.
			downloadSubCategoryStr = (String)bodyInformation.get("DOWNLOAD_SUB_CATEGORY");
			if (downloadSubCategoryStr != null){
				if (downloadSubCategoryStr.equals("0")){
					
				}else{
					downloadSubCategory = true;
				}
			}
		}

		// download로 받아낸 Category information으로 xml 파일을 생성한다.
		String categoryInfoFileName = sysDate + "_BatchCategoryInfo.xml";
		File categoryInfoFile = new File(tempPath , categoryInfoFileName);
		
		fos = new FileOutputStream(categoryInfoFile);
		fos.write( "<?xml version=\"1.0\" encoding=\"EUC-KR\"?>\r\n".getBytes() );
		fos.write( "<CATEGORY_INFORMATION>".getBytes() );
		
		String parentPath = "";
		
		// Maps category ID to the client-relative directory path; its keys later choose which
		// categories' content is listed in CATEGORY mode, and its values supply BD_PATH and the
		// PATH sent before each content's files.
		Hashtable categoryLocalPathTable = new Hashtable();	
		try{
								 
		if (downloadTarget.equals("SITE")){
			
			// SITE mode starts from parent ID "0" with an empty parent path at depth 1 and always
			// descends, so each top-level category keeps its full path as its relative path.
			createLocalDir(fos,
						   parentPath,
						   "",
						   "0",
						   siteID,
						   categoryLocalPathTable,
						   1,
						   true);
						   
		}else if (downloadTarget.equals("CATEGORY")){
			int depth = 0;
			
			params.clear();
			params.put("CATEGORY_ID", categoryID);
			// getRow(0) assumes the selected category exists.
			RowSet rowset = (RowSet)Request.request(SELECT, "CATEGORY", params);
			Row row = rowset.getRow(0);
			
			String categoryType = row.getString("FOLDER_TYPE");
			
			// A category with an empty FOLDER_TYPE is skipped entirely, leaving only the "|END|"
			// PATH message for the client.
			if (!categoryType.equals("")){
				String rowFullPath = row.getString("FULL_PATH");
			
				// 선택된 category 정보를 category information xml에 기록한다.
				depth++;
				
				params.clear();
				params.put("SITE_ID", row.getString("SITE_ID"));
				params.put("CATEGORY_ID", categoryID);
				params.put("PARENT_ID", row.getString("PARENT_ID"));
				params.put("NAME", row.getString("NAME"));
				// FULL_PATH is the bare name because the selected category becomes the root of the
				// client tree, matching the local path stored for it below.
				params.put("FULL_PATH", row.getString("NAME"));
				params.put("FOLDER_MAP_TYPE", row.getString("FOLDER_TYPE"));
				params.put("DEPTH", depth+"");
				
				if (row.getString("STORAGE_ID")!=null){
					params.put("STORAGE_ID", row.getString("STORAGE_ID"));
				}
				
				String categoryEntryListStr = getFormattedCategoryEntryList(categoryID);
				
				if(categoryEntryListStr != null){
					params.put("ENTRY_TEMPLATE_ID", categoryEntryListStr);
				}
				
				fos.write( batchListBuilder.makeXMLContentBody(params, "CATEGORY", categoryCount++).getBytes() );
				
				categoryLocalPathTable.put(categoryID,row.getString("NAME"));
				
			//createLocalDir에서 부모 카테고리에 해당하는 경로를 제거하고 생성하기 위해서
				//parentPath에 부모카테고리의 Full Path를 넣는다.
				int separatorIndex = rowFullPath.lastIndexOf("/");
				if (separatorIndex != -1 && separatorIndex !=0){
					parentPath = rowFullPath.substring(0,separatorIndex);
				}
			
				// Children are written at depth 2; with downloadSubCategory false this call only
				// sends the selected category's own relative PATH to the client.
				createLocalDir(fos,
							   parentPath,
							   rowFullPath,
							   categoryID,
							   siteID,
							   categoryLocalPathTable,
							   depth+1,
							   downloadSubCategory);
			}
		}
		
		// The "|END|" PATH closes the directory list, and its acknowledgement must arrive before
		// the content phase starts.
		params.clear();
		params.put("PATH", "|END|");
		CheckUtil.writeInfo(out, params);
		CheckUtil.checkACK(in);
		
		fos.write( "</CATEGORY_INFORMATION>".getBytes() );
		}finally{
		// The category file is closed here even if the walk throws, before the content info file
		// is opened.
		fos.close();
		}
		
		// category file을 여기까지 다 만들었다.
	
		// content information xml 생성을 시작한다.
		if (downloadTarget.equals("SITE")){
			params.clear();
			params.put("SITE_ID",siteID);
			params.put("CONTENT_STATE",contentState);
			params.put("DEPLOY_TYPE",deployType);
			if (deployType.equals("SPECIFIED") && deployDate != null){
				params.put("DEPLOY_DATE",deployDate);
			}
			
			// This local shadows the field only inside this block; the content loop below uses the
			// field again.
			ContentController contentController = new ContentController();

			contentList = contentController.selectDownloadContentList(params);
		}else if (downloadTarget.equals("CATEGORY")){
			contentList = new ArrayList();

			// Hashtable key order is unspecified, so the content list follows that order, not the
			// tree order of the walk.
			Enumeration e = categoryLocalPathTable.keys();
			
			while(e.hasMoreElements()){
				params.clear();
				params.put("STATUS", "A");
				params.put("CATEGORY_ID",e.nextElement());
				if (contentState!=null && !contentState.equals("ALL")){
					params.put("CONTENT_STATE",contentState);
				}
				if(deployType!=null && !deployType.equals("ALL")){
					params.put("DEPLOY_TYPE",deployType);
				}
				if (deployType!=null && deployType.equals("SPECIFIED") && deployDate!=null){
					params.put("DEPLOY_DATE",deployDate);
				}

				RowSet rowset = (RowSet)Request.request(SELECT, "CONTENT", params);
				if(rowset != null && rowset.size()!=0){
					for(int i = 0; i<rowset.size();i++){
						contentList.add(rowset.getRow(i).getString("CONTENT_ID"));
					}
				}
			}
		}
		
		String infoFileName = sysDate + "_BatchContentInfo.xml";
		File infoFile = new File(tempPath, infoFileName);
		
		fos = new FileOutputStream(infoFile);
		try{
		fos.write( "<?xml version=\"1.0\" encoding=\"EUC-KR\"?>\r\n".getBytes() );
		fos.write( "<CONTENT_INFORMATION>".getBytes() );
		
		// For each content, the current version and category select the storage path; localPath is
		// null when the content's category was not visited in the walk.
		for(int i = 0; i<contentList.size(); i++){
			String contentID = (String)contentList.get(i);
		
			params.clear();
			params.put("CONTENT_ID", contentID);
			
			RowSet rowset = contentController.select(params);
			Row row = rowset.getRow(0);
			
			String contentVersion = row.getString("VERSION");
			String contentCategoryID = row.getString("CATEGORY_ID");

			String contentPath = contentController.getContentPath(contentID, 
																  contentVersion, 
																  contentCategoryID);
			String localPath = (String)categoryLocalPathTable.get(contentCategoryID);

			params.clear();
			params.put("DATA_ID",contentID);
			params.put("DATA_TYPE","CONTENT");
			params.put("VERSION",contentVersion);
			rowset = (RowSet)Request.request(SELECT, "ATTACH_FILE", params);

			// Content with no attachment rows sends nothing to the client and only gets its XML
			// entry.
			if (rowset == null || rowset.size()==0){
			
			}else{
				// The FILE_COUNT header carries the directory, then each file gets an IS_READY
				// message, "|NOT_EXISTS|" or "|OK|", and only "|OK|" files are followed by a
				// stream.
				params.clear();
				params.put("FILE_COUNT",rowset.size()+"");
				params.put("PATH",localPath);
				CheckUtil.writeInfo(out, params);
				CheckUtil.checkACK(in);

				for(int j = 0; j < rowset.size(); j++){
					row = rowset.getRow(j);
					String fileName = row.getString("FILE_NAME");
					File file = new File(contentPath, fileName);
				
					params.clear();
					params.put("FILE_NAME",fileName);
					params.put("CONTENT_ID",contentID);
					
					if (!file.exists()){
						params.put("IS_READY","|NOT_EXISTS|");
						CheckUtil.writeInfo(out, params);
						CheckUtil.checkACK(in);
					}else{
						params.put("IS_READY","|OK|");
						CheckUtil.writeInfo(out, params);
						CheckUtil.checkACK(in);

						params.clear();
						params.put("_TYPE", new Integer(_STREAM));
						params.put("_PATH", contentPath);
						params.put("_NAME", fileName);

						// READ returns the stream table for getFile; PATH is reduced to the bare
						// file name because the directory was already sent in the FILE_COUNT
						// message.
						params = (Hashtable)Request.request(READ, "CONTENT", params);
						params.put("PATH",fileName);

						// A failed transfer is printed and rethrown, ending the batch before the
						// closing markers and index files are sent.
						try{
							CheckUtil.getFile(in, out, params);
						}catch(Exception e){
							e.printStackTrace();
							throw e;
						}				
					}	
				}
			}

			// content information xml 작성하는 부분
			params = contentController.selectContentMetadata(null, contentID);

			params.put("BD_PATH",localPath);
			params.put("MP_STATUS","A");
		
			fos.write( batchListBuilder.makeXMLContentBody(params, "CONTENT",i).getBytes() );
		}

		// FILE_COUNT "|END|" closes the content phase before the two index files are streamed.
		params.clear();
		params.put("FILE_COUNT","|END|");
		CheckUtil.writeInfo(out, params);
		CheckUtil.checkACK(in);
		
		fos.write( "</CONTENT_INFORMATION>".getBytes() );
		}finally{
		fos.close();
		}
		//여기 까지 보냈다.
	
		params.clear();
		// The category info file goes first, then the content info file; each is deleted after its
		// transfer and the delete result is ignored.
		params.put("_TYPE", new Integer(_STREAM));
		params.put("_PATH", tempPath);
		params.put("_NAME", categoryInfoFileName);

		params = (Hashtable)Request.request(READ, "CONTENT", params);
		params.put("PATH",categoryInfoFileName);

			CheckUtil.getFile(in, out, params);
			categoryInfoFile.delete();

		params.clear();
		params.put("_TYPE", new Integer(_STREAM));
		params.put("_PATH", tempPath);
		params.put("_NAME", infoFileName);

		params = (Hashtable)Request.request(READ, "CONTENT", params);
		params.put("PATH",infoFileName);
		CheckUtil.getFile(in, out, params);
		infoFile.delete();	
	}
	
	/**
	 * Depth-first walk under categoryID: every child with a non-empty FOLDER_TYPE gets a CATEGORY
	 * entry and a relative path, and the walk recurses with the same parentPath. A PATH message is
	 * sent only when the query returns no children or downSubCategory is false, so with descent on
	 * only leaf categories reach the client. A category whose children all have empty FOLDER_TYPE
	 * sends nothing.
	 */
	private void createLocalDir(FileOutputStream fos, 
								String parentPath, 
								String fullPath, 
								String categoryID, 
								String siteID, 
								Hashtable categoryLocalPathTable, 
								int depth, 
								boolean downSubCategory) throws Exception{
		Hashtable params = new Hashtable();
		
		params.put("PARENT_ID",categoryID);
		// In CATEGORY mode siteID is null, so children are looked up by PARENT_ID alone.
		if(siteID != null){
			params.put("SITE_ID", siteID);
		}

		RowSet rowset = (RowSet)Request.request(SELECT, "CATEGORY", params);

		if (rowset != null && rowset.size()!=0 && downSubCategory){
			for (int i = 0; i < rowset.size(); i++){
				Hashtable categoryDataTable = new Hashtable();
				params.clear();
				
				Row row = rowset.getRow(i);
				
				String categoryType = row.getString("FOLDER_TYPE");
				
				if (!categoryType.equals("")){
				String path = row.getString("FULL_PATH");
				String rowCategoryID = row.getString("CATEGORY_ID");
				String relativePath=null;
				
					// Example: parentPath "/a/b" and path "/a/b/c/d" give "/c/d"; this assumes
					// every child path starts with parentPath.
					if(parentPath != null && parentPath.trim().length() != 0){
						relativePath = path.substring(parentPath.length(), path.length());
					}else{
						relativePath = path;
					}
				
					categoryLocalPathTable.put(rowCategoryID, relativePath);

					categoryDataTable.put("SITE_ID", row.getString("SITE_ID"));
					categoryDataTable.put("CATEGORY_ID", rowCategoryID);
					categoryDataTable.put("PARENT_ID", row.getString("PARENT_ID"));
					categoryDataTable.put("NAME", row.getString("NAME"));
					categoryDataTable.put("FULL_PATH", relativePath);
					categoryDataTable.put("FOLDER_MAP_TYPE", row.getString("FOLDER_TYPE"));
					categoryDataTable.put("DEPTH", depth+"");

					String categoryEntryListStr = getFormattedCategoryEntryList(rowCategoryID);

					if(categoryEntryListStr != null){
						categoryDataTable.put("ENTRY_TEMPLATE_ID", categoryEntryListStr);
					}

					fos.write( batchListBuilder.makeXMLContentBody(categoryDataTable, "CATEGORY", categoryCount++).getBytes() );

					createLocalDir(fos,
								   parentPath,
								   path,
								   rowCategoryID, 
								   siteID,
								   categoryLocalPathTable,
								   depth+1,
								   downSubCategory);
				}
			}
		}else{
			// 하위 카테고리를 내려받지 않는 경우, 현재 카테고리 경로를 client에 보낸다.
			if(parentPath == null){
				//없다는 의미.
			}else{
				// Strips the parent prefix as in the child case; in the SITE root call both
				// strings are "" and PATH is sent as "".
				fullPath = fullPath.substring(parentPath.length(), fullPath.length());

				params.clear();
				params.put("PATH",fullPath);
			
				CheckUtil.writeInfo(out, params);
				CheckUtil.checkACK(in);			
			}
		}
	}
	/**
	 * Joins every ENTRY_TEMPLATE_ID with a trailing ";", for example rows T1 and T2 give "T1;T2;";
	 * returns null when there are none so callers leave the key out.
	 */
	private String getFormattedCategoryEntryList(String categoryID){
		String resultStr = "";
		Hashtable params = new Hashtable();
		
		params.put("CATEGORY_ID",categoryID);
		
		RowSet categoryEntryRowSet = (RowSet)Request.request(SELECT, "CATEGORY_ENTRY", params);
		
		if(categoryEntryRowSet == null || categoryEntryRowSet.size()==0){
			return null;
		}else{
			String categoryEntryListStr = "";
			
			for(int j = 0; j < categoryEntryRowSet.size(); j++){
				categoryEntryListStr = categoryEntryListStr + categoryEntryRowSet.getRow(j).getString("ENTRY_TEMPLATE_ID") +";";
			}
			
			return categoryEntryListStr;
		}
			
	}

	/**
	 * Builds an .xls report of content changes, filtered by site and period, under EXCEL_ROOT. It
	 * then sends a one-file header, a FILE_NAME "!END!" message and the file stream. Only one
	 * acknowledgement is read after the "!END!" message, and it comes just before getFile.
	 */
	private void downloadExcelReport() throws Exception { 
		Hashtable data = new Hashtable();
		Hashtable result = new Hashtable();
		ArrayList toOpenFileList;
		
		String sysdate = null;
		Hashtable bodyInformation = CheckUtil.readData(in);
		int dataCount = 0;
		String dataCountStr = (String)bodyInformation.get("DATA_COUNT");
		
		String clientRoot = (String)bodyInformation.get("ROOT");
		
		if (dataCountStr!=null){
			// A non-numeric DATA_COUNT throws NumberFormatException here.
			dataCount = Integer.parseInt(dataCountStr);
		}

		String userID = (String)bodyInformation.get("USER_ID");
		String siteID = (String)bodyInformation.get("SITE_ID");
		String startDate = (String)bodyInformation.get("START_DATE");
		String endDate = (String)bodyInformation.get("END_DATE");
		
		String periodType = (String)bodyInformation.get("PERIOD_TYPE");
		String [] contentIDs = new String[dataCount];
		
		boolean downkey = false;
		RowSet rowset = null;
		Row row = null;
		
		String path = (String)Request.request(SYSTEM, "EXCEL_ROOT", null);

		// A trailing separator is added so later path joins do not merge the last directory name
		// with the file name.
		if (!(path.endsWith("/") || path.endsWith("\\"))){
			path = path + "/";
		}
		
		try{
			Hashtable params = new Hashtable();
			
			// A site value of "ALL" in any letter case means no site filter; the period filter
			// needs both dates, and PERIOD_TYPE goes with them.
			if(siteID != null && !siteID.equalsIgnoreCase("ALL")){
				params.put("SITE_ID",siteID);
			} 			
			if(startDate != null && endDate != null){
				params.put("START_DATE",startDate);
				params.put("END_DATE",endDate);
				params.put("PERIOD_TYPE",periodType);
			}
			
			// report data에 대한 리스트 저장하기
			ContentSearchController contentSearchController = new ContentSearchController();
			rowset = contentSearchController.searchReportContentList(params);
				
			String dataID = "";
			String dataID2 = "";
			String descriptionOrComments = "";
			String version = "";
			String description = "";
			String updateDate = "";
			String updateUser = "";
			String contentName = "";
			String comments = "";
			
			int j =0;
			File newfileName = null;

			/* excel 관련 부분 */
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMdd-HHmmss", Locale.KOREA); // 년월일-시분초 초까지 표시
			Date currentTime = new Date();
			String today = formatter.format(currentTime);
			String fileName = today + (".xls");
			
			File newFile = new File(path);
			
			String tmp = null;
			StringBuffer sb = new StringBuffer();
			StringTokenizer st = new StringTokenizer(newFile.toString(),"\\");
			while (st.hasMoreTokens()) { 
			    tmp = st.nextToken()+"/";
			    sb.append(tmp);
			} 
			if( !path.equals(sb) || !path.equals(sb+"/") ) {
				// mkdirs creates any missing directories of the report root and just returns false
				// if they already exist.
				newFile.mkdirs();
			}
			File newFile2 = new File(newFile, fileName);
			// The workbook is closed in the finally block whether or not write succeeded.
			WritableWorkbook workbook = Workbook.createWorkbook(newFile2);
			try{
			WritableSheet sheet = workbook.createSheet("Content", 0);
			
			SheetSettings sz = new SheetSettings();
			
			WritableFont wf_title = new WritableFont(WritableFont.createFont("굴림"), 10, WritableFont.BOLD, false, UnderlineStyle.NO_UNDERLINE);
			WritableCellFormat format = new WritableCellFormat(wf_title); 
			WritableCellFormat format0 = new WritableCellFormat(); 
			
			format.setBackground(Colour.SKY_BLUE);	
			format.setBorder(Border.ALL,BorderLineStyle.THIN);
			format.setAlignment(Alignment.CENTRE);
			
			format0.setBackground(Colour.WHITE);	
			format0.setBorder(Border.ALL,BorderLineStyle.THIN);
			format0.setAlignment(Alignment.CENTRE);
			
			// Column 0 is set to 8 characters wide; row 0 holds the four headers and result row i
			// goes to sheet row i+1.
			sheet.setColumnView(0,8); 

			Label label = null;
			Blank  blank = null;
								
			label = new Label(0, 0, "컨텐츠명", format );	
			sheet.addCell(label);

			label = new Label(1, 0, "수정일자", format );	
			sheet.addCell(label);
			
			label = new Label(2, 0, "수정사유 및 설명", format );	
			sheet.addCell(label);
			
			label = new Label(3, 0, "수정자명", format );	
			sheet.addCell(label);
			
			if (rowset!=null && rowset.size()>0){
				for (int i = 0 ; i < rowset.size() ; i++){
					row = rowset.getRow(i);
					dataID = row.getString("DATA_ID");
					version = row.getString("VERSION");	
					description = row.getString("DESCRIPTION");
					updateDate = row.getString("UPDATE_DATE");
					updateUser = row.getString("USER_NAME");
					contentName = row.getString("CONTENT_NAME");
					comments = row.getString("COMMENTS");
					// Version "1.0" reports the DESCRIPTION column, and any other version, for
					// example "1.1", reports COMMENTS.
					if("1.0".equals(version)){
						descriptionOrComments = description;		
					}else{
						descriptionOrComments = comments;			
					}
			
					j=i+1;
					label = new Label(0, j, contentName, format0 );	
					sheet.addCell(label);
					
					label = new Label(1, j, updateDate, format0 );	
					sheet.addCell(label);
					
					label = new Label(2, j, descriptionOrComments, format0 );	
					sheet.addCell(label);
					
					label = new Label(3, j, updateUser, format0 );	
					sheet.addCell(label);
							
				}
			}
		

			workbook.write(); 
			}finally{
			workbook.close();
			}
			
			toOpenFileList = (ArrayList)result.get("TO_OPEN_FILES");
			
			data.clear();
			data.put("CHECK_OUT_COUNT", "1" );
			data.put("CONTENT_TYPE", "XML");
			CheckUtil.writeInfo(out, data);
			CheckUtil.checkACK(in);
			data.clear();
			data.put("FILE_NAME", "!END!");
			CheckUtil.writeInfo(out, data);
			
			data.clear();
			data.put("_TYPE", new Integer(_STREAM));
			data.put("_PATH", path);
			data.put("_NAME", fileName);
			result = (Hashtable)Request.request(READ, "CONTENT", data);
			result.put("PATH", fileName);
			result.put("CONTENT_TYPE", "XML");	
			
			// The file length goes through a string into an Integer, so it must fit in an int or
			// the conversion throws.
			result.put("_LENGTH", new Integer(newFile2.length() +""));
			CheckUtil.checkACK(in);
			CheckUtil.getFile(in, out, result);
		
		}catch(Exception e){
			// Errors are printed and rethrown to the caller.
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Sends the client the user's file-type-to-program table for opening checked-out files. The
	 * USER_EXTENSION attribute depends on classifier and set mode, for example CONTENT with
	 * isContentSet null gives USE_CHECKOUT_FILEOPEN. A missing setting, a value other than "Y" or
	 * no assigned file types all send FILE_LINK_COUNT "0". An unmatched classifier only logs, and
	 * the query runs with USER_ID alone. Every path returns 0.
	 */
	private int sendFileLinkApp(String userID, String isContentSet) throws Exception{
		Hashtable params = new Hashtable();

		//fileOpen에 대한 설정값 참조 query key 설정.
		params.put("USER_ID", userID);
				
			if(("CONTENT").equals(classifier) && (isContentSet==null || "N".equals(isContentSet) )){
				params.put("ATTRIBUTE", "USE_CHECKOUT_FILEOPEN");
			}else if(("PCONTENT").equals(classifier) && (isContentSet==null || "N".equals(isContentSet) ) ){
				params.put("ATTRIBUTE", "USE_PCHECKOUT_FILEOPEN");				
			}else if(("CONTENT").equals(classifier) && ("Y".equals(isContentSet) ) ){
				params.put("ATTRIBUTE", "USE_SET_CHECKOUT_FILEOPEN");
			}else if(("PCONTENT").equals(classifier) && ("Y".equals(isContentSet) ) ){
				params.put("ATTRIBUTE", "USE_SET_PCHECKOUT_FILEOPEN");				
			}else{
				System.out.println("no available..(DownloadBehavior - sendingFileLinkApp)");
				System.out.println("classifier : "+classifier+"   isContentSet : "+ isContentSet);
			}
			
		//fileOpen에 대한 설정값을 참조하여 결과 rs 추출.
		Row row = null;
		RowSet rs = (RowSet)Request.request(SELECT, "USER_EXTENSION", params);
		String isUse = null;
		if (rs==null || rs.size()==0){
			params.clear();
			params.put("FILE_LINK_COUNT", "0"); //FileLink 해주지 않는다는 의미
			CheckUtil.writeInfo(out, params);
			CheckUtil.checkACK(in);
			return 0;		
		}else{
			// 해당 user에 대한 FileLink 여부 쿼리 결과 받아와서..
			isUse = rs.getRow(0).getString("VALUE");
			
			// "Y" 인 경우에는 FileLink 해주겠다(OK)..
			if(("Y").equals(isUse)){
				params.clear();
				ArrayList paramList = new ArrayList();
				paramList.add(userID);
				paramList.add("A"); //해당 user 하고 state 조건 줌.
				params.put("PARAM", paramList);
					
				// The query parameters are the user ID and state "A", in that order.
				rs = (RowSet)Request.request(QUERY, "SELECT_ASSIGNED_USER_FILE_TYPE_LIST", params);

				//해당 user의 filetype 여러개 추출해서 query 보냄.
				if(rs == null || rs.size() == 0){
					params.clear();
					params.put("FILE_LINK_COUNT", "0");
					CheckUtil.writeInfo(out, params);
					CheckUtil.checkACK(in);
					return 0;
				}else{
					params.clear();
					params.put("FILE_LINK_COUNT", rs.size()+"");
					
					CheckUtil.writeInfo(out, params);
					CheckUtil.checkACK(in);

					for (int i = 0 ; i < rs.size() ; i++){
						row = rs.getRow(i);
						params.clear();
						// Each message maps one FILE_TYPE to its program, with a null program sent
						// as an empty string.
						params.put(row.getString("FILE_TYPE"), row.getString("FILEOPEN_PROGRAM")==null?"":row.getString("FILEOPEN_PROGRAM"));						
						CheckUtil.writeInfo(out, params);
						CheckUtil.checkACK(in);				
					}
					return 0;		
				}
			}else{
				params.clear();
				params.put("FILE_LINK_COUNT","0");
				CheckUtil.writeInfo(out, params);
				CheckUtil.checkACK(in);
				return 0;
			}

		}
	}


	/**
	 * Checks out the contents listed as DATA0..DATA(n-1), optionally grouping them as a content
	 * set that gets its own lock row. It sends the file-link table once, then for each content a
	 * LOCK message and, when allowed, a header, the encryption key at most once, and the files.
	 */
	private void checkOutContent() throws Exception{
		Hashtable data = new Hashtable();
		Hashtable result = new Hashtable();
		
		String sysdate = null;
		Hashtable bodyInformation = CheckUtil.readData(in);
		int dataCount = 0;
		String dataCountStr = (String)bodyInformation.get("DATA_COUNT");
		
		String clientRoot = (String)bodyInformation.get("ROOT");
		
		if (dataCountStr!=null){
			dataCount = Integer.parseInt(dataCountStr);
		}

		String userID = (String)bodyInformation.get("USER_ID");
		
		String isContentSet = (String)bodyInformation.get("IS_CONTENT_SET");
		String contentSetName = (String)bodyInformation.get("CONTENT_SET_NAME");
		String contentSetCategoryID = null;

		if(contentSetName != null){
			// Splits on a single-byte separator; only exactly two parts with DATA_COUNT present
			// yield a name and a category ID, otherwise the whole value stays the name and the
			// category ID stays null.
			String[] names = contentSetName.split(new String(new byte[]{(byte)0x1B}));
			
			if(dataCountStr !=null && names.length==2){
				contentSetName = names[0];
				contentSetCategoryID = names[1];
			}
		}
		
		String contentSetDescription = (String)bodyInformation.get("CONTENT_SET_DESCRIPTION");
		// 이미 같은 이름으로 등록된 SET인지 ID를 가져옴
		String isAlreadySet = (String)bodyInformation.get("IS_ALREADY_SET");
		String contentSetID = null;
		
		ArrayList memberContentIDList = new ArrayList();
		
		ContentSetController setController = new ContentSetController();
		
		// content Set에 포함될 모든 컨텐츠ID를 가져옴.
		for (int i=0; i<dataCount;i++){
			memberContentIDList.add(bodyInformation.get("DATA"+i));
		}
		
		
		// Set mode is on when IS_CONTENT_SET is "Y" or IS_ALREADY_SET holds anything other than
		// "N". That value is then used as the existing set ID, for example "S100", and no new set
		// is inserted.
		if("Y".equals(isContentSet) || (isAlreadySet!=null && !isAlreadySet.equals("N"))){
			isContentSet = "Y";
			sysdate = (String)Request.request(SYSTEM, "DATE", null);
			
			if(isAlreadySet!=null && !isAlreadySet.equals("N")){
				contentSetID = isAlreadySet;
			}else{
				contentSetID = setController.insertContentSet(contentSetName, contentSetCategoryID, contentSetDescription, userID, memberContentIDList); 
			}

			if(contentSetID!=null){
				data.clear();
				data.put("DATA_ID", contentSetID);
				data.put("DATA_TYPE", "CONTENT_SET");
				data.put("USER_ID", userID);
				data.put("CREATE_DATE", sysdate);
				
				// ROOT must be present in set mode; a backslash is appended when it lacks a
				// trailing separator.
				if(!clientRoot.endsWith("/") && !clientRoot.endsWith("\\")){				
					clientRoot = clientRoot + "\\";
				}
				
				if ("PCONTENT".equals(classifier)){ 
					// For PCONTENT the set lock path gets the set ID in brackets, for example root
					// "C:\w\" gives "C:\w\[S100]\".
					data.put("DATA_PATH", clientRoot + "["+contentSetID+"]\\");				
				}else{
					data.put("DATA_PATH", clientRoot);
				}
				Request.request(INSERT, "LOCK", data);
			}
		}
		
		// 파일 오픈을 위한 확장자별 프로그램 정보 설정
		sendFileLinkApp(userID, isContentSet);

		String id = null;
		boolean downkey = false;
		
		String clientSetDir = null;

		for(int i = 0; i<memberContentIDList.size(); i++){

			// "_0" stands in for the set directory and CONTENT_SET_ID when no set is in use.
			clientSetDir = (contentSetID==null)?"_0":contentSetID;

			id = (String)memberContentIDList.get(i);
			data.clear();
			data.put("CONTENT_ID", id);
			RowSet rs = contentController.select(data);
			Row row = rs.getRow(0);
			String contentID = row.getString("CONTENT_ID");
			String categoryID = row.getString("CATEGORY_ID");
			String contentVersion = row.getString("VERSION");
			String isEncrypt = row.getString("IS_ENCRYPT");
			String contentName = row.getString("NAME");
			String dataPath = clientRoot;
			
			//category name, site id
			data.clear();
			data.put("CATEGORY_ID", categoryID);
			RowSet categoryInfo = (RowSet)Request.request(SELECT, "CATEGORY", data);
			String categoryName = "";
			String siteID = "";
			
			if(categoryInfo != null && categoryInfo.size() > 0){			
				categoryName = categoryInfo.getRow(0).getString("NAME");
				siteID = categoryInfo.getRow(0).getString("SITE_ID");
			}
			
			//site name
			data.clear();
			data.put("SITE_ID", siteID);
			RowSet siteInfo = (RowSet)Request.request(SELECT, "SITE", data);
			String siteName = "";
			
			if(siteInfo != null && siteInfo.size() > 0){
				siteName = siteInfo.getRow(0).getString("NAME");
			}

			if ("PCONTENT".equals(classifier)){ 
				if(!dataPath.endsWith("/") && !dataPath.endsWith("\\")){
					dataPath = dataPath+"/";
				}
				// Example for PCONTENT: root "C:\w" becomes
				// "C:\w/[_0]/SiteA[S1]/Docs[C2]/Report[K3]/1.0/", and this per-content path is
				// what the lock check compares.
				dataPath = dataPath + "[" + clientSetDir + "]" + "/" + ( siteName + "[" + siteID +"]"+ "/" + categoryName + "[" + categoryID + "]" + "/" + contentName + "["  + contentID + "]" + "/" +contentVersion+"/");	
			}
			
			data.clear();
			// With CHECK_OUT a content is sent only if isReleased reports TRUE; other commands
			// always answer LOCK "TRUE".
			if (command.equals("CHECK_OUT") && !isReleased(id, userID, dataPath)){
				data.put("LOCK", "FALSE");
				CheckUtil.writeInfo(out, data);
				CheckUtil.checkACK(in);
			}else{
				data.put("LOCK", "TRUE");
				CheckUtil.writeInfo(out, data);
				CheckUtil.checkACK(in);

				try{
					result = getCheckoutFileList(id, contentVersion);

					ArrayList checkoutFileList = (ArrayList)result.get("CHECKOUT_FILES");

					data.clear();
					data.put("IS_ENCRYPT", isEncrypt);
					data.put("CHECK_OUT_COUNT", checkoutFileList.size() + "" );
					data.put("CONTENT_TYPE", "XML");
					data.put("CATEGORY_ID", categoryID);
					data.put("CATEGORY_NAME", categoryName);
					data.put("CONTENT_ID", id);
					data.put("CONTENT_NAME", contentName);
					data.put("CONTENT_VERSION", contentVersion);
					data.put("SITE_ID", siteID);
					data.put("SITE_NAME", siteName);
					data.put("CONTENT_SET_ID", clientSetDir);

					CheckUtil.writeInfo(out, data);
					CheckUtil.checkACK(in);

						// downkey makes the key file go only before the first encrypted content
						// that has files, within this call.
						if(checkoutFileList.size() > 0 && isEncrypt!=null && isEncrypt.equals("Y") && downkey != true){

							data.clear();
							data.put("_TYPE", new Integer(_STREAM));
							data.put("_PATH", (String)Request.request(SYSTEM, "ENCRYPT_KEY_ROOT", new Hashtable()));
							data.put("_NAME", "encrypt_key");

							// The key file is read with a null target name, unlike the content
							// reads.
							result = (Hashtable)Request.request(READ, null, data);
							result.put("PATH","encrypt_key");
							result.put("CONTENT_TYPE", "XML");
							CheckUtil.getFile(in, out, result);
							downkey = true;
						}

					String contentPath = contentController.getContentPath(id, contentVersion, categoryID);
					for(int j = 0; j<checkoutFileList.size(); j++){
						String contentFileName = (String)checkoutFileList.get(j);
						data.clear();
						data.put("_TYPE", new Integer(_STREAM));
						data.put("_PATH", contentPath);
						data.put("_NAME", contentFileName);
		
						result = (Hashtable)Request.request(READ, "CONTENT", data);
						result.put("PATH",contentFileName);
						result.put("CONTENT_TYPE", "XML");
						
						CheckUtil.getFile(in, out, result); 
						
					}
				}catch(Exception e){
					if (command.equals("CHECK_OUT")){
						contentController.releaseLock(userID, id);
						if ("Y".equals(isContentSet) && contentSetID!=null){
							ArrayList setIDList = new ArrayList();
							setIDList.add(contentSetID);
							setController.deleteContentSet(userID,setIDList);
						}
					}
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Collects the attachment file names for the given content version in row order; no rows give
	 * an empty list under CHECKOUT_FILES.
	 */
	private Hashtable getCheckoutFileList(String contentID, String contentVersion){
		Hashtable data = new Hashtable();
		ArrayList attachFileList = new ArrayList();

		data.put("DATA_TYPE", "CONTENT");
		data.put("DATA_ID", contentID);
		data.put("VERSION", contentVersion);
		
		RowSet attachFileSet = (RowSet)Request.request(SELECT, "ATTACH_FILE", data);
		if(attachFileSet == null || attachFileSet.size() == 0){

		}else{
			for(int i =0 ; i < attachFileSet.size(); i++){
				String fileName = attachFileSet.getRow(i).getString("FILE_NAME");
				attachFileList.add(fileName);
				String doOpen = attachFileSet.getRow(i).getString("DO_OPEN");
			}
		}

		data.clear();
		data.put("CHECKOUT_FILES", attachFileList);
		return data;
	}
	
	/**
	 * Sends one result file per requested server from the temp repository folder named after the
	 * content ID. CHECK_OUT_COUNT equals the server count. A server whose SERVER row is missing
	 * produces no message, while a found server sends FILE_EXISTS "TRUE" followed by the file or
	 * FILE_EXISTS "FALSE".
	 */
	private void downloadContentExecutionResult() throws Exception{
		Hashtable data = new Hashtable();
		Hashtable result = new Hashtable();
		
		Hashtable bodyInformation = CheckUtil.readData(in);
		String contentID = (String)bodyInformation.get("DATA0");		
		String userID = (String)bodyInformation.get("USER_ID");
		int serverCount = 0;
		String serverCountStr = (String)bodyInformation.get("SERVER_COUNT");
		if (serverCountStr!=null){
			serverCount = Integer.parseInt(serverCountStr);
		}
		
		String [] serverIDs = new String[serverCount];
		for(int i = 0 ; i < serverCount ; i++){
			serverIDs[i] = (String)bodyInformation.get("SERVER"+i);
		}

		int checkOutCount = serverCount;
		
		// Client-side target, for example content "K3" gives "execution_result/K3/".
		String targetPath = "execution_result/" + contentID + "/";
		
			data.clear();
			data.put("CHECK_OUT_COUNT", checkOutCount+"" );
			CheckUtil.writeInfo(out, data);
			CheckUtil.checkACK(in);
		
			
			data.clear();
			data.put("TARGET", "TEMPFILE");
			String tempfilePath = (String)Request.request(SYSTEM, "REPOSITORY_PATH", data);
			File tempRoot = new File(tempfilePath);
			
			if(!tempfilePath.endsWith("/") && !tempfilePath.endsWith("\\")){
				tempfilePath = tempfilePath + "/" + contentID + "/";
			}else{
				tempfilePath = tempfilePath + contentID + "/";
			}
			
			File tempfile = new File(tempfilePath);
			// The content ID must resolve under the temp root; a value such as "../x" resolves
			// outside it and throws before any file is read.
			if (!isInsideDirectory(tempRoot, tempfile)){
				throw new Exception("DATA0 is not located in the temp repository : " + contentID);
			}
			String [] executionResultFileList = tempfile.list();
			// 결과 디렉토리가 없으면 결과 파일도 없다.
			if(executionResultFileList == null){
				executionResultFileList = new String[0];
			}
			
			for (int j = 0; j < checkOutCount; j++){
				data.clear();
				data.put("SERVER_ID", serverIDs[j]);

				RowSet server = (RowSet)Request.request(SELECT, "SERVER", data);
				
				if(server != null && server.size() > 0){
					String ip = server.getRow(0).getString("IP");
					String name = server.getRow(0).getString("SERVER_NAME");
					String resultFileName = null;
					
					for(int k=0; k<executionResultFileList.length; k++){
						if(executionResultFileList[k].indexOf(name + " - [" + ip + "]") != -1){
							resultFileName = executionResultFileList[k];
							break;
						}
					}
					
					if (resultFileName != null){
						data.clear();
						data.put("FILE_EXISTS", "TRUE");
						CheckUtil.writeInfo(out, data);
						CheckUtil.checkACK(in);
					
						data.clear();
						data.put("_TYPE", new Integer(_STREAM));
						data.put("_PATH", tempfilePath);
						data.put("_NAME", resultFileName);

						result = (Hashtable)Request.request(READ, "CONTENT", data);
						result.put("PATH",targetPath+resultFileName);
						CheckUtil.getFile(in, out, result);
					}else{
						data.clear();
						data.put("FILE_EXISTS", "FALSE");
						CheckUtil.writeInfo(out, data);
						CheckUtil.checkACK(in);
					}
				}
			}
	}
	
	
	/**
	 * Sends every attachment of each requested version. A missing content only logs and returns,
	 * with nothing sent to the client. For each version it sends LOCK "TRUE", a header with the
	 * file count and content type, and then each file followed by its DO_OPEN flag with an
	 * acknowledgement.
	 */
	private void downloadContentVersion() throws Exception{
		Hashtable data = new Hashtable();
		int i = 0;
		
		Hashtable bodyInformation = CheckUtil.readData(in);
		int dataCount = 0;
		String dataCountStr = (String)bodyInformation.get("DATA_COUNT");

		if (dataCountStr!=null){
			dataCount = Integer.parseInt(dataCountStr);
		}else{
			dataCount = 0;
		}

		String userID = (String)bodyInformation.get("USER_ID");
		String contentID = (String)bodyInformation.get("DATA0");
		
		data.clear();
		data.put("CONTENT_ID", contentID);
		RowSet rs = (RowSet)Request.request(SELECT, "CONTENT", data);
		
		if (rs==null || rs.size() == 0){
			System.out.println("ContentController.downloadContentVersion() : " + contentID + " : 컨텐츠 정보를 찾을 수 없습니다.");
			return;
		}
		
		Row row = rs.getRow(0);

		String contentType = row.getString("CONTENT_TYPE");
		String categoryID = row.getString("CATEGORY_ID");
		String contentState = row.getString("CONTENT_STATE");

		int versionCount = 0;
		
		dataCountStr = (String)bodyInformation.get("VERSION_COUNT");

		if (dataCountStr!=null){
			versionCount = Integer.parseInt(dataCountStr);
		}

		ArrayList versionList  = new ArrayList();
		for(i = 0 ; i < versionCount ; i++){
			dataCountStr = (String)bodyInformation.get("VERSION"+i);
			versionList.add(dataCountStr);
		}
		for(i = 0 ; i < versionCount ; i++){
			String version = (String)versionList.get(i);
			String lock = "TRUE";

			data.clear();
			data.put("LOCK", lock);
			CheckUtil.writeInfo(out, data);
			CheckUtil.checkACK(in);
		
			String contentPath = contentController.getContentPath(contentID, version, categoryID);
					
			data.clear();
			data.put("CATEGORY_ID", categoryID);
			// The category is read again for each version only to build the client target path.
			rs = (RowSet)Request.request(SELECT, "CATEGORY", data);
			row = rs.getRow(0);
			String fullPath = row.getString("FULL_PATH");
			
			data.clear();
			data.put("DATA_ID", contentID);
			data.put("DATA_TYPE", "CONTENT");
			data.put("VERSION", version);
			rs = (RowSet)Request.request(SELECT, "ATTACH_FILE", data);

			String[] fileList = (String[])null;
			String[] doOpenList = (String[])null;
			
			if (rs == null || rs.size() == 0){

			}else{
				fileList = new String[rs.size()];
				doOpenList = new String[rs.size()];

				for(int j = 0; j < rs.size(); j++){
					fileList[j] = rs.getRow(j).getString("FILE_NAME");
					String doOpen = rs.getRow(j).getString("DO_OPEN");
					// A null DO_OPEN is sent as "N".
					doOpenList[j] = (doOpen == null)?"N":doOpen;
				}
			}
				
		// Example: FULL_PATH "/a/b", content "K3" and version "1.2" give "/a/b/K3/1.2/".
		String targetPath = fullPath+"/"+contentID+"/"+version+"/";
		
		data.clear();

		if(fileList != null){
			data.put("CHECK_OUT_COUNT", fileList.length + "" );
		}else{
			data.put("CHECK_OUT_COUNT", "0" );
		}

		data.put("CONTENT_TYPE", contentType);
		CheckUtil.writeInfo(out, data);
		CheckUtil.checkACK(in);

			if(fileList != null){
				for(int j = 0; j<fileList.length; j++){
					data.clear();
					data.put("_TYPE", new Integer(_STREAM));
					data.put("_PATH", contentPath);
					data.put("_NAME", fileList[j]);
	
					Hashtable result = (Hashtable)Request.request(READ, "CONTENT", data);
					result.put("PATH",targetPath+fileList[j]);
					result.put("CONTENT_TYPE", contentType);
	
					CheckUtil.getFile(in, out, result); 

					data.clear();
					data.put("DO_OPEN", doOpenList[j]);
					CheckUtil.writeInfo(out, data); 
					CheckUtil.checkACK(in); 
				}
			}
		}
	}
	
	/**
	 * Sends the single FILE_NAME from each requested version for comparison. In WRITE mode the
	 * lock is checked once against ROOT, and an unreleased lock sends LOCK "FALSE" and ends the
	 * call. Each version's file must resolve inside that version's content directory. The
	 * encryption key goes at most once, before the first encrypted file.
	 */
	private void downloadDiffContentVersion() throws Exception{
		Hashtable data = new Hashtable();
		Hashtable result = new Hashtable();
		int i = 0;
		
		Hashtable bodyInformation = CheckUtil.readData(in);
		boolean downkey = false;
		int dataCount = 0;
		String dataCountStr = (String)bodyInformation.get("DATA_COUNT");

		if (dataCountStr!=null){
			dataCount = Integer.parseInt(dataCountStr);
		}else{
			dataCount = 0;
		}

		String clientRoot = (String)bodyInformation.get("ROOT");

		String userID = (String)bodyInformation.get("USER_ID");
		String fileName = (String)bodyInformation.get("FILE_NAME");

		String contentID = (String)bodyInformation.get("DATA0");
		String diffMode = (String)bodyInformation.get("DIFF_MODE");
		
		data.clear();
		data.put("CONTENT_ID", contentID);
		RowSet rs = (RowSet)Request.request(SELECT, "CONTENT", data);

		if (rs==null || rs.size() == 0){
			System.out.println("ContentController.downloadContentVersion() : " + contentID + " : 컨텐츠 정보를 찾을 수 없습니다.");
			return;
		}

		Row row = rs.getRow(0);

		String contentType = row.getString("CONTENT_TYPE");
		String categoryID = row.getString("CATEGORY_ID");
		String contentState = row.getString("CONTENT_STATE");
		String isEncrypt = row.getString("IS_ENCRYPT");

		int versionCount = 0;
		
		dataCountStr = (String)bodyInformation.get("VERSION_COUNT");

		if (dataCountStr!=null){
			versionCount = Integer.parseInt(dataCountStr);
		}

		ArrayList versionList  = new ArrayList();
		for(i = 0 ; i < versionCount ; i++){
			dataCountStr = (String)bodyInformation.get("VERSION"+i);
			versionList.add(dataCountStr);
		}

		data.clear();
		// DIFF_MODE must be present, or equals throws NullPointerException.
		if (diffMode.equals("WRITE") && !isReleased(contentID, userID, clientRoot)){
			data.put("LOCK", "FALSE");
			CheckUtil.writeInfo(out, data);
			CheckUtil.checkACK(in);
			return;
		}

		for(i = 0 ; i < versionCount ; i++){
			String version = (String)versionList.get(i);
			String contentPath = contentController.getContentPath(contentID, version, categoryID);
			String targetPath = contentID + "/" + version + "/";

			// The check comes before any message for that version, so a rejected name ends the
			// call after the earlier versions were already sent.
			if (!isInsideDirectory(new File(contentPath), new File(contentPath, fileName))){
				throw new Exception("FILE_NAME is not located in the content directory : " + fileName);
			}

			data.clear();
			data.put("LOCK", "TRUE");
			CheckUtil.writeInfo(out, data);
			CheckUtil.checkACK(in);

			data.clear();
			data.put("CATEGORY_ID", categoryID);
			rs = (RowSet)Request.request(SELECT, "CATEGORY", data);
			row = rs.getRow(0);
			String fullPath = row.getString("FULL_PATH");

			File getFile = new File(contentPath, fileName);

			data.clear();
			data.put("CHECK_OUT_COUNT", "1");
			data.put("IS_ENCRYPT", isEncrypt);
			CheckUtil.writeInfo(out, data);
			CheckUtil.checkACK(in);

			if(isEncrypt!=null && isEncrypt.equals("Y") && !downkey){
				data.clear();
				data.put("_TYPE", new Integer(_STREAM));
				data.put("_PATH", (String)Request.request(SYSTEM, "ENCRYPT_KEY_ROOT", new Hashtable()));
				data.put("_NAME", "encrypt_key");

				result = (Hashtable)Request.request(READ, null, data);
				result.put("PATH","encrypt_key");
				result.put("CONTENT_TYPE", "XML");
				CheckUtil.getFile(in, out, result);
				downkey = true;
			}

			result.clear();
			data.clear();
			data.put("_TYPE", new Integer(_STREAM));
			data.put("_PATH", contentPath);
			data.put("_NAME", fileName);

			result = (Hashtable)Request.request(READ, "CONTENT", data);
			result.put("PATH",targetPath+fileName);
			CheckUtil.getFile(in, out, result); 
		}
	}

	/**
	 * Compares canonical paths, which resolve "." and ".." and, where supported, symbolic links.
	 * Appending the separator stops "/data/repo2" from matching base "/data/repo", and a target
	 * equal to the base itself returns false.
	 */
	private static boolean isInsideDirectory(File base, File target) throws IOException{
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.startsWith(prefix);
	}

	/**
	 * Asks the lock service whether this user's lock on the content at the given client path
	 * allows checkout; only the exact reply "TRUE" counts, and a null reply throws
	 * NullPointerException.
	 */
	private boolean isReleased(String contentID, String userID, String clientRoot){
		Hashtable data = new Hashtable();
		data.put("DATA_ID",contentID);
		data.put("USER_ID",userID);
		data.put("TARGET","LOCK");
		data.put("DATA_PATH",clientRoot);
		data.put("DATA_TYPE", "CONTENT");

		String lock = (String)Request.request(SYSTEM, "GET_LOCK", data);
		if(lock.equals("TRUE")){
			return true;
		}
		return false;
	}
}
