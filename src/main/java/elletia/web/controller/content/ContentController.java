/*
 * Controller for CONTENT records and their repository files: it assembles content metadata,
 * dispatches client check-out, check-in, download and upload commands to Behavior handlers, and
 * manages versions, rollback, locks, attachments, deletion and deployment. Database, repository
 * and system work mostly goes through Request.request with an operation code, a table or query
 * name and a Hashtable of arguments. Named QUERY requests that need values get them as an
 * ArrayList under PARAM, and one argument table is often cleared and reused between calls. Long
 * ME_ and BP_ values are split into numbered keys by checkLimitedLength and joined back by
 * selectContentMetadata, so the two key schemes must change together. Deletion, rollback,
 * execution and test deployment end in deployContent, and removing or copying version files
 * adjusts storage and category totals through resetLengthInfo.
 */
package elletia.web.controller.content;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import elletia.beans.check.CheckCommandConstants;
import elletia.beans.check.CheckUtil;
import elletia.beans.content.ContentReader;
import elletia.beans.deploy.DeployConstants;
import elletia.beans.deploy.DeployManager;
import elletia.beans.repository.Request;
import elletia.beans.util.URLDecoder;
import elletia.beans.util.Util;
import elletia.beans.xml.XMLContentBodyBuilder;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;
import elletia.web.controller.category.CategoryController;
import elletia.web.controller.content.contentBehavior.Behavior;
import elletia.web.controller.content.contentBehavior.Log;
import elletia.web.controller.content.contentBehavior.PreviewBehavior;
import elletia.web.controller.content.contentBehavior.Session;
import elletia.web.controller.content.contentBehavior.download.CheckoutSet;
import elletia.web.controller.content.policy.Policy;
import elletia.web.controller.content.resource.Content;
import elletia.web.controller.content.resource.ElletiaContentImpl;
import elletia.web.controller.environment.PolicyController;
import elletia.web.controller.generator.ListPageController;
import elletia.web.controller.search.SearchDBController;
import elletia.web.controller.storage.StorageController;
import elletia.web.controller.task.TaskController;
import elletia.web.controller.user.UserController;

/**
 * Implementing CheckCommandConstants lets checkServerManager name the command codes
 * (INSERT_CONTENT, CHECK_OUT, DOWNLOAD and the rest) without a prefix; MOVE and COPY are still
 * written qualified.
 */
public class ContentController extends ElletiaController implements CheckCommandConstants{
	/**
	 * Default Constructor
	 */
	public ContentController() {
		super();
		// tableName is inherited from ElletiaController; this class passes CONTENT_ID-keyed tables
		// to the inherited super.select and super.update.
		tableName = "CONTENT";
	}
	
	/**
	 * select the values of Content meta data
	 * @param userID
	 * @param contentID
	 * @return
	 * @throws Exception
	 */
	public Hashtable selectContentMetadata(String userID, String contentID) throws Exception{
		// Keys from three sources are merged in order: MP_ columns, then the XML file's values,
		// then CONTENT_EXTENSION attributes. An extension attribute with the same key as an XML
		// value therefore replaces it.
		Hashtable data = new Hashtable();
		Hashtable params = new Hashtable();
		
		params.put("CONTENT_ID", contentID);
		RowSet rs = super.select(params);
		// No CONTENT row gives an empty table, not null, and the XML file is not read.
		if(rs == null || rs.size() == 0) return data;
		
		Row row = rs.getRow(0);

		// MP
		for(int i = 0; i < ContentConstants.MP_LIST.length; i++) {
			// Each column listed in ContentConstants.MP_LIST becomes a key with an MP_ prefix; a
			// null column value is stored as an empty string because Hashtable rejects null
			// values.
			data.put("MP_" + ContentConstants.MP_LIST[i], (row.getString(ContentConstants.MP_LIST[i]) != null)?row.getString(ContentConstants.MP_LIST[i]):"");
		}
		
		// ME/BP
		data.putAll(readXMLFile(contentID));
		
		// Extended Attribute
		rs = (RowSet)Request.request(Request.SELECT, "CONTENT_EXTENSION", params);

		String key;
		if(rs != null && rs.size() != 0) {
			String val;
			for(int i=0; i<rs.size(); i++) {
				row = rs.getRow(i);

				key = row.getString("ATTRIBUTE");
				val = row.getString("VALUE");
				// A null VALUE becomes empty for the same Hashtable reason, and rows with a null
				// ATTRIBUTE are skipped because a null key cannot be stored.
				if(val == null) val = "";

				if(key != null) data.put(key, val);
			}
		}

		Enumeration e = data.keys();
		while(e.hasMoreElements()) {
			key = (String)e.nextElement();
			String value;
			int ki;
			String tempkey = "";
			// Rejoins values that checkLimitedLength split. For key ME_BODY_HTML_, ki is the index
			// of _HTML_, so the probed pieces are ME_1_BODY, ME_2_BODY and so on: the three-char
			// prefix, the number, an underscore, then the text between the prefix and _HTML_.
			if(key.startsWith("ME_") && key.endsWith("_HTML_")) {
				value = (String)data.get(key);
				ki = key.indexOf("_HTML_");
				// Suffixes 1 to 199 are probed, matching the at most 200 chunks checkLimitedLength
				// writes (the head under the original key plus 199 numbered ones). Missing numbers
				// are skipped, and each found piece is removed so only the joined value remains.
				for(int i=1;i<200;i++) {
					tempkey = key.substring(0, 3) + i + "_" + key.substring(3, ki);
					if(data.containsKey(tempkey)) {
						value += (String)data.remove(tempkey);
					}
				}
				data.put(key, value);
			}
			// BP_ keys are joined exactly like ME_ keys; both prefixes are three characters, which
			// is why substring(0, 3) serves either.
			if(key.startsWith("BP_") && key.endsWith("_HTML_")) {
				value = (String)data.get(key);
				ki = key.indexOf("_HTML_");
				for(int i=1;i<200;i++) {
					tempkey = key.substring(0, 3) + i + "_" + key.substring(3, ki);
					if(data.containsKey(tempkey)) {
						value += (String)data.remove(tempkey);
					}
				}
				data.put(key, value);
			}
			
		}
		return data;
	}
	
	/**
	 * select the values of Content meta data
	 * @param params (CONTENT_ID)
	 * @return
	 */
	public Hashtable selectContentMetadata(Hashtable params) {
		Hashtable data = null;
		try {
			// This form is for callers that hold a parameter table. Exceptions are printed and
			// null is returned instead, so null here means failure while an empty table means no
			// CONTENT row.
			data = selectContentMetadata(null, (String)params.get("CONTENT_ID"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * 컨텐트 물리적인 경로
	 * @param contentID
	 * @param contentVersion : 컨텐트 버전 (1.0)
	 * @param categoryID
	 * @return String : 컨텐트 물리적인 경로
	 */
	public String getContentPath(String contentID, String contentVersion,String categoryID) {
		
		// The physical folder of one content version comes from the SYSTEM REPOSITORY_PATH request
		// with TARGET CONTENT. The version-folder paths in this class come from this method or the
		// same request made directly.
		Hashtable data = new Hashtable();
		
		// 컨텐트패스 
		data.put("TARGET", "CONTENT");
		data.put("CATEGORY_ID",categoryID);
		data.put("CONTENT_ID",contentID);
		data.put("CONTENT_VERSION",contentVersion);
		return (String)Request.request(Request.SYSTEM, "REPOSITORY_PATH", data);
	}
	
	/**
	 * 컨텐트의 Published URL 가져오기
	 * @param contentID
	 * @return String : 컨텐트 URL
	 */
	public String getContentURL(String contentID) {
		
		ArrayList paramList = new ArrayList();
		Hashtable data = new Hashtable();
		
		paramList.clear();
		paramList.add(contentID);
		data.clear();
		data.put("PARAM", paramList);
		// SELECT_CONTENT_URL takes the content ID as its only positional parameter.
		RowSet rs = (RowSet)Request.request(Request.QUERY, "SELECT_CONTENT_URL", data);
		
		if(rs == null || rs.size() == 0) return null;
		
		Row row = rs.getRow(0);
		String url = row.getString("URL");
		
		// Collapses each // into /, so /site//a.html becomes /site/a.html; getContentIDFromURL
		// applies the same replacement before its lookup.
		return url.replaceAll("//", "/");
	}
	
	/**
	 * Entry point for client check commands: COMMAND picks the operation case-insensitively,
	 * CLASSIFIER picks the variant, and the matching handler runs. Stream-based operations get a
	 * Session and answer over the output stream. ROLLBACK, MOVE, COPY, the menu commands and
	 * migration get params itself. Only MOVE, COPY, INSERT_MENU, UPDATE_MENU and
	 * INSERT_MIGRATION_CONTENT assign the returned result.
	 */
	public Object checkServerManager(Hashtable params) throws Exception {
		
		String command = null;
		String classifier = null;
		int commandType = 0;
		String headerParam = null;
		Object result = null;

		command = (String)params.get("COMMAND");
		classifier = (String)params.get("CLASSIFIER");
		headerParam = (String)params.get("HEADER_PARAM");

		// Comparing against literals with equalsIgnoreCase tolerates a null COMMAND; an
		// unrecognised or missing command leaves commandType at 0.
		if("INSERT_CONTENT".equalsIgnoreCase(command)) {
			commandType = INSERT_CONTENT;
		} else if("UPDATE_CONTENT".equalsIgnoreCase(command)) {
			commandType = UPDATE_CONTENT;
		} else if("CHECK_OUT".equalsIgnoreCase(command)) {
			commandType = CHECK_OUT;
		} else if("CHECK_IN".equalsIgnoreCase(command)) {
			commandType = CHECK_IN;
		} else if("DOWNLOAD".equalsIgnoreCase(command)) {
			commandType = DOWNLOAD;
		} else if("UPLOAD".equalsIgnoreCase(command)) {
			commandType = UPLOAD;
		} else if("ROLLBACK".equalsIgnoreCase(command)) {
			commandType = ROLLBACK;
		} else if("MOVE".equalsIgnoreCase(command)) {
			commandType = CheckCommandConstants.MOVE;
		} else if("COPY".equalsIgnoreCase(command)) {
			commandType = CheckCommandConstants.COPY;
		// MENU_OPTION 테이블의 내용을 컨텐트로 보여주기 위한 명령
		} else if("INSERT_MENU".equalsIgnoreCase(command)) {
			commandType = INSERT_MENU;
		} else if("UPDATE_MENU".equalsIgnoreCase(command)) {
			commandType = UPDATE_MENU;
		// 마이그레이션용 명령
		} else if("INSERT_MIGRATION_CONTENT".equalsIgnoreCase(command)) {
			commandType = INSERT_MIGRATION_CONTENT;
		}
		// The resolved code is written back into params as a string under COMMAND_TYPE, in the
		// same table the table-based handlers receive.
		params.put("COMMAND_TYPE", commandType + "");

		// The Session is built from only these three entries; params itself is not handed to the
		// Session-based handlers.
		Session session = new Session((String)params.get("USER_ID"), (InputStream)params.get("INPUT_STREAM"), (OutputStream)params.get("OUTPUT_STREAM"));

		switch(commandType) {
		case UPDATE_CONTENT:
			Behavior.update.execute(session, this);
			break;
		case INSERT_CONTENT:
			Behavior.register.execute(session, this);
			break;
		case CHECK_OUT:
			// CHECK_OUT, CHECK_IN and UPLOAD call equals on classifier, so they need a non-null
			// CLASSIFIER; a value matching no branch runs nothing.
			if(classifier.equals("CONTENT")) {
				Behavior.checkout.execute(session, this);
			} else if(classifier.equals("PCONTENT")) {
				Behavior.checkoutPlugin.execute(session, this);
			}
			break;
		case CHECK_IN:
			if(classifier.equals("CONTENT")) {
				Behavior.checkin.execute(session, this);
			} else if(classifier.equals("PCONTENT")) {
				Behavior.checkinPlugin.execute(session, this);
			} else if(classifier.equals("ECONTENT")) {
				Behavior.checkinAndCompile.execute(session, this);
			}
			break;
		case DOWNLOAD:
			// DOWNLOAD also needs a non-null CLASSIFIER, because the SCHECKOUT test calls equals
			// on it; values matching none of the named classifiers go to the plain download
			// handler.
			if("CONTENT_VERSION".equals(classifier)) {
				Behavior.downloadVersion.execute(session, this);
			} else if("CONTENT_EXECUTION_RESULT".equals(classifier)) {
				Behavior.downloadExecutionResult.execute(session, this);
			} else if("BATCH_CONTENT".equals(classifier)) {
				Behavior.batchDownload.execute(session, this);
			} else if("CONTENT_VERSION_DIFF".equals(classifier)) {
				Behavior.downloadDiffVersion.execute(session, this);
			} else if("EXCEL_REPORT".equals(classifier)) {
				Behavior.downloadExcelReport.execute(session, this);
			} else if(classifier.equals("SCHECKOUT")) {
				Behavior.downloadSet.execute(session, this);
			} else if(classifier.equals("SPCHECKOUT")) {
				// SPCHECKOUT is the one variant handled by CheckoutSet rather than Behavior.
				CheckoutSet.checkoutSetPlugin.execute(session, this);
			} else {
				Behavior.download.execute(session, this);
			}
			break;
		case UPLOAD:
			if(classifier.equals("BATCH_CONTENT")) {
				Behavior.batchUploadInfoFile.execute(session, this);
			} else if(classifier.equals("MULTI_FILE_UPLOAD")) {
				Behavior.batchUpload.execute(session, this);
			} else if(classifier.equals("BATCH_CATEGORY_CONTENT")) {
				Behavior.batchUploadCategory.execute(session, this);
			} else if(classifier.equals("BATCH_SITE_CONTENT")) {
			}
			break;
		case ROLLBACK:
			// ROLLBACK runs for its side effects; unlike the later table-based cases its return
			// value is not kept.
			Behavior.rollback.execute(params, this);
			break;
		case CheckCommandConstants.MOVE:
			result = Behavior.move.execute(params, this);
			break;
		case CheckCommandConstants.COPY:
			result = Behavior.copy.execute(params, this);
			break;
		case INSERT_MENU:
			result = Behavior.registerMenu.execute(params, this);
			break;
		case UPDATE_MENU:
			result = Behavior.updateMenu.execute(params, this);
			break;
		case INSERT_MIGRATION_CONTENT:
			result = Behavior.registerMigrationContent.execute(params, this);
			break;
		
		}
		return result;
	}

	/**
	 * 일괄 다운로드 대상 컨텐트 정보를 텍스트 목록 파일로 만들어 클라이언트로 전송함.
	 * @param contentIDs
	 * @param inStream
	 * @param outStream
	 */
	private void checkOutDownloadListFile(String[] contentIDs, InputStream inStream, OutputStream outStream) {
		
		// Builds a tab-separated list file describing each content in contentIDs, then sends it to
		// the client through CheckUtil: first a LOCK notice, then a count and type header, then
		// the file itself. Each content adds a header line (fixed column names plus one _ATTRIBUTE
		// column per extension entry) and, for non-XML content, a data line. Lines end in CR LF
		// from the two chars below. Any exception is printed and the method returns.
		ArrayList paramList = new ArrayList();
		Hashtable data = new Hashtable();
		Hashtable ext = new Hashtable();
		
		String attribute = null;
		String value = null;
		
		RowSet rs = null;
		Row row = null; 
		
		String str = null;
		byte[] buffer = null;
		String localPath = null;
		String localPathRoot = null;
		char carriageReturn = 13;
		char lineFeed = 10;
	
		try {
			data.put("TARGET", "LOCAL_BATCH_DOWNLOAD_CONTENT");
			localPathRoot = (String)Request.request(Request.SYSTEM, "REPOSITORY_PATH", data);
			
			data.clear();
			data.put("TARGET", "yyyy-MM-dd");
			String sysdate = (String)Request.request(Request.SYSTEM, "DATE", data);
			
			// Local target root: the LOCAL_BATCH_DOWNLOAD_CONTENT repository path, then today's
			// date formatted yyyy-MM-dd, then a trailing slash.
			localPathRoot = localPathRoot + "/" + sysdate + "/";
			String contentName;
			String contentDescription;
			String contentKeyword;
			String categoryID;
			String contentType;
			String entryID;
			String contentVersion;
			String fileName;
			String siteName = null;
			boolean singleSite = true; 
			String siteID = null;
			
			data.clear();
			data.put("TARGET", "TEMPFILE");
			String tmpFilePath = (String)Request.request(Request.SYSTEM, "REPOSITORY_PATH", data);
			// DATE is requested here without a TARGET; its result only names the temporary .txt
			// file.
			sysdate = (String)Request.request(Request.SYSTEM, "DATE", null);
			String tmpFileName = sysdate + ".txt";
			
			File contentListFile = new File(tmpFilePath, tmpFileName);
			File parent = contentListFile.getParentFile();
			// mkdirs creates the temporary folder if needed before the FileOutputStream opens the
			// file inside it.
			parent.mkdirs();
			
			FileOutputStream fos = new FileOutputStream(contentListFile);
			
			// Array로 전달받은 컨텐트에 대해 알고리즘 수행
			// 해당 내용을 수시로 List 파일에 저장함.
			data.clear();
			for(int i = 0; i < contentIDs.length; i++) {
				paramList.clear();
				paramList.add(contentIDs[i]);
				
				data.clear();
				data.put("PARAM", paramList);
				rs = (RowSet)Request.request(Request.QUERY, "SELECT_BATCH_DOWNLOADED_CONTENT_INFO", data);
				
				// Row 0 is read without a size check, so each ID needs a
				// SELECT_BATCH_DOWNLOADED_CONTENT_INFO row.
				row = rs.getRow(0);
				contentName = row.getString("NAME");
				contentDescription = row.getString("DESCRIPTION");
				contentKeyword = row.getString("KEYWORD");
				categoryID = row.getString("CATEGORY_ID"); 
				entryID = row.getString("ENTRY_TEMPLATE_ID");
				fileName = row.getString("FILE_NAME");
				contentType = row.getString("CONTENT_TYPE");
				contentVersion = row.getString("VERSION");
				siteID = row.getString("SITE_ID");
				str = row.getString("SITE_NAME");
				
				// singleSite stays true only while each SITE_NAME equals the previous one, and
				// once false it stays false. Sites A, A give true; A, A, B give false; a single ID
				// gives true.
				if(siteName == null) {
					siteName = str;
				} else {
					if(singleSite && str.equals(siteName)) {
						singleSite = true;
					} else {
						singleSite = false;
					}
					siteName = str;
				}
				
			  ext.clear();
			  data.clear();
			  data.put("CONTENT_ID", contentIDs[i]);
			  rs = (RowSet)Request.request(Request.SELECT, "CONTENT_EXTENSION", data);
			  if(rs != null && rs.size() > 0) {
			  	for(int j = 0; j < rs.size(); j++) {
			  		attribute = rs.getRow(j).getString("ATTRIBUTE");
			  		value = rs.getRow(j).getString("VALUE");
			  		// ext holds this content's extension attributes and is cleared per content, so
			  		// attributes never carry over between IDs.
			  		ext.put(attribute, value);
			  	}
			  }
			  
				data.clear();
				data.put("CATEGORY_ID", categoryID);
				data.put("_COLUMNS", "FULL_PATH, FOLDER_TYPE");
				rs = (RowSet)Request.request(Request.SELECT, "CATEGORY", data);

				// Column values come from the CATEGORY row's FULL_PATH; the local path becomes
				// root/date/FULL_PATH/contentID/.
				String categoryFullPath = rs.getRow(0).getString("FULL_PATH");
				String fullPath = categoryFullPath + "/" + contentIDs[i] + "/";
				getContentPath(contentIDs[i], contentVersion, categoryID);
				
				// 다운로드 되야 할 컨텐트의 경로 : 로컬 루트/날짜/카테고리 경로/컨텐트 ID/
				localPath = localPathRoot + fullPath;
				str = "#LOCAL_PATH\t"
			        + "SITE_ID\t"
					    + "ROOT_CATEGORY_ID\t"
					    + "FULL_PATH\t"
					    + "ENTRY_TEMPLATE_ID\t"
					    + "NAME\t"
					    + "DESCRIPTION\t"
					    + "KEYWORD\t"
					    + "VERSION\t"
					    + "FILE_NAME\t"
					    + "CONTENT_TYPE\t";
			  
			  // Extension columns in the header are the attribute names prefixed with _. The data
			  // line walks the same unchanged ext table, so its values come out in the same order
			  // as these columns.
			  Enumeration e = ext.keys();
			  while(e.hasMoreElements()) {
			  	attribute = (String)e.nextElement();
			  	str = str + "_" + attribute + "\t";
			  }
			  str = str + carriageReturn + "" + lineFeed + "";
			  buffer = str.getBytes();
			  fos.write(buffer, 0, buffer.length);
				
				// Only non-XML content gets a data line: localPath, site ID, a literal 0 under
				// ROOT_CATEGORY_ID, then the other columns in header order.
				if(!contentType.equals("XML")) {
					// local_path \t site_id \t 0 \t category_full_path \t template_id \t content_name \t content_desription \t content_keyword \t CONTENT_VERSION \t file_name \t content_type \t
					str = localPath 
							+ "\t" + siteID 
							+ "\t" + "0"
					    + "\t" + categoryFullPath 
					    + "\t" + entryID 
					    + "\t" + contentName 
					    + "\t" + contentDescription 
					    + "\t" + contentKeyword 
					    + "\t" + contentVersion 
					    + "\t" + fileName 
					    + "\t" + contentType 
					    + "\t";
					
					e = ext.keys();
				  while(e.hasMoreElements()) {
				  	attribute = (String)e.nextElement();
				  	value = (String)ext.get(attribute);
				  	str = str + value + "\t";
				  }
				  
				  str = str + carriageReturn + "" + lineFeed + "";
				}
				
				// write on list file
				buffer = str.getBytes();
				fos.write(buffer, 0, buffer.length);
			}
			
			fos.close();
			
			String tmpName;
			// Final name: BC-<site>-<name> when all rows share one site,
			// BC-No_Available_Contents-<name> when contentIDs was empty (no site was seen), and
			// BC-<name> for mixed sites.
			if(singleSite) {
				if(siteName == null) {
					tmpName = "BC-No_Available_Contents-" + tmpFileName;
				} else {
					tmpName = "BC-" + siteName + "-" + tmpFileName;
				}
			} else {
				tmpName = "BC-" + tmpFileName;
			}
			
			tmpFileName = tmpName;
			// The rename happens after close, once the contents are complete; tmpFileName then
			// names the renamed file for the READ request.
			contentListFile.renameTo(new File(tmpFilePath, tmpFileName));
			
			// 실제 컨텐트를 다운로드 하기전에 LOCK 정보를 전송함.
			data.clear();
			data.put("LOCK", "TRUE");
			CheckUtil.writeInfo(outStream, data);
			
			// Listing된 컨텐츠의 총 갯수 및 컨텐트 타입을 알려줌.
			data.clear();
			// CHECK_OUT_COUNT is 1 because only the list file is sent, typed BINARY.
			data.put("CHECK_OUT_COUNT", "1");
			data.put("CONTENT_TYPE", "BINARY");
			CheckUtil.writeInfo(outStream, data);
			
			// 컨텐트 Text 파일(목록) 전송
			data.clear();
			data.put("_TYPE", new Integer(Request._STREAM));
			data.put("_PATH", tmpFilePath);
			data.put("_NAME", tmpFileName);
			// READ with _TYPE _STREAM returns a Hashtable for the file. PATH is then set to the
			// yyyy-MM-dd date plus the renamed file name, and CONTENT_TYPE to BINARY, before
			// CheckUtil.getFile runs the transfer over the two streams.
			Hashtable result = (Hashtable)Request.request(Request.READ, "CONTENT", data);
			
			data.clear();
			data.put("TARGET", "yyyy-MM-dd");
			sysdate = (String)Request.request(Request.SYSTEM, "DATE", data);
			result.put("PATH", sysdate + "/" + tmpFileName);
			
			result.put("CONTENT_TYPE", "BINARY");
			
			CheckUtil.getFile(inStream, outStream, result);
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Deletes the VERSION rows for each listed version of one content, then issues a
	 * DELETE_CONTENT deploy with classifier 1 to TEST_SERVER carrying the same version list.
	 * contentList always holds the one ID, so the deploy runs even for an empty versionIDList.
	 */
	public void deleteVersion(String contentID, String[] versionIDList, String userID){
		// 대표 버전 ID 목록으로 물리적인 경로 찾아서 삭제
		ArrayList contentList = new ArrayList();
		contentList.add(contentID);
		ArrayList versionList = new ArrayList();

		Hashtable params = new Hashtable();
		params.put("DATA_ID", contentID);
		params.put("DATA_TYPE", "CONTENT");
		// params keeps DATA_ID and DATA_TYPE across iterations; only VERSION is replaced each
		// time.
		for(int i=0;i<versionIDList.length;i++){
			String version = versionIDList[i];
			versionList.add(version);
			
			// delete : 대표 버전 ID
			params.put("VERSION",version);
			// DB 삭제
			Request.request(Request.DELETE, "VERSION", params);
		}
		
		if(contentList != null && contentList.size() > 0 ) {
			deployContent(DeployConstants.DELETE_CONTENT, 1, null,
					DeployConstants.TEST_SERVER, contentList, versionList, null, userID);
		}
	}
	
	/**
	 * Deletes a batch of content according to DELETE_RANGE. L1 is also the default for a missing
	 * or unknown value: it marks rows STATUS D and removes them from the search index, with no
	 * deploy. L2 purges files and related rows and redeploys list pages. L3, L4 and L5 only stamp
	 * UPDATE_USER_ID and UPDATE_DATE here and leave the rest to a DELETE_CONTENT deploy.
	 */
	public void deleteContent(Hashtable params) {
		String[] contentIDs = (String[]) params.get("CONTENT_LIST");
		String userID = (String) params.get("USER_ID");
		int deleteContentPolicy = DeployConstants.DELETE_CONTENT_POLICY_L1;
		
		String deleteRange = (String)params.get("DELETE_RANGE");
		
		if("L1".equals(deleteRange)){
			deleteContentPolicy = DeployConstants.DELETE_CONTENT_POLICY_L1;
		}else if("L4".equals(deleteRange)){
			deleteContentPolicy = DeployConstants.DELETE_CONTENT_POLICY_L4;
		}else if("L5".equals(deleteRange)){
			deleteContentPolicy = DeployConstants.DELETE_CONTENT_POLICY_L5;
		}else if("L3".equals(deleteRange)){
			deleteContentPolicy = DeployConstants.DELETE_CONTENT_POLICY_L3;
		}else if("L2".equals(deleteRange)){
			deleteContentPolicy = DeployConstants.DELETE_CONTENT_POLICY_L2;
		}

		String sysdate = (String)Request.request(Request.SYSTEM, "DATE", null);
		ArrayList contentList = new ArrayList();

		Hashtable data = new Hashtable();
		try {
			for(int i = 0; i < contentIDs.length; i++) {
				// Null entries in CONTENT_LIST are skipped.
				if(contentIDs[i] == null) continue;
				// Lock되어 있는지 검사
				data.clear();
				data.put("DATA_ID", contentIDs[i]);
				data.put("USER_ID", userID);
				data.put("TARGET", "LOCK");
				data.put("DATA_TYPE", "CONTENT");
				String lock = (String)Request.request(Request.SYSTEM, "CHECK_LOCK", data);
				
				// A CHECK_LOCK answer of FALSE skips the content with a log line; any other answer
				// lets deletion proceed.
				if("FALSE".equals(lock)) {
					System.out.println("ContentController.deleteContent() : Error : Locked Content ID = " + contentIDs[i] + " : 잠금 상태의 컨텐츠는 삭제할 수 없습니다.");
					continue;
				}
				
				// Content 테이블 상태 변경
				data.clear();
				data.put("CONTENT_ID", contentIDs[i]);
				if(deleteContentPolicy==DeployConstants.DELETE_CONTENT_POLICY_L1){
					data.put("STATUS", "D");
				}
				data.put("UPDATE_USER_ID", userID);
				data.put("UPDATE_DATE", sysdate);
				// For L2 to L5 this update carries only the user and date stamp; STATUS is left as
				// it was.
				super.update(data);
				
				contentList.add(contentIDs[i]);
				if(deleteContentPolicy==DeployConstants.DELETE_CONTENT_POLICY_L1){
					data.clear();
					data.put("CONTENT_ID", contentIDs[i]);
					SearchDBController.getInstance().process("DELETE_CONTENT", data);
				}
			}

			// 삭제대상 문서가 없을 경우, 로그만 남기고 Return
			if(contentList.size() == 0) {
				// contentList holds only IDs that passed the lock check; if none did, no post-step
				// or deploy runs.
				System.out.println("ContentController.deleteContent() : 삭제할 대상 컨텐츠가 없습니다.");
				return;
			}
			
			// Post-steps per policy: L3 deploys with classifier 2 to ALL_SERVER, L4 with
			// classifier 0 to ALL_SERVER, and L5 with classifier 0 to ALL_FILE_SERVER. L1 has no
			// post-step.
			if (deleteContentPolicy==DeployConstants.DELETE_CONTENT_POLICY_L2){
				deleteContentPostProcess(contentList);
				deployListPage(userID, contentList);
			}else if (deleteContentPolicy==DeployConstants.DELETE_CONTENT_POLICY_L3){
				deployContent(DeployConstants.DELETE_CONTENT, 2, null, DeployConstants.ALL_SERVER, contentList, null, null, userID);
			} else if (deleteContentPolicy==DeployConstants.DELETE_CONTENT_POLICY_L4) {
				deployContent(DeployConstants.DELETE_CONTENT, 0, null, DeployConstants.ALL_SERVER, contentList, null, null, userID);
			} else if (deleteContentPolicy==DeployConstants.DELETE_CONTENT_POLICY_L5) {
				deployContent(DeployConstants.DELETE_CONTENT, 0, null, DeployConstants.ALL_FILE_SERVER, contentList, null, null, userID);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 컨텐트 버전 이력 삭제
	 * @param contentID
	 */
	public void deleteRepositoryContent(String contentID) {
		// Removes every stored version folder of one content via deleteRepositoryContentVersion,
		// then the folder CONTENT_ROOT/categoryID/contentID. It finds the folders through VERSION
		// rows, so it must run before those rows are deleted. With no CONTENT row or no VERSION
		// rows it returns without removing anything.
		Hashtable params = new Hashtable();
		
		// Content Meta Data 가져옴.
		params.put("CONTENT_ID", contentID);
		RowSet rowset = super.select(params);
		
		if(rowset == null || rowset.size() == 0) return;
		
		Row row = rowset.getRow(0);

		// 컨텐트 버전 이력 삭제 작업 수행함.
		String contentVersion = null;
		String categoryID = row.getString("CATEGORY_ID");
		String contentType = row.getString("CONTENT_TYPE");
		String fileName = row.getString("FILE_NAME");
		
		// 해당 컨텐트의 버전 이력 모두 가져옴.
		params.clear();
		params.put("DATA_ID", contentID);
		params.put("DATA_TYPE", "CONTENT");
		rowset = (RowSet)Request.request(Request.SELECT, "VERSION", params);
		if(rowset == null || rowset.size()==0) return;
		
		// 버전 정보만큼 루프를 돌면서 해당 버전을 Delete 함.
		for(int i=0;i<rowset.size();i++){
			row = rowset.getRow(i);
			
			// params is rebuilt for every version because deleteRepositoryContentVersion clears
			// and refills the table it receives.
			params.clear();
			params.put("CONTENT_ID", contentID);
			params.put("VERSION", row.getString("VERSION"));
			params.put("CATEGORY_ID", categoryID);
			params.put("CONTENT_TYPE", contentType);
			deleteRepositoryContentVersion(params);
		}

		// 물리적인 위치 Repository 를 Delete 함.
		String contentRepositoryRoot = (String)Request.request(Request.SYSTEM, "CONTENT_ROOT", null);
		// 맨끝에 / 붙여줌.
		if(!contentRepositoryRoot.endsWith("/")) contentRepositoryRoot += "/";
		// 물리적인 위치
		contentRepositoryRoot += categoryID + "/" + contentID;
		
		// 해당 컨텐트 목록 Delete
		params.clear();
		// REMOVE is called with _PATH alone here, as the folder removal in
		// deleteRepositoryContentVersion also is; single-file removals there add _NAME.
		params.put("_PATH", contentRepositoryRoot);
		Request.request(Request.REMOVE, null, params);
	}

	/**
	 * 컨텐트 버전 이력 삭제
	 * @param params
	 * 		CONTENT_ID     : Content ID
	 * 		VERSION        : 버전
	 * 		CATEGORY_ID    : Category ID
	 * 		CONTENT_TYPE   : Content Type
	 */
	public void deleteRepositoryContentVersion(Hashtable params) {
		// params 는 아래에서 재사용되므로 값을 먼저 꺼내 둠
		String contentID = (String)params.get("CONTENT_ID");
		String contentVersion = (String)params.get("VERSION");
		String categoryID = (String)params.get("CATEGORY_ID");
		String contentType = (String)params.get("CONTENT_TYPE");
		
		// 해당 버전의 물리적인 절대경로 취득
		String contentPath = getContentPath(contentID, contentVersion, categoryID);
		
		ArrayList fileNameList = new ArrayList();
		RowSet rs = null;
		Row row = null;
		
		File versionDir = new File(contentPath);
		// listFiles returns null when the folder is absent, so a missing or empty version folder
		// ends the method without touching the size totals.
		File[] files = versionDir.listFiles();
		
		//해당버전이 없으면 Return
		if(files == null || files.length == 0) return;
		
		// 파일이 있다면 파일 이름들을 array 에 추가함
		for(int i=0;i<files.length;i++){
			// Only plain files are collected; subfolders are not measured or removed one by one.
			if(!files[i].isDirectory()) fileNameList.add(Util.getFileName(files[i].getName()));
		}
		
		// 컨텐트 삭제에 따른 Length Info 업데이트
		CategoryController categoryController = new CategoryController();
		// The storage ID is looked up once per version, not once per file.
		String storageID = categoryController.getStorageID(categoryID);
		
		// 해당 버전에 있는 각각의 파일 삭제
		for(int i=0;i<fileNameList.size();i++){
			// 컨텐트 삭제에 따른 Length Info 업데이트
			resetLengthInfo(storageID, categoryID, new File(contentPath, (String)fileNameList.get(i)), "MINUS");
			
			// resetLengthInfo runs before REMOVE, so the File it is given still names an existing
			// file when the storage and category totals are reduced.
			params.clear();
			params.put("_PATH", contentPath);
			params.put("_NAME", fileNameList.get(i));
			Request.request(Request.REMOVE, null, params);
		}
		
		// 폴더 삭제
		params.clear();
		params.put("_PATH", contentPath);
		Request.request(Request.REMOVE, null, params);
	}
	
	public void deleteContentPostProcess(ArrayList contentList){
		// 본문 컨텐트에 첨부 및 컨텐트에 부속된 소스 및 컴파일파일까지 삭제
		for(int i=0;i<contentList.size();i++){
			deleteRepositoryContent((String) contentList.get(i));
		}
		
		// 삭제 후처리
		String contentID = null;
		Hashtable params = new Hashtable();
		RowSet rs = null;
		String isVirtual="N";
		
		try{
			for(int i=0; i<contentList.size(); i++) {
				contentID = (String)contentList.get(i);
				
				// 컨텐트 정보 가져옴.
				params.clear();
				params.put("CONTENT_ID", contentID);
				rs = (RowSet)Request.request(Request.SELECT, "CONTENT", params);
				if(rs == null || rs.size()<=0) {
					continue;
				} else {
					isVirtual = rs.getRow(0).getString("IS_VIRTUAL");
				}
				
				params.clear();
				params.put("CONTENT_ID", contentID);
				params.put("STATUS", "D");
				super.update(params);

				params.clear();
				params.put("CONTENT_ID", contentID);
				// 컨텐트 부가정보가 들어있는 CONTENT_EXTENSION 삭제
				Request.request(Request.DELETE, "CONTENT_EXTENSION", params);
				
				// Task 관련 정보 삭제
				params.clear();
				params.put("CONTENT_ID", contentID);
				params.put("TODO_TYPE", "REVIEW"); // 리뷰 삭제
				Request.request(Request.DELETE, "TODO_LIST", params);
				params.put("TODO_TYPE", "EDIT"); // 요청 삭제
                Request.request(Request.DELETE, "TODO_LIST", params);

				// ACCESS_CONTROL 삭제
				// LOCK 삭제
				// VERSION 삭제
				// ATTACH_FILE 삭제
				params.clear();
				params.put("DATA_TYPE", "CONTENT");
				// One DATA_TYPE and DATA_ID table serves the four deletes that follow.
				params.put("DATA_ID", contentID);
				Request.request(Request.DELETE, "ACCESS_CONTROL", params);
				Request.request(Request.DELETE, "LOCK", params);
				Request.request(Request.DELETE, "VERSION", params);
				Request.request(Request.DELETE, "ATTACH_FILE", params);
				
				// 검색엔진의 해당 컨텐트 삭제
				SearchDBController searchDBController = SearchDBController.getInstance();
				params.clear();
				params.put("CONTENT_ID", contentID);
				searchDBController.process("DELETE_CONTENT", params);
			}
		} catch (Exception e) {
			// An exception stops the rest of the list; it is printed, not thrown.
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes all STATUS A content of one category under the DELETE_CONTENT policy level. Returns
	 * S when it proceeds, P when no such policy row exists (nothing is deleted then, since
	 * deleteRange stays null), and F when task cleanup or deletion throws.
	 */
	public String deleteContentByCategory(String categoryID,String userID){
		// 반환값
		// S : 기본값
		// P : 컨텐츠 삭제의 정책이 설정되어 있지 않음
		// F : 실패
		String reason="S";
        String deleteRange = null;
        
		PolicyController policyController = new PolicyController();
		Hashtable data = new Hashtable();
		//컨텐츠 삭제의 정책 읽어오기
		data.put("POLICY_TYPE", "DELETE_CONTENT");
		data.put("IS_POLICY", "Y");
		
		RowSet rsDeleteContentPolicy = policyController.select(data);
		
		if(rsDeleteContentPolicy!=null&&rsDeleteContentPolicy.size()>0){

			// Only the first policy row's POLICY_LEVEL is used; it becomes DELETE_RANGE for
			// deleteContent (L1 to L5).
			deleteRange = rsDeleteContentPolicy.getRow(0).getString("POLICY_LEVEL");
			
		} else {
			
   			reason="P";
		}
		

        // A missing user ID, including empty, null as text, or 0, is replaced by the first active
        // ADMIN user; if none exists, userID keeps its original value.
        if(userID==null||userID.equals("")||userID.equals("null")||userID.equals("0")){
        	//로그인 유저를 변수로 전달할 수 없는 경우 임의의 관리자를 디폴트 아이디로 이용
			UserController userController = new UserController();
			data.clear();
			data.put("USER_TYPE", "ADMIN");
			data.put("STATUS" , "A");
			RowSet userRowSet = userController.select(data);
			if(userRowSet!=null&&userRowSet.size()>0){
				userID = userRowSet.getRow(0).getString("USER_ID");
			}
		}

        //삭제 컨텐츠의 리스트업
        data.clear();
        data.put("CATEGORY_ID", categoryID);
        data.put("STATUS", "A");
        RowSet contentRowSet = super.select(data);
		
        if(contentRowSet!=null&&contentRowSet.size()>0){
        	
            String[] contentList = new String[contentRowSet.size()];
             
            for(int i=0 ; i<contentRowSet.size() ; i++){
            	contentList[i] = contentRowSet.getRow(i).getString("CONTENT_ID");
            }
            
			if(contentList!=null && contentList.length > 0 && deleteRange!=null){
				try{

					// 태스크 처리 : 리뷰, 요청 WIP에서 삭제
					TaskController taskController = new TaskController();
					// Open REVIEW tasks in WIP for these contents are removed before the content
					// itself.
					taskController.deleteTask(contentList, "REVIEW", "WIP");
					
					data.clear();
					data.put("CONTENT_LIST", contentList);
					data.put("USER_ID", userID);
					data.put("DELETE_RANGE", deleteRange);
					deleteContent(data);
					
				}catch(Exception e){
					e.printStackTrace();
					reason="F";
				}
				
			}
		}
        return reason;
	}

	/**
	 * currentVersion must be major.minor with integer parts; lastIndexOf splits on the last dot,
	 * so 1.10 gives major 1 and minor 10.
	 */
	public String getNewContentVersion(String contentID, String currentVersion, String contentState, String versionUpdateType) {
		
		int majorVersion = Integer.parseInt(currentVersion.substring(0, currentVersion.lastIndexOf(".")));
		int minorVersion = Integer.parseInt(currentVersion.substring(currentVersion.lastIndexOf(".")+1, currentVersion.length()));

		// A null versionUpdateType is read from the content's ME_VERSION_UPDATE_TYPE extension
		// attribute; if that is missing too, it stays null and counts as L0.
		if(versionUpdateType == null) {
			Hashtable params = new Hashtable();
			RowSet rowset;
			Row row;
			
			params.put("CONTENT_ID", contentID);
			params.put("ATTRIBUTE", "ME_VERSION_UPDATE_TYPE");
			rowset = (RowSet)Request.request(Request.SELECT, "CONTENT_EXTENSION", params);
			if(rowset != null && rowset.size() != 0) {
				row = rowset.getRow(0);
				versionUpdateType = row.getString("VALUE");
			}
		}
		
		// L0 or null bumps the minor number for WIP content and otherwise the major with minor 0
		// (2.3 WIP gives 2.4, 2.3 APPROVED gives 3.0). L1 always bumps the minor, L2 always bumps
		// the major, and L3 keeps the version. Any other value returns null.
		if(versionUpdateType == null || versionUpdateType.equals("L0")) {
			if("WIP".equalsIgnoreCase(contentState)) {
				return majorVersion + "." + (++minorVersion);
			} else {
				return (++majorVersion) + "." + "0";
			}
		} else if(versionUpdateType.equals("L1")) {
			return majorVersion + "." + (++minorVersion);
		} else if(versionUpdateType.equals("L2")) {
			return (++majorVersion) + ".0";
		} else if(versionUpdateType.equals("L3")){
			return currentVersion;
		}
		
		return null;
	}
	
	/**
	 * This form always reads the update type from the content's extension attributes.
	 */
	public String getNewContentVersion(String contentID, String currentVersion, String contentState) {
		return getNewContentVersion(contentID,currentVersion,contentState,null);
	}
	
	/**
	 * @param Hashtable params
	 * 		PREVIEW_TYPE : XML 일때 presentation preview 호출, 그 외에는 attach file preview 호출
	 * @return URL : 컨텐트 미리보기의 URL
	 */
	public String selectPreviewURL(Hashtable params) {
		PreviewBehavior previewBehavior = new PreviewBehavior(this);

		// Content Preview API 는 Presentation과 Attached File Preview 구분을 하여 다른 API 를 호출함.
		String previewType = (String)params.remove("PREVIEW_TYPE");

		try {
			if(previewType.equals("XML")) {
				return previewBehavior.selectPresentationPreviewURL(params);
			} else {
				return previewBehavior.selectAttachFilePreviewURL(params);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public RowSet selectContentVersionList(String contentID) {
		RowSet rs = null;
		try {
			ArrayList paramList = new ArrayList();
			paramList.add(contentID);
			Hashtable data = new Hashtable();
			data.put("PARAM", paramList);
			rs = (RowSet)Request.request(Request.QUERY, "SELECT_CONTENT_VERSION_LIST", data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rs;
	}
	
	public RowSet selectContentVersionInfo(String contentID, String version) {
		RowSet rs = null;
		try {
			// A null ID or version returns null without a query.
			if(contentID == null || version == null) return null;
			
			Hashtable data = new Hashtable();
			
			data.put("DATA_ID",contentID);
			data.put("VERSION",version);
			data.put("DATA_TYPE","CONTENT");
			rs = (RowSet)Request.request(Request.SELECT, "VERSION", data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rs;
	}
	
	/**
	 * Lists contents locked by check-out, one Hashtable per content with lock, content, check-out
	 * user and attachment details. Contents are skipped when the content info lookup is empty,
	 * when they have no attachment for the current version, or when AUTHOR users lack a DATA_PATH.
	 */
	public ArrayList selectCheckOutContentList(Hashtable params) {
		ArrayList checkOutContentList = new ArrayList();
		ArrayList paramList = new ArrayList();
		Hashtable data = new Hashtable();
		
		String id = (String)params.get("ID");
		String type = (String)params.get("TYPE");
		String userType = (String)params.get("USER_TYPE");
		String userID = (String)params.get("USER_ID");
		String sortColumn = (String)params.get("SORTING_COLUMN");
		String sortType = (String)params.get("SORTING_TYPE");
		
		// with locked member's content
		// - N : member's content will not be included to the returning row set
		String includeMemberContent = (String)params.get("INCLUDE_MEMBER_CONTENT");

		// Without SORTING_COLUMN the sort defaults to CREATE_DATE DESC, overriding any
		// SORTING_TYPE. With SORTING_COLUMN set, SORTING_TYPE must be non-null because equals is
		// called on it.
		if(sortColumn == null) {
			sortColumn = "CREATE_DATE";
			sortType = "DESC";
		}

		if(includeMemberContent == null) includeMemberContent = "Y";
		
		String queryCommand = "";
		try {
			RowSet rs = null;

			paramList.clear();
			paramList.add(userID);
			
			// The query name is built from scope, sort column and direction. TYPE SITE,
			// SORTING_COLUMN SITE_NAME and SORTING_TYPE ASC give
			// SELECT_CHECKOUT_CONTENT_LIST_BY_SITE_SNAME_ASC with parameters userID then ID. A
			// null or ROOT TYPE uses the unscoped query with userID alone.
			if(type != null && !type.equals("ROOT")) {
				if(type != null && type.equals("SITE")) {
					if(sortColumn.equals("SITE_NAME")) {
						queryCommand = "SELECT_CHECKOUT_CONTENT_LIST_BY_SITE_SNAME_";
					} else if(sortColumn.equals("CREATE_DATE")) {
						queryCommand = "SELECT_CHECKOUT_CONTENT_LIST_BY_SITE_CDATE_";
					}
					paramList.add(id);
				} else {
					if(sortColumn.equals("SITE_NAME")) {
						queryCommand = "SELECT_CHECKOUT_CONTENT_LIST_BY_CATEGORY_SNAME_";
					} else if(sortColumn.equals("CREATE_DATE")) {
						queryCommand = "SELECT_CHECKOUT_CONTENT_LIST_BY_CATEGORY_CDATE_";
					}
					paramList.add(id);
				}
			} else {
				if(sortColumn.equals("SITE_NAME")) {
					queryCommand = "SELECT_CHECKOUT_CONTENT_LIST_SNAME_";
				} else if(sortColumn.equals("CREATE_DATE")) {
					queryCommand = "SELECT_CHECKOUT_CONTENT_LIST_CDATE_";
				}
			}

			// Any value other than DESC selects ASC.
			if(sortType.equals("DESC")) {
				queryCommand += "DESC";
			} else {
				queryCommand += "ASC";
			}
			data.clear();
			data.put("PARAM", paramList);
			rs = (RowSet)Request.request(Request.QUERY, queryCommand, data);

			if(rs == null || rs.size() == 0) return checkOutContentList;
			
			
			ContentSetController csController = new ContentSetController();
			
			for(int i=0; i<rs.size(); i++) {
				Row row = rs.getRow(i);
				
				String contentID = row.getString("DATA_ID");
				Hashtable checkOutContent = new Hashtable();

                // 컨텐츠 잠금 유형 조회
               int lockType = csController.selectLockType(contentID);
                // Lock type 1 rows are dropped when INCLUDE_MEMBER_CONTENT is N; LOCK_TYPE is
                // recorded only when members' content is included.
                if("N".equals(includeMemberContent)){
                    if(lockType == 1){
                        continue;
                    }
                }else{
                     checkOutContent.put("LOCK_TYPE", lockType+""); 
                }

				checkOutContent.put("CHECKOUT_DATE", row.getString("CREATE_DATE"));
				checkOutContent.put("CONTENT_ID", contentID);
				
				String dataPath = row.getString("DATA_PATH");
				
				// USER_TYPE must be non-null here, and AUTHOR users only get locks that carry a
				// DATA_PATH. Backslashes become forward slashes, so C:\work\a becomes C:/work/a.
				if(userType.equals("AUTHOR") && (dataPath == null || dataPath.length() == 0)) continue;
				if(dataPath != null && dataPath.length() > 0) {
					if(dataPath.indexOf("\\") != -1) { dataPath = dataPath.replace('\\', '/'); }
					
					checkOutContent.put("DATA_PATH", dataPath);
				}
				
				
				// 컨텐츠 정보 설정
				paramList.clear();
				// paramList and data are reused for the per-row lookups; the list query has
				// already run, so it is not affected.
				paramList.add(contentID);
				data.clear();
				data.put("PARAM", paramList);
				RowSet contentInfo = (RowSet)Request.request(Request.QUERY, "SELECT_CONTENT_INFO", data);
				if(contentInfo == null || contentInfo.size() == 0) continue;
				
				Row contentRow = contentInfo.getRow(0);
				checkOutContent.put("CONTENT_NAME", contentRow.getString("NAME"));
				checkOutContent.put("VERSION", contentRow.getString("VERSION"));
				checkOutContent.put("IS_ENCRYPT", "N");               
				checkOutContent.put("IS_PREVIEW", contentRow.getString("IS_PREVIEW"));
				checkOutContent.put("CONTENT_TYPE", contentRow.getString("CONTENT_TYPE"));
				checkOutContent.put("ENTRY_TEMPLATE_ID", contentRow.getString("ENTRY_TEMPLATE_ID"));
				checkOutContent.put("CATEGORY_FULL_PATH", contentRow.getString("SITE_NAME") + "/" + contentRow.getString("FULL_PATH"));
				checkOutContent.put("CATEGORY_ID", contentRow.getString("CATEGORY_ID"));
				checkOutContent.put("SITE_NAME", contentRow.getString("SITE_NAME"));
				
				// 컨텐츠 Lock 사용자 정보 설정
				String checkoutUserName = "Unknown User";
				RowSet userInfo = null;
				// For AUTHOR the requesting userID's name is looked up; for other types the lock
				// row's USER_ID. A missing user leaves Unknown User.
				if("AUTHOR".equalsIgnoreCase(userType)) {
					data.clear();
					data.put("_COLUMNS", "NAME");
					data.put("USER_ID", userID);
					userInfo = (RowSet)Request.request(Request.SELECT, "USER", data);
				} else {
					data.clear();
					data.put("_COLUMNS", "NAME");
					data.put("USER_ID", row.getString("USER_ID"));
					userInfo = (RowSet)Request.request(Request.SELECT, "USER", data);
				}
				
				if(userInfo != null && userInfo.size() > 0) {
					checkoutUserName = userInfo.getRow(0).getString("NAME");
				}
				checkOutContent.put("CHECKOUT_USER_NAME", checkoutUserName);		
				
				// 첨부파일 정보 설정
				ArrayList attchFileNameList = new ArrayList();
				String mainFileName = "";
				
				data.clear();
				data.put("DATA_ID", contentID);
				data.put("DATA_TYPE", "CONTENT");
				data.put("VERSION", contentRow.getString("VERSION"));
				RowSet attachFileInfo = (RowSet)Request.request(Request.SELECT, "ATTACH_FILE", data);
				
				if(attachFileInfo != null && attachFileInfo.size() > 0) {
					for(int j=0; j<attachFileInfo.size(); j++) {
						String attachFileName = attachFileInfo.getRow(j).getString("FILE_NAME");
						String doOpen = attachFileInfo.getRow(j).getString("DO_OPEN");
						
						attchFileNameList.add(attachFileName);
						// The main file is the last attachment flagged DO_OPEN Y; with none
						// flagged it falls back to the first attachment.
						if("Y".equals(doOpen)) {
							mainFileName = attachFileName;
						}
					}
				}
				
				// Content without an attachment for its current version is left out of the result
				// entirely.
				if(attchFileNameList == null || attchFileNameList.size()<=0) continue;

				if(mainFileName.length() == 0) {
					mainFileName = (String)attchFileNameList.get(0);
				}
				
				checkOutContent.put("ATTACH_FILE_NAME_LIST", attchFileNameList);
				checkOutContent.put("MAIN_FILE_NAME", mainFileName);
				checkOutContentList.add(checkOutContent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return checkOutContentList;
	}
	
	/**
	 * Same per-row shape as selectCheckOutContentList, with differences. The query depends on
	 * USER_TYPE: AUTHOR and SUPER_AUTHOR get the author query filtered by userID, others the admin
	 * query. DATA_PATH is optional. Rows come from SELECT_LOCKED_CONTENT_INFO, without
	 * ENTRY_TEMPLATE_ID. Contents without attachments stay listed but lack ATTACH_FILE_NAME_LIST
	 * and MAIN_FILE_NAME.
	 */
	public ArrayList selectLockedContentList(Hashtable params) {
		ArrayList checkOutContentList = new ArrayList();
		ArrayList paramList = new ArrayList();
		Hashtable data = new Hashtable();
		
		String userType = (String)params.get("USER_TYPE");
		String userID = (String)params.get("USER_ID");
		String sortColumn = (String)params.get("SORTING_COLUMN");
		String sortType = (String)params.get("SORTING_TYPE");
		
		String includeMemberContent = (String)params.get("INCLUDE_MEMBER_CONTENT");

		if(sortColumn == null) {
			sortColumn = "CREATE_DATE";
			sortType = "DESC";
		}

		if(includeMemberContent == null) includeMemberContent = "Y";
		
		String queryCommand = "";
		try {
			RowSet rs = null;

			// USER_TYPE SUPER_AUTHOR with default sorting gives
			// SELECT_AUTHOR_LOCKED_CONTENT_LIST_CDATE_DESC.
			if("AUTHOR".equalsIgnoreCase(userType) || "SUPER_AUTHOR".equalsIgnoreCase(userType)) {
				if(sortColumn.equals("SITE_NAME")) {
					queryCommand = "SELECT_AUTHOR_LOCKED_CONTENT_LIST_SNAME_";
				} else if(sortColumn.equals("CREATE_DATE")) {
					queryCommand = "SELECT_AUTHOR_LOCKED_CONTENT_LIST_CDATE_";
				}
	
				if(sortType.equals("DESC")) {
					queryCommand += "DESC";
				} else {
					queryCommand += "ASC";
				}
				paramList.clear();
				paramList.add(userID);
				data.clear();
				data.put("PARAM", paramList);
				rs = (RowSet)Request.request(Request.QUERY, queryCommand, data);
			} else {
				if(sortColumn.equals("SITE_NAME")) {
					queryCommand = "SELECT_ADMIN_LOCKED_CONTENT_LIST_SNAME_";
				} else if(sortColumn.equals("CREATE_DATE")) {
					queryCommand = "SELECT_ADMIN_LOCKED_CONTENT_LIST_CDATE_";
				}
	
				if(sortType.equals("DESC")) {
					queryCommand += "DESC";
				} else {
					queryCommand += "ASC";
				}
				// The admin query is sent an empty table, so it takes no positional parameters.
				data.clear();
				rs = (RowSet)Request.request(Request.QUERY, queryCommand, data);
			}
			
			if(rs == null || rs.size() == 0) return checkOutContentList;

			ContentSetController csController = new ContentSetController();
			
			for(int i=0; i<rs.size(); i++) {
				Row row = rs.getRow(i);
				
				String contentID = row.getString("DATA_ID");
				Hashtable checkOutContent = new Hashtable();

				int lockType = csController.selectLockType(contentID);
				if("N".equals(includeMemberContent)){
					if(lockType == 1){
						continue;
					}
				}else{
					checkOutContent.put("LOCK_TYPE", lockType+""); 
				}
				checkOutContent.put("CHECKOUT_DATE", row.getString("CREATE_DATE"));
				checkOutContent.put("CONTENT_ID", contentID);
				
				String dataPath = row.getString("DATA_PATH");
				if(dataPath != null && dataPath.length() > 0) {
					if(dataPath.indexOf("\\") != -1) { dataPath = dataPath.replace('\\', '/'); }
					
					checkOutContent.put("DATA_PATH", dataPath);
				}
				
				// 컨텐츠 정보 설정
				paramList.clear();
				paramList.add(contentID);
				data.clear();
				data.put("PARAM", paramList);
				RowSet contentInfo = (RowSet)Request.request(Request.QUERY, "SELECT_LOCKED_CONTENT_INFO", data);
				if(contentInfo == null || contentInfo.size() == 0) continue;
				
				Row contentRow = contentInfo.getRow(0);
				checkOutContent.put("CONTENT_NAME", contentRow.getString("NAME"));
				checkOutContent.put("VERSION", contentRow.getString("VERSION"));
				checkOutContent.put("IS_ENCRYPT", "N");
				checkOutContent.put("IS_PREVIEW", contentRow.getString("IS_PREVIEW"));
				checkOutContent.put("CONTENT_TYPE", contentRow.getString("CONTENT_TYPE"));
				checkOutContent.put("CATEGORY_FULL_PATH", contentRow.getString("SITE_NAME") + "/" + contentRow.getString("FULL_PATH"));
				checkOutContent.put("CATEGORY_ID", contentRow.getString("CATEGORY_ID"));
				checkOutContent.put("SITE_NAME", contentRow.getString("SITE_NAME"));
				
				// 컨텐츠 Lock 사용자 정보 설정
				String checkoutUserName = "Unknown User";
				
				RowSet userInfo = null;
				// Only AUTHOR, not SUPER_AUTHOR, gets the requester's own name; every other type
				// reads the lock row's USER_ID.
				if("AUTHOR".equalsIgnoreCase(userType)) {
					data.clear();
					data.put("_COLUMNS", "NAME");
					data.put("USER_ID", userID);
					userInfo = (RowSet)Request.request(Request.SELECT, "USER", data);
				} else {
					data.clear();
					data.put("_COLUMNS", "NAME");
					data.put("USER_ID", row.getString("USER_ID"));
					userInfo = (RowSet)Request.request(Request.SELECT, "USER", data);
				}
				
				if(userInfo != null && userInfo.size() > 0) {
					checkoutUserName = userInfo.getRow(0).getString("NAME");
				}
				checkOutContent.put("CHECKOUT_USER_NAME", checkoutUserName);
				
				// 첨부파일 정보 설정
				ArrayList attchFileNameList = new ArrayList();
				String mainFileName = "";
				
				data.clear();
				data.put("DATA_ID", contentID);
				data.put("DATA_TYPE", "CONTENT");
				data.put("VERSION", contentRow.getString("VERSION"));
				RowSet attachFileInfo = (RowSet)Request.request(Request.SELECT, "ATTACH_FILE", data);
				
				if(attachFileInfo != null && attachFileInfo.size() > 0) {
					for(int j=0; j<attachFileInfo.size(); j++) {
						String attachFileName = attachFileInfo.getRow(j).getString("FILE_NAME");
						String doOpen = attachFileInfo.getRow(j).getString("DO_OPEN");
						
						attchFileNameList.add(attachFileName);
						if("Y".equals(doOpen)) {
							mainFileName = attachFileName;
						}
					}
				}
				
				// 첨부파일이 없다면 첨부파일 정보는 저장하지 않음
				if(attchFileNameList != null && attchFileNameList.size() > 0) {
					
					if(mainFileName.length() == 0) {
						mainFileName = (String)attchFileNameList.get(0);
					}
					
					checkOutContent.put("ATTACH_FILE_NAME_LIST", attchFileNameList);
					checkOutContent.put("MAIN_FILE_NAME", mainFileName);
				}
				
				checkOutContentList.add(checkOutContent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return checkOutContentList;
	}
	
	/**
	 * Reads one file of the content's current version as a string. HTML and BINARY use the stored
	 * FILE_NAME. Otherwise FILE_EXT XML gives <version>.<FILE_EXT>, so version 1.2 with FILE_EXT
	 * xml gives 1.2.xml. Any other extension gives the FILE_NAME parameter plus the extension. A
	 * failure is printed and null returned.
	 */
	public String getContentString(Hashtable params) {
		String content_id = null;
		String category_id = null;
		String content_version = null;
		String file_ext = null;
		String content_type = null;
		String contentString = null;
		String path = null;
		String name = null;
		
		RowSet rs = null;
		Row row = null;
		Hashtable data = new Hashtable();
		
		try {
			content_id = (String)params.get("CONTENT_ID");
			file_ext = (String)params.get("FILE_EXT");
			
			data.clear();
			data.put("CONTENT_ID", content_id);
			rs = (RowSet)Request.request(Request.SELECT, "CONTENT", data);
			row = rs.getRow(0);

			category_id = row.getString("CATEGORY_ID");
			content_version = row.getString("VERSION");
			content_type = row.getString("CONTENT_TYPE");
			
			data.clear();
			data.put("CATEGORY_ID", category_id);
			data.put("CONTENT_ID", content_id);
			data.put("CONTENT_VERSION", content_version);
			data.put("TARGET", "CONTENT");
			
			path = (String)Request.request(Request.SYSTEM, "REPOSITORY_PATH", data);
			if(content_type.equalsIgnoreCase("HTML") || content_type.equalsIgnoreCase("BINARY")) {
				name = row.getString("FILE_NAME");				
			} else if(file_ext.equalsIgnoreCase("XML")) {
				name = content_version + "." +file_ext;	
			} else {
				String mainFile = (String)params.get("FILE_NAME");
				name = mainFile + "." + file_ext;
			} 
	
			data.clear();
			// _TYPE _STRING makes READ return the file text as a String, unlike the _STREAM form
			// used for the batch list file.
			data.put("_TYPE", new Integer(Request._STRING));
			data.put("_PATH", path);
			data.put("_NAME", name);
			
			contentString = (String)Request.request(Request.READ, "CONTENT", data);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return contentString;
	}
	
	/**
	 * Clears the content's result folder under the TEMPFILE repository path, then deploys
	 * EXECUTE_CONTENT to the listed servers with NOT_USE_SERVER_GROUP. viewExecuteResult reads
	 * per-server result files from this same folder, so clearing it first keeps an earlier run's
	 * results from being read.
	 */
	public void executeContent(String userID, String contentID, String[] serverIDList, int deployClassifier) {
		ArrayList contentList = new ArrayList();
		contentList.add(contentID);
		Hashtable data = new Hashtable();
		
		data.clear();
		data.put("TARGET", "TEMPFILE");
		String tempfilePath = (String)Request.request(Request.SYSTEM, "REPOSITORY_PATH", data);

		// The separator check avoids a doubled slash; either way the folder is the temp path plus
		// contentID/.
		if(tempfilePath.endsWith("/") || tempfilePath.endsWith("\\")) {
			tempfilePath += contentID + "/";
		} else {
			tempfilePath += "/" + contentID + "/";
		}
		
		File tempfile = new File(tempfilePath);
		File[] file = tempfile.listFiles();
		if(file != null && file.length > 0) {
			for(int j=0; j<file.length; j++) {
				// Only direct entries are deleted; File.delete does not remove a non-empty
				// subfolder.
				file[j].delete();
			}
		}
		
		Vector serverList = new Vector();
		for(int i=0; i<serverIDList.length; i++) {
			serverList.add(serverIDList[i]);
		}
		deployContent(DeployConstants.EXECUTE_CONTENT, deployClassifier, serverList,
				DeployConstants.NOT_USE_SERVER_GROUP, contentList, null, null, userID);
	}
	
	/**
	 * The three deployContentTo helpers differ only in server group; each sends DEPLOY_CONTENT
	 * with classifier 0 and no explicit servers, so deployContent takes the group-based form.
	 */
	public void deployContentToTestServer(String userID, String[] contentIDList) {
		ArrayList contentList = new ArrayList();
		for(int i=0; i<contentIDList.length; i++) {
			contentList.add(contentIDList[i]);
		}
		deployContent(DeployConstants.DEPLOY_CONTENT, 0, null, DeployConstants.TEST_SERVER, contentList, null, null, userID);
	}
	
	public void deployContentToStagingServer(String userID, String[] contentIDList) {
		ArrayList contentList = new ArrayList();
		for(int i=0; i<contentIDList.length; i++) {
			contentList.add(contentIDList[i]);
		}
		deployContent(DeployConstants.DEPLOY_CONTENT, 0, null, DeployConstants.STAGING_SERVER, contentList, null, null, userID);
	}
	
	public void deployContentToRealServer(String userID, String[] contentIDList) {
		ArrayList contentList = new ArrayList();
		for(int i=0; i<contentIDList.length; i++) {
			contentList.add(contentIDList[i]);
		}
		deployContent(DeployConstants.DEPLOY_CONTENT, 0, null, DeployConstants.REAL_SERVER, contentList, null, null, userID);
	}

	public void deployContent(int deployCommand, int deployClassifier, Vector deployServerList,
			int deployServerGroup, ArrayList deployContentList, ArrayList deployContentVersionList,
			Hashtable deployContentSetData, String deployUserID) {
		// Commands 1, 500 and 531 use the explicit-server form only when deployServerList holds at
		// least one server, otherwise the server-group form. 510 and 520 always pass classifier
		// and version list, and the servers chosen (executeContent's; none for a delete).
		switch(deployCommand) {
			case 1:
			case DeployConstants.DEPLOY_CONTENT:
			case DeployConstants.BATCH_CONTENT:
				if(deployServerList != null && deployServerList.size() > 0) {
					DeployManager.action(deployCommand, deployClassifier, deployServerGroup, deployUserID, deployContentList, deployServerList, deployContentVersionList, null);
				} else {
					DeployManager.action(deployCommand, deployUserID, deployContentList, deployServerGroup, null);
				}
			break;
			case DeployConstants.DELETE_CONTENT:
			case DeployConstants.EXECUTE_CONTENT:
				DeployManager.action(deployCommand, deployClassifier, deployServerGroup, deployUserID, deployContentList, deployServerList, deployContentVersionList, null);
			break;
			
			default:
				DeployManager.action(deployCommand, deployUserID, deployContentList, deployServerGroup, null);
			break;
		}
	}
	/**
	 * Same dispatch as the overload above, except that presentationList is passed to each
	 * DeployManager call instead of null.
	 */
	public void deployContent(int deployCommand, int deployClassifier, Vector deployServerList,
			int deployServerGroup, ArrayList deployContentList, ArrayList deployContentVersionList,
			Hashtable deployContentSetData, String deployUserID, Vector presentationList) {
		switch(deployCommand) {
			case 1:
			case DeployConstants.DEPLOY_CONTENT:
			case DeployConstants.BATCH_CONTENT:
				if(deployServerList != null && deployServerList.size() > 0) {
					DeployManager.action(deployCommand, deployClassifier, deployServerGroup, deployUserID, deployContentList, deployServerList, deployContentVersionList, presentationList);
				} else {
					DeployManager.action(deployCommand, deployUserID, deployContentList, deployServerGroup, presentationList);
				}
			break;
			case DeployConstants.DELETE_CONTENT:
			case DeployConstants.EXECUTE_CONTENT:
				DeployManager.action(deployCommand, deployClassifier, deployServerGroup, deployUserID, deployContentList, deployServerList, deployContentVersionList, presentationList);
			break;
			
			default:
				DeployManager.action(deployCommand, deployUserID, deployContentList, deployServerGroup, presentationList);
			break;
		}
	}

	public void deployListPage(String userID, ArrayList contentList) {
		Hashtable params = new Hashtable();
		String useListpage = (String) Request.request(Request.SYSTEM, "USE_LISTPAGE", params);
      
		// List pages are deployed when USE_LISTPAGE is TRUE or unanswered (null); any other value
		// skips them.
		if (useListpage == null || "TRUE".equals(useListpage)) {
			ListPageController listPageCtrl = new ListPageController();
			listPageCtrl.deploy(userID, contentList);
		}
	}
	
	/**
	 * Creates a new version from an older one. The number comes from getNewContentVersion, the
	 * target folder is emptied, the rollback version's files are copied in and its XML renamed,
	 * and attachment rows are duplicated. CONTENT and VERSION are then set to the new version in
	 * WIP and deployed to TEST_SERVER. Current 1.3 WIP, rollback 1.1, L0 gives 1.4, with 1.1.xml
	 * renamed 1.4.xml.
	 */
	public void rollbackContent(Hashtable params) {
		String contentID = (String)params.get("CONTENT_ID");
		String rollbackVersion = (String)params.get("ROLLBACK_VERSION");
		String userID = (String)params.get("USER_ID");
		String comments = (String)params.get("COMMENTS");
		String updateType = (String)params.get("UPDATE_TYPE");

		String sysdate = (String)Request.request(Request.SYSTEM, "DATE", null);
		ArrayList attachFileList = new ArrayList();
		String contentFileName = null;
		Hashtable data = new Hashtable();
		
		try {
			data.clear();
			data.put("CONTENT_ID", contentID);
			RowSet rs = super.select(data);
			
			// No CONTENT row ends the rollback before anything changes.
			if(rs == null || rs.size() == 0) return;
			
			Row row = rs.getRow(0);
			
			String contentState = row.getString("CONTENT_STATE");
			String contentVersion = row.getString("VERSION");
			String categoryID = row.getString("CATEGORY_ID");
			row.getString("CONTENT_TYPE");
			
			CategoryController categoryController = new CategoryController();
			String storageID = categoryController.getStorageID(categoryID);
			
			// 신규 버전 값 할당 및 물리적인 경로 취득
			String contentNewVersion = getNewContentVersion(contentID, contentVersion, contentState,updateType);
			String sourcePath = getContentPath(contentID, rollbackVersion, categoryID);
			String targetPath = getContentPath(contentID, contentNewVersion, categoryID);
		
			// With a null exclusion list every plain file already in the target folder is deleted
			// and subtracted from the size totals, so the copy starts from an empty folder.
			checkExistFiles(targetPath, categoryID, storageID, null);
			
			contentFileName = rollbackVersion + ".xml";

			data.clear();
			data.put("SOURCE_PATH", sourcePath);
			data.put("DEST_PATH", targetPath);
			data.put("FILE", "FALSE");
			Request.request(Request.COPY, "CONTENT", data);
			
			// 파일명 변경
			File file = new File(targetPath + "/" + rollbackVersion + ".xml");
			File tagetFile = new File(targetPath + "/" + contentNewVersion + ".xml");
			
			file.renameTo(tagetFile);
		
			// 목표 컨텐츠의 각각의 사이즈 정보 업데이트 (the renamed XML is among them)
			file = new File(targetPath);
			File[] copiedList = file.listFiles();
			// Each file now in the target folder is added to the storage and category totals.
			for(int i=0; i<copiedList.length; i++) {
				resetLengthInfo(storageID, categoryID, copiedList[i], "PLUS"); 
			}

			// 첨부파일 복사
			data.clear();
			data.put("DATA_ID", contentID);
			data.put("DATA_TYPE", "CONTENT");
			data.put("VERSION", rollbackVersion);
			RowSet rowset = (RowSet)Request.request(Request.SELECT, "ATTACH_FILE", data);
			if(rowset != null && rowset.size() != 0) {
				for(int i=0; i<rowset.size(); i++) {
					row = rowset.getRow(i);
					String attachFileName = row.getString("FILE_NAME");
					
					// attachFileList collects the copied names for checkAttachFilePolicy at the
					// end.
					attachFileList.add(attachFileName);
					
					data.clear();
					data.put("DATA_ID", contentID);
					data.put("DATA_TYPE", "CONTENT");
					data.put("VERSION", contentNewVersion);
					data.put("FILE_NAME", attachFileName);
					// A null DO_OPEN is stored as empty; ENTRY_PARAM_NAME is copied only when
					// present, with a log line otherwise.
					data.put("DO_OPEN", (row.getString("DO_OPEN") == null)?"":row.getString("DO_OPEN"));
					
					if(row.getString("ENTRY_PARAM_NAME") == null) {
						System.out.println("ContentController.rollbackContent() : ENTRY_PRAM_NAME 컬럼값이 null 입니다. "
								+  "CONTENT_ID : " + contentID + " version : " + rollbackVersion);
					} else {
						data.put("ENTRY_PARAM_NAME", row.getString("ENTRY_PARAM_NAME"));
					}
					Request.request(Request.INSERT, "ATTACH_FILE", data);
				}
			}
			
			// Content 테이블 업데이트
			data.clear();
			data.put("CONTENT_ID", contentID);
			data.put("VERSION", contentNewVersion);
			data.put("UPDATE_DATE", sysdate);
			data.put("UPDATE_USER_ID", userID);
			// The new version is always WIP, whatever state the content had.
			data.put("CONTENT_STATE", "WIP");
			super.update(data);
			
			// Version 테이블 업데이트
			data.clear();
			data.put("CONTENT_ID", contentID);
			data.put("VERSION", contentNewVersion);
			data.put("STATE", "WIP");
			data.put("USER_ID", userID);
			if(comments != null) {
				// COMMENTS arrive URL-encoded and are decoded with the request charset before
				// storage.
				comments = URLDecoder.decode(comments, Request.getCharSet());
				data.put("COMMENTS", comments);
			}
			insertContentVersion(data);

			ArrayList contentList = new ArrayList();
			contentList.add(contentID);
			deployContent(DeployConstants.DEPLOY_CONTENT, 0, null, DeployConstants.TEST_SERVER, contentList, null, null, userID);

			// Runs last, so older attachment versions are pruned against a set that already
			// includes the new version's rows.
			checkAttachFilePolicy(contentID, categoryID, storageID, attachFileList);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * For each content, starts one external java UploadFile process per ATTACH_FILE row, passing
	 * the file name and its path in the current version folder. Runtime.exec returns without
	 * waiting for the process. A null list returns at once; exceptions from exec propagate to the
	 * caller.
	 */
	public void uploadAttachFile(ArrayList contentList) throws Exception {
		if(contentList == null) return;
		
		Hashtable data = new Hashtable();
		RowSet rowSet = null;
		String version = null;
		String categoryID = null;
		
		for(int i=0; i<contentList.size(); i++) {
			String contentID = (String)contentList.get(i);
			
			data.clear();
			data.put("CONTENT_ID", contentID);
			rowSet = super.select(data);
			if(rowSet != null && rowSet.size() >0) {
				version = rowSet.getRow(0).getString("VERSION");
				categoryID = rowSet.getRow(0).getString("CATEGORY_ID");
			}
			
			data.clear();
			data.put("DATA_ID", contentID);
			data.put("DATA_TYPE", "CONTENT");
			rowSet = (RowSet)Request.request(Request.SELECT, "ATTACH_FILE", data);
			// A null attachment result skips the content.
			if(rowSet == null) continue;
			
			for(int j=0; j<rowSet.size(); j++) {
				String fileName = rowSet.getRow(j).getString("FILE_NAME");
				String contentPath = getContentPath(contentID, version, categoryID);
				
				// 인자를 배열로 넘겨 파일명이 그대로 하나의 인자로 전달되도록 함
				java.lang.Runtime.getRuntime().exec(new String[] {"java", "UploadFile", fileName, contentPath + "/" + fileName});
			}
		}
	}

	/**
	 * 컨텐트 버전 테이블 업데이트
	 * @param Hashtable data
	 * 		CONTENT_ID   : Content ID
	 * 		VERSION      : Content Version (default : 1.0)
	 * 		STATE         : 컨텐트 상태 (default : WIP)
	 * 		USER_ID      : User ID
	 * 		COMMENTS     : 의견 (디폴트 "")
	 */
	public void insertContentVersion(Hashtable data) {
		// Upserts the VERSION row for one content version. It selects by DATA_TYPE, DATA_ID and
		// VERSION, then inserts if nothing is found and updates otherwise, using the same table
		// extended with state, user, date and comments. Defaults are VERSION 1.0, STATE WIP and
		// empty COMMENTS.
		String sysdate = (String)Request.request(Request.SYSTEM, "DATE", null);
		
		// Check validate params
		String contentID = (String)data.get("CONTENT_ID");
		String contentVersion = (data.get("VERSION")!=null)?(String)data.get("VERSION"):"1.0";
		String contentState = (data.get("STATE")!=null)?(String)data.get("STATE"):"WIP";
		String userID = (String)data.get("USER_ID");
		String comments = (data.get("COMMENTS")!=null)?(String)data.get("COMMENTS"):"";
		
		try {
			Hashtable params = new Hashtable();
			params.put("DATA_TYPE", "CONTENT");
			params.put("DATA_ID", contentID);
			params.put("VERSION", contentVersion);
			RowSet rs = (RowSet)Request.request(Request.SELECT, "VERSION", params);
			
			// 버전 테이블 데이타 업데이트
			params.put("CONTENT_STATE", contentState);
			params.put("UPDATE_USER_ID", userID);
			params.put("CREATE_DATE", sysdate);
			if(comments != null) {
				params.put("COMMENTS", comments);
			}
			
			if(rs == null || rs.size() <= 0) {
				Request.request(Request.INSERT, "VERSION", params);
			} else {
				Request.request(Request.UPDATE, "VERSION", params);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void updateContentVersionInfo(Hashtable params) {
		try {
			Hashtable data = new Hashtable();
			// Only COMMENTS changes. The row is addressed by DATA_ID, VERSION and DATA_TYPE
			// CONTENT, and comments are URL-decoded first.
			data.put("DATA_ID", params.get("CONTENT_ID"));
			data.put("VERSION", params.get("VERSION"));
			
			String comments = (String)params.get("COMMENTS");

			if(comments != null) {
				comments = URLDecoder.decode(comments, Request.getCharSet());
				data.put("COMMENTS", comments);
			}

			data.put("DATA_TYPE", "CONTENT");
			
			Request.request(Request.UPDATE, "VERSION", data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 해당 배치일 배포가 유효한 컨텐츠 ID 목록
	 * @param Hashtable params<br>
	 * 		SITE_ID : ID of site (ALL : 전체 사이트)<br>
	 * 		DEPLOY_TYPE : 배포 유형<br>
	 * 		DEPLOY_DATE : 없거나 ALL 이면 전체 날짜<br>
	 * 		CONTENT_STATE : STAGING, APPOVED, EXPIRED, INACTIVE 등의 Status (없거나 ALL 이면 전체)<br>
	 * @return 컨텐츠 ID가 원소인 ArrayList
	 */
	public ArrayList selectDownloadContentList(Hashtable params) {
		// Returns content IDs of a batch deployment. A missing or ALL DEPLOY_DATE or CONTENT_STATE
		// becomes the % wildcard, and SITE_ID ALL picks the query without a site parameter.
		// SITE_ID S1, DEPLOY_TYPE T, no date and state ACTIVE give parameters S1, T, %, ACTIVE.
		ArrayList contentList = new ArrayList();
		Row row = null;
		RowSet rs = null;
		ArrayList paramList = new ArrayList();
		Hashtable data = new Hashtable();
		
		String siteID = (String)params.get("SITE_ID");
		String deployType = (String)params.get("DEPLOY_TYPE");
		String deployDate = (String)params.get("DEPLOY_DATE");
		String contentState = (String)params.get("CONTENT_STATE");

		try {
			// SITE_ID must be non-null; a failure is printed and the list gathered so far is
			// returned.
			if(siteID.equalsIgnoreCase("ALL")) {
				paramList.add(deployType);
				
				if(deployDate != null && !deployDate.equals("ALL")) {
					paramList.add(deployDate);
				} else {
					paramList.add("%");
				}
				
				if(contentState != null && !contentState.equals("ALL")) {
					paramList.add(contentState);
				} else {
					paramList.add("%");
				}
				
				data.put("PARAM", paramList);
				rs = (RowSet)Request.request(Request.QUERY, "SELECT_BATCH_DOWNLOADED_CONTENT_LIST", data);
			} else {
				paramList.add(siteID);
				paramList.add(deployType);
				
				if(deployDate != null && !deployDate.equals("ALL")) {
					paramList.add(deployDate);
				} else {
					paramList.add("%");
				}
				
				if(contentState != null && !contentState.equals("ALL")) {
					paramList.add(contentState);
				} else {
					paramList.add("%");
				}
				
				data.put("PARAM", paramList);
				rs = (RowSet)Request.request(Request.QUERY, "SELECT_BATCH_DOWNLOADED_CONTENT_LIST_BY_SITE", data);
			}

			if(rs != null && rs.size() > 0) {
				for(int i=0; i<rs.size(); i++) {
					row = rs.getRow(i);
					contentList.add(row.getString("CONTENT_ID"));
				}
				return contentList;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contentList;
	}
	
	public void releaseLock(String userID, String contentID) {
		// Releases the content lock through the SYSTEM RELEASE_LOCK request. The active user's
		// USER_TYPE is passed along when that user exists; otherwise the key is absent.
		Hashtable data = new Hashtable();
		data.put("USER_ID", userID);
		data.put("STATUS", "A");
		UserController userController = new UserController();
		RowSet rowset = userController.select(data);
		// data is cleared after the user lookup so the STATUS filter does not reach the release
		// request.
		data.clear();
		if(rowset != null && rowset.size()>0){
			data.put("USER_TYPE",rowset.getRow(0).getString("USER_TYPE"));
		}
		data.put("DATA_TYPE", "CONTENT");
		data.put("USER_ID", userID);
		data.put("DATA_ID", contentID);
		data.put("TARGET", "LOCK");
		Request.request(Request.SYSTEM, "RELEASE_LOCK", data);
	}
	
	public void updateLock(String userID, String contentID, String userIP, String userPort) {
		// Refreshes this user's existing lock: LOCK_ID is added to the lookup keys, IP and port
		// are set when given, and CREATE_DATE is reset to now. Without a lock row nothing is
		// written.
		Hashtable data = new Hashtable();
		data.put("DATA_TYPE", "CONTENT");
		data.put("USER_ID", userID);
		data.put("DATA_ID", contentID);
		RowSet rs = (RowSet)Request.request(Request.SELECT, "LOCK", data);
		if(rs != null && rs.size() > 0) {
			String lockID = rs.getRow(0).getString("LOCK_ID");
			data.put("LOCK_ID", lockID);
			
			if(userIP != null) data.put("USER_IP", userIP);
			if(userPort != null) data.put("USER_PORT", userPort);
			
			String sysdate = (String)Request.request(Request.SYSTEM, "DATE", null);
			data.put("CREATE_DATE", sysdate);
			Request.request(Request.UPDATE, "LOCK", data);
		}
	}
	
	public RowSet selectLockContent() {
		RowSet rs = null;
		Hashtable params = new Hashtable();
		try {
			rs = (RowSet)Request.request(Request.QUERY, "LOCK_CONTENT_LIST", params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rs;
	}

	/**
	 * 컨텐트의 배포 대상 서버 ID 목록
	 * @param contentID
	 * @param SERVER_GROUP : 101(TEST), 102(REAL), 그 외는 전체
	 * @return 서버 ID 목록
	 */
	public ArrayList getDeployServerList(String contentID,int SERVER_GROUP) {
		// TEST_SERVER maps to TEST and REAL_SERVER to REAL. Any other code, including STAGING,
		// becomes the % wildcard used elsewhere in this class for all values.
		ArrayList deployServerList = new ArrayList();
		String serverGroup = null;

		switch(SERVER_GROUP) {
		case DeployConstants.TEST_SERVER:
			serverGroup = "TEST";
			break;
		case DeployConstants.REAL_SERVER:
			serverGroup = "REAL";
			break;
		}
		
		if(serverGroup == null) {
			serverGroup = "%";
		}
		
		ArrayList paramList = new ArrayList();
		paramList.add(contentID);
		paramList.add(serverGroup);
		
		Hashtable params = new Hashtable();
		params.put("PARAM",paramList);
		
		RowSet serverList = (RowSet)Request.request(Request.QUERY, "SELECT_SENDER_LIST", params);
		if(serverList == null || serverList.size() <=0) return deployServerList;
			
		for(int i=0; i<serverList.size(); i++) {
			deployServerList.add(serverList.getRow(i).getString("SERVER_ID"));
		}

		return deployServerList;
	}
	
	/**
	 * Prunes old attachment files by extension under the FILE_TYPE VERSION_LEVEL. For level 1 or
	 * 2, count is the total number of attachment rows minus the level, and the first count rows,
	 * oldest by VERSION, are checked. Rows with the same extension lose their file and row. With
	 * three .doc rows (1.0, 1.1, 1.2) and level 1, count is 2, so 1.0 and 1.1 go and 1.2 stays.
	 */
	public void checkAttachFilePolicy(String contentID, String categoryID, String storageID, ArrayList allAttachFiles) {
		
		// storageID may be null; it is then looked up from the category.
		if(storageID == null) {
			CategoryController categoryController = new CategoryController();
			storageID = categoryController.getStorageID(categoryID);
		}
		Hashtable params = new Hashtable();

		// 버전별 컨텐트 리스트 가져옴.
		params.put("DATA_ID", contentID);
		params.put("DATA_TYPE", "CONTENT");
		params.put("SORTING_COLUMN", "VERSION");
		params.put("SORTING_TYPE", "ASC");
		// All attachment rows of the content across versions, sorted by VERSION ascending; this
		// set is read once and reused for every extension below.
		RowSet versionListSet = (RowSet)Request.request(Request.SELECT, "ATTACH_FILE", params);
		
		if(versionListSet == null || versionListSet.size()==0) return;
		
		for(int i = 0; i < allAttachFiles.size(); i++) {
			String fileName = (String)allAttachFiles.get(i);
			
			int extIndex = fileName.lastIndexOf(".");
			if(extIndex == -1) continue;
			
			// The extension is upper-cased for the FILE_TYPE lookup, so report.Docx gives DOCX;
			// names without a dot are skipped.
			String fileExt = fileName.substring(extIndex + 1, fileName.length()).toUpperCase();
			
			params.clear();
			params.put("FILE_TYPE",fileExt);
			RowSet rowset = (RowSet)Request.request(Request.SELECT, "FILE_TYPE", params);
			if(rowset == null || rowset.size()==0) continue;
			
			Row row = rowset.getRow(0);
			String level = row.getString("VERSION_LEVEL");
			level = level.trim();
			
			if(level.equalsIgnoreCase("1") || level.equalsIgnoreCase("2")) { // 최신 1개 또는 2개
				int levelInt = Integer.parseInt(level);
				int count = versionListSet.size() - levelInt;
				
				if(count >= 1) {
					for(int j=0;j<count;j++) {
						Row versionRow = versionListSet.getRow(j);
						String version = versionRow.getString("VERSION");
						String versionFileName = versionRow.getString("FILE_NAME");
						int versionFileExtIndex = versionFileName.lastIndexOf(".");
						
						if(versionFileExtIndex == -1) continue;
						String versionFileExt = versionFileName.substring(versionFileExtIndex + 1, versionFileName.length());
						
						if(versionFileExt.equalsIgnoreCase(fileExt)) {
							String path = getContentPath(contentID, version, categoryID);
							File attachFile = new File(path, versionFileName);
							
							// The exists check also skips rows whose files are already gone, so
							// such a row stays in ATTACH_FILE.
							boolean exists = attachFile.exists();
							if(exists){
								// 컨텐트 삭제에 따른 Length Info 업데이트
								resetLengthInfo(storageID, categoryID, attachFile, "MINUS");
								
								// DB 에서 삭제
								params.clear();
								params.put("DATA_ID", contentID);
								params.put("DATA_TYPE", "CONTENT");
								params.put("FILE_NAME", versionFileName);
								params.put("VERSION", version);
								Request.request(Request.DELETE, "ATTACH_FILE", params);
								
								// 물리적인 위치에서 삭제
								attachFile.delete();
							}
						}
					}
				}
			}
		}
	}

	public RowSet getContentVirtualInfo(String contentID) {
		ArrayList list = new ArrayList();
		list.add(contentID);
		
		Hashtable param = new Hashtable();
		param.put("PARAM", list);

		return (RowSet)Request.request(Request.QUERY, "SELECT_ADDED_ON_CONTENT_INFO", param);
	}

	public RowSet findFileName(Hashtable data) {
		RowSet rs = null;
		try {
			rs = (RowSet) Request.request(Request.SELECT, "CONTENT", data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rs;
	}
	
	public void resetLengthInfo(String storageID, String categoryID, File contentFile, String action) {
		// A null storage ID or 0 means no storage accounting. Otherwise storage used size and the
		// category's size and file count are adjusted by action, which this class passes as PLUS
		// or MINUS.
		if(storageID == null || storageID.equals("0")) return;
		
		StorageController storageController = new StorageController();
		CategoryController categoryController = new CategoryController();
		
		// 컨텐트 변경에 따른 Storage 사용량 업데이트
		storageController.updateUsedSize(storageID, action, contentFile);
		// 컨텐트 변경에 따른 해당 카테고리 정보 Length Info 업데이트
		categoryController.updateSizeAndFileCount(categoryID, action, contentFile);
	}

	public void insertLockInfo(String contentID, String userID) {
		// ACCESS_CONTROL 에 쓰기 권한 정보 삽입
		Hashtable data = new Hashtable();
		data.put("DATA_TYPE", "CONTENT");
		data.put("DATA_ID", contentID);
		data.put("GROUP_ID", "0");
		data.put("ACCESS_TYPE", "WRITE");
		data.put("USER_ID", userID);
		Request.request(Request.INSERT, "ACCESS_CONTROL", data);
	}
	
	/**
	 * 해당 컨텐트의 버전에 해당된 첨부파일 목록을 가져옴.
	 * @param contentID
	 * @param contentVersion
	 * @return
	 */
	public RowSet selectAttachFileList(String contentID, String contentVersion) {
		Hashtable params = new Hashtable();
		params.put("DATA_TYPE", "CONTENT");
		params.put("DATA_ID", contentID);
		params.put("VERSION", contentVersion);
		params.put("SORTING_COLUMN", "ATTACH_FILE_ID");
		// Newest attachment first, by ATTACH_FILE_ID.
		params.put("SORTING_TYPE", "DESC");
		return (RowSet)Request.request(Request.SELECT, "ATTACH_FILE", params);
	}

	/**
	 * 해당 컨텐트의 현재 버전에 해당된 첨부파일 목록을 가져옴.
	 * @param contentID
	 * @return
	 */
	public RowSet selectAttachFileList(String contentID) {		
		Hashtable params = new Hashtable();
		params.put("CONTENT_ID", contentID);
		RowSet rs = (RowSet)Request.request(Request.SELECT, "CONTENT", params);
		
		if(rs == null || rs.size() == 0) {
			return null;
		}
		
		// Uses the version in the CONTENT row; no row gives null instead of an empty result.
		String contentVersion = rs.getRow(0).getString("VERSION");
		return selectAttachFileList(contentID,contentVersion);
	}
	
	public RowSet selectAttachedFileList(Hashtable param) {
		return (RowSet)Request.request(Request.SELECT, "ATTACH_FILE", param);
	}
	
	/**
	 * 첨부된 파일중에서 컨텐트 미리보기를 수행할 default file 정보변경.
	 * @param contentID
	 * @param contentVersion
	 * @param checkAttachFileIDList
	 */
	public void updateAttachFileOpenInfo(String contentID, String contentVersion, ArrayList checkAttachFileIDList) {

		// Sets DO_OPEN to Y exactly for the IDs in checkAttachFileIDList and to N for the rest of
		// that version. Rows already in the wanted state are not updated, and a null DO_OPEN
		// counts as N. Rows 10 (Y) and 11 (N) with list [11] update 10 to N and 11 to Y. The list
		// must hold IDs as Strings, since contains compares them with the row values.
		Hashtable params = new Hashtable();
		params.clear();
		params.put("DATA_ID", contentID);
		params.put("DATA_TYPE", "CONTENT");
		params.put("VERSION", contentVersion);
		RowSet rowset = (RowSet)Request.request(Request.SELECT, "ATTACH_FILE", params);
		Row row = null;
		if(rowset == null || rowset.size() == 0) return;
		
		for(int i=0; i<rowset.size(); i++) {
			params.clear();
			
			row = rowset.getRow(i);
			String attachFileID = row.getString("ATTACH_FILE_ID");
			String doOpen = (row.getString("DO_OPEN") != null)?row.getString("DO_OPEN"):"N";
			
			// 조회하고자 하는 파일 ID가 DO_OPEN 아닐경우 DO_OPEN 수행함.
			if(checkAttachFileIDList.contains(attachFileID) && doOpen.equals("N")) {
				params.put("ATTACH_FILE_ID", attachFileID);
				params.put("DO_OPEN", "Y");
				Request.request(Request.UPDATE, "ATTACH_FILE", params);
			}
			// 조회 대상이 아닌 파일이 DO_OPEN 상태인 경우 해제함.
			else if(!checkAttachFileIDList.contains(attachFileID) && doOpen.equals("Y")) {
				params.put("ATTACH_FILE_ID", attachFileID);
				params.put("DO_OPEN", "N");
				Request.request(Request.UPDATE, "ATTACH_FILE", params);
			}
		}
	}

	/**
	 * 미리보기 서버 목록을 가져옴.
	 * @param categoryID
	 * @param contentID
	 * @return RowSet for preview server list
	 */
	public RowSet selectPreviewServerList(String categoryID, String contentID) {
		// SELECT_PREVIEW_LIST takes the category ID, then the content ID.
		ArrayList paramList = new ArrayList();
		paramList.add(categoryID);
		paramList.add(contentID);
		
		Hashtable params = new Hashtable();
		params.put("PARAM", paramList);

		return (RowSet)Request.request(Request.QUERY, "SELECT_PREVIEW_LIST", params);
	}
	
	/**
	 * 사용자의 Lock 정보에 저장된 DATA_PATH 를 가져옴.
	 * @param userID
	 * @param contentID
	 * @param dataType
	 * @return DATA_PATH, Lock 정보가 없으면 null
	 */
	public String selectDataPath(String userID, String contentID,String dataType) {
		
		Hashtable params = new Hashtable();
		
		params.put("DATA_ID", contentID);
		params.put("DATA_TYPE", dataType);
		params.put("USER_ID", userID);
		RowSet rowset = (RowSet)Request.request(Request.SELECT, "LOCK", params);
		
		if(rowset == null || rowset.size() ==0) return null;
		
		return rowset.getRow(0).getString("DATA_PATH");
	}

	/**
	 * 경로에 있는 파일 중 제외 목록에 없는 파일을 삭제함.
	 * @param path
	 * @param categoryID
	 * @param storageID
	 * @param exclusionFiles : null 이면 모든 파일 삭제
	 */
	public void checkExistFiles(String path, String categoryID, String storageID, ArrayList exclusionFiles) {
		File dir = new File(path);
		// A missing folder or a null listing returns without changes.
		if(!dir.exists()) return;
		
		File[] files = dir.listFiles();
		if(files == null) return;
		
		for(int i=0; i<files.length; i++) {
			// && binds tighter than ||, so a plain file is deleted when there is no exclusion list
			// or when its Util.getFileName name is not in the list. Subfolders are never touched,
			// and each deleted file is first subtracted from the size totals.
			if(files[i].isFile() && exclusionFiles == null
					|| files[i].isFile() && exclusionFiles != null && !exclusionFiles.contains(Util.getFileName(files[i].getName()))) {
				resetLengthInfo(storageID, categoryID, files[i], "MINUS");
				files[i].delete();
			}
		}
	}
	
	public void setAttacheFileSize(Hashtable param) {
		// TARGET is added to the caller's table before the SYSTEM request, so param is changed in
		// place.
		param.put("TARGET", "LIMIT_ATTACHED_FILE_SIZE");
		Request.request(Request.SYSTEM, "ATTACHED_FILE_SIZE", param);
	}
	
	public String getAttachedFileSize() {
		return (String)Request.request(Request.SYSTEM, "LIMIT_ATTACHED_FILE_SIZE", new Hashtable());
	}
	
	public void checkOutToRemoteServer(String[] contentList, String userID) {
		ArrayList deployContentList = new ArrayList();
		for(int i=0; i<contentList.length; i++) {
			deployContentList.add(contentList[i]);
		}
		// Sends REMOTE_CHECK_OUT_CONTENT for the listed contents to WORK_SERVER with classifier 0
		// and no explicit server list.
		deployContent(DeployConstants.REMOTE_CHECK_OUT_CONTENT, 0, null, DeployConstants.WORK_SERVER, deployContentList, null, null, userID);
	}
	
	/**
	 * 컨텐트가 속한 카테고리 및 사이트 정보
	 * @param contentID
	 * @return CATEGORY_ID, CATEGORY_NAME, CATEGORY_FULL_PATH, SITE_ID, SITE_NAME
	 */
	public Hashtable getCategoryInfo(String contentID) {
		// Chains the CONTENT, CATEGORY and SITE lookups; if any is missing the empty table is
		// returned, so the five keys are filled only when all three rows exist.
		Hashtable contentInfo = new Hashtable();
		Hashtable data = new Hashtable();
		data.put("CONTENT_ID", contentID);
		RowSet content = (RowSet)Request.request(Request.SELECT, "CONTENT", data);
		if(content == null || content.size() == 0) return contentInfo;
		
		String categoryID = content.getRow(0).getString("CATEGORY_ID");
		data.clear();
		data.put("CATEGORY_ID", categoryID);
		RowSet category = (RowSet)Request.request(Request.SELECT, "CATEGORY", data);
		if(category == null || category.size() == 0) return contentInfo;
		
		String siteID = category.getRow(0).getString("SITE_ID");
		String categoryName = category.getRow(0).getString("NAME");
		String categoryFullPath = category.getRow(0).getString("FULL_PATH");
		data.clear();
		data.put("SITE_ID", siteID);
		RowSet site = (RowSet)Request.request(Request.SELECT, "SITE", data);
		if(site == null || site.size() == 0) return contentInfo;
		
		String siteName = site.getRow(0).getString("NAME");
		contentInfo.put("CATEGORY_ID", categoryID);
		contentInfo.put("CATEGORY_NAME", categoryName);
		contentInfo.put("CATEGORY_FULL_PATH", categoryFullPath);
		contentInfo.put("SITE_ID", siteID);
		contentInfo.put("SITE_NAME", siteName);
		return contentInfo;
	}
	
	/**
	 * 값을 1000 바이트 단위(ASCII 1바이트, 그 외 2바이트로 계산)로 나누어 최대 200개 키로 저장함.
	 * @param dataME
	 * @param key
	 * @param value
	 */
	public void checkLimitedLength(Hashtable dataME, String key, String value) {
		// A null value stores nothing.
		if(value == null) return;
		// An empty value stores an empty string under key; the loop then does not run because
		// there is no character to read.
		if(value.length() == 0) dataME.put(key, "");
		
		char c = ' ';
		int byteLength = 0;
		int charOffset = 0;
		int span = 200;
		int spanLength = 1000;
		int max = 200000;
		int startPoint = 0;
		String newKey = key;
		
		// Each outer pass fills one chunk and stores it under newKey. At most 200 chunks are
		// written, so text beyond the 200th chunk is not stored.
		for(int i=1; i<=200 && value.length()-1 >= charOffset; i++) {
			while(byteLength < 1000) {
				if(value.length()-1 < charOffset) {
					dataME.put(newKey, value.substring(startPoint, value.length()));
					break;
				}
				c = value.charAt(charOffset);
				// Chars 1 to 126 count as one byte and all others, including non-Latin text, as
				// two. A chunk closes before the char that would bring the count to 1000, so 2500
				// ASCII chars give chunks of 999, 999 and 502.
				if(c > '\0' && c < '\u007f') {
					if(byteLength + 1 >= 1000) {
						dataME.put(newKey, value.substring(startPoint, charOffset));
						break;
					}
					byteLength++;
				} else {
					if(byteLength + 2 >= 1000) {
						dataME.put(newKey, value.substring(startPoint, charOffset));
						break;
					}
					byteLength += 2;
				}
				charOffset++;
			}
			startPoint = charOffset;
			byteLength = 0;
			
			if(key != null && key.length() > 3) {
				int temp = key.indexOf("_HTML_");
				// Follow-on keys put the chunk number after the three-char prefix and drop _HTML_:
				// ME_BODY_HTML_ continues as ME_1_BODY, ME_2_BODY, the names selectContentMetadata
				// joins back, so such keys must contain _HTML_. Keys of three chars or fewer are
				// parsed as numbers, so key 5 continues with 6, then 7.
				newKey = key.substring(0, 3) + i + "_" + key.substring(3, temp);
			} else {
				newKey = (Integer.parseInt(key) + i) + "";
			}
		}
	}
	
	/**
	 * Same chunking as the Hashtable overload, but each chunk is concatenated onto the local
	 * dataME string as newKey, ContentConstants.delimKeyValue, the chunk and
	 * ContentConstants.delimEntry. Every key here must contain _HTML_.
	 */
	public void checkLimitedLength(String dataME, String key, String value) {
		if(value == null) return;
		
		char c = ' ';
		int byteLength = 0;
		int charOffset = 0;
		int span = 200;
		int spanLength = 1000;
		int max = 200000;
		int startPoint = 0;
		String newKey = key;
		
		for(int i=1; i<=200 && value.length()-1 >= charOffset; i++) {
			while(byteLength < 1000) {
				if(value.length()-1 < charOffset) {
					dataME = dataME + newKey + ContentConstants.delimKeyValue + value.substring(startPoint, value.length()) + ContentConstants.delimEntry;
					break;
				}
				c = value.charAt(charOffset);
				if(c > '\0' && c < '\u007f') {
					if(byteLength + 1 >= 1000) {
						dataME = dataME + newKey + ContentConstants.delimKeyValue + value.substring(startPoint, charOffset) + ContentConstants.delimEntry;
						break;
					}
					byteLength++;
				} else {
					if(byteLength + 2 >= 1000) {
						dataME = dataME + newKey + ContentConstants.delimKeyValue + value.substring(startPoint, charOffset) + ContentConstants.delimEntry;
						break;
					}
					byteLength += 2;
				}
				charOffset++;
			}
			startPoint = charOffset;
			byteLength = 0;
			
			int temp = key.indexOf("_HTML_");
			newKey = key.substring(0, 3) + i + "_" + key.substring(3, temp);
		}
	}
	
	public static String getContentStateInKOR(String state) {
		return getContentStateInKOR(state, false);
	}
	
	/**
	 * 컨텐트 상태값의 한글 표기
	 * @param engStr : 컨텐트 상태
	 * @param appendHTMLTag : true 이면 일부 상태를 강조 태그로 감쌈
	 * @return
	 */
	public static String getContentStateInKOR(String engStr, boolean appendHTMLTag) {
		// Maps state codes to Korean display labels. Only INACTIVE, EXPIRED and REJECTED are
		// wrapped in red bold font tags when appendHTMLTag is true, and unknown codes or null come
		// back unchanged.
		if("INACTIVE".equals(engStr)) {
			return appendHTMLTag ? "<font color='red'><B>배포안됨</B></font>" : "배포안됨";
		}
		if("EXPIRED".equals(engStr)) {
			return appendHTMLTag ? "<font color='red'><B>기간만료</B></font>" : "기간만료";
		}
		if("ACTIVE".equals(engStr)) {
			return "배포";
		}
		if("APPROVED".equals(engStr)) {
			return "승인완료";
		}
		if("WIP".equals(engStr)) {
			return "작업중";
		}
		if("STAGING".equals(engStr)) {
			return "승인대기중";
		}
		if("REJECTED".equals(engStr)) {
			return appendHTMLTag ? "<font color='red'><B>승인반려</B></font>" : "승인반려";
		}
		return engStr;
	}
	
	public HashMap getMaxContentMap(String userID, ArrayList contentIDList) {
		// Builds one Content per ID, each wrapping an ElletiaContentImpl and sharing one
		// categoryMap, one Policy and one Log whose level comes from MSAF_LOG_LEVEL. The map is
		// keyed by content ID, so a duplicate ID keeps the last object. An exception returns the
		// entries built so far.
		HashMap maxContentMap = new HashMap();
		HashMap categoryMap = new HashMap();
		try {
			if(contentIDList != null && contentIDList.size() > 0) {
				String contentID = null;
				String level = (String)Request.request(Request.SYSTEM, "MSAF_LOG_LEVEL", null);
				Policy policy = new Policy(false, false);
				Log log = new Log(level);
				
				for(int i=0; i<contentIDList.size(); i++) {
					contentID = (String)contentIDList.get(i);
					Content content = new Content(new ElletiaContentImpl(userID, contentID, categoryMap, new Hashtable(), log), policy);
					maxContentMap.put(contentID, content);
				}
				return maxContentMap;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return maxContentMap;
	}
	
	public HashMap getMaxContentMap(String userID, RowSet contentIDList) {
		HashMap maxContentMap = new HashMap();
		// Extracts CONTENT_ID from each row and delegates to the list overload; a null or empty
		// RowSet gives an empty map.
		ArrayList deployContentIDList = new ArrayList();
		try {
			if(contentIDList != null && contentIDList.size() > 0) {
				for(int i=0; i<contentIDList.size(); i++) {
					deployContentIDList.add(contentIDList.getRow(i).getString("CONTENT_ID"));
				}
				maxContentMap = getMaxContentMap(userID, deployContentIDList);
				return maxContentMap;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return maxContentMap;
	}

	/**
	 * 중복 첨부파일 검사. 항상 true 를 반환함.
	 * @param param
	 * @return true
	 */
	public boolean chaeckDuplicateAttachFile(Hashtable param) {
		return true;
	}

	public Hashtable viewExecuteResult(Hashtable param){
		
		// Collects execution output per server. For each ID in SERVER_LIST, which must be
		// non-null, the SERVER row's SERVER_NAME and IP pick a result file in the content's
		// TEMPFILE folder, the one executeContent clears. Its text becomes the value under that
		// server ID. A missing folder gives an empty result.
		Hashtable data = new Hashtable();
		Hashtable resultSet = new Hashtable();
		String[] serverIDs = (String[])param.get("SERVER_LIST");
		String contentID = (String)param.get("CONTENT_ID");
	
		data.put("TARGET","TEMPFILE");
		String tempfilePath = (String)Request.request(Request.SYSTEM,"REPOSITORY_PATH",data);
		if(tempfilePath.endsWith("/")||tempfilePath.endsWith("\\")){ 
			tempfilePath+=contentID+"/";
		}else{
			tempfilePath+="/"+contentID+"/";
		}
		
		File tempfile = new File(tempfilePath);
		String[] executionResultFileList = tempfile.list(); 
		
		for(int i=0;i<serverIDs.length;i++){
			data.clear();
			data.put("SERVER_ID",serverIDs[i]);
			RowSet server = (RowSet)Request.request(Request.SELECT,"SERVER",data);
			if(server!=null&&server.size()>0){
				String ip = server.getRow(0).getString("IP");
				String name = server.getRow(0).getString("SERVER_NAME");
				String resultFileName = null;
				if(executionResultFileList != null){
					for(int k=0;k<executionResultFileList.length;k++){
						// A result file belongs to a server when its name contains "<SERVER_NAME>
						// - [<IP>]"; the first match wins. Servers without a SERVER row or a
						// matching file are absent from the result.
						if(executionResultFileList[k].indexOf(name+" - ["+ip+"]")!=-1){
							resultFileName = executionResultFileList[k];
							break;
						}
					}	
				}
				if(resultFileName !=null){
					data.clear();
					data.put("_TYPE",new Integer(Request._STRING));
					data.put("_PATH",tempfilePath);
					data.put("_NAME",resultFileName);
					String result = (String)Request.request(Request.READ,"CONTENT",data);
					resultSet.put(serverIDs[i],result);
				}
			}
			
		}
	    return resultSet;
	}
	
	public RowSet selectSameNameContents(Hashtable params) {
		
		String categoryID = (String)params.get("CATEGORY_ID");
		String contentName = (String)params.get("NAME");
		
		ArrayList paramList = new ArrayList();
		// Positional parameters: the category ID, then NAME.
		paramList.add(categoryID);
		paramList.add(contentName);
		
		Hashtable data = new Hashtable();
		data.put("PARAM", paramList);
		
		return (RowSet)Request.request(Request.QUERY, "SELECT_SAME_NAME_CONTENT_LIST", data);
	}

	
	public Hashtable readXMLFile(String contentID, String categoryID, String contentVersion) throws Exception {
		// Reads <version>.xml of one content version and copies the entries ContentReader parses
		// into xmlData.
		Hashtable xmlData = new Hashtable();
		Hashtable params = new Hashtable();
	
		// 필요한 파라미터 가져옴.
		String path = getContentPath(contentID, contentVersion, categoryID);
		String sourcePath = "";

		File file = new File(path);
		String[] list = file.list();
		
		String fileName = null;
		// 해당 경로에 파일이 없으면 1.0 버전 경로를 기준으로 만든 경로에서 다시 찾음
		if(list == null || list.length ==0){
			// Fallback when the usual folder is missing or empty: the path for version 1.0 is
			// resolved and each 1.0 in it replaced by the requested version, so .../content/1.0
			// becomes .../content/2.3. If that folder is also empty, an empty table is returned.
			sourcePath = getContentPath(contentID, "1.0", categoryID);
			sourcePath = sourcePath.replace("1.0", contentVersion);
			file = new File(sourcePath);
			list = file.list();
			if (list == null || list.length == 0) {	
				System.out.println("ContentController.readXMLFile() : XML 컨텐트 파일을 찾을 수 없습니다. : " + path);
				return xmlData;
			} else {
				path = sourcePath;
			}			
		}
		for(int i=0; i<list.length; i++) {			
			// The file-name match ignores case, so 2.3.XML is also found.
			if(list[i].equalsIgnoreCase(contentVersion+".xml")) {
				fileName = list[i];
				break;
			}
		}			
		
		String xmlContentFileName = path + "/" + fileName;

		// getContentFromDOMReader returns the parsed entries that the loop below copies.
		ContentReader cReader = new ContentReader(new FileInputStream(xmlContentFileName));
		params.clear();
		params = cReader.getContentFromDOMReader();
		
		Enumeration e = params.keys();
		
		String key;
		Object value;

		while(e.hasMoreElements()) {
			key = (String)e.nextElement();
			
			value = params.get(key);
			if(value == null) continue;

			xmlData.put(key, value);
		}
		
		return xmlData;
	}
	
	public Hashtable readXMLFile(String contentID) throws Exception {
		// Category and current version come from the CONTENT row; no row returns null rather than
		// an empty table.
		Hashtable params = new Hashtable();
		
		// 필요한 파라미터 가져옴.
		params.put("CONTENT_ID", contentID);
		
		RowSet rs = (RowSet)Request.request(Request.SELECT, "CONTENT", params);
		
		if(rs == null || rs.size() == 0) {
			return null;
		}
		
		Row content = rs.getRow(0);
		
		String categoryID = content.getString("CATEGORY_ID");
		String contentVersion = content.getString("VERSION");
		
		return readXMLFile(contentID, categoryID, contentVersion);
	}

	
	/**
	 * method to validate an attachment file name:
	 * 
	 * if attachment file name is already registered,
	 * call this method for validation when you register content
	 * @param data
	 * "CATEGORY_ID" Category ID
	 * "CONTENT_ID" Content ID
	 * "FILE_NAME"  Attach File Name to Validate
	 * @return 
	 */
	public RowSet validateAttachFile(Hashtable data) {
		RowSet rs = null;
		
		ArrayList list = new ArrayList();
		Hashtable param = new Hashtable();
		
		String contentID = (String) data.get("CONTENT_ID");
		String categoryID = (String) data.get("CATEGORY_ID");
		String fileName = (String) data.get("FILE_NAME");
		
		// Parameter order is category ID, file name, content ID.
		list.add(categoryID);
		list.add(fileName);
		list.add(contentID);
		
		param.put("PARAM", list);
		rs = (RowSet) Request.request(Request.QUERY, "SELECT_[CONTENT]_VALIDATE_FILENAME_LIST", param);

		return rs;
	}
	
	/**
	 * Lock 컨텐트의 목록 갯수
	 * @return int : Lock 컨텐트의 목록 갯수
	 */
	public int countLockedList() {
		int count = 0;

		// Counts the rows of SELECT_LOCKED_CONTENT_LIST; a null or empty result gives 0.
		RowSet rowset = (RowSet)Request.request(Request.QUERY, "SELECT_LOCKED_CONTENT_LIST", null);
		if (rowset!=null&&rowset.size() > 0) {
			count = rowset.size();
		}
		
		return count;
	}
	
    public void updateContentDesription(Hashtable params) {
        // Updates the description in two places. The CONTENT row is updated through super.update
        // with the caller's table. MP_DESCRIPTION in the current version's XML is then read,
        // rebuilt with XMLContentBodyBuilder and written back as <version>.xml. params is cleared
        // and reused, so the caller's table loses its original keys.
        String contentID = (String)params.get("CONTENT_ID");
        String desc = (String)params.get("DESCRIPTION");

        // Update content description of DB table
        super.update(params);

        // Update content description of xml file
        try {
            // Cleared only after the database update, which needs the caller's entries.
            params.clear();
            params.put("CONTENT_ID", contentID);
            RowSet rs = (RowSet)Request.request(Request.SELECT,
                    "CONTENT", params);
            if(rs == null || rs.size() == 0) return;

            Row content = rs.getRow(0);

            String categoryID = content.getString("CATEGORY_ID");
            String contentVersion = content.getString("VERSION");
            
            Hashtable xmlData = readXMLFile(contentID); 
            xmlData.put("MP_DESCRIPTION", desc);
                XMLContentBodyBuilder builder = new XMLContentBodyBuilder();
                String xmlContentBody = builder.makeXMLContentBody(xmlData);

                String contentPath = getContentPath(contentID, contentVersion, categoryID);
                
                
                String contentFileName = contentVersion + ".xml";
                
                params.clear();
                params.put("_TYPE", new Integer(Request._STRING));
                params.put("_PATH", contentPath);
                params.put("_NAME", contentFileName);
                params.put("_SOURCE", xmlContentBody);

                Request.request(Request.WRITE,
                        "CONTENT", params);
        }catch(Exception e) {
			e.printStackTrace();
			System.out.println("fail : readXMLFile - updateContentDesc ");
        }
        
    }
    /***
     * 
     * @param contentID
     * @param serverType TEST,STAGING,REAL
     * @return
     */
    public String getDeployPath(String contentID,String serverType){
    	Hashtable params=new Hashtable();
    	ArrayList list = new ArrayList();
    	// Joins DOCBASE and TARGET_PATH from the first matching row, adding a slash when DOCBASE
    	// lacks one: /docs and a/b give /docs/a/b. No row gives an empty string.
    	String path="";
    	list.add(serverType);
    	list.add(contentID);
    	params.put("PARAM",list);
    	RowSet rs = (RowSet)Request.request(Request.QUERY,"SELECT_CONTENT_FOLDER_MAP_TARGET_PATH",params);
    	if(rs!=null&&rs.size()>0){
    		path=rs.getRow(0).getString("DOCBASE");
    		if(!path.endsWith("/")&&!path.endsWith("\\")){
    			path +="/";
    		}
    		path +=rs.getRow(0).getString("TARGET_PATH");
    	}
    	return path;
    	
    }
    
    
    /**
     * 해당 카테고리 순서변경시 시퀀스가 있는 콘텐츠 정렬하는데 쓰임.
     * @param categoryID
     * @return
     */
   public RowSet moveSequenceContent(String categoryID){
	   Hashtable data=new Hashtable();
	   ArrayList list = new ArrayList();
	   list.add(categoryID);
	   data.put("PARAM",list);
	   return (RowSet)Request.request(Request.QUERY,"MOVE_SEQUENCE_CONTENT",data);
   }
   
   /**
    * 컨텐트 평가 정보 가져옴.
    * @param contentID
    * @return
    */
   public Hashtable getEvaluation(String contentID) {
	   if(contentID == null) return null;

	   Hashtable data = new Hashtable();
	   data.put("CONTENT_ID", contentID);
	   RowSet rowset = super.select(data);
	   if(rowset == null || rowset.size() == 0) return null;
	      
	   Hashtable result = new Hashtable();
	   // EVAL_VALUE and EVAL_COUNT are read as ints and boxed; a null ID or no row gives null.
	   result.put("EVAL_VALUE", new Integer(rowset.getRow(0).getInt("EVAL_VALUE")));
	   result.put("EVAL_COUNT", new Integer(rowset.getRow(0).getInt("EVAL_COUNT")));

	   return result;
   }
   
   /**
    * 컨텐트 평가 정보 저장.
    * @param contentID
    * @param count
    * @param value
    */
   public void setEvaluation(String contentID, int count, int value) {
	   if(contentID == null) return;

	   Hashtable data = new Hashtable();
	   data.put("CONTENT_ID", contentID);
	   // Values are stored as strings: value goes to EVAL_VALUE and count to EVAL_COUNT, although
	   // the parameter order is count, then value.
	   data.put("EVAL_VALUE", String.valueOf(value));
	   data.put("EVAL_COUNT", String.valueOf(count));
	      
	   super.update(data);
   }
   
   /**
    * URL 로 Content ID 조회
    * @param url
    * @return ContentID
    */
   public String getContentIDFromURL(String url) {
	   if(url == null) return null;
	   
	   Hashtable data = new Hashtable();
	   ArrayList list = new ArrayList();
	   
	   // Applies the same // to / collapse as getContentURL before matching.
	   url = url.replaceAll("//", "/");

	   list.add(url);
	   data.put("PARAM", list);
	   RowSet rowSet = (RowSet) Request.request(Request.QUERY, "SELECT_CONTENT_ID_FROM_URL", data);
	   if(rowSet == null || rowSet.size()==0) return null;
	   
	   return rowSet.getRow(0).getString("CONTENT_ID");
   }
}
