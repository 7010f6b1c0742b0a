/*
 * Holds the command code set on login result headers.
 */
package elletia.beans.net.login;

public interface ICommand
{
	public static final int PC_COR_LIN_LOGINREQ = 902001;
}
