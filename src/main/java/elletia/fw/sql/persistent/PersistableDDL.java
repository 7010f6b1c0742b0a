/*
 * Persistable marked as a DDL operation, otherwise keeping the base class defaults.
 */
package elletia.fw.sql.persistent;

public class PersistableDDL extends AbstractPersistable {
	public PersistableDDL(){
		super(PERSISTABLE_DDL);
	}
	
}
