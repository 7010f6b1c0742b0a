package elletia.fw.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * INetIO.java
 * 헤더 및 메시지에 대한
 * I/O 처리 인터페이스
 * Interface
 * 기본위치 elletia.fw.net
 */
interface INetIO
{
    /**
     * Method byteLength
     * @return  바이트 길이
     */
    int byteLength();
    
    /**
     * Method writeTo 데이터를 OutputStream 에 쓴다.
     * @param   out            출력할 OutputStream
     * @return  쓴 바이트 수
     */
    int writeTo(OutputStream out) throws IOException;
    
    /**
     * Method readIn 데이터를 InputStream 에서 읽어들인다.
     * @param   in             읽어낼InputStream
     * @return  읽은 바이트 수
     */
    int readIn(InputStream in) throws IOException;
}
