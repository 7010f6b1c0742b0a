// Stand-in for deploy.common.UserActionReply of the deploy proxy/agent product (its client jar is
// not available). The proxy answers a UserActionRequest with one, read back by
// elletia.beans.deploy.DeployManager with ObjectInputStream.
package deploy.common;

import java.io.Serializable;

public class UserActionReply implements Serializable {
	private static final long serialVersionUID = 1L;

	private long deployID = -1;

	// made by the deploy proxy stand-in
	public UserActionReply(long deployID) {
		this.deployID = deployID;
	}

	/**
	 * @return id of the deploy job (log) started by the proxy, -1 on failure
	 */
	public long getDeployID() {
		return deployID;
	}
}
