/*
 * Numeric command codes that clients put in the request header, matched by the switch in
 * CMaxpageManager.
 */
package elletia.beans.net.maxpage;

/**
 * The thousands prefix groups the codes: 301 hierarchy, 302 entry templates, 303 layer templates,
 * 304 content, 305 check-in, 306 checkout, 307 news sets, 308 MCON content and 902 login. A code
 * with no case in the dispatcher, such as MXP_CONT_SELSITEIMGCONT (304001), is answered with
 * UNDEFINED_COMMAND. Values must stay distinct, because the switch cannot hold duplicate case
 * labels.
 */
public interface ICommand {	
    public final static int MXP_CAT_XML_REQUEST 		= 301001;
    
    public final static int MXP_ETMP_SIMPLELIST 	= 302001;
    								   
    public final static int MXP_ETMP_DETAIL 		= 302002;
    
    public final static int MXP_ETMP_WORKFLOW_TYPE = 302005;
    
    public final static int MXP_LTMP_SIMPLELIST 	= 303001;

    public final static int MXP_LTMP_DETAIL 		= 303002;
    
    public final static int MXP_LTMP_FILE 			= 303003;
    
    public final static int MXP_CONT_SELSITEIMGCONT 		= 304001;
    
    public final static int MXP_CONT_SELCATEMXPCONT 	= 304003;
    
    public final static int MXP_CONT_SELIMGCONTFILE 		= 304002;
    
    public final static int MXP_CONT_SEARCHCONTLIST = 304004;

    public final static int MXP_CONT_REQ_CONTENT 	= 304005;

    public final static int MXP_CONT_SELCONVERSION = 304006;
        
    public final static int MXP_CONT_SELCONFILELIST = 304007;
    
    public final static int MXP_CONT_SELVERSIONCONTFILE = 304008;

    public final static int MXP_MCON_SELSITEIMGCONT 	= 308001;
    
    public final static int MXP_MCON_SEARCHCONTLIST = 308004;

    public final static int MXP_MCON_SELCATEMXPCONT 	= 308003;
    
    public final static int MXP_MCON_REQ_CONTENT 	= 308005;
        
    public final static int MXP_CIN_CHECKINMXPCONT 	= 305001;
    
    public final static int MXP_COUT_CHECKOUTMXPCONT = 306001;
    
    public final static int MXP_NEWS_SIMPLELIST = 307001;
    
    public final static int MXP_NEWS_FILE_SIMPLELISTT = 307002;
    
    public final static int MXP_NEWS_REQ_NEWS = 307003;
    
    public final static int MXP_NEWS_SEARCHNEWS = 307004;    
    
    public final static int MXP_NEWS_FILE = 307005;    

    /**
     * Login is the only command handled by LoginManager rather than by the secret-key check.
     */
    public final static int PC_COR_LIN_LOGINREQ 	= 902001;
    
    
}
