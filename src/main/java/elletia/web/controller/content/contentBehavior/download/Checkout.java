/*
 * Handles the CHECK_OUT command for one content item on top of DownloadBehavior. checkLock refuses
 * the checkout unless the item is released for this user and download path. readData hands
 * content-set requests to the set checkout, and sendFileLinkApp tells the client which program
 * opens each assigned file type.
 */
package elletia.web.controller.content.contentBehavior.download;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.content.contentBehavior.Session;
import elletia.web.controller.content.resource.Content;

public class Checkout extends DownloadBehavior
{
		
	public Checkout()
	{
		command = "CHECK_OUT";
	}
	
	public void checkArgument(Session session, Hashtable arguments) throws Exception
	{
		
	}
	
	public void checkLock(Session session, Content content) throws Exception
	{		
		Hashtable data = new Hashtable();
		// The client is sent LOCK=FALSE before the exception, so it learns the reason even though
		// the checkout is then aborted.
		if(!isReleased(content.getID() , session.getUserID() , content.downloadLacalPath)) {
			data.put("LOCK", "FALSE");
			session.sendData(data);			
			throw new Exception("잠금 상태에서는 체크아웃을 할 수 없습니다.");
		}else{		
			super.checkLock(session, content);
		}
	}
	

	protected void sendFileLinkApp(Session session) throws Exception {
		Hashtable params = new Hashtable();
		System.out.println("userID::::::::::::::::::::::"+session.getUserID());
		params.put("USER_ID", session.getUserID());
		params.put("ATTRIBUTE", "USE_CHECKOUT_FILEOPEN");
		
		RowSet rs = (RowSet)Request.request(Request.SELECT, "USER_EXTENSION", params);
		String isUse = null;
		
		params.clear();
		if(rs!=null && rs.size()!=0) {
			Row row = rs.getRow(0);
			isUse = row.getString("VALUE");
			
			// Only the first USER_EXTENSION row counts; a null VALUE or anything other than "N"
			// turns the feature on.
			if(!"N".equals(isUse)) {
				params.clear();
				
				ArrayList paramList = new ArrayList();
				paramList.add(session.getUserID());
				paramList.add("A");
				
				params.put("PARAM", paramList);
				
				rs = (RowSet)Request.request(Request.QUERY, "SELECT_ASSIGNED_USER_FILE_TYPE_LIST", params);
				params.clear();
				
				if(rs!=null && rs.size()!=0) {
					// The count goes first so the client knows how many one-entry messages follow:
					// three rows send "3", then three FILE_TYPE-to-program tables.
					params.put("FILE_LINK_COUNT", rs.size() + "");
					session.sendData(params);
					
					for(int i=0; i<rs.size(); i++) {
						row = rs.getRow(i);
						params.clear();
						// Hashtable takes no null values, so a missing program is sent as an empty
						// string.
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
		
		// Once the set behavior has run, null comes back instead of the argument table.
		if(isContentSet != null && isContentSet.equals("Y"))
		{
			checkoutSet.execute(session, arguments, contentController);
			
			return null;
		}
		else
		{
			return arguments;
		}
	}
	public void actionFinished(Session session, Content content, boolean isSuccess){}

}
