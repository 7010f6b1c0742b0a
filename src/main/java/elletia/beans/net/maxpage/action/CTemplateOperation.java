/*
 * Serves template and workflow requests over a CHiSocket: a layer template file by id, lists of
 * layer and entry templates, the info XML of an entry template for a content, and the workflow
 * list. List handlers query a controller, hand the RowSet to the data format factory and send the
 * resulting buffer. Any failure in that step becomes a CNotifyException with a result code. The
 * entry template info handler is a two-step exchange: it sends an availability header and waits
 * for the client's header before building and sending the XML.
 */
package elletia.beans.net.maxpage.action;

import java.io.File;
import java.util.Hashtable;

import elletia.beans.net.maxpage.CNotifyException;
import elletia.beans.net.maxpage.ISubCommand;
import elletia.beans.repository.RequestReference;
import elletia.fw.net.CHiSocket;
import elletia.fw.net.CStringMap;
import elletia.fw.sql.RowSet;
import elletia.web.controller.template.EntryTemplateController;
import elletia.web.controller.template.LayerTemplateController;
import elletia.web.controller.workflow.ProcessController;

public class CTemplateOperation extends COperation implements ISubCommand,
        RequestReference
{
    /**
     * Each operation instance creates its own controllers; here they are used only for select
     * queries.
     */
    protected final EntryTemplateController     m_entryTemplCtrl  = new EntryTemplateController();

    protected final LayerTemplateController     m_layerTemplCtrl  = new LayerTemplateController();
    
    protected final ProcessController           m_ProcessCtrl     = new ProcessController();

    public final static String   ENTRY_TEMPLATE_INFO_FILE_NAME = "EntryTemplateInfo.xml";

    public final static String   ENTRY_TEMPLATE_LIST_FILE_NAME = "EntryTemplateList.xml";

    public final static String   LAYER_TEMPLATE_LIST_FILE_NAME = "LayerTemplateList.xml";
    
    /**
     * Directory holding layer template files, taken from LayerTemplateController; files are named
     * by template id.
     */
    public final static String   LAYER_ABSOLUTE_PATH           = LayerTemplateController.LAYER_ABSOLUTE_PATH;
    
    /**
     * 레이어 템플릿 파일을 전송한다.
     * <p>
     * Accept : TEMPLATE_ID
     * </p>
     * 
     * @param hSocket
     * @param cMap
     *            RequestMap
     * @throws CNotifyException
     */
    public void requestLayerTemplate( CHiSocket hSocket, CStringMap cMap )
            throws CNotifyException, Exception
    {
        String layerTemplateId = cMap.get("TEMPLATE_ID");

        if ( layerTemplateId == null )
        {
            throw new CNotifyException( "REQUESTED_LAYER_TEMPLATE_ID_IS_NULL",
                    hSocket, REQUESTED_LAYER_TEMPLATE_ID_IS_NULL );
        }
        
        Hashtable params = new Hashtable();
        params.put("LAYER_TEMPLATE_ID", layerTemplateId);
        params.put("STATUS", "A");
        
        // Only records with this id and STATUS A count; an empty result is reported with code 1
        // before the file system is touched.
        RowSet rs = m_layerTemplCtrl.select(params);
        
        if( (rs == null) || (rs.size() == 0) )
        {
            throw new CNotifyException("NO_EXIST_LAYER_TEMPLATE_ID : " + layerTemplateId, hSocket, 1);
        }
        
        // The path is the directory plus the raw id, so id 42 gives LAYER_ABSOLUTE_PATH followed
        // by the separator and 42.
        String fullPath = LAYER_ABSOLUTE_PATH + File.separator + layerTemplateId;
        System.out.println(" ******************* layer fullpath " + fullPath);
        File layerTemplateFile = new File( fullPath ); 

        // A record can exist without its file; that case gets its own NO_EXIST_LAYER_TEMPLATE_FILE
        // code.
        if( !layerTemplateFile.exists() )
        {
            throw new CNotifyException( "NO_EXIST_LAYER_TEMPLATE_FILE", hSocket,
                    NO_EXIST_LAYER_TEMPLATE_FILE );
        }

        // Sent with send(file) alone; sendOKHeader is not called here.
        sendOKandFile( hSocket, layerTemplateFile );
    }

    /**
     * 레이어 템플릿 리스트를 전송한다.
     * <p>
     * Accept : NO PARAMETER
     * </p>
     * 
     * @param hSocket
     * @param cMap
     *            RequestMap
     * @throws CNotifyException
     */
    public void requestLayerTemplateList( CHiSocket hSocket, CStringMap cMap )
            throws CNotifyException, Exception
    {
        StringBuffer contentBuff = null;

        try
        {
            Hashtable params = new Hashtable();
            params.put("STATUS", "A");

            RowSet rs = m_layerTemplCtrl.select(params);
            
            contentBuff = m_DataFormatFactory.createLayerTemplateListSML(rs);
        }
        catch ( Exception e )
        {
            throw new CNotifyException( "FAIL_TO_CREATE_LAYER_TEMPLATE_SML",
                    hSocket, FAIL_TO_CREATE_LAYER_TEMPLATE_SML );
        }
        sendOKandBuffer( hSocket, contentBuff );
    }

    /**
     * 엔트리 템플릿 리스트를 전송한다.
     * <p>
     * Accept : NO PARAMETER
     * </p>
     * 
     * @param hSocket
     * @param cMap
     *            RequestMap
     * @throws CNotifyException
     */
    public void requestEntryTemplateList( CHiSocket hSocket, CStringMap cMap )
            throws CNotifyException, Exception
    {
        StringBuffer contentBuff = null;

        try
        {
            Hashtable params = new Hashtable();
            // Filters entry templates by type MAXPAGE; no status filter is applied.
            params.put("ENTRY_TEMPLATE_TYPE", "MAXPAGE");

            RowSet rs = m_entryTemplCtrl.select(params);
            contentBuff = m_DataFormatFactory.createEntryTemplateListSML(rs);
        }
        catch ( Exception e )
        {
            throw new CNotifyException( "FAIL_TO_CREATE_ENTRY_TEMPLATE_SML",
                    hSocket, FAIL_TO_CREATE_ENTRY_TEMPLATE_SML );
        }
        sendOKandBuffer( hSocket, contentBuff );
    }

    /**
     * 엔트리 정보를 전송한다.
     * <p>
     * Accept : ENTRY_TEMPLATE_ID, CONTENT_ID
     * </p>
     * 
     * @param hSocket
     *            CHiSocket
     * @param cMap
     *            RequestMap
     * @throws CNotifyException
     */
    public void requestEntryTemplateInfo( CHiSocket hSocket, CStringMap cMap )
            throws CNotifyException, Exception
    {
        String entryTemplateId = cMap.get("ENTRY_TEMPLATE_ID");
        String contentId       = cMap.get("CONTENT_ID");
        cMap.get("USER_ID");
        
        System.out.println("Requested MetaInfo contentId : " + contentId );

        // An id of 0 is treated like a missing one and reported with code 1.
        if ( ( entryTemplateId == null ) || ( "0".equals( entryTemplateId ) ) )
        {
            throw new CNotifyException( "ENTRY_TEMPLATE_ID_IS_NULL", hSocket,
                    1 );
        }

        // First reply: an OK header with subcommand AVAILABILITY_RESULT; the handler then waits in
        // recieveHeader for the client before building anything.
        hSocket.getProperty().m_nSubCommand = AVAILABILITY_RESULT;
        sendOKHeader( hSocket );
        
        hSocket.recieveHeader();
        
            StringBuffer buff = null;
            try
            {
                // contentId may be null and is passed to the factory unchanged; a failure here
                // comes after the OK header was already sent.
                buff = m_DataFormatFactory.createEntryTemplateInfo(
                        entryTemplateId, contentId );
            }
            catch ( Exception e )
            {
                e.printStackTrace();
                throw new CNotifyException( "FAIL_TO_CREATE_ENTRY_INFO_XML",
                        hSocket, FAIL_TO_CREATE_ENTRY_TEMPLATE_SML );
            }
        
        // The second reply carries subcommand ENTRY_TEMPLATE_RESPONSE on the same socket property.
        hSocket.getProperty().m_nSubCommand = ENTRY_TEMPLATE_RESPONSE;
        System.out.println("buffLength ::::::::::::::::::::::::: " + buff.length());
        sendOKandBuffer( hSocket, buff );
    }
    
    /**
     * 워크플로우 목록을 전송한다.
     * 
     * @param hSocket
     *            CHiSocket
     * @param cMap
     *            RequestMap
     * @throws CNotifyException
     */
    public void requestWorkflowList( CHiSocket hSocket, CStringMap cMap )
            throws CNotifyException, Exception
    {
        StringBuffer buff = null;
        
        try
        {
            Hashtable params = new Hashtable();
            
            // An empty parameter table passes no conditions to the process query.
            RowSet rs = m_ProcessCtrl.select( params );
            buff = m_DataFormatFactory.createWorkflowListSML( rs );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            // Failures are reported with the literal code 402.
            throw new CNotifyException( "FAIL_TO_CREATE_ENTRY_INFO_XML",
                    hSocket, 402 );
        }
        
        sendOKandBuffer( hSocket, buff );
    }
}
