/*
 * Abstract base for content implementations that sets its table name to "CONTENT" and holds
 * column-name constants plus two lists grouping them. Subclasses must supply both create methods.
 */
package elletia.web.controller.content.resource;

import java.util.Hashtable;

import elletia.web.controller.ElletiaController;

/**
 * 컨텐츠의 역할과 책임의 구현을 담당한다.
 *
 */
abstract public class ContentImpl extends ElletiaController {

	/**
	 * Package-private, so only subclasses in this package can call it; tableName is inherited from
	 * the controller superclass.
	 */
	ContentImpl() {
	    this.tableName = "CONTENT";
	}
    
    /**
     * One overload takes a String and the other a Hashtable; both are abstract and must be
     * implemented.
     */
    public abstract void create(String userID) throws Exception;
    public abstract void create(Hashtable userID) throws Exception;
	/**
	 * MP접두어 
	 */
	public final String MP = "MP_";
	/**
	 * CONTENT_ID
	 */
	public final String CONTENT_ID = "CONTENT_ID"; 
	/**
	 * NAME 
	 */
	public final String NAME = "NAME"; 
	/**
	 * CATEGORY_ID
	 */
	public final String CATEGORY_ID = "CATEGORY_ID"; 
	/**
	 * VERSION
	 */
	public final String VERSION = "VERSION"; 

	/**
	 * CONTENT_STATE
	 */
	public final String CONTENT_STATE = "CONTENT_STATE"; 
	/**
	 * ENTRY_TEMPLATE_ID
	 */
	public final String ENTRY_TEMPLATE_ID = "ENTRY_TEMPLATE_ID"; 
	/**
	 * CONTENT_PATH
	 */
	public final String CONTENT_PATH = "CONTENT_PATH"; 
	/**
	 * CREATE_DATE
	 */
	public final String CREATE_DATE = "CREATE_DATE"; 
	/**
	 * STATUS
	 */
	public final String STATUS = "STATUS"; 
	/**
	 * UPDATE_USER_ID
	 */
	public final String UPDATE_USER_ID = "UPDATE_USER_ID"; 
	/**
	 * EXPIRE_DATE_MINUTES
	 */
	public final String EXPIRE_DATE_MINUTES = "EXPIRE_DATE_MINUTES"; 
	/**
	 * KEYWORD
	 */
	public final String KEYWORD = "KEYWORD"; 
	/**
	 * DESCRIPTION
	 */
	public final String DESCRIPTION = "DESCRIPTION"; 
	/**
	 * EXPIRE_DATE_HOUR
	 */
	public final String EXPIRE_DATE_HOUR = "EXPIRE_DATE_HOUR"; 
	/**
	 * UPDATE_DATE
	 */
	public final String UPDATE_DATE = "UPDATE_DATE"; 
	
	/**
	 * CONTENT_TYPE
	 */
	public final String CONTENT_TYPE = "CONTENT_TYPE"; 
	/**
	 * DEPLOY_DATE_MINUTES
	 */
	public final String DEPLOY_DATE_MINUTES = "DEPLOY_DATE_MINUTES"; 
	/**
	 * DEPLOY_DATE_HOUR
	 */
	public final String DEPLOY_DATE_HOUR = "DEPLOY_DATE_HOUR"; 
	
	/**
	 * CREATE_USER_ID
	 */
	public final String CREATE_USER_ID = "CREATE_USER_ID"; 
	/**
	 * IS_ENCRYPT
	 */
	public final String IS_ENCRYPT = "IS_ENCRYPT"; 
	/**
	 * DEPLOY_TYPE
	 */
	public final String DEPLOY_TYPE = "DEPLOY_TYPE"; 
	/**
	 * DEPLOY_DATE
	 */
	public final String DEPLOY_DATE = "DEPLOY_DATE"; 
	/**
	 * EXPIRE_DATE
	 */
	public final String EXPIRE_DATE = "EXPIRE_DATE"; 
	/**
	 * IS_PUBLIC
	 */
	public final String IS_PUBLIC = "IS_PUBLIC"; 

	/**
	 * STORAGE_ID
	 */
	public final String STORAGE_ID = "STORAGE_ID"; 
	
	/**
	 * Column name for the site; it appears in neither list below.
	 */
	public final String SITE_ID = "SITE_ID"; 
	
	/**
	 * FULL_PATH
	 */
	public final String FULL_PATH = "FULL_PATH"; 
	/**
	 * FOLDER_TYPE
	 */
	public final String FOLDER_TYPE = "FOLDER_TYPE"; 
	/**
	 * FILE_NAME
	 */
	public final String FILE_NAME = "FILE_NAME"; 
	
	/**
	 * Eight field names grouped as essential, kept apart from the thirteen in MP_LIST. Both arrays
	 * are instance fields, so each object holds its own, and their elements stay writable despite
	 * final.
	 */
	public final String[] ESSENTIAL_MP_LIST={ 
												CATEGORY_ID,  
												NAME, 
												CONTENT_STATE,
												ENTRY_TEMPLATE_ID,
												VERSION,
												DEPLOY_TYPE,
												CREATE_USER_ID,
												UPDATE_USER_ID};
	
	/**
	 * Thirteen further field names. CONTENT_ID, CONTENT_PATH, DEPLOY_DATE, EXPIRE_DATE,
	 * STORAGE_ID, SITE_ID, FULL_PATH and FOLDER_TYPE appear in neither list.
	 */
	public final String[] MP_LIST={ 
			  									CREATE_DATE,
			  									EXPIRE_DATE_MINUTES,
			  									KEYWORD,
			  									DESCRIPTION,
			  									EXPIRE_DATE_HOUR,
			  									UPDATE_DATE,
			  									CONTENT_TYPE,
			  									DEPLOY_DATE_MINUTES,
			  									DEPLOY_DATE_HOUR,
			  									STATUS,
			  									IS_ENCRYPT,
			  									FILE_NAME, 
												IS_PUBLIC
														};
}
