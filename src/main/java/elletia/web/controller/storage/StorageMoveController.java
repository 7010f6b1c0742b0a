/*
 * Moves or re-bases a storage's content directories while reporting progress over a
 * request/response stream of key:value blocks. checkServerManager takes the command and both
 * streams out of the request table and calls process. process resolves the source and target paths
 * and the category IDs, locks every content in those categories, then copies the categories one by
 * one, asking the peer after each one whether to go on. Success deletes the source copies, points
 * the categories or the storage's DOCBASE at the target, adjusts used sizes and releases the
 * locks. Failure or cancel deletes the partial target copies and releases the locks; every step
 * shares the instance fields set at the start of process.
 */
package elletia.web.controller.storage;

import java.io.BufferedInputStream;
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
import java.util.StringTokenizer;

import elletia.beans.repository.Request;
import elletia.beans.util.Util;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;
import elletia.web.controller.category.CategoryController;
import elletia.web.controller.content.ContentController;
import elletia.web.controller.user.UserController;

public class StorageMoveController extends ElletiaController {
	/**
	 * Text sent as ERROR_MSG in the MOVE_END block; process resets it to empty, and a failing step
	 * overwrites it before the end message goes out.
	 */
	private String 			errorMsg 		= "";
	private InputStream		in				= null;
	private OutputStream	out				= null;
	private String			sourcePath		= null;
	private String 			targetPath		= null;
	private String			userID			= null;
	/**
	 * Category IDs in request order, parsed from CATEGORY; locking, copying, rollback and lock
	 * release all walk this list.
	 */
	private ArrayList 		preparedMoveList= null;
	/**
	 * The same request table passed to checkServerManager. COMMAND, the streams, USER_ID, SOURCE,
	 * TARGET, CATEGORY and NEW_DOCBASE are removed from it in place, so on a successful replace
	 * only the remaining request fields reach update with the new DOCBASE.
	 */
	private Hashtable		parameter		= null;
	private int				commandType		= 0;			//1:MOVE_STORAGE,2:REPLACE_STORAGE
	
	public StorageMoveController() {
		tableName = "STORAGE";
	}
	/**
	 * Commands other than MOVE_STORAGE or REPLACE_STORAGE (case-insensitive) leave commandType at
	 * 0 and return without writing anything to the stream.
	 */
	public void checkServerManager(Hashtable params) {
		parameter = params;
		String command	= null;
		commandType		= 0;
		
		// The streams must be taken here before process runs, because every later write and
		// readInfo call uses these fields.
		command			= (String)params.remove("COMMAND");
		in 				= (InputStream)params.remove("INPUT_STREAM");
		out				= (OutputStream)params.remove("OUTPUT_STREAM");
		
		if("MOVE_STORAGE".equalsIgnoreCase(command))
			commandType = 1;
		else if("REPLACE_STORAGE".equalsIgnoreCase(command))
			commandType = 2;
		
		switch(commandType) {
			case 1:
			case 2:
				process(command,params);
				break;
		}
	}

	/**
	 * Runs the steps in a fixed order: start message, path and ID preparation, locking, then
	 * copying. Each failing step sends its own MOVE_END FAIL block.
	 */
	public void process(String command,Hashtable params) {
		preparedMoveList= new ArrayList();
		userID			= (String)params.remove("USER_ID");
		String sourceID	= (String)params.remove("SOURCE");				//SOURCE_ID
		String targetID	= (String)params.remove("TARGET");				//TARGET_ID
		errorMsg		= "";
		
		sendStartMsg();
		if(!preparedMoveData(sourceID,targetID,params)) {
			sendEndMsg(targetID,"FAIL");
			return;
		}
		
		
		// 파일 잠금에 대한 처리 
		if(!getLock(userID)) {
			// getLock stops at the first locked content, but locks it already took stay held, so
			// every prepared category is released here. getLock has already sent the FAIL message.
			for(int i=0; i<preparedMoveList.size(); i++) {
				releaseLock((String)preparedMoveList.get(i));
			}
			return;
		}
		
		moving(sourceID,targetID);
	}
		
	public void sendStartMsg() {
		try {
			Hashtable data = new Hashtable();
			data.put("COMMAND", "MOVE_START");
			write(data);
		} catch(Exception e) {
			System.out.println("StorageMoveController Socket interrupted"+e);
		}
	}
	
	/**
	 * On a successful replace, the storage row gets the new DOCBASE through update, and those same
	 * fields are also written out in the end block. CATEGORY_ID carries only the first prepared
	 * category. Any exception, including one from the socket, is printed and swallowed.
	 */
	public void sendEndMsg(String targetID,String result) {
		try {
			Hashtable param	= new Hashtable();
		
			if(commandType == 2 && result.equals("SUCCESS")) {
				param	= parameter;
				param.put("DOCBASE",targetPath);
				param.put("STORAGE_ID",targetID);
				update(param);
			}
			
			if(preparedMoveList.size()>0) {
				param.put("TYPE","CATEGORY");
				param.put("CATEGORY_ID",(String)preparedMoveList.get(0));
			}
			
			param.put("COMMAND","MOVE_END");
			param.put("RESULT",result);				//SUCCESS,FAIL
			param.put("ID",targetID);				//STORAGE_ID
			param.put("ERROR_MSG",errorMsg);
			
			write(param);
			
			// After the MOVE_END block, a fresh StorageController is handed the same output stream
			// to write its data to the peer.
			StorageController storageController	= new StorageController();
			storageController.writeData(out);
		} catch(Exception e) {
			System.out.println("StorageMoveController Socket interrupted"+e);
		}
	}
		
	// 잠금 처리
	public boolean getLock(String userID) {
		// Asks the system for a lock on each active (STATUS A) content of each prepared category.
		// The first refusal names that content in errorMsg, sends FAIL with ID "0" and returns
		// false.
		ContentController contentController		= new ContentController();
		Hashtable 		params			= new Hashtable();
		String 			categoryID;
		Row 			row;
		RowSet 			rowSet;
		
		for(int j=0; j<preparedMoveList.size(); j++) {
			categoryID = (String)preparedMoveList.get(j);
			params.clear();
			params.put("CATEGORY_ID",categoryID);
			params.put("STATUS","A");
			rowSet = contentController.select(params);
			
			params.clear();
			params.put("DATA_TYPE", 	"CONTENT"); 
			params.put("USER_ID", 		userID); 
			params.put("TARGET", 		"LOCK");
			
			if(rowSet != null) {
				for(int i=0; i<rowSet.size(); i++) {
					row = rowSet.getRow(i);
					params.put("DATA_ID", 		row.getString("CONTENT_ID"));
					
					String result = (String)Request.request(Request.SYSTEM, "GET_LOCK", params);
					
					if(result.equals("FALSE")) {
						String name = row.getString("NAME");
						errorMsg = name+"의 컨텐츠가 잠금상태 입니다..잠금을 해제 한 후 다시 시도해주십시오.";
						sendEndMsg("0","FAIL");
						return false;
					}
				}
			}
		}
		
		return true;
	}
	
	/**
	 * For each category: sends MOVE_ING, copies it, sends MOVE_NEXT, then blocks on readInfo for
	 * the peer's reply. Any reply whose NEXT is not CANCEL continues to the next category.
	 */
	public void moving(String sourceID,String targetID) {
		Hashtable params	= new Hashtable();
		ArrayList categoryList = new ArrayList();
		String categoryID;
		Hashtable nextResult = new Hashtable();
		try {
		
			for(int i=0; i<preparedMoveList.size(); i++) {
			
				categoryID = (String)preparedMoveList.get(i);
				// The category is recorded before its copy starts, so a partially copied category
				// is also deleted from the target on rollback.
				categoryList.add(categoryID);
				
				params.put("COMMAND","MOVE_ING");
				params.put("CATEGORY_ID",categoryID);
				write(params);

				boolean result = moveToTaregetStorage(categoryID);
				
				if(!result) {
					failTaskProcess(sourceID,targetID,categoryList);
					return;
				}
			
				// The same table is reused, so MOVE_NEXT also carries the current CATEGORY_ID.
				params.put("COMMAND","MOVE_NEXT");
				write(params);
			
				nextResult = readInfo();
				String next = (String)nextResult.get("NEXT");
				// A reply with no NEXT key makes next null. The resulting exception is caught
				// below and treated as a failure.
				if(next.equals("CANCEL")) {
					errorMsg	= "스토리지 이동을 취소 했습니다.";
					failTaskProcess(sourceID,targetID,categoryList);
					return;
				}
			}
			
			successTaskProcess(sourceID,targetID);
		} catch(Exception e) {
			// Any exception during copying or the stream exchange rolls back the categories
			// handled so far, the current one included.
			failTaskProcess(sourceID,targetID,categoryList);
		}
	}
	/**
	 * Both paths come from the DOCBASE column of the storage rows. If the source and target IDs
	 * are equal, the target path is the request's NEW_DOCBASE instead, which is the replace case.
	 */
	public boolean preparedMoveData(String sourceID,String targetID,Hashtable params) {
		String categoryStr = (String)params.remove("CATEGORY");
		Hashtable data	= new Hashtable();
		data.put("STORAGE_ID",sourceID);
		RowSet rowset 	= select(data);
		
		if(rowset == null || rowset.size() == 0) {
			errorMsg	= "원본 스토리지의 경로가 올바르지 않습니다.";
			return false;
		}
		
		sourcePath 	= rowset.getRow(0).getString("DOCBASE");
		
		if(sourceID.equals(targetID)) {
			targetPath = (String)params.remove("NEW_DOCBASE");
		} else {
			data.put("STORAGE_ID",targetID);
			rowset = select(data);
			if(rowset == null || rowset.size() == 0) {
				errorMsg = "대상 스토리지의 경로가 올바르지 않습니다.";
				return false;
			}
			targetPath = rowset.getRow(0).getString("DOCBASE");
		}
		
		// The IDs are joined with '+'. For example, "12+34" gives the list [12, 34]. Validation
		// stops at the first bad token, so IDs before it stay in the list.
		StringTokenizer st = new StringTokenizer(categoryStr,"+");
		
		while(st.hasMoreElements()) {
			String categoryID = st.nextToken();
			if(!isPathSegment(categoryID)) {
				errorMsg = "카테고리 정보가 올바르지 않습니다.";
				return false;
			}
			preparedMoveList.add(categoryID);
		}
		
		return true;
	}
	
	/**
	 * Accepts only a single file name, so sourcePath+"/"+id and targetPath+"/"+id stay directly
	 * under each DOCBASE. For example, "12" passes, while "..", "a/b" and "a\b" fail.
	 */
	private boolean isPathSegment(String name) {
		if(name == null || name.length() == 0) return false;
		if(name.equals(".") || name.equals("..")) return false;
		if(name.indexOf('/') >= 0 || name.indexOf('\\') >= 0) return false;
		return new File(name).getName().equals(name);
	}
	
	/**
	 * Source directories are untouched at this point, because they are deleted only on success.
	 * Rollback therefore deletes each target copy, sets the category's STORAGE_ID back to the
	 * source, then releases the locks of all prepared categories.
	 */
	public void failTaskProcess(String sourceID,String targetID,ArrayList categoryList) {
		Hashtable param	= new Hashtable();
		CategoryController categoryController = new CategoryController();
		for(int i=0; i<categoryList.size(); i++) {
			File targetFile = new File(targetPath+"/"+(String)categoryList.get(i));
			deleteFiles(targetFile);
			
			param.put("STORAGE_ID",sourceID);
			param.put("CATEGORY_ID",(String)categoryList.get(i));
			categoryController.update(param);
		}
	
		for(int j=0; j<preparedMoveList.size(); j++) {
			releaseLock((String)preparedMoveList.get(j));
		}
		sendEndMsg(targetID,"FAIL");
	}
	
	/**
	 * Deletes each source category directory and sums the freed bytes. For a move, each category's
	 * STORAGE_ID is pointed at the target. For a replace, categories keep their storage and
	 * sendEndMsg updates the DOCBASE instead.
	 */
	public void successTaskProcess(String sourceID,String targetID) {
		String categoryID;
		CategoryController categoryController;
		long deletedSize = 0;
		
		for(int i=0; i<preparedMoveList.size(); i++) {
		
			categoryID = (String)preparedMoveList.get(i);
			categoryController = new CategoryController();
			new ContentController();
			
			File sourceFile = new File(sourcePath+"/"+categoryID);
			deletedSize += deleteFiles(sourceFile);
			
			if(commandType == 1) {
				Hashtable param = new Hashtable();
				param.put("STORAGE_ID",targetID);
				param.put("CATEGORY_ID",categoryID);
				
				categoryController.update(param);
			}
			releaseLock(categoryID);
		}
		
		updateStorageSize(sourceID,targetID,deletedSize);
		
		sendEndMsg(targetID,"SUCCESS");
	}
	
	/**
	 * Subtracts the freed bytes from the source's USED_SIZE, clamped at 0, and adds them to the
	 * target's. For example, with used 1000 and deleted 300, the source becomes 700. For a
	 * replace, source and target are the same row, so it goes 1000 to 700 and back to 1000.
	 */
	public void updateStorageSize(String sourceID,String targetID,long deletedSize) {
		if(deletedSize == 0) return;
		
		long usedSize = 0;
		Hashtable data	= new Hashtable();
		
		// 원본 스토리지 사용량 업데이트( 삭제파일 사용량 )
		data.put("STORAGE_ID",sourceID);
		
		RowSet rowSet = select(data);
		if(rowSet != null && !rowSet.equals("")) {
			String str = rowSet.getRow(0).getString("USED_SIZE");
			if(str != null)
				usedSize = Long.parseLong(str);
			usedSize = usedSize-deletedSize;
		}
		data.put("USED_SIZE",usedSize<0?"0":""+usedSize);
		
		update(data);
		
		// 대상 스토리지 사용량 업데이트 (이동파일 사용량)
		usedSize = 0;
		data.clear();
		data.put("STORAGE_ID",targetID);
		
		rowSet = select(data);
		if(rowSet != null && !rowSet.equals("")) {
			String str = rowSet.getRow(0).getString("USED_SIZE");
			System.out.println("TARGET USED SIZE : "+str);
			System.out.println("TARGET DELETE SIZE : "+deletedSize);
			if(str != null)
				usedSize = Long.parseLong(str);
			usedSize = usedSize+deletedSize;
		}
		// A sum of 0 stores deletedSize instead.
		data.put("USED_SIZE",usedSize==0?deletedSize+"":usedSize+"");
		
		update(data);
	}
	
	/**
	 * Unlike getLock, this selects the category's contents without a STATUS filter. When the
	 * active user row is found, its USER_TYPE is sent with each RELEASE_LOCK request.
	 */
	public void releaseLock(String categoryID) {
		ContentController contentController	= new ContentController();
		Hashtable params = new Hashtable();
		Row row;
		RowSet rowSet;
		params.put("CATEGORY_ID",categoryID);
		rowSet = contentController.select(params);
		
		if(rowSet != null) {
			params.clear();
			params.put("USER_ID", userID);
			params.put("STATUS", "A");
		
			UserController userController = new UserController();
			RowSet rowset = userController.select(params);
		
			// Clearing drops the user query keys before the lock request fields are added.
			params.clear();
			if(rowset != null && rowset.size() > 0) {
				Row result_row = rowset.getRow(0);
				params.put("USER_TYPE", result_row.getString("USER_TYPE"));
			}
			
			params.put("DATA_TYPE", "CONTENT");
			params.put("USER_ID", userID);
			params.put("TARGET", "LOCK");
			
			for(int i=0; i<rowSet.size(); i++) {
				row = rowSet.getRow(i);
				params.put("DATA_ID", row.getString("CONTENT_ID"));
				Request.request(Request.SYSTEM, "RELEASE_LOCK", params);
			}
		}
	}
	
	/**
	 * Despite the name, this only copies. The source is deleted later, in successTaskProcess. It
	 * creates the target DOCBASE directory, then copies the category's tree beneath it.
	 */
	public boolean moveToTaregetStorage(String id) {
		File targetFile = new File(targetPath+"/"+id);
		
		File parent = targetFile.getParentFile();
		
		parent.mkdirs();
		
		if(parent.exists() || parent.isDirectory()) {
			// 파일복사
			if(!moveFiles(sourcePath+"/"+id,targetPath+"/"+id)) {
				return false;
			}
		} else {
			errorMsg = " 대상 스토리지의 DOCBASE 경로가 올바르지 않습니다";
			return false;
		}
		
		return true;
	}
	
	/**
	 * Expects the layout category/content/version/file. Only subdirectories (contents) of the
	 * category are copied; plain files directly under it are skipped.
	 */
	public boolean moveFiles(String sourcePath,String targetPath) {
		File sourceFile	= new File(sourcePath);
		
		if(sourceFile == null) return false;
		
		File[] sublist	= sourceFile.listFiles();
		
		// A missing or unlistable source category counts as copied.
		if(sublist == null) return true;
		
		for(int i=0; i<sublist.length; i++) {
		
			// sublist[i] : contentID
			if(sublist[i].isDirectory()) {
				File[] versionDir = sublist[i].listFiles();
				boolean result = copy(Util.getFileName(sublist[i].getName()),versionDir,targetPath);
				if(!result) return false;
			}
		}
		if(sourceFile != null)
			sourceFile = null;
		if(sublist != null)
			sublist = (File[])null;
		
		return true;
	}
	
	/**
	 * Each file is written to target/content/version/name, and nested directories inside a version
	 * are skipped. A version entry whose listing is null returns true at once, so later version
	 * directories are not visited.
	 */
	public boolean copy(String contentID,File[] versionDir,String targetPath) {
		FileInputStream		fis = null;
		BufferedInputStream	bis	= null;
		FileOutputStream 	fos = null;
		boolean result = true;
		File[] files = (File[])null;
		
		File targetFile		= null;
		targetPath = targetPath+"/"+contentID;
		for(int i=0; i<versionDir.length; i++) {
			files = versionDir[i].listFiles();
		
			if(files == null) return result;
			String versionPath = targetPath+"/"+Util.getFileName(versionDir[i].getName());
		
			for(int j=0; j<files.length; j++) {
				if(!files[j].isDirectory()) {
					try {
					
						fis 			= new FileInputStream(files[j]);
						bis				= new BufferedInputStream(fis);
						// The whole file is read into one buffer sized by available() and written
						// out in a single call.
						int length 		= bis.available();
			
						byte[] data 	= new byte[length];
						bis.read(data);
						String fileName = Util.getFileName(files[j].getName());
			
						targetFile 		= new File(versionPath, fileName);
						
						File parent = targetFile.getParentFile();
						parent.mkdirs();
						
						fos				= new FileOutputStream(targetFile);
						fos.write(data);
						fos.flush();
					}catch(FileNotFoundException fne) {
						errorMsg = "액서스가 거부 되었습니다.";
						return false;
					} catch(IOException ioe) {
						errorMsg = "파일 이동중 네트워크 오류가 발생 했습니다.";
						return false;
					} finally {
						try {
							if(bis != null) {
								bis.close();
								// Nulling the streams after closing keeps the next iteration's
								// finally from closing them again.
								bis = null;
							}
							if(fis != null) {
								fis.close();
								fis = null;
							}
							if(fos != null) {
								fos.close();
								fos = null;
							}
						} catch(IOException ioe) {
							ioe.printStackTrace();
						}
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Walks the same three levels as copy and returns the total length of files seen. A null
	 * listing at content or version level returns 0, dropping any size already counted.
	 */
	public long deleteFiles(File targetFile) {
		long deletedSize = 0;
		File[] sublist	= targetFile.listFiles();
		
		if(sublist == null) return 0;
		
		for(int i=0; i<sublist.length; i++) {
		
			// sublist[i] : contentID
			if(sublist[i].isDirectory()) {
				File[] versionDir = sublist[i].listFiles();
		
				if(versionDir == null) return 0;
				
				for(int j=0; j<versionDir.length; j++) {
				
					File[] file = versionDir[j].listFiles();
					
					if(file == null) return 0;
					
					for(int k=0; k<file.length; k++) {
						int count = 0;
						// The length is counted before the delete, so a file that fails to delete
						// is still included in the total.
						deletedSize += file[k].length();
						if( !file[k].delete() ) {
							System.out.println("STORAGE DELETE FILE FAIL : "+file[k].getPath()+" num : "+count);
						} 
					}
					
					// File.delete removes only empty directories, so a directory that still holds
					// anything stays in place.
					versionDir[j].delete();
				}
			
				sublist[i].delete();
			}
		}
		targetFile.delete();
		
		return deletedSize;
	}
	
	/**
	 * Serializes each entry as "key:value\n" and ends the block with an empty line; for example,
	 * COMMAND=MOVE_START becomes "COMMAND:MOVE_START\n\n". Line order follows Hashtable
	 * enumeration, and values must be Strings.
	 */
	public void write(Hashtable data) throws Exception {
		String str	= "";
		String key;
		String value;
		
		for(Enumeration e = data.keys(); e.hasMoreElements();) {
			key 	= (String)e.nextElement();
			value 	= (String)data.get(key);
			
			str+=key+":"+value+"\n";
		}
		
		str+="\n";
		
		out.write(str.getBytes());
		out.flush();
	}
	
	/**
	 * Reads one block byte by byte until an empty line or end of stream. Each line is split at its
	 * first ':' and both sides are trimmed; for example, "NEXT:CANCEL\n\n" gives {NEXT=CANCEL}.
	 */
	public Hashtable readInfo() throws Exception {
		Hashtable data		= new Hashtable();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		baos.reset();
		boolean isLineEnd	= false;
		
		int read = -1;
		while(true) {
			read	= in.read();
			if(read == -1)
				break;
			
			if(isLineEnd && read == 10) {
				break;
			} else if(read == 10) {
				isLineEnd = true;
				// A line without ':' leaves str with one element, and the exception thrown here
				// propagates to the caller.
				String str[] = baos.toString().split(":",2);
				
				data.put(str[0].trim(),str[1].trim());
				baos.reset();
			} else {
				isLineEnd = false;
				baos.write(read);
			}
			
		}
		return data;
	}
}
