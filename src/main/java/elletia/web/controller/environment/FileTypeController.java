/*
 * Maintains file types in FILE_TYPE and each user's file-type settings in USER_FILE_TYPE through
 * the repository Request layer. Deleting a file type also deletes its FOLDER_MAP_EXTENSION rows,
 * and saving a user's settings replaces that user's whole set.
 */
package elletia.web.controller.environment;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;

/**
 * Environment 의 FILE TYPE 관리 컨트롤러
 */
public class FileTypeController extends ElletiaController {

	public FileTypeController(){
		tableName = "FILE_TYPE";
	}

	public void deleteList(String[] fileTypeIDList) {

		Hashtable data = new Hashtable();
		for (int i=0; i<fileTypeIDList.length; i++) {
			data.put("FILE_TYPE_ID", fileTypeIDList[i]);
			// The same FILE_TYPE_ID map drives both deletes, so the table row and its folder map
			// extension rows are removed together. A null array throws.
			delete(data);
			Request.request(Request.DELETE, "FOLDER_MAP_EXTENSION", data);
		}

	}

	/**
	 * 사용자가 등록한 file type 리스트를 반환한다.
	 * @param userID
	 */
	public RowSet selectUserFileTypeList(String userID){
		RowSet programList;

		ArrayList param = new ArrayList();
		param.add(userID);

		Hashtable hash = new Hashtable();
		hash.put("PARAM", param);

		programList = (RowSet)Request.request(Request.QUERY, "SELECT_USER_FILE_TYPE_LIST", hash);

		return programList;
	}

	/**
	 * user_file_type 에 파일 열기 실행 명과 사용 여부를 수정한다.
	 * @param data
	 */
	public boolean updateFileTypeData(Hashtable data){

		String userID = (String)data.get("USER_ID");
		// Each of these values must be an array or absent, and the three arrays are read as
		// parallel columns.
		Object fileTypeIDList[] = (Object [])data.get("FILE_TYPE_ID");
		Object fileOpenProgramList[] = (Object [])data.get("OPEN_PROGRAM");
		Object fileTypeStatusList[] = (Object [])data.get("FILE_TYPE_STATUS");
		if(userID == null){
			System.out.println("USER_ID is null");
			return false;
		}else if(fileTypeIDList == null || fileOpenProgramList == null || fileTypeStatusList == null){
			System.out.println("data null");
			return false;
		}else if((fileTypeIDList.length != fileOpenProgramList.length)
			|| (fileOpenProgramList.length != fileTypeStatusList.length)
			|| (fileTypeStatusList.length != fileTypeIDList.length)){
			System.out.println("data length err");
			return false;
		}

		RowSet rs = null;

		Hashtable hash = new Hashtable();
		hash.put("USER_ID", userID);
		// The user's rows are removed before the inserts, so afterwards the user's rows come only
		// from this request. Two ids give two inserts, each pairing the id, program and status at
		// the same index. A null array element fails, because a Hashtable rejects null values.
		Request.request(Request.DELETE, "USER_FILE_TYPE", hash);
		for(int i = 0 ; i < fileTypeIDList.length ; i++){
			hash.clear();
			hash.put("USER_ID", userID);
			hash.put("FILE_TYPE_ID", fileTypeIDList[i]);
			hash.put("FILEOPEN_PROGRAM", fileOpenProgramList[i]);
			hash.put("STATUS", fileTypeStatusList[i]);
			Request.request(Request.INSERT, "USER_FILE_TYPE", hash);
		}
		return true;
	}

	/**
	 * site 의 folder map 에 포함되지 않은 file type 목록을 구한다.
	 * @param hash : siteID, deployType
	 */
	public RowSet selectNotInSiteFolderMap(Hashtable hash){
		RowSet rowSet = null;

		Hashtable data = new Hashtable();
		ArrayList array = new ArrayList();
		// Positional order matters: the site id comes first and the deploy type second.
		array.add((String)hash.get("SITE_ID"));
		array.add((String)hash.get("DEPLOY_TYPE"));
		data.put("PARAM", array);

		rowSet = (RowSet)Request.request(Request.QUERY, "SELECT_FILE_TYPE_NOT_IN_[FOLDER_MAP_SITE]_LIST", data);

		return rowSet;
	}
}
