/*
 * Serves one request per socket connection: it reads the header and parameter map, authenticates
 * the user, and dispatches on the header's command code to one of the content, template, hierarchy
 * or news set operation objects. The manager is a lazily built singleton, so its operation objects
 * are shared by every connection that goes through getInstance. A CNotifyException sends its
 * result code back in the response header, while any other exception is only logged. The socket is
 * closed in every case.
 */
package elletia.beans.net.maxpage;

import java.util.Hashtable;

import elletia.beans.net.NetLogger;
import elletia.beans.net.login.CUserInfoMap;
import elletia.beans.net.login.LoginManager;
import elletia.beans.net.maxpage.action.CContentOperation;
import elletia.beans.net.maxpage.action.CHierachyOperation;
import elletia.beans.net.maxpage.action.CNewssetOperation;
import elletia.beans.net.maxpage.action.CTemplateOperation;
import elletia.fw.net.CHiSocket;
import elletia.fw.net.CStringMap;
import elletia.fw.sql.RowSet;
import elletia.web.controller.user.UserController;
import elletia.web.controller.user.UserExtensionController;

/**
 * Implementing ICommand and IResultCode lets the switch and the exceptions use the command and
 * result constants without qualification.
 */
public class CMaxpageManager implements ICommand, IResultCode{
	/**
	 * Created on the first getInstance call and then reused.
	 */
	private static CMaxpageManager manager;
	
	/**
	 * Built once per manager; because the manager is a singleton, concurrent connections call into
	 * these same objects.
	 */
	protected final CHierachyOperation m_hracyOp = new CHierachyOperation();
	protected final CTemplateOperation m_templOp = new CTemplateOperation();
	protected final CContentOperation m_contentOp = new CContentOperation();
	protected final UserController m_userCtrl = new UserController();
	protected final CNewssetOperation m_newssetCtrl = new CNewssetOperation();
	private CMaxpageManager(){

	}
	/**
	 * The result code must be stored in the header property before sendHeader, since the header
	 * carries it to the client; CNotifyException.sendResult follows the same two steps.
	 */
	public static void sendResult(CHiSocket socket, int nResult) throws Exception{
		socket.getProperty().m_nResultCode = nResult;
		socket.sendHeader();		
	}	
	/**
	 * The method is synchronized, so threads racing on the first call still create only one
	 * manager.
	 */
	synchronized public static CMaxpageManager getInstance(){
		if(manager==null){
			manager = new CMaxpageManager();
		}
		return manager;
	}
	/**
	 * Succeeds only when a user row exists for USER_ID and the supplied USER_SECRET_KEY equals the
	 * stored one. A missing key or missing user data yields false. On success it writes USER_TYPE
	 * from the first row into the request map, where later handlers can read it.
	 */
	private boolean checkLogin(CStringMap map) {
		boolean bResult = false;		
		Hashtable userParam = new Hashtable();
		userParam.put("USER_ID", map.get("USER_ID"));		
		RowSet rs = m_userCtrl.select(userParam);
		// the key that the user's last log-in issued (LoginManager) must come with the command
		Hashtable userData = new UserExtensionController().getUserDefinedData(map.get("USER_ID"));
		if (rs != null && rs.size() != 0 && userData != null && map.get("USER_SECRET_KEY") != null
				&& map.get("USER_SECRET_KEY").equals(userData.get("USER_SECRET_KEY"))) {
			map.put("USER_TYPE", rs.getRow(0).getString("USER_TYPE"));
			bResult = true;
		}
		return bResult;
	}
	public void requestRcved(final CHiSocket hSocket)
		throws Exception {		
		CStringMap map = new CStringMap();	
		// A timeout of zero means the following read can block without limit.
		hSocket.socket().setSoTimeout(0);
		// The whole parameter map is read before authentication, because both checkLogin and
		// LoginManager need its values.
		hSocket.recieve(map);
		
		System.out.println("[[ RECEIVE ]]HEADER : "+hSocket.getProperty()+ "("+map.get("USER_ID")+")");
		try {
			// Authentication runs before any dispatch, so every command except the login request
			// itself needs a valid secret key.
			if(login(hSocket, map)){
				switch (hSocket.getProperty().m_nCommand) {
					// The login work and its reply were already done inside login(), so nothing is
					// left to do here.
					case PC_COR_LIN_LOGINREQ :
					break;
					
					case MXP_CAT_XML_REQUEST :{
						m_hracyOp.requestHierachyOperation(hSocket, map);		
					}
					break;
					
					case MXP_LTMP_SIMPLELIST :{
						m_templOp.requestLayerTemplateList(hSocket, map);
					}
					break;
					
					case MXP_ETMP_SIMPLELIST :{
						m_templOp.requestEntryTemplateList(hSocket, map);
					}break;
					
					case MXP_ETMP_DETAIL :{
						m_templOp.requestEntryTemplateInfo(hSocket, map);		
					}
					break;					
					
					case MXP_ETMP_WORKFLOW_TYPE :{
						m_templOp.requestWorkflowList(hSocket, map);		
					}
					break;
							
					case MXP_LTMP_FILE :{
						m_templOp.requestLayerTemplate(hSocket, map);		
					}
					break;
					
					case MXP_CONT_SELCATEMXPCONT :{
						// The false flag separates this command from MXP_MCON_SELCATEMXPCONT,
						// which calls the same method with true.
						m_contentOp.requestContentList(hSocket, map, false);
					}
					break;
					
					case MXP_CONT_SELIMGCONTFILE :{
						m_contentOp.requestContentFile(hSocket, map);
					}
					break;
					
					case MXP_CONT_SEARCHCONTLIST: {
						// The search is shared with MXP_MCON_SEARCHCONTLIST, which passes true
						// instead.
						m_contentOp.requestSearchContentList(hSocket, map, false);														
					}
					break;
					
					case MXP_CONT_REQ_CONTENT: {
						m_contentOp.requestContentOperation(hSocket, map);						
					}
					break;
					case MXP_CONT_SELCONVERSION: {
						m_contentOp.requestVersionList(hSocket, map);
					}
					break;
					case MXP_CONT_SELCONFILELIST: {
						m_contentOp.requestContentFileList(hSocket, map);
					}
					break;
					case MXP_MCON_SELCATEMXPCONT :{
						m_contentOp.requestContentList(hSocket, map, true);
					}
					break;
					
					case MXP_CIN_CHECKINMXPCONT :{
						// no existing content id means a new registration
						if(map.get("CONTENT_ID") == null || "0".equals(map.get("CONTENT_ID"))){
							m_contentOp.requestRegister(hSocket, map);	
						}else{
							m_contentOp.requestCheckIn(hSocket, map);	
						}
					}
					break;
					
					case MXP_COUT_CHECKOUTMXPCONT :{
						m_contentOp.requestCheckout(hSocket, map);
					}
					break;
				
					case MXP_NEWS_SIMPLELIST :{
						m_newssetCtrl.requestNewssetList(hSocket, map);
					}
					break;
					
					case MXP_NEWS_FILE_SIMPLELISTT :{
						m_newssetCtrl.requestNewssetFileList(hSocket, map);		
					}
					break;
					
					case MXP_NEWS_REQ_NEWS :{
						m_newssetCtrl.requestNewsOperation(hSocket, map);
					}
					break;
					
					case MXP_NEWS_SEARCHNEWS :{
						m_newssetCtrl.requestSearchNewssetList(hSocket, map);
					}
					break;
					
					case MXP_NEWS_FILE :{
						m_newssetCtrl.requestNewssetFile(hSocket, map);		
					}
					break;
			
					case MXP_MCON_SEARCHCONTLIST:{
						m_contentOp.requestSearchContentList(hSocket, map, true);	
					}
					break;
					
					case MXP_MCON_REQ_CONTENT:{
						// The MCON request uses the same handler as MXP_CONT_REQ_CONTENT, with no
						// flag to tell them apart.
						m_contentOp.requestContentOperation(hSocket, map);					
					}
					break;
					default :{
						// Codes with no case, such as MXP_LTMP_DETAIL (303002), end here and get
						// UNDEFINED_COMMAND (1) in the reply header.
						throw new CNotifyException(
								"Undefined Maxpage Command : "+ hSocket.getProperty().m_nCommand
								, hSocket
								, UNDEFINED_COMMAND);
					}
				}
			
			}else{
				// A failed or rejected login replies with LOGIN_NEED (204).
				throw new CNotifyException(
						"LOGIN_NEED:"+ map.get("USER_ID")
						, hSocket
						, LOGIN_NEED);
			}
		}catch (CNotifyException ne){
			// The result is sent before logging; if sending throws, that exception leaves this
			// method after the finally block has closed the socket.
			ne.sendResult();
			NetLogger.log(ne, ne.getMessage());
		}catch (Exception e) {
			// No result header is sent for these, so the client gets only the closed connection.
			NetLogger.log(e, e.getMessage());
		}finally{
			// Each connection carries exactly one request and is closed once it has been handled.
			hSocket.close();
		}
	}	
	 public boolean login(CHiSocket hSocket, CStringMap map){
	 	// Only the login command goes to LoginManager; every other command is checked against the
	 	// stored secret key.
	 	if(hSocket.getProperty().m_nCommand == PC_COR_LIN_LOGINREQ){
			return LoginManager.getInstance().login(hSocket, new CUserInfoMap(map));
		}else{			
			return checkLogin(map);
	 	}
	 }
}
