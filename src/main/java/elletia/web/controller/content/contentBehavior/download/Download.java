/*
 * Plain download behavior whose only addition is a gate on file-open links: the
 * USE_CHECKOUT_FILEOPEN user setting must exist and not be "N" before DownloadBehavior's own link
 * sending runs; otherwise a zero FILE_LINK_COUNT is sent.
 */
package elletia.web.controller.content.contentBehavior.download;

import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.content.contentBehavior.Session;

public class Download extends DownloadBehavior
{
	
	/**
	 * Accepts any arguments; nothing is checked.
	 */
	public void checkArgument(Session session, Hashtable arguments) throws Exception
	{
		
	}
	
	
	protected void sendFileLinkApp(Session session) throws Exception {
		Hashtable params = new Hashtable();
		params.put("USER_ID", session.getUserID());
		params.put("ATTRIBUTE", "USE_CHECKOUT_FILEOPEN");
		Row row = null;
		RowSet rs = (RowSet)Request.request(Request.SELECT, "USER_EXTENSION", params);
		String isUse = null;
		
		params.clear();
		if(rs!=null && rs.size()!=0) {
			row = rs.getRow(0);
			isUse = row.getString("VALUE");
			if(!"N".equals(isUse)) {							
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
