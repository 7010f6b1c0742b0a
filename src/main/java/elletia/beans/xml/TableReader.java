package elletia.beans.xml;

import java.io.File;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads table_info.xml into the caller's map, in place:
 * <TABLE_INFO><TABLE TAG="CONTENT"><NAME>WCM_CONTENT</NAME><ID>CONTENT_ID</ID>
 * <PRIMARY_KEY>CONTENT_ID</PRIMARY_KEY></TABLE>...</TABLE_INFO>
 * Each TABLE is stored under its TAG as a Hashtable of NAME, ID and PRIMARY_KEY (trimmed text);
 * empty or missing fields are left out. Errors are printed, not thrown.
 */
public class TableReader {

	public TableReader(String xmlPath, Hashtable tables) {
		DOMReader reader = new DOMReader();
		reader.readXML(new File(xmlPath));
		Document document = reader.getDocument();
		if (document == null) {
			System.out.println("TableReader : cannot read " + xmlPath);
			return;
		}

		NodeList list = document.getElementsByTagName("TABLE");
		for (int i = 0; i < list.getLength(); i++) {
			Element element = (Element) list.item(i);
			String tag = element.getAttribute("TAG").trim();
			if (tag.length() == 0) {
				System.out.println("TableReader : TABLE without TAG in " + xmlPath);
				continue;
			}

			Hashtable table = new Hashtable();
			NodeList fields = element.getChildNodes();
			for (int j = 0; j < fields.getLength(); j++) {
				Node field = fields.item(j);
				if (field.getNodeType() != Node.ELEMENT_NODE) continue;
				String value = field.getTextContent().trim();
				if (value.length() > 0) table.put(field.getNodeName(), value);
			}
			tables.put(tag, table);
		}
	}
}
