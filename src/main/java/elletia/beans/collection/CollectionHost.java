/*
 * Holds the address, database name and credentials for one remote database, each read from a
 * property key ending in "_" plus the host index; CollectionExternalMonitorTask.connection calls
 * isValidate before it builds its Oracle thin URL.
 */
package elletia.beans.collection;

import java.util.Properties;

public class CollectionHost {

	Properties pro = null;
	
	String host = null;
	String dbName = null;
	String userName = null;
	String password = null;
	
	/**
	 * For num 0 the keys are HOST_NAME_0, DATABASE_NAME_0, DATABASE_USER_0 and
	 * DATABASE_PASSWORD_0, and any missing key leaves its field null.
	 */
	public CollectionHost(int num,Properties pro){
		this.host = pro.getProperty("HOST_NAME"+"_"+num);
		this.dbName = pro.getProperty("DATABASE_NAME"+"_"+num);
		this.userName = pro.getProperty("DATABASE_USER"+"_"+num);
		this.password = pro.getProperty("DATABASE_PASSWORD"+"_"+num);		
	}
	
    /**
     * Returns false at the first null field and prints which one; empty strings still pass.
     */
    public boolean isValidate(){
        
    	if(this.host == null){
            System.out.println("CollectionHost - HOST 정보가 올바르지 않습니다. "+host);
            return false;
        }
    	
        if(this.dbName == null){
            System.out.println("CollectionHost - DBName 정보가 올바르지 않습니다. "+dbName);
            return false;
        }
        if(this.userName == null){
            System.out.println("CollectionHost - userName 정보가 올바르지 않습니다. "+userName);
            return false;
        }
        if(this.password == null){
            System.out.println("CollectionHost - password 정보가 올바르지 않습니다. "+password);
            return false;
        }
        return true;
    }	

}
