package elletia.beans.xml;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Writes one entry of the batch download info files (CATEGORY_INFORMATION / CONTENT_INFORMATION):
 * <CATEGORY serial="0">
 * 	<NAME><![CDATA[..]]></NAME>
 * </CATEGORY>
 * The caller writes the XML header and the root element. Only String values are written, each
 * key as an element name. BatchUploadDOMReader reads the entries back.
 */
public class BatchDownloadListBuilder {

	public BatchDownloadListBuilder() {
	}

	public String makeXMLContentBody(Hashtable data, String element, int serial) {
		StringBuffer buf = new StringBuffer();
		buf.append("<").append(element).append(" serial=\"").append(serial).append("\">\n");

		Enumeration keys = data.keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			Object value = data.get(key);
			// Nested tables such as OUTER_DATA have no text form here.
			if (!(value instanceof String)) continue;
			buf.append("\t<").append(key).append(">").append(XMLContentBodyBuilder.cdataSection((String) value))
				.append("</").append(key).append(">\n");
		}

		buf.append("</").append(element).append(">\n");
		return buf.toString();
	}
}
