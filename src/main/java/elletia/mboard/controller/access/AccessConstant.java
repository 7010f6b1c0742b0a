/*
 * Integer constants for user levels and access rights; the site-access values and the numbered
 * values are each a distinct single bit, from 0x1 up to 0x40000, so several can be OR-ed into one
 * int and tested with a mask.
 */
package elletia.mboard.controller.access;

/**
* 클래스명 : AccessConstant<br>
* 기능 : 권한 정의<br>
*/
public interface AccessConstant
{
	public static final int BADUSER_WORNING			= 0x00000000;
	public static final int BADUSER_STOP				= 0x00000001;
	//user 정의
	public static final int AUTHOR					= 0x000f4246;
	/**
	 * AUTHOR, SUPER_AUTHOR and ADMIN are three consecutive values rather than single bits, so they
	 * cannot be OR-ed together the way the flags below can.
	 */
	public static final int SUPER_AUTHOR			= 0x000f4247;
	public static final int ADMIN						= 0x000f4248;

	//SiteAccess 정의
	public static final int ANONYMOUS		 		= 0x00000001;
	public static final int CERTIFICATE		 		= 0x00000002;
	public static final int MEMBER					= 0x00000004;

	//권한 관리
	public static final int NUMBER1					= 0x00000008;
	/**
	 * NUMBER1 continues the bit sequence right after MEMBER (0x4), so NUMBERn equals 0x8 shifted
	 * left by n-1; for example NUMBER16 is 0x8 << 15 = 0x40000.
	 */
	public static final int NUMBER2					= 0x00000010;
	public static final int NUMBER3					= 0x00000020;
	public static final int NUMBER4					= 0x00000040;
	public static final int NUMBER5					= 0x00000080;
	public static final int NUMBER6					= 0x00000100;
	public static final int NUMBER7					= 0x00000200;
	public static final int NUMBER8					= 0x00000400;
	public static final int NUMBER9					= 0x00000800;
	public static final int NUMBER10					= 0x00001000;
	public static final int NUMBER11					= 0x00002000;
	public static final int NUMBER12					= 0x00004000;
	public static final int NUMBER13					= 0x00008000;
	public static final int NUMBER14					= 0x00010000;
	public static final int NUMBER15					= 0x00020000;
	public static final int NUMBER16					= 0x00040000;
}
