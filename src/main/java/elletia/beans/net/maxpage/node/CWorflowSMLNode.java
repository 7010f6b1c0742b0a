/*
 * Wraps a workflow row (name, an id from a column the caller names, description) and writes it as
 * a nested SML element. The id becomes an attribute, and the name and description become worklist
 * and descript children.
 */
package elletia.beans.net.maxpage.node;

import elletia.fw.sql.Row;

public class CWorflowSMLNode
{
	private final String m_strNodeName;

	private final String m_strName;

	private final String m_strId;

	private final String m_strDesc;
    
	public CWorflowSMLNode(Row row, String nodeName, String idColumnName) throws Exception
	{
		m_strNodeName = nodeName;

		m_strName = row.getString("NAME");
		m_strId = row.getString(idColumnName);
		// A null description is stored as an empty string, so the descript element is written
		// empty instead of containing null.
		m_strDesc = row.getString("DESCRIPTION") == null ? "" : row
				.getString("DESCRIPTION");
		
		if (m_strName == null) throw new Exception("name is null : "
				+ idColumnName);
		if (m_strId == null) throw new Exception("Id is null : " + idColumnName);

	}

	public void toSML(StringBuffer buff)
	{
		// 구조
		// <'노드명' id="">\r\n
		// <worklist>
		// <descript>
		// </'노드명'>\r\n 
	
		buff.append('<');
		buff.append(m_strNodeName);
		
		buff.append(" id=");
		buff.append('"');
		buff.append(m_strId);
		buff.append('"');
		buff.append(">\r\n");		
		buff.append("<worklist>");
		buff.append(m_strName);
		buff.append("</worklist>\r\n");
		buff.append("<descript>");
		buff.append(m_strDesc);
		buff.append("</descript>\r\n");
		buff.append("</");
		buff.append(m_strNodeName);
		buff.append(">\r\n");
	}

}
