package elletia.beans.xml;

import java.io.File;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads a batch info file (CATEGORY_INFORMATION, CONTENT_INFORMATION, or an info file of CONTENT
 * entries as written by BatchDownloadListBuilder). Every element child of the root becomes a
 * Hashtable of field name to text, stored under its position in the document: "1", "2", ...
 * (the serial attribute is not used). Blank fields are left out.
 */
public class BatchUploadDOMReader {

	private Hashtable docData = new Hashtable();

	public BatchUploadDOMReader(File file) throws Exception {
		DOMReader reader = new DOMReader();
		reader.readXML(file);
		Document document = reader.getDocument();
		if (document == null) {
			throw new Exception("BatchUploadDOMReader : cannot read " + file);
		}

		int serial = 0;
		NodeList entries = document.getDocumentElement().getChildNodes();
		for (int i = 0; i < entries.getLength(); i++) {
			Node entry = entries.item(i);
			if (entry.getNodeType() != Node.ELEMENT_NODE) continue;

			Hashtable data = new Hashtable();
			NodeList fields = entry.getChildNodes();
			for (int j = 0; j < fields.getLength(); j++) {
				Node field = fields.item(j);
				if (field.getNodeType() != Node.ELEMENT_NODE) continue;
				String value = field.getTextContent();
				if (value.trim().length() > 0) data.put(field.getNodeName(), value);
			}
			docData.put(String.valueOf(++serial), data);
		}
	}

	public Hashtable getDocData() {
		return docData;
	}
}
