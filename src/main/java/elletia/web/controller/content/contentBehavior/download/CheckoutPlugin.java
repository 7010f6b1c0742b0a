/*
 * Rich checkout for the plug-in client. It reuses the single-item checkout but files each content
 * under a site/category/content/version folder tree, reads its file-open setting from its own
 * attribute, and sends set requests to the plug-in set behavior. checkDownloadPath builds on the
 * inherited path, so any change there shifts every folder below it.
 */
package elletia.web.controller.content.contentBehavior.download;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.content.contentBehavior.Session;
import elletia.web.controller.content.resource.Content;

// MAXTER PLUG-IN에서 사용하는 Rich Checkout
public class CheckoutPlugin extends Checkout
{
	
	public CheckoutPlugin()
	{
		command = "CHECK_OUT_PLUGIN";
	}
	
	public void checkDownloadPath(Session session, Content content) throws Exception
	{
		super.checkDownloadPath(session, content);		
 		// A separator is added only when missing, so "C:\dl" and "C:\dl\" both join cleanly.
 		if(!content.downloadLacalPath.endsWith("/") && !content.downloadLacalPath.endsWith("\\"))
 		{
 			content.downloadLacalPath += "/";
 		}
 		
		// Each level carries its ID in brackets: site "Main" 1, category "Docs" 20, content "Spec"
		// 300 and version 2 give "[_0]/Main[1]/Docs[20]/Spec[300]/2/".
		content.downloadLacalPath += "[_0]/" + content.getCategoryObj().getSiteName() + "[" + content.getCategoryObj().getSiteID() + "]" + "/" + content.getCategoryObj().getName() + "[" + content.getCategoryObj().getCategoryID() + "]" + "/" + content.getName() + "[" + content.getID() + "]" + "/" + content.getVersion() + "/";
	}
	
	protected void sendFileLinkApp(Session session) throws Exception {
		Hashtable params = new Hashtable();
		params.put("USER_ID", session.getUserID());
		// Same flow as Checkout's sendFileLinkApp, only gated by this plug-in attribute instead of
		// USE_CHECKOUT_FILEOPEN.
		params.put("ATTRIBUTE", "USE_PCHECKOUT_FILEOPEN");
		Row row = null;
		RowSet rs = (RowSet)Request.request(Request.SELECT, "USER_EXTENSION", params);
		String isUse = null;
		
		System.out.println("다운로드할 파일 링크 전송 하도록 한다....."+rs);
		
		params.clear();
		if(rs!=null && rs.size()!=0) {
			row = rs.getRow(0);
			isUse = row.getString("VALUE");
			if(!"N".equals(isUse)) {
				params.clear();
				
				ArrayList paramList = new ArrayList();
				paramList.add(session.getUserID());
				paramList.add("A");
				
				params.put("PARAM", paramList);
				
				rs = (RowSet)Request.request(Request.QUERY, "SELECT_ASSIGNED_USER_FILE_TYPE_LIST", params);
				params.clear();
				if(rs!=null && rs.size()!=0) {
					params.put("FILE_LINK_COUNT", rs.size() + "");
					session.sendData(params);
					
					for(int i=0; i<rs.size(); i++) {
						row = rs.getRow(i);
						params.clear();
						params.put(row.getString("FILE_TYPE"), row.getString("FILEOPEN_PROGRAM")==null?"":row.getString("FILEOPEN_PROGRAM"));
						session.sendData(params);
					}					
				}else{
					params.put("FILE_LINK_COUNT", "0");
					session.sendData(params);
				}				
			}else {
				params.put("FILE_LINK_COUNT", "0");
				session.sendData(params);
			}
		}else {
			params.put("FILE_LINK_COUNT", "0");
			session.sendData(params);
		}
	}
	
	public Hashtable readData(Session session) throws Exception
	{
		Hashtable arguments = session.readData();
		
		String isContentSet = (String)arguments.get("IS_CONTENT_SET");
		
		if(isContentSet != null && isContentSet.equals("Y"))
		{
			// The static plug-in set instance handles the whole set request, and null replaces the
			// argument table.
			DownloadBehavior.checkoutSetPlugin.execute(session, arguments, contentController);
			
			return null;
		}
		else
		{
			return arguments;
		}
	}
}
