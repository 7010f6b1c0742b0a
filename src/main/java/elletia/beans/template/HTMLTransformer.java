package elletia.beans.template;

import java.io.File;
import java.io.OutputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Transforms content XML (a file or an XML string) with an XSL file into HTML. Errors are
 * printed, not thrown, and leave the output as far as it was written.
 */
public class HTMLTransformer {

	private File xslFile;
	private File xmlFile;
	private String xmlData;

	public HTMLTransformer(File xslFile, File xmlFile) {
		this.xslFile = xslFile;
		this.xmlFile = xmlFile;
	}

	public HTMLTransformer(File xslFile, String xmlData) {
		this.xslFile = xslFile;
		this.xmlData = xmlData;
	}

	public void transform(OutputStream out) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// 외부 엔티티 및 외부 DTD 로딩 차단
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();

			Document document = (xmlFile != null)
				? builder.parse(xmlFile)
				: builder.parse(new InputSource(new StringReader(xmlData)));

			Transformer transformer = TransformerFactory.newInstance().newTransformer(new StreamSource(xslFile));
			transformer.transform(new DOMSource(document), new StreamResult(out));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
