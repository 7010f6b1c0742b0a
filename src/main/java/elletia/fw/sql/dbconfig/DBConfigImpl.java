package elletia.fw.sql.dbconfig;

/**
 * Plain holder for pool settings. Every field stays null or zero until its setter runs, and no
 * setter checks its value.
 */
public class DBConfigImpl implements DBConfig {
	
	/** the alias name for the connection pool. */
    private String m_alias;
    
    /** the username for the connection. */
    private String m_username;
    
    /** the password for the connection. */
    private String m_password;
    
    /** the URL for the connection. */
    private String m_url;
    
    /** the minimum # of contained pool. */
    private int m_min;
    
    /** the maximum # of contained pool. */
    private int m_max;
    
    /** the connection pool timeout. */
    private int m_timeout;
    
    /** the increment # when the pool running out. */
    private int m_incrementNum;
    
    /** to be used for connection the database. */
    private String m_jdbcDriver;
    
   /**
    *  set the connection pool alias (stored in upper case).
    * @param alias
    */
   public void setAlias(String alias){
	   // A null alias is ignored, so an earlier alias stays in place. Any other alias is kept
	   // upper-cased, e.g. "main" is stored as "MAIN".
	   if(alias != null)
		   m_alias = alias.toUpperCase();
   }

   /**
    * return the connection pool alias.
    * @return alias
    */
   public String getAlias(){
	   return(m_alias);
   }

   /**
    * <p>set the username.</p>
    * @param username
    */
   public void setUserName(String username){
	   m_username = username;
   }

   /**
    * return the username.
    * @return username
    */
   public String getUserName(){
	   return(m_username);
   }

   /** 
    * set the user password.
    * @param password 
    */
   public void setPassword(String password){
	   m_password = password;
   }

   /** 
    * return the user password.
    * @return password
    */
   public String getPassword(){
	   return(m_password);
   }

   /** 
    * set the connection url.
    * @param url
    */
   public void setURL(String url){
	   m_url = url;
   }

   /**
    * return the connection url.
    * @return url
    */
   public String getURL(){
	   return(m_url);
   }

   /**
    * set minimun number of pool.
    * @param min
    */
   public void setMin(int min){
	   // Min is not compared with max here, so min may end up larger than max.
	   m_min = min;
   }

   /**
    * return the minimum number of the pool.
    * @return min
    */
   public int getMin(){
	   return(m_min);
   }

   /**
    * set the max number of the pool.
    * @param max
    */
   public void setMax(int max){
	   m_max = max;
   }

   /** 
    * return the max number of the pool.
    *
    */
   public int getMax(){
	   return(m_max);
   }

   /**
    * set the jdbc driver used for accessing database.
    * @param jdbcDriver
    */
   public void setJdbcDriver(String jdbcDriver)
   {
       m_jdbcDriver = jdbcDriver;
   }

   /**
    * return  the jdbc driver for the database.
    * 
    */
   public String getJdbcDriver()
   {
       return m_jdbcDriver;
   }

   /**
    * set the connection pool timeout.
    * @param timeout
    */
   public void setTimeout(int timeout)
   {
       m_timeout = timeout;
   }

   /**
    * return the connection pool timeout. 
    */
   public int getTimeout()
   {
       return m_timeout;
   }

   /**
    * set the increment number when the pool running out .
    */
   public void setIncrement(int increment)
   {
       // Stored as given, so zero or negative values are kept too.
       m_incrementNum = increment;
   }

   /**
    * return the increment number. 
    */
   public int getIncrement()
   {
       return m_incrementNum;
   }
   
}
