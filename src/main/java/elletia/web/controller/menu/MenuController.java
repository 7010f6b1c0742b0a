package elletia.web.controller.menu;

import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import elletia.web.controller.content.ContentController;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds the menu page template (/PAGE/LIST/CATEGORY, the shape MenuGenerator emits) and registers
 * or updates a generated menu page as content.
 */
public class MenuController {

	private static final String[] CATEGORY_FIELDS = { "SEQ", "NAME", "URL", "ON_IMAGE", "OUT_IMAGE", "PARENT_ID", "DEPTH", "CHILD_CHECK" };

	private static Document m_document;
	private static NodeList pageContentChildNodeList;

	static {
		// Each CATEGORY child holds an empty text node, so MenuXML.setCategory can fill it.
		try {
			m_document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element page = m_document.createElement("PAGE");
			Element list = m_document.createElement("LIST");
			Element category = m_document.createElement("CATEGORY");
			for (int i = 0; i < CATEGORY_FIELDS.length; i++) {
				Element field = m_document.createElement(CATEGORY_FIELDS[i]);
				field.appendChild(m_document.createTextNode(""));
				category.appendChild(field);
			}
			list.appendChild(category);
			page.appendChild(list);
			m_document.appendChild(page);
			pageContentChildNodeList = category.getChildNodes();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Document getPageDocument() {
		return m_document;
	}

	public static NodeList getpageContentChildNodeList() {
		return pageContentChildNodeList;
	}

	/**
	 * Registers the menu page as new content.
	 * @param params MP_INFO, ME_INFO, BP_INFO (BP_INFO.FILE_NAME = full path of the menu file), USER_ID, CONTENT_ID
	 */
	public Object insertMenuByContent(Hashtable params) throws Exception {
		params.put("COMMAND", "INSERT_MENU");
		return new ContentController().checkServerManager(params);
	}

	/**
	 * Updates the menu content from the regenerated page.
	 * @param params MP_INFO, ME_INFO, BP_INFO (BP_INFO.FILE_NAME = full path of the menu file), USER_ID, CONTENT_ID
	 */
	public Object updateMenuByContent(Hashtable params) throws Exception {
		params.put("COMMAND", "UPDATE_MENU");
		return new ContentController().checkServerManager(params);
	}
}
