/*
 * Captures one version-history row (version, content state, updater name, creation date, comments)
 * and renders it as one self-closing SML element under a caller-chosen tag. toSML appends to a
 * shared buffer, so callers can write several version nodes in sequence into one document.
 */
package elletia.beans.net.maxpage.node;

import elletia.fw.sql.Row;

public class CContentVersionSMLNode
{
	private final String m_strNodeName;

	private final String m_strVersion;
	private final String m_strContentState;
	private final String m_strUpdater;
	private final String m_strUpdateTime;
	private final String m_strComments;
	
	public CContentVersionSMLNode(Row row, String nodeName, String idColumnName)
			throws Exception
	{
		m_strNodeName = nodeName;

		m_strUpdater = row.getString("NAME");
		m_strVersion = row.getString("VERSION");
		m_strUpdateTime = row.getString("CREATE_DATE");
		m_strComments = row.getString("COMMENTS");
		m_strContentState = row.getString("CONTENT_STATE");

		// Only the version is required, and idColumnName is used only in this error message. Other
		// null columns are written by StringBuffer as the text null.
		if (m_strVersion == null) throw new Exception("version is null : " + idColumnName);
	}

	public void toSML(StringBuffer buff)
	{
		// 구조
		// <'노드명' version="" contentState="" updater="" updateTime="" comments=""/>\r\n
		buff.append('<');
		buff.append(m_strNodeName);
		
		buff.append(" version=");
		buff.append('"');
		buff.append(m_strVersion);
		buff.append('"');
		buff.append(" contentState=");
		buff.append('"');
		buff.append(m_strContentState);
		buff.append('"');
		buff.append(" updater=");
		buff.append('"');
		buff.append(m_strUpdater);
		buff.append('"');
		buff.append(" updateTime=");
		buff.append('"');
		buff.append(m_strUpdateTime);
		buff.append('"');
		buff.append(" comments=");
		buff.append('"');
		buff.append(m_strComments);
		buff.append('"');
		buff.append("/>\r\n");
	}
}
