// Stand-in for deploy.common.UserActionRequest of the deploy proxy/agent product (its client jar
// is not available). elletia.beans.deploy.DeployManager writes one with ObjectOutputStream to
// DEPLOY_PROXY_HOST:DEPLOY_PROXY_PORT.
package deploy.common;

import java.io.Serializable;

import deploy.common.param.Parameter;

public class UserActionRequest implements Serializable {
	private static final long serialVersionUID = 1L;

	private int command = 0;
	private Parameter parameter = null;

	/**
	 * @param command proxy command (1 deploy, 2 delete, 3 execute, 5 batch, 6 list page, 9 board html list)
	 */
	public UserActionRequest(int command, Parameter parameter) {
		this.command = command;
		this.parameter = parameter;
	}

	// read by the deploy proxy stand-in
	public int getCommand() {
		return command;
	}

	public Parameter getParameter() {
		return parameter;
	}
}
