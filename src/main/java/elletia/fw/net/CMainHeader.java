/*
 * Packs the seven integer-sized fields of a CHiSockProp into a fixed 28-byte header and unpacks
 * them again. writeTo fills each 4-byte slot of the shared BUFF at offsets 0, 4, 8 … 24 and sends
 * all 28 bytes. readIn reads exactly 28 bytes and decodes the same offsets in the same order. Both
 * methods reuse the instance buffers and the current property object, so concurrent calls on one
 * instance would overwrite each other's bytes.
 */
package elletia.fw.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import elletia.fw.util.Assert;

/**
 * CMainHeader.java
 * 네트웍 헤더중 하나로서 28BYTE 의 길이로 고정되어 있다.
 * 기본위치 elletia.fw.net
 */
class CMainHeader
{
    static final int HISO_TYPE_ANY       = 0;
    static final int HISO_TYPE_HEADER    = 1;
    static final int HISO_TYPE_STRMAP    = 2;
    static final int HISO_TYPE_FILE      = 3;
    static final int HISO_TYPE_STRING    = 4;
    static final int HISO_TYPE_BYTE      = 5;
    static final int HISO_TYPE_LOGIN_MAP = 6;
    static final int UNKNOWN_FAIL     = 0;
    
    /**
     * Seven 4-byte fields make 28 bytes. It holds the last header written or read and is
     * overwritten on every call.
     */
    protected final byte[] BUFF  = new byte[28];
    private final           int    BUFF_SIZE = 28;
    
    /**
     * Scratch space for one 4-byte field, since the converter is given a whole 4-byte array rather
     * than an offset.
     */
    private final byte[] TMP_BUFF = new byte[4];
    /**
     * This is replaced by setProperty, so readIn decodes into whatever object the caller last
     * supplied.
     */
    private CHiSockProp m_prop      = new CHiSockProp();

    /**
     *  Method setProperty()
     *  @param prop 메인헤더구조체
     */
    void setProperty(CHiSockProp prop)
    {
        // Keeps the reference rather than a copy, so a later readIn changes the caller's object in
        // place.
        m_prop = prop;
    }
    
    /**
     *  Method getProperty()
     *  @return CHiSockProp 메인헤더구조체 
     */
    CHiSockProp getProperty()
    {
        return m_prop;
    }
    
    
    public int writeTo(final OutputStream out) throws IOException
    {
        
        Assert.isNotNull(out, "Net Assertion Failed: OutputStream Is Null.");
        
        // Field k sits at offset 4k, e.g. the length at bytes 8 to 11. readIn must use the same
        // table or fields would swap.
        System.arraycopy(CByteConvertor.toBytes(m_prop.m_nCommand   ), 0, BUFF,  0, 4);
        System.arraycopy(CByteConvertor.toBytes(m_prop.m_nSubCommand), 0, BUFF,  4, 4);
        System.arraycopy(CByteConvertor.toBytes(m_prop.m_nLength    ), 0, BUFF,  8, 4);
        System.arraycopy(CByteConvertor.toBytes(m_prop.m_nDataType  ), 0, BUFF, 12, 4);
        System.arraycopy(CByteConvertor.toBytes(m_prop.m_nCount     ), 0, BUFF, 16, 4);
        System.arraycopy(CByteConvertor.toBytes(m_prop.m_bIsEncrypt ), 0, BUFF, 20, 4);
        System.arraycopy(CByteConvertor.toBytes(m_prop.m_nResultCode), 0, BUFF, 24, 4);

        // Writes without flushing; pushing the bytes out is left to the caller.
        out.write(BUFF);

        System.out.println("[[ SEND ]]CMainHeader.java : "+m_prop);
        
        return BUFF_SIZE;
    }
    
    public int readIn(final InputStream in) throws IOException
    {
        // readNBytes blocks until 28 bytes arrive or the stream ends, so a smaller count means the
        // peer closed mid-header.
        final int readByte = in.readNBytes(BUFF, 0, BUFF_SIZE);
        
        // Checks that a complete header arrived before any field is decoded from a partly stale
        // buffer.
        Assert.isLegal(readByte == BUFF_SIZE , "ReadByte : " + readByte + " HEADER_BUFF_SIZE : " + BUFF_SIZE);
        
        System.arraycopy(BUFF, 0,  TMP_BUFF, 0, 4); m_prop.m_nCommand    = CByteConvertor.toInteger(TMP_BUFF);
        System.arraycopy(BUFF, 4,  TMP_BUFF, 0, 4); m_prop.m_nSubCommand = CByteConvertor.toInteger(TMP_BUFF);
        System.arraycopy(BUFF, 8,  TMP_BUFF, 0, 4); m_prop.m_nLength     = CByteConvertor.toInteger(TMP_BUFF);
        System.arraycopy(BUFF, 12, TMP_BUFF, 0, 4); m_prop.m_nDataType   = CByteConvertor.toInteger(TMP_BUFF);
        System.arraycopy(BUFF, 16, TMP_BUFF, 0, 4); m_prop.m_nCount      = CByteConvertor.toInteger(TMP_BUFF);
        System.arraycopy(BUFF, 20, TMP_BUFF, 0, 4); m_prop.m_bIsEncrypt  = CByteConvertor.toBoolean(TMP_BUFF);
        System.arraycopy(BUFF, 24, TMP_BUFF, 0, 4); m_prop.m_nResultCode = CByteConvertor.toInteger(TMP_BUFF);
        
        System.out.println("[[ RECEIVE ]]CMainHeader.java : ["+readByte+"]"+m_prop);
        // On success this equals BUFF_SIZE, matching what writeTo returns.
        return readByte;
    }

    @Override
     public String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append("COMMAND : ").append(m_prop.m_nCommand);
        buff.append("  SUB_COMMAND : ").append(m_prop.m_nSubCommand);
        buff.append("  IS_ENCRYPT : ").append(m_prop.m_bIsEncrypt);
        buff.append("  LENGTH : ").append(m_prop.m_nLength);
        buff.append("  COUNT : ").append(m_prop.m_nCount);
        buff.append("  DATA_TYPE : ").append(m_prop.m_nDataType);
        buff.append("  RESULT_CODE : ").append(m_prop.m_nResultCode);
        return buff.toString();
     }
}
