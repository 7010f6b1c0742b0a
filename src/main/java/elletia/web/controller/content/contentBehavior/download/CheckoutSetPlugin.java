/*
 * Plug-in variant of the set checkout. It creates or reuses the set like CheckoutSet, but gives
 * the set its own "[setID]" folder under the client root and records that folder in the lock. It
 * then sends file-open links itself instead of running the base conversion. Each content of the
 * set is downloaded under the same site/category/content/version tree that the single plug-in
 * checkout uses.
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
public class CheckoutSetPlugin extends CheckoutSet
{

	public CheckoutSetPlugin()
	{
		command = "CHECK_OUT_SET_PLUGIN";
	}

	public Hashtable convertArgument(Session session, Hashtable arguments) throws Exception
	{
		// Parsing of the name, category, member IDs and set choice matches
		// CheckoutSet.convertArgument, so keep both in step when changing either.
		String isAlreadySet = (String)arguments.get("IS_ALREADY_SET");
		session.clientRoot = (String)arguments.get("ROOT");
		String contentSetName = (String)arguments.get("CONTENT_SET_NAME");
		String contentSetCategoryID = null;
		
		if(contentSetName != null)
		{
			String[] str = contentSetName.split(new String(new byte[]{27}));
			if(str != null && str.length == 2)
			{
				contentSetName = str[0];
				contentSetCategoryID = str[1];
			}
		}

		String contentSetDescription = (String)arguments.get("CONTENT_SET_DESCRIPTION");
		Hashtable data = new Hashtable();
		int dataCount = 0;
		String str = (String)arguments.get("DATA_COUNT");
		ArrayList memberContentIDList = new ArrayList();

		if(str != null && !str.equals(""))
		{
			dataCount = Integer.parseInt(str);

			for(int i = 0; i < dataCount && i < arguments.size(); i++)
			{
				memberContentIDList.add(arguments.get("DATA" + i));
			}
		}

		String sysdate = (String)Request.request(Request.SYSTEM, "DATE", null);

		if(isAlreadySet != null && !(isAlreadySet.equals("N")))
		{
			session.contentSetID = isAlreadySet;
		}
		else
		{
			session.contentSetID = setController.insertContentSet(contentSetName, contentSetCategoryID, contentSetDescription, session.getUserID(), memberContentIDList);
		}

		// ROOT "D:\sets\" with set ID 77 becomes "D:\sets\[77]\"; this runs before the lock insert
		// so the lock stores the set folder.
		session.clientRoot += "[" + session.contentSetID + "]\\";

		if(session.contentSetID != null)
		{
			data.clear();
			data.put("DATA_ID", session.contentSetID);
			data.put("DATA_TYPE", "CONTENT_SET");
			data.put("USER_ID", session.getUserID());
			data.put("CREATE_DATE", sysdate);
			data.put("DATA_PATH", session.clientRoot);
			Request.request(Request.INSERT, "LOCK", data);
		}

		// the rest of the base conversion: the set is already made and locked, and clientRoot keeps its folder
		sendFileLinkApp(session);

		return arguments;
	}
		
	public void checkDownloadPath(Session session, Content content) throws Exception
	{
		// The inherited path comes from DownloadBehavior, since neither CheckoutSet nor Checkout
		// overrides checkDownloadPath.
		super.checkDownloadPath(session, content);		
 		if(!content.downloadLacalPath.endsWith("/") && !content.downloadLacalPath.endsWith("\\"))
 		{
 			content.downloadLacalPath += "/";
 		}
 		
		// Same layout as CheckoutPlugin, for example "[_0]/Main[1]/Docs[20]/Spec[300]/2/",
		// appended after the separator check.
		content.downloadLacalPath += "[_0]/" + content.getCategoryObj().getSiteName() + "[" + content.getCategoryObj().getSiteID() + "]" + "/" + content.getCategoryObj().getName() + "[" + content.getCategoryObj().getCategoryID() + "]" + "/" + content.getName() + "[" + content.getID() + "]" + "/" + content.getVersion() + "/";
	}
	

	protected void sendFileLinkApp(Session session) throws Exception {
		Hashtable params = new Hashtable();
		params.put("USER_ID", session.getUserID());
		params.put("ATTRIBUTE", "USE_SET_PCHECKOUT_FILEOPEN");
		Row row = null;
		RowSet rs = (RowSet)Request.request(Request.SELECT, "USER_EXTENSION", params);
		String isUse = null;
		
		params.clear();
		if(rs!=null && rs.size()!=0) {
			row = rs.getRow(0);
			isUse = row.getString("VALUE");
			if(!"N".equals(isUse)) {							
				// super is CheckoutSet's version, which checks USE_SET_CHECKOUT_FILEOPEN and then
				// Checkout's USE_CHECKOUT_FILEOPEN, so links go out only if all three settings
				// exist and none is "N"; otherwise a zero count is sent.
				super.sendFileLinkApp(session);
			}else {
				params.put("FILE_LINK_COUNT", "0");
				session.sendData(params);
			}
		}else {
			params.put("FILE_LINK_COUNT", "0");
			session.sendData(params);
		}
	}

}
