/*
 * Keeps copy links in WCM_BOARD_COPY, where each row pairs a master community and board with a
 * copy community and board, and uses them to find a board's source and its copies. checkTarget and
 * checkCopyTable each look up one side of the link, then the other, to decide whether the given
 * board is a source, and report the linked ids in a Hashtable of strings or parallel lists.
 * copyAttachFile reads a source post's file rows with status "A" and inserts them again for one or
 * many targets, using per-community photo file tables when the community id starts with "P" and
 * board file rows otherwise. getSeq reads the table set by setBoardTable, so that must be called
 * first.
 */
package elletia.mboard.controller.board;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.beans.repository.RequestConnection;
import elletia.fw.sql.RowSet;
import elletia.mboard.controller.MboardController;

/**
 * 게시물 복사 컨트롤러 클래스
 * 
 */
public class CopyBoardController extends MboardController {
	
	private String boardTableName = "";
	private int totalNum = 0;
	/**
	 * Read once when the class loads and shared by all instances as the data source for getSeq.
	 */
	private static final String dsName = (String)Request.request(Request.SYSTEM, "BOARD_DATA_SOURCE", null);
	
	/**
	 * 게시판 테이블 설정
	 * @param 	String tableName : 테이블명
	 * @return	void             : 없음
	 * @throws
	 */	
	public void setBoardTable(String tableName) {
		boardTableName = tableName;
	}
	/**
	 * 게시판 테이블 가져오기
	 * @param 	
	 * @return	String			 : 테이블명
	 * @throws
	 */
    public String getBoardTable() {
    	return boardTableName;
    }
    public int getTotalNum(){
    	return totalNum;
    }
    
	/**
	 * 게시물 복사 정보를 생성한다.
	 * @param 	Hashtable params : 복사 정보
	 * @return	void             : 없음
	 * @throws
	 */
    public void insertCopyInfo(Hashtable params){
    	// Writes _TABLE into the caller's map so the inherited insert targets the copy-link table;
    	// the caller's map is changed.
    	params.put("_TABLE","WCM_BOARD_COPY");
	    insert(params);
    }
    public RowSet selectCopyInfo(Hashtable params){
    	params.put("_TABLE","WCM_BOARD_COPY");
		return select(params);
    }
    /**
     * Returns "true"/"false" strings under IS_SOURCE and IS_COPIED plus the linked ids: a board
     * that is a master gives "true","true" and the ids of its first copy row; a copy gives
     * "false","true" and its master's ids; an unlinked board gives "false","false" and empty ids.
     */
    public Hashtable checkTarget(String communityId, String boardId){	
    	boolean isSource = false;
	    boolean isCopied = false;
	    String communityID = "";			  
	    String boardID = "";
	    RowSet rowSet = null;
	    Hashtable params = new Hashtable();
	    params.clear();
	    params.put("MASTER_COMMUNITY_ID",communityId);
	    params.put("MASTER_BOARD_ID",boardId);
	    // Only row 0 is read, so when the board has several copies only the first returned copy is
	    // reported.
	    rowSet = selectCopyInfo(params);
	    if(rowSet != null && rowSet.size() > 0){
	    	isSource = true;
	    	isCopied = true;
	    	communityID = rowSet.getRow(0).getString("COPY_COMMUNITY_ID");
	    	boardID = rowSet.getRow(0).getString("COPY_BOARD_ID");
	    }else{
	        params.clear();
	        params.put("COPY_COMMUNITY_ID",communityId);
	        params.put("COPY_BOARD_ID",boardId);
		    params.put("ROWNUM","1");
	    	rowSet = selectCopyInfo(params);
	    	if(rowSet != null && rowSet.size() > 0){
	    		isSource = false;
	    		isCopied = true;
	    		communityID = rowSet.getRow(0).getString("MASTER_COMMUNITY_ID");
	    		boardID = rowSet.getRow(0).getString("MASTER_BOARD_ID");
	    	}
	    }
	    // The same map becomes the result, and clearing it first keeps the query criteria out of
	    // what is returned.
	    params.clear();
	    params.put("IS_SOURCE",""+isSource);
	    params.put("IS_COPIED",""+isCopied);
	    params.put("COMMUNITY_ID",communityID);
	    params.put("BOARD_ID",boardID);
       return params;
    }
    /**
     * With master M copied to A and B, a call for A finds M, then M's copies A and B, skips A, and
     * returns COPY_COMM_ID and COPY_BOARD_ID lists for M and B with IS_SOURCE "false"; a call for
     * M returns A and B with "true".
     */
    public Hashtable checkCopyTable(String communityId, String boardId){
    	boolean isSource = false;
	    Hashtable data = new Hashtable();			  
	    Hashtable params = new Hashtable();
	    String sourceCommId="";
	    String sourceBoardId="";
	    ArrayList communityIds=new ArrayList();
	    ArrayList boardIds = new ArrayList();
	    params.put("COPY_COMMUNITY_ID",communityId);
	    params.put("COPY_BOARD_ID",boardId);
	    // Looking the board up on the copy side decides whether it is a source; with no row it is
	    // treated as one.
	    RowSet sourceRowSet = selectCopyInfo(params);
	    if (sourceRowSet != null && sourceRowSet.size() > 0) {
	        sourceCommId = sourceRowSet.getRow(0).getString("MASTER_COMMUNITY_ID");
	        sourceBoardId = sourceRowSet.getRow(0).getString("MASTER_BOARD_ID");
	        // 원본 저장
	        communityIds.add(sourceCommId);
	        boardIds.add(sourceBoardId);
	    } else {
	        isSource = true;
	    }
	  
	    params.clear();
	    // The copy list is always read from the master, so a copy also learns about its sibling
	    // copies.
	    if (isSource) {
	        params.put("MASTER_COMMUNITY_ID",communityId);
	        params.put("MASTER_BOARD_ID",boardId);
	    } else {
	        params.put("MASTER_COMMUNITY_ID",sourceCommId);
	        params.put("MASTER_BOARD_ID",sourceBoardId);
	    }
	    
	    RowSet targetRowSet = selectCopyInfo(params);
	    // If the master has no copy rows the result stays empty with no keys, even when a source
	    // was found above.
	    if (targetRowSet != null && targetRowSet.size() > 0) {
	        for (int i = 0; i < targetRowSet.size(); i++) {
	            String commId = targetRowSet.getRow(i).getString("COPY_COMMUNITY_ID");
	            String boardID = targetRowSet.getRow(i).getString("COPY_BOARD_ID");
	            // The board passed in is left out, so the lists hold only the other linked boards.
	            if (!commId.equals(communityId) || !boardID.equals(boardId)) {
	                communityIds.add(commId);
	                boardIds.add(boardID);
	            }
	        }
	        // The two lists are parallel: index i of each names the same linked board.
	        data.put("COPY_COMM_ID", communityIds);
	        data.put("COPY_BOARD_ID", boardIds);
	        data.put("IS_SOURCE",""+isSource);
	    }
	    return data;
    }
	/**
	 * Sequence를 반환한다.
	 * @param 	
	 * @return	String          : Sequence 스트링
	 * @throws
	 */
    public String getSeq() {
        // Returns the SELECT_SEQUENCE result for column board_id of boardTableName; "0" when no
        // row comes back, "1" when the row's seq is null or empty.
        String seq = "0";

        Hashtable replace = new Hashtable();        
        Hashtable params = new Hashtable();
        ArrayList param = new ArrayList();
        
        replace.put("$TABLE_NAME", boardTableName); 
        replace.put("$COLUM_NAME", "board_id");
        
        params.put("PARAM", param);
        params.put("_REPLACE", replace);               
        
        RequestConnection req = new RequestConnection();
        
        RowSet rowSet = (RowSet)req.request(Request.QUERY, 
                                            "SELECT_SEQUENCE",
                                            params, dsName);
        if (rowSet != null && rowSet.size() > 0) {
            seq = rowSet.getRow(0).getString("seq");
        }                
        if (seq == null || seq.equals("")) {
            seq = "1";
        }
        return seq;
    }
	/**
	 * 첨부파일 정보를 복사한다.
	 * @param 	Hashtable data : 첨부파일 정보
	 * @return	void           : 없음
	 * @throws
	 */
	public void copyAttachFile(Hashtable data) {
	    // Source keys name the post to copy from; when TARGET_BOARD_IDS is non-empty its entries
	    // are paired by index with TARGET_COMM_IDS, otherwise the single TARGET_BOARD_ID and
	    // TARGET_COMM_ID are used, and nothing is inserted if both forms are absent or empty.
	    String boardId = (String) data.get("SOURCE_BOARD_ID");
	    String communityId = (String) data.get("SOURCE_COMM_ID");
	    String[] targetBoardIds = (String[]) data.get("TARGET_BOARD_IDS");
	    String[] targetCommIds = (String[]) data.get("TARGET_COMM_IDS");
	    String targetBoardId = (String)data.get("TARGET_BOARD_ID");
	    String targetCommId = (String)data.get("TARGET_COMM_ID");
		BoardFileController boardFileController = new BoardFileController();
		PhotoFileController photoFileController = new PhotoFileController();
		Hashtable param = new Hashtable();
		// One map is reused for every source row and every target, with each field overwritten per
		// row before the inserts.
		Hashtable files = new Hashtable();
		RowSet rowSet = null;
		// Only source file rows with DBSTS "A" are read for copying.
		param.put("DBSTS","A");
		// Photo communities keep files in a table named after the community, so both the read
		// table and each target table are built from the community id.
		if(communityId.startsWith("P")){
		    param.put("_TABLE", "WCM_PHOTO_FILE_" + communityId);
		    param.put("PHOTO_ID",boardId);
		    rowSet = photoFileController.select(param);
			if(rowSet != null && rowSet.size() > 0){
				for(int i=0;i<rowSet.size();i++){
		            files.put("APPD_FILE_NAME",rowSet.getRow(i).getString("APPD_FILE_NAME"));
		            files.put("FILE_SIZE",""+rowSet.getRow(i).getString("FILE_SIZE"));
		            files.put("SERVER_PATH",rowSet.getRow(i).getString("SERVER_PATH"));
		            files.put("WEB_PATH",rowSet.getRow(i).getString("WEB_PATH"));
		            files.put("S_IMG_NAME",rowSet.getRow(i).getString("S_IMG_NAME"));
		            files.put("L_IMG_NAME",rowSet.getRow(i).getString("L_IMG_NAME"));
		            // Copies are written with DBSTS "A" while the create and update user and date
		            // values are carried over from the source row.
		            files.put("DBSTS","A");
		            files.put("CREATE_DATE", rowSet.getRow(i).getString("CREATE_DATE"));
		            files.put("CREATE_USER_ID", rowSet.getRow(i).getString("CREATE_USER_ID"));
		            files.put("UPDATE_DATE", rowSet.getRow(i).getString("UPDATE_DATE"));
		            files.put("UPDATE_USER_ID", rowSet.getRow(i).getString("UPDATE_USER_ID"));
		            files.put("IMG_WIDTH", rowSet.getRow(i).getString("IMG_WIDTH"));
		            files.put("IMG_HEIGHT", rowSet.getRow(i).getString("IMG_HEIGHT"));
		            if ( targetBoardIds != null && targetBoardIds.length > 0){
		                for(int j=0; j<targetCommIds.length; j++){
		                    files.put("PHOTO_ID",targetBoardIds[j]);
		                    // Each target community has its own photo file table, so the
		                    // controller's table is switched before every insert.
		                    photoFileController.setPhotoFileTable("WCM_PHOTO_FILE_" + targetCommIds[j]);
		                    photoFileController.insertPhotoFile(files, targetCommIds[j]);
		                    // Removed after each insert so any value under PHOTO_FILE_ID does not
		                    // carry into the next target's insert.
		                    files.remove("PHOTO_FILE_ID");
		                }
		            }else{
		                if(targetBoardId != null && !"".equals(targetBoardId)){
	                        files.put("PHOTO_ID",targetBoardId);
	                        photoFileController.setPhotoFileTable("WCM_PHOTO_FILE_" + targetCommId);
	                        photoFileController.insertPhotoFile(files, targetCommId);
	                        files.remove("PHOTO_FILE_ID");
	                    }		                
		            }
				}
			}
		}else{
		    param.put("BOARD_ID",boardId);
            param.put("COMMUNITY_ID",communityId);
			rowSet = boardFileController.select(param);
			if(rowSet != null && rowSet.size() > 0){
				for(int i=0;i<rowSet.size();i++){
				    files.put("APPD_FILE_NAME",rowSet.getRow(i).getString("APPD_FILE_NAME"));
				    files.put("SAVE_FILE_NAME",rowSet.getRow(i).getString("SAVE_FILE_NAME"));
				    files.put("FILE_SIZE",""+rowSet.getRow(i).getString("FILE_SIZE"));
				    files.put("SERVER_PATH",rowSet.getRow(i).getString("SERVER_PATH"));
				    files.put("WEB_PATH",rowSet.getRow(i).getString("WEB_PATH"));
				    files.put("DBSTS","A");
				    // DOWN_CNT is set to "0" for every copy instead of being taken from the source
				    // row.
				    files.put("DOWN_CNT","0");
				    files.put("CREATE_DATE", rowSet.getRow(i).getString("CREATE_DATE"));
				    files.put("CREATE_USER_ID", rowSet.getRow(i).getString("CREATE_USER_ID"));
				    files.put("UPDATE_DATE", rowSet.getRow(i).getString("UPDATE_DATE"));
				    files.put("UPDATE_USER_ID", rowSet.getRow(i).getString("UPDATE_USER_ID"));
				    if ( targetBoardIds != null && targetBoardIds.length > 0){
                        for(int j=0; j<targetCommIds.length; j++){
                            files.put("MIME_TYPE",rowSet.getRow(i).getString("MIME_TYPE"));
        				    files.put("BOARD_ID",targetBoardIds[j]);
        					// Board files name their community in the row itself, so one
        					// controller serves every target by changing BOARD_ID and
        					// COMMUNITY_ID.
        					files.put("COMMUNITY_ID",targetCommIds[j]);
        					boardFileController.insertBoardFile(files);
        					// Removed after each insert so any value under FILE_APPD_ID does not
        					// carry into the next target's insert.
        					files.remove("FILE_APPD_ID");
                        }
                    }else{
                        if(targetBoardId != null && !"".equals(targetBoardId)){
                            files.put("MIME_TYPE",rowSet.getRow(i).getString("MIME_TYPE"));
                            files.put("BOARD_ID",targetBoardId);
                            files.put("COMMUNITY_ID",targetCommId);
                            boardFileController.insertBoardFile(files);
                            files.remove("FILE_APPD_ID");
                        }
                    }
				}
			}
		}
 	}
    /**
     * 복사 대상 정보를 삭제한다.
     * @param   String communityId : 커뮤니티 아이디
     * @param   String boardId     : 게시판 아이디
     * @return                     
     * @throws
     */    
    public void deleteTarget(String communityId, String boardId){
    	// Only link rows where this board is the copy are deleted; rows where it is the master are
    	// kept.
    	Hashtable param = new Hashtable();
    	param.put("_TABLE","WCM_BOARD_COPY");
    	param.put("COPY_COMMUNITY_ID",communityId);
        param.put("COPY_BOARD_ID",boardId);
        super.delete(param);
    }
    private void log(String str) {
    	System.out.println(str);
    }
}
