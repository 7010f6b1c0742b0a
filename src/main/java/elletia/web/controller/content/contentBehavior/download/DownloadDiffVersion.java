package elletia.web.controller.content.contentBehavior.download;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.sql.RowSet;
import elletia.web.controller.content.contentBehavior.Session;
import elletia.web.controller.content.resource.Content;

/**
 * 지정된 버전별로 파일을 다운로드한다.
 */
public class DownloadDiffVersion extends DownloadBehavior{


	/** 다운로드 받을 버전리스트 */
	ArrayList versionList = new ArrayList();
	String fileName = null;
	String diffMode = null;


	/**
	 * client로부터 전달된 인자를 추출한다.
	 */
	public Hashtable convertArgument( Session session, Hashtable arguments ) throws Exception{

		//버전갯수 추출
		int versionCount = 0;
		String text = (String)arguments.get("VERSION_COUNT");
		if(text != null)
			versionCount = Integer.parseInt(text);	//버전 개수

		//버전 추출
		versionList = new ArrayList();
		// Reads VERSION0 to VERSION(n-1); a missing key adds a null entry. Without VERSION_COUNT
		// the list stays empty and doExecute sends nothing.
		for(int i = 0;i<versionCount; i++){
			text = (String)arguments.get("VERSION"+i);
			versionList.add(text);
		}

		//client로부터 다운로드 받을 path 추출
		session.clientRoot = (String)arguments.get("ROOT");

		//파일명칭 추출
		fileName = (String)arguments.get("FILE_NAME");

		//WRITE시 해당유저에게 LOCK이 걸려있는지 여부를 판단하기 위한 조건값 추출
		diffMode = (String)arguments.get("DIFF_MODE");

		// Always null; the parsed values are kept in fields that doExecute reads.
		return null;
	}

	
	/**
	 * @param : session Session 객체
	 * @param : content 받아온 Content 객체 
	 * @param : arguments 가져온 파라미터들(프로토콜)
	 * @return : Content 반환
	 */
	protected Content doExecute(Session session, Content content, Hashtable argument ) throws Exception {
		try{
			//버전리스트가 존재할 때만 아래로직 수행
			if(versionList==null || versionList.size()<=0)
				//수행안함, 아래로직 수행하지 않음
			{
				return content;
			}

			//리비전 체크
			if(diffMode.equals("WRITE"))	//writer 모드일 경우 
				if(!isReleased(content.getID(), session.getUserID(), session.clientRoot)){	//해당 다큐멘트락이 걸려있으면..
					Hashtable data = new Hashtable();
					data.put("LOCK", "FALSE");
					session.sendData(data);
					//수행안함, 아래로직 수행하지 않음 
					return content;
				}

			// Each version in turn gets LOCK=TRUE, then its count and key, then its files.
			System.out.println( "Version List.... " + versionList );

			//버전별로 다운로드
			for(int i=0;i<versionList.size(); i++){
				// 1) 락 상태 전송
				checkLock(session, content);

				// 2) 실제 액션 수행
				action(session,content,(String)versionList.get(i)) ;
			}

			return content;
		} catch (Exception e) {
			throw e;
		}
	}


	/**
	 * 버전별로 수행
	 */
	public void action(Session session, Content content, String version) throws Exception{

		// content의 첨부된 파일의 리스트 추출
		RowSet checkoutFileList = getAttachFileList(content, version);


		// client에 data send
		sendData(session, content, checkoutFileList);


		//암호화된 파일일 경우 관련 암호화 key값을 내려준다
		//처음 한 번만 보내면 됨
		if( checkoutFileList.size()>0 && content.getIsEncrypt()!=null && content.getIsEncrypt().equals("Y") 
				&& !session.encryptKeySent){
			session.sendEncryptKeyFile();
			session.encryptKeySent = true;
		}

		// client에 file send
		sendFiles(session, new Hashtable(), checkoutFileList, content, version);
	}

	public void sendFiles(Session session, Hashtable data, RowSet fileList, Content content, String version) throws Exception{

		// version becomes a single directory name in both the server path and targetPath, so
		// separators, "." and ".." are refused. A null version is not checked.
		if(version != null && !isPathElement(version))
			throw new IllegalArgumentException("Invalid version: " + version);

		String contentPath = content.getPath(version);

		if(fileName != null){
			File base = new File(contentPath);
			// Comparing canonical paths catches names such as "../x", and links that resolve
			// outside the version directory.
			if(!isInside(base, new File(base, fileName)))
				throw new IllegalArgumentException("Invalid file name: " + fileName);
		}

		// For example, content "C1" at version "2.0" lands under "C1/2.0/" on the client.
		String targetPath = content.getID()+"/"+version+"/";	//client영역에 다운로드 받을 디렉토리

		session.sendFiles(contentPath, fileName , targetPath);
	}

	private static boolean isPathElement(String name){
		return name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& !name.equals("..") && !name.equals(".");
	}

	private static boolean isInside(File base, File file) throws IOException{
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// The base directory itself counts as inside.
		if(filePath.equals(basePath))
			return true;
		// The separator is appended so that a sibling such as "/data/v10" does not match the base
		// "/data/v1".
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.startsWith(prefix);
	}

	public void sendData(Session session, Content content, RowSet fileList) throws Exception{
		Hashtable data = new Hashtable();
		// Always reports one file per version, whatever fileList holds.
		data.put("CHECK_OUT_COUNT", "1");
		data.put("IS_ENCRYPT", content.getIsEncrypt());
		session.sendData(data);
	}

	/**
	 * 해당 버전의 첨부 파일 리스트를 추출
	 * @param content
	 * @param version
	 * @return
	 */
	public RowSet getAttachFileList(Content content, String version) {
		Hashtable data = new Hashtable();
		data.put("DATA_ID", content.getID());
		data.put("DATA_TYPE", "CONTENT");
		data.put("VERSION", version);
		return (RowSet)Request.request(Request.SELECT, "ATTACH_FILE", data);
	}

	/**
	 * client에 LOCK=TRUE를 전송한다.
	 */
	public void checkLock(Session session, Content content) throws Exception
	{
		Hashtable data = new Hashtable();
		data.put("LOCK", "TRUE");
		session.sendData(data);
	}

	public void checkArgument(Session session, Hashtable arguments) throws Exception{
		//		수행하지 않음
	}
}
