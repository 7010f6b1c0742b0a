package elletia.fw.sql.dbconfig;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import elletia.fw.logger.Log;

import org.jdom.Element;
 
 
/**
 * Reads pool settings from XML elements whose names match the keys below. It keeps its own copies
 * of the fields, so the getters here return those copies and the setters inherited from
 * DBConfigImpl do not change them. getTimeout() is not overridden and still returns the inherited
 * value.
 */
public class DBPoolConfigImpl extends DBConfigImpl implements DBPoolConfig{
	/** fixed connection pool name key.*/
    public static final String M_ALIAS = "alias";
    
    /** fixed user name key. */
    public static final String M_USERNAME = "username";
    
    /** fixed password key. */
    public static final String M_PASSWORD = "password";
    
    /** fixed connection url key. */
    public static final String M_URL = "url";
    
    /** fixed driver key. */
    public static final String M_DRIVER = "driver";
    
    /** fixed the maximun number in the pool. */
    public static final String M_MAX = "max";
    
    /** fixed the minumun number in the pool. */
    public static final String M_MIN = "min";
    
    /** fixed the increment number when the pool was running out. */
    public static final String M_INCREMENT = "increment";
    
    /** fixed query timeout key. */
    public static final String M_QUERY_TIMEOUT = "query_timeout";
    
    /** a key for max row number returned from the database. */
    public static final String M_MAX_ROW = "max_row";
    
    /** fetch size row */
    public static final String M_FETCH_SIZE = "fetch_size";
    
    /** fixed idle timeout value */
    public static final String M_IDLE_TIMEOUT = "idle_timeout";
    
    /** login timeout */
    public static final String M_LOGIN_TIMEOUT = "login_timeout";
	
    private String m_alias;
    private String m_username;
    private String m_password;
    private String m_url;
    private String m_driver;
    private int m_max;
    private int m_min;
    private int m_increment;
    private int m_query_timeout;
    private int m_max_row;
    private int m_fetch_size;
    private int m_idle_timeout;
    private int m_login_timeout;
    private int m_error_count;
    
    private byte [] m_byte = new byte [0];
    private Properties m_props;
    
    public DBPoolConfigImpl(){
    	this(null);
    }
    
    public DBPoolConfigImpl(List list){
    	// -1 marks a value that no element has given. The login timeout alone starts at 30.
    	m_min				= -1;
    	m_max				= -1;
    	m_increment			= -1;
    	m_query_timeout		= -1;
    	m_max_row			= -1;
    	m_fetch_size		= -1;
    	m_idle_timeout		= -1;
    	m_login_timeout		= 30;
    	m_error_count		= 0;
    	
    	// A null list leaves every value at its default. load(..) can fill the values later.
    	if(list != null)
    		init(list);
    }
    
    public void load(List list){
    	init(list);
    }
    
    /**
     * initializes the parameters required for creating the connections.
     * 
     * @param list - a XML element list that contains the connection parameter
     */
    private void init(List list){
    	// The Properties object is created once and kept. A second load therefore merges into the
    	// first, and keys from the earlier list still apply unless they are given again.
    	if(m_props == null)
    		m_props = new Properties();
    	
    	setProperty(list);
    	
    	
    	// Each field is re-read with its current value as the default. A key missing from this
    	// list keeps the value from an earlier load or from the constructor.
    	m_alias					= getString(M_ALIAS, m_alias);
    	m_username				= getString(M_USERNAME, m_username);
    	m_password				= getString(M_PASSWORD, m_password);
    	m_url				= getString(M_URL, m_url);
    	m_driver				= getString(M_DRIVER, m_driver);
    	m_max					= getInt(M_MAX, m_max);
    	m_min					= getInt(M_MIN, m_min);
    	m_increment				= getInt(M_INCREMENT, m_increment);
    	m_query_timeout			= getInt(M_QUERY_TIMEOUT, m_query_timeout);
    	m_max_row				= getInt(M_MAX_ROW, m_max_row);
    	m_fetch_size			= getInt(M_FETCH_SIZE, m_fetch_size);
    	m_idle_timeout			= getInt(M_IDLE_TIMEOUT, m_idle_timeout);
    	m_login_timeout			= getInt(M_LOGIN_TIMEOUT, m_login_timeout);
    }

    /**
     * sets the properties from the given XML elements;
     * stops at the first invalid element.
     * 
     * @param list
     */
    public void setProperty(List list){
    	Element e = null;
    	// The list must not be null and must hold only Element objects, otherwise the iteration or
    	// the cast throws.
    	Iterator itr = list.iterator();
    	
    	// Elements are copied until the first invalid one. That element and all after it are
    	// dropped, while earlier ones are kept.
    	while(itr.hasNext()){
    		e = (Element)itr.next();
    		if(isValid(e))
    			m_props.setProperty(e.getName(), e.getText());
    		else
    			break;
    	}
    }
    
    /**
     * returns the property as <code>String</code> type.
     * 
     * @param key
     * @param def
     * @return
     */
    private String getString(String key, String def){
    	String ret = m_props.getProperty(key);
    	if(ret == null)
    		return(def);
    	else
    		return(ret);
    }
    
    /**
     * returns the property as <code>int</code> type.
     * 
     * @param key
     * @param def
     * @return
     */
    private int getInt(String key, int def){
        // Text that does not parse as an int, e.g. "ten" or " 5" with a space, is ignored and def
        // is returned.
        String str = m_props.getProperty(key);
        int value = def;
        if(str != null){
            try{
                value = Integer.parseInt(str);
            }catch(Exception e){}
        }
                
        return(value);
    }

    /**
     * returns the property as <code>boolean</code> type.
     * 
     * @param key
     * @param def
     * @return
     */
    private boolean getBoolean(String key, boolean def){
        // When the key is present, any text other than "true" in any letter case gives false, not
        // def.
        String str = m_props.getProperty(key);
        boolean value = def;
        if(str != null)
            value = (Boolean.valueOf(str)).booleanValue();
        return(value);
    }
    
    /**
     * return connection pool name. 
     */
    public String getAlias(){
    	return m_alias;
    }
    
    /**
     * return the username for connection database.
     */
    public String getUserName(){
    	return m_username;
    }
    
    /**
     * return the password for the connection database.
     */
    public String getPassword(){
    	return m_password;
    }

    /**
     * return the connection url of the database.
     */
    public String getURL(){
    	return m_url;
    }
    
    /**
     * return the minimun number for connection of the connection pool.
     */
    public int getMin(){
    	return m_min;
    }
    
    /**
     * return the maximun number for connection of the connection pool.
     */
    public int getMax(){
    	return m_max;
    }
    
    /**
     * return the driver for the database.
     */
    public String getDriver(){
    	return m_driver;
    }
    
    /**
     * return the driver for the database.
     */
    public String getJdbcDriver(){
    	// Returns the value read from the "driver" key. A value passed to setJdbcDriver is not
    	// seen here.
    	return getDriver();
    }
    
    /**
     * return the idle timeout for the database.
     */
    public int getIdleTimeout(){
    	return m_idle_timeout;
    }
    
    /**
     * return the login timeout for the database.
     */
    public int getLoginTimeout(){
    	return m_login_timeout;
    }
    
    /**
     * return the query timeout for the database.
     */
    public int getQueryTimeout(){
    	return m_query_timeout;
    }
    
    /**
     * return the maxrows from the table.
     */
    public int getMaxRows(){
    	return m_max_row;
    }
    
    /**
     * return the fetch size for the database.
     */
    public int getFetchSize(){
    	return m_fetch_size;
    }
    
    /**
     * return the incremental number of connection for the pool.
     */
    public int getIncrement(){
    	return m_increment;
    }
    
    /**
     * check the validity of property setting of the pool
     * 
     */
    public boolean isValid(){
    	// True until an element is rejected. The count only ever grows, so one error leaves the
    	// object invalid for good.
    	return(m_error_count <= 0);
    }
    
    /**
     * check the validity of the xml configuration
     */
    private boolean isValid(Element e){
    	// Once an error is counted, every later element is refused without another log entry, and
    	// every later load copies nothing.
    	if(m_error_count > 0)
    		return(false);
    	
    	if(e == null)
    		error("element is null");
    	else if(e.getText() == null)
    		error(e.getName() + " is null");
    	
    	return(m_error_count <= 0);
    }
    
    private void error(String msg){
    	m_error_count++;
    	Log.error("[ERROR]DBPoolConfigImpl.error(String " + msg + ")");
    }
}
