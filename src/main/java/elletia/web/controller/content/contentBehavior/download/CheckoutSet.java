/*
 * Checks out a content set. convertArgument either reuses the set ID sent by the client or creates
 * a new set from the listed member IDs. It stores that ID on the session and records a CONTENT_SET
 * lock at the client root before the base conversion runs. File-open links must pass two user
 * settings in turn, and a failed checkout releases the lock and deletes the set recorded on the
 * session.
 */
package elletia.web.controller.content.contentBehavior.download;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.sql.Row;
import elletia.fw.sql.RowSet;
import elletia.web.controller.content.ContentSetController;
import elletia.web.controller.content.contentBehavior.Session;
import elletia.web.controller.content.resource.Content;

public class CheckoutSet extends Checkout
{
	/**
	 * Creates and deletes the sets; each CheckoutSet instance holds its own.
	 */
	ContentSetController setController = new ContentSetController();
	public static final CheckoutSetPlugin checkoutSetPlugin = new CheckoutSetPlugin();
	
	public CheckoutSet()
	{
		command = "CHECK_OUT_SET";
	}
																
	public Hashtable convertArgument(Session session, Hashtable arguments) throws Exception
	{
		String isAlreadySet = (String)arguments.get("IS_ALREADY_SET");
		session.clientRoot = (String)arguments.get("ROOT");
		String contentSetName = (String)arguments.get("CONTENT_SET_NAME");
		String contentSetCategoryID = null;
		
		if(contentSetName != null)
		{
			// The name may carry a category as name, separator, category ID; only an exact
			// two-part split is taken, otherwise the whole string stays the name and the category
			// stays null.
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
			// DATA_COUNT "2" with DATA0 "11" and DATA1 "12" gives [11, 12]; the loop also stops at
			// the table size. A non-numeric count throws NumberFormatException.
			dataCount = Integer.parseInt(str);
			
			for(int i = 0; i < dataCount && i < arguments.size(); i++)
			{
				memberContentIDList.add(arguments.get("DATA" + i));
			}
		}
		
		String sysdate = (String)Request.request(Request.SYSTEM, "DATE", null);			
		
		// Any value other than "N" is itself the existing set ID, so "42" reuses set 42.
		if(isAlreadySet != null && !(isAlreadySet.equals("N")))
		{
			session.contentSetID = isAlreadySet;
		}			
		else
		{			
			session.contentSetID = setController.insertContentSet(contentSetName, contentSetCategoryID, contentSetDescription, session.getUserID(), memberContentIDList);
		}
				
		// Without a set ID no lock row is written, but conversion still continues.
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
		
		super.convertArgument(session, arguments);		
		
		return arguments;
	}
	
	protected void sendFileLinkApp(Session session) throws Exception {
		Hashtable params = new Hashtable();
		params.put("USER_ID", session.getUserID());
		params.put("ATTRIBUTE", "USE_SET_CHECKOUT_FILEOPEN");
		Row row = null;
		RowSet rs = (RowSet)Request.request(Request.SELECT, "USER_EXTENSION", params);
		String isUse = null;
		
		params.clear();
		if(rs!=null && rs.size()!=0) {
			row = rs.getRow(0);
			isUse = row.getString("VALUE");
			// Checkout's sendFileLinkApp checks USE_CHECKOUT_FILEOPEN again, so both settings must
			// allow links.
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
	
	public void actionFinished(Session session, Content content, boolean isSuccess)
	{
		if(!isSuccess)
		{
			super.releaseLock(session, content);
			ArrayList setIDList = new ArrayList();
			setIDList.add(session.contentSetID);
			setController.deleteContentSet(session.getUserID(), setIDList);
		}
	}
}
