/*
 * Holds one query for the search engine: SQL text, positional bind values, pool name, an optional
 * CLOB-update map, and fetch size, max rows and query timeout, which default to 100, 0 and 300.
 * Callers fill it through the setters and addParameter, then the engine reads it.
 */
package elletia.fw.sql.search;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class SearchImpl
  implements Search
{
  private List m_params;
  private String m_sql;
  private String m_poolName;
  private Hashtable clobColumns;
  private int m_fetchSize = 100;
  private int m_maxRow = 0;
  private int m_queryTimeout = 300;

  public void setPoolName(String name)
  { this.m_poolName = name; }

  public String getPoolName()
  {
    return this.m_poolName; }

  public void setStatement(String sql) {
    this.m_sql = sql;
  }
  public void setClobColumns(Hashtable columns) {
    this.clobColumns = columns;
  }
  public Hashtable getClobColumns() {
    return this.clobColumns;
  }
  public String getStatement() {
    return this.m_sql;
  }
  /**
   * Before any addParameter this returns a new empty list, so changes to it are lost; afterwards
   * it returns the live list that the engine's clear() can empty.
   */
  public List getParameters() {
    if (this.m_params == null)
      return new ArrayList(0);
    return this.m_params;
  }

  public void addParameter(int i)
  {
    // Boxed so the engine's setObject binds it as an Integer.
    addParameter(new Integer(i));
  }

  public void addParameter(Object obj) {
    if (this.m_params == null)
      this.m_params = new ArrayList();
    this.m_params.add(obj);
  }

  /**
   * The pool name, CLOB map and size settings are kept, so the object can be reused with a new
   * statement.
   */
  public void clear()
  {
    this.m_sql = null;
    if (this.m_params != null)
      this.m_params.clear();
  }

  public void setFetchSize(int fetchSize)
  {
    this.m_fetchSize = fetchSize;
  }

  public int getFetchSize()
  {
    return this.m_fetchSize;
  }

  public void setMaxrow(int maxRow) {
    this.m_maxRow = maxRow;
  }

  public int getMaxrow() {
    return this.m_maxRow;
  }

  public void setQueryTimeout(int queryTimeout) {
    this.m_queryTimeout = queryTimeout;
  }

  public int getQueryTimeout() {
    return this.m_queryTimeout;
  }
}
