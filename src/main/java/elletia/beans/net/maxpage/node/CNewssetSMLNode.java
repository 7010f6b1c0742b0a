/*
 * Reads one newsset row (name, an id from a column the caller names, description, site id, type)
 * and writes it as one self-closing SML element under the caller's tag name. Because the caller
 * chooses the id column, the same node can be built from queries with different key columns.
 */
package elletia.beans.net.maxpage.node;

import elletia.fw.sql.Row;

public class CNewssetSMLNode
{
	private final String m_strNodeName;

	private final String m_strName;

	private final String m_strId;

	private final String m_strDesc;

	private final String m_strSiteId;

	private final String m_strType;

	public CNewssetSMLNode(Row row, String nodeName, String idColumnName)
			throws Exception
	{
		m_strNodeName = nodeName;

		m_strName = row.getString("NAME");
		m_strId = row.getString(idColumnName);
		// A missing description becomes an empty string, so the descript attribute is written as
		// "" rather than null.
		m_strDesc = row.getString("DESCRIPTION") == null ? "" : row
				.getString("DESCRIPTION");
		m_strSiteId = row.getString("SITE_ID");
		m_strType = row.getString("TYPE");

		if (m_strName == null) throw new Exception("name is null : "
				+ idColumnName);
		if (m_strId == null) throw new Exception("Id is null : " + idColumnName);

	}

	public void toSML(StringBuffer buff)
	{
		// 구조
		// <'노드명' id="" name="" descript="" site_id="" type=""/>\r\n
		buff.append('<');
		buff.append(m_strNodeName);
		
		buff.append(" id=");
		buff.append('"');
		buff.append(m_strId);
		buff.append('"');
		buff.append(" name=");
		buff.append('"');
		buff.append(m_strName);
		buff.append('"');
		buff.append(" descript=");
		buff.append('"');
		buff.append(m_strDesc);
		buff.append('"');
		buff.append(" site_id=");
		buff.append('"');
		buff.append(m_strSiteId);
		buff.append('"');
		buff.append(" type=");
		buff.append('"');
		buff.append(m_strType);
		buff.append('"');
		buff.append("/>\r\n");
	}

}
