/*
 * Tells a login request header apart from its result header.
 */
package elletia.beans.net.login;

public interface ISubCommand
{
	public static final int LOGIN_REQUEST = 1;
	public static final int LOGIN_RESULT = 2;
}
