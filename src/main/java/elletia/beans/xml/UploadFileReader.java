package elletia.beans.xml;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that turns each childName element into its own Hashtable of field name to text,
 * stored in the caller's map under the element's serial or SITE_ID attribute. Parsing runs inside
 * the constructor.
 */
public class UploadFileReader extends DefaultHandler {

	private InputStream input;
	private Hashtable tables = new Hashtable();
	private Hashtable table = new Hashtable();
	private String elementName = null;
	private StringBuffer text = new StringBuffer();
	String rootName = "";
	String childName = "";

	public UploadFileReader(String fileName, String root, String child,
			Hashtable result) throws Exception {
		this(new FileInputStream(fileName), root, child, result);
	}

	public UploadFileReader(InputStream is, String root, String child,
			Hashtable result) {

		this.rootName = root;
		this.childName = child;
		this.input = is;
		// The caller's map is filled in place, and getTableSources returns that same object.
		this.tables = result;

		// Parse errors are printed, not thrown, so a broken file leaves the map holding only what
		// was read before the error.
		initParser();
	}

	private void initParser() {
		try {
			
			// Parser Factory를 이용해서 Parser를 생성한다.
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setValidating(false);
			// 외부 엔티티 및 외부 DTD 로딩 차단
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			SAXParser saxParser = factory.newSAXParser();
			saxParser.parse(input, this);

		} catch (SAXParseException spe) {
			System.out.println(spe);
		} catch (SAXException se) {
			System.out.println(se);
		} catch (ParserConfigurationException ce) {
			System.out.println(ce);
		} catch (IOException ie) {
			System.out.println(ie);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	//	descriptiion : document 시작 부분
	public void startDocument() throws SAXException {
	}

	//	description : document 끝나는 부분
	public void endDocument() throws SAXException {
	}

	//	description : element 시작부분 
	//								- childName element 이면 serial / SITE_ID 속성값을 키로
	//								  현재 table 을 tables 에 등록
	//								- rootName 이 아닌 element 이면 그 이름을 저장해 둠
	//	param : namespaceURI, localName, qName, Attribute
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes attrs) throws SAXException {

		String elementName = localName;
		String attributeName = "";

		if ("".equals(elementName)) {
			elementName = qName;
		}
		
		if(this.childName.equalsIgnoreCase(elementName)) {
			// serial 또는 SITE_ID 속성값을 키로 현재 table 등록
			if (attrs == null) {
				System.out.println("ERROR: UploadFileReader.java");
			}

			for (int i = 0; i < attrs.getLength(); i++) {

				attributeName = attrs.getLocalName(i);
				if ("".equals(attributeName)) {
					attributeName = attrs.getQName(i);
				}

				if ("serial".equalsIgnoreCase(attributeName)) {
					// The table is registered before its fields are read and filled later through
					// the same reference. Fields that come before the first child land in the
					// first table. If both attributes are present, the table sits under both keys.
					// A repeated key replaces the earlier table.
					tables.put(attrs.getValue(i), table);
				}else if ("SITE_ID".equalsIgnoreCase(attributeName)) {
					tables.put(attrs.getValue(i), table);
				}
			}

		}else if(!this.rootName.equalsIgnoreCase(elementName)) {
			this.elementName = elementName;
			text.setLength(0);
		}
		return;
	}

	//	description : element 끝나는 부분
	// 							-	childName element 가 끝나면
	//								다음 데이터를 담을 table 을 새로 생성
	//	param: namespaceURI, localName, qName
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		String elementName = localName;
		if ("".equals(elementName)) {
			elementName = qName;
		}

		if (this.childName.equalsIgnoreCase(elementName)) {
			// A fresh table keeps the next child's fields out of the entry just registered.
			table = new Hashtable();
		}
		this.elementName = null;
	}

	//	description: character 데이터
	//								-	저장해 둔 element 이름을 키로 table 에 값을 담는다.
	//	param : buf , start, len
	public void characters(char buf[], int start, int len) throws SAXException {
		String s = new String(buf, start, len);

		// 저장된 element 이름이 있을 때만 값을 저장
		if (this.elementName != null) {
			// A field's text may come in several chunks, e.g. around an entity reference, so the
			// chunks are joined until its end tag clears the name.
			text.append(s);
			table.put(this.elementName, text.toString());
		}
	}

	//	this method called on a notation declaration
	public void notationDecl(String name, String publicid, String systemid) {
	}
	
	public Hashtable getTableSources() {
		return this.tables;
	}
	
	public static void main(String[] args) throws Exception {

		Hashtable htTable = new Hashtable();
		htTable.clear();
		UploadFileReader ufr = new UploadFileReader(new FileInputStream("CommonInfo.xml"), "COMMON_INFORMATION" , "SITE_INFO", new Hashtable());
		htTable = ufr.getTableSources();
		
		System.out.println(htTable);
	}


}
