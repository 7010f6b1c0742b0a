/*
 * Serves one messenger connection on its own thread, reading newline-terminated text commands and
 * answering on the same socket. Only a successful LI login unlocks the other commands. Login
 * registers the client in a shared static table by user ID, and other connections' threads use
 * that table to find it and write buddy and chat lines to its socket. Stored data and password
 * checks go through MessengerServer, and close() runs once the loop ends for any reason.
 */
package elletia.beans.messenger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.Hashtable;

class MessengerClient extends Thread
{
	// Class Field
	public static Hashtable clientTable = null;
	
	// Instance Field
	public Socket socket = null;
	public String userID = null;
	
	// static Member Definition
	static
	{
		clientTable = new Hashtable();
	}
	
	public MessengerClient(Socket socket)
	{
		this.socket = socket;
	}
	
	public void run()
	{
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			String read = null;
			
			while((read = reader.readLine()) != null)
			{
				// login lines carry the password and are not echoed
				System.out.println("\t" + (read.startsWith("LI ") ? "LI" : read));
				
				// Example: "M bob hi there" gives "M" and "bob hi there", and the M handler splits
				// the second part again into "bob" and "hi there".
				String [] data = split(read); 
				
				// all other commands require a completed login
				if(this.userID == null && !data[0].equals("LI")) continue;
				
				// Login Processing
				if(data[0].equals("LI"))	// LI [id] [password]
				{
					String [] loginData = split(data[1]);
					int loginResult = MessengerServer.checkUser(loginData[0],loginData[1]);
					write(loginResult + "\n");
				
					// checkUser returns 1 for a match and 0 otherwise, so after writing "0" a
					// failed login leaves the loop and the connection is closed.
					if(loginResult == 0) break;
					
					this.userID = loginData[0];
					clientTable.put(this.userID, this);

					On();
				}
				else if(data[0].equals("BA"))	// BA [buddy]
				{
					MessengerServer.addBuddy(this.userID, data[1]);
					write(read + "\n");
					
					MessengerClient client = getClient(data[1]);
					if(client != null)
					{
						client.write("BA " + this.userID + "\n");
						client.write("BN " + this.userID + "\n");
						write("BN " + data[1] + "\n");
					}
				}
				else if(data[0].equals("BD"))	// BD [buddy]
				{
					MessengerServer.removeBuddy(this.userID, data[1]);
					write(read + "\n");
				
					MessengerClient client = getClient(data[1]);
					if(client != null)
					{
						client.write("BD " + this.userID + "\n");
					}
				}
				else if(data[0].equals("BS"))		// BS [id]
				{
					String[] buddyList = MessengerServer.searchBuddy(data[1]);
					
					String buff = "";
					
					if(buddyList.length>0) buff = buddyList[0];
					
					// Entries are joined with colons, e.g. two rows give "BS a,Ann:b,Bob", and no
					// rows give "BS " with nothing after the space.
					if(buddyList.length>1) for(int i=1;i<buddyList.length;i++) buff += (":" + buddyList[i]);
					
					write("BS " + buff + "\n");
					
				}
				else if(data[0].equals("IP"))		// IP [buddy]
				{
					MessengerClient client = getClient(data[1]);
					if(client != null)
					{
						write("IP " + data[1] + " " + client.getIP() + "\n");
					}
				}
				else if(data[0].equals("M"))			// M [receiver] [content]
				{
					String [] msgData = split(data[1]);
					MessengerClient client = getClient(msgData[0]);
					if(client != null)
					{
						// The sender's ID is put in front of the text, and a receiver who is not
						// online gets nothing.
						client.write("M " + this.userID + " " + msgData[1] + "\n");
					}
				}
			}
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
		}
	
		close();
	}
	
	public static MessengerClient getClient(String id)
	{
		return (MessengerClient) clientTable.get(id);
	}
	
	/**
	 * Sends this user a BA line for every stored buddy, and for each buddy that is online swaps BN
	 * lines in both directions.
	 */
	public void On()
	{
		String [] buddyList = MessengerServer.getBuddyList(this.userID);
		
		for(int i=0;i<buddyList.length;i++)
		{
			write("BA " + buddyList[i] + "\n");
			
			MessengerClient client = getClient(buddyList[i]);
			if(client != null)
			{
				client.write("BN " + this.userID + "\n");
				write("BN " + buddyList[i] + "\n");
			}
		}
	}
	
	public void Off()
	{
		String [] buddyList = MessengerServer.getBuddyList(this.userID);
		
		for(int i=0;i<buddyList.length;i++)
		{
			MessengerClient client = getClient(buddyList[i]);
			if(client != null)
			{
				client.write("BF " + this.userID + "\n");
			}
		}
	}
	
	public String getIP()
	{
		return socket.getInetAddress().getHostAddress();
	}
	
	public String[] split(String str)
	{
		int index = str.indexOf(" ");
		
		if(index == -1)
		{
			String [] data = new String[1];
			data[0] = str;
			return data;
		}
		else
		{
			String [] data = new String[2];
			data[0] = str.substring(0,index);
			data[1] = str.substring(index + 1);
			return data;
		}
	}
	
	public void close()
	{
		// The two-argument remove deletes the entry only while it still maps to this client, so a
		// newer connection under the same ID stays registered.
		if(this.userID != null) clientTable.remove(this.userID, this);
		
		if(socket != null)
		{
			try
			{
				socket.close();
				socket = null;
			}
			catch(Exception exp)
			{
				exp.printStackTrace();
			}
		}
		
		if(this.userID != null) Off();
	}
	
	/**
	 * Writes the bytes in the platform default charset and flushes; errors are printed, not
	 * thrown, so other clients' threads that call this carry on.
	 */
	public void write(String msg)
	{
		try
		{
			socket.getOutputStream().write(msg.getBytes());
			socket.getOutputStream().flush();
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
		}
	}
}
