/*
 * Result codes written into the response header's m_nResultCode field.
 */
package elletia.beans.net.maxpage;

/**
 * Zero is OK and -1 is UNASSIGNED, the value set by CNotifyException's private constructors. The
 * hundreds digit groups the failures: 1xx missing parameters, 2xx unknown ids or files (including
 * LOGIN_NEED), 3xx content state, 4xx SML creation, 5xx check-in and checkout, and 6xx news sets.
 */
public interface IResultCode {
	public final static int UNASSIGNED = -1;
	public final static int OK = 0;
    public final static int EN = 1;	    
    public final static int UNDEFINED_COMMAND = 1;
    
    public final static int USER_ID_IS_NULL = 100;
    public final static int SITE_ID_NULL = 102;
	public final static int CONTENT_ID_NULL = 103;
    public final static int REQUESTED_LAYER_TEMPLATE_ID_IS_NULL = 104;
    public final static int CATEGORY_ID_NULL= 105;
    
    
    public final static int NO_EXIST_USER_ID = 200;
    public final static int NO_EXIST_LAYER_TEMPLATE_ID= 201;
    public final static int NO_EXIST_LAYER_TEMPLATE_FILE= 202;  
    public final static int NO_ATTACH_FILE = 203;
    /**
     * This code is sent by CMaxpageManager whenever authentication fails.
     */
    public final static int LOGIN_NEED = 204;
    public final static int NO_EXIST_WORK_TYPE= 205;
    public final static int NO_EXIST_CONTENT_ID= 206;
    public final static int NO_EXIST_NEWSSET_ID = 207;
    public final static int NO_EXIST_NEWSSET_FILE = 208;
    
    public final static int CONTENT_RELEASED = 300;
    public final static int CONTENT_LOCKED = 301;
        
    public final static int FAIL_TO_CREATE_SITE_ONLY_SML = 400;
    public final static int FAIL_TO_CREATE_CUR_SITE_SML = 401;
    public final static int FAIL_TO_CREATE_ENTRY_TEMPLATE_SML = 402;
    public final static int FAIL_TO_CREATE_LAYER_TEMPLATE_SML = 403;
    public final static int FAIL_TO_CREATE_CONTENT_FILE_SML = 404;
   
    
    public final static int FAIL_TO_CHECKIN= 500;
    public final static int FAIL_TO_CHECKOUT= 501;
    public final static int FAIL_TO_CREATE_NEWSET_SML = 600;
    public final static int NEWSET_ID_NULL = 601;
}
