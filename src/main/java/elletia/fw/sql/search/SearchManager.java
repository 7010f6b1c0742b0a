/*
 * Static entry points that build a new SearchEngineImpl for each call, so no two calls share its
 * m_sql or m_parameters fields, and forward to the matching search overload.
 */
package elletia.fw.sql.search;

import java.sql.Connection;

import elletia.fw.sql.RowSet;

public class SearchManager
{
  public static RowSet search(Search search)
  {
    SearchEngine engine = new SearchEngineImpl();
    return engine.search(search);
  }

  public static RowSet search(Search search, Connection conn)
  {
    SearchEngine engine = new SearchEngineImpl();
    return engine.search(search, conn);
  }

  public static RowSet search(Search search, String dsName)
  {
    SearchEngine engine = new SearchEngineImpl();
    return engine.search(search, dsName);
  }
}
