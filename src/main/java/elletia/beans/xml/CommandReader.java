package elletia.beans.xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads a command definition file, e.g.
 * <COMMANDINFO><COMMAND><name>..</name><id>..</id><error>..</error></COMMAND>...</COMMANDINFO>
 * Each child element of the root becomes one Hashtable of field name to trimmed text, appended
 * to the caller's list in document order. Parsing runs in the constructor; errors are printed and
 * leave the list holding what was read before.
 */
public class CommandReader {

	private ArrayList tables;

	public CommandReader(InputStream is, String root, String child, ArrayList result) {
		this.tables = result;

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// 외부 엔티티 및 외부 DTD 로딩 차단
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();

			Element rootElement = builder.parse(is).getDocumentElement();
			if (!root.equalsIgnoreCase(rootElement.getNodeName())) {
				System.out.println("CommandReader : root is not " + root);
				return;
			}

			NodeList children = rootElement.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node node = children.item(i);
				if (node.getNodeType() != Node.ELEMENT_NODE || !child.equalsIgnoreCase(node.getNodeName())) continue;

				Hashtable table = new Hashtable();
				NodeList fields = node.getChildNodes();
				for (int j = 0; j < fields.getLength(); j++) {
					Node field = fields.item(j);
					if (field.getNodeType() == Node.ELEMENT_NODE) {
						table.put(field.getNodeName(), field.getTextContent().trim());
					}
				}
				tables.add(table);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ArrayList getTableSources() {
		return this.tables;
	}
}
