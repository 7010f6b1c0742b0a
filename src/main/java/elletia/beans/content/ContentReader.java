/*
 * Reads an XML stream into a flat Hashtable keyed by element name. The DOM path walks only the
 * root's direct children and maps each element's name to the value of its first child node. It
 * also collects any outerValue attribute into a nested Hashtable stored under OUTER_DATA. The SAX
 * path fills the same table through the handler callbacks: startElement records the current
 * element name, characters stores text under it, and endElement clears it. Both paths read the one
 * stream given to the constructor.
 */
package elletia.beans.content;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class ContentReader extends DefaultHandler {

	private FileInputStream input;
	/**
	 * Keys are element names and values are strings, except for the nested OUTER_DATA table. The
	 * same table is returned by both getters.
	 */
	private Hashtable content = new Hashtable();
	/**
	 * SAX state holding the element whose text is awaited. It is reset to null after the first
	 * text chunk or any end tag.
	 */
	private String elementName;
	private Document document;

	public ContentReader(FileInputStream input) {
		this.input = input;
	}

	public Hashtable getContentFromDOMReader() {

		DocumentBuilderFactory factory = null;

		String key = null;
		String val = null;

		try {

			// The field itself is returned, so clearing it drops entries left by an earlier read.
			content.clear();

			factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			DocumentBuilder builder = factory.newDocumentBuilder();

			document = builder.parse(input);

			Element ele = document.getDocumentElement();

			NodeList list = ele.getChildNodes();

			NodeList child_list = null;

			Node node = null;

			Node child_node = null;

			for (int i = 0; i < list.getLength(); i++) {

				node = list.item(i);

				// Whitespace between elements arrives as text nodes, and skipping them keeps only
				// element names as keys.
				if (node.getNodeType() == Node.TEXT_NODE)
					continue;

				key = node.getNodeName();

				child_list = node.getChildNodes();

				// Only the first child counts. For <title>Hello</title>, val is "Hello". For an
				// empty element, item(0) is null, the call below throws, and val becomes "". If
				// the first child is an element, its node value is null and the key is skipped.
				child_node = child_list.item(0);
				try {
					val = child_node.getNodeValue();

					if (node.hasAttributes()) {
						// Created on the first element that has attributes. It maps that element's
						// name to its outerValue attribute.
						Hashtable outerData = (Hashtable) content.get("OUTER_DATA");
						if (outerData == null) {
							outerData = new Hashtable();
							content.put("OUTER_DATA", outerData);
						}

						NamedNodeMap attrMap = node.getAttributes();
						for (int k = 0; k < attrMap.getLength(); k++) {
							Node aNode = attrMap.item(k);

							// The attribute name is matched case-insensitively, so OuterValue also
							// counts.
							if (aNode.getNodeName() != null)
								if (aNode.getNodeName().equalsIgnoreCase(
										"outerValue")) {
									outerData.put(key, aNode.getNodeValue());

								}
						}
					}

				} catch (Exception e) {
					// An empty element still gets an entry with the value "".
					val = "";
				}

				// A later sibling with the same name overwrites the earlier value.
				if (key != null && val != null)
					content.put(key, val);

			}

		} catch (Exception e) {
			e.printStackTrace();
			// The table is emptied before rethrowing, so a caller holding it sees no partial
			// result.
			content.clear();
			throw new IllegalStateException("Unable to read content", e);
		}

		return content;
	}

	private void initParser() {

		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Parse errors are only printed, and the table keeps whatever was stored before the
			// failure.
			factory.setValidating(true);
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
		}
	}

	public void startDocument() throws SAXException {
	}

	public void endDocument() throws SAXException {
	}

	public void startElement(String namespaceURI, String localName,
			String qName, Attributes attrs) throws SAXException {

		String elementName = localName;

		if ("".equals(elementName))
			elementName = qName;

		// A wcm_content tag never becomes the current name, so text directly inside it is not
		// stored.
		if (!"wcm_content".equals(elementName))
			this.elementName = elementName;
	}

	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {

		String elementName = localName;

		if ("".equals(elementName))
			elementName = qName;

		// Clearing here stops text after a closing tag from being filed under that element.
		this.elementName = null;
	}

	public void characters(char[] buf, int start, int len) throws SAXException {

		String value = new String(buf, start, len);

		if (this.elementName != null)
			content.put(this.elementName, value);

		// Only the first chunk after a start tag is kept. If the parser splits an element's text
		// across several calls, the later chunks are not stored.
		this.elementName = null;
	}

	public void notationDecl(String name, String publicid, String systemid) {

	}

	public Hashtable getContent() {
		// Returns the live table, which later reads change.
		return content;
	}

	public static void main(String[] args) throws Exception {

		ContentReader reader = new ContentReader(new FileInputStream("1.0.xml"));
		System.out.println(reader.getContent());
	}
}
