/*
 * Mutable record for one message header. Callers set command, sub command, encryption flag and
 * result code. CHiSocket.setHeaderByData fills length, data type and count, and CHiSocket reads
 * them back after a header read.
 */
package elletia.fw.net;

public class CHiSockProp {
	public int		m_nCommand;
	public int		m_nSubCommand;
	public boolean	m_bIsEncrypt;
	public int		m_nResultCode;

	/**
	 * Body size: bytes for byte and string messages, serialized size for maps.
	 */
	int				m_nLength	= 0; // In bytes
	int				m_nDataType	= 0;
	int				m_nCount	= 0;
	

	public CHiSockProp() {
		m_nCommand = 0;
		m_nSubCommand = 0;
		m_bIsEncrypt = false;
		m_nResultCode = 0;
	}

	public String toString() {
		StringBuffer buff = new StringBuffer();
		buff.append("COMMAND : ").append(m_nCommand);
		buff.append(" SUB_COMMAND: ").append(m_nSubCommand);
		buff.append(" ENCRYPT : ").append(m_bIsEncrypt);

		buff.append(" LENGTH : ").append(m_nLength);
		buff.append(" DATA_TYPE : ").append(m_nDataType);
		buff.append(" COUNT : ").append(m_nCount);
		buff.append(" RESULT_CODE : ").append(m_nResultCode);

		return buff.toString();
	}
}
