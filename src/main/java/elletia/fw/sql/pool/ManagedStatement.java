/*
 * Marker type for pooled statements; it adds nothing to Statement.
 */
package elletia.fw.sql.pool;

import java.sql.Statement;

public interface ManagedStatement extends Statement {

}
