/*
 * Sub-command codes used alongside the main commands.
 */
package elletia.beans.net.maxpage;

/**
 * The same numbers recur across groups; for example, 1 is ALL_CATEGORY, CONT_LOCK, MCON_LOCK,
 * NEWS_DELETE, REQUEST, AVAILABILITY_RESULT and CHECKIN_AVAILABILITY_CHECK. A value therefore only
 * has meaning together with the command it accompanies.
 */
public interface ISubCommand {	
    public final static int ALL_CATEGORY = 1;
    public final static int ALL_SITE = 2;
    public final static int SEL_SITE     = 3;
    public final static int SEL_CATEGORY = 4;   
    public final static int CONT_LOCK    = 1;
    public final static int CONT_DELETE  = 2;
    public final static int CONT_APPROVAL = 3;
    public final static int CONT_DEPLOY  = 4;
    
    public final static int MCON_LOCK    = 1;       
    public final static int MCON_DELETE = 2;
    public final static int MCON_APPROVAL  = 3;
    public final static int MCON_DEPLOY = 4;
    
    public final static int NEWS_DELETE    = 1;
    /**
     * This group numbers the steps from REQUEST (1) to END (10) for exchanging content data,
     * content files and embedded files.
     */
    public final static int REQUEST    						= 1;
    public final static int CONTENT_STATUS	 		= 2; 
    public final static int CONTENT_DATA_REQUEST	 	= 3;
    public final static int CONTENT_DATAS 				= 4;
    public final static int CONTENTS_FILE 				= 5;
    public final static int MPD_FILE 					= 6;
    public final static int EMBED_FILE_COUNT 			= 7;
    public final static int EMBED_FILE_REQUEST 			= 8;
    public final static int EMBED_FILE 					= 9;
    public final static int END 						= 10;
    
    public final static int AVAILABILITY_RESULT = 1;
	public final static int ENTRY_TEMPLATE_REQUEST = 2;
	public final static int ENTRY_TEMPLATE_RESPONSE = 3;
	
	/**
	 * The check-in steps use the same range, 1 to 10, from the availability check to
	 * CHECKIN_RESULT, including the embedded-file count, request and transfer.
	 */
	public final static int CHECKIN_AVAILABILITY_CHECK = 1;
	public final static int CHECKIN_AVAILABILITY_RESULT = 2;
	public final static int SUBMIT_ENTRY_TEMPLATE = 3;
	public final static int SUBMIT_RESULT = 4;
	public final static int SUBMIT_PAGE_CONTENT_FILE = 5;
	public final static int SUBMIT_PAGE_CONTENT_DATA_FILE = 6;
	public final static int STATIC_EMBED_FILE_COUNT = 7;
	public final static int CHECKIN_EMBED_FILE_REQUEST = 8;
	public final static int CHECKIN_EMBED_FILE = 9;
	public final static int CHECKIN_RESULT = 10;
}
