/*
 * Authenticates a plugin connection and then serves its commands over the same streams. The
 * caller's params table carries LOGIN_ID, PASSWORD, INPUT_STREAM and OUTPUT_STREAM.
 * checkUserAuthenticator adds USER_ID and USER_TYPE to that table, and getAuthoredSiteList needs
 * both, so authentication must run before sendLoginOK. After a LOGIN_OK reply, process reads
 * blocks of key:value lines, each block ended by a blank line, with readInfo. It hands each
 * COMMAND to EclipseProjectController or to a Behavior action that shares one ContentController.
 * An empty block or any exception stops the loop and closes both streams through endProcess.
 */
package elletia.web.controller.plugin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.check.CheckCommandConstants;
import elletia.beans.check.CheckUtil;
import elletia.beans.repository.Request;
import elletia.beans.util.Spliter;
import elletia.fw.sql.RowSet;
import elletia.web.controller.ElletiaController;
import elletia.web.controller.content.ContentController;
import elletia.web.controller.content.contentBehavior.Behavior;
import elletia.web.controller.content.contentBehavior.Session;
import elletia.web.controller.user.UserController;
import elletia.web.util.Base64Util;

public class PluginController extends ElletiaController implements CheckCommandConstants
{	
	/**
	 * Succeeds only when both LOGIN_ID and PASSWORD are present and login with the Base64 form of
	 * the password, as users are stored, returns a non-empty table. On success USER_ID and
	 * USER_TYPE are copied into data, where the site list and the session loop read them later.
	 */
	public boolean checkUserAuthenticator(Hashtable data)
	{
		String loginID = (String)data.get("LOGIN_ID");
		String password = (String)data.get("PASSWORD");
		
		if(loginID == null || password == null)
		{
			return false;
		}
		
		Hashtable param = new Hashtable();
		param.put("LOGIN_ID",loginID);
		// String.getBytes() uses the platform default charset, so a password with non-ASCII
		// characters only matches the stored Base64 value when the server charset matches the one
		// that value was made with.
		param.put("PASSWORD",Base64Util.encode(password.getBytes()));
		
		UserController userController = new UserController();
		Hashtable userInfo = userController.login(param);
		
		// the super admin's password comes back for the caller to compare
		if(userInfo != null && userInfo.size() > 0
				&& (!userInfo.containsKey("PASSWORD") || param.get("PASSWORD").equals(userInfo.get("PASSWORD"))))
		{
			data.put("USER_ID", userInfo.get("USER_ID"));
			data.put("USER_TYPE", userInfo.get("USER_TYPE"));
			
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Entry point for one connection. The whole command session runs inside this call and returns
	 * only once process has ended. A failed login gets a single LOGIN_FAIL reply and no session.
	 */
	public void checkServerManager(Hashtable params) throws Exception{
		String command = null;
		String classifier = null;
		int commandType = 0;
		
		command = (String)params.get("COMMAND");
		classifier = (String)params.get("CLASSIFIER");
		
		if(checkUserAuthenticator(params))
		{
			sendLoginOK(params);
			process(params);
		}
		else
		{
			sendLoginFAIL(params);
		}
	}
	/**
	 * 이클립스 플러그인에서 명령을 읽어 세션이 끝날 때까지 처리한다.
	 * 
	 * @param params USER_ID, INPUT_STREAM, OUTPUT_STREAM
	 */
	public void process(Hashtable params)
	{
		InputStream inStream = (InputStream)params.get("INPUT_STREAM");
		EclipseProjectController eclipseProjectController = new EclipseProjectController(params);
		new Session((String) params.get("USER_ID"), (InputStream) params.get("INPUT_STREAM"), (OutputStream) params.get("OUTPUT_STREAM")); 
		ContentController contentController = new ContentController();
		Hashtable data = null;
		
		String command = null;
		String classifier = null;
		boolean result = true;
		
		
		System.out.println("*******************************************************************");
		System.out.println("* PluginController - Eclipse Session.Opend");
		System.out.println("*******************************************************************");
		// result only turns false in the catch. The loop also ends through the breaks for
		// ECLIPSE_END and for unknown commands, and those exits do not pass through endProcess.
		while(result)
		{
			try
			{
				data = readInfo(inStream);
				
				if(data != null && data.size() > 0)
				{
					
					
					command = (String)data.get("COMMAND");
					classifier = (String)data.get("CLASSIFIER");
					// Matching is a prefix test on the constant, not equality. A command that is a
					// leading part of a constant selects it, and the branches are tried in this
					// order. So "ECLIPSE_C" picks ECLIPSE_CATEGORY_LIST, and an empty COMMAND
					// picks the site list. A block without COMMAND makes startsWith throw, which
					// ends the session through the catch.
					if ("ECLIPSE_SITE_LIST".startsWith(command))
					{
						eclipseProjectController.sendSiteList();
					}
					else if ("ECLIPSE_SITE_DATA".startsWith(command))
					{
						eclipseProjectController.sendSiteData(data);
					}
					else if ("ECLIPSE_CATEGORY_LIST".startsWith(command))
					{
						eclipseProjectController.sendCategoryList(data);
					}
					else if ("ECLIPSE_CATEGORY_DATA".startsWith(command))
					{
						eclipseProjectController.sendCategoryData(data);
					}
					else if ("ECLIPSE_CONTENT_LIST".startsWith(command))
					{
						eclipseProjectController.sendContentList(data);
					}
					else if ("ECLIPSE_CONTENT_DATA".startsWith(command))
					{
						eclipseProjectController.sendContentData(data);
					}
					else if ("ECLIPSE_LOCKED_LIST".startsWith(command))
					{
						eclipseProjectController.sendLocedkList(data);
					}
					else if ("ECLIPSE_RELEASE_LOCK".startsWith(command))
					{
						eclipseProjectController.releaseLock(data);
					}
					else if ("ECLIPSE_CHECK_OUT".startsWith(command))
					{
						// Behavior actions receive only data and the controller. So the session's
						// user and streams are copied into the command's table before each
						// check-out, check-in or insert.
						data.put("USER_ID", (String)params.get("USER_ID"));
						data.put("INPUT_STREAM", (InputStream)params.get("INPUT_STREAM"));
						data.put("OUTPUT_STREAM", (OutputStream)params.get("OUTPUT_STREAM"));
						
						Behavior.checkoutEclipse.execute(data, contentController);
					}
					else if ("ECLIPSE_CHECK_IN".startsWith(command))
					{	
						data.put("USER_ID", (String)params.get("USER_ID"));
						data.put("INPUT_STREAM", (InputStream)params.get("INPUT_STREAM"));
						data.put("OUTPUT_STREAM", (OutputStream)params.get("OUTPUT_STREAM"));
						
						// Content classified as ECONTENT is checked in through the compiling
						// action. A check-in block without CLASSIFIER throws here and so ends the
						// session.
						if(classifier.equals("ECONTENT"))
							Behavior.checkinEclipseAndCompile.execute(data, contentController);
						else
							Behavior.checkinEclipse.execute(data, contentController);
					}
					else if ("ECLIPSE_INSERT_CONTENT".startsWith(command)){
						
						data.put("USER_ID", (String)params.get("USER_ID"));
						data.put("INPUT_STREAM", (InputStream)params.get("INPUT_STREAM"));
						data.put("OUTPUT_STREAM", (OutputStream)params.get("OUTPUT_STREAM"));
						
						Behavior.registerEclipse.execute(data, contentController);
					}
					
					else if ("ECLIPSE_END".startsWith(command))
					{
						break;
					}
					else
					{
						System.out.println("No Define Command"+command);
						break;
					}
						
				
					if(result == false)
						throw new Exception();
				}
				else
				{
					// readInfo returns an empty table at end of stream, or when no line of the
					// block has both a key and a value. Throwing sends that case to the same
					// cleanup as a failure.
					throw new Exception();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				// Because the loop stops and the streams close here, a single read or handler
				// failure ends the whole plugin session.
				result = false;
				endProcess(params);
			}
		}
	}
	
	/**
	 * Closes the input stream and then the output stream taken from params. Null entries are
	 * skipped, and close failures are only printed.
	 */
	public void endProcess(Hashtable params)
	{
		InputStream inStream = (InputStream)params.get("INPUT_STREAM");
		OutputStream outStream = (OutputStream)params.get("OUTPUT_STREAM");
		
		try
		{
			if (inStream != null)
			{
				inStream.close();
				inStream = null;
			}
			
			if (outStream != null)
			{
				outStream.close();
				outStream = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void sendLoginOK(Hashtable params)
	{
		InputStream in = (InputStream)params.get("INPUT_STREAM");
		OutputStream out = (OutputStream)params.get("OUTPUT_STREAM");
		String userID = (String)params.get("USER_ID");
		Hashtable data = new Hashtable();
		
		data.put("COMMAND", "MESSAGE");
		data.put("MSG", "LOGIN_OK");
		
		String siteList = getAuthoredSiteList(params);
		// SITE_ID is left out of the reply entirely when the user can reach no site, rather than
		// sent empty.
		if (!siteList.equals(""))
		{
			data.put("SITE_ID", siteList);
		}
		
		CheckUtil.writeInfo(out, data);
		
	}
	
	public String getAuthoredSiteList(Hashtable params){
		String siteList = "";
		// Site ids are joined by the single character with code 28, and that character also
		// follows the last id.
		String delim_1 = new String(new byte[] {28});
		String userID = (String)params.get("USER_ID");
		String userType = (String)params.get("USER_TYPE");
		RowSet rowSet = null;
		Hashtable data = new Hashtable();
		
		// SUPER_AUTHOR users get every SITE row with STATUS A. Any other user, including one with
		// no USER_TYPE, gets the sites that SELECT_ACCESSIBLE_SITE_TREE_LIST returns for their
		// USER_ID.
		if(userType != null && userType.equals("SUPER_AUTHOR")){
			data.put("STATUS", "A");
			rowSet = (RowSet) Request.request(Request.SELECT, "SITE", data);			
		}else{
			ArrayList list = new ArrayList();
			list.add(userID);
			data.put("PARAM", list);
			rowSet = (RowSet)Request.request(Request.QUERY,"SELECT_ACCESSIBLE_SITE_TREE_LIST",data);		
		}
		if(rowSet != null && rowSet.size() > 0)
		{
			for(int i = 0; i < rowSet.size(); i++)
			{				
				// For rows with SITE_ID s1 and s2 the result is s1, code 28, s2, code 28. With no
				// rows it stays empty.
				siteList += rowSet.getRow(i).getString("SITE_ID") + delim_1;				
			}			
		}else{
			return siteList;
		}
		return siteList;
		
		
	}
	
	public void sendLoginFAIL(Hashtable params)
	{
		System.out.println("*******************************************************************");
		System.out.println("* PluginController - Eclipse Session.LOGIN_FAIL : "+params.get("LOGIN_ID"));
		System.out.println("*******************************************************************");
		InputStream in = (InputStream)params.get("INPUT_STREAM");
		OutputStream out = (OutputStream)params.get("OUTPUT_STREAM");
		Hashtable data = new Hashtable();
		
		data.put("MSG", "LOGIN_FAIL");
		data.put("COMMAND", "ERROR");
		
		CheckUtil.writeInfo(out, data);
	}
	
	
	/**
	 * 데이타를 읽는다.
	 * 
	 * @param in InputStream
	 * @return data Hashtable
	 * @throws Exception
	 */
	public Hashtable readInfo(InputStream in) throws Exception
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.reset();
		boolean isLineEnd = false;
		int i = -1;
		Hashtable data = new Hashtable();
		
		// Reads one byte at a time, and a line feed ends a line. A second line feed directly after
		// one ends the block and is consumed. For "COMMAND: ECLIPSE_END\n\n" the result is
		// {COMMAND=ECLIPSE_END}. At end of stream, bytes after the last line feed are not parsed.
		while((i = in.read()) != -1 && (!isLineEnd || i != 10))
		{
			if (i == 10)
			{
				isLineEnd = true;
				// Only lines that Spliter cuts into exactly two parts on ':' with limit 2 are
				// kept, trimmed on both sides. A later line with the same key replaces the earlier
				// value.
				String[] keyValue = Spliter.split(baos.toString(), ":", 2);
				if(keyValue.length == 2)
					data.put(keyValue[0].trim(), keyValue[1].trim());
				baos.reset();
			}
			else
			{
				isLineEnd = false;
				baos.write(i);
			}
		}
		
		return data;
	}
}
