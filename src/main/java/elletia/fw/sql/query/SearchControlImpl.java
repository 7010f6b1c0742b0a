/*
 * Holds changeable row-cap and fetch-size values for a search; with no arguments it starts at 500
 * rows, fetched 10 at a time.
 */
package elletia.fw.sql.query;

public class SearchControlImpl implements SearchControl {
    
    private int m_MaxRows;
    private int m_FetchSize;
        
    public SearchControlImpl() {
        m_MaxRows = 500;
        m_FetchSize = 10;            
    }
    
    /**
     * The first argument is the row cap and the second the fetch size; neither is range-checked.
     */
    public SearchControlImpl(int i, int j) {
        m_MaxRows = i;
        m_FetchSize = j;     
    }
        
    public void setMaxRows(int i) {
        m_MaxRows = i;
    }
    
    /* (non-Javadoc)
     * @see elletia.fw.sql.query.SearchControl#getMaxRows()
     */
    public int getMaxRows() {
        return m_MaxRows;   
    }
    
    /* (non-Javadoc)
     * @see elletia.fw.sql.query.SearchControl#getFetchSize()
     */
    public int getFetchSize() {
        return m_FetchSize;   
    }
    
    public void setFetchSize(int i) {
        m_FetchSize = i;   
    } 
}
