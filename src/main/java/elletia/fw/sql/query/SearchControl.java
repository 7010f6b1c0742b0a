/*
 * Supplies the row cap and fetch size that SearchMgr copies onto a query.
 */
package elletia.fw.sql.query;

public interface SearchControl {
    public int getMaxRows();
    public int getFetchSize();    
}
