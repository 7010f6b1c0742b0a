/*
 * Adds live pool state to those settings: login timeout, counts and arrays of active and passive
 * connections, and an action method.
 */
package elletia.fw.sql.pool;

import java.sql.Connection;

public interface DBMonitor extends ConnectionProperty{

	public abstract int getLoginTimeout();

	public abstract int getActiveCount();

	public abstract int getPassiveCount();

	public abstract Connection[] getActiveConnections();

	public abstract Connection[] getPassiveConnections();

	public abstract void action();
}
