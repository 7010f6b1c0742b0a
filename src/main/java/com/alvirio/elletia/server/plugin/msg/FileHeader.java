/*
 * Encodes and decodes a seven-byte message header on a SocketChannel: a one-byte marker 'E', a
 * two-byte code and a four-byte payload size, all big-endian. writeLong, readInt and readEuckr use
 * the channel passed to the constructor, while writeMessage and readMessage take a channel
 * argument; the code-only constructor leaves that field null. Reads go through readFully, which
 * loops until the buffer is full or the stream ends. Writes print the buffer and the byte count to
 * standard output.
 */
package com.alvirio.elletia.server.plugin.msg;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class FileHeader
{
    /**
     * One marker byte, two code bytes and four size bytes.
     */
    public static final int HDR_SIZE = 7;
    public static byte HDR0 = "E".getBytes()[0]; // ="E"

	byte  m_hdr0 = HDR0;
    short m_code = 0;
    int   m_size = 0; // 메세지의 길이

    SocketChannel m_sc = null;

    public FileHeader(SocketChannel sc)
    {
    	m_sc = sc;
    }

	public FileHeader(short code)
	{
		m_code = code;
	}

	/**
	 * Compares only the marker byte, so a newly built header is valid until readMessage overwrites
	 * the marker.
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

	/**
	 * Sends the eight big-endian bytes of value with one write on the constructor's channel.
	 */
	public void writeLong(long value) throws IOException
	{
		int result;
		ByteBuffer buf;
		byte[] buffer = new byte[8];

		buf = ByteBuffer.wrap(buffer);
		buf.putLong(value);
		buf.flip();
        result = m_sc.write(buf);
        System.out.println("write buf : " + new String(buf.array())+ " - " + result);

	}


	/**
	 * Example: code 23 and size 5 go out as 'E', 00 17, 00 00 00 05.
	 */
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
                System.out.println("write buf : " + new String(buf.array())+ " - " + result);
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
		// On success readFully returns 7. The fields are decoded with absolute gets at offsets 0,
		// 1 and 3, so the flip afterwards has no effect on them.
		result = readFully(sc, buf);
    	m_hdr0 = buf.get(0);
       	m_code = buf.getShort(1);
       	m_size = buf.getInt(3);
	buf.flip();
    	return result;
        }    

	    public int readInt() throws IOException, EOFException
	    {
	    	byte[] buffer = new byte[4];
	    	ByteBuffer buf   = ByteBuffer.wrap(buffer);
		readFully(m_sc, buf);
	    	int data = buf.getInt(0);
		buf.flip();
	    	return data;
	    }
	    
	    /**
	     * Reads exactly len bytes and decodes the whole array as EUC-KR; the get after flip only
	     * moves the buffer position and drops no byte from the result.
	     */
	    public String readEuckr(int len) throws IOException, EOFException
	    {
	    	String msg = "";
	    	byte[] buffer = new byte[len];
	    	ByteBuffer buf   = ByteBuffer.wrap(buffer);

			readFully(m_sc, buf);
	  		buf.flip();
			buf.get();
			msg = new String(buffer, "EUC-KR");
	    	return msg;
	    }

	    /**
	     * Loops until buf is full; a read of -1 throws EOFException, and zero-byte reads simply
	     * repeat.
	     */
	    private static int readFully(SocketChannel sc, ByteBuffer buf) throws IOException
	    {
	    	int total = 0;
	    	while (buf.hasRemaining())
	    	{
	    		int n = sc.read(buf);
	    		if (n < 0)
	    			throw new EOFException();
	    		total += n;
	    	}
	    	return total;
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
            // Produces the same seven bytes as writeMessage, since DataOutputStream also writes
            // big-endian.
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
