/*
 * Query Persistable with the base defaults: fetch size 100, 500 max rows, timeout 300.
 */
package elletia.fw.sql.persistent;

public class PersistableQuery extends AbstractPersistable{

	public PersistableQuery(){
		super(PERSISTABLE_QUERY);
		System.out.println("PersistableQuery : 0");
	}
}
