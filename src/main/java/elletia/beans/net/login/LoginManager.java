/*
 * Checks login credentials received over a CHiSocket and replies on the same socket. doLogin finds
 * the user by login ID and compares the Base64 form of the password. On success it replaces the
 * map's contents with user details and a new random secret key, which it also saves. Both login
 * methods rewrite the socket header into a login result before sending the map back.
 */
package elletia.beans.net.login;

import java.security.SecureRandom;
import java.util.Hashtable;

import elletia.beans.net.NetLogger;
import elletia.beans.util.Assert;
import elletia.fw.net.CHiSocket;
import elletia.fw.sql.RowSet;
import elletia.web.controller.user.UserController;
import elletia.web.controller.user.UserExtensionController;
import elletia.web.util.Base64Util;

public class LoginManager implements ICommand, ISubCommand, IResultCode
{
	private static LoginManager sLoginManager;
	
	private static final SecureRandom sRandom = new SecureRandom();
	
	private final UserController m_fUserCtrl = new UserController();

	
	private LoginManager() {}
	
	/**
	 * Creates the single instance lazily; the synchronized keyword keeps two threads from each
	 * making one.
	 */
	public synchronized static LoginManager getInstance()
	{
		if (sLoginManager == null)
		{
			sLoginManager = new LoginManager();
		}
		
		return sLoginManager;
	}
	
	protected int doLogin(CUserInfoMap userInfo)
	{
		if(userInfo == null || userInfo.getLoginId() == null || userInfo.getLoginPass() == null)
		{
			return LOGIN_NOTFOUND;
		}
		
		Hashtable hashtable = new Hashtable();
		
		hashtable.put("LOGIN_ID", userInfo.getLoginId());
		
		RowSet rs = m_fUserCtrl.select(hashtable);
		
		if(rs == null || rs.size() == 0)
		{
			return LOGIN_NOTFOUND;
		}
		
		// 비밀번호 검증
		String password = userInfo.getLoginPass();
		password = Base64Util.encode(password.getBytes());
		if(!password.equals(rs.getRow(0).getString("PASSWORD")))
		{
			return LOGIN_PASSWD;
		}

		// Clearing first drops the received login ID and password, so a success reply carries only
		// the fields set below.
		userInfo.clear();
		userInfo.setUserId(rs.getRow(0).getString("USER_ID"));
		userInfo.setUserName(rs.getRow(0).getString("NAME"));
		userInfo.setGroupID("0");
		
		// Masking with Long.MAX_VALUE clears the sign bit, so the key is a non-negative decimal;
		// e.g. -5 becomes 9223372036854775803.
		String secretKey = "" + (sRandom.nextLong() & Long.MAX_VALUE);
		userInfo.setSecretKey(secretKey);
		
		updateUserSecretKey(rs.getRow(0).getString("USER_ID"), secretKey);
		
		return LOGIN_SUCCESS;
	}
	
	// the log-in map was already received with the header (CMaxpageManager)
	public boolean login(CHiSocket socket, CUserInfoMap userInfoMap)
	{
		Assert.isTrue(socket.getProperty().m_nSubCommand == LOGIN_REQUEST, "Not a LOGIN_REQUEST");
		
		int loginResult = doLogin(userInfoMap);
		
		// The header is rewritten in place so that the send below goes out as a LOGIN_RESULT
		// carrying the outcome code.
		socket.getProperty().m_nCommand = PC_COR_LIN_LOGINREQ;
		socket.getProperty().m_nSubCommand = LOGIN_RESULT;
		socket.getProperty().m_nResultCode = loginResult;
		
		try
		{
			socket.send(userInfoMap);
		}
		catch(Exception e)
		{
			// A failed send is only logged; the return value still reflects the credential check.
			NetLogger.log(e, "Login Success But Send Result Fail.");
		}
		
		if(loginResult == LOGIN_SUCCESS) return true;
		else return false;
	}
	
	public boolean login(CHiSocket socket)
	{
		CUserInfoMap userInfoMap = new CUserInfoMap();
		
		try
		{
			socket.recieve(userInfoMap);
		}
		catch(Exception e)
		{
			NetLogger.log(e, "RCV Fail Login Info");
			// If the map can't be received, no reply is sent.
			return false;
		}
		
		Assert.isTrue(socket.getProperty().m_nSubCommand == LOGIN_REQUEST, "Not a LOGIN_REQUEST");
		
		int loginResult = doLogin(userInfoMap);
		
		socket.getProperty().m_nCommand = PC_COR_LIN_LOGINREQ;
		socket.getProperty().m_nSubCommand = LOGIN_RESULT;
		socket.getProperty().m_nResultCode = loginResult;
		
		try
		{
			socket.send(userInfoMap);
		}
		catch(Exception e)
		{
			NetLogger.log(e, "Login Success But Send Result Fail.");
		}
		
		if(loginResult == LOGIN_SUCCESS) return true;
		else return false;
	}
	
	public void updateUserSecretKey(String userID, String secretKey)
	{
		Hashtable data = new Hashtable();
		data.put("ATTRIBUTE", "USER_SECRET_KEY");
		data.put("USER_ID", userID);

		UserExtensionController userExtensionController = new UserExtensionController();
		
		// The delete runs before VALUE is added, so it gets only ATTRIBUTE and USER_ID; the insert
		// then stores the new key.
		userExtensionController.delete(data);
		data.put("VALUE", secretKey);
		userExtensionController.insert(data);
	}
}
