package elletia.beans.xml;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Reads a presentation (or board) template XSL for a preview.
 * getXMLData() lists the content fields the XSL refers to in its attributes (select, test, {...}):
 * names such as ME_TITLE, keyed by property type ("MP", "ME", "BP"), each an ArrayList in order of
 * first use. parse(OutputStream) writes the XSL for the preview copy, with relative
 * xsl:include / xsl:import hrefs made absolute so the copy works from another folder.
 */
public class PreviewXSLParser {

	private static final String XSL_NS = "http://www.w3.org/1999/XSL/Transform";
	private static final Pattern FIELD = Pattern.compile("(?<![A-Za-z0-9_])(MP|ME|BP)_[A-Za-z0-9_]+");

	private File xslFile;
	private Document document;
	private Hashtable xmlData = new Hashtable();

	public PreviewXSLParser(File xslFile) throws Exception {
		this.xslFile = xslFile;

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 외부 엔티티 및 외부 DTD 로딩 차단
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setNamespaceAware(true);
		document = factory.newDocumentBuilder().parse(xslFile);

		NodeList elements = document.getElementsByTagName("*");
		for (int i = 0; i < elements.getLength(); i++) {
			NamedNodeMap attrs = elements.item(i).getAttributes();
			for (int j = 0; j < attrs.getLength(); j++) {
				Matcher m = FIELD.matcher(attrs.item(j).getNodeValue());
				while (m.find()) {
					ArrayList list = (ArrayList) xmlData.get(m.group(1));
					if (list == null) {
						list = new ArrayList();
						xmlData.put(m.group(1), list);
					}
					if (!list.contains(m.group())) list.add(m.group());
				}
			}
		}
	}

	/**
	 * Writes the preview XSL and closes the stream.
	 */
	public void parse(OutputStream out) throws Exception {
		try {
			NodeList elements = document.getElementsByTagNameNS(XSL_NS, "*");
			for (int i = 0; i < elements.getLength(); i++) {
				Element element = (Element) elements.item(i);
				String name = element.getLocalName();
				if (("include".equals(name) || "import".equals(name)) && element.hasAttribute("href")) {
					element.setAttribute("href", xslFile.toURI().resolve(element.getAttribute("href")).toString());
				}
			}
			TransformerFactory.newInstance().newTransformer()
				.transform(new DOMSource(document), new StreamResult(out));
		} finally {
			out.close();
		}
	}

	public Hashtable getXMLData() {
		return xmlData;
	}
}
