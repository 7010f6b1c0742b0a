/*
 * Maps one WCM_USER row onto the AbstractPersistent base and builds parameterised SQL for it. Each
 * CRUD method returns a Persistable adapter holding a statement and its bind values, added in the
 * same order as the ? marks. These methods hand the adapter back without running it. insert and
 * update walk the field map, skip the audit columns, and let the database fill CREATE_DATE or
 * UPDATE_DATE with SYSDATE. setPK is the only method that runs SQL itself: it takes the next user
 * ID from a sequence when insert finds none.
 */
package elletia.web.persistent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import elletia.fw.base.FWException;
import elletia.fw.logger.Log;
import elletia.fw.sql.RowSet;
import elletia.fw.sql.persistent.AbstractPersistent;
import elletia.fw.sql.persistent.Persistable;
import elletia.fw.sql.persistent.PersistableDML;
import elletia.fw.sql.persistent.PersistableQuery;
import elletia.fw.util.NullObject;

public class User extends AbstractPersistent{
	/**
	 * Column name used both as the field key for get and set and in every WHERE clause.
	 */
	private String m_primaryKey = "USER_ID";
	/**
	 * Columns bound through getDate instead of get; filled by init, which both constructors call.
	 */
	private List m_dateTypeList = new ArrayList();
	
	//--------------------constructor----------------------
	public User() {
		init();
	}
	
	public User(Map map) {
		super(map);
		init();
	}
	
	private void init() {
		m_dateTypeList.add("CREATE_DATE");
		m_dateTypeList.add("UPDATE_DATE");
	}
	
//--------------------Persistent Interface----------------------
	public void setPK() {
		try {
			Persistable adapter = new PersistableQuery();
			adapter.setStatement("SELECT WCM_USER_SEQ.nextval seq FROM dual");
			
			// Runs the sequence query at once through the handler; if no row comes back, the key
			// stays unset.
			RowSet rowset = getPersistentHandler().execute(adapter);
			if (rowset.size() > 0) {
				this.set(m_primaryKey, rowset.getRow(0).getString("seq"));
				super.setModified(true);
			}
		} catch(FWException e) {
			// A failed sequence read is only logged, so insert goes on without a generated key.
			Log.debug(e);
		}
	}
	
	public String getPK() {
		return m_primaryKey;
	}
	
	public Persistable select() throws FWException {
		Persistable adapter = new PersistableQuery();
		adapter.setStatement("SELECT * FROM WCM_USER WHERE USER_ID=?");
		adapter.addParameter(this.get(m_primaryKey));
		
		return adapter;
	}
	
	public Persistable select(Map map) throws FWException {
		Persistable adapter = new PersistableQuery();
		StringBuffer sb = new StringBuffer();
		
		sb.append("SELECT * FROM WCM_USER ");
		
		// A null or empty map gives a statement with no WHERE, so every row is selected.
		if (map != null && map.size() > 0) {
			sb.append(" WHERE ");
			Iterator itr = map.keySet().iterator();
			while (itr.hasNext()) {
				Object key = itr.next();
				sb.append(key)
				.append("=? and ");
				
				adapter.addParameter(map.get(key));
			}
			
			// Drops the trailing " and " (5 characters) left by the loop: {NAME=a, DEPT=b} gives
			// WHERE NAME=? and DEPT=?, with a and b bound in the same iteration order.
			sb.setLength(sb.length() - 5);
		}
		adapter.setStatement(sb.toString());
		
		return adapter;
	}
	
	public Persistable insert() throws FWException {
		// A user without an ID gets one from the sequence before the column list is built.
		if (this.get(m_primaryKey) == null) setPK();
		
		Persistable adapter = new PersistableDML();
		StringBuffer columnsSql = new StringBuffer();
		StringBuffer valuesSql = new StringBuffer();
		
		columnsSql.append("INSERT INTO WCM_USER(");
		valuesSql.append(" VALUES(");
		
		Iterator itr = this.getMap().keySet().iterator();
		while (itr.hasNext()) {
			String key = (String)itr.next();
			// Audit columns are left out: CREATE_DATE is added last with SYSDATE, and the two
			// UPDATE columns are not written on insert.
			if (!"CREATE_DATE".equals(key) && !"UPDATE_USER".equals(key) && !"UPDATE_DATE".equals(key)) {
				columnsSql.append(key).append(", ");
				valuesSql.append("?, ");
				
				// Null values are bound as NullObject.DATE or NullObject.STRING, chosen by
				// isDateType, rather than as Java null.
				if (this.isDateType(key)) {
					if (this.getDate(key) == null) {
						adapter.addParameter(NullObject.DATE);
					} else {
						adapter.addParameter(this.getDate(key));
					}
				} else {
					if (this.get(key) == null) {
						adapter.addParameter(NullObject.STRING);
					} else {
						adapter.addParameter(this.get(key));
					}
				}
			}
		}
		
		// CREATE_DATE takes SYSDATE and no bind value, so the number of ? marks still equals the
		// parameters added.
		columnsSql.append("CREATE_DATE)");
		valuesSql.append("SYSDATE)");
		adapter.setStatement(columnsSql.toString() + valuesSql.toString());
		
		return adapter;
	}
	
	public Persistable update() throws FWException {
		Persistable adapter = new PersistableDML();
		StringBuffer sb = new StringBuffer();
		
		sb.append("UPDATE ").append("WCM_USER").append(" SET ");
		
		Iterator itr = this.getMap().keySet().iterator();
		while (itr.hasNext()){
			String key = (String)itr.next();
			
			// The key, UPDATE_DATE and both CREATE columns are never set here; UPDATE_USER is,
			// since only insert excludes it.
			if (!isPK(key) && !"UPDATE_DATE".equals(key) && !"CREATE_USER".equals(key) && !"CREATE_DATE".equals(key)) {
				sb.append(key).append("=?, ");
				
				if (this.isDateType(key)) {
					if (this.getDate(key) == null){
						adapter.addParameter(NullObject.DATE);
					} else {
						adapter.addParameter(this.getDate(key));
					}
				} else {
					if (this.get(key) == null) {
						adapter.addParameter(NullObject.STRING);
					} else {
						adapter.addParameter(this.get(key));
					}
				}
			}
		}
		
		// The key is bound last to match the final ? in WHERE USER_ID=?; SYSDATE needs no
		// parameter.
		sb.append("UPDATE_DATE=SYSDATE WHERE USER_ID=?");
		adapter.addParameter(this.get(m_primaryKey));
		adapter.setStatement(sb.toString());
		
		return adapter;
	}
	
	public Persistable delete() throws FWException {
		Persistable adapter = new PersistableDML();
		adapter.setStatement("DELETE FROM WCM_USER WHERE USER_ID=?");
		adapter.addParameter(this.get(m_primaryKey));
		
		return adapter;
	}
//--------------------Common private function----------------------
	private boolean isPK(String key) {
		// Case-insensitive, unlike the exact-case checks against the audit column names.
		return  m_primaryKey.equalsIgnoreCase(key);
	}
	
	private boolean isDateType(String key) {
		// Upper-cases the key first, so create_date also counts as a date column.
		return m_dateTypeList.contains(key.toUpperCase());
	}
	
	public String toString() {
		return this.get("NAME");
	}

}
