package elletia.fw.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;

import elletia.fw.util.Assert;

/**
 * CStringMap.java
 * elletia.fw.net 엔진에서 사용하는 데이터로서 String, String 을 사용한다.
 * Extends HashMap
 * 기본위치 elletia.fw.net
 */
public class CStringMap extends HashMap 
{
	private final byte[] KEY_BUFF  = new byte[KEY_BUFF_SIZE];
	private final byte[] ZERO_BUFF = new byte[KEY_BUFF_SIZE];
	private static final int KEY_BUFF_SIZE      = 32;
	private static final int VALUE_LENGTH_SIZE  = 4;

	/**
	 *  Map Constructor (default)
	 */
	public CStringMap() 
	{
		super();
	}
	
	/**
	 *  Map Constructor (copy)
	 *  @param map 복사할 CStringMap 
	 */
	public CStringMap(final CStringMap map)
	{
		super(map);
	}

	/**
	 *  Method put()
	 *  @param key key
	 *  @param value value
	 */
	public Object put(final String key, final Object value)
	{
		Assert.isNotNull(key  , "CStringMap Assertion Failed : CStringMap.Put - Key Is Null.");
		Assert.isNotNull(value, "CStringMap Assertion Failed : CStringMap.Put - Value Is Null.");
		
		Assert.isLegal(key.getBytes().length < KEY_BUFF_SIZE + 1 , "CStringMap Assertion Failed: Key Length Limit Is Exceeded.");
			
		return super.put(key, value);
	}

	/**
	 *  Method put()
	 *  @param key key
	 *  @param value value
	 */
	@Override
	public Object put(Object key, Object value) 
	{
		Assert.isNotNull(key, "CStringMap Assertion Failed : CStringMap.Put - Key Is Null.");
		
		return super.put(key.toString(), value);
	}

	/**
	 *  Method get()
	 *  @param key key
	 *  @return String value
	 */
	public String get(String key) 
	{
		Object value = super.get(key);
		return value == null ? null : value.toString();
	}

	/**
	 *  Method clearKeyBuffer()
	 */
	private void clearKeyBuffer()
	{
		System.arraycopy(ZERO_BUFF, 0, KEY_BUFF, 0, KEY_BUFF_SIZE);
	}

    void writeTo(OutputStream out) throws IOException
    {
    	String key   = null;
    	String value = null;
    	byte[] keyBytes   = null;
    	byte[] valueBytes = null;
    	
    	for (Iterator i = this.keySet().iterator(); i.hasNext() ;)
    	{
    		clearKeyBuffer();
    		
    		key   = i.next().toString();
    		value = get(key);
    		
    		
    		keyBytes   = key.getBytes();
    		valueBytes = value.getBytes();
    		System.arraycopy(keyBytes, 0, KEY_BUFF, 0, keyBytes.length);
    		out.write(KEY_BUFF);
    		out.write(CByteConvertor.toBytes(valueBytes.length));
    		out.write(valueBytes);
    	}
    	out.flush();
    }
    
    /**
     *  Method readIn() 입력스트림
     *  @param in 입력스트림
     *  @param length 길이
     *  @param size 크기
     */
    void readIn(InputStream in, int length, int size) throws IOException
    {
    	if (length < 1 ) return;

   		//실제 데이터.
   		byte[] totalByte = new byte[length];
   		Assert.isTrue(in.readNBytes(totalByte, 0, length) == length, "Net Assertion Failed: CStringMap Read Length Is Wrong.");

    	//분석
    	byte[] tmpByte = new byte[4];
    	int pos     = 0;
    	for (int i =0; i < size; i++)
    	{
    		//KEY
    		String key = new String(totalByte, pos, KEY_BUFF_SIZE);
			pos += KEY_BUFF_SIZE;
			
			//VALUE LENGTH
			System.arraycopy(totalByte, pos, tmpByte, 0, 4);
			pos += 4;
			int valueLength = CByteConvertor.toInteger(tmpByte);
			
    		super.put(key.trim(), new String(totalByte, pos, valueLength));
			pos += valueLength;
    	}//end of for
    	
    	//integrity
    	Assert.isTrue(pos == length, "Net Assertion Failed: Not Equals END_POS And Length." + pos + " - " + length);
    }
	
}
