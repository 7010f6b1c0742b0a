/*
 * Integer IDs that Policy.init and Policy.apply switch on to choose a policy.
 */
package elletia.web.controller.content.policy;

public interface PolicyConstant 
{
	public final static int VERSION_POLICY		= 1;
	public final static int FILE_NAME_RULE_POLICY	= 2;
}
