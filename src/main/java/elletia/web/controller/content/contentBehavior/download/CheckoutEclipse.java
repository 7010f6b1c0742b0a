/*
 * Checkout for one client kind that compares the client's copy with the stored content and sends
 * metadata and the file only when they differ. convertArgument records the client's version,
 * modified flag and root on the session. checkLock takes the lock or reports content_locked,
 * action then resends or ends at once, and actionFinished releases the lock on failure. Unlike the
 * base checkout, a held lock is reported to the client, not thrown.
 */
package elletia.web.controller.content.contentBehavior.download;

import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.web.controller.content.ContentController;
import elletia.web.controller.content.contentBehavior.Log;
import elletia.web.controller.content.contentBehavior.Session;
import elletia.web.controller.content.resource.Content;

// Eclipse에서 사용하는 Checkout
public class CheckoutEclipse extends Checkout
{
	
	public CheckoutEclipse()
	{
		command = "CHECK_OUT_ECLIPSE";
	}
	
	public Hashtable convertArgument(Session session, Hashtable arguments) throws Exception
	{	
		String path = (String)arguments.get("DATA_PATH");
		String driver = (String)arguments.get("DRIVER");
		
		// These session values feed action; DRIVER "C" and DATA_PATH "\work" give the root
		// "C:\work". Returning null yields no converted argument table.
		session.clientVersion = (String)arguments.get("VERSION");
		session.isModified = (String)arguments.get("IS_MODIFIED");
		session.clientRoot = driver + ":" + path;		
		
		return null;
	}
	
	public void checkLock(Session session, Content content) throws Exception
	{		
		Hashtable data = new Hashtable();
		data.put("DATA_ID", content.getID());
		data.put("USER_ID", session.getUserID());
		data.put("TARGET", "LOCK");
		data.put("DATA_TYPE", "CONTENT");
		
		
		// A "FALSE" reply means another user already holds the lock; any other reply goes on to
		// GET_LOCK with the local download path added.
		String lock = (String)Request.request(Request.SYSTEM, "CHECK_LOCK", data);
	
		if("FALSE".equals(lock)) {
			log.log(command, "EclipseProjectController.chcekout.CONTENT_LOCKED - 이미 다른 사람에 의해 선점이 되었습니다", Log.HIGH_LEVEL);
			data.clear();
			data.put("COMMAND", "ERROR");
			data.put("MESSAGE", "content_locked");
			session.sendInfo(data);
		}else {
			data.put("DATA_PATH", content.downloadLacalPath);
			Request.request(Request.SYSTEM, "GET_LOCK", data);
		}		
	}
	
	public void actionFinished(Session session, Content content, boolean isSuccess)
	{
		// Errors here are printed rather than thrown, so cleanup cannot fail the caller.
		try
		{
			if(!isSuccess)
			{
				releaseLock(session, content);
				
				Hashtable data = new Hashtable();
							
				data.put("COMMAND", "ERROR");
				data.put("MESSAGE", "not_exist_content");
			
				session.sendInfo(data);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void action(Session session, Content content) throws Exception
	{	
		Hashtable data = new Hashtable();
		
		// Example: client version "3" against stored "4", or IS_MODIFIED "Y", triggers a resend;
		// with no client version and no "Y" flag the checkout ends as SUCCESS without sending the
		// file.
		if((session.clientVersion != null && !session.clientVersion.equals(content.getVersion())) || "Y".equals(session.isModified))
		{
			data.put("COMMAND", "CONTENT_MIDIFIED");
			
			session.sendInfo(data);
			
			// The client's reply is awaited so metadata and the file are sent only after it
			// answers.
			data = session.readInfo();			

			sendData(session, content);
					
			sendFiles(session, content);
		}
		else
		{
			data.put("COMMAND", "CHECK_OUT_END");			
			data.put("RESULT", "SUCCESS");
			
			session.sendInfo(data);
		}		
	}		
	
	public void sendFiles(Session session, Content content) throws Exception
	{
		Hashtable data = new Hashtable();
		
		try
		{			
			data.put("CONTENT_TYPE", "BINARY");
			data.put("PATH", "");
			
			session.sendFile(data, content);
		}
		catch(Exception e)
		{
			// A send failure is reported to the client as not_exist_file under the MSG key instead
			// of propagating.
			e.printStackTrace();
			data.clear();
			data.put("COMMAND", "ERROR");
			data.put("MSG", "not_exist_file");
			session.sendInfo(data);			
		}
	}
	
	public void sendData(Session session, Content content) throws Exception
	{		
		ContentController contentController = new ContentController();	
			
		String[] keyList = {"CONTENT_ID", "NAME", "VERSION", "CATEGORY_ID"};
		
		Hashtable data = new Hashtable();
		data.put("CONTENT_ID", content.getID());
		data.put("NAME", content.getName());
		data.put("VERSION", content.getVersion());
		data.put("CATEGORY_ID", content.getCategoryID());
		data.put("FILE_NAME", content.getFileName());
		data.put("COMMAND", "CONTENT_DATA");
			
		session.sendInfo(data);
	}	
}
