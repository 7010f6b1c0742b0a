/*
 * Login outcomes: zero on success, negative codes for failures.
 */
package elletia.beans.net.login;

public interface IResultCode
{
	public static final int LOGIN_SUCCESS = 0;
	public static final int LOGIN_NOTFOUND = -1;
	public static final int LOGIN_PASSWD = -2;
}
