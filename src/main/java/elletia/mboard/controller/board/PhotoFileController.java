package elletia.mboard.controller.board;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.ImageIcon;

import elletia.beans.repository.Request;
import elletia.beans.repository.RequestConnection;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.fw.util.DateTime;
import elletia.fw.util.StringManager;
import elletia.mboard.controller.MboardController;

public class PhotoFileController extends MboardController {

	String photoFileTableName = "";
	
	private static final String dsName = (String) Request.request(Request.SYSTEM, "BOARD_DATA_SOURCE", null);

	/**
	 * <p>게시판 첨부 파일 테이블 설정</p>
	 * 
	 * @param tableName 게시판 첨부 파일 테이블 명
	 */
	public void setPhotoFileTable(String tableName) {
		this.photoFileTableName = tableName;
	}

	/**
	 * <p>게시판 첨부파일 테이블명 반환</p>
	 * 
	 * @return 사진 첨부파일 테이블명
	 */
	public String getPhotoFileTable() {
		return this.photoFileTableName;
	}
	
	/**
	 * <p>시퀀스값을 반환</p>
	 * 
	 * @return String
	 */
	public String getSeq(){
		String seq = "0";
		Hashtable params = new Hashtable();
		Hashtable replace = new Hashtable();
		ArrayList list = new ArrayList();
		replace.put("$TABLE_NAME", this.photoFileTableName);
		replace.put("$COLUM_NAME", "photo_file_id");
		params.put("PARAM", list);
		params.put("_REPLACE", replace);
		RequestConnection req = new RequestConnection();
		RowSet rowSet = (RowSet) req.request(Request.QUERY, "SELECT_SEQUENCE", params, dsName);
		if(rowSet != null && rowSet.size() > 0){
			seq = rowSet.getRow(0).getString("seq");
		}
		if(seq == null || seq.equals("")){
			seq = "1";
		}
		return seq;
	}

	/**
	 * <p>첨부 파일을 추가</p>
	 * @param params L_IMG_NAME: 원본 파일명, S_IMG_NAME: 썸네일 파일명, SERVER_PATH: 업로드 경로, CREATE_DATE: 생성일자
	 * @param communityKey 커뮤니티 키(사용하지 않음)
	 * @return 저장 처리 성공 여부 반환 
	 */
	public boolean insertPhotoFile(Hashtable params, String communityKey) {
		boolean result = false;

		try {
			params.put("_TABLE", this.photoFileTableName);
			String seq = getSeq();
			params.put("PHOTO_FILE_ID", seq);
			
			result = true;
			boolean ftpResult = true;
			
			if(useFTPCheck()){
				//원본 사진 파일명
				String fileName = (String)params.get("L_IMG_NAME");
				
				//썸네일 사진 파일명
				String thumFileName = (String)params.get("S_IMG_NAME");
				
				//업로드 절대 경로
				String filePath = (String)params.get("SERVER_PATH");
				
				//시스템(일자)
				String createDate = (String)params.get("CREATE_DATE");
				
				//(커뮤니티) 게시판 ID or 앨범 ID
				String communityID = this.photoFileTableName.substring(this.photoFileTableName.lastIndexOf("_")+1);

				String ip       = (String) Request.request(Request.SYSTEM, "PHOTO_FTP_HOST", null);
				String ftpUser  = (String) Request.request(Request.SYSTEM, "PHOTO_FTP_USER", null);	
				String password = (String) Request.request(Request.SYSTEM, "PHOTO_FTP_PASSWORD", null);     
				String homeDir  = (String) Request.request(Request.SYSTEM, "PHOTO_FTP_HOME", null);
				String uploadHomeDir  = (String) Request.request(Request.SYSTEM, "PHOTO_UPLOAD_HOME_DIR", null);
				if(uploadHomeDir != null){
					if(!uploadHomeDir.endsWith("/")){
						uploadHomeDir += "/";
					}
				}
				String mode = (String)Request.request(Request.SYSTEM, "PHOTO_FTP_MODE", null); 
				BoardFileController bfc = new BoardFileController();

				//로컬 서버에 업로드 된 파일을 FTP 서버에 업로드 하기
				//PhotoFile이지만 이미 저장된 파일들을 FTP서버에 업로드 해야 하기 때문에 커넥션은 BoardFile을 이용한다.
        		ftpResult = bfc.ftpConnect(ip, ftpUser,password,homeDir, uploadHomeDir ,mode.toUpperCase().equals("TRUE")); //ftp서버에 로그인

				if(ftpResult){ //FTP에 연결 성공
					try {
					String srcFile = "";
					String descFile = "";
					String preFileName = "";
					String fileExtention = "";
					String smallImg = "";
					//원본 파일 복사
					srcFile = filePath+"/"+fileName;
					descFile = fileName;
					
					preFileName = fileName.substring(0, fileName.lastIndexOf("."));
					fileExtention = fileName.substring(fileName.lastIndexOf(".")+1);
					smallImg = preFileName+"_s."+fileExtention;
					
					//업로드 디렉토리 전송(시스템)
					String uploadDir = uploadHomeDir+communityID+"/";
					
					if(!uploadHomeDir.endsWith("/")){
						uploadDir = uploadHomeDir+"/"+communityID+"/";
					}
										
					//ftp서버로 업로드 수행
					ftpResult = bfc.ftpUpload(srcFile, descFile, uploadDir);
					
					//원본 썸네일 파일 복사 로직
					if(thumFileName != null && !"".equals(thumFileName)){
						srcFile = filePath+"/"+smallImg;
						descFile = smallImg;
						ftpResult = ftpResult && bfc.ftpUpload(srcFile, descFile, uploadDir);
					} 
					} finally {
					bfc.ftpClient.disConnects(); //ftp서버 접속 종료
					}
				}

				result = ftpResult;
				//성공적으로 업로드 하였을 경우, DB에 insert하고, 로컬 서버에 업로드 된 원본 파일 삭제
				if(ftpResult){
					params.put("SERVER_PATH", uploadHomeDir+communityID+"/");
					super.insert(params, dsName);

					File file = new File(filePath+"/"+fileName);
					if (file.exists()) file.delete(); //원본 사진파일 삭제
				}

			} else {

				//그렇지 않으면 DB에만 insert하고 함수 종료
				super.insert(params, dsName);

			}
		} catch (Exception e) {
			result = false;
			log("PhotoFileController.insertPhotoFile Exception : " + e);
		}
		return result;
	}
	
	/**
	 * <p>FTP 사용 여부 (PHOTO_FTP_YN 설정값이 TRUE인지)</p>
	 * @return boolean
	 */
	public boolean useFTPCheck(){
		boolean result = false;
		String usingFTP = (String) Request.request(Request.SYSTEM, "PHOTO_FTP_YN", null);
		if(usingFTP!= null && usingFTP.toUpperCase().equals("TRUE")){
			result = true;
		}
		return result;
	}

	/**
	 * <p>photoId로 사용가능한 첨부 파일 목록 조회</p>
	 * 
	 * @param photoId
	 * @return 일련번호가 photoId인 레코드를 저장하는 RowSet
	 */
	public RowSet selectFileList(String photoId) {
		Hashtable params = new Hashtable();
		Hashtable replace = new Hashtable();
		replace.put("$TABLE_NAME", this.photoFileTableName);
		replace.put("$DBSTS", " AND DBSTS = 'A' "); // A상태인 레코드만 조회한다.
		ArrayList list = new ArrayList();
		list.add(photoId);
		params.put("_REPLACE", replace);
		params.put("PARAM", list);

		RequestConnection req = new RequestConnection();
		return (RowSet) req.request(Request.QUERY, "SELECT_PHOTO_FILE_LIST", params, dsName);
	}
	
	/**
	 * <p>삭제(D)처리된 첨부 파일 목록 조회</p>
	 * 
	 * @param photoId
	 * @return 일련번호가 photoId이고 DBSTS가 'D'인 RowSet
	 */
	public RowSet selectDeleteFileList(String photoId) {
		Hashtable params = new Hashtable();
		Hashtable replace = new Hashtable();
		replace.put("$TABLE_NAME", this.photoFileTableName);
		replace.put("$DBSTS", " AND DBSTS = 'D' "); // D 상태인것만 조회 한다.
		ArrayList list = new ArrayList();
		list.add(photoId);
		params.put("_REPLACE", replace);
		params.put("PARAM", list);

		RequestConnection req = new RequestConnection();
		return (RowSet) req.request(Request.QUERY, "SELECT_PHOTO_FILE_LIST", params, dsName);
	}
	
	/**
	 * <p>첨부파일 정보를 조회한다</p>
	 * 
	 * @param photoFileId
	 * @return photo_file_id가 매개변수의 photoFileId인 RowSet
	 */
	public RowSet selectFileInfo(String photoFileId) {
		Hashtable params = new Hashtable();
		Hashtable replace = new Hashtable();
		replace.put("$TABLE_NAME", this.photoFileTableName);
		ArrayList list = new ArrayList();
		list.add(photoFileId);
		params.put("_REPLACE", replace);
		params.put("PARAM", list);
		RequestConnection req = new RequestConnection();
		return (RowSet) req.request(Request.QUERY, "SELECT_PHOTO_FILE_INFO", params, dsName);
	}
	
	/**
	 * <p>사진의 첨부 파일목록 제거</p>
	 * 
	 * @param photoId 사진 키
	 * @param updUser 수정자 ID
	 * @param real 실제 파일 및 DB 레코드 삭제 여부
	 * @return 첨부파일 제거 성공 여부
	 */
	public boolean deleteFileList(String photoId, String updUser, boolean real) {
		boolean result = false;
		Hashtable params = new Hashtable();
		Hashtable keys = new Hashtable();
		
		ArrayList list = new ArrayList();
		list.add(photoId);
		
		try {
			keys.put("PHOTO_ID", photoId);
			// a real delete removes the files of rows already marked deleted
			keys.put("DBSTS", real ? "D" : "A");
			keys.put("_TABLE", this.photoFileTableName);
			
			//photoID에 대한 PhotoFile 리스트를 읽는다.
			RowSet rowSet = super.select(keys, dsName);			
			
			if(rowSet != null && rowSet.size() > 0) {	
				for (int i = 0; i < rowSet.size(); i++) {
					Row row = rowSet.getRow(i);
					
					params.put("_TABLE",this.photoFileTableName); //table
					params.put("PRIMARY_KEY", "PHOTO_FILE_ID"); //update 기준 키
					params.put("DBSTS", "D");
					params.put("PHOTO_FILE_ID", row.getString("photo_file_id")); //primary key
					params.put("UPDATE_USER_ID", updUser);
					params.put("UPDATE_DATE", DateTime.getFormatString("yyyyMMddHHmmss"));
					
					super.update(params, dsName);

					//실제삭제 (Large, Small)
					if (real){
						result = deleteFile(row.getString("server_path"), row.getString("l_img_name")) || result;
						result = deleteFile(row.getString("server_path"), row.getString("s_img_name")) || result;
					} else {
						result = true;
					}
					
					//초기화
					params.clear();
				}	
			}
			else
			{
				//삭제 파일이 없고, 디비상 삭제 처리는 되어야됨으로 true
				result = true;
			}
			
			if (result) {
				if (real) {
					//사진 첨부파일 정보를 DB에서 삭제
					params.clear();
					keys.clear();
					keys.put("$TABLE_NAME",this.photoFileTableName);
						
					params.put("PARAM", list);
					params.put("_REPLACE", keys);
			
					RequestConnection req = new RequestConnection();
					req.request(Request.QUERY, "DELETE_PHOTO_INFO", params, dsName);
				}
			}
		} catch (IOException ioe) {
			log("PhotoFileController.deleteFileList IOException : " + ioe);
		} catch (Exception e) {
			log("PhotoFileController.deleteFileList Exception : " + e);
		}
		
		return result;
	}
	

	/**
	 * <p>file 삭제</p>
	 * 
	 * @param path 파일 경로
	 * @param filename 첨부 파일명
	 * @return 첨부파일 제거 성공 여부
	 */
	public boolean deleteFile(String path, String filename) throws IOException {
		boolean result = false;
		File file;

		if (File.separatorChar != '/') {
			path = path.replace(File.separatorChar, '/');
		}

		file = new File(path + filename);

		if (!file.exists())
		{
			log("File not exists : " + path + filename );
		}
		else
		{
			file.delete();
			result = true;
			log("File Deleted : " + filename);
		}
		return result;
	}

	/**
	 * <p>첨부 파일 삭제</p>
	 * 
	 * @param appIDs 첨부 파일 키
	 */
	public void delete(ArrayList appIDs) {
		RequestConnection req = new RequestConnection();
		StringBuffer sb = new StringBuffer();
		Hashtable param = new Hashtable();
		Hashtable replace = new Hashtable();
		ArrayList fileIds = new ArrayList(appIDs);

		for (int i = 0; i < fileIds.size(); i++) {
			if (i > 0)
				sb.append(" , ");
			sb.append("?");
		}

		replace.put("$FILEIDS", sb.toString());
		appIDs.clear();
		param.put("PARAM", fileIds);
		param.put("_REPLACE", replace);

		// 파일 삭제 작업
		RowSet rowset = (RowSet) req.request(Request.QUERY,
				"SELECT_BOARD_FILE_BY_APPIDS_FOR_DELETE", param);
		if (rowset != null && rowset.size() > 0) {
			for (int i = 0; i < rowset.size(); i++) {
				try {
					Row row = rowset.getRow(i);
					deleteFile(row.getString("server_path"), row
							.getString("save_file_name"));
				} catch (Exception e) {
					log("BoardFileControler.delete IOException : " + e);
				}
			}
		}
		req.request(Request.QUERY, "DELETE_BOARD_FILE_BY_APPIDS", param);
	}
	
	public void makeSmallImage(Hashtable params, String localpath, String imgName){
		Image image = null;
		Image scaleimage = null;
		BufferedImage bi = null;
		int width = 115;
		int height = 79;
		int type = 1;
		int fileIndex = 0;
		String smallImg = "";
		String preFileName = "";
		String fileExtention = "";

		try{
			fileIndex = imgName.lastIndexOf(".");
			preFileName = new String(imgName.substring(0, fileIndex)); 
			fileExtention = new String(imgName.substring(fileIndex+1));
			smallImg = preFileName+"_s."+fileExtention;
			
			ImageIcon imageIcon = new ImageIcon(localpath+imgName);
			int iWidth = imageIcon.getIconWidth();
			int iHeight = imageIcon.getIconHeight();

			if(iHeight > iWidth) type = 2; //세로

			params.put("IMG_WIDTH", String.valueOf(iWidth));
			params.put("IMG_HEIGHT", String.valueOf(iHeight));
			params.put("S_IMG_NAME", smallImg);
			
			//원본 이미지를 Image 클래스로 읽기
			image = Toolkit.getDefaultToolkit().getImage(localpath+imgName);

			if(type == 2){ //세로
				width = 79;
				height = 115;
			}

			//원본 이미지를 축소하여 Image 객체에 담기
			scaleimage = image.getScaledInstance(width, height, Image.SCALE_SMOOTH);
			
			//축소 이미지를 픽셀 배열로 추출하기 위해 PixelGrabber 이용
			int pixels[] = new int[width * height];
			
			PixelGrabber pg = new PixelGrabber(scaleimage, 0, 0, width, height, pixels, 0, width);
			
			pg.grabPixels();
			
			//BufferedImage로 생성
			bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);

			//데이터 버퍼로 전송
			bi.setRGB(0, 0, width, height, pixels, 0, width);

			//JPG로 encoding
			FileOutputStream fos = new FileOutputStream(localpath+smallImg);
			try {
				JPEGImageEncoder jpeg = JPEGCodec.createJPEGEncoder(fos);
				jpeg.encode(bi);
			} finally {
				fos.close();
			}

		} catch(Exception ex){
			log("PhotoFileController.makeSmallImage Exception : " + ex);
		}
	}

	public boolean recoveryFileList(String photoId, String communityId) {
		boolean result = false;
		Hashtable params = new Hashtable();
		Hashtable replace = new Hashtable();
		
		ArrayList list = new ArrayList();
		list.add(photoId);
		
		try {
			replace.put("$TABLE_NAME", this.photoFileTableName);

			params.put("PARAM", list);
			params.put("_REPLACE", replace);
			
			RequestConnection req = new RequestConnection();
			req.request(Request.QUERY,"RECOVERY_PHOTO_FILE_INFO", params, dsName);
			result = true;
		} catch (Exception e) {
			log("BoardFileControler.recoveryFileList Exception : " + e);
		}
		
		return result;
	}

	/**
	 * <p>콘솔 출력 로그</p>
	 * @param s
	 */
	private void log(String s) {
		System.out.println(s);
	}
	
	/**
	 * <p>PHOTO 이미지 개수 업데이트</p>
	 * @param photoID 컨텐츠 키
	 * @param tableName 사진 테이블명
	 */
	public void updatePhotoCount(String photoID, String tableName){
		Hashtable params = new Hashtable();
		setPhotoFileTable(StringManager.replace(tableName, "_PHOTO_", "_PHOTO_FILE_"));
		PhotoController photoController = new PhotoController();
		params.put("PHOTO_ID", photoID);
		params.put("DBSTS", "A");
		params.put("_TABLE", this.photoFileTableName);
		RowSet rowSet = select(params);
		if(rowSet != null){
			params.clear();
			params.put("PHOTO_ID", photoID);
			params.put("FILE_COUNT", rowSet.size()+"");
			photoController.setPhotoTable(tableName);
			photoController.updatePhoto(params);
		}
	}
}
