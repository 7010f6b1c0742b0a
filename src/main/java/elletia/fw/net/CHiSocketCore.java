package elletia.fw.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import elletia.fw.util.Assert;

/**
 * Holds one socket and its streams. The streams stay null until the socket is connected.
 */
public class CHiSocketCore {
	private Socket 				m_Socket;
	private SocketAddress 		m_InetAddr;
	private InputStream 		m_IN;
	private OutputStream 		m_OUT;
	
	//---------------------------------
	//		INITIALIZERS
	//---------------------------------
	
	public CHiSocketCore(String addr, int port) throws IOException {
		this(addr, port, true);
	}
	
	/**
	 * @param addr Socket InetAddress. for IP.
	 * @param port Socket Port.
	 * @param doConnect Whether to connect the socket. if you <code>true</code>
	 * 					the socket will connect, otherwise the socket could not connect.
	 * @throws IOException I/O Exception 이 발생하면 인스턴스를 생성할 수 없다.
	 */
	public CHiSocketCore(String addr, int port, boolean doConnect) throws IOException {
		// The port must be positive. With doConnect false, nothing is opened until connect() is
		// called.
		Assert.isTrue(addr != null && port > 0,
				"Socket Address Is Not Valid.");

		m_Socket = new Socket();
		m_InetAddr = new InetSocketAddress(addr, port);
		if (doConnect)
			connect();
	}

	/**
	 * @param socket Connected Socket Objectd.
	 * @throws IOException
	 */
	public CHiSocketCore(Socket socket) throws IOException {
		Assert.isNotNull(socket,"Socket Is Null.");
        // Streams are taken at once, and m_InetAddr stays null, so connect() cannot open a new
        // connection for this instance.
        Assert.isLegal(socket.isConnected(), "Socket is closed.");
		m_Socket = socket;
		m_IN = m_Socket.getInputStream();
		m_OUT = m_Socket.getOutputStream();
	}

	//---------------------------------
	//		METHODS
	//---------------------------------
	
	/**
	 * Connect to socket.
	 * @return current isConnected()
	 * @throws IOException
	 */
	public boolean connect() throws IOException{
		// Socket.isConnected stays true after close, so a closed socket is never reconnected here.
		if (m_Socket.isConnected()) return true;
		
		if (m_InetAddr != null)
		{
			m_Socket.connect(m_InetAddr);
			m_IN = m_Socket.getInputStream();
			m_OUT = m_Socket.getOutputStream();
		}
		return m_Socket.isConnected();
	}
	
	/**
	 * Dose this socket connected.
	 * @return
	 */
	public boolean isConnected()
	{
		return m_Socket.isConnected();
	}
	
	/**
	 * close this socket.
	 * @throws IOException
	 */
	public void close() throws IOException {
		m_Socket.close();
	}

	/**
	 * Socket Output Stream Accessor.
	 * @return if Socket Is Not Connected, return null
	 */
	public OutputStream getOutputStream(){
		// Returns null until the socket has connected.
		return m_OUT;
	}
	
	/**
	 * Socket Input Stream Accessor.
	 * @return if Socket Is Not Connected, return null
	 */
	public InputStream getInputStream(){
		return m_IN;
	}
	
	/**
	 * Socket Accessor.
	 * @return
	 */
	public Socket socket()
	{
		return m_Socket;
	}
	
}
