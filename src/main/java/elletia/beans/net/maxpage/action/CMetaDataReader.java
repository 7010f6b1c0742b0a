/*
 * Reads a metadata XML file into per-group key/value tables. The constructor reads the file into a
 * DOM document. load then validates the single entryTemplate element and its id, and walks each
 * entryGroup, filling MPTable, METable or BPTable according to its type attribute MP, ME or BP;
 * groups with any other type are skipped. Each entry element is wrapped in the inner Entry class,
 * which collects its values and writes the first one under the entry's name. Entries whose input
 * type is a choice control also record the text of the selected choice in OutValTable.
 */
package elletia.beans.net.maxpage.action;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import elletia.beans.util.Assert;
import elletia.beans.xml.DOMReader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CMetaDataReader 
{
    private Document m_Document;
    

    public final String ENTRY_TEMPLATE_ID;
    
    public final Hashtable MPTable = new Hashtable();
    public final Hashtable METable = new Hashtable();
    public final Hashtable BPTable = new Hashtable();
    /**
     * One table shared by all three groups; keys have the form type_name_OUTER_DATA, so the group
     * type keeps equal names apart.
     */
    public final Hashtable OutValTable = new Hashtable();

    
    public CMetaDataReader( File templateXMLFile ) throws Exception
    {
        if( !templateXMLFile.exists() )
        {
            throw new Exception("File Is Not Exist.");
        }
        
        DOMReader reader = new DOMReader();
        reader.readXML(templateXMLFile);
        m_Document = reader.getDocument();
        
        ENTRY_TEMPLATE_ID = load();
    }
    
    private String load() throws Exception
    {
        String templateId = loadTemplateInfo();
        
        NodeList list = m_Document.getElementsByTagName("entryGroup");
        Element element = null;
        
        for( int i = 0; i < list.getLength(); ++i )
        {
            element = (Element) list.item(i);
            String type = element.getAttribute("type");
            
            // Several groups of the same type all write into one table, so a later entry with the
            // same name replaces an earlier one.
            if( "MP".equals(type) )
            {
                loadEntryGroupInfo( MPTable, element, type );
            }
            else if( "ME".equals(type) )
            {
                loadEntryGroupInfo( METable, element, type );
            }
            else if( "BP".equals(type) )
            {
                loadEntryGroupInfo( BPTable, element, type );
            }
        }
        
        return templateId;
    }
    
    private void loadEntryGroupInfo( Hashtable table, Element element, 
                                            String type ) throws Exception
    {
        NodeList list = element.getElementsByTagName("entry");
        for( int i = 0; i < list.getLength(); ++i )
        {
            Entry entry = new Entry( (Element)list.item(i), type );
            
            entry.pushData(table);

            // Only choice-type entries reach here; when none of their selected values carried
            // CDATA text, the entry's name is printed and no outer value is stored.
            if( entry.HAS_OUTVAL )
            {       
                String outVal = null;
                
                if( (outVal = entry.getOutVal()) == null )
                {
                    System.out.println("HAS_OUT_VAL_BUT : " + entry.PARAMETER);
                }
                else
                {
                    // For example an entry named title in an MP group whose selected choice has
                    // the text Seoul stores MP_title_OUTER_DATA -> Seoul.
                    OutValTable.put( entry.STR_TYPE + "_" + entry.PARAMETER + "_OUTER_DATA",
                                    outVal );
                }
            }
        }
    }
    
    private String loadTemplateInfo() throws Exception
    {
        NodeList list = m_Document.getElementsByTagName("entryTemplate");
        Assert.isLegal( list.getLength() == 1, "accept only one entryTemplate element" );
        
        Node node = list.item(0);
        Assert.isLegal( node.getNodeType() == Node.ELEMENT_NODE, "entryTemplate must be element." );
        Element templateElement = (Element) node;
        
        String templateId = templateElement.getAttribute("id");
        
        Assert.isLegal(  (templateId != null) && (!"0".equals(templateId)), "id : " + templateId );
        
        return templateId;
    }
    
    /**
     * Snapshot of one entry element: its input type, name and group type, plus the values taken
     * from its value descendants, all computed once in the constructor.
     */
    class Entry
    {
        public final boolean HAS_OUTVAL;
        
        public final String INPUT_TYPE;
        
        public final String PARAMETER;
        
        public final String STR_TYPE;
        
        private final Element m_Element;
        
        private final NodeList m_nodeValList;
        
        private final List m_valList = new ArrayList();
        
        private final List m_outValList = new ArrayList();
        
        public Entry( Element element, String type ) throws Exception
        {
            Assert.isTrue("entry".equals(element.getTagName()));
            
            m_Element = element;
            
            STR_TYPE = type;
            
            m_nodeValList = m_Element.getElementsByTagName("value");
            
            // INPUT_TYPE must be assigned before hasOutVal runs, because hasOutVal reads it;
            // called earlier it would see null and report false.
            INPUT_TYPE = getInputTypeStr();
            
            HAS_OUTVAL = hasOutVal();
            
            PARAMETER  = getParameterName();
            
            getValList();
        }
        
        private boolean hasOutVal()
        {
            // True only for ComboBox, CheckBox, List and Radio, compared case-sensitively.
            if( ( !"ComboBox".equals(INPUT_TYPE) ) && 
                ( !"CheckBox".equals(INPUT_TYPE) ) && 
                ( !"List".equals(INPUT_TYPE)     ) &&
                ( !"Radio".equals(INPUT_TYPE)    ) )
            {
                return false;
            }
            
            return true;
        }
        
        private String getInputTypeStr()
        {
            return m_Element.getAttribute("inputType");
        }
        
        private String getParameterName()
        {
            return m_Element.getAttribute("name");
        }
        
        private void getValList()
        {
            m_valList.clear();
            m_outValList.clear();
            boolean hasOutVal = hasOutVal();
            
            for( int i = 0; i < m_nodeValList.getLength(); ++i )
            {
                Element ele = (Element) m_nodeValList.item(i);
                Assert.isTrue("value".equals(ele.getTagName()));
                
                // Choice inputs keep only values marked selected="true" (any case) that also have
                // CDATA text: the val attribute goes to m_valList and the text to m_outValList at
                // the same index, so a ComboBox value val="1" with CDATA Seoul yields 1 and Seoul.
                if( hasOutVal )
                {
                   if( "true".equalsIgnoreCase(ele.getAttribute("selected")) )
                   {
                       String outVal = retriveVal(ele);
                       if( outVal  != null )
                       {
                           m_valList.add( ele.getAttribute("val") );
                           m_outValList.add(outVal);
                       }
                   }
                }
                else
                {
                    // Other inputs keep every value's CDATA text in order, including null when a
                    // value has none.
                    m_valList.add( retriveVal(ele) );
                }
            }
        }

        private String retriveVal( Node node )
        {
            // Returns the first direct CDATA child's text; plain text children and deeper CDATA
            // are ignored, giving null when no direct CDATA child exists.
            NodeList list = node.getChildNodes();
        
            for( int i = 0; i <list.getLength(); ++i )
            {
                if( list.item(i).getNodeType() == Node.CDATA_SECTION_NODE )
                {
                    return list.item(i).getNodeValue();
                }
            }
            
            return null;
        }
        
        public void pushData( Hashtable table )
        {
            try
            {
                // Only the first collected value is stored under the entry's name; an entry with
                // no values leaves the table unchanged.
                if( m_valList.size() != 0 )
                {
                    // Hashtable rejects a null value with NullPointerException, which happens when
                    // the first value had no CDATA; the catch then prints the state and the
                    // parameter is left out.
                    table.put( getParameterName(), m_valList.get(0) );
                }
            }
            catch( Exception e )
            {
                System.out.println(" m_valList : " + m_valList );
                System.out.println("table : " + table );
                System.out.println("getParameterName : " + getParameterName() );
            }
        }

        public String getOutVal()
        {
            // Returns the text that pairs with the value pushData stored, or null when none was
            // collected.
            if( m_outValList.size() != 0 )
                return (String) m_outValList.get(0);
            
            return null;
        }
    }
}
