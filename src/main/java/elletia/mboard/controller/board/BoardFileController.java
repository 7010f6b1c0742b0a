/*
 * Manages board attachment records in FILE_APPD together with the files they describe, stored
 * either on local disk or on an FTP server. When the BOARD_FTP_YN setting is TRUE, each transfer
 * reads the FTP settings, calls ftpConnect to build and open the ftpClient field, runs ftpUpload
 * or FtpDownload on it, and then disconnects. Because each of these calls opens its own
 * connection, the FTP client is not held open across methods. Database work uses named queries,
 * with positional values under "PARAM" and text substitutions under "_REPLACE", mostly against the
 * data source in dsName. Attachments are deleted in two ways: records are either marked DBSTS 'D',
 * or their local files are removed first and the records are deleted afterwards.
 */
package elletia.mboard.controller.board;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.ftp.FtpClient;
import elletia.beans.repository.Request;
import elletia.beans.repository.RequestConnection;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.fw.util.DateTime;
import elletia.mboard.controller.MboardController;

/**
 * BoardFileController
 * 첨부파일 비즈니스 컨트롤러
 * 첨부파일업로드, 다운로드, 수정, 삭제 기능 구현
 */
public class BoardFileController extends MboardController {
	/**
	 * Read once when the class loads and shared by every instance; most queries and the inherited
	 * select/update calls in this class pass it as the data source.
	 */
	private static final String dsName      = (String)Request.request(Request.SYSTEM, "BOARD_DATA_SOURCE", null);
    /**
     * Replaced on every ftpConnect call; ftpUpload and FtpDownload use whatever client that call
     * left here, so they must run after a connect.
     */
    FtpClient ftpClient = null;

	public BoardFileController() {
		// Points the inherited tableName at FILE_APPD, the attachment table this controller reads
		// and writes.
		tableName = "FILE_APPD";
	}
	
	/**
	 * ftp 접속
	 * @param ip
	 * @param user
	 * @param password
	 * @param homeDir
	 * @param uploadHomeDir
	 * @param mode
	 * @return
	 */
	public boolean ftpConnect(String ip, String user, String password, String homeDir, String uploadHomeDir, boolean mode) {
		    // Stays true unless the chosen connect call reports failure, so the return value
		    // reflects only whether the connection succeeded.
		    boolean result = true;
			// The upload directory is passed as the client's home directory.
			ftpClient = new FtpClient(ip, user, password, uploadHomeDir);// IP, ID, PWD, HomeDir
			
			// Uploads and downloads use the same base directory.
			ftpClient.setUploadHomeDir(uploadHomeDir);
			ftpClient.setDownloadHomeDir(uploadHomeDir);
			
		    // Callers pass true when the BOARD_FTP_MODE setting equals TRUE in any case, which
		    // selects an active connection; any other value selects a passive connection.
		    if( mode ) {	// true : active mode
				if( !ftpClient.connect() ) {
                    // The failure report goes to standard output with the password masked; the
                    // caller only sees the false result.
                    System.out.println("\n*******************************************************************");
                    System.out.println("* BoardFileController.ftpUpload() : ERROR : FTP 서버에 접속할 수 없습니다.");
                    System.out.println("*	>>>>> FTP Server IP    = " + ip);
                    System.out.println("*	>>>>> FTP Server User  = " + user);
                    System.out.println("*	>>>>> FTP Server PWD   = ****");
                    System.out.println("*	>>>>> FTP Server MODE   = ACTIVE");
                    System.out.println("*******************************************************************\n");
                    result = false;
                }
			} else {	// false : Passive 모드로 설정
                if( !ftpClient.passiveConnect() ) {
                    System.out.println("\n*******************************************************************");
                    System.out.println("* BoardFileController.ftpUpload() : ERROR : FTP 서버에 접속할 수 없습니다.");
                    System.out.println("*	>>>>> FTP Server IP    = " + ip);
                    System.out.println("*	>>>>> FTP Server User  = " + user);
                    System.out.println("*	>>>>> FTP Server PWD   = ****");
                    System.out.println("*	>>>>> FTP Server MODE   = PASSIVE");
                    System.out.println("*******************************************************************\n");
                    result = false;
                }
            }
			
			return result;
	}

    /**
     * ftp 업로드
     * @param srcFile
     * @param targetFile
     * @param HomeDir
     * @return
     */
    public boolean ftpUpload(String srcFile, String targetFile, String HomeDir) {
            // A makeDirectory failure is printed and ignored, so an existing directory does not
            // stop the upload; only putFile decides the result.
            try {
                ftpClient.makeDirectory(HomeDir);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return  ftpClient.putFile(srcFile, targetFile, true, HomeDir);      // 전송
    }

    /**
     * ftp 다운로드
     * @param remoteFile
     * @param localFile
     * @return
     */
    public boolean FtpDownload(String remoteFile, String localFile) {
            // Needs a client already connected by ftpConnect.
            return ftpClient.getFile(remoteFile, localFile, true);
    }

	/**
	 * FTP 사용 여부 체크
	 * @return boolean
 	 */
	
	public boolean useFTPCheck(){
	    String usingFTP = (String)Request.request(Request.SYSTEM, "BOARD_FTP_YN", null);
        // Upper-casing first makes "true", "True" and "TRUE" all enable FTP; a missing setting or
        // any other text disables it.
        if(usingFTP != null && usingFTP.toUpperCase().equals("TRUE")) return true;
        else return false;	    
	}
	
	/**
	 * FTP 파일 다운로드
	 * @param remoteFile
	 * @param localFile
	 * @return boolean
     */

	public boolean getFtpDownloadFile(String remoteFile, String localFile){
	    String ip = "";
	    String user = "";
	    String password = "";
	    String homeDir  = "";
	    String uploadHomeDir = "";
	    String mode = "";
	    // Starts as true, so when FTP is disabled nothing is transferred and the caller still gets
	    // true.
	    boolean ftpResult = true;

        if (useFTPCheck()) {
            ip = (String) Request.request(Request.SYSTEM, "BOARD_FTP_HOST", null);
            user = (String) Request.request(Request.SYSTEM, "BOARD_FTP_USER", null);
            password = (String) Request.request(Request.SYSTEM, "BOARD_FTP_PASSWORD", null);
            homeDir = (String) Request.request(Request.SYSTEM, "BOARD_FTP_HOME", null);
            uploadHomeDir = (String) Request.request(Request.SYSTEM, "BOARD_UPLOAD_HOME_DIR", null);
            mode = (String) Request.request(Request.SYSTEM, "BOARD_FTP_MODE", null);

            // The mode setting is compared in upper case, as in useFTPCheck.
            ftpResult = ftpConnect(ip, user, password, homeDir, uploadHomeDir, (mode.toUpperCase()).equals("TRUE"));           
            
            // Disconnect happens only after a successful connect, and the download result becomes
            // the return value.
            if (ftpResult) {                   
                ftpResult = FtpDownload(remoteFile, localFile);
                ftpClient.disConnects();
            }
        }       
        return ftpResult;
         
	}


	/**
	 * Board file insert
	 * 
	 * @param Hashtable params
	 *            
	 * 
	 */
	public String insertBoardFile(Hashtable params) {
		
        // Stays empty when the FTP upload fails, because the record insert is then skipped.
        String boardFileID = "";
        String ip = "";
        String user = "";
        String password = "";
        String homeDir = "";
        String uploadHomeDir = "";
        String mode = "";        
        boolean ftpResult = true;
	    String srcFile = "";

        if (useFTPCheck()) {

            // ftp 서버에 파일 올리기             
            String fileName = (String) params.get("SAVE_FILE_NAME");
            String filePath = (String) params.get("SERVER_PATH");
            String boardID = (String) params.get("BOARD_ID");
            // The board ID and current millisecond time make the stored name distinct, e.g. board
            // B1, time 123 and file a.txt give B1_123_a.txt.
            String newName = boardID + "_" + System.currentTimeMillis() + "_" + fileName;
            
            String createDate = (String) params.get("CREATE_DATE");
            String communityID = (String) params.get("COMMUNITY_ID");
            
            File from = new File(filePath, fileName);
            File to = new File(filePath, newName);
            
            // The local file is renamed before upload so that the uploaded file, the stored record
            // and the local copy all share newName.
            from.renameTo(to);
            
            ip = (String) Request.request(Request.SYSTEM, "BOARD_FTP_HOST", null);
            user = (String) Request.request(Request.SYSTEM, "BOARD_FTP_USER", null);
            password = (String) Request.request(Request.SYSTEM, "BOARD_FTP_PASSWORD", null);
            homeDir = (String) Request.request(Request.SYSTEM, "BOARD_FTP_HOME", null);
            uploadHomeDir = (String) Request.request(Request.SYSTEM, "BOARD_UPLOAD_HOME_DIR", null);
            mode = (String) Request.request(Request.SYSTEM, "BOARD_FTP_MODE", null);

            ftpResult = ftpConnect(ip, user, password, homeDir, uploadHomeDir, (mode.toUpperCase()).equals("TRUE"));           
            
            if (ftpResult) {
                // The uploaded file keeps newName on the server and is placed in a folder per
                // community.
                srcFile = filePath + "/" + newName;
                String descFile = newName;
                String uploadDir = uploadHomeDir + communityID+"/";

                // Adds the slash only when missing, e.g. "/up" or "/up/" with community C1 both
                // give "/up/C1/".
                if (!uploadHomeDir.endsWith("/")) {
                    uploadDir = uploadHomeDir + "/" + communityID+"/";
                }
                
				ftpResult = ftpUpload(srcFile, descFile, uploadDir);
				ftpClient.disConnects();
            }

            if (ftpResult) {
                
				// Rewrites the caller's params so that the stored record points at the FTP folder
				// and the renamed file; the caller sees these changes too.
				params.put("SERVER_PATH", uploadHomeDir + (uploadHomeDir.endsWith("/") ? "" : "/") + communityID+"/");
				params.put("SAVE_FILE_NAME", newName);
                
                // The ID returned by the inherited insert is what this method returns.
                boardFileID = insert(params);

                // 로컬 파일 삭제
                File file = new File(filePath + "/" + newName);
                if (file.exists()) {
                	file.delete();
                }
            }
        } else {
            // Without FTP the record is stored with the caller's path and name unchanged.
            boardFileID = insert(params);
        }
        
        return boardFileID;

	}
	
	/**
	 * Uploads each named image from filePath to a per-community folder under the upload home,
	 * opening and closing a separate connection for each image; no result is returned.
	 */
	public void insertFtpHtmlImg(ArrayList htmlImgList, String filePath, String communityID){
        boolean ftpResult = true;
        String ip = "";
        String user = "";
        String password = "";
        String homeDir = "";
        String uploadHomeDir = "";
        String mode = "";
        String fileName = "";
        String srcFile = "";
        
        if (useFTPCheck()) {
            
			for (int i = 0; i < htmlImgList.size(); i++) {

                // Settings are read again on every pass.
                ip = (String) Request.request(Request.SYSTEM, "BOARD_FTP_HOST", null);
                user = (String) Request.request(Request.SYSTEM, "BOARD_FTP_USER", null);
                password = (String) Request.request(Request.SYSTEM, "BOARD_FTP_PASSWORD", null);
                homeDir = (String) Request.request(Request.SYSTEM, "BOARD_FTP_HOME", null);
                uploadHomeDir = (String) Request.request(Request.SYSTEM, "BOARD_UPLOAD_HOME_DIR", null);
                mode = (String) Request.request(Request.SYSTEM, "BOARD_FTP_MODE", null);

                ftpResult = ftpConnect(ip, user, password, homeDir, uploadHomeDir, (mode.toUpperCase()).equals("TRUE"));           
                
                if (ftpResult) {
					
					// Each list entry is taken as a plain file name inside filePath and keeps that
					// name on the server.
					fileName = (String)htmlImgList.get(i);
					srcFile  = filePath + "/" + fileName;
	                String descFile = fileName;
	                String uploadDir = uploadHomeDir + communityID+"/";
                    
					ftpResult = ftpUpload(srcFile, descFile, uploadDir);
					ftpClient.disConnects();
				}
			}
        }

	}

	/**
	 *  게시판 파일 선택 공통 쿼리
	 * @param communityId
	 * @param boardId
	 * @return RowSet
	 * 게시판 상세페이지, 삭제시 최신 첨부파일 선택 쿼리 상호 의존하므로 공통화 삭제 기능만 예외처리
	 */
	public RowSet selectFileList(String communityId, String boardId) {//최신의 첨부파일 선택(삭제의 경우는 예외)

		// Query for the detail page: the $DBSTS substitution limits the rows to active
		// attachments.
		Hashtable params = new Hashtable();
		Hashtable replace = new Hashtable();
		replace.put("$DBSTS", " AND dbsts = 'A' ");

		ArrayList list = new ArrayList();
		// Order matters: board ID binds to the first placeholder and community ID to the second.
		list.add(boardId);
		list.add(communityId);

		params.put("PARAM", list);
		params.put("_REPLACE", replace);

		RequestConnection req = new RequestConnection();
		
		return (RowSet) req.request(Request.QUERY,
				"SELECT_BOARD_FILE_LIST", params, dsName);
	}
	
	/**
	 * 무비  전용 게시판 파일 선택 쿼리
	 * @param communityId
	 * @param boardId
	 * @return RowSet
	 * 무비 전용 첨부파일은 파일 쿼리 조건이 별도로 필요함.
	 */
	public RowSet selectMovieFileList(String communityId, String boardId){

		// Same parameters and active-only filter as selectFileList, sent to the movie-specific
		// query.
		Hashtable params = new Hashtable();
		Hashtable replace = new Hashtable();
		replace.put("$DBSTS", " AND dbsts = 'A' ");

		ArrayList list = new ArrayList();
		list.add(boardId);
		list.add(communityId);

		params.put("PARAM", list);
		params.put("_REPLACE", replace);

		RequestConnection req = new RequestConnection();

		return (RowSet) req.request(Request.QUERY,
				"SELECT_BOARD_MOVIE_FILE_LIST", params, dsName);		
	}

	/**
	 * 게시판 삭제 관련 파일 조회 
	 * 
	 * @param communityId
	 * @param boardId
	 * 
	 */
	public RowSet selectDeleteFileList(String communityId, String boardId) {

		Hashtable params = new Hashtable();
		Hashtable replace = new Hashtable();
		// An empty substitution drops the status filter, so attachments in every DBSTS state are
		// returned for deletion.
		replace.put("$DBSTS", "");

		ArrayList list = new ArrayList();
		list.add(boardId);
		list.add(communityId);

		params.put("PARAM", list);
		params.put("_REPLACE", replace);

		RequestConnection req = new RequestConnection();
		return (RowSet) req.request(Request.QUERY,
				"SELECT_BOARD_FILE_LIST", params, dsName);

	}

	/**
	 * BoardFile DownCount UpDate
	 * 
	 * @param String
	 *            fileAppdId
	 * 
	 */
	public void updateDownCount(String fileAppdId) {

		// The attachment ID is the only bound value of UPDATE_FILE_DOWN_COUNT.
		Hashtable params = new Hashtable();
		ArrayList list = new ArrayList();
		list.add(fileAppdId);

		params.put("PARAM", list);

		RequestConnection req = new RequestConnection();

		req.request(Request.QUERY, "UPDATE_FILE_DOWN_COUNT",
				params, dsName);
	}

	/**
	 * Board File Delete
	 * 
	 * @param String
	 *            boardId
	 * @param String
	 *            communityId
	 * @param String
	 *            updUser
	 * @param boolean
	 *            real //true: 실제 파일 삭제 , false: 파일정보 - delete로 표시 
	 * 
	 */
	public boolean deleteFileList(String boardId, String communityId, String updUser, boolean real) {

		// With real=true, records already marked 'D' have their local files deleted and are then
		// removed by DELETE_FILE_INFO; with real=false, active records are only marked 'D'.
		boolean flag = false;
		Hashtable params = new Hashtable();
		Hashtable keys = new Hashtable();
		
		ArrayList list = new ArrayList();
		list.add(boardId);
		list.add(communityId);
		
		try {			
			keys.put("BOARD_ID", boardId);
			keys.put("COMMUNITY_ID", communityId);
			
			if (real) 
				keys.put("DBSTS", "D");
			else 
				keys.put("DBSTS", "A");
			
			// Inherited select filtered by board, community and the status chosen above.
			RowSet rowSet = super.select(keys, dsName);

			// When no rows match, the else branch sets flag to true, so nothing to delete counts
			// as success and the real path still runs DELETE_FILE_INFO.
			if (rowSet != null && rowSet.size() > 0 ) {
				for(int i = 0; i < rowSet.size(); i++){
					Row row = rowSet.getRow(i);
				
					if (real) {
						// flag becomes true once any row's file is found, so DELETE_FILE_INFO runs
						// if at least one file was removed.
						flag = deleteFile(row.getString("server_path"), row.getString("save_file_name")) || flag;
								
					} else {
						// In the marking path, one updated row is enough for a true result.
						flag = true;
						params.put("DBSTS", "D");
						params.put("FILE_APPD_ID", row.getString("file_appd_id"));
						params.put("UPDATE_USER_ID", updUser);
						// Update time is stored as a 14-digit yyyyMMddHHmmss string.
						params.put("UPDATE_DATE", DateTime.getFormatString("yyyyMMddHHmmss"));
	
						super.update(params, dsName);
						// Cleared after each row so one attachment's keys are not carried into the
						// next update.
						params.clear();
					}
				}
			} else {
			    flag = true;
            }
			
			// Records are deleted only after at least one local file was removed or nothing
			// matched, using board ID then community ID as the bound values.
			if (flag && real) {
				params.put("PARAM", list);
				
				RequestConnection req = new RequestConnection();

				req.request(Request.QUERY,
						"DELETE_FILE_INFO", params, dsName);
			}

		} catch (IOException ioe) {
			// Exceptions are logged and not rethrown; flag keeps whatever value it had when the
			// failure happened.
			log("BoardFileControler.deleteFileList IOException : " + ioe);			

		} catch (Exception e) {
			log("BoardFileControler.deleteFileList Exception : " + e);
			e.printStackTrace();
		}

		return flag;
	}
	
	/**
	 * 파일 삭제
	 * @param boardId
	 * @param communityId
	 * @return
	 */
	public boolean deleteFileList(String boardId, String communityId) {
        // Returns false only when the query fails, which is logged.
        boolean flag = false;
        Hashtable params = new Hashtable();
        
        ArrayList list = new ArrayList();
        list.add(boardId);
        list.add(communityId);
        
        try {           
            params.put("PARAM", list);

            RequestConnection req = new RequestConnection();

            // Removes the records for the board and community by direct query, without touching
            // any files.
            req.request(Request.QUERY, "DELETE_FILE_INFO", params, dsName);
            flag = true;
            
        } catch (Exception e) {
            log("BoardFileControler.deleteFileList Exception : " + e);
        }
        return flag;
    }
	
	/**
	 * recoveryFileList
	 * 게시글 복구시 파일List 복구 list
	 * @param boardId
	 * @param communityId
	 * @return
	 */
	public boolean recoveryFileList(String boardId, String communityId) {		
        // Returns false only when the query fails, which is logged.
        boolean flag = false;
        Hashtable params = new Hashtable();
        
        ArrayList list = new ArrayList();
        list.add(boardId);
        list.add(communityId);
        
        try {           
            params.put("PARAM", list);

            RequestConnection req = new RequestConnection();

            // Runs the restore query with board ID then community ID, for use when a post is
            // restored.
            req.request(Request.QUERY, "RECOVERY_FILE_INFO", params, dsName);
            flag = true;

        } catch (Exception e) {
            log("BoardFileControler.recoveryFileList Exception : " + e);
        }
        return flag;
    }

	/**
	 * Board File Delete
	 * 
	 * @param Hashtable
	 *            params
	 * 
	 */
	public boolean deleteFileInfo(Hashtable params) {

		// Returns true only when the record exists and its local file was found and deleted; a
		// missing record gives false with no update.
		boolean flag = false;
		Hashtable keys = new Hashtable();
		
		try {
			keys.put("FILE_APPD_ID", params.get("FILE_APPD_ID"));

			// Only the first matching row is used, since FILE_APPD_ID picks a single attachment.
			RowSet rowSet = super.select(keys, dsName);

			if (rowSet != null && rowSet.size() > 0) {
				Row row = rowSet.getRow(0);
				
				// The caller's params are applied as the record update before the file is removed,
				// so a missing file still leaves the record updated.
				super.update(params, dsName);
		
				flag = deleteFile(row.getString("server_path"),row.getString("save_file_name"));
			}
		} catch (IOException ioe) {
			log("BoardFileControler.deleteFileInfo IOException : " + ioe);
		} catch (Exception e) {
			log("BoardFileControler.deleteFileInfo Exception : " + e);
		}

		return flag;
	}

	/**
	 * 게시글의 첨부파일 수 업데이트
	 * @param String boardID  게시판 ID 
	 * @param String tableName 게시판 테이블명  
	 * 
	 */
	public void updateBoardCount(String boardID, String tableName) {
		// Counts the board's active attachments and writes that number into FILE_COUNT on the
		// board's row in the given board table.
		Hashtable params = new Hashtable();		
		BoardController boardController = new BoardController(); 		

		// The community ID is the text after the last underscore, e.g. "BOARD_C01" gives "C01"; a
		// name without an underscore is used whole, since lastIndexOf returns -1.
		params.put("COMMUNITY_ID", tableName.substring(tableName.lastIndexOf("_") + 1));
		params.put("BOARD_ID", boardID);
		params.put("DBSTS", "A");

		// Uses the inherited select without dsName.
		RowSet rowSet = select(params);
		
		String path = (String) Request.request(Request.SYSTEM, "BOARD_ROOT", null);
		if (rowSet != null) {

			params.clear();
			params.put("BOARD_ID", boardID);
			// The count is stored as text, e.g. three active rows give "3".
			params.put("FILE_COUNT", rowSet.size() + "");

			// The target table must be set before updateBoard, because BoardController writes to
			// whatever table it was last given.
			boardController.setBoardTable(tableName);
			boardController.updateBoard(params);
		}

	}

	/**
	 * Board File Delete
	 * 
	 * @param String
	 *            path
	 * @param String
	 *            filename
	 * 
	 */
	public boolean deleteFile(String path, String filename)
			throws IOException {
		// Path and filename are joined with no separator added, so path must end with a slash,
		// e.g. "/up/C1/" and "a.txt" give "/up/C1/a.txt".
		boolean flag = false;

		if (path == null || filename == null) {
			log("File not exists : " + path + filename);
			return flag;
		}
		
		
		// On platforms whose separator is not '/', such as backslash, it is replaced by '/'.
		if(File.separatorChar !='/'){
			path = path.replace(File.separatorChar,'/'); 
		}
        
		File file = new File(path + filename);
        if (!file.exists()) {
			log("File not exists : " + path + filename);
		} else {
			// flag reports that the file existed when deletion was attempted; the boolean from
			// File.delete is not used.
			file.delete();
			flag = true;
			log("File Deleted : " + filename);

		}

		return flag;
	}

	/**
	 * Acube 파일 정보 조회
	 * 
	 * @param Hashtable
	 *            params
	 * 
	 */
	public RowSet selectAcubeFileInfo(Hashtable params) {
		String fileAppdID = (String)params.get("FILE_APPD_ID");
		Hashtable data = new Hashtable();

		ArrayList list = new ArrayList();
		list.add(fileAppdID);

		data.put("PARAM", list);

		// Goes through the static Request call with no data source name, unlike most queries here.
		return (RowSet)Request.request(Request.QUERY, "SELECT_ACUBE_FILE_INFO", data);
	}

	/**
	 * boardTempFile delete
	 */
	public void deleteBoardTempFiles() {

        String boardFilePath = (String)Request.request(Request.SYSTEM, "BOARD_ROOT", null);
		File dir = new File(boardFilePath);
        
        // Exits quietly when BOARD_ROOT is missing or is not a directory.
        if(!dir.exists() || !dir.isDirectory()){
        	return;
        }
        
        System.out.println("#########################################################");
        System.out.println("## 게시판 temp첨부 파일 삭제 (건강보험용)                     ##");
        System.out.println("#########################################################");
		
		File[] fileList = dir.listFiles();
		// Only direct entries are removed; File.delete does not recurse, so a subdirectory that is
		// not empty stays.
		for(int i=0;i<fileList.length;i++){
			fileList[i].delete();
		}		
	}
	
	
	/**
	 * Deletes attachments by a list of FILE_APPD IDs: it finds their local files and deletes them,
	 * then deletes the records.
	 */
	public void delete(ArrayList list){
			RequestConnection req = new RequestConnection();
			StringBuffer sb=new StringBuffer();
			Hashtable param = new Hashtable();
			Hashtable replace = new Hashtable();
			// Builds one placeholder per ID, e.g. three IDs give "? , ? , ?"; an empty list leaves
			// the substitution empty.
			for(int i=0;i<list.size();i++){
				if(i>0){
					sb.append(" , ");
				}
				sb.append("?");
			}
			// one placeholder per ID; the IDs themselves are bound as parameters.
			replace.put("$FILEIDS",sb.toString());
			
			param.put("PARAM",list);
			param.put("_REPLACE",replace);
			
			//삭제할 파일목록조회
			RowSet rowset = (RowSet) req.request(Request.QUERY,"SELECT_BOARD_FILE_BY_APPIDS_FOR_DELETE",param);
			//삭제할 파일목록이 있으면, 삭제
			if(rowset != null && rowset.size()>0){
	
				for(int i=0;i<rowset.size();i++){
					// Each file is handled on its own, so a failure is logged and the loop moves
					// on; record deletion runs regardless.
					try{
						Row row = rowset.getRow(i);
						deleteFile(row.getString("server_path"),row.getString("save_file_name"));
						
					}catch(Exception e){
						
						log("BoardFileControler.delete IOException : " + e);
					}
				}				
			}
			//DB에서 파일목록 삭제
			req.request(Request.QUERY,"DELETE_BOARD_FILE_BY_APPIDS",param);

	}	
	
	
	/**
	 * 무비일 경우 원본파일명 최신 상세보기에서  쿼리
	 * @param data
	 * @return
	 */
	
	public RowSet selectMovieFile(Hashtable data){
		// Binds VID then ETC as the two query values.
		RequestConnection req = new RequestConnection();
		ArrayList list = new ArrayList();
		String vid = (String)data.get("VID");
		String etc = (String)data.get("ETC");
		
		list.add(vid);
		list.add(etc);
		
		// Clears the caller's table and reuses it to carry the parameters, so the caller's
		// original entries are lost.
		data.clear();
		
		data.put("PARAM", list);
		
		return (RowSet)req.request(Request.QUERY, "SELECT_MOVIE_FILE_LIST_INFO", data);		
	}

	/**
	 * All logging in this class goes to standard output.
	 */
	private void log(String str){
		System.out.println(str);
	}

}
