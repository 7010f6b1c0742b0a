/*
 * Holds one transaction's state: the object that began it, the connection it uses, and a rollback
 * flag that stays set until reset clears all three.
 */
package elletia.fw.sql.trx;

public class TrxContext
{
	private Object m_originator; 
	private Object m_connection;
	private boolean m_rollback;

	TrxContext( Object originator ) 
	{
		m_originator = originator;  
		m_rollback = false;		
	}

	public boolean isOriginator( Object originatorID) 
	{
		// Matches by reference identity, not equals, and a null on either side gives false.
		if (originatorID != null && m_originator != null)
			if (m_originator == originatorID)
				return true;
			else
				return false;
		else				
			return false;		
	}

	public void setRollbackOnly() 
	{
		m_rollback = true;
	}

	public boolean isRollbackMarked() 
	{
		return m_rollback;
	}

	public void setConnection( Object connection )
	{
		m_connection = connection;
	}

	public Object getConnection() 
	{
		return m_connection;
	}

	public void reset()
	{
		m_originator = null; 
		m_connection = null;		
		m_rollback = false;		
	}

}
