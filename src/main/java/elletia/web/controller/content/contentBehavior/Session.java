/*
 * Session wraps one client connection's input and output streams, plus per-connection state that
 * other code reads and fills in through public fields. readData and readInfo read a hashtable from
 * the client, sendData writes one and then waits for an acknowledgement, and sendInfo writes
 * without waiting. The receive methods store incoming files under a Content's path, rename each to
 * its attachment alias and adjust the category's total size and file count. The send methods build
 * a READ request for a stored file and stream it with CheckUtil.getFile. Every method that logs
 * needs setLog called first, because log starts null.
 */
package elletia.web.controller.content.contentBehavior;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import elletia.beans.check.CheckUtil;
import elletia.beans.repository.Request;
import elletia.beans.repository.RequestReference;
import elletia.beans.util.Util;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.content.resource.AttachFile;
import elletia.web.controller.content.resource.Content;

/**
 * The constants SYSTEM, READ and _STREAM used in every Request.request call come from
 * RequestReference, since the class declares no superclass and no static imports.
 */
public class Session implements RequestReference {
	/**
	 * Both streams stay null when the one-argument constructor is used; receiveFiles,
	 * receiveTempFiles and sendIS_OK check for this and return early, while the other stream
	 * methods do not check.
	 */
	InputStream in  = null;
	OutputStream out = null;
	String userID    = null;
 	public String userType    = null;
 	public String versionUpdateType = null;
	public String comments    = null;
	public String contentSetID= null;	
	public String processID   = null;
	public Hashtable processUser = new Hashtable();	
 	public ArrayList processServerList = new ArrayList();
 	public Vector presenationList = new Vector();
 	Log log = null;
 	String command = "Session";
 	public Hashtable m_commonInfo = null;
 	
 	/* 배치배포관련 추가(S)   */
    public Hashtable deployInfoTable = null;
	/**
	 * The fields from here to categoryMap hold batch deployment state that callers fill and read;
	 * no method in this class touches them.
	 */
	public Hashtable contentListFileData = null;
    public Vector deployServerList = new Vector();
    public Hashtable batchInfo = new Hashtable();
    public HashMap deployContentMap = new HashMap();
    public HashMap entryList = new HashMap();
    public HashMap categoryMap = new HashMap();
    /* 배치배포관련 추가(E)   */
    public String clientVersion = null;
    public String isModified = null;
    public String clientRoot = null;
    
    /**
     * Set by both constructors and appended to by writeLog; writeLog does nothing while it is
     * null.
     */
    public File logFile = null;

    /** The encryption key goes to the client once per connection. */
    public boolean encryptKeySent = false;
	
	public Hashtable properties = new Hashtable();
	
    /**
     * Builds the log file name from the creation time formatted in the default locale's LONG date
     * and time style, plus ".txt". The file goes in a msaf_log subfolder of the temporary
     * repository path, and missing folders are created. The file itself is not created until
     * writeLog first runs.
     */
    public Session(String userID, InputStream in, OutputStream out){
    	this.in = in;
    	this.out = out;
		this.userID = userID;
		
		/** 로그파일명 설정 (S) **/
 	   	Hashtable data = new Hashtable();
 	    data.put("TARGET", "TEMPFILE");
 	    String logPath = (String)Request.request(SYSTEM,"REPOSITORY_PATH", data);	
 	   	DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);		
 	   	String fileName = df.format(new Date(System.currentTimeMillis()))+".txt";
		logFile = new File(logPath+"/msaf_log" , fileName);
		if(!logFile.getParentFile().exists()) logFile.getParentFile().mkdirs();
        /** 로그파일명 설정 (E) **/
    }
    
	/**
	 * Stream-less variant for server-side use; unlike the other constructor, it places the log
	 * file directly in the temporary repository path, without the msaf_log subfolder.
	 */
	public Session(String userID){
    	this.in = null;
    	this.out = null;
		this.userID = userID;
		/** 로그파일명 설정 (S) **/
 	   	Hashtable data = new Hashtable();
 	    data.put("TARGET", "TEMPFILE");
 	    String logPath = (String)Request.request(SYSTEM,"REPOSITORY_PATH", data);	
 	   	DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);		
 	   	String fileName = df.format(new Date(System.currentTimeMillis()))+".txt";
		logFile = new File(logPath , fileName);
		if(!logFile.getParentFile().exists()) logFile.getParentFile().mkdirs();
        /** 로그파일명 설정 (E) **/
    }    
	
    public void setLog(Log log){
    	this.log = log;
    }

    public String getUserID(){
        return userID;
    }    
    
    public void setUserID(String userID){
        this.userID = userID;
    }

    public Hashtable readData() throws Exception {
        Hashtable bodyInformation = CheckUtil.readData(in);
        log.log(command, "Session.readData"+bodyInformation,Log.HIGH_LEVEL);
        return bodyInformation;
    }
    
    public Hashtable readInfo()throws Exception {    	
        Hashtable bodyInformation = CheckUtil.readInfo(in);
        log.log(command, "Session.readInfo"+bodyInformation,Log.HIGH_LEVEL);        
        return bodyInformation;
    }
        
    /**
     * The acknowledgement is read before logging, so a failed ACK throws and the send is never
     * logged; sendInfo below leaves any reply on the stream for the caller.
     */
    public void sendData(Hashtable bodyInformation) throws Exception {
        CheckUtil.writeInfo(out, bodyInformation);
        CheckUtil.checkACK(in);
        log.log(command, "Session.sendData"+bodyInformation,Log.HIGH_LEVEL);        
    }
    
    public void sendInfo(Hashtable bodyInformation) throws Exception {
        CheckUtil.writeInfo(out, bodyInformation);
        log.log(command, "Session.sendInfo"+bodyInformation,Log.HIGH_LEVEL);        
    }    
        
    /**
     * INCLUDE_COUNT gives how many files follow; a missing key means zero files, but the category
     * is still updated by zero. The count is parsed before the stream check, so a non-numeric
     * value throws NumberFormatException even on a stream-less session.
     */
    public void receiveFiles(Hashtable bodyInformation, Content content) throws Exception{
    	Hashtable data = new Hashtable();
    	String contentID = (String)bodyInformation.get("DATA0");
    	int includeCount = 0;
    	String name = (String)bodyInformation.get("INCLUDE_COUNT");
    	if(name != null){
    		includeCount = Integer.parseInt(name);
    	}    	
        if(in == null){        	
            return;
        }
        data.put("TYPE", "CONTENT");
        data.put("INPUT_STREAM", in);
        data.put("OUTPUT_STREAM", out);
        data.put("IS_ENCRYPT", content.getIsEncrypt());        
        long fileSize = 0l;
        for(int i = 0; i < includeCount; i++){
        	// In L3 mode each file is first received as a temporary file and then moved onto the
        	// content path, replacing any file with the same name. The old length is subtracted
        	// first so fileSize records only the net growth: replacing 100 bytes with 150 gives
        	// -100 + 150 = +50.
        	if(this.versionUpdateType != null && this.versionUpdateType.equals("L3")){
	            File tempFile = CheckUtil.setFile(data, "TEMPFILE");
	            name = Util.getFileName(tempFile.getName());	
	            File attachFile = new File(content.getPath(), name);
	            if(attachFile.exists()){
	            	fileSize -= attachFile.length();
	            }
	            tempFile.renameTo(attachFile);	            
        	}else{
	            data.put("PATH", content.getPath());
	            name = CheckUtil.setFile(data);
        	}
            // The size is read from disk after the file is placed, and before any alias rename
            // below, so it always reads the received name.
            fileSize += (new File(content.getPath(), name)).length();            
            // When the content has an attachment registered under the received name whose stored
            // file name differs from its alias, the file on disk is renamed to the alias.
            if(content.getAttachFile(name) != null){
                String fileName = content.getAttachFile(name).getFile().getName();
                fileName = Util.getFileName(fileName);
                String fileAlias = content.getAttachFile(name).getAlias();
                if(!fileName.equals(fileAlias)){                    
                    File oldFile = new File(content.getPath(), fileName);
                    oldFile.renameTo(new File(content.getPath(),fileAlias));
                }
            }
            log.log(command, "Session.receiveFiles"+name,Log.HIGH_LEVEL);
        }
        // Totals are applied once, after the loop; the file count grows by includeCount even when
        // L3 mode replaced existing files.
        content.getCategoryObj().addTotalSize(fileSize);
        content.getCategoryObj().addFileCount(includeCount);
    }    
    
    /**
     * The body is written into the temporary repository folder. The returned File is built from
     * the client-supplied FILE_NAME, not from the name setFile returns, and it is rejected unless
     * it resolves inside that folder.
     */
    public File receiveTempFiles(Hashtable bodyInformation) throws Exception{
    	Hashtable data = new Hashtable();
    	String fileName = (String)bodyInformation.get("FILE_NAME");
        if(in == null){        	
            return null;
        }
	    data.put("TARGET", "TEMPFILE");
	    String tempPath = (String)Request.request(SYSTEM,"REPOSITORY_PATH", data);
	    data.clear();
        data.put("TYPE", "CONTENT");
        data.put("INPUT_STREAM", in);
        data.put("OUTPUT_STREAM", out);
	    data.put("PATH", tempPath);        
       	CheckUtil.setFile(data);
        File tempFile = new File(tempPath+"/"+fileName);
        if(!isInsideFolder(new File(tempPath+"/"), tempFile)){
            throw new Exception("Invalid file name : "+fileName);
        }
        return tempFile;
    }    
    
    /**
     * Canonical paths resolve ".." segments before comparing, and appending the separator stops
     * "/repo/temp" from matching "/repo/tempx/a". Example: base /repo/temp and target
     * /repo/temp/../x become /repo/temp/ and /repo/x, so the result is false.
     */
    private static boolean isInsideFolder(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        if(!basePath.endsWith(File.separator)){
            basePath += File.separator;
        }
        return target.getCanonicalPath().startsWith(basePath);
    }
    
    /**
     * For each attachment, the client's local path comes from BP_INFO under the attachment's
     * parameter name plus "LOCAL_PATH". The directory part of the BP_INFO value under the bare
     * parameter name is the server folder that receives the file. Each file is requested by name
     * and path, acknowledged, then received. A failed receive only adds a FAIL line to the session
     * log, and the loop continues.
     */
    public void receiveTempBatchFiles(Hashtable param, Content content){        
    	ArrayList list = content.getAttachFileList();
    	Hashtable data = new Hashtable();
    	if(list != null && list.size() > 0){

    		// From here on, param is the nested BP_INFO table rather than the caller's table.
    		param = (Hashtable)param.get("BP_INFO");
    		data.clear();    		
 
    		for(int i=0;i<list.size();i++){
    			AttachFile attachFile = (AttachFile)list.get(i);
    			String paramName = attachFile.getParamName();
    			String contentLocalPath = (String)param.get(paramName+"LOCAL_PATH");
    			contentLocalPath = renamePath(contentLocalPath);
    			String fileName = renamePath(attachFile.getFile().getName());
    			String tempPath = (String)param.get(attachFile.getParamName());
    			tempPath = tempPath.substring(0, tempPath.lastIndexOf("/"));
    			File tempFile = new File(tempPath);
    			if(tempFile != null && !tempFile.exists()){
    				tempFile.mkdirs();
    			}  
    			// Strips one trailing separator, so "C:\data\" becomes "C:/data/" after renamePath
    			// and then "C:/data".
    			if(contentLocalPath != null && 
    			  (contentLocalPath.endsWith("/") || contentLocalPath.endsWith("\\"))){
    				contentLocalPath = contentLocalPath.substring(0, contentLocalPath.length()-1);
    			}
    			data.clear();
    			data.put("FILE_NAME", fileName);
    			data.put("ABSOLUTE_PATH", contentLocalPath);
    			CheckUtil.writeInfo(out, data);
    			System.out.println("Session receiveTempBatchFiles => "+data);
    			CheckUtil.checkACK(in);
    			
		        data.clear();
		        data.put("TYPE", "CONTENT");
		        data.put("INPUT_STREAM", in);
		        data.put("OUTPUT_STREAM", out);
			    data.put("PATH", tempPath);         			
			    String tfileName = CheckUtil.setFile(data);
			    if(tfileName == null){
                    writeLog("[FAIL:FILE NOT EXISTS -"+contentLocalPath+"/"+fileName+"]"+ "<br>");
			    }
    		}    		    			
    	}    	
    }
    
    /**
     * checkExistFiles runs first. It may clear the content folder in L3 mode, and it removes
     * VERSION_UPDATE_TYPE so that key is not passed on to setFile. The list only fixes how many
     * files are read. Each received name must be a registered attachment, because getAttachFile is
     * dereferenced without a check. A null name throws at once, and the totals for files already
     * received in this call are never added.
     */
    public void receiveFiles(Hashtable data, ArrayList list, Content content) throws Exception{
		String isEncrypt = null;
		
    	checkExistFiles(data, content);
        data.put("TYPE", "CONTENT");
        data.put("INPUT_STREAM", in);
        data.put("OUTPUT_STREAM", out);
        data.put("PATH", content.getPath());
        // A content with no encryption flag is sent as "N".
        isEncrypt = (content.getIsEncrypt() == null) ? "N" : content.getIsEncrypt();
        data.put("IS_ENCRYPT", isEncrypt);
        
        String name = "";
        long fileSize = 0l;
        for(int j = 0; j < list.size(); j++){
        	name = CheckUtil.setFile(data);
			if(name == null){
				System.out.println("Error : CheckInBehavior.java : checkInContent() : CONTENT_ID = "+content.getID()+" : 컨텐츠 체크인에 실패하였습니다.");
				throw new Exception();
			}
			fileSize += (new File(content.getPath(), name)).length();            
            String fileName = content.getAttachFile(name).getFile().getName();
            fileName = Util.getFileName(fileName);
            String fileAlias = content.getAttachFile(name).getAlias();
            if(!fileName.equals(fileAlias))
            {                    
                File oldFile = new File(content.getPath(), fileName);
                oldFile.renameTo(new File(content.getPath(),fileAlias));
            }      
            log.log(command, "Session.receiveFiles"+name,Log.HIGH_LEVEL);                    
        }
        content.getCategoryObj().addTotalSize(fileSize);
        content.getCategoryObj().addFileCount(list.size());
    }    

	/**
	 * Single-file form of the method above; the category grows by the one file's size and a count
	 * of one.
	 */
	public void receiveFile(Hashtable data, Content content) throws Exception{
		String isEncrypt = null;
		
		checkExistFiles(data, content);
		data.put("TYPE", "CONTENT");
		data.put("INPUT_STREAM", in);
		data.put("OUTPUT_STREAM", out);
		data.put("PATH", content.getPath());
		isEncrypt = (content.getIsEncrypt() == null) ? "N" : content.getIsEncrypt();
		data.put("IS_ENCRYPT", isEncrypt);
        
		String name = "";
		long fileSize = 0l;
		name = CheckUtil.setFile(data);
        if(name == null){
            System.out.println("Error : CheckInBehavior.java : checkInContent() : CONTENT_ID = "+content.getID()+" : 컨텐츠 체크인에 실패하였습니다.");
            throw new Exception();
        }
		fileSize += (new File(content.getPath(), name)).length();            
		String fileName = content.getAttachFile(name).getFile().getName();
		fileName = Util.getFileName(fileName);
		String fileAlias = content.getAttachFile(name).getAlias();
		if(!fileName.equals(fileAlias))
		{                    
			File oldFile = new File(content.getPath(), fileName);
			oldFile.renameTo(new File(content.getPath(),fileAlias));
		}      
		content.getCategoryObj().addTotalSize(fileSize);
		content.getCategoryObj().addFileCount(1);
		log.log(command, "Session.receiveFile"+name,Log.HIGH_LEVEL);                    
	}

    /**
     * LOCAL_PATH is converted to forward slashes and joined to the content file name with no
     * separator added, so it must end with one: "C:\docs\" plus "a.doc" asks the client for
     * "C:/docs/a.doc". The caller's data table is cleared and reused, and then holds the returned
     * content identifiers, path and alias.
     */
    public Hashtable receiveBatchFiles(Hashtable data, Content content) throws Exception
    {        
    	String fileName    = null;
    	
    	String contentLocalPath  = (String)data.get("LOCAL_PATH");
    	contentLocalPath = renamePath(contentLocalPath);

    	String contentFileName   = content.getFileName();
    	String contentPath       = content.getPath();
    	
	    data.clear();
	    data.put("TARGET_FILE", contentLocalPath+contentFileName);
    	CheckUtil.writeInfo(out, data);
        CheckUtil.checkACK(in);
        
        File existsFile = new File(contentPath, contentFileName);
        // The existing copy is removed and subtracted from the totals before the new body arrives,
        // so the totals never count both copies.
        if(existsFile.exists()){
            content.getCategoryObj().addTotalSize(-existsFile.length());
            content.getCategoryObj().addFileCount(-1);
            existsFile.delete();
        }
        
        data.clear();
        data.put("TYPE", "CONTENT");
        data.put("INPUT_STREAM", in);
        data.put("OUTPUT_STREAM", out);
        data.put("PATH", contentPath);        
        fileName = CheckUtil.setFile(data);
    	    
        // existsFile is the same path object, so length() now reads the newly received file. This
        // assumes setFile stored it under the content's file name; otherwise the length is 0.
        content.getCategoryObj().addTotalSize(existsFile.length());
        content.getCategoryObj().addFileCount(1);
        // The name returned by setFile is replaced by the registered alias, which becomes the
        // final file name and the FILE_NAME returned to the caller.
        fileName = content.getAttachFile(contentFileName).getAlias();
        existsFile.renameTo(new File(contentPath, fileName));
        
    	data.clear();    	
    	data.put("CONTENT_ID",   content.getID());
    	data.put("VERSION",      content.getVersion());
    	data.put("CATEGORY_ID",  content.getCategoryID());
    	data.put("CONTENT_PATH", contentPath);
    	data.put("FILE_NAME", fileName);
    	
        log.log(command, "Session.receiveBatchFiles"+fileName,Log.HIGH_LEVEL);
		return data;                
    }
        
    /**
     * For each attachment, the stored file is read as a stream and sent with its bare file name as
     * the client path and the type fixed to "XML". The data table is cleared on every pass, so the
     * caller's entries are consumed.
     */
    public void sendFiles(Hashtable data, ArrayList list, Content content) throws Exception{
        for(int j = 0; j < list.size(); j++){
            AttachFile file = (AttachFile)list.get(j);            
            String contentFileName = Util.getFileName(file.getFile().getName());
            
	        data.clear();
	        data.put("INPUT_STREAM", in);
	        data.put("OUTPUT_STREAM", out);
	        data.put("IS_ENCRYPT", (content.getIsEncrypt() == null) ? "N" : content.getIsEncrypt());
		    data.put("_TYPE", new Integer(_STREAM));
		    data.put("_PATH", content.getPath());
		    data.put("_NAME", contentFileName);		    
		    Hashtable result = (Hashtable)Request.request(READ, "CONTENT", data);
		    result.put("PATH", contentFileName);
		    result.put("CONTENT_TYPE", "XML");	
		    System.out.println("result:::::::3333333:::::::::::::::"+result);
		    CheckUtil.getFile(in, out, result);
            log.log(command, "Session.sendFiles"+contentFileName,Log.HIGH_LEVEL);
        }
    }    
    
    /**
     * Sends FILE_COUNT along with the caller's entries, then a header for each file marked "|OK|"
     * or "|NOT_EXISTS|". Each header is acknowledged, and a missing file gets its header only,
     * with no body. The client must therefore read a header before deciding whether a body
     * follows.
     */
    public void sendBatchFiles(Hashtable data, ArrayList list, Content content) throws Exception
    {        
    	String contentFileName = null;
    	File contentFile = null;
    	    
    	data.put("FILE_COUNT", ""+list.size());
    	CheckUtil.writeInfo(out, data);
        CheckUtil.checkACK(in);
        
        for(int j = 0; j < list.size(); j++)
        {
            AttachFile file = (AttachFile)list.get(j);            
            contentFileName = Util.getFileName(file.getFile().getName());
            contentFile = new File(content.getPath(),contentFileName);

    		data.clear();    		
    		data.put("FILE_NAME",contentFileName);
    		data.put("CONTENT_ID", content.getID());    		
    		File fileObj = new File(content.getPath(), contentFileName);
    		if(!fileObj.exists()){
    			data.put("IS_READY", "|NOT_EXISTS|");
                CheckUtil.writeInfo(out, data);
                CheckUtil.checkACK(in);
                continue;
    		}else{
    			data.put("IS_READY", "|OK|");
                CheckUtil.writeInfo(out, data);
                CheckUtil.checkACK(in); 
    		}
    		    		
	        data.clear();
	        data.put("INPUT_STREAM", in);
	        data.put("OUTPUT_STREAM", out);
	        data.put("IS_ENCRYPT", ((content.getIsEncrypt() == null) ? "N" : content.getIsEncrypt()));
		    data.put("_TYPE", new Integer(_STREAM));
		    data.put("_PATH", content.getPath());
		    data.put("_NAME", contentFileName);		    
		    Hashtable result = (Hashtable)Request.request(READ, "CONTENT", data);
		    result.put("PATH", contentFileName);
		    result.put("CONTENT_TYPE", "XML");	
		    CheckUtil.getFile(in, out, result);
            log.log(command, "Session.sendBatchFiles"+contentFileName,Log.HIGH_LEVEL);
        }
    }
        
    /**
     * Only the presence of CONTENT_TYPE matters: no value sends "XML" and any value, such as
     * "PDF", sends "BINARY". The client path is taken unchanged from the caller's PATH, read
     * before the table is cleared.
     */
    public void sendFile(Hashtable data, Content content) throws Exception{
        String contentFileName = content.getFileName();
        String contentType     = (String)data.get("CONTENT_TYPE");
        String path            = (String)data.get("PATH");
        data.clear();
        data.put("_TYPE", new Integer(_STREAM));
        data.put("_PATH", content.getPath());
        data.put("_NAME", contentFileName);
        Hashtable result = (Hashtable)Request.request(READ, "CONTENT", data);
        result.put("PATH", path);
  		result.put("CONTENT_TYPE", (contentType == null) ? "XML" : "BINARY");
		CheckUtil.getFile(in, out, result);
        log.log(command, "Session.sendFile"+contentFileName,Log.HIGH_LEVEL);
    }    
    
    /**
     * Each row's FILE_NAME is sent to targetPath plus "/" plus that name. A DO_OPEN flag follows
     * through sendData, defaulting to "N", and the client must acknowledge it before the next
     * file. A null RowSet sends nothing.
     */
    public void sendFiles(Hashtable data, RowSet list, Content content, String targetPath) throws Exception{
    	if(list != null){
	        for(int j = 0; j < list.size(); j++){                
	        	Row row = list.getRow(j);
	            String contentFileName = row.getString("FILE_NAME");
	            data.clear();
			    data.put("_TYPE", new Integer(_STREAM));
			    data.put("_PATH", content.getPath());
			    data.put("_NAME", contentFileName);		    
			    Hashtable result = (Hashtable)Request.request(READ, "CONTENT", data);
			    result.put("PATH", targetPath+"/"+contentFileName);
			    result.put("CONTENT_TYPE", "XML");
	            CheckUtil.getFile(in, out, result);
	            data.clear();
	            data.put("DO_OPEN", (row.getString("DO_OPEN") == null ? "N": row.getString("DO_OPEN")));
	            sendData(data);
	            log.log(command, "Session.sendFiles"+contentFileName,Log.HIGH_LEVEL);
	        }
    	}
    }
    
    /**
     * Same exchange as the method above, but the files are read from the folder of the given
     * version.
     */
    public void sendFiles(Hashtable data, RowSet list, Content content, String targetPath, String sendVersion) throws Exception{
    	if(list != null){
	        for(int j = 0; j < list.size(); j++){              
	        	Row row = list.getRow(j);
	            String contentFileName = row.getString("FILE_NAME");
	            data.clear();
			    data.put("_TYPE", new Integer(_STREAM));
			    data.put("_PATH", content.getPath(sendVersion));
			    data.put("_NAME", contentFileName);
			    Hashtable result = (Hashtable)Request.request(READ, "CONTENT", data);
			    result.put("PATH", targetPath+"/"+contentFileName);
			    result.put("CONTENT_TYPE", "XML");				    
	            CheckUtil.getFile(in, out, result);
	            data.clear();
	            data.put("DO_OPEN", (row.getString("DO_OPEN") == null ? "N": row.getString("DO_OPEN")));
	            sendData(data);
	            log.log(command, "Session.sendFiles"+contentFileName,Log.HIGH_LEVEL);
	        } 
    	}
    }
    
    /**
     * targetPath is joined to the file name with no separator, so it must already end with one; no
     * CONTENT_TYPE is set.
     */
    public void sendFiles(String sourcePath, String fileName, String targetPath){
    	Hashtable data = null;
        data = new Hashtable();
        data.put("_TYPE", new Integer(_STREAM));
	    data.put("_PATH", sourcePath);
	    data.put("_NAME", fileName);
	    Hashtable result = (Hashtable)Request.request(READ, "CONTENT", data);
	    result.put("PATH", targetPath+fileName);
		CheckUtil.getFile(in, out, result);     	
        log.log(command, "Session.sendFiles"+fileName,Log.HIGH_LEVEL);	    
    }

    public void sendExcelFiles(String sourcePath, String fileName, long length){
    	Hashtable data = null;
    	data = new Hashtable();
    	data.clear();
        data.put("_TYPE", new Integer(_STREAM));
	    data.put("_PATH", sourcePath);
	    data.put("_NAME", fileName);
	    Hashtable result = (Hashtable)Request.request(READ, "CONTENT", data);
	    result.put("PATH", fileName);
	    result.put("CONTENT_TYPE", "XML");
	    // The length passes through its decimal string into an Integer, so a value above
	    // Integer.MAX_VALUE throws NumberFormatException.
	    result.put("_LENGTH", new Integer((new Long(length)).toString()));
		CheckUtil.getFile(in, out, result);     
        log.log(command, "Session.sendExcelFiles"+fileName,Log.HIGH_LEVEL);	    
    }

    /**
     * Reads the file named encrypt_key from the ENCRYPT_KEY_ROOT folder, passing null as the
     * resource name, and sends it to the client under the same name.
     */
    public void sendEncryptKeyFile()
	{
    	Hashtable data = null;
        data = new Hashtable();
        data.put("_TYPE", new Integer(_STREAM));
	    data.put("_PATH", (String)Request.request(SYSTEM, "ENCRYPT_KEY_ROOT", new Hashtable()));
	    data.put("_NAME", "encrypt_key");
	    Hashtable result = (Hashtable)Request.request(READ, null, data);
	    result.put("PATH", "encrypt_key");
	    result.put("CONTENT_TYPE", "XML");
		CheckUtil.getFile(in, out, result);     
        log.log(command, "Session.sendEncryptKeyFile encrypt_key" ,Log.HIGH_LEVEL);	    
    }

    /**
     * Tells the client that the received information is valid.
     */
    public void sendIS_OK(){    
    	// Returning before logging lets this run on a stream-less session even when no Log was
    	// set.
    	if(in == null || out == null){
    		return;
    	}    		
        Hashtable data = new Hashtable();
        data.put("IS_OK", "OK");
        CheckUtil.writeInfo(out, data);
        CheckUtil.checkACK(in);
        log.log(command, "Session.sendIS_OK " ,Log.HIGH_LEVEL);
    }  

	/**
	 * filePath is passed both as the PATH entry and as the second argument to CheckUtil.setFile,
	 * and that call's File is returned unchanged.
	 */
	public File setFile(String filePath){
        Hashtable data = new Hashtable();
        data.put("INPUT_STREAM", in);
        data.put("OUTPUT_STREAM", out);
        data.put("PATH", filePath);
        File f = CheckUtil.setFile(data, filePath);
        log.log(command, "Session.setFile " + filePath,Log.HIGH_LEVEL);
        return f;
    }    
    
	public void setVersionUpdateType(String type){
		this.versionUpdateType = type;
	}
		
	/**
	 * Because the tokenizer returns each backslash as its own token, every backslash becomes "/"
	 * and other text is copied as is: "a\b\c.txt" becomes "a/b/c.txt". An empty string returns an
	 * empty string.
	 */
	public String renamePath(String filePath)
	{
		String renamedPath = "";
		String token  = "";
		StringTokenizer tokenizer = new StringTokenizer(filePath, "\\", true);
		while(tokenizer.hasMoreTokens())
		{
			token = tokenizer.nextToken();
			if(token.equals("\\"))
			{
				renamedPath += "/";
			}else
			{
				renamedPath += token;
			}
			
		}
		return renamedPath;
	}
	
	public void checkExistFiles(Hashtable data, Content content){		
		// The key is removed in every mode, so the caller's table never carries it into later
		// setFile calls.
		String versionUpdateType = (String)data.remove("VERSION_UPDATE_TYPE");
		String xmlFile = content.getVersion()+".xml";
		// In L3 mode, every plain file in the content folder except "<version>.xml" is subtracted
		// from the totals and deleted; version 3 keeps only "3.xml". Subfolders are left alone,
		// and a missing or unreadable folder changes nothing.
		if(versionUpdateType != null && versionUpdateType.equals("L3")){
			File dir = new File(content.getPath());
			if(!dir.exists()){
				return;
			}
			File[] files = dir.listFiles();
			if(files == null){
				return;
			}
			for(int i=0;i<files.length;i++){
				if(files[i].isFile() && (!xmlFile.equals(Util.getFileName(files[i].getName())))){
		           	content.getCategoryObj().addTotalSize(-files[i].length());
		        	content.getCategoryObj().addFileCount(-1);
		        	files[i].delete();
				}
			}
		}
	}
	
	/**
	 * The parameter hides the log field and the local out hides the stream field. Text is appended
	 * as platform-default bytes, and write errors are printed rather than thrown.
	 */
	public void writeLog(String log)
	{
		if(this.logFile == null) return;
		try {
            FileOutputStream out = new FileOutputStream(logFile,true);
            out.write(log.getBytes());
            out.flush();
            out.close();
        }catch(Exception e){
        	e.printStackTrace();
        }        
	}
}
