/*
 * Read-only accessors for one pool's settings: alias, credentials, database URL, and integer
 * sizing and timeout values.
 */
package elletia.fw.sql.pool;

public interface ConnectionProperty {

	public abstract String getAlias();
	
	public abstract String getUserName();
	
	public abstract String getPassword();
	
	public abstract String getURL();
	
	public abstract int getMin();
	
	public abstract int getIncrement();
	
	public abstract int getIdleTimeout();
	
	public abstract int getQueryTimeout();
}
