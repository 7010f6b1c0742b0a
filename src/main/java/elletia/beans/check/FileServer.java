/*
 * Runs a single listener thread that accepts connections on the port from the FILE_SERVER_PORT
 * setting, or on 9300, and serves each connection on a new thread with a ten-second read timeout.
 * director reads a header through CHiSocket and checks that the main command is the gate command.
 * It then passes the socket to the login, maxpage or updater service named by the sub-command and
 * closes the socket afterwards. The login and maxpage managers are fetched once and shared by all
 * connection threads.
 */
package elletia.beans.check;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import elletia.beans.net.NetLogger;
import elletia.beans.net.login.LoginManager;
import elletia.beans.net.maxpage.CMaxpageManager;
import elletia.beans.repository.Request;
import elletia.beans.updator.Updator;
import elletia.beans.util.Assert;
import elletia.fw.net.CHiSockProp;
import elletia.fw.net.CHiSocket;

/**
 * 파일서버: 접수된 요청을 로그인/맥스페이지/업데이트 서비스로 위임한다.
 *
 */
public final class FileServer extends Thread implements IGateCommand 
{
    
    private final CMaxpageManager  MAXPAGE_SERVER;
    private final LoginManager     LOGIN_SERVER;

	private static FileServer m_Server  = null;
	private FileServer()
	{
	    MAXPAGE_SERVER  = CMaxpageManager.getInstance();
	    LOGIN_SERVER    = LoginManager.getInstance();
	}
    
	/**
	 * Synchronized so that concurrent first calls create and start only one server thread.
	 */
	public static final synchronized FileServer load() {
		if (m_Server == null) {
			m_Server = new FileServer();
			m_Server.start();
		}
		return m_Server;
	}

	public void run() 
	{
		try
		{
			int port = 9300;
			String portStr = (String) Request.request(
			        Request.SYSTEM, "FILE_SERVER_PORT", null);
			try
			{
			    // A setting that is not a number is ignored, and 9300 is used.
			    if(portStr != null) port = Integer.parseInt(portStr);
			}
			catch (NumberFormatException e1)
			{
			}
			ServerSocket serversocket = new ServerSocket(port);
			System.out.println("***************************************************");
			System.out.println("*  File Server Started (Port = " +	 port + ")........ OK *" );
			System.out.println("***************************************************");
			
			
			while(true) 
			{
			    final Socket socket = serversocket.accept();
				new Thread() {
					public void run() {
						try {
						    // The timeout is 10*1000 ms: a read that waits longer fails, and the
						    // catch logs it and closes the socket.
						    socket.setSoTimeout(10*1000);
							director(socket);
						}
						catch (Exception e) {
						    NetLogger.log(e, e.getMessage());
						    try { socket.close(); } catch (IOException ignore) { }
						}
					}
				}.start();
			}
		}
		catch(Exception e) {
		    e.printStackTrace();
		}
	}
	
	/**
	 * 각서비스로 명령을 위임한다.
	 * @param soc
	 * @throws Exception
	 */
	private void director(Socket soc) throws Exception
	{
	    CHiSocket  socket = new CHiSocket(soc);
	    CHiSockProp prop = socket.recieveHeader();
	    System.out.println("[[ RECEIVE ]] 파일서버 접수 " );
	    
	    Assert.isTrue( prop.m_nCommand==PC_COR_GTC_GATECMD, "Invalid GateCommand : "+prop.m_nCommand );
	    switch(prop.m_nSubCommand)
	    {
	    case SVR_LOGIN:
	        LOGIN_SERVER.login(socket);
	        socket.close();
	        break;
        case SVR_MAXPAGE:
            MAXPAGE_SERVER.requestRcved(socket);
            socket.close();
            break;
            
        case SVR_UPDATER:
            // run is called directly, so the update work happens on this connection's thread
            // before the socket is closed.
            Updator up = new Updator(socket);
            up.run();
            socket.close();
            break;
            
	    // SVR_MONITOR and any other sub-command end here, where they are logged and the socket is
	    // closed.
	    default :
		    System.out.println("Unknown GateSubCommand : "+prop.m_nSubCommand );
	        socket.close();
	    }
	}
	
	public static void main(String []args)
	{
	    load();
	}
}
