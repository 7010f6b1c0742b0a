/*
 * Keeps the Oracle search table WCM_CONTENT_DATA in step with content changes and searches it.
 * process sends INSERT_CONTENT, UPDATE_CONTENT and DELETE_CONTENT to insert, update and delete,
 * then closes the connection. Each write opens a connection, finds a row by content id and file
 * name, then inserts or refreshes that row's metadata from ContentController. It then streams the
 * file text into the row's CLOB, all in one transaction. The connection and pstmt fields are
 * shared by every helper, so each helper closes the previous statement first; selectList pages
 * over the table, and the batch methods feed a site's contents into process.
 */
package elletia.web.controller.search;

import java.io.CharArrayReader;
import java.io.Reader;
import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

import elletia.beans.repository.Request;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.category.CategoryController;
import elletia.web.controller.content.ContentController;

import oracle.jdbc.OracleResultSet;
import oracle.jdbc.pool.OracleDataSource;
import oracle.sql.CLOB;

/**
 * Writes search rows for one content at a time through the shared connection, and builds count and
 * page queries for the search screen.
 */
public class ORACLE_SearchDBController extends SearchDBController {

	/**
	 * Set by connection() and released by close(); every SQL helper expects it to be open with
	 * auto-commit turned off by its caller.
	 */
	Connection connection = null;
	/**
	 * One statement slot reused by every helper; each closes the previous statement before
	 * preparing its own, so none of them can keep a statement across calls.
	 */
	PreparedStatement pstmt = null;
	
	/**
	 * Connection settings are read once here from the SYSTEM request; a null value is only logged
	 * when connection() runs.
	 */
	String hostName = null;
    String databaseName = null;
	String databasePort = null;
    String databaseUser = null;
    String databasePassword = null;
	
	String dbVendor 	= null;
	/**
	 * Cleared when the metadata vendor is MSSQL, which turns process into a no-op that opens and
	 * closes nothing.
	 */
	boolean isWorking = true;
	
	public ORACLE_SearchDBController() {
		tableName 		= "CONTENT_DATA";
		dbVendor 		= (String)Request.request(Request.QUERY, "METADATA_DB_VENDOR", new Hashtable());
		if(dbVendor != null && dbVendor.equals("MSSQL")){
			isWorking = false;
		}
		// The same empty Hashtable is passed as the argument to all five setting lookups.
		Hashtable p = new Hashtable();
		hostName 		= (String)Request.request(Request.SYSTEM, "SEARCH_HOST_NAME", p);
		databaseName 	= (String)Request.request(Request.SYSTEM, "SEARCH_DATABASE_NAME", p);
		databasePort	= (String)Request.request(Request.SYSTEM, "SEARCH_DATABASE_PORT", p);
		databaseUser	= (String)Request.request(Request.SYSTEM, "SEARCH_DATABASE_USER", p);
		databasePassword= (String)Request.request(Request.SYSTEM, "SEARCH_DATABASE_PASSWORD", p);
	}
	
	@Override
	public void process(String control, Hashtable params) {
		// Returning here also skips close(), which is harmless because no connection was opened.
		if(!isWorking) return;
		
		if(control.equals("INSERT_CONTENT")){
 			insert(params);
        } else if(control.equals("UPDATE_CONTENT")){
        	update(params);
        } else if(control.equals("DELETE_CONTENT")){
        	delete(params);
        }
 
        // Runs for every control value, so an unknown control only closes whatever is still open
        // from an earlier call.
        close();
	}
	
	@Override
	public String insert(Hashtable params){
		int contentDataID = 0;
    	
    	String contentID = (String)params.get("CONTENT_ID");
		String version = (String)params.get("NEW_VERSION");
		ArrayList fileList = (ArrayList)params.get("CHANGED_FILE_LIST");
		String contentPath = (String)params.get("CONTENT_PATH");
		String content = (String) params.get("CONTENT");
		
		Hashtable data = new Hashtable();
		data.put("CONTENT_ID", contentID);
		data.put("VERSION", version);
		
		try{
			connection();
			if(connection == null) return null;
			
			connection.setAutoCommit(false);
			// The file-list loop runs only when no CONTENT string is supplied; with CONTENT
			// present, the single FILE_NAME branch below is used instead.
			if(content == null && fileList != null && fileList.size() > 0 ){
				for(int i = 0; i < fileList.size(); i++){
					String fileName = (String) fileList.get(i);
					data.put("FILE_NAME", fileName);
					
					// A result of 0 means no row exists yet for this content id and file name, so
					// a new row is inserted.
					contentDataID = getContentDataSeq(contentID, fileName);
					if(contentDataID == 0){
						// insertContentInfo returns 0 when the content has no active row in
						// ContentController; setClobData then only logs and skips the file.
						contentDataID = insertContentInfo(data);
					}else{
						contentDataID = getContentDataSeq(contentID, fileName);
						// SEQ is passed as a string because updateContentInfo reads it back with
						// Integer.parseInt.
						data.put("SEQ", contentDataID+"");
						updateContentInfo(data);
					}
					// getContent returns the file text for extensions listed in the search
					// descriptor, and otherwise the file name itself.
					setClobData(connection, contentID, fileName, getContent(contentPath, fileName), contentDataID);
				}
			}
			
			// The CONTENT value only chooses this branch; the CLOB text still comes from
			// getContent using FILE_NAME and CONTENT_PATH.
			if( content != null){ 
				String fileName = (String) params.get("FILE_NAME");
				data.put("FILE_NAME", fileName);
				
				contentDataID = getContentDataSeq(contentID, fileName);
				if(contentDataID == 0){
					contentDataID = insertContentInfo(data);
				}else{
					contentDataID = getContentDataSeq(contentID, fileName);	
					data.put("SEQ", contentDataID+"");
					updateContentInfo(data);
				}
				setClobData(connection, contentID, fileName, getContent(contentPath, fileName), contentDataID);
			}
			
			// A single commit covers every file of this call, so an exception anywhere rolls back
			// all rows written by it.
			connection.commit();
			connection.setAutoCommit(true);
		}catch(Exception e){
			 e.printStackTrace();
			 try{ if(connection != null) connection.rollback(); }catch(SQLException se){ se.printStackTrace(); }
			 contentDataID = 0;
		}
		// Returns the id of the last file written. It is "0" when nothing was written or an error
		// occurred.
		return contentDataID+"";
	}
	
	/**
	 * Inserts a row whose CONTENT is an empty_clob() and whose id comes from WCM_CONTENT_DATA_SEQ.
	 * The empty LOB gives setClobData a locator to write into, and the generated id is read back
	 * with a second query.
	 */
	public int insertContentInfo(Hashtable param)throws Exception{ 
		String query = "INSERT INTO WCM_CONTENT_DATA (CONTENT_NAME, CONTENT_ID, FILE_NAME, CONTENT_CREATE_DATE, CONTENT_UPDATE_DATE, STATUS, CONTENT, CONTENT_DATA_ID, VERSION) "+
		"SELECT ?, ?, ?, ?, ?, ? "+
			" , empty_clob() "+
			" , WCM_CONTENT_DATA_SEQ.nextval "+
			" , ? "+
		"from dual";
		
		Hashtable data = new Hashtable();
		data.put("CONTENT_ID", param.get("CONTENT_ID"));
		data.put("STATUS", "A");
		
		ContentController contentController = new ContentController();
		// Name and dates are copied from the active content row; if there is none, nothing is
		// inserted and 0 is returned.
		RowSet rowSet = contentController.select(data);
		
		String contentName 	= null;
		String createDate 	= null;
		String updateDate 	= null;
	
		if (rowSet != null && rowSet.size() > 0) {
			Row row = rowSet.getRow(0);

			contentName = row.getString("NAME");
			createDate 	= row.getString("CREATE_DATE");
			updateDate 	= row.getString("UPDATE_DATE"); 
			
			if(pstmt != null) pstmt.close();
			pstmt = connection.prepareStatement(query);
			pstmt.setString(1, contentName);
			pstmt.setString(2, (String)param.get("CONTENT_ID"));
			pstmt.setString(3, (String)param.get("FILE_NAME"));
			pstmt.setString(4, createDate);
			pstmt.setString(5, updateDate);
			pstmt.setString(6, "A");
			pstmt.setString(7, (String)param.get("VERSION")); 
			pstmt.executeUpdate();
			
			// The nextval used in the insert is not returned to the client, so the new id is
			// looked up again by content id and file name.
			int seq = getContentDataSeq((String)param.get("CONTENT_ID"), (String)param.get("FILE_NAME"));
			System.out.println("* 등록 완료 - CONTENT_ID : "+(String)param.get("CONTENT_ID") + " FILE_NAME : "+(String)param.get("FILE_NAME"));
			return seq;
		}
		return 0;
	}
	
	/**
	 * Refreshes name, dates, version and file name of the row whose id is in SEQ, and resets
	 * CONTENT to empty_clob() so the following setClobData write fills an empty LOB.
	 */
	public void updateContentInfo(Hashtable param)throws Exception{ 
		String query = "UPDATE WCM_CONTENT_DATA SET CONTENT_NAME=? ,CONTENT_CREATE_DATE = ?, CONTENT_UPDATE_DATE=?, STATUS='A', CONTENT=empty_clob(), VERSION = ?, FILE_NAME=? "+
		"WHERE CONTENT_DATA_ID=?";
		
		// The lookup also filters on VERSION, so when no active content row has that version the
		// method returns without updating anything.
		Hashtable data = new Hashtable();
		data.put("CONTENT_ID"	, param.get("CONTENT_ID"));
		data.put("VERSION"		, param.get("VERSION"));
		data.put("STATUS"		, "A");
		
		ContentController contentController = new ContentController();
		RowSet rowSet = contentController.select(data);
		
		String contentName 	= null;
		String createDate 	= null;
		String updateDate 	= null;
	
		if (rowSet != null && rowSet.size() > 0 ) {
			Row row = rowSet.getRow(0);

			contentName = row.getString("NAME");
			createDate 	= row.getString("CREATE_DATE");
			updateDate 	= row.getString("UPDATE_DATE"); 
			
			if(pstmt != null) pstmt.close();
			pstmt = connection.prepareStatement(query);
			pstmt.setString(1	, contentName);
			pstmt.setString(2, createDate);
			pstmt.setString(3, updateDate); 
			pstmt.setString(4	, (String)param.get("VERSION"));
			pstmt.setString(5	, (String)param.get("FILE_NAME")); 
			// SEQ must hold a numeric string; a missing value throws NumberFormatException, which
			// the calling method catches before rolling back.
			pstmt.setInt(6		, Integer.parseInt((String)param.get("SEQ")));
			pstmt.executeUpdate(); 
			
			System.out.println("* SEARCH_DATA TABLE 등록 완료 - CONTENT_ID : "+(String)param.get("CONTENT_ID")+ " FILE_NAME : "+(String)param.get("FILE_NAME"));
		}
	}
	
	@Override
	public void update(Hashtable params) {
		RowSet rowSet = null;
	
		String contentID = (String)params.get("CONTENT_ID");
		String version = (String)params.get("NEW_VERSION");
		ArrayList fileList = (ArrayList)params.get("CHANGED_FILE_LIST");
		ArrayList unChangedFileList = (ArrayList)params.get("UNCHANGED_FILE_LIST");
		String contentPath = (String)params.get("CONTENT_PATH");
		String content = (String) params.get("CONTENT");
		
		Hashtable data = new Hashtable();
		data.put("CONTENT_ID", contentID);
		data.put("VERSION", version);
		
		try{
			connection();
			if(connection == null) return ;
			connection.setAutoCommit(false);
			
			if(content == null && fileList != null && fileList.size() > 0 ){
				for(int i = 0; i < fileList.size(); i++){
					String fileName = (String) fileList.get(i);
					// The lookup runs before SEQ is stored, so a missing row is sent as SEQ "0"
					// and takes the insert path instead of an update.
					int seq = getContentDataSeq(contentID, fileName);
					
					data.put("FILE_NAME", fileName);
					data.put("SEQ", seq+"");
					if(seq == 0){
						seq = insertContentInfo(data);
					}else{
						updateContentInfo(data);
					}
					
					setClobData(connection, contentID, fileName, getContent(contentPath, fileName), seq);
				}
			}
			// Rows for unchanged files are inserted or updated, but no CLOB write follows for
			// these files.
			if(content == null && unChangedFileList != null && unChangedFileList.size() > 0 ){
				for(int i = 0; i < unChangedFileList.size(); i++){
					String fileName = (String) unChangedFileList.get(i);
					int seq = getContentDataSeq(contentID, fileName);
					
					data.put("FILE_NAME", fileName);
					data.put("SEQ", seq+"");
					if(seq == 0){
						seq = insertContentInfo(data);
					}else{
						updateContentInfo(data);
					}					
					
				}
			}
			
			// the existing row is looked up by the previous version's xml file name
			String fileName = (String) params.get("FILE_NAME");
			// This branch does not depend on CONTENT. The old row is found by OLD_VERSION plus
			// ".xml", for example "3" gives "3.xml", and updating it changes its FILE_NAME to the
			// new name.
			if( fileName != null ){ 
				String oldVersion = (String)params.get("OLD_VERSION");
				int seq = getContentDataSeq(contentID, oldVersion+".xml");
				
				data.put("FILE_NAME", fileName);
				data.put("SEQ", seq+"");
				if(seq == 0){
					seq = insertContentInfo(data);
				}else{
					updateContentInfo(data);
				}
				
				setClobData(connection, contentID, fileName, getContent(contentPath, fileName), seq);
			}
			// Commits all three groups together; any failure above rolls every one of them back.
			connection.commit();
			connection.setAutoCommit(true);
			
		}catch(Exception e){
			 e.printStackTrace();
			 try{ if(connection != null) connection.rollback(); }catch(SQLException se){ se.printStackTrace(); }
		}
	}
	
	@Override
	public void delete(Hashtable params) {
    	String contentDataID = null;
    	RowSet rowSet = null;
    	
    	String contentID = (String) params.get("CONTENT_ID");
    	if(contentID == null) return;
    	try{
    		String query = "UPDATE WCM_CONTENT_DATA SET STATUS='D'  WHERE CONTENT_ID=?";
    		connection();
    		
    		if(connection == null) return ;
    		connection.setAutoCommit(false);
			
    		pstmt = connection.prepareStatement(query);
    		// A non-numeric CONTENT_ID throws here; the catch below only prints the error.
    		pstmt.setInt(1, Integer.parseInt(contentID));
			pstmt.executeUpdate();
			
			connection.commit();
			connection.setAutoCommit(true);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
	
	/**
	 * Chooses the searchable text of a file by its extension, looked up upper-cased in the
	 * CONTENT_DATA search descriptor.
	 */
	public String getContent(String contentPath,  String fileName){	    
		String content = null;
	
		Properties props = (Properties)Request.request(Request.SEARCH_DESCRIPTOR, "CONTENT_DATA", new Hashtable());
		
		// For "report.pdf" this gives "pdf" and the key "PDF". A name without a dot gives
		// lastIndexOf -1 and substring(0), so the whole name is used as the key.
		String descriptor = fileName.substring(fileName.lastIndexOf(".")+1);
		String sysDescriptor = null;
		if(descriptor != null){
			sysDescriptor = props.getProperty(descriptor.toUpperCase());
		}
		if(sysDescriptor != null){
			Hashtable temp = new Hashtable();
			temp.put("_TYPE",new Integer(Request._STRING) );
			temp.put("_PATH",contentPath );
			temp.put("_NAME",fileName );
			content = (String) Request.request(Request.READ, "CONTENT", temp);
		}else{
			// Files whose type has no descriptor entry are indexed by their name only.
			content = fileName;
		}
		return content;
	}

	/**
	 * Streams content into the CLOB of row seq on the given connection; seq 0 is treated as "no
	 * row" and only logged.
	 */
	public void setClobData(Connection connection, String contentID, String fileName, String content, int seq) throws Exception{
	 
		Reader    src 	= null; 	
		Writer writer 	= null; 
		 
		if (seq == 0) {
			System.out.println("Usage : ORACLE_SearchDBController.java CLob Insert 위한 content_data_id 가지고오는데 실패 했습니다 "+contentID + " - " + fileName);
		}
		if (seq == 0) return; 
	  
	  
		// FOR UPDATE locks the row, which Oracle requires before a LOB can be written; it only
		// holds while auto-commit is off, as every caller sets it.
		String query = "SELECT CONTENT FROM WCM_CONTENT_DATA WHERE CONTENT_DATA_ID = ? for update ";
		if(pstmt != null) pstmt.close();
		pstmt = connection.prepareStatement(query);
		pstmt.setInt(1, seq); 
		pstmt.execute();
		
		ResultSet rs = pstmt.getResultSet();
		if ( rs.next() ){ 
			
			// getCLOB is an Oracle driver extension, so this cast ties the method to the Oracle
			// JDBC driver.
			CLOB clob = ((OracleResultSet) rs).getCLOB("CONTENT");
			writer = clob.getCharacterOutputStream();  
			src 	= new CharArrayReader(content.toCharArray()); 
			// The text is copied in chunks of 1024 characters; a 2500-character file is written as
			// 1024, 1024 and 452.
			char[] buffer = new char[1024];
			int read=0;
			
			while((read=src.read(buffer,0,1024))!=-1){
				writer.write(buffer,0,read);	 
			} 
			
			if(writer  == null) throw new Exception(); 
			if(src  == null) throw new Exception();  
			
			writer.close(); 
			src.close(); 
			 
		}  
		// When no row has this id, nothing is written and no error is raised.
		if(rs != null) rs.close(); 
 
	}
    
	/**
	 * Returns the id of the first row matching content id and file name, or 0 when none matches;
	 * callers rely on 0 as "not found". connection() must have run first.
	 */
	public int getContentDataSeq(String contentID, String fileName)throws Exception{
		int seq = 0;
		
		String query = " select CONTENT_DATA_ID seq  from WCM_CONTENT_DATA WHERE CONTENT_ID=? AND FILE_NAME=? ";
		if(pstmt != null) pstmt.close();
		pstmt = connection.prepareStatement(query);
		pstmt.setInt(1, Integer.parseInt(contentID));
		pstmt.setString(2, fileName);
		ResultSet rs = pstmt.executeQuery();
		if(rs.next()){
			seq = rs.getInt("seq");
		}
		if(rs != null) rs.close();
		return seq;
	}
	
	/**
	 * Same lookup narrowed by VERSION, with the same 0 result when nothing matches.
	 */
	public int getContentDataSeq(String contentID, String fileName , String version)throws Exception{
		int seq = 0;
		
		String query = " select CONTENT_DATA_ID seq  from WCM_CONTENT_DATA WHERE CONTENT_ID=? AND FILE_NAME=? AND VERSION = ? ";
		if(pstmt != null) pstmt.close();
		pstmt = connection.prepareStatement(query);
		pstmt.setInt(1, Integer.parseInt(contentID));
		pstmt.setString(2, fileName);
		pstmt.setString(3, version);
		ResultSet rs = pstmt.executeQuery();
		if(rs.next()){
			seq = rs.getInt("seq");
		}
		
		if(rs != null) rs.close();
		return seq;
	}
	
	/**
	 * Opens a thin-driver TCP connection from the settings read in the constructor. Null settings
	 * are only logged, and a null or non-numeric port makes parseInt throw. The exception is
	 * caught and printed, so the connection field is not reassigned and callers must check it for
	 * null.
	 */
	public void connection(){
		ResultSet rs = null;
		
		try{
    		if(hostName == null){
    			System.out.println("Usage : ORACLE_SearchDBController 접속 실패 , hostName 이 null 입니다.");
    		}
    		if(databaseName == null){
    			System.out.println("Usage : ORACLE_SearchDBController 접속 실패 , databaseName 이 null 입니다.");
    		}
    		if(databaseUser == null){
    			System.out.println("Usage : ORACLE_SearchDBController 접속 실패 , databaseUser 이 null 입니다.");
    		}
    		if(databasePassword == null){
    			System.out.println("Usage : ORACLE_SearchDBController 접속 실패 , databasePassword 이 null 입니다.");
    		}
        	
        	OracleDataSource ods = new OracleDataSource();
        	ods.setDriverType("thin");
        	ods.setServerName(hostName);
        	ods.setNetworkProtocol("tcp");
        	ods.setDatabaseName(databaseName);
        	System.out.println("databasePort::::"+databasePort);
        	ods.setPortNumber(Integer.parseInt(databasePort));
        	ods.setUser(databaseUser);
            ods.setPassword(databasePassword);
            
        	connection = ods.getConnection();
        	
		}catch(Exception e){
    		System.out.println("JDBC 드라이버를 찾을 수 없습니다.");
        	e.printStackTrace();
    	}
	}
    
    /**
     * Runs a count, page-count or page query chosen by SEARCH_TYPE. The returned ResultSet stays
     * tied to the open connection field, which close() releases.
     */
    public ResultSet selectList(Hashtable param){
    	String contentDataID = null;
    	ResultSet rs = null;
    	boolean failed = false;
    	
    	// remove() takes SEARCH_TYPE out of the caller's Hashtable, so the caller's map is
    	// changed.
    	String searchType 	= (String)param.remove("SEARCH_TYPE");
    	String contentName 	= (String)param.get("CONTENT_NAME");
    	String periodType 	= (String)param.get("PERIOD_TYPE");
    	String fileName 	= (String)param.get("FILE_NAME");
    	String keyword 		= (String)param.get("KEYWORD");
    	String updateUser 	= (String)param.get("UPDATE_USER");
    	String siteID 		= (String)param.get("SITE_ID");
		
    	// Start and end dates are padded to the start and end of their day, so a string comparison
    	// against the stored dates covers the whole end day.
    	String startDate = (String)param.get("START_DATE");
    	if(startDate != null && !startDate.equals("")){
    		startDate = startDate+"-00-00-00";
    	}
    	String endDate = (String)param.get("END_DATE");
    	if(endDate != null && !endDate.equals("")){
    		endDate = endDate+"-23-59-59";
    	}
    	
    	int cpage = 0;
		int ppage = 0;
		String cpageCount = null;
		String npageCount = null;
    	
    	try{
    		connection();
    		if(connection == null) return null;
    		connection.setAutoCommit(false);
    		
    		// This local statement hides the pstmt field inside the try block.
    		PreparedStatement pstmt = null;
    		String query = null;
    		boolean bindUserID = false;
    		
    		String fromCondition 	= " FROM WCM_CONTENT_DATA CD , WCM_CONTENT C , WCM_SITE SI , WCM_CATEGORY CA ";
    		String searchCondition	= " WHERE CD.STATUS = 'A'  AND CD.CONTENT_ID = C.CONTENT_ID  AND C.CATEGORY_ID = CA.CATEGORY_ID  AND CA.SITE_ID = SI.SITE_ID ";
    		
    		if(siteID != null && !siteID.equals("")){
    			searchCondition = searchCondition + " AND CA.SITE_ID = ? ";
    		}
    		// The literal string "null" is treated like an absent filter here and when binding.
    		if(contentName != null && (!contentName.equals("") && !contentName.equals("null"))){
    			// The value is bound as given, so the caller must add % wildcards for a partial
    			// match.
    			searchCondition = searchCondition + " AND CD.CONTENT_NAME LIKE ? ";
    		}
    		if(fileName != null && (!fileName.equals("") && !fileName.equals("null"))){
    			searchCondition = searchCondition + " AND CD.FILE_NAME LIKE ? ";
    		}    	
    		if(updateUser != null && (!updateUser.equals("") && !updateUser.equals("null"))){
    			// Filtering by updater name needs the WCM_USER join, added to the FROM list
    			// together with the condition.
    			searchCondition = searchCondition + " AND U.NAME LIKE ? AND U.USER_ID = C.UPDATE_USER_ID ";
    			fromCondition 	= fromCondition + ", WCM_USER U ";
    		}
		 
		if(keyword != null && !keyword.equals("")){
		 	// Searches the text inside the CLOB itself with dbms_lob.instr.
		 	searchCondition = searchCondition + " AND dbms_lob.instr(CONTENT,?) > 0";
		}
		 
		// PERIOD_TYPE "2" or null filters on update date and "1" on create date; any other value
		// adds no date clause, and the binding below skips the dates in the same case.
		if(startDate != null && endDate != null){	
			if(periodType != null){
				if(periodType.equals("2")){
					searchCondition = searchCondition + " AND CD.CONTENT_UPDATE_DATE >=? AND CD.CONTENT_UPDATE_DATE <=? ";
				}else if(periodType.equals("1")){
					searchCondition = searchCondition + " AND CD.CONTENT_CREATE_DATE >= ? AND CD.CONTENT_CREATE_DATE <= ? ";
				}
			}else{
				searchCondition = searchCondition + " AND CD.CONTENT_UPDATE_DATE >=? AND CD.CONTENT_UPDATE_DATE <=? ";
			}   
		}
		 
			
		String userID = (String)param.get("USER_ID");
		String userType = (String)param.get("USER_TYPE");
		int num = 1;
		// SUPER_AUTHOR counts every match. Other users only count content in categories where one
		// of their groups has WRITE access, which needs USER_ID bound last.
		if(searchType != null && searchType.equals("COUNT")){
			if(userType != null && userType.equals("SUPER_AUTHOR")){
				query = 
				"SELECT COUNT(*) CNT FROM ("+
				"SELECT CD.CONTENT_DATA_ID "+ fromCondition + searchCondition +
				" ) TMP";	
			}else{
				query =
				"SELECT count(*) CNT FROM "+
				"\t( "+
				"\t\t\tSELECT CD.* ,   "+
				"\t\t\tC.CATEGORY_ID , C.CONTENT_STATE, C.IS_PREVIEW, C.IS_PUBLIC,  "+
				"\t\t\tC.CREATE_USER_ID, C.ENTRY_TEMPLATE_ID, C.CONTENT_TYPE  "+
				fromCondition + searchCondition +
				" AND  C.UPDATE_DATE > '0'"+
				"\t) A, "+
				"\t( "+
				"\t   SELECT DATA_ID FROM WCM_ACCESS_CONTROL A, WCM_GROUP_USER GU "+
				"\t\t  \t\t \t\t WHERE A.DATA_TYPE='CATEGORY' AND A.ACCESS_TYPE='WRITE' AND A.GROUP_ID=GU.GROUP_ID "+
				"\t\t  \t\t\t\t \t   AND GU.USER_ID= ? "+
				"\t) B "+
				"\tWHERE A.CATEGORY_ID = B.DATA_ID ";
				bindUserID = true;
			}
		}else if(searchType != null && searchType.equals("PAGE_LIST")){
			// With CURPAGE 3 and PERPAGE 10 this gives cpageCount "20" and npageCount "30", so
			// rows 21 to 30 are kept; the bounds are joined into the SQL as numbers, not bound.
			cpage = Integer.parseInt((String)param.get("CURPAGE"));
			ppage = Integer.parseInt((String)param.get("PERPAGE"));
			cpageCount = String.valueOf((cpage-1)*ppage);
			npageCount = String.valueOf(cpage*ppage);
			if(userType != null && userType.equals("SUPER_AUTHOR")){
				// PAGE_LIST returns how many rows fall on the requested page, not the rows
				// themselves.
				query =
				"SELECT COUNT(*) CNT FROM (SELECT ROWNUM NUM, CD.CONTENT_DATA_ID "+ fromCondition + searchCondition+")"+
				"WHERE NUM<="+npageCount+" AND NUM>"+cpageCount;
				
			}else{					
				query =
				"SELECT COUNT(*) CNT FROM ( "+
				"\tSELECT ROWNUM NUM, A.* FROM "+
				"\t( "+
				"\t\t\tSELECT CD.* ,   "+
				"\t\t\tC.CATEGORY_ID , C.CONTENT_STATE, C.IS_PREVIEW, C.IS_PUBLIC,  "+
				"\t\t\tC.CREATE_USER_ID, C.ENTRY_TEMPLATE_ID, C.CONTENT_TYPE "+
				fromCondition + searchCondition +
				" AND  C.UPDATE_DATE > '0'"+
				"\t) A, "+
				"\t( "+
				"\t   SELECT DATA_ID FROM WCM_ACCESS_CONTROL A, WCM_GROUP_USER GU "+
				"\t\t  \t\t \t\t WHERE A.DATA_TYPE='CATEGORY' AND A.ACCESS_TYPE='WRITE' AND A.GROUP_ID=GU.GROUP_ID "+
				"\t\t  \t\t\t\t \t   AND GU.USER_ID= ? "+
				"\t) B "+
				"\tWHERE A.CATEGORY_ID = B.DATA_ID "+
				")  WHERE NUM<="+npageCount+" AND NUM>"+cpageCount;
				bindUserID = true;
			}
		}else{			
			// The default type returns the page rows ordered newest update first; ROWNUM is taken
			// in an outer query so the numbering follows that order.
			cpage = Integer.parseInt((String)param.get("CURPAGE"));
			ppage = Integer.parseInt((String)param.get("PERPAGE"));
			cpageCount = String.valueOf((cpage-1)*ppage);
			npageCount = String.valueOf(cpage*ppage);
			
			fromCondition = fromCondition + " , WCM_LOCK L ";
			// (+) is Oracle's outer-join mark, so content without a lock is still returned, with a
			// null LOCK_ID.
			searchCondition = searchCondition + " AND L.DATA_ID(+) = C.CONTENT_ID  AND L.DATA_TYPE(+) = 'CONTENT' ";
			
			if(userType != null && userType.equals("SUPER_AUTHOR")){
				query = 
				"SELECT CONTENT_DATA_ID, CONTENT_ID, CONTENT_NAME, CONTENT_CREATE_DATE, SNAME " +
				", CONTENT_UPDATE_DATE, FILE_NAME ,VERSION , CATEGORY_ID, IS_PREVIEW "+
				", IS_PUBLIC, CREATE_USER_ID, CONTENT_TYPE, ENTRY_TEMPLATE_ID "+
				", CONTENT_STATE, DATA_ID LOCK_ID " +
				"FROM (" +
					"SELECT ROWNUM NUM , U.* " +
					"FROM (" +											
					"SELECT  CD.* ,   C.CATEGORY_ID , C.CONTENT_STATE, C.IS_PREVIEW, C.IS_PUBLIC,  "+
					"C.CREATE_USER_ID, C.ENTRY_TEMPLATE_ID, C.CONTENT_TYPE "+
					", L.DATA_ID , SI.NAME SNAME"+			
					fromCondition + searchCondition + 
						" ORDER BY CONTENT_UPDATE_DATE DESC ) U " +
						")" +
						"WHERE NUM<="+npageCount+" AND NUM>"+cpageCount;				
			}else{			
				query =
				"SELECT * FROM ( \tSELECT ROWNUM NUM, U.* FROM "+
				"\t\t(SELECT A.* FROM "+
				"\t( "+
				"\t\t\tSELECT CD.* ,   "+
				"\t\t\tC.CATEGORY_ID , C.CONTENT_STATE, C.IS_PREVIEW, C.IS_PUBLIC, SI.NAME SNAME,  "+
				"\t\t\tC.CREATE_USER_ID, C.ENTRY_TEMPLATE_ID, C.CONTENT_TYPE "+
				", L.DATA_ID LOCK_ID "+				
				fromCondition + searchCondition +
				" AND  C.UPDATE_DATE > '0'"+
				"\t) A, "+
				"\t( "+
				"\t   SELECT DATA_ID FROM WCM_ACCESS_CONTROL A, WCM_GROUP_USER GU "+
				"\t\t  \t\t \t\t WHERE A.DATA_TYPE='CATEGORY' AND A.ACCESS_TYPE='WRITE' AND A.GROUP_ID=GU.GROUP_ID "+
				"\t\t  \t\t\t\t \t   AND GU.USER_ID= ? "+
				"\t) B "+
				"\tWHERE A.CATEGORY_ID = B.DATA_ID "+
				" ORDER BY CONTENT_UPDATE_DATE DESC ) U "+
				")  WHERE NUM<="+npageCount+" AND NUM>"+cpageCount;
				bindUserID = true;
			}
		}
		
		System.out.println("Query :::: " +query);
		System.out.println("searchType\t :::: " +searchType +" keyword ::: " +keyword);
		pstmt = connection.prepareStatement(query);

		// parameters are bound in the order their placeholders appear in the query
		if(siteID != null && !siteID.equals("")){
			pstmt.setString(num++, siteID);
		} 
		if(contentName != null && (!contentName.equals("") && !contentName.equals("null"))){
			pstmt.setString(num++, contentName);
		}
		if(fileName != null && (!fileName.equals("") && !fileName.equals("null"))){
			pstmt.setString(num++, fileName);
		}  
		if(updateUser != null && (!updateUser.equals("") && !updateUser.equals("null"))){
			pstmt.setString(num++, updateUser);
		}
		 if (keyword != null && !keyword.equals("") ) {
			pstmt.setString(num++, keyword);
		}  
		// The same conditions that added clauses above decide the bindings here, keeping
		// placeholder positions in step.
		if (startDate != null && endDate != null && (periodType == null || periodType.equals("1") || periodType.equals("2"))) { 
			pstmt.setString(num++, startDate);
			pstmt.setString(num++, endDate); 
		} 
		// The user id is bound last because its placeholder sits in the access subquery placed
		// after searchCondition.
		if (bindUserID) {
			pstmt.setString(num++, userID);
		}
		rs = pstmt.executeQuery();
		
		connection.commit();
		connection.setAutoCommit(true);
		
        }catch(Exception e){
        	e.printStackTrace();
        	failed = true;
        } finally {
			try {
				if (failed && rs != null) rs.close();
			} catch (Exception e) {
				;
			}
			try {
				if (failed && pstmt != null) rs.close();
			} catch (Exception e) {
				;
			}
			try {
				if (failed && connection != null) connection.close();
			} catch (Exception e) {
				;
			}
		}

    	// Null when no connection could be opened or the query failed before it ran.
    	return rs;
    }
	
    /**
     * Clearing both fields lets the next connection() start from a clean state.
     */
    public void close(){
		try {
			if (connection != null) {
				connection.close();
				connection = null;
			}
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}
    }

	@Override
	public void batchSite(String siteID, String command){
 		Hashtable param = new Hashtable();
 		param.put("SITE_ID", siteID);
 		CategoryController categoryController = new CategoryController();
		RowSet rowSet = categoryController.select(param);
		
		System.out.println("***************************************************");
		System.out.println("* 컨텐츠 검색 등록 데이타 시작 ");
		
		if(rowSet != null && rowSet.size() > 0){
			param.clear();
			for(int i  = 0 ; i < rowSet.size() ; i++){
					batchCategory(rowSet.getRow(i).getString("CATEGORY_ID"), command);
			}
		}
		System.out.println("* 컨텐츠 검색 등록 데이타 완료 ");
		System.out.println("***************************************************");
	}

	/**
	 * Runs command on every active content of the category.
	 */
	public void batchCategory(String categoryID, String command){
		Hashtable param = new Hashtable();
		ContentController contentController = new ContentController();
 		
		param.put("CATEGORY_ID", categoryID);
		param.put("STATUS", "A");
		RowSet contentSet = contentController.select(param);
		if (contentSet != null && contentSet.size() > 0) {
			for (int i = 0; i < contentSet.size(); i++) {
				batchContent(contentSet.getRow(i).getString("CONTENT_ID"), command);
			}
		}
	}
	
	/**
	 * Builds the same parameters process expects from a content's stored version, path and
	 * attachment names. The attachments go in as CHANGED_FILE_LIST with no CONTENT value, so
	 * insert takes its file-list loop.
	 */
	public void batchContent(String contentID, String command){
		ContentController contentController = new ContentController();
		Hashtable param = new Hashtable();
		
		String version = null;
		String contentPath = null;
		
		param.put("CONTENT_ID", contentID);
		param.put("STATUS", "A");
		RowSet rowSet = contentController.select(param);
		// When no active content row exists, version and contentPath stay null and are passed on
		// as null.
		if(rowSet != null && rowSet.size() > 0){
			version = rowSet.getRow(0).getString("VERSION");
			String categoryID = rowSet.getRow(0).getString("CATEGORY_ID");
			contentPath = contentController.getContentPath(contentID, version, categoryID);
		}
		
		ArrayList fileList = new ArrayList();
		
		param.clear();
		param.put("DATA_ID", contentID);
		param.put("DATA_TYPE", "CONTENT");
		RowSet attchList = (RowSet)Request.request(Request.SELECT, "ATTACH_FILE", param);
 
		if(  attchList !=null && attchList.size() > 0){
			for(int i = 0; i < attchList.size(); i++){
				fileList.add(attchList.getRow(i).getString("FILE_NAME"));
			}
		}
		

		param.clear();
		if (fileList != null && fileList.size() > 0) {
			param.put("CHANGED_FILE_LIST", fileList);
		}
		param.put("CONTENT_ID", contentID);			
		param.put("NEW_VERSION", version);
		param.put("CONTENT_PATH", contentPath);
		
		// process closes the connection after each content, so every content runs in its own
		// connection and transaction.
		process(command, param);
	}
}
