/*
 * Parses an XML file into a page-set id and a list of content descriptions. The constructor fails
 * if the file is absent and reads the file into a DOM document. It then runs load, which first
 * demands exactly one mxpdoc element and takes its id. Afterwards load turns each content element
 * found under any contents element into a Hashtable of ten attributes, appended to contentsList in
 * document order.
 */
package elletia.beans.net.maxpage.action;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import elletia.beans.util.Assert;
import elletia.beans.xml.DOMReader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CMPDFileReader 
{
    private Document m_Document;
    
    public final String PAGE_SET_ID;
    
    public final ArrayList contentsList = new ArrayList();

    public CMPDFileReader( File templateXMLFile ) throws Exception
    {
        if( !templateXMLFile.exists() )
        {
            throw new Exception("File Is Not Exist.");
        }
        
        DOMReader reader = new DOMReader();
        reader.readXML(templateXMLFile);
        m_Document = reader.getDocument();
        
        // load must run after m_Document is set, since both of its steps read it.
        PAGE_SET_ID = load();
    }
    
    private String load() throws Exception
    {
        String pageSetId = loadPageSetInfo();
        
        NodeList list = m_Document.getElementsByTagName("contents");
        Element element = null;
        
        for( int i = 0; i < list.getLength(); ++i )
        {
            element = (Element) list.item(i);
            
            // getElementsByTagName searches all descendants, not only direct children, and returns
            // them in document order.
            NodeList e = element.getElementsByTagName("content");
            for( int j = 0; j < e.getLength(); ++j )
            {
                Element el = (Element) e.item(j);
                Hashtable table = new Hashtable();
                // getAttribute returns an empty string, not null, for an absent attribute, so each
                // table holds all ten keys; for example a content with only id="7" maps "id" to
                // "7" and the other nine keys to empty strings.
                table.put("type", el.getAttribute("type"));
                table.put("id", el.getAttribute("id"));
                table.put("entry", el.getAttribute("entry"));
                table.put("embeded", el.getAttribute("embeded"));
                table.put("embedType", el.getAttribute("embedType"));
                table.put("contentType", el.getAttribute("contentType"));
                table.put("version", el.getAttribute("version"));
                table.put("file", el.getAttribute("file"));
                table.put("attachedID", el.getAttribute("attachedID"));
                table.put("presentationID", el.getAttribute("presentationID"));
                contentsList.add( table );
            }
        }
        
        return pageSetId;
    }
    
    private String loadPageSetInfo() throws Exception
    {
        NodeList list = m_Document.getElementsByTagName("mxpdoc");
        // Zero or several mxpdoc elements fail here, before any content is read.
        Assert.isLegal( list.getLength() == 1, "accept only one mxpdoc element" );
        
        Node node = list.item(0);
        Assert.isLegal( node.getNodeType() == Node.ELEMENT_NODE, "mxpdoc must be element." );
        Element mxpElement = (Element) node;
        
        return mxpElement.getAttribute("id");
    }
}
