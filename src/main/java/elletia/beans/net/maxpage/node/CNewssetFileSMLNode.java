/*
 * Turns one presentation-rule row into a self-closing SML element under a caller-chosen tag,
 * carrying the rule id, presentation name, template id and a target path. Name and id must be
 * present or the constructor throws.
 */
package elletia.beans.net.maxpage.node;

import elletia.fw.sql.Row;

public class CNewssetFileSMLNode
{
	private final String m_strNodeName;

	private final String m_strName;

	private final String m_strId;

	private final String m_strPresenId;
	
	private final String m_strTargetPath;

	public CNewssetFileSMLNode(Row row, String nodeName, String idColumnName)
			throws Exception
	{
		m_strNodeName = nodeName;

		m_strName = row.getString("PNAME");
		m_strId = row.getString("AUTOEDIT_RULE_PRESENTATION_ID");
		m_strPresenId = row.getString("PRESENTATION_TEMPLATE_ID");
		m_strTargetPath = row.getString("TARGET_PATH");

		if (m_strName == null) throw new Exception("name is null : "
				+ idColumnName);
		if (m_strId == null) throw new Exception("Id is null : " + idColumnName);

	}

	public void toSML(StringBuffer buff)
	{
		// 구조
		// <'노드명' id="" presentation_name="" presentation_id="" target_path=""/>\r\n
		buff.append('<');
		buff.append(m_strNodeName);
		
		buff.append(" id=");
		buff.append('"');
		buff.append(m_strId);
		buff.append('"');
		buff.append(" presentation_name=");
		buff.append('"');
		buff.append(m_strName);
		buff.append('"');
		buff.append(" presentation_id=");
		buff.append('"');
		buff.append(m_strPresenId);
		buff.append('"');
		buff.append(" target_path=");
		buff.append('"');
		// The target_path attribute is built from the id plus .html, e.g. id 17 is written as
		// target_path="17.html".
		buff.append(m_strId+".html");
		buff.append('"');
		buff.append("/>\r\n");
	}
}
