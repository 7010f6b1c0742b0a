/*
 * Wraps one attachment row (file name, attachment id, version) read from a Row and writes it as a
 * single self-closing SML element whose tag name the caller supplies. The constructor must succeed
 * before toSML is called, and toSML only appends to the buffer it is given.
 */
package elletia.beans.net.maxpage.node;

import elletia.fw.sql.Row;

public class CContentFileListSMLNode
{
	private final String m_strNodeName;

	private final String m_strName;

	private final String m_strId;
	
	private final String m_strVersion;
	
	public CContentFileListSMLNode(Row row, String nodeName, String idColumnName)
			throws Exception
	{
		m_strNodeName = nodeName;

		m_strName = row.getString("FILE_NAME");
		m_strId = row.getString("ATTACH_FILE_ID");
		m_strVersion = row.getString("VERSION");

		// Only name and id are required. A null version is written by StringBuffer as the text
		// null.
		if (m_strName == null) throw new Exception("name is null : FILE_NAME ");
		if (m_strId == null) throw new Exception("Id is null : ATTACH_FILE_ID ");

	}

	public void toSML(StringBuffer buff)
	{
		// 구조
		// <'노드명' id="" name="" version=""/>\r\n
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
		buff.append(" version=");
		buff.append('"');
		buff.append(m_strVersion);
		buff.append('"');
		buff.append("/>\r\n");
	}
}
