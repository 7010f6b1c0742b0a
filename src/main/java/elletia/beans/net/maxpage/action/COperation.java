/*
 * Base class for socket request handlers. It gives them the result codes of IResultCode, the
 * shared data format factory and a temporary directory. Its helpers set the result code or
 * subcommand on the socket's property and then send a header, buffer, file or map. Subclasses call
 * these helpers at the end of each handler to answer the client.
 */
package elletia.beans.net.maxpage.action;

import java.io.File;
import java.util.Map;

import elletia.beans.net.maxpage.CNotifyException;
import elletia.beans.net.maxpage.IResultCode;
import elletia.beans.repository.Request;
import elletia.fw.net.CHiSocket;
import elletia.fw.net.CStringMap;

public class COperation implements IResultCode
{
    protected final CDataFormatFactory m_DataFormatFactory = CDataFormatFactory.getInstance();
    
    /**
     * Looked up once at class initialisation from the system setting TEMPFILE_ROOT; TEMP_DIR wraps
     * the same path.
     */
    public static final String STR_TEMP_DIR = 
        (String) Request.request( Request.SYSTEM, "TEMPFILE_ROOT", null );
    
    public static final File TEMP_DIR = new File( STR_TEMP_DIR );
    
    protected void sendOKHeader( CHiSocket hSocket ) throws Exception
    {
        // Set first so the OK code is in place when sendHeader runs.
        hSocket.getProperty().m_nResultCode = OK;
        hSocket.sendHeader();
    }
    
    protected void sendOKandFile( CHiSocket hSocket, StringBuffer buff, String fileName ) throws Exception
    {
        sendOKHeader(hSocket);
        hSocket.sendAsFile( buff, fileName );
    }
    
    protected void sendOKandBuffer( CHiSocket hSocket, StringBuffer buff ) throws Exception
    {
        // Unlike sendOKandFile with a file name, this does not call sendOKHeader or set the result
        // code.
        hSocket.sendAsBuffer( buff );
    }
    
    protected void sendOKandFile( CHiSocket hSocket, File file ) throws Exception
    {
        hSocket.send( file );
    }
    
    protected void sendOKandFileOfAlias( CHiSocket hSocket, File file, String alias ) throws Exception
    {
        hSocket.send( file, alias );
    }
    
    protected void sendHeaderandFile( CHiSocket hSocket, int subCommand, File file ) throws Exception
    {
        // The subcommand is stored on the socket's property before send runs.
        hSocket.getProperty().m_nSubCommand = subCommand;
        
        hSocket.send( file );
    }
    
    protected void sendHeaderandFileOfAlias( CHiSocket hSocket, int subCommand, File file, String alias ) throws Exception
    {
        hSocket.getProperty().m_nSubCommand = subCommand;
        
        System.out.println( "sendHeaderandFileOfAlias :::: " + alias );
        hSocket.send( file, alias );
    }
    
    protected void sendHeaderAndMap( CHiSocket hSocket, int subCommand, CStringMap map ) throws Exception
    {
        hSocket.getProperty().m_nSubCommand = subCommand;
        
        System.out.println("sendHeaderAndMap ..... content data " + map);
        hSocket.send( map );
    }
    
    protected Map recieveHeaderAndMap( CHiSocket hSocket, CStringMap map ) throws Exception
    {
        hSocket.recieve( map );
        
        return map;
    }
    
    protected String getVerifiedUserID( CHiSocket hSocket, CStringMap map ) throws CNotifyException
    {
        // A missing USER_ID and the value 0 both throw USER_ID_IS_NULL, with the whole map in the
        // message.
        String userID = map.get("USER_ID");
               
        if( ( userID != null ) && (!"0".equals(userID)) )
        {
            return userID;
        }
        else
        {
            throw new CNotifyException( "(userID Is "+userID+") map:" + map, hSocket, USER_ID_IS_NULL );
        }
    }
    
    // 객체이름 바꾸기
    public String rename( String name, String version )
    {
        // Prefixes the version, so rename("page.xml", "3") returns 3_page.xml.
        return version + "_"+ name;
    }
}
