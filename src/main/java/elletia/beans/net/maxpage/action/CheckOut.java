/*
 * Checks content out to a client over a socket session: start reads the content ID and verified
 * user, then action takes the content lock, acknowledges the request, sends the content's metadata
 * map and its MPD and result files, and serves each embedded file the client asks for. The socket,
 * request map, IDs and ContentAssistant are set in start and shared with action, so start must run
 * first. Any failure after the lock is taken releases the lock and reports a checkout failure.
 */
package elletia.beans.net.maxpage.action;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.net.maxpage.CNotifyException;
import elletia.beans.net.maxpage.ISubCommand;
import elletia.beans.repository.Request;
import elletia.beans.repository.RequestReference;
import elletia.fw.net.CHiSocket;
import elletia.fw.net.CStringMap;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;

public class CheckOut extends COperation implements ISubCommand, RequestReference{

	CHiSocket		hSocket	= null;
	CStringMap		cMap					= null;
	String contentId= null;
	String userId = null;
	ContentAssistant 			contentAssistant			= null;

	CheckOut(CHiSocket hSocket, CStringMap cMap) {
		this.hSocket	=	hSocket;
		this.cMap		=	cMap;
	}

	public void start() throws CNotifyException, Exception {

		contentId =	cMap.get("CONTENT_ID");
		userId = getVerifiedUserID(hSocket,  cMap);

		contentAssistant			= new ContentAssistant(userId);
		
		action();
	}


	private void action() throws CNotifyException, Exception {

		Hashtable param = new Hashtable();

		// The lock check sits outside the try block, so a refused lock reports CONTENT_LOCKED
		// without calling releaseLock.
		if (!contentAssistant.getLock(contentId,userId)) {
			throw new CNotifyException("CONTENT_LOCKED - ID:" + contentId, hSocket, CONTENT_LOCKED);			
		}

		hSocket.getProperty().m_nSubCommand	=	CONTENT_STATUS;
		hSocket.getProperty().m_nResultCode	=	OK;
		sendOKHeader(hSocket);
		hSocket.recieveHeader();
		
		try{
			// 콘텐츠 파일을 보내기
			CStringMap strMap = getConentData( contentId);			
			
			//콘텐츠 데이터를 전송한다.			
			sendHeaderAndMap( hSocket,  CONTENT_DATAS, strMap);
			
			contentAssistant.sendMPDAndResultFile(contentId, hSocket);
			
			//Embeded File 을 전송
			strMap.clear();
			recieveHeaderAndMap( hSocket,  strMap);
			// The client states how many embedded-file requests follow; each loop pass reads one
			// request map and answers with one file.
			int fileCnt					= Integer.parseInt(strMap.get("EMBED_COUNT"));
			String fileName		= null;
			String joinedContentId	= null;
			String contentType	= null;
			String contentVersion	= null;
			String attachId			= null;
			String isFileRename		= null;
			File file = null;

			for(int i=0; i<fileCnt; i++){
				strMap.clear();
				recieveHeaderAndMap(hSocket, strMap);
				joinedContentId	= strMap.get("ID");
				contentType		= strMap.get("TYPE");
				contentVersion	= strMap.get("VERSION");
				attachId			= strMap.get("ATTACHEDID");
				strMap.get("PRESENTATIONID");
				isFileRename	= strMap.get("FILE_RENAME");
				// Only the first three characters of the version are kept as a path segment, so
				// "1.2.5" becomes "1.2"; a version shorter than three characters throws here and
				// ends in the failure path.
				contentVersion	= contentVersion.substring(0,3);
				// Rejecting "..", "/" and "\" keeps the version from steering the content path out
				// of its directory.
				if(contentVersion.indexOf("..") >= 0 || contentVersion.indexOf('/') >= 0 || contentVersion.indexOf('\\') >= 0){
					throw new CNotifyException("CHECKOUT_FAIL", hSocket, FAIL_TO_CHECKOUT);
				}
				
				// 참조 리스트가 아닌 경우 해당 파일을 서버에서 찾는다.
				param.clear();
				fileName		= "";
				file			= null;
				// For "list" entries, or when no ATTACH_FILE row matches, file stays null and the
				// existence check below fails the checkout.
				if(!contentType.equals("list")){
					Row	row = contentAssistant.getContentRow(joinedContentId);
					param.put("ATTACH_FILE_ID",attachId);
					RowSet rs	= (RowSet)Request.request(SELECT, "ATTACH_FILE", param);
					if(rs != null && rs.size() > 0){
						fileName = rs.getRow(0).getString("FILE_NAME");
						File contentDir = new File(String.valueOf(contentAssistant.getContentPath(joinedContentId, contentVersion, row.getString("CATEGORY_ID"))));
						file = new File(contentDir, fileName);
						if(!isInside(contentDir, file)){
							throw new CNotifyException("CHECKOUT_FAIL", hSocket, FAIL_TO_CHECKOUT);
						}
					}
				}
					
				if(file == null || !file.exists()){
					System.out.println("requestCheckout : 파일이 존재 하지 않습니다.");
					throw new CNotifyException("CHECKOUT_FAIL", hSocket, FAIL_TO_CHECKOUT);
				}
				System.out.println("CheckOut Send File .........................."+file.getPath());

				//attached or embeded를 보낸다.
				if(isFileRename != null && isFileRename.equals("true"))
					sendHeaderandFileOfAlias( hSocket, EMBED_FILE, file,  rename(fileName,contentVersion));
				else
					sendHeaderandFile( hSocket,  EMBED_FILE, file);
			}
		}catch(Exception e){
				e.printStackTrace();
			// Releases the lock taken at the start of action, for any error raised while sending.
			contentAssistant.releaseLock(contentId, userId);
			throw new CNotifyException("CHECKOUT_FAIL", hSocket, FAIL_TO_CHECKOUT);
		}
		return;
	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links, and appends a separator to
	 * the base so that a directory "/data/c1" does not accept "/data/c10/a.png".
	 */
	private static boolean isInside(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String path = file.getCanonicalPath();
		return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	/**
	 * Only the first row of the query is read; if there is none, the map comes back empty. Column
	 * names are mapped to the keys the client reads, such as CNAME to CONTENT_NAME.
	 */
	public CStringMap getConentData(String contentId) {
		CStringMap		strMap					= new CStringMap();

		Hashtable param = new Hashtable();
		RowSet rs		= null;
		ArrayList list = null;

		list = new ArrayList();
		list.add(contentId);
		param.put("PARAM", list);
		rs	= (RowSet)Request.request(QUERY ,"SELECT_CONTENT_WITH_LAYER_TEMPLATE", param);
		if(rs != null && rs.size() > 0){
			strMap.put("CONTENT_ID",rs.getRow(0).getString("CONTENT_ID"));
			strMap.put("CONTENT_NAME",rs.getRow(0).getString("CNAME"));
			strMap.put("CATEGORY_ID",rs.getRow(0).getString("CATEGORY_ID"));
			strMap.put("SITE_ID",rs.getRow(0).getString("SITE_ID"));
			strMap.put("ENTRY_ID",rs.getRow(0).getString("ENTRY_TEMPLATE_ID"));
			strMap.put("FILE_NAME",rs.getRow(0).getString("CFILE_NAME"));
			strMap.put("STATE",rs.getRow(0).getString("CONTENT_STATE"));
			strMap.put("AUTHOR",rs.getRow(0).getString("AUTHOR"));
			strMap.put("UPDATER",rs.getRow(0).getString("UPDATER"));
			strMap.put("UPDATETIME",rs.getRow(0).getString("UPDATE_DATE"));
			strMap.put("VERSION",rs.getRow(0).getString("VERSION"));
			strMap.put("LAYOUT_ID",rs.getRow(0).getString("LAYER_TEMPLATE_ID"));
		}
		
		return	strMap;
	}

}
