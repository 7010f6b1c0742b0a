/*
 * Declares paired getters and setters for a connection pool's settings, leaving storage, defaults
 * and any checks to the implementing classes.
 */
package elletia.fw.sql.dbconfig;

public interface DBConfig {
	 
    /**
     * Implementations may normalize the alias; DBConfigImpl stores it upper-cased and ignores
     * null.
     */
    public void setAlias(String s);
 
    public String getAlias();
 
    public void setUserName(String s);
 
    public String getUserName();
 
    public void setPassword(String s);
 
    public String getPassword();
 
    public void setURL(String s);
 
    public String getURL();
 
    public void setMin(int i);
 
    public int getMin();
 
    public void setMax(int i);
 
    public int getMax();
 
    public void setJdbcDriver(String s);
 
    public String getJdbcDriver();
 
    public void setTimeout(int i);
 
    public int getTimeout();
 
    public void setIncrement(int i);
 
    public int getIncrement();
			 
}
