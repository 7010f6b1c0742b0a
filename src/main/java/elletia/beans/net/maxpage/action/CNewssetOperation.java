/*
 * Handles newsset requests arriving on a CHiSocket: listing, file listing, fetching a single file,
 * a name search and, through a subcommand dispatch, deletion. Each handler reads its parameters
 * from the request map. It answers with a buffer through sendOKandBuffer or with an OK header, or
 * throws CNotifyException carrying a result code from IResultCode. Only the search handler queries
 * the repository and formats rows, using the data format factory inherited from COperation.
 */
package elletia.beans.net.maxpage.action;

import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.net.maxpage.CNotifyException;
import elletia.beans.net.maxpage.ISubCommand;
import elletia.beans.repository.Request;
import elletia.fw.net.CHiSocket;
import elletia.fw.net.CStringMap;
import elletia.fw.sql.RowSet;

public class CNewssetOperation extends COperation implements ISubCommand
{
    /**
     * Resolved once when the class is initialised, from the system setting NEWSSET_ROOT.
     */
    public static final String NEWSSET_FILE_ABSOLUTE_PATH =
                              (String) Request.request( Request.SYSTEM, "NEWSSET_ROOT", null );

    /**
     * 뉴스셋 목록 요청을 처리한다. 현재는 빈 버퍼를 전송한다.
     * @param hSocket
     * @param cMap      RequestMap
     * @throws CNotifyException
     */
    public void requestNewssetList( CHiSocket hSocket, CStringMap cMap )
	                                   throws CNotifyException, Exception
	{
         StringBuffer buff = new StringBuffer();
         
         try
         {
          	cMap.get( "CURPAGE" );
          	cMap.get( "PERPAGE" );
	        String providerCode = cMap.get("PROVIDER_CODE");
	                 
            Hashtable params = new Hashtable();
            params.put( "STATUS"        , "A" );
            params.put( "PROVIDER_CODE" , providerCode );
         }
         catch( Exception e ) 
         {
            // Any failure while reading the request is reported to the client as
            // FAIL_TO_CREATE_NEWSET_SML.
            throw new CNotifyException( "FAIL_TO_CREATE_NEWSSET_SML", hSocket, FAIL_TO_CREATE_NEWSET_SML );
         }
         
         sendOKandBuffer( hSocket, buff );
    }
    
    /**
     * NEWSSET_ID 를 검증한 뒤 뉴스셋 파일 목록 요청을 처리한다. 현재는 빈 버퍼를 전송한다.
     * @param hSocket
     * @param cMap      RequestMap
     * @throws CNotifyException
     */
    public void requestNewssetFileList( CHiSocket hSocket, CStringMap cMap )
	            throws CNotifyException, Exception
	{
        StringBuffer buff = new StringBuffer();
        
	    try 
	    {
	        String newssetId = cMap.get( "NEWSSET_ID" );
	        
	        if( newssetId == null )
	        {
	            throw new CNotifyException("AUTOEDIT_RULE_ID : " + newssetId, hSocket, NEWSET_ID_NULL);
	        }
	    }
	    catch( Exception e )
	    {
	        throw new CNotifyException( "FAIL_TO_CREATE_NEWSSET_SML", hSocket, FAIL_TO_CREATE_NEWSET_SML );
	    }
	    
	    sendOKandBuffer( hSocket, buff );
	}
	
	/**
	 * 뉴스셋 파일 요청을 처리한다. 요청은 항상 NOT EXISTS NEWSSET_ID 로 거절된다.
	 * @param hSocket
	 * @param cMap      RequestMap
	 * @throws CNotifyException
	 */
    public void requestNewssetFile( CHiSocket hSocket, CStringMap cMap )
                           throws CNotifyException, Exception
    {
        // The key here is NEWSSET_FILE_ID, unlike the NEWSSET_ID key read by the other handlers.
        String id = cMap.get("NEWSSET_FILE_ID");

        if( id == null )
        {
            throw new CNotifyException("NOT EXISTS NEWSSET_ID", hSocket, NO_EXIST_NEWSSET_ID);
        }

        Hashtable params = new Hashtable();
        params.put("AUTOEDIT_RULE_PRESENTATION_ID", id);
        params.put("STATUS", "A");

        throw new CNotifyException("NOT EXISTS NEWSSET_ID", hSocket, NO_EXIST_NEWSSET_ID);
    }

    public void requestSearchNewssetList( CHiSocket hSocket, CStringMap cMap ) 
	         throws CNotifyException, Exception 
    {
            // Stays null if the query or formatting fails, but the catch rethrows, so only a built
            // buffer is sent.
            StringBuffer buff = null;
            
            try 
            {
                cMap.get("CURPAGE");
                cMap.get("PERPAGE");
                String keyword = cMap.get("CONT_NAME");
                
                ArrayList list = new ArrayList();
                
                // The keyword is wrapped in % wildcards, so CONT_NAME=sport becomes %sport%;
                // without a keyword the single pattern %% is used.
                if( keyword != null )
                {
                	keyword = "%" + keyword + "%";
                	list.add(keyword);
                }
                else
                {
                	list.add("%%");
                }
                
                Hashtable params = new Hashtable();
                params.put( "PARAM", list );
                
                RowSet rs = (RowSet) Request.request(Request.QUERY, "SEARCH_AUTOEDIT_RULE_BY_NAME", params );
                buff = m_DataFormatFactory.createNewssetListSML( rs );
            } 
            catch( Exception e ) 
            {
                throw new CNotifyException( "FAIL_TO_CREATE_NEWSSET_SML", hSocket, FAIL_TO_CREATE_NEWSET_SML );
            }
            
            sendOKandBuffer( hSocket, buff );
    }

    /** 서브 커맨드에 따라 뉴스셋 작업을 수행한다. 삭제만 지원한다.
     * @param hSocket
     * @throws CNotifyException
     */
    public void requestNewsOperation( CHiSocket hSocket, CStringMap cMap ) 
	                     throws CNotifyException, Exception 
    {
        // The subcommand comes from the socket's property, not the request map; any subcommand
        // other than NEWS_DELETE returns without sending a reply.
        switch( hSocket.getProperty().m_nSubCommand )
        {
        case NEWS_DELETE :
            requestNewsDelete( hSocket, cMap );
            
            break;
        default :
            break;
        }
    }
    
    public void requestNewsDelete( CHiSocket hSocket, CStringMap cMap ) 
                     throws CNotifyException, Exception 
    {
        // Read before the try so that the failure message in the catch can include the id.
        String newssetId = cMap.get("NEWSSET_ID");
        
        try
        {
            
            if( newssetId == null )
            {
                throw new CNotifyException("AUTOEDIT_RULE_ID : " + newssetId, hSocket, NEWSET_ID_NULL );
            }
             
            Hashtable ht = new Hashtable();
            ht.put("AUTOEDIT_RULE_ID", newssetId);
            ht.put("STATUS", "D");
        }
        catch( Exception e )
        {
            throw new CNotifyException("AUTOEDIT_RULE_ID : " + newssetId, hSocket, NEWSET_ID_NULL );
     
        }
        
        // Success sends only the OK header, with no body.
        sendOKHeader( hSocket );
    }
}
