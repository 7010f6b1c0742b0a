/*
 * Gives typed get and set methods over a string map that carries login credentials in and user
 * details plus a messenger key back out, with each value stored under a fixed key constant.
 */
package elletia.beans.net.login;

import elletia.fw.net.CStringMap;

public class CUserInfoMap extends CStringMap
{
	//// CONST ////	
	protected static final String LOGIN_ID 			= "USER_STR_ID"; 		//로그인 아이디
	protected static final String LOGIN_PASS 		= "USER_STR_PW"; 		//로그인 패스워드
	protected static final String USER_ID 			= "USER_ID";			//사용자 ID
	protected static final String USER_NAME 		= "USER_NAME";			//이름
	protected static final String GROUP_ID 			= "GROUP_ID";			//그룹 ID
	/**
	 * Holds the random key that LoginManager creates on each successful login.
	 */
	protected static final String USER_SECRET_KEY 	= "USER_SECRET_KEY";	//메신저용 보안키
	
	public CUserInfoMap()
	{
		super();
	}
	
	public CUserInfoMap(CStringMap stringMap)
	{
		super(stringMap);
	}
	
	public String getLoginId()
	{
		return get(LOGIN_ID);
	}
	
	public String getLoginPass()
	{
		return get(LOGIN_PASS);
	}
	
	public void setUserId(String string)
	{
		put(USER_ID, string);
	}
	
	public void setUserName(String string)
	{
		put(USER_NAME, string);
	}

	public void setGroupID(String string)
	{
		put(GROUP_ID, string);
	}
	/**
	 * Writes the same entry that getLoginId reads, since LOGIN_ID names the USER_STR_ID key.
	 */
	public void setStrID(String string)
	{
		put(LOGIN_ID, string);
	}
	public void setStrPW(String string)
	{
		put(LOGIN_PASS, string);
	}
	
	public void setSecretKey(String string)
	{
		put(USER_SECRET_KEY, string);
	}
}
