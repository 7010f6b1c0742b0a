/*
 * Builds a template node from a Row plus the system host info and writes it as a nested SML
 * element: an opening tag with the id, then entryTemplate, name, descript and url children, then
 * the closing tag. The url is computed once in the constructor, so toSML does no lookups.
 */
package elletia.beans.net.maxpage.node;

import java.util.Hashtable;

import elletia.beans.repository.Request;
import elletia.fw.sql.Row;

public class CTemplateSMLNode
{
	private final String m_strNodeName;

	private final String m_strName;

	private final String m_strId;

	private final String m_strDesc;

	private final String m_strEntryID;
	
	private final String m_url;

	public CTemplateSMLNode(Row row, String nodeName, String idColumnName)
			throws Exception
	{
		m_strNodeName = nodeName;

		m_strName = row.getString("NAME");
		m_strId = row.getString(idColumnName);
		m_strDesc = row.getString("DESCRIPTION") == null ? "" : row
				.getString("DESCRIPTION");
		m_strEntryID = row.getString("ENTRY_TEMPLATE_ID");
		
		Hashtable DocInfo = null;
		DocInfo = (Hashtable)Request.request(Request.SYSTEM, "HOST_INFO", null);	
		// The url joins HOST_URL, /layer_repository/, the template id and the FILE_NAME column,
		// e.g. HOST_URL host, id 5 and file a.html give host/layer_repository/5/a.html. This runs
		// before the null checks below, so the host lookup happens even for a row that is then
		// rejected.
		m_url = (String) DocInfo.get("HOST_URL") + "/layer_repository/"	+ m_strId + "/" + row.getString("FILE_NAME");

		if (m_strName == null) throw new Exception("name is null : "
				+ idColumnName);
		if (m_strId == null) throw new Exception("Id is null : " + idColumnName);

	}

	public void toSML(StringBuffer buff)
	{
		// 구조
		// <'노드명' id="">\r\n
		// <entryTemplate id =""/>
		// <name>
		// <descript>
		// <url>
		// </'노드명'>\r\n 
		buff.append('<');
		buff.append(m_strNodeName);
		
		buff.append(" id=");
		buff.append('"');
		buff.append(m_strId);
		buff.append('"');
		buff.append(">\r\n");
		buff.append("<entryTemplate id =");
		buff.append('"');
		buff.append(m_strEntryID);
		buff.append('"');
		buff.append("/>\r\n");
		buff.append("<name>");
		buff.append(m_strName);
		buff.append("</name>\r\n");
		buff.append("<descript>");
		buff.append(m_strDesc);
		buff.append("</descript>\r\n");
		buff.append("<url>");
		buff.append(m_url);
		buff.append("</url>\r\n");
		buff.append("</");
		buff.append(m_strNodeName);
		buff.append(">\r\n");
	}

}
