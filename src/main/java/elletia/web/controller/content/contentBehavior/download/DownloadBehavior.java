package elletia.web.controller.content.contentBehavior.download;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import elletia.beans.repository.Request;
import elletia.beans.util.Assert;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.content.ContentController;
import elletia.web.controller.content.contentBehavior.Behavior;
import elletia.web.controller.content.contentBehavior.Session;
import elletia.web.controller.content.resource.Content;

/**
 * Base for download behaviors. doExecute checks the client path, sends the lock flag, then the
 * content data and files, in that order. Subclasses supply checkArgument and may replace
 * convertArgument, doExecute and action.
 */
public abstract class DownloadBehavior extends Behavior{

	/**
	 * checkDownloadPath must run first: it fails unless convertArgument has stored clientRoot. The
	 * client always gets LOCK=TRUE before any content data.
	 */
	protected Content doExecute(Session session, Content content, Hashtable argument ) throws Exception {
		try{
			//다운로드 경로 확인
			checkDownloadPath( session , content);

			//락 상태 전송
			checkLock(session, content);

			//실제 액션 수행
			action(session,content) ;

			return content;
		} catch (Exception e) {
			throw e;
		}
	}


	/**
	 * client에 LOCK=TRUE를 전송한다.
	 */
	public void checkLock(Session session, Content content) throws Exception{
		Hashtable data = new Hashtable();
		data.put("LOCK", "TRUE");
		session.sendData(data);
	}


	/**
	 * 파일링크 정보를 전송하고 client의 다운로드 경로를 저장한다.
	 * @param session
	 * @param arguments
	 * @return
	 */
	public Hashtable convertArgument(Session session, Hashtable arguments) throws Exception{
		sendFileLinkApp(session) ;
		//	추출한 경로를 저장
		session.clientRoot = (String)arguments.get("ROOT");

		// Always returns null; the only results are the stored clientRoot and the file-link data
		// sent to the client.
		return null;
	}


	/**
	 * 다운로드 경로 체크
	 * */
	public void checkDownloadPath(Session session, Content content) throws Exception{
		Assert.isNotNull(session.clientRoot);
		content.downloadLacalPath = session.clientRoot;
	}


	/**
	 * 해당 문서에 write(다운로드) 가 가능한지 체크.<BR>
	 * 
	 * @param contentID
	 * @param userID
	 * @return
	 */
	protected boolean isReleased(String contentID, String userID, String clientRoot){

		Hashtable data = new Hashtable();
		data.put("DATA_ID", contentID);
		data.put("USER_ID", userID);
		data.put("TARGET", "LOCK");
		data.put("DATA_PATH", clientRoot);
		data.put("DATA_TYPE", "CONTENT");
		// Any answer other than exactly "TRUE" means the content may not be written.
		String lock = (String)Request.request(Request.SYSTEM, "GET_LOCK", data);

		if( lock.equals("TRUE") )
			return true;
		else
			return false;
	}


	public void actionFinished(Session session, Content content, boolean result){

		// Only a failed client result releases the lock; on success the lock stays held.
		if(!result)//result=false인경우, 즉 client에서 에러가 난 경우 lock해제.
			releaseLock(session, content);
	}


	public void actionFinished(Session session, List list) throws Exception{}


	public void updateStorage(){
	}

	public void deployContent( Session session, List contentList, ContentController contentController ){
	}  

	/**
	 * 문서 열람 시 파일형식 별 오픈 프로그램 설정을 client에 전송한다.
	 * 
	 * @param session : Session 객체
	 *  
	 */	
	protected void sendFileLinkApp( Session session ) throws Exception{

		Hashtable params = new Hashtable();
		ArrayList paramList = new ArrayList();
		paramList.add( session.getUserID() );
		paramList.add( "A" );	//등록된것만 가져온다
		params.put( "PARAM", paramList );
		RowSet rs = (RowSet)Request.request( Request.QUERY, "SELECT_ASSIGNED_USER_FILE_TYPE_LIST", params );

		params.clear();
		// The client always receives FILE_LINK_COUNT first: "0" when the lookup returns null or no
		// rows, otherwise the row count followed by one message per row.
		if( rs == null || rs.size() == 0 ){
			params.put( "FILE_LINK_COUNT", "0" );
			session.sendData(params);
		}else{			
			params.put( "FILE_LINK_COUNT", rs.size()  + "");
			session.sendData(params);

			for( int i = 0 ; i < rs.size(); i++ ){
				Row row = rs.getRow(i);
				params.clear();
				// Each message maps one file type to its open program; a null program is sent as
				// an empty string.
				params.put(	row.getString("FILE_TYPE"), row.getString("FILEOPEN_PROGRAM")==null?"":row.getString("FILEOPEN_PROGRAM") );
				session.sendData(params);		         
			}  
		}


	}


	/**
	 * doExecute()에서 호출된다.
	 * 상속받은 부분에서는 각자의 행위가 수행된다.
	 */
	public void action(Session session, Content content) throws Exception{

		//어디에 다운받을 건지..경로
		String dataPath = session.clientRoot;

		//content-file 리스트 추출
		ArrayList checkoutFileList = content.getAttachFileList();

		//실제 clinet로 data put
		sendData( session, content);	//file-count와 같이 전달

		//암호화된 문서일경우 암호화 키를 전송한다.
		if( checkoutFileList.size()>0 && content.getIsEncrypt()!=null && content.getIsEncrypt().equals("Y") 
				&& !session.encryptKeySent){
			session.sendEncryptKeyFile();
			session.encryptKeySent = true;
		}
		// client에 file 전송
		sendFiles(session, new Hashtable(), checkoutFileList, content);
	}

	public void sendFiles(Session session, Hashtable data, ArrayList fileList, Content content) throws Exception{
		session.sendFiles( new Hashtable(), fileList, content );
	}


	/**
	 * 컨텐츠 정보를 client에 전송한다.
	 */
	public void sendData(Session session, Content content)throws Exception{
		Hashtable data = new Hashtable();
		data.put("IS_ENCRYPT", content.getIsEncrypt());
		data.put("CHECK_OUT_COUNT",""+content.getAttachFileList().size());
		data.put("CONTENT_TYPE", "XML" );
		data.put("CATEGORY_ID", content.getCategoryID() );
		data.put("CATEGORY_NAME",content.getCategoryObj().getName());
		data.put("CONTENT_ID",content.getID());
		data.put("CONTENT_NAME",content.getName());
		data.put("CONTENT_VERSION",content.getVersion());
		data.put("SITE_ID",content.getCategoryObj().getSiteID());
		data.put("SITE_NAME",content.getCategoryObj().getSiteName());
		// When the session's contentSetID was never set, the client receives "_0".
		data.put("CONTENT_SET_ID",(session.contentSetID == null)?"_0":session.contentSetID);
		session.sendData(data);
	}

	public abstract void checkArgument(Session session,  Hashtable argument ) throws Exception;

}
