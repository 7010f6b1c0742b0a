/*
 * An exception that carries a protocol result code together with the socket of the failing
 * request. The catcher calls sendResult to write that code into the response header.
 */
package elletia.beans.net.maxpage;

import elletia.beans.util.Assert;
import elletia.fw.net.CHiSocket;

public class CNotifyException extends Exception{
    /**
     * The private constructors set UNASSIGNED (-1) and no socket, so outside code can only use the
     * public constructor, which takes both.
     */
    private CNotifyException(){        
    	RESULT_CODE = IResultCode.UNASSIGNED;
    }
    private CNotifyException(String msg){       
    	RESULT_CODE = IResultCode.UNASSIGNED;
    }
    private CNotifyException(String message, Throwable cause){        
    	RESULT_CODE = IResultCode.UNASSIGNED;
    }
    private CNotifyException(Throwable cause){        
    	RESULT_CODE = IResultCode.UNASSIGNED;
    }
    
    public final int RESULT_CODE;
    protected CHiSocket m_hSocket;   
    
    public CNotifyException(String msg, CHiSocket hSocket, int nResultCode){
    	super(msg);
    	// The socket is required here because sendResult writes through it.
    	Assert.isNotNull(hSocket);
    	
    	RESULT_CODE = nResultCode;
    	m_hSocket = hSocket;
    }
    
    public void sendResult() throws Exception{
    	m_hSocket.getProperty().m_nResultCode = RESULT_CODE;
    	m_hSocket.sendHeader();
    }
}
