/*
 * Callback notified when a managed connection closes, with a flag saying whether to discard it.
 */
package elletia.fw.sql.pool;

public interface ConnectionEventListener {

  void onClosed(ManagedConnection connection, boolean discard);

}
