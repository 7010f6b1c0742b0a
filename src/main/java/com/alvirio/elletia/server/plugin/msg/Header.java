/*
 * Uses the same seven-byte header format as FileHeader ('E' marker, two-byte code, four-byte size,
 * big-endian), but its writes loop until the buffer is sent. Message.messageToBuffer builds one
 * from only a code and a size and calls toArray, so that path needs no channel. writeLong, readInt
 * and readEuckr use the stored channel and need a constructor that takes a SocketChannel.
 */
package com.alvirio.elletia.server.plugin.msg;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class Header
{
    public static final int HDR_SIZE = 7;
    public static byte HDR0 = "E".getBytes()[0]; // ="E"

	byte  m_hdr0 = HDR0;
    short m_code = 0;
    int   m_size = 0; // 메세지의 길이

    SocketChannel m_sc = null;

    public Header(SocketChannel sc)
    {
    	m_sc = sc;
    }

	public Header(short code)
	{
		m_code = code;
	}
	public Header(short code, SocketChannel sc)
	{
		m_code = code;
    	m_sc = sc;
	}

	/**
	 * Checks only the marker byte.
	 */
	public boolean isValid()
	{
		if (m_hdr0 == HDR0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	public short getCode() { return m_code; }
	public void setCode(short code) { m_code = code; }
	public int getSize() { return m_size; }
	public void setSize(int size) { m_size = size; }

	public void writeLong(long value) throws IOException
	{
		int result;
		ByteBuffer buf;
		byte[] buffer = new byte[8];

		buf = ByteBuffer.wrap(buffer);
		buf.putLong(value);
		buf.flip();
        // clear resets position to 0 and limit to 8 after the flip, so all eight bytes are sent.
        // The loop ends on the first write that moves nothing, which is any write after the buffer
        // is drained.
        buf.clear();
        while((result = m_sc.write(buf)) != 0);
	}


	public void writeMessage(SocketChannel sc) throws IOException
	{
		int result;
		ByteBuffer buf;
		byte[] buffer = new byte[7];

		buf = ByteBuffer.wrap(buffer);
                
                buf.put(m_hdr0);
                buf.putShort(m_code);
                buf.putInt(m_size);
                
	    buf.flip();
        result = sc.write(buf);
        // Repeats the write until position reaches limit, so a partial write on a non-blocking
        // channel still sends all seven bytes.
        while(buf.position() != buf.limit()){
        	result = sc.write(buf);				
        }
        buf.clear();
        buf = null;
	}


    /** 
     * 
     * 메세지 헤더 읽어오는 함수
     *      
     * @param sc SocketChannel
     * @return int  
     *      
     * @exception IOException 
     * @exception EOFException
     */  
    public int readMessage(SocketChannel sc) throws IOException, EOFException
    {
    	int result;
    	byte[] buffer = new byte[7];
    	ByteBuffer buf   = ByteBuffer.wrap(buffer);
		// Reads until seven bytes arrive or the stream ends; -1 then throws EOFException even if
		// some bytes came first. The returned value is the count from the last read, not the
		// total.
		result = sc.read(buf);
    	while(result >= 0 && buf.position() != buf.limit()){
    		result = sc.read(buf);					
    	}			
    	if (result < 0) throw new EOFException();
        m_hdr0 = buf.get(0);
       	m_code = buf.getShort(1);
       	m_size = buf.getInt(3);
    	buf.flip();
    	buf.clear();
    	return result;
    }
    

    public int readInt() throws IOException, EOFException
    {
    	int result;
    	byte[] buffer = new byte[4];
    	ByteBuffer buf   = ByteBuffer.wrap(buffer);
    	// Reads exactly four bytes and decodes them as a big-endian int.
    	while(buf.hasRemaining()){ if ((result = m_sc.read(buf)) < 0) throw new EOFException(); }
		buf.flip();
    	return buf.getInt(0);
    }
    
    public String readEuckr(int len) throws IOException, EOFException
    {
    	String msg = "";
    	byte[] buffer = new byte[len];
    	ByteBuffer buf   = ByteBuffer.wrap(buffer);

		while(buf.hasRemaining()){ if (m_sc.read(buf) < 0) throw new EOFException(); }
  		buf.flip();
		buf.get();
		// Decodes with the platform default charset; the get above moves only the position, so all
		// len bytes stay in the string.
		msg = new String(buffer);
    	return msg;
    }

   /** 
     * 
     * 메세지 헤더를  byte형으로 변환하는 함수
     *      
     * @return byte[]  
     *      
     * @exception IOException 
     */  
    public byte[] toArray() throws IOException
    {
            // Example: code 23 and size 10 give the bytes 45 00 17 00 00 00 0A.
            byte[] buf = new byte[7];
    	ByteArrayOutputStream bao =
    	new ByteArrayOutputStream(7);
    	DataOutputStream dout = new DataOutputStream(bao);
    	dout.writeByte(m_hdr0);
    	dout.writeShort(m_code);
    	dout.writeInt(m_size);

    	buf = bao.toByteArray();
        return buf;
    }


	@Override
	public String toString()
	{
		return "Header: code="+m_code+", msg_size="+m_size;
	}
}
