/*
 * Turns Hashtables of field names and String values into an XML string: a header whose encoding is
 * read once per instance from the SERVER_CHARSET request property, a wcm_content root, and one
 * element per key whose value is wrapped by cdataSection. Three overloads share that per-key
 * logic: one table; a list of tables each wrapped in EVENT; or one table plus named lists of
 * tables nested under their names. Keys containing "__HTML_" have NUL characters stripped first,
 * and top-level keys of the form BP_..._FILE_ also get a URL-encoded euc-kr copy. Element order
 * follows Hashtable enumeration, not insertion order.
 */
package elletia.beans.xml;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import elletia.beans.repository.Request;

/**
 *   contentData Hashtable 를 xml 형식으로 변환한다. 
 *   
 */
public class XMLContentBodyBuilder {
    
    /**
     * Declared before m_strHeader so it is already set when the header string is built during
     * field initialisation.
     */
    private String encoding = Request.getProperty("SERVER_CHARSET");
    private String m_strHeader = "<?xml version=\"1.0\" encoding=\""+encoding+"\"?>"+"\n";
    private String m_strRootElementStart = "<wcm_content>\n";
    private String m_strRootElementEnd = "</wcm_content>\n" ;
    
  public XMLContentBodyBuilder(){}

  /**
   * Splits any "]]>" inside the value across two CDATA sections so the text cannot close the
   * section early. Example: "a]]>b" becomes <![CDATA[a]]]]><![CDATA[>b]]>, which a parser reads
   * back as "a]]>b".
   */
  static String cdataSection(String value) {
    StringBuffer buf = new StringBuffer("<![CDATA[");
    int from = 0;
    int idx;
    while ((idx = value.indexOf("]]>", from)) != -1) {
      buf.append(value.substring(from, idx)).append("]]]]><![CDATA[>");
      // Skips the three characters of the match so the search resumes after it and an overlapping
      // "]]]>" is still handled.
      from = idx + 3;
    }
    buf.append(value.substring(from)).append("]]>");
    return buf.toString();
  }

  /**
   * Escapes for a double-quoted attribute. For example, a<"b becomes a&lt;&quot;b. A null value
   * becomes the text "null".
   */
  public static String escapeAttribute(Object value) {
    String s = String.valueOf(value);
    StringBuffer buf = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': buf.append("&amp;"); break;
        case '<': buf.append("&lt;"); break;
        case '>': buf.append("&gt;"); break;
        case '"': buf.append("&quot;"); break;
        default: buf.append(c);
      }
    }
    return buf.toString();
  }
  
  /**
   * Hashtable을 받아 XML Format의 스트링을 만들어 낸다.
   * Hashtable에 add된 key는 XML의 Element명으로 사용된다. 
   * @return String
   */
  public String makeXMLContentBody(Hashtable data){
    
    String strXML = "";
    
    strXML = m_strHeader;
    strXML += m_strRootElementStart;
    
    String ElementStart = "";
    String ElementEnd = "";
    
    // Removes OUTER_DATA from the caller's table, so it is not emitted as an element and the
    // caller's table no longer holds it afterwards. Its entries become outerValue attributes on
    // the elements with the same key.
    Hashtable outerValueTable = (Hashtable)data.remove("OUTER_DATA");
		Enumeration keys = data.keys();
		while(keys.hasMoreElements()){
			String key = (String)keys.nextElement();
			// The cast requires every remaining value to be a String; any other type throws
			// ClassCastException.
			String value = (String)data.get(key);
			String attribute = "";
			if (key == null){
				continue;
			}
			
			if(outerValueTable != null && outerValueTable.containsKey(key)){
				attribute = " outerValue=\""+escapeAttribute(outerValueTable.get(key))+"\"";
			}
			// Only the presence of "__HTML_" anywhere in the key matters; the position is not
			// used.
			int indexHtml = key.lastIndexOf("__HTML_");
			// The key is used as the element name as it stands, so keys must already be valid XML
			// names.
			ElementStart = "\t<"+key+attribute+">";
			ElementEnd = "</"+key+">\n";
			
			if (indexHtml != -1) {
			  //null 문자 삭제
			  char ch = 0;
			  int nulIndex = value.indexOf(ch);
			  
			  if (nulIndex != -1) {
	              StringBuffer strbuf = new StringBuffer();
			      // With NUL as the only delimiter and no delimiters returned, joining the tokens
			      // drops every NUL. Example: "a\0b\0\0c" yields "abc".
			      StringTokenizer st = new StringTokenizer(value, (new Character(ch)).toString(), false);
			      
			      while (st.hasMoreTokens()) {
			          strbuf.append(st.nextToken());
			      }
			      
			      value=strbuf.toString();
			      nulIndex = value.indexOf(ch);
			  }
		
			  
			  strXML += ElementStart+cdataSection(value)+ElementEnd;
			}else{

				if (value==null){
					strXML += ElementStart+ElementEnd;
				}else{
					strXML += ElementStart+cdataSection(value)+ElementEnd;
					
					// euc-kr 로 인코딩한 값을 별도 element 로 추가
					try {
						// For a key such as BP_X_FILE_, a sibling element BP_X_FILE__EUC_KR_ holds
						// the value URL-encoded as euc-kr, so a space becomes "+". Unlike the
						// other elements, it is written with no tab before it on the next call and
						// no newline after it.
						if(key != null && key.startsWith("BP_") && key.endsWith("_FILE_")) {
							// If encoding fails, the exception is thrown before the concatenation
							// is appended, so that element is left out while the main element
							// stays.
							strXML += "\t<"+key+"_EUC_KR_>"+"<![CDATA["+URLEncoder.encode(value,"euc-kr")+"]]>"+"</"+key+"_EUC_KR_>";
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
					
				}
			}
		}
    
    strXML += m_strRootElementEnd;
		
    return strXML;
    
  }
  
  /**
   * ArrayList 안에 담긴 복수개의 Hashtable 을 받아 XML Format의 스트링을 만들어 낸다.
   * Hashtable 에 add된 key는 XML의 Element명으로 사용된다. 
   * @return String
   */
  public String makeXMLContentBody(ArrayList xmlData){
    
    String strXML = "";
    
    strXML = m_strHeader;
    strXML += m_strRootElementStart;
    
    String ElementStart = "";
    String ElementEnd = "";
    
	// A null or empty list still yields the header and an empty wcm_content root.
	if (xmlData != null && xmlData.size() > 0) {

		for(int i=0; i<xmlData.size(); i++) {
		    
		    // Each table becomes one EVENT block. No OUTER_DATA handling is done here, so every
		    // key in each table is written as an element.
		    strXML +=  "<EVENT>\n";
			Hashtable data = (Hashtable)xmlData.get(i);

			Enumeration keys = data.keys();
			while(keys.hasMoreElements()){
				String key = (String)keys.nextElement();
				String value = (String)data.get(key);
				String attribute = "";
				if (key == null){
					continue;
				}
				
				int indexHtml = key.lastIndexOf("__HTML_");
				ElementStart = "\t<"+key+attribute+">";
				ElementEnd = "</"+key+">\n";
				
				if (indexHtml != -1) {
				  //null 문자 삭제
				  char ch = 0;
				  int nulIndex = value.indexOf(ch);
				  
				  if (nulIndex != -1) {
		              StringBuffer strbuf = new StringBuffer();
				      StringTokenizer st = new StringTokenizer(value, (new Character(ch)).toString(), false);
				      
				      while (st.hasMoreTokens()) {
				          strbuf.append(st.nextToken());
				      }
				      
				      value=strbuf.toString();
				      nulIndex = value.indexOf(ch);
				  }
			
				  
				  strXML += ElementStart+cdataSection(value)+ElementEnd;
				}else{
	
					if (value==null){
						strXML += ElementStart+ElementEnd;
					}else{
						strXML += ElementStart+cdataSection(value)+ElementEnd;
						
						// euc-kr 로 인코딩한 값을 별도 element 로 추가
						try {
							if(key != null && key.startsWith("BP_") && key.endsWith("_FILE_")) {
								strXML += "\t<"+key+"_EUC_KR_>"+"<![CDATA["+URLEncoder.encode(value,"euc-kr")+"]]>"+"</"+key+"_EUC_KR_>";
							}
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		    
		    strXML += "</EVENT>\n";

		} // end for
	}
    
    strXML += m_strRootElementEnd;
		
    return strXML;
    
  }
  
    /**
     * Hashtable과 Hashtable을 ArrayList로 가진 각각의 Hashtable을 받아 XML Format의 스트링을 만들어 낸다.
     * Hashtable에 add된 key는 XML의 Element명으로 사용된다. 
     * @return String
     */
    public String makeXMLContentBody(Hashtable data, Hashtable xmlData){
	
	String strXML = "";
	
	strXML = m_strHeader;
	strXML += m_strRootElementStart;
	
	String ElementStart = "";
	String ElementEnd = "";
	
	// Same OUTER_DATA handling as the single-table overload, applied only to the top-level table.
	Hashtable outerValueTable = (Hashtable)data.remove("OUTER_DATA");
	Enumeration keys = data.keys();
	
	while(keys.hasMoreElements()){
	    String key = (String)keys.nextElement();
	    String value = (String)data.get(key);
	    String attribute = "";
	    if (key == null){
		continue;
	    }
		
	    if(outerValueTable != null && outerValueTable.containsKey(key)){
		attribute = " outerValue=\""+escapeAttribute(outerValueTable.get(key))+"\"";
	    }
	    int indexHtml = key.lastIndexOf("__HTML_");
	    ElementStart = "\t<"+key+attribute+">";
	    ElementEnd = "</"+key+">\n";
		    
	    if (indexHtml != -1) {
		//null 문자 삭제
		char ch = 0;
		int nulIndex = value.indexOf(ch);
		  
		if (nulIndex != -1) {
		    StringBuffer strbuf = new StringBuffer();
		    StringTokenizer st = new StringTokenizer(value, (new Character(ch)).toString(), false);
		      
		    while (st.hasMoreTokens()) {
			strbuf.append(st.nextToken());
		    }
		      
		    value=strbuf.toString();
		    nulIndex = value.indexOf(ch);
		}
	
		  
		strXML += ElementStart+cdataSection(value)+ElementEnd;
	    }else{
		if (value==null){
		    strXML += ElementStart+ElementEnd;
		}else{
		    strXML += ElementStart+cdataSection(value)+ElementEnd;
			
		    // euc-kr 로 인코딩한 값을 별도 element 로 추가
		    try {
			if(key != null && key.startsWith("BP_") && key.endsWith("_FILE_")) {
			    strXML += "\t<"+key+"_EUC_KR_>"+"<![CDATA["+URLEncoder.encode(value,"euc-kr")+"]]>"+"</"+key+"_EUC_KR_>";
			}
		    } catch(Exception e) {
			e.printStackTrace();
		    }
		}
	    } // end if 
	} // end while 
	
	// Each key of xmlData names a repeating node, and its value must be an ArrayList of
	// Hashtables. Each list entry is written as one such node after all top-level elements.
	if (xmlData != null && xmlData.size() > 0) {
	    Enumeration xmlList = xmlData.keys();
    
	    while(xmlList.hasMoreElements()){
		String nodeName = (String)xmlList.nextElement();
		ArrayList xmlArray = (ArrayList)xmlData.get(nodeName);        	
		
		for (int j=0; j<xmlArray.size(); j++) {
		    
		    // One wrapper per list entry. Example: {"ITEM": [t1, t2]} produces two ITEM blocks.
		    strXML +=  "\t<"+nodeName+">\n";
		    Hashtable param = (Hashtable)xmlArray.get(j);
        
		    Enumeration paramKeys = param.keys();
		    while(paramKeys.hasMoreElements()){
			String key = (String)paramKeys.nextElement();
			String value = (String)param.get(key);
			String attribute = "";
			if (key == null){
			    continue;
			}
			
			int indexHtml = key.lastIndexOf("__HTML_");
			// Nested elements are indented two tabs, but they get no outerValue attribute and no
			// euc-kr copy.
			ElementStart = "\t\t<"+key+attribute+">";
			ElementEnd = "</"+key+">\n";
				
			if (indexHtml != -1) {
			    //null 문자 삭제
			    char ch = 0;
			    int nulIndex = value.indexOf(ch);
			  
			    if (nulIndex != -1) {
				StringBuffer strbuf = new StringBuffer();
				StringTokenizer st = new StringTokenizer(value, (new Character(ch)).toString(), false);
				      
				while (st.hasMoreTokens()) {
				    strbuf.append(st.nextToken());
				}
				      
				value=strbuf.toString();
				nulIndex = value.indexOf(ch);
			    }
			
				  
			    strXML += ElementStart+cdataSection(value)+ElementEnd;
			} else {
			    if (value==null){
				strXML += ElementStart+ElementEnd;
			    }else{
				strXML += ElementStart+cdataSection(value)+ElementEnd;
			    }
			} // end if 
		    } // end while
		    
		    // The closing tag carries a space before ">", which XML allows in an end tag.
		    strXML += "</"+nodeName+" >\n";
		} //end for
	    } // end while
	} // end if
	
	strXML += m_strRootElementEnd;
		
	return strXML;
    }        
}
