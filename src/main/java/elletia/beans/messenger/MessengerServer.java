/*
 * Accepts messenger connections and hands each one to a new MessengerClient thread. Also offers
 * the static helpers that those clients call for password checks, buddy search and stored buddy
 * pairs. Every helper builds a Hashtable of parameters and passes it to Request.request with a
 * statement constant inherited from RequestReference, and prints exceptions instead of throwing
 * them.
 */
package elletia.beans.messenger;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.beans.repository.RequestReference;
import elletia.fw.sql.RowSet;
import elletia.web.util.Base64Util;

public class MessengerServer extends Thread implements RequestReference
{
	public ServerSocket sSocket = null;
	
	public MessengerServer(int port) throws Exception
	{
		sSocket = new ServerSocket(port);
		
		System.out.println("***************************************************");
		System.out.println("*  Messenger Server v3.0 Started ............. OK *");
		System.out.println("***************************************************");
	}

	public void run()
	{
		// Loops for the life of the process; a failed accept is printed and the next accept is
		// tried.
		while(true)
		{
			try
			{
				Socket socket = sSocket.accept();
				new MessengerClient(socket).start();
			}
			catch(Exception exp)
			{
				exp.printStackTrace();
			}
		}
	}
	
	public static void Alert(String id)
	{
		MessengerClient client = MessengerClient.getClient(id);
		if(client != null)
		{
			// Sends a bare W line, but only to a user who is currently online.
			client.write("W\n");
		}
	}
	
	public static int checkUser(String id,String pwd)
	{
		RowSet rs = null;
		Hashtable data = null;
		int check = 0;
		try
		{
			data = new Hashtable();
			data.put("LOGIN_ID",id);
			// Stored passwords are matched in Base64 form, so the plain text is encoded before the
			// lookup.
			data.put("PASSWORD",Base64Util.encode(pwd.getBytes()));
			rs = (RowSet) Request.request(SELECT,"USER",data);

			// Any matching row gives 1; no row, or an exception, leaves 0, and MessengerClient
			// writes this value back to the user.
			if(rs != null && rs.size()>0) check = 1;
			else check = 0;
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
		}
		
		return check;
	}

	public static String [] searchBuddy(String str)
	{
		String [] buddyList = null;
		Hashtable data = null;
		RowSet rs = null;
		try
		{
			data = new Hashtable();
			ArrayList param = new ArrayList();
			// The search term gets a percent sign on each side before it is passed to the query.
			param.add("%" + str + "%");
			data.put("PARAM",param);
			rs = (RowSet) Request.request(QUERY,"SEARCH_BUDDY",data);
			
			buddyList = new String[rs.size()];
			for(int i=0;i<rs.size();i++)
			{
				buddyList[i] = rs.getRow(i).getString("LOGIN_ID") + "," + rs.getRow(i).getString("NAME");
			}
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
			// An error yields an empty array, so callers can still read its length.
			buddyList = new String[0];
		}
		
		return buddyList;
	}
	
	public static void addBuddy(String myID,String buddyID)
	{
		Hashtable data = null;
		try
		{
			data = new Hashtable();
			data.put("USER_ID",myID);
			data.put("BUDDY_ID",buddyID);
			Request.request(INSERT,"BUDDY",data);

			// The same map is reused with the two IDs swapped to store the reverse pair; if the
			// first insert throws, the second is skipped.
			data.put("USER_ID",buddyID);
			data.put("BUDDY_ID",myID);
			Request.request(INSERT,"BUDDY",data);
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
		}
	}
	
	public static void removeBuddy(String myID,String buddyID)
	{
		Hashtable data = null;
		try
		{
			data = new Hashtable();
			data.put("USER_ID",myID);
			data.put("BUDDY_ID",buddyID);
			Request.request(DELETE,"BUDDY",data);

			data.put("USER_ID",buddyID);
			data.put("BUDDY_ID",myID);
			Request.request(DELETE,"BUDDY",data);
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
		}
	}
	
	public static String [] getBuddyList(String myID)
	{
		String [] buddyList = null;
		Hashtable data = null;
		try
		{
			data = new Hashtable();
			data.put("USER_ID",myID);
			RowSet rs = (RowSet)Request.request(SELECT,"BUDDY",data);
			
			buddyList = new String[rs.size()];
			for(int i=0;i<rs.size();i++)
			{
				buddyList[i] = rs.getRow(i).getString("BUDDY_ID");
			}
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
			buddyList = new String[0];
		}
		
		return buddyList;
	}
}
