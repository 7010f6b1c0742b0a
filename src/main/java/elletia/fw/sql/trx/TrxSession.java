/*
 * Per-thread container identified by an ID, generated through OID when none is given, that holds
 * named resources such as the transaction context in a lazily created map.
 */
package elletia.fw.sql.trx;

import java.util.HashMap;
import java.util.Map;

import elletia.fw.util.OID;

public class TrxSession 
{	
	private Object m_sessionID 	= null;

	private Map m_resource;	

	public TrxSession()
	{
		this( null );
	}

	public TrxSession( Object sessionID )
	{				
		if( sessionID == null )
			m_sessionID = createSessionID();
		else
			m_sessionID = sessionID;
	}

	public Object getID()
	{
		return m_sessionID;
	}

	public void addResource( Object key, Object resource )
	{
		// Null keys or values are ignored, so adding null never clears an entry; removeResource
		// does that.
		if( key == null || resource == null )
			return;

		if( m_resource == null )
			m_resource = new HashMap(2);

		m_resource.put( key, resource );		
	}

	public void removeResource( Object key )
	{
		if( m_resource != null && key != null )
			m_resource.remove( key );
	}

	public Object getResource( Object key )
	{
		Object obj = null;		
		if( m_resource != null && key != null )	obj = m_resource.get( key );
		return obj;    
	}

	public void reset()
	{
		if( m_resource != null )
		{
			m_resource.clear();
			// Nulling the map lets the next addResource allocate a fresh one.
			m_resource = null;
		}
	}

	private Object createSessionID()
	{
		return OID.createUID();
	}
}
