/*
 * Serves as the base message type for the plug-in protocol. It defines the operation codes carried
 * in Header, reads EUC-KR text from a SocketChannel, and frames a payload behind a seven-byte
 * Header for writing. The check-in action uses messageToBuffer to wrap each reply before writing
 * it to the handler's channel. hasFile, getDirPath, getFilename and getFileLength return empty
 * defaults, so a plain Message reports no attached file.
 */
package com.alvirio.elletia.server.plugin.msg;

import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;

public class Message {
	
    /**
     * Header codes for plug-in operations; the check-in action frames its replies with
     * ECLIPSE_CHECK_IN (23).
     */
    public static final short ECLIPSE_SITE_LIST						= 10;
    public static final short ECLIPSE_CONTENT_LIST					= 11;
    public static final short ECLIPSE_CATEGORY_LIST_REGISTED_SITE 	= 12;
    public static final short ECLIPSE_CONTENT_FILE					= 13;
    public static final short ECLIPSE_READY							= 14;
    public static final short ECLIPSE_CATEGORY_LIST_REGISTED_CATEGORY	= 15;
	public static final short ECLIPSE_CONTENT_FILE_LASTEST			= 16;
    public static final short ECLIPSE_CONTENT_INFO_LASTEST			= 17;
    public static final short ECLIPSE_CHECK_OUT						= 18;    
    public static final short ECLIPSE_RELEASE_LOCK					= 19;
    public static final short ECLIPSE_LOGIN							= 20;
    public static final short ECLIPSE_LOCKED_CONTENT_LIST			= 21;
    public static final short ECLIPSE_ADD_CONTENT					= 22;
    public static final short ECLIPSE_CHECK_IN						= 23;
    public static final short ECLIPSE_UPDATE						= 24;
    public static final short ECLIPSE_CHECK_IN_COMPILE				= 25;
    public static final short ECLIPSE_LOCKED_CONTENT				= 26;
    public static final short ECLIPSE_LOCKED_CONTENT_LIST_REGISTED_CATEGORY	= 27;
    public static final short ECLIPSE_ROOT_CONTENT_LIST				= 28;
    
	/**
	 * Codes 0 and 1, outside the 10 to 28 range used above.
	 */
	public static final short NONE = 0;
	public static final short ROLLBACK_NOTIFICATION = 1;

 	public boolean hasFile()
 	{
 		return false;
 	} 

 	public String getDirPath() { return null; } 
 	public String getFilename() { return null; } 
	public long getFileLength() { return 0; } 
    
 	/** 
     * 
     * 출력 스트림에 메세지 클래스 이름을 써내는 함수
     *      
     * @param out OutputStream
     *      
     * @exception IOException 
     */  
    public void writeMessage(OutputStream out) throws IOException
    {
    	DataOutputStream dout = new DataOutputStream(out);
    	// writeUTF emits a two-byte length followed by the class name in modified UTF-8, so a
    	// subclass writes its own name.
    	dout.writeUTF(getClass().getName());
    }
     
    /** 
    *  
    * Reads up to 1024 bytes from the channel and decodes them as EUC-KR.
    *      
    * @param sc SocketChannel 
    * @return String  
    *      
    */  
    public String readMessage(SocketChannel sc) throws IOException, EOFException
    {
        ByteBuffer readBuffer = ByteBuffer.allocate(1024);
        Charset euckr = Charset.forName("euc-kr");
            euckr.newDecoder();
            
        	// A single read: the result holds whatever has arrived, up to 1024 bytes, and may be
        	// part of a message or nothing; -1 raises EOFException.
        	if (sc.read(readBuffer) < 0) throw new EOFException();
			readBuffer.flip();
			String result = euckr.decode(readBuffer).toString();
	        readBuffer.clear();        
	        return result;
    }


    /** 
    *  
    * Reads exactly size bytes from the channel and returns them as a trimmed string.
    *      
    * @param sc SocketChannel 
    * @param size int 
    * @return String  
    *      
    */  
    public String readMessage(SocketChannel sc, int size) throws IOException, EOFException
    {
        ByteBuffer readBuffer = ByteBuffer.allocate(size);
        Charset euckr = Charset.forName("euc-kr");
            euckr.newDecoder();
            
    		// Loops until exactly size bytes are in the buffer; a size of 0 skips the loop and
    		// yields an empty string.
    		while(readBuffer.position() != readBuffer.limit()){
			if (sc.read(readBuffer) < 0) throw new EOFException();
    		}
            
	        readBuffer.flip();
			// Decodes the whole backing array, then trim drops leading and trailing characters up
			// to and including space.
			String result = new String(readBuffer.array(), euckr);
			if(result != null) {
				result = result.trim();				
			}
	        readBuffer.clear();        
	        return result;
    }

    /**
     * Returns a flipped buffer, ready to write, holding the header (code and payload length)
     * followed by the payload. Example: code 23 with 10 payload bytes gives a 17-byte buffer whose
     * size field is 10, and a null payload gives just the 7-byte header with size 0. If the header
     * cannot be serialized, the result is null.
     */
    public ByteBuffer messageToBuffer(short code, byte[] msgBytes)
    {
    	ByteBuffer[] buffer = new ByteBuffer[2];
    	Header hdr = new Header(code);
    	byte[] hdrBytes = null;

    	int msgLen = msgBytes == null ? 0 : msgBytes.length;

    	try
    	{
    	    hdr.setSize(msgLen);
    		hdrBytes = hdr.toArray();
    	}
    	catch (IOException e)
    	{
    		e.printStackTrace();
    		return null;
    	}
    	
    	ByteBuffer buf = ByteBuffer.allocate(hdrBytes.length + msgLen);
    	buf.put(hdrBytes);
    	if (msgBytes != null) buf.put(msgBytes);
    	buf.flip();
    	return buf;
    }	
  
    /** 
    *
    * toString method
    *       
    * @return String  
    */  
    @Override
    public String toString()
    {
    	return getClass().getName()+": ";
    }
}
