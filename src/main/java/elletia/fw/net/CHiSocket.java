/*
 * Sends and receives typed messages over a socket, each as a main header followed by a body. The
 * header's data type, length and count live in one shared CHiSockProp. A send method sets those
 * fields through setHeaderByData, writes the main header, then writes the body; files and buffers
 * go through CSubHeader. A receive method reads the main header, usually checks its data type, and
 * reads the body using the header's length or count. The same property and buffer are reused, so
 * every send or receive overwrites them.
 */
package elletia.fw.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Map;

import elletia.beans.net.login.CUserInfoMap;
import elletia.fw.util.Assert;

public class CHiSocket extends CHiSocketCore {
	private CMainHeader			m_MainHeader;
	private CSubHeader			m_SubHeader;
	/**
	 * Scratch buffer for serialized maps, reset before each use so that its size equals the body
	 * length.
	 */
	private ByteArrayOutputStream	m_btArray;

	//---------------------------------
	//		INITIALIZERS
	//---------------------------------
	public CHiSocket(String addr, int port, boolean doConnect) throws IOException {
		super(addr, port, doConnect);
		this.init();
	}

	public CHiSocket(String addr, int port) throws IOException {
		super(addr, port);
		this.init();
	}

	public CHiSocket(Socket socket) throws IOException {
		super(socket);
		this.init();
	}

	private void init() {
		m_MainHeader = new CMainHeader();
		m_SubHeader = new CSubHeader();
		m_btArray = new ByteArrayOutputStream();
		// Gives the header a property at once, so setHeaderByData always has an object to write
		// into.
		m_MainHeader.setProperty(new CHiSockProp());
	}

	//---------------------------------
	//		PROPERTYS
	//---------------------------------
	/**
	 * @param prop The Socket Property.
	 */
	public void setProperty(CHiSockProp prop) {
		// Later sends write their type, length and count into this caller-supplied object.
		m_MainHeader.setProperty(prop);
	}

	public CHiSockProp getProperty() {
		return m_MainHeader.getProperty();
	}

	//---------------------------------
	//		to SEND METHODS
	//---------------------------------

	public void sendFileStream(OutputStream out) throws Exception {

	}

	public void send(File file) throws Exception {
		send(new File[] { file });
	}

	public void send(File file, String alias) throws Exception {
		send(new File[] { file }, new String[] { alias });
	}

	private void send(File[] fileArray) throws Exception {
		Assert.isNotNull(fileArray, "Net Assertion Failed: File Array Is Null.");

		OutputStream out = getOutputStream();

		// Directories are left out of both totals: two files of 100 and 250 bytes plus one
		// directory give count 2 and length 350.
		int totalCnt = 0;
		int length = 0;

		for (int i = 0; i < fileArray.length; i++) {
			Assert.isNotNull(fileArray[i], "Net Assertion Failed: File Obj Is Null.");
			if (!fileArray[i].isDirectory()) {
				totalCnt++;
				length += fileArray[i].length();
			}
		}

		// The main header goes first so the receiver learns the file count before the sub header
		// data.
		setHeaderByData(CMainHeader.HISO_TYPE_FILE, length, totalCnt);
		m_MainHeader.writeTo(out);
		m_SubHeader.writeTo(fileArray, getOutputStream());
	}

	private void send(File[] fileArray, String[] alias) throws Exception {
		Assert.isNotNull(fileArray, "Net Assertion Failed: File Array Is Null.");
		OutputStream out = getOutputStream();

		int totalCnt = 0;
		int length = 0;

		for (int i = 0; i < fileArray.length; i++) {
			Assert.isNotNull(fileArray[i], "Net Assertion Failed: File Obj Is Null.");
			if (!fileArray[i].isDirectory()) {
				totalCnt++;
				length += fileArray[i].length();
			}
		}

		setHeaderByData(CMainHeader.HISO_TYPE_FILE, length, totalCnt);
		m_MainHeader.writeTo(out);
		m_SubHeader.writeTo(fileArray, getOutputStream(), alias);
	}

	/**
	 * 문자열 버퍼를 파일로 만든후 전송한다.
	 * @param contentBuff 파일로 만들 문자열 버퍼.
	 * @param fileName 파일이름.
	 * @throws Exception
	 */
	public void sendAsFile(StringBuffer contentBuff, String fileName) throws Exception {
		OutputStream out = getOutputStream();
		// Length is sent as 0 and count as 1; the file content itself is written by the sub
		// header.
		setHeaderByData(CMainHeader.HISO_TYPE_FILE, 0, 1);
		m_MainHeader.writeTo(out);
		m_SubHeader.writeTo(contentBuff, fileName, out);
	}

	public void sendAsBuffer(StringBuffer contentBuff) throws Exception {
		OutputStream out = getOutputStream();
		// Length is the byte count in the default charset; recieveBuffer on the peer reads exactly
		// this many bytes.
		setHeaderByData(CMainHeader.HISO_TYPE_FILE, contentBuff.toString().getBytes().length, 1);
		m_MainHeader.writeTo(out);
		m_SubHeader.writeTo(contentBuff, out);
	}

	/**
	 * The map is serialized before the header is written because the header must carry its exact
	 * byte size and entry count. Only the string-map and login-map types pass the assertion.
	 */
	protected void send(CStringMap map, int nDataType) throws Exception {
		Assert.isNotNull(map, "Net Assertion Failed: Send StringMap Is Null.");
		Assert.isTrue(nDataType == CMainHeader.HISO_TYPE_STRMAP || nDataType == CMainHeader.HISO_TYPE_LOGIN_MAP,
				"Send Err (Not a Map Type.)");

		OutputStream sockout = getOutputStream();
		m_btArray.reset();

		map.writeTo(m_btArray);

		setHeaderByData(nDataType, m_btArray.size(), map.size());
		m_MainHeader.writeTo(sockout);
		m_btArray.writeTo(sockout);
		System.out.println("[[ SEND ]]" + "CHiSocket.java send :" + map);

	}

	public void send(CUserInfoMap map) throws Exception {
		// Same path as send(CStringMap), but tagged as a login map.
		send(map, CMainHeader.HISO_TYPE_LOGIN_MAP);
	}

	public void send(CStringMap map) throws Exception {
		send(map, CMainHeader.HISO_TYPE_STRMAP);
	}

	public void send(byte[] bytes) throws Exception {
		Assert.isNotNull(bytes, "Net Assertion Failed: Send bytes Is Null.");
		OutputStream sockout = getOutputStream();
		// Raw bytes carry a count of 0; the length alone bounds the body.
		setHeaderByData(CMainHeader.HISO_TYPE_BYTE, bytes.length, 0);
		m_MainHeader.writeTo(sockout);
		sockout.write(bytes);
	}

	public void send(String str) throws Exception {
		if (str == null) {
			// A null string is sent as the four characters "null".
			str = "null";
		}
		OutputStream sockout = getOutputStream();
		// Encoded with the default charset, and recieveString decodes with it too, so both peers
		// need the same default.
		byte[] bytes = str.getBytes();
		setHeaderByData(CMainHeader.HISO_TYPE_STRING, bytes.length, 0);
		m_MainHeader.writeTo(sockout);
		sockout.write(bytes);
	}

	//---------------------------------
	//		Recieve METHODS
	//---------------------------------
	/**
	 * 헤더를 수신한다.
	 * @return 수신된 헤더에 대한 정보를 가지고 있는 Property.
	 */
	public CHiSockProp recieveHeader() throws IOException {
		// The returned property is the shared one, so the next send or receive overwrites it.
		m_MainHeader.readIn(getInputStream());
		return m_MainHeader.getProperty();
	}

	/**
	 * 길이가 0인 헤더를 전송한다.
	 */
	public void sendHeader() throws IOException {
		// Header-only message: type HEADER, length 0, count 0.
		setHeaderByData(CMainHeader.HISO_TYPE_HEADER, 0, 0);
		m_MainHeader.writeTo(getOutputStream());
	}

	public File[] recieve(File path) throws Exception {
		Assert.isNotNull(path, "Net Assertion Failed: Recieve Path Is Null.");
		Assert.isTrue(path.isDirectory(),
				"Net Assertion Failed: Recieve Path Is Not a Directory");

		InputStream sockin = getInputStream();

		// The data type is not checked here; the header's count decides how many files the sub
		// header reads into path.
		m_MainHeader.readIn(sockin);
		return m_SubHeader.readIn(path, m_MainHeader.getProperty().m_nCount, sockin);
	}

	public File recieveBuffer(File path) throws Exception {
		Assert.isNotNull(path, "Net Assertion Failed: Recieve Path Is Null.");

		InputStream sockin = getInputStream();
		m_MainHeader.readIn(sockin);
		// Pairs with sendAsBuffer: the header length tells the sub header how many bytes to store.
		return m_SubHeader.readIn(path, sockin, m_MainHeader.getProperty().m_nLength);
	}

	public Map recieve(CStringMap map) throws Exception {
		Assert.isNotNull(map, "Net Assertion Failed: Recieve StringMap Is Null.");

		InputStream sockin = getInputStream();
		m_MainHeader.readIn(sockin);			
		// Either map type is accepted. The body is then read into the caller's map using the
		// header's length and count, and that same map is returned.
		Assert
				.isTrue((m_MainHeader.getProperty().m_nDataType == CMainHeader.HISO_TYPE_STRMAP)
						|| (m_MainHeader.getProperty().m_nDataType == CMainHeader.HISO_TYPE_LOGIN_MAP),
						new StringBuilder("Not a STRING MAP TYPE (OR Login_MAP Type) DataType : ").append(m_MainHeader.getProperty().m_nDataType).toString());

		map.readIn(sockin, m_MainHeader.getProperty().m_nLength, m_MainHeader.getProperty().m_nCount);
		System.out.println("[[ RECEIVE ]]" + " ===>  " + map.keySet());
				
		return map;
	}

	public byte[] recieve() throws IOException {
		InputStream sockin = getInputStream();
		byte[] btResult = null;

		m_MainHeader.readIn(sockin);
		// The type is checked before the body is read, so a message of another type fails with its
		// body still unread.
		Assert.isTrue(m_MainHeader.getProperty().m_nDataType == CMainHeader.HISO_TYPE_BYTE,
				"Not a BYTE TYPE");

		btResult = readBody(sockin, m_MainHeader.getProperty().m_nLength);

		return btResult;
	}

	public String recieveString() throws IOException {
		InputStream sockin = getInputStream();
		byte[] btResult = null;

		m_MainHeader.readIn(sockin);
		Assert.isTrue(m_MainHeader.getProperty().m_nDataType == CMainHeader.HISO_TYPE_STRING,
				"Not a STRING TYPE");

		btResult = readBody(sockin, m_MainHeader.getProperty().m_nLength);

		return new String(btResult);
	}

	/**
	 * Loops because one read may return fewer bytes than asked. For length 20000 the reads are
	 * 8192, 8192, then 3616. If the stream ends early the total falls short and the assertion
	 * fails; length 0 returns an empty array.
	 */
	private static byte[] readBody(InputStream in, int length) throws IOException {
		Assert.isTrue(length >= 0,
				"Net Assertion Failed: Invalid Header Length.");
		ByteArrayOutputStream buff = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] chunk = new byte[8192];
		// a socket read may return fewer bytes than requested
		int total = 0;
		int n;
		while (total < length && (n = in.read(chunk, 0, Math.min(chunk.length, length - total))) > 0) {
			buff.write(chunk, 0, n);
			total += n;
		}
		Assert.isTrue(total == length,
				"Net Assertion Failed: HeaderLength != RCV byteLength.");
		return buff.toByteArray();
	}

	/**
	 * Writes into the shared property that the next main-header write sends.
	 */
	private void setHeaderByData(int dataType, int length, int totalCnt) {
		CHiSockProp prop = m_MainHeader.getProperty();
		prop.m_nDataType = dataType;
		prop.m_nLength = length;
		prop.m_nCount = totalCnt;
	}
}
